/*
 * Holds the shapes of one drawing layer and picks among them with a screen-space drag box. A
 * selection call widens thin boxes, maps the corners to world coordinates (or to geodetic ones in
 * selectInGeoRect), and builds a JTS point or rectangle from them. It then walks the shapes newest
 * first, testing cached bounds and then each shape's own geometry test. Hit ids collect in
 * selectedIds, which getSelectedId and getSelectedCount read back; updateBounds folds every
 * shape's extent into caller-supplied one-element arrays.
 */
package com.garnovex.draw;

import android.graphics.PointF;

import com.garnovex.control.MapViewport;
import com.garnovex.project.ProjectManager;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.util.ArrayList;
import java.util.List;

//contain list of shapes
//shape hold vertices
public class DrawLayer {

	/**
	 * Kept in insertion order; selection scans from the end, so later-added shapes are tested
	 * first.
	 */
	private List<DrawObject> shapes = new ArrayList<DrawObject>();
	/**
	 * Chooses the hit test: 0 and 1 pad thin boxes, 2 tests the box centre as a point, and 0
	 * accepts any bounds hit without matchesGeometry; reset sets -1, which matches none of these.
	 */
	private int mode;
	/**
	 * Holds ids from the latest selection call only; both selection methods clear it first, even
	 * when they return early.
	 */
	private ArrayList<Integer> selectedIds = new ArrayList<Integer>();
	private String name="";
	private int id=-1;

	public DrawLayer(int mode){
		this.mode=mode;
		shapes.clear();
	}

	public void reset() {
		name = "";
		id=-1;
		mode = -1;
		shapes.clear();
	}

	public void clearShapes() {
		shapes.clear();
	}

	public void setId(int layerId) {
		this.id = layerId;
	}

	public void setName(String layerName){
		this.name = layerName;
	}

	/**
	 * Both corners are changed in place: they are padded when the box is thin, and in mode 0 they
	 * move onto the picked shape's first vertex, so the caller sees where the pick landed.
	 */
	public boolean selectInRect(PointF p1, PointF p2){
		selectedIds.clear();
		if(shapes.size()<=0){
			return false;
		}
		if(mode==0 || mode==1){
			// A span under 20 px becomes 40 px starting 20 px before p1; for example p1.x=100 and
			// p2.x=105 give 80 and 120, so a tap still covers an area.
			if(Math.abs(p1.x - p2.x) < 20){
				p1.x -= 20;
				p2.x = p1.x + 40;
			}
			if(Math.abs(p1.y - p2.y) < 20){
				p1.y -= 20;
				p2.y = p1.y + 40;
			}
		}

		double [] minx = new double[1];
		double [] maxx = new double[1];
		double [] miny = new double[1];
		double [] maxy = new double[1];

		// Taking the min and then the max per axis lets the drag run in any direction.
		MapViewport.getInstance().screenToWorldPoint(
				Math.min(p1.x, p2.x), Math.min(p1.y, p2.y), minx, miny);
		MapViewport.getInstance().screenToWorldPoint(
				Math.max(p1.x, p2.x), Math.max(p1.y, p2.y), maxx, maxy);

		//create selection geometry
		GeometryFactory fact = new GeometryFactory();
		WKTReader reader = new WKTReader(fact);
		String wkt;
		// Mode 2 uses only the centre of the world box; x 10..30 and y 0..4 give POINT (20.0 2.0).
		if(mode == 2){
			wkt = "POINT (" + Double.toString((maxx[0] + minx[0])/2);
			wkt += " ";
			wkt += Double.toString((miny[0] + maxy[0])/2);
			wkt += ")";
		}else{
			// A closed ring through the four world corners, ending where it starts, as WKT
			// polygons require.
			wkt = "POLYGON((" + Double.toString(maxx[0]);
			wkt += " ";
			wkt += Double.toString(miny[0]);
			wkt += ",";

			wkt += Double.toString(minx[0]);
			wkt += " ";
			wkt += Double.toString(miny[0]);
			wkt += ",";

			wkt += Double.toString(minx[0]);
			wkt += " ";
			wkt += Double.toString(maxy[0]);
			wkt += ",";

			wkt += Double.toString(maxx[0]);
			wkt += " ";
			wkt += Double.toString(maxy[0]);
			wkt += ",";

			wkt += Double.toString(maxx[0]);
			wkt += " ";
			wkt += Double.toString(miny[0]);
			wkt += "))";
		}
		Geometry geom;
		try{
			// A parse failure leaves selectedIds empty and reports no selection.
			geom = reader.read(wkt);
		}catch( ParseException e ) {
			return false;
		}

		for (int i = shapes.size() - 1; i >= 0; i--) {
			DrawObject child = shapes.get(i);
			if(child.getVertexCount() > 0)
				if(child.intersects(maxx[0], minx[0], miny[0], maxy[0])){
					if(mode == 0
							|| child.matchesGeometry(geom)){
						selectedIds.add(child.getId());
					}
					// Only the first hit found, which is the last-added matching shape, moves p1
					// and p2 to its first vertex in screen pixels; later hits push the count past
					// one.
					if(mode == 0 && selectedIds.size() == 1){//点是中心
						Vertex v = child.getVertex(0);

						float [] x = new float[1];
						float [] y = new float[1];
						MapViewport.getInstance().worldToScreenPoint(v.x, v.y, x, y);
						p1.x = p2.x = x[0];
						p1.y = p2.y = y[0];
					}
				}
		}

		return selectedIds.size() > 0;
	}

