/*
 * Works out the coordinates of a point by one of six indirect survey methods, or takes a reading
 * from a total station or an RTK sensor, and either returns the point to the calling activity or
 * offers to save it. onCreate runs initMethods (device link, method names, preferences) and then
 * initViews, which restores the saved method index and replays it through onListItemSelected to
 * set offsetType and the layout. Calculate reads the text fields into the shared ToolCoordinate
 * fields, fills one CPositionOffset subclass and keeps its answer in the result fields for Save.
 * Method 6 sends commands and lets a worker thread return the device position. Method 7 sends
 * antenna settings and polls sensor sentences every second on the static handler until finish
 * removes the task.
 */
package com.garnovex.toolcalculate;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.control.ActivationConfig;
import com.garnovex.control.ServiceClient;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.CustomAlertDialog2;
import com.garnovex.customwidget.CustomEditTextForNumeral;
import com.garnovex.customwidget.CustomProgressBar;
import com.garnovex.customwidget.PointSelectManager;
import com.garnovex.customwidget.SelectDialog;
import com.garnovex.project.PointLayerManager;
import com.garnovex.southcxxlib.dicsvg.PointRecord;
import com.garnovex.toolposition.CPositionOffset;
import com.garnovex.toolposition.CPositionOffset_1Pt1Line1Angle;
import com.garnovex.toolposition.CPositionOffset_2Pt1Line1Angle;
import com.garnovex.toolposition.CPositionOffset_2Pt2Angle;
import com.garnovex.toolposition.CPositionOffset_2Pt2Line;
import com.garnovex.toolposition.CPositionOffset_3Pt;
import com.garnovex.toolposition.CPositionOffset_4Pt;
import com.garnovex.toolposition.SurveyOffsetType;
import com.garnovex.toolposition.ToolAngle;
import com.garnovex.toolposition.ToolCoordinate;
import com.garnovex.toolposition.ToolDistance;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Listens to clicks on every tab, button and input block. It is also the SelectDialog callback for
 * the method list (type 1) and for the point-source dialogs (types 100-104), which is how chosen
 * points and methods come back in.
 */
public class ToolCalculateIndirectSurveyActivity extends CustomActivity implements View.OnClickListener, SelectDialog.ListDialogCallback {
    /**
     * Bound in initMethods and unbound in onDestroy. Every device command and reading in this
     * class goes through it, from the UI thread and from the total station worker.
     */
    private ServiceClient deviceLink;
    /**
     * Set only by onListItemSelected for method indexes 0-5, and calculateOffset switches on it to
     * pick the solver. Choosing method 6 or 7 leaves the earlier value in place.
     */
    private SurveyOffsetType offsetType;
    /**
     * Filled once in initMethods. The position of each name is the method index shared with
     * selectedMethod, the preferences and onListItemSelected.
     */
    private ArrayList<String> methodNames = new ArrayList<String>();
    /**
     * Current position in methodNames. finish saves it under "SelectMethod" and initViews reads it
     * back. The values 6 and 7 send the Send button to the total station path or the RTK sensor
     * path.
     */
    private int selectedMethod = 0;
    /**
     * Known station for the polar method, index 0. It is filled from the TextViewPointA1-3 fields,
     * from ActivationConfig when the caller passes extras, from picker type 100, or from request
     * code 10.
     */
    private ToolCoordinate stationPoint = new ToolCoordinate();
    /**
     * Known points A to D for methods 1-5, each shared by loadInputCoordinates, picker types
     * 101-104 and request codes 11-14. calculateOffset checks each one's validity flag before it
     * hands the point to a solver.
     */
    private ToolCoordinate pointA = new ToolCoordinate();
    private ToolCoordinate pointB = new ToolCoordinate();
    private ToolCoordinate pointC = new ToolCoordinate();
    private ToolCoordinate pointD = new ToolCoordinate();
    /**
     * Antenna height mode for the RTK sensor. The position of the checked child becomes
     * heightIndex, which buildAntennaCommand turns into a measurement method number.
     */
    private RadioGroup heightRadioGroup;
    private EditText heightEdit;

    /**
     * Last solved point. The three coordinates are written only by describeCoordinate and read by
     * confirmResult. resultValid is also cleared at the start of each calculation and on every
     * method change, so Save cannot return a result left over from an earlier method.
     */
    private double resultNorth = 0;
    private double resultEast = 0;
    private double resultHigh = 0;
    private boolean resultValid = false;

    private CustomEditTextForNumeral angleAlphaEdit;
    private CustomEditTextForNumeral angle1Edit;
    private CustomEditTextForNumeral angle2Edit;
    private TextView line1Text;
    private TextView line2Text;
    private TextView tabPointA;
    private TextView tabPointB;
    private TextView tabPointC;
    private TextView tabPointD;
    private CustomProgressBar progressBar;
    private SharedPreferences preferences = null;

    /**
     * Angle passed in as the "EPAngle" extra. When extras are present it fills the alpha field,
     * and initViews then disables that field.
     */
    private double epAngle = 0;

    /**
     * Shared picker instance, obtained in initMethods. It shows the source dialogs for the station
     * and for points A-D, and it starts the input activity whose answer comes back in
     * onActivityResult.
     */
    private PointSelectManager pointPicker = null;

    /**
     * The handler is static, so pollTask keeps running until it is removed. finish() and the
     * total station worker remove it.
     */
    static Handler uiHandler = new Handler();
    /**
     * Sent first when reading from the total station, followed by stopCommand. The three command
     * strings go to deviceLink.sendCommand as they stand.
     */
    private final String startCommand = "5A 36 34 30 38 38 03";
    /**
     * Sent by sendSettings after the antenna command, and only if that command went out. Polling
     * starts only after both succeed.
     */
    private final String sensorOnCommand = "#sic,,set,sensor.smc,on";
    /**
     * Sent after startCommand when a total station reading begins. It is sent again when the
     * worker reads an all-zero position.
     */
    private final String stopCommand = "Ed";

    /**
     * Loaded from BasicConfig in initViews and replaced from heightEdit when Send is pressed for
     * method 7. buildAntennaCommand sends it multiplied by 1000, with no decimals.
     */
    private float antennaHeight = 0.00f;
    /**
     * Position of the checked antenna height radio button. It comes from BasicConfig at start-up
     * and is rescanned on Send.
     */
    private int heightIndex = 0;
    /**
     * Shared by both device paths. The total station worker replaces the whole array with
     * getPosition's result (north, east, height). parseSensorSentence writes latitude, longitude
     * and the third value into slots 0-2, and showSaveResultDialog reads those three slots.
     */
    double[] measuredValues = new double[3];

    /**
     * Besides building the three-line N, E, H text, each line ending in a newline, it copies the
     * solved point into the result fields. That copy is what makes Save work, so it must stay on
     * the success path of calculateOffset.
     */
    private String describeCoordinate(ToolCoordinate result) {
        String strResult = "";

        resultNorth = result.getDCoorN();
        resultEast = result.getDCoorE();
        resultHigh = result.getDCoorH();
        resultValid = result.getBValidity();

        strResult += String.format("N:" + GeoUtils.format3Decimals, result.getDCoorN()) + "\n";
        strResult += String.format("E:" + GeoUtils.format3Decimals, result.getDCoorE()) + "\n";
        strResult += String.format("H:" + GeoUtils.format3Decimals, result.getDCoorH()) + "\n";

        return strResult;
    }

