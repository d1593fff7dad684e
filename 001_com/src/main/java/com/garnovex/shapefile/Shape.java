/*
 * Holds one geometry as a list of points and a list of part start indices, tagged with an integer
 * type code, with its own field list and bounding box. Points can be added or replaced at any
 * time. The bounds are not updated by addPoint or setPoints, so computeBounds has to be called
 * after the points change.
 */
package com.garnovex.shapefile;

import java.util.ArrayList;
import java.util.Collection;

public class Shape {

    private ArrayList<Point2> points = new ArrayList<Point2>();
    private ArrayList<Integer> parts = new ArrayList<Integer>();

    private RecordFieldList fieldList = new RecordFieldList();
    private BoundingBox2 bounds = new BoundingBox2();

    private int shapeType;

    public Shape() {
        shapeType = 0;
        // The default shape starts with a single part beginning at point 0.
        parts.add(new Integer(0));
    }

    public Shape(int type)
    {
        shapeType = type;
        // Type 1 gets no initial part entry, so getNumParts returns 0 and getPartStart(0) throws.
        // Every other type starts with one part at index 0.
        if(shapeType != 1)
        {
            parts.add(new Integer(0));
        }
    }

    public Point2 getPoint(int index)
    {
        return points.get(index);
    }

    public ArrayList<Point2> getPoints()
    {
        return points;
    }

    public void addPoint(Point2 point)
    {
        points.add(point);
    }

    public void setPoints(Collection<Point2> newPoints)
    {
        // The passed collection is copied into a new list, so later changes to that collection do
        // not affect this shape.
        points = new ArrayList<Point2>(newPoints);
    }

    public int getShapeType()
    {
        return shapeType;
    }

    public int getPartStart(int index)
    {
        return parts.get(index).intValue();
    }

    public RecordFieldList getFieldList()
    {
        return fieldList;
    }

    public BoundingBox2 getBounds()
    {
        return bounds;
    }

    public int getNumPoints(){
        return points.size();
    }

    public int getNumParts()
    {
        return parts.size();
    }

    public void computeBounds()
    {
        // bounds are only computed for shape types 0, 3, 5 and 8
        switch(shapeType){
            case 0:
            case 3:
            case 5:
            case 8:
                // The box is seeded from the first point, so earlier bounds values play no part.
                // With no points, the box is left as it was. For example, points (1,5) and (3,2)
                // give min (1,2) and max (3,5).
                if(getNumPoints() > 0)
                {
                    Point2 first = getPoint(0);
                    bounds.setMinX(first.getX());
                    bounds.setMaxX(first.getX());
                    bounds.setMinY(first.getY());
                    bounds.setMaxY(first.getY());
                }

                for(int i=0; i < getPoints().size(); i++)
                {

                    Point2 point = getPoint(i);
                    if(bounds.getMinX() > point.getX())
                        bounds.setMinX(point.getX());
                    if(bounds.getMaxX()< point.getX())
                        bounds.setMaxX(point.getX());
                    if(bounds.getMinY() > point.getY())
                        bounds.setMinY(point.getY());
                    if(!(bounds.getMaxY() >= point.getY()))
                        bounds.setMaxY(point.getY());
                }
                break;
            default:
                return;
        }
    }
}
