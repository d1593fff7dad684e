/*
 * Represents a polyline shape (mode 1) built on DrawObject's vertex list, and answers hit tests,
 * length, a label anchor point and a bounding box for it. toGeometry, updateBounds and the
 * one-vertex case of fillFirstPoint choose coordinates the same way: a vertex that is a renderable
 * GeoPoint2 has its mapX/mapY passed through MapCoordConverter and then the project's
 * geodeticToGrid transform, but only when the base layer's defaultName is GoogleVectorMap or
 * GoogleImageMap; every other vertex uses its own x/y. matchesGeometry and the multi-vertex case
 * of fillFirstPoint both build on toGeometry, whose JTS result is null when the WKT text fails to
 * parse. fillCenter alone reads raw x/y for every vertex.
 */
package com.garnovex.draw;

import android.graphics.Color;

import com.garnovex.fileimport.MapCoordConverter;
import com.garnovex.project.ProjectManager;
import com.garnovex.southshapelib.ShapeRecord;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

public class DrawLine extends DrawObject {

	public DrawLine(int id) {
		super(id);
		mode = 1;
	}
	
	public DrawLine(ShapeRecord sh) {
		super(sh);
		mode = 1;
	}

	@Override
	public boolean matchesGeometry(Geometry geom) {
		// With no vertices there is nothing to test; a single vertex still becomes a POINT
		// geometry and can match.
		if (vertices.size() < 1) {
			return false;
		}
		Geometry ownGeometry = toGeometry();
		// toGeometry returns null when its WKT text fails to parse.
		if(ownGeometry == null){
			return false;
		}
		// JTS intersects is true when the two shapes share any point, touching included.
		if(geom.intersects(ownGeometry)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean fillCenter(double[] length, double[] area) {
		// Only length is written and area is left as the caller passed it; length is reset before
		// the check, so a line with fewer than two vertices reports 0 along with false.
		length[0] = 0;
    	if(this.getVertexCount() < 2){
    		return false;
    	}
    	// Sums straight segment lengths on raw x/y, without the grid conversion used for drawing;
    	// for (0,0),(3,4),(3,10) it gives 5 + 6 = 11.
    	for (int i = 1; i < vertices.size(); i++) {
    		Vertex v1 = vertices.get(i - 1);
    		Vertex v2 = vertices.get(i);
        	double segmentLength = Math.sqrt((v1.x - v2.x) * (v1.x - v2.x)
                + (v1.y - v2.y) * (v1.y - v2.y));
            length[0] += segmentLength;
		}
		return true;
	}
	
	@Override
	public boolean fillFirstPoint(double[] x, double[] y) {
		
		// With two or more vertices the anchor is the midpoint of the first segment, read from
		// toGeometry so it is in the same coordinates as drawing; (0,0) and (4,2) give (2,1).
		if( vertices.size() >= 2){
			LineString ls = (LineString)toGeometry();
			x[0] = (ls.getPointN(0).getX()+ls.getPointN(1).getX())/2;
			y[0] = (ls.getPointN(0).getY()+ls.getPointN(1).getY())/2;
			return true;
		}else if(vertices.size() >= 1){
			// One vertex: start from its own x/y, and replace them with grid coordinates only for
			// a renderable GeoPoint2 under a Google base layer.
			x[0] = vertices.get(0).x;
			y[0] = vertices.get(0).y;
            GeoPoint2 gPoint;
            Vertex v = vertices.get(0);
            if(!LayerManager.getInstance().getBaseLayer().defaultName.equals("GoogleVectorMap") && !LayerManager.getInstance().getBaseLayer().defaultName.equals("GoogleImageMap")){
                x[0] = vertices.get(0).x;
			    y[0] = vertices.get(0).y;
            }else if(v instanceof GeoPoint2){
                gPoint = ((GeoPoint2)v);
                if(MapCoordConverter.isRenderable(gPoint)){
                    double[] mapXY = MapCoordConverter.getMapCoordinates(gPoint.mapX, gPoint.mapY);
                    double[] outx = new double[1];
                    double[] outy = new double[1];
                    double[] outz = new double[1];
                    ProjectManager.getInstance().getCoordTransform().geodeticToGrid(mapXY[0],mapXY[1], 0, outx, outy, outz);
                    x[0] = outx[0];
                    y[0] = outy[0];
                }else{
                    x[0] = vertices.get(0).x;
                    y[0] = vertices.get(0).y;
                }
            }else{
                x[0] = vertices.get(0).x;
                y[0] = vertices.get(0).y;
            }
			return true;
		}
		
		 // No vertices means no anchor, and the output arrays are left untouched.
		 return false;
	}
	
	@Override
	public boolean isValid() {
		// A line needs at least two vertices.
		return vertices.size() > 1;
	}
	
	@Override
	protected boolean updateBounds() {
        GeoPoint2 gPoint;
		// Bounds are created on first use with index -1 and the color black.
		if (bounds == null) {
			bounds = new ShapeRecord();
			bounds.setIndex(-1);
			bounds.setColor(Color.BLACK);
		}
		// Color.BLACK is 0xFF000000, a negative int, so with the default color this returns early
		// only when dirty is false; that early exit sets dirty again, so the following call
		// recomputes.
		if (!dirty || bounds.getColor() >= 0) {
			dirty = true;
			return true;
		}
		if (vertices.size() <= 0) {
			return false;
		}
		// Drops the cached geometry so it is rebuilt from the current vertices.
		geometry = null;
		double minx = 0, miny = 0, maxx = 0, maxy = 0;
		for (int i = 0; i < vertices.size(); i++) {
			Vertex v = vertices.get(i);
			// The first vertex seeds both min and max, so the zero start values never enter the
			// comparisons.
			if (i == 0) {
                if(v instanceof GeoPoint2 && (LayerManager.getInstance().getBaseLayer().defaultName.equals("GoogleVectorMap") || LayerManager.getInstance().getBaseLayer().defaultName.equals("GoogleImageMap")) && MapCoordConverter.isRenderable(gPoint = ((GeoPoint2)v))){
                    double[] mapXY = MapCoordConverter.getMapCoordinates(gPoint.mapX, gPoint.mapY);
                    double[] outx = new double[1];
                    double[] outy = new double[1];
                    double[] outz = new double[1];
                    ProjectManager.getInstance().getCoordTransform().geodeticToGrid(mapXY[0],mapXY[1], 0, outx, outy, outz);
                    minx = maxx = outx[0];
                    miny = maxy = outy[0];
                }else{
                    minx = maxx = v.x;
                    miny = maxy = v.y;
                }
			} else {
                if(v instanceof GeoPoint2 && (LayerManager.getInstance().getBaseLayer().defaultName.equals("GoogleVectorMap") || LayerManager.getInstance().getBaseLayer().defaultName.equals("GoogleImageMap")) && MapCoordConverter.isRenderable(gPoint = ((GeoPoint2)v))){
                    double[] mapXY = MapCoordConverter.getMapCoordinates(gPoint.mapX, gPoint.mapY);
                    double[] outx = new double[1];
                    double[] outy = new double[1];
                    double[] outz = new double[1];
                    ProjectManager.getInstance().getCoordTransform().geodeticToGrid(mapXY[0],mapXY[1], 0, outx, outy, outz);
                    minx = Math.min(minx, outx[0]);
                    maxx = Math.max(maxx, outx[0]);
                    miny = Math.min(miny, outy[0]);
                    maxy = Math.max(maxy, outy[0]);
                }else{
                    minx = Math.min(minx, v.x);
                    maxx = Math.max(maxx, v.x);
                    miny = Math.min(miny, v.y);
                    maxy = Math.max(maxy, v.y);
                }
			}
		}
		dirty = false;
		// Bounds are stored as float, so large grid coordinates lose precision here.
		bounds.setMinX((float) minx);
		bounds.setMaxX((float) maxx);
		bounds.setMinY((float) miny);
		bounds.setMaxY((float) maxy);
		return true;
	}

	@Override
	public Geometry toGeometry() {
        GeoPoint2 gPoint;
        // The line is built as WKT text and then parsed, rather than from coordinates directly.
        GeometryFactory geomFactory = new GeometryFactory();
		WKTReader reader= new WKTReader(geomFactory);

		String wkt = "LINESTRING (";
		
		// A single vertex becomes a POINT, because a LINESTRING needs two points.
		if(vertices.size() == 1){
			wkt = "POINT (";
		}
		
		for(int i =0; i < vertices.size(); i++){
			if(i != 0){
				wkt = wkt+",";
			}
            Vertex v = vertices.get(i);
            // Each vertex is written as an "x y" pair via Double.toString, comma separated, e.g.
            // "1.0 2.0,3.0 4.0".
            if(!(v instanceof GeoPoint2)){
                wkt = wkt + Double.toString(vertices.get(i).x);
			    wkt = wkt + " ";
                wkt = wkt + Double.toString(vertices.get(i).y);
            }else if(LayerManager.getInstance().getBaseLayer().defaultName.equals("GoogleVectorMap") || LayerManager.getInstance().getBaseLayer().defaultName.equals("GoogleImageMap")) {
                if(v instanceof GeoPoint2){
                    gPoint = ((GeoPoint2)v);
                    if (MapCoordConverter.isRenderable(gPoint)) {
                        double[] mapXY = MapCoordConverter.getMapCoordinates(gPoint.mapX, gPoint.mapY);
                        double[] outx = new double[1];
                        double[] outy = new double[1];
                        double[] outz = new double[1];
                        ProjectManager.getInstance().getCoordTransform().geodeticToGrid(mapXY[0], mapXY[1], 0, outx, outy, outz);
                        wkt = wkt + Double.toString(outx[0]);
                        wkt = wkt + " ";
                        wkt = wkt + Double.toString(outy[0]);
                    } else {
                        wkt = wkt + Double.toString(vertices.get(i).x);
                        wkt = wkt + " ";
                        wkt = wkt + Double.toString(vertices.get(i).y);
                    }
                }
            }else{
                wkt = wkt + Double.toString(vertices.get(i).x);
			    wkt = wkt + " ";
                wkt = wkt + Double.toString(vertices.get(i).y);
            }
		}
		wkt = wkt+")";

		Geometry geom = null;
		try {
			// A parse error is swallowed and null is returned; matchesGeometry checks for that.
			geom = reader.read(wkt);
		} catch (ParseException e) {
		}
		return geom;
	}
}