    /**
     * Gives the chosen point's tab the title bar colour and the other three the minor colour. The
     * values 1-4 mean A-D, and any other value changes nothing. Callers pair it with
     * setCommonLayoutVisibility so the coloured tab matches the visible input block.
     */
    private void highlightTab(int pointAlphabet)
    {
        switch (pointAlphabet)
        {
            case 1:
            {
                tabPointA.setTextColor(getResources().getColor(R.color.title_bar_bk_color));
                tabPointB.setTextColor(getResources().getColor(R.color.ui_minor_color));
                tabPointC.setTextColor(getResources().getColor(R.color.ui_minor_color));
                tabPointD.setTextColor(getResources().getColor(R.color.ui_minor_color));
                break;
            } /* case 1 */
            case 2:
            {
                tabPointA.setTextColor(getResources().getColor(R.color.ui_minor_color));
                tabPointB.setTextColor(getResources().getColor(R.color.title_bar_bk_color));
                tabPointC.setTextColor(getResources().getColor(R.color.ui_minor_color));
                tabPointD.setTextColor(getResources().getColor(R.color.ui_minor_color));
                break;
            } /* case 2 */
            case 3:
            {
                tabPointA.setTextColor(getResources().getColor(R.color.ui_minor_color));
                tabPointB.setTextColor(getResources().getColor(R.color.ui_minor_color));
                tabPointC.setTextColor(getResources().getColor(R.color.title_bar_bk_color));
                tabPointD.setTextColor(getResources().getColor(R.color.ui_minor_color));
                break;
            } /* case 3 */
            case 4:
            {
                tabPointA.setTextColor(getResources().getColor(R.color.ui_minor_color));
                tabPointB.setTextColor(getResources().getColor(R.color.ui_minor_color));
                tabPointC.setTextColor(getResources().getColor(R.color.ui_minor_color));
                tabPointD.setTextColor(getResources().getColor(R.color.title_bar_bk_color));
                break;
            } /* case 4 */
        } /* switch (pointAlphabet) */
    } /* private void highlightTab(int pointAlphabet) */

    /**
     * Writes N, E and H with GeoUtils.format3Decimals into the three given fields, and a null
     * point leaves them as they were. loadInputCoordinates later reads these fields back into the
     * points, so a picked point reaches the solver only through this formatted text.
     */
    private void showCoordinateFields(int nothEditID, int eathEditID, int heightEditID, ToolCoordinate point)
    {
        if (point == null)
            return;

        setEditTextValue(nothEditID, String.format(GeoUtils.format3Decimals, point.getDCoorN()));
        setEditTextValue(eathEditID, String.format(GeoUtils.format3Decimals, point.getDCoorE()));
        setEditTextValue(heightEditID, String.format(GeoUtils.format3Decimals, point.getDCoorH()));
    } /* private void showCoordinateFields(int nothEditID, int eathEditID, int heightEditID, ToolCoordinate point) */

    /**
     * Uses GONE rather than INVISIBLE, so the tabs of unused points take no space in the row.
     */
    private void setTabVisibility(boolean tabP1Visible, boolean tabP2Visible, boolean tabP3Visible, boolean tabP4Visible)
    {
        tabPointA.setVisibility(tabP1Visible ? View.VISIBLE : View.GONE);
        tabPointB.setVisibility(tabP2Visible ? View.VISIBLE : View.GONE);
        tabPointC.setVisibility(tabP3Visible ? View.VISIBLE : View.GONE);
        tabPointD.setVisibility(tabP4Visible ? View.VISIBLE : View.GONE);
    } /* private void setTabVisibility(boolean tabP1Visible, boolean tabP2Visible, boolean tabP3Visible, boolean tabP4Visible) */

