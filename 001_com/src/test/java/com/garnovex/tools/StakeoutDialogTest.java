/*
 * Shows the stakeout dialog on a bare activity and checks that each LocationEvent posted on the
 * default EventBus lands in its text views. The main looper has to be idled after each post before
 * the views change. Switching the pager to page 1 changes which event field the first view shows.
 */
package com.garnovex.tools;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.config.stakeout.LocationEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import de.greenrobot.event.EventBus;

/** The compass (stakeout) dialog shows each stakeout fix that the main screen posts. */
@RunWith(RobolectricTestRunner.class)
public class StakeoutDialogTest {
    @Test
    public void compassFollowsTheFixes() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get(); // the main screen opens it
        StakeoutDialog dialog = new StakeoutDialog();
        dialog.show(host.getFragmentManager(), "StakeoutDialog");
        // This runs the show transaction now so that getDialog() and its views exist on the next
        // lines.
        host.getFragmentManager().executePendingTransactions();
        TextView direction = (TextView) dialog.getDialog().findViewById(R.id.textViewStakeoutDirection);
        TextView distance = (TextView) dialog.getDialog().findViewById(R.id.textViewStakeoutDistance);
        TextView first = (TextView) dialog.getDialog().findViewById(R.id.textViewStakeoutDxOrHeading);

        EventBus.getDefault().post(new LocationEvent("026.57", "22.36", "20.00", "10.00", "0.01", "0.02"));
        // Delivery goes through the main looper, so the text is unchanged until this runs.
        ShadowLooper.idleMainLooper();
        assertEquals("026.57", direction.getText().toString());
        assertEquals("22.36", distance.getText().toString());
        // On the first page the first view shows the fifth event field.
        assertEquals("0.01", first.getText().toString());

        // the offsets page shows the north offset in the same place
        ((ViewPager) dialog.getDialog().findViewById(R.id.viewpageStakeout)).setCurrentItem(1);
        EventBus.getDefault().post(new LocationEvent("090.00", "10.00", "0.00", "10.00", "0.01", "0.02"));
        ShadowLooper.idleMainLooper();
        assertEquals("090.00", direction.getText().toString());
        assertEquals("10.00", distance.getText().toString());
        // On page 1 the same view shows the third event field instead.
        assertEquals("0.00", first.getText().toString());
        dialog.dismiss();
    }
}