	public boolean addShape(DrawObject shape){
		shapes.add(shape);
		return true;
	}

	/**
	 * The flag turns true once some shape has written its extent, and a shape whose bounds cannot
	 * be computed leaves both the arrays and the flag as they were. Pass false to start from the
	 * first shape's extent.
	 */
	public boolean updateBounds(double[] minx, double[] maxx, double[] miny, double[] maxy, boolean empty){
		for(int i = 0; i < shapes.size(); i ++){
			empty = shapes.get(i).expandBounds(minx, maxx, miny, maxy, empty);
		}

		return empty;
	}


	public String getName() {
		return name;
	}


	/**
	 * Same steps as selectInRect, but the box corners go through the project coordinate transform
	 * before testing, and the picked vertex goes back through it to the screen.
	 */
	public boolean selectInGeoRect(PointF p1, PointF p2){
		selectedIds.clear();
		if(shapes.size()<=0){
			return false;
		}
		if(mode==0 || mode==1){
			if(Math.abs(p1.x - p2.x) < 20){
				p1.x -= 20;
				p2.x = p1.x + 40;
			}
			if(Math.abs(p1.y - p2.y) < 20){
				p1.y -= 20;
				p2.y = p1.y + 40;
			}
		}

		double [] minx = new double[1];
		double [] maxx = new double[1];
		double [] miny = new double[1];
		double [] maxy = new double[1];
		double[] worldMaxX = new double[1];
		double[] worldMinX = new double[1];
		double[] worldMinY = new double[1];
		double[] worldMaxY = new double[1];
		double[] tempZ = new double[1];

		MapViewport.getInstance().screenToWorldPoint(
				Math.min(p1.x, p2.x), Math.min(p1.y, p2.y), worldMinX, worldMinY);
		MapViewport.getInstance().screenToWorldPoint(
				Math.max(p1.x, p2.x), Math.max(p1.y, p2.y), worldMaxX, worldMaxY);
		// The world corners go through the project transform as the pairs (maxX, minY) and (minX,
		// maxY), giving the geodetic box the shapes are tested against; tempZ only receives the
		// unused height.
		ProjectManager.getInstance().getCoordTransform().gridToGeodetic(worldMaxX[0], worldMinY[0], 0.0, maxx, miny, tempZ);
		ProjectManager.getInstance().getCoordTransform().gridToGeodetic(worldMinX[0], worldMaxY[0], 0.0, minx, maxy, tempZ);

		//create selection geometry
		GeometryFactory fact = new GeometryFactory();
		WKTReader reader = new WKTReader(fact);
		String wkt;
		if(mode == 2){
			wkt = "POINT (" + Double.toString((maxx[0] + minx[0])/2);
			wkt += " ";
			wkt += Double.toString((miny[0] + maxy[0])/2);
			wkt += ")";
		}else{
			wkt = "POLYGON((" + Double.toString(maxx[0]);
			wkt += " ";
			wkt += Double.toString(miny[0]);
			wkt += ",";

			wkt += Double.toString(minx[0]);
			wkt += " ";
			wkt += Double.toString(miny[0]);
			wkt += ",";

			wkt += Double.toString(minx[0]);
			wkt += " ";
			wkt += Double.toString(maxy[0]);
			wkt += ",";

			wkt += Double.toString(maxx[0]);
			wkt += " ";
			wkt += Double.toString(maxy[0]);
			wkt += ",";

			wkt += Double.toString(maxx[0]);
			wkt += " ";
			wkt += Double.toString(miny[0]);
			wkt += "))";
		}
		Geometry geom;
		try{
			geom = reader.read(wkt);
		}catch( ParseException e ) {
			return false;
		}

		for (int i = shapes.size() - 1; i >= 0; i--) {
			DrawObject child = shapes.get(i);
			if(child.getVertexCount() > 0)
				if(child.intersects(maxx[0], minx[0], miny[0], maxy[0])){
					if(mode == 0
							|| child.matchesGeometry(geom)){
						selectedIds.add(child.getId());
					}
					if(mode == 0 && selectedIds.size() == 1){//点是中心
						Vertex v = child.getVertex(0);

						float [] x = new float[1];
						float [] y = new float[1];
						double [] gridX = new double[1];
						double [] gridY = new double[1];
						// The vertex is geodetic here, so it goes back to grid before the viewport
						// turns it into screen pixels.
						ProjectManager.getInstance().getCoordTransform().geodeticToGrid(v.x, v.y, 0.0, gridX, gridY, tempZ);
						MapViewport.getInstance().worldToScreenPoint(gridX[0], gridY[0], x, y);
						p1.x = p2.x = x[0];
						p1.y = p2.y = y[0];
					}
				}
		}

		return selectedIds.size() > 0;
	}

