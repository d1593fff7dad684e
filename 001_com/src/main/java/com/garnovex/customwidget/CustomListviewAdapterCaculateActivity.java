/*
 * Base activity for a list screen with a normal browse mode and a multi-select edit mode.
 * Subclasses supply the row count, row views, the row checkbox lookup, deletion and the item-pick
 * action. A LinkedList of ListItem flags (visible, checked) is rebuilt from getItemCount() on
 * every refresh and indexed by row position. The adapter, the row checkbox listener, the
 * select-all box and removal all read and write those same flags. onCreate reads the tip strings,
 * inflates layoutRes and calls initViews, which wires the listeners, refreshes and hides the edit
 * bars.
 */
package com.garnovex.customwidget;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.InflateException;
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
import android.widget.ListView;
import android.widget.TextView;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basicsouthgnssactivity.R;

import java.util.ArrayList;
import java.util.LinkedList;

public abstract class CustomListviewAdapterCaculateActivity extends CustomActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, CompoundButton.OnCheckedChangeListener {
    protected ListView listView;
    protected TextView pageIndexView;
    protected TextView editButton;
    protected ImageView addImage;
    /**
     * 0 is browse mode and 1 is multi-select mode; setEditModel changes the mode only for these
     * two values.
     */
    protected int editMode = 0;
    protected View removeBar;
    protected CheckBox selectAllCheckBox;
    protected boolean hasSelection = false;
    /**
     * Row tapped outside edit mode, stored just before onItemPicked so the subclass can read it;
     * -1 until the first such tap.
     */
    protected int selectedPosition = -1;
    protected TextView recordCountView;
    protected LinkedList<ListItem> items;
    protected ItemAdapter adapter;
    /**
     * Both tip strings are filled from resources in onCreate; removeTip is later used as a format
     * string with the number of checked rows.
     */
    protected String noDataTips = "";
    protected String removeTip = "";
    /**
     * Written by the row checkbox listener and by checking the select-all box, and read when the select-all box is unchecked to
     * decide whether to clear every row.
     */
    private int checkedCount = 0;

    /**
     * Inflated in onCreate; the layout must contain the ids looked up by initViews and
     * setEditBarsVisible, because most of those lookups are used without a null check.
     */
    protected int layoutRes = R.layout.layout_tool_calculate_transform_parameter;

    /**
     * Created lazily so callers never get null, even before the first rebuildItems.
     */
    protected LinkedList<ListItem> getItems() {
        if (items == null) {
            items = new LinkedList<ListItem>();
        }

        return items;
    }

    public abstract int getItemCount();

