/*
 * Shows a paged two-pane table: a left list holds row numbers or selection checkboxes, a right
 * list holds one text cell per column, and a header row holds the column titles. The record count
 * comes from getItemCount() and each row's text from buildRowValues(). recalculatePageCount and
 * rebuildPageIndexes split the records into pages, and collectPageIndexes puts the record indexes
 * of the visible rows into pageItemIndexes. rebuildItems then builds one ItemState per row, and
 * both adapters read that shared state. editMode switches between browsing one page (0, or -1
 * before setup) and selecting rows (1). In selection mode, turning pages appends rows rather than
 * replacing them, and confirmed removals go through onItemRemoved.
 */
package com.garnovex.surface;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.CustomPageSeekBar;
import com.garnovex.customwidget.SyncHorizontalScrollView;
import com.garnovex.customwidget.CustomAlertDialog2.CustomAlertDialogBuilder;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Also serves as the click listener for the bar buttons, the checked-change listener for the
 * select-all box and the listener for the page seek bar.
 */
public class CommonManagerPageActivity extends CustomActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, CustomPageSeekBar.PageSeekListener {
    /**
     * Its size is the column count for both the header and every row, so buildRowValues must
     * return at least this many values.
     */
    protected ArrayList<String> headTitles = new ArrayList<String>();
    /**
     * Both adapters stay null until initListViews, and every notify call checks for null first.
     */
    protected ContentAdapter contentAdapter = null;
    protected LeftAdapter leftAdapter = null;
    /**
     * Rows per page. recalculatePageCount may double it when the data would fill exactly two
     * pages.
     */
    protected int pageSize = ControlDataSourceGlobalUtil.displayDigitsLimit;
    private boolean pageSizeDoubled = false;
    /**
     * Text shown by updateEmptyTips when getItemCount() is 0. onCreate fills it from a string
     * resource.
     */
    protected String emptyTips = "";
    protected int headOffset = 0;
    /**
     * Zero-based page index. goToPage keeps it within 0..pageCount-1, or at 0 when there are no
     * pages.
     */
    protected int currentPage = 0;
    protected int pageCount = 0;
    protected int recordCount = 0;
    /**
     * Record index of the first row of each page, filled by rebuildPageIndexes. For example, 250
     * records at 100 per page give [0, 100, 200].
     */
    protected ArrayList<Integer> pageStartIndexes = new ArrayList<Integer>();
    /**
     * Maps list position to record index. In browse mode it holds one page. In edit mode
     * collectPageIndexes appends to it, so it can span several visited pages.
     */
    protected ArrayList<Integer> pageItemIndexes = new ArrayList<Integer>();
    /**
     * Starts at -1 before setup. Most checks treat any value up to 0 as browse mode, and only 1
     * shows checkboxes.
     */
    protected int editMode = -1;
    /**
     * Chooses which menu onCreateOptionsMenu inflates in edit mode, so it is followed by
     * invalidateOptionsMenu whenever it changes.
     */
    protected boolean hasSelection = false;
    protected TextView recordCountText;
    protected RelativeLayout.LayoutParams pageBarParams;
    protected View surfaceBar;
    private View selectPagesBar;
    protected ImageView addButton;
    /**
     * Row state parallel to list positions. Access it through getItems(), which creates the list
     * on first use.
     */
    protected LinkedList<ItemState> items;
    protected CheckBox selectAllCheckBox;
    protected TextView editText;
    protected SyncHorizontalScrollView itemScrollView;
    protected LinearLayout headLayout = null;
    /**
     * Inflated by onCreate. It must contain every view id looked up in initViews and
     * initListViews.
     */
    protected int layoutResId = R.layout.layout_common_feature_manager_page;
    /**
     * Read only once, in initListViews, so changing it afterwards has no effect.
     */
    protected boolean longClickEnabled = true;

    /**
     * Positions in the order the user checked them, kept by LeftAdapter.onCheckedChanged.
     * Unchecking a row removes its first matching entry.
     */
    protected ArrayList<Integer> checkedPositions = new ArrayList<Integer>();
    private boolean allSelectedPending = false;
    /**
     * Shows "page/pages" in browse mode and the selected-row count in edit mode.
     */
    protected TextView pageIndexText = null;
    protected View emptyTipView = null;

    /**
     * Default sample column titles. initViews calls this once and stores the result in headTitles.
     */
    public ArrayList<String> getHeadTitles() {
        ArrayList<String> result = new ArrayList<String>();
        //目前为通用模板参考，暂时以下面为这些为实例
        result.add("点名");
        result.add("编码");
        result.add("经度");
        result.add("纬度");
        result.add("高程");
        return result;
    }

