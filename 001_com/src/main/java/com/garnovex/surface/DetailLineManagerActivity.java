/*
 * Shows the lines held by the DetailLineManager singleton as a paged table in two lists: a left
 * column of row numbers or checkboxes and a right column of name and code cells, under a header
 * that scrolls sideways with the body. loadData derives the record count, page count, page start
 * offsets and the line indexes of the current page. refreshList then builds one SelectState per
 * row, and both adapters read that shared state. A tap on edit or a long press enters select mode
 * (mode 1), where checked rows can be removed after a confirmation or exported through a
 * KmlExporter into the project export path; the menu export sends every line instead. Paging is
 * driven by up and down buttons and a CustomPageSeekBar whose callbacks this class implements.
 * Tapping a row opens DetailLineItemInfoActivity with request code 502, and its result can close
 * this screen and pass on its back-home extras.
 */
package com.garnovex.surface;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.bean.DetailLine;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.CustomPageSeekBar;
import com.garnovex.customwidget.SyncHorizontalScrollView;
import com.garnovex.customwidget.CustomAlertDialog2.CustomAlertDialogBuilder;
import com.garnovex.export.AsyncFileSaver;
import com.garnovex.export.KmlExporter;
import com.garnovex.project.DetailLineManager;
import com.garnovex.project.ProjectManager;
import com.zallerel.util.DialogFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Serves as its own click, checkbox and page seek listener. The paging fields below are shared by
 * both adapters, so any change to pageIndex, pageSize or pageItemIndexes must be followed by
 * refreshList or refreshPage, or the two lists will fall out of step.
 */
public class DetailLineManagerActivity extends CustomActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, CustomPageSeekBar.PageSeekListener {

    /**
     * Column definitions. Only group 0 is ever read, because getDefaultColumns ignores its
     * argument. loadData builds it once with two visible columns, name and code, which
     * FeatureAdapter fills as cells 0 and 1.
     */
    private ArrayList<ArrayList<ListItem>> columnGroups;

    private LinearLayout headLayout = null;

    protected SyncHorizontalScrollView bodyScrollView;
    /**
     * Lines handed to the exporter. They are set just before showExportDialog, either to the whole
     * manager list from the menu or to the checked rows from the export bar.
     */
    private ArrayList<DetailLine> exportLines;

    //当前显示的实体索引
    private int entityIndex = -1;
    //每页显示的条目数量
    private int pageSize = ControlDataSourceGlobalUtil.displayDigitsLimit;
    //页码索引 = pageIndex + 1
    private int pageIndex = 0;
    //页面数量
    private int pageCount = 0;
    //总的记录数量
    private int recordCount = 0;
    /**
     * A value of -1 means not yet computed. countVisibleColumns overwrites it with the number of
     * visible columns, while getColumnCount fills it with the full group size only while it is
     * still -1.
     */
    private int columnCountCache = -1;

    protected CheckBox selectAllBox;
    protected View bottomBar;
    protected TextView recordCountText;

    protected TextView editButton;
    private View pageSelectBar;
    /**
     * One entry per row of the current page, in the same order as pageItemIndexes. refreshList
     * rebuilds it and getItems creates it on first use.
     */
    private LinkedList<SelectState> selectionItems;

    //每页的起始索引
    private ArrayList<Integer> pageStarts = new ArrayList<Integer>();

    //某个页面的所有显示的索引
    private ArrayList<Integer> pageItemIndexes = new ArrayList<Integer>();

    private HashMap<Integer, ArrayList<Integer>> pageMap = null;
    /**
     * Created once in initExporter and reused for every export; the base name and lines are set on
     * it right before each save.
     */
    private AsyncFileSaver exporter;

