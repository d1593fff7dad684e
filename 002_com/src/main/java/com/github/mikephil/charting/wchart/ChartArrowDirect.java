/*
 * The four directions an ArrowEntry can point, each choosing one layout branch.
 */
package com.github.mikephil.charting.wchart;

/** 箭头指向的方向 */
public enum ChartArrowDirect {
    LEFT,
    TOP,
    RIGHT,
    BOTTOM
}
