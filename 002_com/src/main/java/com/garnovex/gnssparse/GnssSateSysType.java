package com.garnovex.gnssparse;

/**
 * Satellite system of a satellite; swigValue is the code the satellite lists carry.
 */
public enum GnssSateSysType {
    SATSYS_NULL, SATSYS_GPS, SATSYS_GLONASS, SATSYS_GALILEO, SATSYS_QZSS, SATSYS_BD, SATSYS_SBAS;

    public int swigValue() {
        return ordinal();
    }

    public static GnssSateSysType swigToEnum(int value) {
        return (value >= 0 && value < values().length) ? values()[value] : SATSYS_NULL;
    }
}
