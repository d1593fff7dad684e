/*
 * Lets the user pick a shape layer and lists statistics for the current polygon feature over it.
 * Layer names are gathered once in onCreate. Tapping the layer label opens a
 * StatistSelectPopWindow, which reads the names and the current index from this activity through
 * SelectListener. A choice stores the index, shows the name and runs the query through
 * LayerManager.queryLayerFeatures, and each returned row becomes one formatted line in the result
 * ListView.
 */
package com.garnovex.tools;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovex.areajoin.SummaryTable;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.draw.DrawObject;
import com.garnovex.draw.DrawPolygon;
import com.garnovex.draw.LayerManager;
import com.garnovex.project.FeatureEditor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Statistics analysis, the tools popup's entry: the selected polygon feature is laid over a shape
 * layer chosen from the list, and the overlapping features are summed per value of the layer's
 * first field (name, count, area, percent of the polygon), with the total last.
 */
public class StatisticsAnalysisActivity extends CustomActivity implements StatistSelectPopWindow.SelectListener, View.OnClickListener {
    private TextView layerView;
    private ListView resultList;
    /**
     * getItems hands the popup this list itself, not a copy.
     */
    private final ArrayList<String> layerNames = new ArrayList<String>();
    /**
     * The value -1 means no layer has been chosen yet. It is what the popup receives as the
     * current index until the first selection.
     */
    private int selectedLayer = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_statist_analysis);
        getActionBar().setTitle(R.string.StatistAnalysisTitle);
        layerView = (TextView) findViewById(R.id.textViewStatistLayer);
        resultList = (ListView) findViewById(R.id.listViewStatistResult);
        layerView.setOnClickListener(this);
        // Layers added after creation do not appear until the activity is created again.
        layerNames.addAll(LayerManager.getInstance().collectShapeLayerNames());
    }

    @Override
    public void onClick(View view) {
        // A new popup is built on every tap, each bound to this listener.
        StatistSelectPopWindow popup = new StatistSelectPopWindow(this);
        popup.setListener(this);
        popup.showAsDropDown(layerView);
    }

    @Override
    public ArrayList<String> getItems() {
        return layerNames;
    }

    @Override
    public int getSelectedIndex() {
        return selectedLayer;
    }

    @Override
    public void onItemSelected(int position, ArrayList<String> items) {
        selectedLayer = position;
        layerView.setText(items.get(position));
        showRows(items.get(position));
    }

    private void showRows(String layerName) {
        FeatureEditor editor = FeatureEditor.getInstance();
        // The feature is the one FeatureEditor marks as current in its current layer.
        DrawObject feature = editor.getFeature(editor.getCurrentLayer(), editor.getCurrentFeature());
        List<String> lines = new ArrayList<String>();
        // Both a null feature and a non-polygon fail instanceof, so neither is queried. The toast
        // also shows when the query itself returns null.
        List<SummaryTable.SummaryRow> rows = feature instanceof DrawPolygon
                ? LayerManager.getInstance().queryLayerFeatures(layerName, (DrawPolygon) feature, 0) : null;
        if (rows == null) {
            showToast(getString(R.string.StatistAnalysisNoPolygon));
        } else {
            for (SummaryTable.SummaryRow row : rows) {
                // For example, the row name "A", count 2, sum 200 and percent 0.04 becomes "A  2
                // 200.00  0.0%". Percents under 0.05 therefore show as 0.0.
                lines.add(String.format(Locale.ENGLISH, "%s  %d  %.2f  %.1f%%", row.name, row.count, row.sum, row.percent));
            }
        }
        // An adapter is set even when lines is empty, so rows from an earlier layer are cleared.
        resultList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines));
    }
}
