/*
 * Edits the four-parameter list under FourParamsArray without unit conversion, so the rotation is
 * typed in the same degrees it is stored in.
 */
package com.garnovex.setting;

import android.os.Bundle;

import com.garnovex.basicsouthgnssactivity.R;

/** Four parameters: north shift, east shift (m), rotation (degrees), scale factor. */
public class SettingItemPageCoordinateSystemUseFourParamActivity extends ParamArrayEditActivity {
    @Override
    protected String arrayKey() {
        return "FourParamsArray";
    }

    @Override
    protected int titleId() {
        return R.string.titleProgramUseFourParam;
    }

    @Override
    protected int[] labels(Bundle data) {
        // Slot order is north, east, rotation, scale; the rotation slot reuses the projection
        // azimuth label.
        return new int[]{R.string.coord_param_north_shift, R.string.coord_param_east_shift,
                R.string.setting_coordinate_system_add_eclipsoid_prj_azimuth, R.string.setting_coordinate_system_parm4_Scale};
    }
}
