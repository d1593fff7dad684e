/*
 * Holds one surveyed point's values in three fixed arrays (8 doubles, 18 floats, 26 ints), each
 * slot picked by a named index constant. write and read stream the arrays whole and in the order
 * d, f, n, so every record takes 8*8 + 18*4 + 26*4 = 240 bytes. Short values are widened into int
 * slots by their setters and cast back by their getters. Dates take three consecutive int slots
 * and times take four.
 */
package com.garnovex.southcxxlib.dicsvg;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * One surveyed point: grid north/east/height, geodetic latitude/longitude/altitude, a second
 * coordinate set (used when the kind is 1), antenna, solution and quality figures, local and UTC
 * date and time. The values sit in three arrays so the store writes and reads them in one loop.
 */
public class PointRecord {
    /**
     * Slots of d; each constant must be below d.length and belong to one value only.
     */
    private static final int NORTH = 0, EAST = 1, LAT = 2, LON = 3, X2 = 4, Y2 = 5, STATION = 6, TOTAL = 7;
    /**
     * Slots of f, numbered 0 to 17 to fill f exactly.
     */
    private static final int HEIGHT = 0, ALT = 1, H2 = 2, ANTENNA = 3, HRMS = 4, VRMS = 5, PDOP = 6, HDOP = 7,
            VDOP = 8, SIGMA_LAT = 9, SIGMA_LON = 10, SIGMA_H = 11, VEL_E = 12, VEL_N = 13, VEL_U = 14,
            TILT = 15, TILT_DIR = 16, SEGMENT = 17;
    /**
     * Slots of n. DATE covers 12 to 14, TIME 15 to 18, UTC_DATE 19 to 21 and UTC_TIME 22 to 25, so
     * n needs exactly 26 ints and a new scalar slot must stay below 12 or be placed after 25.
     */
    private static final int KIND = 0, SOLUTION = 1, SATS = 2, USED = 3, TRACKED = 4, EPOCHS = 5, RECORD_TYPE = 6,
            SAMPLES = 7, COORD_SOURCE = 8, FLAG = 9, CODE = 10, SOURCE = 11, DATE = 12, TIME = 15, UTC_DATE = 19,
            UTC_TIME = 22;
    /**
     * Changing any array length changes the record size and the byte layout, so streams written
     * with the old sizes no longer read back correctly.
     */
    private final double[] d = new double[8];
    private final float[] f = new float[18];
    private final int[] n = new int[26];

    /**
     * The order d, f, n must match read; values are written in big-endian form as DataOutput
     * defines.
     */
    void write(DataOutput out) throws IOException {
        for (double v : d) {
            out.writeDouble(v);
        }
        for (float v : f) {
            out.writeFloat(v);
        }
        for (int v : n) {
            out.writeInt(v);
        }
    }

    /**
     * Reads exactly as many values as write wrote. A stream that ends early throws an IOException,
     * and the slots read before that stay overwritten.
     */
    void read(DataInput in) throws IOException {
        for (int i = 0; i < d.length; i++) {
        d[i] = in.readDouble();
        }
        for (int i = 0; i < f.length; i++) {
        f[i] = in.readFloat();
        }
        for (int i = 0; i < n.length; i++) {
        n[i] = in.readInt();
        }
    }

    /**
     * Copies the values into this record's own arrays, so later edits to either record do not
     * affect the other.
     */
    void copyFrom(PointRecord other) {
        System.arraycopy(other.d, 0, d, 0, d.length);
        System.arraycopy(other.f, 0, f, 0, f.length);
        System.arraycopy(other.n, 0, n, 0, n.length);
    }

    public double getNorth() {
        return d[NORTH];
    }

    public void setNorthing(double v) {
        d[NORTH] = v;
    }

    public double getEast() {
        return d[EAST];
    }

    public void setEasting(double v) {
        d[EAST] = v;
    }

    public float getHeight() {
        return f[HEIGHT];
    }

    public void setHeight(float v) {
        f[HEIGHT] = v;
    }

    public double getLatitude() {
        return d[LAT];
    }

    public void setLatitude(double v) {
        d[LAT] = v;
    }

    public double getLongitude() {
        return d[LON];
    }

    public void setLongitude(double v) {
        d[LON] = v;
    }

    public float getAltitude() {
        return f[ALT];
    }

    public void setAltitude(float v) {
        f[ALT] = v;
    }

    public double getX2() {
        return d[X2];
    }

    public void setX2(double v) {
        d[X2] = v;
    }

    public double getY2() {
        return d[Y2];
    }

    public void setY2(double v) {
        d[Y2] = v;
    }

    public float getH2() {
        return f[H2];
    }

    public void setH2(float v) {
        f[H2] = v;
    }

    /** 1 when the second coordinate set is the one to use. */
    public int getKind() {
        return n[KIND];
    }

    public float getAntennaHeight() {
        return f[ANTENNA];
    }

    public void setAntennaHeight(float v) {
        f[ANTENNA] = v;
    }

