/*
 * Shows a list of the polyline symbols held by the shared SymbolManager, one row per symbol with
 * its label and a drawn preview. onCreate asks for the fragment to be retained, and onCreateView
 * inflates the library layout and hands it to initList, which builds the adapter and attaches it
 * to the list. The adapter keeps no copy of the symbols: it reads the count and each symbol
 * through getSymbolCount and getSymbol, keyed by the symbolType field, so every redraw reflects
 * the manager's current contents.
 */
package com.garnovex.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomSymbolViewDelegate;
import com.garnovex.customwidget.SavedStateFragment;
import com.garnovex.draw.LineStyle;
import com.garnovex.draw.SymbolManager;

public class SettingItemPageSymbolLibratyLineFragment extends SavedStateFragment implements View.OnClickListener{

    private enum symbol_type {
        type_point,
        type_line,
        type_polygon
    }

    /**
     * Selects the category that both adapter lookups read; it starts as the line type and initList
     * sets it to line again.
     */
    private symbol_type symbolType = symbol_type.type_line;

    private LineSymbolAdapter symbolAdapter = null;

    public SettingItemPageSymbolLibratyLineFragment()
    {

    }

    /**
     * Maps the category to the matching SymbolManager count; only a null type reaches the final
     * return, which gives an empty list.
     */
    private int getSymbolCount(symbol_type type)
    {
        if(type == symbol_type.type_point)
            return SymbolManager.getInstance().getPointCount();
        else if(type == symbol_type.type_line)
            return SymbolManager.getInstance().getPolylineCount();
        else if(type == symbol_type.type_polygon)
            return SymbolManager.getInstance().getPolygonCount();

        return 0;
    }

    /**
     * The index goes straight to the manager, so it must lie in 0 to getSymbolCount(type) minus 1,
     * which the adapter's positions satisfy; a null type returns null.
     */
    private LineStyle getSymbol(symbol_type type, int i)
    {
        if(type == symbol_type.type_point)
            return SymbolManager.getInstance().getPointSymbol(i);
        else if(type == symbol_type.type_line)
            return SymbolManager.getInstance().getPolylineSymbol(i);
        else if(type == symbol_type.type_polygon)
            return SymbolManager.getInstance().getPolygonSymbol(i);

        return null;
    }

    /**
     * Runs on every onCreateView, so each rebuilt view gets a fresh adapter, even though the
     * retained fragment keeps its fields.
     */
    private void initList(View rootView) {
        ListView listViewSymbol = (ListView) rootView
                .findViewById(R.id.listViewSymbolLibrary);

        symbolAdapter = new LineSymbolAdapter(
                listViewSymbol.getContext());

        if (listViewSymbol != null) {
            listViewSymbol.setAdapter(symbolAdapter);
        }

        // The type is set before notifyDataSetChanged so the list asks getCount again using the
        // line category.
        symbolType = symbol_type.type_line;
        symbolAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance and its fields survive activity recreation, but onCreateView and initList
        // still run again for the new view.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.layout_setting_symbol_library,
                container, false);

        initList( rootView );

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Holds no data of its own: a position is an index into the manager's list for the current
     * category, and getItem and getItemId both return the position itself.
     */
    private class LineSymbolAdapter extends BaseAdapter implements View.OnClickListener {

        private Context context;
        private LayoutInflater inflater;

        public LineSymbolAdapter(Context context) {

            this.context = context;
            inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }


        @Override
        public int getCount() {
            return getSymbolCount(symbolType);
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
            // The ListView passes recycled rows back in, so the layout is inflated only when none
            // is offered, and every field below is rewritten on each call.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.layout_setting_symbol_library_item, null);
            }


            TextView textViewSymbol = (TextView) convertView
                    .findViewById(R.id.textViewInfo);

            if (textViewSymbol != null) {
                // The tag is overwritten on every bind, so on a recycled row it always matches the
                // position now shown.
                textViewSymbol.setTag(position);
                textViewSymbol.setText(getSymbol(symbolType, position).label);
            }

            // 设置符号
            CustomSymbolViewDelegate symbolView = (CustomSymbolViewDelegate) convertView
                    .findViewById(R.id.customSymbolViewDelegate);
            if (symbolView != null) {
                // For this fragment the ordinal is 1, telling the preview view that a line symbol
                // is being drawn.
                symbolView.setSymbol(getSymbol(symbolType, position), symbolType.ordinal());
            }

            return convertView;
        }

        @Override
        public void onClick(View v) {
        }
    }
}
