/*
 * Holds one tile's world bounds, bitmap pixel size and label, filled by StripLayout.buildCells.
 */
package com.garnovex.draw;

// 金字塔某一级别中的一个切片
public class StripCell {
    public double minX;// 地理坐标
    public double maxX;
    public double minY;
    public double maxY;
    public int tileHeight; // 像素坐标，右<->左
    public int tileWidth; // 像素坐标，上<->下
    public String label; // 图片名
}
