package com.garnovex.southcxxlib.dicsvg;

/** Details of a DATE field (value "yyyy-MM-dd"), filled by {@link FieldList#fillDateInfo}. */
public class DateInfo {
    int flags;

    public int getFlags() {
        return flags;
    }
}
