/*
 * Computes the azimuth, horizontal distance and height difference from a start point to an end
 * point entered on the shared coordinate layout. Request code 100 sends picked or input
 * coordinates to the start fields 1 to 3, and code 200 sends them to the end fields 4 to 6. This
 * routing is the same in both the list-dialog callback and onActivityResult. When calculate is
 * tapped, calculateInverse reads all six fields and writes three lines into the result panel.
 */
package com.garnovex.toolcalculate;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.PointSelectManager;
import com.garnovex.customwidget.SelectDialog;

import java.util.ArrayList;
import java.util.Locale;

public class ToolCalculateCoordinateInverseCalculateActivity extends CustomActivity implements
        View.OnClickListener,
        SelectDialog.ListDialogCallback {

    /**
     * Assigned in initViews; both picker buttons and both result paths use this one helper, with
     * the request code telling start and end apart.
     */
    private PointSelectManager externalDataHelper = null;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.layout_tool_calculate_coordinate_calculate);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        getActionBar().setTitle(R.string.ToolCalculateCoordinateInverseTitle);

        initViews();
    }

    private void initViews() {
        externalDataHelper = PointSelectManager.getInstance(this);
        findViewById(R.id.buttonCaculate).setOnClickListener(this);
        findViewById(R.id.StartExternalobtain).setOnClickListener(this);
        // Unlike the direct screen, the end-point picker is wired up and the layout rows are left
        // as the layout defines them, because this calculation needs both points.
        findViewById(R.id.EndExternalobtain).setOnClickListener(this);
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
    public void onClick(View view) {
        // The calculate button triggers calculateInverse, and the two picker buttons open the
        // point dialog under code 100 for the start or 200 for the end.
        if (view.getId() == R.id.buttonCaculate) {
            calculateInverse();
        } else if (view.getId() == R.id.StartExternalobtain) {
            externalDataHelper.showBasicSelectDialog(-1, 100);
        } else if (view.getId() == R.id.EndExternalobtain) {
            externalDataHelper.showBasicSelectDialog(-1, 200);
        }
    }

    private void calculateInverse() {
        EditText endNorthEdit = (EditText) findViewById(R.id.textViewCoordinateValue_4);
        EditText endEastEdit = (EditText) findViewById(R.id.textViewCoordinateValue_5);
        EditText endHeightEdit = (EditText) findViewById(R.id.textViewCoordinateValue_6);
        EditText startNorthEdit = (EditText) findViewById(R.id.textViewCoordinateValue_1);
        EditText startEastEdit = (EditText) findViewById(R.id.textViewCoordinateValue_2);
        EditText startHeightEdit = (EditText) findViewById(R.id.textViewCoordinateValue_3);

        double P1N = parseDouble(startNorthEdit.getText().toString());
        double P1E = parseDouble(startEastEdit.getText().toString());
        double P1H = parseDouble(startHeightEdit.getText().toString());

        double P2N = parseDouble(endNorthEdit.getText().toString());
        double P2E = parseDouble(endEastEdit.getText().toString());
        double P2H = parseDouble(endHeightEdit.getText().toString());

        // The azimuth runs from the start point toward the end point, as computed by
        // GeoUtils.azimuth.
        double azimuth = GeoUtils.azimuth(P1N, P1E, P2N, P2E);
        // The distance is the plain 2D distance in N and E and ignores height: a start of (0, 0)
        // and an end of (3, 4) give 5.
        double dDistance = Math.sqrt(Math.pow(P2N - P1N, 2) + Math.pow(P2E - P1E, 2));
        // The height difference is end minus start, so it is positive when the end point is
        // higher: a start of 10 and an end of 12.5 give 2.5.
        double heightDifference = (P2H - P1H);

        if (azimuth < 0 && dDistance < 0 && heightDifference == 0) {
            showToast(getString(R.string.CustomCaculateFaile));
            return;
        } else if (azimuth == 0 && dDistance == 0 && heightDifference == 0) {
            showToast(getString(R.string.CustomCaculateFaileResultZero));
            return;
        }

        // If the layout has no result panel, the method returns without writing any output.
        View itemLayoutResult = findViewById(R.id.layoutResult);
        if (itemLayoutResult == null) {
            return;
        }

        itemLayoutResult.setVisibility(View.VISIBLE);

        TextView textViewResult = (TextView) findViewById(R.id.textViewCaculateResult);
        // The text is cleared first so each calculation replaces the previous output.
        textViewResult.setText("");

        // The azimuth goes through GeoUtils.formatWithDefaultMode with the arguments 8 and false.
        // The distance and height difference are printed to three decimals, so 5.00049 shows as
        // 5.000.
        textViewResult.append(String.format(Locale.ENGLISH, "%s:%s\r\n", getString(R.string.RoadDesignItemInfoAzimuth), GeoUtils.formatWithDefaultMode(azimuth, 8, false)));
        textViewResult.append(String.format("%s:%.3f\r\n", getString(R.string.setting_item_collect_condition_distance), dDistance));
        textViewResult.append(String.format("%s:%.3f\r\n", getString(R.string.ToolCalculateEndCoordinateDispersion), heightDifference));
    }

    @Override
    public void onListItemSelected(int requestCode, int which, ArrayList<String> items) {
        // Code 100 fills the start fields and code 200 the end fields. Item 0 copies the picker's
        // secondary coordinates, and any other item starts an input activity under the same code.
        if (requestCode == 100) {
            if (which == 0) {
                double[] coordinates = externalDataHelper.getSecondaryCoordinates();
                int expectedLength = 3;
                // Unless exactly three values (N, E, H) come back, the method returns and the
                // target fields stay unchanged.
                if (coordinates.length != expectedLength) {
                    return;
                }
                // Locale.ENGLISH keeps a dot as the decimal separator in the filled-in text.
                String coordN = String.format(Locale.ENGLISH, GeoUtils.format3Decimals, coordinates[0]);
                String coordE = String.format(Locale.ENGLISH, GeoUtils.format3Decimals, coordinates[1]);
                String coordH = String.format(Locale.ENGLISH, GeoUtils.format3Decimals, coordinates[2]);
                setStartCoordinateTexts(coordN, coordE, coordH);
            } else {
                externalDataHelper.startInputActivity(100);
            }
        } else if (requestCode == 200) {
            if (which == 0) {
                double[] coordinates = externalDataHelper.getSecondaryCoordinates();
                int expectedLength = 3;
                if (coordinates.length != expectedLength) {
                    return;
                }
                String coordN = String.format(Locale.ENGLISH, GeoUtils.format3Decimals, coordinates[0]);
                String coordE = String.format(Locale.ENGLISH, GeoUtils.format3Decimals, coordinates[1]);
                String coordH = String.format(Locale.ENGLISH, GeoUtils.format3Decimals, coordinates[2]);
                setEndCoordinateTexts(coordN, coordE, coordH);
            } else {
                externalDataHelper.startInputActivity(200);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // A result with no Intent returns here, before super.onActivityResult is reached.
        if (data == null) {
            return;
        }
        Bundle bundle = data.getExtras();

        String coordN = null;
        String coordE = null;
        String coordH = null;
        // Both codes read the same extras keys; only the request code decides whether the start or
        // the end fields get them.
        if (requestCode == 100) {
            coordN = bundle.getString("ItemNorth");
            coordE = bundle.getString("ItemEast");
            coordH = bundle.getString("ItemHigh");
            setStartCoordinateTexts(coordN, coordE, coordH);
        } else if (requestCode == 200) {
            coordN = bundle.getString("ItemNorth");
            coordE = bundle.getString("ItemEast");
            coordH = bundle.getString("ItemHigh");
            setEndCoordinateTexts(coordN, coordE, coordH);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes the start point into fields 1 to 3 and puts the cursor at the end of the north field.
     */
    private void setStartCoordinateTexts(String coordN, String coordE, String coordH) {
        EditText startNorthEdit = (EditText) findViewById(R.id.textViewCoordinateValue_1);
        EditText startEastEdit = (EditText) findViewById(R.id.textViewCoordinateValue_2);
        EditText startHeightEdit = (EditText) findViewById(R.id.textViewCoordinateValue_3);

        startNorthEdit.setText(coordN);
        startEastEdit.setText(coordE);
        startHeightEdit.setText(coordH);
        int position = startNorthEdit.getText().length();
        startNorthEdit.setSelection(position);
    }

    /**
     * Writes the end point into fields 4 to 6; unlike the start setter, it does not move the
     * cursor.
     */
    private void setEndCoordinateTexts(String coordN, String coordE, String coordH) {
        EditText endNorthEdit = (EditText) findViewById(R.id.textViewCoordinateValue_4);
        EditText endEastEdit = (EditText) findViewById(R.id.textViewCoordinateValue_5);
        EditText endHeightEdit = (EditText) findViewById(R.id.textViewCoordinateValue_6);

        endNorthEdit.setText(coordN);
        endEastEdit.setText(coordE);
        endHeightEdit.setText(coordH);
    }
}
