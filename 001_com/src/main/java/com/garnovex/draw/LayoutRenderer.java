/*
 * Keeps the CellView objects for the tiles of the current layout. Each frame it asks StripLayout
 * for the cells covering the canvas, drops cached views whose labels are gone, draws views that
 * remain (reusing their loaded bitmaps) and creates views for new labels. setLayout must succeed
 * before drawCells can draw, and changing the layout empties the cache.
 */
package com.garnovex.draw;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.garnovex.control.MapViewport;

import java.util.ArrayList;
import java.util.List;

// 管理图幅，比如许多张图合成一幅大图，添加一张删除一张
public class LayoutRenderer {
    // 当前的图幅
    private String layoutName = "";
    // 已创建的切片视图
    private List<CellView> cellViews = new ArrayList<CellView>();

    // 已设置的图幅(和layoutName不一致时重新加载)
    private StripLayout layout = new StripLayout();

    public void clear(){
        layoutName = "";
        cellViews.clear();
    }

    public void drawCells(Canvas canvas) {
        if (!layout.isReady()) return;

        // The clip bounds are turned into world coordinates so StripLayout can choose the pyramid
        // level and tiles; the same screen rectangle is then passed to every CellView.
        Rect targetScreenRect = canvas.getClipBounds();
        double[] targetWorldRect = MapViewport.getInstance().rectToWorld(targetScreenRect);
        layout.setViewBounds(targetWorldRect[0], targetWorldRect[2], targetWorldRect[1], targetWorldRect[3]);
        layout.setCanvasSize(targetScreenRect.width(), targetScreenRect.height());

        // 移除不在切片内的视图
        if (!layout.buildCells())
            return;

        int cellCount = layout.getCellCount();

        // Walks backwards so remove(vi) never shifts a view that still has to be checked; the cost
        // grows with views times cells.
        for (int vi = cellViews.size() - 1; vi >= 0; vi--) {
            CellView cellView = cellViews.get(vi);
            if (cellView == null)
                continue;
            boolean found = false;
            for (int ci = 0; ci < cellCount; ci++) {
                StripCell cell = layout.getCell(ci);
                if (cell.label.compareTo(cellView.getLabel()) == 0) {
                    found = true;
                    break;
                }
            }

            if (!found)
                cellViews.remove(vi);
        }


        // 只增加新增区域的视图
        for (int ci = 0; ci < cellCount; ci++) {
            StripCell cell = layout.getCell(ci);
            boolean found = false;

            for (int vi = 0; vi < cellViews.size(); vi++) {
                CellView cellView = cellViews.get(vi);
                // A label encodes level, column and row, so a match means the cached view covers
                // the same tile and its bitmap is reused instead of reloaded.
                if (cell.label.compareTo(cellView.getLabel()) == 0) {
                    cellView.drawCell(canvas, targetScreenRect);
                    found = true;
                    break;
                }
            }

            if (!found) {
                CellView cellView = new CellView(cell);
                cellView.drawCell(canvas, targetScreenRect);
                cellViews.add(cellView);
            }
        }
    }

    // 如果名字相同不重新设置
    public boolean setLayout(String mapFileName) {
        // After this, an empty name equals the cleared layoutName "" below, so the call returns
        // true without loading anything.
        if (mapFileName.isEmpty()) {
            clear();
        }

        if (layoutName.compareToIgnoreCase(mapFileName) == 0)
            return true;

        clear();

        // On failure layoutName stays empty, so a later call with the same name retries, and the
        // layout is left not ready so drawCells draws nothing.
        if (!layout.load(mapFileName))
            return false;

        layoutName = mapFileName;
        return true;
    }

    public boolean getBounds(double[] xmin, double[] xmax, double[] ymin, double[] ymax){
        return layout.getBounds(xmin, xmax, ymin, ymax);
    }

}
