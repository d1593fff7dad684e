/*
 * Holds one point of a line in two coordinate sets, planar grid values (north, east, height) and
 * geodetic ones (latitude, longitude, altitude), plus a name and a code. Factories fill both sets
 * either from a screen position, going through the map viewport and the project's coordinate
 * transform, or from a current fix object. copy and copyFrom duplicate all eight fields.
 */
package com.garnovex.bean;

import com.garnovex.control.ActivationConfig;
import com.garnovex.control.MapViewport;
import com.garnovex.project.ProjectManager;

import java.io.Serializable;

public class DetailLinePoint implements Serializable {
    /**
     * Planar grid coordinates; a new point starts at zero for every coordinate, with an empty name
     * and code.
     */
    private double east;
    private double north;
    private double high;
    private double latitude;
    private double longitude;
    private double altitude;
    private String pointName = "";
    private String pointCode = "";

    // 由屏幕坐标计算平面坐标和经纬度
    public static DetailLinePoint fromCoordinates(float x, float y){
        final DetailLinePoint calcPoint = new DetailLinePoint();
        // One-element arrays act as output parameters; each call writes its result into index 0.
        double[] out_north = new double[1];
        double[] out_east = new double[1];
        MapViewport.getInstance().screenToWorldPoint(x, y, out_north, out_east);
        calcPoint.setNorth(out_north[0]);
        calcPoint.setEast(out_east[0]);
        calcPoint.setHigh(0);

        double[] out_latitude = new double[1];
        double[] out_longitude = new double[1];
        double[] out_altitude = new double[1];
        // The grid height passed in is 0, matching setHigh(0) above, so the stored altitude is the
        // one for zero grid height.
        ProjectManager.getInstance().getCoordTransform().gridToGeodetic(out_north[0], out_east[0], 0, out_latitude, out_longitude, out_altitude);
        calcPoint.setLatitude(out_latitude[0]);
        calcPoint.setLongitude(out_longitude[0]);
        calcPoint.setAltitude(out_altitude[0]);

        return calcPoint;
    }

    /**
     * Returns a new point carrying all eight of p's fields.
     */
    public static DetailLinePoint copy(DetailLinePoint p) {
        DetailLinePoint ret = new DetailLinePoint();
        ret.pointName = p.pointName;
        ret.pointCode = p.getPointCode();
        ret.east = p.east;
        ret.north = p.north;
        ret.high = p.high;
        ret.latitude = p.latitude;
        ret.longitude = p.longitude;
        ret.altitude = p.altitude;

        return ret;
    }

    // 由外部点对象的坐标创建点
    public static DetailLinePoint fromCurrentFix(ActivationConfig p) {
        // Latitude, longitude and altitude are taken as given, not recomputed from the projected
        // values.
        DetailLinePoint ret = new DetailLinePoint();
        ret.setLatitude(p.getLatitude());
        ret.setLongitude(p.getLongitude());
        ret.setAltitude(p.getAltitude());

        // Projected X is stored as north and projected Y as east.
        ret.setNorth(p.getProjectedX());
        ret.setEast(p.getProjectedY());
        // The height is kept at full double precision.
        ret.setHigh(p.getProjectedZ());

        return ret;
    }

    public DetailLinePoint() {

    }

    public double getEast() {
        return east;
    }

    public void setEast(double east) {
        this.east = east;
    }

    public void setPointName(String n) {
        this.pointName = n;
    }
    public double getNorth() {
        return north;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    /**
     * Overwrites all eight fields of this existing point in place, so every reference to it sees
     * the new values, unlike copy, which returns a new object.
     */
    public void copyFrom(DetailLinePoint v) {
        this.east = v.east;
        this.north = v.north;
        this.high = v.high;
        this.latitude = v.latitude;
        this.longitude = v.longitude;
        this.altitude = v.altitude;
        this.pointCode = v.pointCode;
        this.pointName = v.pointName;
    }

    public void setPointCode(String code) {
        this.pointCode = code;
    }
    public double getAltitude() {
        return altitude;
    }

    public void setNorth(double north) {
        this.north = north;
    }

    public double getHigh() {
        return high;
    }

    public void setHigh(double high) {
        this.high = high;
    }

    public String getPointName() {
        return pointName;
    }

    public void setLatitude(double lat) {
        this.latitude = lat;
    }

    public String getPointCode() {
        return pointCode;
    }

    public void setLongitude(double lon) {
        this.longitude = lon;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