    public abstract View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater);

    public abstract CheckBox findItemCheckBox(View v);

    /**
     * Views and the adapter are assigned before refresh(), which writes recordCountView, measures
     * listView and notifies the adapter.
     */
    protected void initViews() {
        listView = (ListView) findViewById(R.id.listViewTransformParameterList);
        adapter = new ItemAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        pageIndexView = ((TextView) findViewById(R.id.textViewShowPageIndex));
        removeBar = findViewById(R.id.barRemove);
        recordCountView = (TextView) findViewById(R.id.textViewShowNumsRecord);
        removeBar.setOnClickListener(this);
        findViewById(R.id.barCaculate).setOnClickListener(this);
        findViewById(R.id.barSave).setOnClickListener(this);
        selectAllCheckBox = (CheckBox) findViewById(R.id.checkBoxAll);
        selectAllCheckBox.setOnCheckedChangeListener(this);
        editButton = (TextView) findViewById(R.id.textViewEdit);
        editButton.setOnClickListener(this);
        addImage = (ImageView) findViewById(R.id.imageViewAdd);
        addImage.setOnClickListener(this);
        refresh();
        setEditBarsVisible(false);
    }

    /**
     * Asking for the current mode does nothing. Either switch clears every checked flag, and
     * entering mode 1 also makes every row checkbox visible and resets the header count to 0.
     * invalidateOptionsMenu runs after editMode is updated, so the rebuilt menu sees the new mode.
     */
    protected void setEditModel(int editMode) {
        if (this.editMode == editMode) {
            return;
        }

        if (editMode == 0) {
            this.editMode = editMode;
            invalidateOptionsMenu();
            for (ListItem item : getItems()) {
                item.checked = false;
                item.visible = false;
            }
            editButton.setText(getString(R.string.SurveyMangerMoreSelect));
        } else if (1 == editMode) {
            this.editMode = editMode;
            invalidateOptionsMenu();

            for (ListItem item : getItems()) {
                item.checked = false;
                item.visible = true;
            }
            String showString = String.format(getResources().getString(R.string.LayerManagerMenuTitleFormate), 0);
            pageIndexView.setText(showString);
            editButton.setText(getString(R.string.global_cancel));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * When the layout has no tips view, the empty-data hint is skipped entirely.
     */
    protected void updateEmptyTips() {
        View tips = findViewById(R.id.layoutDataTips);
        if (tips != null) {
            if (getItemCount() == 0) {
                tips.setVisibility(View.VISIBLE);
                ((TextView) tips.findViewById(R.id.textViewNoDataTips)).setText(noDataTips);
            } else {
                tips.setVisibility(View.GONE);
            }
        }
    }

    /**
     * rebuildItems replaces the flag list with fresh unchecked entries sized to the current count,
     * so any selection is dropped. The list height and record count are then recomputed to match
     * the new data.
     */
    protected void refresh() {
        updateEmptyTips();
        rebuildItems();
        ControlDataSourceGlobalUtil.setListViewHeightByChildren(listView);
        recordCountView.setText(String.format(getResources().getString(R.string.SurfaceManagerNumsRecordTip), getItemCount()));

        ItemAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * With no checked rows this only shows a toast. Otherwise it opens a dialog whose message is
     * removeTip formatted with the count, for example 3 for three checked rows. It returns true
     * either way.
     */
    protected boolean confirmRemove() {
        ArrayList<Integer> selectedPositions = getSelectedPositions();
        if (selectedPositions.size() == 0) {
            showToast(getString(R.string.SurfaceManagerOperationNoSelectData));
            return true;
        } else {
            String showMsg = String.format(removeTip, selectedPositions.size());
            String title = getResources().getString(R.string.SettingItemCoordinateSystemDialogTip);
            String sureText = getResources().getString(R.string.SettingItemCoordinateSystemDialogTipSure);
            String cancelText = getResources().getString(R.string.SettingItemCoordinateSystemDialogTipCancel);

            showConfirmDialog(title, showMsg, sureText, cancelText);
        }
        return true;
    }

    /**
     * The positive button runs removeSelected; the negative button calls the empty onCancelRemove
     * hook.
     */
    protected void showConfirmDialog(String title, String content, String positiveButtonText, String negativeButtonText) {
        CustomAlertDialog2.CustomAlertDialogBuilder builder = new CustomAlertDialog2.CustomAlertDialogBuilder(CustomListviewAdapterCaculateActivity.this);

        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeSelected();
            }
        });

        builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                CustomListviewAdapterCaculateActivity.this.onCancelRemove();
            }
        });
        builder.show();
    }

    private void onCancelRemove() {
    }

    /**
     * Positions come back ascending, so the loop hands them to the subclass's deleteItem from last
     * to first. For checked rows [1, 3], row 3 is deleted before row 1. The method then leaves
     * edit mode, rebuilds the flags from the new count and restores the normal bars.
     */
    protected void removeSelected() {
        final ArrayList<Integer> selectedPositions = getSelectedPositions();
        if (selectedPositions.size() == 0) {
            return;
        }
        // Delete from the end so earlier positions stay valid
        for (int i = selectedPositions.size() - 1; i >= 0; i--) {
            deleteItem(selectedPositions.get(i));
        }

        setEditModel(0);
        refresh();
        setEditBarsVisible(false);
    }

    /**
     * Collects the indexes of checked flags in ascending order; the list is empty when nothing is
     * checked.
     */
    protected ArrayList<Integer> getSelectedPositions() {
        ArrayList<Integer> selected = new ArrayList<Integer>();

        for (int i = 0; i < getItems().size(); i++) {
            ListItem item = getItems().get(i);
            if (item.checked) {
                selected.add(new Integer(i));
            }
        }
        return selected;
    }

    public abstract void deleteItem(int position);

    /**
     * The count is read once before clearing. Each new ListItem starts hidden and unchecked.
     */
    protected void rebuildItems() {
        final int count = getItemCount();
        getItems().clear();
        for (int i = 0; i < count; i++) {
            getItems().add(new ListItem());
        }
    }

    /**
     * Passing true shows the remove bar, header and select-all box and hides the add, calculate
     * and save controls. The select-all box is unchecked, which runs onCheckedChanged if it was
     * checked. Passing false restores the normal bars and refreshes the record count. The edit
     * button is hidden when there are no rows, although a long press still enters edit mode. The
     * matching onEditStarted or onEditEnded hook runs last.
     */
    protected void setEditBarsVisible(boolean showRemoveBar) {
        if (showRemoveBar) {
            removeBar.setVisibility(View.VISIBLE);
            selectAllCheckBox.setVisibility(View.VISIBLE);
            selectAllCheckBox.setChecked(false);
            pageIndexView.setVisibility(View.VISIBLE);
            addImage.setVisibility(View.INVISIBLE);
            recordCountView.setVisibility(View.GONE);
            findViewById(R.id.barCaculate).setVisibility(View.GONE);
            findViewById(R.id.barSave).setVisibility(View.GONE);
            findViewById(R.id.barSurface).setBackgroundColor(CustomListviewAdapterCaculateActivity.this.getResources().getColor(R.color.ui_gray_background_color));
            onEditStarted();
        } else {
            recordCountView.setVisibility(View.VISIBLE);
            recordCountView.setText(String.format(getResources().getString(R.string.SurfaceManagerNumsRecordTip), getItemCount()));
            removeBar.setVisibility(View.GONE);
            selectAllCheckBox.setVisibility(View.GONE);
            pageIndexView.setVisibility(View.GONE);
            findViewById(R.id.barCaculate).setVisibility(View.VISIBLE);
            findViewById(R.id.barSave).setVisibility(View.VISIBLE);
            findViewById(R.id.barSurface).setBackgroundColor(CustomListviewAdapterCaculateActivity.this.getResources().getColor(R.color.white_alpha));
            if (getItemCount() == 0) {
                editButton.setVisibility(View.INVISIBLE);
            } else {
                editButton.setVisibility(View.VISIBLE);
            }
            addImage.setVisibility(View.VISIBLE);
            onEditEnded();
        }
    }

    /**
     * These empty hooks are for subclasses to react to entering or leaving edit mode.
     */
    protected void onEditStarted() {
    }

    protected void onEditEnded() {
    }

    /**
     * Empty hooks for the add, save and calculate buttons; subclasses override them.
     */
    protected void onAddClicked() {
    }

    protected void onSave() {
    }

    protected void onCalculate() {
    }

    /**
     * The edit button toggles the mode. setEditModel updates the flags and button text, and
     * setEditBarsVisible switches the bars.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.barRemove) {
            confirmRemove();
        } else if (v.getId() == R.id.textViewEdit) {
            if (editMode == 0) {
                setEditModel(1);
                setEditBarsVisible(true);
            } else if (editMode == 1) {
                setEditModel(0);
                setEditBarsVisible(false);
            }
        } else if (v.getId() == R.id.barCaculate) {
            onCalculate();
        } else if (v.getId() == R.id.barSave) {
            onSave();
        } else if (v.getId() == R.id.imageViewAdd) {
            onAddClicked();
        }
    }

    /**
     * Splits on commas and turns each literal "null" field into an empty string; null input
     * returns null. For example, "1,null,3" gives ["1", "", "3"]. String.split drops trailing
     * empty fields, so "a,," gives ["a"].
     */
    @Override
    protected String[] splitToArray(String string) {
        if (string == null) {
            return null;
        }

        String[] array = string.split(",");

        for (int i = 0; i < array.length; i++) {
            if (array[i].equals("null")) {
                array[i] = "";
            }
        }
        return array;
    }

    /**
     * Per-row state: visible controls whether the row checkbox is shown, and checked marks the row
     * for removal.
     */
    protected class ListItem {
        public boolean visible = false;
        public boolean checked = false;
    }

    public abstract void onItemPicked();

    /**
     * The row count comes from getItemCount and the row views from createItemView. The adapter is
     * also the checked-change listener for every row checkbox.
     */
    protected class ItemAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
        private Context context;
        private LayoutInflater inflater;

        public ItemAdapter(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return CustomListviewAdapterCaculateActivity.this.getItemCount();
        }

        /**
         * Rows are identified only by position: getItem returns the position and every id is 0.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * After the subclass builds the row, its checkbox is bound to the flag at the same
         * position and tagged with that position, which the listener reads back. The listener is
         * attached before setChecked, so setChecked on a recycled view that changes state fires
         * onCheckedChanged. That call writes the same value back and recounts. If the flag list is
         * still empty, the view is returned unbound. Otherwise the list must hold at least
         * position + 1 entries, which holds while getItemCount is unchanged since the last
         * refresh.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = CustomListviewAdapterCaculateActivity.this.createItemView(position, convertView, parent, inflater);
            if (view != null) {
                CheckBox checkBox = CustomListviewAdapterCaculateActivity.this.findItemCheckBox(view);
                if (CustomListviewAdapterCaculateActivity.this.getItems().size() == 0) {
                    return view;
                } else {
                    ListItem item = CustomListviewAdapterCaculateActivity.this.getItems().get(position);
                    if (item != null && checkBox != null) {
                        checkBox.setTag(Integer.valueOf(position));
                        checkBox.setOnCheckedChangeListener(this);
                        checkBox.setVisibility(item.visible ? View.VISIBLE : View.GONE);
                        checkBox.setChecked(item.checked);
                    }
                }
            }
            return view;
        }

        /**
         * Writes the row's flag, recounts all checked flags and updates hasSelection, the menu,
         * the header and checkedCount. It then syncs the select-all box. With 5 rows and all 5
         * checked, the box is checked. Unchecking one gives 4 < 5, so the box is unchecked.
         * checkedCount must be set before setChecked, so the select-all listener sees 4 and leaves
         * the other rows checked.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Integer index = (Integer) buttonView.getTag();
            CustomListviewAdapterCaculateActivity.this.getItems().get(index).checked = isChecked;
            int count = 0;
            for (ListItem item : CustomListviewAdapterCaculateActivity.this.getItems()) {
                if (item.checked) {
                    ++count;
                }
            }

            if (count > 0) {
                hasSelection = true;
            } else {
                hasSelection = false;
            }

            CustomListviewAdapterCaculateActivity.this.invalidateOptionsMenu();
            String showString = String.format(CustomListviewAdapterCaculateActivity.this.getResources().getString(R.string.LayerManagerMenuTitleFormate), count);
            pageIndexView.setText(showString);

            checkedCount = count;
            if (count == getItemCount()) {
                selectAllCheckBox.setChecked(true);
            } else if (count < getItemCount()) {
                selectAllCheckBox.setChecked(false);
            }
        }
    }

    /**
     * In edit mode this leaves edit mode instead of closing, so a second call closes the activity.
     */
    @Override
    public void finish() {
        if (editMode != 0) {
            setEditModel(0);
            setEditBarsVisible(false);
        } else {
            super.finish();
        }

    }

    /**
     * In edit mode a tap toggles the row's flag and mirrors it onto the checkbox, whose listener
     * then updates the counts. In browse mode the position is stored and the subclass is notified.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (editMode != 0) {
            CheckBox checkBox = findItemCheckBox(view);
            ListItem item = getItems().get(position);
            if (item == null) {
                return;
            }
            item.checked = !item.checked;
            if (checkBox != null) {
                checkBox.setChecked(item.checked);
            }
            return;
        }

        selectedPosition = position;
        onItemPicked();
    }

    /**
     * Returns true to consume the press. setEditModel does nothing if already in mode 1, but the
     * edit bars are still reset.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        setEditModel(1);
        setEditBarsVisible(true);
        return true;
    }

    /**
     * The up button goes through finish(), so in edit mode it first leaves edit mode.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The tip strings are read before super.onCreate. The action bar's up button is enabled, and
     * the content view must be set before initViews looks up its views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        noDataTips = getResources().getString(R.string.NowOperationDenyForNoData);
        removeTip = getResources().getString(R.string.CustomRemoveTipContent);

        super.onCreate(savedInstanceState);
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        setContentView(layoutRes);
        initViews();
    }

    /**
     * A LayoutInflater accepts a factory only once, so one is installed only when none is set. The
     * factory recolors, resizes and resets the typeface of the two internal menu item view classes
     * it matches by name. For any other name it returns null, which leaves default inflation in
     * place. If creating the view fails, it logs and returns null. Returning true lets the menu be
     * shown.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Styles the text of the action bar menu items
        LayoutInflater.Factory factory = new LayoutInflater.Factory() {
            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")
                        || name.equalsIgnoreCase("com.android.internal.view.menu.ActionMenuItemView")) {
                    LayoutInflater inflater = getLayoutInflater();
                    try {
                        final View view = inflater.createView(name, null, attrs);
                        if (view instanceof TextView) {
                            final TextView tv = ((TextView) view);
                            tv.setTextColor(getResources().getColor(R.color.action_bar_menu_text_color));
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.menu_text_size));
                            tv.setTypeface(Typeface.DEFAULT);
                        }
                        return view;
                    } catch (InflateException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    return null;
                } else {
                    return null;
                }
            }
        };
        if (getLayoutInflater().getFactory() == null) {
            getLayoutInflater().setFactory(factory);
        }
        return true;
    }

    /**
     * Checking the box marks every flag, sets checkedCount to the flag count and updates the
     * header. Unchecking clears every flag only when checkedCount equals the row count or is 0,
     * which is the user directly unchecking after a full selection. When the row listener unchecks
     * the box, for example with 4 of 5 rows checked, checkedCount is neither value, so the rows
     * keep their flags.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.checkBoxAll) {
            if (isChecked) {

                LinkedList<ListItem> items = getItems();
                for (ListItem item : items) {
                    item.checked = true;
                }
                checkedCount = items.size();
                hasSelection = checkedCount > 0;
                invalidateOptionsMenu();
                pageIndexView.setText(String.format(getResources().getString(R.string.LayerManagerMenuTitleFormate), checkedCount));
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                return;
            }

            if ((!isChecked && checkedCount == getItemCount()) ||
                    (!isChecked && checkedCount == 0)) {

                LinkedList<ListItem> items = getItems();
                for (ListItem item : items) {
                    item.checked = false;
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            }
        }
    }

    /**
     * After a configuration change, the language and keep-screen-on settings are reapplied from
     * BasicConfig.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        ControlDataSourceGlobalUtil.setLanguage(this, BasicConfig.getInstance(this).getLanguageMode());
        ControlDataSourceGlobalUtil.setKeepScreenOn(this, BasicConfig.getInstance(this).isKeepScreenOn());
    }
}
