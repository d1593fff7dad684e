package com.garnovex.curvelib;

import java.util.ArrayList;

/** Output list of plane positions. */
public class PointVector extends ArrayList<PlanePoint> {
}
