/*
 * Shows one detail line read-only. The index passed under detailLineKey selects a line from
 * DetailLineManager's list. Its name becomes the title and the header, and each of its points
 * becomes one formatted row in a simple list.
 */
package com.garnovex.surface;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.bean.DetailLine;
import com.garnovex.bean.DetailLinePoint;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.project.DetailLineManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One detail line of the detail line manager: its name and code, and its points with name, code
 * and grid coordinates. The line is given by its index in DetailLineManager's list.
 */
public class DetailLineItemInfoActivity extends CustomActivity {
    /**
     * Intent extra key holding the line's index in DetailLineManager.getInstance().getLines().
     */
    public static final String detailLineKey = "DetailLineIndex";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_detail_line_item_info);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing extra gives -1, which the range check below turns into an immediate finish.
        int index = getIntent().getIntExtra(detailLineKey, -1);
        ArrayList<DetailLine> lines = DetailLineManager.getInstance().getLines();
        if (index < 0 || index >= lines.size()) {
            finish();
            return;
        }
        DetailLine line = lines.get(index);
        getActionBar().setTitle(line.getLineName());
        ((TextView) findViewById(R.id.textViewDetailLineName)).setText(line.getLineName());
        ((TextView) findViewById(R.id.textViewDetailLineCode)).setText(line.getLineCode());

        ArrayList<String> rows = new ArrayList<>();
        for (DetailLinePoint p : line.getPoints()) {
            // Coordinates are shown to three decimals; a point P1 with code TREE at north 100
            // gives a row starting P1  TREE  N 100.000.
            rows.add(String.format(Locale.ENGLISH, "%s  %s  N %.3f  E %.3f  H %.3f",
                    p.getPointName(), p.getPointCode(), p.getNorth(), p.getEast(), p.getHigh()));
        }
        ((ListView) findViewById(R.id.listViewDetailLinePoints))
                .setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
