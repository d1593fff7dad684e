package com.garnovex.southcxxlib.dicsvg;

import java.util.ArrayList;
import java.util.List;

/** Details of a MUL_CHECK_BOX field: its options and default, filled by {@link FieldList#fillOptionInfo}. */
public class OptionInfo {
    final List<String> items = new ArrayList<>();
    String defaultValue = "";

    public int getItemCount() {
        return items.size();
    }

    public String getItem(int index) {
        return items.get(index);
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
