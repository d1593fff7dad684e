/*
 * Computes the angle at point A between the directions A→B and A→C, using the north and east of
 * three points. Each point's coordinates can be typed into edit fields, taken from
 * PointSelectManager's secondary coordinates, or returned by an input activity. Tapping a point's
 * header opens a select dialog with request code 100, 200 or 300. Its second choice opens an input
 * activity with code 10, 11 or 12, which onActivityResult maps back to point A, B or C. Tabs A, B
 * and C highlight one label and show only that point's entry panel. On calculate, the edit fields
 * are read again into the three Coordinate2 holders, so the fields, not the values stored when
 * picking, decide the result.
 */
package com.garnovex.toolcalculate;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.PointSelectManager;
import com.garnovex.customwidget.SelectDialog;

import java.util.ArrayList;
import java.util.Locale;

public class ToolCalculateIntersectionAngleCalculateActivity extends CustomActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, SelectDialog.ListDialogCallback {

    /**
     * Holds one point's north, east and height, plus a valid flag that is false after
     * construction; calculateAngle reads the flag directly.
     */
    public class Coordinate2 {
        private boolean valid;
        private double north;
        private double east;
        private double high;

        public Coordinate2() {
            this.valid = false;
            this.north = 0;
            this.east = 0;
            this.high = 0;
        }

        public double getNorth() {
            return north;
        }

        public void setNorth(double north) {
            this.north = north;
        }

        public void setValid(boolean valid) {
            this.valid = valid;
        }

        public double getEast() {
            return east;
        }

        public void setEast(double east) {
            this.east = east;
        }

        public double getHigh() {
            return high;
        }

        public void setHigh(double high) {
            this.high = high;
        }
    }

    /**
     * Obtained in initViews; it shows the point-source dialog, supplies picked coordinates and
     * launches the input activity.
     */
    private PointSelectManager pickerHelper = null;
    /**
     * Indexed by order 1, 2 and 3 in highlightPoint, setPointCoords and the request-code mappings.
     */
    private Coordinate2 coordA = new Coordinate2();
    private Coordinate2 coordB = new Coordinate2();
    private Coordinate2 coordC = new Coordinate2();

    private TextView pointA;
    private TextView pointB;
    private TextView pointC;

    /**
     * Colors the chosen tab with title_bar_bk_color and the other two with ui_minor_color; an
     * order outside 1..3 leaves all colors as they are.
     */
    private void highlightPoint(int order) {
        if (1 == order) {
            pointA.setTextColor(getResources().getColor(R.color.title_bar_bk_color));
            pointB.setTextColor(getResources().getColor(R.color.ui_minor_color));
            pointC.setTextColor(getResources().getColor(R.color.ui_minor_color));

        } else if (2 == order) {
            pointA.setTextColor(getResources().getColor(R.color.ui_minor_color));
            pointB.setTextColor(getResources().getColor(R.color.title_bar_bk_color));
            pointC.setTextColor(getResources().getColor(R.color.ui_minor_color));
        } else if (3 == order) {
            pointA.setTextColor(getResources().getColor(R.color.ui_minor_color));
            pointB.setTextColor(getResources().getColor(R.color.ui_minor_color));
            pointC.setTextColor(getResources().getColor(R.color.title_bar_bk_color));
        }
    }

    /**
     * Writes the strings into the point's three edit fields and also stores the parsed values in
     * the matching Coordinate2. calculateAngle re-reads the fields, so the fields are what the
     * result uses.
     */
    private void setPointCoords(int order, String north, String east, String height) {
        if (1 == order) {
            setEditText(R.id.TextViewCoordrA1, north);
            setEditText(R.id.TextViewCoordrA2, east);
            setEditText(R.id.TextViewCoordrA3, height);
            coordA.setValid(true);
            coordA.setNorth(parseDouble(north));
            coordA.setEast(parseDouble(east));
            coordA.setHigh(parseDouble(height));
        } else if (2 == order) {
            setEditText(R.id.TextViewCoordrB1, north);
            setEditText(R.id.TextViewCoordrB2, east);
            setEditText(R.id.TextViewCoordrB3, height);
            coordB.setValid(true);
            coordB.setNorth(parseDouble(north));
            coordB.setEast(parseDouble(east));
            coordB.setHigh(parseDouble(height));
        } else if (3 == order) {
            setEditText(R.id.TextViewCoordrC1, north);
            setEditText(R.id.TextViewCoordrC2, east);
            setEditText(R.id.TextViewCoordrC3, height);
            coordC.setValid(true);
            coordC.setNorth(parseDouble(north));
            coordC.setEast(parseDouble(east));
            coordC.setHigh(parseDouble(height));
        }
    }