    /**
     * isSensorLayout switches to the RTK layout: the record area, the Send button and the progress bar
     * are shown, and the title, Calculate and Save buttons are hidden. Every call resets progress
     * to 50.
     */
    private void setLayoutVisibility(boolean isLayoutOfAVisible, boolean isLayoutPointsVisible, boolean isLayoutSelectContentVisible, boolean isLayoutLine2Visible, boolean isSensorLayout, boolean isLayoutResultVisible){
        // Every caller passes all six flags, so each method change sets each area explicitly
        // rather than building on the previous layout.
        findViewById(R.id.layoutIndirectSurveyPoint).setVisibility(isLayoutOfAVisible ? View.VISIBLE : View.GONE);
        findViewById(R.id.layoutIndirectSurveyOrdinary).setVisibility(isLayoutPointsVisible ? View.VISIBLE : View.GONE);
        findViewById(R.id.layoutIndirectSurveySeclect1).setVisibility(isLayoutSelectContentVisible ? View.VISIBLE : View.GONE);
        findViewById(R.id.layoutIndirectSurveySeclect2).setVisibility(isLayoutLine2Visible ? View.VISIBLE : View.GONE);

        findViewById(R.id.linearlayoutAnnal).setVisibility(isSensorLayout ? View.VISIBLE : View.GONE);
        findViewById(R.id.linearlayoutTitle).setVisibility(isSensorLayout ? View.GONE : View.VISIBLE);

        findViewById(R.id.layoutIndirectSurveyResult).setVisibility(isLayoutResultVisible ? View.VISIBLE : View.GONE);

        findViewById(R.id.buttonIndirectSurveyCaculate).setVisibility(isSensorLayout ? View.GONE : View.VISIBLE);
        findViewById(R.id.buttonIndirectSurveySave).setVisibility(isSensorLayout ? View.GONE : View.VISIBLE);
        findViewById(R.id.buttonIndirectSurveySend).setVisibility(isSensorLayout ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(isSensorLayout ? View.VISIBLE : View.GONE);
        progressBar.setProgress(50);
    }

    /**
     * The level picks which points are refreshed from their text fields: 0 the station, 1 points A
     * and B and then all four, 2 and 3 all four. Each point is marked valid and then marked
     * invalid if N, E and H are all 0. So a point at exactly 0,0,0, or one whose three fields give
     * 0, counts as not entered. For example N 0, E 0, H 5 stays valid.
     */
    private void loadInputCoordinates(int level)
    {
        switch (level)
        {
            case 0:
            {
                stationPoint.setBValidity(true);
                stationPoint.setDCoorN(getInputValue(R.id.TextViewPointA1));
                stationPoint.setDCoorE(getInputValue(R.id.TextViewPointA2));
                stationPoint.setDCoorH(getInputValue(R.id.TextViewPointA3));
                if (stationPoint.getDCoorE() == 0 && stationPoint.getDCoorH() == 0 && stationPoint.getDCoorN() == 0)
                    stationPoint.setBValidity(false);
                else
                    stationPoint.setBValidity(true);
                break;
            }
            case 1:
            {
                pointA.setBValidity(true);
                pointA.setDCoorN(getInputValue(R.id.TextViewCoordrA1));
                pointA.setDCoorE(getInputValue(R.id.TextViewCoordrA2));
                pointA.setDCoorH(getInputValue(R.id.TextViewCoordrA3));
                if (pointA.getDCoorE() == 0 && pointA.getDCoorH() == 0 && pointA.getDCoorN() == 0)
                    pointA.setBValidity(false);
                else
                    pointA.setBValidity(true);
                pointB.setBValidity(true);
                pointB.setDCoorN(getInputValue(R.id.TextViewCoordrB1));
                pointB.setDCoorE(getInputValue(R.id.TextViewCoordrB2));
                pointB.setDCoorH(getInputValue(R.id.TextViewCoordrB3));
                if (pointB.getDCoorE() == 0 && pointB.getDCoorH() == 0 && pointB.getDCoorN() == 0)
                    pointB.setBValidity(false);
                else
                    pointB.setBValidity(true);
                // falls through: every multi-point method refreshes all four known points
            }

            // Levels 2 and 3 do the same work. calculateOffset passes 2 for the three-point method
            // and 3 for the four-point method, and it checks only the points that method needs.
            case 2:
            case 3:
            {
                pointA.setBValidity(true);
                pointA.setDCoorN(getInputValue(R.id.TextViewCoordrA1));
                pointA.setDCoorE(getInputValue(R.id.TextViewCoordrA2));
                pointA.setDCoorH(getInputValue(R.id.TextViewCoordrA3));
                if (pointA.getDCoorE() == 0 && pointA.getDCoorH() == 0 && pointA.getDCoorN() == 0)
                    pointA.setBValidity(false);
                else
                    pointA.setBValidity(true);

                pointB.setBValidity(true);
                pointB.setDCoorN(getInputValue(R.id.TextViewCoordrB1));
                pointB.setDCoorE(getInputValue(R.id.TextViewCoordrB2));
                pointB.setDCoorH(getInputValue(R.id.TextViewCoordrB3));
                if (pointB.getDCoorE() == 0 && pointB.getDCoorH() == 0 && pointB.getDCoorN() == 0)
                    pointB.setBValidity(false);
                else
                    pointB.setBValidity(true);

                pointC.setBValidity(true);
                pointC.setDCoorN(getInputValue(R.id.TextViewCoordrC1));
                pointC.setDCoorE(getInputValue(R.id.TextViewCoordrC2));
                pointC.setDCoorH(getInputValue(R.id.TextViewCoordrC3));
                if (pointC.getDCoorE() == 0 && pointC.getDCoorH() == 0 && pointC.getDCoorN() == 0)
                    pointC.setBValidity(false);
                else
                    pointC.setBValidity(true);

                pointD.setBValidity(true);
                pointD.setDCoorN(getInputValue(R.id.TextViewCoordrD1));
                pointD.setDCoorE(getInputValue(R.id.TextViewCoordrD2));
                pointD.setDCoorH(getInputValue(R.id.TextViewCoordrD3));
                if (pointD.getDCoorE() == 0 && pointD.getDCoorH() == 0 && pointD.getDCoorN() == 0)
                    pointD.setBValidity(false);
                else
                    pointD.setBValidity(true);

                break;
            }
        } /* switch (level) */
    } /* private void loadInputCoordinates(int level) */

    /**
     * Shows the header and the content block of each flagged point and hides the rest. Every call
     * in this class passes exactly one true, so the inputs of only one point are visible at a
     * time.
     */
    private void setCommonLayoutVisibility(boolean isCommonAVisible, boolean isCommonBVisible, boolean isCommonCVisible, boolean isCommonDVisible)
    {
        findViewById(R.id.layoutToolCalculateCommonA).setVisibility(isCommonAVisible ? View.VISIBLE : View.GONE);
        findViewById(R.id.layoutToolCalculateCommonContentA).setVisibility(isCommonAVisible ? View.VISIBLE : View.GONE);

        findViewById(R.id.layoutToolCalculateCommonB).setVisibility(isCommonBVisible ? View.VISIBLE : View.GONE);
        findViewById(R.id.layoutToolCalculateCommonContentB).setVisibility(isCommonBVisible ? View.VISIBLE : View.GONE);

        findViewById(R.id.layoutToolCalculateCommonC).setVisibility(isCommonCVisible ? View.VISIBLE : View.GONE);
        findViewById(R.id.layoutToolCalculateCommonContentC).setVisibility(isCommonCVisible ? View.VISIBLE : View.GONE);

        findViewById(R.id.layoutToolCalculateCommonD).setVisibility(isCommonDVisible ? View.VISIBLE : View.GONE);
        findViewById(R.id.layoutToolCalculateCommonContentD).setVisibility(isCommonDVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns 0 when the view is missing or is not an EditText, because the ClassCastException is
     * swallowed. Otherwise the text goes through parseDouble. A 0 result feeds the all-zero
     * validity rule in loadInputCoordinates and is passed on as a real distance or height in
     * calculateOffset.
     */
    private double getInputValue(int nEditViewID)
    {
        double dValue = 0;
        try {
            EditText control = (EditText)findViewById(nEditViewID);
            if (control == null)
                return 0;
            dValue = parseDouble(control.getText().toString());
        }
        catch (ClassCastException e) {}
        return dValue;
    } /* private double getInputValue(int nEditViewID) */

    /**
     * This must run before initViews, which reads preferences and methodNames. The order of the
     * names is the index used by onListItemSelected and stored under "SelectMethod": 0-5 are
     * offset methods, 6 is the total station and 7 is the RTK sensor.
     */
    private void initMethods()
    {
        // Passing this activity lets the picker deliver its choices to onListItemSelected and
        // start the input activity for request codes 10-14.
        pointPicker = PointSelectManager.getInstance(this);
        // The link must be bound before initViews, because restoring method 6 there sends total
        // station commands straight away.
        deviceLink = new ServiceClient();
        deviceLink.bind(this);

        if (methodNames != null)
        {
            methodNames.clear();
            methodNames.add(getResources().getString(R.string.ToolCalculateIndirectSurveyPolar));
            methodNames.add(getResources().getString(R.string.ToolCalculateIndirectSurveyDistance));
            methodNames.add(getResources().getString(R.string.ToolCalculateIndirectSurveyFront));
            methodNames.add(getResources().getString(R.string.ToolCalculateIndirectSurveyBack));
            methodNames.add(getResources().getString(R.string.ToolCalculateIndirectSurveySide));
            methodNames.add(getResources().getString(R.string.ToolCalculateIndirectSurveyIntersect));
            methodNames.add(getResources().getString(R.string.ToolCalculateIndirectSurveyTotalStationCoord));
            methodNames.add(getResources().getString(R.string.RTKShakeToShake));

        } /* if (methodNames != null) */
        // Opened here, before initViews reads "SelectMethod" from it. finish writes the value back
        // through the same object.
        preferences = getSharedPreferences("CoordinatePerference", MODE_PRIVATE);
    } /* private void initMethods() */

    /**
     * Finds the views, wires the click listeners, sets the angle templates, takes the caller's
     * station and angle if given, restores the method and loads the antenna settings. It needs the
     * content view from onCreate and the state from initMethods.
     */
    private void initViews()
    {
        progressBar = (CustomProgressBar)findViewById(R.id.progressBar1);
        tabPointA = (TextView)findViewById(R.id.TextViewPointA);
        tabPointB = (TextView)findViewById(R.id.TextViewPointB);
        tabPointC = (TextView)findViewById(R.id.TextViewPointC);
        tabPointD = (TextView)findViewById(R.id.TextViewPointD);

        tabPointA.setOnClickListener(this);
        tabPointB.setOnClickListener(this);
        tabPointC.setOnClickListener(this);
        tabPointD.setOnClickListener(this);

        // The three action buttons share onClick. setLayoutVisibility decides which of them is
        // visible for the current method.
        findViewById(R.id.buttonIndirectSurveyCaculate).setOnClickListener(this);
        findViewById(R.id.buttonIndirectSurveySave).setOnClickListener(this);
        findViewById(R.id.buttonIndirectSurveySend).setOnClickListener(this);
        // Each optional container is null-checked, so a layout without one of them still loads.
        // Its clicks open the method list or a point-source dialog.
        View view = findViewById(R.id.layoutIndirectSurveySeclect);
        if (view != null)
            view.setOnClickListener(this);
        view = findViewById(R.id.layoutToolCalculatePointA);
        if (view != null)
            view.setOnClickListener(this);
        view = findViewById(R.id.layoutToolCalculateCommonA);
        if (view != null)
            view.setOnClickListener(this);
        view = findViewById(R.id.layoutToolCalculateCommonB);
        if (view != null)
            view.setOnClickListener(this);
        view = findViewById(R.id.layoutToolCalculateCommonC);
        if (view != null)
            view.setOnClickListener(this);
        view = findViewById(R.id.layoutToolCalculateCommonD);
        if (view != null)
            view.setOnClickListener(this);
        // Angle unit from BasicConfig. Unit 0 gives the angle fields no template, and any other
        // unit gives them the signed degrees-minutes-seconds pattern.
        int unit = BasicConfig.getInstance(null).getUnitAngle();
        angleAlphaEdit = (CustomEditTextForNumeral)findViewById(R.id.editTextPointAngleAlpha);
        angleAlphaEdit.setNumeralText(unit == 0 ? "" : "+000°00′00.0000″");

        // Any extras at all switch to the caller-supplied mode. The alpha angle comes from
        // "EPAngle", or 0 if it is absent, and is locked. The station point is the transformed
        // position from ActivationConfig, with X as north, Y as east and Z as height.
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            findViewById(R.id.editTextPointAngleAlpha).setEnabled(false);
            epAngle = bundle.getDouble("EPAngle",0);
            angleAlphaEdit.setText(GeoUtils.formatWithDefaultMode(epAngle, 8, true));

            stationPoint.setBValidity(true);
            stationPoint.setDCoorN(ActivationConfig.getInstance().getTransformedX());
            stationPoint.setDCoorE(ActivationConfig.getInstance().getTransformedY());
            stationPoint.setDCoorH(ActivationConfig.getInstance().getTransformedZ());
            showCoordinateFields(R.id.TextViewPointA1, R.id.TextViewPointA2, R.id.TextViewPointA3, stationPoint);
        }
        angle1Edit = (CustomEditTextForNumeral)findViewById(R.id.editTextAngle1);
        angle2Edit = (CustomEditTextForNumeral)findViewById(R.id.editTextAngle2);
        line1Text = (TextView)findViewById(R.id.editTextLine1);
        line2Text = (TextView)findViewById(R.id.editTextLine2);
        // Same template rule as the alpha field: unit 0 gives an empty template, any other unit
        // gives the degrees-minutes-seconds pattern.
        if (unit == 0)
        {
            angle1Edit.setNumeralText("");
            angle2Edit.setNumeralText("");
        }
        else
        {
            angle1Edit.setNumeralText("+000°00′00.0000″");
            angle2Edit.setNumeralText("+000°00′00.0000″");
        }

        // The restored index is only range-checked for the label. onListItemSelected still
        // receives it and calls methodNames.get with it. This call must come after angle1Edit,
        // angle2Edit, line1Text and line2Text are assigned above, because the method cases change
        // their visibility.
        selectedMethod = preferences.getInt("SelectMethod", 0);
        if (methodNames.size() > 0 && selectedMethod < methodNames.size())
            setTextViewText(R.id.TextViewIndirectSurveyMethodShow, methodNames.get(selectedMethod));
        onListItemSelected(1, selectedMethod, methodNames);

        // The listener does nothing. The checked button is read only when Send is pressed for
        // method 7.
        heightEdit = (EditText)findViewById(R.id.editTextInput);
        heightRadioGroup = (RadioGroup)findViewById(R.id.radioGroupHigh);
        heightRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            }
        });

