/*
 * Edits the three correction offsets stored under CorrectParamsArray: slot 0 north, slot 1 east,
 * slot 2 height. Values are shown and stored as they are, because the base conversions are not
 * overridden.
 */
package com.garnovex.setting;

import android.os.Bundle;

import com.garnovex.basicsouthgnssactivity.R;

/** Correction parameters: north, east and height offsets (m). */
public class SettingItemPageCoordinateSystemUseCorrectionParamActivity extends ParamArrayEditActivity {
    @Override
    protected String arrayKey() {
        return "CorrectParamsArray";
    }

    @Override
    protected int titleId() {
        return R.string.titleProgramUseCorrectionParam;
    }

    @Override
    protected int[] labels(Bundle data) {
        return new int[]{R.string.coord_param_north_shift, R.string.coord_param_east_shift, R.string.coord_param_height_shift};
    }
}
