package com.garnovex.southcxxlib.dicsvg;

/** Links a point record to a feature, for {@link SvgDocument#addRecord}. */
public class SvgRecord {
    int layer;
    int feature;
    int point;

    public void setLayer(short layer) {
        this.layer = layer;
    }

    public void setFeature(int feature) {
        this.feature = feature;
    }

    public void setPoint(int point) {
        this.point = point;
    }
}
