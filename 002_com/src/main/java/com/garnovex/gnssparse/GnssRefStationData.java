/*
 * A plain value holder for a reference station, which CGnssParseManage builds from a $PSIC,BSI
 * output and hands to the listener.
 */
package com.garnovex.gnssparse;

/**
 * The reference (base) station the corrections come from.
 */
public class GnssRefStationData {
    /**
     * -1 until setId is called, so a station whose id was never set can be told apart.
     */
    private int id = -1;
    private double latitude, longitude, altitude;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public double getAltitude() { return altitude; }
    public void setAltitude(double altitude) { this.altitude = altitude; }
}
