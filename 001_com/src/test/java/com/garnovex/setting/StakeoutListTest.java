/*
 * Checks that the stake point list screen shows the points of the project's default point file.
 * The test writes two named points to that file, opens the list, and reads a row's values through
 * buildRowValues.
 */
package com.garnovex.setting;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.curvelib.CurveCollection;
import com.garnovex.curvelib.CurvePoint;
import com.garnovex.project.ProjectJobsTest;
import com.garnovex.stakeout.StakeoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The stake point list screen. */
@RunWith(RobolectricTestRunner.class)
public class StakeoutListTest {
    @Test
    public void pointListShowsThePointFilesPoints() throws Exception {
        // The project must be created after restart so that getDefaultPointPath points inside
        // project S.
        ProjectJobsTest.restart();
        ProjectJobsTest.createProject("S", "beijing54_114.sys");
        CurveCollection points = new CurveCollection();
        for (String name : new String[]{"A", "B"}) {
            CurvePoint p = new CurvePoint();
            p.setName(name);
            p.setNorth(100.5);
            points.addPoint(p);
        }
        // The list screen reads this file when it is built, so the file must be saved first.
        points.save(StakeoutManager.getInstance().getDefaultPointPath());

        SettingItemPageStakeoutPointListActivity list =
                Robolectric.buildActivity(SettingItemPageStakeoutPointListActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.listViewCommonFeatureItems);
        assertEquals(2, rows.getAdapter().getCount());
        // For row 1, the first value is the name B and the second is its north, as text.
        assertEquals("B", list.buildRowValues(1).get(0));
        assertEquals(100.5, Double.parseDouble(list.buildRowValues(1).get(1)), 1e-9);
    }
}
