package com.garnovex.gnssparse;

/**
 * The satellites in view at one epoch.
 */
public class GnssSateInfoList {
    private final VectorGnssSateInfo sateInfoList = new VectorGnssSateInfo();

    public int getSatInView() { return sateInfoList.size(); }
    public VectorGnssSateInfo getSateInfoList() { return sateInfoList; }
}
