/*
 * Mutable holder that ShapeFileReader2.readRecord fills setter by setter, so one instance can be
 * passed again for each line. The extents are floats, so coordinates in the millions keep few
 * decimals; near 3000000, values step by 0.25.
 */
package com.garnovex.southshapelib;

/**
 * Bounds record of one feature: feature id, record index, colour, style and its extent. One
 * line of a ".einf" file (see ShapeFileReader2).
 */
public class ShapeRecord {

    private int id;
    private int recordIndex;
    private int color;
    private int style;
    private float minX;
    private float maxX;
    private float minY;
    private float maxY;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getRecordIndex() { return recordIndex; }
    public void setIndex(int index) { this.recordIndex = index; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public int getStyle() { return style; }
    /**
     * Package-private, unlike the other setters, so only code in this package sets the style.
     */
    void setStyle(int style) { this.style = style; }
    public float getMinX() { return minX; }
    public void setMinX(float minX) { this.minX = minX; }
    public float getMaxX() { return maxX; }
    public void setMaxX(float maxX) { this.maxX = maxX; }
    public float getMinY() { return minY; }
    public void setMinY(float minY) { this.minY = minY; }
    public float getMaxY() { return maxY; }
    public void setMaxY(float maxY) { this.maxY = maxY; }
}
