/*
 * Drives tracks through the app as a user would, under Robolectric. A track is recorded from three
 * fixes through TrackManager; the trajectory manager screen is then built, and its list, item
 * click and export dialog are exercised. Finally a GPX file written into the track folder is
 * imported. TrackManager and the export and project managers are reached through getInstance and
 * keep their state across the steps, so each test finds its track at the last index or at the
 * count taken before the import. The default time zone is switched to Asia/Shanghai around the
 * time-sensitive steps and put back in a finally block.
 */
package com.garnovex.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomAlertDialog2;
import com.garnovex.export.ExportManager2;
import com.garnovex.project.ProjectManager;
import com.garnovex.southcxxlib.utility.TrackNode;
import com.garnovex.track.TrackManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.TimeZone;

/** Tracks: recorded from fixes, listed and opened in the manager, exported, imported from GPX. */
@RunWith(RobolectricTestRunner.class)
public class TrackJobsTest {

    @Before
    public void programStarted() {
        // Runs before every test so the config singleton exists, tied to the Robolectric
        // application, before any manager is used.
        BasicConfig.getInstance(RuntimeEnvironment.getApplication());
    }

    private static String read(String path) throws Exception {
        // Reads a whole exported file as UTF-8 text so assertions can search it.
        return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }

    /** The row's export button, then the format row and the file name in the dialog, then OK. */
    private static void exportFromManager(SettingItemPageTrajectoryManagerActivity manager, ListView list, int index, int format) {
        // Builds the row view for the given index from the adapter and clicks its export button.
        // Idling the main looper lets the posted dialog fragment appear before it is looked up by
        // its tag.
        list.getAdapter().getView(index, null, list).findViewById(R.id.imageViewExport).performClick();
        ShadowLooper.idleMainLooper();
        CustomAlertDialog2 dialog = (CustomAlertDialog2) ((TrajectoryExportDialog) manager.getFragmentManager()
                .findFragmentByTag("TrajectoryExportDialog")).getDialog();
        ListView formats = (ListView) dialog.findViewById(R.id.listViewTrajectoryExportType);
        // format is a position in the dialog's format list. With the labels the tests set, 0 picks
        // GPX and 1 picks KML.
        formats.getAdapter().getView(format, null, formats).performClick();
        ((TextView) dialog.findViewById(R.id.editTextTrajectoryExportFileName)).setText("walkout");
        // Confirming with OK and idling again lets the export finish, so the file exists when the
        // caller reads it.
        dialog.getController().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void recordedTrackIsListedOpensWithItsPointsAndExportsGpxAndKml() throws Exception {
        TrackManager tracks = TrackManager.getInstance();
        // createTrack opens a new track, and addPoint appends to it until close. Each call reports
        // success as a boolean.
        assertTrue(tracks.createTrack("walk"));
        for (int i = 0; i < 3; i++) {
            TrackNode fix = new TrackNode();
            // Latitudes step by 0.001 degree, giving 31.100, 31.101 and 31.102. All fixes share
            // one longitude and altitude and are one second apart.
            fix.setLatitude(31.10 + i * 0.001);
            fix.setLongitude(121.31);
            fix.setAltitude(22.0);
            fix.setITime(1700000000000L + i * 1000);
            assertTrue(tracks.addPoint(fix));
        }
        tracks.close();
        // The new track is taken to be the last record, so its row index and file name come from
        // the count after closing.
        int index = tracks.getTrackCount() - 1;
        String name = tracks.getRecord(index).fileName;

        SettingItemPageTrajectoryManagerActivity manager =
                Robolectric.buildActivity(SettingItemPageTrajectoryManagerActivity.class).setup().get();
        ListView list = (ListView) manager.findViewById(R.id.listViewtrajectorymanager);
        // The list shows one row per recorded track, and the row's label is the track's file name.
        assertEquals(tracks.getTrackCount(), list.getAdapter().getCount());
        TextView row = (TextView) list.getAdapter().getView(index, null, list).findViewById(R.id.tvSelector);
        assertEquals(name, row.getText().toString());

        // Clicking the row starts the info activity. Robolectric records the intent instead of
        // launching it, so the test builds the info activity from that intent.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        Intent open = Shadows.shadowOf(manager).getNextStartedActivity();
        SettingItemPageTrajectoryInfoItemActivity info =
                Robolectric.buildActivity(SettingItemPageTrajectoryInfoItemActivity.class, open).setup().get();
        View coords = info.findViewById(R.id.listViewSurfaceCoordinate);
        // Three coordinate rows, one for each fix added above.
        assertEquals(3, ((ListView) coords).getAdapter().getCount());

        // The labels fix the order of export formats, making list position 0 GPX and position 1
        // KML in the dialog.
        ExportManager2.getInstance().setLabels(new String[]{"GPX", "KML", "TXT"});
        exportFromManager(manager, list, index, 0);
        String gpx = read(ProjectManager.getInstance().getExportPath() + "/walkout.gpx");
        // Splitting on the point tag gives one more piece than there are points, so three trkpt
        // elements yield four pieces.
        assertEquals(3, gpx.split("<trkpt ").length - 1);
        // This is the third fix, 31.100 + 2 × 0.001 = 31.102, written with ten decimals.
        assertTrue(gpx.contains("lat=\"31.1020000000\" lon=\"121.3100000000\""));
        exportFromManager(manager, list, index, 1);
        // KML coordinates come longitude first, then latitude, then altitude. This is the second
        // fix, at latitude 31.101.
        assertTrue(read(ProjectManager.getInstance().getExportPath() + "/walkout.kml")
                .contains("121.3100000000,31.1010000000,22.0000"));
    }

    @Test
    public void gpxPointTimesAreUtcOnADeviceInAnotherZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A zone ahead of UTC would make a local-time writer print a different hour, so the
        // expected Z time only matches if the GPX time is written in UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            TrackManager tracks = TrackManager.getInstance();
            assertTrue(tracks.createTrack("zone"));
            TrackNode fix = new TrackNode();
            fix.setLatitude(31.1);
            fix.setLongitude(121.3);
            fix.setITime(1700000000000L);
            assertTrue(tracks.addPoint(fix));
            tracks.close();
            String name = tracks.getRecord(tracks.getTrackCount() - 1).fileName;
            ExportManager2.getInstance().setLabels(new String[]{"GPX", "KML", "TXT"});
            // Exports format 0 (GPX) directly through ExportManager2, without the dialog. 0 is the
            // expected success result.
            assertEquals(0, ExportManager2.getInstance().export(0, "zoneout", name));
            // The expected text is the fix's 1700000000000 ms epoch time, formatted in UTC with a
            // Z suffix.
            assertTrue(read(ProjectManager.getInstance().getExportPath() + "/zoneout.gpx")
                    .contains("<time>2023-11-14T22:13:20Z</time>"));
        } finally {
            // Restored in finally so a failed assertion does not leave later tests in the Shanghai
            // zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void gpxFileInTheTrackFolderImportsAsATrack() throws Exception {
        String folder = ProjectManager.getInstance().getTrackPath();
        // The track folder is created before the GPX file is written, in case it does not exist
        // yet.
        new File(folder).mkdirs();
        FileWriter out = new FileWriter(folder + "/ride.gpx");
        // Two points, five seconds apart, with times marked Z for UTC.
        out.write("<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><name>ride</name><trkseg>"
                + "<trkpt lat=\"30.5\" lon=\"114.3\"><ele>20</ele><time>2026-12-15T08:00:00Z</time></trkpt>"
                + "<trkpt lat=\"30.6\" lon=\"114.4\"><ele>21</ele><time>2026-12-15T08:00:05Z</time></trkpt>"
                + "</trkseg></trk></gpx>");
        out.close();
        SettingItemPageTrajectoryManagerActivity manager =
                Robolectric.buildActivity(SettingItemPageTrajectoryManagerActivity.class).setup().get();
        // Counted after the manager screen is built, so only the import below changes the count.
        int before = TrackManager.getInstance().getTrackCount();

        // Clicking the import bar opens the file choice. The test then calls onListItemSelected
        // itself with position 0 of listGpxFiles, expecting ride.gpx there.
        manager.findViewById(R.id.barInport).performClick();
        TimeZone zone = TimeZone.getDefault();
        // The import runs in a zone ahead of UTC, so the stored time shows whether the Z suffix
        // was honoured.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            manager.onListItemSelected(0, 0, TrackManager.getInstance().listGpxFiles());
        } finally {
            TimeZone.setDefault(zone);
        }

        assertEquals(before + 1, TrackManager.getInstance().getTrackCount());
        // The imported track is appended, so it sits at the old count. Its file name keeps the GPX
        // base name and ends in .track.
        String imported = TrackManager.getInstance().getRecord(before).fileName;
        assertTrue(imported.startsWith("ride") && imported.endsWith(".track"));
        com.garnovex.southcxxlib.utility.TrackFile file = new com.garnovex.southcxxlib.utility.TrackFile();
        // The imported file is read back from the track folder with the native TrackFile reader.
        assertTrue(file.openTrack(folder + "/" + imported));
        assertEquals(2, file.getTrackSize());
        assertEquals(114.4, file.getTrackNode(1).getLongitude(), 1e-9);
        // These are the epoch milliseconds of the second point's UTC time; a parse as Shanghai
        // local time would be eight hours off.
        assertEquals(1797321605000L, file.getTrackNode(1).getITime());
    }
}
