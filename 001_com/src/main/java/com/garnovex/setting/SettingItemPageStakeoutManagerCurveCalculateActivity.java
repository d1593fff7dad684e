/*
 * Lets the user pick one of five curve calculations, fill in points and parameters, and hand them
 * to the RoadStakeLayer singleton, which returns an integer code where 0 counts as success.
 * Choosing a type in a SelectDialog (tag 1) reshapes the form through the visibility helpers. Each
 * point row opens a PointSelectManager dialog (tags 10–12) that either copies its current
 * coordinates or starts an input activity, whose answer comes back through onActivityResult. The
 * calculate bar runs calculateResult on a new thread, which stores resultCode and posts Indexed(1)
 * on EventBus. onEventMainThread then calls finishWithResult on the main thread, which closes with
 * CompeteFlag 1 or shows the failing code; Back and home close with CompeteFlag 0.
 */
package com.garnovex.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.config.Indexed;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.CustomEditTextForNumeral;
import com.garnovex.customwidget.PointSelectManager;
import com.garnovex.customwidget.SelectDialog;
import com.garnovex.stakeout.RoadStakeLayer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Locale;

public class SettingItemPageStakeoutManagerCurveCalculateActivity extends CustomActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        RadioGroup.OnCheckedChangeListener, SelectDialog.ListDialogCallback, CurveCalculateSettingDialog.CurveSettingListener {
    /**
     * Last index chosen in the point-source dialog for each point row. It is -1 until the first
     * pick and is passed back to showBasicSelectDialog as the current selection.
     */
    private int startPointMode = -1;
    private int endPointMode = -1;
    private int thirdPointMode = -1;
    private PointSelectManager pointDialog = null;
    /**
     * Index into caculateTypeNames and into the switch in calculateResult: 0 calls
     * calculateLineByTwoPoints or calculateLineByAzimuth, 1 calculateCircularCurveByAzimuth, 2
     * calculateCircularCurveByTwoPoints, 3 calculateCircularCurveByThreePoints and 4
     * calculateTransitionCurve.
     */
    private int calculateType = 0;
    /**
     * Index into calculateValueNames, passed as the first argument of
     * calculateCircularCurveByTwoPoints. The value 4 switches that calculation to reading two
     * input fields.
     */
    private int selectValueType = 0;
    private int coordinateInputMode = 0; //0表示选择两点输入坐标;1表示选择角度和距离输入坐标;
    /**
     * Set by radioGroupPrejudiced: false when radioPrejudicedLeft is checked, true for
     * radioPrejudicedRight. It is passed unchanged to the calculators of types 1, 2 and 4.
     */
    private boolean prejudicedLeft = false;
    /**
     * Within this activity it only round-trips through the settings dialog: onConfirm fills it,
     * and it is handed back when the dialog is reopened.
     */
    private boolean reverseDirection = false;
    private ArrayList<String> caculateTypeNames;
    private ArrayList<String> calculateValueNames;
    /**
     * Written on the calculation thread and read by finishWithResult after the Indexed event. It
     * is not reset between runs, so a path that returns early keeps the previous code.
     */
    private int resultCode = -1;

    /**
     * Returns 0.0 when the view is absent. Empty or non-numeric text makes Double.valueOf throw
     * NumberFormatException, which calculateResult turns into resultCode -1.
     */
    private double ReadOneDouble(int resId) {
        EditText textEdit = findViewById(resId);
        if (textEdit == null) return 0.0;
        return Double.valueOf(textEdit.getText().toString());
    }

    /**
     * Writes both strings and moves the cursor to the end of the first field. A view that is not
     * an EditText raises ClassCastException, which is swallowed and leaves the remaining fields
     * untouched.
     */
    private void SetTwoTextInTwoEditText(int resId0, int resId1, String strText0, String strText1) {
        try {
            EditText textEdit0 = (EditText) findViewById(resId0);
            EditText textEdit1 = (EditText) findViewById(resId1);
            if (textEdit0 == null && textEdit1 == null) return;
            textEdit0.setText(strText0);
            textEdit1.setText(strText1);
            textEdit0.setSelection(textEdit0.getText().length());
        } catch (ClassCastException e) {

        }
    }

