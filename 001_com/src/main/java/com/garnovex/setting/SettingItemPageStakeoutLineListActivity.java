/*
 * Shows the stakeout lines held by the PointStakeLayer singleton as a paged table, and lets the
 * user add, edit, remove, clear, import, export and navigate to them. The layer is loaded from the
 * StakeoutManager default line path in onCreate and written back to that path in finish and
 * onSaveInstanceState, so the table edits that shared in-memory store directly. A row click
 * records selectedIndex, which the chosen menu action, the edit result and the navigation dialog
 * all read afterwards. Add and edit go through SettingItemPageStakeoutManagerLineFileAddActivity
 * with request codes 11 and 12, and import goes through SurveyFileImportActivity with 113.
 * onActivityResult turns the returned strings back into a CurvePoint2, while the paging state
 * (pageStartIndexes, pageItemIndexes, pageCount, pageSize, editMode) comes from
 * CommonManagerPageActivity.
 */
package com.garnovex.setting;

import android.app.AlertDialog;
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
import android.widget.TextView;
import android.widget.Toast;

import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.basiccommon.SurveyFileImportActivity;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.curvelib.CurveFile;
import com.garnovex.curvelib.CurvePoint2;
import com.garnovex.customwidget.CustomAlertDialog2;
import com.garnovex.customwidget.SingleEditDialogFragment;
import com.garnovex.project.ProjectManager;
import com.garnovex.stakeout.PointStakeLayer;
import com.garnovex.stakeout.StakeoutManager;
import com.garnovex.surface.CommonManagerPageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnSingleInputListener so the file-name dialog opened by showExportDialog reports the
 * entered name back through onInputConfirmed.
 */
public class SettingItemPageStakeoutLineListActivity extends CommonManagerPageActivity implements SingleEditDialogFragment.OnSingleInputListener {

    /**
     * Holds the last name produced by generateDefaultName; only that method writes it.
     */
    private String lineName = "";

    /**
     * Path chosen by the latest exportStakeoutLines call, shown in the success toast by
     * onInputConfirmed.
     */
    private String exportedFilePath = "";

    /**
     * Choices for the row dialog, filled in onCreate; their order must match the case numbers in
     * runMenuAction (0 edit, 1 navigation, 2 remove).
     */
    private ArrayList<String> menuItems = new ArrayList<>();

    /**
     * Set by onItemClicked from pageItemIndexes; runMenuAction, showLineInfoDialog and the
     * request-code 12 result all use it as the layer index.
     */
    protected int selectedIndex; //选中项，在总列表中的索引

    /**
     * Writes every line in the layer, in stored order, to a new .skl file in the project stakeout
     * folder and registers that file with StakeoutManager. Returns -1 for an empty name and 0
     * otherwise, which onInputConfirmed turns into a toast.
     */
    private int exportStakeoutLines(String filename){

        // The extension is added here, so an input of roadA becomes roadA.skl, or roadA_1.skl when
        // that already exists.
        String filePath = buildUniqueFilePath(ProjectManager.getInstance().getStakeoutPath(), filename, ".skl");
        exportedFilePath = filePath;

        if (filename == "" || filename.length() == 0){
            return -1;
        }
        
        CurveFile curveFile = new CurveFile();

        // Identity list 0..count-1, so each line is read at the same index as the loop counter.
        List<Integer> indexes = new ArrayList();
        for (int index = 0; index < getItemCount(); index++) {
            indexes.add(index);
        }

        for (int index = 0; index < getItemCount(); index++) {
            int lineIndex = indexes.get(index);
            // A fresh target for each line, filled in place by getPoint from the layer.
            CurvePoint2 storedPoint = new CurvePoint2();
            PointStakeLayer.getInstance().getPoint(lineIndex, storedPoint);

            // Only the name and the start and end coordinates are copied into the exported point;
            // start mileage is not set on it.
            CurvePoint2 curvePoint = new CurvePoint2();
            curvePoint.setName(storedPoint.getName());
            curvePoint.setStartEast(storedPoint.getStartEast());
            curvePoint.setStartNorth(storedPoint.getStartNorth());
            curvePoint.setEndEast(storedPoint.getEndEast());
            curvePoint.setEndNorth(storedPoint.getEndNorth());
            curveFile.addPoint(curvePoint);
        }

        curveFile.save(filePath);
        StakeoutManager.getInstance().addFile(filePath);

        return 0;
    }

