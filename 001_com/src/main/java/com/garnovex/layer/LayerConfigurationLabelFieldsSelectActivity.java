/*
 * Shows a pick-one screen in the shared list template whose adapter always reports zero rows, so
 * the list stays empty. An item click would only close the screen without setting a result, which
 * leaves the caller with the default cancelled result.
 */
package com.garnovex.layer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garnovex.basicsouthgnssactivity.R;

public class LayerConfigurationLabelFieldsSelectActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private LabelFieldsAdapter adapter;
    private ListView listView;

    /**
     * Starts at -1 and is neither read nor written anywhere else in this class.
     */
    private int selectedIndex = -1;

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_items_select_one_template_0);

        listView = (ListView)findViewById(R.id.listViewTemplateSelectItems);
        // The adapter takes the list's context only to obtain its layout inflater.
        adapter = new LabelFieldsAdapter(listView.getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No setResult call precedes finish, so the caller receives RESULT_CANCELED with no data.
        finish();
    }

    private class LabelFieldsAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        public LabelFieldsAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater)this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // With a count of zero the ListView has no rows to request, so getView is not called.
            return 0;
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
                convertView = inflater.inflate(R.layout.layout_selector_item, null);
            }
            // The cast requires the root of layout_selector_item to be a LinearLayout, otherwise
            // it throws ClassCastException.
            LinearLayout mLayout = (LinearLayout)convertView;

            return mLayout;
        }
    }

}