    /**
     * Azimuth field, looked up again on every setReuseValueVisible call. calculateResult reads it
     * for type 0 in azimuth mode and for types 1 and 4; if it has not been looked up yet, that
     * read throws and the run reports -1.
     */
    private CustomEditTextForNumeral reuseValueEdit;

    private void setReuseValueVisible(boolean isVisible) {
        View showView = findViewById(R.id.layoutReuseValue_4);
        showView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        // Showing or hiding also resets the azimuth text: empty when the angle unit is 0,
        // otherwise the +000°00′00.0000″ template for the numeral editor.
        int nAngleUnit = BasicConfig.getInstance(null).getUnitAngle();
        reuseValueEdit = (CustomEditTextForNumeral) findViewById(R.id.editTextReuseValue_4);
        reuseValueEdit.setNumeralText(nAngleUnit == 0 ? "" : "+000°00′00.0000″");
    }

    /**
     * The flags map in order to the end point row, its N/E fields, and layouteditTextReuseValue_1,
     * _2 and _3. The start/end checkbox rows follow calculateType rather than a flag, so
     * calculateType must be updated before this is called.
     */
    private void setCoordinateVisibility(boolean isEndPointShow, boolean isEndPointEditShow, boolean radiusView, boolean stratEndDis,
                                         boolean isReuseValueView) {
        View endPointView = findViewById(R.id.ViewEndPoint);
        View endPointEditView = findViewById(R.id.layoutEndPointNE);
        View radiusViewEdit = findViewById(R.id.layouteditTextReuseValue_1);
        View stratDisEdit = findViewById(R.id.layouteditTextReuseValue_2);
        View endDisEdit = findViewById(R.id.layouteditTextReuseValue_3);

        endPointView.setVisibility(isEndPointShow ? View.VISIBLE : View.GONE);
        endPointEditView.setVisibility(isEndPointEditShow ? View.VISIBLE : View.GONE);
        radiusViewEdit.setVisibility(radiusView ? View.VISIBLE : View.GONE);
        stratDisEdit.setVisibility(stratEndDis ? View.VISIBLE : View.GONE);
        endDisEdit.setVisibility(isReuseValueView ? View.VISIBLE : View.GONE);

        View startPoint = findViewById(R.id.layoutStart);
        View endPoint = findViewById(R.id.layoutEnd);
        // Only the transition curve (type 4) shows the checkbox rows. Registering the listener
        // again on each call just replaces the previous one.
        if (calculateType == 4) {
            startPoint.setVisibility(View.VISIBLE);
            endPoint.setVisibility(View.VISIBLE);
            CheckBox checkStart = findViewById(R.id.checkBoxStart);
            CheckBox checkEnd = findViewById(R.id.checkBoxEnd);
            if (checkStart != null) {
                checkStart.setOnCheckedChangeListener(this);
            }
            if (checkEnd != null) {
                checkEnd.setOnCheckedChangeListener(this);
            }
        } else{
            startPoint.setVisibility(View.GONE);
            endPoint.setVisibility(View.GONE);
        }
    }

    /**
     * Empties one field; a missing view or a view that is not an EditText is ignored.
     */
    private void clearEditInTwoEditText(int resId0) {
        try {
            EditText textEdit0 = (EditText) findViewById(resId0);
            if (textEdit0 == null) return;
            textEdit0.setText("");
        } catch (ClassCastException e) {

        }
    }

    /**
     * Toggles the second input row, which calculateResult reads only when selectValueType is 4.
     */
    private void setRadiusSelectVisible(boolean isVisible) {
        View showView = findViewById(R.id.layoutRadiusSeclect);
        showView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        isVisible = showView.getVisibility() == View.VISIBLE;
    }

