/*
 * Writes a small stakeout file to a temp folder, opens the check-list screen on it, and counts the
 * rows on the first pager page. The coordinate-list extra is passed empty, so the rows come from
 * the file.
 */
package com.garnovex.tools;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.garnovex.basicsouthgnssactivity.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

/** The stakeout check list shows the points of the stakeout file. */
@RunWith(RobolectricTestRunner.class)
public class ToolsPageStakeoutInfoActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void lineFileListsItsEndPoints() throws Exception {
        File file = folder.newFile("road.skl");
        // One header line and one record line. The assertions below expect two rows from this
        // single record.
        Files.write(file.toPath(), Arrays.asList("GVX-SKL,0", "0,100,200,130,240,0,L1"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToolsPageStakeoutInfoActivity.class)
                .putExtra("StakeoutFilePath", file.getPath()).putExtra("StakeoutCoordinateList", "");
        ToolsPageStakeoutInfoActivity screen = Robolectric.buildActivity(ToolsPageStakeoutInfoActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPaperStakeoutInfo);
        // The adapter's views field is read directly to reach the list on page 0.
        ListView table = (ListView) ((ToolsPageStakeoutInfoActivity.PointPagerAdapter) pager.getAdapter())
                .views.get(0).findViewById(R.id.listViewSurfaceCoordinate);
        assertEquals(2, table.getAdapter().getCount());
        // Row 1 (the second end point) has 240.0000 in its Value0 column, with four decimals.
        assertEquals("240.0000", ((Map<?, ?>) table.getAdapter().getItem(1)).get("Value0"));
    }
}
