package com.garnovex.customwidget;

import android.graphics.drawable.Drawable;
import android.view.View;

/** One entry of an ActionPopupWindow: its id, title and icon. */
public class ActionItem {
    private final int actionId;
    private final String title;
    private final Drawable icon;
    private boolean sticky;
    private View.OnClickListener clickListener;

    public ActionItem(int actionId, String title, Drawable icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }

    public int getActionId() {
        return actionId;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    /** A sticky item leaves the popup open when it is tapped. */
    public boolean isSticky() {
        return sticky;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
