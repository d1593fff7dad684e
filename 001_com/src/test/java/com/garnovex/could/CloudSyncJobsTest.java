/*
 * Robolectric tests that drive the app's cloud sync against a local server started by
 * LocalCloud.start. The folder that call returns holds what the server stores, so a test can put
 * task files there or look there for uploads. logIn clears the shared singletons, logs in through
 * LoginRegisterManager and waits until the user is stored and a sync check pass exists, so every
 * test starts logged in. Each test then works through real activities or CloudSyncManager and
 * polls with LocalCloud.await until files or toasts appear. The failure tests call
 * LocalCloud.pointAtClosedPort so that later requests cannot reach the server.
 */
package com.garnovex.could;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.garnovex.basiccommon.AppDataHolder;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customs.LoginRegisterManager;
import com.garnovex.customwidget.CustomAlertDialog2;
import com.garnovex.net.LocalCloud;
import com.garnovex.project.ProgramManagerPageActivity;
import com.garnovex.project.ProjectJobsTest;
import com.garnovex.project.ProjectManager;
import com.garnovex.setting.SettingItemPageCoordinateSystemActivity;
import com.garnovex.setting.SettingItemPageCoordinateSystemAddModifyActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Cloud files and tasks against the replacement server, for a user logged in as the user hub
 * does it: a coordinate system saved in the editor is uploaded and comes back down on a phone
 * that lacks it, and removed from the list it goes from both; a task's coordinate system becomes a new project and its stake file lands in the
 * stakeout folder; an unreachable server fails the sync with a message.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncJobsTest {
    /**
     * The Robolectric application; its shared preferences and strings are read to check the login
     * and the toasts.
     */
    private Context app;
    /**
     * Server-side storage. Uploaded coordinate systems are looked for under data/2, and tasks are
     * placed under tasks/<name>.
     */
    private File cloud;

    @Before
    public void logIn() throws Exception {
        // Singletons are cleared before anything logs in, so the login and hub steps below build
        // fresh instances for this test.
        com.garnovex.topdevice.ReceiverSession.resetSingletons();
        ProjectJobsTest.restart();
        for (Class<?> c : new Class<?>[]{UserAccount.class, CloudService.class}) {   // they keep an earlier test's context
            // Each listed class must declare a static field named instance, or getDeclaredField
            // throws and setup fails.
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        // The server must be running before the login request below is sent.
        cloud = LocalCloud.start(app);
        // the login screen's login, then what the hub does with its result (request 100)
        LoginRegisterManager.GetInstance(app).getHttpClientLogin(LocalCloud.USER, LocalCloud.PASSWORD);
        // The login answer arrives asynchronously; the stored user name in the Perference file
        // shows it has been saved, and loadUserPrefs reads that file.
        LocalCloud.await(() -> LocalCloud.USER.equals(app.getSharedPreferences("Perference", 0).getString("Config_LoginUser", "")));
        UserAccount.getInstance(app).loadUserPrefs();
        UserAccount.getInstance(app).onLoggedIn();
        // The tests start only after the sync check pass is non-empty, which shows that the
        // post-login step has finished.
        LocalCloud.await(() -> !BasicConfig.getInstance(app).getSynCheckPass().isEmpty());
    }

    @After
    public void tearDown() throws Exception {
        // Singletons are dropped again after each test, matching the resets at the start of logIn.
        ProjectJobsTest.dropSingletons();
    }

    @Test
    public void savedCoordinateSystemIsUploadedAndDownloadedWhereItIsMissing() throws Exception {
        SettingItemPageCoordinateSystemActivity list = Robolectric.buildActivity(SettingItemPageCoordinateSystemActivity.class).setup().get();
        list.findViewById(R.id.barNewFile).performClick();
        // The editor is built from the intent that the list's new button started, so it receives
        // the same extras it would get in the app.
        SettingItemPageCoordinateSystemAddModifyActivity editor = Robolectric.buildActivity(SettingItemPageCoordinateSystemAddModifyActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) editor.findViewById(R.id.EditTextViewCoordinateSystemName)).setText("Site9");
        editor.findViewById(R.id.buttonSave).performClick();
        File local = new File(ProjectManager.getInstance().getCoordSysPath(), "Site9.sys");
        File uploaded = new File(cloud, "data/2/Site9.sys");
        LocalCloud.await(uploaded::exists);
        // The file can exist on the server before the phone has handled the reply, so the test
        // also waits for the success toast.
        LocalCloud.await(() -> app.getString(R.string.SynListDataFileSucceed).equals(ShadowToast.getTextOfLatestToast()));   // the upload's answer
        // The toast is cleared so that the wait at the next sync cannot match this one.
        ShadowToast.reset();
        byte[] saved = Files.readAllBytes(local.toPath());
        // The server copy must match the saved file byte for byte.
        assertArrayEquals(saved, Files.readAllBytes(uploaded.toPath()));

        // a phone without it: the list's sync button brings it down
        assertTrue(local.delete());
        File cache = new File(ProjectManager.getInstance().getCoordSysPath(), "cache.txt");
        // Deleting the cache lets its reappearance below show that the new list has fetched the
        // cloud names.
        assertTrue(cache.delete());
        list = Robolectric.buildActivity(SettingItemPageCoordinateSystemActivity.class).setup().get();
        LocalCloud.await(cache::exists);   // the list's own fetch of the cloud names has come back
        list.findViewById(R.id.imageViewCloudsync).performClick();
        LocalCloud.await(local::exists);
        LocalCloud.await(() -> app.getString(R.string.SynListDataFileSucceed).equals(ShadowToast.getTextOfLatestToast()));
        // The downloaded file must equal the bytes that were first saved.
        assertArrayEquals(saved, Files.readAllBytes(local.toPath()));

        // removed from the list: deleted in the cloud, then on the phone
        ListView rows = list.findViewById(R.id.listViewtrajectorymanager);
        LocalCloud.await(() -> new String(Files.readAllBytes(cache.toPath())).contains("WGS84.sys"));   // the sync sent up the phone's own
        // Edit mode makes row clicks select rows. Each row is found by name in the store's list,
        // so the display order does not matter.
        list.findViewById(R.id.textViewEdit).performClick();
        for (String name : new String[]{"Site9.sys", "WGS84.sys"}) {
            int row = AppDataHolder.getInstance().getStore().getStringList().indexOf(name);
            rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, 0);
        }
        list.findViewById(R.id.barRemove).performClick();
        ((CustomAlertDialog2) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the local deletion is awaited, and the cloud copies are then expected to be gone
        // already. This relies on the cloud delete finishing first.
        LocalCloud.await(() -> !local.exists());
        assertFalse(local.exists());
        assertFalse(uploaded.exists());
        assertFalse(new File(cloud, "data/2/WGS84.sys").exists());
        assertFalse(new File(ProjectManager.getInstance().getCoordSysPath(), "WGS84.sys").exists());
    }

    @Test
    public void taskIsListedAndDownloadedIntoANewProject() throws Exception {
        File task = new File(cloud, "tasks/Road7");
        task.mkdirs();
        // The task holds a coordinate system copied from the bundled beijing54_114.sys and one
        // stake file.
        Files.copy(new File(ProjectManager.getInstance().getCoordSysPath(), "beijing54_114.sys").toPath(), new File(task, "Road7.sys").toPath());
        Files.write(new File(task, "pts.skp").toPath(), "P1,1.0,2.0,3.0\n".getBytes());

        ProgramManagerPageActivity projects = Robolectric.buildActivity(ProgramManagerPageActivity.class).setup().get();
        projects.findViewById(R.id.imageViewCloudsync).performClick();
        projects.onListItemSelected(0, 3, new ArrayList<String>());   // the task dialog's "all"
        File project = new File(ProjectManager.getInstance().getProjectDataPath(), "Road7");
        File stake = new File(ProjectManager.getInstance().getStakeoutPath(), "pts.skp");
        // The project and the stake file arrive separately, so the test waits for both.
        LocalCloud.await(() -> new File(project, "Config/ProjectTask.xml").exists() && stake.exists());
        assertTrue(new File(project, "Road7.sys").length() > 0);
        assertTrue(new File(project, "Road7.gp").exists());
        // The stake file's content must arrive unchanged in the stakeout folder.
        assertEquals("P1,1.0,2.0,3.0\n", new String(Files.readAllBytes(stake.toPath())));
        assertEquals(app.getString(R.string.ProjectNewSuccessTips), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void taskFileListedBeforeTheProjectFileIsDownloadedToo() throws Exception {
        File task = new File(cloud, "tasks/Road8");
        task.mkdirs();
        Files.copy(new File(ProjectManager.getInstance().getCoordSysPath(), "beijing54_114.sys").toPath(), new File(task, "Road8.sys").toPath());
        // The task's stake file is listed before its project file; the test checks that the file
        // is still fetched.
        Files.write(new File(task, "Edge.skp").toPath(), "P2,4.0,5.0,6.0\n".getBytes());   // the server lists it first

        ProgramManagerPageActivity projects = Robolectric.buildActivity(ProgramManagerPageActivity.class).setup().get();
        projects.findViewById(R.id.imageViewCloudsync).performClick();
        projects.onListItemSelected(0, 3, new ArrayList<String>());
        File stake = new File(ProjectManager.getInstance().getStakeoutPath(), "Edge.skp");
        LocalCloud.await(() -> new File(ProjectManager.getInstance().getProjectDataPath(), "Road8/Config/ProjectTask.xml").exists() && stake.exists());
        assertTrue(stake.exists());
        // The files go first because File.delete removes a directory only when it is empty.
        for (File f : task.listFiles()) f.delete();
        task.delete();
    }

    @Test
    public void syncEndsWhenATaskProjectFileFailsToDownload() throws Exception {
        File task = new File(cloud, "tasks/Road9");
        task.mkdirs();
        Files.copy(new File(ProjectManager.getInstance().getCoordSysPath(), "beijing54_114.sys").toPath(), new File(task, "Road9.sys").toPath());

        ProgramManagerPageActivity projects = Robolectric.buildActivity(ProgramManagerPageActivity.class).setup().get();
        View icon = projects.findViewById(R.id.imageViewCloudsync);
        icon.performClick();
        projects.onListItemSelected(0, 3, new ArrayList<String>());
        // the task list is in and the sync spins: the server goes away before the file downloads
        for (int i = 0; i < 400 && icon.getAnimation() == null; i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(25);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertNotNull(icon.getAnimation());
        LocalCloud.pointAtClosedPort(app);
        // A cleared animation means the sync has ended even though the download failed.
        LocalCloud.await(() -> icon.getAnimation() == null);
        assertNull(icon.getAnimation());
        new File(task, "Road9.sys").delete();
        task.delete();
    }

    @Test
    public void uploadToAnUnreachableServerSaysTheSyncFailed() throws Exception {
        // Deleting the cache and waiting for it to return ensures the list's own fetch is over
        // before the server becomes unreachable.
        File cache = new File(ProjectManager.getInstance().getCoordSysPath(), "cache.txt");
        cache.delete();
        Robolectric.buildActivity(SettingItemPageCoordinateSystemActivity.class).setup();
        LocalCloud.await(cache::exists);   // the list's own fetch has come back
        LocalCloud.pointAtClosedPort(app);
        // Only toasts shown after this point count.
        ShadowToast.reset();
        ArrayList<String> files = new ArrayList<>();
        files.add(new File(ProjectManager.getInstance().getCoordSysPath(), "WGS84.sys").getPath());
        // The upload is started directly with a single path.
        CloudSyncManager.getInstance(app).uploadFiles(files);
        LocalCloud.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.FileUpLoadFaile), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void syncWithTheServerUnreachableSaysTheListFailed() throws Exception {
        LocalCloud.pointAtClosedPort(app);
        SettingItemPageCoordinateSystemActivity list = Robolectric.buildActivity(SettingItemPageCoordinateSystemActivity.class).setup().get();
        // Cleared after the list is built, so only toasts from the sync click onward are checked.
        ShadowToast.reset();
        list.findViewById(R.id.imageViewCloudsync).performClick();
        LocalCloud.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.SynListDataFileFailed), ShadowToast.getTextOfLatestToast());
    }
}