    /**
     * Starts the screen with no extras, so it always opens on the first page with the default
     * entity index.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, DetailLineManagerActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(layoutRes);
        ActionBar actionbar = getActionBar();// 获得Action Bar
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setTitle(R.string.titleProgramSurfaceFeature);
        // bindViews ends by calling selectEntity, which runs loadData, so the views must be bound
        // first. The adapters that loadData notifies are still null at that point, and the null
        // checks in refreshList allow for this.
        bindViews();
        // refreshHeader, called inside initListViews, reads columnGroups, so it depends on
        // loadData having created them during bindViews.
        initListViews();
        initExporter();
    }

    /**
     * Sets up the single KmlExporter with the project export directory. Its callbacks show a long
     * toast naming the saved file on success, or a failure toast.
     */
    private void initExporter() {
        exporter = new KmlExporter();
        exporter.setDirectory(ProjectManager.getInstance().getExportPath());
        exporter.setListener(new AsyncFileSaver.SaveCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSaved(String fileName) {
                // The toast is created with empty text and filled in afterwards, so the localized
                // success text and the file name can be joined with a space.
                Toast info = Toast.makeText(DetailLineManagerActivity.this, "", Toast.LENGTH_LONG);
                info.setText(getString(R.string.SurfaceManagerExportSuccess) + " " + fileName);
                info.show();
            }

            @Override
            public void onFailed() {
                Toast.makeText(DetailLineManagerActivity.this, R.string.SurfaceManagerExportFail, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Recomputes all paging state from the current line count and shows the requested page,
     * clamped into range. The order matters: build the default columns once, count the visible
     * ones, derive pageCount, compute page starts, adjust pageSize, clamp the index, collect this
     * page's line indexes, then refresh the bars and lists.
     */
    private void loadData(int pageIndex) {
        if (columnGroups == null) {
            columnGroups = new ArrayList<ArrayList<ListItem>>();
            ArrayList<ListItem> defaultGroup = new ArrayList<ListItem>();
            ListItem item = new ListItem();
            item.setName(getString(R.string.LineStakeListItemInfoName));
            item.setVisible(true);
            defaultGroup.add(item);
            item = new ListItem();
            item.setName(getString(R.string.SurveyPointFieldCode));
            item.setVisible(true);
            defaultGroup.add(item);
            columnGroups.add(defaultGroup);
        }

        countVisibleColumns();

        recordCount = DetailLineManager.getInstance().getLines().size();
        // This is a ceiling division. With a page size of 20, 45 records give 2 + 1 = 3 pages, 40
        // records give exactly 2, and 0 records give 0 pages.
        pageCount = recordCount / pageSize + (recordCount % pageSize == 0 ? 0 : 1);
        // Page starts are computed with the pageSize and pageCount in effect before the two-page
        // merge below, so they still reflect the separate page sizes.
        computePageStarts();

        // 只有两页时合并为一页显示
        if (pageCount == 2) {
            pageSize = ControlDataSourceGlobalUtil.displayDigitsLimit * 2;
            pageCount = 1;

        } else {
            pageSize = ControlDataSourceGlobalUtil.displayDigitsLimit;
        }

        // The upper bound is clamped before the lower one, so an empty list with pageCount 0 first
        // drops to -1 and is then raised back to page 0.
        this.pageIndex = pageIndex;
        // 页码越界以及计算错误，异常情况处理
        if (this.pageIndex >= this.pageCount) {
            this.pageIndex = pageCount - 1;
        }

        if (this.pageIndex < 0) {
            this.pageIndex = 0;
        }

        // With no records, pageStarts is empty, so computePageItems returns without clearing
        // pageItemIndexes. getPageItemCount(0) then returns 0, so no row reads the stale indexes.
        computePageItems(this.pageIndex);
        switchBarMode(false);

        String title = getString(R.string.titleProgramSurfaceFeature) + getString(R.string.global_spilt_char2) + getString(R.string.line);
        getActionBar().setTitle(title);
        refreshList();
    }

    /**
     * Reloads the list from the first page and updates the page bar without moving the seek bar.
     */
    private void selectEntity(int entityIndex) {
        goToPage(entityIndex, 0);
    }

    /**
     * Layout inflated by onCreate. It must contain every view id that bindViews and initListViews
     * look up.
     */
    protected int layoutRes = R.layout.activity_detail_line_manager;

    /**
     * Looks up the views and wires their listeners, then loads the first page. pageIndexText must
     * be bound here, before switchBarMode writes the page text during that first load.
     */
    private void bindViews() {

        headLayout = (LinearLayout) findViewById(R.id.surfaceManagerListHead);

        pageIndexText = (TextView) findViewById(R.id.textViewShowPageIndex);
        selectAllBox = (CheckBox) findViewById(R.id.checkBoxAll);
        recordCountText = (TextView) findViewById(R.id.textViewShowNumsRecord);
        editButton = (TextView) findViewById(R.id.textViewEdit);
        bottomBar = findViewById(R.id.barSurface);
        pageSelectBar = (View) findViewById(R.id.barSurfaceManagerSelectPages);


        editButton.setOnClickListener(this);
        selectAllBox.setOnCheckedChangeListener(this);
        ((View) findViewById(R.id.barExport)).setVisibility(View.VISIBLE);
        ((View) findViewById(R.id.barExport)).setOnClickListener(this);
        ((View) findViewById(R.id.barRemove)).setOnClickListener(this);

        selectEntity(entityIndex);
    }

    /**
     * Records the index of the first line of each page. It walks the pages in order and advances a
     * running index by each page's item count. With a page size of 20, 45 lines and 3 pages, the
     * counts 20, 20 and 5 give starts of 0, 20 and 40. The inner loop stops once the running index
     * reaches the line count, so a page with no lines left gets no start.
     */
    private void computePageStarts() {

        int itemsCount = DetailLineManager.getInstance().getLines().size();

        pageStarts.clear();
        int index = 0;

        for (int pi = 0; pi < pageCount; pi++) {
            int itemCount = getPageItemCount(pi);

            for (int ci = 0; ci < itemCount && index < itemsCount; ci++, index++) {
                if (ci == 0) {
                    pageStarts.add(index);
                }
            }

        }
    }

    /**
     * Fills pageItemIndexes with consecutive line indexes, beginning at the page's start and
     * running up to its item count. The last page stops at the size of the line list, and earlier
     * pages stop before the start of the last page. With starts of 0, 20 and 40, page 1 yields
     * indexes 20 to 39. An index with no recorded start returns early and leaves the previous
     * contents in place.
     */
    private void computePageItems(int pageIndex) {
        if (pageIndex >= pageStarts.size()) {
            return;
        }

        int itemCount = getPageItemCount(pageIndex);
        pageItemIndexes.clear();
        int pos = pageStarts.get(pageIndex);

        for (int i = 0; i < itemCount; i++, pos++) {
            if (pageIndex == pageCount - 1) {
                if (pos >= DetailLineManager.getInstance().getLines().size()) {
                    break;
                }
            }

            if (pageIndex < pageCount - 1) {
                if (pos >= pageStarts.get(pageCount - 1)) {
                    break;
                }
            }

            pageItemIndexes.add(pos);
        }
    }

    /**
     * Full pages return pageSize and the last page returns the remainder, recordCount - pageSize *
     * pageIndex. Negative or past-the-end indexes return 0. For example, with 45 records and a
     * page size of 20, page 2 returns 45 - 40 = 5.
     */
    private int getPageItemCount(int pageIndex) {
        if (pageIndex < 0) {
            return 0;
        }

        if (pageIndex < pageCount - 1) {
            return pageSize;
        }

        if (pageIndex == pageCount - 1) {
            return recordCount - pageSize * (pageIndex);
        }

        return 0;
    }

    /**
     * Starts at -1, so the first setSelectMode(0) from initListViews is not skipped by its
     * same-mode early return. After that, 0 means browse and 1 means select.
     */
    private int mode = -1;
    private surface_data_type dataType = surface_data_type.data_all;

    private enum surface_data_type {
        data_all,
        data_selected
    }

    /**
     * Multiplies dp by the display density and adds 0.5 before truncating, which rounds to the
     * nearest pixel. For example, 60 dp at density 2.0 gives 120.5, truncated to 120.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * Always returns the first group and never reads its argument. It dereferences columnGroups,
     * so loadData must have created them before any caller runs.
     */
    private ArrayList<ListItem> getDefaultColumns(int entityIndex) {
        return columnGroups.get(0);
    }

    /**
     * Passing true shows the select-all box and the bottom action bar with export. Passing false
     * shows the record count and the page text, shows the page bar when there are several pages,
     * and hides the edit button when there are no records. The false branch also rebuilds the
     * options menu, because onCreateOptionsMenu depends on mode.
     */
    private void switchBarMode(boolean selectMode) {
        if (selectMode) {
            selectAllBox.setVisibility(View.VISIBLE);
            recordCountText.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
            pageSelectBar.setVisibility(View.GONE);
            findViewById(R.id.barExport).setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
            recordCountText.setVisibility(View.VISIBLE);
            selectAllBox.setVisibility(View.GONE);

            // The page bar and export bar are only changed here when there is more than one page.
            // For a single page, setPageControlsVisible is what hides the page bar.
            if (pageCount > 1) {
                pageSelectBar.setVisibility(View.VISIBLE);
                findViewById(R.id.barExport).setVisibility(View.GONE);
            }

            if (recordCountText != null) {
                recordCountText.setText(String.format(getResources().getString(R.string.SurfaceManagerNumsRecordTip), recordCount));
            }

            if (pageIndexText != null) {
                // Shows page 0 instead of 1 when there are no pages at all.
                String pageIndexTip = String.format(getResources().getString(R.string.SurfaceManagerPageIndexTip), pageCount > 0 ? pageIndex + 1 : 0);
                String pageCountTip = String.format(getResources().getString(R.string.SurfaceManagerPageCountTip), pageCount);
                pageIndexText.setText(pageIndexTip + "/" + pageCountTip);
            }

            invalidateOptionsMenu();

            if (recordCount == 0) {
                this.editButton.setVisibility(View.INVISIBLE);
            } else {
                this.editButton.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Creates the selection list on first use, so callers never see null even before refreshList
     * has run.
     */
    private LinkedList<SelectState> getItems() {
        if (selectionItems == null) {
            selectionItems = new LinkedList<SelectState>();
        }

        return selectionItems;
    }

    /**
     * Borrows the page index text view to show how many rows are checked while in select mode.
     * switchBarMode(false) puts the page text back.
     */
    private void showTitleCount(int count) {
        String title = String.format(getResources().getString(R.string.LayerManagerMenuTitleFormate), count);
        pageIndexText.setText(title);

    }

    protected TextView pageIndexText = null;

    /**
     * Gives a cell a fixed width based on the screen width minus 60 dp. Three or fewer columns
     * share that space evenly plus 40 px. When the usable width exceeds the screen height, up to
     * five columns share it plus 20 px. Otherwise each cell gets a third plus 40 px, so wider
     * tables scroll sideways. For example, at 1080 px wide and density 3, 2 columns give 1080 -
     * 180 = 900, then 900 / 2 = 450, for a width of 490.
     */
    private void setColumnWidth(TextView textView, int columnCount) {
        // A count of zero would divide by zero further down, so the view is left unstyled.
        if (columnCount == 0) {
            return;
        }

        textView.setMaxLines(1);
        textView.setTextSize(14.0F);
        textView.setPadding(1, 0, 1, 0);
        textView.setGravity(Gravity.CENTER);


        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        int width = screenWidth - dpToPx(this, 60.0F);
        if (columnCount <= 3) {
            screenWidth = width / columnCount;
            width = screenWidth + 40;
        } else if (width > screenHeight) {
            if (columnCount > 5) {
                screenWidth = width / 5;
            } else {
                screenWidth = width / columnCount;
            }

            width = screenWidth + 20;
        } else {
            screenWidth = width / 3;
            width = screenWidth + 40;
        }

        textView.setWidth(width);
    }

    /**
     * Reloads all data for the requested page, then shows or hides the page bar without moving the
     * seek bar. The entity index is not read.
     */
    private void goToPage(int dstEntityIndex, int dstPageIndex) {
        loadData(dstPageIndex);
        setPageControlsVisible(false);
    }

    /**
     * Used when only pageIndex has changed. It recomputes the page's line indexes and rows,
     * returns to browse mode, and moves the seek bar only when isPreview is true.
     */
    private void refreshPage(boolean isPreview) {
        computePageItems(pageIndex);
        refreshList();
        setSelectMode(0);
        setPageControlsVisible(isPreview);
    }

    /**
     * Ignores out-of-range and unchanged indexes, so a seek bar commit on the current page does no
     * work.
     */
    private void setPageIndex(int pageIndex, boolean isPrevew) {
        if (pageIndex < 0 || pageIndex >= pageCount) {
            return;
        }

        if (this.pageIndex == pageIndex) {
            return;
        }

        this.pageIndex = pageIndex;
        refreshPage(isPrevew);
    }

    /**
     * Rebuilds the header with one TextView per column, sized through setColumnWidth with the same
     * column count the rows use, so header and body cells line up. Hidden columns stay in the
     * layout as GONE views.
     */
    private void refreshHeader() {
        this.headLayout.setFocusable(true);
        this.headLayout.setClickable(true);

        ArrayList<ListItem> group = getDefaultColumns(entityIndex);
        if (group == null) {
            return;
        }

        int pColumnCount = group.size();
        TextView recordIndex = (TextView) this.headLayout.findViewById(R.id.textIndex);
        recordIndex.setText(getResources().getString(R.string.SurfaceManagerListViewIndex));

        LinearLayout textItemLayout = (LinearLayout) this.headLayout.findViewById(R.id.layoutTextItems);
        textItemLayout.removeAllViews();

        for (int i = 0; i < pColumnCount; i++) {
            TextView textView = new TextView(this);
            textView.setTextColor(getResources().getColor(R.color.ui_surface_list_head_text_color));
            setColumnWidth(textView, getColumnCount());
            textView.setText(group.get(i).getName());
            if (!group.get(i).isVisible()) {
                textView.setVisibility(View.GONE);
            }
            textItemLayout.addView(textView);
        }
    }

    /**
     * Creates one unchecked SelectState per row of the current page, recording its line index,
     * then notifies both adapters. pageItemIndexes must already hold at least getPageItemCount
     * entries, which computePageItems provides for the current page.
     */
    private void refreshList() {
        getItems().clear();
        for (int i = 0; i < getPageItemCount(pageIndex); i++) {
            SelectState s = new SelectState();
            s.position = pageItemIndexes.get(i);
            getItems().add(s);
        }

        if (this.featureAdapter != null) {
            this.featureAdapter.notifyDataSetChanged();
        }

        if (this.leftAdapter != null) {
            this.leftAdapter.notifyDataSetChanged();
        }

        switchBarMode(false);
    }

    /**
     * Returns the cached count. After countVisibleColumns this is the number of visible columns;
     * the full group size is used only while the cache is still -1.
     */
    private int getColumnCount() {
        if (columnCountCache == -1) {
            ArrayList<ListItem> group = getDefaultColumns(entityIndex);
            if (group == null) {
                return 0;
            }

            columnCountCache = group.size();
        }

        return columnCountCache;
    }

    /**
     * Counts only the columns flagged visible. It resets the cache to 0 first, so a missing group
     * leaves a count of zero, which hides the left column and skips cell sizing.
     */
    private void countVisibleColumns() {
        columnCountCache = 0;
        ArrayList<ListItem> group = getDefaultColumns(entityIndex);
        if (group == null) {
            return;
        }

        int size = group.size();
        for (int i = 0; i < size; i++) {
            if (getDefaultColumns(entityIndex).get(i).isVisible()) {
                columnCountCache++;
            }
        }
    }

    /**
     * Links the header and body horizontal scroll views to each other so scrolling either one
     * moves both. It then attaches the two adapters that share the page state and wires the paging
     * buttons and the seek bar.
     */
    private void initListViews() {
        refreshHeader();

        ListView listView = (ListView) this.findViewById(R.id.listViewCommonFeatureItems);
        ListView leftView = (ListView) this.findViewById(R.id.left_container_listview);

        SyncHorizontalScrollView headSroll = (SyncHorizontalScrollView) this
                .findViewById(R.id.headHScrollView);
        bodyScrollView = (SyncHorizontalScrollView) this
                .findViewById(R.id.listItemHScrollView);
        headSroll.setScrollView(bodyScrollView);
        bodyScrollView.setScrollView(headSroll);

        featureAdapter = new FeatureAdapter(this);
        listView.setAdapter(featureAdapter);

        leftAdapter = new LeftIndexAdapter(this);
        leftView.setAdapter(leftAdapter);

        listView.setOnItemLongClickListener(new ItemLongClickListener());
        listView.setOnItemClickListener(new ItemClickListener());

        ((View) findViewById(R.id.buttonTestUp)).setOnClickListener(this);
        ((View) findViewById(R.id.buttonTestDown)).setOnClickListener(this);


        CustomPageSeekBar pageSeekBar = ((CustomPageSeekBar) findViewById(R.id.seekBarSurfaceManagerPages));
        if (pageSeekBar != null) {
            pageSeekBar.setListener(this);
        }

        // Moves mode from -1 to 0, which also inflates the browse menu.
        setSelectMode(0);
    }

    protected FeatureAdapter featureAdapter = null;
    protected LeftIndexAdapter leftAdapter = null;
    // 当前页已勾选的条目数量
    private int checkedCount = 0;

    private void locateEditButton() {
        int[] location = new int[2];
        editButton.getLocationInWindow(location);
    }

    /**
     * The caller must set exportLines first; an empty list only shows a toast. The dialog offers a
     * default name of the localized export prefix plus a 14-digit timestamp (year through seconds)
     * as a hint. Confirming dismisses the dialog and exports under the typed name, or under that
     * hint if nothing was typed.
     */
    private void showExportDialog() {
        if (exportLines.size() < 1) {
            Toast.makeText(DetailLineManagerActivity.this, getString(R.string.SurfaceManagerOperationDenyForNoData), Toast.LENGTH_SHORT).show();
            return;
        }
        DialogFactory.createDialog(this, R.layout.layout_detail_line_export, new DialogFactory.DialogViewInflatedListener() {
            @Override
            public void onViewInflated(View view, final Dialog dialog) {
                Button cancelButton = (Button) view.findViewById(R.id.buttonSurfaceSaveCancel);
                Button sureButton = (Button) view.findViewById(R.id.buttonSurfaceSaveSure);
                final EditText nameEdit = (EditText) view.findViewById(R.id.editDetailLineName);


                Date date = new Date(System.currentTimeMillis());
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                String dateString = format.format(date);
                nameEdit.setHint(getString(R.string.ExportDefaultName) + "_" + dateString);

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                sureButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        String name = getTextOrHint(nameEdit);
                        exporter.setBaseName(name);
                        exporter.setLines(exportLines);
                        exporter.save();
                    }
                });
            }
        }, Gravity.CENTER).show();
    }

    /**
     * Typed text takes priority. An empty field falls back to the hint, and null is returned only
     * if the hint is empty too.
     */
    private String getTextOrHint(EditText nameEdit) {
        String name = nameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            name = nameEdit.getHint().toString();
            if (TextUtils.isEmpty(name)) {
                return null;
            }
        }
        return name;
    }

    /**
     * Nothing is removed here. Removal happens only through the positive button of the dialog
     * built by showConfirmDialog.
     */
    private void showRemoveConfirm() {
        String content = String.format(getResources().getString(R.string.SurfaceManagerRemoveTipContent));
        showConfirmDialog(getResources().getString(R.string.global_tip), content,
                getResources().getString(R.string.global_sure),
                getResources().getString(R.string.global_cancel));
    }

    /**
     * Resolves each checked row's line index to its DetailLine object first, then passes those
     * objects to removeLines. The page is then reloaded, with its index clamped in case that page
     * no longer exists, and the screen returns to browse mode.
     */
    private void removeSelectedItems() {
        ArrayList<DetailLine> finalLines = new ArrayList<>();

        for (SelectState e : getItems()) {
            if (e.checked) {
                finalLines.add(DetailLineManager.getInstance().getLines().get(e.position));
            }
        }

        DetailLineManager.getInstance().removeLines(finalLines);

        DetailLineManager.getInstance().removeLines(finalLines);

        // loadData clamps pageIndex, so if the whole last page is removed the view lands on the
        // new last page.
        goToPage(entityIndex, pageIndex);
        setSelectMode(0);
        switchBarMode(false);
    }

    /**
     * Returns at once if the mode is unchanged. Mode 0 clears and hides every row's checkbox and
     * restores the edit label. Mode 1 shows unchecked checkboxes, displays a count of zero and
     * relabels edit as cancel. Both rebuild the options menu, because the browse menu is only
     * inflated in mode 0.
     */
    protected void setSelectMode(int selectMode) {
        if (mode == selectMode) {
            return;
        }

        if (selectMode == 0) {
            mode = 0;
            invalidateOptionsMenu();
            for (SelectState e : getItems()) {
                e.checked = false;
                e.visibleCheck = false;
            }
            editButton.setText(getString(R.string.SurveyMangerMoreSelect));
        } else if (1 == selectMode) {
            mode = 1;
            invalidateOptionsMenu();
            for (SelectState e : getItems()) {
                e.checked = false;
                e.visibleCheck = true;
            }

            showTitleCount(0);

            editButton.setText(getString(R.string.global_cancel));
        }

        if (this.featureAdapter != null) {
            this.featureAdapter.notifyDataSetChanged();
        }

        if (this.leftAdapter != null) {
            this.leftAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Right-hand list with one row per entry of pageItemIndexes, showing each line's name and
     * code. The cells of a row are rebuilt on every getView call, so view recycling only saves the
     * inflation.
     */
    public class FeatureAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        private int lastCount = -1;

        public FeatureAdapter(Context context) {
            super();

            this.context = context;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Whenever the page's row count differs from the last one seen, the ListView height is
            // recalculated from its children. LeftIndexAdapter does the same for its own list.
            if (lastCount != getPageItemCount(pageIndex)) {
                lastCount = getPageItemCount(pageIndex);
                ListView listView = (ListView) findViewById(R.id.listViewCommonFeatureItems);
                ControlDataSourceGlobalUtil
                        .setListViewHeightByChildren(listView);
            }
            return getPageItemCount(pageIndex);
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final TextView[] itemTextViews;
            ArrayList<ListItem> group = getDefaultColumns(0);
            if (group == null) {
                return null;
            }

            int groupSize = getColumnCount();

            // 1 创建各种Item;
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.layout_surface_list_item, null);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.layoutItem);
                holder.position = position;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (position % 2 != 0) {
                holder.itemLayout.setBackgroundColor(getResources().getColor(R.color.ui_gap_background_color));
            } else {
                holder.itemLayout.setBackgroundColor(getResources().getColor(R.color.white));
            }


            // The cells are recreated on each call, so a recycled row picks up a column count
            // changed through countVisibleColumns.
            itemTextViews = new TextView[groupSize];
            LinearLayout textItemLayout = (LinearLayout) convertView.findViewById(R.id.layoutTextItems);
            textItemLayout.removeAllViews();

            for (int a = 0; a < groupSize; a++) {
                TextView textView = new TextView(context);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setTextColor(getResources().getColor(R.color.ui_signal_perference_right_tips_text_color));
                // 计算item View 的宽度，并且设置
                setColumnWidth(textView, groupSize);
                // 添加到LinearLayout中
                textItemLayout.addView(textView);
                itemTextViews[a] = textView;
            }

            // 2. 设置Item的文字
            DetailLine line = DetailLineManager.getInstance().getLines().get(pageItemIndexes.get(position));
            // line name
            itemTextViews[0].setText(line.getLineName());
            // code
            itemTextViews[1].setText(line.getLineCode());
            return convertView;
        }

    }

    /**
     * In select mode, a tap toggles the tapped row's checked flag and refreshes only the left
     * list, where the checkboxes live. Otherwise the tap opens the detail screen for that line.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            if (mode == 1) {
                for (int p = 0; p < getItems().size(); p++) {
                    if (position == (p)) {
                        SelectState s = getItems().get(p);
                        if (s.checked == true) {
                            s.checked = false;
                        } else {
                            s.checked = true;
                        }
                    }
                }

                if (leftAdapter != null) {
                    leftAdapter.notifyDataSetChanged();
                }
                return;
            }

            Intent intent = new Intent(DetailLineManagerActivity.this,
                    DetailLineItemInfoActivity.class);
            // The extra carries the line's index in the manager's list, not its row position on
            // the page.
            intent.putExtra(DetailLineItemInfoActivity.detailLineKey, pageItemIndexes.get(position).intValue());
            startActivityForResult(intent, 502);
            DetailLineManagerActivity.this.overridePendingTransition(R.anim.push_left_100_0,
                    R.anim.push_left_0_n100);
        }

    }

    /**
     * Left-hand list, row-aligned with FeatureAdapter. In browse mode it shows 1-based row
     * numbers; in select mode it shows checkboxes bound to each row's SelectState. It also listens
     * to those checkboxes.
     */
    public class LeftIndexAdapter extends BaseAdapter implements
            CompoundButton.OnCheckedChangeListener {

        private Context context;
        private LayoutInflater inflater;
        private int lastCount = -1;

        public LeftIndexAdapter(Context context) {
            super();
            this.context = context;
            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            if (lastCount != getPageItemCount(pageIndex)) {
                lastCount = getPageItemCount(pageIndex);

                ListView listView = (ListView) findViewById(R.id.left_container_listview);
                ControlDataSourceGlobalUtil.setListViewHeightByChildren(listView);
            }

            return getPageItemCount(pageIndex);
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(
                        R.layout.layout_surface_list_item_left, null);
                holder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.checkBoxIsSelected);
                holder.indexText = (TextView) convertView
                        .findViewById(R.id.textIndexLeft);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.layoutItem);
                holder.position = position;

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (position % 2 != 0) {
                holder.itemLayout.setBackgroundColor(getResources().getColor(R.color.ui_gap_background_color));
            } else {
                holder.itemLayout.setBackgroundColor(getResources().getColor(R.color.white));
            }


            // The whole left column is hidden when there are no columns to show.
            LinearLayout leftLayout = (LinearLayout) findViewById(R.id.left_container);

            int columnCount = getColumnCount();
            if (columnCount == 0) {
                leftLayout.setVisibility(View.INVISIBLE);
            } else {
                leftLayout.setVisibility(View.VISIBLE);
            }

            // 序号
            holder.indexText.setText(String.valueOf(pageItemIndexes.get(position) + 1));

            if (mode == 1) {
                holder.indexText.setVisibility(View.GONE);
                // 选择框
                if (position < getItems().size() && holder.checkBox != null) {
                    // The row position is stored in the checkbox tag so onCheckedChanged can find
                    // the matching SelectState after the view is recycled.
                    holder.checkBox.setTag(position);
                    if (getItems().get(position).visibleCheck) {
                        holder.checkBox.setVisibility(View.VISIBLE);
                    } else {
                        holder.checkBox.setVisibility(View.INVISIBLE);
                    }

                    // On a recycled view, the listener from an earlier bind is still attached, so
                    // this call can trigger onCheckedChanged. Since the tag was already updated
                    // above, that call writes the row's own state back and only recounts.
                    holder.checkBox.setChecked(getItems().get(position).checked);
                    holder.checkBox.setOnCheckedChangeListener(this);
                }
            } else {
                holder.indexText.setVisibility(View.VISIBLE);
                // Numbering uses the base page size. With a limit of 20, page 2, row 4 shows 2 *
                // 20 + 4 + 1 = 45. On a merged single page pageIndex is 0, so numbering runs from
                // 1 to n.
                int globalIndex = pageIndex * ControlDataSourceGlobalUtil.displayDigitsLimit + position + 1;
                holder.indexText.setText(String.valueOf(globalIndex));
            }

            return convertView;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Integer position = (Integer) buttonView.getTag();

            getItems().get(position).checked = isChecked;

            int count = 0;
            for (SelectState si : getItems()) {
                if (si.checked) {
                    count++;
                }
            }

            invalidateOptionsMenu();
            showTitleCount(count);
            checkedCount = count;

            if (count == getCount()) {
                selectAllBox.setChecked(true);
            } else if (count < getCount()) {
                selectAllBox.setChecked(false);
            }

        }

    }

