/*
 * Shows the stakeout points held by the CurveStakeLayer singleton as a paged table of grid and
 * geodetic coordinates, and lets the user add, edit, remove, import, export, navigate to or stake
 * out a point. The layer is loaded from the default point file on creation and saved back on
 * finish and on saving instance state. Paging comes from the base page class: rebuildPageIndexes
 * and collectPageIndexes turn a page number into absolute layer indexes in pageItemIndexes, which
 * every click handler uses to reach the right point. Tapping a row stores its layer index in
 * selectedIndex, which the later menu, dialog and stakeout callbacks all read.
 */
package com.garnovex.setting;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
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

import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.basiccommon.SurveyFileExportActivity;
import com.garnovex.basiccommon.SurveyFileImportActivity;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.curvelib.CurvePoint;
import com.garnovex.customwidget.CustomAlertDialog2;
import com.garnovex.customwidget.PointSelectManager;
import com.garnovex.customwidget.SelectDialog;
import com.garnovex.export.SurveyExporter;
import com.garnovex.project.ProjectManager;
import com.garnovex.stakeout.CurveStakeLayer;
import com.garnovex.stakeout.StakeoutManager;
import com.garnovex.surface.CommonManagerPageActivity;

import java.util.ArrayList;
import java.util.Locale;

public class SettingItemPageStakeoutPointListActivity extends CommonManagerPageActivity implements SelectDialog.ListDialogCallback, AddPointDialog.PointListener
{
    /**
     * Absolute index into CurveStakeLayer of the last tapped row, not a position on the current
     * page; edit, navigate, remove and stakeout all act on it.
     */
    protected int selectedIndex;
    /**
     * Shared point-selection helper; its input choice comes back through onListItemSelected with
     * request code 100.
     */
    private PointSelectManager selectionHelper = null;
    private String pointName = "";
    /**
     * Labels for the per-row action dialog, filled in onCreate.
     */
    private ArrayList<String> menuItems = new ArrayList<>();

    @Override
    protected void onListUpdated()
    {
        // The add button and edit text come from the base page and may not exist yet when the list
        // first updates.
        if(addButton != null)
        {
            addButton.setVisibility(View.VISIBLE);
            editText.setVisibility(View.VISIBLE);
        }
    }
    protected void onCreate(Bundle bundle)
    {
        // Set before super.onCreate so the base page is built with long-click disabled.
        longClickEnabled = false;
        // Loading before super.onCreate means the layer already holds the stored points when the
        // base page is created and first counts its items.
        CurveStakeLayer.getInstance().load(StakeoutManager.getInstance().getDefaultPointPath());
        super.onCreate(bundle);
        getActionBar().setTitle(getString(R.string.RoadDesignStakeoutList));

        refreshAfterDataChange(true);

        // 关闭到点提示
        StakeoutManager.getInstance().setArrivalAlert(false);
        // 复用选点界面
        selectionHelper = PointSelectManager.getInstance(this);
        selectionHelper.setMoreSelectItem(true);

        // The order here is the "which" index that runMenuAction switches on: 0 edit, 1
        // stake out, 2 navigate, 3 remove. Reordering this list means changing those branches too.
        menuItems.clear();
        menuItems.add(getString(R.string.menu_edit));
        menuItems.add(getString(R.string.RoadDesignStakeoutItemPoint));
        menuItems.add(getString(R.string.Navigation));
        menuItems.add(getString(R.string.menu_remove));

        String []formatNames = { getResources().getString(R.string.FormatNameStringStakePoint)};
        SurveyExporter.getInstance().initOptions(formatNames);

   }

    @Override
    public void collectPageIndexes(int page)
    {
        // A page past the known start indexes returns early and leaves the previous
        // pageItemIndexes in place.
        if (page >= pageStartIndexes.size()) return;
        int pageItemCount = getPageItemCount(page);
        int pageStartIndex = pageStartIndexes.get(page);

        // Example: with page starts 0, 20 and 40, page 2 holding 15 rows gives indexes 40 through
        // 54.
        pageItemIndexes.clear();
        for (int i = 0; i < pageItemCount; i++)
        {
            pageItemIndexes.add(pageStartIndex + i);
        }
    }


    public void onClick(View v)
    {
        super.onClick(v);

        switch (v.getId())
        {
            case R.id.textViewEdit:
                // The edit toggle changes editMode, so the menu is rebuilt to show or hide the
                // title menu.
                invalidateOptionsMenu();
                break;
        }
    }

