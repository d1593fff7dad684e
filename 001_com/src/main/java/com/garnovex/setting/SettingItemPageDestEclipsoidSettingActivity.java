/*
 * Lists the converter's built-in ellipsoids by asking getEllipsoidInfo for index 0, 1, 2 and so on
 * until it returns false, and checks the row whose name matches the caller's. The ellipsoids and
 * the adapter's names fill in the same order, so a tapped position indexes both. A tap returns at
 * once, with no confirm step.
 */
package com.garnovex.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.coordtransform.CoordConverter;
import com.garnovex.coordtransform.EllipsoidInfo;
import com.garnovex.customwidget.CustomActivity;

import java.util.ArrayList;

/**
 * The target ellipsoid of a coordinate system: the built-in ellipsoids, the one named in
 * "CoordinateSystemDestEclipsoidSelected" checked. A tap answers RESULT_OK with its name,
 * semi-major axis and inverse flattening under the same three extras the caller sent.
 */
public class SettingItemPageDestEclipsoidSettingActivity extends CustomActivity implements AdapterView.OnItemClickListener {
    /**
     * Parallel to the list rows: row i of the ListView is ellipsoids.get(i).
     */
    private final ArrayList<EllipsoidInfo> ellipsoids = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CoordConverter converter = new CoordConverter();
        ArrayList<String> names = new ArrayList<>();
        // The requested index is the current list size, so each success moves on to the next
        // index. A fresh EllipsoidInfo for each pass keeps the entries from sharing one object.
        for (EllipsoidInfo info = new EllipsoidInfo(); converter.getEllipsoidInfo(ellipsoids.size(), info); info = new EllipsoidInfo()) {
            ellipsoids.add(info);
            names.add(info.getName());
        }
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        list.setOnItemClickListener(this);
        String selected = getIntent().getStringExtra("CoordinateSystemDestEclipsoidSelected");
        // A missing extra or an unknown name gives indexOf -1, so no row is checked.
        if (names.indexOf(selected) >= 0) {
            list.setItemChecked(names.indexOf(selected), true);
        }
        setContentView(list);
        if (getActionBar() != null) {
            getActionBar().setTitle(R.string.setting_coordinate_system_add_dest_ellipsoid);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes ellipsoids directly, since the adapter adds no header rows.
        EllipsoidInfo info = ellipsoids.get(position);
        Intent intent = new Intent();
        intent.putExtra("CoordinateSystemDestEclipsoidSelected", info.getName());
        intent.putExtra("CoordinateSystemDestEllipsoidMajor", info.getSemiMajor());
        intent.putExtra("CoordinateSystemDestEllipsoidOblateness", info.getInvFlattening());
        setResult(RESULT_OK, intent);
        finish();
    }
}
