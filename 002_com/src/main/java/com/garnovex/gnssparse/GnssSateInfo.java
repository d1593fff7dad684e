/*
 * A mutable value holder that CGnssParseManage fills through its setters while it reads GSV or GSI
 * satellite lists.
 */
package com.garnovex.gnssparse;

/**
 * One satellite in view: PRN, position in the sky, signal strengths (dB-Hz) of up to three
 * frequencies, system and whether the solution uses it.
 */
public class GnssSateInfo {
    /**
     * As given by the sentence; together with type it forms the key of the parser's set of used
     * satellites.
     */
    private int prn;
    /**
     * Whole degrees; the parser truncates the decimal values it reads.
     */
    private int azimuth, elevation;
    private float snr1, snr2, snr3;
    /**
     * Starts as visible; for GSV lists the parser sets it from the satellites the GSA sentences
     * report, and for GSI from the output's own flag.
     */
    private GnssSateStatus status = GnssSateStatus.SATSTA_VISIBLE;
    /**
     * SATSYS_NULL until the parser assigns a system, and also when a GSI system code is outside
     * the enum's range.
     */
    private GnssSateSysType type = GnssSateSysType.SATSYS_NULL;

    public int getPrn() { return prn; }
    public void setPrn(int prn) { this.prn = prn; }
    public int getAzimuth() { return azimuth; }
    public void setAzimuth(int azimuth) { this.azimuth = azimuth; }
    public int getElevation() { return elevation; }
    public void setElevation(int elevation) { this.elevation = elevation; }
    public float getSnr1() { return snr1; }
    public void setSnr1(float snr1) { this.snr1 = snr1; }
    public float getSnr2() { return snr2; }
    public void setSnr2(float snr2) { this.snr2 = snr2; }
    public float getSnr3() { return snr3; }
    public void setSnr3(float snr3) { this.snr3 = snr3; }
    public GnssSateStatus getStatus() { return status; }
    public void setStatus(GnssSateStatus status) { this.status = status; }
    public GnssSateSysType getType() { return type; }
    public void setType(GnssSateSysType type) { this.type = type; }
}
