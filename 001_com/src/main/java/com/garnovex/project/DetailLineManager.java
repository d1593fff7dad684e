/*
 * Keeps the project's detail lines in one shared instance, edits one line at a time point by
 * point, and stores the lines as JSON in line.json under the current project's data folder. Point
 * moves, inserts and deletes on the current line can be recorded in a history list, which undo and
 * redo walk using historyIndex. Both reuse the same edit methods with recording off to apply or
 * reverse an entry. Selecting a line takes it out of the list, and restoreLine puts it, or a
 * replacement, back at its old position. setCurrentLine must be called before any point edit,
 * since all of them work on currentLine.
 */
package com.garnovex.project;

import android.graphics.PointF;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.bean.DetailLine;
import com.garnovex.bean.DetailLinePoint;
import com.garnovex.bean.RecordPoint;
import com.garnovex.control.MapViewport;
import com.garnovex.draw.DrawObject;
import com.garnovex.draw.Vertex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * @brief 用于管理散点线
 */
public class DetailLineManager {
    private static DetailLineManager instance;

    /**
     * All lines that are saved and searched; a line passed to selectLine is absent from it until
     * restoreLine runs.
     */
    private ArrayList<DetailLine> lines;

    // 当前正在编辑的线
    private DetailLine currentLine;

    // 当前选择的点
    private DetailLinePoint selectedPoint = null;

    // 当前选择的线
    private DetailLine selectedLine = null;
    /**
     * Position the selected line had in lines before it was removed, or -1 when nothing is
     * selected; restoreLine reinserts the line there.
     */
    private int selectedLineIndex = -1;

    // 管理点编辑的操作的命令
    private ArrayList<RecordPoint> history;
    /**
     * Index of the last applied history entry: -1 means nothing to undo, and history.size() - 1
     * means nothing to redo. Entries above it are undone ones that redo can replay.
     */
    private int historyIndex;

    private DetailLineManager() {
        lines = new ArrayList<>();
        history = new ArrayList<>();
        historyIndex = -1;
    }

    /**
     * The lock is taken on every call, so the instance is created once even when first calls
     * overlap.
     */
    public static DetailLineManager getInstance() {
        synchronized (DetailLineManager.class) {
            if (instance == null) {
                instance = new DetailLineManager();
            }
            return instance;
        }
    }

    /**
     * Name of the last line in the list, or empty when there are no lines.
     */
    public String getLastLineName(){
        if (lines.size() < 1){
            return "";
        }
        return lines.get(lines.size() - 1).getLineName();
    }

    /**
     * With two or more points on the current line this uses the second-to-last point (for P1, P2,
     * P3 it gives P2). Otherwise it falls back to the last point of the last stored line, and
     * gives empty when that line or point is missing.
     */
    private String getLastPointName(){
        DetailLinePoint point;

        if (currentLine.pointCount() > 1){
            point = currentLine.getPoint(currentLine.pointCount() - 2);
        }else{
            if (lines.size() < 1){
                return "";
            }

            // 前一条线的最后一个点的编号
            DetailLine previousLine = lines.get(lines.size() - 1);
            if (previousLine.pointCount() < 1){
                return "";
            }
            point = previousLine.getPoint(previousLine.pointCount() - 1);
        }

        return point.getPointName();
    }

    /**
     * 清除当前位置之后的历史记录，在记录新操作前使用
     */
    private void clearRedoHistory() {
        // Walks down from the end so each removal leaves the lower indexes unchanged; with 5
        // entries and historyIndex 2, entries 4 and 3 are dropped and 0 to 2 stay.
        for (int i = history.size() - 1; i > historyIndex; i--) {
            history.remove(i);
        }
    }

    public DetailLine getSelectedLine() {
        return selectedLine;
    }

