package com.garnovex.gnssparse;

/**
 * A satellite seen only (VISIBLE) or used in the solution (RESOLVE).
 */
public enum GnssSateStatus {
    SATSTA_VISIBLE, SATSTA_RESOLVE;

    public int swigValue() {
        return ordinal();
    }

    public static GnssSateStatus swigToEnum(int value) {
        return value == 1 ? SATSTA_RESOLVE : SATSTA_VISIBLE;
    }
}
