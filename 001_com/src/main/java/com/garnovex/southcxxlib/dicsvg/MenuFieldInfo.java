package com.garnovex.southcxxlib.dicsvg;

/** Details of a MENU field: the top entries of its tree and its default, filled by {@link FieldList#fillMenuInfo}. */
public class MenuFieldInfo {
    MenuNode root = new MenuNode("");
    String defaultValue = "";

    public int getChildCount() {
        return root.getChildCount();
    }

    public MenuNode getChild(int index) {
        return root.getChild(index);
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