	/**
	 * Matches by id and puts the new object at the same position, keeping draw order; only the
	 * first match is replaced.
	 */
	public boolean replaceShape(DrawObject shape){
		for(int i = 0; i < shapes.size(); i ++){
			if(shapes.get(i).getId() == shape.getId()){
				shapes.set(i, shape);
				return true;
			}
		}
		return false;
	}

	public boolean removeShape(int shapeId){
		for(int i = 0; i < shapes.size(); i ++){
			if(shapes.get(i).getId() == shapeId){
				shapes.remove(i);
				return true;
			}
		}
		return false;
	}

	public int getId() {
		return id;
	}

	public DrawObject getShape(int id){
		for(int i = 0; i < shapes.size(); i ++){
			if(shapes.get(i).getId() == id)
				return shapes.get(i);
		}
		return null;
	}

	public int getMode(){
		return mode;
	}

	public DrawObject getShapeAt(int i){
		if(i < 0 || i >= shapes.size())
			return null;
		return shapes.get(i);
	}

	public int getShapeCount(){
		return shapes.size();
	}

	/**
	 * Indexes the latest selection's ids in the order found, newest shape first; an index out of
	 * range throws, as ArrayList does.
	 */
	public int getSelectedId(int i){
		return selectedIds.get(i);
	}

	public int getSelectedCount(){
		return selectedIds.size();
	}

	/**
	 * Returns the live list, so a caller's changes affect this layer directly.
	 */
	public List<DrawObject> getShapes() {
		return shapes;
	}
}
