/*
 * Presents the symbols of one symbol library as a pick-one list and returns the chosen symbol
 * index. The library number and the current symbol arrive in the launching intent. The adapter
 * reads both fields to size the list, to label and draw each row, and to mark the current row. A
 * row tap stores the position under symbolSelectIndexKey with RESULT_OK and closes the screen.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomSymbolViewDelegate;

//选择图层Symbol Activity
public class LayerConfigurationSymbolSelectActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private SymbolItemAdapter adapter;
    private ListView listView;

    /**
     * Library whose symbols are listed; passed to every ControlDataSourceGlobalUtil lookup and
     * left at -1 when the intent has no extras.
     */
    private int selectedLibrary = -1;
    /**
     * Row index of the chosen symbol within selectedLibrary; -1 marks no row, so no selection mark
     * is shown.
     */
    private int selectedSymbol = -1;

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_items_select_one_template_0);

        listView = (ListView)findViewById(R.id.listViewTemplateSelectItems);
        adapter = new SymbolItemAdapter(listView.getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // If extras exist but a key is missing, Bundle.getInt gives 0 for that field, so library 0
        // or row 0 is used.
        readSelectionFromIntent();

        showTitle();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the symbol index is returned; the library number is not put into the result.
        selectedSymbol = position;
        // Redraws the rows so the selection mark moves to the tapped row before the screen closes.
        adapter.notifyDataSetChanged();

        Intent data = new Intent();
        data.putExtra(ControlDataSourceGlobalUtil.symbolSelectIndexKey, selectedSymbol);

        this.setResult(RESULT_OK, data);

        finish();
    }

    private class SymbolItemAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        public SymbolItemAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater)this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The row count follows selectedLibrary, so it is only as current as that field at the
            // time the list asks.
            return ControlDataSourceGlobalUtil.getCountByType(selectedLibrary);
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
                convertView = inflater.inflate(R.layout.layout_setting_symbol_library_item, null);
            }

            int countByType = ControlDataSourceGlobalUtil.getCountByType(selectedLibrary);
            ImageView imageViewIsShowSelect = (ImageView)convertView.findViewById(R.id.imageViewIsShowSelect);
            if (imageViewIsShowSelect != null) {
                // INVISIBLE keeps the mark's space in the layout, so unmarked rows keep the same
                // alignment as the marked one.
                imageViewIsShowSelect.setVisibility(position == selectedSymbol ? View.VISIBLE : View.INVISIBLE);
            }

            TextView textViewInfo = (TextView)convertView.findViewById(R.id.textViewInfo);
            if (textViewInfo != null) {
                textViewInfo.setTag(position);
                // The row position is used directly as the item index within the selected library,
                // both for the label here and for the symbol below.
                textViewInfo.setText(ControlDataSourceGlobalUtil.getItemByType(selectedLibrary,position).label);
            }

            CustomSymbolViewDelegate symbolViewDelegate  = (CustomSymbolViewDelegate)convertView.findViewById(R.id.customSymbolViewDelegate);
            if (symbolViewDelegate != null) {
                symbolViewDelegate.setSymbol(ControlDataSourceGlobalUtil.getItemByType(selectedLibrary,position), selectedLibrary);
            }

            return convertView;
        }
    }


    //----------------------------------------------------------------------------------------
    private void readSelectionFromIntent() {
        Intent intent = getIntent();
        if (intent == null)  return;

        Bundle bundle = intent.getExtras();
        if (bundle == null)  return;

        selectedLibrary = bundle.getInt(ControlDataSourceGlobalUtil.symbolTypeKey);
        selectedSymbol = bundle.getInt(ControlDataSourceGlobalUtil.symbolSelectIndexKey);
    }

    //设置标题信息
    private void showTitle(){
        TextView textViewTemplateTitle = (TextView)findViewById(R.id.textViewSelectTemplateTitle);
        if(textViewTemplateTitle != null){
            Resources resources = this.getResources();
            textViewTemplateTitle.setText(resources.getString(R.string.titleProgramLayerSymbol));
        }
    }
}
