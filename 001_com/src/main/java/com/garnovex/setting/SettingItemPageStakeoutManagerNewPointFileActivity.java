/*
 * Edits one stakeout point file held in the project's stakeout folder. onCreate loads the file
 * named by the intent into pointList, and the paged table inherited from CommonManagerPageActivity
 * shows it one row per point. Points can be added through the add dialog, the point picker, an
 * input activity or a comma-separated .spd import, edited by clicking a row, and removed through
 * the page mapping. Every path mutates the shared pointList and then calls refreshAfterDataChange.
 * Complete writes the list back to the same path, while back discards it; selectedIndex and
 * pageItemIndexes carry row positions between the table callbacks and the dialogs.
 */
package com.garnovex.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garnovex.basiccommon.FileUtil;
import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.could.CloudSyncManager;
import com.garnovex.curvelib.CurveCollection;
import com.garnovex.curvelib.CurvePoint;
import com.garnovex.customwidget.PointSelectManager;
import com.garnovex.customwidget.SelectDialog;
import com.garnovex.fileimport.MediaScannerNotifier;
import com.garnovex.project.ProjectManager;
import com.garnovex.stakeout.StakeoutManager;
import com.garnovex.surface.CommonManagerPageActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

public class SettingItemPageStakeoutManagerNewPointFileActivity extends CommonManagerPageActivity implements SelectDialog.ListDialogCallback, AddPointDialog.PointListener {

    /**
     * Holds every point of the file in memory; nothing is written to disk until saveToFile runs.
     */
    CurveCollection pointList = new CurveCollection();
    private String fileName = "";
    /**
     * Set by onItemClicked and read when the edit dialog returns mode 2, to choose which point is
     * replaced; it stays -1 until a row has been clicked.
     */
    private int selectedIndex = -1;
    private PointSelectManager inputDialog = null;
    /**
     * Keeps the last name produced by nextPointName.
     */
    private String pointName = "";

    // Derives the next point name from the name of the last point in the list
    private String nextPointName(){
        CurvePoint lastPoint = new CurvePoint();
        // Only the last point in list order is read, so the suggested name follows whatever point
        // was appended or imported most recently.
        pointList.getPoint(pointList.getCount() - 1, lastPoint);
        pointName = GeoUtils.incrementNumberSuffix(lastPoint.getName(), 1);
        if(pointName.isEmpty())
            pointName = "Pt1";
        return pointName;
    }



    private void saveToFile() {
        // The target path is the stakeout folder joined with the file name received in onCreate,
        // so the file is overwritten in place.
        String pathName  = String.format("%s/%s", ProjectManager.getInstance().getStakeoutPath(), fileName);

        // Clears every point's checked flag before saving, so selections made in edit mode are not
        // carried into the written file.
        for (int i = 0; i < pointList.getCount(); i++) {
            pointList.setChecked(i, false);
        }

        pointList.save(pathName);

        // These run only after save, so registration, upload and media scan all see the newly
        // written file.
        StakeoutManager.getInstance().addFile(pathName);
        CloudSyncManager.getInstance(this).uploadFile(pathName);
        MediaScannerNotifier.scanFile(new File(pathName));
    }

    /**
     * An empty list is refused with a toast and nothing is written. Otherwise the list is saved
     * and the activity closes with RESULT_OK. super.finish is called directly to bypass this
     * class's finish override, which would clear the list.
     */
    private void completeEdit(){
        if (pointList.getCount() == 0) {
            showToast(getString(R.string.TitleSettingStakeoutNoDataCanNotDoIt));
            return;
        }

        saveToFile();
        setResult(RESULT_OK, new Intent());
        super.finish();
    }

    @Override
    public void collectPageIndexes(int pageIndex){
        // A page index past the built pages leaves pageItemIndexes as it was.
        if(pageIndex >= pageStartIndexes.size()) return;

        int pageItemCount = getPageItemCount(pageIndex);
        int startIndex = pageStartIndexes.get(pageIndex);

        pageItemIndexes.clear();
        // Maps each visible row to an absolute point index. For example, a page that starts at 20
        // with 10 items yields 20 to 29; onItemRemoved depends on this mapping.
        for (int i = 0; i < pageItemCount; ++i) {
            pageItemIndexes.add(startIndex + i);
        }

    }