    public int getItemCount()
    {
        return CurveStakeLayer.getInstance().getCount();
    }
    public boolean onCreateOptionsMenu(Menu menu) {
        int menuRes = R.menu.template_title_menu_point_stakeout;

        MenuInflater inflater = getMenuInflater();
        // The factory is installed only once, since a LayoutInflater accepts a factory only when
        // none is set.
        if (getLayoutInflater().getFactory() == null)
        {
            getLayoutInflater().setFactory(new LayoutInflater.Factory() {
                public View onCreateView(String name, Context context, AttributeSet attrs) {
                    // Only action and icon menu item views are restyled; any other tag returns
                    // null so the inflater falls back to its own creation.
                    if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView") || name.equalsIgnoreCase("com.android.internal.view.menu.ActionMenuItemView"))
                    {
                        LayoutInflater fromInflater = getLayoutInflater();
                        try {
                            View view = fromInflater.createView(name, null, attrs);

                            if (view instanceof TextView) {
                                ((TextView) view).setTextColor(getResources().getColor(R.color.action_bar_menu_text_color));
                                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.menu_text_size));
                                ((TextView) view).setTypeface(Typeface.DEFAULT);
                            }
                            return view;
                        } catch (InflateException e) {
                            e.printStackTrace();
                            return null;
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                    return null;
                }
            });
        }

        // In edit mode no items are inflated, so import, export and clear are unavailable until
        // edit mode ends.
        if (editMode == 0)
        {
            // normal mode
            inflater.inflate(menuRes, menu);
        }
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home)
        {
            finish();
        }
        else if (itemId == R.id.itemImport)
        {
            Intent intent = new Intent(this, SurveyFileImportActivity.class);
            intent.putExtra("StakeType", 1);
            // Request code 113 makes onActivityResult reload the table when the import returns OK.
            startActivityForResult(intent, 113);
            overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
        }
        else if (itemId == R.id.itemExport)
        {
            // Export is refused when the current page has no rows, judged by pageItemIndexes.
            if(pageItemIndexes.size() == 0)
            {
                showToast(getString(R.string.SurfaceManagerOperationDenyForNoData));
            }
            else
            {
                Intent intent = new Intent(this, SurveyFileExportActivity.class);
                intent.putExtra("exportType", 1);
                startActivityForResult(intent, 115);
                overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
            }
        }
        else if (itemId == R.id.itemClear)
        {
            AlertDialog.Builder Item_dialog= new AlertDialog.Builder(this);
            Item_dialog.setTitle(getResources().getString(R.string.ProgramItemDialogTip));
            Item_dialog.setMessage(getString(R.string.ClearstakePointFileInfo));
            Item_dialog.setPositiveButton(getResources().getString(R.string.ProgramItemDialogTipSure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Confirming removes every point through removeAllPoints, which also
                    // refreshes and leaves edit mode.
                    removeAllPoints();
                }
            });
            Item_dialog.setNegativeButton(getResources().getString(R.string.ProgramItemDialogTipCancel), null);
            Item_dialog.show();
        }
        return true;
    }

    private void runMenuAction(int index)
    {
        if(index == 0)
        {
            // The dialog is filled from the formatted table row, so numbers are parsed back from
            // text and start at the displayed precision; the order is name, north, east, height,
            // latitude, longitude, ellipsoid height as built in buildRowValues.
            ArrayList<String> strlistRow = buildRowValues(selectedIndex);
            AddPointDialog.PointData2 pointdata = new AddPointDialog.PointData2();
            pointdata.pointName = strlistRow.get(0);
            pointdata.northValue = Double.valueOf(strlistRow.get(1));
            pointdata.eastValue = Double.valueOf(strlistRow.get(2));
            pointdata.elevation = Double.valueOf(strlistRow.get(3));
            pointdata.latitudeText = strlistRow.get(4);
            pointdata.longitudeText  = strlistRow.get(5);
            pointdata.heightValue = Double.valueOf(strlistRow.get(6));

            // Mode 2 marks an edit; onPointAdded then writes back to selectedIndex instead of
            // appending.
            AddPointDialog dialog = AddPointDialog.newInstance(getString(R.string.TitleSettingStakeoutNewPoint), 2, pointdata);
            dialog.show(getFragmentManager(), "PagePointAdd");
        } else if(index == 1) {
            // 跳回主界面
            stakeSelectedPoint();
        } else if(index == 2) {
            // Nothing is shown when the layer is empty.
            if (getItemCount() > 0) {
                CustomAlertDialog2.CustomAlertDialogBuilder builder = new CustomAlertDialog2.CustomAlertDialogBuilder(this);
                builder.setTitle(R.string.Navigation).setSingleChoiceItems(new String[]{getResources().getString(R.string.NavigationBaiDu), getResources().getString(R.string.NavigationGaoDe)}, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        double[] latitude = new double[1];
                        double[] longitude = new double[1];
                        double[] height = new double[1];
                        if (selectedIndex < 0) {
                            return;
                        }

                        CurvePoint curvePoint = new CurvePoint();
                        CurveStakeLayer.getInstance().getPoint(selectedIndex, curvePoint);
                        // The stored grid north, east and height are turned into latitude and
                        // longitude through the project's coordinate transform before building the
                        // map URI.
                        ProjectManager.getInstance().getCoordTransform().gridToGeodetic(curvePoint.getNorth(), curvePoint.getEast(), curvePoint.getHeight(), latitude, longitude, height);
                        String latitudeStr = String.valueOf(latitude[0]);
                        String longitudeStr = String.valueOf(longitude[0]);
                        // The first choice uses a URI scheme with WGS84 coordinates; the second
                        // pins the target package and passes lat and lon. A missing app raises
                        // ActivityNotFoundException, which becomes a toast instead of a crash.
                        if (which == 0) {
                            try {
                                Intent intent = new Intent();
                                intent.setData(Uri.parse("baidumap://map/navi?location=" + latitudeStr + "," + longitudeStr + "&" + "coord_type=wgs84"));
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(SettingItemPageStakeoutPointListActivity.this, getString(R.string.NavigationBaiDuTips), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            try {
                                Intent intent = new Intent();
                                intent.addCategory("android.intent.category.DEFAULT");
                                intent.setPackage("com.autonavi.minimap");
                                intent.setData(Uri.parse("androidamap://navi?sourceApplication=" + getApplicationInfo().name + "&lat=" + latitudeStr + "&lon=" + longitudeStr + "&dev=1&style=2"));
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(SettingItemPageStakeoutPointListActivity.this, getString(R.string.NavigationGaoDeTips), Toast.LENGTH_SHORT).show();
                            }
                        }

                        dialog.dismiss();
                    }
                }).show();
            }
        } else if(index == 3) {
            CustomAlertDialog2.CustomAlertDialogBuilder builder = new CustomAlertDialog2.CustomAlertDialogBuilder(this);
            builder.setTitle(R.string.global_tip)
                    .setMessage(R.string.SurfaceManagerRemoveTipContent)
                    .setPositiveButton(R.string.global_sure, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The point is removed only after confirmation, then the table is
                            // rebuilt with a full refresh.
                            CurveStakeLayer.getInstance().removePoint(selectedIndex);

                            refreshAfterDataChange(true);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    }).create().show();
        }
    }

    @Override
    public void onItemClicked(View v, final int position)
    {
        // The tapped position is relative to the visible page, so it is mapped to the layer index
        // before use.
        int dataIndex = pageItemIndexes.get(position);
        selectedIndex = dataIndex;
        CurvePoint point = new CurvePoint();
        CurveStakeLayer.getInstance().getPoint(dataIndex, point);

        String pointName =  getString(R.string.SurveyPointFieldName) + "-" + point.getName();
        CustomAlertDialog2.CustomAlertDialogBuilder builder = new CustomAlertDialog2.CustomAlertDialogBuilder(this).setTitle(pointName).setSingleChoiceItems(menuItems.toArray(new CharSequence[menuItems.size()]), -1, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The chosen position in menuItems is the action index handled by runMenuAction.
                runMenuAction(which);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.ProgramItemDialogTipCancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        builder.show();
    }

    @Override
    public ArrayList<String> buildRowValues(int listPosition)
    {
        // Rows have seven columns, in the same order as getHeadTitles.
        int column = headTitles.size();
        ArrayList<String> oneList = new ArrayList<>();
        CurvePoint curvePoint = new CurvePoint();
        double latitude[] = new double[1];
        double longitude[] = new double[1];
        double height[] = new double[1];
        boolean bRet = CurveStakeLayer.getInstance().getPoint(listPosition, curvePoint);
        // A failed lookup yields an empty row instead of partial values.
        if (! bRet) return oneList;
            oneList.add(curvePoint.getName());
            oneList.add(String.format(Locale.ENGLISH,GeoUtils.format4Decimals, curvePoint.getNorth()));
            oneList.add(String.format(Locale.ENGLISH,GeoUtils.format4Decimals, curvePoint.getEast()));
            oneList.add(String.format(Locale.ENGLISH,GeoUtils.format3Decimals, curvePoint.getHeight()));

            // Geodetic values are derived on every row build from the grid values; they are not
            // stored in the point.
            ProjectManager.getInstance().getCoordTransform().gridToGeodetic(curvePoint.getNorth(), curvePoint.getEast(), curvePoint.getHeight(),latitude, longitude, height);
            oneList.add(GeoUtils.formatWithDefaultMode(latitude[0], 8, false));
            oneList.add(GeoUtils.formatWithDefaultMode(longitude[0], 8, false));
            // The ellipsoid height is cast to float before formatting, unlike the grid height
            // above.
            oneList.add(String.format(Locale.ENGLISH,GeoUtils.format3Decimals, (float)height[0]));
        return oneList;
    }

    @Override
    public void rebuildPageIndexes()
    {
        pageStartIndexes.clear();
        // Pages start at multiples of pageSize: pageCount 3 and pageSize 20 give starts 0, 20 and
        // 40; pageCount is then set to the list size, the same number.
        for (int i = 0; i < this.pageCount; i++) {
            pageStartIndexes.add(i * this.pageSize);
        }
        this.pageCount = pageStartIndexes.size();
    }

    @Override
    public ArrayList<String> getHeadTitles()
    {
        ArrayList<String> headTitles = new ArrayList<>();
        headTitles.clear();
        // Seven titles, matched by position to the seven values of buildRowValues.
        headTitles.add(getString(R.string.TitleSettingStakeoutPointName));
        headTitles.add(getString(R.string.SurfaceManagerIteInfoCoorType1Head0));
        headTitles.add(getString(R.string.SurfaceManagerIteInfoCoorType1Head1));
        headTitles.add(getString(R.string.SurfaceManagerIteInfoCoorType1Head2));
        headTitles.add(getString(R.string.SurfaceManagerIteInfoCoorType0Head1));
        headTitles.add(getString(R.string.SurfaceManagerIteInfoCoorType0Head0));
        headTitles.add(getString(R.string.SurfaceManagerIteInfoCoorType0Head2));
        return headTitles;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A successful import only needs a reload from the layer.
        if(resultCode == RESULT_OK && requestCode == 113)
        {
            refreshAfterDataChange(false);
        }
        else
        {
            // Apart from an OK import, every other result needs returned data; with none, the base
            // class is not called either.
            if(data == null)
            {
                return;
            }

            Bundle extras = data.getExtras();
            // Code 111 is the point input screen started from onListItemSelected; it returns
            // parallel lists of names, north, east and height values.
            if(resultCode == RESULT_OK && requestCode == 111)
            {
                String pointnamelist = extras.getString("ItemName");
                String northValuelist = extras.getString("ItemNorth");
                String eastValuelist = extras.getString("ItemEast");
                String elevationlist = extras.getString("ItemHigh");

                String[] pointSplit = splitToArray(pointnamelist);
                String[] northValueSplit = splitToArray(northValuelist);
                String[] eastValueSplit = splitToArray(eastValuelist);
                String[] elevationSplit = splitToArray(elevationlist);

                // The loop length comes from the north list, so the other three lists must hold at
                // least as many entries.
                for(int indexRow = 0; indexRow < northValueSplit.length; indexRow++)
                {
                    CurvePoint point = new CurvePoint();
                    point.setName(pointSplit[indexRow]);
                    point.setNorth(Double.valueOf(northValueSplit[indexRow]));
                    point.setEast(Double.valueOf(eastValueSplit[indexRow]));
                    point.setHeight(Double.valueOf(elevationSplit[indexRow]));
                    CurveStakeLayer.getInstance().addPoint(point);
                }
                refreshAfterDataChange(false);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Points are saved to the default file whenever the activity saves its state, so a restart
        // reloads them in onCreate.
        persistPoints();
    }
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void persistPoints()
    {
        CurveStakeLayer.getInstance().save(StakeoutManager.getInstance().getDefaultPointPath());
    }

    public void finish() {
        boolean bNeedExit = true;

        // Saving happens on every finish call, including the one that only leaves edit mode.
        persistPoints();

        // In edit mode, back or finish first returns to normal mode instead of closing the screen.
        if (editMode != 0)
        {
            setMode(0);
            toggleHeadMode(false);
            bNeedExit = false;
        }
        if (bNeedExit)
        {
            setResult(RESULT_OK, new Intent());
            super.finish();
            overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
        }
    }

    @Override
    protected void onAddClicked()
    {
        // Request code 100 is checked in onListItemSelected to tell this selection apart.
        selectionHelper.showInputSelectDialog(-1, 100);
    }


    @Override
    public void onListItemSelected(int requestCode, int type, ArrayList<String> pointList)
    {
        if(requestCode == 100)
        {
            // Type 0 opens an empty add dialog in mode 1; type 1 appends the helper's picked
            // coordinates; type 2 opens the input screen that returns through code 111.
            if(type == 0)
            {
                AddPointDialog.PointData2 pointdata = new AddPointDialog.PointData2();

                AddPointDialog dialog = AddPointDialog.newInstance(getString(R.string.TitleSettingStakeoutNewPoint), 1, pointdata);
                dialog.show(getFragmentManager(), "PagePointAdd");
            }
            else if(type == 1)
            {
                double[] selectPoint = selectionHelper.getSecondaryCoordinates();
                // The picked point must provide exactly north, east and height; anything else is
                // ignored.
                if(selectPoint.length != 3)
                {
                    return;
                }

                CurvePoint point = new CurvePoint();
                // The new point is named after the last point in the layer, with its number suffix
                // raised by one.
                point.setName(nextPointName());
                point.setNorth(selectPoint[0]);
                point.setEast(selectPoint[1]);
                point.setHeight(selectPoint[2]);
                CurveStakeLayer.getInstance().addPoint(point);

                super.refreshAfterDataChange(false);
            }
            else if(type == 2)
            {
                selectionHelper.startInputActivity(111);
            }
        }
    }

    private String nextPointName() {

        CurvePoint endPoint = new CurvePoint();
        CurveStakeLayer.getInstance().getPoint(CurveStakeLayer.getInstance().getCount() - 1, endPoint);
        pointName = GeoUtils.incrementNumberSuffix(endPoint.getName(), 1);

        // When no name can be derived, the default Pt1 is used.
        if (pointName.isEmpty()) {
            pointName = "Pt1";
        }

        return pointName;
    }


    @Override
    public void onItemRemoved(int itemPos)
    {
        // The page position is mapped to the layer index before removing.
        int dataIndex = pageItemIndexes.get(itemPos);
        CurveStakeLayer.getInstance().removePoint(dataIndex);
    }

    private void removeAllPoints()
    {
        int pageCount = this.pageCount;
        // Pages and their rows are walked from last to first so each removal only shifts indexes
        // that were already handled.
        for(int nCount = pageCount -1; nCount >= 0; nCount--)
        {
            int pageItemCount = getPageItemCount(nCount);
            int pageStartIndex = pageStartIndexes.get(nCount);
            for (int i = pageItemCount - 1; i >= 0; i--) {
                CurveStakeLayer.getInstance().removePoint(pageStartIndex + i);
            }
        }

        // After removal, a full refresh rebuilds the table and mode 0 leaves edit mode.
        refreshAfterDataChange(true);
        setMode(0);
    }

    private void stakeSelectedPoint() {
        Intent startIntent = new Intent(this, ControlDataSourceGlobalUtil.mainUiClass);
        // The main screen reads the action code 106, stakeout type 1 and the layer index to start
        // staking out this point.
        startIntent.putExtra(ControlDataSourceGlobalUtil.mainUiDoSomethingTypeKey, 106);
        startIntent.putExtra(ControlDataSourceGlobalUtil.mainUiStakeoutTypeKey, 1);
        startIntent.putExtra(ControlDataSourceGlobalUtil.mainUiStakeoutIndexKey, selectedIndex);
        startActivity(startIntent);

        // Arrival alerts, switched off while this list is open, are restored before leaving.
        StakeoutManager.getInstance().setArrivalAlert(true);
        // close current interface
        finish();
    }
    @Override
    public void onPointAdded(int index, AddPointDialog.PointData2 data) {
        CurvePoint curvePoint = new CurvePoint();
        curvePoint.setName(data.pointName);
        curvePoint.setNorth(data.northValue);
        curvePoint.setEast(data.eastValue);
        curvePoint.setHeight(data.elevation);
        // Mode 1 appends a new point; mode 2 replaces the point at selectedIndex set when the row
        // was tapped. Only north, east, height and name are kept; the dialog's geodetic fields are
        // not stored.
        switch (index) {
            case 1:
            {
                CurveStakeLayer.getInstance().addPoint(curvePoint);
                super.refreshAfterDataChange(false);
            }
            break;

            case 2:
            {
                CurveStakeLayer.getInstance().setPoint(selectedIndex, curvePoint);
                super.refreshAfterDataChange(true);
            }
            break;

        }
    }

    @Override
    public void onPointError(int errId, String errMsg) {
        // Dialog validation errors are shown as a toast.
        showToast(errMsg);
    }
}