    /**
     * The cast keeps only the low 16 bits: a slot holding 70000 comes back as 4464. Values set
     * through the short setter always round-trip.
     */
    public short getSolutionStatus() {
        return (short) n[SOLUTION];
    }

    public void setSolutionStatus(short v) {
        n[SOLUTION] = v;
    }

    public short getSatelliteCount() {
        return (short) n[SATS];
    }

    public void setSatelliteCount(short v) {
        n[SATS] = v;
    }

    public short getUsedSatelliteCount() {
        return (short) n[USED];
    }

    public void setUsedSatelliteCount(short v) {
        n[USED] = v;
    }

    public short getTrackedSatelliteCount() {
        return (short) n[TRACKED];
    }

    public void setTrackedSatelliteCount(short v) {
        n[TRACKED] = v;
    }

    public int getEpochCount() {
        return n[EPOCHS];
    }

    public float getHrms() {
        return f[HRMS];
    }

    public float getVrms() {
        return f[VRMS];
    }

    public float getPdop() {
        return f[PDOP];
    }

    public float getHdop() {
        return f[HDOP];
    }

    public float getVdop() {
        return f[VDOP];
    }

    public float getSigmaLatitude() {
        return f[SIGMA_LAT];
    }

    public void setSigmaLatitude(float v) {
        f[SIGMA_LAT] = v;
    }

    public float getSigmaLongitude() {
        return f[SIGMA_LON];
    }

    public void setSigmaLongitude(float v) {
        f[SIGMA_LON] = v;
    }

    public float getSigmaHeight() {
        return f[SIGMA_H];
    }

    public void setSigmaHeight(float v) {
        f[SIGMA_H] = v;
    }

    public float getVelocityEast() {
        return f[VEL_E];
    }

    public void setVelocityEast(float v) {
        f[VEL_E] = v;
    }

    public float getVelocityNorth() {
        return f[VEL_N];
    }

    public void setVelocityNorth(float v) {
        f[VEL_N] = v;
    }

    public float getVelocityUp() {
        return f[VEL_U];
    }

    public void setVelocityUp(float v) {
        f[VEL_U] = v;
    }

    public float getTiltAngle() {
        return f[TILT];
    }

    public float getTiltDirection() {
        return f[TILT_DIR];
    }

    public void setSegmentDistance(float v) {
        f[SEGMENT] = v;
    }

    public double getTotalDistance() {
        return d[TOTAL];
    }

    public void setTotalDistance(double v) {
        d[TOTAL] = v;
    }

    public void setStation(double v) {
        d[STATION] = v;
    }

    public void setRecordType(short v) {
        n[RECORD_TYPE] = v;
    }

    public void setSampleCount(short v) {
        n[SAMPLES] = v;
    }

    public void setCoordSource(short v) {
        n[COORD_SOURCE] = v;
    }

    public void setPointFlag(short v) {
        n[FLAG] = v;
    }

    public void setCode(short v) {
        n[CODE] = v;
    }

    public int getDataSource() {
        return n[SOURCE];
    }

    public void setDataSource(int v) {
        n[SOURCE] = v;
    }

    public DateValue getDate() {
        return date(DATE);
    }

    public void setLocalDate(DateValue v) {
        setDate(DATE, v);
    }

    public DateValue getUtcDate() {
        return date(UTC_DATE);
    }

    public void setUtcDate(DateValue v) {
        setDate(UTC_DATE, v);
    }

    public TimeValue getTime() {
        return time(TIME);
    }

    public void setLocalTime(TimeValue v) {
        setTime(TIME, v);
    }

    public TimeValue getUtcTime() {
        return time(UTC_TIME);
    }

    public void setUtcTime(TimeValue v) {
        setTime(UTC_TIME, v);
    }

    /**
     * Builds a new DateValue on each call, so changing the returned object leaves the record as it
     * was; month and day are narrowed to short.
     */
    private DateValue date(int at) {
        DateValue v = new DateValue();
        v.year = n[at];
        v.month = (short) n[at + 1];
        v.day = (short) n[at + 2];
        return v;
    }

    /**
     * Writes year, month and day into the slot and the two after it; at must be DATE or UTC_DATE.
     */
    private void setDate(int at, DateValue v) {
        n[at] = v.year;
        n[at + 1] = v.month;
        n[at + 2] = v.day;
    }

    /**
     * Reads hour, minute, second and millisecond from four consecutive slots into a new TimeValue.
     */
    private TimeValue time(int at) {
        TimeValue v = new TimeValue();
        v.hour = n[at];
        v.minute = n[at + 1];
        v.second = n[at + 2];
        v.millisecond = n[at + 3];
        return v;
    }

    /**
     * Writes the four parts in the same order that time reads them; at must be TIME or UTC_TIME.
     */
    private void setTime(int at, TimeValue v) {
        n[at] = v.hour;
        n[at + 1] = v.minute;
        n[at + 2] = v.second;
        n[at + 3] = v.millisecond;
    }
}
