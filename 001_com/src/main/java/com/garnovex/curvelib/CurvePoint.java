package com.garnovex.curvelib;

/** A stake point: name, North, East, height; road points also carry mileage and azimuth. */
public class CurvePoint {
    String name = "";
    double north, east, height, mileage, azimuth;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getNorth() {
        return north;
    }

    public void setNorth(double north) {
        this.north = north;
    }

    public double getEast() {
        return east;
    }

    public void setEast(double east) {
        this.east = east;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    /** Road points: chainage of the point. */
    public double getMileage() {
        return mileage;
    }

    /** Road points: azimuth of the centre line at the point, decimal degrees. */
    public double getAzimuth() {
        return azimuth;
    }

    void set(CurvePoint p) {
        name = p.name;
        north = p.north;
        east = p.east;
        height = p.height;
        mileage = p.mileage;
        azimuth = p.azimuth;
    }
}
