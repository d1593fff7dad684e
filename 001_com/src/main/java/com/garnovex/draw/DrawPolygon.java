/*
 * Represents a polygon shape (mode 2) that is either a single outer ring in the inherited vertex
 * list or a multi-polygon made of DrawPolygon parts in subPolygons, with optional hole rings kept
 * as Ring2 lists. toGeometry builds JTS polygons from outer rings only, closing each ring by
 * repeating its first coordinate and converting some GeoPoint2 vertices to grid coordinates under
 * a Google base layer; matchesGeometry, fillCenter and fillFirstPoint all rely on it. toWkt
 * instead writes raw x/y as WKT text and is the only path that includes holes. updateVertex fills
 * hole rings one after another, clearVertices empties both outer ring and holes, and updateBounds
 * covers only the outer vertices.
 */
package com.garnovex.draw;

import android.graphics.Color;

import com.garnovex.fileimport.MapCoordConverter;
import com.garnovex.project.ProjectManager;
import com.garnovex.southshapelib.ShapeRecord;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DrawPolygon extends DrawObject {
	
	// parts of a multi-polygon
	private List<DrawPolygon> subPolygons = new ArrayList<DrawPolygon>();

	/**
	 * Hole rings, created on first use by updateVertex or getHoles; index n is the nth hole.
	 */
	private List<Ring2> holes = null;
	
	/**
	 * Gates fillFirstPoint: a polygon created by id starts open, one loaded from a ShapeRecord
	 * starts closed.
	 */
	private boolean closed;

	public DrawPolygon(int id) {
		super(id);
		mode = 2;
		closed = false;
	}

	public DrawPolygon(ShapeRecord sh) {
		super(sh);
		mode = 2;
		closed = true;
	}

	/**
	 * Parts are appended in order; toGeometry switches to them as soon as one exists, toWkt only
	 * when there are two or more.
	 */
	public void addSubPolygon(DrawPolygon sp) {
		subPolygons.add(sp);
	}
	
	@Override
    public void setSelected(Boolean value)  {
        // The argument is ignored: selecting marks the polygon closed once it has at least two
        // vertices, and open otherwise.
        closed = true;
        if(vertices.size() <2) {
        	closed = false;
        }
	}

	@Override
	public boolean matchesGeometry(Geometry geom) {
		// Fewer than three vertices cannot enclose an area, so there is no match.
		if (vertices.size() < 3) {
			return false;
		}
		Geometry ownGeometry = toGeometry();
		if(ownGeometry == null){
			return false;
		}
		if (geom.intersects(ownGeometry)) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean fillCenter(double[] length, double[] area) {
		
		// Both outputs are reset first, so a failed call reports zeros.
		length[0] = 0;
		area[0] = 0;
		if(this.getVertexCount() < 3){
			return false;
		}
		
		Geometry geometry = toGeometry();
		if(geometry != null){
			// Perimeter and area come from JTS on the converted geometry, summed over all parts
			// for a multi-polygon; a 2 by 3 rectangle gives length 10 and area 6.
			length[0] = geometry.getLength();
			area[0] = geometry.getArea();
			return true;
		}
		
		return false;
	}

	@Override
	public boolean fillFirstPoint(double[] x, double[] y) {
		
		// Only a closed polygon gets an anchor point.
		if( closed && vertices.size() >= 1){
			
			Geometry geometry = toGeometry();
			if(geometry != null && !geometry.isEmpty())
			{
				// The anchor is the centroid of the boundary line rather than of the enclosed
				// area, and it is cached in the geometry field.
				this.geometry = geometry.getBoundary().getCentroid();
				x[0] = this.geometry.getX();
				y[0] = this.geometry.getY();

				return true;
			}
		}
		
		 return false;
	}

	public DrawPolygon getSubPolygon(int num){
		// An index past the end returns null instead of throwing; num must not be negative, since
		// List.get would throw.
		if(subPolygons.size() > num) {
			return subPolygons.get(num);
			
		} else {
			return null;
		}
		
	}
	
	@Override
	public void updateVertex(int num, Vertex v) {
		if(holes == null) {
			holes = new ArrayList<Ring2>();
		}
		Ring2 ring = null;
		if(num >= 0 && num < holes.size()){
			ring = holes.get(num);
		}
			
		if(ring == null) {
			// Create a new Ring
			if( num == holes.size()) {
				ring = new Ring2();
				holes.add(ring);
			} else {
				return;	// index beyond the next new ring
			}
			
		}
		ring.addVertex(v);
	}

	@Override
	public void clearVertices() {
		vertices.clear();
		// holes can still be null if no hole was ever added.
		if(holes != null) {
			holes.clear();
		}
	}

	@Override
	public boolean isValid() {
		// A polygon needs at least three vertices.
		return vertices.size() > 2;
	}
	
	@Override
	protected boolean updateBounds() {
        GeoPoint2 gPoint;
		if (bounds == null) {
			bounds = new ShapeRecord();
			bounds.setIndex(-1);
			bounds.setColor(Color.BLACK);
		}
		// Same rule as the early exit in DrawLine: with the default black color, bounds are
		// recomputed only while dirty is true.
		if (!dirty || bounds.getColor() >= 0) {
			dirty = true;
			return true;
		}
		if (vertices.size() <= 0) {
			return false;
		}
		geometry = null;
		// The first vertex seeds both min and max, so the zero start values never enter the
		// comparisons.
		double minx = 0, miny = 0, maxx = 0, maxy = 0;
		for (int i = 0; i < vertices.size(); i++) {
			Vertex v = vertices.get(i);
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
		bounds.setMinX((float) minx);
		bounds.setMaxX((float) maxx);
		bounds.setMinY((float) miny);
		bounds.setMaxY((float) maxy);
		return true;
	}
	
	@Override
	public Geometry toGeometry() {
		

        GeometryFactory geomFactory = new GeometryFactory();
        GeoPoint2 gPoint;

        // Single-ring case: np coordinates plus one closing copy of the first, since JTS requires
        // a closed ring.
        if(subPolygons.size() == 0){
        	int np = vertices.size();
    		Coordinate coords[] = new Coordinate[np + 1];
    		for (int i = 0; i < np; i++) {

                if(vertices.get(i) instanceof GeoPoint2){
                    gPoint = ((GeoPoint2)vertices.get(i));
                    // A renderable GeoPoint2 keeps its x/y here; only a non-renderable one is
                    // projected from mapX/mapY, and only under a Google base layer.
                    if(MapCoordConverter.isRenderable(gPoint)){
                        coords[i] = new Coordinate(vertices.get(i).x, vertices.get(i).y);
                    }else if(LayerManager.getInstance().getBaseLayer().defaultName.equals("GoogleVectorMap") || LayerManager.getInstance().getBaseLayer().defaultName.equals("GoogleImageMap")) {
                        double[] mapXY = MapCoordConverter.getMapCoordinates(gPoint.mapX, gPoint.mapY);
                        double[] outx = new double[1];
                        double[] outy = new double[1];
                        double[] outz = new double[1];
                        ProjectManager.getInstance().getCoordTransform().geodeticToGrid(mapXY[0], mapXY[1], 0, outx, outy, outz);
                        coords[i] = new Coordinate(outx[0], outy[0]);
                    }else{
                        coords[i] = new Coordinate(vertices.get(i).x, vertices.get(i).y);
                    }
                }else{
                    coords[i] = new Coordinate(vertices.get(i).x, vertices.get(i).y);
                }

            }
    		coords[vertices.size()] = new Coordinate(coords[0]); 
    		// If JTS rejects the ring, for example because it has too few points, the exception is
    		// printed and control falls through to the multi-part code, which with no parts builds
    		// from an empty array.
    		try{
    			return geomFactory.createPolygon(coords);
	        }catch(Exception e){
	            e.printStackTrace();
	        }
        }

        // One polygon per sub-polygon
		int i =0;
		Iterator<DrawPolygon> it = subPolygons.iterator();
        
        // One slot per part, filled in iteration order; a part that JTS rejects leaves its slot
        // null.
        Polygon polyArray[] = new Polygon[subPolygons.size()];
        while(it.hasNext())
        {
        	DrawPolygon p = it.next();
    		int nps = p.vertices.size();
    		Coordinate partCoords[] = new Coordinate[nps + 1];
    		for (int j = 0; j < nps; j++) {

                if(p.vertices.get(j) instanceof GeoPoint2){
                    gPoint = ((GeoPoint2)p.vertices.get(j));
                    if(MapCoordConverter.isRenderable(gPoint)){
                        partCoords[j] = new Coordinate(p.vertices.get(j).x, p.vertices.get(j).y);
                    }else if(LayerManager.getInstance().getBaseLayer().defaultName.equals("GoogleVectorMap") || LayerManager.getInstance().getBaseLayer().defaultName.equals("GoogleImageMap")) {
                        double[] mapXY = MapCoordConverter.getMapCoordinates(gPoint.mapX, gPoint.mapY);
                        double[] outx = new double[1];
                        double[] outy = new double[1];
                        double[] outz = new double[1];
                        ProjectManager.getInstance().getCoordTransform().geodeticToGrid(mapXY[0], mapXY[1], 0, outx, outy, outz);
                        partCoords[j] = new Coordinate(outx[0], outy[0]);
                    }else{
                        partCoords[j] = new Coordinate(p.vertices.get(j).x, p.vertices.get(j).y);
                    }
                }else{
                    partCoords[j] = new Coordinate(p.vertices.get(j).x, p.vertices.get(j).y);
                }

    		}
    		partCoords[p.vertices.size()] = new Coordinate(partCoords[0]); 
            try{
            	polyArray[i] = geomFactory.createPolygon(partCoords);
	        }catch(Exception e){
	            e.printStackTrace();
	        }
            i++;
	    }
        
        // A single part is returned as a plain Polygon, not as a one-element MultiPolygon.
        if(polyArray.length == 1){
        	return polyArray[0];
        }
        try {
			return geomFactory.createMultiPolygon(polyArray);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return null;
	}
	
	public Geometry toWkt() {
		GeometryFactory geomFactory = new GeometryFactory();
		WKTReader reader= new WKTReader(geomFactory);

		// Starts as polygon text; one vertex switches to POINT and two to LINESTRING, and neither
		// of those gets the ring closure below.
		String wkt = "POLYGON((";
		
		if(vertices.size() == 1){
			wkt = "POINT(";
		}else if(vertices.size() == 2){
			wkt = "LINESTRING(";
		}
		
		// Two or more parts switch to multi-polygon text; with exactly one part this object's own
		// vertices are written instead.
		if(subPolygons.size() > 1){
			wkt = "MultiPolygon(";
			int i =0;
			
			for(DrawPolygon p: subPolygons){
				if(i > 0){
					wkt = wkt+",";
				}
				wkt = wkt+"((";
				for(int j= 0; j < p.vertices.size(); j++){
					if(j != 0){
						wkt = wkt+",";
					}
					wkt = wkt+Double.toString(p.vertices.get(j).x);
					wkt = wkt+" ";
					wkt = wkt+Double.toString(p.vertices.get(j).y);					
				}
				
				// Only parts with more than two vertices get their ring closed and their own holes
				// appended.
				if(p.vertices.size() > 2) {

					wkt = wkt+","+Double.toString(p.vertices.get(0).x);
					wkt = wkt+" ";
					wkt = wkt+Double.toString(p.vertices.get(0).y);	
					wkt = wkt+")";
					
					// Add holes
					if(p.holes != null) {
						for(int j=0; j < p.holes.size(); j++) {
							wkt = wkt+",";					
							wkt = wkt + p.holes.get(j).toWkt();
						} 
					}
				}
				wkt = wkt+")";
				i++;
			}
			wkt = wkt+")";
		} else {
			for(int i =0; i < vertices.size(); i++){
				if(i != 0){
					wkt = wkt+",";
				}
				
				wkt = wkt+Double.toString(vertices.get(i).x);
				wkt = wkt+" ";
				wkt = wkt+Double.toString(vertices.get(i).y);
			}

			// Closes the ring and appends holes; (0,0),(1,0),(0,1) gives "POLYGON((0.0 0.0,1.0
			// 0.0,0.0 1.0,0.0 0.0))", and a hole adds ",(...)" before the last parenthesis.
			if(vertices.size() > 2) {
				wkt = wkt+","+Double.toString(vertices.get(0).x);
				wkt = wkt+" ";
				wkt = wkt+Double.toString(vertices.get(0).y);
				wkt = wkt+")";
				
					// Add holes
				if(holes != null) {
					for(int i=0; i < holes.size(); i++) {
						wkt = wkt+",";					
						wkt = wkt + holes.get(i).toWkt();
					} 
				}
			}
			
			wkt = wkt+")";
		}

		Geometry geom = null;
		try {
			// Text that does not parse yields null.
			geom = reader.read(wkt);			
		} catch (ParseException e) {
		}
		return geom;
	}


	/**
	 * Creates the list on first use so this never returns null; the returned list is the live one.
	 */
	public List<Ring2> getHoles() {
		if(holes == null) {
			holes = new ArrayList<Ring2>();
		}
		return holes;
	}

	/**
	 * Returns the live list, so changes to it change this polygon.
	 */
	public List<DrawPolygon> getSubPolygons() { return subPolygons; }
	
	/**
	 * A hole ring: an ordered vertex list that is closed only when written as WKT.
	 */
	public class Ring2 {  // Holes
		
		private List<Vertex> vertices = new ArrayList<Vertex>();
		
		/**
		 * Writes "(x y,...,x0 y0)" by repeating the first vertex; (0,0),(1,0),(0,1) gives "(0.0
		 * 0.0,1.0 0.0,0.0 1.0,0.0 0.0)". The ring needs at least one vertex.
		 */
		public String toWkt() {
			String wkt = "(";
			for(int j= 0; j < vertices.size(); j++){
				wkt = wkt+Double.toString(vertices.get(j).x);
				wkt = wkt+" ";
				wkt = wkt+Double.toString(vertices.get(j).y);
				wkt = wkt+",";
			}	
			wkt = wkt+Double.toString(vertices.get(0).x);
			wkt = wkt+" ";
			wkt = wkt+Double.toString(vertices.get(0).y);			
			wkt = wkt+")";
			return wkt;
		}

		public void addVertex(Vertex v) {
			vertices.add(v);
		}

		/**
		 * Flattens to [x0, y0, x1, y1, ...]; a null vertex leaves its pair at 0.
		 */
		public double[] toCoordinates() {
			int num = vertices.size();
			double[] coord = new double[num * 2];
			for(int i=0; i < num && i < vertices.size(); i++){
				Vertex v = vertices.get(i);
				if(v != null) {
					coord[i*2] = v.x;
					coord[i*2+1] = v.y;
				}
			}
			return coord;
		}
	}
}
