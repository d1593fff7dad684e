/*
 * Wraps one CheckBox in a vertical LinearLayout, where it spans the full width at its own height;
 * the box is held only in a private field.
 */
package com.garnovex.customwidget;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;

public class CheckBoxWidget extends LinearLayout {

    private CheckBox checkBox;

    public CheckBoxWidget(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);

        checkBox = new CheckBox(context);
        LayoutParams textParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(checkBox, textParam);
    }
}
