/*
 * Draws one map tile: it clips the tile's world bounds to the visible area, turns that overlap
 * into a screen rectangle and a matching pixel rectangle inside the tile bitmap, then draws that
 * part of the bitmap. The bitmap is fetched lazily from GraphicUnpack by the cell label and kept
 * for later frames, so each CellView owns the image of exactly one tile.
 */
package com.garnovex.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.garnovex.control.MapViewport;

public class CellView {

    private StripCell cell;

    private Rect destRect = new Rect(); // 屏幕坐标
    private Rect srcRect = new Rect(); // 纹理坐标

    private Bitmap bitmap = null;

    CellView(StripCell cell) {
        this.bitmap = null;
        this.cell = cell;
    }

    /**
     * Returns false when the tile and the view don't overlap, leaving both rectangles unchanged;
     * otherwise fills destRect and srcRect. The world rectangle is read as minX, minY, maxX, maxY,
     * as the indexing below assumes.
     */
    private boolean computeRects(Rect screenRect) {
        double[] worldRect = MapViewport.getInstance().rectToWorld(screenRect);
        double left = Math.max(cell.minX, worldRect[0]);
        double right = Math.min(cell.maxX, worldRect[2]);
        double bottom = Math.max(cell.minY, worldRect[1]);
        double top = Math.min(cell.maxY, worldRect[3]);

        // 部分在视图内
        if (bottom - top > 1E-6 || left - right > 1E-6) return false;

        float[] destLeft = new float[1];
        float[] destTop = new float[1];
        // The overlap's (right, bottom) corner becomes the screen top-left and (left, top) the
        // screen bottom-right, so screen x follows world Y and screen y follows world X.
        MapViewport.getInstance().worldToScreenPoint(right,bottom,destLeft,destTop); // 地理坐标系左下角（屏幕左上坐标系）

        float[] destRight = new float[1];
        float[] destBottom = new float[1];
        MapViewport.getInstance().worldToScreenPoint(left,top,destRight,destBottom); // 地理坐标系右上角（屏幕左上坐标系）

        // srcRect maps world Y to bitmap columns from minY and world X to bitmap rows counted down
        // from maxX; e.g. minY=0, maxY=100, tileWidth=256 and bottom=50 give srcRect.left=128, and
        // right=maxX gives srcRect.top=0.
        destRect.left = (int) destLeft[0];
        destRect.top = (int)destTop[0];
        destRect.right = (int)destRight[0];
        destRect.bottom = (int)destBottom[0];

        // 原始像素坐标：地理坐标系，宽
        srcRect.left = (int) ((bottom - cell.minY) * cell.tileWidth / (cell.maxY - cell.minY));
        // 原始像素坐标：地理坐标系，高
        srcRect.top = (int) ((right - cell.maxX) * cell.tileHeight / (cell.minX - cell.maxX ));
        // 原始像素坐标：地理坐标系，宽
        srcRect.right = (int) ((top - cell.minY) * cell.tileWidth / (cell.maxY - cell.minY));
        // 原始像素坐标：地理坐标系，高
        srcRect.bottom = (int) ((left - cell.maxX) * cell.tileHeight / (cell.minX - cell.maxX));

        // 避免源矩形的宽或高为0
        if (srcRect.width() == 0 && srcRect.left > 0) srcRect.left--;
        // Truncation can make the source width or height zero; moving left or top back one pixel
        // gives a 1-pixel strip, e.g. top=bottom=255 becomes 254..255, and the >0 test keeps it
        // inside the bitmap.
        if (srcRect.height() == 0 && srcRect.top > 0) srcRect.top--;
        return true;
    }

    public String getLabel() {
        return cell.label;
    }

    public void drawCell(Canvas canvas, Rect viewRect) {
        if (!this.computeRects(viewRect))
            return;

        // A null result leaves the field null, so the load is retried on the next draw.
        if (bitmap == null) {
            bitmap = GraphicUnpack.getInstance().loadImageByPath(cell.label);
        }

        if (bitmap != null) {
            Paint paint = new Paint();
            canvas.drawBitmap(bitmap, srcRect, destRect, paint);
        }
    }
}
