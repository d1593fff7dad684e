/*
 * Checks that a unit picked on the unit settings screen is stored in BasicConfig and then used by
 * GeoUtils for distance and area labels and conversions. pick opens the screen for one unit type,
 * switches to a tab and taps a row. The test then reads the screen's result and the shared config.
 */
package com.garnovex.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.basicsouthgnssactivity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Display settings: a unit picked on the unit page is what the map's distance and area labels use. */
@RunWith(RobolectricTestRunner.class)
public class DisplaySettingsTest {

    /**
     * Clicks a row view that the adapter has just built, so the click takes effect only if getView
     * attaches the row's click handling itself.
     */
    private SettingItemPageShowUnitSettingActivity pick(int unitType, int tab, int row) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SettingItemPageShowUnitSettingActivity.class);
        open.putExtra("UnitType", unitType);
        SettingItemPageShowUnitSettingActivity page =
                Robolectric.buildActivity(SettingItemPageShowUnitSettingActivity.class, open).setup().get();
        page.findViewById(tab).performClick();
        ListView list = (ListView) page.findViewById(R.id.listViewUnit);
        list.getAdapter().getView(row, null, list).performClick();
        return page;
    }

    @Test
    public void pickedLengthAndAreaUnitsAreWhatTheMapShows() {
        // Creates the config with the application before the unit screen runs. Later calls pass
        // null and rely on this instance.
        BasicConfig.getInstance(RuntimeEnvironment.getApplication());

        // Unit type 0, British tab, row 1 gives feet. The screen finishes with "ft" as its result
        // and stores unit length 11.
        SettingItemPageShowUnitSettingActivity page = pick(0, R.id.textViewBritich, 1);
        assertTrue(page.isFinishing());
        assertEquals("ft", Shadows.shadowOf(page).getResultIntent().getStringExtra("StringUnit"));
        assertEquals(11, BasicConfig.getInstance(null).getUnitLength());
        assertEquals("ft", GeoUtils.getDistanceUnit());
        // 0.3048 m is exactly one foot.
        assertEquals(1.0, GeoUtils.metersToDefaultUnit(0.3048), 1e-9);

        // Unit type 1, metric tab, row 1 gives hectares. 20000 m² is 2 ha.
        pick(1, R.id.textViewMetric, 1);
        assertEquals("ha", GeoUtils.getAreaUnit());
        assertEquals(2.0, GeoUtils.squareMetersToDefaultArea(20000), 1e-9);
    }
}