    /**
     * Probes dir/base+ext first, then base_1, base_2 and so on, until a path that does not exist
     * is found. For example, with track.skl and track_1.skl present, it returns dir/track_2.skl.
     * The existence check and the later write are separate steps.
     */
    protected String buildUniqueFilePath(String dirPath, String baseName, String extension) {
        String filePath = dirPath + "/" + baseName + extension;
        File testFile = new File(filePath);
        int counter = 0;
        while (testFile.exists()) {
            counter++;
            filePath = dirPath + "/" + baseName + "_" + counter + extension;
            testFile = new File(filePath);
        }
        return filePath;
    }

    /**
     * Fills pageItemIndexes with the contiguous layer indexes of one page; a page starting at 20
     * with 10 items gives 20 to 29. A page number past the known pages leaves the previous list
     * untouched.
     */
    @Override
    public void collectPageIndexes(int page) {

        if(page >= pageStartIndexes.size())
        {
            return ; //越界
        }

        int pageItemCount = getPageItemCount(page);
        int startIndex = pageStartIndexes.get(page);

        // Cleared first so the list only ever holds the current page, which is what click and
        // remove positions are mapped through.
        pageItemIndexes.clear();

        for (int i = 0; i < pageItemCount; i++)
            pageItemIndexes.add(startIndex + i);
    }

