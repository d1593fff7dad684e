/*
 * Edits the eight height-fitting values under HeightFittingParamsArray without unit conversion.
 */
package com.garnovex.setting;

import android.os.Bundle;

import com.garnovex.basicsouthgnssactivity.R;

/** Height fitting: coefficients A0..A5 and the north and east origin. */
public class SettingItemPageCoordinateSystemUseHeightFittingParamActivity extends ParamArrayEditActivity {
    @Override
    protected String arrayKey() {
        return "HeightFittingParamsArray";
    }

    @Override
    protected int titleId() {
        return R.string.titleProgramUseHeightFittingParam;
    }

    @Override
    protected int[] labels(Bundle data) {
        // The label order fixes the slot order: slots 0 to 5 are A0 to A5, and slots 6 and 7 are
        // the north and east origin. Reordering these labels would move values between
        // coefficients.
        return new int[]{R.string.coord_param_a0, R.string.coord_param_a1, R.string.coord_param_a2,
                R.string.coord_param_a3, R.string.coord_param_a4, R.string.coord_param_a5,
                R.string.coord_param_north_origin, R.string.coord_param_east_origin};
    }
}
