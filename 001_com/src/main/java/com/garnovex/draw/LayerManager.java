/*
 * Keeps the map's draw order and display settings in one shared object: one base entry (type 1),
 * one secondary vector entry (type 4) and an ordered list of other entries whose selectedIndex
 * picks the source (0 feature layer, 2 shapefile, 3 DXF, 5 Eshp, 6 survey points, 7 KMZ).
 * loadConfig and saveConfig move these settings to and from LayerConfig.xml, while addLayer and
 * removeLayer keep the per-type lists of loaded layer objects in step with the settings list,
 * matched by case-insensitive name. Each change calls markDirty, and the next draw has
 * renderLayers rebuild an offscreen bitmap in list order; with useCache set, draw instead
 * stretches the last bitmap onto the current view. hitTest fills hit lists of (name index, shape
 * id) pairs, which draw outlines in red after the feature editor has drawn. setPresetNames must
 * run before setBaseLayer or loadConfig, because both read five preset names.
 */
package com.garnovex.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.FileUtil;
import com.garnovex.control.MapViewport;
import com.garnovex.coordtransform.ProjectType;
import com.garnovex.areajoin.SummaryTable;
import com.garnovex.areajoin.SvgLayerManager;
import com.garnovex.fileimport.MapCoordConverter;
import com.garnovex.project.FeatureEditor;
import com.garnovex.project.PointLayerManager;
import com.garnovex.project.ProjectManager;
import com.garnovex.southcxxlib.dicsvg.SVGFileError;
import com.garnovex.southcxxlib.dicsvg.SvgDocument;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.osmdroid.views.MapView;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * Use the object from getInstance: a bare new LayerManager() skips initialize and leaves the lists
 * and preset names null.
 */
public class LayerManager {


    /**
     * Held by renderLayers for the whole rebuild, so only one thread at a time recycles and
     * refills cachedBitmap.
     */
    private static Object drawLock = new Object();
    /**
     * volatile so that the double-checked read in getInstance sees a fully initialized object.
     */
    private static volatile LayerManager instance = null;

    private Context context = null;

    /**
     * Candidates from the last scanLayerFiles call. Each scan replaces the list instead of
     * clearing it, so a list returned earlier keeps its contents.
     */
    private List<DrawSettings> discoveredLayers;

    /**
     * World-space bounds of the view, recorded on every non-cached draw. The cached path turns
     * them back into a screen rectangle to place the old bitmap.
     */
    double[] cachedClipBounds = null;
    /**
     * Visible shapefile and Eshp names plus the secondary name, built by collectShapeLayerNames.
     * ScreenPoint.pixelX in shapeHits indexes this list, so rebuilding it between hitTest and draw
     * makes existing hits point at other names.
     */
    private List<String> layerNames = null;
    /**
     * KMZ names built by collectKmzLayerNames; pixelX in pointHits indexes this list.
     */
    private List<String> kmzLayerNames = null;
    /**
     * Base names that are handled by clearing the layout renderer instead of loading a file. The
     * base setters read indices 0 to 4, so the list needs at least five entries.
     */
    private List<String> presetNames = null;
    /**
     * Only .gcv files in the map folder that SvgDocument opened successfully; filled by
     * scanGcvFiles.
     */
    private List<String> gcvFileNames = null;
    /**
     * When true, renderLayers and computeBounds skip both the layout cells and the secondary
     * vector layer. The base setters set it to the base's visible flag for a preset name, and to
     * false when they load a layout file.
     */
    private boolean baseLayerHidden = false;
    /**
     * Static switch read by draw: when true, nothing is rendered and the last bitmap is only
     * repositioned.
     */
    public static boolean useCache = false;
    /**
     * renderLayers sets this true at the start of a rebuild and draw sets it false at the start of
     * every call; the feature loop polls it to abandon a rebuild.
     */
    public static boolean renderInProgress = false;

    private MapView mapView;
    /**
     * Draws the base layout cells. It is cleared for preset base names and pointed at a file under
     * the map path otherwise.
     */
    private LayoutRenderer mapLayer = null;
    /**
     * The base setters always force selectedIndex 1 on this entry. When either the base or the
     * secondary entry is set as visible, the other one is hidden.
     */
    DrawSettings baseLayer = null;
    /**
     * Shared instance from the areajoin package. setSecondaryLayer loads it from the secondary
     * entry's file, and its layer 1 serves hit tests and highlighting.
     */
    com.garnovex.areajoin.LayerManager vectorMapLayer = null;
    /**
     * Always carries selectedIndex 4 once set through setSecondaryLayer. An empty name means no
     * vector file is loaded.
     */
    DrawSettings secondaryLayer = null;

    /**
     * Ordered settings list, drawn from index 0 upward so later entries paint over earlier ones.
     * addLayer rejects types 1 and 4, so those exist only in baseLayer and secondaryLayer.
     */
    private List<DrawSettings> layers = null;

    /**
     * Rectangle hits on shapefile, Eshp or secondary layers: pixelX holds an index into layerNames
     * and pixelY the selected shape id.
     */
    private List<ScreenPoint> shapeHits = null;
    private List<DwgLayer> dxfLayers = null;
    private List<ShapefileLayer> shapeFileLayers = null;
    private List<SvgLayerManager> eshpLayers = null;
    private List<TrackRenderer> kmzLayers = null;
    /**
     * KMZ hits: pixelX holds an index into kmzLayerNames and pixelY the selected id.
     */
    private List<ScreenPoint> pointHits = null;
    private List<ScreenPoint> cachedHits = null;
    private List<ScreenPoint> labelHits = null;

    /**
     * Static, so every caller of markDirty flags the one shared cache. It is cleared only when a
     * rebuild runs through every layer.
     */
    public static boolean needsRedraw = false;
    /**
     * Sized to the canvas at the last rebuild and recycled before the next one, so a resized view
     * gets a matching bitmap.
     */
    private Bitmap cachedBitmap = null;



    /**
     * initialize runs before the object is stored in instance, so a thread that skips the lock
     * never sees null lists. The second null check inside the lock stops two racing threads from
     * building two managers.
     */
    public static LayerManager getInstance() {
        if (instance == null){
            synchronized (LayerManager.class){
                if (instance == null){
                    LayerManager manager = new LayerManager();
                    manager.initialize();
                    instance = manager;
                }
            }
        }
        return instance ;
    }