    /**
     * Called by the export name dialog; shows either the failure text or the path that was
     * written.
     */
    @Override
    public void onInputConfirmed(int requestCode, String input) {
        int result = exportStakeoutLines(input);
        if(result < 0) {
            Toast.makeText(this, this.getString(R.string.setting_item_trajectory_manager_export_fail), Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(this, exportedFilePath, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps the clicked row position on the current page to a layer index, then offers the
     * menuItems choices for that line.
     */
    @Override
    public void onItemClicked(View view, int index) {

        selectedIndex = pageItemIndexes.get(index);

        CurvePoint2 curvePoint2 = new CurvePoint2();
        PointStakeLayer.getInstance().getPoint(selectedIndex, curvePoint2);

        String strTitle = this.getString(R.string.LineStakeListItemInfoName) +"-"+ curvePoint2.getName();

        CustomAlertDialog2.CustomAlertDialogBuilder builder = new CustomAlertDialog2.CustomAlertDialogBuilder(this)
                .setTitle(strTitle)
                .setSingleChoiceItems(menuItems.toArray(new CharSequence[menuItems.size()]), -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        runMenuAction(which);
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(getResources().getString(R.string.ProgramItemDialogTipCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // close dialog
            }
        });
        builder.show();
    }

    /**
     * Dispatches on the position chosen in menuItems.
     */
    private void runMenuAction(int index) {
        switch (index) {
            case 0: {

                // Edit: sends the line's current values as four-decimal strings under the same
                // keys onActivityResult reads back, and the answer returns with request code 12.
                Intent intent = new Intent();
                intent.setClass(this,SettingItemPageStakeoutManagerLineFileAddActivity.class);

                Bundle bundle = new Bundle();

                CurvePoint2 curvePoint2 = new CurvePoint2();
                PointStakeLayer.getInstance().getPoint(selectedIndex, curvePoint2);

                bundle.putString("StakeoutLineName",curvePoint2.getName());
                // Locale.ENGLISH keeps '.' as the decimal separator whatever the device locale is.
                bundle.putString("StartMileage", String.format(Locale.ENGLISH, GeoUtils.format4Decimals, curvePoint2.getStartMileage()));
                bundle.putString("StartNoth", String.format(Locale.ENGLISH, GeoUtils.format4Decimals, curvePoint2.getStartNorth()));
                bundle.putString("StartEath", String.format(Locale.ENGLISH, GeoUtils.format4Decimals, curvePoint2.getStartEast()));
                bundle.putString("EndNoth", String.format(Locale.ENGLISH, GeoUtils.format4Decimals, curvePoint2.getEndNorth()));
                bundle.putString("EndEath", String.format(Locale.ENGLISH, GeoUtils.format4Decimals, curvePoint2.getEndEast()));

                intent.putExtras(bundle);
                startActivityForResult(intent, 12);
                overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
            }
            break;
            case 1:{
                showLineInfoDialog();
            }
            break;
            case 2:{
                // Remove asks first; only the positive button deletes the selected line and
                // refreshes the table.
                new CustomAlertDialog2.CustomAlertDialogBuilder(this)
                        .setTitle(R.string.global_tip)
                        .setMessage(R.string.SurfaceManagerRemoveTipContent)
                        .setPositiveButton(R.string.global_sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PointStakeLayer.getInstance().removePoint(selectedIndex);
                                refreshAfterDataChange(true);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // close dialog
                            }
                        })
                        .create().show();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Writes the whole layer to the default line file, the same path onCreate loads from.
     */
    private void saveLines(){
        PointStakeLayer.getInstance().save(StakeoutManager.getInstance().getDefaultLinePath());
    }

    /**
     * Builds the table row for one layer index in header order: name, start north, start east, end
     * north, end east, length and azimuth. A failed getPoint returns an empty list.
     * showLineInfoDialog reads positions 0 to 4 and 6 of this list.
     */
    @Override
    public ArrayList<String> buildRowValues(int rowIndex){
        int columnCount = headTitles.size();

        ArrayList<String> itemValues = new ArrayList<>();

        CurvePoint2 curvePoint2 = new CurvePoint2();

        if(! PointStakeLayer.getInstance().getPoint(rowIndex, curvePoint2))
            return itemValues;

        for (int j = 0; j < columnCount; j++){

            itemValues.add(curvePoint2.getName());
            itemValues.add(String.format(Locale.ENGLISH, GeoUtils.format4Decimals, curvePoint2.getStartNorth()));
            itemValues.add(String.format(Locale.ENGLISH, GeoUtils.format4Decimals, curvePoint2.getStartEast()));
            itemValues.add(String.format(Locale.ENGLISH, GeoUtils.format4Decimals, curvePoint2.getEndNorth()));
            itemValues.add(String.format(Locale.ENGLISH, GeoUtils.format4Decimals, curvePoint2.getEndEast()));
            itemValues.add(String.format(Locale.ENGLISH, GeoUtils.format4Decimals, curvePoint2.getLength()));
            // Azimuth goes through GeoUtils.formatWithDefaultMode instead of the fixed
            // four-decimal format used for the other numbers.
            itemValues.add(GeoUtils.formatWithDefaultMode(curvePoint2.getAzimuth(), 8, false));
        }

        return itemValues;
    }

    @Override
    public int getItemCount() {
        // The row count always comes straight from the layer, so adds and removes show up without
        // a separate copy.
        return PointStakeLayer.getInstance().getCount();
    }

    @Override
    public void onItemRemoved(int index){

        // Converts the row position on the page to a layer index before removing.
        int lineIndex = pageItemIndexes.get(index);

        PointStakeLayer.getInstance().removePoint(lineIndex);
    }

    @Override
    protected void onListUpdated(){
        // Shows the add button and the edit text after each list update, provided the base page
        // has created them.
        if(addButton != null)
        {
            addButton.setVisibility(View.VISIBLE);
            editText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Column titles; their order must match the values built by buildRowValues.
     */
    @Override
    public ArrayList<String> getHeadTitles(){
        ArrayList<String> headerItems = new ArrayList<>();
        headerItems.clear();
        headerItems.add(this.getString(R.string.LineStakeListItemInfoName));
        headerItems.add(this.getString(R.string.LineStakeListItemInfoStartNorth));
        headerItems.add(this.getString(R.string.LineStakeListItemInfoStartEast));
        headerItems.add(this.getString(R.string.LineStakeListItemInfoEndNorth));
        headerItems.add(this.getString(R.string.LineStakeListItemInfoEndEast));
        headerItems.add(this.getString(R.string.SettingStakeoutCurveCaculateLineLength));
        headerItems.add(this.getString(R.string.RoadDesignItemInfoAzimuth));

        return headerItems;
    }


    @Override
    public void rebuildPageIndexes(){
        // Page i starts at pageSize*i; for example, pageSize 10 and pageCount 3 give starts 0, 10
        // and 20, and getPageItemCount supplies how many items each page holds.
        pageStartIndexes.clear();
        for(int i = 0; i < pageCount; i++)
        {
            pageStartIndexes.add(pageSize * i);
        }
        pageCount = pageStartIndexes.size();
    }

    @Override
    public void finish() {
        // Lines are saved on every call. In edit mode, back only returns to mode 0 and restores
        // the header; otherwise the page closes with RESULT_OK and an empty intent.
        saveLines();
        if (editMode != 0) {
            setMode(0);
            toggleHeadMode(false);
        } else {
            Intent result = new Intent();
            setResult(RESULT_OK, result);
            super.finish();
            overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
        }
    }

    @Override
    protected void onAddClicked(){
        // New line: the name is proposed by generateDefaultName, the coordinate fields start
        // empty, and the answer comes back with request code 11.
        Intent intent = new Intent();
        intent.setClass(this,SettingItemPageStakeoutManagerLineFileAddActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("StakeoutLineName",generateDefaultName());
        bundle.putString("StartMileage","");
        bundle.putString("StartNoth","");
        bundle.putString("StartEath","");
        bundle.putString("EndNoth","");
        bundle.putString("EndEath","");
        intent.putExtras(bundle);
        startActivityForResult(intent, 11);
        overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the edit branch passes true to refreshAfterDataChange; import and add pass false.
        boolean needUpdate = false;

        // A finished import (113 with RESULT_OK) only refreshes. Any other result carrying data is
        // rebuilt into a CurvePoint2. Code 11 appends it and code 12 replaces the line at
        // selectedIndex. A null data intent returns early, without reaching the super call.
        if(resultCode == RESULT_OK && requestCode == 113) {
            super.refreshAfterDataChange(needUpdate);
        } else {
            if(null == data){
                return;
            }
            Bundle bundle = data.getExtras();
            String name         = bundle.getString("StakeoutLineName");

            String strStartNoth = bundle.getString("StartNoth");
            String strStartEath = bundle.getString("StartEath");

            String strEndNoth   = bundle.getString("EndNoth");
            String strEndEath   = bundle.getString("EndEath");
            String strMileage   = bundle.getString("StartMileage");

            CurvePoint2 curvePoint2  = new CurvePoint2();
            // These strings can be empty when they come from a new line started by onAddClicked.
            double dStartNoth = parseDouble(strStartNoth);
            double dStartEath = parseDouble(strStartEath);
            double dEndNoth   = parseDouble(strEndNoth);
            double dEndEath   = parseDouble(strEndEath);
            double dMileage   = parseDouble(strMileage);

            curvePoint2.setName(name);
            curvePoint2.setStartNorth(dStartNoth);
            curvePoint2.setStartEast(dStartEath);
            curvePoint2.setEndNorth(dEndNoth);
            curvePoint2.setEndEast(dEndEath);
            curvePoint2.setStartMileage(dMileage);

            if (requestCode == 11) {
                PointStakeLayer.getInstance().addPoint(curvePoint2);
                super.refreshAfterDataChange(false);
            }
            if(requestCode == 12){
                PointStakeLayer.getInstance().setPoint(selectedIndex, curvePoint2);
                needUpdate = true;
                super.refreshAfterDataChange(needUpdate);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

        // After the base click handling, a click on textViewEdit rebuilds the options menu, which
        // onCreateOptionsMenu inflates only when editMode is 0.
        super.onClick(v);
        if (v.getId() == R.id.textViewEdit)
            invalidateOptionsMenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate so the base page is built with long clicks disabled.
        longClickEnabled = false;
        // Loaded before super.onCreate and the first refresh, so the layer already holds the
        // stored lines when the table is built.
        PointStakeLayer.getInstance().load(StakeoutManager.getInstance().getDefaultLinePath());

        super.onCreate(savedInstanceState);
        this.getActionBar().setTitle(getString(R.string.RoadDesignStakeoutList));

        super.refreshAfterDataChange(true);

        // The arrival alert is off while the list is open; the navigation choice in
        // showLineInfoDialog turns it back on.
        StakeoutManager.getInstance().setArrivalAlert(false);

        menuItems.clear();
        menuItems.add(this.getString(R.string.menu_edit));
        menuItems.add(this.getString(R.string.ToolsTileCommonNavigationLine));
        menuItems.add(this.getString(R.string.menu_remove));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A LayoutInflater accepts a factory only once, so one is installed only when none is set
        // yet.
        if(getLayoutInflater().getFactory() == null) {
            getLayoutInflater().setFactory(
                    new LayoutInflater.Factory() {
                        @Override
                        public View onCreateView(String name, Context context, AttributeSet attrs) {
                            // Only menu item views are created here, so their text colour, size
                            // and typeface can be set.
                            if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")
                                    || name.equalsIgnoreCase("com.android.internal.view.menu.ActionMenuItemView")) {
                                LayoutInflater layoutInflater = getLayoutInflater();
                                try {
                                    View view = layoutInflater.createView(name, null, attrs);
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
                            }
                            // Returning null lets the inflater create every other view in its
                            // default way.
                            return null;
                        }
                    }); // 在onCreateOptionsMenu中调用，用于Menu TextView 中动态设置Text颜色和大小
        }
        MenuInflater inflater = getMenuInflater();
        // The menu appears only outside edit mode.
        if (editMode == 0) {
            inflater.inflate(R.menu.template_title_menu_point_stakeout, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Home calls finish but falls through to the other checks; the method returns true in
        // every case.
        if (id == android.R.id.home) {
            finish();
        }

        if (id == R.id.itemImport) {
            // Leaves edit mode before starting the import.
            if (editMode != 0) {
                setMode(0);
                toggleHeadMode(false);
            }

            Intent intent = new Intent(this, SurveyFileImportActivity.class);
            // StakeType 5 goes to the import screen, and its result returns with request code 113.
            intent.putExtra("StakeType",5);
            startActivityForResult(intent, 113);
            overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
        } else if (id == R.id.itemExport) {
            // Export is refused when the current page has no rows.
            if (pageItemIndexes.size() == 0){
                showToast(this.getString(R.string.SurfaceManagerOperationDenyForNoData));
                return true;
            }
            showExportDialog();
        } else if (id == R.id.itemClear) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.ProgramItemDialogTip));
            builder.setMessage(getString(R.string.ClearstakeLineFileInfo));
            builder.setPositiveButton(
                    getResources().getString(R.string.ProgramItemDialogTipSure),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            clearAllLines();
                        }
                    });
            builder.setNegativeButton(
                    getResources().getString(R.string.ProgramItemDialogTipCancel), null);
            builder.show();
        }
        return true;
    }

    /**
     * Removes every line, page by page from the last index backwards. Working backwards means a
     * removal that shifts later entries never touches indexes still to be removed. For example,
     * pages starting at 0 and 10 with 10 and 3 items remove 12, 11, 10, then 9 down to 0.
     */
    private void clearAllLines() {
        for (int page = pageCount - 1; page >= 0; page--) {
            int pageItemCount = getPageItemCount(page);
            int startIndex = pageStartIndexes.get(page);
            for (int i = pageItemCount - 1; i >= 0; i--) {
                PointStakeLayer.getInstance().removePoint(startIndex + i);
            }
        }
        refreshAfterDataChange(true);
        setMode(0);
    }

    /**
     * Proposes a name by applying GeoUtils.incrementNumberSuffix to the last line's name, and
     * falls back to Line1 when that gives an empty string.
     */
    private String generateDefaultName() {
        CurvePoint2 curvePoint2 = new CurvePoint2();
        PointStakeLayer.getInstance().getPoint(PointStakeLayer.getInstance().getCount() - 1, curvePoint2);
        lineName = GeoUtils.incrementNumberSuffix(curvePoint2.getName(), 1);
        if(lineName.isEmpty())
        {
            lineName = "Line1";
        }

        return lineName;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lines are also written here, so the layer's contents reach the file whenever the system
        // saves instance state.
        saveLines();
    }

    private void showExportDialog(){
        // The entered name arrives later in onInputConfirmed.
        SingleEditDialogFragment dialog = SingleEditDialogFragment.newInstance(getString(R.string.TitleInputFileName),1,"");
        dialog.show(getFragmentManager(), "InputAddDialog");
    }

    /**
     * Shows the selected line's values and offers to navigate to it in the main UI.
     */
    private void showLineInfoDialog() {

        CustomAlertDialog2.CustomAlertDialogBuilder builder = new CustomAlertDialog2.CustomAlertDialogBuilder(this);
        builder.setTitle(R.string.ToolsTileCommonNavigation)
                .setPositiveButton(R.string.ToolsTileCommonNavigationLine, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Starts the main UI with action 107, stakeout mode 1 and the selected
                        // line index. It then turns the arrival alert on and closes this list, and
                        // finish also saves the lines.
                        Intent intent = new Intent(SettingItemPageStakeoutLineListActivity.this, ControlDataSourceGlobalUtil.mainUiClass);
                        intent.putExtra(ControlDataSourceGlobalUtil.mainUiDoSomethingTypeKey, 107);
                        intent.putExtra(ControlDataSourceGlobalUtil.extraStakeoutMode, 1);
                        intent.putExtra(ControlDataSourceGlobalUtil.mainUiStakeoutIndexKey, selectedIndex);
                        startActivity(intent);
                        StakeoutManager.getInstance().setArrivalAlert(true);

                        finish();
                    }
                })
                .setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // close dialog
                    }
                });

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.layout_setting_line_stakeout_dialog, null);

        TextView textViewLineName   = (TextView)dialogView.findViewById(R.id.textViewLineName);
        TextView textViewStartNorth = (TextView)dialogView.findViewById(R.id.textViewStartNorth);
        TextView textViewStartEast  = (TextView)dialogView.findViewById(R.id.textViewStartEast);
        TextView textViewEndNorth   = (TextView)dialogView.findViewById(R.id.textViewEndNorth);
        TextView textViewEndEast    = (TextView)dialogView.findViewById(R.id.textViewEndEast);
        TextView textViewAzimuth    = (TextView)dialogView.findViewById(R.id.textViewAzimuth);

        // Reuses the table row for the selected line; position 5, the length, is not shown in this
        // dialog.
        ArrayList<String> itemValues = buildRowValues(selectedIndex);

        if(itemValues != null) {
            textViewLineName.setText(itemValues.get(0));
            textViewStartNorth.setText(itemValues.get(1));
            textViewStartEast.setText(itemValues.get(2));
            textViewEndNorth.setText(itemValues.get(3));
            textViewEndEast.setText(itemValues.get(4));
            textViewAzimuth.setText(itemValues.get(6));
        }

        builder.setView(dialogView);
        CustomAlertDialog2 lineInfoDialog = builder.create();
        lineInfoDialog.show();

    }
}