    /**
     * Shared by both adapters. Feature rows set only itemLayout, while left rows also set the
     * checkbox and the number view.
     */
    static class ViewHolder {
        CheckBox checkBox;
        TextView indexText;
        LinearLayout itemLayout;
        int position = -1;
    }

    /**
     * Per-row state for the current page. position is the index into the manager's line list,
     * visibleCheck controls whether the checkbox shows, and checked holds the selection.
     */
    class SelectState {
        public boolean visibleCheck = false;
        public boolean checked = false;
        public int position = -1;
    }


    /**
     * The detail-line menu exists only in browse mode and is empty in select mode, which is why
     * every mode change calls invalidateOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (0 == mode) {
            getMenuInflater().inflate(R.menu.template_title_menu_detail_line_manager, menu);
        }
        return true;
    }

    /**
     * Export from the menu sends every line, not just the checked rows. Home goes through finish,
     * which in select mode only leaves select mode instead of closing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (android.R.id.home == id) {

            finish();
        } else if (R.id.menu_export == id) {
            exportLines = DetailLineManager.getInstance().getLines();
            showExportDialog();
        } else if (R.id.menu_sift == id) {
            locateEditButton();
        }
        return true;
    }

    /**
     * selectEntity reloads from page 0, then setPageIndex jumps to the saved page and moves the
     * seek bar. A saved page past the current page count is ignored by setPageIndex, which leaves
     * page 0 showing.
     */
    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        int savedEntityIndex = bundle.getInt("SurfaceManagerEntityIndex");
        int savedPageIndex = bundle.getInt("SurfaceManagerPageIndex");
        selectEntity(savedEntityIndex);
        refreshHeader();
        setSelectMode(0);
        setPageIndex(savedPageIndex, true);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        // These keys must match the ones read in onRestoreInstanceState.
        super.onSaveInstanceState(bundle);
        bundle.putInt("SurfaceManagerEntityIndex", entityIndex);
        bundle.putInt("SurfaceManagerPageIndex", pageIndex);
    }

    /**
     * Back and home first leave select mode. Only in browse mode does the screen close, with the
     * slide-out animation set before super.finish.
     */
    @Override
    public void finish() {
        if (mode != 0) {
            setSelectMode(0);
            switchBarMode(false);
        } else {
            entityIndex = -1;
            overridePendingTransition(R.anim.push_left_n100_0,
                    R.anim.push_left_0_100);
            super.finish();
        }
    }

    /**
     * Checking the box marks every row. Unchecking clears all rows only when checkedCount equals
     * the full row count (the user cleared the box while everything was selected) or is zero. When
     * a single row is cleared, LeftIndexAdapter unchecks the box while checkedCount lies in
     * between, so the other rows keep their state.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.checkBoxAll) {
            if (isChecked) {
                for (SelectState s : getItems()) {
                    s.checked = true;
                }

                if (leftAdapter != null) {
                    leftAdapter.notifyDataSetChanged();
                }
            } else if (!isChecked && checkedCount == leftAdapter.getCount()) {
                for (SelectState s : getItems()) {
                    s.checked = false;
                }

                if (leftAdapter != null) {
                    leftAdapter.notifyDataSetChanged();
                }
            } else if (!isChecked && checkedCount == 0) {
                for (SelectState s : getItems()) {
                    s.checked = false;
                }

                if (leftAdapter != null) {
                    leftAdapter.notifyDataSetChanged();
                }
            }

        }

    }

    /**
     * The up and down buttons move one page and refresh with the seek bar moved; at either end
     * they only show a toast. Edit toggles select mode, clearing the select-all box before
     * entering it. Remove asks for confirmation first.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.buttonTestUp) {
            if (pageIndex == 0) {
                showToast(getString(R.string.CurrentIsFirstPage));
                return;
            }

            if (pageIndex == 0) {
                return;
            }

            pageIndex--;
            refreshPage(true);
        } else if (view.getId() == R.id.buttonTestDown) {
            if (pageIndex == pageCount - 1) {
                showToast(getString(R.string.CurrentIsLastPage));
                return;
            }

            if (pageIndex == pageCount - 1) {
                return;
            }

            pageIndex++;
            refreshPage(true);
        } else if (view.getId() == R.id.textViewEdit) {
            if (mode == 0) {
                selectAllBox.setChecked(false);
                setSelectMode(1);
                switchBarMode(true);
            } else if (mode == 1) {
                setSelectMode(0);
                switchBarMode(false);
            }
        } else if (view.getId() == R.id.barRemove) {
            showRemoveConfirm();
        }

        // Separate from the chain above. Only rows that are both checked and showing a checkbox
        // are exported, which means rows selected in select mode.
        if (view.getId() == R.id.barExport) {
            this.exportLines = new ArrayList<DetailLine>();
            for (SelectState e : getItems()) {
                if (e.checked && e.visibleCheck) {
                    this.exportLines.add(DetailLineManager.getInstance().getLines().get(e.position));
                }
            }

            showExportDialog();
        }
    }

    /**
     * Enters select mode without checking the pressed row, and refuses with a toast when there are
     * no records. Returning false leaves the long press unconsumed.
     */
    private class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            if (recordCount == 0) {
                Toast.makeText(DetailLineManagerActivity.this, getString(R.string.SurfaceManagerOperationDenyForNoData), Toast.LENGTH_SHORT).show();
            } else {
                setSelectMode(1);
                switchBarMode(true);
            }

            return false;
        }

    }

    /**
     * A null result intent is ignored. Code 501: if columns changed, recount the visible columns
     * and rebuild the header and rows. Code 502, from the detail screen: refresh the rows, and if
     * the back-home flag is set, pass the entity and record indexes on as this screen's result and
     * close. Code 503: return to browse mode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }

        if (requestCode == 501) {
            boolean jsonChange = data.getExtras().getBoolean("SurfaceFieldChanged");
            if (!jsonChange) {
                return;
            }

            countVisibleColumns();
            refreshHeader();

            if (this.featureAdapter != null) {
                this.featureAdapter.notifyDataSetChanged();
            }

            if (this.leftAdapter != null) {
                this.leftAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 502) {
            boolean hasAttributeChanged = data.getExtras().getBoolean("SurfaceRecordItemAttributeChanged");

            if (this.featureAdapter != null) {
                this.featureAdapter.notifyDataSetChanged();
            }

            if (this.leftAdapter != null) {
                this.leftAdapter.notifyDataSetChanged();
            }

            boolean isBackHome = data.getExtras().getBoolean(ControlDataSourceGlobalUtil.surfaceItemInfoBackHomeKey);
            if (isBackHome) {
                int eIndex = data.getExtras().getInt(ControlDataSourceGlobalUtil.surfaceItemInfoBackHomeEntityIndexKey);
                int rIndex = data.getExtras().getInt(ControlDataSourceGlobalUtil.surfaceItemInfoBackHomeRecordIndexKey);
                Intent backIntent = new Intent();
                backIntent.putExtra(ControlDataSourceGlobalUtil.surfaceItemInfoBackHomeKey, true);
                backIntent.putExtra(ControlDataSourceGlobalUtil.surfaceItemInfoBackHomeEntityIndexKey, eIndex);
                backIntent.putExtra(ControlDataSourceGlobalUtil.surfaceItemInfoBackHomeRecordIndexKey, rIndex);
                setResult(RESULT_OK, backIntent);
                // mode is forced to 0 so the finish call below closes the screen instead of only
                // leaving select mode.
                mode = 0;

                this.finish();
            }
        } else if (requestCode == 503) {
            setSelectMode(0);
            switchBarMode(false);
        }

    }

    /**
     * Shows the page bar only when there is more than one page. When isMoved is true, it also sets
     * the seek bar to the current page out of pageCount.
     */
    protected void setPageControlsVisible(boolean isMoved) {
        if (pageSelectBar != null) {
            CustomPageSeekBar pageSeekBar = ((CustomPageSeekBar) findViewById(R.id.seekBarSurfaceManagerPages));
            pageSelectBar.setVisibility(pageCount <= 1 ? View.GONE : View.VISIBLE);
            if (pageSeekBar != null && isMoved) {
                pageSeekBar.setStepProgress(pageIndex, pageCount);
            }
        }
    }

    /**
     * While the user drags, shows the step under the thumb as a 1-based "current/total" text,
     * without changing the page.
     */
    @Override
    public void onPreview(TextView tipText, int stepProgress) {
        if (tipText == null) {
            return;
        }

        String currentPage = String.format(getString(R.string.SurfaceManagerCurrentPageTipsFormate),
                stepProgress + 1);
        String totalPage = String.format(getString(R.string.SurfaceManagerCurrentPageTipsFormate2),
                pageCount);

        tipText.setText(currentPage + "/" + totalPage);
    }

    /**
     * Jumps to the released step and passes false, so the seek bar stays where the user left it.
     */
    @Override
    public void onCommit(TextView tipText, int stepProgress) {
        setPageIndex(stepProgress, false);
    }

    /**
     * The seek bar has one step per page; after a two-page merge that is a single step.
     */
    @Override
    public int getStepCount() {
        return pageCount;
    }

    /**
     * A column definition: its header name and whether it shows. Hidden columns stay in the header
     * as GONE views, and only visible ones count toward the column count.
     */
    public class ListItem {
        private String name = new String();
        private boolean visible = true;

        public ListItem() {
        }

        public String getName() {
            return this.name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public boolean isVisible() {
            return this.visible;
        }
    }

    /**
     * The positive button always removes the checked rows, whatever title and text are passed in.
     * The negative button's handler does nothing.
     */
    public void showConfirmDialog(String title, String content,
                                  String sureText, String cancelText) {
        CustomAlertDialogBuilder dialogBuilder = new CustomAlertDialogBuilder(
                this);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(content);
        dialogBuilder.setPositiveButton(sureText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeSelectedItems();
                    }
                });
        dialogBuilder.setNegativeButton(cancelText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        dialogBuilder.show();
    }
}
