/*
 * Builds the screen that lists the calculation tools and opens the one tapped. onCreate turns each
 * title resource into text and shows the titles in a simple one-line ListView. onItemClick takes
 * the class name at the same index in a second array, qualifies it with this class's package and
 * starts that activity with a slide-left transition. The two arrays are parallel: they must keep
 * the same length and order, or a row opens the wrong tool.
 */
package com.garnovex.toolcalculate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomActivity;

import java.util.ArrayList;

/**
 * The calculation tools, opened from the Settings row LayoutToolCalculate: a list of the
 * calculators; a tap opens one (by name, so that each tool joins the list as it is built).
 */
public class ToolCalculateSeclectManageActivity extends CustomActivity implements AdapterView.OnItemClickListener {

    /**
     * Row i shows TITLES[i] and opens TOOLS[i]. Inserting a tool means adding it at the same index
     * in both arrays.
     */
    private static final int[] TITLES = {R.string.CoordinateTransformTitle, R.string.ToolCalculateFour,
            R.string.ToolCalculateSeven, R.string.ToolCalculateAngleMatrixingTitle,
            R.string.ToolCalculateDistanceMatrixingTitle, R.string.ToolCalculateAreaTitle,
            R.string.ToolCalculateAverageCaculateTitle, R.string.ToolCalculateCoordinateDirectTitle,
            R.string.ToolCalculateCoordinateInverseTitle, R.string.ToolCalculateEquiDistanceTitle,
            R.string.ToolCalculateIntersectionAngleTitle, R.string.ToolCalculateTriangleCalculateTitle};

    /**
     * These are simple class names, resolved only when a row is tapped, so the compiler never
     * checks them against real classes. A name that names no declared activity fails only on that
     * tap.
     */
    private static final String[] TOOLS = {"ToolCalculateCoordinateTransformActivity",
            "ToolCalculateFourParameterCalculateActivity", "ToolCalculateSevenParameterCalculateActivity",
            "ToolCalculateAngleMatrixingActivity", "ToolCalculateDistanceMatrixingActivity",
            "ToolCalculateAreaCalculateActivity", "ToolCalculateAverageCalculateActivity",
            "ToolCalculateCoordinateDirectCalculateActivity", "ToolCalculateCoordinateInverseCalculateActivity",
            "ToolCalculateEquiDistanceActivity", "ToolCalculateIntersectionAngleCalculateActivity",
            "ToolCalculateTriangleCalculateActivity"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tool_calculate_seclect_manage);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.ToolCalculateSeclectManageTitle);
        // The titles are read once, in the locale current at creation.
        ArrayList<String> names = new ArrayList<>();
        for (int title : TITLES) {
            names.add(getString(title));
        }
        ListView listView = (ListView) findViewById(R.id.listViewToolCalculate);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // For example, position 1 gives
        // "com.garnovex.toolcalculate.ToolCalculateFourParameterCalculateActivity", since the
        // package comes from this class.
        intent.setClassName(this, getClass().getPackage().getName() + "." + TOOLS[position]);
        startActivity(intent);
        // This is called right after startActivity so the platform applies it to the transition
        // into the tool.
        overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
    }
}
