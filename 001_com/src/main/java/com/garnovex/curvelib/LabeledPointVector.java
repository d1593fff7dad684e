package com.garnovex.curvelib;

import java.util.ArrayList;

/** Output list of labelled positions. */
public class LabeledPointVector extends ArrayList<LabeledPoint> {
}
