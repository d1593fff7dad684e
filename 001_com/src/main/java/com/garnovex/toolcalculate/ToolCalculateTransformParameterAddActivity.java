package com.garnovex.toolcalculate;

import android.os.Bundle;

import com.garnovex.basicsouthgnssactivity.R;

/** One control point of the transform-parameter tool: WGS84 B, L (degrees), H and its known N, E, H, with the flags for using its height and its plane position. */
public class ToolCalculateTransformParameterAddActivity extends ExtrasFormActivity {
    @Override
    protected void buildForm(Bundle extras) {
        addDouble(extras, "ItemResultSourceB", R.string.transform_point_source_b);
        addDouble(extras, "ItemResultSourceL", R.string.transform_point_source_l);
        addDouble(extras, "ItemResultSourceH", R.string.transform_point_source_h);
        addDouble(extras, "ItemResultKnownN", R.string.transform_point_known_n);
        addDouble(extras, "ItemResultKnownE", R.string.transform_point_known_e);
        addDouble(extras, "ItemResultKnownH", R.string.transform_point_known_h);
        addCheck(extras, "ItemResultUseHeight", R.string.transform_point_use_height, true);
        addCheck(extras, "ItemResultUsePlane", R.string.transform_point_use_plane, true);
    }
}
