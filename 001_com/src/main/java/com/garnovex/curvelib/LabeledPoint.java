package com.garnovex.curvelib;

/** A plane position with the text drawn beside it. */
public class LabeledPoint extends PlanePoint {
    private final String label;

    LabeledPoint(double x, double y, String label) {
        super(x, y);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
