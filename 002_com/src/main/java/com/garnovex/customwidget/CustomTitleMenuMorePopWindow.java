package com.garnovex.customwidget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.garnovex.southgnssserver.R;

/**
 * The "more" menu under the GNSS information screen's title. Its rows call the screen's
 * OnTitleMoreWindowClickItem(View) (android:onClick of the layout).
 */
public class CustomTitleMenuMorePopWindow extends PopupWindow {

    public CustomTitleMenuMorePopWindow(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.custom_title_menu_more, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(0xF0303030));
        setOutsideTouchable(true);
    }
}
