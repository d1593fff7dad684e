/*
 * Describes a tile pyramid and picks the tiles needed for the current view. load reads the
 * description from a GCP file through GcpFile, decrypting it with the machine id if needed, or
 * parses a plain-text form, then opens the matching image package in GraphicUnpack. Callers then
 * set view bounds and canvas size before each buildCells, which chooses one pyramid level and
 * fills the cell list read through getCellCount and getCell. World X decreases from originX as the
 * column index grows, and world Y grows from originY with the row index.
 */
package com.garnovex.draw;

import com.garnovex.register.RegistrationManager;
import com.garnovex.southcxxlib.encrypt.GcpFile;
import com.garnovex.southcxxlib.encrypt.ImageLayerItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class StripLayout {

    /**
     * True before any load, yet with no pieces buildCells returns false so nothing is drawn; load
     * clears it first and sets it again only once the image package opens.
     */
    private boolean ready = true;
    private boolean portrait = true; //是横版还是竖版
    private double originX; // 区左上角X坐标
    private double originY; // 区左上角Y坐标
    private int rowCount; // 总行数
    private int columnCount; // 总列数
    double cellWidth; // 单格子宽度(经差)
    double cellHeight; // 单格子高度(纬差)
    private int tileWidth;
    private int tileHeight;

    private double viewLeft;
    private double viewRight;
    private double viewBottom;
    private double viewTop;

    private float canvasWidth;
    private float canvasHeight;

    private int pieceCount = 0; // 总层数
    private List<ImageLayerItem> pieces = new ArrayList<ImageLayerItem>();// 各层金字塔信息
    /**
     * Rebuilt by each buildCells call.
     */
    private List<StripCell> cells = new ArrayList<StripCell>();// 当前视图内的切片

    public StripCell getCell(int index) {
        return cells.get(index);
    }

    public void setViewBounds(double minX, double maxX, double minY, double maxY) {
        this.viewLeft = minX;
        this.viewRight = maxX;
        this.viewBottom = minY;
        this.viewTop = maxY;
    }

    public void setCanvasSize(float width, float height) {
        this.canvasWidth = width;
        this.canvasHeight = height;
    }

    public boolean isReady() {
        return this.ready;
    }

    // 以GCP为文件名，如果GCP不存在或解密失败均返回false
    public boolean load(String gcpFileName) {
        ready = false;

        // The previous package is closed first, so a failed load cannot keep serving old images.
        GraphicUnpack.getInstance().close();

        GcpFile gcpFile = new GcpFile();
        if (!gcpFile.openFile(gcpFileName)) {
            // A file that GcpFile cannot open is tried as the text format.
            if (!loadFromText(gcpFileName)) return false;
        } else {


            if (gcpFile.isEncrypt()) {
                // A failed decryption returns with ready still false.
                if (!gcpFile.unEncrypt(RegistrationManager.getInstance(null).getMachineId()))
                    return false;
            }

            portrait = gcpFile.isPlane();
            originX = gcpFile.getTopLeftX();
            originY = gcpFile.getTopLeftY();
            columnCount = gcpFile.getImagePixelSizeX();
            rowCount = gcpFile.getImagePixelSizeY();
            cellWidth = gcpFile.getTotalXScale();
            cellHeight = gcpFile.getTotalYScale();
            // The X tile pixel count goes into tileHeight and the Y count into tileWidth, because
            // bitmap rows follow world X and columns follow world Y.
            tileHeight = gcpFile.getTilePixelSizeX();
            tileWidth = gcpFile.getTilePixelSizeY();


            pieceCount = gcpFile.getImageLayerSize();
            pieces.clear();
            for (int i = 0; i < pieceCount; i++)
                pieces.add(gcpFile.getImageLayerItem(i));
        }

        // 找到另一个文件
        boolean loadOk = false;
        try {
            // The image package shares the GCP name without its extension, e.g. "a/b.gcp" opens
            // "a/b"; the XOR setting is applied whatever open returns, and an IOException leaves
            // loadOk false.
            loadOk = GraphicUnpack.getInstance().open(gcpFileName.substring(0, gcpFileName.lastIndexOf('.')));
            GraphicUnpack.getInstance().setXor(true, 125);
        } catch (IOException e) {
        }

        if (!loadOk) return false;

        ready = true;
        return true;
    }

    private boolean loadFromText(String gcpFileName) {
        File file = new File(gcpFileName);
        pieces.clear();
        if (!file.exists()) return false;
        String text = "";
        try {
            // The file is read with a single read call into a buffer two bytes longer than the
            // file; any exception returns false.
            InputStream instream = new FileInputStream(file);
            byte[] buffer = new byte[(int)file.length()+2];
            if ( (instream.read(buffer)) != -1) {
                text = new String(buffer);
            }

            instream.close();
        } catch (Exception e) {
            return false;
        }
        // Text longer than 5120 characters is rejected.
        if (text.length() > 5120) return false;

        // Turning \n into \r and collapsing pairs makes both LF and CRLF endings one separator;
        // empty lines left over are dropped below.
        text = text.replace('\n', '\r');
        text = text.replace("\r\r", "\r");
        String[] lines = text.split("\r");
        // 去掉空行

        ArrayList<String> splitStrings = new ArrayList<String>();
        for (int i = 0; i < lines.length; i++) {
            if (!lines[i].isEmpty())
                splitStrings.add(lines[i]);
        }

        //splitStrings格式如下,至少6行以上
        //图幅是横版还是竖版
        //0,0
        //3,2,149.16666666666666,83.33333333333333
        //328,218
        //1
        //0,0,14.524890,71.376354

        if (splitStrings.size() < 6) return false;

        int i = 0;
        // A first line of 0 means portrait and any other number landscape; non-numeric fields here
        // and below throw NumberFormatException, which is not caught.
        portrait = Integer.valueOf(splitStrings.get(i++)) == 0;
        {
            String[] items = splitStrings.get(i++).split(",");
            if (items.length < 2) return false;
            originX = Double.valueOf(items[0]);
            originY = Double.valueOf(items[1]);
        }
        {
            String[] items = splitStrings.get(i++).split(",");
            if (items.length < 4) return false;
            // The grid line holds row count, column count, cell width and cell height in that
            // order.
            rowCount = Integer.valueOf(items[0]);
            columnCount = Integer.valueOf(items[1]);
            cellWidth = Double.valueOf(items[2]);
            cellHeight = Double.valueOf(items[3]);
        }

        {
            String[] items = splitStrings.get(i++).split(",");
            if (items.length < 2) return false;
            tileWidth = Integer.valueOf(items[0]);
            tileHeight = Integer.valueOf(items[1]);
        }

        pieceCount = Integer.valueOf(splitStrings.get(i++));

        // Five header lines come before the piece lines, so at most pieceCount lines from index 5
        // are read; e.g. 8 lines with pieceCount 5 read indexes 5 to 7, three pieces, and still
        // return true.
        int itemsEnd = Math.min(splitStrings.size(), pieceCount + 5);
        for (; i < itemsEnd; i++) {
            ImageLayerItem layerItem = new ImageLayerItem();
            String[] items = splitStrings.get(i).split(",");
            if (items.length < 4) return false;
            // Each piece line is row, column, dx, dy.
            layerItem.setColumnNumber(Integer.valueOf(items[1]));
            layerItem.setRowNumber(Integer.valueOf(items[0]));
            layerItem.setDxScale(Double.valueOf(items[2]));
            layerItem.setDyScale(Double.valueOf(items[3]));
            pieces.add(layerItem);
        }

        return true;
    }

    public boolean getBounds(double[] xmin, double[] xmax, double[] ymin, double[] ymax) {
        if (!ready) return false;
        // With both cell sizes near zero there is no extent to report.
        if (cellWidth < 1E-8 && cellHeight < 1E-8) return false;

        // X runs leftwards from originX and Y upwards from originY; min and max also cover
        // negative sizes, e.g. originX=1000, cellWidth=10, columnCount=3 gives xmin 970 and xmax
        // 1000.
        xmin[0] = Math.min(originX - cellWidth * columnCount, originX);
        xmax[0] = Math.max(originX - cellWidth * columnCount, originX);
        ymin[0] = Math.min(originY, cellHeight * rowCount + originY);
        ymax[0] = Math.max(originY, cellHeight * rowCount + originY);
        return true;
    }

    // 由视图的地理坐标范围创建切片(根据图片实际分辨率选择)
    // 地理坐标内的图片是按行列从左上开始索引的
    public boolean buildCells() {

        // How many full-size tiles fit across the canvas in each direction, e.g. 1024 / 256 = 4.
        double canvasScaleWidth = canvasWidth * 1.0 / tileWidth;
        double canvasScaleHeight = canvasHeight * 1.0 / tileHeight;

        ImageLayerItem targetPiece = null;
        int targetPieceIndex = 0;
        // Takes the first level whose tiles spanning the view fit the canvas in either direction,
        // else the last level: with a view Y span of 2000 and tileWidth 256, dy=1 needs 7.8 tiles
        // (over 4) but dy=2 needs 3.9, so that level is chosen.
        for (int i = 0; i < pieces.size(); i++) {
            ImageLayerItem item = pieces.get(i);
            targetPiece = item;
            targetPieceIndex = i;
            // 0x0的图幅什么也不能显示
            if (item.getDxScale() < 1E-8 || item.getDyScale() < 1E-8) continue;
            double imageScaleWidth = Math.abs((viewTop - viewBottom) / (tileWidth * item.getDyScale()));
            double imageScaleHeight = Math.abs((viewRight - viewLeft) / (tileHeight * item.getDxScale()));

            if (imageScaleHeight <= canvasScaleHeight || imageScaleWidth <= canvasScaleWidth)
                break;
        }

        // A zero-scale level can still be the last one tried, so it is rejected here.
        if (targetPiece == null || Math.abs(targetPiece.getDxScale()) < 1E-8 || Math.abs(targetPiece.getDyScale()) < 1E-8)
            return false;

        // First column and row touching the view, truncated and clamped at 0, e.g. (originX -
        // viewRight)=1000 with tile span 512 starts at column 1.
        int startX = Math.max(0, (int) ((originX - viewRight) / Math.abs(tileHeight * targetPiece.getDxScale())));
        int startY = Math.max(0, (int) ((viewBottom - originY) / Math.abs(tileWidth * targetPiece.getDyScale())));
        cells.clear();

        // A new StripCell is made after each add so every list entry is its own object; that is
        // why minX and maxX are set again in the inner loop, since the outer-loop values land only
        // in the first object of each column.
        StripCell cell = new StripCell();
        for (int tx = startX; tx < targetPiece.getColumnNumber(); tx++) {
            cell.minX = Math.min(originX - targetPiece.getDxScale() * tileHeight * tx, originX - targetPiece.getDxScale() * tileHeight * (tx + 1));
            cell.maxX = Math.max(originX - targetPiece.getDxScale() * tileHeight * tx, originX - targetPiece.getDxScale() * tileHeight * (tx + 1));
            // Columns further on only have smaller X, so once this tile's maxX is at or left of
            // viewLeft, no later column can overlap.
            if (cell.maxX - viewLeft < 1E-6) break; // 地理坐标从左(大)到右(小)
            for (int ty = startY; ty < targetPiece.getRowNumber(); ty++) {
                cell.minY = Math.min(originY + targetPiece.getDyScale() * tileWidth * ty, originY + targetPiece.getDyScale() * tileWidth * (ty + 1));
                cell.maxY = Math.max(originY + targetPiece.getDyScale() * tileWidth * ty, originY + targetPiece.getDyScale() * tileWidth * (ty + 1));

                // Once a tile starts above viewTop, later rows lie higher still.
                if (cell.minY - viewTop > 1E-6) break; // 地理坐标从上(小)到下(大)

                cell.minX = Math.min(originX - targetPiece.getDxScale() * tileHeight * tx, originX - targetPiece.getDxScale() * tileHeight * (tx + 1));
                cell.maxX = Math.max(originX - targetPiece.getDxScale() * tileHeight * tx, originX - targetPiece.getDxScale() * tileHeight * (tx + 1));

                cell.tileWidth = tileWidth;
                cell.tileHeight = tileHeight;
                // The "level/column/row" label is matched by LayoutRenderer and used by CellView
                // as the image path in the package.
                cell.label = String.format("%d/%d/%d", targetPieceIndex, tx, ty);

                cells.add(cell);
                cell = new StripCell();
            }
        }

        // False when no tile overlaps the view; LayoutRenderer then skips drawing and keeps its
        // cached views.
        return cells.size() > 0;
    }

    public int getCellCount() {
        return cells.size();
    }
}
