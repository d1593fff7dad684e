/*
 * Mutable record of one named item with its unit, value, rank, tolerance and count. The numbers
 * start at zero and the strings at null until their setters run.
 */
package com.garnovex.config;

public class Item {
    private String name;
    private String unit;
    private double value = 0.0;
    private int rank = 0;
    private double tolerance = 0.0;
    /**
     * Plain int with no range check; setCount stores any value as given.
     */
    private int count = 0;

    public String getName() {
        return name;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getValue() {
        return value;
    }

    public void setTolerance(double tolerance) {
        this.tolerance = tolerance;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }


    public double getTolerance() {
        return tolerance;
    }

    public int getCount() {
        return count;

    }

}
