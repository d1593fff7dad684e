/*
 * Base for a drawn shape: an ordered vertex list plus a ShapeRecord that caches the shape's
 * extent. Every vertex edit sets dirty, and updateBounds rebuilds the extent from the vertices on
 * the next intersects or expandBounds call. Subclasses supply the geometry tests and the
 * conversions.
 */
package com.garnovex.draw;

import android.graphics.Color;
import android.graphics.PointF;

import com.garnovex.control.MapViewport;
import com.garnovex.southshapelib.ShapeRecord;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;

import java.util.ArrayList;
import java.util.List;

public abstract class DrawObject {
	protected Point geometry=null;
	List<Vertex> vertices=new ArrayList<Vertex>();
	/**
	 * Extent cache; it stays null until the ShapeRecord constructor supplies it or updateBounds
	 * creates it, so getStyle needs one of those first.
	 */
	ShapeRecord bounds=null;
	public String label="";
	protected String name="";
	protected int id;
	protected int mode;
	/**
	 * Every vertex edit sets this so that updateBounds knows the cached extent is out of date.
	 */
	protected boolean dirty;
	
	public DrawObject(int id) {
		this.id = id;
		this.mode = -1;
		this.dirty = true;		
		this.bounds = null;
	}
	
	public DrawObject(ShapeRecord bounds){
		id = bounds.getId();		
		this.mode = -1;
		this.dirty = true;		
		this.bounds = bounds;
	}
	
	public int getStyle(){
		return bounds.getStyle();
	}
	
	public int hitVertex(PointF p1, PointF p2){
		if(Math.abs(p1.x - p2.x) < 20){
			p1.x -= 20;
			p2.x = p1.x + 40;
		}
		
		if(Math.abs(p1.y - p2.y) < 20){
			p1.y -= 20;
			p2.y = p1.y + 40;
		}
		
		double [] minx = new double[1];
		double [] maxx = new double[1];
		double [] miny = new double[1];
		double [] maxy = new double[1];

		MapViewport.getInstance().screenToWorldPoint(
				Math.min(p1.x, p2.x), Math.min(p1.y, p2.y), minx, miny);
		MapViewport.getInstance().screenToWorldPoint(
				Math.max(p1.x, p2.x), Math.max(p1.y, p2.y), maxx, maxy);

		for(int i = 0; i < vertices.size(); i ++){
			Vertex v = vertices.get(i);
			
			if(maxx[0] < v.x && minx[0] > v.x && miny[0] < v.y && maxy[0] > v.y)
				return i;
		}
		
		return -1;
	}

	public void setName(String tagName) {
		name = tagName;
	}

	public void setSelected(Boolean sel) {
	}
	
	public void addVertex(Vertex v){
		dirty = true;
		vertices.add(v);
	}
	
	public boolean intersects(double minX, double maxX, double minY, double maxY){
		if(!updateBounds())
			return false;

		if(bounds.getMaxX() < minX || bounds.getMinX() > maxX || bounds.getMaxY() < minY || bounds.getMinY() > maxY)
			return false;
				
		return true;
	}
	
	/**
	 * An index out of range gives null rather than throwing.
	 */
	public Vertex getVertex(int i){
		if(i < 0 || i >= getVertexCount())
			return null;
		return vertices.get(i);
	}

	public boolean setVertex(int index, Vertex v){
		if(index < 0 || index >= getVertexCount())
			return false;
		dirty = true;
		vertices.set(index, v);
		return true;
	}

	public abstract boolean matchesGeometry(Geometry geom);
	
	public abstract boolean fillCenter(double [] x, double [] y);
	
	/**
	 * When the flag is false the arrays are overwritten and the flag turns true; otherwise they
	 * are widened, so a stored 0..5 and a shape of 3..8 give 0..8. A shape without bounds leaves
	 * both unchanged.
	 */
	public boolean expandBounds(double [] minx, double [] maxx, double [] miny, double [] maxy, boolean empty){
		if(!updateBounds())
			return empty;

		if(!empty){
			minx[0] = bounds.getMinX();
			maxx[0] =bounds.getMaxX();
			miny[0] =bounds.getMinY();
			maxy[0] = bounds.getMaxY();
			empty = true;
		}else{
			minx[0] = Math.min(minx[0], bounds.getMinX());
			maxx[0] = Math.max(maxx[0], bounds.getMaxX());
			miny[0] = Math.min(miny[0], bounds.getMinY());
			maxy[0] = Math.max(maxy[0], bounds.getMaxY());
		}

		return empty;
	}

	public int getMode() {
		return mode;
	}

	public void setLabel(String text) {
		this.label = text;
	}

	public boolean removeVertex(int i){
		if(i < 0 || i >= getVertexCount())
			return false;
		dirty = true;
		vertices.remove(i);
		return true;
	}
	/**
	 * Unlike setVertex and removeVertex this has no range check, so an index past the end throws
	 * as List.add does.
	 */
	public boolean insertVertex(int i, Vertex v){
		dirty = true;
		vertices.add(i, v);
		return true;
	}

	public abstract boolean fillFirstPoint(double[] x, double[] y);

	public int getId(){
		return id;
	}

	public void updateVertex(int index, Vertex vertex) {
		
	}

	public int getVertexCount(){
		return vertices.size();
	}

	public void reset() {
		name = "";
		vertices.clear();
	}

	public void clearVertices() {
		vertices.clear();
	}

	public String getName(){
		return name;
	}

	/**
	 * Interleaves x and y, so three vertices give six values; a null vertex leaves its two slots
	 * at 0.
	 */
	public double[] toCoordinateArray() {
		double[] ary = new double[2 * vertices.size()];
		
		for(int i = 0; i < vertices.size() && i < vertices.size(); i ++){
			Vertex v = vertices.get(i);
			if(null != v){
				ary[2 * i] = v.x;
				ary[2 * i + 1] = v.y;
			}
		}
		return ary;
	}

	public abstract boolean isValid();

	/**
	 * Recomputes only for records with a negative id, like the one created here; a record given to
	 * the constructor with a non-negative id keeps its stored extent. Returns false only when a
	 * recompute is due but there are no vertices.
	 */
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
				
				if(i == 0){
					minx = v.x;
					miny = v.y;
					maxy = miny; maxx = minx;
				}else{
					minx = Math.min(minx, v.x);
					maxx = Math.max(maxx, v.x);
					miny = Math.min(miny, v.y);
					maxy = Math.max(maxy, v.y);
				}
			}
			
			// The values are narrowed to float for the ShapeRecord, so very large coordinates lose
			// precision.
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

	public abstract Geometry toGeometry();

	public List<Vertex> getVertices() {
		return vertices;
	}

	public String getLabel() {
		return label;
	}
}
