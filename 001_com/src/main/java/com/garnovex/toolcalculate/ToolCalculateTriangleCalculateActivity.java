/*
 * Runs a triangle calculator screen that solves a triangle from three typed values (three sides,
 * or mixed sides and angles) or from three coordinate points, and shows sides, angles and area.
 * The user picks a method from a list dialog, which sets selectedMethod and swaps between the
 * value-entry and point-entry layouts. Points A, B and C are filled through PointSelectManager
 * choices, a manual coordinate dialog or an input activity, and every route writes into the same
 * per-point fields. calculate() reads the three edit boxes or those fields, hands them to
 * TriangleSolver according to selectedMethod, and maps the returned array into fixed result order.
 */
package com.garnovex.toolcalculate;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.basiccommon.TriangleSolver;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.PointSelectManager;
import com.garnovex.customwidget.SelectDialog;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts as the click listener for its own views, the callback for the method and source list
 * dialogs, and the listener for the coordinate entry dialog, so all user input returns through the
 * overrides below.
 */
public class ToolCalculateTriangleCalculateActivity extends CustomActivity implements View.OnClickListener, SelectDialog.ListDialogCallback, CoordinatePointXyDialog.CoordinatePointXyListener
{
    private static final double DEFAULT_COORDINATE = 0.0;

    /**
     * Display names of the solving methods; the list position is the method index used by
     * calculate() and onListItemSelected().
     */
    private ArrayList<String> calculateMethods = new ArrayList<>();
    /**
     * Index into calculateMethods; starts at 0, so before any choice is made calculate() solves
     * from three sides.
     */
    private int selectedMethod = 0;
    /**
     * Obtained in initCalculateMethods() and used from onClick() onward to open the point source
     * dialog or the input activity.
     */
    private PointSelectManager coordinateHelper = null;

    /**
     * Created on the first calculate() call and reused after that.
     */
    private TriangleSolver calculator;
    /**
     * Each point keeps its north value in the x field and its east value in the y field; a point
     * never set stays at (0.0, 0.0) and is still passed to the solver in point mode.
     */
    private double pointAx = DEFAULT_COORDINATE;
    private double pointAy = DEFAULT_COORDINATE;
    private double pointBx = DEFAULT_COORDINATE;
    private double pointBy = DEFAULT_COORDINATE;
    private double pointCx = DEFAULT_COORDINATE;
    private double pointCy = DEFAULT_COORDINATE;
    /**
     * Decides what a tap on the point row opens: the edit dialog once the point has a value, the
     * source chooser before that.
     */
    private boolean hasPointA;
    private boolean hasPointB;
    private boolean hasPointC;

