/*
 * Drives UpdateManager, the singleton that checks for a newer release, offers it in a dialog and
 * downloads it, against releases placed in the LocalCloud folder. The first test checks that the
 * version and description are read, that a download resumes a partial .temp file and yields the
 * whole release, and that a flipped byte in that partial file ends the attempt with the temp file
 * gone and nothing installed. The second serves the release from its own HTTP server with no
 * length and expects the whole file. Each step polls the check count or isRunningDownUpdateFile,
 * since both kinds of work run off the test thread.
 */
package com.garnovex.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.provider.Settings;

import com.garnovex.net.HttpManager;
import com.garnovex.net.LocalCloud;
import com.garnovex.topdevice.FileManage;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The update check as the receiver manager's main screen starts it, against the replacement
 * server holding a newer release: the offer is shown, the download resumes a partial file, passes
 * the MD5 check and goes to installing (first to the setting that allows installs from this app);
 * a corrupt partial file fails the MD5 check and nothing is installed.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    @Test
    public void newerVersionIsOfferedDownloadedCheckedAndInstalled() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File root = LocalCloud.start(activity);
        File releases = new File(root, "apps/android_gpsdevice");
        releases.mkdirs();
        byte[] apk = new byte[5000];
        // Each byte is i*7 truncated to a byte (i = 40 gives 280, stored as 24), so a shifted or
        // missing block shows up in the array comparison.
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 7);
        }
        Files.write(new File(releases, "9.0.apk").toPath(), apk);
        Files.write(new File(releases, "9.0.txt").toPath(), "Faster fixes".getBytes());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        final UpdateManager updates = UpdateManager.GetInstance();
        updates.SetContext(activity);
        updates.setBackCheckNewestVersionInfo(false);
        updates.checkUpdateInfo();
        // The check runs in the background, so it is still running right after the call.
        assertTrue(updates.isRunningCheckVersionInfo());
        LocalCloud.await(() -> updates.getCheckNums() == 1);
        assertTrue(updates.mIsCheckNewestInfo);
        assertEquals("9.0", UpdateManager.s_newest_version);
        assertEquals("Faster fixes", UpdateManager.s_newest_version_description);

        File dir = new File(FileManage.GetInstance().getFilePathString(), "installation");
        dir.mkdirs();
        // A partial download holding the first 1200 of the 5000 bytes; the download continues from
        // its end, so the finished file is only right if the remaining 3800 are joined on
        // correctly.
        File partial = new File(dir, "android_gpsdevice_9.0.apk.temp");
        byte[] head = new byte[1200];
        System.arraycopy(apk, 0, head, 0, head.length);
        Files.write(partial.toPath(), head);
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button of the offer dialog starts the download.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final File installed = new File(dir, "android_gpsdevice_9.0.apk");
        LocalCloud.await(() -> !updates.isRunningDownUpdateFile() && installed.exists());
        assertArrayEquals(apk, Files.readAllBytes(installed.toPath()));
        // Before installing, the manager opens the setting that allows installs from this app.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).getNextStartedActivity().getAction());

        installed.delete();
        // Flips the low bit of byte 100 (700 truncated is 188, now 189), so the resumed file no
        // longer passes the MD5 check.
        head[100] ^= 1;
        Files.write(partial.toPath(), head);
        updates.DownUpdateFile();
        // A failed check removes the temp file, so its absence marks the end of the attempt.
        LocalCloud.await(() -> !partial.exists() && !updates.isRunningDownUpdateFile());
        assertFalse(installed.exists());
        // The settings intent of the first pass was already taken at the earlier assertion, so
        // null means the failed download started nothing.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void downloadOfUnknownLengthIsWrittenWhole() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File releases = new File(LocalCloud.start(activity), "apps/android_gpsdevice");
        releases.mkdirs();
        final byte[] apk = new byte[3000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 5);
        }
        Files.write(new File(releases, "9.0.apk").toPath(), apk);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final UpdateManager updates = UpdateManager.GetInstance();
        updates.SetContext(activity);
        updates.setBackCheckNewestVersionInfo(false);
        // The singleton keeps its check count across tests, so the wait counts from the current
        // value.
        final int checks = updates.getCheckNums();
        updates.checkUpdateInfo();
        LocalCloud.await(() -> updates.getCheckNums() == checks + 1);

        // a server that sends the release chunked, with no length
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/", ex -> {
            // A response length of 0 makes the JDK HTTP server send the body chunked, with no
            // Content-Length header.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(apk);
            ex.close();
        });
        chunked.start();
        // Pointing the server URL at this server sends the download here; the version found by the
        // check above still names the file.
        activity.getSharedPreferences(HttpManager.PREFERENCE_FILE, Activity.MODE_PRIVATE).edit()
                .putString(HttpManager.KEY_SERVER_URL, "http://127.0.0.1:" + chunked.getAddress().getPort() + "/").commit();
        File dir = new File(FileManage.GetInstance().getFilePathString(), "installation");
        // Removing any leftover temp file makes the download start from the first byte instead of
        // resuming.
        new File(dir, "android_gpsdevice_9.0.apk.temp").delete();
        final File installed = new File(dir, "android_gpsdevice_9.0.apk");
        installed.delete();
        try {
            updates.DownUpdateFile();
            LocalCloud.await(() -> !updates.isRunningDownUpdateFile() && installed.exists());
        } finally {
            // Stopped in finally so the port is freed even when the wait times out.
            chunked.stop(0);
        }
        assertArrayEquals(apk, Files.readAllBytes(installed.toPath()));
    }
}
