package com.garnovex.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * On/off switch of the settings screens. A tap asks for the other state and reports it through
 * OnChangedListener; setChecked from code does not report unless asked to. With dragging not
 * allowed the tap only reports, and the listener decides the state.
 */
public class UISwitch extends CheckBox {

    public interface OnChangedListener {
        void onChanged(boolean checkState);
    }

    private OnChangedListener listener;
    private boolean allowDragging = true;

    public UISwitch(Context context) {
        super(context);
    }

    public UISwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    public void setAllowDragging(boolean allowDragging) {
        this.allowDragging = allowDragging;
    }

    public void setChecked(boolean checked, boolean notify) {
        setChecked(checked);
        if (notify && listener != null) listener.onChanged(checked);
    }

    @Override
    public void toggle() {
        boolean wanted = !isChecked();
        if (allowDragging) setChecked(wanted);
        if (listener != null) listener.onChanged(wanted);
    }
}
