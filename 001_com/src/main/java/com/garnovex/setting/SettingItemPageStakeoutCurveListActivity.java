/*
 * Shows the points of a curve stakeout file as a paged, read-only table, using the paging and row
 * building of CommonManagerPageActivity. onCreate reopens the file name stored under
 * "CurveStakeout.xml" through StakeoutManager and has RoadStakeLayer fill curveData before the
 * base page is built. The Open menu item lists the curve-type files, and onListItemSelected loads
 * the chosen one, stores its name and refreshes the table. A tapped row opens a dialog with that
 * point's values, and its positive button starts the main UI in point stakeout mode with the
 * point's index.
 */
package com.garnovex.setting;

import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.curvelib.CurveData;
import com.garnovex.curvelib.CurvePoint;
import com.garnovex.curvelib.eDataType;
import com.garnovex.customwidget.ActionPopupWindow;
import com.garnovex.customwidget.CustomAlertDialog2;
import com.garnovex.customwidget.SelectDialog;
import com.garnovex.fileimport.ConfigStore;
import com.garnovex.project.ProjectManager;
import com.garnovex.stakeout.RoadStakeLayer;
import com.garnovex.stakeout.StakeInfo;
import com.garnovex.stakeout.StakeoutManager;
import com.garnovex.surface.CommonManagerPageActivity;

import java.util.ArrayList;
import java.util.Locale;

