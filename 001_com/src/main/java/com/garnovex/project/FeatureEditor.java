/*
 * Keeps one shared, in-memory drawing model of an opened SVG data-dictionary document and edits
 * both together. loadFile or createFile opens the document, and reloadLayers turns each document
 * layer into a DrawLayer of point, line or polygon shapes whose vertices carry dictionary point
 * ids. Edits (create, delete, move, insert or remove a vertex, change attributes) go to
 * svgDocument first and are then mirrored onto the matching shape, usually followed by
 * LayerManager.markDirty(). One feature at a time can be current; vertex edits on it are recorded
 * in an undo stack that undo, redo and finishEditing replay. draw renders either that feature or
 * the rectangle selection list onto a Canvas.
 */
package com.garnovex.project;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.control.MapViewport;
import com.garnovex.draw.DrawLayer;
import com.garnovex.draw.DrawLine;
import com.garnovex.draw.DrawObject;
import com.garnovex.draw.DrawParams;
import com.garnovex.draw.DrawPolygon;
import com.garnovex.draw.DrawSettings;
import com.garnovex.draw.GeoPoint2;
import com.garnovex.draw.LayerManager;
import com.garnovex.draw.MultiColorLineStyle;
import com.garnovex.draw.PointShape2;
import com.garnovex.draw.PointSymbol;
import com.garnovex.draw.PolygonSymbol;
import com.garnovex.draw.ScreenPoint;
import com.garnovex.draw.TextSymbol;
import com.garnovex.draw.Vertex;
import com.garnovex.fileimport.MapCoordConverter;
import com.garnovex.southcxxlib.dicsvg.DicSvgFile;
import com.garnovex.southcxxlib.dicsvg.PointRecord;
import com.garnovex.southcxxlib.dicsvg.SVGFileError;
import com.garnovex.southcxxlib.dicsvg.SvgDocument;
import com.garnovex.southcxxlib.dicsvg.SvgRecord;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 特征编辑器类。
 *
 */
public class FeatureEditor {

    /**
     * Backing dictionary document; every edit is written here before the drawing shapes are
     * changed, and layer and feature numbers index it the same way they index layers.
     */
    private SvgDocument svgDocument = new SvgDocument();

    /**
     * Layer and feature numbers of the feature being edited, or -1 when none; most editing calls
     * do nothing unless both are non-negative.
     */
    private int currentLayer = -1;
    private int currentFeature = -1;

    /**
     * Position of the picked vertex inside the current feature's vertex list (not its dictionary
     * point id), or -1 when none is picked.
     */
    private int selectedVertex = -1;

    /**
     * One DrawLayer per document layer, in document order, so index i here and layer i in
     * svgDocument refer to the same layer.
     */
    private List<DrawLayer> layers = new ArrayList<DrawLayer>();

    /**
     * Result of selectInRect; each ScreenPoint is reused as a pair, with pixelX holding the layer
     * index and pixelY the feature number.
     */
    private List<ScreenPoint> selection = null;

    /**
     * Index of the last applied entry in undoStack, -1 when nothing can be undone; entries above
     * it are the redo tail.
     */
    private int undoIndex = 0;
    /**
     * Each entry's startIndex holds the action (0 move, 1 insert, 2 remove) and endIndex the
     * vertex position; left/top and right/bottom hold coordinates as set by the recording method.
     */
    private List<DrawParams> undoStack = new ArrayList<DrawParams>();

    private static FeatureEditor instance;

    private FeatureEditor() {
        selection = new ArrayList<ScreenPoint>();
    }

    /**
     * Lazily creates the single shared editor on first call; all callers then share its layers,
     * selection and undo state.
     */
    public static FeatureEditor getInstance() {
        if (null == instance) {
            instance = new FeatureEditor();
        }
        return instance;
    }

    /**
     * 将指定顶点移动到新坐标。
     *
     * @param currentLayer 当前图层
     * @param currentFeature 当前特征
     * @param selectedVertex 顶点序号
     * @param pt 新坐标
     * @param checkUndo 是否记录撤销信息
     * @return true-成功，false-失败
     */
    private boolean moveVertex(int currentLayer, int currentFeature, int selectedVertex, PointRecord pt, boolean checkUndo) {
        // A missing layer, feature or vertex position makes the move fail without touching the
        // document.
        if (currentLayer < 0 || currentFeature < 0 || selectedVertex == -1) {
            return false;
        }
        DrawObject feature = getLayer(currentLayer).getShape(currentFeature);
        Vertex vertex = feature.getVertex(selectedVertex);
        // Mode 0 is a point feature: moving its only vertex ends editing of that feature, and no
        // undo entry is recorded for it.
        if (feature.getMode() == 0) {
            // 编辑点要素时结束当前要素的选择
            this.currentFeature = -1;
        } else {
            if (checkUndo) {
                // The record keeps the new position in left/top (used by redo) and the old
                // position in right/bottom (used by undo); for example, moving a vertex from (10,
                // 20) to (15, 25) stores left=15, top=25, right=10, bottom=20.
                undoIndex++;
                DrawParams params = new DrawParams();
                params.startIndex = 0;
                params.endIndex = selectedVertex;
                params.kind = vertex.type;
                params.left = pt.getNorth();
                params.top = pt.getEast();
                params.right = vertex.x;
                params.bottom = vertex.y;
                undoStack.add(params);
            }
        }
        // vertex.type is the dictionary point id, so the stored point is rewritten by id, not by
        // position.
        updateVertex(pt, vertex.type, currentLayer, currentFeature);
        this.selectedVertex = -1;
        return true;
    }

