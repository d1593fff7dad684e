package com.garnovex.gistar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.garnovex.project.ProjectManager;
import com.garnovex.topdevice.MockProviderShadow;
import com.garnovex.topdevice.ReceiverSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Locale;

/** The whole path: receiver stand-in -> receiver manager (link, NMEA, "gps" provider) -> survey main screen's status panel. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MockProviderShadow.class)
public class ReceiverToMainScreenTest extends ReceiverSession {

    @Test
    public void receiverFixReachesTheStatusPanel() throws Exception {
        MainScreenTest.dropSingletons();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        ActivityController<GIStarMainActivity> screen = Robolectric.buildActivity(GIStarMainActivity.class).setup();
        final GIStarMainActivity main = screen.get();
        ShadowActivity.IntentForResult newProject = shadowOf(main).getNextStartedActivityForResult();
        if (newProject != null)   // a first start asks for a project; backed out of, "default" is made
            shadowOf(main).receiveResult(newProject.intent, Activity.RESULT_CANCELED, null);
        try {
            double[] n = new double[1], e = new double[1], h = new double[1];
            ProjectManager.getInstance().getCoordTransform().geodeticToGrid(31.1020576, 121.3127572, 22.0, n, e, h);
            final String north = String.format(Locale.ENGLISH, "N:%.3f", n[0]);
            // a first fix shows "Single": the state from its extras is taken after the panel is drawn,
            // and a fix can come before the satellite counts do
            idleUntil(() -> text(main, R.id.textViewInfo4).equals(north) && text(main, R.id.textViewInfo1).matches("Fixed  [1-9][0-9]*/[1-9][0-9]*"), 10000);
            assertEquals(String.format(Locale.ENGLISH, "E:%.3f", e[0]), text(main, R.id.textViewInfo5));
            assertEquals(String.format(Locale.ENGLISH, "Z:%.3f", h[0]), text(main, R.id.textViewInfo6));
            String state = text(main, R.id.textViewInfo1);   // solution state, satellites locked/in view
            assertTrue(state, state.matches("Fixed  [1-9][0-9]*/[1-9][0-9]*"));
        } finally {
            screen.pause().stop().destroy();
            MainScreenTest.dropSingletons();
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
