/*
 * Edits the seven-parameter list under SevenParamsArray; the base calls the two overrides slot by
 * slot to convert rotation and scale between the stored and the shown units.
 */
package com.garnovex.setting;

import android.os.Bundle;

import com.garnovex.basicsouthgnssactivity.R;

/** Seven parameters: Dx, Dy, Dz (m), rotations (stored in degrees, shown in arc-seconds), scale (stored as a factor, shown in ppm). */
public class SettingItemPageCoordinateSystemUseSevenParamActivity extends ParamArrayEditActivity {
    @Override
    protected String arrayKey() {
        return "SevenParamsArray";
    }

    @Override
    protected int titleId() {
        return R.string.titleProgramUseSevenParam;
    }

    @Override
    protected int[] labels(Bundle data) {
        return new int[]{R.string.setting_coordinate_system_parm_X, R.string.setting_coordinate_system_parm_Y,
                R.string.setting_coordinate_system_parm_Z, R.string.setting_coordinate_system_parm_A,
                R.string.setting_coordinate_system_parm_B, R.string.setting_coordinate_system_parm_R,
                R.string.setting_coordinate_system_parm7_Scale};
    }

    @Override
    protected double toShown(int slot, double value) {
        // Slots 0 to 2 pass through, slots 3 to 5 go from degrees to arc-seconds (times 3600), and
        // slot 6 goes from a factor to ppm. For example, a stored 1.000002 shows as about 2.
        return slot < 3 ? value : slot < 6 ? value * 3600.0 : (value - 1.0) * 1e6;
    }

    @Override
    protected double fromShown(int slot, double shown) {
        // Inverse of toShown: 1.5 arc-seconds in slot 3 stores 1.5/3600, about 0.000416667
        // degrees, and 2 ppm in slot 6 stores 1.000002.
        return slot < 3 ? shown : slot < 6 ? shown / 3600.0 : 1.0 + shown / 1e6;
    }
}
