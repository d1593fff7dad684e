/*
 * Drives the main screen with synthetic menu clicks and map taps to draw polygons and saves them
 * through the save page. It then checks the surface manager's list, its column filter and row
 * removal, the item-info screen, and a search tap that edits a stored value. Robolectric does not
 * launch started activities, so opened() takes the last started intent, checks its target and
 * builds that activity by hand, and results are returned through receiveResult. The drawn polygons
 * live in layer 2 of FeatureEditor's SvgDocument, which the assertions read directly, and setUp
 * gives each test its own main screen.
 */
package com.garnovex.surface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basiccommon.UIStatePar;
import com.garnovex.customwidget.CustomAlertDialog2;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.gistar.GIStarMainActivity;
import com.garnovex.gistar.MainScreenTest;
import com.garnovex.project.FeatureEditor;
import com.garnovex.southcxxlib.dicsvg.PointRecord;
import com.garnovex.southcxxlib.dicsvg.SvgDocument;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Polygons drawn on the main screen, saved through the save page, listed by the feature manager and shown by the item-info screen. */
@RunWith(RobolectricTestRunner.class)
public class FeatureManagerTest {
    private GIStarMainActivity main;

    /** The main screen as the program starts it; a first start's new-project screen is backed out of ("default"). */
    static GIStarMainActivity startMainScreen() throws Exception {
        // Singletons and the static UIStatePar fields outlive an activity, so they are reset to
        // their idle values, with both indices at -1, before a new main screen is built.
        MainScreenTest.dropSingletons();
        UIStatePar.mainStatus = UIStatePar.main_status.main_original;
        UIStatePar.collectStatus = UIStatePar.collect_status.collect_none;
        UIStatePar.collectType = ControlDataSourceGlobalUtil.collect_type.collect_type_immediately;
        UIStatePar.surfaceIndex = UIStatePar.pointIndex = -1;
        Application app = RuntimeEnvironment.getApplication();
        // Grants every permission the manifest requests, so the start is not held up by permission
        // requests.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        GIStarMainActivity main = Robolectric.buildActivity(GIStarMainActivity.class).setup().get();
        // Taking the pending request removes it; null means the start opened nothing for a result.
        ShadowActivity.IntentForResult first = shadowOf(main).getNextStartedActivityForResult();
        if (first != null)
            shadowOf(main).receiveResult(first.intent, Activity.RESULT_CANCELED, null);
        // Clearing everything else that was started leaves opened() seeing only intents from the
        // test's own steps.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    @Before
    public void setUp() throws Exception {
        main = startMainScreen();
    }

    @After
    public void tearDown() throws Exception {
        MainScreenTest.dropSingletons();
    }

    /**
     * An empty ListView carrying only a tag, passed as the parent to the main screen's onItemClick
     * so that a menu click is given by tag and position alone.
     */
    private static ListView tagged(Activity activity, int tag) {
        ListView list = new ListView(activity);
        list.setTag(tag);
        return list;
    }

    private void tap(float x, float y) {
        View map = main.findViewById(R.id.SouthMapView);
        // The map is drawn once before the touch; the bitmap is at least 1×1 because an unmeasured
        // view reports zero size and createBitmap rejects that.
        map.draw(new Canvas(Bitmap.createBitmap(Math.max(1, map.getWidth()), Math.max(1, map.getHeight()), Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static <T extends Activity> T opened(Activity from, Class<T> type) {
        // Consumes the next started intent and fails unless it targets the wanted class; the
        // activity is built from that same intent so its extras reach it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Tools menu "new surface", layer 2 (Polygon), screen collection, three taps, Complete, the save page confirmed. */
    private void drawPolygon(float x) {
        main.onItemClick(tagged(main, 1), null, 0, 0);
        main.onItemClick(tagged(main, 3), null, 2, 0);
        // The collect-type handler is given only a view bearing the screen-collection layout's id.
        View screen = new View(main);
        screen.setId(R.id.layoutCollectTypeScreen);
        main.OnToolsSelectCollectTypeClieckItem(screen);
        // The vertices (x,100), (x+60,100) and (x+30,160) form a triangle 60 wide and 60 high, so
        // with x = 100 and x = 300 the two polygons lie apart.
        tap(x, 100);
        tap(x + 60, 100);
        tap(x + 30, 160);
        main.findViewById(R.id.layoutMainSurfaceToolBarComplete).performClick();
        SurfaceManagerPageSaveActivity page = opened(main, SurfaceManagerPageSaveActivity.class);
        page.findViewById(R.id.buttonSurfaceSaveSure).performClick();
        assertTrue(page.isFinishing());
        // Hands the page's result intent to the main screen as RESULT_OK so that its result
        // handling runs for this save.
        shadowOf(main).receiveResult(page.getIntent(), Activity.RESULT_OK, shadowOf(page).getResultIntent());
    }

    private String nameShownFor(SurfaceManagerPageActivity manager, int row) {
        ListView list = manager.findViewById(R.id.listViewCommonFeatureItems);
        // populateItems makes the list create its row views, without which getChildAt returns
        // null.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(row), row, row);
        SurfaceManagerPageItemInfoActivity info = opened(manager, SurfaceManagerPageItemInfoActivity.class);
        EditText name = info.findViewById(R.id.customSurfaceItemInfoAttributeControlEditOrSave).findViewById(R.id.editTextValue);
        return name.getText().toString();
    }

    @Test
    public void drawnPolygonsAreListedEachInfoScreenShowsItsOwnValuesSelectionExportRefused() {
        drawPolygon(100);
        drawPolygon(300);
        assertEquals(2, FeatureEditor.getInstance().getSvgDocument().getRecordCount(2));

        main.findViewById(R.id.layoutMainUIToolBarSurface).performClick();
        SurfaceManagerPageActivity manager = opened(main, SurfaceManagerPageActivity.class);
        // Row 1 is opened before row 0, so an info screen that always showed the first row would
        // fail; the names A1 and A2 follow the drawing order.
        assertEquals("A2", nameShownFor(manager, 1));
        assertEquals("A1", nameShownFor(manager, 0));

        // opened on an empty search selection, the manager refuses export
        Intent intent = new Intent(main, SurfaceManagerPageActivity.class);
        intent.putExtra(ControlDataSourceGlobalUtil.surfaceSourceDataTypeKey, 1);
        intent.putExtra(ControlDataSourceGlobalUtil.surfaceDefaultEntityTypeKey, 2);
        SurfaceManagerPageActivity selected = Robolectric.buildActivity(SurfaceManagerPageActivity.class, intent).setup().get();
        shadowOf(selected).clickMenuItem(R.id.menu_export);
        // Export is refused here: no activity is started and the no-data toast is shown instead.
        assertNull(shadowOf(selected).getNextStartedActivity());
        assertEquals(selected.getString(R.string.SurfaceManagerOperationDenyForNoData), ShadowToast.getTextOfLatestToast());
    }

    /** Texts of a manager row's (or the head's) shown cells; hidden head cells are left out. */
    private static String cells(View row) {
        StringBuilder out = new StringBuilder();
        LinearLayout items = row.findViewById(R.id.layoutTextItems);
        // Each shown cell's text is followed by '|', so cells A1 and 1 give "A1|1|" with a
        // trailing bar.
        for (int i = 0; i < items.getChildCount(); i++)
            if (items.getChildAt(i).getVisibility() == View.VISIBLE)
                out.append(((TextView) items.getChildAt(i)).getText()).append('|');
        return out.toString();
    }

    /** The polygon's area from its stored vertices (shoelace). */
    private static double storedArea(int record) {
        SvgDocument doc = FeatureEditor.getInstance().getSvgDocument();
        PointRecord p = new PointRecord();
        double sum = 0, x0 = 0, y0 = 0, px = 0, py = 0;
        int n = 0;
        // Points are walked from indexOfRecord through repeated nextRecordIndex calls until an
        // index is negative; the first point is kept as (x0, y0), and each later one adds its
        // cross term with the point before it.
        for (int id = doc.indexOfRecord(2, record); id >= 0; id = doc.nextRecordIndex(2, record), n++) {
            doc.getPoint(id, p);
            if (n == 0) { x0 = p.getEast(); y0 = p.getNorth(); }
            else sum += px * p.getNorth() - p.getEast() * py;
            px = p.getEast(); py = p.getNorth();
        }
        // Adds the closing term from the last point back to the first, then halves the absolute
        // sum; for (0,0), (2,0) and (0,2) the loop sums 4, the closing term is 0, and the area is
        // 2.
        return Math.abs(sum + px * y0 - x0 * py) / 2;
    }

    @Test
    public void managerShowsAreaHidesFilteredColumnDeletesSelectedRow() {
        drawPolygon(100);
        drawPolygon(300);
        main.findViewById(R.id.layoutMainUIToolBarSurface).performClick();
        SurfaceManagerPageActivity manager = opened(main, SurfaceManagerPageActivity.class);
        ListView list = manager.findViewById(R.id.listViewCommonFeatureItems);
        shadowOf(list).populateItems();
        View head = manager.findViewById(R.id.surfaceManagerListHead);
        assertEquals("Name|Use|Parcel|Checked|Time|Area|", cells(head));
        String[] row = cells(list.getChildAt(0)).split("\\|");
        assertEquals("A1", row[0]);
        assertTrue(storedArea(0) > 0);
        // The shown area may be rounded, so it is compared within 0.006 of the area recomputed
        // from the stored vertices.
        assertEquals(storedArea(0), Double.parseDouble(row[5]), 0.006);

        // menu "sift": the "Use" column is switched off and confirmed
        shadowOf(manager).clickMenuItem(R.id.menu_sift);
        // The filter is shown in a popup window, and its content holds the grid of column fields.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        GridView fields = popup.findViewById(R.id.gridViewSurfaceFilterField);
        // Grid item 1 matches the second head column, Use; its view is built from the adapter and
        // its root is clicked to switch the column off.
        fields.getAdapter().getView(1, null, fields).findViewById(R.id.layoutFilterFieldRoot).performClick();
        popup.findViewById(R.id.textView3SurfaceFilterSure).performClick();
        assertEquals("Name|Parcel|Checked|Time|Area|", cells(head));
        shadowOf(list).populateItems();
        // Only Use is gone: time and area are still the row[4] and row[5] values read before the
        // filter.
        assertEquals("A1|1|0|" + row[4] + "|" + row[5] + "|", cells(list.getChildAt(0)));

        // edit mode, first row selected, removed and confirmed
        manager.findViewById(R.id.textViewEdit).performClick();
        list.performItemClick(list.getChildAt(0), 0, 0);
        manager.findViewById(R.id.barRemove).performClick();
        ((CustomAlertDialog2) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Record 0 of layer 2 can no longer be reached, and the list keeps only the second
        // polygon.
        assertFalse(FeatureEditor.getInstance().getSvgDocument().moveToFeature(2, 0));
        shadowOf(list).populateItems();
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(cells(list.getChildAt(0)).startsWith("A2|"));
    }

    @Test
    public void searchTapOpensTheFeaturesInfoWhichStoresAnEditedValue() {
        drawPolygon(100);
        main.onItemClick(tagged(main, 1), null, 2, 0);
        main.onItemClick(tagged(main, 3), null, 2, 0);
        // (130,120) lies inside the triangle drawn from x = 100, whose corners are (100,100),
        // (160,100) and (130,160).
        tap(130, 120);
        SurfaceManagerPageItemInfoActivity info = opened(main, SurfaceManagerPageItemInfoActivity.class);
        EditText name = info.findViewById(R.id.customSurfaceItemInfoAttributeControlEditOrSave).findViewById(R.id.editTextValue);
        assertEquals("A1", name.getText().toString());
        name.setText("Barn");
        info.findViewById(R.id.buttonSurfaceSaveSure).performClick();
        assertTrue(info.isFinishing());
        SvgDocument doc = FeatureEditor.getInstance().getSvgDocument();
        assertTrue(doc.moveToFeature(2, 0));
        // The typed name is stored as value 0 of record 0 in layer 2, not only shown on the
        // screen.
        assertEquals("Barn", doc.getValueText(0));
    }
}
