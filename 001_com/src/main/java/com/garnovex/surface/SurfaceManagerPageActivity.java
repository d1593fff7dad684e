/*
 * Shows the feature records of one entity of the SvgDocument held by FeatureEditor as a paged,
 * two-pane table: a left list with row numbers or checkboxes and a right list of field values
 * under a header that scrolls with it. Records come either from the whole entity or only from the
 * editor's current selection, grouped by entity in entityItemIndexes. A load walks the records
 * with moveToFeature to find the visible ones and sets recordCount, pageCount and the first record
 * of each page. For the current page it fills pageItemIndexes, which both adapters and the
 * selection list read by row position. Page buttons and the seek bar reload a page, an edit mode
 * turns on row checkboxes for removal and export, and a filter popup chooses the entity and which
 * columns show.
 */
package com.garnovex.surface;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.CustomPageSeekBar;
import com.garnovex.customwidget.SyncHorizontalScrollView;
import com.garnovex.customwidget.CustomAlertDialog2.CustomAlertDialogBuilder;
import com.garnovex.project.FeatureEditor;
import com.garnovex.southcxxlib.dicsvg.SvgDocument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class SurfaceManagerPageActivity extends CustomActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, CustomPageSeekBar.PageSeekListener {


    /**
     * Shown only in edit mode; ticking it selects every row of the current page.
     */
    protected CheckBox selectAllCheckBox;
    protected TextView recordNumsText;
    protected TextView editText;
    protected View surfaceBar;
    protected ContentListAdapter itemAdapter = null;
    protected LeftListAdapter leftAdapter = null;
    protected SyncHorizontalScrollView itemHScrollView;
    /**
     * Layout inflated in onCreate; it is protected so a subclass can supply another layout with
     * the same view ids.
     */
    protected int layoutId = R.layout.layout_surface_feature_manager_page2;
    protected TextView pageIndexText = null;
    private View selectPagesBar;
    /**
     * Rows per page. It is reset to ControlDataSourceGlobalUtil.displayDigitsLimit on every load
     * and doubled when the records would fill exactly two pages.
     */
    private int itemsPerPage = ControlDataSourceGlobalUtil.displayDigitsLimit;
    private int pageCount = 0;
    private int recordCount = 0;
    /**
     * Index of the entity (layer) on show, also used to pick its column model and title; -1 until
     * the first load.
     */
    private int entityIndex = -1;
    private int pageIndex = 0;
    /**
     * Cached count of visible columns; -1 means not yet counted, and getVisibleColumnCount then
     * falls back to the full field count.
     */
    private int visibleItemCount = -1;
    /**
     * For each page, where its first visible record is: a record number when showing all records,
     * or a position in the entity's selected-record list in filtered mode.
     */
    private ArrayList<Integer> pageStartIndexes = new ArrayList<Integer>();
    /**
     * Record numbers of the rows on the current page; row i of both list views and of
     * selectionItems refers to entry i.
     */
    private ArrayList<Integer> pageItemIndexes = new ArrayList<Integer>();
    /**
     * Record numbers taken from the editor selection, keyed by entity index in selection order;
     * created lazily and only filled in filtered mode.
     */
    private HashMap<Integer, ArrayList<Integer>> entityItemIndexes = null;
    /**
     * One entry per row of the current page, rebuilt by refreshItemList and read by both adapters.
     */
    private LinkedList<SelectionItem> selectionItems;
    private LinearLayout listHead = null;
    private FilterPopupWindow siftPopup;
    /**
     * Layer names by entity index, loaded once in initViews; the window title and the filter popup
     * read it.
     */
    private ArrayList<String> entityTitles = new ArrayList<String>();
    /**
     * -1 before the first setSelectMode call, 0 in browse mode and 1 in edit mode; starting at -1
     * keeps the first setSelectMode(0) from being skipped by its equality check.
     */
    private int editMode = -1;
    /**
     * Number of ticked rows as last counted by LeftListAdapter; the select-all handler reads it to
     * tell apart a user untick from one set by a row change.
     */
    private int selectedCount = 0;
    private surface_data_type dataType = surface_data_type.data_all;

    /**
     * Converts density-independent pixels to device pixels, rounding to nearest: at density 1.5,
     * 15 dp gives 22.5 + 0.5 = 23 px.
     */
    public static int dpToPx(Context ctx, float dp) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    private void setPageIndex(int index, boolean anim) {
        // Out-of-range pages are ignored, and moving to the page already shown does no reload.
        if (index < 0 || index >= pageCount)
            return;
        if (pageIndex != index) {
            pageIndex = index;
            refreshPage(anim);
        }
    }

    private int getEntityItemCount(int entity) {
        // Returns how many selected records the entity has, 0 when it has none; the map is created
        // here so later lookups find it.
        if (entityItemIndexes == null)
            entityItemIndexes = new HashMap<Integer, ArrayList<Integer>>();
        ArrayList<Integer> items = entityItemIndexes.get(entity);
        if (items == null)
            return 0;
        return items.size();
    }


    /**
     * 将需要查看的条目记录号添加到记录中
     */
    private void addEntityItem(int entityType, int item) {
        // Duplicates are kept, and records are stored in the order they are added, which is the
        // order the filtered view pages through them.
        if (entityItemIndexes == null)
            entityItemIndexes = new HashMap<>();
        ArrayList<Integer> indexs = entityItemIndexes.get(entityType);
        if (indexs == null) {
            indexs = new ArrayList<Integer>();
            entityItemIndexes.put(entityType, indexs);
        }
        indexs.add(item);
    }

    /**
     * Maps a position in an entity's selected-record list to its record number, or -1 when the
     * entity has no list or the position is past its end.
     */
    private int getEntityItemIndex(int entityType, int item) {
        if (entityItemIndexes == null)
            return -1;
        ArrayList<Integer> indexs = entityItemIndexes.get(entityType);
        if (indexs == null)
            return -1;
        if (item >= indexs.size())
            return -1;
        return indexs.get(item);
    }

    private void updateBarState(boolean isEdit) {

        // Edit mode shows the select-all box, the action bar for removal and the export bar, and
        // hides the record count and page controls.
        if (isEdit) {
            selectAllCheckBox.setVisibility(View.VISIBLE);
            recordNumsText.setVisibility(View.GONE);
            surfaceBar.setVisibility(View.VISIBLE);
            selectPagesBar.setVisibility(View.GONE);
            findViewById(R.id.barExport).setVisibility(View.VISIBLE);
        } else {
            // Browse mode shows the record count and page position; with a single page the page
            // bar and export bar keep whatever visibility they already had.
            surfaceBar.setVisibility(View.GONE);
            recordNumsText.setVisibility(View.VISIBLE);
            selectAllCheckBox.setVisibility(View.GONE);
            if (pageCount > 1) {
                selectPagesBar.setVisibility(View.VISIBLE);
                findViewById(R.id.barExport).setVisibility(View.GONE);
            }
            if (recordNumsText != null) {
                String text = String.format(getResources().getString(R.string.SurfaceManagerNumsRecordTip), recordCount);
                recordNumsText.setText(text);
            }
            if (pageIndexText != null) {
                // The page text reads 0 when there are no pages, otherwise the one-based page
                // number over the page count.
                String currentPageText = String.format(getResources().getString(R.string.SurfaceManagerPageIndexTip), pageCount > 0 ? (pageIndex + 1) : 0);
                String pageCountText = String.format(getResources().getString(R.string.SurfaceManagerPageCountTip), pageCount);
                String text = currentPageText + "/" + pageCountText;
                pageIndexText.setText(text);
            }
            // Rebuilds the options menu, which onCreateOptionsMenu only fills in browse mode.
            invalidateOptionsMenu();
            // INVISIBLE rather than GONE keeps the edit label's space so the bar layout does not
            // shift when an entity has no records.
            if (recordCount == 0)
                editText.setVisibility(View.INVISIBLE);
            else {
                editText.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Returns the column model of the entity, or null before any load or when the index is outside
     * the models built.
     */
    private ArrayList<PageItem> getPageItems(int entityType) {
        if (pageItems == null)
            return null;
        if (pageItems.size() > entityType && entityType >= 0)
            return pageItems.get(entityType);
        return null;
    }

    private LinkedList<SelectionItem> getSelectionItems() {
        if (selectionItems == null)
            selectionItems = new LinkedList<SelectionItem>();
        return selectionItems;
    }

    /**
     * Column model per entity: each PageItem holds a field title and whether that column is shown.
     * It is built once for all entities and kept across entity switches, so column choices
     * persist.
     */
    private ArrayList<ArrayList<PageItem>> pageItems = null;

    /**
     * Loads the entity from the chosen source. In filtered mode a negative entity is replaced by
     * the entity of the first selected feature, read from its pixelX value.
     */
    private void loadEntityPage(int entityType, int pageIndex) {

        if (dataType == surface_data_type.data_all) {
            loadEntity(entityType, pageIndex);
        } else {
            int defaultEntity = entityType;
            if (defaultEntity < 0)
                defaultEntity = FeatureEditor.getInstance().getSelection(0).pixelX;
            loadFilteredEntity(defaultEntity, pageIndex);
        }
        // Passes false, so only the page bar visibility is updated here and the seek bar position
        // is not moved.
        updatePageSeekBar(false);
    }

    /**
     * Sets a header or cell width from the number of visible columns so that few columns fill the
     * screen and many scroll sideways.
     */
    private void setItemTextWidth(TextView tv, int itemsCount) {
        if (itemsCount == 0)
            return;

        tv.setMaxLines(2);
        tv.setTextSize(14);
        tv.setPadding(1, 0, 1, 0);
        tv.setGravity(Gravity.CENTER);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int winWidth = dm.widthPixels;
        int winHeight = dm.heightPixels;
        int width = 0;
        // A 40 dp margin is taken off the screen width first.
        winWidth -= dpToPx(this, 40);
        // Up to three columns share the width plus 100 px each: 1080 px at density 3 leaves 960
        // px, so two columns get 480 + 100 = 580 px.
        if (itemsCount <= 3) {
            width = winWidth / itemsCount;
            width += 100;
        } else {
            // In landscape at most five columns share the width plus 80 px; in portrait each
            // column gets a third plus 100 px, so four or more columns overflow and scroll.
            if (winWidth > winHeight) {
                if (itemsCount > 5) {
                    width = winWidth / 5;
                } else
                    width = winWidth / itemsCount;
                width += 80;
            } else {

                width = winWidth / 3;
                width += 100;
            }
        }


        tv.setWidth(width);
    }

    /**
     * Reloads the rows of pageIndex without recounting pages, rebuilds the selection list, returns
     * to browse mode and moves the seek bar when anim is true.
     */
    private void refreshPage(boolean anim) {
        if (dataType == surface_data_type.data_selected)
            fillFilteredPageItems(pageIndex);
        else
            fillPageItems(pageIndex);
        refreshItemList();
        setSelectMode(0);
        updatePageSeekBar(anim);
    }

    /**
     * Dims the page behind the filter popup; hideAlphaMask undoes it when the popup is dismissed.
     */
    private void showAlphaMask() {
        View view = findViewById(R.id.layoutSurfaceManagerAlpha);
        if (view == null) {
            return;
        }

        view.setBackgroundResource(R.color.ui_alpha_color);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Reuses the page index text to show how many rows are ticked while in edit mode.
     */
    private void updateTitleCount(int selected) {
        String title = String.format(getResources().getString(R.string.LayerManagerMenuTitleFormate), selected);
        pageIndexText.setText(title);
    }

    /**
     * Full load for the all-records source: clamps the entity, builds the column model on first
     * use, counts pages, finds page starts, fills the requested page and refreshes the bars, title
     * and rows.
     */
    private void loadEntity(int entityType, int pageIndex) {
        SvgDocument doc = FeatureEditor.getInstance().getSvgDocument();
        if (doc == null)
            return;
        int entities = doc.getEntityCount();
        if (entities == 0)
            return;
        // An entity index outside the document falls back to entity 0.
        if (entityType >= entities || entityType < 0)
            entityType = 0;

        doc.getFieldCount(entityType);

        this.entityIndex = entityType;
        // The column model is created for every entity at once, with every field shown.
        if (pageItems == null) {
            pageItems = new ArrayList<ArrayList<PageItem>>();
            for (int k = 0; k < entities; k++) {
                ArrayList<PageItem> entityPageItems = new ArrayList<PageItem>();
                for (int i = 0; i < doc.getFieldCount(k); i++) {
                    PageItem pageItem = new PageItem();
                    String name = doc.getFieldTitle(k, i);

                    pageItem.setText(name);
                    pageItem.setVisible(true);
                    entityPageItems.add(pageItem);
                }
                this.pageItems.add(entityPageItems);
            }
        }
        // Must run after entityIndex is set, as it counts the visible columns of that entity.
        countVisibleItems();

        recordCount = doc.getRecordCount(entityType);
        itemsPerPage = ControlDataSourceGlobalUtil.displayDigitsLimit;
        // Ceiling division: 120 records with a limit of 50 give 2 + 1 = 3 pages.
        pageCount = recordCount / itemsPerPage + (recordCount % itemsPerPage == 0 ? 0 : 1);
        // Walks the records with the page count just derived from the raw record count; it may
        // lower recordCount and pageCount to count only visible records.
        computePageLayout(entityIndex);
        // Two pages are merged into one double-size page: 80 records with a limit of 50 give 2
        // pages, then 100 rows per page and 1 page holding all 80. The page starts were found
        // before the merge, and page 0 keeps the first one.
        if (pageCount == 2) {
            itemsPerPage = ControlDataSourceGlobalUtil.displayDigitsLimit * 2;
            pageCount = 1;
        } else {
            itemsPerPage = ControlDataSourceGlobalUtil.displayDigitsLimit;
        }
        // The requested page is clamped into range; with no pages the clamp first gives -1 and
        // then 0.
        this.pageIndex = pageIndex;
        if (this.pageIndex >= pageCount)
            this.pageIndex = pageCount - 1;
        if (this.pageIndex < 0)
            this.pageIndex = 0;
        fillPageItems(this.pageIndex);
        updateBarState(false);

        String mainTitle = getString(R.string.titleProgramSurfaceFeature);
        // Depends on loadEntityTitles having filled entityTitles, which initViews does before the
        // first load.
        mainTitle += getString(R.string.global_spilt_char2) + entityTitles.get(entityIndex);
        getActionBar().setTitle(mainTitle);
        // Rebuilds the selection list from the page just filled and notifies the adapters when
        // they already exist; on the first load from initViews they do not yet.
        refreshItemList();

    }

    private void hideAlphaMask() {
        View view = findViewById(R.id.layoutSurfaceManagerAlpha);

        if (view == null)
            return;
        view.setBackgroundResource(R.color.ZeroAlpha);
        view.setVisibility(View.GONE);
    }

    private void switchEntity(int entityType) {
        loadEntityPage(entityType, 0);
    }

    /**
     * Same steps as loadEntity, but recordCount is the number of selected records of the entity
     * and pages are laid out over positions in its selected-record list.
     */
    private void loadFilteredEntity(int entityType, int currentPage) {

        SvgDocument doc = FeatureEditor.getInstance().getSvgDocument();
        if (doc == null)
            return;
        int entities = doc.getEntityCount();
        if (entities == 0)
            return;
        if (entityType >= entities || entityType < 0)
            entityType = 0;
        doc.getFieldCount(entityType);
        this.entityIndex = entityType;
        if (pageItems == null) {
            pageItems = new ArrayList<ArrayList<PageItem>>();
            for (int k = 0; k < entities; k++) {
                ArrayList<PageItem> entityPageItems = new ArrayList<PageItem>();
                for (int i = 0; i < doc.getFieldCount(k); i++) {
                    PageItem pageItem = new PageItem();
                    String name = doc.getFieldTitle(k, i);
                    pageItem.setText(name);
                    pageItem.setVisible(true);
                    entityPageItems.add(pageItem);
                }
                this.pageItems.add(entityPageItems);
            }
        }

        countVisibleItems();
        // Counts only the selected records of this entity; records of other entities are kept in
        // the map for later switches.
        recordCount = getEntityItemCount(entityIndex);
        itemsPerPage = ControlDataSourceGlobalUtil.displayDigitsLimit;
        pageCount = recordCount / itemsPerPage + (recordCount % itemsPerPage == 0 ? 0 : 1);
        computeFilteredPageLayout(entityIndex);
        if (pageCount == 2) {
            itemsPerPage = ControlDataSourceGlobalUtil.displayDigitsLimit * 2;
            pageCount = 1;
        } else {
            itemsPerPage = ControlDataSourceGlobalUtil.displayDigitsLimit;
        }

        pageIndex = currentPage;
        if (pageIndex >= pageCount)
            pageIndex = pageCount - 1;
        if (pageIndex < 0)
            pageIndex = 0;

        fillFilteredPageItems(pageIndex);

        updateBarState(false);

        String mainTitle = getString(R.string.titleProgramSurfaceFeature);
        mainTitle += getString(R.string.global_spilt_char2) + entityTitles.get(entityIndex);
        getActionBar().setTitle(mainTitle);
        refreshItemList();

    }

    /**
     * 初始化所有控件，只执行一次
     */
    private void initViews() {


        // Views are bound before any data is loaded, because the load path calls updateBarState,
        // which uses them.
        listHead = (LinearLayout) findViewById(R.id.surfaceManagerListHead);
        pageIndexText = (TextView) findViewById(R.id.textViewShowPageIndex);
        selectAllCheckBox = (CheckBox) findViewById(R.id.checkBoxAll);
        recordNumsText = (TextView) findViewById(R.id.textViewShowNumsRecord);
        editText = (TextView) findViewById(R.id.textViewEdit);
        surfaceBar = findViewById(R.id.barSurface);
        selectPagesBar = findViewById(R.id.barSurfaceManagerSelectPages);

        editText.setOnClickListener(this);
        selectAllCheckBox.setOnCheckedChangeListener(this);
        findViewById(R.id.barExport).setVisibility(View.VISIBLE);
        findViewById(R.id.barExport).setOnClickListener(this);
        findViewById(R.id.barRemove).setOnClickListener(this);
        // Extra value 0 or a missing bundle shows all records, 1 shows only the editor selection;
        // other values keep the default of all records.
        int sourceDataType = 0;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            sourceDataType = bundle.getInt(ControlDataSourceGlobalUtil.surfaceSourceDataTypeKey);
            entityIndex = bundle.getInt(ControlDataSourceGlobalUtil.surfaceDefaultEntityTypeKey);
            Log.e("main_surface_default_entity_type", String.valueOf(entityIndex));
        }
        if (sourceDataType == 0) {
            dataType = surface_data_type.data_all;
        } else if (sourceDataType == 1) {
            dataType = surface_data_type.data_selected;

            // Groups the editor's selected features by entity, using each selection's pixelX as
            // the entity index and pixelY as the record number.
            for (int i = 0; i < FeatureEditor.getInstance().getSelectionCount(); i++) {

                addEntityItem(FeatureEditor.getInstance().getSelection(i).pixelX,
                        FeatureEditor.getInstance().getSelection(i).pixelY);
            }
        }

        loadEntityTitles();
        // With no entities nothing is loaded, and the page state stays at zero records.
        if (entityTitles.size() > 0) {
            switchEntity(entityIndex);
        }
    }

    /**
     * Walks the entity's records in order to find the first visible record of each page and the
     * number of visible records. moveToFeature returns whether the record is visible, and hidden
     * ones are skipped.
     */
    private void computePageLayout(int entityIndex) {
        SvgDocument doc = FeatureEditor.getInstance().getSvgDocument();
        if (doc == null)
            return;
        int entities = doc.getEntityCount();
        if (entities == 0)
            return;
        if (entityIndex >= entities || entityIndex < 0)
            entityIndex = 0;
        int totalCount = doc.getRecordCount(entityIndex);
        int currentCount = 0;
        // Rebuilt on every call, so page starts from a previous entity are never reused.
        pageStartIndexes.clear();

        int visibleCount = 0;
        // Example with 5 records, records 1 and 3 hidden and 2 per page: page 0 starts at record 0
        // and takes records 0 and 2, page 1 starts at record 4, and the scan ends with 3 visible
        // records.
        for (int i = 0; i < pageCount; i++) {
            for (int k = 0; k < getPageItemCount(i); k++) {
                if (currentCount >= totalCount)
                    break;
                boolean visible;
                // Skips hidden records until a visible one or the end; at the end visible stays
                // false and no page start is added.
                while (true) {
                    visible = doc.moveToFeature(entityIndex, currentCount);

                    if (visible)
                        break;
                    currentCount++;
                    if (currentCount >= totalCount)
                        break;
                }
                if (visible && k == 0)
                    pageStartIndexes.add(currentCount);
                currentCount++;

                if (visible)
                    visibleCount++;
            }
        }
        // When hidden records were skipped, the counts are recomputed from the visible ones: in
        // the example above 3 records and 2 pages.
        if (visibleCount != recordCount) {
            recordCount = visibleCount;
            pageCount = recordCount / itemsPerPage + (recordCount % itemsPerPage != 0 ? 1 : 0);
        }
    }

    /**
     * Fills entityTitles with one layer name per entity, in entity order.
     */
    private void loadEntityTitles() {
        SvgDocument doc = FeatureEditor.getInstance().getSvgDocument();
        if (doc == null)
            return;
        int entities = doc.getEntityCount();
        for (int i = 0; i < entities; i++) {
            entityTitles.add(doc.getLayerName(i));
        }

    }

    /**
     * Filtered form of computePageLayout: it walks positions 0 to n-1 of the entity's
     * selected-record list, translating each to a record number before the visibility check, and
     * stores positions rather than record numbers as page starts.
     */
    private void computeFilteredPageLayout(int entityIndex) {
        SvgDocument doc = FeatureEditor.getInstance().getSvgDocument();
        if (doc == null)
            return;
        int entities = doc.getEntityCount();
        if (entities == 0)
            return;
        if (entityIndex >= entities || entityIndex < 0)
            entityIndex = 0;
        // The bound uses the entityIndex field, which equals the clamped parameter when the method
        // is called from loadFilteredEntity.
        int totalCount = getEntityItemCount(this.entityIndex);
        int currentCount = 0;
        pageStartIndexes.clear();

        int visibleCount = 0;

        for (int i = 0; i < pageCount; i++) {
            for (int k = 0; k < getPageItemCount(i); k++) {
                if (currentCount >= totalCount)
                    break;
                boolean visible = false;
                while (true) {
                    // 计算渲染的item是否可见
                    visible = doc.moveToFeature(entityIndex, getEntityItemIndex(this.entityIndex, currentCount));

                    // 如果可见退出，为了获取可见记录的开始的记录号
                    if (visible)
                        break;
                    // 将隐藏记录过滤掉（未显示的记录号）
                    currentCount++;
                    // 记录号超最大数也退出
                    if (currentCount >= totalCount)
                        break;
                }

                // 每一页的第一条记录号，放入到当前页的起始记录的队列中
                if (k == 0)
                    pageStartIndexes.add(currentCount);
                // 记录号加1
                currentCount++;
                // 可见则对可显示的记录进行累计
                if (visible)
                    visibleCount++;
            }

        }
        // Recounts the pages from the visible selected records, as in computePageLayout.
        if (visibleCount != recordCount) {
            recordCount = visibleCount;
            pageCount = recordCount / itemsPerPage + (recordCount % itemsPerPage != 0 ? 1 : 0);
        }

    }

    /**
     * 每一页列头的内容
     */
    private void fillHeadTitles() {
        // The header has a fixed index caption followed by one view per field; hidden fields are
        // added as GONE so that view i still matches field i.
        listHead.setFocusable(true);
        listHead.setClickable(true);
        ArrayList<PageItem> items = getPageItems(this.entityIndex);
        if (items == null)
            return;

        int size = items.size();
        TextView tv = (TextView) listHead.findViewById(R.id.textIndex);
        tv.setText(getResources().getString(R.string.SurfaceManagerListViewIndex));

        LinearLayout textItemLayout = (LinearLayout) listHead.findViewById(R.id.layoutTextItems);
        textItemLayout.removeAllViews();
        for (int i = 0; i < size; i++) {
            TextView itemTv = new TextView(SurfaceManagerPageActivity.this);
            itemTv.setTextColor(getResources().getColor(R.color.ui_surface_list_head_text_color));
            // The width depends on the visible column count, so it matches the cells built in
            // ContentListAdapter.getView.
            setItemTextWidth(itemTv, getVisibleColumnCount());
            itemTv.setText(items.get(i).getText());
            if (!items.get(i).isVisible())
                itemTv.setVisibility(View.GONE);
            textItemLayout.addView(itemTv);
        }
    }

    /**
     * Collects up to getPageItemCount(currentPage) visible record numbers from the page start into
     * pageItemIndexes.
     */
    private void fillPageItems(int currentPage) {
        // Returns before clearing, so a page without a recorded start keeps the previous page's
        // record numbers.
        if (currentPage >= pageStartIndexes.size())
            return;
        SvgDocument doc = FeatureEditor.getInstance().getSvgDocument();
        if (doc == null)
            return;
        int pageItemCount = getPageItemCount(currentPage);
        pageItemIndexes.clear();
        int currentCount = pageStartIndexes.get(currentPage);
        for (int i = 0; i < pageItemCount; i++) {
            boolean visible = false;
            // Skips hidden records until a visible one is found or a bound is reached.
            while (!(visible)) {
                visible = doc.moveToFeature(entityIndex, currentCount);
                if (!visible) {
                    currentCount++;
                }
                // On the last page the scan stops at the document's record count.
                if (currentPage == pageCount - 1) {
                    if (currentCount >= doc.getRecordCount(entityIndex))
                        return;
                }
                // On an earlier page the scan stops before reaching the start of the last page.
                if (currentPage < (pageCount - 1)
                        && currentCount >= pageStartIndexes.get(pageCount - 1))
                    return;

                if (visible)
                    break;
            }
            // In the 5-record example, page 0 after the merge into one page yields records 0, 2
            // and 4.
            if (visible) {
                pageItemIndexes.add(currentCount);
                currentCount++;
            }

        }
    }

    /**
     * Rebuilds one unselected, non-selectable SelectionItem per row, each holding its record
     * number, then redraws both lists and the browse bar.
     */
    private void refreshItemList() {
        int currentPageItems = getPageItemCount(pageIndex);
        getSelectionItems().clear();
        // Reads pageItemIndexes by row position, so it has to run after fillPageItems or
        // fillFilteredPageItems for the same page.
        for (int i = 0; i < currentPageItems; i++) {
            SelectionItem item = new SelectionItem();
            item.index = pageItemIndexes.get(i);
            getSelectionItems().add(item);
        }

        if (itemAdapter != null)
            itemAdapter.notifyDataSetChanged();
        if (leftAdapter != null)
            leftAdapter.notifyDataSetChanged();

        updateBarState(false);
    }

    /**
     * 获取符合条件的记录条目
     */
    private void fillFilteredPageItems(int currentPage) {
        // Same scan as fillPageItems over positions in the entity's selected-record list; what it
        // stores are the translated record numbers, so the adapters handle both sources alike.
        if (currentPage >= pageStartIndexes.size())
            return;
        SvgDocument doc = FeatureEditor.getInstance().getSvgDocument();
        if (doc == null)
            return;
        int pageItemCount = getPageItemCount(currentPage);
        pageItemIndexes.clear();
        int currentCount = pageStartIndexes.get(currentPage);
        for (int i = 0; i < pageItemCount; i++) {
            boolean visible = false;
            while (!(visible)) {
                visible = doc.moveToFeature(entityIndex, getEntityItemIndex(entityIndex, currentCount));
                if (!visible) {
                    currentCount++;
                }
                if (currentPage == pageCount - 1) {
                    if (currentCount >= doc.getRecordCount(entityIndex))
                        return;
                }

                if (currentPage < (pageCount - 1)
                        && currentCount >= pageStartIndexes.get(pageCount - 1))
                    return;

                if (visible)
                    break;
            }
            if (visible) {
                pageItemIndexes.add(getEntityItemIndex(entityIndex, currentCount));
                currentCount++;
            }
        }
    }

    /**
     * Returns the cached visible column count; if it was never counted, every field of the entity
     * is taken as visible.
     */
    private int getVisibleColumnCount() {
        if (visibleItemCount == -1) {
            ArrayList<PageItem> items = getPageItems(entityIndex);
            if (items == null)
                return 0;
            visibleItemCount = items.size();
        }
        return visibleItemCount;
    }

    /**
     * Full pages have itemsPerPage rows and the last page gets the remainder: 120 records at 50
     * per page give 50, 50 and 20. Negative and out-of-range pages give 0, which covers page 0
     * when there are no pages.
     */
    private int getPageItemCount(int page) {
        if (page < 0)
            return 0;
        else if (page < pageCount - 1)
            return itemsPerPage;
        else if (page == pageCount - 1)
            return recordCount - itemsPerPage * (pageCount - 1);

        return 0;
    }

    /**
     * Recounts the shown columns of the current entity and leaves 0 when it has no column model.
     */
    private void countVisibleItems() {
        visibleItemCount = 0;
        ArrayList<PageItem> items = getPageItems(entityIndex);
        if (items == null)
            return;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            if (getPageItems(entityIndex).get(i).isVisible())
                visibleItemCount++;
        }

    }

    /**
     * Runs after initViews, so the adapters are created when the first page is already loaded and
     * their first getCount sees it.
     */
    private void initListViews() {

        siftPopup = new FilterPopupWindow(this);
        fillHeadTitles();

        ListView listView = (ListView) findViewById(R.id.listViewCommonFeatureItems);
        ListView containerView = (ListView) findViewById(R.id.left_container_listview);

        SyncHorizontalScrollView hScrollHead = (SyncHorizontalScrollView) findViewById(R.id.headHScrollView);
        itemHScrollView = (SyncHorizontalScrollView) findViewById(R.id.listItemHScrollView);

        // Each scroll view is linked to the other, so the header and the rows scroll sideways
        // together.
        hScrollHead.setScrollView(itemHScrollView);
        itemHScrollView.setScrollView(hScrollHead);

        itemAdapter = new ContentListAdapter(this);
        listView.setAdapter(itemAdapter);
        leftAdapter = new LeftListAdapter(this);
        containerView.setAdapter(leftAdapter);
        listView.setOnItemLongClickListener(new ItemLongClickHandler());
        listView.setOnItemClickListener(new ItemClickHandler());

        findViewById(R.id.buttonTestUp).setOnClickListener(this);
        findViewById(R.id.buttonTestDown).setOnClickListener(this);

        CustomPageSeekBar pageSeekBar = (CustomPageSeekBar) findViewById(R.id.seekBarSurfaceManagerPages);
        if (pageSeekBar != null) {
            pageSeekBar.setListener(this);
        }
        // editMode is still -1 here, so this call applies browse mode and fills the options menu.
        setSelectMode(0);
    }

    private void showSiftWindow() {
        // The popup opens just below the edit label, at that label's window position plus its
        // height.
        int[] point = new int[2];
        editText.getLocationInWindow(point);

        if (siftPopup == null)
            return;
        siftPopup.setDataSource(new FilterPopupWindow.FilterDataSource() {

            @Override
            public ArrayList<String> getEntityNames() {
                return entityTitles;
            }

            @Override
            public int getSelectedEntityIndex() {
                return entityIndex;
            }

            // Switching entity reloads it from page 0; the column choice is then applied only when
            // the list length matches the entity's field count and the switch kept the requested
            // index.
            @Override
            public void onFilterConfirmed(int entityIndex,
                                          ArrayList<Boolean> selectedFields) {
                if (selectedFields == null)
                    return;
                if (entityIndex != SurfaceManagerPageActivity.this.entityIndex) {
                    switchEntity(entityIndex);
                    fillHeadTitles();
                    setSelectMode(0);
                }
                if (selectedFields.size() == getPageItems(SurfaceManagerPageActivity.this.entityIndex).size() &&
                        entityIndex == SurfaceManagerPageActivity.this.entityIndex) {
                    for (int i = 0; i < selectedFields.size(); i++) {
                        getPageItems(SurfaceManagerPageActivity.this.entityIndex).get(i).setVisible(selectedFields.get(i));
                    }
                    // Columns changed, so the count, header and rows are rebuilt; page layout is
                    // not affected.
                    countVisibleItems();
                    fillHeadTitles();
                    if (itemAdapter != null)
                        itemAdapter.notifyDataSetChanged();
                    if (leftAdapter != null)
                        leftAdapter.notifyDataSetChanged();
                }

            }

            // Field names and flags for the asked entity come from the column model, so what the
            // popup shows matches the columns' current state.
            @Override
            public ArrayList<String> getFieldNames(int entityIndex) {
                ArrayList<String> names = new ArrayList<String>();
                for (PageItem item : getPageItems(entityIndex)) {
                    names.add(item.getText());
                }
                return names;
            }

            @Override
            public ArrayList<Boolean> getSelectedFields(int entityIndex) {
                ArrayList<Boolean> selecteds = new ArrayList<Boolean>();
                for (PageItem item : getPageItems(entityIndex)) {
                    selecteds.add(item.visible);
                }
                return selecteds;
            }
        });
        siftPopup.setAnimationStyle(R.style.Animations_PopUpMenu_Reflect);
        siftPopup.showAtLocation(
                (View) findViewById(R.id.layoutProgramManagerMainView), Gravity.TOP, 0,
                point[1] + editText.getHeight());
        showAlphaMask();

        siftPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                hideAlphaMask();

            }
        });
    }

    /**
     * Exports the whole entity, passing one shown/hidden flag per field; it is refused when there
     * are no records or when only the selection is shown.
     */
    private void exportData() {
        if (recordCount == 0) {
            Toast.makeText(this,
                    getString(R.string.SurfaceManagerOperationDenyForNoData),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (dataType == surface_data_type.data_selected) {
            new CustomAlertDialogBuilder(this)
                    .setTitle(getString(R.string.global_tip))
                    .setMessage(getString(R.string.SurfaceManagerExportNotSupport))
                    .setPositiveButton(getString(R.string.global_sure),
                            null).create().show();
            return;
        }

        Intent intent = new Intent(this, SurfaceManagerPageExport.class);

        Bundle bundle = new Bundle();
        ArrayList<Boolean> selecteds = new ArrayList<Boolean>();

        for (PageItem item : getPageItems(entityIndex)) {

            selecteds.add(item.visible);
        }

        // The export activity gets these extras inside a nested bundle under the key "data".
        bundle.putSerializable("SurfaceFeatureExportFieldSelectedArray", selecteds);
        bundle.putSerializable("SurfaceFeatureExportEntity", (Integer) entityIndex);

        intent.putExtra("data", bundle);
        startActivity(intent);

    }

    /**
     * Exports only the rows ticked on the current page; rows count only while selectable, so
     * outside edit mode the index list is empty.
     */
    private void exportSelected() {
        if (recordCount == 0) {
            Toast.makeText(this,
                    getString(R.string.SurfaceManagerOperationDenyForNoData),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        ArrayList<Integer> selectedIndexs = new ArrayList<Integer>();
        for (SelectionItem item : getSelectionItems()) {
            if (item.selected && item.selectable)
                selectedIndexs.add(item.index);
        }

        ArrayList<Boolean> selecteds = new ArrayList<Boolean>();

        for (PageItem item : getPageItems(entityIndex)) {

            selecteds.add(item.visible);
        }
        Intent intent = new Intent(this, SurfaceManagerPageExport.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("SurfaceFeatureExportIndexArray", selectedIndexs);
        bundle.putSerializable("SurfaceFeatureExportFieldSelectedArray", selecteds);
        bundle.putInt("SurfaceFeatureExportEntity", entityIndex);
        intent.putExtra("data", bundle);
        // Request code 503 is handled in onActivityResult by returning to browse mode.
        startActivityForResult(intent, 503);
    }

    /**
     * Asks for confirmation and does nothing when there is no document; the positive button of
     * showConfirmDialog runs removeSelected.
     */
    private void confirmRemove() {

        SvgDocument doc = FeatureEditor.getInstance().getSvgDocument();
        if (doc == null)
            return;
        String msg = String.format(getResources().getString(R.string.SurfaceManagerRemoveTipContent));
        showConfirmDialog(
                getResources().getString(R.string.global_tip),
                msg,
                getResources().getString(R.string.global_sure),
                getResources().getString(R.string.global_cancel)
        );
    }

    /**
     * Deletes every ticked row's record of the current entity, then reloads the same entity and
     * page so counts and page starts are recomputed.
     */
    private void removeSelected() {
        for (SelectionItem item : getSelectionItems()) {
            if (item.selected)
                FeatureEditor.getInstance().deleteFeature(entityIndex, item.index);
        }
        loadEntityPage(entityIndex, pageIndex);
        setSelectMode(0);
        updateBarState(false);
    }

    /**
     * Mode 0 clears and hides all row checkboxes; mode 1 shows them unticked and resets the ticked
     * count. Asking for the current mode does nothing, and any other value only redraws the lists.
     */
    protected void setSelectMode(int mode) {

        if (editMode == mode)
            return;

        if (mode == 0) {
            editMode = 0;
            invalidateOptionsMenu();
            for (SelectionItem item : getSelectionItems()) {
                item.selected = false;
                item.selectable = false;
            }
            this.editText.setText(getString(R.string.SurveyMangerMoreSelect));

        } else if (1 == mode) {
            editMode = 1;

            invalidateOptionsMenu();
            for (SelectionItem item : getSelectionItems()) {
                item.selected = false;
                item.selectable = true;
            }
            updateTitleCount(0);
            this.editText.setText(getString(R.string.global_cancel));
        }
        if (itemAdapter != null)
            itemAdapter.notifyDataSetChanged();
        if (leftAdapter != null)
            leftAdapter.notifyDataSetChanged();

    }

    /**
     * Called while the page seek bar is dragged: shows the one-based step over the page count
     * without changing the page, which happens in onCommit.
     */
    @Override
    public void onPreview(TextView textView, int step) {
        if (textView == null)
            return;
        String pageTip = String.format(getString(R.string.SurfaceManagerCurrentPageTipsFormate),
                step + 1)
                + "/"
                + String.format(getString(R.string.SurfaceManagerCurrentPageTipsFormate2),
                pageCount);
        textView.setText(pageTip);

    }

    /**
     * Builds the removal dialog; the negative button only closes it.
     */
    public void showConfirmDialog(String title, String msg, String yes,
                                  String no) {
        CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeSelected();
            }
        });

        builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }

    /**
     * The page bar shows only with two or more pages; the seek bar position is set only when anim
     * is true.
     */
    protected void updatePageSeekBar(boolean anim) {
        if (selectPagesBar != null) {
            CustomPageSeekBar sb = (CustomPageSeekBar) findViewById(R.id.seekBarSurfaceManagerPages);
            selectPagesBar.setVisibility(pageCount <= 1 ? View.GONE
                    : View.VISIBLE);
            if (sb != null && anim)
                sb.setStepProgress(pageIndex, pageCount);

        }
    }

    /**
     * Commits the seek bar step as the page; setPageIndex ignores out-of-range or unchanged pages.
     */
    @Override
    public void onCommit(TextView textView, int step) {
        setPageIndex(step, false);
    }

    @Override
    public int getStepCount() {

        return pageCount;
    }

    /**
     * Back and home first leave edit mode and keep the activity open; only in browse mode does it
     * close with the slide-out transition.
     */
    @Override
    public void finish() {
        if (editMode != 0) {
            setSelectMode(0);
            updateBarState(false);
            return;
        }

        entityIndex = -1;
        overridePendingTransition(R.anim.push_left_n100_0,
                R.anim.push_left_0_100);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data is ignored, so the activity stays in whatever mode it was.
        if (data == null)
            return;

        if (requestCode == 501) {
            // A changed field set only affects the columns, so they are recounted and redrawn
            // without reloading records.
            boolean isUpdate = data.getExtras().getBoolean("SurfaceFieldChanged");
            if (!isUpdate)
                return;

            countVisibleItems();
            fillHeadTitles();
            if (itemAdapter != null)
                itemAdapter.notifyDataSetChanged();
            if (leftAdapter == null)
                return;
            leftAdapter.notifyDataSetChanged();
        } else if (requestCode == 502) {
            boolean isBack = data.getExtras().getBoolean(ControlDataSourceGlobalUtil.surfaceItemInfoBackHomeKey);
            // When the detail screen asks to go back to the main view, its entity and record are
            // passed on as this activity's result.
            if (isBack) {
                int entity = data.getExtras().getInt(ControlDataSourceGlobalUtil.surfaceItemInfoBackHomeEntityIndexKey);
                int recordIndex = data.getExtras().getInt(ControlDataSourceGlobalUtil.surfaceItemInfoBackHomeRecordIndexKey);

                Intent intent = new Intent();
                intent.putExtra(ControlDataSourceGlobalUtil.surfaceItemInfoBackHomeKey, true);
                intent.putExtra(ControlDataSourceGlobalUtil.surfaceItemInfoBackHomeEntityIndexKey, entity);
                intent.putExtra(ControlDataSourceGlobalUtil.surfaceItemInfoBackHomeRecordIndexKey, recordIndex);
                setResult(RESULT_OK, intent);

                // editMode is set to 0 first so that finish() closes the activity instead of just
                // leaving edit mode.
                editMode = 0;
                finish();
                return;
            }
            // Otherwise rows are redrawn only when the detail screen reports that data was saved.
            boolean forceRefresh = data.getExtras().getBoolean(ControlDataSourceGlobalUtil.surfaceSaveDataIsSureKey);
            if (!forceRefresh)
                return;
            if (itemAdapter != null)
                itemAdapter.notifyDataSetChanged();
            if (leftAdapter == null)
                return;
            leftAdapter.notifyDataSetChanged();

        } else if (requestCode == 503) {

            setSelectMode(0);
            updateBarState(false);
        }


    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Ticking selects every row. Unticking clears all rows only when all or none were ticked,
        // so when a row untick clears this box, with 9 of 10 rows still ticked, those 9 stay
        // ticked.
        if (buttonView.getId() == R.id.checkBoxAll) {
            if (isChecked) {
                for (SelectionItem item : getSelectionItems()) {
                    item.selected = true;
                }
                if (leftAdapter != null)
                    leftAdapter.notifyDataSetChanged();
            } else if (!isChecked && selectedCount == leftAdapter.getCount()) {
                for (SelectionItem item : getSelectionItems()) {
                    item.selected = false;
                }
                if (leftAdapter != null)
                    leftAdapter.notifyDataSetChanged();
            } else if (!isChecked && selectedCount == 0) {
                for (SelectionItem item : getSelectionItems()) {
                    item.selected = false;
                }
                if (leftAdapter != null)
                    leftAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View view) {

        // Up and down move one page and show a tip at the first or last page.
        if (view.getId() == R.id.buttonTestUp) // UP
        {
            if (pageIndex == 0) {
                showToast(getString(R.string.CurrentIsFirstPage));
                return;
            }
            if (pageIndex == 0) // FIRST PAGE
                return;
            pageIndex--;
            refreshPage(true);
        } else if (view.getId() == R.id.buttonTestDown) {
            if (pageIndex == pageCount - 1) {
                showToast(getString(R.string.CurrentIsLastPage));
                return;
            }
            if (pageIndex == pageCount - 1)
                return;
            pageIndex++;
            refreshPage(true);
        } else if (view.getId() == R.id.textViewEdit) {
            {
                // The edit label toggles between browse and edit mode, clearing the select-all box
                // on the way in.
                if (editMode == 0) {
                    selectAllCheckBox.setChecked(false);
                    setSelectMode(1);
                    updateBarState(true);
                } else if (editMode == 1) {
                    setSelectMode(0);
                    updateBarState(false);
                }
            }
        } else if (view.getId() == R.id.barRemove) {

            confirmRemove();
        }
        // Checked apart from the chain above, it exports the rows ticked on the current page.
        if (view.getId() == R.id.barExport) {

            exportSelected();

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.titleProgramSurfaceFeature);
        initViews();
        initListViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The menu is filled only in browse mode; each invalidateOptionsMenu call rebuilds it from
        // editMode.
        if (editMode == 0)
            getMenuInflater().inflate(R.menu.template_title_menu_select_export,
                    menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home goes through finish(), so in edit mode it only leaves edit mode.
        if (android.R.id.home == id)
            finish();
        else if (R.id.menu_export == id) {
            exportData();
        } else if (R.id.menu_sift == id) {
            showSiftWindow();
        }

        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (itemAdapter != null)
            itemAdapter.notifyDataSetChanged();
        if (leftAdapter == null)
            return;
        leftAdapter.notifyDataSetChanged();
    }

    /**
     * Data source chosen from the launch extra: every record of the entity, or only the records in
     * the editor selection.
     */
    private enum surface_data_type {
        data_all,
        data_selected
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int entityType = savedInstanceState.getInt("SurfaceManagerEntityIndex");
        int currentPage = savedInstanceState.getInt("SurfaceManagerPageIndex");
        switchEntity(entityType);
        fillHeadTitles();
        setSelectMode(0);
        setPageIndex(currentPage, true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("SurfaceManagerEntityIndex", entityIndex);
        outState.putInt("SurfaceManagerPageIndex", pageIndex);
    }

    /**
     * One column of the table: a field title and whether the column is shown.
     */
    public class PageItem {
        private String text = new String();
        private boolean visible = true;

        public String getText() {
            return this.text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setVisible(boolean show) {
            this.visible = show;
        }

        public boolean isVisible() {
            return this.visible;
        }

    }

    /**
     * Right-hand list: one row per record on the current page, with one cell per visible field.
     */
    public class ContentListAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private int lastCount = -1;

        public ContentListAdapter(Context ctx) {
            this.context = ctx;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // When the row count changes, the list's height is recomputed from its children before
            // the new count is returned.
            if (lastCount != getPageItemCount(pageIndex)) {
                lastCount = getPageItemCount(pageIndex);
                ListView listView = (ListView) findViewById(R.id.listViewCommonFeatureItems);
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ArrayList<PageItem> items = getPageItems(entityIndex);
            if (items == null)
                return null;
            int columnCount = getVisibleColumnCount();
            ViewHolder vh;
            View view;

            if (convertView == null) {
                vh = new ViewHolder();
                view = inflater.inflate(R.layout.layout_surface_list_item, null);

                vh.itemLayout = (LinearLayout) view.findViewById(R.id.layoutItem);

                vh.position = position;
                view.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            // Odd rows get the gap color, matching LeftListAdapter so both panes stripe alike.
            if (position % 2 != 0) {
                vh.itemLayout.setBackgroundColor(getResources().getColor(R.color.ui_gap_background_color));
            } else {
                vh.itemLayout.setBackgroundColor(getResources().getColor(R.color.white));
            }

            TextView[] tvs = new TextView[columnCount];

            LinearLayout itemLayout = (LinearLayout) view.findViewById(R.id.layoutTextItems);
            // Cells are rebuilt on every bind, even for a reused view, so a change in the visible
            // column count takes effect at once.
            itemLayout.removeAllViews();
            for (int i = 0; i < columnCount; i++) {
                TextView tv = new TextView(context);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setTextColor(getResources().getColor(R.color.ui_signal_perference_right_tips_text_color));
                setItemTextWidth(tv, columnCount);

                itemLayout.addView(tv);
                tvs[i] = tv;
            }

            SvgDocument document = FeatureEditor.getInstance().getSvgDocument();
            boolean featureFound = false;
            // Moves the document to this row's record; getValueText then reads fields of that
            // record, and when the move fails the cells stay empty.
            if (document != null)
                featureFound = document.moveToFeature(entityIndex, pageItemIndexes.get(position));
            // Reads every field but writes only visible ones, k giving the next cell: with fields
            // A, B and C and B hidden, A goes to cell 0 and C to cell 1.
            for (int i = 0, k = 0; i < items.size() && featureFound; i++) {

                String text = document.getValueText((short) i);

                if (getPageItems(entityIndex).get(i).isVisible()) {
                    tvs[k++].setText(text);
                }
            }

            return view;
        }

    }

    /**
     * Left-hand list: the row number in browse mode or the selection checkbox in edit mode, and
     * the checkbox callbacks that keep the counts in step.
     */
    public class LeftListAdapter extends BaseAdapter implements
            CompoundButton.OnCheckedChangeListener {
        private Context context;
        private LayoutInflater inflater;
        private int lastCount = -1;

        public LeftListAdapter(Context ctx) {
            this.context = ctx;
            inflater = (LayoutInflater) context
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

            ViewHolder vh;
            View view;

            if (convertView == null) {
                vh = new ViewHolder();
                view = inflater.inflate(
                        R.layout.layout_surface_list_item_left, null);
                vh.checkBox = (CheckBox) view
                        .findViewById(R.id.checkBoxIsSelected);
                vh.indexText = (TextView) view.findViewById(R.id.textIndexLeft);
                vh.itemLayout = (LinearLayout) view.findViewById(R.id.layoutItem);

                vh.position = position;
                view.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            if (position % 2 != 0) {
                vh.itemLayout.setBackgroundColor(getResources().getColor(R.color.ui_gap_background_color));
            } else {
                vh.itemLayout.setBackgroundColor(getResources().getColor(R.color.white));
            }

            LinearLayout container = (LinearLayout) findViewById(R.id.left_container);
            // With no visible columns the whole left pane is hidden.
            if (getVisibleColumnCount() == 0) {
                container.setVisibility(View.INVISIBLE);
            } else
                container.setVisibility(View.VISIBLE);

            vh.indexText.setText(String.valueOf(pageItemIndexes.get(position) + 1));
            if (editMode == 1) {
                vh.indexText.setVisibility(View.GONE);
                if (position < getSelectionItems().size()) {
                    if (vh.checkBox != null) {
                        // The tag is set before setChecked, so if a reused box still has this
                        // listener, the callback it fires writes the same value back to the row
                        // now being bound.
                        vh.checkBox.setTag(position);
                        vh.checkBox.setVisibility(getSelectionItems()
                                .get(position).selectable ? View.VISIBLE : View.INVISIBLE);
                        vh.checkBox.setChecked(getSelectionItems()
                                .get(position).selected);
                        vh.checkBox.setOnCheckedChangeListener(this);
                    }
                }
            } else {
                vh.indexText.setVisibility(View.VISIBLE);
                // Browse mode shows a running row number instead of the record number: on the
                // second page with a limit of 50, position 0 shows 51.
                vh.indexText.setText(String.valueOf(pageIndex * ControlDataSourceGlobalUtil.displayDigitsLimit + position + 1));
            }
            return view;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // The tag holds the row position set in getView.
            Integer position = (Integer) buttonView.getTag();

            getSelectionItems().get(position).selected = isChecked;
            int selected = 0;
            for (SelectionItem item : getSelectionItems()) {
                if (item.selected)
                    selected++;
            }
            invalidateOptionsMenu();
            updateTitleCount(selected);
            // selectedCount is stored before the select-all box is changed, so its handler sees
            // the current count.
            selectedCount = selected;

            // All rows ticked ticks the select-all box; fewer unticks it, which its handler then
            // leaves alone unless none are ticked.
            if (selected == getCount()) {
                selectAllCheckBox.setChecked(true);
            } else if (selected < getCount()) {
                selectAllCheckBox.setChecked(false);
            }

        }

    }

    /**
     * Selection state of one row: whether its checkbox is shown, whether it is ticked, and its
     * record number.
     */
    class SelectionItem {
        public boolean selectable = false;
        public boolean selected = false;
        public int index = -1;
    }

    private class ItemClickHandler implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // In edit mode a tap toggles the row's tick; in browse mode it opens the detail screen
            // for the row's record with request code 502.
            if (editMode == 1) {
                for (int i = 0; i < getSelectionItems().size(); i++) {
                    if (position == i) {
                        SelectionItem item = getSelectionItems().get(i);
                        if (item.selected)
                            item.selected = false;
                        else
                            item.selected = true;
                    }
                }

                if (leftAdapter != null)
                    leftAdapter.notifyDataSetChanged();

            } else {
                Intent intent = new Intent(SurfaceManagerPageActivity.this,
                        SurfaceManagerPageItemInfoActivity.class);
                intent.putExtra("SurfaceFeatureCurrentSelectIndex", (int) pageItemIndexes.get(position));
                intent.putExtra("SurfaceFeatureCurrentEntityIndex", entityIndex);
                startActivityForResult(intent, 502);
                overridePendingTransition(R.anim.push_left_100_0,
                        R.anim.push_left_0_n100);
            }

        }

    }

    private class ItemLongClickHandler implements
            AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            // A long press enters edit mode unless the entity has no records; returning false
            // reports the press as not consumed.
            if (recordCount == 0) {
                Toast.makeText(
                        SurfaceManagerPageActivity.this,
                        getString(R.string.SurfaceManagerOperationDenyForNoData),
                        Toast.LENGTH_SHORT).show();
                return false;
            }
            setSelectMode(1);
            updateBarState(true);
            return false;
        }
    }

    /**
     * Shared by both adapters; right-hand rows use only itemLayout.
     */
    static class ViewHolder {
        TextView indexText;
        CheckBox checkBox;
        LinearLayout itemLayout;
        int position = -1;
    }

}
