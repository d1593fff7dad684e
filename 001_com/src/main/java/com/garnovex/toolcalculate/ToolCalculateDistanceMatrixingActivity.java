/*
 * Converts a length given in one of seven units into all the others. loadUnitNames fills unitNames
 * in a fixed order: kilometre, metre, centimetre, mile, yard, foot, inch. That position is the
 * selectedUnitIndex read by the selection dialog, the row-visibility switch and the
 * conversion-ratio switch, so all three must keep the same order. Picking a unit (request 1)
 * updates both unit labels and hides that unit's own result row. Calculate converts the input to
 * metres, then formats the metre value into every row.
 */
package com.garnovex.toolcalculate;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.SelectDialog;

import java.util.ArrayList;
import java.util.Locale;

public class ToolCalculateDistanceMatrixingActivity extends CustomActivity implements
        View.OnClickListener,
        SelectDialog.ListDialogCallback {

    /**
     * Position in this list is the unit index: 0 km, 1 m, 2 cm, 3 mile, 4 yard, 5 foot, 6 inch.
     * Both switch statements depend on this order.
     */
    private ArrayList<String> unitNames = new ArrayList<String>();
    /**
     * It starts at 0, the kilometre, which matches initViews hiding the kilometre row and showing
     * its name as the selected unit.
     */
    private int selectedUnitIndex = 0;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.layout_tool_calculate_distance_matrixing);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.ToolCalculateDistanceMatrixingTitle);

        // The names are loaded before initViews because initViews reads unitNames at
        // selectedUnitIndex to fill the label.
        loadUnitNames();
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (android.R.id.home == itemId) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonCalculate) {
            calculateConversion();
        } else if (v.getId() == R.id.latoutSeclectUnit) {
            // The dialog is given the unit names, the current index as the preselected item, and
            // request code 1, which onListItemSelected checks for.
            SelectDialog dialog = SelectDialog.newInstance(getString(R.string.ToolCalculateTriangleCalculateMethod), unitNames, selectedUnitIndex, 1);
            dialog.show(getFragmentManager(), "SelectDialog");
        }
    }

    /**
     * Only delegates to the superclass; there is no extra handling here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onListItemSelected(int requestCode, int which, ArrayList<String> items) {
        if (requestCode == 1) {
            // The index and both labels are updated before the switch, so an index outside 0 to 6
            // still changes them but returns through default without changing the row visibility.
            selectedUnitIndex = which;
            setTextViewText(R.id.textViewSeclectUnit, unitNames.get(which));
            setTextViewText(R.id.textViewSeclectUnitShow, unitNames.get(which));
            boolean showKilometer = true;
            boolean showMeter = true;
            boolean showCentimeter = true;
            boolean showMile = true;
            boolean showYard = true;
            boolean showFeet = true;
            boolean showInch = true;

            // The selected unit's own row is hidden
            switch (selectedUnitIndex) {
                case 0:
                    showKilometer = false;
                    showMeter = true;
                    showCentimeter = true;
                    showMile = true;
                    showYard = true;
                    showFeet = true;
                    showInch = true;
                    break;
                case 1:
                    showKilometer = true;
                    showMeter = false;
                    showCentimeter = true;
                    showMile = true;
                    showYard = true;
                    showFeet = true;
                    showInch = true;
                    break;
                case 2:
                    showKilometer = true;
                    showMeter = true;
                    showCentimeter = false;
                    showMile = true;
                    showYard = true;
                    showFeet = true;
                    showInch = true;
                    break;
                case 3:
                    showKilometer = true;
                    showMeter = true;
                    showCentimeter = true;
                    showMile = false;
                    showYard = true;
                    showFeet = true;
                    showInch = true;
                    break;
                case 4:
                    showKilometer = true;
                    showMeter = true;
                    showCentimeter = true;
                    showMile = true;
                    showYard = false;
                    showFeet = true;
                    showInch = true;
                    break;
                case 5:
                    showKilometer = true;
                    showMeter = true;
                    showCentimeter = true;
                    showMile = true;
                    showYard = true;
                    showFeet = false;
                    showInch = true;
                    break;
                case 6:
                    showKilometer = true;
                    showMeter = true;
                    showCentimeter = true;
                    showMile = true;
                    showYard = true;
                    showFeet = true;
                    showInch = false;
                    break;
                default:
                    return;
            }

            //设置显示
            setUnitLayoutVisibility(showKilometer, showMeter, showCentimeter, showMile, showYard, showFeet, showInch);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
    }

    private void initViews() {
        View selectUnitLayout = findViewById(R.id.latoutSeclectUnit);
        if (selectUnitLayout != null) {
            selectUnitLayout.setOnClickListener(this);
        }

        Button calculateButton = (Button) findViewById(R.id.buttonCalculate);

        if (calculateButton != null) {
            calculateButton.setOnClickListener(this);
        }

        //设置显示
        setUnitLayoutVisibility(false, true, true, true, true, true, true);

        // The guard keeps get from throwing if the list is empty or the index is out of range.
        if (unitNames.size() > 0 && selectedUnitIndex < unitNames.size()) {
            setTextViewText(R.id.textViewSeclectUnitShow, unitNames.get(selectedUnitIndex));

        }
    }

    //公里格式化字串
    private String formatKilometer(double valueMeter) {
        // Metres times 0.001, to four decimals: 1500 m gives "1.5000".
        return String.format(Locale.ENGLISH, "%.4f", valueMeter * 0.001);
    }

    //厘米格式化字串
    private String formatCentimeter(double valueMeter) {
        // Metres times 100, to four decimals: 0.25 m gives "25.0000".
        return String.format(Locale.ENGLISH, "%.4f", valueMeter * 100);
    }

    //米到英里公式化字串
    private String formatMile(double valueMeter) {
        // Metres times 0.0006214, to four decimals: 1609.344 m gives 1.0000464, shown as "1.0000".
        return String.format(Locale.ENGLISH, "%.4f", valueMeter * 0.0006214);
    }

    //米到码公式化字串
    private String formatYard(double valueMeter) {
        // Metres times 1.0936133, to four decimals: 0.9144 m gives "1.0000".
        return String.format(Locale.ENGLISH, "%.4f", valueMeter * 1.0936133);
    }

    //米到英尺公式化字串
    private String formatFeet(double valueMeter) {
        // Metres times 3.2808399, to four decimals: 0.3048 m gives "1.0000".
        return String.format(Locale.ENGLISH, "%.4f", valueMeter * 3.2808399);
    }

    //米到英寸公式化字串
    private String formatInch(double valueMeter) {
        // Metres times 39.3700787, to four decimals: 0.0254 m gives "1.0000".
        return String.format(Locale.ENGLISH, "%.4f", valueMeter * 39.3700787);
    }

    //设置单位的布局显示
    private void setUnitLayoutVisibility(boolean showKilometer,
                                         boolean showMeter,
                                         boolean showCentimeter,
                                         boolean showMile,
                                         boolean showYard,
                                         boolean showFeet,
                                         boolean showInch) {
        // Each of the seven rows is set to VISIBLE if its flag is true and GONE otherwise. GONE
        // also removes the row from the layout's spacing.
        View unitRow = findViewById(R.id.layoutKilometer);
        int visibility = View.GONE;
        if (showKilometer) {
            visibility = View.VISIBLE;
        }
        unitRow.setVisibility(visibility);

        unitRow = findViewById(R.id.layoutMeter);
        visibility = View.GONE;
        if (showMeter) {
            visibility = View.VISIBLE;
        }
        unitRow.setVisibility(visibility);

        unitRow = findViewById(R.id.layoutCentimeter);
        visibility = View.GONE;
        if (showCentimeter) {
            visibility = View.VISIBLE;
        }
        unitRow.setVisibility(visibility);

        unitRow = findViewById(R.id.layoutMatrMile);
        visibility = View.GONE;
        if (showMile) {
            visibility = View.VISIBLE;
        }
        unitRow.setVisibility(visibility);

        unitRow = findViewById(R.id.layoutMatrCode);
        visibility = View.GONE;
        if (showYard) {
            visibility = View.VISIBLE;
        }
        unitRow.setVisibility(visibility);

        unitRow = findViewById(R.id.layoutMatrFeet);
        visibility = View.GONE;
        if (showFeet) {
            visibility = View.VISIBLE;
        }
        unitRow.setVisibility(visibility);

        unitRow = findViewById(R.id.layoutMatrInch);
        visibility = View.GONE;
        if (showInch) {
            visibility = View.VISIBLE;
        }
        unitRow.setVisibility(visibility);
    }

    /**
     * The list is cleared before filling, so a second call does not append duplicate names and
     * shift the indices.
     */
    private void loadUnitNames() {
        if (unitNames != null) {
            unitNames.clear();
            unitNames.add(getResources().getString(R.string.ToolCalculateDistanceMatrixingKilometer));
            unitNames.add(getResources().getString(R.string.ToolCalculateDistanceMatrMeter));
            unitNames.add(getResources().getString(R.string.ToolCalculateDistanceMatrCentimeter));
            unitNames.add(getResources().getString(R.string.ToolCalculateDistanceMatrMile));
            unitNames.add(getResources().getString(R.string.ToolCalculateDistanceMatrCode));
            unitNames.add(getResources().getString(R.string.ToolCalculateDistanceMatrFeet));
            unitNames.add(getResources().getString(R.string.ToolCalculateDistanceMatrInch));
        }
    }

    private void calculateConversion() {
        double valueMeter = 0;
        EditText editText = (EditText) findViewById(R.id.editTextUnitValue);
        double dUnitValue = parseDouble(editText.getText().toString());

        // An input that parses to zero shows the zero-result message, and the result rows keep
        // their previous values.
        if (dUnitValue == 0) {
            showToast(getString(R.string.CustomCaculateFaileResultZero));
            return;
        }
        //单位转化
        double ratio = 1;
        // The ratio is metres per selected unit; index 1 (metre) keeps the default 1. For example,
        // 2 miles gives 2 × 1609.344 = 3218.688 m, which shows as 3.2187 km.
        switch (selectedUnitIndex) {
            case 0:
                ratio = 1000;
                break;
            case 1:
                break;
            case 2:
                ratio = 0.01;
                break;
            case 3:
                ratio = 1609.344;
                break;
            case 4:
                ratio = 0.9144;
                break;
            case 5:
                ratio = 0.3048;
                break;
            case 6:
                ratio = 0.0254;
                break;
        }

        // Every output row is derived from this one metre value, so the selected unit's own row
        // would just show the input again.
        valueMeter = dUnitValue * ratio;

        //显示结果
        setTextViewText(R.id.editTextKilometer, formatKilometer(valueMeter));
        // The metre row needs no factor and is formatted directly; this call passes no Locale, so
        // its separator follows the device locale.
        setTextViewText(R.id.editTextMeter, String.format("%.4f", valueMeter));
        setTextViewText(R.id.editTextCentimeter, formatCentimeter(valueMeter));
        setTextViewText(R.id.editTextMile, formatMile(valueMeter));
        setTextViewText(R.id.editTextMatrCode, formatYard(valueMeter));
        setTextViewText(R.id.editTextMatrFeet, formatFeet(valueMeter));
        setTextViewText(R.id.editTextMatrInch, formatInch(valueMeter));
    }
}