    /**
     * The flags map in order to the two-point/azimuth radio group, the side radio group, the third
     * point row, its N/E fields and the calculation-value selector. Type 0 shows only the first, 3
     * shows the third-point rows, 2 shows the side selector and value selector, and 1 and 4 show
     * the side selector.
     */
    private void setInputTypeVisibility(boolean isTypeVisible, boolean isPrejudicedVisible, boolean isThreePointVisible, boolean isThreePointEditVisible, boolean isCaculateWayVisible){
        View typeView = findViewById(R.id.layoutInputType);
        View prejudicedView = findViewById(R.id.layoutPrejudiced);
        View threePointView = findViewById(R.id.layoutThreePoint);
        View threePointEditView = findViewById(R.id.layoutThreePointNE);
        View caculateWayView = findViewById(R.id.latoutSeclectCaculateWayMian);

        typeView.setVisibility(isTypeVisible ? View.VISIBLE : View.GONE);
        prejudicedView.setVisibility(isPrejudicedVisible ? View.VISIBLE : View.GONE);
        threePointView.setVisibility(isThreePointVisible ? View.VISIBLE : View.GONE);
        threePointEditView.setVisibility(isThreePointEditVisible ? View.VISIBLE : View.GONE);
        caculateWayView.setVisibility(isCaculateWayVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Needs loadItemLists to have run first, because it reads the sizes of both name lists. The
     * labels start from the default indices, which are both 0.
     */
    private void initListeners() {
        findViewById(R.id.barCaculate).setOnClickListener(this);
        View caculateTypeView = findViewById(R.id.layoutCaculateType);
        if (caculateTypeView != null) {
            caculateTypeView.setOnClickListener(this);
        }
        RadioGroup radioGroup = findViewById(R.id.radioGroupSelect);
        radioGroup.setOnCheckedChangeListener(this);

        RadioGroup radioGroupPrejudiced = findViewById(R.id.radioGroupPrejudiced);
        radioGroupPrejudiced.setOnCheckedChangeListener(this);

        View startPointView = findViewById(R.id.ViewStartPoint);
        startPointView.setOnClickListener(this);
        View endPointView = findViewById(R.id.ViewEndPoint);
        endPointView.setOnClickListener(this);
        View threePointView = findViewById(R.id.layoutThreePoint);
        threePointView.setOnClickListener(this);
        View caculateWayView = findViewById(R.id.latoutSeclectCaculateWay);
        if (caculateWayView != null) {
            caculateWayView.setOnClickListener(this);
        }
        // Guards against an index beyond the list before showing the current type name.
        if(caculateTypeNames.size() > 0 && calculateType < caculateTypeNames.size()) {
            setTextViewText(R.id.textViewCaculateType, caculateTypeNames.get(calculateType));
        }
        if(calculateValueNames.size() > 0 && selectValueType < calculateValueNames.size()) {
            setTextViewText(R.id.textViewSeclectCaculateValue, calculateValueNames.get(calculateType));
            setTextViewText(R.id.textViewSeclectUnitShow, calculateValueNames.get(calculateType));
        }
    }

    /**
     * Builds each list only while it is null, so later calls keep the first build. The entry order
     * is the index order used by calculateType and selectValueType. It also caches the
     * PointSelectManager that the point rows use.
     */
    private void loadItemLists() {
        pointDialog = PointSelectManager.getInstance(this);
        if (caculateTypeNames == null) {
            caculateTypeNames = new ArrayList<>();
            caculateTypeNames.clear();
            caculateTypeNames.add(getResources().getString(R.string.SettingStakeoutCurveCaculateLine));
            caculateTypeNames.add(getResources().getString(R.string.SettingStakeoutCurveCaculateCircularCurveOne));
            caculateTypeNames.add(getResources().getString(R.string.SettingStakeoutCurveCaculateCircularCurveTwo));
            caculateTypeNames.add(getResources().getString(R.string.SettingStakeoutCurveCaculateCircularCurveThree));
            caculateTypeNames.add(getResources().getString(R.string.SettingStakeoutCurveCaculateEase));
        }
        if (calculateValueNames == null) {
            calculateValueNames = new ArrayList<>();
            calculateValueNames.clear();
            calculateValueNames.add(getResources().getString(R.string.SettingStakeoutCurveCaculateArcLength));
            calculateValueNames.add(getResources().getString(R.string.SettingStakeoutCurveCaculateCentralAngle));
            calculateValueNames.add(getResources().getString(R.string.SettingStakeoutCurveCaculateCentralAngle_2));
            calculateValueNames.add(getResources().getString(R.string.RoadDesignIntersectItemInfoRadius));
            calculateValueNames.add(getResources().getString(R.string.SettingStakeoutCurveCaculateCircleCentral));
        }
    }

    /**
     * Opens the settings dialog (type 1), prefilled from RoadStakeLayer and the local
     * reverseDirection; its answer arrives in onConfirm.
     */
    private void showCurveSettingDialog() {
        double excessIncrementValue = RoadStakeLayer.getInstance().getExcessIncrementValue();
        double excessIncrement = RoadStakeLayer.getInstance().getExcessIncrement();
        CurveCalculateSettingDialog.newInstance(getResources().getString(R.string.titleSettingsPage), 1, excessIncrementValue, excessIncrement, reverseDirection)
                .show(this.getFragmentManager(), "CurveCaculateSetting");
    }

    @Override
    public void onConfirm(int type, double excessIncrementValue, double excessIncrement, boolean reverseDirection) {
        RoadStakeLayer.getInstance().setExcessIncrementValue(excessIncrementValue);
        RoadStakeLayer.getInstance().setExcessIncrement(excessIncrement);
        this.reverseDirection = reverseDirection;
    }

    /**
     * Runs on the worker thread started in onClick. Each case reads the fields its layout shows
     * and stores the code RoadStakeLayer returns. Any exception, including a failed number parse,
     * yields -1.
     */
    private void calculateResult() {
        try{
            switch (calculateType) {
                case 0: {
                    // Mode 0 takes two typed points. Mode 1 takes a start point, an azimuth parsed
                    // by GeoUtils.parseAngle and a distance from editTextReuseValue_2.
                    if (coordinateInputMode == 0) {
                        double startX = ReadOneDouble(R.id.editTextCoordinateSrcX);
                        double startY = ReadOneDouble(R.id.editTextCoordinateSrcY);
                        double endX = ReadOneDouble(R.id.editTextCoordinateObjX);
                        double endY = ReadOneDouble(R.id.editTextCoordinateObjY);
                        resultCode = RoadStakeLayer.getInstance().calculateLineByTwoPoints(startX, startY, endX, endY);
                    } else if (coordinateInputMode == 1) {
                        double startX = ReadOneDouble(R.id.editTextCoordinateSrcX);
                        double startY = ReadOneDouble(R.id.editTextCoordinateSrcY);
                        double angle = GeoUtils.parseAngle(reuseValueEdit.getText().toString());
                        double distance = ReadOneDouble(R.id.editTextReuseValue_2);
                        resultCode = RoadStakeLayer.getInstance().calculateLineByAzimuth(startX, startY, angle, distance);
                    } else {
                        // Any other mode leaves resultCode as it was.
                        return;
                    }
                }
                break;
                case 1: {
                    double startX = ReadOneDouble(R.id.editTextCoordinateSrcX);
                    double startY = ReadOneDouble(R.id.editTextCoordinateSrcY);
                    double angle = GeoUtils.parseAngle(reuseValueEdit.getText().toString());
                    // For type 1, editTextReuseValue_2 holds the length and _3 the radius,
                    // matching the labels set in onListItemSelected.
                    double arcLength = ReadOneDouble(R.id.editTextReuseValue_2);
                    double radius = ReadOneDouble(R.id.editTextReuseValue_3);
                    resultCode = RoadStakeLayer.getInstance().calculateCircularCurveByAzimuth(startX, startY, angle, arcLength, radius, prejudicedLeft);
                }
                break;
                case 2: {
                    // By default one value is read and value1 stays 0. When selectValueType is 4,
                    // value0 comes from the extra row and value1 from the usual value field.
                    double value0 = ReadOneDouble(R.id.editTextSeclectCaculateValue);
                    double value1 = 0;
                    if (selectValueType == 4) {
                        value0 = ReadOneDouble(R.id.editTextRadiusSeclect);
                        value1 = ReadOneDouble(R.id.editTextSeclectCaculateValue);
                    }
                    double startX = ReadOneDouble(R.id.editTextCoordinateSrcX);
                    double startY = ReadOneDouble(R.id.editTextCoordinateSrcY);
                    double endX = ReadOneDouble(R.id.editTextCoordinateObjX);
                    double endY = ReadOneDouble(R.id.editTextCoordinateObjY);
                    resultCode = RoadStakeLayer.getInstance().calculateCircularCurveByTwoPoints(selectValueType, startX, startY, endX, endY, value0, value1, prejudicedLeft);
                }
                break;
                case 3: {
                    double startX = ReadOneDouble(R.id.editTextCoordinateSrcX);
                    double startY = ReadOneDouble(R.id.editTextCoordinateSrcY);
                    double endX = ReadOneDouble(R.id.editTextCoordinateObjX);
                    double endY = ReadOneDouble(R.id.editTextCoordinateObjY);
                    double thirdX = ReadOneDouble(R.id.editTextCoordinateThreeX);
                    double thirdY = ReadOneDouble(R.id.editTextCoordinateThreeY);
                    resultCode = RoadStakeLayer.getInstance().calculateCircularCurveByThreePoints(startX, startY, endX, endY, thirdX, thirdY);
                }
                break;
                case 4: {
                    double startX = ReadOneDouble(R.id.editTextCoordinateSrcX);
                    double startY = ReadOneDouble(R.id.editTextCoordinateSrcY);
                    double angle = GeoUtils.parseAngle(reuseValueEdit.getText().toString());
                    double startRadius = ReadOneDouble(R.id.editTextReuseValue_2);
                    double endRadius = ReadOneDouble(R.id.editTextReuseValue_3);
                    // Type 4 reads the length from _1 and the radii from _2 and _3. A checked
                    // start or end checkbox has already put -1 in the matching radius field.
                    double endDis = ReadOneDouble(R.id.editTextReuseValue_1);
                    resultCode = RoadStakeLayer.getInstance().calculateTransitionCurve(startX, startY, angle, startRadius, endRadius, endDis, prejudicedLeft);
                }
                break;
                default: {
                    resultCode = -1;
                }
                break;
            }
        }catch(Exception e){
            resultCode = -1;
        }
    }

    /**
     * Runs on the main thread after the calculation event. Code 0 returns RESULT_OK with
     * CompeteFlag 1 and closes. Any other code keeps the form open and toasts the failure text
     * followed by the code, for example " code:-1" after a parse error.
     */
    private void finishWithResult() {
        dismissLoadingDialog();

        if (resultCode == 0) {
            Intent resultIntent = new Intent();
            Bundle resultBundle = new Bundle();
            resultBundle.putInt("CompeteFlag", 1);
            resultIntent.putExtras(resultBundle);
            setResult(android.app.Activity.RESULT_OK, resultIntent);
            this.finish();
        } else {
            showToast(getResources().getString(R.string.CurveFileCaculatefaile) + String.format(" code:%d",resultCode));
        }
    }

    @Override
    public void onListItemSelected(int dialogType, int index, ArrayList<String> names) {
        if (dialogType == 1) {
            // The azimuth field is shown for types 1 and 4 and hidden otherwise. For type 0 it
            // appears later, and only when the azimuth radio is chosen.
            if (index == 4 || index == 1) {
                setReuseValueVisible(true);
            } else {
                setReuseValueVisible(false);
            }
            calculateType = index;
            switch (calculateType) {
                case 0: {
                    // Choosing type 0 always resets to two-point input, checking that radio and
                    // setting coordinateInputMode directly.
                    RadioButton radioButton = (RadioButton) findViewById(R.id.radioTwoPoint);
                    radioButton.setChecked(true);
                    coordinateInputMode = 0;
                    setCoordinateVisibility(true, true, false, false, false);
                    setInputTypeVisibility(true, false, false, false, false);
                    setTextViewText(R.id.textViewCoordiTitle1, getResources().getString(R.string.ToolCalculateStartPoint));
                    setTextViewText(R.id.textViewCoordiTitle2, getResources().getString(R.string.ToolCalculateEndPoint));
                }
                break;
                case 1: {
                    setCoordinateVisibility(false, false, false, true, true);
                    setInputTypeVisibility(false, true, false, false, false);
                    setTextViewText(R.id.textViewCoordiTitle1, getResources().getString(R.string.ToolCalculateStartPoint));
                    setTextViewText(R.id.textViewReuseValue_4, getResources().getString(R.string.RoadDesignItemInfoAzimuth));
                    setTextViewText(R.id.textViewReuseValue_2, getResources().getString(R.string.SettingStakeoutCurveCaculateLineLength));
                    setTextViewText(R.id.textViewReuseValue_3, getResources().getString(R.string.RoadDesignIntersectItemInfoRadius));
                    clearEditInTwoEditText(R.id.editTextReuseValue_2);
                    clearEditInTwoEditText(R.id.editTextReuseValue_3);
                }
                break;
                case 2: {
                    setCoordinateVisibility(true, true, false, false, false);
                    setInputTypeVisibility(false, true, false, false, true);
                    setTextViewText(R.id.textViewCoordiTitle1, getResources().getString(R.string.ToolCalculateStartPoint));
                    setTextViewText(R.id.textViewCoordiTitle2, getResources().getString(R.string.ToolCalculateEndPoint));
                    setRadiusSelectVisible(false);
                }
                break;
                case 3: {
                    setCoordinateVisibility(true, true, false, false, false);
                    setInputTypeVisibility(false, false, true, true, false);
                    setTextViewText(R.id.textViewCoordiTitle1, getResources().getString(R.string.ToolCalculateStartPoint));
                    setTextViewText(R.id.textViewCoordiTitle2, getResources().getString(R.string.ToolCalculateEndPoint));
                    setTextViewText(R.id.textViewCoordiTitle1, getResources().getString(R.string.SettingStakeoutCurveCaculateFristPoint));
                    setTextViewText(R.id.textViewCoordiTitle2, getResources().getString(R.string.SettingStakeoutCurveCaculateTwoPoint));
                    setTextViewText(R.id.textViewCoordiTitle3, getResources().getString(R.string.SettingStakeoutCurveCaculateThreePoint));
                }
                break;
                case 4: {
                    setCoordinateVisibility(false, false, true, true, true);
                    setInputTypeVisibility(false,true,false,false,false);
                    setTextViewText(R.id.textViewCoordiTitle1, getResources().getString(R.string.ToolCalculateStartPoint));
                    setTextViewText(R.id.textViewReuseValue_1, getResources().getString(R.string.SettingStakeoutCurveCaculateLineLength));
                    setTextViewText(R.id.textViewReuseValue_2, getResources().getString(R.string.RoadDesignElementItemInfoStartRadius));
                    setTextViewText(R.id.textViewReuseValue_3, getResources().getString(R.string.RoadDesignElementItemInfoEndRadius));
                    setTextViewText(R.id.textViewReuseValue_4, getResources().getString(R.string.SettingStakeoutCurveCaculateStartAzimuth));
                    clearEditInTwoEditText(R.id.editTextReuseValue_2);
                    clearEditInTwoEditText(R.id.editTextReuseValue_3);
                }
                break;
                default: {
                }
                break;
            }
            // Shows the chosen entry from the list the dialog returns.
            setTextViewText(R.id.textViewCaculateType, names.get(calculateType));
        } else if (dialogType == 2) {
            selectValueType = index;
            // Index 4 shows the extra row and relabels both fields. Other indices hide that row
            // and use the entry name as the label.
            if (index == 4) {
                setRadiusSelectVisible(true);
                setTextViewText(R.id.textViewSeclectUnitShow, names.get(selectValueType));
                setTextViewText(R.id.textViewRadiusSeclect, getResources().getString(R.string.SettingStakeoutCurveCaculateCircleCentralNoth));
                setTextViewText(R.id.textViewSeclectCaculateValue, getResources().getString(R.string.SettingStakeoutCurveCaculateCircleCentralEath));
            } else {
                setRadiusSelectVisible(false);
                setTextViewText(R.id.textViewSeclectUnitShow, names.get(selectValueType));
                setTextViewText(R.id.textViewSeclectCaculateValue, names.get(selectValueType));
            }
        } else if (dialogType == 10) {
            // Index 0 copies the first two values of getSecondaryCoordinates into the X/Y fields.
            // They are formatted with GeoUtils.coordFormat in the English locale, so the decimal
            // point is one Double.valueOf can parse. Arrays whose length is not 3 are ignored. Any
            // other index starts an input activity with request code 100, which onActivityResult
            // answers.
            startPointMode = index;
            if (index == 0) {
                double[] values = pointDialog.getSecondaryCoordinates();
                if (values.length != 3) {
                    return;
                }
                SetTwoTextInTwoEditText(R.id.editTextCoordinateSrcX, R.id.editTextCoordinateSrcY,
                        String.format(Locale.ENGLISH, GeoUtils.coordFormat, values[0]),
                        String.format(Locale.ENGLISH, GeoUtils.coordFormat, values[1]));
            } else {
                pointDialog.startInputActivity(100);
            }
        } else if (dialogType == 11) {
            // Works like the start point, but for the end fields and request code 200.
            endPointMode = index;
            if (index == 0) {
                double[] values = pointDialog.getSecondaryCoordinates();
                if (values.length != 3) {
                    return;
                }
                SetTwoTextInTwoEditText(R.id.editTextCoordinateObjX, R.id.editTextCoordinateObjY,
                        String.format(Locale.ENGLISH, GeoUtils.coordFormat, values[0]),
                        String.format(Locale.ENGLISH, GeoUtils.coordFormat, values[1]));
            } else {
                pointDialog.startInputActivity(200);
            }
        } else if (dialogType == 12) {
            // Works like the start point, but for the third point fields and request code 300.
            thirdPointMode = index;
            if (index == 0) {
                double[] values = pointDialog.getSecondaryCoordinates();
                if (values.length != 3) {
                    return;
                }
                SetTwoTextInTwoEditText(R.id.editTextCoordinateThreeX, R.id.editTextCoordinateThreeY,
                        String.format(Locale.ENGLISH, GeoUtils.coordFormat, values[0]),
                        String.format(Locale.ENGLISH, GeoUtils.coordFormat, values[1]));
            } else {
                pointDialog.startInputActivity(300);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) return;
        Bundle extras = data.getExtras();
        if (requestCode == 100) {
            SetTwoTextInTwoEditText(R.id.editTextCoordinateSrcX, R.id.editTextCoordinateSrcY,
                    extras.getString("ItemNorth"),
                    extras.getString("ItemEast"));
        } else if (requestCode == 200) {
            SetTwoTextInTwoEditText(R.id.editTextCoordinateObjX, R.id.editTextCoordinateObjY,
                    extras.getString("ItemNorth"),
                    extras.getString("ItemEast"));
        } else if (requestCode == 300) {
            SetTwoTextInTwoEditText(R.id.editTextCoordinateThreeX, R.id.editTextCoordinateThreeY,
                    extras.getString("ItemNorth"),
                    extras.getString("ItemEast"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_setting_stakeout_curve_calculate);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.SettingStakeoutCurveCaculateTitle);

        EventBus.getDefault().register(this);

        loadItemLists();
        initListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        if (getLayoutInflater().getFactory() == null) {
            getLayoutInflater().setFactory(new LayoutInflater.Factory() {
                @Override
                public View onCreateView(String name, Context context, AttributeSet attributeSet) {
                    if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView") || name.equalsIgnoreCase("com.android.internal.view.menu.ActionMenuItemView")) {
                        LayoutInflater layoutInflater = getLayoutInflater();
                        try {
                            View view = layoutInflater.createView(name, null, attributeSet);
                            if (view instanceof TextView) {
                                ((TextView) view).setTextColor(getResources().getColor(R.color.action_bar_menu_text_color));
                                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.menu_text_size));
                                ((TextView) view).setTypeface(Typeface.DEFAULT);
                            }
                            return view;
                        } catch (InflateException e) {
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                    return null;
                }
            });
        }
        menuInflater.inflate(R.menu.template_title_menu_setting_other, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers this method on the main thread, so the worker thread's Indexed(1) post
     * lets finishWithResult touch the UI safely from here. Other indices are ignored.
     */
    public void onEventMainThread(Indexed event) {
        if (event == null) {
            return;
        }
        if (event.getIndex() == 1) {
            finishWithResult();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent resultIntent = new Intent();
            Bundle resultBundle = new Bundle();
            resultBundle.putInt("CompeteFlag", 0);
            resultIntent.putExtras(resultBundle);
            setResult(android.app.Activity.RESULT_OK, resultIntent);
            this.finish();
            return true;
        }
        // Only Back is reported as handled; other keys get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (android.R.id.home == itemId) {
            Intent resultIntent = new Intent();
            Bundle resultBundle = new Bundle();
            resultBundle.putInt("CompeteFlag", 0);
            resultIntent.putExtras(resultBundle);
            setResult(android.app.Activity.RESULT_OK, resultIntent);
            this.finish();
        } else if (R.id.itemSetting == itemId) {
            showCurveSettingDialog();
        }
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        EditText startRadiusEdit = (EditText) findViewById(R.id.editTextReuseValue_2);
        EditText endRadiusEdit = (EditText) findViewById(R.id.editTextReuseValue_3);
        if (compoundButton.getId() == R.id.checkBoxStart) {
            if(isChecked){
                startRadiusEdit.setText("-1");
                startRadiusEdit.setEnabled(false);
            }else{
                startRadiusEdit.setText("");
                startRadiusEdit.setEnabled(true);
            }
        } else if (compoundButton.getId() == R.id.checkBoxEnd) {
            if(isChecked){
                endRadiusEdit.setText("-1");
                endRadiusEdit.setEnabled(false);
            }else{
                endRadiusEdit.setText("");
                endRadiusEdit.setEnabled(true);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        if (radioGroup.getId() == R.id.radioGroupSelect) {
            if (id == R.id.radioTwoPoint) {
                coordinateInputMode = 0;
                setCoordinateVisibility(true, true, false, false, false);
            } else if (id == R.id.radioStartPoint) {
                coordinateInputMode = 1;
                setReuseValueVisible(true);
                setCoordinateVisibility(false, false, false, true, false);
                setTextViewText(R.id.textViewReuseValue_4, getResources().getString(R.string.RoadDesignItemInfoAzimuth));
                setTextViewText(R.id.textViewReuseValue_1, getResources().getString(R.string.RoadDesignItemInfoAzimuth));
                setTextViewText(R.id.textViewReuseValue_2, getResources().getString(R.string.setting_item_collect_condition_distance));
            }
        } else if (radioGroup.getId() == R.id.radioGroupPrejudiced) {
            if (id == R.id.radioPrejudicedLeft) {
                prejudicedLeft = false;
            } else if (id == R.id.radioPrejudicedRight) {
                prejudicedLeft = true;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layoutCaculateType) {
            String title = this.getString(R.string.ToolCalculateTriangleCalculateMethod);
            SelectDialog.newInstance(title, caculateTypeNames, calculateType, 1)
                    .show(this.getFragmentManager(), "SelectDialog");
        } else if (v.getId() == R.id.ViewStartPoint) {
            pointDialog.showBasicSelectDialog(startPointMode, 10);
        } else if (v.getId() == R.id.ViewEndPoint) {
            pointDialog.showBasicSelectDialog(endPointMode, 11);
        } else if (v.getId() == R.id.layoutThreePoint) {
            pointDialog.showBasicSelectDialog(thirdPointMode, 12);
        } else if (v.getId() == R.id.latoutSeclectCaculateWay) {
            String title = this.getString(R.string.SettingStakeoutCurveCaculateCaculateWay);
            SelectDialog.newInstance(title, calculateValueNames, selectValueType, 2)
                    .show(this.getFragmentManager(), "SelectDialog");
        } else if (v.getId() == R.id.barCaculate) {
            // The loading dialog stays up until finishWithResult dismisses it. The calculation
            // runs off the main thread and reports back only through the posted Indexed(1).
            showLoadingDialog(1, getResources().getString(R.string.SettingStakeoutCurveCaculateUploadData));
            new Thread() {
                @Override
                public void run() {
                    calculateResult();
                    EventBus.getDefault().post(new Indexed(1));
                }
            }.start();
        }
    }

}
