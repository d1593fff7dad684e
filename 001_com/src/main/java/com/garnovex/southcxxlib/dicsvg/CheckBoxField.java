package com.garnovex.southcxxlib.dicsvg;

/** Details of a CHECK_BOX field (value "1" or "0"), filled by {@link FieldList#readCheckBoxField}. */
public class CheckBoxField {
    boolean defaultChecked;

    public boolean isDefaultChecked() {
        return defaultChecked;
    }
}
