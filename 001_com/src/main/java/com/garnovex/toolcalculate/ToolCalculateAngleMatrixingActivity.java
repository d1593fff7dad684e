/*
 * Converts an angle typed in one of three units (radians, decimal degrees, or a
 * degree-minute-second string) into the other two and shows the results. The user picks the input
 * unit through a SelectDialog opened from the unit row. onListItemSelected stores that choice in
 * selectedUnit, clears old results and hides the result row of the chosen unit. The start button
 * runs calculate, which first reduces the input to decimal degrees and then formats all three
 * result rows from that one value. onCreate fills unitNames before initViews, because initViews
 * reads it for the unit label.
 */
package com.garnovex.toolcalculate;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.CustomEditTextForNumeral;
import com.garnovex.customwidget.SelectDialog;

import java.util.ArrayList;
import java.util.Locale;

public class ToolCalculateAngleMatrixingActivity extends CustomActivity implements View.OnClickListener, SelectDialog.ListDialogCallback {

    /**
     * Index into unitNames. The cases in calculate and onListItemSelected rely on the order set
     * in loadUnitNames.
     */
    private int selectedUnit = 0;

    /**
     * Labels for the three input units, filled by loadUnitNames and handed to SelectDialog as its
     * items, so the dialog's which index is the new selectedUnit.
     */
    private ArrayList<String> unitNames = new ArrayList<>();

    private CustomEditTextForNumeral unitValueEdit;

    private TextView degreeOfMinuteText;

    //设置显示的单位
    private void setUnitLayoutVisibility(boolean radian, boolean degree, boolean degreeOfMinute) {
        // Each flag shows or hides one result row; callers pass false for the row that matches the
        // input unit, so the input is not repeated as a result.
        findViewById(R.id.layoutRadian).setVisibility(radian ? View.VISIBLE : View.GONE);
        findViewById(R.id.layoutDegree).setVisibility(degree ? View.VISIBLE : View.GONE);
        findViewById(R.id.layoutDegreeOfNimute).setVisibility(degreeOfMinute ? View.VISIBLE : View.GONE);
    }

    private void loadUnitNames() {
        if (null != unitNames) {
            unitNames.clear();
            unitNames.add(getResources().getString(R.string.ToolCalculateAngleMatrixingRadian));
            unitNames.add(getResources().getString(R.string.ToolCalculateAngleMatrixingDegree));
            unitNames.add(getResources().getString(R.string.ToolCalculateAngleMatrixingDegreeOfNimute));
        }
    }

    /**
     * selectedUnit starts at 0, so the radian result row is hidden and the degree and DMS rows are
     * shown, the same as case 0 in onListItemSelected.
     */
    private void initViews() {
        //默认显示度
        setUnitLayoutVisibility(false, true, true);

        View buttonStartCalculate = (Button) findViewById(R.id.buttonAngleStartMatrixing);
        if (null != buttonStartCalculate) {
            buttonStartCalculate.setOnClickListener(this);
        }
        unitValueEdit = findViewById(R.id.editTextUnitValue);
        unitValueEdit.setNumeralText("");
        degreeOfMinuteText = findViewById(R.id.editTextDegreeOfNimute);

        View selectUnitLayout = findViewById(R.id.latoutSeclectUnit);

        if (null != selectUnitLayout) {
            selectUnitLayout.setOnClickListener(this);
        }
        // Guards the lookup so that an empty list or an out-of-range selectedUnit leaves the label
        // unchanged instead of throwing.
        if (unitNames.size() > 0) {
            if (selectedUnit < unitNames.size()) {
                setTextViewText(R.id.textViewSeclectUnitShow, unitNames.get(selectedUnit));
            }
        }
    }

    /**
     * Every input is first turned into decimal degrees in angle, and all three outputs are derived
     * from it; an unknown unit leaves angle at 0.0 and the outputs show zero.
     */
    private void calculate() {
        double angle = 0.0;
        switch (selectedUnit) {
            case 0:
            case 1:
                angle = parseDouble(unitValueEdit.getText().toString());
                //如果用户没有输入值，设置为空白
                if (angle == 0.0) {
                    unitValueEdit.setText("");
                }
                if (selectedUnit == 0) {        // 弧度
                    // Radians to degrees: an input of 1.0 gives 180/π ≈ 57.29577951.
                    angle = angle * 180.0 / Math.PI;
                }
                break;
            case 2:
                // The DMS text is parsed by GeoUtils with mode 1, the same mode passed when the
                // DMS result is formatted below.
                angle = GeoUtils.parseAngleWithMode(unitValueEdit.getText().toString(), 1);
                break;
            default:
                break;
        }
        // Degrees go back to radians for the radian row, with ten decimals; the 1.0 rad example
        // prints 1.0000000000 here and 57.29577951 in the degree row.
        setTextViewText(R.id.editTextRadian, String.format(Locale.ENGLISH, "%.10f", angle * Math.PI / 180.0));
        setTextViewText(R.id.editTextDegree, String.format(Locale.ENGLISH, "%.8f", angle));
        degreeOfMinuteText.setText(GeoUtils.formatWithMode(angle, 1, 8));
    }

    /*
    选择回调函数
     */
    @Override
    public void onListItemSelected(int requestCode, int which, ArrayList<String> selectedItems) {
        if (requestCode == 1) {
            // Request code 1 is the one passed to SelectDialog in onClick, so which indexes
            // unitNames in the order set by loadUnitNames.
            selectedUnit = which;
            setTextViewText(R.id.textViewSeclectUnit, unitNames.get(which));
            setTextViewText(R.id.textViewSeclectUnitShow, unitNames.get(which));
            // Results from the previous unit are cleared so they are not read against the new
            // unit.
            setTextViewText(R.id.editTextRadian, "");
            setTextViewText(R.id.editTextDegree, "");
            degreeOfMinuteText.setText("+000°00′00.0000″");

            switch (which) {
                case 0:
                    setUnitLayoutVisibility(false, true, true);
                    unitValueEdit.setNumeralText("");
                    unitValueEdit.setText("");
                    break;
                case 1:
                    setUnitLayoutVisibility(true, false, true);
                    unitValueEdit.setNumeralText("");
                    unitValueEdit.setText("");
                    break;
                case 2:
                    // For DMS input the field is seeded with a zero DMS template instead of being
                    // emptied.
                    setUnitLayoutVisibility(true, true, false);
                    unitValueEdit.setNumeralText("+000°00′00.0000″");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        //开始计算
        if (v.getId() == R.id.buttonAngleStartMatrixing) {
            calculate();
        }
        else if (v.getId() == R.id.latoutSeclectUnit) {
            SelectDialog.newInstance(getString(R.string.ToolCalculateTriangleCalculateMethod), unitNames, selectedUnit,
                    1).show(getFragmentManager(), "SelectDialog");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tool_calculate_angle_matrixing);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(com.garnovex.basicsouthgnssactivity.R.string.ToolCalculateAngleMatrixingTitle);

        // Must run before initViews, which shows unitNames.get(selectedUnit) only when the list is
        // not empty.
        loadUnitNames();

        initViews();
    }
}
