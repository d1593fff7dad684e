/*
 * Describes one stake line by its start and end North/East coordinates, the chainage of its start,
 * a name and a staked flag. Length and azimuth are not stored; each call derives them from the two
 * end points. The package's stake file code uses set to copy a line into or out of its list, so
 * callers and the list keep separate objects.
 */
package com.garnovex.curvelib;

/** A stake line from a start to an end point, with the mileage of its start. */
public class CurvePoint2 {
    String name = "";
    double startMileage, startNorth, startEast, endNorth, endEast;
    boolean staked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getStartMileage() {
        return startMileage;
    }

    public void setStartMileage(double startMileage) {
        this.startMileage = startMileage;
    }

    public double getStartNorth() {
        return startNorth;
    }

    public void setStartNorth(double startNorth) {
        this.startNorth = startNorth;
    }

    public double getStartEast() {
        return startEast;
    }

    public void setStartEast(double startEast) {
        this.startEast = startEast;
    }

    public double getEndNorth() {
        return endNorth;
    }

    public void setEndNorth(double endNorth) {
        this.endNorth = endNorth;
    }

    public double getEndEast() {
        return endEast;
    }

    public void setEndEast(double endEast) {
        this.endEast = endEast;
    }

    /**
     * Straight-line distance between the ends: (0,0) to (3,4) gives 5; equal ends give 0.
     */
    public double getLength() {
        return Math.hypot(endNorth - startNorth, endEast - startEast);
    }

    /** Azimuth from start to end, decimal degrees clockwise from North. */
    public double getAzimuth() {
        // From (0,0) to (0,10), due East, this gives 90; equal ends give atan2(0,0), so 0.
        return Geo.azimuth(startNorth, startEast, endNorth, endEast);
    }

    public boolean isStaked() {
        return staked;
    }

    /**
     * Copies every field, the staked flag included.
     */
    void set(CurvePoint2 p) {
        name = p.name;
        startMileage = p.startMileage;
        startNorth = p.startNorth;
        startEast = p.startEast;
        endNorth = p.endNorth;
        endEast = p.endEast;
        staked = p.staked;
    }
}