public class SettingItemPageStakeoutCurveListActivity extends
        CommonManagerPageActivity implements CompoundButton.OnCheckedChangeListener,
        ActionPopupWindow.DismissCallback, SelectDialog.ListDialogCallback {
    /**
     * Point data for the loaded file, which RoadStakeLayer refills whenever a file is opened;
     * getItemCount and collectPageIndexes read it.
     */
    private CurveData curveData = new CurveData();
    /**
     * Row position on the current page; it is mapped through pageItemIndexes to a point index.
     */
    protected int selectedPosition;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        longClickEnabled = false;
        // The stored file name is read from the current project's config directory.
        ConfigStore.getInstance().setConfigDirectory(ProjectManager.getInstance().getProjectConfigPath());
        String xmlFileName = ConfigStore.getInstance().readFileName("CurveStakeout.xml");
        // An empty stored name means no file has been opened yet, so nothing is loaded.
        if (!xmlFileName.isEmpty()) {
            StakeoutManager.getInstance().loadFile(xmlFileName);
        }
        // curveData is filled before the page is built and refreshed, because getItemCount and
        // collectPageIndexes read it.
        RoadStakeLayer.getInstance().loadCurveData(curveData, true, true, true);
        super.onCreate(savedInstanceState);
        getActionBar().setTitle(getString(R.string.RoadDesignStakeoutList));
        super.refreshAfterDataChange(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        final LayoutInflater layoutInflater = getLayoutInflater();
        // The factory is installed only when the inflater has none, because the platform rejects a
        // second setFactory on the same inflater.
        if (layoutInflater.getFactory() == null) {
            getLayoutInflater().setFactory(new android.view.LayoutInflater.Factory() {
                @Override
                public View onCreateView(String name, Context context, AttributeSet attrs) {
                    // Only the menu item views get the action bar text colour, size and default
                    // typeface. For any other name, returning null leaves inflation to the default
                    // path.
                    if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")
                            || name.equalsIgnoreCase(
                            "com.android.internal.view.menu.ActionMenuItemView")) {
                        LayoutInflater mLayoutInflater = getLayoutInflater();
                        try {
                            View view = mLayoutInflater.createView(name, null, attrs);
                            if (view instanceof TextView) {
                                ((TextView) view).setTextColor(
                                        getResources().getColor(R.color.action_bar_menu_text_color));
                                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                        getResources().getDimensionPixelSize(
                                                R.dimen.menu_text_size));
                                ((TextView) view).setTypeface(Typeface.DEFAULT);
                            }
                            return view;
                        } catch (InflateException e) {
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                }
            });
        }

        inflater.inflate(R.menu.template_title_menu_line_stakeout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (R.id.itemStakeout == itemId) {
            Intent intent = new Intent(SettingItemPageStakeoutCurveListActivity.this,
                    ControlDataSourceGlobalUtil.mainUiClass);
            Bundle bundle = new Bundle();
            // Mode 0 starts stakeout without a fixed point; compare mode 1 in showPointDialog,
            // which also passes a point index.
            bundle.putInt(ControlDataSourceGlobalUtil.mainUiDoSomethingTypeKey, 108);
            bundle.putInt(ControlDataSourceGlobalUtil.extraStakeoutMode, 0);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        else if (R.id.itemOpen == itemId) {
            ArrayList<String> curveNames = new ArrayList<String>();
            // Only entries of the curve data type are offered; other stakeout files in
            // StakeoutManager are skipped.
            for (int i = 0; i < StakeoutManager.getInstance().getItemCount(); i++) {
                StakeInfo info = StakeoutManager.getInstance().getItem(i);
                if (info.type == eDataType.SCD_STAKEOUT_DATA_TYPE_CURVE) {
                    curveNames.add(info.name);
                }
            }
            // With no curve files, the user is offered a jump to the stakeout manager instead of
            // an empty picker.
            if (curveNames.size() == 0) {
                showNoDataDialog();
                return true;
            }
            String currentFile = StakeoutManager.getInstance().getFileName();
            int currentIndex = -1;

            // Preselects the entry whose name equals the currently loaded file name; with no match
            // the index stays -1.
            for (int i = 0; i < curveNames.size(); i++) {
                if (currentFile.compareTo(curveNames.get(i)) == 0) {
                    currentIndex = i;
                    break;
                }
            }
            // The last argument, 0, comes back as requestCode in onListItemSelected.
            SelectDialog dialog = SelectDialog
                    .newInstance(getString(R.string.titlePorgramLineTemplateSelect), curveNames, currentIndex, 0);
            dialog.show(getFragmentManager(), "singleDialog");
        }
        // Every menu item, even an unknown one, is reported as handled.
        return true;
    }

    private void showNoDataDialog() {
        CustomAlertDialog2.CustomAlertDialogBuilder builder = new CustomAlertDialog2.CustomAlertDialogBuilder(
                this);
        builder.setTitle(getResources().getString(R.string.SettingItemCoordinateSystemDialogTip));
        builder.setMessage(getString(R.string.ToolsTileCommonStakeoutNoDataTip));
        builder.setPositiveButton(getString(R.string.SettingItemCoordinateSystemDialogTipSure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(SettingItemPageStakeoutCurveListActivity.this,
                                SettingItemPageStakeoutManagerActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
                    }
                });
        builder.setNegativeButton(getString(R.string.SettingItemCoordinateSystemDialogTipCancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }

    @Override
    public void onListItemSelected(int requestCode, int index, ArrayList<String> values) {
        // Order matters: load the file, then refill curveData from it, then store the name so the
        // next onCreate reopens it, and only then refresh the table.
        if (requestCode == 0) {
            String fileName = values.get(index);
            StakeoutManager.getInstance().loadFile(fileName);
            RoadStakeLayer.getInstance().loadCurveData(curveData, true, true, true);
            ConfigStore.getInstance().saveFileName(fileName, "CurveStakeout.xml");

            super.refreshAfterDataChange(true);
        }
    }


    /**
     * The position is kept in a field because the dialog's button listener reads it later.
     */
    @Override
    public void onItemClicked(View view, int position) {
        selectedPosition = position;
        showPointDialog();
    }

    private void showPointDialog() {
        CustomAlertDialog2.CustomAlertDialogBuilder builder = new CustomAlertDialog2.CustomAlertDialogBuilder(
                this);
        builder.setTitle(R.string.ToolsTileCommonNavigation).setPositiveButton(
                R.string.ToolsTileCommonNavigationPoint, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(SettingItemPageStakeoutCurveListActivity.this,
                                ControlDataSourceGlobalUtil.mainUiClass);
                        Bundle bundle = new Bundle();
                        bundle.putInt(ControlDataSourceGlobalUtil.mainUiDoSomethingTypeKey, 108);
                        bundle.putInt(ControlDataSourceGlobalUtil.extraStakeoutMode, 1);
                        bundle.putSerializable(ControlDataSourceGlobalUtil.extraStakeoutPoint,
                                pageItemIndexes.get(selectedPosition));
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }
                }).setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        LayoutInflater inflater = getLayoutInflater();
        View dlgView = inflater.inflate(R.layout.layout_setting_road_design_point_stakeout_dialog,
                null);
        TextView textViewPointName = (TextView) dlgView.findViewById(R.id.textViewPointName);
        TextView textViewNoth = (TextView) dlgView.findViewById(R.id.textViewNoth);
        TextView textViewEath = (TextView) dlgView.findViewById(R.id.textViewEath);
        TextView textViewMileage = (TextView) dlgView.findViewById(R.id.textViewMileage);
        TextView textViewAzimuth = (TextView) dlgView.findViewById(R.id.textViewAzimuth);
        ArrayList<String> data = buildRowValues(pageItemIndexes.get(selectedPosition));
        if (data != null) {
            // These indexes follow the column order of buildRowValues and getHeadTitles.
            textViewPointName.setText(data.get(0));
            textViewMileage.setText(data.get(1));
            textViewNoth.setText(data.get(2));
            textViewEath.setText(data.get(3));
            textViewAzimuth.setText(data.get(4));
        }
        builder.setView(dlgView);

        CustomAlertDialog2 roadDesignPointStakeoutDialog = builder.create();
        roadDesignPointStakeoutDialog.show();
    }

    @Override
    protected void onListUpdated() {
        // The base page's add button and text field are hidden because this table is read-only.
        if (addButton != null) {
            addButton.setVisibility(View.GONE);
            editText.setVisibility(View.GONE);
        }
    }

    @Override
    public ArrayList<String> getHeadTitles() {
        ArrayList<String> headTitleNames = new ArrayList<String>();
        headTitleNames.clear();
        headTitleNames.add(getString(R.string.RoadDesignCurveNodeItemInfoName));
        headTitleNames.add(getString(R.string.RoadDesignItemInfoMileage));
        headTitleNames.add(getString(R.string.RoadDesignItemInfoNorth));
        headTitleNames.add(getString(R.string.RoadDesignItemInfoEast));
        headTitleNames.add(getString(R.string.RoadDesignItemInfoAzimuth));
        return headTitleNames;
    }

    @Override
    public int getItemCount() {
        return curveData.getPointCount();
    }

    @Override
    public void onDismissed() {
        finish();
    }


    /**
     * Here position is a point index, the value collectPageIndexes stored in pageItemIndexes. If
     * RoadStakeLayer has no such point, the row is returned empty.
     */
    @Override
    public ArrayList<String> buildRowValues(int position) {
        int countColumn = headTitles.size();
        ArrayList<String> columnDatas = new ArrayList<String>();
        CurvePoint curvePoint = new CurvePoint();
        if (!RoadStakeLayer.getInstance().getPoint(position, curvePoint)) {
            return columnDatas;
        }
        // All five columns are added whenever the header has any titles, in the order
        // getHeadTitles defines.
        if (countColumn > 0) {
            columnDatas.add(curvePoint.getName());
            // Locale.ENGLISH keeps '.' as the decimal separator whatever the device language.
            // Mileage gets three decimals, and north and east get four.
            columnDatas.add(String.format(Locale.ENGLISH, GeoUtils.format3Decimals, curvePoint.getMileage()));
            columnDatas.add(String.format(Locale.ENGLISH, GeoUtils.format4Decimals, curvePoint.getNorth()));
            columnDatas.add(String.format(Locale.ENGLISH, GeoUtils.format4Decimals, curvePoint.getEast()));
            columnDatas.add(GeoUtils.formatAngle(curvePoint.getAzimuth(), 8, false));

        }
        return columnDatas;
    }

    /**
     * startPos is a page number. A page beyond pageStartIndexes leaves the previous indexes in
     * place.
     */
    @Override
    public void collectPageIndexes(int startPos) {
        if (startPos >= pageStartIndexes.size()) {
            return;
        }
        int pageItemCount = getPageItemCount(startPos);
        // Example: with pageSize 20, page 2 starts at offset 40, and each of its rows maps offset
        // 40, 41 and so on to a point index through curveData.getPointIndex.
        int itemPos = pageStartIndexes.get(startPos);
        pageItemIndexes.clear();
        for (int i = 0; i < pageItemCount; i++) {
            pageItemIndexes.add(curveData.getPointIndex(itemPos++));
        }
    }

    /**
     * Page i starts at i × pageSize; e.g. pageCount 3 and pageSize 20 give starts 0, 20 and 40.
     */
    @Override
    public void rebuildPageIndexes() {
        pageStartIndexes.clear();
        for (int i = 0; i < pageCount; i++) {
            pageStartIndexes.add(i * pageSize);
        }
        // This reassigns pageCount the same value, since one start is added per page.
        pageCount = pageStartIndexes.size();
    }

}
