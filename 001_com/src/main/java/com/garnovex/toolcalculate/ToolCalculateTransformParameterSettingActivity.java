/*
 * Builds the settings form of the transform-parameter tool through ExtrasFormActivity's add
 * helpers, each bound to one extras key. The coordinate-system choice lists the .sys files found
 * in the project's coordinate-system folder. The saved name is kept even when its file is absent.
 * Two choices are built from fixed string resources, followed by a check and two numeric limits.
 */
package com.garnovex.toolcalculate;

import android.os.Bundle;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.project.ProjectManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The settings of the transform-parameter tool: the coordinate system (.sys file), transform and height-fit method, assigned height, residual limits. */
public class ToolCalculateTransformParameterSettingActivity extends ExtrasFormActivity {
    @Override
    protected void buildForm(Bundle extras) {
        ArrayList<String> systems = new ArrayList<>();
        // File.list returns null when the path is not a readable directory, which leaves the list
        // empty.
        String[] files = new File(ProjectManager.getInstance().getCoordSysPath()).list();
        if (files != null) {
            // Sorting before filtering puts the options in String order, which is case-sensitive,
            // so uppercase names come before lowercase ones.
            Arrays.sort(files);
            for (String name : files) {
                // The suffix test ignores case, so "A.SYS" is listed too.
                if (name.toLowerCase().endsWith(".sys")) {
                    systems.add(name);
                }
            }
        }
        String current = extras.getString("CoordSystemName");
        // A saved system missing from the folder is put first so the choice can still show it
        // rather than lose it.
        if (current != null && !systems.contains(current)) {
            systems.add(0, current);
        }
        addChoice(extras, "CoordSystemName", R.string.CountToolTransformParameterSettingTextviewCoordSystem, systems, true);
        addChoice(extras, "ConvertType", R.string.CountToolTransformParameterSettingTextviewCoordTransform, Arrays.asList(
                getString(R.string.CountToolTransformParameterSettingStringOne),
                getString(R.string.CountToolTransformParameterSettingStringTwo),
                getString(R.string.CountToolTransformParameterSettingSringSeven)), false);
        addChoice(extras, "NiheType", R.string.CountToolTransformParameterSettingTextviewhHeightFitting, Arrays.asList(
                getString(R.string.CountToolTransformParameterSettingStringAddAvg),
                getString(R.string.CountToolTransformParameterSettingStringLeavel),
                getString(R.string.CountToolTransformParameterSettingStringSong),
                getString(R.string.CountToolTransformParameterSettingStringAuto)), false);
        addCheck(extras, "UseAssign", R.string.transform_setting_use_assign, false);
        addDouble(extras, "LimitH", R.string.transform_setting_limit_h);
        addDouble(extras, "LimitV", R.string.transform_setting_limit_v);
    }
}
