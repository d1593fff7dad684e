/*
 * Computes a new point from a known point, an angle, a horizontal distance and a height
 * difference, then shows the new point's N, E and H. onCreate loads a layout shared with the
 * inverse calculation, and initViews adapts it to need only one known point. The known point comes
 * from a PointSelectManager dialog under request code 100, either from the picker's secondary
 * coordinates or from an input activity whose result arrives in onActivityResult. Both routes
 * write the point through setCoordinateTexts. calculateDirect reads the fields back, fills a
 * CPositionOffset_1Pt1Line1Angle and prints the coordinate it returns.
 */
package com.garnovex.toolcalculate;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.CustomEditTextForNumeral;
import com.garnovex.customwidget.PointSelectManager;
import com.garnovex.customwidget.SelectDialog;
import com.garnovex.toolposition.CPositionOffset;
import com.garnovex.toolposition.CPositionOffset_1Pt1Line1Angle;
import com.garnovex.toolposition.ToolAngle;
import com.garnovex.toolposition.ToolCoordinate;
import com.garnovex.toolposition.ToolDistance;

import java.util.ArrayList;
import java.util.Locale;

public class ToolCalculateCoordinateDirectCalculateActivity extends CustomActivity implements
        View.OnClickListener,
        SelectDialog.ListDialogCallback {

    /**
     * Assigned only in initViews, so the click handler and both result callbacks depend on
     * onCreate having run first.
     */
    private PointSelectManager externalDataHelper = null;
    /**
     * The angle input, typed as the custom numeral widget so initViews can seed it with
     * setNumeralText; calculateDirect parses its text with GeoUtils.parseAngle.
     */
    private CustomEditTextForNumeral coordinateEdit;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.layout_tool_calculate_coordinate_calculate);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        getActionBar().setTitle(R.string.ToolCalculateCoordinateDirectTitle);

        initViews();
    }

    private void initViews() {
        // The configured angle unit sets the starting text: 0 leaves the angle field empty, and
        // any other value fills it with a zero degree-minute-second template.
        int coordinateType = BasicConfig.getInstance(null).getUnitAngle();

        externalDataHelper = PointSelectManager.getInstance(this);
        coordinateEdit = (CustomEditTextForNumeral) findViewById(R.id.textViewCoordinateValue_7);
        if (coordinateType == 0) {
            coordinateEdit.setNumeralText("");
        } else {
            coordinateEdit.setNumeralText("+000°00′00.0000″");
        }
        findViewById(R.id.buttonCaculate).setOnClickListener(this);
        findViewById(R.id.StartExternalobtain).setOnClickListener(this);
        // The layout is shared with the inverse screen, so the end-point picker and end-coordinate
        // row are hidden and the direction row is shown.
        findViewById(R.id.EndExternalobtain).setVisibility(View.GONE);
        findViewById(R.id.layoutEndCoordinate1).setVisibility(View.GONE);
        findViewById(R.id.layoutDirect).setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up navigation goes through the overridden finish, so it gets the same slide-out
        // animation as Back; the superclass handler still runs afterwards.
        if (android.R.id.home == id) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.buttonCaculate) {
            calculateDirect();
        } else if (view.getId() == R.id.StartExternalobtain) {
            // Request code 100 tags the known point; onListItemSelected and onActivityResult use
            // the same code to send the coordinates to fields 1 to 3.
            externalDataHelper.showBasicSelectDialog(-1, 100);
        } else if (view.getId() == R.id.EndExternalobtain) {
            externalDataHelper.showBasicSelectDialog(-1, 200);
        }
    }

    private void calculateDirect() {
        // Field 8 supplies the distance and field 9 the height difference;
        // fields 1 to 3 hold the known point's N, E and H.
        EditText distanceEdit = (EditText) findViewById(R.id.textViewCoordinateValue_8);
        EditText heightDifferenceEdit = (EditText) findViewById(R.id.textViewCoordinateValue_9);
        EditText EditTextCoordN_1 = (EditText) findViewById(R.id.textViewCoordinateValue_1);
        EditText EditTextCoordE_2 = (EditText) findViewById(R.id.textViewCoordinateValue_2);
        EditText EditTextCoordH_3 = (EditText) findViewById(R.id.textViewCoordinateValue_3);

        // The angle text is parsed by GeoUtils.parseAngle, so it may hold either a plain number or
        // the degree-minute-second form seeded in initViews.
        double angle = GeoUtils.parseAngle(coordinateEdit.getText().toString());

        CPositionOffset offset = new CPositionOffset();
        offset = new CPositionOffset_1Pt1Line1Angle();

        ToolAngle toolAngle = new ToolAngle();
        ToolDistance toolDistance = new ToolDistance();

        ToolCoordinate coord = new ToolCoordinate();
        // setBValidity(true) is called on the point, the angle object and the distance object
        // before any of them is handed to the offset calculator.
        coord.setBValidity(true);

        double coorN = parseDouble(EditTextCoordN_1.getText().toString());
        double coorE = parseDouble(EditTextCoordE_2.getText().toString());
        double coorH = parseDouble(EditTextCoordH_3.getText().toString());

        coord.setDCoorN(coorN);
        coord.setDCoorE(coorE);
        coord.setDCoorH(coorH);

        toolAngle.setBValidity(true);
        toolAngle.setDAngle(angle);
        // The same height difference goes into both the angle object and the distance object, so
        // the calculator gets one consistent value whichever one it reads.
        double dHeight = parseDouble(heightDifferenceEdit.getText().toString());
        toolAngle.setDDHeight(dHeight);

        toolDistance.setBValidity(true);
        double dDistance = parseDouble(distanceEdit.getText().toString());
        toolDistance.setDDistance(dDistance);
        toolDistance.setDDHeight(dHeight);

        // All three inputs (angle, distance, known point) are set before GetOffsetCoordinate is
        // called.
        offset.SetKnownAngleAndHeight1(toolAngle);
        offset.SetKnownDistanceAndHeight1(toolDistance);
        offset.SetKnownPointP1(coord);

        ToolCoordinate resultCoordinate = offset.GetOffsetCoordinate();

        // A null result shows the failure message, and a result of exactly 0, 0, 0 shows the
        // zero-result message; either way the method returns before the result panel is touched.
        if (resultCoordinate == null) {
            showToast(getString(R.string.CustomCaculateFaile));
            return;
        } else if (resultCoordinate.getDCoorN() == 0.0 && resultCoordinate.getDCoorE() == 0.0 && resultCoordinate.getDCoorH() == 0.0) {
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
        // The text is cleared first so each calculation replaces the previous output instead of
        // adding to it.
        textViewResult.setText("");

        // Each value is printed to three decimals, so a northing of 1234.56789 shows as 1234.568.
        // These calls pass no Locale, so the decimal separator follows the device locale.
        textViewResult.append(String.format("%s:%.3f\r\n", getString(R.string.SurfaceManagerIteInfoCoorType1Head0), resultCoordinate.getDCoorN()));
        textViewResult.append(String.format("%s:%.3f\r\n", getString(R.string.SurfaceManagerIteInfoCoorType1Head1), resultCoordinate.getDCoorE()));
        textViewResult.append(String.format("%s:%.3f\r\n", getString(R.string.setting_coordinate_system_height), resultCoordinate.getDCoorH()));
    }

    @Override
    public void onListItemSelected(int idd, int which, ArrayList<String> items) {
        // Only request 100 is handled. Item 0 copies the picker's secondary coordinates into the
        // fields, and any other item starts an input activity under the same code, whose result
        // comes back through onActivityResult.
        if (idd == 100) {
            if (which == 0) {
                double[] coordinates = externalDataHelper.getSecondaryCoordinates();
                int coordinateCount = 3;
                // Unless exactly three values (N, E, H) come back, the method returns and the
                // fields stay unchanged.
                if (coordinates.length != coordinateCount) {
                    return;
                }
                // Locale.ENGLISH keeps a dot as the decimal separator in the filled-in text,
                // whatever the device locale.
                String coordN = String.format(Locale.ENGLISH, GeoUtils.format3Decimals, coordinates[0]);
                String coordE = String.format(Locale.ENGLISH, GeoUtils.format3Decimals, coordinates[1]);
                String coordH = String.format(Locale.ENGLISH, GeoUtils.format3Decimals, coordinates[2]);
                setCoordinateTexts(coordN, coordE, coordH);
            } else {
                externalDataHelper.startInputActivity(100);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after every finish, including the Up button path, to play the slide-out animation.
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
        // Only request 100 is read. The point arrives as the strings ItemNorth, ItemEast and
        // ItemHigh, which are written into the fields unchanged.
        if (requestCode == 100) {
            coordN = bundle.getString("ItemNorth");
            coordE = bundle.getString("ItemEast");
            coordH = bundle.getString("ItemHigh");
            setCoordinateTexts(coordN, coordE, coordH);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Writes the known point into fields 1 to 3 and puts the cursor at the end of the north field.
     */
    private void setCoordinateTexts(String coordN, String coordE, String coordH) {
        EditText EditTextCoordN_1 = (EditText) findViewById(R.id.textViewCoordinateValue_1);
        EditText EditTextCoordE_2 = (EditText) findViewById(R.id.textViewCoordinateValue_2);
        EditText EditTextCoordH_3 = (EditText) findViewById(R.id.textViewCoordinateValue_3);

        EditTextCoordN_1.setText(coordN);
        EditTextCoordE_2.setText(coordE);
        EditTextCoordH_3.setText(coordH);
        int position = EditTextCoordN_1.getText().length();
        EditTextCoordN_1.setSelection(position);
    }
}