    private void setResultVisible(boolean visible) {
        View resultLayout = findViewById(R.id.layoutFourParamResult);
        if (null == resultLayout)
            return;

        resultLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Each point has a header layout and a content layout; both follow the same flag, so a tab
     * shows or hides its whole panel.
     */
    private void setCommonVisible(boolean visiblePointA, boolean visiblePointB, boolean visiblePointC) {
        findViewById(R.id.layoutToolCalculateCommonA).setVisibility(visiblePointA ? View.VISIBLE : View.GONE);
        findViewById(R.id.layoutToolCalculateCommonContentA).setVisibility(visiblePointA ? View.VISIBLE : View.GONE);

        findViewById(R.id.layoutToolCalculateCommonB).setVisibility(visiblePointB ? View.VISIBLE : View.GONE);
        findViewById(R.id.layoutToolCalculateCommonContentB).setVisibility(visiblePointB ? View.VISIBLE : View.GONE);

        findViewById(R.id.layoutToolCalculateCommonC).setVisibility(visiblePointC ? View.VISIBLE : View.GONE);
        findViewById(R.id.layoutToolCalculateCommonContentC).setVisibility(visiblePointC ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns 0.0 when the view is missing or is not an EditText, so a bad id makes its coordinate
     * count as zero.
     */
    private double readDouble(int resId) {
        double value = 0.0;
        try {
            EditText editText = (EditText) findViewById(resId);
            if (null == editText)
                return 0.0;

            value = parseDouble(editText.getText().toString());
        } catch (ClassCastException e) {
            // not an edit field: keep the default value
        }

        return value;
    }

    private void initViews() {
        pickerHelper = PointSelectManager.getInstance(this);

        findViewById(R.id.buttonAverageCaculate).setOnClickListener(this);

        pointA = (TextView) findViewById(R.id.TextViewPointA);
        pointB = (TextView) findViewById(R.id.TextViewPointB);
        pointC = (TextView) findViewById(R.id.TextViewPointC);
        pointA.setOnClickListener(this);
        pointB.setOnClickListener(this);
        pointC.setOnClickListener(this);
        // The screen opens on point A: its label is highlighted and only its panel is shown.
        highlightPoint(1);
        setCommonVisible(true, false, false);

        // Tapping a point's header opens the source dialog for that point (see onClick).
        View viewA = findViewById(R.id.layoutToolCalculateCommonA);
        if (null != viewA)
            viewA.setOnClickListener(this);
        View viewB = findViewById(R.id.layoutToolCalculateCommonB);
        if (null != viewB)
            viewB.setOnClickListener(this);
        View viewC = findViewById(R.id.layoutToolCalculateCommonC);
        if (null != viewC)
            viewC.setOnClickListener(this);
        // The checkbox toggles the layoutDistanceShow panel through onCheckedChanged.
        CheckBox checkBoxVertailAngle = (CheckBox) findViewById(R.id.checkBoxVertailAngle);
        if (null != checkBoxVertailAngle)
            checkBoxVertailAngle.setOnCheckedChangeListener(this);
    }

    private void calculateAngle() {
        // Point A's validity is not checked; only B and C must differ from the all-zero point.
        readPointInputs();
        if (!coordB.valid || !coordC.valid) {
            showToast(getString(R.string.CustomCaculateFaileResultZero));
            setResultVisible(false);
            return;
        }

        // Azimuth A→B minus azimuth A→C is folded into 0..180 degrees. Example: 350 − 10 = 340,
        // which stays 340 after the negative check and becomes 360 − 340 = 20. Another: 10 − 350 =
        // −340, which becomes 20 after adding 360 and then stays.
        double angleAlpha = GeoUtils.azimuth(coordA.getNorth(), coordA.getEast(), coordB.getNorth(), coordB.getEast())
                - GeoUtils.azimuth(coordA.getNorth(), coordA.getEast(), coordC.getNorth(), coordC.getEast());
        if (angleAlpha < 0) {
            angleAlpha = angleAlpha + 360;
        }
        if (angleAlpha > 180) {
            angleAlpha = 360 - angleAlpha;
        }
        // Zero means B and C lie in the same direction from A; it is reported with the same
        // message as missing points, and the panel is hidden.
        if (angleAlpha == 0)
        {
            showToast(getString(R.string.CustomCaculateFaileResultZero));
            setResultVisible(false);
        }
        else
        {
            setResultVisible(true);
            // The angle is shown with 2 decimals after the localized alpha label.
            String strAlpha = getResources().getString(R.string.ToolCalculateTriangleAngleAlpha) + String.format(":%.2f", angleAlpha) + "\n";
            setTextViewText(R.id.textViewCaculateResult, strAlpha);

            ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView_length_calculate);
            // Scrolls to the bottom so the result panel just made visible comes into view.
            if (null != scrollView)
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        }
    }

    private void readPointInputs()
    {
        // The validity set here is overwritten below; a point becomes invalid only when all three
        // of its values are exactly 0, for example when all its fields are empty or unreadable.
        coordA.setValid(true);
        coordA.setNorth(readDouble(R.id.TextViewCoordrA1));
        coordA.setEast(readDouble(R.id.TextViewCoordrA2));
        coordA.setHigh(readDouble(R.id.TextViewCoordrA3));

        coordB.setValid(true);
        coordB.setNorth(readDouble(R.id.TextViewCoordrB1));
        coordB.setEast(readDouble(R.id.TextViewCoordrB2));
        coordB.setHigh(readDouble(R.id.TextViewCoordrB3));

        coordC.setValid(true);
        coordC.setNorth(readDouble(R.id.TextViewCoordrC1));
        coordC.setEast(readDouble(R.id.TextViewCoordrC2));
        coordC.setHigh(readDouble(R.id.TextViewCoordrC3));

        if(0 == coordA.getEast() && 0 == coordA.getHigh() && 0 == coordA.getNorth())
        {
            coordA.setValid(false);
        }else
        {
            coordA.setValid(true);
        }

        if(0 == coordB.getEast() && 0 == coordB.getHigh() && 0 == coordB.getNorth())
        {
            coordB.setValid(false);
        }else
        {
            coordB.setValid(true);
        }

        if(0 == coordC.getEast() && 0 == coordC.getHigh() && 0 == coordC.getNorth())
        {
            coordC.setValid(false);
        }else
        {
            coordC.setValid(true);
        }
    }

    @Override
    public void onListItemSelected(int requestCode, int which, ArrayList<String> itemStrings) {
        // which 0 takes the picker's secondary coordinates, which must have exactly three values
        // (north, east, height). which 1 opens the input activity with 10, 11 or 12, for A, B or
        // C. Other request codes are ignored.
        if (100 == requestCode) {
            if (0 == which) {
                double[] coord = pickerHelper.getSecondaryCoordinates();
                if (3 != coord.length)
                    return;

                setPointCoords(1, String.format(Locale.ENGLISH, GeoUtils.format3Decimals, coord[0]), String.format(Locale.ENGLISH, GeoUtils.format3Decimals, coord[1]), String.format(Locale.ENGLISH, GeoUtils.format3Decimals, coord[2]));

            } else if(1 == which){
                pickerHelper.startInputActivity(10);
            }
        }
        if (200 == requestCode) {
            if (0 == which) {
                double[] coord = pickerHelper.getSecondaryCoordinates();
                if (3 != coord.length)
                        return;

                setPointCoords(2, String.format(Locale.ENGLISH, GeoUtils.format3Decimals, coord[0]), String.format(Locale.ENGLISH, GeoUtils.format3Decimals, coord[1]), String.format(Locale.ENGLISH, GeoUtils.format3Decimals, coord[2]));

            } else if(1 == which){
                pickerHelper.startInputActivity(11);
            }
        }
        if (300 == requestCode) {
            if (0 == which) {
                double[] coord = pickerHelper.getSecondaryCoordinates();
                if (3 != coord.length)
                    return;

                setPointCoords(3, String.format(Locale.ENGLISH, GeoUtils.format3Decimals, coord[0]), String.format(Locale.ENGLISH, GeoUtils.format3Decimals, coord[1]), String.format(Locale.ENGLISH, GeoUtils.format3Decimals, coord[2]));

            } else if(1 == which){
                pickerHelper.startInputActivity(12);
            }
        }
    }

    /**
     * A null text is written as an empty string. A missing view, or one that is not an EditText,
     * is skipped silently.
     */
    public void setEditText(int editId, String newText) {
        try {
            EditText editText = (EditText) findViewById(editId);
            if (null == editText)
                return;

            if (null == newText)
                newText = "";
            editText.setText(newText);
        } catch (ClassCastException e) {
            // not an edit field: nothing to set
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The input activity returns the point in ItemNorth, ItemEast and ItemHigh; codes 10, 11
        // and 12 fill A, B and C, matching onListItemSelected.
        if (null == data)
            return;

        Bundle bundle = data.getExtras();
        if (10 == requestCode) {
            setPointCoords(1, bundle.getString("ItemNorth"), bundle.getString("ItemEast"), bundle.getString("ItemHigh"));
        } else if (11 == requestCode) {
            setPointCoords(2, bundle.getString("ItemNorth"), bundle.getString("ItemEast"), bundle.getString("ItemHigh"));
        } else if (12 == requestCode) {
            setPointCoords(3, bundle.getString("ItemNorth"), bundle.getString("ItemEast"), bundle.getString("ItemHigh"));
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
        // Only this checkbox is handled; checked shows layoutDistanceShow and unchecked removes it
        // from the layout.
        if (R.id.checkBoxVertailAngle == checkBox.getId()) {
            findViewById(R.id.layoutDistanceShow).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            return;
        }
    }

    @Override
    public void onClick(View view) {
        // Each branch returns once it matches: the calculate button, a point header (opens the
        // dialog with -1 and that point's code), or a tab (highlight and show only that point's
        // panel).
        if (view.getId() == R.id.buttonAverageCaculate) {
            calculateAngle();
            return;
        }
        if (view.getId() == R.id.layoutToolCalculateCommonA) {
            pickerHelper.showBasicSelectDialog(-1, 100);
            return;
        }
        if (view.getId() == R.id.layoutToolCalculateCommonB) {
            pickerHelper.showBasicSelectDialog(-1, 200);
            return;
        }
        if (view.getId() == R.id.layoutToolCalculateCommonC) {
            pickerHelper.showBasicSelectDialog(-1, 300);
            return;
        }
        if (view.getId() == R.id.TextViewPointA) {
            highlightPoint(1);
            setCommonVisible(true, false, false);
            return;
        }
        if (view.getId() == R.id.TextViewPointB) {
            highlightPoint(2);
            setCommonVisible(false, true, false);
            return;
        }
        if (view.getId() == R.id.TextViewPointC) {
            highlightPoint(3);
            setCommonVisible(false, false, true);
            return;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews runs after setContentView, because its findViewById calls need the layout
        // inflated.
        setContentView(R.layout.layout_tool_calculate_intersection_angle_calculate);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.ToolCalculateIntersectionAngleTitle);
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity, and the item is still passed to the superclass.
        if (android.R.id.home == item.getItemId()) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
