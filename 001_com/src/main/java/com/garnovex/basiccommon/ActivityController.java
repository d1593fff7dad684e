/*
 * Abstract base for Activity-bound controllers that receive point records and activity results,
 * sharing one static active instance.
 */
package com.garnovex.basiccommon;

import android.app.Activity;
import android.content.Intent;

import com.garnovex.southcxxlib.dicsvg.PointRecord;

public abstract class ActivityController {
    protected int mode = -1;
    protected PointRecord point = null;

    protected Activity activity = null;

    public ActivityController(Activity activity) {
        this.activity = activity;
    }

    private static ActivityController activeInstance;

    public abstract void onPointReceived(PointRecord data);

    public abstract void onResult(boolean renewData, Intent newData);

    /**
     * Swaps in newInstance only if none is active or it is non-null with a different mode;
     * otherwise the existing instance is kept and returned.
     */
    public static ActivityController setActiveInstance(ActivityController newInstance) {
        if (activeInstance == null || (newInstance != null && activeInstance.mode != newInstance.mode)) {
            activeInstance = newInstance;
        }
        return activeInstance;
    }
}
