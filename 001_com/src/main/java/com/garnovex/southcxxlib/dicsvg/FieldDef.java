package com.garnovex.southcxxlib.dicsvg;

/** Details of a DOUBLE field, filled by {@link FieldList#fillFieldDef}. */
public class FieldDef {
    int decimals;
    String linkedField = "";
    double increment;
    String defaultValue;

    public int getDecimalPlaces() {
        return decimals;
    }

    /** "B", "L", "H", "N", "E", "h": the value comes from the live position; "" none. */
    public String getLinkedField() {
        return linkedField;
    }

    public double getIncrement() {
        return increment;
    }

    public boolean hasDefaultValue() {
        return defaultValue != null;
    }

    public double getDefaultValue() {
        return defaultValue == null ? 0 : Double.parseDouble(defaultValue);
    }
}
