/*
 * Holds a year, month and day as plain fields; the setters store any values without range checks,
 * and getDay widens the short day to int.
 */
package com.garnovex.southcxxlib.dicsvg;

/** A calendar date. */
public class DateValue {
    int year;
    short month;
    short day;

    public int getYear() {
        return year;
    }

    public short getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(short month) {
        this.month = month;
    }

    public void setDay(short day) {
        this.day = day;
    }
}
