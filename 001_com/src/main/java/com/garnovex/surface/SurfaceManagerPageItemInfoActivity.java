package com.garnovex.surface;

import android.content.Intent;
import android.os.Bundle;

import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;

/**
 * One feature's attributes, opened by a tap on the map and from the feature manager with the
 * feature's layer ("SurfaceFeatureCurrentEntityIndex") and record ("SurfaceFeatureCurrentSelectIndex").
 * It is the attribute screen of SurfaceManagerPageSaveActivity: its result tells whether the
 * values were saved.
 */
public class SurfaceManagerPageItemInfoActivity extends SurfaceManagerPageSaveActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        intent.putExtra(ControlDataSourceGlobalUtil.surfaceSaveEntityIndexKey, intent.getIntExtra("SurfaceFeatureCurrentEntityIndex", -1));
        intent.putExtra(ControlDataSourceGlobalUtil.surfaceSaveRecordIndexKey, intent.getIntExtra("SurfaceFeatureCurrentSelectIndex", -1));
        intent.putExtra(ControlDataSourceGlobalUtil.surfaceSaveOrAttributeKey, 1);
        super.onCreate(savedInstanceState);
    }
}
