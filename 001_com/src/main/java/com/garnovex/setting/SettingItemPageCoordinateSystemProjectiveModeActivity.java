/*
 * Edits the projection parameter list under CoordinateSystemProjectiveModeArrayParams, choosing
 * which slots to show from the projection type index the caller put in the bundle. Values pass
 * through unconverted, and slots the incoming list lacks start at 0.
 */
package com.garnovex.setting;

import android.os.Bundle;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.coordtransform.ProjectType;

/**
 * The projection parameters of the type in "CoordinateSystemProjectiveModeIndex" (ProjectType
 * ordinal); the slots are those the editor copies into each family's parameter block. Angles in
 * decimal degrees.
 */
public class SettingItemPageCoordinateSystemProjectiveModeActivity extends ParamArrayEditActivity {
    /**
     * Label ids shared by several families. In each array below, entry i labels slot i of the
     * stored list, so the order of the array is the storage order.
     */
    private static final int CM = R.string.setting_coordinate_system_add_eclipsoid_cent_merd,
            FN = R.string.setting_coordinate_system_add_eclipsoid_north,
            FE = R.string.setting_coordinate_system_add_eclipsoid_east,
            K = R.string.setting_coordinate_system_add_eclipsoid_scale,
            LAT0 = R.string.setting_coordinate_system_add_eclipsoid_base_lat,
            AZ = R.string.setting_coordinate_system_add_eclipsoid_prj_azimuth;

    @Override
    protected String arrayKey() {
        return "CoordinateSystemProjectiveModeArrayParams";
    }

    @Override
    protected int titleId() {
        return R.string.setting_coordinate_system_add_projective_mode;
    }

    @Override
    protected int[] labels(Bundle data) {
        // getInt gives 0 when the key is missing, so a bundle without the index shows the fields
        // of the first ProjectType.
        int index = data.getInt("CoordinateSystemProjectiveModeIndex");
        switch (ProjectType.values()[index]) {
            case PT_GAUSS: case PT_UTM: case PT_STEREO_GRAPHIC: case PT_DUAL_STEREO: case PT_CASSINI:
                // Six slots, the fifth under the prj_alt label and the sixth the base latitude.
                return new int[]{CM, FN, FE, K, R.string.setting_coordinate_system_add_eclipsoid_prj_alt, LAT0};
            case PT_MKT_TANG: case PT_MKT_CUT:
                return new int[]{CM, FN, FE, K, LAT0};
            case PT_OLIQUE_MERCATOR_RSO: case PT_OLD_CASSINI: case PT_CASSINI_TO_RSO:
                return new int[]{CM, FN, FE, K, LAT0, AZ};
            case PT_OBLIQUE_MERCATOR_TWO:
                // After the four common slots come latitude and longitude for point 1, then for
                // point 2: eight slots in all.
                return new int[]{CM, FN, FE, K, R.string.setting_coordinate_system_add_eclipsoid_prj_lat_1,
                        R.string.setting_coordinate_system_add_eclipsoid_prj_lon_1,
                        R.string.setting_coordinate_system_add_eclipsoid_prj_lat_2,
                        R.string.setting_coordinate_system_add_eclipsoid_prj_lon_2};
            case PT_LAMBERT: case PT_LAMBERT_DUAL_LAT:
                return new int[]{CM, FN, FE, K, LAT0, R.string.setting_coordinate_system_add_eclipsoid_prj_std_parallel_1,
                        R.string.setting_coordinate_system_add_eclipsoid_prj_std_parallel_2};
            case PT_OBLIQUE_MERCATOR: case PT_OBLIQUE_MERCATOR_HOTINE:
                return new int[]{CM, FN, FE, K, LAT0, AZ, R.string.setting_coordinate_system_add_eclipsoid_Cent_Bearing};
            default:
                // Any other type gets no fields, so the page shows only the OK button and returns
                // a copy of the incoming list unchanged.
                return new int[0];
        }
    }
}
