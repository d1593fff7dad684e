package com.zallerel.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

/** The scrolling value picker of the receiver manager's dialogs (the platform's NumberPicker). */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
