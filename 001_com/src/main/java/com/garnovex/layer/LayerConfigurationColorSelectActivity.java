/*
 * Presents a pick-one list of the text-symbol colours held by SymbolManager and returns the chosen
 * row index to the caller. The starting selection comes from the launching intent. The adapter's
 * rows read the shared selectedIndex field to decide which check box is ticked. Tapping a row or
 * ticking a box sets selectedIndex, puts it in the result under colorSelectIndexKey with
 * RESULT_OK, and closes the screen with a slide animation.
 */
package com.garnovex.layer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomLayerSymbolView;
import com.garnovex.draw.SymbolManager;

//选择图层颜色 Activity
public class LayerConfigurationColorSelectActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Bound once in onCreate; the inner adapter's onClick refreshes the list through this field
     * rather than through itself.
     */
    private ColorItemAdapter adapter;
    private ListView listView;

    /**
     * Row index of the chosen colour, shared with the adapter; -1 means no row, so every box
     * starts unticked.
     */
    private int selectedIndex = -1;

    @Override
    public void finish() {
        super.finish();
        // Runs on every close, including the ones that follow a selection, so each exit uses the
        // same slide animation.
        overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
    }

    /**
     * Required by the implemented interface; row taps are handled by the adapter's onClick
     * instead.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_items_select_one_template_0);

        listView = (ListView)findViewById(R.id.listViewTemplateSelectItems);
        adapter = new ColorItemAdapter(listView.getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Runs after the adapter is attached; if the intent has extras but no colour key,
        // Bundle.getInt yields 0, so the first row shows as ticked.
        readSelectionFromIntent();

        showTitle();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position becomes the result index directly, since rows and symbol indices
        // line up one to one.
        selectedIndex = position;
        adapter.notifyDataSetChanged();

        Intent data = new Intent();
        data.putExtra(ControlDataSourceGlobalUtil.colorSelectIndexKey, selectedIndex);
        this.setResult(RESULT_OK, data);

        finish();
    }

    private class ColorItemAdapter extends BaseAdapter  implements  View.OnClickListener, CheckBox.OnCheckedChangeListener {

        private Context context;
        private LayoutInflater inflater;

        public ColorItemAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater)this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // One row per text symbol in SymbolManager, and the row position is also the symbol
            // index used in getView.
            return SymbolManager.getInstance().getTextCount();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                convertView = inflater.inflate(R.layout.layout_custom_view_selector_item, null);
            }

            // The position tag lets onClick recover which row was tapped from a recycled view;
            // because each row view has its own click listener, row taps reach the adapter's
            // onClick.
            convertView.setTag(position);
            convertView.setOnClickListener(this);

            CheckBox checkView  = (CheckBox)convertView.findViewById(R.id.checkTemplateIsSelected);
            if (checkView != null)
            {
                // The listener is detached before setChecked so binding a recycled box does not
                // fire onCheckedChanged, which reads the position from the tag.
                checkView.setTag(position);
                checkView.setOnCheckedChangeListener(null);
                checkView.setChecked(selectedIndex == position);
                checkView.setOnCheckedChangeListener(this);
            }

            CustomLayerSymbolView symbolView = (CustomLayerSymbolView)convertView.findViewById(R.id.customLayerView);
            if (symbolView != null) {
                symbolView.setColor(SymbolManager.getInstance().getTextSymbol(position).color);
                // Every row is drawn with the same symbol type; only the colour taken from the
                // text symbol at that position changes.
                symbolView.setSymbolType(2);
            }
            return convertView;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            CheckBox checkView = (CheckBox) buttonView;
            if (checkView == null) return;

            int index = (Integer)checkView.getTag();

            boolean isNeedNotify = true;

            // Ticking a row other than the current choice ends the screen with that index, e.g.
            // with selectedIndex 2, ticking row 5 sets the result to 5 and calls finish.
            if (isChecked) {
                if (index != selectedIndex) {

                    selectedIndex = index;

                    Intent data = new Intent();
                    data.putExtra(ControlDataSourceGlobalUtil.colorSelectIndexKey, selectedIndex);
                    LayerConfigurationColorSelectActivity.this.setResult(RESULT_OK, data);

                    finish();
                }
            }

            if (checkView != null) {
                // Re-syncs the box with selectedIndex, so unticking the current choice ticks it
                // again: with selectedIndex 3, unticking row 3 calls setChecked(true). The nested
                // callback this fires sees index equal to selectedIndex, so it does not finish.
                checkView.setChecked(selectedIndex == index);
            }

            if (isNeedNotify) {
                notifyDataSetChanged();
            }
        }

        @Override
        public void onClick(View v) {

            // Same result path as onItemClick, with the index taken from the row's tag instead of
            // a position argument.
            selectedIndex = (Integer)v.getTag();
            adapter.notifyDataSetChanged();

            Intent data = new Intent();
            data.putExtra(ControlDataSourceGlobalUtil.colorSelectIndexKey, selectedIndex);
            LayerConfigurationColorSelectActivity.this.setResult(RESULT_OK, data);

            finish();
        }
    }

    //----------------------------------------------------------------------------------------
    private void readSelectionFromIntent() {
        Intent intent = getIntent();
        if (intent == null)  return;

        Bundle bundle = intent.getExtras();
        if (bundle == null)  return;

        // Replaces the -1 default only when the intent carries extras.
        selectedIndex = bundle.getInt(ControlDataSourceGlobalUtil.colorSelectIndexKey);
    }

    //设置标题信息
    private void showTitle(){
        TextView textViewTemplateTitle = (TextView)findViewById(R.id.textViewSelectTemplateTitle);
        if(textViewTemplateTitle != null){
            Resources resources = this.getResources();
            textViewTemplateTitle.setText(resources.getString(R.string.layer_configuration_label_color));
        }
    }
}