    /**
     * Applies the default base and secondary entries, then replaces the list with the file's
     * items. On a parse or builder failure it returns before layers.clear(), so the earlier list
     * stays, plus the survey point entry added at the start.
     */
    private void loadConfig(String file_path, String file_name) {

        DrawSettings layerData;

        // Defaults go in first, so a missing or unreadable file still leaves a visible default
        // base and an empty, hidden secondary entry.
        layerData = new DrawSettings();
        layerData.defaultName = "OSMMap";
        layerData.visible = true;
        layerData.selectedIndex = 1;
        setBaseLayer(layerData);

        // An empty name makes setSecondaryLayer skip loading a vector file.
        layerData = new DrawSettings();
        layerData.defaultName = "";
        layerData.visible = false;
        layerData.selectedIndex = 4;
        setSecondaryLayer(layerData);
        ensureSurveyPointLayer();

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        try {
            // Rejecting any DOCTYPE keeps entity declarations, including external ones, out of the
            // parse.
            documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // 解析器不支持该特性时照常解析
        }
        DocumentBuilder documentBuilder = null;
        try {
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
        } catch (Exception e) {
            // If no builder can be made, the defaults set above are all that is applied.
            return;
        }

        Document document = null;
        File file = new File(file_path, file_name);
        try {
            // createNewFile does nothing when the file exists. When it is absent, it creates an
            // empty file; parsing that empty file throws SAXException, and the method returns with
            // the defaults.
            file.createNewFile();
            document = documentBuilder.parse(file);
        } catch (SAXException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Element root = document.getDocumentElement();

        NodeList tagNodeList = null;
        String editionVar = "";
        // The version text is read only when exactly one Var element exists. Otherwise editionVar
        // stays the "" literal it started as, and the == test further down depends on that: the
        // reference comparison holds only for that literal.
        tagNodeList = root.getElementsByTagName("Edition");
        if (tagNodeList.getLength() > 0) {
            Element element = (Element) tagNodeList.item(0);
            NodeList varList = element.getElementsByTagName("Var");
            if(varList.getLength() == 1){
                NodeList children = varList.item(0).getChildNodes();
                Text valueNode = (Text) children.item(0);
                editionVar = valueNode.getNodeValue();
            }
        }
        // getElementsByTagName matches items at any depth. layers.clear() runs only after a
        // successful parse, so a broken file never empties the list.
        NodeList layerConfigItemList = root.getElementsByTagName("LayerConfigItem");
        this.layers.clear();
        // A child tag is read only when it occurs exactly once; otherwise the DrawSettings default
        // stays. Integer.valueOf and Double.valueOf throw NumberFormatException on bad text, and
        // nothing here catches it, so items added before the bad one remain. Boolean.valueOf
        // yields false for any text except "true" in any case.
        for(int index = 0 ; index < layerConfigItemList.getLength() ; index ++){
            Element layerConfigItem = (Element) layerConfigItemList.item(index);
            DrawSettings drawSettings = new DrawSettings();
            NodeList layerChildrenNode = null;
            layerChildrenNode = layerConfigItem.getElementsByTagName("DataType");
            if(layerChildrenNode.getLength() == 1){
                drawSettings.selectedIndex = Integer.valueOf(((Text)layerChildrenNode.item(0).getFirstChild()).getNodeValue());
            }

            layerChildrenNode = layerConfigItem.getElementsByTagName("LayerName");
            if (layerChildrenNode.getLength() == 1) {
                Text node = (Text) layerChildrenNode.item(0).getFirstChild();
                if (node != null) {
                    drawSettings.defaultName = node.getNodeValue();
                }
            }
            layerChildrenNode = layerConfigItem.getElementsByTagName("EntityType");
            if(layerChildrenNode.getLength() == 1){
                drawSettings.selectedFile = Integer.valueOf(((Text)layerChildrenNode.item(0).getFirstChild()).getNodeValue());
            }
            layerChildrenNode = layerConfigItem.getElementsByTagName("Display");
            if(layerChildrenNode.getLength() == 1){
                drawSettings.visible = Boolean.valueOf(((Text)layerChildrenNode.item(0).getFirstChild()).getNodeValue());
            }
            layerChildrenNode = layerConfigItem.getElementsByTagName("SymbolIndex");
            if(layerChildrenNode.getLength() == 1){
                drawSettings.mode = Integer.valueOf(((Text)layerChildrenNode.item(0).getFirstChild()).getNodeValue());
                // Files without a version store SymbolIndex on a shifted scale for EntityType 2,
                // remapped as (mode + 5) % 10: 3 becomes 8, and 7 becomes 12 % 10 = 2.
                if(editionVar == "" && drawSettings.selectedFile == 2){//兼容无版本号的旧配置
                    int symbolCount = 5;
                    drawSettings.mode += symbolCount;
                    drawSettings.mode = drawSettings.mode % (2 * symbolCount);

                }

            }
            layerChildrenNode = layerConfigItem.getElementsByTagName("SymbolSize");
            if(layerChildrenNode.getLength() == 1){
                drawSettings.precision = Integer.valueOf(((Text)layerChildrenNode.item(0).getFirstChild()).getNodeValue());
            }
            layerChildrenNode = layerConfigItem.getElementsByTagName("DisplayLabel");
            if(layerChildrenNode.getLength() == 1){
                drawSettings.enabled = Boolean.valueOf(((Text)layerChildrenNode.item(0).getFirstChild()).getNodeValue());
            }
            layerChildrenNode = layerConfigItem.getElementsByTagName("LabelIndex");
            if(layerChildrenNode.getLength() == 1){
                drawSettings.tag = Integer.valueOf(((Text)layerChildrenNode.item(0).getFirstChild()).getNodeValue());
            }
            layerChildrenNode = layerConfigItem.getElementsByTagName("LabelSymbolIndex");
            if(layerChildrenNode.getLength() == 1){
                drawSettings.offset = Integer.valueOf(((Text)layerChildrenNode.item(0).getFirstChild()).getNodeValue());
            }
            layerChildrenNode = layerConfigItem.getElementsByTagName("LabelSize");
            if(layerChildrenNode.getLength() == 1){
                drawSettings.step = Integer.valueOf(((Text)layerChildrenNode.item(0).getFirstChild()).getNodeValue());
            }
            layerChildrenNode = layerConfigItem.getElementsByTagName("FolderGroup");
            if (layerChildrenNode.getLength() == 1) {
                Text node = (Text) layerChildrenNode.item(0).getFirstChild();
                if (node != null) {
                    drawSettings.label = node.getNodeValue();
                }
            }
            layerChildrenNode = layerConfigItem.getElementsByTagName("IsFolderLayer");
            if(layerChildrenNode.getLength() == 1){
                drawSettings.fixed = Boolean.valueOf(((Text)layerChildrenNode.item(0).getFirstChild()).getNodeValue());
            }
            layerChildrenNode = layerConfigItem.getElementsByTagName("MinScale");
            if(layerChildrenNode.getLength() == 1){
                drawSettings.minScale = Double.valueOf(((Text)layerChildrenNode.item(0).getFirstChild()).getNodeValue());
            }
            layerChildrenNode = layerConfigItem.getElementsByTagName("MaxScale");
            if(layerChildrenNode.getLength() == 1){
                drawSettings.maxScale = Double.valueOf(((Text)layerChildrenNode.item(0).getFirstChild()).getNodeValue());
            }

            // Type 1 replaces the base and type 4 the secondary entry. Every other type goes
            // through addLayer, which silently drops a duplicate name and type and any entry whose
            // file fails to load.
            if (drawSettings.selectedIndex == 1) {
                setBaseLayer(drawSettings);
            } else if (drawSettings.selectedIndex == 4) {
                setSecondaryLayer(drawSettings);
            } else {
               addLayer(drawSettings);
            }

        }
    }

    /**
     * Builds visible entries with labels off for one source type. A name already in layers with
     * the same type (name compared ignoring case) is skipped. Results go to discoveredLayers, not
     * to layers.
     */
    private void addFileLayers(String[] fileList, int type) {
        for (int i = 0; i < fileList.length; i++) {
            DrawSettings layer = new DrawSettings();
            layer.visible = true;
            layer.selectedIndex = type;
            layer.enabled = false;
            layer.defaultName = fileList[i];
            if(!containsLayer(layer))
                discoveredLayers.add(layer);
        }
    }

    /**
     * Writes the base entry, the secondary entry, then every list entry in order, using the same
     * tag names loadConfig reads. Failures are only printed, so the file may be left untouched or
     * partly written.
     */
    private void saveConfig(String file_path, String file_name) {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder = null;
        try {
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
        } catch (Exception e) {
            return;
        }

        // Sets the shared redraw flag, so the next draw rebuilds the bitmap.
        markDirty();

        Document doc = documentBuilder.newDocument();
        Element root = doc.createElement("LayerConfigManage");
        doc.appendChild(root);
        Element elementEdition = doc.createElement("Edition");
        root.appendChild(elementEdition);
        Element elementVar = doc.createElement("Var");
        elementEdition.appendChild(elementVar);
        // Because a version is always written, a saved file read back leaves editionVar non-empty,
        // and loadConfig skips the legacy symbol remap.
        Text textVar = doc.createTextNode("1.1.0.1");
        elementVar.appendChild(textVar);

        DrawSettings layer = baseLayer;
        int count = 0;
        // With two list entries the passes write base, secondary, layers[0] and layers[1]; count
        // then reaches 4, which exceeds 2 + 1, and the loop stops. n entries always give n + 2
        // items, and an empty list gives just base and secondary.
        while(true){

            Element element = doc.createElement("LayerConfigItem");
            root.appendChild(element);
            Element elementChild = doc.createElement("DataType");
            element.appendChild(elementChild);
            Text text = doc.createTextNode(Integer.toString(layer.selectedIndex));
            elementChild.appendChild(text);

            elementChild = doc.createElement("LayerName");
            element.appendChild(elementChild);
            text = doc.createTextNode(layer.defaultName);
            elementChild.appendChild(text);

            elementChild = doc.createElement("EntityType");
            element.appendChild(elementChild);
            text = doc.createTextNode(Integer.toString(layer.selectedFile));
            elementChild.appendChild(text);

            elementChild = doc.createElement("Display");
            element.appendChild(elementChild);
            text = doc.createTextNode(Boolean.toString(layer.visible));
            elementChild.appendChild(text);

            elementChild = doc.createElement("SymbolIndex");
            element.appendChild(elementChild);
            text = doc.createTextNode(Integer.toString(layer.mode));
            elementChild.appendChild(text);

            elementChild = doc.createElement("SymbolSize");
            element.appendChild(elementChild);
            text = doc.createTextNode(Integer.toString(layer.precision));
            elementChild.appendChild(text);

            elementChild = doc.createElement("DisplayLabel");
            element.appendChild(elementChild);
            text = doc.createTextNode(Boolean.toString(layer.enabled));
            elementChild.appendChild(text);

            elementChild = doc.createElement("LabelIndex");
            element.appendChild(elementChild);
            text = doc.createTextNode(Integer.toString(layer.tag));
            elementChild.appendChild(text);

            elementChild = doc.createElement("LabelSymbolIndex");
            element.appendChild(elementChild);
            text = doc.createTextNode(Integer.toString(layer.offset));
            elementChild.appendChild(text);

            elementChild = doc.createElement("LabelSize");
            element.appendChild(elementChild);
            text = doc.createTextNode(Integer.toString(layer.step));
            elementChild.appendChild(text);

            elementChild = doc.createElement("FolderGroup");
            element.appendChild(elementChild);
            text = doc.createTextNode(layer.label);
            elementChild.appendChild(text);

            elementChild = doc.createElement("IsFolderLayer");
            element.appendChild(elementChild);
            text = doc.createTextNode(Boolean.toString(layer.fixed));
            elementChild.appendChild(text);

            elementChild = doc.createElement("MinScale");
            element.appendChild(elementChild);
            text = doc.createTextNode(Double.toString(layer.minScale));
            elementChild.appendChild(text);

            elementChild = doc.createElement("MaxScale");
            element.appendChild(elementChild);
            text = doc.createTextNode(Double.toString(layer.maxScale));
            elementChild.appendChild(text);

            // After pass 0 the next entry is the secondary one; after pass k (k ≥ 1) it is
            // layers[k - 1]. On the last pass the index check fails, layer is left as is, and the
            // break follows.
            if(count == 0) layer = secondaryLayer;
            else if(count - 1 < this.layers.size()) layer = this.layers.get(count - 1);
            count ++;
            if(count > this.layers.size() + 1) break;
        }

        try {
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            DOMSource domSource = new DOMSource(doc);
            // FileOutputStream truncates an existing file. The finally block closes the stream
            // even when transform throws.
            FileOutputStream outputStream = new FileOutputStream(file_path + "/" + file_name);
            try {
                StreamResult result = new StreamResult(outputStream);
                transformer.transform(domSource, result);
            } finally {
                outputStream.close();
            }
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerFactoryConfigurationError e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Does work only while needsRedraw is set; otherwise it leaves cachedBitmap as it is for draw
     * to reuse.
     */
    private void renderLayers(MapView map, Canvas canvas) {
        synchronized (drawLock) {
            // The feature being edited is looked up so that the loop below skips it, leaving it to
            // FeatureEditor.draw.
            int currentLayer = FeatureEditor.getInstance().getCurrentLayer();
            int currentId = FeatureEditor.getInstance().getCurrentFeature();
            if(needsRedraw) {
                // The old bitmap is recycled before a new one of the current canvas size is
                // allocated.
                if(cachedBitmap != null){
                    cachedBitmap.recycle();
                    cachedBitmap = null;
                }
                renderInProgress = true;
                cachedBitmap = Bitmap.createBitmap(canvas.getWidth(),canvas.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas cacheCanvas = new Canvas(cachedBitmap);
                // Base cells and the secondary vector layer go in first, so every list entry
                // paints over them. baseLayerHidden skips both.
                if (!baseLayerHidden) {
                    if(baseLayer.visible)
                        mapLayer.drawCells(cacheCanvas);
                    if (secondaryLayer.visible) {
                        vectorMapLayer.draw(cacheCanvas);
                    }
                }
                // Alpha 255 keeps the layers opaque.
                // restoreToCount below must receive this same count.
                int layerCount = cacheCanvas.saveLayerAlpha(0, 0, cachedBitmap.getWidth(), cachedBitmap.getHeight(), 255, Canvas.ALL_SAVE_FLAG);
                // The screen clip rectangle is converted to world coordinates once and used to
                // cull shapes in feature layers.
                double[] clipBounds = MapViewport.getInstance().rectToWorld(canvas.getClipBounds());
                for (int i = 0; i < layers.size(); i++) {
                    DrawSettings layer = layers.get(i);
                    // An entry is drawn only when minScale ≤ zoom ≤ maxScale, using the MapView
                    // zoom level. For example, with 12 and 18 the entry is skipped at zoom 11.5
                    // and drawn at zoom 15.
                    if (!layer.visible || map.getZoomLevelDouble() < layer.minScale || map.getZoomLevelDouble() > layer.maxScale)
                        continue;
                    switch (layer.selectedIndex) {
                        case 0: {
                            // Type 0 is a feature layer owned by FeatureEditor, found by name. idx
                            // is reused for the document lookups and to spot the feature being
                            // edited.
                            int idx = FeatureEditor.getInstance().indexOfLayer(layer.defaultName);
                            DrawLayer mapLayer = FeatureEditor.getInstance().getLayer(idx);
                            if (mapLayer == null)
                                continue;
                            // tag holds the field whose values label the shapes. With labels on,
                            // the layer id is set to tag, but isAlias keeps its earlier value for
                            // this pass so that labels are refreshed from the document. On later
                            // passes the ids match and the labels set here remain.
                            boolean isAlias = mapLayer.getId() != layer.tag;
                            if (isAlias && layer.enabled) {
                                mapLayer.setId(layer.tag);
                            }
                            LineStyle symbol = null;
                            // The symbol is picked by geometry (0 point, 1 polyline, 2 polygon) at
                            // index layer.mode. Any other geometry leaves symbol null, and the
                            // layer is skipped.
                            switch (mapLayer.getMode()) {
                                case 0:
                                    symbol = SymbolManager.getInstance().getPointSymbol(layer.mode);
                                    symbol.strokeScale = 2;
                                    break;
                                case 1:
                                    symbol = SymbolManager.getInstance().getPolylineSymbol(layer.mode);
                                    symbol.strokeScale = 2;
                                    break;
                                case 2:
                                    symbol = SymbolManager.getInstance().getPolygonSymbol(layer.mode);
                                    break;
                            }
                            if (symbol == null) continue;
                            // Label style comes from LabelSymbolIndex (offset) and its size level
                            // from LabelSize (step).
                            TextSymbol textSymbol = SymbolManager.getInstance().getTextSymbol(layer.offset);
                            textSymbol.textSizeLevel = layer.step;
                            for (int j = 0; j < mapLayer.getShapeCount(); j++) {
                                // draw() clears renderInProgress at the start of every call. If that
                                // happens while this render runs, the loop returns at once and
                                // needsRedraw stays true, so the next pass renders the cache
                                // again.
                                if (!renderInProgress)
                                    return;
                                DrawObject obj = mapLayer.getShapeAt(j);
                                boolean featureFound = false;
                                if (isAlias) {
                                    SvgDocument svgDocument = FeatureEditor.getInstance().getSvgDocument();
                                    // moveToFeature positions the document on the shape's record.
                                    // For field types 4 and 5 the label is the number with two
                                    // decimals, so 3.14159 becomes "3.14". Locale.ENGLISH keeps a
                                    // '.' separator whatever the device locale. Other types use
                                    // the field's text.
                                    featureFound = svgDocument.moveToFeature(idx, obj.getId());
                                    if (featureFound) {
                                        switch (svgDocument.getFieldType(idx, mapLayer.getId())) {
                                            case 4:
                                            case 5:
                                                obj.setLabel(String.format(Locale.ENGLISH, "%.2f", svgDocument.getNumericValue((short) mapLayer.getId())));
                                                break;
                                            default:
                                                obj.setLabel(svgDocument.getValueText((short) mapLayer.getId()));
                                                break;
                                        }
                                    }
                                }
                                // Skips shapes with no vertices, shapes outside the view, and the
                                // feature being edited.
                                if (obj.getVertexCount() < 1 || !obj.intersects(clipBounds[0], clipBounds[2], clipBounds[1], clipBounds[3]) || (idx == currentLayer && obj.getId() == currentId)) continue;
                                double[] pointArray = obj.toCoordinateArray();
                                // For the two base names tested here, each vertex is recomputed. A
                                // renderable point goes from map coordinates to geodetic values
                                // and then to grid values through the project transform; any other
                                // point keeps its stored x and y. A null vertex leaves its pair at
                                // 0, 0. The cast requires GeoPoint2 vertices.
                                if (getInstance().getBaseLayer().defaultName.equals("GoogleVectorMap") || getInstance().getBaseLayer().defaultName.equals("GoogleImageMap"))
                                {
                                    int pointCount = obj.getVertices().size();
                                    pointArray = new double[pointCount * 2];
                                    for (int k = 0; k < pointCount; k++) {
                                        GeoPoint2 geoPoint = (GeoPoint2) obj.getVertex(k);
                                        if (geoPoint != null) {
                                            if (MapCoordConverter.isRenderable(geoPoint)) {
                                                double[] point = MapCoordConverter.getMapCoordinates(geoPoint.mapX, geoPoint.mapY);
                                                double[] x = new double[1], y = new double[1], z = new double[1];
                                                ProjectManager.getInstance().getCoordTransform().geodeticToGrid(point[0], point[1], 0, x, y, z);
                                                pointArray[k * 2] = x[0];
                                                pointArray[k * 2 + 1] = y[0];
                                            }else
                                            {
                                                pointArray[k * 2] = geoPoint.x;
                                                pointArray[k * 2 + 1] = geoPoint.y;
                                            }
                                        }
                                    }
                                }
                                // Point labels sit at the first screen vertex (points[0],
                                // points[1]). Lines and polygons are labelled at their fill
                                // centre, and get no label when fillCenter fails.
                                float[] points = MapViewport.getInstance().worldToScreen(pointArray);
                                symbol.draw(cacheCanvas, points);
                                //draw label
                                if (layer.enabled) {
                                    if (mapLayer.getMode() == 0) {
                                        textSymbol.drawText(cacheCanvas, obj.getLabel(), points[0], points[1], false);
                                    } else {
                                        double[] x0 = new double[1], y0 = new double[1];
                                        float[] sx = new float[1], sy = new float[1];
                                        if (obj.fillCenter(x0, y0)) {
                                            MapViewport.getInstance().worldToScreenPoint(x0[0], y0[0], sx, sy);
                                            textSymbol.drawText(cacheCanvas, obj.getLabel(), sx[0], sy[0], true);
                                            if (BasicConfig.getInstance(null).isStubFeatureB()) {
                                                String string = mapLayer.getMode() == 0 ? obj.getLabel() : obj.getLabel();
                                                float x1 = mapLayer.getMode() == 0 ? 20 + sx[0] : sx[0];
                                                float y1 = mapLayer.getMode() == 0 ? sy[0] : sy[0];
                                                textSymbol.drawText(cacheCanvas, string, x1, y1, true);
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        // Types 2, 3, 5 and 7 delegate drawing to the loaded object with the
                        // entry's name. If no such object was loaded, the entry draws nothing.
                        case 2: {
                            ShapefileLayer shapeLayer = findShapeLayer(layer.defaultName);
                            if (shapeLayer != null){
                                shapeLayer.draw(cacheCanvas, layer);
                            }
                            break;
                        }
                        case 3: {
                            DwgLayer dxfLayer = findDxfLayer(layer.defaultName);
                            if (dxfLayer != null)
                                dxfLayer.drawEntities(cacheCanvas);
                            break;
                        }
                        case 5: {
                            SvgLayerManager svgLayer = findEshpLayer(layer.defaultName);
                            if(svgLayer != null)
                                svgLayer.draw(cacheCanvas, layer);
                            break;
                        }
                        case 6:
                            // Survey points come from PointLayerManager, whatever the entry's
                            // name.
                            PointLayerManager.getInstance().drawPoints(cacheCanvas, layer);
                            break;
                        case 7: {
                            TrackRenderer kmzLayer = findKmzLayer(layer.defaultName);
                            if(kmzLayer != null)
                                kmzLayer.draw(cacheCanvas);
                            break;
                        }
                    }
                }
                // The saved layer is composited back into the bitmap before needsRedraw is
                // cleared, so the flag drops only once the bitmap holds every layer.
                cacheCanvas.restoreToCount(layerCount);
                needsRedraw = false;

            }
        }
    }

    /**
     * Draws in three phases: the cached layer bitmap, the feature editor on top, then red outlines
     * for the current rectangle hits.
     */
    public void draw(MapView map, Canvas canvas) {
        renderInProgress = false;
        // On the non-cached path the current view's world bounds are recorded, so a later cached
        // draw can place this bitmap.
        if(!useCache){
            renderLayers(map, canvas);
            cachedClipBounds = MapViewport.getInstance().rectToWorld(canvas.getClipBounds());
            if(cachedBitmap != null){
                canvas.drawBitmap(cachedBitmap, 0, 0, new Paint());
            }
        }else {
            // toRect maps the recorded world bounds to where they fall in the current view. The
            // bitmap region under the current clip rectangle is stretched into that rectangle, so
            // the old image follows the map while panning or zooming, without a rebuild.
            if(cachedBitmap != null){
                Rect rect = MapViewport.getInstance().toRect(cachedClipBounds);
                canvas.drawBitmap(cachedBitmap, canvas.getClipBounds(), rect, new Paint());
            }
        }
        // Drawn after the bitmap, so the edited feature, which the rebuild skipped, appears on
        // top.
        FeatureEditor.getInstance().draw(canvas);
        // Highlighting runs only when layer names have been collected and the shape hit list is
        // non-empty.
        if (layerNames == null || layerNames.size() <= 0 || shapeHits.size() <= 0)
            return;

        // Shapefile hole coordinates first pass through convertToLayer, so the loop records
        // whether the hit came from a shapefile.
        boolean isShp = true;
        DrawLayer hitLayer = null;

        // pixelX selects the name, and the name is resolved as a shapefile first, then an Eshp
        // layer, then the secondary vector layer.
        for (int i = 0; i < shapeHits.size(); i++ ) {
            ScreenPoint pt = shapeHits.get(i);
            ShapefileLayer shapeLayer = findShapeLayer(layerNames.get(pt.pixelX));
            if (shapeLayer != null) {
                hitLayer = shapeLayer.getShapes();
                isShp = true;
            } else {
                isShp = false;
                SvgLayerManager eshpLayer = findEshpLayer(layerNames.get(pt.pixelX));
                if (eshpLayer != null)
                    hitLayer = eshpLayer.getLayer();
                else
                    hitLayer = findSecondaryLayer(layerNames.get(pt.pixelX));
            }

            if (hitLayer != null) {

                // Polygons get a red outline of width 2 with a white fill, and each hole is drawn
                // with drawMasked. A polygon with sub-polygons draws every sub-polygon and its
                // holes instead of its own ring.
                if(hitLayer.getMode() == 2){
                    PolygonSymbol symbol = new PolygonSymbol();
                    symbol.dashed = new int[] {0};
                    symbol.lineColors = new int[]{Color.RED};
                    symbol.lineWidths = new int[]{2};
                    symbol.fillColor = Color.WHITE;
                    DrawPolygon polygon = (DrawPolygon) hitLayer.getShape(pt.pixelY);
                    //有子面
                    if(polygon.getSubPolygons().size() > 0){
                        for(DrawPolygon subPolygon : polygon.getSubPolygons()){
                            double[] outRing = subPolygon.toCoordinateArray();
                            float[] screenPoints = MapViewport.getInstance().worldToScreen(outRing);
                            symbol.draw(canvas, screenPoints);
                            for (int j = 0; j < subPolygon.getHoles().size(); j++) {
                                float[] holePoints;
                                if(isShp)
                                {
                                    holePoints = MapViewport.getInstance().worldToScreen(shapeLayer.convertToLayer(subPolygon.getHoles().get(j).toCoordinates()));
                                }
                                else
                                    holePoints = MapViewport.getInstance().worldToScreen(subPolygon.getHoles().get(j).toCoordinates());
                                symbol.drawMasked(canvas, holePoints);
                            }
                        }
                    }else {
                        double[] outRing = polygon.toCoordinateArray();
                        float[] screenPoints = MapViewport.getInstance().worldToScreen(outRing);
                        symbol.draw(canvas, screenPoints);
                        for (int j = 0; j < polygon.getHoles().size(); j++) {
                            float[] holePoints;
                            if(isShp)
                            {
                                holePoints = MapViewport.getInstance().worldToScreen(shapeLayer.convertToLayer(polygon.getHoles().get(j).toCoordinates()));
                            }
                            else
                                holePoints = MapViewport.getInstance().worldToScreen(polygon.getHoles().get(j).toCoordinates());
                            symbol.drawMasked(canvas, holePoints);
                        }
                    }
                    // Returning here means only the first polygon hit in the list is outlined,
                    // while every line or point hit before it has been drawn.
                    return;
                }else {
                    // Line and point hits are traced in red with stroke scale 2. A null shape for
                    // the id is skipped.
                    MultiColorLineStyle lineStyle = new MultiColorLineStyle();
                    lineStyle.dashed = new int[]{0};
                    lineStyle.colors = new int[]{Color.RED};
                    lineStyle.widths = new int[]{2};
                    lineStyle.strokeScale = 2;
                    DrawObject shape = hitLayer.getShape(pt.pixelY);
                    if (shape != null) {
                        double[] points = shape.toCoordinateArray();
                        float[] screenPoints = MapViewport.getInstance().worldToScreen(points);
                        lineStyle.draw(canvas, screenPoints);
                    }
                }
            }
        }
    }

    /**
     * Creates every container and scans .gcv files. presetNames stays empty until setPresetNames,
     * which also triggers loadConfig.
     */
    private void initialize () {
        this.layers = new ArrayList<DrawSettings>();
        this.presetNames = new ArrayList<String>();
        this.gcvFileNames = new ArrayList<String>();
        this.mapLayer = new LayoutRenderer();
        this.vectorMapLayer = com.garnovex.areajoin.LayerManager.getInstance();
        this.baseLayer = new DrawSettings();
        this.secondaryLayer = new DrawSettings();
        this.dxfLayers = new ArrayList<DwgLayer>();
        this.shapeFileLayers = new ArrayList<ShapefileLayer>();
        this.eshpLayers = new ArrayList<SvgLayerManager>();
        this.shapeHits = new ArrayList<ScreenPoint>();
        this.kmzLayers = new ArrayList<TrackRenderer>();
        this.pointHits = new ArrayList<ScreenPoint>();
        this.cachedHits = new ArrayList<ScreenPoint>();
        this.labelHits = new ArrayList<ScreenPoint>();
        scanGcvFiles();
    }

    /**
     * Inserts one type-6 entry at index 0 when the list has none, so survey points draw below
     * every other list entry. A null list is left alone.
     */
    private void ensureSurveyPointLayer() {
        if (layers == null) {
            return;
        }
        boolean exists = false;
        int i = 0;
        while(i < layers.size()) {
            if (layers.get(i).selectedIndex == 6) {
                exists = true;
                break;
            }
            i++;
        }
        if (!exists) {
            DrawSettings settings = new DrawSettings();
            settings.defaultName = "Survey Point";
            settings.visible = true;
            settings.enabled = true;
            settings.tag = 0;
            settings.selectedIndex = 6;
            settings.selectedFile = 0;
            settings.mode = 1;
            layers.add(0, settings);
        }
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the preset list.
     */
    public String getPresetName(int index) {
        return presetNames.get(index);
    }

    /**
     * Matches the name, ignoring case, against the secondary entry first, then the loaded
     * shapefiles, then the Eshp layers. Returns null when none matches.
     */
    public ArrayList<SummaryTable.SummaryRow> queryLayerFeatures(String layerName, DrawPolygon query, int fieldIndex) {
        if(layerName.compareToIgnoreCase(secondaryLayer.defaultName) == 0)
        {
            return vectorMapLayer.collectAreaStats(query, fieldIndex, false);
        }else
        {
            ShapefileLayer shapeLayer = findShapeLayer(layerName);
            if(shapeLayer != null) {
                return shapeLayer.queryArea(query, fieldIndex, false);
            } else {
                SvgLayerManager eshpLayer = findEshpLayer(layerName);
                if(eshpLayer != null)
                    return eshpLayer.computeJoinArea(query, fieldIndex, false);
            }
        }
        return null;
    }

    public void setContext(Context context){this.context = context;}

    public void setBaseLayer(DrawSettings baseLayer) {
        baseLayer.selectedIndex = 1;
        // Needs at least five preset names, or get throws IndexOutOfBoundsException.
        if(baseLayer.defaultName.compareToIgnoreCase(presetNames.get(0)) == 0
                || baseLayer.defaultName.compareToIgnoreCase(presetNames.get(1)) == 0
                || baseLayer.defaultName.compareToIgnoreCase(presetNames.get(2)) == 0
                || baseLayer.defaultName.compareToIgnoreCase(presetNames.get(3)) == 0
                || baseLayer.defaultName.compareToIgnoreCase(presetNames.get(4)) == 0)
        {
            mapLayer.clear();
            baseLayerHidden = baseLayer.visible;
        } else if (baseLayer.defaultName.compareToIgnoreCase(this.baseLayer.defaultName) != 0) {
            mapLayer.setLayout(ProjectManager.getInstance().getMapPath() + "/" + baseLayer.defaultName);
            baseLayerHidden = false;
        }
        markDirty();
        this.baseLayer = baseLayer;
        // A visible base hides the secondary entry. A hidden base leaves the secondary entry's
        // flag unchanged.
        if (this.baseLayer.visible) this.secondaryLayer.visible = false;
    }

    /**
     * Only folder entries (fixed) change: those whose label equals group take the given
     * visibility, and folder entries of any other group are hidden. With group "A" and true, A's
     * folder entries show and B's hide, while non-folder entries keep their flags. No markDirty
     * call is made.
     */
    public void setFolderVisible(String group, boolean visible){
        for(int i=0;i<LayerManager.getInstance().getLayerCount();i++){
            DrawSettings drawset=LayerManager.getInstance().getLayer(i);
            if(drawset.fixed==true && group.equals(drawset.label)){
                if(!visible){
                    drawset.visible=false;
                }else {
                    drawset.visible=true;
                }
            }else if(drawset.fixed==true && group.equals(drawset.label)){
                drawset.visible=false;
            }
            else if(drawset.fixed==true){
                drawset.visible=false;
            }
        }
    }

    /**
     * The list reference is stored before loading, because loadConfig's setBaseLayer call reads
     * the preset names.
     */
    public void setPresetNames(List<String> list) {
        this.presetNames = list;
        instance.loadConfig(ProjectManager.getInstance().getConfigPath(), "LayerConfig.xml");
    }

    public void setMapView(MapView map){
        this.mapView = map;
    }

    /**
     * Requires both fixed and an exact label match. An empty or null label never matches.
     */
    public boolean hasFolderLayer(String group){
        for (DrawSettings config : layers){
            if(config.fixed){
                if(!TextUtils.isEmpty(config.label) && config.label.equals(group)){
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Clears both hit lists, then selects inside the rectangle from ptFrom to ptTo, either in the
     * editor's layer or in file-based layers named by file. Returns whether anything was selected.
     */
    public boolean hitTest(String file, int selectedLayer, PointF ptFrom, PointF ptTo) {

        shapeHits.clear();
        pointHits.clear();
        SvgDocument svgDocument = FeatureEditor.getInstance().getSvgDocument();
        int layerCount = svgDocument.getEntityCount();
        // A selectedLayer inside the document's entity range goes to the feature editor. Otherwise
        // the file-based search runs, and an empty file name returns false.
        if (selectedLayer < 0 || selectedLayer >= layerCount) {
            if(!file.isEmpty()) {
                // The names are built once and reused, so later visibility changes take effect
                // only after collectShapeLayerNames runs again.
                if (layerNames == null)
                    layerNames = collectShapeLayerNames();
                for (int i = 0; i < layerNames.size(); i++) {
                    DrawLayer hitLayer = null;
                    ShapefileLayer shpLayer = findShapeLayer(layerNames.get(i));
                    // ".shp" and ".gcv" are matched case-sensitively; ".eshp" ignores case through
                    // toLowerCase.
                    if (shpLayer != null && file.contains(".shp")) {
                        hitLayer = shpLayer.getShapes();
                    } else if (file.contains(".gcv") || file.toLowerCase().contains(".eshp")){
                        SvgLayerManager svgLayer = findEshpLayer(layerNames.get(i));
                        if(svgLayer != null) {
                            hitLayer = svgLayer.getLayer();
                        }else{
                            hitLayer = findSecondaryLayer(layerNames.get(i));
                        }
                    }
                    if (hitLayer != null) {
                        boolean isHit = false;
                        // A projected shapefile (type not PT_NULL) counts only when file contains
                        // its layer name, and it is tested with selectInRect. An unprojected one
                        // is tested with selectInGeoRect.
                        if(file.contains(".shp") && shpLayer.getProjection().getProjectType() != ProjectType.PT_NULL){
                            if(file.contains(shpLayer.getLayerName()))
                                isHit = hitLayer.selectInRect(ptFrom, ptTo);
                        }
                        else if(file.contains(".shp")) {
                            isHit = hitLayer.selectInGeoRect(ptFrom, ptTo);
                        }else if (file.contains(".gcv") || file.toLowerCase().contains(".eshp")){
                            isHit = hitLayer.selectInRect(ptFrom, ptTo);
                        }
                        // Each selected id is stored with the list index i, which draw later uses
                        // to find the layer again.
                        if (isHit) {
                            int selCount = hitLayer.getSelectedCount();
                            for (int j = 0; j < selCount; j++) {
                                ScreenPoint hit = new ScreenPoint();
                                hit.pixelX = i;
                                hit.pixelY = hitLayer.getSelectedId(j);
                                shapeHits.add(hit);
                            }
                        }
                    }
                }
                if(kmzLayerNames == null)
                    kmzLayerNames = collectKmzLayerNames();
                for (int i = 0; i < kmzLayerNames.size(); i++) {
                    String name = "";
                    TrackRenderer kmzLayer = findKmzLayer(kmzLayerNames.get(i));
                    if (kmzLayer != null)
                        name = kmzLayer.getFileName();
                    DrawLayer kmzHitLayer = null;
                    // A KMZ layer is tested only when file equals its file name exactly.
                    if(kmzLayer != null && file.equals(name)){
                        kmzHitLayer = kmzLayer.getPointLayer();
                    }
                    if (kmzHitLayer != null) {
                        boolean isHit = false;
                        if(file.equals(name)){
                            if(kmzLayer.getCoordTransform().getProjectType() != ProjectType.PT_NULL){
                                if(file.contains(kmzLayer.getFileName()))
                                    isHit = kmzHitLayer.selectInRect(ptFrom, ptTo);
                            }
                            else {
                                isHit = kmzHitLayer.selectInRect(ptFrom, ptTo);
                            }
                        }
                        if (isHit) {
                            int selCount = kmzHitLayer.getSelectedCount();
                            for (int j = 0; j < selCount; j++) {
                                ScreenPoint hit = new ScreenPoint();
                                hit.pixelX = i;
                                hit.pixelY = kmzHitLayer.getSelectedId(j);
                                pointHits.add(hit);
                            }
                        }
                    }
                }
                // True when either list gained a hit.
                if (shapeHits.size() >= 1 || pointHits.size() >= 1)
                    return true;
                else
                    return false;
            }
            else
            {
                return false;
            }
        }

        // Editor mode: selection is left entirely to FeatureEditor.
        return FeatureEditor.getInstance().selectInRect(selectedLayer, ptFrom, ptTo);

    }

    /**
     * Outputs are one-element arrays. Returns whether the base, the secondary or any visible list
     * entry reported bounds. Unlike renderLayers, the zoom range is not checked.
     */
    public boolean computeBounds(double[] minX, double[] minY, double[] maxX, double[] maxY) {
        double[] curMinX = new double[1];
        double[] curMinY = new double[1];
        double[] curMaxX = new double[1];
        double[] curMaxY = new double[1];
        // The outputs get these ±1e15 start values before any source writes to them.
        maxX[0] = 1e15;
        minX[0] = 1e15;
        maxY[0] = -1e15;
        minY[0] = -1e15;
        boolean hasBounds = false;
        boolean layerHasBounds = false;

        // Base and secondary bounds are written straight into the output arrays, and only while
        // the base is not hidden.
        if (!baseLayerHidden) {
            if(baseLayer.visible)
                hasBounds = mapLayer.getBounds(minX, minY, maxX, maxY) || hasBounds;
            if (secondaryLayer.visible) {
                hasBounds = vectorMapLayer.updateBounds(minX, minY, maxX, maxY, false);
            }
        }
        // Each visible entry's type picks the loaded object with the same name, compared ignoring
        // case. That object writes into the cur arrays, which are merged into the outputs below.
        for (int i = 0; i < layers.size(); i++) {
            DrawSettings layer = layers.get(i);
            if (!layer.visible)
                continue;
            switch (layer.selectedIndex)
            {
                case 0:
                {
                    int idx = FeatureEditor.getInstance().indexOfLayer(layer.defaultName);
                    DrawLayer featureLayer = FeatureEditor.getInstance().getLayer(idx);
                    if (featureLayer != null) {
                        layerHasBounds = featureLayer.updateBounds(curMinX, curMinY, curMaxX, curMaxY, false);
                    }
                }
                    break;
                case 2: {
                    for (int j = 0; j < shapeFileLayers.size(); j++) {
                    ShapefileLayer shapeFileLayer = shapeFileLayers.get(j);
                    if (layer.defaultName.compareToIgnoreCase(shapeFileLayer.getLayerName()) == 0){
                        layerHasBounds = shapeFileLayer.getBounds(curMinX, curMinY, curMaxX, curMaxY);
                        break;
                    }
                }
                }
                    break;
                case 3:
                    for (int j = 0; j < dxfLayers.size(); j++) {
                        DwgLayer dxfLayer = dxfLayers.get(j);
                        if (layer.defaultName.compareToIgnoreCase(dxfLayer.getFileName()) == 0) {
                            layerHasBounds = dxfLayer.getBounds(curMinX, curMinY, curMaxX, curMaxY);
                            break;
                        }
                    }
                    break;
                case 5:
                    for (int j = 0; j < eshpLayers.size(); j++) {
                        SvgLayerManager eshpLayer = eshpLayers.get(j);
                        if (layer.defaultName.compareToIgnoreCase(eshpLayer.getFileName()) == 0) {
                            layerHasBounds = eshpLayer.updateBounds(curMinX, curMinY, curMaxX, curMaxY);
                            break;
                        }
                    }
                    break;
                case 7:
                    for (int j = 0; j < kmzLayers.size(); j++)
                    {
                        TrackRenderer kmzLayer = kmzLayers.get(j);
                        if (layer.defaultName.compareToIgnoreCase(kmzLayer.getFileName()) == 0) {
                            layerHasBounds = kmzLayer.fillBounds(curMinX, curMinY, curMaxX, curMaxY);
                            break;
                        }
                    }
                    break;
            }

            if (layerHasBounds) {
                hasBounds = true;
                minX[0] = (curMinX[0] < minX[0]) ? curMinX[0] : minX[0];
                minY[0] = (curMinY[0] > minY[0]) ? curMinY[0] : minY[0];
                maxX[0] = (curMaxX[0] < maxX[0]) ? curMaxX[0] : maxX[0];
                maxY[0] = (curMaxY[0] > maxY[0]) ? curMaxY[0] : maxY[0];
            }
        }

        return hasBounds;
    }

    /**
     * Linear search; returns the first name match ignoring case, or null.
     */
    public ShapefileLayer findShapeLayer(String layerName) {
        for (int i = 0; i < shapeFileLayers.size(); i++) {
            ShapefileLayer shapefileLayer = shapeFileLayers.get(i);
            if (layerName.compareToIgnoreCase(shapefileLayer.getLayerName()) == 0)
                return shapefileLayer;
        }

        return null;
    }

    public String getGcvFileName(int index){
        return gcvFileNames.get(index);
    }

    /**
     * Appends, without clearing, each .gcv file that opens successfully, so a second call lists
     * the same files twice.
     */
    public void scanGcvFiles() {
        String[] gcvFileList = FileUtil.listFileNamesWithSuffix(ProjectManager.getInstance().getMapPath(),".gcv");
        for (int i = 0; i < gcvFileList.length; i++) {
            SvgDocument document = new SvgDocument();
            int action = document.open(ProjectManager.getInstance().getMapPath() + "/" + gcvFileList[i], null);
            if (action == SVGFileError.SVG_FILE_SUCCEED.getValue()) {
                this.gcvFileNames.add(gcvFileList[i]);
            }
        }
    }

    /**
     * Same handling as setBaseLayer, except that the stored entry takes the previous base's name
     * and markDirty runs after the assignment.
     */
    public void replaceBaseLayer(DrawSettings baseLayer) {
        baseLayer.selectedIndex = 1;
        if(baseLayer.defaultName.compareToIgnoreCase(presetNames.get(0)) == 0
                || baseLayer.defaultName.compareToIgnoreCase(presetNames.get(1)) == 0
                || baseLayer.defaultName.compareToIgnoreCase(presetNames.get(2)) == 0
                || baseLayer.defaultName.compareToIgnoreCase(presetNames.get(3)) == 0
                || baseLayer.defaultName.compareToIgnoreCase(presetNames.get(4)) == 0)
        {
            mapLayer.clear();
            baseLayerHidden = baseLayer.visible;
        } else if (baseLayer.defaultName.compareToIgnoreCase(this.baseLayer.defaultName) != 0) {
            mapLayer.setLayout(ProjectManager.getInstance().getMapPath() + "/" + baseLayer.defaultName);
            baseLayerHidden = false;
        }
        baseLayer.defaultName = this.baseLayer.defaultName;
        this.baseLayer = baseLayer;
        markDirty();
        if (this.baseLayer.visible) this.secondaryLayer.visible = false;
    }

    /**
     * Counts the list entries whose selectedIndex equals type; base and secondary are not in the
     * list, so types 1 and 4 give 0.
     */
    public int countLayersOfType(int type) {
        int count = 0;
        for (int i = layers.size() - 1; i >= 0; i--) {
            DrawSettings layer = layers.get(i);
            if (layer.selectedIndex == type) {
                count++;
            }
        }
        return count;
    }


    /**
     * Linear search by file name ignoring case; null when none matches.
     */
    public SvgLayerManager findEshpLayer(String layerName) {
        for (int i = 0; i < eshpLayers.size(); i++) {
            SvgLayerManager eshpLayer = eshpLayers.get(i);
            if (layerName.compareToIgnoreCase(eshpLayer.getFileName()) == 0)
                return eshpLayer;
        }
        return null;
    }

    /**
     * Besides emptying all four hit lists, this writes LayerConfig.xml through saveConfig, which
     * also sets needsRedraw.
     */
    public void clearHits() {
        if(shapeHits != null)
            shapeHits.clear();
        if(pointHits != null)
            pointHits.clear();
        if(cachedHits != null)
            cachedHits.clear();
        if(labelHits != null)
            labelHits.clear();
        saveConfig(ProjectManager.getInstance().getConfigPath(), "LayerConfig.xml");
    }

    /**
     * The vector file is reloaded only when the name changes (ignoring case) and is not empty. A
     * visible secondary entry hides the base entry.
     */
    public void setSecondaryLayer(DrawSettings secondaryLayer) {
        secondaryLayer.selectedIndex = 4;

        if (secondaryLayer.defaultName.compareToIgnoreCase(this.secondaryLayer.defaultName) != 0 && !secondaryLayer.defaultName.isEmpty()) {
            vectorMapLayer.load(ProjectManager.getInstance().getMapPath() + "/" + secondaryLayer.defaultName);
        }
        markDirty();
        this.secondaryLayer = secondaryLayer;
        if (this.secondaryLayer.visible) this.baseLayer.visible = false;
    }

    public int getPresetCount() {
        return presetNames.size();
    }

    /**
     * Linear search by file name ignoring case; null when none matches.
     */
    public TrackRenderer findKmzLayer(String layerName) {
        for (int i = 0; i < kmzLayers.size(); i++) {
            TrackRenderer layer = kmzLayers.get(i);
            if (layerName.compareToIgnoreCase(layer.getFileName()) == 0)
                return layer;
        }

        return null;
    }

    /**
     * Returns null for an index outside the list, instead of throwing.
     */
    public DrawSettings getLayer(int index) {
        if (index < 0 || index >= layers.size())
            return null;
        return layers.get(index);
    }

    /**
     * Rejects a duplicate name and type, loads the backing file for file types, and appends the
     * entry only on success, without calling markDirty.
     */
    public boolean addLayer(DrawSettings layer) {
        for (int i = 0; i < layers.size(); i++) {
            DrawSettings existingLayer = layers.get(i);
            if((existingLayer.defaultName.compareToIgnoreCase(layer.defaultName) == 0) && existingLayer.selectedIndex == layer.selectedIndex)
                return false;
        }
        // Types 0 and 6 have no file to load and are appended as they are.
        switch (layer.selectedIndex) {
            case 0:
            case 6:
                break;
            case 2:{
                ShapefileLayer shapefileLayer = new ShapefileLayer();
                if(shapefileLayer.load(layer.defaultName)){
                    // The loaded shapefile's shape type overrides the stored EntityType.
                    if(layer.selectedFile != shapefileLayer.getShapeType())
                        layer.selectedFile = shapefileLayer.getShapeType();
                    shapeFileLayers.add(shapefileLayer);
                    break;
                }
                else return false;
            }
            case 3: {
                DwgLayer dxfLayer = new DwgLayer();
                if(dxfLayer.openFile(layer.defaultName)){
                    // DXF entries always store -1 as EntityType.
                    layer.selectedFile = -1;
                    dxfLayers.add(dxfLayer);
                    break;
                }
                else return false;
            }
            case 5: {
                SvgLayerManager eshpLayer = new SvgLayerManager();
                if(eshpLayer.load(layer.defaultName)){
                    if(layer.selectedFile != eshpLayer.getLayerType())
                        layer.selectedFile = eshpLayer.getLayerType();
                    eshpLayers.add(eshpLayer);
                    break;
                }else{
                    return false;
                }
            }
            case 7: {
                TrackRenderer kmzLayer = null;
                // KMZ needs setMapView to have run, for the context; without it the add fails. The
                // stored EntityType becomes the file's point count.
                if(mapView != null){
                    kmzLayer = new TrackRenderer(mapView.getContext());
                    if(kmzLayer.load(layer.defaultName)){
                        if(layer.selectedFile != kmzLayer.getPointCount())
                            layer.selectedFile = kmzLayer.getPointCount();
                        kmzLayers.add(kmzLayer);
                        break;
                    }else
                        return false;
                }else
                    return false;

            }
            // Every other type, including base (1) and secondary (4), is rejected.
            default:
                return false;
        }
        layers.add(layer);
        return true;
    }
    /**
     * Returns vector layer 1 only for the secondary name, and only when the viewport scale is at
     * most 2.0 or layer 0 has nothing selected; otherwise null.
     */
    public DrawLayer findSecondaryLayer(String layerName) {
        if(layerName.compareToIgnoreCase(secondaryLayer.defaultName) == 0
                && (MapViewport.getInstance().getScaleX() <= 2.0 || vectorMapLayer.getLayer(0).getSelectedCount() <= 0))
        {
            return vectorMapLayer.getLayer(1);
        }

        return null;
    }

    public DrawSettings getBaseLayer() {
        return baseLayer;
    }

    /**
     * Swaps with the previous entry, wrapping at the front: with three entries, index 0 swaps with
     * index 2. A one-entry list returns false.
     */
    public boolean moveLayerUp(int index) {
        if (index < 0 || index >= layers.size())
            return false;
        if(layers.size() > 1){
            DrawSettings layer = layers.get(index);
            int next = index - 1;
            if (next < 0)
                next = layers.size() - 1;
            layers.set(index, layers.get(next));
            layers.set(next, layer);
            markDirty();
            return true;
        }
        return false;
    }
    /**
     * Same duplicate test as addLayer: name ignoring case plus equal type.
     */
    public boolean containsLayer(DrawSettings layer) {
        for (int i = 0; i < layers.size(); i++) {
            DrawSettings existingLayer = layers.get(i);
            if((existingLayer.defaultName.compareToIgnoreCase(layer.defaultName) == 0) && existingLayer.selectedIndex == layer.selectedIndex)
                return true;
        }
        return false;
    }

    public DrawSettings getSecondaryLayer() {
        return secondaryLayer;
    }

    /**
     * Returns the vector layer's document only for the secondary name; null otherwise.
     */
    public SvgDocument getSecondaryDocument(String layerName) {
        if(layerName.compareToIgnoreCase(secondaryLayer.defaultName) == 0) {
            return vectorMapLayer.getShapeFile();
        } else
            return null;

    }

    /**
     * Swaps with the next entry, wrapping at the end: with three entries, index 2 swaps with index
     * 0.
     */
    public boolean moveLayerDown(int index) {
        if(index < 0 || index >= layers.size())
            return false;
        if(layers.size() > 1){
            DrawSettings layer = layers.get(index);
            int next = index + 1;
            if(next >= layers.size())
                next = 0;
            layers.set(index, layers.get(next));
            layers.set(next, layer);
            markDirty();
            return true;
        }
        return false;
    }

    /**
     * Linear search by file name ignoring case; null when none matches.
     */
    public DwgLayer findDxfLayer(String layerName) {
        for (int i = 0; i < dxfLayers.size(); i++) {
            DwgLayer dxfLayer = dxfLayers.get(i);
            if (layerName.compareToIgnoreCase(dxfLayer.getFileName()) == 0)
                return dxfLayer;
        }

        return null;
    }


    public boolean isBaseLayerHidden() {
        return baseLayerHidden;
    }

    /**
     * Only file types 2, 3, 5 and 7 can be removed; feature (0) and survey point (6) entries
     * return false. The first loaded object with the same name is released and dropped from its
     * list.
     */
    public boolean removeLayer(int index) {
        if(index < 0 || index >= layers.size())
            return false;
        DrawSettings layer = layers.get(index);
        switch (layer.selectedIndex) {
            case 2: {
                for (int j = 0; j < shapeFileLayers.size(); j++) {
                    ShapefileLayer shapeLayer = shapeFileLayers.get(j);
                    if (layer.defaultName.compareToIgnoreCase(shapeLayer.getLayerName()) == 0) {
                        shapeLayer.close();
                        shapeFileLayers.remove(j);
                        break;
                    }
                }
                break;
            }
            case 3: {
                for (int j = 0; j < dxfLayers.size(); j++) {
                    DwgLayer dxfLayer = dxfLayers.get(j);
                    if (layer.defaultName.compareToIgnoreCase(dxfLayer.getFileName()) == 0) {
                        dxfLayer.clearEntities();
                        dxfLayers.remove(j);
                        break;
                    }
                }
            }
            break;
            case 5:
            {
                for (int j = 0; j < eshpLayers.size(); j++) {
                    SvgLayerManager eshpLayer = eshpLayers.get(j);
                    if (layer.defaultName.compareToIgnoreCase(eshpLayer.getFileName()) == 0) {
                        eshpLayer.reset();
                        eshpLayers.remove(j);
                        break;
                    }
                }
            }
            break;
            case 7:
            {
                for(int j = 0; j< kmzLayers.size(); j++) {
                    TrackRenderer kmzLayer = kmzLayers.get(j);
                    if (layer.defaultName.compareToIgnoreCase(kmzLayer.getFileName()) == 0) {
                        kmzLayer.clear();
                        kmzLayers.remove(j);
                        break;
                    }
                }
            }
            break;
            default:
                return false;
        }

        // The settings entry is removed even when no loaded object matched its name.
        layers.remove(index);
        markDirty();
        return true;
    }

    /**
     * Builds a fresh candidate list from the map folder: .dxf as type 3, .shp as 2, .Eshp as 5 and
     * .kmz as 7. Names already in the settings list are left out.
     */
    public List<DrawSettings> scanLayerFiles() {
        discoveredLayers = new ArrayList<DrawSettings>();
        String[] dxfFileList = FileUtil.listFileNamesWithSuffix(ProjectManager.getInstance().getMapPath(),".dxf");
        addFileLayers(dxfFileList, 3);

        String[] shpFileList = FileUtil.listFileNamesWithSuffix(ProjectManager.getInstance().getMapPath(),".shp");
        addFileLayers(shpFileList, 2);

        String[] eshpFileList = FileUtil.listFileNamesWithSuffix(ProjectManager.getInstance().getMapPath(),".Eshp");
        addFileLayers(eshpFileList, 5);

        String[] kmzFileList = FileUtil.listFileNamesWithSuffix(ProjectManager.getInstance().getMapPath(),".kmz");
        addFileLayers(kmzFileList, 7);
        return discoveredLayers;
    }

    /**
     * Walks backwards so that each removal leaves the indices still to visit unchanged. Only
     * settings entries are removed; the loaded objects stay in their lists, and markDirty is not
     * called.
     */
    public void removeLayersOfType(int type) {
        for(int i = layers.size() - 1; i >= 0; i--){
            DrawSettings layer = layers.get(i);
            if(layer.selectedIndex == type)
                layers.remove(i);
        }
    }

    public int getLayerCount() {
        return layers.size();
    }

    public ScreenPoint getShapeHit(int index) {
        return shapeHits.get(index);
    }

    /**
     * Counts entries that come from files, leaving out feature (0) and survey point (6) entries.
     */
    public int countUserLayers() {
        int count = 0;
        for (DrawSettings layer : layers) {
            if (layer.selectedIndex != 0 && layer.selectedIndex != 6)
                count++;
        }
        return count;
    }

    public ScreenPoint getPointHit(int index) {
        return pointHits.get(index);
    }

    /**
     * Sets the static flag, so the next draw, whatever the instance, rebuilds the bitmap.
     */
    public void markDirty() {
        needsRedraw = true;
    }

    public int getShapeHitCount() {
        return shapeHits.size();
    }

    public void clearShapeHits() {
        shapeHits.clear();
    }

    public int getPointHitCount() {
        return pointHits.size();
    }

    /**
     * Rebuilds the cached name list that hit indices refer to: visible shapefile and Eshp entries
     * in list order, then the secondary name when the vector layer has a layer 1.
     */
    public List<String> collectShapeLayerNames() {
        layerNames = new ArrayList<String>();
        for (int i = 0; i < layers.size(); i++) {
            DrawSettings layer = layers.get(i);
            if (!layer.visible)
                continue;
            if (layer.selectedIndex == 2 || layer.selectedIndex == 5)
                layerNames.add(layer.defaultName);
        }
        if (vectorMapLayer != null && vectorMapLayer.getLayer(1) != null)
            layerNames.add(secondaryLayer.defaultName);
        return layerNames;
    }

    /**
     * Rebuilds the cached KMZ name list from visible type-7 entries in list order; pointHits
     * indices refer to it.
     */
    public List<String> collectKmzLayerNames() {
        kmzLayerNames = new ArrayList<String>();
        for (int i = 0; i < layers.size(); i++) {
            DrawSettings layer = layers.get(i);
            if (!layer.visible)
                continue;
            if (layer.selectedIndex == 7)
                kmzLayerNames.add(layer.defaultName);
        }
        return kmzLayerNames;
    }

}