    /**
     * 删除指定位置顶点。
     *
     * @param layerPos 图层
     * @param sel 要素
     * @param selectedVertex 顶点序号
     * @param checkUndo 是否记录撤销信息
     * @return true-成功，false-失败
     */
    private boolean removeVertex(int layerPos, int sel, int selectedVertex, boolean checkUndo) {
        // Called by deleteSelectedVertex and by undo or redo; the position must name an existing
        // vertex of the feature.
        if (layerPos < 0 || sel < 0 || selectedVertex == -1) {
            return false;
        }

        DrawObject feature = getLayer(layerPos).getShape(sel);

        // 图层2中的图形不多于3个点时不可以删除点
        if (feature.getVertexCount() <= 3 && layerPos == 2) {
            return false;
        }

        // 删除指定的点。
        this.selectedVertex = -1;
        // 点要素删除顶点就相当于删除了这个特征。
        if (feature.getMode() == 0) {
            // Removing the vertex of a point feature deletes the whole feature in the document and
            // in layers.
            deleteFeature(layerPos, sel);
            return true;
        }

        Vertex vertex = feature.getVertex(selectedVertex);
        // The entry keeps the removed vertex's position and coordinates so undo can insert a point
        // at the same place; the dictionary point id is not reused.
        if (checkUndo) {
            undoIndex++;
            DrawParams params = new DrawParams();
            params.startIndex = 2;
            params.endIndex = selectedVertex;
            params.kind = vertex.type;
            params.left = vertex.x;
            params.top = vertex.y;
            undoStack.add(params);
        }

        // 从存储结构中删除对应ID的顶点。
        return removeElement(layerPos, sel, vertex.type);
    }

    /**
     * 在指定位置插入点
     *
     * @param layer 图层
     * @param sel 要素
     * @param nSelectedVtx 插入位置，-1表示末尾
     * @param pt 插入点坐标
     * @param checkUndo 是否记录撤销信息
     * @return true-成功，false-失败
     */
    private boolean insertElement(int layer, int sel, int nSelectedVtx, PointRecord pt, boolean checkUndo) {
        // A null layer from getLayer is not checked here, so layer must index an existing entry of
        // layers.
        if (layer < 0 || sel < 0) {
            return false;
        }

        DrawObject feature = getLayer(layer).getShape(sel);
        if (feature == null) {
            return false;
        }
        // -1 turns into an append; for example, a 4-vertex line inserts at position 4.
        if (nSelectedVtx == -1) {
            nSelectedVtx = feature.getVertexCount();
        }

        // 点要素只有1个点
        if (feature.getMode() == 0 && feature.getVertexCount() >= 1) {
            return false;
        }
        selectedVertex = -1;
        // The new point gets its own dictionary id; a negative id means nothing was stored and the
        // call returns false.
        int pointId = svgDocument.addPoint(pt);
        // 添加顶点到特征中
        if (pointId >= 0) {
            GeoPoint2 newVertex = new GeoPoint2();
            newVertex.type = pointId;
            newVertex.selected = false;
            newVertex.x = pt.getNorth();
            newVertex.y = pt.getEast();
            newVertex.mapY = pt.getY2();
            newVertex.mapX = pt.getX2();
            newVertex.kind = pt.getKind();
            // Shape vertices use north as x and east as y, the same axis order as in reloadLayers
            // and updateVertex.
            feature.insertVertex(nSelectedVtx, newVertex);
            // 在字典中保存顶点
            short svgLayer = (short) (layer);

            SvgRecord rStart = new SvgRecord();
            rStart.setLayer(svgLayer);
            rStart.setFeature(sel);
            rStart.setPoint(pointId);
            svgDocument.addRecord(rStart);

            // 插入点之后的顶点重新排到末尾
            for (int i = nSelectedVtx + 1; i < feature.getVertexCount(); ++i) {
                svgDocument.detachPoint(layer, sel, feature.getVertex(i).type);

                SvgRecord rNext = new SvgRecord();
                rNext.setLayer(svgLayer);
                rNext.setFeature(sel);
                rNext.setPoint(feature.getVertex(i).type);
                svgDocument.addRecord(rNext);
            }

            // One commit covers the new point, its link and all re-linked later vertices.
            svgDocument.commit();
            // Save undo.
            if (checkUndo) {
                // Undoing this entry removes the vertex at endIndex; redo inserts a point at
                // left/top in the same position.
                undoIndex++;
                DrawParams params = new DrawParams();
                params.startIndex = 1;
                params.endIndex = nSelectedVtx;
                params.kind = newVertex.type;
                params.left = newVertex.x;
                params.top = newVertex.y;
                undoStack.add(params);
            }
            return true;
        }
        return false;
    }

    /**
     * Drops all history, so after this call neither undo nor redo has anything to replay.
     */
    private void closeUndo() {
        undoIndex = -1;
        undoStack.clear();
    }

    /**
     * Drops the redo tail before a new recorded edit. Example: with 5 entries and undoIndex 2,
     * entries 4 and 3 are removed; the edit then raises undoIndex to 3 and adds its entry at index
     * 3.
     */
    private void truncUndo() {
        for (int i = undoStack.size() - 1; i > undoIndex; --i) {
            undoStack.remove(i);
        }
    }

    /**
     * 创建要素。
     *
     * @param layerPos 图层序号
     * @param attrData 要素属性
     * @return 要素的ID号
     */
    public int createFeature(int layerPos, List<String> attrData) {
        // The attribute strings are staged in the document's record buffer and consumed by
        // appendRecord; clearing first keeps values from an earlier call out of the new feature.
        svgDocument.clearRecords();
        for (int i = 0; i < attrData.size(); i++) {
            svgDocument.addRecordName(attrData.get(i));
        }
        // A negative id means the document refused the feature; that value is returned unchanged
        // and no state changes.
        int featureId = svgDocument.appendRecord(layerPos);
        if (featureId >= 0) {
            currentLayer = layerPos;
            currentFeature = featureId;

            DrawObject feature = null;
            if (svgDocument.moveToFeature(layerPos, featureId)) {
                // The document layer type picks the shape class: 0 point, 1 line, 2 polygon; any
                // other type adds no shape but the feature stays current.
                switch (svgDocument.getLayerType(layerPos)) {
                    case 0:
                        feature = new PointShape2(featureId);
                        break;
                    case 1:
                        feature = new DrawLine(featureId);
                        break;
                    case 2:
                        feature = new DrawPolygon(featureId);
                        break;
                    default:
                        break;
                }
                if (feature != null) {
                    String s;
                    // Names the shape from the field whose id equals the layer id. Field types 4
                    // and 5 are numeric and shown with two decimals using '.' as the separator.
                    switch (svgDocument.getFieldType(layerPos, layers.get(layerPos).getId())) {
                        case 4:
                        case 5: // 数值型字段
                            s = String.format(Locale.ENGLISH, "%.2f", svgDocument.getNumericValue((short) layers.get(layerPos).getId()));
                            break;
                        default:
                            s = svgDocument.getValueText((short) layers.get(layerPos).getId());
                            break;
                    }
                    feature.setName(s);

                    // The shape is appended to its layer; the new feature becomes the current one,
                    // with no vertex picked and empty undo history.
                    layers.get(layerPos).addShape(feature);
                    selectedVertex = -1;
                    closeUndo();
                }
            }
        }
        return featureId;
    }

