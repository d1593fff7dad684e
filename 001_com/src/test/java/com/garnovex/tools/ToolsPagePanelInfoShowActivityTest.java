/*
 * Checks that saving the panel field picker drops stored picks that the opened panel type does not
 * list. The picks are preset in BasicConfig, the type-5 panel is opened with a title, the first
 * grid entry is checked, and after save the stored index string is compared.
 */
package com.garnovex.tools;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basicsouthgnssactivity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The panel field picker: at most six picks, saved under the panel's key. */
@RunWith(RobolectricTestRunner.class)
public class ToolsPagePanelInfoShowActivityTest {
    @Test
    public void picksTheShortCurvePanelDoesNotListAreNotCounted() {
        // six curve panel picks, five of them beyond the three other items the type-5 panel lists
        BasicConfig.getInstance(RuntimeEnvironment.getApplication()).setCurveStakeoutIndex("0,12,13,14,15,16");
        // The extras pick the panel type (5) and its title; the screen reads both at setup.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToolsPagePanelInfoShowActivity.class)
                .putExtra("ToolsPagePanelDialog", 5).putExtra("ToolsPagePanelTitle", "Curve");
        ToolsPagePanelInfoShowActivity screen = Robolectric.buildActivity(ToolsPagePanelInfoShowActivity.class, intent).setup().get();
        // The first grid cell is inflated through the adapter, and its checkbox is ticked as a
        // user tick would.
        CheckBox goal = (CheckBox) ((AdapterView<?>) screen.findViewById(R.id.gridViewOtherInfo)).getAdapter().getView(0, null, null).findViewById(R.id.checkBoxEntityName);
        goal.setChecked(true);
        screen.findViewById(R.id.buttonSurfaceSaveSure).performClick();
        // Only "0,9" is stored, so the preset picks 12 to 16 are gone.
        assertEquals("0,9", BasicConfig.getInstance(null).getCurveStakeoutIndex());
    }
}
