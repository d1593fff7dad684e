package com.garnovex.southcxxlib.dicsvg;

/** Details of a TIME field (value "HH:mm:ss"), filled by {@link FieldList#fillTimeInfo}. */
public class TimeFieldInfo {
    int flags;

    public int getFlags() {
        return flags;
    }
}
