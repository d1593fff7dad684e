package com.garnovex.curvelib;

import java.util.ArrayList;

/** The indexes of the road points chosen by RoadFile.loadCurveData, in chainage order. */
public class CurveData {
    final ArrayList<Integer> indexes = new ArrayList<Integer>();

    public int getPointCount() {
        return indexes.size();
    }

    /** The road point index (for RoadFile.getPoint) of the i-th chosen point. */
    public int getPointIndex(int i) {
        return indexes.get(i);
    }
}
