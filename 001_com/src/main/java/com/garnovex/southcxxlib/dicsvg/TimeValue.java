/*
 * A time of day as four ints: hour, minute, second and millisecond. Setters store any int without
 * a range check, and millisecond can be read only inside the package.
 */
package com.garnovex.southcxxlib.dicsvg;

/** A time of day. */
public class TimeValue {
    int hour;
    int minute;
    int second;
    int millisecond;

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getSecond() {
        return second;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public void setMillisecond(int millisecond) {
        this.millisecond = millisecond;
    }
}
