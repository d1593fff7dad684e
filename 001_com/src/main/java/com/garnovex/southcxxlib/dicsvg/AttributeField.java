package com.garnovex.southcxxlib.dicsvg;

import java.util.LinkedHashMap;
import java.util.Map;

/** One field of a layer's schema: name, style and the properties given in the .gdd "field" line. */
public class AttributeField {
    String name;
    DicAttributeType style;
    final Map<String, String> props = new LinkedHashMap<>();

    AttributeField(String name, DicAttributeType style) {
        this.name = name;
        this.style = style;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DicAttributeType getStyle() {
        return style;
    }

    /** 2 = read-only, 1 = shown only. */
    public int getAccess() {
        return getInt("access", 0);
    }

    public String getLabel() {
        return get("label", name);
    }

    /** The position value that fills the field ("B", "L", "H", "N", "E", "h"), "" none. */
    public String getSpecialType() {
        return get("linked", "");
    }

    String get(String key, String def) {
        String v = props.get(key);
        return v == null ? def : v;
    }

    int getInt(String key, int def) {
        String v = props.get(key);
        return v == null || v.isEmpty() ? def : Integer.parseInt(v);
    }

    double getDouble(String key, double def) {
        String v = props.get(key);
        return v == null || v.isEmpty() ? def : Double.parseDouble(v);
    }
}