        // heightIndex from BasicConfig must be a valid child position, because getChildAt is used
        // here without a bounds check.
        antennaHeight = BasicConfig.getInstance(null).getAntennaHigh();
        heightEdit.setText(GeoUtils.formatCoord(antennaHeight));
        heightIndex = BasicConfig.getInstance(null).getAntennaHighMode();
        heightRadioGroup.check(heightRadioGroup.getChildAt(heightIndex).getId());
    } /* private void initViews() */

    /**
     * Hands the last solved point to the caller with RESULT_OK and closes, or shows a toast when
     * no valid result exists. The total station worker writes the same four keys, so both places
     * must change together.
     */
    private void confirmResult(){
        if (resultValid) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("ResultEffectivity",resultValid);
            bundle.putDouble("ResultNoth",resultNorth);
            bundle.putDouble("ResultHight",resultHigh);
            bundle.putDouble("ResultEath",resultEast);
            intent.putExtras(bundle);
            this.setResult(RESULT_OK, intent);
            finish();
        }else {
            showToast(this.getResources().getString(R.string.SurfaceManagerOperationDenyForNoData));
        }
    }

    /**
     * Clears the result text and resultValid, then reads the inputs for offsetType. On the first
     * missing point it toasts, colours that point's tab, shows its block and returns. Otherwise it
     * fills one solver subclass, asks it for GetOffsetCoordinate and shows the answer.
     */
    private void calculateOffset()
    {
        CPositionOffset offsetCalculate = new CPositionOffset();
        ToolAngle knownAngle = new ToolAngle();
        ToolDistance knownDistance = new ToolDistance();
        setTextViewText(R.id.textViewIndirectSurveyResult, "");
        resultValid = false;

        switch(offsetType) {
            case SURVEY_OFFSET_TYPE_1PT_1LINE_1ANGLE: {
                CPositionOffset_1Pt1Line1Angle offset = new CPositionOffset_1Pt1Line1Angle();
                loadInputCoordinates(0);
                if (!stationPoint.getBValidity()) {
                    showToast(getString(R.string.ToolCalculatePointInputCommonA));
                    highlightTab(1);
                    setCommonLayoutVisibility(true, false, false, false);
                    return;
                }
                // Polar case: the alpha angle carries the height from editTextPointLineH, while
                // the distance from editTextPointLine goes in with height 0, both measured from
                // the station point.
                knownAngle.setDAngle(GeoUtils.parseAngle(angleAlphaEdit.getText().toString()));
                knownAngle.setDDHeight(getInputValue(R.id.editTextPointLineH));
                offset.SetKnownAngleAndHeight1(knownAngle);
                knownDistance.setDDistance(getInputValue(R.id.editTextPointLine));
                knownDistance.setDDHeight(0);
                offset.SetKnownDistanceAndHeight1(knownDistance);
                offset.SetKnownPointP1(stationPoint);
                offsetCalculate = offset;
                break;
            }
            case SURVEY_OFFSET_TYPE_2PT_2LINE: {
                CPositionOffset_2Pt2Line offset = new CPositionOffset_2Pt2Line();
                loadInputCoordinates(1);
                if (!pointA.getBValidity()) {
                    showToast(getString(R.string.ToolCalculatePointInputCommonA));
                    highlightTab(1);
                    setCommonLayoutVisibility(true, false, false, false);
                    return;
                }
                if (!pointB.getBValidity()) {
                    showToast(getString(R.string.ToolCalculatePointInputCommonB));
                    highlightTab(2);
                    setCommonLayoutVisibility(false, true, false, false);
                    return;
                }

                // Both distances go through parseDouble on line1Text and line2Text rather than
                // through getInputValue. Method 1 is the one that makes both fields visible.
                knownDistance.setDDistance(parseDouble(line1Text.getText().toString()));
                knownDistance.setDDHeight(0);
                offset.SetKnownDistanceAndHeight1(knownDistance);
                knownDistance.setDDistance(parseDouble(line2Text.getText().toString()));
                knownDistance.setDDHeight(0);
                offset.SetKnownDistanceAndHeight2(knownDistance);
                offset.SetKnownPointP1(pointA);
                offset.SetKnownPointP2(pointB);
                offsetCalculate = offset;
                break;
            }
            case SURVEY_OFFSET_TYPE_2PT_2ANGLE: {
                CPositionOffset_2Pt2Angle offset = new CPositionOffset_2Pt2Angle();
                loadInputCoordinates(1);
                if (!pointA.getBValidity()) {
                    showToast(getString(R.string.ToolCalculatePointInputCommonA));
                    highlightTab(1);
                    setCommonLayoutVisibility(true, false, false, false);
                    return;
                }
                if (!pointB.getBValidity()) {
                    showToast(getString(R.string.ToolCalculatePointInputCommonB));
                    highlightTab(2);
                    setCommonLayoutVisibility(false, true, false, false);
                    return;
                }
                // The two angles come from angle1Edit and angle2Edit, the fields that method 2
                // shows, each with height 0.
                knownAngle.setDAngle(GeoUtils.parseAngle(angle1Edit.getText().toString()));
                knownAngle.setDDHeight(0);
                offset.SetKnownAngleAndHeight1(knownAngle);
                knownAngle.setDAngle(GeoUtils.parseAngle(angle2Edit.getText().toString()));
                knownAngle.setDDHeight(0);
                offset.SetKnownAngleAndHeight2(knownAngle);
                offset.SetKnownPointP1(pointA);
                offset.SetKnownPointP2(pointB);
                offsetCalculate = offset;
                break;
            }
            case SURVEY_OFFSET_TYPE_3PT: {
                CPositionOffset_3Pt offset = new CPositionOffset_3Pt();
                loadInputCoordinates(2);
                if (!pointA.getBValidity()) {
                    showToast(getString(R.string.ToolCalculatePointInputCommonA));
                    highlightTab(1);
                    setCommonLayoutVisibility(true, false, false, false);
                    return;
                }
                if (!pointB.getBValidity()) {
                    showToast(getString(R.string.ToolCalculatePointInputCommonB));
                    highlightTab(2);
                    setCommonLayoutVisibility(false, true, false, false);
                    return;
                }
                if (!pointC.getBValidity()) {
                    showToast(getString(R.string.ToolCalculatePointInputCommonC));
                    highlightTab(3);
                    setCommonLayoutVisibility(false, false, true, false);
                    return;
                }
                // The three-point and four-point methods take only coordinates. No angle or
                // distance field is read for them.
                offset.SetKnownPointP1(pointA);
                offset.SetKnownPointP2(pointB);
                offset.SetKnownPointP3(pointC);
                offsetCalculate = offset;
                break;
            }
            case SURVEY_OFFSET_TYPE_2PT_1LINE_1ANGLE: {
                CPositionOffset_2Pt1Line1Angle offset = new CPositionOffset_2Pt1Line1Angle();
                loadInputCoordinates(1);
                if (!pointA.getBValidity()) {
                    showToast(getString(R.string.ToolCalculatePointInputCommonA));
                    highlightTab(1);
                    setCommonLayoutVisibility(true, false, false, false);
                    return;
                }
                if (!pointB.getBValidity()) {
                    showToast(getString(R.string.ToolCalculatePointInputCommonB));
                    highlightTab(2);
                    setCommonLayoutVisibility(false, true, false, false);
                    return;
                }
                // Reads angle1Edit and line2Text, the two fields that method 4 makes visible, and
                // passes them to the solver's second angle slot and second distance slot.
                // line1Text and angle2Edit are hidden in this method and ignored.
                knownAngle.setDAngle(GeoUtils.parseAngle(angle1Edit.getText().toString()));
                knownAngle.setDDHeight(0);
                offset.SetKnownAngleAndHeight2(knownAngle);
                knownDistance.setDDistance(parseDouble(line2Text.getText().toString()));
                knownDistance.setDDHeight(0);
                offset.SetKnownDistanceAndHeight2(knownDistance);
                offset.SetKnownPointP1(pointA);
                offset.SetKnownPointP2(pointB);
                offsetCalculate = offset;
                break;
            }
            case SURVEY_OFFSET_TYPE_4PT: {
                CPositionOffset_4Pt offset = new CPositionOffset_4Pt();
                loadInputCoordinates(3);
                if (!pointA.getBValidity()) {
                    showToast(getString(R.string.ToolCalculatePointInputCommonA));
                    highlightTab(1);
                    setCommonLayoutVisibility(true, false, false, false);
                    return;
                }
                if (!pointB.getBValidity()) {
                    showToast(getString(R.string.ToolCalculatePointInputCommonB));
                    highlightTab(2);
                    setCommonLayoutVisibility(false, true, false, false);
                    return;
                }
                if (!pointC.getBValidity()) {
                    showToast(getString(R.string.ToolCalculatePointInputCommonC));
                    highlightTab(3);
                    setCommonLayoutVisibility(false, false, true, false);
                    return;
                }
                if (!pointD.getBValidity()) {
                    showToast(getString(R.string.ToolCalculatePointInputCommonD));
                    highlightTab(4);
                    setCommonLayoutVisibility(false, false, false, true);
                    return;
                }
                offset.SetKnownPointP1(pointA);
                offset.SetKnownPointP2(pointB);
                offset.SetKnownPointP3(pointC);
                offset.SetKnownPointP4(pointD);
                offsetCalculate = offset;
                break;
            }
        } /* switch(offsetType) */

        // A null answer or a missing result layout ends quietly, and resultValid stays false from
        // the top of the method.
        final ToolCoordinate result = offsetCalculate.GetOffsetCoordinate();
        if (result == null)
            return;
        final View resultLayout = findViewById(R.id.layoutIndirectSurveyResult);
        if (resultLayout == null)
            return;
        if (result.getBValidity())
        {
            // A NaN north formats as "NaN" under Locale.ENGLISH, so that case is reported as a
            // failure before describeCoordinate can mark the result valid.
            String northText = String.format(Locale.ENGLISH, "%.2f", result.getDCoorN());
            if (northText.equals("NaN"))
            {
                showToast(getString(R.string.CustomCaculateFaile));
                return;
            }
            String strResult = describeCoordinate(result);
            resultLayout.setVisibility(View.VISIBLE);
            setTextViewText(R.id.textViewIndirectSurveyResult, strResult);
            // Posted so that the scroll runs after layout, when resultLayout.getTop() reflects the
            // block that was just made visible.
            final ScrollView scrollView = (ScrollView)findViewById(R.id.scrollViewIndirectSurvey);
            if (scrollView != null)
            {
                scrollView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        scrollView.scrollTo(0, resultLayout.getTop());
                    }
                } /* new Runnable() */);
            } /* if (scrollView != null) */
        }
        else
        {
            showToast(getString(R.string.CustomCaculateFaile));
            resultLayout.setVisibility(View.GONE);
        } /* if (result.getBValidity()) */
    } /* private void calculateOffset() */

    /**
     * Serves method 6, both on selection and on Send, and each call starts a new worker. The
     * worker waits 5 seconds and reads one position. It returns that position to the caller, or
     * for an all-zero reading it sends the stop command and ends with no message. A null or short
     * array also ends without a message.
     */
    private void waitForTotalStationResult() {
        // The start command is sent before the stop command. Because of the && short-circuit, the
        // stop command is not sent if the start command fails, and no worker is started unless
        // both sends succeed; otherwise no device is connected, which is reported.
        if (deviceLink.sendCommand(this.startCommand) && deviceLink.sendCommand(stopCommand)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(5000);
                        // The whole array is replaced, so the RTK path later writes into whatever
                        // array this call returned.
                        measuredValues = deviceLink.getPosition();
                        if (measuredValues != null && measuredValues.length >= 3) {
                            if (measuredValues.length >= 3 && measuredValues[0] == 0 && measuredValues[1] == 0 && measuredValues[2] == 0)
                            {
                                deviceLink.sendCommand(stopCommand);
                            }
                            else
                            {
                                // Uses the same keys as confirmResult, with the device values in
                                // north, east, height order.
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("ResultEffectivity", true);
                                bundle.putDouble("ResultNoth", measuredValues[0]);
                                bundle.putDouble("ResultEath", measuredValues[1]);
                                bundle.putDouble("ResultHight", measuredValues[2]);
                                intent.putExtras(bundle);
                                setResult(RESULT_OK, intent);
                                // This calls the parent finish() directly, so the override below
                                // does not run. The method choice is not saved and the exit
                                // animation is not applied; pollTask is removed here first. The
                                // call is made from the worker thread.
                                uiHandler.removeCallbacks(pollTask);
                                ToolCalculateIndirectSurveyActivity.super.finish();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            showToast(getString(R.string.ToolCalculateNoDevice));
        }
    }

    /**
     * Sends the antenna command and then the sensor-on command, and starts polling only when both
     * succeed. Removing pollTask before posting keeps a second press of Send from starting a
     * second polling chain.
     */
    private void sendSettings(){
        if (deviceLink.sendCommand(buildAntennaCommand(heightIndex, antennaHeight)) && deviceLink.sendCommand(sensorOnCommand)){
            showToast(getString(R.string.setting_rtk_net_setting_success));
            uiHandler.removeCallbacks(pollTask);
            uiHandler.post(pollTask);
        } else {
            showToast(getString(R.string.ToolCalculateNoDevice));
        }
    }

    /**
     * This reschedules itself every second on uiHandler until it is removed. The sensor is
     * therefore parsed on the UI thread, and showSaveResultDialog can be called from here.
     */
    Runnable pollTask = new Runnable() {
        @Override
        public void run()
        {
            parseSensorSentence();
            uiHandler.postDelayed(pollTask, 1000);
        }
    };

    private String lastSentence = "";
    /**
     * Reads the latest sensor sentence through deviceLink.getVersion. A sentence equal to the last
     * one, an empty one, or one without "$PSIC,SMC" is skipped and not remembered. One with other
     * than 15 comma fields, or whose last field does not split into two parts at "*", is
     * remembered and skipped. Otherwise the text before "*" is a percentage, shown in a toast and
     * on the progress bar.
     */
    private void parseSensorSentence(){
        String sentence = null;
        try
        {
            sentence = deviceLink.getVersion();
            if (sentence == null) {
                return;
            }
            if (lastSentence.compareTo(sentence) == 0 || sentence.isEmpty() || !sentence.contains("$PSIC,SMC")) {
                return;
            }
            // Of the 15 fields, results[3] and [4] hold the latitude and its hemisphere, [5] and
            // [6] the longitude and its hemisphere, [9] the third value, and [14] the percentage
            // and the part after the asterisk.
            String[] results = sentence.split(",");
            if (results.length != 15) {
                lastSentence = sentence;
                return;
            }

            String[] mainInfo = results[14].split("\\*");
            if (mainInfo.length != 2) {
                lastSentence = sentence;
                return;
            }
            showToast(getString(R.string.menu_complete) + "%" + mainInfo[0]);
            Log.d("Command", "Power " + mainInfo[0]);
            // A non-numeric percentage throws here, and the outer catch ends the call before
            // lastSentence is updated.
            progressBar.setProgress(Integer.valueOf(mainInfo[0]));
            // At 100 the position is decoded and the save dialog opens. The sentence is then
            // remembered, so an identical repeat does not reopen the dialog, but polling keeps
            // running.
            if (Integer.parseInt(mainInfo[0]) == 100) {

                // Latitude uses two degree digits followed by minutes: "3012.5000" gives 30 +
                // 12.5/60 = 30.208333, which is negated unless results[4] is "N".
                double latitude = 0.0;
                double longitude = 0.0;
                try {
                    if (!results[3].equals("")) {
                        double integerpart, fractionalPart;
                        integerpart = Integer.parseInt(results[3].substring(0, 2));//获取纬度整数部分
                        fractionalPart = Double.parseDouble(results[3].substring(2));//获取纬度小数部分
                        fractionalPart = fractionalPart / 60;//小数部分除60
                        latitude = integerpart + fractionalPart;//整数部分与小数部分之和

                        int hemisphereSign = results[4].equals("N") ? 1 : -1;
                        latitude = latitude * hemisphereSign;
                    }
                    // Longitude uses three degree digits: "12030.0000" gives 120 + 30/60 = 120.5,
                    // which is negated unless results[6] is "E".
                    if (!results[5].equals("")) {
                        double integerpart, fractionalPart;
                        integerpart = Integer.parseInt(results[5].substring(0, 3));//获取经度整数部分
                        fractionalPart = Double.parseDouble(results[5].substring(3));//获取经度小数部分
                        fractionalPart = fractionalPart / 60;//小数部分除60
                        longitude = integerpart + fractionalPart;//整数部分与小数部分之和

                        int hemisphereSign = results[6].equals("E") ? 1 : -1;
                        longitude = longitude * hemisphereSign;
                    }
                } catch (Exception e) {
                    // a malformed coordinate is left at zero
                }
                measuredValues[0] = latitude;
                measuredValues[1] = longitude;
                // results[9] is parsed outside the inner try. If it fails, the outer catch skips
                // the lastSentence update, so the same sentence is parsed again on the next poll
                // one second later.
                measuredValues[2] = Double.valueOf(results[9]);
                showSaveResultDialog();
            }

            lastSentence = sentence;
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Maps the radio position to a method number: 1 gives 2, 2 gives 16, 3 gives 8, and 0 or any
     * other value gives 4. The height is multiplied by 1000 and printed with no decimals. For
     * example 1.8f widens to 1.79999995, becomes 1799.99995 and prints as "1800". Both lines end
     * in CRLF and are sent as one string.
     */
    public String buildAntennaCommand(int heightIndex, double antennaHeight) {
        int ptMethod = 4;
        switch (heightIndex) {
            case 1:
                ptMethod = 2;
                break;
            case 2:
                ptMethod = 16;
                break;
            case 3:
                ptMethod = 8;
                break;
        }
        String result = "";
        result += String.format("#SIC,,SET,ANTENNA.MEASUREMENT.METHOD,%d\r\n",
                ptMethod);
        result += String.format("#SIC,,SET,ANTENNA.MEASUREMENT.HEIGHT,%.0f\r\n",
                (antennaHeight) * 1000);
        return result;
    }

    /**
     * Type 1 is the method list. Indexes 0-5 set offsetType, labels, input rows, tabs and the
     * picture, while 6 and 7 switch to the device layouts. Every type 1 call then shows point A,
     * names the method, clears resultValid and refreshes the menu. Types 100-104 are the source
     * dialogs for the station and points A-D: item 0 copies the picker's secondary coordinates,
     * and item 1 opens the input activity.
     */
    @Override
    public void onListItemSelected(int nSelectType, int nSelect, ArrayList<String> items)
    {
        ImageView imageViewShow = (ImageView)findViewById(R.id.imageviewMethodShow);
        View layoutD = findViewById(R.id.layoutToolCalculateCommonD);
        if (nSelectType == 1)
        {
            switch (nSelect)
            {
                case 0:
                {
                    setLayoutVisibility(true, false, false, false, false,false);
                    setTabVisibility(true, false, false, false);

                    offsetType = SurveyOffsetType.SURVEY_OFFSET_TYPE_1PT_1LINE_1ANGLE;
                    imageViewShow.setImageDrawable(getResources().getDrawable(R.drawable.tool_calculate_polar));
                    break;
                } /* case 0 */
                case 1:
                {
                    // Methods 1, 2 and 4 reuse the same two parameter rows and only relabel them.
                    // The field visibility below decides which text calculateOffset actually
                    // reads.
                    setTextViewText(R.id.TextViewCoordR1, getResources().getString(R.string.ToolCalculateIndirectSurveyLineR1));
                    setTextViewText(R.id.TextViewCoordR2, getResources().getString(R.string.ToolCalculateIndirectSurveyLineR2));
                    setLayoutVisibility(false, true, true, false, false,false);
                    setTabVisibility(true, true, false, false);
                    line1Text.setVisibility(View.VISIBLE);
                    line2Text.setVisibility(View.VISIBLE);
                    angle1Edit.setVisibility(View.GONE);
                    angle2Edit.setVisibility(View.GONE);
                    offsetType = SurveyOffsetType.SURVEY_OFFSET_TYPE_2PT_2LINE;
                    imageViewShow.setImageDrawable(getResources().getDrawable(R.drawable.tool_calculate_distance));
                    break;
                } /* case 1 */
                case 2:
                {
                    setTextViewText(R.id.TextViewCoordR1, getResources().getString(R.string.ToolCalculateIndirectSurveyAlpha));
                    setTextViewText(R.id.TextViewCoordR2, getResources().getString(R.string.ToolCalculateIndirectSurveyBeta));
                    setLayoutVisibility(false, true, true, false, false,false);
                    setTabVisibility(true, true, false, false);
                    angle1Edit.setVisibility(View.VISIBLE);
                    angle2Edit.setVisibility(View.VISIBLE);
                    line1Text.setVisibility(View.GONE);
                    line2Text.setVisibility(View.GONE);
                    offsetType = SurveyOffsetType.SURVEY_OFFSET_TYPE_2PT_2ANGLE;
                    imageViewShow.setImageDrawable(getResources().getDrawable(R.drawable.tool_calculate_front));
                    break;
                } /* case 2 */
                case 3:
                {
                    // Methods 3 and 5 hide the first parameter row and show the second, because
                    // their solvers take points only.
                    layoutD.setVisibility(View.INVISIBLE);
                    setLayoutVisibility(false, true, false, true, false,false);
                    setTabVisibility(true, true, true, false);

                    offsetType = SurveyOffsetType.SURVEY_OFFSET_TYPE_3PT;
                    imageViewShow.setImageDrawable(getResources().getDrawable(R.drawable.tool_calculate_3point));
                    break;
                } /* case 3 */
                case 4:
                {
                    setTextViewText(R.id.TextViewCoordR1, getResources().getString(R.string.ToolCalculateIndirectSurveyAlpha));
                    setTextViewText(R.id.TextViewCoordR2, getResources().getString(R.string.ToolCalculateIndirectSurveyLineR));
                    setLayoutVisibility(false, true, true, false, false,false);
                    setTabVisibility(true, true, false, false);
                    angle1Edit.setVisibility(View.VISIBLE);
                    line2Text.setVisibility(View.VISIBLE);
                    angle2Edit.setVisibility(View.GONE);
                    line1Text.setVisibility(View.GONE);

                    offsetType = SurveyOffsetType.SURVEY_OFFSET_TYPE_2PT_1LINE_1ANGLE;
                    imageViewShow.setImageDrawable(getResources().getDrawable(R.drawable.tool_calculate_2point_line_angle));
                    break;
                } /* case 4 */
                case 5:
                {
                    layoutD.setVisibility(View.VISIBLE);
                    setLayoutVisibility(false, true, false, true, false,false);
                    setTabVisibility(true, true, true, true);

                    offsetType = SurveyOffsetType.SURVEY_OFFSET_TYPE_4PT;
                    imageViewShow.setImageDrawable(getResources().getDrawable(R.drawable.tool_calculate_intersect));
                    break;
                } /* case 5 */
            } /* switch (nSelect) */
            selectedMethod = nSelect;
            // Method 6 sends the total station commands as soon as it is chosen, including when
            // initViews restores it at start-up. The overrides after setLayoutVisibility leave the
            // Send button as the only action.
            if (selectedMethod == 6){
                waitForTotalStationResult();
                imageViewShow.setImageDrawable(getResources().getDrawable(R.drawable.tool_calculate_total));
                setLayoutVisibility(false, false, false, false, false,false);
                findViewById(R.id.linearlayoutTitle).setVisibility(View.GONE);
                findViewById(R.id.buttonIndirectSurveyCaculate).setVisibility(View.GONE);
                findViewById(R.id.buttonIndirectSurveySave).setVisibility(View.GONE);
                findViewById(R.id.buttonIndirectSurveySend).setVisibility(View.VISIBLE);
            }else if (selectedMethod == 7)
            {
                imageViewShow.setImageDrawable(getResources().getDrawable(R.drawable.tool_calculate_rtk_shark));
                setLayoutVisibility(false, false, false, false, true,false);
            }

            highlightTab(1);
            setCommonLayoutVisibility(true, false, false, false);
            setTextViewText(R.id.TextViewIndirectSurveyMethodShow, methodNames.get(nSelect));
            resultValid = false;
            invalidateOptionsMenu();
        } /* if (nSelectType == 1) */
        else if (nSelectType == 100)
        {
            switch (nSelect)
            {
                case 0:
                {
                    // The picker must return N, E and H in that order. Any other length leaves the
                    // station and its fields unchanged.
                    double[] coordinate = pointPicker.getSecondaryCoordinates();
                    if (coordinate.length != 3)
                        return;
                    stationPoint.setBValidity(true);
                    stationPoint.setDCoorN(coordinate[0]);
                    stationPoint.setDCoorE(coordinate[1]);
                    stationPoint.setDCoorH(coordinate[2]);
                    showCoordinateFields(R.id.TextViewPointA1, R.id.TextViewPointA2, R.id.TextViewPointA3, stationPoint);
                    break;
                } /* case 0 */
                case 1:
                {
                    // Request code 10 brings the typed station back through onActivityResult.
                    // Codes 11-14 below do the same for points A-D.
                    pointPicker.startInputActivity(10);
                    break;
                } /* case 1 */
            } /* switch (nSelect) */
        } /* else if (nSelectType == 100) */
        else if (nSelectType == 101)
        {
            switch (nSelect)
            {
                case 0:
                {
                    double[] coordinate = pointPicker.getSecondaryCoordinates();
                    if (coordinate.length != 3)
                        return;
                    pointA.setBValidity(true);
                    pointA.setDCoorN(coordinate[0]);
                    pointA.setDCoorE(coordinate[1]);
                    pointA.setDCoorH(coordinate[2]);
                    showCoordinateFields(R.id.TextViewCoordrA1, R.id.TextViewCoordrA2, R.id.TextViewCoordrA3, pointA);
                    break;
                } /* case 0 */
                case 1:
                {
                    pointPicker.startInputActivity(11);
                    break;
                } /* case 1 */
            } /* switch (nSelect) */
        } /* else if (nSelectType == 101) */
        else if (nSelectType == 102)
        {
            switch (nSelect)
            {
                case 0:
                {
                    double[] coordinate = pointPicker.getSecondaryCoordinates();
                    if (coordinate.length != 3)
                        return;
                    pointB.setBValidity(true);
                    pointB.setDCoorN(coordinate[0]);
                    pointB.setDCoorE(coordinate[1]);
                    pointB.setDCoorH(coordinate[2]);
                    showCoordinateFields(R.id.TextViewCoordrB1, R.id.TextViewCoordrB2, R.id.TextViewCoordrB3, pointB);
                    break;
                } /* case 0 */
                case 1:
                {
                    pointPicker.startInputActivity(12);
                    break;
                } /* case 1 */
            } /* switch (nSelect) */
        } /* else if (nSelectType == 102) */
        else if (nSelectType == 103)
        {
            switch (nSelect)
            {
                case 0:
                {
                    double[] coordinate = pointPicker.getSecondaryCoordinates();
                    if (coordinate.length != 3)
                        return;
                    pointC.setBValidity(true);
                    pointC.setDCoorN(coordinate[0]);
                    pointC.setDCoorE(coordinate[1]);
                    pointC.setDCoorH(coordinate[2]);
                    showCoordinateFields(R.id.TextViewCoordrC1, R.id.TextViewCoordrC2, R.id.TextViewCoordrC3, pointC);
                    break;
                } /* case 0 */
                case 1:
                {
                    pointPicker.startInputActivity(13);
                    break;
                } /* case 1 */
            } /* switch (nSelect) */
        } /* else if (nSelectType == 103) */
        else if (nSelectType == 104)
        {
            switch (nSelect)
            {
                case 0:
                {
                    double[] coordinate = pointPicker.getSecondaryCoordinates();
                    if (coordinate.length != 3)
                        return;
                    pointD.setBValidity(true);
                    pointD.setDCoorN(coordinate[0]);
                    pointD.setDCoorE(coordinate[1]);
                    pointD.setDCoorH(coordinate[2]);
                    showCoordinateFields(R.id.TextViewCoordrD1, R.id.TextViewCoordrD2, R.id.TextViewCoordrD3, pointD);
                    break;
                } /* case 0 */
                case 1:
                {
                    pointPicker.startInputActivity(14);
                    break;
                } /* case 1 */
            } /* switch (nSelect) */
        } /* else if (nSelectType == 104) */
    } /* public void onListItemSelected(int nSelectType, int nSelect, ArrayList<String> items) */

    /**
     * Builds a point from measuredValues before the dialog opens and shows it with the pending
     * name and code from PointLayerManager. Save passes the edited name and code, in that order,
     * with the point to savePoint. Cancel only closes the dialog.
     */
    protected void showSaveResultDialog() {
        final PointRecord record = GeoUtils.createPointFromCoords(measuredValues[0], measuredValues[1], measuredValues[2]);
        final View dialogView = getLayoutInflater().inflate(R.layout.layout_survey_point_manage_page_add_point, null);
        CustomAlertDialog2.CustomAlertDialogBuilder builder = new CustomAlertDialog2.CustomAlertDialogBuilder(this)
                .setTitle(R.string.global_tip)
                .setPositiveButton(R.string.ToolCalculateSaveResult,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The name and code are read when Save is pressed, so the user's
                                // edits to the prefilled values are the ones stored.
                                EditText pointNameEdit = (EditText) dialogView.findViewById(R.id.textViewPointName);
                                EditText pointCodeEdit = (EditText) dialogView.findViewById(R.id.textViewCode);

                                String pointName = pointNameEdit.getText().toString();
                                String pointCode = pointCodeEdit.getText().toString();

                                List<String> inputAdditional = new ArrayList<String>();
                                inputAdditional.add(pointName);
                                inputAdditional.add(pointCode);
                                PointLayerManager.getInstance().savePoint(record, inputAdditional);
                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string.global_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        });

        TextView textViewNoth = (TextView) dialogView.findViewById(R.id.textViewNoth);
        TextView textViewEath = (TextView) dialogView.findViewById(R.id.textViewEath);
        TextView textViewHeight = (TextView) dialogView.findViewById(R.id.textViewControlCollectValue_3);
        TextView textPointName = (TextView) dialogView.findViewById(R.id.textViewPointName);
        TextView textViewCode = (TextView) dialogView.findViewById(R.id.textViewCode);

        textViewNoth.setText(GeoUtils.formatCoord(record.getNorth()));
        textViewEath.setText(GeoUtils.formatCoord(record.getEast()));
        textViewHeight.setText(GeoUtils.formatCoord(record.getHeight()));

        textPointName.setText(PointLayerManager.getInstance().getPendingPointCode());
        textViewCode.setText(PointLayerManager.getInstance().getPendingCode());

        builder.setView(dialogView);
        builder.create().show();
    }


    /**
     * A null content is written as an empty string. A missing view, or one that is not an
     * EditText, is ignored.
     */
    public void setEditTextValue(int nViewID, String content)
    {
        try {
            EditText control = (EditText)findViewById(nViewID);
            if (control == null)
                return;
            if (content == null)
                content = "";
            control.setText(content);
        }
        catch (ClassCastException e) {}
    }

    /**
     * commit writes the method index synchronously before the activity closes. Removing pollTask
     * matters because uiHandler is static, so the task would otherwise keep polling after the
     * activity is gone.
     */
    @Override
    public void finish() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("SelectMethod", selectedMethod);
        editor.commit();

        uiHandler.removeCallbacks(pollTask);
        super.finish();
        overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
    }

    /**
     * Releases the link bound in initMethods. A total station worker still sleeping keeps its
     * reference to deviceLink.
     */
    @Override
    protected void onDestroy() {
        deviceLink.unbind();
        super.onDestroy();
    }

    /**
     * Request codes 10-14 match the startInputActivity calls: 10 is the station and 11-14 are
     * points A-D. Any non-null data with those codes is read from the string extras ItemNorth,
     * ItemEast and ItemHigh and shown in that point's fields. A null data returns before super is
     * called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null)
        {
            return;
        }
        Bundle bundle = data.getExtras();
        if (requestCode == 10)
        {
            stationPoint.setBValidity(true);
            stationPoint.setDCoorN(Double.valueOf(bundle.getString("ItemNorth")));
            stationPoint.setDCoorE(Double.valueOf(bundle.getString("ItemEast")));
            stationPoint.setDCoorH(Double.valueOf(bundle.getString("ItemHigh")));
            showCoordinateFields(R.id.TextViewPointA1, R.id.TextViewPointA2, R.id.TextViewPointA3, stationPoint);
        }
        else if (requestCode == 11)
        {
            pointA.setBValidity(true);
            pointA.setDCoorN(Double.valueOf(bundle.getString("ItemNorth")));
            pointA.setDCoorE(Double.valueOf(bundle.getString("ItemEast")));
            pointA.setDCoorH(Double.valueOf(bundle.getString("ItemHigh")));
            showCoordinateFields(R.id.TextViewCoordrA1, R.id.TextViewCoordrA2, R.id.TextViewCoordrA3, pointA);
        }
        else if (requestCode == 12)
        {
            pointB.setBValidity(true);
            pointB.setDCoorN(Double.valueOf(bundle.getString("ItemNorth")));
            pointB.setDCoorE(Double.valueOf(bundle.getString("ItemEast")));
            pointB.setDCoorH(Double.valueOf(bundle.getString("ItemHigh")));
            showCoordinateFields(R.id.TextViewCoordrB1, R.id.TextViewCoordrB2, R.id.TextViewCoordrB3, pointB);
        }
        else if (requestCode == 13)
        {
            pointC.setBValidity(true);
            pointC.setDCoorN(Double.valueOf(bundle.getString("ItemNorth")));
            pointC.setDCoorE(Double.valueOf(bundle.getString("ItemEast")));
            pointC.setDCoorH(Double.valueOf(bundle.getString("ItemHigh")));
            showCoordinateFields(R.id.TextViewCoordrC1, R.id.TextViewCoordrC2, R.id.TextViewCoordrC3, pointC);
        }
        else if (requestCode == 14)
        {
            pointD.setBValidity(true);
            pointD.setDCoorN(Double.valueOf(bundle.getString("ItemNorth")));
            pointD.setDCoorE(Double.valueOf(bundle.getString("ItemEast")));
            pointD.setDCoorH(Double.valueOf(bundle.getString("ItemHigh")));
            showCoordinateFields(R.id.TextViewCoordrD1, R.id.TextViewCoordrD2, R.id.TextViewCoordrD3, pointD);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v)
    {
        // Each view id has one branch. Point tabs only switch the visible input block, while the
        // Common and Point layouts open a source dialog.
        if (v.getId() == R.id.buttonIndirectSurveyCaculate)
        {
            calculateOffset();
        } /* if (v.getId() == R.id.buttonIndirectSurveyCaculate) */
        else if (v.getId() == R.id.layoutIndirectSurveySeclect)
        {
            // The trailing 1 is the select type that onListItemSelected handles as a method
            // choice.
            SelectDialog.newInstance(getString(R.string.ToolCalculateIndirectSurveyMethod), methodNames, selectedMethod, 1).
                    show(getFragmentManager(), "SelectDialog");
        } /* else if (v.getId() == R.id.layoutIndirectSurveySeclect) */
        else if (v.getId() == R.id.layoutToolCalculatePointA)
        {
                // Types 100-104 tell onListItemSelected which point the chosen source fills.
                pointPicker.showBasicSelectDialog(-1, 100);
        }
        else if (v.getId() == R.id.layoutToolCalculateCommonA)
        {
            pointPicker.showBasicSelectDialog(-1, 101);
        }
        else if (v.getId() == R.id.layoutToolCalculateCommonB)
        {
            pointPicker.showBasicSelectDialog(-1, 102);
        }
        else if (v.getId() == R.id.layoutToolCalculateCommonC)
        {
            pointPicker.showBasicSelectDialog(-1, 103);
        }
        else if (v.getId() == R.id.layoutToolCalculateCommonD)
        {
            pointPicker.showBasicSelectDialog(-1, 104);
        }
        else if (v.getId() == R.id.TextViewPointA)
        {
            highlightTab(1);
            setCommonLayoutVisibility(true, false, false, false);
        }
        else if (v.getId() == R.id.TextViewPointB)
        {
            highlightTab(2);
            setCommonLayoutVisibility(false, true, false, false);
        }
        else if (v.getId() == R.id.TextViewPointC)
        {
            highlightTab(3);
            setCommonLayoutVisibility(false, false, true, false);
        }
        else if (v.getId() == R.id.TextViewPointD)
        {
            highlightTab(4);
            setCommonLayoutVisibility(false, false, false, true);
        }
        else if (v.getId() == R.id.buttonIndirectSurveySave){
            confirmResult();
        }
        else if (v.getId() == R.id.buttonIndirectSurveySend){
            // Send repeats the reading for method 6. For method 7 it saves the new antenna
            // settings and sends them. Other methods hide this button.
            if (selectedMethod == 6){
                waitForTotalStationResult();
            }else if (selectedMethod == 7){
                String heightStr = heightEdit.getText().toString();

                // Empty text is taken as 0. The new height and the checked radio position are
                // saved to BasicConfig before buildAntennaCommand uses them. If no button is
                // checked, heightIndex keeps its earlier value.
                antennaHeight = heightStr.isEmpty() ? 0.00f : Float.parseFloat(heightStr);
                BasicConfig.getInstance(null).setAntennaHigh(antennaHeight);
                for (int i = 0; i < heightRadioGroup.getChildCount(); i++) {
                    RadioButton radioButton = (RadioButton) heightRadioGroup.getChildAt(i);
                    if (radioButton.isChecked()) {
                        heightIndex = i;
                        break;
                    }
                }
                BasicConfig.getInstance(null).setAntennaHighMode(heightIndex);

                sendSettings();

            }
        }
    } /* public void onClick(View v) */

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initMethods and initViews, because both look up views
        // and initViews replays the saved method choice.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tool_calculate_indirect_survey);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.ToolCalculateIndirectSurveyTitle);

        initMethods();
        initViews();
    } /* protected void onCreate(Bundle savedInstanceState) */
    }
