/*
 * Maps solution types to GGA quality numbers and back.
 */
package com.garnovex.gnssparse;

/**
 * Solution type of a fix; swigValue is the GGA quality indicator.
 */
public enum GnssSolutionType {
    ST_INVALID_FIX(0), ST_GPS_FIX(1), ST_DGPS_FIX(2), ST_RTK_FIX(4), ST_FRTK_FIX(5),
    ST_FIXEDPOS_FIX(7), ST_RTX_FIX(8);

    private final int value;

    GnssSolutionType(int value) {
        this.value = value;
    }

    public int swigValue() {
        return value;
    }

    /**
     * Searches all seven constants; a code with no constant, such as 3 or 6, yields
     * ST_INVALID_FIX.
     */
    public static GnssSolutionType swigToEnum(int value) {
        for (GnssSolutionType type : values()) {
            if (type.value == value)
                return type;
        }
        return ST_INVALID_FIX;
    }
}