    /**
     * Gives header and row cells the same width, so the columns line up. A count of 0 returns at
     * once, which avoids dividing by zero.
     */
    private void setCellWidth(TextView textView, int count) {
        if (count == 0) {
            return;
        }
        textView.setMaxLines(2);
        textView.setTextSize(14);
        textView.setPadding(1, 0, 1, 0);
        textView.setGravity(Gravity.CENTER);

        // Window metrics are read on every call, so the widths follow the current orientation.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int displayWidth = displayMetrics.widthPixels;
        int displayHeight = displayMetrics.heightPixels;

        int extraWidth = 100;
        int cellWidth = 0;
        // Example: 1080 px wide at density 2.625 gives 40 dp = 105 px, leaving 975 px to share.
        displayWidth = displayWidth - dpToPx(CommonManagerPageActivity.this, 40);

        // Up to three columns split the width evenly and each gets 100 px extra. For example, 3
        // columns on 975 px give 325 + 100 = 425 px.
        if (count <= 3) {
            cellWidth = displayWidth / count;
            textView.setWidth(cellWidth + extraWidth);
        } else {
            // In landscape, the width is split as if there were at most five columns. For example,
            // 2235 px with 8 columns gives 447 + 80 = 527 px per cell.
            if (displayWidth > displayHeight) {
                extraWidth = 80;
                int ITEM_COUNT = 5;
                if (count > ITEM_COUNT) {
                    cellWidth = displayWidth / ITEM_COUNT;
                } else {
                    cellWidth = displayWidth / count;
                }
            } else {
                // In portrait, every cell is a third of the width plus 100 px whatever the column
                // count, so extra columns extend past the screen.
                cellWidth = displayWidth / 3;
            }

            textView.setWidth(cellWidth + extraWidth);
        }
    }

    /**
     * One per list row. index is the record index taken from pageItemIndexes, and checkable
     * decides whether the left checkbox is visible.
     */
    protected class ItemState {
        public boolean checkable = false;
        public boolean selected = false;
        public int index = -1;
    }

    /**
     * Shared by both adapters. ContentAdapter fills only rowLayout.
     */
    private class ViewHolder {
        TextView indexText;
        CheckBox checkBox;
        LinearLayout rowLayout;
    }

    /**
     * In edit mode, collectPageIndexes and rebuildItems append the new page's rows, and the mode
     * and page bar are left alone. Otherwise the list is replaced, the mode is forced to 0 (which
     * also moves -1 to 0) and the seek bar is updated.
     */
    private void reloadPage(boolean isAnimation) {
        collectPageIndexes(currentPage);
        rebuildItems();
        if (editMode <= 0) {
            // 退出编辑
            setMode(0);
            updatePageBar(isAnimation);
        }
    }

    /**
     * Replaces the page tip in pageIndexText while edit mode is active.
     */
    private void updateSelectedTitle(int selectedCount) {
        String selectedCountTip = String.format(getResources().getString(R.string.LayerManagerMenuTitleFormate), selectedCount);
        pageIndexText.setText(selectedCountTip);
    }

