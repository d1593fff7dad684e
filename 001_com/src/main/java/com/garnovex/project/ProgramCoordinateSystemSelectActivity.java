/*
 * Lets the user pick a coordinate system by name from the list in the shared app store, returns
 * the chosen name and index to the caller as the activity result, and closes. The first highlight
 * comes from the "CoordinateSystemIndex" extra. The add button opens the add/modify page. The
 * activity is registered with the store from onCreate to onDestroy, and in onFinished it rebuilds
 * the list and, if any names exist, returns the last one as the selection.
 */
package com.garnovex.project;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.garnovex.basiccommon.AppDataHolder;
import com.garnovex.basiccommon.Callback2;
import com.garnovex.basiccommon.DetailLineStore;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.coordtransform.CoordSystemConfig;
import com.garnovex.setting.SettingItemPageCoordinateSystemActivity;
import com.garnovex.setting.SettingItemPageCoordinateSystemAddModifyActivity;

import java.util.LinkedList;
import java.util.List;

public class ProgramCoordinateSystemSelectActivity extends Activity implements  View.OnClickListener, Callback2 {
    @Override
    public void onFinished(){
        // The list is cleared and refilled from the store instead of being diffed, so the rows
        // follow the store's current order.
        adapter.getItems().clear();
        DetailLineStore store = AppDataHolder.getInstance().getStore();
        List<String> nameList = store.getStringList();
        for (String name : nameList) {
            adapter.getItems().addLast( name);
        }
        // 有新增坐标系时选中最后一项并返回
        if(store.getStringList().size()>0)
        {
            // With three names, selectedIndex becomes 2 and that name is returned;
            // notifyDataSetChanged below still runs after finish().
            selectedIndex=store.getStringList().size()-1;

            {
                Intent intent = new Intent();
                intent.putExtra("CoordinateSystemSelected", adapter.getItems().get(selectedIndex));
                intent.putExtra("CoordinateSystemIndex", selectedIndex);
                setResult(RESULT_OK, intent);
                finish();
            }

        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        CoordSystemConfig cfg = new CoordSystemConfig();
        // Called with an empty name on a fresh config's parameter object before the add/modify
        // page opens.
        SettingItemPageCoordinateSystemActivity.loadCoordinateSystem("", cfg.getCoordinateSystemParameter());
        Intent showPropertiesPage = new Intent(this, SettingItemPageCoordinateSystemAddModifyActivity.class);
        Bundle extras = new Bundle();
        extras.putBoolean("ShowApplyToProjecte",false);
        showPropertiesPage.putExtras(extras);
        startActivity(showPropertiesPage);
        overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
    }

    /**
     * Adapter over the name list; each row is a checked view tagged with its position, and tapping
     * a row or checking its box ends the activity with that row as the result.
     */
    private class CoordinateSystemAdapter extends BaseAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        private LayoutInflater inflater;
        private Context context;
        private LinkedList<String> items = null;

        public CoordinateSystemAdapter(Context context) {
            super();

            this.context = context;
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * The list is created lazily, so getCount reports 0 until the first call here.
         */
        public LinkedList<String> getItems() {
            if (null == items)
                items = new LinkedList<String>();
            return items;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the name; callers that need the name read getItems().
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and the position tag, click listener, text and check state
            // are set again on every call so a reused view never shows its old row.
            if (null == convertView)
                convertView = this.inflater.inflate(R.layout.custom_select_dialog_singlechoice, null);
            convertView.setTag(position);
            convertView.setOnClickListener(this);

            // The inflated layout's root must be a CheckedTextView, or this cast throws
            // ClassCastException.
            CheckedTextView name = (CheckedTextView) convertView;
            if (null != name) {
                name.setText(items.get(position));
                name.setTag(Integer.valueOf(position));
                name.setChecked(selectedIndex == position);
            }

            return convertView;
        }


        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            CheckBox checkBox = (CheckBox) buttonView;
            if (null == checkBox) {
                return;
            }

            // Uses the position tag; only a check on a row other than the current selection
            // returns a result, and re-checking the selected row just refreshes its state.
            int position = (int) checkBox.getTag();

            if (isChecked && position != selectedIndex) {
                selectedIndex = position;

                Intent intent = new Intent();
                intent.putExtra("CoordinateSystemSelected", adapter.getItems().get(position));
                intent.putExtra("CoordinateSystemIndex", position);
                setResult(RESULT_OK, intent);
                finish();
            }

            if (checkBox != null) {
                checkBox.setChecked(selectedIndex == position);
            }

            notifyDataSetChanged();
        }

        @Override
        public void onClick(View v) {
            // The tag is set by getView, so the clicked view must be a row built there.
            final int position = (int) v.getTag();

            // Rows with no such checkbox go straight to recording the selection.
            CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkTemplateIsSelected);
            if (checkBox != null) {
                checkBox.setChecked(true);
            }

            selectedIndex = position;
            adapter.notifyDataSetChanged();

            // The result uses the same two keys as onCheckedChanged and onFinished: the name and
            // its position.
            Intent intent = new Intent();
            intent.putExtra("CoordinateSystemSelected", adapter.getItems().get(position));
            intent.putExtra("CoordinateSystemIndex", position);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private ListView listView;
    private CoordinateSystemAdapter adapter;
    private int selectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        setContentView(R.layout.layout_program_coordinate_system_select);
        listView = (ListView) findViewById(R.id.listViewSelectItems);
        adapter = new CoordinateSystemAdapter(listView.getContext());
		
        Bundle extras = getIntent().getExtras();
        // getExtras() must not be null; a missing key reads as 0, which highlights the first row.
        selectedIndex = extras.getInt("CoordinateSystemIndex");

        DetailLineStore store = AppDataHolder.getInstance().getStore();
        List<String> nameList = store.getStringList();
        for (String name : nameList) {
            adapter.getItems().addLast( name);
        }

        listView.setAdapter(adapter);

        View addButton = findViewById(R.id.buttonAdd);
        if (null != addButton)
            addButton.setOnClickListener(this);

        // Registers this activity with the store; onDestroy removes it again.
        AppDataHolder.getInstance().getStore().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the store stops holding this activity once it
        // is destroyed.
        AppDataHolder.getInstance().getStore().removeListener(this);
    }
}
