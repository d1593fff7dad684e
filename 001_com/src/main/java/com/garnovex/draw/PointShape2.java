/*
 * Point shape, valid only with exactly one vertex, tested against a selection geometry through a
 * JTS point built from that vertex. Its updateBounds replaces the base version. Over the two named
 * base maps, it measures renderable GeoPoint2 vertices at their converted map position in grid
 * coordinates instead of their stored x and y.
 */
package com.garnovex.draw;

import android.graphics.Color;

import com.garnovex.fileimport.MapCoordConverter;
import com.garnovex.project.ProjectManager;
import com.garnovex.southshapelib.ShapeRecord;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

public class PointShape2 extends DrawObject {

	public PointShape2(int id) {
		super(id);
		this.mode = 0;
	}

	public PointShape2(ShapeRecord bounds) {
		super(bounds);
		this.mode = 0;
	}

	@Override
	public boolean matchesGeometry(Geometry geom) {
		// Anything but a single vertex never matches; this check also keeps toGeometry from
		// reading an empty list.
		if(vertices.size() != 1)
			return false;

		Geometry g = toGeometry();
		if(g == null)
			return false;
		
		// Tests the stored vertex x and y, not the converted position that updateBounds may use.
		if(geom.intersects(g)){
			return true;
		}
		
		return false;
	}

	@Override
	public boolean fillCenter(double[] x, double[] y) {
		//noop:
		return false;
	}

	@Override
	public boolean fillFirstPoint(double[] x, double[] y) {
		// Fails unless exactly one vertex exists, leaving the arrays untouched.
		if(vertices.size() != 1)
			return false;

		x[0] = vertices.get(0).x;
		y[0] = vertices.get(0).y;
		
		return true;
	}

	@Override
	public boolean isValid() {
		
		return vertices.size() == 1;
	}
	
	@Override
	protected boolean updateBounds() {
		if(bounds == null){
			bounds = new ShapeRecord();
			bounds.setId(-1);
			bounds.setColor(Color.BLACK);
		}
		if(dirty && bounds.getId() < 0){
			if(vertices.size() <= 0)
				return false;
			
			geometry = null;
			
			double minx = 0, maxx = 0, miny = 0, maxy = 0;
			//calc bounds:
			for(int i = 0; i < vertices.size(); i ++){
				Vertex v = vertices.get(i);
				
				// Google base maps: vertices with map coordinates are converted before use
				if(i == 0){
					// mapType is compared with equals, so whenever a GeoPoint2 is measured the
					// base layer and its defaultName must be non-null.
					if(v instanceof GeoPoint2 && (LayerManager.getInstance().getBaseLayer().defaultName.equals("GoogleVectorMap")||
							LayerManager.getInstance().getBaseLayer().defaultName.equals("GoogleImageMap"))
							&& MapCoordConverter.isRenderable((GeoPoint2) v)){
						GeoPoint2 point = (GeoPoint2) v;
						
						// The stored mapX and mapY go through the converter and then
						// geodeticToGrid; the grid x and y start the extent, and gridZ is ignored.
						double[] mapCoords = MapCoordConverter.getMapCoordinates( point.mapX , point.mapY);
						double [] gridX = new double[1];
						double [] gridY = new double[1];
						double [] gridZ = new double[1];
						ProjectManager.getInstance().getCoordTransform().geodeticToGrid( mapCoords[0], mapCoords[1], 0, gridX, gridY, gridZ);
						minx = gridX[0];
						miny = gridY[0];
					}else{
						minx = v.x;
						miny = v.y;
					}
					
					maxy = miny; maxx = minx;
				}else{
					// Applies the same conversion as for the first vertex, but widens the running
					// extent instead of starting it.
					if(v instanceof GeoPoint2 && (LayerManager.getInstance().getBaseLayer().defaultName.equals("GoogleVectorMap")||
							LayerManager.getInstance().getBaseLayer().defaultName.equals("GoogleImageMap"))
							&& MapCoordConverter.isRenderable((GeoPoint2) v)){
						GeoPoint2 point = (GeoPoint2) v;
						
						double[] mapCoords = MapCoordConverter.getMapCoordinates( point.mapX , point.mapY);
						double [] gridX = new double[1];
						double [] gridY = new double[1];
						double [] gridZ = new double[1];
						ProjectManager.getInstance().getCoordTransform().geodeticToGrid( mapCoords[0], mapCoords[1], 0, gridX, gridY, gridZ);
						minx = Math.min(minx, gridX[0]);
						maxx = Math.max(maxx, gridX[0]);
						miny = Math.min(miny, gridY[0]);
						maxy = Math.max(maxy, gridY[0]);
					}else{
						minx = Math.min(minx, v.x);
						maxx = Math.max(maxx, v.x);
						miny = Math.min(miny, v.y);
						maxy = Math.max(maxy, v.y);
					}

				}
			}
			
			dirty = false;
			bounds.setMinX((float) minx);//minx
			bounds.setMaxX((float) maxx);//maxx
			bounds.setMinY((float) miny);//miny
			bounds.setMaxY((float) maxy);//maxy
			return true;
		}
		dirty = true;
		return true;
	}

	@Override
	public Geometry toGeometry() {
		// Builds WKT text for the first vertex and parses it; it throws on an empty vertex list
		// and returns null only when parsing fails.
		GeometryFactory fact = new GeometryFactory();
		WKTReader reader = new WKTReader(fact);

		// create point
		String wkt = "POINT (" + Double.toString(vertices.get(0).x);
		wkt += " ";
		wkt += Double.toString(vertices.get(0).y);
		wkt += ")";
		Geometry geom = null;
		try {
			geom = reader.read(wkt);
		} catch (ParseException e) {
			return null;
		}
		
		return geom;
	}

}