    /**
     * Hit-tests a screen drag. The rectangle is widened, turned into world bounds, and the first
     * vertex strictly inside them is returned as the matching point of its line, searching lines
     * in order and then vertices in order. Returns null when nothing is hit. Both PointF arguments
     * are changed in place.
     */
    public DetailLinePoint findPointAt(PointF startPt, PointF endPt) {
        // 若点的较小距离小于20个像素时，设置矩形范围至少为40像素
        if (Math.abs(startPt.x - endPt.x) < 20) {
            // Example: x from 100 to 110 becomes 80 to 120, a 40-pixel window centred on the start
            // point.
            startPt.x = startPt.x - 20;
            endPt.x = startPt.x + 40;
        }

        if (Math.abs(startPt.y - endPt.y) < 20) {
            startPt.y = startPt.y - 20;
            endPt.y = startPt.y + 40;
        }

        double[] maxx = new double[1];
        double[] minx = new double[1];
        double[] miny = new double[1];
        double[] maxy = new double[1];

        // The smaller screen corner is written to maxx and miny, and the larger to minx and maxy;
        // the tests below use these pairings.
        MapViewport.getInstance().screenToWorldPoint(Math.min(startPt.x, endPt.x), Math.min(startPt.y, endPt.y),
                maxx, miny);
        MapViewport.getInstance().screenToWorldPoint(Math.max(startPt.x, endPt.x), Math.max(startPt.y, endPt.y),
                minx, maxy);

        for (int i = 0; i < lines.size(); i++) {
            DetailLine line = lines.get(i);
            DrawObject drawObject = line.toDrawPolyline();

            // 是否相交
            boolean intersects = drawObject.intersects(minx[0], maxx[0], miny[0], maxy[0]);
            if (intersects) {
                for (int j = 0; j < drawObject.getVertexCount(); j++) {
                    Vertex v = drawObject.getVertex(j);

                    if (minx[0] < v.x && maxx[0] > v.x && miny[0] < v.y && maxy[0] > v.y) {
                        // Vertex j of the polyline is mapped back to point j of the same line.
                        return line.getPoint(j);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Copies delta onto the point at index, but first gives delta the point's current name and
     * code, so those two are kept. When bRecord is set, redo entries are dropped and a copy of the
     * point from before the move is pushed as a MOVE entry.
     */
    public void movePoint(int index, DetailLinePoint delta, boolean bRecord) {
        DetailLinePoint point = currentLine.getPoint(index);
        // Taken before copyFrom so the history keeps the old state.
        DetailLinePoint copiedPoint = DetailLinePoint.copy(point);

        // 保存点之前的属性
        delta.setPointName(point.getPointName());
        delta.setPointCode(point.getPointCode());

        if (bRecord) {
            clearRedoHistory();
            historyIndex++;
            RecordPoint record = new RecordPoint();
            record.setPoint(copiedPoint);
            record.setIndex(index);
            record.setAction(RecordPoint.Action.MOVE);
            history.add(record);
        }

        point.copyFrom(delta);
    }

    /**
     * When recording, a copy of the removed point and its index go into a DELETE entry, so undo
     * can insert it back at the same place.
     */
    public void deletePoint(int pointIndex, boolean saveHistory) {
        DetailLinePoint point = currentLine.getPoint(pointIndex);

        if (saveHistory) {
            clearRedoHistory();
            historyIndex++;
            RecordPoint recordPoint = new RecordPoint();
            recordPoint.setPoint(DetailLinePoint.copy(point));
            recordPoint.setIndex(pointIndex);
            recordPoint.setAction(RecordPoint.Action.DELETE);
            history.add(recordPoint);
        }
        currentLine.removePoint(pointIndex);
    }

    /**
     * 选择线并未正真删除线
     */
    public void selectLine(DetailLine line) {
        selectedLine = line;
        selectedLineIndex = lines.indexOf(selectedLine);
        lines.remove(selectedLine);
    }

    /**
     * 选择点
     */
    public void selectPoint(DetailLinePoint point) {
        selectedPoint = point;
    }

    /**
     * Writes the file at once, which the point edits here do not do.
     */
    public void removeLines(ArrayList<DetailLine> selectedLines) {
        for (DetailLine line : selectedLines) {
            lines.remove(line);
        }
        saveLines();
    }

    public void clearSelection() {
        selectedLineIndex = -1;
        selectedLine = null;
    }

    /**
     * 将删除的点插入
     */
    public void insertPoint(int index, DetailLinePoint point, boolean saveHistory) {
        // An index equal to the point count appends, so a point deleted from the end goes back to
        // the end.
        if (index == currentLine.pointCount()) {
            currentLine.addPoint(point);
        }
        else {
            currentLine.insertPoint(index, point);
        }

        // The entry is recorded after the insert and holds a copy made by DetailLinePoint.copy,
        // not the inserted point itself.
        if (saveHistory) {
            clearRedoHistory();
            historyIndex++;
            DetailLinePoint copiedPoint = DetailLinePoint.copy(point);
            RecordPoint record = new RecordPoint();
            record.setPoint(copiedPoint);
            record.setIndex(index);
            record.setAction(RecordPoint.Action.INSERT);
            history.add(record);
        }
    }


    /**
     * 恢复选择的线
     */
    public void restoreLine(DetailLine noEditLine) {
        // A non-null argument takes the place of the line taken by selectLine; null puts the
        // original back.
        if (noEditLine != null) {
            selectedLine = noEditLine;
        }

        // Example: with lines A, B, C, selecting B gives index 1 and leaves A, C; restoring
        // inserts at 1 and gives A, B, C. A line that was last has an index equal to the size, so
        // it is appended.
        if (selectedLineIndex == lines.size()) {
            lines.add(selectedLine);
        }
        else {
            lines.add(selectedLineIndex, selectedLine);
        }

        selectedLineIndex = -1;
        selectedLine = null;
    }

    public DetailLine getCurrentLine() {
        return currentLine;
    }

    public void setCurrentLine(DetailLine currentLine) {
        this.currentLine = currentLine;
    }

    public DetailLinePoint getSelectedPoint() {
        return selectedPoint;
    }

    public void addLine(DetailLine newLine) {
        lines.add(newLine);
    }

    /**
     * 移除选择的点
     */
    public void removeSelectedPoint() {
        // No history entry is made, so undo cannot bring this point back.
        currentLine.getPoints().remove(selectedPoint);
    }

    /**
     * 获取所有的散点线
     */
    public ArrayList<DetailLine> getLines() {
        return lines;
    }

    public String getLastLineText() {
        String lineName = getLastLineName();
        if (TextUtils.isEmpty(lineName)) {
            return "";
        }

        // Otherwise the last name is passed to GeoUtils.incrementNumberSuffix with a step of 1.
        return GeoUtils.incrementNumberSuffix(lineName, 1);
    }

    public String getLastPointText() {
        String pointName = getLastPointName();
        if (TextUtils.isEmpty(pointName)) {
            return "";
        }

        return GeoUtils.incrementNumberSuffix(pointName, 1);
    }

    /**
     * 清除之前的编辑历史
     */
    public void clearHistory() {
        // Entries hold only an index and a point and are applied to whatever currentLine is, so
        // they do not fit a different line.
        historyIndex = -1;
        history.clear();
    }

    /**
     * 撤消
     */
    public void undo() {
        if (historyIndex <= -1) {
            return;
        }

        // 从历史中获取最新的命令
        RecordPoint record = history.get(historyIndex);
        switch (record.getAction()) {
            case MOVE: {
                // MOVE is reversed by swapping: the current state is saved, the stored state is
                // applied, and the saved state replaces the stored one. The same entry then serves
                // redo.
                DetailLinePoint before = DetailLinePoint.copy(currentLine.getPoint(record.getIndex()));
                movePoint(record.getIndex(), record.getPoint(), false);
                record.setPoint(before);
                break;
            }
            case INSERT:
                // An insert is undone by deleting at its index and a delete by inserting the
                // stored copy back; recording is off, so history stays as it is.
                deletePoint(record.getIndex(), false);
                break;
            case DELETE:
                insertPoint(record.getIndex(), record.getPoint(), false);
                break;
            default:
                return;
        }
        historyIndex--;
    }

    /**
     * 重做
     */
    public void redo() {
        // Nothing to redo when the last applied entry is the newest one.
        if (historyIndex >= history.size() - 1) {
            return;
        }

        // 从历史中获取下一条命令
        RecordPoint record = history.get(historyIndex + 1);
        // Each action is replayed as in the original edit, and MOVE uses the same swap as undo.
        switch (record.getAction()) {
            case MOVE: {
                DetailLinePoint before = DetailLinePoint.copy(currentLine.getPoint(record.getIndex()));
                movePoint(record.getIndex(), record.getPoint(), false);
                record.setPoint(before);
                break;
            }
            case INSERT:
                insertPoint(record.getIndex(), record.getPoint(), false);
                break;
            case DELETE:
                deletePoint(record.getIndex(), false);
                break;
            default:
                return;
        }
        historyIndex++;
    }

    /**
     * Dropping redo entries and adding an INSERT entry for a copy of the selected point at its
     * index is all this does; the point list itself is not changed here.
     */
    public void duplicatePoint() {
        clearRedoHistory();
        int index = currentLine.getPoints().indexOf(selectedPoint);

        historyIndex++;
        DetailLinePoint copiedPoint = DetailLinePoint.copy(selectedPoint);
        RecordPoint record = new RecordPoint();
        record.setPoint(copiedPoint);
        record.setIndex(index);
        record.setAction(RecordPoint.Action.INSERT);
        history.add(record);
    }

    /**
     * 加载数据
     */
    public void loadLines() {
        // 载入线配置
        File dir = new File(ProjectManager.getInstance().getProjectDataPath());
        // Without the data folder nothing is read and the current lines stay as they were.
        if (!dir.exists()) {
            return;
        }

        String projectName = ProjectManager.getInstance().getCurrentProjectName();
        File lineFile = new File(dir, projectName + "/line.json");

        // Lines are joined without separators, which Gson parses the same as the original JSON.
        StringBuffer sb = new StringBuffer();
        try (FileInputStream fis = new FileInputStream(lineFile);
             BufferedReader br = new BufferedReader(new InputStreamReader(fis))) {
            String line = null;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            Gson gson = new Gson();
            lines = gson.fromJson(sb.toString(), new TypeToken<ArrayList<DetailLine>>() {
            }.getType());
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            // A project with no line.json starts with no lines.
            lines = new ArrayList<>();
        }
        catch (IOException e) {
            e.printStackTrace();
            lines = new ArrayList<>();
        }
    }

    /**
     * 保存数据
     */
    public void saveLines() {
        // 保存线配置
        File dir = new File(ProjectManager.getInstance().getProjectDataPath());
        if (!dir.exists()) {
            return;
        }

        String projectName = ProjectManager.getInstance().getCurrentProjectName();
        File lineFile = new File(dir, projectName + "/line.json");
        // Written beside it first, so a failed write leaves the saved lines as they were.
        File tempFile = new File(dir, projectName + "/line.json.tmp");

        Gson gson = new Gson();
        String json = gson.toJson(lines);

        // try-with-resources closes the stream before the rename below.
        try (FileOutputStream fos = new FileOutputStream(tempFile)) {
            // String.getBytes() uses the platform default charset, the same one the
            // InputStreamReader in loadLines decodes with.
            fos.write(json.getBytes());
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        catch (IOException e) {
            e.printStackTrace();
            // The partly written temp file is removed so it is not left beside line.json.
            tempFile.delete();
            return;
        }
        // File.renameTo may not replace an existing file, so the old one is deleted first.
        if (lineFile.exists()) {
            lineFile.delete();
        }
        tempFile.renameTo(lineFile);
    }
}
