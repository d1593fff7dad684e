/*
 * A circle marker with an x set here, a y passed to BaseEntry, a radius, a colour and an alpha. It
 * can also own ArrowEntry objects attached to it.
 */
package com.github.mikephil.charting.wchart;

import android.graphics.Color;

import com.github.mikephil.charting.data.BaseEntry;

import java.util.ArrayList;
import java.util.Arrays;

public class CircleEntry extends BaseEntry {
    /** 圆点X坐标 */
    private float x = 0;
    private int color;
    private int alpha = 250;

    private float radius;

    private ArrayList<ArrowEntry> arrowEntries;

    /**
     * Leaves colour and radius at 0 and the arrow list null.
     */
    public CircleEntry() {

    }

    public CircleEntry(float x, float y, float radius) {
        super(y);
        this.x = x;
        this.color = Color.BLUE;
        this.radius = radius;
        this.alpha = 250;
    }

    public CircleEntry(float x, float y, float radius, int color) {
        super(y);
        this.x = x;
        this.color = color;
        this.radius = radius;
        this.alpha = 250;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /**
     * Creates the list on first use, then appends in the given order; duplicates are kept.
     */
    public void addArrow(ArrowEntry... entrys){
        if(arrowEntries == null){
            arrowEntries = new ArrayList<>();
        }
        arrowEntries.addAll(Arrays.asList(entrys));
    }

    /**
     * Null until addArrow is first called; returns the live list, so callers' changes show here.
     */
    public ArrayList<ArrowEntry> getArrowEntries(){
        return arrowEntries;
    }
}
