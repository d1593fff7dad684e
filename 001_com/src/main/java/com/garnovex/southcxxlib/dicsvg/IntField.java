package com.garnovex.southcxxlib.dicsvg;

/** Details of an INT32 field, filled by {@link FieldList#readIntField}. */
public class IntField {
    int increment;
    String defaultValue;

    public int getIncrement() {
        return increment;
    }

    public boolean hasDefaultValue() {
        return defaultValue != null;
    }

    public int getDefaultValue() {
        return defaultValue == null ? 0 : Integer.parseInt(defaultValue);
    }
}
