/*
 * Starts the app as the launcher would. The splash screen runs, its Intent builds the main screen,
 * and a first-start new-project request is cancelled so a default project opens. Tests then feed
 * fixes through the simulated location service, click toolbar and popup entries, drag on the map
 * and edit features. They check the info panel, the map view, the opened screens and the saved
 * configuration. Static flags and the app's singletons are reset before and after each test, so
 * each one starts from a fresh application.
 */
package com.garnovex.gistar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basiccommon.UIStatePar;
import com.garnovex.control.ActivationConfig;
import com.garnovex.control.GpsReceiver;
import com.garnovex.control.MapViewport;
import com.garnovex.draw.LayerManager;
import com.garnovex.export.ExportManager;
import com.garnovex.fileimport.SoundManager;
import com.garnovex.draw.SouthMapView;
import com.garnovex.layer.LayerPageManagerActivity2;
import com.garnovex.project.FeatureEditor;
import com.garnovex.project.ProgramManagerPageActivity;
import com.garnovex.project.ProjectManager;
import com.garnovex.setting.SettingItemPageCollectConditionActivity2;
import com.garnovex.southcxxlib.dicsvg.PointRecord;
import com.garnovex.tools.StatisticsAnalysisActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.Permission;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** The survey app's start and main screen, as a user reaches them from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Kept so stop can pause, stop and destroy the main screen.
     */
    private ActivityController<GIStarMainActivity> screen;
    private GIStarMainActivity main;

    @Before
    public void start() throws Exception {
        // Singletons left over from another test would still hold that test's application.
        dropSingletons();
        // Both flags are static and other tests change them, so they are reset before the screen
        // starts.
        UIStatePar.mainStatus = UIStatePar.main_status.main_original;
        UIStatePar.autoCollect = false;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Activity splash = Robolectric.buildActivity(GIStarSplash.class).setup().get();
        // Advances the looper two seconds, so the splash screen's delayed start of the main screen
        // runs.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GIStarMainActivity.class.getName(), next.getComponent().getClassName());
        // The splash screen finishes itself once it has started the main screen.
        assertTrue(splash.isFinishing());
        // The main screen is built from the splash screen's own Intent, keeping its extras.
        screen = Robolectric.buildActivity(GIStarMainActivity.class, next).setup();
        main = screen.get();
        // a first start asks for a new project; backed out of, the main screen makes "default"
        ShadowActivity.IntentForResult newProject = shadowOf(main).getNextStartedActivityForResult();
        if (newProject != null)
            shadowOf(main).receiveResult(newProject.intent, Activity.RESULT_CANCELED, null);
        // Runs anything the cancelled result posted before the tests look at the screen.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stop() throws Exception {
        screen.pause().stop().destroy(); // releases the screen's MapHelper and collect manager
        dropSingletons();
    }

    /** The project's singletons, and what the main screen holds on to, so the next test's application is the one used. */
    public static void dropSingletons() throws Exception {
        com.garnovex.project.ProjectJobsTest.dropSingletons();
        // For each listed class, every static field whose type is the class itself is set to null,
        // so the next getInstance call builds a new instance. Class.forName throws if a name does
        // not resolve, which fails the setup.
        for (String name : new String[]{"control.GpsReceiver", "basiccommon.MapHelper", "basiccommon.SurveyCollectManager", "basiccommon.ActivityController",
                "could.CloudService", "fileimport.MediaScannerNotifier", "fileimport.SoundManager", "stakeout.MarkerLayer", "export.ExportManager", "export.ExportManager2"}) {
            Class<?> c = Class.forName("com.garnovex." + name);
            for (Field f : c.getDeclaredFields())
                if (f.getType() == c && Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
        }
    }

    @Test
    public void firstStartOpensTheMainScreenWithTheDefaultProject() {
        assertTrue(ProjectManager.getInstance().isProjectOpen());
        assertEquals("default", ProjectManager.getInstance().getCurrentProjectName());
        // The map, toolbar and status bar are all visible on the first screen.
        for (int id : new int[]{R.id.SouthMapView, R.id.layoutMainUIToolBar, R.id.layoutMainStatues})
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
    }

    @Test
    public void serverFixShowsGridCoordinatesAndSolutionState() {
        Location fix = com.garnovex.control.GpsReceiverTest.serverFix();
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix);
        ShadowLooper.idleMainLooper();

        double[] n = new double[1], e = new double[1], h = new double[1];
        // The expected values come from the project's own transform at latitude 30.5, longitude
        // 114.3 and height 20, so the panel must show that grid point to three decimals. A north
        // value above 3,000,000 shows that the transform produced a real grid value.
        ProjectManager.getInstance().getCoordTransform().geodeticToGrid(30.5, 114.3, 20, n, e, h);
        assertTrue(n[0] > 3000000);
        assertEquals(String.format(Locale.ENGLISH, "N:%.3f", n[0]), text(R.id.textViewInfo4));
        assertEquals(String.format(Locale.ENGLISH, "E:%.3f", e[0]), text(R.id.textViewInfo5));
        assertEquals(String.format(Locale.ENGLISH, "Z:%.3f", h[0]), text(R.id.textViewInfo6));
        assertEquals("Fixed  16/20", text(R.id.textViewInfo1));
        assertEquals("RMS:H:0.015 V:0.020", text(R.id.textViewInfo2));
    }

    @Test
    public void fixOutsideTheFencePlaysSlotZero() throws Exception {
        BasicConfig.getInstance(null).setShowFence(true); // no fence drawn: every fix is outside
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(com.garnovex.control.GpsReceiverTest.serverFix());
        ShadowLooper.idleMainLooper();
        // SoundManager keeps its pool private, so it is read by reflection, and the pool's shadow
        // tells which resources were played.
        Field pool = SoundManager.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        ShadowSoundPool played = shadowOf((SoundPool) pool.get(SoundManager.getInstance()));
        // An outside fix plays the outside tone and not the inside one.
        assertTrue(played.wasResourcePlayed(R.raw.fence_outside));
        assertFalse(played.wasResourcePlayed(R.raw.fence_inside));
    }

    @Test
    public void zoomPanFullExtentAndFollow() {
        // a first start shows the online base map: the buttons zoom it, a drag pans the plane view too
        SouthMapView map = main.findViewById(R.id.SouthMapView);
        assertTrue(LayerManager.getInstance().isBaseLayerHidden());
        double zoom = map.getZoomLevelDouble();
        main.findViewById(R.id.controlZoomIn).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the zoom animation
        // Each button click changes the zoom level by exactly one.
        assertEquals(zoom + 1, map.getZoomLevelDouble(), 1e-9);
        main.findViewById(R.id.controlZoomOut).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(zoom, map.getZoomLevelDouble(), 1e-9);

        MapViewport viewport = MapViewport.getInstance();
        viewport.setBounds(new Rect(0, 0, 480, 600)); // as the map's overlay sets it when drawn
        double scale = viewport.getScaleX(), east = viewport.getOffsetX(), north = viewport.getOffsetY();
        // A drag from (100, 100) to (140, 130) moves 40 px right and 30 px down.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 140, 130, 0));
        // The east offset falls by 40 × scale and the north offset rises by 30 × scale, because
        // screen y grows downward while north grows upward.
        assertEquals(east - 40 * scale, viewport.getOffsetX(), 1e-6);
        assertEquals(north + 30 * scale, viewport.getOffsetY(), 1e-6);

        // full extent: the tools popup's entry centres the map on the project's features
        FeatureEditor editor = FeatureEditor.getInstance();
        // A feature of type 2 named A1 with three vertices spanning north 3000100 to 3000150 and
        // east 500200 to 500300, so the centre of its extent is 3000125, 500250.
        editor.createFeature(2, Arrays.asList("A1"));
        for (double[] p : new double[][]{{3000100, 500200}, {3000100, 500300}, {3000150, 500300}})
            editor.insertNext(point(p[0], p[1]));
        editor.closeFeature();
        // Item 3 of the tools popup's main grid is the full-extent entry.
        toolsPage(1).performItemClick(null, 3, 3);
        double[] lat = new double[1], lon = new double[1], h = new double[1];
        // That centre, converted to latitude and longitude, is where the map must now be centred,
        // within 0.001°.
        ProjectManager.getInstance().getCoordTransform().gridToGeodetic(3000125, 500250, 0, lat, lon, h);
        assertEquals(lat[0], map.getMapCenter().getLatitude(), 1e-3);
        assertEquals(lon[0], map.getMapCenter().getLongitude(), 1e-3);

        // follow: the map button turns it on, and a fix then centres the map on it
        main.findViewById(R.id.buttonMainUIMapCentralNo).performClick();
        // The follow button sets the static autoCollect flag.
        assertTrue(UIStatePar.autoCollect);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5);
        fix.setLongitude(114.3);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        // Following centres the map on the fix, within 0.01°.
        assertEquals(30.5, map.getMapCenter().getLatitude(), 1e-2);
        assertEquals(114.3, map.getMapCenter().getLongitude(), 1e-2);
        // The other map button turns following off again.
        main.findViewById(R.id.buttonMainUIMapCentralYes).performClick();
        assertFalse(UIStatePar.autoCollect);
    }

    @Test
    public void toolsPopupEntriesOpenTheirScreensAndModes() {
        main.findViewById(R.id.layoutMainUIToolBarProject).performClick();
        assertOpened(ProgramManagerPageActivity.class);
        main.findViewById(R.id.layoutMainUIToolBarSetting).performClick();
        assertOpened(GIStarSettingsManagerActivity.class);
        // The More menu item opens a popup whose layer entry starts the layer manager.
        shadowOf(main).clickMenuItem(R.id.itemMore);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layoutToolMoreItemLayer).performClick();
        assertOpened(LayerPageManagerActivity2.class);

        main.findViewById(R.id.controlSelectCollectType).performClick();
        View collectTypes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        collectTypes.findViewById(R.id.layoutCollectTypeSmooth).performClick();
        // Choosing smooth sets the static collect type.
        assertEquals(ControlDataSourceGlobalUtil.collect_type.collect_type_smooth, UIStatePar.collectType);
        ((ViewGroup) collectTypes).getChildAt(((ViewGroup) collectTypes).getChildCount() - 1).performClick();
        assertOpened(SettingItemPageCollectConditionActivity2.class);

        // Page 2 is the tools grid: item 3 opens statistics, and item 0 switches the main screen
        // to measurement.
        toolsPage(2).performItemClick(null, 3, 3);
        assertOpened(StatisticsAnalysisActivity.class);
        toolsPage(2).performItemClick(null, 0, 0);
        assertEquals(UIStatePar.main_status.main_measurement, UIStatePar.mainStatus);
    }

    @Test
    public void vertexMenuInsertAfterPutsThePointAfterTheTappedVertex() throws Exception {
        FeatureEditor editor = FeatureEditor.getInstance();
        int feature = editor.createFeature(2, Arrays.asList("A1"));
        for (double[] p : new double[][]{{100, 200}, {100, 300}, {150, 300}})
            editor.insertNext(point(p[0], p[1])); // each goes in at position 0: vertex 0 is 150/300
        // The viewport needs bounds before world points can be mapped to the screen.
        MapViewport.getInstance().setBounds(new Rect(0, 0, 480, 800));
        float[] x = new float[1], y = new float[1];
        // This is the screen position of vertex 0, the one to tap.
        MapViewport.getInstance().worldToScreenPoint(150, 300, x, y);
        // A box 2 px to each side of that position selects the vertex.
        assertTrue(editor.selectNearestVertex(new android.graphics.PointF(x[0] - 2, y[0] - 2), new android.graphics.PointF(x[0] + 2, y[0] + 2)));
        Field menu = GIStarMainActivity.class.getDeclaredField("surfaceEditMenu");
        menu.setAccessible(true);
        // surfaceEditMenu is private; its second entry is checked by title to be insert-after
        // before it is clicked.
        View insertAfter = ((com.garnovex.customwidget.ActionPopupWindow) menu.get(main)).getTrackContainer().getChildAt(1);
        assertEquals(main.getString(R.string.SurfaceManagerEditAftInsert), ((TextView) insertAfter.findViewById(R.id.tv_title)).getText().toString());
        insertAfter.performClick();
        // The point is handled in surface-edit status, so it goes where the menu choice placed the
        // insert.
        UIStatePar.mainStatus = UIStatePar.main_status.main_edit_surface;
        com.garnovex.basiccommon.SurveyCollectManager.getInstance(main).handlePoint(point(120, 250));
        // Vertex 0 keeps its north of 150, and the new point with north 120 follows it at index 1.
        assertEquals(150, editor.getFeature(2, feature).getVertex(0).x, 1e-9);
        assertEquals(120, editor.getFeature(2, feature).getVertex(1).x, 1e-9);
    }

    @Test
    public void exitSavesTheView() {
        MapViewport viewport = MapViewport.getInstance();
        // North goes in the Y offset and east in the X offset, the values expected back from the
        // configuration.
        viewport.setOffsetY(3000125);
        viewport.setOffsetX(500250);
        viewport.setScale(2.5);
        // Back asks for confirmation in an AlertDialog.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        SecurityManager previous = System.getSecurityManager();
        // This manager allows every permission but turns System.exit into a SecurityException
        // carrying the status, so the exit can be observed without ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // Reached only if confirming does not call System.exit.
            fail("the program goes on after confirming exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Restores the previous manager whether or not the exit happened.
            System.setSecurityManager(previous);
        }
        BasicConfig config = BasicConfig.getInstance(null);
        // The exit stored the view's centre and scale in the configuration, and the centre is
        // checked to within 1.
        assertEquals(3000125, config.getMapLastStartCoordN(), 1);
        assertEquals(500250, config.getMapLastStartCoordE(), 1);
        assertEquals(2.5, config.getMapLastScale(), 1e-6);
    }

    /**
     * Only north and east are set; the other fields keep their defaults.
     */
    private static PointRecord point(double north, double east) {
        PointRecord p = new PointRecord();
        p.setNorthing(north);
        p.setEasting(east);
        return p;
    }

    /** Opens the tools popup from the toolbar and gives its page 1 (main) or 2 (tools) grid. */
    private AdapterView<?> toolsPage(int tag) {
        main.findViewById(R.id.layoutMainUIToolBarTools).performClick();
        ShadowLooper.idleMainLooper();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The grid is found by its Integer tag, 1 or 2.
        return (AdapterView<?>) popup.getContentView().findViewWithTag(tag);
    }

    private void assertOpened(Class<? extends Activity> screen) {
        // If no screen was started, getNextStartedActivity gives null and this line throws.
        assertEquals(screen.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