    @Override
    public void onPointAdded(int mode, AddPointDialog.PointData2 data) {
        CurvePoint surfacePoint = new CurvePoint();
        surfacePoint.setName(data.pointName);
        surfacePoint.setNorth(data.northValue);
        surfacePoint.setEast(data.eastValue);
        surfacePoint.setHeight(data.elevation);

        // Mode 1 comes from the add choice and appends a point; mode 2 comes from onItemClicked
        // and overwrites the point at selectedIndex. Any other mode discards the data.
        switch (mode) {
            case 1:
                pointList.addPoint(surfacePoint);
                refreshAfterDataChange(false);
                break;
            case 2:
                pointList.setPoint(selectedIndex, surfacePoint);
                refreshAfterDataChange(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPointError(int mode, String errorMessage) {
        showToast(errorMessage);
    }

    @Override
    public void onItemClicked(View view, int position) {
        // The position is used as an absolute point index, both here and later in setPoint.
        selectedIndex = position;
        ArrayList<String> pageInfo = new ArrayList<>();
        // The dialog is filled by parsing the display strings back into numbers. North and east
        // therefore reach it rounded to 4 decimals, and the heights to 3, rather than as the
        // stored doubles.
        pageInfo = buildRowValues(position);
        AddPointDialog.PointData2 data = new AddPointDialog.PointData2();
        data.pointName = pageInfo.get(0);
        data.northValue = Double.valueOf(pageInfo.get(1));
        data.eastValue = Double.valueOf(pageInfo.get(2));
        data.elevation = Double.valueOf(pageInfo.get(3));
        data.latitudeText = pageInfo.get(4);
        data.longitudeText = pageInfo.get(5);
        data.heightValue = Double.valueOf(pageInfo.get(6));
        AddPointDialog.newInstance(getString(R.string.TitleSettingStakeoutNewPoint), 2, data).show(getFragmentManager(), "PagePointAdd");
    }

    @Override
    public ArrayList<String> buildRowValues(int itemIndex) {
        if(itemIndex >= pointList.getCount()) throw new IndexOutOfBoundsException();

        CurvePoint curvePoint = new CurvePoint();
        pointList.getPoint(itemIndex, curvePoint);
        ArrayList<String> pageInfo = new ArrayList<String>();
        double[] outLatitude = new double[1];
        double[] outLongitude = new double[1];
        double[] outHeight = new double[1];
        pageInfo.add(curvePoint.getName());
        pageInfo.add(String.format(Locale.ENGLISH, GeoUtils.format4Decimals, curvePoint.getNorth()));
        pageInfo.add(String.format(Locale.ENGLISH, GeoUtils.format4Decimals, curvePoint.getEast()));
        pageInfo.add(String.format(Locale.ENGLISH, GeoUtils.format3Decimals, curvePoint.getHeight()));
        // The project's coordinate transform converts the grid values to geodetic ones, returning
        // each result through a one-element array.
        ProjectManager.getInstance().getCoordTransform().gridToGeodetic(curvePoint.getNorth(), curvePoint.getEast(), curvePoint.getHeight(), outLatitude, outLongitude, outHeight);
        pageInfo.add(GeoUtils.formatWithDefaultMode(outLatitude[0], 8, false));
        pageInfo.add(GeoUtils.formatWithDefaultMode(outLongitude[0], 8, false));
        pageInfo.add(String.format(Locale.ENGLISH, GeoUtils.format3Decimals, (float) outHeight[0]));
        return pageInfo;
    }

    @Override
    public void onListItemSelected(int dialogId, int which, ArrayList<String> lists) {
        // Dialog id 0 is the import file list from showImportDialog; id 100 is the add menu opened
        // by onAddClicked.
        switch (dialogId) {
            case 0: {
                File importFile = new File(ProjectManager.getInstance().getInputPath(), lists.get(which));
                // Reads the chosen file as GB2312 text, one point per line in the form
                // name,north,east,height. For example, "A1,100.5,200.25,12.0" adds point A1 at
                // those coordinates. Fields after the fourth are ignored.
                try (FileInputStream fis = new FileInputStream(importFile);
                     InputStreamReader ir = new InputStreamReader(fis, "GB2312");
                     BufferedReader br = new BufferedReader(ir)) {
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        String[] fields = line.split(",");
                        // Short lines and lines whose numbers fail to parse are skipped without a
                        // message, so one bad line does not stop the import.
                        if (fields.length < 4) continue;
                        CurvePoint addPoint = new CurvePoint();
                        addPoint.setName(fields[0]);
                        try {
                            addPoint.setNorth(Double.valueOf(fields[1]));
                            addPoint.setEast(Double.valueOf(fields[2]));
                            addPoint.setHeight(Double.valueOf(fields[3]));
                        } catch (Exception exNumber) {
                            continue;
                        }

                        pointList.addPoint(addPoint);
                    }
                    br.close();
                    ir.close();
                } catch (Exception ex) {
                    showToast(String.valueOf(ex.getLocalizedMessage()));
                }
            }
            break;
            case 100: {
                switch (which) {
                    // Opens an empty add dialog; the point arrives later through onPointAdded with
                    // mode 1.
                    case 0: {
                        AddPointDialog.PointData2 data = new AddPointDialog.PointData2();
                        AddPointDialog.newInstance(getString(R.string.TitleSettingStakeoutNewPoint), 1, data).show(getFragmentManager(), "PagePointAdd");
                    }
                    return;
                    case 1:
                        // Takes the coordinates already chosen in the picker. A result with other
                        // than three values adds nothing, and the early return skips the refresh.
                        double[] coordinates = inputDialog.getSecondaryCoordinates();
                        if (coordinates.length != 3) {
                            return;
                        }

                        CurvePoint addPoint = new CurvePoint();
                        addPoint.setName(nextPointName());
                        addPoint.setNorth(coordinates[0]);
                        addPoint.setEast(coordinates[1]);
                        addPoint.setHeight(coordinates[2]);
                        pointList.addPoint(addPoint);
                        break;
                    case 2: {
                        // The input activity's result comes back through onActivityResult with
                        // request code 111.
                        inputDialog.startInputActivity(111);
                    }
                    return;
                    case 3: {
                        showImportDialog();
                    }
                    return;
                    default:
                        return;
                }
            }
            break;
            default:
                return;
        }
        // Only the branches that change pointList reach this refresh; every other branch returns
        // early.
        refreshAfterDataChange(false);
    }

    private void showImportDialog(){
        // Offers only files ending in spd from the project's input folder. If there are none, a
        // toast shows that folder's path.
        File[] pointFiles = FileUtil.listFilesWithSuffix(ProjectManager.getInstance().getInputPath(), "spd");
        if(pointFiles != null && pointFiles.length > 0){
            ArrayList<String> fileNames = new ArrayList<String>();
            for(int i = 0; i < pointFiles.length; ++i)
                fileNames.add(pointFiles[i].getName());
            SelectDialog.newInstance(getString(R.string.TitleSettingStakeoutImportData),
                    fileNames, -1, 0).show(getFragmentManager(), "singleDialog");
        }else {
            Toast.makeText(this,
                    String.format(getString(R.string.StakePointFileImportNoData), ProjectManager.getInstance().getInputPath()),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemCount() {
        return pointList == null ? 0 : pointList.getCount();
    }

    @Override
    public void onItemRemoved(int itemIndex) {
        // itemIndex is a row on the current page, translated to a point index through the mapping
        // built by collectPageIndexes.
        int removeIndex = pageItemIndexes.get(itemIndex);
        pointList.removePoint(removeIndex);
    }

    @Override
    public ArrayList<String> getHeadTitles() {
        // The column order must match the value order produced by buildRowValues.
        ArrayList<String> chooseTitles = new ArrayList<>();
        chooseTitles.add(getString(R.string.TitleSettingStakeoutPointName));
        chooseTitles.add(getString(R.string.SurfaceManagerIteInfoCoorType1Head0));
        chooseTitles.add(getString(R.string.SurfaceManagerIteInfoCoorType1Head1));
        chooseTitles.add(getString(R.string.SurfaceManagerIteInfoCoorType1Head2));
        chooseTitles.add(getString(R.string.SurfaceManagerIteInfoCoorType0Head1));
        chooseTitles.add(getString(R.string.SurfaceManagerIteInfoCoorType0Head0));
        chooseTitles.add(getString(R.string.SurfaceManagerIteInfoCoorType0Head2));
        return chooseTitles;
    }

    @Override
    public void finish() {
        // In edit mode, back only leaves edit mode. Otherwise it drops the in-memory list without
        // saving and still returns RESULT_OK.
        if (editMode != 0) {
            setMode(0);
            toggleHeadMode(false);
        } else {
            pointList.clear();
            setResult(RESULT_OK, new Intent());
            super.finish();
            overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);

        }
    }

    @Override
    public void rebuildPageIndexes(){
        pageStartIndexes.clear();

        int addPageCount = 0;
        int recordIndex = 0;
        // Walks the pages and records the start index of each page that receives at least one
        // record, counting the records actually placed.
        for (int pageIndex = 0; pageIndex < pageCount; ++pageIndex) {
            int itemCount = getPageItemCount(pageIndex);
            for (int i = 0; i < itemCount && recordIndex < recordCount; ++i) {
                if (i == 0) {
                    pageStartIndexes.add(recordIndex);
                }
                recordIndex++;
                addPageCount++;
            }
        }

        // If the placed count differs from recordCount, the page count is recomputed by ceiling
        // division. For example, 25 records with a page size of 10 give 2 full pages plus 1, so 3
        // pages.
        if (addPageCount != recordCount) {
            recordCount = addPageCount;
            pageCount = recordCount / pageSize + ((recordCount % pageSize) != 0 ? 1 : 0);
        }
    }


    @Override
    protected void onAddClicked(){
        // Opens the picker's full menu under id 100, whose choices are handled in
        // onListItemSelected.
        inputDialog.showFullSelectDialog(-1, 100);
    }


    @Override
    protected void onEditModeEntered() {
        findViewById(R.id.barExport).setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 111 returns the name, north, east and height values as four strings, which
        // splitToArray turns into parallel arrays. The loop is bounded by the north array, so the
        // other arrays are indexed with the same positions.
        if(data == null)
            return;
        Bundle bundle = data.getExtras();
        if(requestCode == 111) {
            String itemName = bundle.getString("ItemName");
            String itemNorth = bundle.getString("ItemNorth");
            String itemEast = bundle.getString("ItemEast");
            String itemHigh = bundle.getString("ItemHigh");
            String[] pointNameArray = splitToArray(itemName);
            String[] pointNorthArray = splitToArray(itemNorth);
            String[] pointEastArray = splitToArray(itemEast);
            String[] pointHighArray = splitToArray(itemHigh);

            for(int i = 0; i < pointNorthArray.length; i++) {
                CurvePoint addPoint = new CurvePoint();
                addPoint.setName(pointNameArray[i]);
                addPoint.setNorth(Double.valueOf(pointNorthArray[i]));
                addPoint.setEast(Double.valueOf(pointEastArray[i]));
                addPoint.setHeight(Double.valueOf(pointHighArray[i]));
                pointList.addPoint(addPoint);
            }
            refreshAfterDataChange(false);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The empty-list message is assigned before super.onCreate, so it is already set when the
        // base class's creation runs.
        emptyTips = getResources().getString(R.string.PointFileOperationDenyForNoData);
        super.onCreate(savedInstanceState);
        // A missing or empty extra leaves fileName as the empty string, so the path ends at the
        // stakeout folder itself.
        String fileNameEx = getIntent().getStringExtra("StakeoutFileName");
        if (fileNameEx != null && !fileNameEx.isEmpty()) {
            fileName = fileNameEx;
        }
        getActionBar().setTitle(getString(R.string.TitleSettingStakeoutPointFile) + " - " + fileName);

        inputDialog = PointSelectManager.getInstance(this);
        // Sets more selection items on the shared picker instance obtained just above.
        inputDialog.setMoreSelectItem(true);

        String pathName  = String.format("%s/%s", ProjectManager.getInstance().getStakeoutPath(), fileName);
        // Loading must come before the refresh, because the table's counts and pages are derived
        // from pointList.
        pointList.load(pathName);
        refreshAfterDataChange(true);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        LayoutInflater factory = getLayoutInflater();
        // Installs the factory only if the inflater has none, because a LayoutInflater accepts a
        // factory once. It restyles the action bar's menu item text with the app color, size and
        // default typeface. For every other view it returns null, which lets normal inflation
        // proceed.
        if (factory.getFactory() == null) {
            factory.setFactory(new LayoutInflater.Factory() {
                public View onCreateView(String name, Context context, AttributeSet attrs) {
                    if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView") || name.equalsIgnoreCase("com.android.internal.view.menu.ActionMenuItemView")) {
                        LayoutInflater inflater = getLayoutInflater();
                        try {
                            View view = inflater.createView(name, null, attrs);
                            if (view instanceof TextView) {
                                ((TextView) view).setTextColor(getResources().getColor(R.color.action_bar_menu_text_color));
                                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.menu_text_size));
                                ((TextView) view).setTypeface(Typeface.DEFAULT);
                            }
                            return view;
                        } catch (InflateException e) {
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                    return null;
                }
            });
        }

        // The Complete item is shown only outside edit mode.
        if (editMode == 0) {
            menuInflater.inflate(R.menu.template_title_menu_complete, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow goes through the overridden finish, so in edit mode it leaves edit mode
        // rather than closing.
        if (android.R.id.home == id) {
            finish();
        } else if (R.id.itemComplete == id) {
            completeEdit();
        }

        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restores the name written by onSaveInstanceState, so a recreated activity saves to the
        // same path.
        fileName = savedInstanceState.getString("FileName");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("FileName", fileName);

        // Writes the points to disk every time state is saved, which Android does when the
        // activity may be destroyed. Edits can therefore reach the file without Complete being
        // pressed.
        saveToFile();
    }
}
