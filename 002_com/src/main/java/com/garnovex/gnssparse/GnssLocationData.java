/*
 * Holds one fix as package-private fields that CGnssParseManage writes directly; outside the
 * package the fix can only be read through the getters.
 */
package com.garnovex.gnssparse;

/**
 * One fix: WGS84 position (height above the ellipsoid), accuracy, DOPs, speed and course.
 */
public class GnssLocationData {
    double latitude, longitude, altitude;
    /**
     * hrms from a GST is the root of the squared latitude and longitude deviations, so deviations
     * of 0.3 and 0.4 give 0.5.
     */
    float hrms, vrms, velocity, azimuth;
    double pdop, hdop, vdop;
    /**
     * Age of the differential corrections, rounded to whole seconds.
     */
    int ageOfDiff;
    GnssDataTime datatime = new GnssDataTime();
    /**
     * Stays invalid until a GGA or PST sets the quality; any code swigToEnum does not know also
     * maps to invalid.
     */
    GnssSolutionType solutionType = GnssSolutionType.ST_INVALID_FIX;

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public double getAltitude() { return altitude; }
    public float getHrms() { return hrms; }
    public float getVrms() { return vrms; }
    public float getVelocity() { return velocity; }
    public float getAzimuth() { return azimuth; }
    public double getPdop() { return pdop; }
    public double getHdop() { return hdop; }
    public double getVdop() { return vdop; }
    public int getAgeOfDiff() { return ageOfDiff; }
    public GnssDataTime getDatatime() { return datatime; }
    public GnssSolutionType getSolutionType() { return solutionType; }
}
