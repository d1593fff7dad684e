package com.garnovex.curvelib;

/**
 * What a locate gives: the target's name, the distance, North and East differences (target less
 * position), azimuth from the position to the target, height difference (design less position),
 * and for lines and roads the mileage and signed offset (right positive) of the position.
 */
public class StakeoutResult {
    String name = "";
    int index = -1;
    double distance = 1e10, dx, dy, azimuth, dh, mileage, offset, angle, designHeight, shortMileage;

    public String getName() {
        return name;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getDx() {
        return dx;
    }

    public double getDy() {
        return dy;
    }

    public double getAzimuth() {
        return azimuth;
    }

    public double getDh() {
        return dh;
    }

    public double getMileage() {
        return mileage;
    }

    public double getOffset() {
        return offset;
    }

    /** Road: angle from the centre line's direction to the direction of the target, degrees. */
    public double getAngle() {
        return angle;
    }

    public double getDesignHeight() {
        return designHeight;
    }

    /** Road: chainage still to go, target chainage less the position's chainage. */
    public double getShortMileage() {
        return shortMileage;
    }

    void toTarget(double n, double e, double tn, double te) {
        dx = tn - n;
        dy = te - e;
        distance = Math.hypot(dx, dy);
        azimuth = Geo.azimuth(n, e, tn, te);
    }
}