    /**
     * Shows or hides the result block; when the layout has no such view the call does nothing.
     */
    private void setResultVisible(boolean visible) {
        View layout = findViewById(R.id.layoutFourParamResult);
        if (layout == null)
            return;
        layout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The order of the five add() calls fixes the method indices 0 to 4 that the switch in
     * calculate() and the branches in onListItemSelected() depend on, so any entry added or moved
     * must change those too.
     */
    private void initCalculateMethods() {
        coordinateHelper = PointSelectManager.getInstance(this);

        if (calculateMethods != null) {
            calculateMethods.clear();
            calculateMethods.add(getResources().getString(R.string.ToolCalculateTriangleSide3));
            calculateMethods.add(getResources().getString(R.string.ToolCalculateTriangleSideAngleSide));
            calculateMethods.add(getResources().getString(R.string.ToolCalculateTriangleSideAngleAngle));
            calculateMethods.add(getResources().getString(R.string.ToolCalculateTriangleAngleSideAngle));
            calculateMethods.add(getResources().getString(R.string.ToolCalculateTrianglePointThree));
        }
    }

    /**
     * Reads calculateMethods, so it must run after initCalculateMethods(); the bounds check avoids
     * get() throwing when the list is empty.
     */
    private void initViews() {
        findViewById(R.id.buttonAverageCaculate).setOnClickListener(this);

        View layoutSelect = findViewById(R.id.layoutSeclectCalculateMethod);
        if (layoutSelect != null)
            layoutSelect.setOnClickListener(this);

        if (calculateMethods.size() > 0 && selectedMethod < calculateMethods.size())
            setTextViewText(R.id.TextViewSeclectCalculateMethodShow, calculateMethods.get(selectedMethod));

        // Shows the starting (0.0, 0.0) value of every point, which matches the field defaults.
        setTextViewText(R.id.textviewShowAx, "N:0.0");
        setTextViewText(R.id.textviewShowAy, "E:0.0");
        setTextViewText(R.id.textviewShowBx, "N:0.0");
        setTextViewText(R.id.textviewShowBy, "E:0.0");
        setTextViewText(R.id.textviewShowCx, "N:0.0");
        setTextViewText(R.id.textviewShowCy, "E:0.0");

        View viewA = findViewById(R.id.layoutPointCalculateA);
        if (viewA != null)
            viewA.setOnClickListener(this);
        View viewB = findViewById(R.id.layoutPointCalculateB);
        if (viewB != null)
            viewB.setOnClickListener(this);
        View viewC = findViewById(R.id.layoutPointCalculateC);
        if (viewC != null)
            viewC.setOnClickListener(this);
    }

    /**
     * Index 1, 2 or 3 selects A, B or C; any other index changes nothing. The numbers are parsed
     * for the solver, while the label shows the strings as given, so the label keeps the caller's
     * exact text.
     */
    private void setPointCoordinates(int pointIndex, String valueX, String valueY) {
        if (pointIndex == 1) {
            hasPointA = true;
            pointAx = parseDouble(valueX);
            pointAy = parseDouble(valueY);
            setTextViewText(R.id.textviewShowAx, "N:" + valueX);
            setTextViewText(R.id.textviewShowAy, "E:" + valueY);
            return;
        }
        if (pointIndex == 2) {
            hasPointB = true;
            pointBx = parseDouble(valueX);
            pointBy = parseDouble(valueY);
            setTextViewText(R.id.textviewShowBx, "N:" + valueX);
            setTextViewText(R.id.textviewShowBy, "E:" + valueY);
            return;
        }
        if (pointIndex == 3) {
            hasPointC = true;
            pointCx = parseDouble(valueX);
            pointCy = parseDouble(valueY);
            setTextViewText(R.id.textviewShowCx, "N:" + valueX);
            setTextViewText(R.id.textviewShowCy, "E:" + valueY);
        }
    }

    /**
     * Builds one "label:value" line each for sides a, b, c, angles alpha, beta, gamma and area, in
     * that fixed order, so every caller must reorder its solver output to fit these parameters.
     */
    private String buildResultText(double sideA, double sideB, double sideC, double angleAlpha,
        double angleBeta, double angleGamma, double area) {
        String strResult = "";
        strResult += getResources().getString(R.string.ToolCalculateTriangleSidea) + ":" +
                String.format(Locale.ENGLISH, GeoUtils.format3Decimals, sideA) + "\n";
        strResult += getResources().getString(R.string.ToolCalculateTriangleSideb) + ":" +
                String.format(Locale.ENGLISH, GeoUtils.format3Decimals, sideB) + "\n";
        strResult += getResources().getString(R.string.ToolCalculateTriangleSidec) + ":" +
                String.format(Locale.ENGLISH, GeoUtils.format3Decimals, sideC) + "\n";
        strResult += getResources().getString(R.string.ToolCalculateTriangleAngleAlpha) + ":" +
                String.format(Locale.ENGLISH, GeoUtils.format3Decimals, angleAlpha) + "\n";
        strResult += getResources().getString(R.string.ToolCalculateTriangleAngleBeta) + ":" +
                String.format(Locale.ENGLISH, GeoUtils.format3Decimals, angleBeta) + "\n";
        strResult += getResources().getString(R.string.ToolCalculateTriangleAngleGamma) + ":" +
                String.format(Locale.ENGLISH, GeoUtils.format3Decimals, angleGamma) + "\n";
        strResult += getResources().getString(R.string.ToolCalculateResultArea) + ":" +
                String.format(Locale.ENGLISH, GeoUtils.format3Decimals, area) + "\n";

        return strResult;
    }

    /**
     * Reads all three edit boxes even in point mode, where their values are unused; the text must
     * exist in each view because getText() is called without a null check on the view.
     */
    private void calculate(){
        String strResult;
        EditText valueEdit1 = findViewById(R.id.textViewTriangleCalculateValue_1);
        EditText valueEdit2 = findViewById(R.id.textViewTriangleCalculateValue_2);
        EditText valueEdit3 = findViewById(R.id.textViewTriangleCalculateValue_3);
        String strValue1 = valueEdit1.getText().toString();
        String strValue2 = valueEdit2.getText().toString();
        String strValue3 = valueEdit3.getText().toString();
        double value1 = parseDouble(strValue1);
        double value2 = parseDouble(strValue2);
        double value3 = parseDouble(strValue3);
        double[] pointX = new double[3];
        double[] pointY = new double[3];

        // Only the three-point method reads the point fields; the other methods leave both arrays
        // at zero.
        if (selectedMethod == 4)
        {
            pointX[0] = pointAx;
            pointX[1] = pointBx;
            pointX[2] = pointCx;

            pointY[0] = pointAy;
            pointY[1] = pointBy;
            pointY[2] = pointCy;
        }

        // Clearing the shown result first means a failed solve never leaves a stale answer on
        // screen.
        strResult = "";
        setTextViewText(R.id.textViewCaculateResult,strResult);

        if (calculator == null)
            calculator = new TriangleSolver();

        switch (selectedMethod)
        {
            //三边求解
            case 0:
                // Input order is a, b, c; the result holds alpha, beta, gamma and area in indices
                // 0 to 3.
                double[] result0 = calculator.computeTriangleFromSides(value1,value2,value3);
                if (result0 != null)
                    strResult = buildResultText(value1,value2,value3,result0[0],result0[1],result0[2],result0[3]);
                break;
            //边角边
            case 1:
                // Inputs follow the labels set for index 1, which are side a, angle gamma and side
                // b. The result maps as c = result1[0], beta = result1[1], alpha = result1[2] and
                // area = result1[3], so the call below passes value3 as b and value2 as gamma.
                double[] result1 = calculator.solveSideAngleSide(value1,value2,value3);
                if (result1 != null)
                    strResult = buildResultText(value1,value3,result1[0],result1[2],result1[1],value2,result1[3]);
                break;
            //边角角
            case 2:
                // Inputs follow the labels for index 2, which are side a, angle alpha and angle
                // gamma. result2 supplies b, c, beta and area in indices 0 to 3, and the typed
                // angles fill the alpha and gamma slots.
                double[] result2 = calculator.solveAngleSideAngle(value1,value2,value3);
                if (result2 != null)
                    strResult = buildResultText(value1,result2[0],result2[1],value2,result2[2],value3,result2[3]);
                break;
            //角边角
            case 3:
                // Inputs follow the labels for index 3, which are angle alpha, side b and angle
                // gamma. result3 supplies a, c, beta and area, so value1 goes to the alpha slot
                // and value2 to side b.
                double[] result3 = calculator.solveSideAngleAngle(value1,value2,value3);
                if (result3 != null)
                    strResult = buildResultText(result3[0],value2,result3[1],value1,result3[2],value3,result3[3]);
                break;
            //三点求
            case 4:
                // The result already holds a, b, c, alpha, beta, gamma and area in indices 0 to 6,
                // so it is passed through in order.
                double[] result4 = calculator.computeTriangleFromPoints(pointX, pointY);
                if (result4 != null)
                    strResult = buildResultText(result4[0],result4[1],result4[2],result4[3],result4[4],result4[5],result4[6]);
                break;
        }

        // A null solver result leaves strResult at "", which is how every failure ends up at the
        // toast.
        if (strResult == null || strResult.isEmpty())
        {
            showToast(getString(R.string.CustomCaculateFaileResultZero));
            setResultVisible(false);
        }
        else
        {
            setResultVisible(true);
            setTextViewText(R.id.textViewCaculateResult,strResult);
            // Scrolls to the bottom so the result that was just filled in comes into view.
            ScrollView resultScrollView = findViewById(R.id.scrollView_length_calculate);
            if (null != resultScrollView)
            {
                resultScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before initViews() looks up its views.
        setContentView(R.layout.layout_tool_calculate_triangle_calculate);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.ToolCalculateTriangleCalculateTitle);
        initCalculateMethods();
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Home closes the screen; the call still goes on to super afterwards.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void finish() {
        // Setting the transition after super.finish() gives every way of closing the screen,
        // including the home button, the same exit animation.
        super.finish();
        overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
    }

    /**
     * Request codes 10, 11 and 12 match the startInputActivity() calls for points A, B and C in
     * onListItemSelected(). A cancelled activity that returns no Intent is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }

        // The north and east extras are passed on as strings, so the point label shows exactly the
        // text the activity returned.
        Bundle bundle = data.getExtras();
        if (requestCode == 10) {
            String strX = bundle.getString("ItemNorth");
            String strY = bundle.getString("ItemEast");
            setPointCoordinates(1, strX, strY);
        } else if (requestCode == 11) {
            String strX = bundle.getString("ItemNorth");
            String strY = bundle.getString("ItemEast");
            setPointCoordinates(2, strX, strY);
        } else if (requestCode == 12) {
            String strX = bundle.getString("ItemNorth");
            String strY = bundle.getString("ItemEast");
            setPointCoordinates(3, strX, strY);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // The same fragment tag is used for every point's coordinate dialog.
        String tag = "CoordinatePointXYAdd";
        if (view.getId() == R.id.buttonAverageCaculate) {
            calculate();
        } else if (view.getId() == R.id.layoutSeclectCalculateMethod) {
            String title = getString(R.string.ToolCalculateTriangleCalculateMethod);
            // Dialog id 1 sends the choice back to onListItemSelected() as a method change.
            SelectDialog.newInstance(title, calculateMethods, selectedMethod, 1).show(getFragmentManager(), "SelectDialog");
        } else if (view.getId() == R.id.layoutPointCalculateA) {
            // A point that already has a value opens the edit dialog directly with request code
            // 201, 202 or 203 for A, B or C. Otherwise the source chooser opens with id 100, 200
            // or 300.
            if (hasPointA) {
                String title = getString(R.string.TitleSettingStakeoutNewPoint);
                int requestCode = 201;
                CoordinatePointXyDialog.newInstance(title, requestCode, pointAx, pointAy)
                        .show(getFragmentManager(), tag);
            } else {
                coordinateHelper.showInputSelectDialog(-1, 100);
            }
        } else if (view.getId() == R.id.layoutPointCalculateB) {
            if (hasPointB) {
                String title = getString(R.string.TitleSettingStakeoutNewPoint);
                int requestCode = 202;
                CoordinatePointXyDialog.newInstance(title, requestCode, pointBx, pointBy)
                        .show(getFragmentManager(), tag);
            } else {
                coordinateHelper.showInputSelectDialog(-1, 200);
            }
        } else if (view.getId() == R.id.layoutPointCalculateC) {
            if (hasPointC) {
                String title = getString(R.string.TitleSettingStakeoutNewPoint);
                int requestCode = 203;
                CoordinatePointXyDialog.newInstance(title, requestCode, pointCx, pointCy)
                        .show(getFragmentManager(), tag);
            } else {
                coordinateHelper.showInputSelectDialog(-1, 300);
            }
        }
    }

    /**
     * Called when the coordinate dialog is confirmed; 201, 202 and 203 map to A, B and C. Unlike
     * setPointCoordinates(), the doubles are stored without a string round trip, and the label is
     * formatted with the default locale.
     */
    @Override
    public void onPointConfirmed(int requestCode, double importNorth, double importEast) {
        if (requestCode == 201) {
            hasPointA = true;
            pointAx = importNorth;
            pointAy = importEast;
            setTextViewText(R.id.textviewShowAx,
                    String.format("N:" + GeoUtils.format3Decimals, importNorth));
            setTextViewText(R.id.textviewShowAy,
                    String.format("E:" + GeoUtils.format3Decimals, importEast));
        } else if (requestCode == 202) {
            hasPointB = true;
            pointBx = importNorth;
            pointBy = importEast;
            setTextViewText(R.id.textviewShowBx,
                    String.format("N:" + GeoUtils.format3Decimals, importNorth));
            setTextViewText(R.id.textviewShowBy,
                    String.format("E:" + GeoUtils.format3Decimals, importEast));
        } else if (requestCode == 203) {
            hasPointC = true;
            pointCx = importNorth;
            pointCy = importEast;
            setTextViewText(R.id.textviewShowCx,
                    String.format("N:" + GeoUtils.format3Decimals, importNorth));
            setTextViewText(R.id.textviewShowCy,
                    String.format("E:" + GeoUtils.format3Decimals, importEast));
        }
    }

    /**
     * Reopens the source chooser for the point the dialog was editing, mapping 201, 202 and 203 to
     * 100, 200 and 300, but only when the flag is true.
     */
    @Override
    public void onGpsRequested(int requestCode, Boolean isActive) {
        if (!isActive)
            return;
        switch (requestCode) {
            case 201:
                coordinateHelper.showInputSelectDialog(-1, 100);
                break;
            case 202:
                coordinateHelper.showInputSelectDialog(-1, 200);
                break;
            case 203:
                coordinateHelper.showInputSelectDialog(-1, 300);
                break;
        }
    }

    /**
     * Handles two kinds of list dialog: id 1 is the method chooser, and ids 100, 200 and 300 are
     * the source choosers for points A, B and C.
     */
    @Override
    public void onListItemSelected(int dialogId,int which,ArrayList<String> items)
    {
        if (dialogId == 1) {
            // Indices 0 to 3 all use the three-value entry layout, and any old result is hidden
            // because it no longer matches the inputs.
            if (which == 0 || which == 1 || which == 2 || which == 3) {
                setResultVisible(false);
                View layoutTriangleCalculate = findViewById(R.id.layoutTriangleCalculate);
                layoutTriangleCalculate.setVisibility(layoutTriangleCalculate == null ? View.GONE : View.VISIBLE);
                View layoutPointCalculate = findViewById(R.id.layoutPointCalculate);
                layoutPointCalculate.setVisibility(layoutPointCalculate == null ? View.VISIBLE : View.GONE);
            }

            // Relabels the three entry boxes so their order matches what calculate() reads as
            // value1, value2 and value3 for each method.
            if (which == 0)
            {
                setTextViewText(R.id.textViewSeclectShow1,getResources().getString(R.string.ToolCalculateTriangleSidea));
                setTextViewText(R.id.textViewSeclectShow2,getResources().getString(R.string.ToolCalculateTriangleSideb));
                setTextViewText(R.id.textViewSeclectShow3,getResources().getString(R.string.ToolCalculateTriangleSidec));
            }
            else  if (which == 1)
            {
                setTextViewText(R.id.textViewSeclectShow1,getResources().getString(R.string.ToolCalculateTriangleSidea));
                setTextViewText(R.id.textViewSeclectShow2,getResources().getString(R.string.ToolCalculateTriangleAngleGamma));
                setTextViewText(R.id.textViewSeclectShow3,getResources().getString(R.string.ToolCalculateTriangleSideb));
            }
            else  if (which == 2)
            {
                setTextViewText(R.id.textViewSeclectShow1,getResources().getString(R.string.ToolCalculateTriangleSidea));
                setTextViewText(R.id.textViewSeclectShow2,getResources().getString(R.string.ToolCalculateTriangleAngleAlpha));
                setTextViewText(R.id.textViewSeclectShow3,getResources().getString(R.string.ToolCalculateTriangleAngleGamma));
            }
            else  if (which == 3)
            {
                setTextViewText(R.id.textViewSeclectShow1,getResources().getString(R.string.ToolCalculateTriangleAngleAlpha));
                setTextViewText(R.id.textViewSeclectShow2,getResources().getString(R.string.ToolCalculateTriangleSideb));
                setTextViewText(R.id.textViewSeclectShow3,getResources().getString(R.string.ToolCalculateTriangleAngleGamma));
            }
            else  if (which == 4)
            {
                // Point mode hides the value-entry layout, shows the point layout and hides any
                // old result.
                setResultVisible(false);
                View layoutTriangleCalculate = findViewById(R.id.layoutTriangleCalculate);
                layoutTriangleCalculate.setVisibility(layoutTriangleCalculate == null ? View.VISIBLE : View.GONE);
                View layoutPointCalculate = findViewById(R.id.layoutPointCalculate);
                layoutPointCalculate.setVisibility(layoutPointCalculate == null ? View.GONE : View.VISIBLE);
            }

            // The method is stored only after the layout is switched, so the next calculate() uses
            // the inputs now shown. which must be a valid index into calculateMethods, or get()
            // throws.
            selectedMethod = which;
            setTextViewText(R.id.TextViewSeclectCalculateMethodShow,calculateMethods.get(which));
        }

        // The rest handles the point source choosers; the dialog id picks the point, and which
        // picks the source.
        String tag = "CoordinatePointXYAdd";
        String title;
        int requestCode;
        double northValue;
        double eastValue;
        if (dialogId == 100) {
            // Option 0 opens manual entry with the point's current values, which are (0.0, 0.0) if
            // it was never set.
            if (which == 0) {
                title = getString(R.string.TitleSettingStakeoutNewPoint);
                requestCode = 201;
                northValue = pointAx;
                eastValue = pointAy;
                CoordinatePointXyDialog.newInstance(title, requestCode, northValue, eastValue)
                        .show(getFragmentManager(), tag);
            }
            else if (which == 1){
                // Option 1 takes coordinates from the helper. Anything other than a three-element
                // array ends the whole method, so the point stays unchanged. Index 0 is stored as
                // north and index 1 as east.
                double[] coord = coordinateHelper.getSecondaryCoordinates();
                if (coord.length != 3) {
                    return;
                }
                // The value goes through a formatted string and back through parsing, so the
                // stored coordinate is rounded to the format's precision; for example 12.34567
                // becomes 12.346 if the format keeps three decimals.
                setPointCoordinates(1, String.format(Locale.ENGLISH, GeoUtils.format3Decimals, coord[0]),
                        String.format(Locale.ENGLISH, GeoUtils.format3Decimals, coord[1]));
            }
            else if (which == 2) {
                // Option 2 starts the input activity with code 10, and its result comes back in
                // onActivityResult() as point A.
                coordinateHelper.startInputActivity(10);
            }
        }
        else if (dialogId == 200) {
            // The same three options for point B, with edit request 202 and activity code 11.
            if (which == 0) {
                title = getString(R.string.TitleSettingStakeoutNewPoint);
                requestCode = 202;
                northValue = pointBx;
                eastValue = pointBy;
                CoordinatePointXyDialog.newInstance(title, requestCode, northValue, eastValue)
                        .show(getFragmentManager(), tag);
            }
            else if (which == 1){
                double[] coord = coordinateHelper.getSecondaryCoordinates();
                if (coord.length != 3) {
                    return;
                }
                setPointCoordinates(2, String.format(Locale.ENGLISH, GeoUtils.format3Decimals, coord[0]),
                        String.format(Locale.ENGLISH, GeoUtils.format3Decimals, coord[1]));
            }
            else if (which == 2) {
                coordinateHelper.startInputActivity(11);
            }
        }
        else if (dialogId == 300) {
            // The same three options for point C, with edit request 203 and activity code 12.
            if (which == 0) {
                title = getString(R.string.TitleSettingStakeoutNewPoint);
                requestCode = 203;
                northValue = pointCx;
                eastValue = pointCy;
                CoordinatePointXyDialog.newInstance(title, requestCode, northValue, eastValue)
                        .show(getFragmentManager(), tag);
            }
            else if (which == 1){
                double[] coord = coordinateHelper.getSecondaryCoordinates();
                if (coord.length != 3) {
                    return;
                }
                setPointCoordinates(3, String.format(Locale.ENGLISH, GeoUtils.format3Decimals, coord[0]),
                        String.format(Locale.ENGLISH, GeoUtils.format3Decimals, coord[1]));
            }
            else if (which == 2) {
                coordinateHelper.startInputActivity(12);
            }
        }
    }
}
