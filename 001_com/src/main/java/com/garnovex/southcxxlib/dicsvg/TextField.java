/*
 * Holds the settings of a TEXT field: name, length, required flag, order, linked field, increment
 * and default value. A default of null means the field has none, and the getters keep that apart
 * from an empty default.
 */
package com.garnovex.southcxxlib.dicsvg;

/** Details of a TEXT field: filled by {@link FieldList#readTextField}, or set and given to {@link FieldList#addField}. */
public class TextField {
    String name = "";
    /**
     * Defaults to 30 when no length is set.
     */
    int length = 30;
    boolean required;
    int order;
    String linkedField = "";
    int increment;
    /**
     * null means no default: hasDefaultValue returns false for it, while getDefaultValue returns
     * "" for both null and an empty default.
     */
    String defaultValue;

    public void setName(String name) {
        this.name = name;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setIncrement(int increment) {
        this.increment = increment;
    }

    public String getLinkedField() {
        return linkedField;
    }

    public int getIncrement() {
        return increment;
    }

    public boolean hasDefaultValue() {
        return defaultValue != null;
    }

    public String getDefaultValue() {
        return defaultValue == null ? "" : defaultValue;
    }
}
