/*
 * Opens the survey part's licence screen and the feedback screens the way their callers do, after
 * a simulated restart, and checks what they show and store. The licence test points
 * RegistrationManager at a temporary config whose RegConfig.xml names a stub server, types a code,
 * and then tries online activation. The feedback test sends a message through LocalCloud and opens
 * the history list from the form's menu. It refreshes the list, then reopens the screen to see
 * that the saved list appears without a refresh.
 */
package com.garnovex.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.net.LocalCloud;
import com.garnovex.project.ProjectJobsTest;
import com.garnovex.project.ProjectManager;
import com.garnovex.register.RegistrationManager;
import com.garnovex.stubserver.RegisterServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The survey part's licence screen and the feedback list, opened as their callers open them. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Each test starts from a simulated fresh process, with assets copied and singletons
        // rebuilt.
        ProjectJobsTest.restart();
    }

    @After
    public void tearDown() throws Exception {
        ProjectJobsTest.dropSingletons();
    }

    /**
     * Reads a text view's text as a String, so a missing id or a non-TextView view throws.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void licenceScreenShowsTheMachineCodeAndRefusesATypedCode() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        RegisterServer server = new RegisterServer(0);   // the screen reports to it on resume
        File config = folder.newFolder("config");
        // Only the server address is written; the machine id comes from the manager's own
        // fallback.
        Files.write(new File(config, "RegConfig.xml").toPath(),
                ("<RegIngo><UpdateAddress>" + server.address() + "</UpdateAddress></RegIngo>").getBytes());
        RegistrationManager manager = RegistrationManager.getInstance(app);
        manager.setConfigDir(config.getPath());
        manager.setProductType(21);

        // the settings hub's register row: startActivityForResult(intent, 102), no extras
        SettingItemPageRegisterActivity screen = Robolectric.buildActivity(SettingItemPageRegisterActivity.class,
                new Intent(app, SettingItemPageRegisterActivity.class)).setup().get();
        // The screen shows the 18-character machine id followed by the product type, so "21" is
        // appended, 20 characters in all.
        assertEquals(manager.getMachineId() + "21", text(screen, R.id.TextView02));
        assertEquals(18, manager.getMachineId().length());

        ((EditText) screen.findViewById(R.id.editTextRegisterSn)).setText("21 1234567890 1234567890 1234567890 12");
        screen.findViewById(R.id.buttonRegister).performClick();
        assertEquals(app.getString(R.string.setting_item_register_error), ShadowToast.getTextOfLatestToast());
        assertFalse(manager.isAuthorized());
        assertEquals(4, manager.getAuthResult());

        screen.findViewById(R.id.buttonOnlineActivation).performClick(); // the server refuses the code too
        // The online reply arrives off the main thread. The loop polls up to 200 times at 25 ms
        // and idles the main looper so the tip update posted to it runs.
        for (int i = 0; i < 200 && text(screen, R.id.textViewTip).isEmpty(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // The tip text is also the assertion message, so a failure shows what the screen said.
        assertTrue(text(screen, R.id.textViewTip), text(screen, R.id.textViewTip).startsWith("This machine is not registered.\nNo registration code is issued here."));
        assertFalse(manager.isAuthorized());
        server.stop();
    }

    @Test
    public void sentFeedbackIsListedAndKeptForTheNextOpening() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // LocalCloud is started before the form is built, so the send has a backend to reach.
        LocalCloud.start(app);
        SettingItemPageAboutSystemFeedBackActivity form =
                Robolectric.buildActivity(SettingItemPageAboutSystemFeedBackActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.editTextFeedBackContent)).setText("Stakeout arrow points the wrong way");
        form.findViewById(R.id.buttonFeedBackSend).performClick();
        // Waits until the form is finishing, which happens once sending succeeds; the toast is
        // checked after that.
        LocalCloud.await(form::isFinishing);
        assertEquals(app.getString(R.string.setting_item_feedback_sent), ShadowToast.getTextOfLatestToast());

        // The history menu item starts the list screen; its intent is kept and used to build the
        // list twice.
        shadowOf(form).clickMenuItem(R.id.itemFeedbackHistory);
        Intent open = shadowOf(form).getNextStartedActivity();
        assertEquals(SettingItemPageAboutSystemFeedBackListActivity.class.getName(), open.getComponent().getClassName());
        SettingItemPageAboutSystemFeedBackListActivity list =
                Robolectric.buildActivity(SettingItemPageAboutSystemFeedBackListActivity.class, open).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.listViewContactUs);
        // Before any refresh and with no saved list, the list is empty and the no-data image
        // shows.
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.imageViewContactNoDataTips).getVisibility());

        shadowOf(list).clickMenuItem(R.id.itemRefresh);
        // The refresh loads asynchronously; the wait ends once at least one row exists, and the
        // sent text is expected in the last row.
        LocalCloud.await(() -> rows.getAdapter().getCount() > 0);
        View last = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
        assertEquals("Stakeout arrow points the wrong way", ((TextView) last.findViewById(R.id.textViewFeedBackAsk)).getText().toString());
        assertEquals(app.getString(R.string.setting_item_feedback_history_list_refresh_success), ShadowToast.getTextOfLatestToast());
        // The screen is finished before reopening so the second instance can't reuse its adapter.
        list.finish();

        // opened again: the saved list shows before any refresh
        assertTrue(new File(ProjectManager.getInstance().getConfigPath(), "feedbackList.json").exists());
        SettingItemPageAboutSystemFeedBackListActivity again =
                Robolectric.buildActivity(SettingItemPageAboutSystemFeedBackListActivity.class, open).setup().get();
        // The reopened screen shows as many rows as the refreshed one, read from feedbackList.json
        // without a refresh.
        assertEquals(rows.getAdapter().getCount(), ((ListView) again.findViewById(R.id.listViewContactUs)).getAdapter().getCount());
        assertEquals(View.VISIBLE, again.findViewById(R.id.listViewContactUs).getVisibility());
    }
}
