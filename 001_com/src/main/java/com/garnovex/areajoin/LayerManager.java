/*
 * Loads a multi-layer vector document into lists of drawable shapes, queues the visible shapes for
 * rendering, and measures how much of a polygon overlaps the shapes of layer 1. load() clears
 * earlier state, builds a new render queue whose listener paints each item onto the canvas that
 * draw() last stored, opens the document, and starts loadShapeFile. loadShapeFile builds every
 * layer on an IO thread, either from a per-layer index file or straight from the document, and
 * swaps the result in on the main thread. draw() needs a prior load(), because it uses the render
 * queue. Shapes with no vertices get them on demand from loadVertices, and collectAreaStats passes
 * its overlap areas to SummaryTable.
 */
package com.garnovex.areajoin;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;

import com.garnovex.autocollect.TaskQueueManager;
import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.control.MapViewport;
import com.garnovex.draw.DrawLayer;
import com.garnovex.draw.DrawLine;
import com.garnovex.draw.DrawObject;
import com.garnovex.draw.DrawPolygon;
import com.garnovex.draw.LineStyle;
import com.garnovex.draw.MultiColorLineStyle;
import com.garnovex.draw.PointShape2;
import com.garnovex.draw.PolygonSymbol;
import com.garnovex.draw.TextSymbol;
import com.garnovex.draw.Vertex;
import com.garnovex.register.RegistrationManager;
import com.garnovex.southcxxlib.dicsvg.SVGFileError;
import com.garnovex.southcxxlib.dicsvg.SvgDocument;
import com.garnovex.southcxxlib.dicsvg.SvgPoint;
import com.garnovex.southshapelib.ShapeFileReader2;
import com.garnovex.southshapelib.ShapeRecord;
import com.vividsolutions.jts.geom.Geometry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LayerManager {
    /**
     * Every attribute read goes through this document's current feature, so getValueText returns
     * data for whichever feature moveToFeature selected last.
     */
    private SvgDocument shapeFile;
    static volatile LayerManager instance;
    private List<DrawLayer> layers;
    private LoadListener listener;
    /**
     * Becomes true only once the built layers are swapped in on the main thread, and clear()
     * resets it.
     */
    private boolean loaded = false;
    private boolean ready = false;
    /**
     * Counts features of layers 0 and 1 whose vertices were loaded on demand since the last
     * flushLayers() that ran to the end.
     */
    private int drawCount = 0;
    int nameColumn = -1;
    /**
     * Replaced on each load(), and its listener draws onto the canvas field.
     */
    private TaskQueueManager renderQueue;
    private Subscription loadSubscription;
    private Canvas canvas;
    private List<Geometry> geometries;

    private LayerManager(){
        shapeFile = new SvgDocument();
        layers = new ArrayList<>();
        geometries = new ArrayList<>();
    }

    public static LayerManager getInstance() {
        if (instance==null){
            instance = new LayerManager();
            return instance;
        }
        return instance;
    }

    /**
     * Reads the points of one feature in order, from indexOfRecord and then nextRecordIndex until
     * a negative index ends the loop. It returns false for a null shape or when the feature cannot
     * be selected. draw and collectAreaStats call it for shapes whose vertex count is below 1.
     */
    private boolean loadVertices(final DrawObject shape, final int layerIdx, final int recordIndex)
    {
        if( shape == null )
            return false;

        //如果要素过多，执行清空
        if( drawCount > 1500 )
        {
            // Flushes before adding more vertices so memory held by layers 0 and 1 stays bounded.
            // If the flush returns early, drawCount keeps its value and the next call tries again.
            flushLayers();
        }

        if( !shapeFile.moveToFeature(layerIdx,recordIndex)){
            return false;
        }
        else{
            // Only layers 0 and 1 are counted, because only those are cleared by flushLayers.
            if( layerIdx == 0 || layerIdx == 1 ){
                ++drawCount;
            }
        }
        if(layerIdx==0){
            // nameColumn is the attribute column found for layer 0 during loading (6 or 9), or -1
            // when neither header matched.
            shape.setName(shapeFile.getValueText((short) nameColumn));
        }
        SvgPoint point = new SvgPoint();
        int pointIndex = shapeFile.indexOfRecord( layerIdx, recordIndex);
        while( pointIndex >= 0 )
        {
            shapeFile.getPoint(pointIndex, point);
            Vertex v = new Vertex();
            v.type = pointIndex;
            v.selected = false;
            v.x = point.getX();
            v.y = point.getY();
            // Part 0 appends the vertex. A later part replaces the vertex at part minus one, so
            // part 2 calls updateVertex(1, v).
            if( shapeFile.getCurrentPart() == 0)
                shape.addVertex(v);
            else
                shape.updateVertex(shapeFile.getCurrentPart()-1,v);
            pointIndex = shapeFile.nextRecordIndex( layerIdx, recordIndex);
        }
        shape.setSelected(true);

        return true;
    }

    /**
     * Builds all layers on Schedulers.io() and applies them on the Android main thread. An
     * exception moves to onError and leaves the current layers as they are.
     */
    private void loadShapeFile(final String path)
    {
        // Layers are gathered here and copied into layers only in onNext, so the list is replaced
        // in one step on the main thread and never grows while loading runs.
        final List<DrawLayer> built = new ArrayList<>();
        loadSubscription = rx.Observable.create(new rx.Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(rx.Subscriber<? super Boolean> subscriber) {
                try {
                    built.clear();
                    ShapeFileReader2 reader = new ShapeFileReader2();
                    // Stops early once clear() has unsubscribed.
                    for( int layerIdx=0; layerIdx < shapeFile.getEntityCount() && !subscriber.isUnsubscribed(); ++layerIdx )
                    {
                        // The index path drops the last four characters of the document path, then
                        // adds the layer index and ".einf". For example "city.abc" for layer 2
                        // gives "city2.einf".
                        boolean valid = reader.open(path.substring(0, path.length()-4)+layerIdx+".einf");
                        DrawLayer layer = new DrawLayer(shapeFile.getLayerType(layerIdx));
                        layer.setName(shapeFile.getLayerName(layerIdx));
                        // For point layers the id is the column later read for each shape's name:
                        // 0 or 1 when the first or second field title matches the expected header,
                        // otherwise 3.
                        if( shapeFile.getLayerType(layerIdx) == 0 ) {
                            layer.setId(3);
                            if (shapeFile.getFieldTitle(layerIdx, 0).compareTo("符号名称") == 0)
                                layer.setId(0);
                            else if (shapeFile.getFieldTitle(layerIdx, 1) == null ? false : shapeFile.getFieldTitle(layerIdx, 1).compareTo("注记内容") == 0)
                                layer.setId(1);
                        }else{
                            // Layer 0 picks its name column only when it is not a point layer, by
                            // checking the titles of fields 6 and 9.
                            layer.setId(-1);
                            // nameColumn is reset only here, when layer 0 is not a point layer.
                            if(layerIdx==0){
                                nameColumn = -1;
                                if("行政区名称".equals(shapeFile.getFieldTitle(0, 6))) {
                                    nameColumn = 6;
                                }
                                else if("行政区名称".equals(shapeFile.getFieldTitle(0, 9))) {
                                    nameColumn = 9;
                                }
                            }
                        }
                        // Records whose feature cannot be selected are skipped, and so are layer
                        // types other than 0 (point), 1 (line) and 2 (polygon). Their vertices are
                        // not read here and get loaded later in loadVertices.
                        while( valid )
                        {
                            ShapeRecord record = new ShapeRecord();
                            if( !reader.readRecord(record) )
                                break;
                            if( !shapeFile.moveToFeature(layerIdx, record.getRecordIndex()) )
                                continue;
                            DrawObject shape = null;
                            switch (shapeFile.getLayerType(layerIdx))
                            {
                                case 0:
                                    shape = new PointShape2(record);
                                    break;
                                case 1:
                                    shape = new DrawLine(record);
                                    break;
                                case 2:
                                    shape = new DrawPolygon(record);
                                    break;
                            }
                            if( shape == null) continue;
                            // The name comes from the column equal to the layer id set above.
                            if( shapeFile.getLayerType(layerIdx) == 0 ) {

                                List<Object> attrs = new ArrayList<>();
                                for (int i = 0; i < 5; i++)
                                    attrs.add(shapeFile.getValueText((short) i));
                                shape.setName(shapeFile.getValueText((short) layer.getId()));
                            }
                            layer.addShape(shape);
                        }
                        // When no index file opened, every record of the layer is turned into a
                        // shape by its feature id, and its vertices are read at once without any
                        // part handling.
                        if( !valid )
                        {
                            for(int featureId=0; featureId<shapeFile.getRecordCount(layerIdx); ++featureId)
                            {
                                if( !shapeFile.moveToFeature(layerIdx,featureId)) continue;
                                DrawObject shape = null;
                                switch (shapeFile.getLayerType(layerIdx))
                                {
                                    case 0: shape = new PointShape2(featureId);break;
                                    case 1: shape = new DrawLine(featureId);break;
                                    case 2: shape = new DrawPolygon(featureId);break;
                                }
                                if( shape != null) {
                                    if( shapeFile.getLayerType(layerIdx) == 0 )
                                        shape.setName(shapeFile.getValueText((short) layer.getId()));
                                    SvgPoint point = new SvgPoint();
                                    int pointIndex = shapeFile.indexOfRecord( layerIdx, featureId);
                                    while( pointIndex >= 0 )
                                    {
                                        shapeFile.getPoint(pointIndex, point);
                                        Vertex v = new Vertex();
                                        v.type = pointIndex;
                                        v.selected = false;
                                        v.x = point.getX();
                                        v.y = point.getY();
                                        shape.addVertex(v);
                                        pointIndex = shapeFile.nextRecordIndex( layerIdx, featureId);
                                    }
                                    shape.setSelected(true);

                                    layer.addShape(shape);
                                }
                            }
                        }
                        else
                            reader.close();
                        built.add(layer);
                    }

                    // Reaching this point emits true and then completes. That success is the only
                    // path that swaps in the built layers.
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.Observer<Boolean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.toString();
            }

            @Override
            public void onNext(Boolean success) {
                // Runs on the main thread. It replaces the whole layer list and then flags the
                // drawing layer manager so the map can redraw.
                if (success) {
                    layers.clear();
                    layers.addAll(built);
                    com.garnovex.draw.LayerManager.getInstance().markDirty();
                    loaded = true;
                }
            }
        });
    }

    /**
     * Drops vertices of layers 0 and 1 only. An early return when draw.LayerManager.renderInProgress is false
     * leaves drawCount unchanged.
     */
    private void flushLayers()
    {
        for( int layerIdx=0; layerIdx<layers.size(); ++layerIdx )
        {
            if( layerIdx != 0 && layerIdx != 1 )
                continue;
            DrawLayer layer = layers.get(layerIdx);
            for( int shapeIdx=0; shapeIdx<layer.getShapeCount(); ++shapeIdx )
            {
                if( !com.garnovex.draw.LayerManager.renderInProgress )
                    return;
                // Once a shape's vertices are cleared, draw and collectAreaStats reload them
                // through loadVertices when they meet the shape again.
                layer.getShapeAt(shapeIdx).clearVertices();
            }
        }
        drawCount = 0;
    }

    /**
     * Returns null for any index outside the loaded layers.
     */
    public DrawLayer getLayer(int layerIdx){
        if( layerIdx < 0 ||layerIdx>=layers.size() )
            return null;
        return layers.get(layerIdx);
    }

    /**
     * Needs at least two document entities, at least two layers, a ring of at least three
     * vertices, and a pos that is a valid field of document layer 1, otherwise it returns null.
     * The ring's bounding box pre-filters layer 1 shapes. Each candidate is intersected with the
     * ring, and overlaps with fewer than three points are dropped. Each row holds the pos field
     * value and the converted overlap area.
     */
    public ArrayList<SummaryTable.SummaryRow> collectAreaStats(DrawPolygon ring,int pos,boolean sum) {
        if(shapeFile.getEntityCount()<2||layers.size()<2||ring==null||ring.getVertexCount()<3)
            return null;

        DrawLayer selectLayer=layers.get(1);
        // One-element arrays act as out-parameters for expandBounds.
        double[] minX=new double[]{0.0},maxX=new double[]{0.0},minY=new double[]{0.0},maxY=new double[]{0.0};

        if(!ring.expandBounds(minX,maxX,minY,maxY,false))
            return null;
        Geometry geom1=ring.toWkt();
        if(geom1==null||selectLayer==null||pos<0||pos>=shapeFile.getFieldCount(1))
            return null;
        String layerText=shapeFile.getFieldTitle(1,pos);
        SummaryTable st=new SummaryTable();
        // Field types 0 and 1 keep their own code, and every other type is recorded as 2.
        switch (shapeFile.getFieldType(1,pos)){
            case 0:
                st.addCategory(0,layerText);
                break;
            case 1:
                st.addCategory(1,layerText);
                break;
            default:
                st.addCategory(2,layerText);
        }
        // Being added second, this header makes headers.size()-1 equal 1, which is the column
        // summarize parses as the numeric area.
        st.addCategory(1,"JoinArea");
        for(int i=0;i<selectLayer.getShapeCount();i++){
            DrawObject shape=selectLayer.getShapeAt(i);
            if(shape!=null&&shape.intersects(minX[0],maxX[0],minY[0],maxY[0])){
                if(shape.getVertexCount()<1)
                    loadVertices(shape,1,shape.getId());
                Geometry geom2=shape.toGeometry();
                // Shapes in mode 2 use the polygon geometry from toWkt instead of toGeometry.
                if(shape.getMode()==2)
                    geom2=((DrawPolygon)shape).toWkt();
                if(geom2==null) continue;
                Geometry interGeom=geom1.intersection(geom2);
                if(interGeom==null||interGeom.getNumPoints()<3)
                    continue;
                AreaRecord record=new AreaRecord();
                // The label is empty when the feature cannot be selected.
                record.addName(shapeFile.moveToFeature(1, shape.getId())?shapeFile.getValueText((short) pos):"");
                // Only Polygon or MultiPolygon overlaps get an area, converted from square metres
                // and written with five decimals, for example "12.34560". Any other geometry type
                // gets an empty string.
                record.addName(interGeom.getGeometryType().compareTo("Polygon")==0||interGeom.getGeometryType().compareTo("MultiPolygon")==0?
                        String.format(Locale.ENGLISH, "%.5f", GeoUtils.squareMetersToDefaultArea(interGeom.getArea())):"");  //转换为用户面积单位
                st.addRow(record);
            }
        }
        double length[]=new double[1],area[]=new double[1];
        // The ring's own area becomes the denominator for every percentage in the summary.
        ring.fillCenter(length,area);
        return st.summarize(area[0]);
    }

    public void draw(Canvas canvas){
        // Stored so that the render queue listener draws onto the current canvas.
        this.canvas = canvas;
        // Drops items still pending from an earlier draw.
        renderQueue.getQueue().clear();
        boolean layerZeroEmpty = false;
        // rect holds minX, minY, maxX, maxY, which is why intersects receives rect[0], rect[2],
        // rect[1], rect[3].
        double[] rect = MapViewport.getInstance().rectToWorld(canvas.getClipBounds());

        for( int layerIdx=0; layerIdx<layers.size(); ++layerIdx ){
            DrawLayer layer = layers.get(layerIdx);
            double scale = MapViewport.getInstance().getScaleX();
            TextSymbol style = null;
            LineStyle layerStyle = null;
            // Layers 0 and 1 take turns by scale: layer 0 above 2 and layer 1 at 2 or below. An
            // empty layer 0 sets layerZeroEmpty, so layer 1 is drawn at any scale.
            if( layerIdx == 0 ){
                if(scale<=2) //放大到一定比例才显示
                    continue;
                if( layer.getShapeCount() <= 0 ) {
                    layerZeroEmpty = true;
                    continue;
                }
                style = new TextSymbol();
                // Label size shrinks as scale grows, so scale 4 gives 200 / 4 = 50.
                style.setTextSize((int)(200. / scale));
                layerStyle = new PolygonSymbol();
                ((PolygonSymbol) layerStyle).lineCount = 0;
            } else if( layerIdx == 1 ) {
                if (scale > 2 && !layerZeroEmpty) continue;
                layerStyle = new PolygonSymbol();
                ((PolygonSymbol) layerStyle).lineCount = 0;
            } else if( layerIdx > 1 && layers.get(layerIdx).getMode() == 1 ) { //线
                // Layers beyond 1 show lines only at scale 1.5 or below and point labels only at
                // 2.3 or below, with size 18 / scale. Other modes are queued with no styles.
                if (scale > 1.5) continue;
                layerStyle = new MultiColorLineStyle();
            } else if( layerIdx > 1 && layers.get(layerIdx).getMode() == 0) { //点
                if (scale > 2.3) continue;
                style = new TextSymbol();
                style.setTextSize((int) (18. / scale));
            }
            int recCount = 0;
            for( int shapeIdx=0; shapeIdx<layer.getShapeCount(); ++shapeIdx ){
                // Stops the whole pass as soon as the drawing manager clears its in-progress flag.
                if( !com.garnovex.draw.LayerManager.renderInProgress )
                    return;
                DrawObject shape = layer.getShapeAt(shapeIdx);
                if( !shape.intersects(rect[0], rect[2], rect[1], rect[3]) )
                    continue;
                if( shape.getVertexCount() <1 )
                    loadVertices(shape, layerIdx, shape.getId());
                TaskQueueManager.QueueItem item = new TaskQueueManager.QueueItem();
                item.setStyle(style);
                item.setLineStyle(layerStyle);
                item.setShape(shape);
                item.setPriority(shapeIdx);
                item.setIndex(layerIdx);
                while( !renderQueue.enqueue(item));
                ++recCount;
                // When layer 0 is empty, each later layer queues at most 302 shapes, since the
                // break comes after the 302nd increment.
                if( layerZeroEmpty && recCount > 301)
                    break;
            }
        }

        Log.e("data","onDraw-end" + System.currentTimeMillis());
    }

    public boolean load(String path){

        // Clearing first stops any earlier load subscription and shuts down the old queue before a
        // new one is made.
        clear();
        renderQueue = new TaskQueueManager(3000);
        renderQueue.setListener(new TaskQueueManager.ItemListener() {
            @Override
            public void onComplete(boolean completed) {
                if (listener != null) {
                    listener.onLoaded(completed);
                }
            }

            @Override
            public void onItemReady(TaskQueueManager.QueueItem item) {
                System.out.println("drawing-" + Thread.currentThread().getName());
                DrawObject shape = item.getShape();
                float[] screenCoords = MapViewport.getInstance().worldToScreen(shape.toCoordinateArray());
                // Shapes with a line style get their outline drawn, plus a label at their first
                // world point when a text style is also set. Text-only items draw the name at the
                // first screen coordinate.
                if( item.getLineStyle() != null )
                {
                    item.getLineStyle().setColor(shape.getStyle());
                    item.getLineStyle().draw(canvas,screenCoords);
                    if (item.getStyle() != null) {
                        double[] worldX = new double[1];
                        double[] worldY = new double[1];
                        float[] screenX = new float[1];
                        float[] screenY = new float[1];
                        if( shape.fillFirstPoint(worldX, worldY))
                        {
                            MapViewport.getInstance().worldToScreenPoint(worldX[0], worldY[0], screenX, screenY);
                            item.getStyle().drawText(canvas, shape.getName(), screenX[0], screenY[0], true);
                        }
                    }
                }
                else if (item.getStyle() != null)
                {
                    item.getStyle().setColor(shape.getStyle());
                    item.getStyle().drawText(canvas, shape.getName(), screenCoords[0], screenCoords[1], false);
                }
            }

        });

        // Returns true once the document opens, before any layers are built. Building runs later
        // on a new thread, and that thread only subscribes.
        if(shapeFile.open(path, null) == SVGFileError.SVG_FILE_SUCCEED.getValue()) {
            if(shapeFile.needsMachineId()) {
                shapeFile.setMachineId(RegistrationManager.getInstance((Context) null).getMachineId());
            }
            new Thread(new Runnable() {
                public void run()
                {
                    loadShapeFile(path);
                }
            }).start();
            return true;
        }
        else
            return false;
    }

    public boolean updateBounds(double[] aminx, double[] aminy, double[] amaxx, double[] amaxy, boolean angleOn)
    {
        if( layers.size() <= 0 )
            return false;
        // Bounds come from layer 0 when it has shapes or is the only layer, and otherwise from
        // layer 1.
        DrawLayer layer = layers.get(0).getShapeCount()>0||layers.size()<2?layers.get(0):layers.get(1);
        return layer.updateBounds(aminx, aminy, amaxx, amaxy, angleOn);
    }

    public boolean clear(){
        loaded=false;
        // Unsubscribing before clearing keeps a pending load from swapping stale layers back in.
        if(loadSubscription!=null)
            loadSubscription.unsubscribe();
        layers.clear();
        shapeFile.close();
        if(renderQueue!=null)
            renderQueue.shutdown();
        return true;
    }

    public SvgDocument getShapeFile(){
        return shapeFile;
    }

    public interface LoadListener {
        void onLoaded(boolean successfully);
    }

}