    /**
     * In edit mode, a tap on the right list flips the selected flag of the matching ItemState and
     * redraws the left list so its checkbox matches. In browse mode the tap goes to onItemClicked.
     */
    private class ItemClickHandler implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (editMode == 1) {
                for (int i = 0; i < getItems().size(); ++i) {
                    if (position == i) {
                        ItemState item = getItems().get(i);
                        if (item.selected) {
                            item.selected = false;
                        } else {
                            item.selected = true;
                        }
                    }
                }
                if (leftAdapter != null) {
                    leftAdapter.notifyDataSetChanged();
                }
            } else {
                onItemClicked(view, position);
            }
        }
    }

    /**
     * Hook, empty here. position is a list position; the record index is
     * pageItemIndexes.get(position).
     */
    public void onItemClicked(View view, int position) {

    }

    private class ItemLongClickHandler implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // A long press on any row switches the whole screen to selection mode.
            enterEditMode();
            //在此返回false，不会屏蔽短按事件
            return false;
        }
    }

    @Override
    public void onPreview(TextView textView, int targetPageIndex) {
        if (textView == null) {
            return;
        }
        String currentPageTip = String.format(getString(R.string.SurfaceManagerCurrentPageTipsFormate), targetPageIndex + 1);
        currentPageTip += "/" + String.format(getString(R.string.SurfaceManagerCurrentPageTipsFormate2), pageCount);
        textView.setText(currentPageTip);
    }

    @Override
    public void onCommit(TextView textView, int targetPageIndex) {
        setCurrentPage(targetPageIndex, false);
    }

    /**
     * Right pane: one row of column cells per visible row.
     */
    public class ContentAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private int lastCount = -1;

        public ContentAdapter(Context context) {
            super();
            this.context = context;
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            if (editMode <= 0) {
                if (lastCount != getPageItemCount(currentPage)) {
                    lastCount = getPageItemCount(currentPage);
                    ControlDataSourceGlobalUtil.setListViewHeightByChildren((ListView) findViewById(R.id.listViewCommonFeatureItems));
                }
                return getPageItemCount(currentPage);
            } else {
                if (lastCount != getItems().size()) {
                    lastCount = getItems().size();
                    ControlDataSourceGlobalUtil.setListViewHeightByChildren((ListView) findViewById(R.id.listViewCommonFeatureItems));
                }
                return getItems().size();
            }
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            int columnCount = headTitles.size();


            if (convertView == null) {
                holder = new ViewHolder();
                View view = inflater.inflate(R.layout.layout_surface_list_item, null);
                holder.rowLayout = (LinearLayout) view.findViewById(R.id.layoutItem);
                view.setTag(holder);
                convertView = view;
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Alternating shading: odd positions use the gap color and even positions white.
            if (position % 2 != 0) {
                holder.rowLayout.setBackgroundColor(getResources().getColor(R.color.ui_gap_background_color));
            } else {
                holder.rowLayout.setBackgroundColor(getResources().getColor(R.color.white));
            }

            TextView[] cellTexts = new TextView[columnCount];
            LinearLayout layoutTextItems = (LinearLayout) convertView.findViewById(R.id.layoutTextItems);
            layoutTextItems.removeAllViews();
            for (int i = 0; i < columnCount; i++) {
                TextView textView = new TextView(context);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                setCellWidth(textView, columnCount);
                textView.setTextColor(getResources().getColor(R.color.ui_signal_perference_right_tips_text_color));
                layoutTextItems.addView(textView);
                cellTexts[i] = textView;
            }

            // position must be below pageItemIndexes.size(), which holds because getCount never
            // exceeds it.
            ArrayList<String> rowValues = buildRowValues(pageItemIndexes.get(position));
            // A row with too few values keeps its cells empty rather than partly filled.
            if (rowValues != null && rowValues.size() >= columnCount) {
                for (int i = 0; i < columnCount; i++) {
                    cellTexts[i].setText(rowValues.get(i));
                }
            }

            return convertView;
        }
    }

    //重新组织每行内容
    public ArrayList<String> buildRowValues(int index) {

        int columnCount = headTitles.size();
        ArrayList<String> result = new ArrayList<String>();

        for (int i = 0; i < columnCount; i++) {
            result.add(String.valueOf(index) + ":" + String.valueOf(index));
        }
        return result;
    }


    @SuppressLint("UseValueOf")
    public class LeftAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
        private Context context;
        private LayoutInflater inflater;
        private int lastCount = -1;

        public LeftAdapter(Context context) {
            super();
            this.context = context;
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            if (editMode <= 0) {
                if (lastCount != getPageItemCount(currentPage)) {
                    lastCount = getPageItemCount(currentPage);
                    ControlDataSourceGlobalUtil.setListViewHeightByChildren((ListView) findViewById(R.id.left_container_listview));
                }
                return getPageItemCount(currentPage);
            } else {
                if (lastCount != getItems().size()) {
                    lastCount = getItems().size();
                    ControlDataSourceGlobalUtil.setListViewHeightByChildren((ListView) findViewById(R.id.left_container_listview));
                }
                return getItems().size();
            }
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
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                View view = inflater.inflate(R.layout.layout_surface_list_item_left, null);
                holder.checkBox = (CheckBox) view.findViewById(R.id.checkBoxIsSelected);
                holder.indexText = (TextView) view.findViewById(R.id.textIndexLeft);
                holder.rowLayout = (LinearLayout) view.findViewById(R.id.layoutItem);

                view.setTag(holder);
                convertView = view;

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (position % 2 != 0) {
                holder.rowLayout.setBackgroundColor(getResources().getColor(R.color.ui_gap_background_color));
            } else {
                holder.rowLayout.setBackgroundColor(getResources().getColor(R.color.white));
            }

            // The checkbox is tagged with its position so that onCheckedChanged can find the
            // matching ItemState.
            if (editMode == 1) {
                holder.indexText.setVisibility(View.GONE);
                if (position < getItems().size()) {
                    if (holder.checkBox != null) {
                        holder.checkBox.setTag(position);
                        holder.checkBox.setVisibility((getItems().get(position).checkable ? View.VISIBLE : View.INVISIBLE));
                        holder.checkBox.setChecked(getItems().get(position).selected);
                        // On a recycled view the listener is already attached, so setChecked can
                        // fire onCheckedChanged. The tag is updated first, so that callback only
                        // writes back the item's own selected value.
                        holder.checkBox.setOnCheckedChangeListener(this);
                    }
                }
            } else {
                holder.indexText.setVisibility(View.VISIBLE);
                // Shows a 1-based overall number. With a limit of 100, position 4 on page 1 shows
                // 105.
                holder.indexText.setText(String.valueOf(currentPage * ControlDataSourceGlobalUtil.displayDigitsLimit + position + 1));
            }

            return convertView;
        }

        @Override
        public void onCheckedChanged(CompoundButton checkBtnView, boolean checked) {
            Integer pos = (Integer) checkBtnView.getTag();
            ItemState item = getItems().get(pos);
            item.selected = checked;

            int selectedCount = 0;
            for (ItemState state : getItems()) {
                if (state.selected) {
                    selectedCount++;
                }
            }

            if (selectedCount > 0) {
                hasSelection = true;
            } else {
                hasSelection = false;
            }
            invalidateOptionsMenu();


            updateSelectedTitle(selectedCount);
            // This must be stored before the select-all box is changed below, because its listener
            // reads selectedCount to decide whether to clear every row.
            CommonManagerPageActivity.this.selectedCount = selectedCount;

            // getCount() is the item count here, since this only runs in edit mode. For example,
            // 10 of 10 checked ticks the select-all box.
            if (selectedCount == getCount()) {
                selectAllCheckBox.setChecked(true);
            } else if (selectedCount < getCount()) {
                selectAllCheckBox.setChecked(false);
            }

            if (!checked) {  //反选

                allSelectedPending = false;
                for (int i = 0; i < checkedPositions.size(); i++) {
                    Integer position = checkedPositions.get(i);
                    if (pos.intValue() == position.intValue()) {
                        checkedPositions.remove(i);
                        break;
                    }
                }
            } else {    //勾选
                if (selectedCount == getItems().size() && allSelectedPending) {

                    ArrayList<Integer> tempCheckedPositions = new ArrayList<Integer>();
                    for (int i = 0; i < getItems().size(); ++i) {
                        if (getItems().get(i).selected) {
                            tempCheckedPositions.add(new Integer(i));
                        }
                    }

                    checkedPositions.clear();
                    checkedPositions = tempCheckedPositions;
                } else {
                    // Records the order in which rows were checked.
                    checkedPositions.add(pos);
                }
            }
        }
    }

    /**
     * Never returns null, so callers need no null checks.
     */
    protected LinkedList<ItemState> getItems() {
        if (items == null) {
            items = new LinkedList<ItemState>();
        }

        return items;
    }

    /**
     * In browse mode it clears the items and builds one per row of the current page. In edit mode
     * it keeps the existing items and their selection, adding items only for pageItemIndexes
     * entries beyond items.size(). For example, 100 items plus a newly collected page of 100 adds
     * items 100 to 199.
     */
    protected void rebuildItems() {
        int start = 0;
        int end = getPageItemCount(currentPage);
        if (editMode <= 0) {
            getItems().clear();
        } else {
            end = pageItemIndexes.size();
            start = getItems().size();
        }

        for (int i = start; i < end; ++i) {
            ItemState item = new ItemState();
            item.index = pageItemIndexes.get(i);
            // Rows added while selecting must be checkable at once, or their checkboxes would stay
            // hidden.
            if (editMode == 1) {
                item.checkable = true;
                item.selected = false;
            }
            getItems().add(item);
        }

        if (contentAdapter != null) {
            contentAdapter.notifyDataSetChanged();
        }

        if (leftAdapter != null) {
            leftAdapter.notifyDataSetChanged();
        }


        // Browse mode also refreshes the header, the counts and the add button through
        // toggleHeadMode(false).
        if (editMode <= 0) {
            toggleHeadMode(false);
        }
    }

    /**
     * Returns early before initViews has found the bar. The seek thumb moves only when animated,
     * while visibility is always updated.
     */
    protected void updatePageBar(boolean isAnimation) {
        if (selectPagesBar == null) {
            return;
        }
        CustomPageSeekBar seekBar = (CustomPageSeekBar) findViewById(R.id.seekBarSurfaceManagerPages);
        selectPagesBar.setVisibility(pageCount <= 1 ? View.GONE : View.VISIBLE);
        if (seekBar != null) {
            if (isAnimation) {
                seekBar.setStepProgress(currentPage, pageCount);
            }
        }
    }

    /**
     * Edit mode shows select-all and the action bar and hides the add button. Browse mode restores
     * the counters, hides the list when there is no data and places the add button.
     */
    protected void toggleHeadMode(boolean isEdit) {
        if (isEdit) {
            selectAllCheckBox.setVisibility(View.VISIBLE);
            recordCountText.setVisibility(View.GONE);
            surfaceBar.setVisibility(View.VISIBLE);
            selectPagesBar.setVisibility(View.GONE);
            addButton.setVisibility(View.INVISIBLE);
            onEditModeEntered();
            // In edit mode the page buttons need paging enabled and more than one page. In browse
            // mode paging enabled is enough.
            if(pagingEnabled && pageCount>1){
                findViewById(R.id.barPage).setVisibility(View.VISIBLE);
            }
            else{
                findViewById(R.id.barPage).setVisibility(View.GONE);
            }
        } else {
            surfaceBar.setVisibility(View.GONE);
            recordCountText.setVisibility(View.VISIBLE);
            selectAllCheckBox.setVisibility(View.GONE);
            findViewById(R.id.barPage).setVisibility(pagingEnabled ? View.VISIBLE : View.GONE);


            if (recordCountText != null) {
                String recordCountTip = String.format(getResources().getString(R.string.SurfaceManagerNumsRecordTip), recordCount);
                recordCountText.setText(recordCountTip);
            }

            if (pageIndexText != null) {
                // Shows 0 of 0 when there are no pages. Otherwise page 2 of 5 shows 3/5.
                String pageIndexTip = String.format(getResources().getString(R.string.SurfaceManagerPageIndexTip), pageCount > 0 ? currentPage + 1 : 0);
                String pageCountTip = String.format(getResources().getString(R.string.SurfaceManagerPageCountTip), pageCount);
                pageIndexText.setText(pageIndexTip + "/" + pageCountTip);
            }

            invalidateOptionsMenu();

            if (getItemCount() == 0) {
                findViewById(R.id.listLayout).setVisibility(View.INVISIBLE);
                editText.setVisibility(View.INVISIBLE);
            } else {
                findViewById(R.id.listLayout).setVisibility(View.VISIBLE);
                editText.setVisibility(View.VISIBLE);
            }

            // The bottom margin is 10 px when the seek bar is hidden and 60 dp otherwise (120 px
            // at density 2), so the add button stays above the seek bar.
            if (pageCount <= 1) {
                int offset = 10;
                pageBarParams.setMargins(0, 0, 10, offset);
                selectPagesBar.setVisibility(View.GONE);
            } else {
                int offset = dpToPx(CommonManagerPageActivity.this, 60);
                pageBarParams.setMargins(0, 0, 10, offset);
                selectPagesBar.setVisibility(View.VISIBLE);
            }

            addButton.setLayoutParams(pageBarParams);
            addButton.setVisibility(View.VISIBLE);
            onListUpdated();
        }
    }

    @Override
    public int getStepCount() {
        return pageCount;
    }

    /**
     * Source of recordCount and of every empty-data check. It returns 0 here, so the base screen
     * shows no rows.
     */
    public int getItemCount() {
        return 0;
    }

    /**
     * Fills pageItemIndexes with consecutive record indexes from the page's start. If the page has
     * no entry in pageStartIndexes, as with zero records, nothing changes.
     */
    public void collectPageIndexes(int pageIndex) {
        if (pageIndex >= pageStartIndexes.size())
            return;

        // 收集当前页包含的元素位置列表

        int pageItemCount = getPageItemCount(pageIndex);
        int startIndex = pageStartIndexes.get(pageIndex);

        // Edit mode keeps the indexes already collected, so visited pages accumulate.
        if (editMode <= 0) {
            pageItemIndexes.clear();
        }

        int i = 0;
        // Example: 250 records and pageSize 100 make page 2 start at 200 with 50 rows, giving
        // 200..249. The checks inside stop at recordCount on the last page and at the last page's
        // start on earlier pages.
        while (i < pageItemCount) {
            if (pageIndex == pageCount - 1 && startIndex >= recordCount) {
                break;
            } else if (pageIndex < pageCount - 1) {
                if (startIndex >= pageStartIndexes.get(pageCount - 1)) {
                    break;
                }
            }

            pageItemIndexes.add(startIndex);
            ++i;
            ++startIndex;
        }
    }

    /**
     * A page outside 0..pageCount-1 and the current page are both ignored, so no reload happens.
     */
    protected void setCurrentPage(int pageIndex, boolean isAnimation) {
        if (pageIndex < 0 || pageIndex >= pageCount || currentPage == pageIndex) {
            return;
        }

        currentPage = pageIndex;

        reloadPage(isAnimation);
    }

    /**
     * goToPage(0) first sets currentPage to 0, so setCurrentPage then moves to any saved nonzero
     * page. A saved page that no longer exists leaves the screen on page 0.
     */
    protected void restoreState(Bundle savedInstanceState) {
        int page = savedInstanceState.getInt("CurrentPageSelectIndex");
        buildHeadTitles();
        updateEmptyTips();
        recalculatePageCount();
        goToPage(0);
        setCurrentPage(page, true);
    }

    /**
     * indexes are positions in items, in ascending order. Walking from the end means that, if
     * onItemRemoved deletes by position, earlier removals do not shift the positions still
     * waiting.
     */
    protected void removeItems(ArrayList<Integer> indexes) {
        int n = indexes.size();
        for (int i = n - 1; i >= 0; --i) {
            int index = indexes.get(i);
            onItemRemoved(index);
        }
        pageItemIndexes.clear();
        recalculatePageCount();
        // The current page is kept but clamped, so deleting every row on the last page moves back
        // one page.
        goToPage(currentPage);
        // 退出编辑
        setMode(0);
        refreshAfterDataChange(true);
    }

    public void onItemRemoved(int index) {
    }

    /**
     * Passing false asks for page pageCount, which goToPage clamps to the last page. A null
     * argument would throw when unboxed.
     */
    protected void refreshAfterDataChange(Boolean keepPageIndex) {
        updateEmptyTips();
        recalculatePageCount();
        goToPage(keepPageIndex ? currentPage : pageCount);
        rebuildItems();
    }

    public void onSelectionRemoved(ArrayList<Integer> indexes) {
    }

    /**
     * Hook, called at the end of each browse-mode header refresh.
     */
    protected void onListUpdated() {
    }

    /**
     * Earlier pages are full and the last page holds the rest. With 250 records, pageSize 100 and
     * 3 pages, the result is 100, 100 and 50. With 300 records the last page holds 100. When
     * pageCount is 0, every index returns 0.
     */
    protected int getPageItemCount(int pageIndex) {
        if (pageIndex < 0) {
            return 0;
        } else if (pageIndex < pageCount - 1) {
            return pageSize;
        } else if (pageIndex == pageCount - 1) {
            return recordCount - pageSize * (pageCount - 1);
        } else {
            return 0;
        }
    }

    /**
     * Records the first index of each non-empty page, then recomputes recordCount and pageCount if
     * the rows placed do not add up to recordCount.
     */
    public void rebuildPageIndexes() {
        pageStartIndexes.clear();

        int nIndex = 0;
        int nTotal = 0;
        for (int k = 0; k < pageCount; ++k) {
            int nPageItemCount = getPageItemCount(k);

            for (int i = 0; i < nPageItemCount && nIndex < recordCount; ++i, ++nIndex, ++nTotal) {
                if (i == 0) {
                    pageStartIndexes.add(nIndex);
                }
            }
        }

        if (nTotal != recordCount) {
            recordCount = nTotal;
            int n = recordCount / pageSize;
            int r = recordCount % pageSize;
            pageCount = n + (r != 0 ? 1 : 0);
        }
    }

    /**
     * Recomputes recordCount and pageCount from getItemCount(). Data that fills exactly two pages
     * is shown as one page of double size. pageSizeDoubled records that, so the next call halves
     * pageSize back before counting and the doubling never compounds. Example: pageSize 100 and
     * 150 records give one full page plus 50, so pageCount 2; pageSize then becomes 200 and
     * pageCount 1. pageSize must be nonzero or the division throws.
     */
    private void recalculatePageCount() {
        recordCount = getItemCount();
        if (pageSizeDoubled == true) {
            pageSize /= 2;
            pageSizeDoubled = false;
        }
        int n = recordCount / pageSize;
        int r = recordCount % pageSize;
        pageCount = n + (r != 0 ? 1 : 0);
        // 仅有两页时合并为一页显示
        if (pageCount == 2) {
            pageSize *= 2;
            pageCount = 1;
            pageSizeDoubled = true;
        }
    }

    /**
     * Does not rebuild items, so callers follow it with rebuildItems when the rows must change.
     */
    protected void goToPage(int pageIndex) {
        rebuildPageIndexes();

        currentPage = pageIndex;
        // With pageCount 0 this first gives -1, and the next check lifts it to 0.
        if (currentPage >= pageCount) {
            currentPage = pageCount - 1;
        }
        if (currentPage < 0) {
            currentPage = 0;
        }

        collectPageIndexes(currentPage);

        // 更新页面控件
        updatePageBar(true);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so the views and adapters already exist when restoreState reloads
        // the page.
        restoreState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in restoreState.
        outState.putInt("CurrentPageSelectIndex", currentPage);
    }

    /**
     * Hook, called each time toggleHeadMode switches to edit mode.
     */
    protected void onEditModeEntered() {
    }

    /**
     * Only 0 and 1 change the mode. Both reset every selection, and only mode 1 makes rows
     * checkable.
     */
    protected void setMode(int mode) {
        if (editMode == mode) {
            return;
        }

        if (mode == 0) {
            editMode = 0;
            hasSelection = false;
            invalidateOptionsMenu();
            for (ItemState item : getItems()) {
                item.selected = false;
                item.checkable = false;
            }
            editText.setText(getString(R.string.SurveyMangerMoreSelect));
        } else if (1 == mode) {
            editMode = 1;
            hasSelection = false;
            invalidateOptionsMenu();
            for (ItemState item : getItems()) {
                item.selected = false;
                item.checkable = true;
            }
            updateSelectedTitle(0);

            editText.setText(getString(R.string.global_cancel));
        }

        // With no data the adapters are not refreshed, since they would show nothing anyway.
        if (getItemCount() == 0) {
            return;
        }

        if (contentAdapter != null) {
            contentAdapter.notifyDataSetChanged();
        }
        if (leftAdapter != null) {
            leftAdapter.notifyDataSetChanged();
        }
    }

    protected void enterEditMode() {
        setMode(1);
        toggleHeadMode(true);
    }

    /**
     * Also stores the view in emptyTipView. If the layout lacks the view, nothing happens.
     */
    protected void updateEmptyTips() {
        View tipsView = emptyTipView = this.findViewById(R.id.layoutTransformParameterDataTips);
        if (tipsView != null) {
            if (getItemCount() != 0) {
                tipsView.setVisibility(View.GONE);
            } else {
                tipsView.setVisibility(View.VISIBLE);
                TextView tipsText = (TextView) tipsView.findViewById(R.id.textViewNoDataTips);
                tipsText.setText(emptyTips);
            }
        }
    }

    /**
     * The order matters: rebuildItems ends in toggleHeadMode(false), which uses every view field
     * and pageBarParams set above. headTitles must be set before buildHeadTitles, and the counts
     * before goToPage. The adapters are still null here, so only the items are built.
     */
    protected void initViews() {
        headLayout = (LinearLayout) findViewById(R.id.surfaceManagerListHead);
        pageIndexText = (TextView) findViewById(R.id.textViewShowPageIndex);
        selectAllCheckBox = (CheckBox) findViewById(R.id.checkBoxAll);
        recordCountText = (TextView) findViewById(R.id.textViewShowNumsRecord);
        editText = (TextView) findViewById(R.id.textViewEdit);
        surfaceBar = findViewById(R.id.barSurface);
        selectPagesBar = findViewById(R.id.barSurfaceManagerSelectPages);


        editText.setOnClickListener(this);
        selectAllCheckBox.setOnCheckedChangeListener(this);

        addButton = (ImageView) findViewById(R.id.imageViewAdd);
        addButton.setOnClickListener(this);

        headTitles = getHeadTitles();

        pageBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        pageBarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        pageBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        buildHeadTitles();
        recalculatePageCount();
        goToPage(0);
        rebuildItems();
    }

    protected void initListViews() {
        ListView listView = (ListView) findViewById(R.id.listViewCommonFeatureItems);
        ListView leftListView = (ListView) findViewById(R.id.left_container_listview);

        SyncHorizontalScrollView headScrollView = (SyncHorizontalScrollView) findViewById(R.id.headHScrollView);
        itemScrollView = (SyncHorizontalScrollView) findViewById(R.id.listItemHScrollView);
        findViewById(R.id.barRemove).setOnClickListener(this);

        // Each scroll view is given the other, linking the header and row scrolling.
        headScrollView.setScrollView(itemScrollView);
        itemScrollView.setScrollView(headScrollView);
        contentAdapter = new ContentAdapter(this);
        listView.setAdapter(contentAdapter);

        leftAdapter = new LeftAdapter(this);
        leftListView.setAdapter(leftAdapter);
        if (longClickEnabled) {
            // Click and long-press listeners go on the right list only. Taps on the left pane
            // reach rows through its checkboxes.
            listView.setOnItemLongClickListener(new ItemLongClickHandler());
        }
        listView.setOnItemClickListener(new ItemClickHandler());

        findViewById(R.id.buttonTestUp).setOnClickListener(this);
        findViewById(R.id.buttonTestDown).setOnClickListener(this);
        findViewById(R.id.barPagePre).setOnClickListener(this);
        // The previous-page button is always wired, but the next-page button only when paging is
        // enabled.
        if (pagingEnabled) {
            findViewById(R.id.barPage).setVisibility(View.VISIBLE);
            findViewById(R.id.barPageNext).setOnClickListener(this);
        }
        CustomPageSeekBar seekBar = (CustomPageSeekBar) findViewById(R.id.seekBarSurfaceManagerPages);
        if (seekBar != null) {
            seekBar.setListener(this);
        }

        // Moves editMode from -1 to 0, so the browse menu is inflated and the header reflects
        // browse mode.
        setMode(0);
        toggleHeadMode(false);
    }

    /**
     * Does nothing until initViews has found headLayout. The cells use setCellWidth, like the row
     * cells, so header and columns share widths.
     */
    protected void buildHeadTitles() {
        if (headLayout == null) {
            return;
        }

        headLayout.setFocusable(true);
        headLayout.setClickable(true);

        LinearLayout layoutTextItems = (LinearLayout) findViewById(R.id.layoutTextItems);
        layoutTextItems.removeAllViews();
        for (int i = 0; i < headTitles.size(); ++i) {
            TextView textView = new TextView(this);
            setCellWidth(textView, headTitles.size());
            textView.setTextColor(getResources().getColor(R.color.ui_surface_list_head_text_color));
            textView.setTextSize(16);
            textView.setText(headTitles.get(i));
            layoutTextItems.addView(textView);
        }
    }

    public void onExport() {
    }

    protected void onAddClicked() {
    }

    /**
     * Collects the positions of selected items in ascending order, which removeItems relies on
     * when it walks backwards. The list is final so the dialog callback can use it.
     */
    protected void confirmRemoveSelected() {
        final ArrayList<Integer> selectedIndexes = new ArrayList<Integer>();
        for (int i = 0; i < getItems().size(); ++i) {
            if (getItems().get(i).selected) {
                selectedIndexes.add(new Integer(i));
            }
        }

        // With nothing selected, a toast is shown instead of the dialog.
        if (selectedIndexes.size() == 0) {
            showToast(getString(R.string.SurfaceManagerOperationNoSelectData));
            return;
        }

        String tip = String.format(getResources().getString(R.string.SurfaceManagerRemoveTipContent));

        CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(this);
        builder.setTitle(getString(R.string.global_tip));
        builder.setMessage(tip);
        builder.setPositiveButton(getString(R.string.global_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeItems(selectedIndexes);
            }
        }).show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.checkBoxAll) {
            if (isChecked) {
                for (ItemState itemState : getItems()) {
                    itemState.selected = true;
                }
                if (leftAdapter != null) {
                    leftAdapter.notifyDataSetChanged();
                }
            } else {
                //手动选择全部 反选全部
                if (!isChecked && selectedCount == leftAdapter.getCount() || !isChecked && selectedCount == 0) {
                    for (ItemState itemState : getItems()) {
                        itemState.selected = false;
                    }
                    if (leftAdapter != null) {
                        leftAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }


    /**
     * Last count computed by LeftAdapter.onCheckedChanged. It is read when select-all is
     * unchecked.
     */
    private int selectedCount = 0;

    /**
     * Enables the previous/next page bar. initListViews and toggleHeadMode read it.
     */
    protected boolean pagingEnabled = false;

    /**
     * Set when a page is turned in edit mode. When edit mode is left through the edit label, the
     * page is reloaded so the items shrink back to a single page.
     */
    protected boolean pendingPageTurn = false;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonTestUp || v.getId() == R.id.barPagePre) {
            if (currentPage == 0) {
                showToast(getString(R.string.CurrentIsFirstPage));
                return;
            }
            // In edit mode, reloadPage appends the new page's rows and keeps the selection and
            // mode.
            if (editMode == 1) {
                pendingPageTurn = true;
            }
            --currentPage;
            reloadPage(true);
        } else if (v.getId() == R.id.buttonTestDown || v.getId() == R.id.barPageNext) {
            if (currentPage >= pageCount - 1) {
                showToast(getString(R.string.CurrentIsLastPage));
                return;
            }
            if (editMode == 1) {
                pendingPageTurn = true;
            }
            ++currentPage;
            reloadPage(true);
        } else if (v.getId() == R.id.imageViewAdd) {
            onAddClicked();
        } else if (v.getId() == R.id.textViewEdit) {
            // The select-all box is unchecked before entering edit mode. Its listener clears the
            // rows when none or all are selected.
            if (editMode == 0) {
                selectAllCheckBox.setChecked(false);
                setMode(1);
                toggleHeadMode(true);

            } else if (editMode == 1) {
                setMode(0);
                toggleHeadMode(false);
                // setMode(0) alone would leave the rows from every visited page in items, so the
                // list is rebuilt for the current page.
                if (pendingPageTurn) {
                    reloadPage(true);
                    pendingPageTurn = false;
                }
            }
        } else if (v.getId() == R.id.barRemove) {
            confirmRemoveSelected();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews looks up views, and emptyTips before it is shown
        // by updateEmptyTips.
        setContentView(layoutResId);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        emptyTips = getString(R.string.NowOperationDenyForNoData);

        initViews();

        initListViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (editMode == 0) {
            getMenuInflater().inflate(R.menu.surface_feature_title_menu_1, menu);
        } else if (editMode == 1 && hasSelection) {
            getMenuInflater().inflate(R.menu.surface_feature_title_menu_2, menu);
        } else {
            return true;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int nId = item.getItemId();
        // Home goes through finish(), so in edit mode it only leaves selection mode.
        if (android.R.id.home == nId) {
            finish();
        } else if (R.id.itemExport0 == nId) {
            onExport();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        if (editMode != 0) {
            setMode(0);
            toggleHeadMode(false);
            return;
        }
        super.finish();
    }

    /**
     * Rounds to the nearest pixel. For example, 60 dp at density 1.5 is 90 + 0.5, which gives 90
     * px.
     */
    protected int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