    /**
     * 查找屏幕p1和p2之间绘制的要素顶点。
     *
     * @param p1 屏幕的p1点。
     * @param p2 屏幕的p2点。
     * @return 在抓取范围内的顶点。
     */
    public Vertex findVertexIn(PointF p1, PointF p2) {
        // 图形比较小时, 扩大一定像素范围进行测量
        if (Math.abs(p1.x - p2.x) < 20) {
            // A box narrower or shorter than 20 px is widened to 40 px starting 20 px before p1;
            // for example, x from 100 to 105 becomes 80 to 120. The caller's PointF objects are
            // changed.
            p1.x -= 20;
            p2.x = p1.x + 40;
        }
        if (Math.abs(p1.y - p2.y) < 20) {
            p1.y -= 20;
            p2.y = p1.y + 40;
        }
        double[] dL = new double[1];
        double[] dT = new double[1];
        double[] dB = new double[1];
        double[] dR = new double[1];

        // The top-left corner gives dT and dB and the bottom-right corner gives dL and dR; the
        // test below pairs them as dL < x < dT and dB < y < dR.
        MapViewport.getInstance().screenToWorldPoint(Math.min(p1.x, p2.x), Math.min(p1.y, p2.y), dT, dB);

        MapViewport.getInstance().screenToWorldPoint(Math.max(p1.x, p2.x), Math.max(p1.y, p2.y), dL, dR);

        Vertex vertex = null;
        // Search order is layer, then feature, then vertex; the first vertex inside the box is
        // returned, even from a feature that is not current.
        for (int i = 0; i < layers.size(); i++) {
            DrawLayer layer = layers.get(i);
            for (int sel = 0; sel < layer.getShapeCount(); sel++) {
                DrawObject feature = layer.getShapeAt(sel);
                if (feature.intersects(dL[0], dT[0], dB[0], dR[0])) {
                    for (int k = 0; k < feature.getVertexCount(); k++) {
                        vertex = feature.getVertex(k);
                        if (dL[0] < vertex.x && dT[0] > vertex.x && dB[0] < vertex.y && dR[0] > vertex.y) {
                            return vertex;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 返回当前的选择的ScreenPoint。
     *
     * @param i 集合索引值。
     * @return 第i个选择的ScreenPoint。
     */
    public ScreenPoint getSelection(int i) {
        // pixelX of the returned point is the layer index and pixelY is the feature number.
        return selection.get(i);
    }

    /**
     * 在指定的Canvas画布中绘制要素。
     *
     * @param c Android Canvas画布。
     */
    public void draw(Canvas c) {
        // 绘制正在编辑的当前要素
        DrawObject feature = null;
        // The current feature is drawn only when it exists and has at least one vertex; otherwise
        // the selection list is drawn instead.
        if (currentLayer >= 0 && currentFeature >= 0) {
            feature = getLayer(currentLayer).getShape(currentFeature);
        }
        if (feature == null || feature.getVertexCount() < 1) {
            // 绘制选中的要素
            MultiColorLineStyle selLine = new MultiColorLineStyle();
            selLine.colors = new int[]{Color.RED};
            selLine.widths = new int[]{2};

            PointSymbol selPoint = new PointSymbol();
            selPoint.style = 0;
            selPoint.color = 0xFF0079FF;
            selPoint.size = 3;
            // Each selected feature is drawn as a red 2 px line, with blue vertex dots unless it
            // is a point feature.
            for (int iCount = 0; iCount < selection.size(); ++iCount) {
                ScreenPoint point = selection.get(iCount);
                feature = getLayer(point.pixelX).getShape(point.pixelY);
                if (feature != null) {
                    double[] coords = feature.toCoordinateArray();
                    // 谷歌地图屏幕坐标转换
                    if (LayerManager.getInstance().getBaseLayer().defaultName.equals("GoogleVectorMap")
                            || LayerManager.getInstance().getBaseLayer().defaultName.equals("GoogleImageMap")) {
                        int nSize = feature.getVertices().size();
                        coords = new double[nSize * 2];
                        for (int j = 0; j < nSize; j++) {
                            GeoPoint2 vertex = (GeoPoint2) feature.getVertex(j);
                            if (vertex != null) {
                                if (MapCoordConverter.isRenderable(vertex)) {
                                    double[] newPt = MapCoordConverter.getMapCoordinates(vertex.mapX, vertex.mapY);
                                    double[] coorXTemp = new double[1];
                                    double[] coorYTemp = new double[1];
                                    double[] coorZTemp = new double[1];
                                    ProjectManager.getInstance().getCoordTransform().geodeticToGrid(newPt[0], newPt[1], 0, coorXTemp, coorYTemp, coorZTemp);
                                    coords[2 * j] = coorXTemp[0];
                                    coords[2 * j + 1] = coorYTemp[0];
                                } else {
                                    coords[2 * j] = vertex.x;
                                    coords[2 * j + 1] = vertex.y;
                                }
                            }
                        }
                    }
                    float[] screen = MapViewport.getInstance().worldToScreen(coords);
                    selLine.draw(c, screen);
                    if (feature.getMode() != 0) {
                        selPoint.draw(c, screen);
                    }
                }
            }
            // Nothing else is drawn in selection mode.
            return;
        }

        // From here on, feature is the current one with at least one vertex.
        double[] coords = feature.toCoordinateArray();

        // 谷歌地图屏幕坐标转换
        if (LayerManager.getInstance().getBaseLayer().defaultName.equals("GoogleVectorMap")
                || LayerManager.getInstance().getBaseLayer().defaultName.equals("GoogleImageMap")) {
            int nSize = feature.getVertices().size();
            coords = new double[nSize * 2];
            for (int i = 0; i < nSize; i++) {
                GeoPoint2 vertex = (GeoPoint2) feature.getVertex(i);
                if (vertex != null) {
                    if (MapCoordConverter.isRenderable(vertex)) {
                        double[] newPt = MapCoordConverter.getMapCoordinates(vertex.mapX, vertex.mapY);
                        double[] coorXTemp = new double[1];
                        double[] coorYTemp = new double[1];
                        double[] coorZTemp = new double[1];
                        ProjectManager.getInstance().getCoordTransform().geodeticToGrid(newPt[0], newPt[1], 0, coorXTemp, coorYTemp, coorZTemp);
                        coords[2 * i] = coorXTemp[0];
                        coords[2 * i + 1] = coorYTemp[0];
                    } else {
                        coords[2 * i] = vertex.x;
                        coords[2 * i + 1] = vertex.y;
                    }
                }
            }
        }

        float[] screen = MapViewport.getInstance().worldToScreen(coords);

        MultiColorLineStyle style = new MultiColorLineStyle();
        style.colors = new int[]{Color.RED};
        style.widths = new int[]{2};

        // Points and lines use the red line style; polygons (mode 2) are drawn with a blue fill at
        // alpha 60, with lineCount 0 while drawing and set back to 1 afterwards.
        if (feature.getMode() != 2) {
            style.draw(c, screen);
        } else {
            PolygonSymbol polygonSymbol = new PolygonSymbol();
            polygonSymbol.lineColors = new int[]{Color.RED};
            polygonSymbol.lineWidths = new int[]{2};
            polygonSymbol.fillColor = 0xFF0079FF;
            polygonSymbol.fillAlpha = 60;
            polygonSymbol.lineCount = 0;
            polygonSymbol.draw(c, screen);
            polygonSymbol.lineCount = 1;
        }
        PointSymbol symbol = new PointSymbol();
        symbol.style = 3;
        symbol.color = 0xFF0079FF;
        symbol.size = 4;

        TextSymbol tSymbol = new TextSymbol();
        tSymbol.color = Color.BLACK;
        // 绘制顶点序号
        if (feature.getVertexCount() >= 1) {
            float[] fScreen = screen;
            // Above 200 screen values (more than 100 vertices), only a sample of the vertices
            // inside the clip area is drawn, and only these sampled vertices get number labels.
            if (screen.length > 200) {
                // 顶点过多时只抽样绘制可见范围内的顶点
                boolean[] visible = new boolean[screen.length / 2];
                Rect rect = c.getClipBounds();
                int iCount = 0;
                // Vertices are marked visible from last to first; iCount ends as the number of
                // vertices inside the clip bounds.
                for (int i = screen.length - 2; i >= 0; i -= 2) {
                    if (screen[i] < rect.left || screen[i] > rect.right || screen[i + 1] < rect.top || screen[i + 1] > rect.bottom) {
                        visible[(i) / 2] = false;
                    } else {
                        visible[(i) / 2] = true;
                        iCount++;
                    }
                }
                // The step keeps at most about 60 labels. Example: 150 visible vertices give iStep
                // 2, so every third one is taken, 50 points in all; with 0 visible, iStep is 0
                // (Java integer division truncates -1/60) and nothing is drawn.
                int iStep = (iCount - 1) / 60;
                int pointCount = 0;
                // Counts how many indices the step yields, so fScreen has exactly the size that
                // the sampling loop below fills.
                for (int i = iCount - 1; i >= 0; i -= (iStep + 1)) {
                    pointCount++;
                }
                fScreen = new float[pointCount * 2];
                // The walk assumes screen holds two values per vertex, in vertex order.
                int srcIndex = feature.getVertexCount() - 1;
                int screenIndex = 0;
                int mod = 0;
                while (feature.getVertexCount() > 0 && srcIndex >= 0) {
                    if (visible[srcIndex]) {
                        // mod counts down through skipped visible vertices; each time it reaches 0
                        // the vertex is taken, its 1-based number drawn 8 px to its right, and mod
                        // is reset to iStep.
                        if (0 == mod) {
                            fScreen[screenIndex] = screen[(srcIndex) * 2];
                            screenIndex++;
                            fScreen[screenIndex] = screen[(srcIndex) * 2 + 1];
                            screenIndex++;
                            tSymbol.drawText(c, "" + (srcIndex + 1), screen[(srcIndex) * 2] + 8, screen[(srcIndex) * 2 + 1], false);
                            mod = iStep;
                        } else {
                            mod--;
                        }
                    }
                    --srcIndex;
                }
            }

            symbol.draw(c, fScreen);
        }

        // 选中编辑的顶点，重新绘制
        if (selectedVertex >= 0 && selectedVertex < feature.getVertexCount()) {
            float[] fScreen = new float[2];
            fScreen[0] = screen[(selectedVertex) * 2];
            fScreen[1] = screen[(selectedVertex) * 2 + 1];
            symbol.color = Color.RED;
            symbol.draw(c, fScreen);
        }
        double[] coorX = new double[1];
        double[] coorY = new double[1];
        float[] x = new float[1];
        float[] y = new float[1];
        // 显示图形名称
        if (feature.fillFirstPoint(coorX, coorY)) {
            MapViewport.getInstance().worldToScreenPoint(coorX[0], coorY[0], x, y);
            tSymbol.drawText(c, feature.getName(), x[0], y[0], true);
        }

        // 显示测量点距离计算
        if (feature.getMode() == 1) {
            String attrText = "";
            double dLength = 0;
            // 判断是否开启里程桩设置
            if (ProjectManager.getInstance().getMileageIndex() < 0) {
                return;
            }

            int pointNo = 0;
            for (int i = 0; i < screen.length; i += 2) {
                pointNo++;
                // The base value is fetched again for every vertex, so the running length is
                // always added to the same starting value.
                attrText = feature.getLabel();
                if (attrText.isEmpty()) {
                    attrText = GeoUtils.getAttributeDisplayValue(FeatureEditor.getInstance().getSvgDocument(),
                            currentLayer, (short) ProjectManager.getInstance().getMileageIndex());
                }

                if (!attrText.isEmpty()) {
                    if (i != 0) {
                        // dLength accumulates the 2D length up to this vertex, and the "#" format
                        // rounds the sum to a whole number. Example: base "100" with segments 12.4
                        // and 7.8 gives pt1-100, pt2-112, pt3-120. The text must parse as a
                        // double.
                        dLength += GeoUtils.distance2D(coords[i - 2], coords[i - 1], coords[i], coords[i + 1]);
                        DecimalFormat diaFormat = new DecimalFormat("#");
                        attrText = diaFormat.format(Double.parseDouble(attrText) + dLength);
                    }
                    attrText = String.format("%s-%s", "pt" + pointNo, attrText);
                    // 显示文本内容
                    tSymbol.drawText(c, attrText, screen[i], screen[i + 1], true);
                } else {
                    // Without a mileage value, vertices are labelled only pt1, pt2 and so on.
                    attrText = "pt" + pointNo;
                    tSymbol.drawText(c, attrText, screen[i], screen[i + 1], true);
                }
            }

            // 在屏幕上方显示最后一个点的标注
            float textX = Math.abs(c.getClipBounds().right - c.getClipBounds().left) / 4;
            float textY = c.getClipBounds().top + (c.getClipBounds().bottom - c.getClipBounds().top) / 7 + 72;
            Paint textPaint = new Paint();
            textPaint.setStrokeWidth(1);
            textPaint.setColor(Color.RED);
            textPaint.setTextSize(60);
            c.drawText(attrText, textX, textY, textPaint);
        }
    }

    /**
     * 删除要素。
     *
     * @return true-成功，false-失败
     */
    public boolean deleteFeature(int nLayer, int nFeature) {
        // The document deletion is committed before the shape is removed; if the document refuses,
        // layers stay unchanged.
        if (svgDocument.deleteFeature(nLayer, nFeature)) {
            svgDocument.commit();
        } else {
            return false;
        }
        layers.get(nLayer).removeShape(nFeature);
        // Removing the current feature ends its editing.
        if (nLayer == currentLayer && nFeature == currentFeature) {
            currentFeature = -1;
        }
        LayerManager.getInstance().markDirty();
        return true;
    }

    /**
     * 向要素追加顶点。
     *
     * @param nVertex 顶点ID号
     * @param nLayer 图层
     * @param nFeature 要素
     * @return 顶点ID有效时返回true
     */
    public boolean addVertex(int nVertex, int nLayer, int nFeature) {
        // Links an existing dictionary point to the feature; a negative id does nothing and
        // returns false.
        if (nVertex >= 0) {
            SvgRecord rStart = new SvgRecord();
            rStart.setLayer((short) nLayer);
            rStart.setFeature(nFeature);
            rStart.setPoint(nVertex);
            // 插入到数据字典中
            svgDocument.addRecord(rStart);

            if (svgDocument.moveToFeature(nLayer, nFeature)) {
                DrawObject shape = layers.get(nLayer).getShape(nFeature);
                PointRecord pr = new PointRecord();
                // The mirrored vertex is a plain Vertex with north/east only, no map coordinates;
                // the result is true even if this mirror step is skipped.
                if (shape != null && svgDocument.getPoint(nVertex, pr)) {
                    Vertex v = new Vertex();
                    v.type = nVertex;
                    v.selected = false;
                    v.x = pr.getNorth();
                    v.y = pr.getEast();
                    shape.addVertex(v);
                }
            }
        }
        return nVertex >= 0;
    }

    /**
     * 更新要素属性。
     *
     * @param nLayer 图层
     * @param nFeature 要素
     * @param attrData 要素属性
     * @return true-成功，false-失败
     */
    public boolean updateAttributes(int nLayer, int nFeature, List<String> attrData) {
        // As in createFeature, the staged record buffer is cleared and filled before updateFeature
        // reads it.
        svgDocument.clearRecords();
        for (int i = 0; i < attrData.size(); i++) {
            svgDocument.addRecordName(attrData.get(i));
        }
        boolean bValid = svgDocument.updateFeature(nLayer, nFeature);
        if (bValid && svgDocument.moveToFeature(nLayer, nFeature)) {
            DrawObject shape = layers.get(nLayer).getShape(nFeature);
            if (shape != null) {
                // The name is always taken as text here, with no two-decimal formatting for
                // numeric fields as in createFeature.
                shape.setName(svgDocument.getValueText((short) layers.get(nLayer).getId()));
                LayerManager.getInstance().markDirty();
            }
        }
        return bValid;
    }

    /**
     * 选择指定屏幕区域内的要素。
     *
     * @param layerPos 图层位置，超出范围时在所有图层中选择
     * @param p1 起点屏幕坐标
     * @param p2 终点屏幕坐标
     * @return true-选中了要素，false-未选中要素
     */
    public boolean selectInRect(int layerPos, PointF p1, PointF p2) {
        // Rectangle selection is refused while a feature is being edited.
        if (currentLayer >= 0 && currentFeature >= 0) {
            return false;
        }
        selection.clear();
        // 已选择单一图层
        if (layerPos >= 0 && layerPos < layers.size()) {
            if (layers.get(layerPos).selectInRect(p1, p2)) {
                for (int i = 0; i < layers.get(layerPos).getSelectedCount(); i++) {
                    ScreenPoint point = new ScreenPoint();
                    point.pixelX = layerPos;
                    point.pixelY = layers.get(layerPos).getSelectedId(i);
                    selection.add(point);
                }
            }
        } else {
            for (int i = 0; i < layers.size(); i++) {
                if (layers.get(i).selectInRect(p1, p2)) {
                    for (int j = 0; j < layers.get(i).getSelectedCount(); j++) {
                        ScreenPoint point = new ScreenPoint();
                        point.pixelX = i;
                        point.pixelY = layers.get(i).getSelectedId(j);
                        selection.add(point);
                    }
                }
            }
        }
        // 判断是否选择了图形
        return selection.size() >= 1;
    }

    /**
     * 将当前选中的顶点移动到指定坐标。
     *
     * @param pt 新坐标
     * @return true-成功，false-失败
     */
    public boolean moveCurrent(PointRecord pt) {
        // Every recorded edit first drops the redo tail so its new entry sits right after
        // undoIndex.
        truncUndo();
        return moveVertex(currentLayer, currentFeature, selectedVertex, pt, true);
    }

    /** Inserts the point before the selected vertex (insertNext inserts after it). */
    public boolean insertPrevious(PointRecord pt) {
        // With no vertex picked (-1), insertElement appends the point at the end.
        truncUndo();
        return insertElement(currentLayer, currentFeature, selectedVertex, pt, true);
    }

    /**
     * 指定图层、图形指定添加坐标点。
     *
     * @param pt 插入点坐标
     * @param layer 图层
     * @param feature 图形
     * @return true-成功，false-失败
     */
    public boolean insertInFeature(PointRecord pt, int layer, int feature) {
        // -1 appends the point at the end of the given feature, which need not be the current one.
        truncUndo();
        return insertElement(layer, feature, -1, pt, true);
    }

    /**
     * 更新点在字典中的坐标。
     *
     * @param pt 点坐标
     * @param nVertex 顶点id
     * @param nLayer 图层
     * @param nFeature 要素
     * @return true-成功，false-失败
     */
    public boolean updateVertex(PointRecord pt, int nVertex, int nLayer, int nFeature) {
        // The document point is rewritten by id; only the first shape vertex carrying that id gets
        // the new north/east, and its map coordinates are not changed.
        boolean bUpdate = svgDocument.writeRecord(nVertex, pt);
        if (bUpdate) {
            DrawObject feature = layers.get(nLayer).getShape(nFeature);
            if (feature != null) {
                for (int i = 0; i < feature.getVertexCount(); i++) {
                    Vertex v = feature.getVertex(i);
                    if (v.type == nVertex) {
                        v.x = pt.getNorth();
                        v.y = pt.getEast();
                        feature.setVertex(i, v);
                        break;
                    }
                }
            }
            LayerManager.getInstance().markDirty();
            return true;
        }
        return false;
    }

    public DrawLayer getLayer(int n) {
        // Returns null for any out-of-range index instead of throwing.
        return n >= 0 && n < layers.size() ? layers.get(n) : null;
    }

    /**
     * 返回数据字典文件类。
     *
     * @return 数据字典文件。
     */
    public SvgDocument getSvgDocument() {
        return svgDocument;
    }

    /**
     * 在指定图层节点选中要素。
     *
     * @param layer 图层
     * @param nFeature 要素
     */
    public void selectElement(int layer, int nFeature) {
        // The feature becomes current with no vertex picked and fresh undo history; its selected
        // flag is cleared while editing, and closeFeature sets it back.
        if (layer >= 0 && nFeature >= 0) {
            DrawObject feature = layers.get(layer).getShape(nFeature);
            if (feature != null) {
                currentLayer = layer;
                currentFeature = nFeature;
                selectedVertex = -1;
                feature.setSelected(false);
                closeUndo();
                // Point features start with vertex 0 selected, so the next moveCurrent moves
                // that point.
                if (feature.getMode() == 0) {
                    selectedVertex = 0;
                }
            }
            // The map is marked dirty even when no shape exists at that number.
            LayerManager.getInstance().markDirty();
        }
    }

    /**
     * 从要素中删除指定顶点
     *
     * @param layer 图层
     * @param nFeature 要素
     * @param nVertex 顶点id
     * @return true-成功，false-失败
     */
    public boolean removeElement(int layer, int nFeature, int nVertex) {
        // nVertex is a dictionary point id, not a position; the document change is committed
        // before the shape is updated.
        boolean bValid = svgDocument.removePoint(layer, nFeature, nVertex);
        if (bValid) {
            svgDocument.commit();
            DrawObject feature = layers.get(layer).getShape(nFeature);
            if (feature != null) {
                for (int i = 0; i < feature.getVertexCount(); i++) {
                    if (feature.getVertex(i).type == nVertex) {
                        feature.removeVertex(i);
                        break;
                    }
                }
            }
            LayerManager.getInstance().markDirty();
            return true;
        }
        return false;
    }

    /**
     * 在屏幕中获取最近的顶点进行编辑。
     *
     * @param p1 起点坐标
     * @param p2 终点坐标
     * @return true-成功，false-失败
     */
    public boolean selectNearestVertex(PointF p1, PointF p2) {
        // Works only on a current feature with no vertex picked yet; call clearVertex first to
        // pick another.
        if (currentLayer < 0 || currentFeature < 0 || selectedVertex != -1) {
            return false;
        }
        // Point layers are skipped because selectElement already picks their single vertex.
        if (getLayer(currentLayer).getMode() == 0) {
            return false;
        }
        DrawObject feature = getLayer(currentLayer).getShape(currentFeature);
        if (feature != null) {
            this.selectedVertex = feature.hitVertex(p1, p2);
        }
        // 选择点成功
        if (selectedVertex != -1) {
            Vertex vertex = feature.getVertex(selectedVertex);
            float[] x = new float[1];
            float[] y = new float[1];
            MapViewport.getInstance().worldToScreenPoint(vertex.x, vertex.y, x, y);
            // Both caller points are snapped to the picked vertex's screen position so a following
            // drag starts there.
            p1.x = p2.x = x[0];
            p1.y = p2.y = y[0];
            return true;
        } else {
            return false;
        }
    }

    /**
     * 加载SVG文件。
     *
     * @param pathName 文件名称。
     * @return true-加载成功，false-加载失败。
     */
    public boolean loadFile(String pathName) {
        // The open document is closed and layers emptied first, so a failed open leaves the editor
        // with no data.
        clearLayers();
        ProjectManager projectManager = ProjectManager.getInstance();
        DicSvgFile dicSvgFile = projectManager.getDicSvgFile();
        String filePath = projectManager.getDataPath() + "/" + pathName;

        if (svgDocument.open(filePath, dicSvgFile) == SVGFileError.SVG_FILE_SUCCEED.getValue()) {
            reloadLayers();
            return true;
        }
        return false;
    }

    /**
     * 根据图层名称查找图层序号。
     *
     * @param name 图层名称
     * @return 图层序号
     */
    public int indexOfLayer(String name) {
        for (int i = 0; i < layers.size(); i++) {
            // Names are matched ignoring case; the first match wins, and -1 means none.
            if (name.compareToIgnoreCase(layers.get(i).getName()) == 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 根据指定的ID查找特定图层中的地理对象。
     *
     * @param nLayer 图层ID号。
     * @param nFeature 要素ID号。
     * @return 所需返回的地理对象。
     */
    public DrawObject getFeature(int nLayer, int nFeature) {
        // Null for an unknown layer; the layer's getShape decides what an unknown feature number
        // returns.
        DrawLayer layer = nLayer >= 0 && nLayer < layers.size() ? layers.get(nLayer) : null;
        return layer != null ? layer.getShape(nFeature) : null;
    }

    /**
     * 在当前选中顶点之后插入点坐标。
     *
     * @param pt 点坐标
     */
    public boolean insertNext(PointRecord pt) {
        truncUndo();
        // Inserts after the picked vertex; with none picked, -1 + 1 = 0 inserts the point at the
        // start.
        return insertElement(currentLayer, currentFeature, selectedVertex + 1, pt, true);
    }

    /** Whether the current feature is a polygon. */
    public boolean isEditingPolygon() {
        DrawObject feature = getFeature(currentLayer, currentFeature);
        return feature != null && feature.getMode() == 2;
    }

    /**
     * 当前所处图层。
     *
     * @return 当前所处图层。
     */
    public int getCurrentLayer() {
        return currentLayer;
    }

    /**
     * 当前选择的要素。
     *
     * @return 当前选择的要素。
     */
    public int getCurrentFeature() {
        return currentFeature;
    }

    /**
     * 从数据字典中删除当前要素。
     *
     * @return true-删除成功，false-删除失败。
     */
    public boolean deleteCurrent() {
        // Like deleteFeature for the current feature, but without marking the map dirty.
        if (currentLayer >= 0 && currentFeature >= 0) {
            // 从数据库中删除要素
            if (svgDocument.deleteFeature(currentLayer, currentFeature)) {
                svgDocument.commit();
            } else {
                return false;
            }
            layers.get(currentLayer).removeShape(currentFeature);
            currentFeature = -1;
            return true;
        }
        return false;
    }

    /**
     * 完成编辑。先执行全部撤销记录，再关闭当前地物。
     *
     * @return true-完成编辑，false-没有正在编辑的地物。
     */
    public boolean finishEditing() {
        if (currentLayer >= 0 && currentFeature >= 0) {
            // 逐一执行撤销记录
            while (undo()) {
                // empty
            }
            // 关闭当前的编辑地物。
            closeFeature();
            // True is returned even if closeFeature refuses an invalid shape and the feature stays
            // current.
            return true;
        }
        return false;
    }

    /**
     * 当前是否有地物挑选。
     *
     * @return true-表示有挑选的地物，false-表示没有挑选的地物。
     */
    public boolean hasSelection() {
        // Refers to the current feature, not to the rectangle selection list.
        return currentLayer >= 0 && currentFeature >= 0;
    }

    /**
     * 当前是否挑选顶点。
     *
     * @return true-表示有挑选顶点，false-表示没有挑选顶点。
     */
    public boolean hasVertexSelected() {
        return selectedVertex >= 0;
    }

    /**
     * 关闭当前的特征。
     *
     * @return true-关闭成功，false-关闭特征失败。
     */
    public boolean closeFeature() {
        if (currentLayer >= 0 && currentFeature >= 0) {
            // The map is marked dirty before the validity check, so it happens even when closing
            // fails.
            LayerManager.getInstance().markDirty();
            DrawObject feature = layers.get(currentLayer).getShape(currentFeature);
            // An invalid shape stays current and keeps its undo history; a valid one is finished
            // in the document and its history dropped.
            if (feature != null && feature.isValid()) {
                feature.setSelected(true);
                currentFeature = -1;
                svgDocument.finishFeature();
                closeUndo();
                return true;
            }
        }
        return false;
    }

    /**
     * 在地物编辑过程中进行撤销操作。
     *
     * @return true-撤销成功，false-撤销失败。
     */
    public boolean undo() {
        boolean bValid;
        // undoIndex names the entry to revert; -1 means nothing is left.
        if (currentLayer >= 0 && currentFeature >= 0 && this.undoIndex > -1) {
            DrawParams params = undoStack.get(this.undoIndex);
            // 0-移动顶点，1-插入顶点，2-删除顶点
            switch (params.startIndex) {
                case 0:
                    // A move is reverted by moving the vertex back to the old position kept in
                    // right/bottom, without recording.
                    bValid = moveVertex(currentLayer, currentFeature, params.endIndex, GeoUtils.createPointNow(params.right, params.bottom, 0), false);
                    break;
                case 1:
                    // An insert is reverted by removing the vertex at the recorded position; a
                    // remove is reverted by inserting its saved coordinates at that position.
                    bValid = removeVertex(currentLayer, currentFeature, params.endIndex, false);
                    break;
                case 2:
                    bValid = insertElement(currentLayer, currentFeature, params.endIndex, GeoUtils.createPointNow(params.left, params.top, 0), false);
                    break;
                default:
                    return false;
            }
            if (bValid) {
                // undoIndex moves down only when the step succeeded, and the step's result is
                // returned.
                undoIndex--;
            }
            return bValid;
        }
        return false;
    }

    /**
     * 在地物编辑过程中进行重做操作
     *
     * @return true-重做成功，false-重做操作失败。
     */
    public boolean redo() {
        // A redo entry exists only when undoIndex is below the last stack index.
        if (currentLayer >= 0 && currentFeature >= 0 && undoIndex < (undoStack.size() - 1)) {
            DrawParams params = undoStack.get(undoIndex + 1);
            switch (params.startIndex) {
                case 0:
                    // Redo replays the original action with the coordinates kept in left/top; step
                    // results are ignored and undoIndex always moves up.
                    moveVertex(currentLayer, currentFeature, params.endIndex, GeoUtils.createPointNow(params.left, params.top, 0), false);
                    break;
                case 1:
                    insertElement(currentLayer, currentFeature, params.endIndex, GeoUtils.createPointNow(params.left, params.top, 0), false);
                    break;
                case 2:
                    removeVertex(currentLayer, currentFeature, params.endIndex, false);
                    break;
                default:
                    return false;
            }
            undoIndex++;
            return true;
        }
        return false;
    }

    /**
     * Number of features collected by the last selectInRect.
     */
    public int getSelectionCount() {
        return selection.size();
    }

    public void clearSelection() {
        selection.clear();
    }

    /**
     * Unpicks the vertex so selectNearestVertex can pick another one.
     */
    public void clearVertex() {
        selectedVertex = -1;
    }

    /**
     * 删除当前选中的顶点。
     *
     * @return true-成功，false-失败。
     */
    public boolean deleteSelectedVertex() {
        // Removes the picked vertex of the current feature and records it for undo.
        truncUndo();
        return removeVertex(currentLayer, currentFeature, selectedVertex, true);
    }

    /**
     * 重新加载数据。
     */
    public void reloadLayers() {
        // Rebuilds every shape from the document; layer i here is document layer i.
        layers.clear();
        for (int i = 0; i < svgDocument.getEntityCount(); ++i) {
            DrawLayer layer = new DrawLayer(svgDocument.getLayerType(i));
            layer.setName(svgDocument.getLayerName(i));
            // 获取图层设置中对应的ID号
            for (int iLayer = 0; iLayer < LayerManager.getInstance().getLayerCount(); iLayer++) {
                DrawSettings layerSettings = LayerManager.getInstance().getLayer(iLayer);
                if (layerSettings.selectedIndex == 0) {
                    if (layerSettings.defaultName.compareToIgnoreCase(layer.getName()) == 0) {
                        layer.setId(layerSettings.tag);
                        break;
                    }
                }
            }
            for (int j = 0; j < svgDocument.getRecordCount(i); ++j) {
                // Feature numbers run from 0 to the layer's record count; moveToFeature positions
                // the document so the value getters below read that feature's fields.
                if (svgDocument.moveToFeature(i, j)) {
                    DrawObject feature = null;
                    switch (svgDocument.getLayerType(i)) {
                        case 0:
                            feature = new PointShape2(j);
                            break;
                        case 1:
                            feature = new DrawLine(j);
                            break;
                        case 2:
                            feature = new DrawPolygon(j);
                            break;
                        default:
                            break;
                    }
                    if (feature != null) {
                        feature.setName(svgDocument.getValueText((short) layer.getId()));
                        String s;
                        // Numeric field types 4 and 5 are shown with two decimals; the name set
                        // just above is replaced here.
                        switch (svgDocument.getFieldType(i, layer.getId())) {
                            case 4:
                            case 5: // 数值型字段
                                s = String.format(Locale.ENGLISH, "%.2f", svgDocument.getNumericValue((short) layer.getId()));
                                break;
                            default:
                                s = svgDocument.getValueText((short) layer.getId());
                                break;
                        }
                        feature.setName(s);

                        PointRecord pt = new PointRecord();
                        // Walks the feature's linked point records until a negative index; the
                        // record order gives the vertex order, and pt is reused for every point.
                        for (int vertex = svgDocument.indexOfRecord(i, j); vertex >= 0; vertex = svgDocument.nextRecordIndex(i, j)) {
                            svgDocument.getPoint(vertex, pt);

                            GeoPoint2 sVertex = new GeoPoint2();
                            sVertex.type = vertex;
                            sVertex.selected = false;
                            sVertex.x = pt.getNorth();
                            sVertex.y = pt.getEast();
                            sVertex.mapX = pt.getX2();
                            sVertex.mapY = pt.getY2();
                            sVertex.kind = pt.getKind();
                            feature.addVertex(sVertex);
                        }
                        // Loaded shapes start with the selected flag set, the same state
                        // closeFeature leaves.
                        feature.setSelected(true);
                        layer.addShape(feature);
                    }
                }
            }
            layers.add(layer);
        }
        // The map is marked dirty once after all layers are rebuilt.
        LayerManager.getInstance().markDirty();
    }

    /**
     * Always returns true.
     */
    public boolean clearLayers() {
        layers.clear();
        svgDocument.close();
        return true;
    }

    /**
     * 新建数据文件并加载。
     *
     * @param pathName 文件名称。
     * @return true-创建成功，false-文件已存在或创建失败。
     */
    public boolean createFile(String pathName) {
        ProjectManager projectManager = ProjectManager.getInstance();
        File file = new File(projectManager.getDataPath() + "/" + pathName);
        // An existing file is never overwritten, and the data already loaded stays open in that
        // case.
        if (file.exists()) {
            return false;
        }

        clearLayers();
        String filePath = projectManager.getDataPath() + "/" + pathName;
        // The new file becomes the project file only if creation succeeds; layers are then rebuilt
        // from the new document.
        if (svgDocument.create(filePath, projectManager.getDicSvgFile(), 0, "") == SVGFileError.SVG_FILE_SUCCEED.getValue()) {
            projectManager.setProjectFileName(pathName);
            reloadLayers();
            return true;
        }

        return false;
    }
}
