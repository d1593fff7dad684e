/*
 * Lets the user view and change the automatic point-collection conditions, and writes them to the
 * shared BasicConfig singleton. In onCreate, loadOptions fills the option lists and works out
 * which preset each stored value matches, then bindViews wires the rows and fills their labels.
 * Clicking a row opens a dialog. Its callback comes back with a mode or identifier code, and the
 * matching callback either writes BasicConfig at once or only updates a label and a preset index.
 * Those pending HRMS, VRMS and PDOP values, and the active interval, are written by saveSettings,
 * which finish always runs before closing.
 */
package com.garnovex.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.SelectDialog;
import com.garnovex.customwidget.SelectTemplateDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * One activity serves as the listener for every dialog it opens, so each callback first checks the
 * integer code that onClick passed to the dialog: 0, 1, 2, 3, 11 and 12 for list-or-text dialogs,
 * 4 and 6 for plain lists, 5 for antenna height, and 1 for the control and limit dialogs.
 */
public class SettingItemPageCollectConditionActivity2 extends CustomActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, SelectDialog.ListDialogCallback, SelectTemplateDialogFragment.OnTemplateSelectedListener, AntennaHighDialog.AntennaHighListener, CollectParamDialog.CollectParamListener, CollectLimitDialog.CollectLimitListener {

    /**
     * These preset arrays must stay in ascending order, because loadOptions locates the stored
     * value in them with Arrays.binarySearch, and binarySearch gives undefined results on unsorted
     * input.
     */
    public static int[] timeIntervals = new int[]{1, 2, 3, 5, 10, 20, 30, 60, 120};
    public static float[] distanceIntervals = new float[]{0.2f, 0.5f, 1f, 2f, 5f, 10f, 15f, 30f, 50f, 100f};
    public static int[] smoothNumOptions = new int[]{5, 10, 15, 30};
    /**
     * HRMS, VRMS and PDOP all share this one array. Its last element, 1000, is treated as "no
     * limit": any value at or above it is shown with the no-limit string instead of a number.
     */
    public static float[] hrmsLimits = new float[]{0.02f, 0.1f, 1f, 5f, 10f, 100f, 1000.0f};
    /**
     * These are static, so they are shared by every instance of this activity. loadOptions clears
     * and refills them on each onCreate, so their entries follow the current string resources.
     */
    public static ArrayList<String> statusLimitNames = new ArrayList<>();
    public static ArrayList<String> screenNames = new ArrayList<>();

    private TextView timeIntervalView;
    private TextView distanceIntervalView;
    private TextView smoothNumsView;
    private TextView statusLimitView;
    private TextView antennaHighView;
    private TextView controlParamView;
    private TextView limParamView;
    private TextView screenView;

    /**
     * A preset index of -1, or any other negative value, means the current value is not one of the
     * presets. In that case saveSettings reads the value back from the row's label instead of from
     * the preset array.
     */
    private int screenIndex = -1;
    private int timeIndex = -1;
    private int distanceIndex = -1;
    private int smoothNumIndex = -1;
    private int hrmsLimitIndex = -1;
    private int vrmsLimitIndex = -1;
    private int pdopLimitIndex = -1;
    /**
     * Unlike the other indices, this starts at 0 and is used directly as the stored state code.
     * Its value is the position in statusLimitNames.
     */
    private int statusLimitIndex = 0;

    boolean pending = false;


    /**
     * Needs loadOptions to have run first. The label code below checks statusLimitIndex and
     * screenIndex against the sizes of the static name lists, and an empty list would leave those
     * two labels blank. Every row lookup is null-checked, so a layout that lacks a row simply
     * skips it.
     */
    private void bindViews() {
        findViewById(R.id.layoutElectronicBand).setOnClickListener(this);

        View layoutCollectScreen = findViewById(R.id.layoutCollectScreen);
        View layoutCollectConditionSmooth = findViewById(R.id.layoutCollectConditionSmooth);
        View layoutCollectConditionHrmsLimit = findViewById(R.id.layoutCollectConditionHrmsLimit);
        View layoutCollectConditionStatusLimit = findViewById(R.id.layoutCollectConditionStatusLimit);
        View layoutCollectConditionAntennaHigh = findViewById(R.id.layoutCollectConditionAntennaHigh);
        View layoutCollectConditionVRMSLimit = findViewById(R.id.layoutCollectConditionVRMSLimit);
        View layoutCollectConditionPDOPLimit = findViewById(R.id.layoutCollectConditionPDOPLimit);
        if (layoutCollectScreen != null) {
            layoutCollectScreen.setOnClickListener(this);
        }
        if (layoutCollectConditionSmooth != null) {
            layoutCollectConditionSmooth.setOnClickListener(this);
        }
        if (layoutCollectConditionHrmsLimit != null) {
            layoutCollectConditionHrmsLimit.setOnClickListener(this);
        }
        if (layoutCollectConditionStatusLimit != null) {
            layoutCollectConditionStatusLimit.setOnClickListener(this);
        }
        if (layoutCollectConditionAntennaHigh != null) {
            layoutCollectConditionAntennaHigh.setOnClickListener(this);
        }
        if (layoutCollectConditionVRMSLimit != null) {
            layoutCollectConditionVRMSLimit.setOnClickListener(this);
        }
        if (layoutCollectConditionPDOPLimit != null) {
            layoutCollectConditionPDOPLimit.setOnClickListener(this);
        }
        // For this one environment id the screen row is hidden, but its click listener stays
        // attached.
        if (ControlDataSourceGlobalUtil.appEnvironmentId == 23 && layoutCollectScreen != null) {
            layoutCollectScreen.setVisibility(View.GONE);
        }

        final RadioGroup collectionType = (RadioGroup) findViewById(R.id.radioGroupSelectTimeOrDistance);
        if (collectionType != null) {
            collectionType.setOnCheckedChangeListener(this);
        }
        // Only stored types 0 and 1 pick a radio button. Any other value leaves the layout's
        // default selection and skips both visibility branches below.
        final int currentType = BasicConfig.getInstance(this).getAutoCollectionType();
        if (currentType >= 0 && currentType <= 1) {
            if (collectionType != null) {
                // The listener is attached before check(), so onCheckedChanged fires when the
                // checked id actually changes. The explicit visibility block below still covers
                // the case where the button was already checked and no change event occurs.
                collectionType.check(collectionType.getChildAt(currentType).getId());
            }
        }

        LinearLayout layoutCollectConditionTime = (LinearLayout) findViewById(R.id.layoutCollectConditionTime);
        LinearLayout layoutCollectConditionDistance = (LinearLayout) findViewById(R.id.layoutCollectConditionDistance);
        // The time and distance rows get listeners whether or not they are visible; the visibility
        // switch below only decides which one the user can reach.
        if (layoutCollectConditionTime != null) {
            layoutCollectConditionTime.setOnClickListener(this);
        }
        if (layoutCollectConditionDistance != null) {
            layoutCollectConditionDistance.setOnClickListener(this);
        }
        // 只显示当前模式的内容
        if (currentType == 0) {
            if (layoutCollectConditionTime != null) {
                layoutCollectConditionTime.setVisibility(View.VISIBLE);
            }
            if (layoutCollectConditionDistance != null) {
                layoutCollectConditionDistance.setVisibility(View.GONE);
            }
        } else if (currentType == 1) {
            if (layoutCollectConditionTime != null) {
                layoutCollectConditionTime.setVisibility(View.GONE);
            }
            if (layoutCollectConditionDistance != null) {
                layoutCollectConditionDistance.setVisibility(View.VISIBLE);
            }
        }

        // The labels are filled from BasicConfig's own values, not from the preset arrays. A
        // custom value such as 7 seconds therefore shows as it is even though timeIndex is
        // negative.
        timeIntervalView = (TextView) findViewById(R.id.textViewCollectConditionTimeInterval);
        if (timeIntervalView != null) {
            timeIntervalView.setText(String.valueOf(BasicConfig.getInstance(null).getAutoCollectionTimeInterval()));
        }
        distanceIntervalView = (TextView) findViewById(R.id.textViewCollectConditionDistanceInterval);
        if (distanceIntervalView != null) {
            distanceIntervalView.setText(String.valueOf(BasicConfig.getInstance(null).getAutoCollectionDistInterval()));
        }

        smoothNumsView = (TextView) findViewById(R.id.textViewCollectConditionSmoothNums);
        if (smoothNumsView != null) {
            smoothNumsView.setText(String.valueOf(BasicConfig.getInstance(null).getSmoothCollectionTime()));
        }

        float hrmsLimit = BasicConfig.getInstance(null).getLimitHRMS();
        // A stored value of 1000 or more shows the no-limit string and pins the index to the last
        // preset. On finish, saveSettings then writes exactly 1000 instead of trying to parse the
        // label text.
        if (hrmsLimit >= hrmsLimits[hrmsLimits.length - 1]) {
            hrmsLimitIndex = hrmsLimits.length - 1;
            float limitHrmsNo = hrmsLimits[hrmsLimitIndex];
            setTextViewText(R.id.textViewCollectConditionHrmsLimit, getResources().getString(R.string.setting_item_collect_HRMS_limit_NO));
        } else {
            setTextViewText(R.id.textViewCollectConditionHrmsLimit, String.valueOf(hrmsLimit));
        }

        // VRMS and PDOP reuse the HRMS preset array and the HRMS no-limit string. Their indices
        // are set here only in the no-limit case; otherwise they stay -1, so saveSettings parses
        // their label text.
        float vrmsLimit = BasicConfig.getInstance(null).getLimitVRMS();
        if (vrmsLimit >= hrmsLimits[hrmsLimits.length - 1]) {
            vrmsLimitIndex = hrmsLimits.length - 1;
            float limitHrmsNo = hrmsLimits[vrmsLimitIndex];
            setTextViewText(R.id.textViewCollectConditionVRMSLimit, getResources().getString(R.string.setting_item_collect_HRMS_limit_NO));
        } else {
            setTextViewText(R.id.textViewCollectConditionVRMSLimit, Float.toString(vrmsLimit));
        }

        float pdopLimit = BasicConfig.getInstance(null).getLimitPDOP();
        if (pdopLimit >= hrmsLimits[hrmsLimits.length - 1]) {
            pdopLimitIndex = hrmsLimits.length - 1;
            float limitHrmsNo = hrmsLimits[pdopLimitIndex];
            setTextViewText(R.id.textViewCollectConditionPDOPLimit, getResources().getString(R.string.setting_item_collect_HRMS_limit_NO));
        } else {
            setTextViewText(R.id.textViewCollectConditionPDOPLimit, Float.toString(pdopLimit));
        }

        statusLimitView = (TextView) findViewById(R.id.textViewCollectConditionStatusLimit);
        if (statusLimitView != null) {
            // Before reading the name list, the range check confirms the stored state code is a
            // valid position in it; an out-of-range code leaves the label with its layout default.
            if (statusLimitIndex >= statusLimitNames.size() || statusLimitIndex < 0) {
            } else {
                statusLimitView.setText(statusLimitNames.get(BasicConfig.getInstance(null).getLimitState()));
            }
        }

        screenView = (TextView) findViewById(R.id.textViewCollectScreen);
        if (screenView != null) {
            if (screenIndex >= screenNames.size() || screenIndex < 0) {
            } else {
                screenView.setText(screenNames.get(BasicConfig.getInstance(null).getScreenType()));
            }
        }

        antennaHighView = (TextView) findViewById(R.id.textViewCollectConditionAntennaHigh);

        // Also called after the antenna dialog confirms, so the label always reflects the mode and
        // height currently in BasicConfig.
        updateAntennaHighText();


        // The correction-parameter row gets a listener but is then hidden. Its branch in onClick
        // is empty in any case.
        LinearLayout useCorrectionParamLayout = (LinearLayout) findViewById(R.id.layoutCollectConditionusecorrectionparam);
        if (useCorrectionParamLayout != null) {
            useCorrectionParamLayout.setOnClickListener(this);
        }
        if (useCorrectionParamLayout != null) {
            useCorrectionParamLayout.setVisibility(View.GONE);
        }

        LinearLayout layoutControl = (LinearLayout) findViewById(R.id.layoutCollectConditionControl);
        if (layoutControl != null) {
            layoutControl.setOnClickListener(this);
        }
        controlParamView = (TextView) findViewById(R.id.textViewCollectConditionControlParam);
        if (controlParamView != null) {
            // Shows the three control-point counts as "M,N,L". onParamsConfirmed rebuilds the same
            // string after an edit.
            controlParamView.setText(String.valueOf(BasicConfig.getInstance(null).getControlPointCollectionMCount()) + ","
                    + BasicConfig.getInstance(null).getControlPointCollectionNCount() + ","
                    + BasicConfig.getInstance(null).getControlPointCollectionLCount());
        }

        LinearLayout layoutLim = (LinearLayout) findViewById(R.id.layoutCollectConditionLim);
        if (layoutLim != null) {
            layoutLim.setOnClickListener(this);
        }
        limParamView = (TextView) findViewById(R.id.textViewCollectConditionLimParam);
        if (limParamView != null) {
            // Horizontal and vertical limits are stored as floats but shown as integer
            // thousandths. The value is multiplied by 1000 and truncated by the int cast, so a
            // stored 0.02 shows as 20. onLimitsConfirmed divides by 1000 to reverse this.
            limParamView.setText(String.valueOf((int) (BasicConfig.getInstance(null).getControlPointCollectionHlim() * 1000.0f)) + ","
                    + (int) (BasicConfig.getInstance(null).getControlPointCollectionVlim() * 1000.0f));
        }
    }

    /**
     * Computes the starting preset index for each list row. A stored value not in its array makes
     * binarySearch return a negative number, which the dialogs receive as curIndex and which
     * saveSettings treats as "parse the label".
     */
    private void loadOptions() {
        if (statusLimitNames == null) {
            statusLimitNames = new ArrayList<String>();
        }
        statusLimitNames.clear();
        statusLimitNames.add(getResources().getString(R.string.setting_item_collect_condition_status_limit_3d));
        statusLimitNames.add(getResources().getString(R.string.setting_item_collect_condition_status_limit_diff));
        statusLimitNames.add(getResources().getString(R.string.setting_item_collect_condition_status_limit_float));
        statusLimitNames.add(getResources().getString(R.string.setting_item_collect_condition_status_limit_fix));
        if (screenNames == null) {
            screenNames = new ArrayList<String>();
        }
        screenNames.clear();
        screenNames.add(getResources().getString(R.string.setting_item_collect_screen_map));
        screenNames.add(getResources().getString(R.string.setting_item_collect_screen_catch));
        // The float time interval is cast to int before the search, so a stored 2.0 finds index 1.
        // A stored 7 is not found and gives -(insertion point 4) - 1 = -5.
        timeIndex = Arrays.binarySearch(timeIntervals, (int) BasicConfig.getInstance(null).getAutoCollectionTimeInterval());
        distanceIndex = Arrays.binarySearch(distanceIntervals, BasicConfig.getInstance(null).getAutoCollectionDistInterval());
        smoothNumIndex = Arrays.binarySearch(smoothNumOptions, BasicConfig.getInstance(null).getSmoothCollectionTime());
        // The search matches only exact float values. For example, a stored 0.05 HRMS falls
        // between 0.02 and 0.1 and returns -2, so the label's "0.05" is what gets saved later.
        hrmsLimitIndex = Arrays.binarySearch(hrmsLimits, BasicConfig.getInstance(null).getLimitHRMS());

        // Screen and status use the stored code directly as the list position, with no search.
        screenIndex = BasicConfig.getInstance(null).getScreenType();
        statusLimitIndex = BasicConfig.getInstance(null).getLimitState();
    }

    /**
     * Runs on every finish, including the home button. It writes the settings that the callbacks
     * left pending in labels and indices, and it rewrites some that were already stored. It parses
     * label text, so each label must hold text Float.valueOf or Integer.valueOf accepts whenever
     * its index is negative.
     */
    private void saveSettings() {
        int collectConditionType = 0;
        final RadioGroup collectionType = (RadioGroup) findViewById(R.id.radioGroupSelectTimeOrDistance);
        // Finds the type as the position of the checked child. If no child matches, the type stays
        // 0, meaning time.
        for (int i = 0; i < collectionType.getChildCount(); i++) {
            if (collectionType.getCheckedRadioButtonId() == collectionType.getChildAt(i).getId()) {
                collectConditionType = i;
                break;
            }
        }
        BasicConfig.getInstance(null).setAutoCollectionType(collectConditionType);

        // Only the interval of the active type is saved from its label. The inactive interval
        // keeps whatever the callbacks already wrote.
        if (collectConditionType == 0) {
            final TextView timeIntervalView = (TextView) findViewById(R.id.textViewCollectConditionTimeInterval);
            String value = timeIntervalView.getText().toString();
            float timeInterval = Float.valueOf(value).floatValue();
            BasicConfig.getInstance(null).setAutoCollectionTimeInterval(timeInterval);
        } else if (collectConditionType == 1) {
            final TextView distanceIntervalView = (TextView) findViewById(R.id.textViewCollectConditionDistanceInterval);
            String value = distanceIntervalView.getText().toString();
            float distanceInterval = Float.valueOf(value).floatValue();
            BasicConfig.getInstance(null).setAutoCollectionDistInterval(distanceInterval);
        }

        // The smoothing label always holds an integer, whether it came from a preset string or
        // from onTextEntered's truncated value, so Integer.valueOf can read it.
        final TextView smoothNumsView = (TextView) findViewById(R.id.textViewCollectConditionSmoothNums);
        String value = smoothNumsView.getText().toString();
        int numSmooth = Integer.valueOf(value).intValue();
        BasicConfig.getInstance(null).setSmoothCollectionTime(numSmooth);

        // A preset index wins over the label. After the user picks "no limit" (index 6), 1000 is
        // saved even though the label shows text. A typed 0.05 sets the index to -1, so the label
        // is parsed.
        if (hrmsLimitIndex >= 0) {
            BasicConfig.getInstance(null).setLimitHRMS(hrmsLimits[hrmsLimitIndex]);
        } else {
            final TextView hrmsLimitView = (TextView) findViewById(R.id.textViewCollectConditionHrmsLimit);
            value = hrmsLimitView.getText().toString();
            float hrms = Float.valueOf(value).floatValue();
            BasicConfig.getInstance(null).setLimitHRMS(hrms);
        }

        if (vrmsLimitIndex >= 0) {
            BasicConfig.getInstance(null).setLimitVRMS(hrmsLimits[vrmsLimitIndex]);
        } else {
            final TextView vrmsLimitView = (TextView) findViewById(R.id.textViewCollectConditionVRMSLimit);
            value = vrmsLimitView.getText().toString();
            float vrms = Float.valueOf(value).floatValue();
            BasicConfig.getInstance(null).setLimitVRMS(vrms);
        }

        if (pdopLimitIndex >= 0) {
            BasicConfig.getInstance(null).setLimitPDOP(hrmsLimits[pdopLimitIndex]);
        } else {
            final TextView pdopLimitView = (TextView) findViewById(R.id.textViewCollectConditionPDOPLimit);
            value = pdopLimitView.getText().toString();
            float pdop = Float.valueOf(value).floatValue();
            BasicConfig.getInstance(null).setLimitPDOP(pdop);
        }

        // The status code was already written when it was chosen; writing it again keeps
        // BasicConfig in line with statusLimitIndex.
        BasicConfig.getInstance(null).setLimitState(statusLimitIndex);
    }

    /**
     * Builds the antenna label as "<mode name>:<height with two decimals>".
     */
    private void updateAntennaHighText() {
        int antennaMode = BasicConfig.getInstance(null).getAntennaHighMode();
        String strAntennaMode = "";
        // Modes 0 to 3 each map to a named string. Any other mode leaves the name empty, so the
        // label starts with the colon.
        switch (antennaMode) {
            case 0:
                strAntennaMode = getResources().getString(R.string.setting_item_collect_condition_straight_high);
                break;
            case 1:
                strAntennaMode = getResources().getString(R.string.setting_item_collect_condition_oblique_high);
                break;
            case 2:
                strAntennaMode = getResources().getString(R.string.setting_item_collect_condition_pole_high);
                break;
            case 3:
                strAntennaMode = getResources().getString(R.string.setting_item_collect_condition_pole_side);
                break;
        }

        if (antennaHighView != null) {
            // String.format without a Locale uses the device locale here, so the decimal separator
            // may differ. The dialog input in onClick uses Locale.ENGLISH so Float.parseFloat can
            // read it back.
            antennaHighView.setText(String.format("%s:%.2f", strAntennaMode, BasicConfig.getInstance(null).getAntennaHigh()));
        }
    }

    /**
     * Handles the antenna dialog, identified by codeType 5 as passed in onClick. Mode and height
     * are written only when the text parses. For example, "4000" is clamped to 3600 with a warning
     * toast, while "abc" shows a toast and leaves both settings unchanged.
     */
    @Override
    public void onValueSet(final int codeType, final int mode, final String value) {
        if (codeType == 5) {
            float heightValue = 0.0f;

            involved:
            {
                try {
                    heightValue = Float.parseFloat(value);
                    if (heightValue > 3600.0f) {
                        Toast.makeText(this, R.string.InputValueIsMoreBig, Toast.LENGTH_SHORT).show();
                        heightValue = 3600.0f;
                    }
                } catch (NumberFormatException e) {
                    Toast.makeText(this, getString(R.string.InputValueIsUnvalid), Toast.LENGTH_SHORT).show();
                    // Breaking out of the labelled block skips the writes and the label refresh
                    // below, so a bad entry leaves the previous mode as well as the previous
                    // height.
                    break involved;
                }


                // The mode is written only after the height has parsed, so the two settings change
                // together.
                BasicConfig.getInstance(null).setAntennaHighMode(mode);
                BasicConfig.getInstance(null).setAntennaHigh(heightValue);

                updateAntennaHighText();
            }
        }
    }

    /**
     * Saving here instead of in a button handler means both back navigation and the home button
     * persist the pending values. super.finish must follow saveSettings, and the transition
     * override is applied after finishing.
     */
    @Override
    public void finish() {
        saveSettings();

        super.finish();
        overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int collectConditionType = -1;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (checkedId == group.getChildAt(i).getId()) {
                collectConditionType = i;
                break;
            }
        }
        // An id that matches no child, such as -1 when the group is cleared, leaves the layout as
        // it is.
        if (collectConditionType == -1) return;

        LinearLayout layoutCollectConditionTime = (LinearLayout) findViewById(R.id.layoutCollectConditionTime);
        LinearLayout layoutCollectConditionDistance = (LinearLayout) findViewById(R.id.layoutCollectConditionDistance);
        // 只显示当前模式的内容
        if (collectConditionType == 0) {
            if (layoutCollectConditionTime != null) {
                layoutCollectConditionTime.setVisibility(View.VISIBLE);
            }
            if (layoutCollectConditionDistance != null) {
                layoutCollectConditionDistance.setVisibility(View.GONE);
            }
        } else if (collectConditionType == 1) {
            if (layoutCollectConditionTime != null) {
                layoutCollectConditionTime.setVisibility(View.GONE);
            }
            if (layoutCollectConditionDistance != null) {
                layoutCollectConditionDistance.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onClick(View v) {
        ArrayList<String> items = new ArrayList<String>();
        String title = new String();
        int curIndex = -1;
        int mode = -1;
        // Rows accept decimal input by default; the time and smoothing branches narrow this to
        // whole numbers.
        int inputMode = InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER;

        if (v.getId() == R.id.layoutCollectConditionTime) {
            for (int i = 0; i < timeIntervals.length; ++i) {
                items.add(String.valueOf(timeIntervals[i]));
            }
            curIndex = timeIndex;
            mode = 0;
            title = getString(R.string.setting_item_collect_condition_time_title);
            inputMode = InputType.TYPE_CLASS_NUMBER;
        } else if (v.getId() == R.id.layoutCollectConditionDistance) {
            for (int i = 0; i < distanceIntervals.length; ++i) {
                items.add(String.valueOf(distanceIntervals[i]));
            }
            curIndex = distanceIndex;
            mode = 1;
            title = getString(R.string.setting_item_collect_condition_distance_title);
        } else if (v.getId() == R.id.layoutCollectConditionSmooth) {
            for (int i = 0; i < smoothNumOptions.length; ++i) {
                items.add(String.valueOf(smoothNumOptions[i]));
            }
            curIndex = smoothNumIndex;
            title = getString(R.string.setting_item_collect_condition_smooth_nums_title);
            inputMode = InputType.TYPE_CLASS_NUMBER;
            mode = 2;
        } else if (v.getId() == R.id.layoutCollectConditionHrmsLimit) {
            for (int i = 0; i < hrmsLimits.length; ++i) {
                // The last entry is shown as the no-limit string instead of "1000.0", so picking
                // it puts that text in the label and index 6 in hrmsLimitIndex.
                if ((i + 1) == hrmsLimits.length) {
                    items.add(getResources().getString(R.string.setting_item_collect_HRMS_limit_NO));
                } else {
                    items.add(String.valueOf(hrmsLimits[i]));
                }
            }
            curIndex = hrmsLimitIndex;
            title = getString(R.string.setting_item_collect_condition_HRMS_limit);
            mode = 3;
        } else if (v.getId() == R.id.layoutCollectConditionVRMSLimit) {
            for (int i = 0; i < hrmsLimits.length; ++i) {
                if ((i + 1) == hrmsLimits.length) {
                    items.add(getResources().getString(R.string.setting_item_collect_HRMS_limit_NO));
                } else {
                    items.add(String.valueOf(hrmsLimits[i]));
                }
            }
            curIndex = vrmsLimitIndex;
            title = getString(R.string.setting_item_collect_condition_VRMS_limit);
            mode = 11;
        } else if (v.getId() == R.id.layoutCollectConditionPDOPLimit) {
            for (int i = 0; i < hrmsLimits.length; ++i) {
                if ((i + 1) == hrmsLimits.length) {
                    items.add(getResources().getString(R.string.setting_item_collect_HRMS_limit_NO));
                } else {
                    items.add(String.valueOf(hrmsLimits[i]));
                }
            }
            curIndex = pdopLimitIndex;
            title = getString(R.string.setting_item_collect_condition_PDOP_limit);
            mode = 12;
        } else if (v.getId() == R.id.layoutCollectConditionStatusLimit) {
            title = getString(R.string.setting_item_collect_condition_status_limit);
            curIndex = statusLimitIndex;
            mode = 4;
            SelectDialog.newInstance(title, statusLimitNames, curIndex, mode).show(getFragmentManager(), "SelectDialog");
            return;
        } else if (v.getId() == R.id.layoutCollectScreen) {
            title = getString(R.string.setting_item_collect_screen);
            curIndex = screenIndex;
            mode = 6;
            SelectDialog.newInstance(title, screenNames, curIndex, mode).show(getFragmentManager(), "SelectDialog");
            return;
        } else if (v.getId() == R.id.layoutCollectConditionAntennaHigh) {
            // The height is formatted with Locale.ENGLISH so the dialog text always uses a dot,
            // which Float.parseFloat in onValueSet accepts.
            String heightValue = String.format(Locale.ENGLISH, "%.2f", BasicConfig.getInstance(null).getAntennaHigh());
            AntennaHighDialog.newInstance(getString(R.string.setting_item_collect_conditionantenna_high), 5, BasicConfig.getInstance(null).getAntennaHighMode(), heightValue).show(getFragmentManager(), "AntennaHighDialog");
            return;
        } else if (v.getId() == R.id.layoutCollectConditionusecorrectionparam) {
        } else if (v.getId() == R.id.layoutCollectConditionControl) {
            // Identifier 1 is the value onParamsConfirmed checks for. The current counts are
            // passed as strings for the dialog to show.
            CollectParamDialog.newInstance(getString(R.string.setting_item_collect_condition_control),
                    String.valueOf(BasicConfig.getInstance(null).getControlPointCollectionMCount()),
                    String.valueOf(BasicConfig.getInstance(null).getControlPointCollectionNCount()),
                    String.valueOf(BasicConfig.getInstance(null).getControlPointCollectionLCount()),
                    1, 2, 2, 2)
                    .show(getFragmentManager(), "ControlDialog");
            return;
        } else if (v.getId() == R.id.layoutCollectConditionLim) {
            // The limits are passed as integer thousandths, the same scale as the row label.
            // Identifier 1 is what onLimitsConfirmed checks, and both fields allow signed numbers.
            CollectLimitDialog.newInstance(getString(R.string.setting_item_collect_condition_lim2),
                    String.valueOf((int) (BasicConfig.getInstance(null).getControlPointCollectionHlim() * 1000.0f)),
                    String.valueOf((int) (BasicConfig.getInstance(null).getControlPointCollectionVlim() * 1000.0f)),
                    1, InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER, InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER)
                    .show(getFragmentManager(), "limDialog");
            return;
        } else if (v.getId() == R.id.layoutElectronicBand) {

            // Opens the separate fence settings screen. mode stays -1, so no selection dialog
            // follows.
            Intent intent = new Intent(SettingItemPageCollectConditionActivity2.this, com.garnovex.setting.SettingItemPageElectronicFenceActivity.class);
            startActivity(intent);
        }

        // 参数无效
        if (mode == -1) return;

        // The chosen index or typed text comes back through onItemSelected or onTextEntered with
        // the same mode code.
        SelectTemplateDialogFragment template = SelectTemplateDialogFragment.newInstance(title, items, curIndex, mode, inputMode);
        template.show(getFragmentManager(), "InputDialog");
    }


    /**
     * Options must be loaded before views are bound, because bindViews reads the indices and name
     * lists that loadOptions fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_setting_collect_condition2);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.setting_item_collect_condition);

        loadOptions();
        bindViews();

    }

    /**
     * Returning true with no items added keeps the options menu empty, while the action bar still
     * offers the home arrow.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Home triggers finish, which saves all pending settings.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    // 时间间隔、距离间隔、平滑次数、精度限差
    @Override
    public void onItemSelected(int mode, int value, ArrayList<String> ranges) {
        // Handles a preset picked from the list dialog. Time, distance and smoothing are written
        // to BasicConfig at once. The three limits only record the index and label for
        // saveSettings. Values are parsed back from the chosen strings, so item i in ranges must
        // match the order onClick used to build the list.
        if (mode == 0) {
            timeIndex = value;
            BasicConfig.getInstance(null).setAutoCollectionTimeInterval(Float.valueOf(ranges.get(value)).floatValue());
            if (timeIntervalView != null) {
                timeIntervalView.setText(ranges.get(value));
            }
        } else if (mode == 1) {
            distanceIndex = value;
            BasicConfig.getInstance(null).setAutoCollectionDistInterval(Float.valueOf(ranges.get(value)).floatValue());
            if (distanceIntervalView != null) {
                distanceIntervalView.setText(ranges.get(value));
            }
        } else if (mode == 2) {
            smoothNumIndex = value;
            BasicConfig.getInstance(null).setSmoothCollectionTime(Integer.valueOf(ranges.get(value)).intValue());
            if (smoothNumsView != null) {
                smoothNumsView.setText(ranges.get(value));
            }
        } else if (mode == 3) {
            // HRMS is not stored here. Index 6 puts the no-limit string in the label, and
            // saveSettings then writes hrmsLimits[6], which is 1000.
            hrmsLimitIndex = value;
            setTextViewText(R.id.textViewCollectConditionHrmsLimit, ranges.get(value));
        } else if (mode == 4) {
            statusLimitIndex = value;
            BasicConfig.getInstance(null).setLimitState(value);
            if (statusLimitView != null) {
                statusLimitView.setText(ranges.get(value));
            }

            // Choosing the fourth status entry, the one loaded from the fix string, replaces all
            // three limits with 0.03, 0.06 and 4.0. It resets their indices to -1 so saveSettings
            // parses these label values on finish.
            if (statusLimitIndex == 3) {
                setTextViewText(R.id.textViewCollectConditionHrmsLimit, String.valueOf(0.03));
                setTextViewText(R.id.textViewCollectConditionVRMSLimit, String.valueOf(0.06));
                setTextViewText(R.id.textViewCollectConditionPDOPLimit, String.valueOf(4.0));
                hrmsLimitIndex = -1;
                vrmsLimitIndex = -1;
                pdopLimitIndex = -1;
            }
        } else if (mode == 6) {
            screenIndex = value;
            BasicConfig.getInstance(null).setScreenType(value);
            if (screenView != null) {
                screenView.setText(ranges.get(value));
            }
        } else if (mode == 11) {
            vrmsLimitIndex = value;
            setTextViewText(R.id.textViewCollectConditionVRMSLimit, ranges.get(value));
        } else if (mode == 12) {
            pdopLimitIndex = value;
            setTextViewText(R.id.textViewCollectConditionPDOPLimit, ranges.get(value));
        }
    }


    /**
     * Handles a value typed into the list-or-text dialog. Each mode rejects values below its
     * minimum, clamps values above its maximum with a toast, and sets the preset index to -1 so
     * later saves use the typed value.
     */
    @Override
    public void onTextEntered(int mode, String text) {
        String maxInfo = getString(R.string.InputValueIsMoreBig);
        String minInfo = getString(R.string.InputValueIsMoreSmall);
        String unvalidInfo = getString(R.string.InputValueIsUnvalid);
        if (mode == 0) {
            int interval = 0;

            try {
                interval = Integer.parseInt(text);
                // The time interval must be a whole number of at least 1. "0" is rejected with a
                // toast, and "5000" becomes 3600.
                if (interval < 1) {
                    Toast.makeText(this, minInfo, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (interval > 3600) {
                    Toast.makeText(this, maxInfo, Toast.LENGTH_SHORT).show();
                    interval = 3600;
                }

            } catch (NumberFormatException e) {
                Toast.makeText(this, unvalidInfo, Toast.LENGTH_SHORT).show();
                return;
            }

            // -1 tells the next dialog opening that the value matches no preset.
            timeIndex = -1;
            BasicConfig.getInstance(null).setAutoCollectionTimeInterval(interval);
            if (timeIntervalView != null) {
                timeIntervalView.setText(String.valueOf(interval));
            }
        } else if (mode == 1) {
            float interval = 0.0f;

            try {
                interval = Float.parseFloat(text);
                // Distances at or below 0.001 are rejected and those above 1000 are clamped.
                // "2500" becomes 1000.0, which is written at once and shown as "1000.0".
                if (interval <= 0.001) {
                    Toast.makeText(this, minInfo, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (interval > 1000.0) {
                    Toast.makeText(this, maxInfo, Toast.LENGTH_SHORT).show();
                    interval = 1000.0f;
                }

            } catch (NumberFormatException e) {
                Toast.makeText(this, unvalidInfo, Toast.LENGTH_SHORT).show();
                return;
            }

            distanceIndex = -1;
            BasicConfig.getInstance(null).setAutoCollectionDistInterval(interval);
            if (distanceIntervalView != null) {
                distanceIntervalView.setText(String.valueOf(interval));
            }
        } else if (mode == 2) {
            int smooth = 0;

            try {
                // Smoothing text is parsed as a float and truncated, so "2.9" becomes 2. Because
                // values up to 1 are rejected, the smallest accepted count is 2.
                Float smoothInterval = Float.parseFloat(text);
                smooth = (int) smoothInterval.floatValue();
                if (smooth <= 1) {
                    Toast.makeText(this, minInfo, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (smooth > 3600) {
                    Toast.makeText(this, maxInfo, Toast.LENGTH_SHORT).show();
                    smooth = 3600;
                }

            } catch (NumberFormatException e) {
                Toast.makeText(this, unvalidInfo, Toast.LENGTH_SHORT).show();
                return;
            }

            smoothNumIndex = -1;
            BasicConfig.getInstance(null).setSmoothCollectionTime(smooth);
            if (smoothNumsView != null) {
                smoothNumsView.setText(String.valueOf(smooth));
            }
        } else if (mode == 3) {
            float limitHRMS = 0.0f;

            try {
                limitHRMS = Float.parseFloat(text);
                // Zero or negative limits are ignored without a toast, leaving the label and index
                // unchanged.
                if (limitHRMS <= 0.0f) {
                    return;
                }
                // A typed value of 1000 or more, such as 5000, becomes the no-limit preset, index
                // 6, and the method returns before the index is reset to -1.
                if (limitHRMS >= hrmsLimits[hrmsLimits.length - 1]) {
                    hrmsLimitIndex = hrmsLimits.length - 1;
                    float limitHrmsNo = hrmsLimits[hrmsLimitIndex];

                    setTextViewText(R.id.textViewCollectConditionHrmsLimit, getResources().getString(R.string.setting_item_collect_HRMS_limit_NO));
                    return;
                }
            } catch (NumberFormatException e) {
                Toast.makeText(this, unvalidInfo, Toast.LENGTH_SHORT).show();
                return;
            }

            // Below the no-limit bound, the typed number goes into the label and saveSettings
            // parses it on finish. A typed 0.05 is saved as 0.05.
            hrmsLimitIndex = -1;
            setTextViewText(R.id.textViewCollectConditionHrmsLimit, String.valueOf(limitHRMS));
        } else if (mode == 11) {
            float limitVRMS = 0.0f;

            try {
                limitVRMS = Float.parseFloat(text);
                if (limitVRMS <= 0.0f) {
                    return;
                }
                if (limitVRMS >= hrmsLimits[hrmsLimits.length - 1]) {
                    vrmsLimitIndex = hrmsLimits.length - 1;
                    float limitVrmsNo = hrmsLimits[vrmsLimitIndex];

                    setTextViewText(R.id.textViewCollectConditionVRMSLimit, getResources().getString(R.string.setting_item_collect_HRMS_limit_NO));
                    return;
                }
            } catch (NumberFormatException e) {
                Toast.makeText(this, unvalidInfo, Toast.LENGTH_SHORT).show();
                return;
            }

            vrmsLimitIndex = -1;
            setTextViewText(R.id.textViewCollectConditionVRMSLimit, String.valueOf(limitVRMS));
        } else if (mode == 12) {
            float limitPDOP = 0.0f;

            try {
                limitPDOP = Float.parseFloat(text);
                if (limitPDOP <= 0.0f) {
                    return;
                }
                if (limitPDOP >= hrmsLimits[hrmsLimits.length - 1]) {
                    pdopLimitIndex = hrmsLimits.length - 1;
                    float limitPdopNo = hrmsLimits[pdopLimitIndex];

                    setTextViewText(R.id.textViewCollectConditionPDOPLimit, getResources().getString(R.string.setting_item_collect_HRMS_limit_NO));
                    return;
                }
            } catch (NumberFormatException e) {
                Toast.makeText(this, unvalidInfo, Toast.LENGTH_SHORT).show();
                return;
            }

            pdopLimitIndex = -1;
            setTextViewText(R.id.textViewCollectConditionPDOPLimit, String.valueOf(limitPDOP));
        }

    }

    // 状态限差
    @Override
    public void onListItemSelected(int id, int index, ArrayList<String> options) {
        // Handles SelectDialog answers for status (4) and screen (6), mirroring the same codes in
        // onItemSelected. Both are written to BasicConfig immediately, and the label shows the
        // chosen option text.
        if (id == 4) {
            statusLimitIndex = index;
            BasicConfig.getInstance(null).setLimitState(index);
            if (statusLimitView != null) {
                statusLimitView.setText(options.get(index));
            }

            // Choosing the fixed-status entry, index 3, presets the three limits exactly as
            // onItemSelected does, so both selection paths leave the same pending values.
            if (statusLimitIndex == 3) {
                setTextViewText(R.id.textViewCollectConditionHrmsLimit, String.valueOf(0.03));
                setTextViewText(R.id.textViewCollectConditionVRMSLimit, String.valueOf(0.06));
                setTextViewText(R.id.textViewCollectConditionPDOPLimit, String.valueOf(4.0));
                hrmsLimitIndex = -1;
                vrmsLimitIndex = -1;
                pdopLimitIndex = -1;
            }
        } else if (id == 6) {
            screenIndex = index;
            BasicConfig.getInstance(null).setScreenType(index);
            if (screenView != null) {
                screenView.setText(options.get(index));
            }
        }

    }

    /**
     * Writes the three counts when identifier 1 returns, then rebuilds the "M,N,L" label from
     * BasicConfig so the label shows what was stored. Each string must be a plain integer for
     * Integer.valueOf.
     */
    @Override
    public void onParamsConfirmed(int identifier, String mCount, String nCount, String lCount) {
        if (identifier == 1) {
            BasicConfig.getInstance(null).setControlPointCollectionMCount(Integer.valueOf(mCount).intValue());
            BasicConfig.getInstance(null).setControlPointCollectionNCount(Integer.valueOf(nCount).intValue());
            BasicConfig.getInstance(null).setControlPointCollectionLCount(Integer.valueOf(lCount).intValue());

            if (controlParamView != null) {
                controlParamView.setText(String.valueOf(BasicConfig.getInstance(null).getControlPointCollectionMCount()) + ","
                        + BasicConfig.getInstance(null).getControlPointCollectionNCount() + ","
                        + BasicConfig.getInstance(null).getControlPointCollectionLCount());
            }
        }
    }

    @Override
    public void onLimitsConfirmed(int identifier, String hLim, String vLim) {
        if (identifier == 1) {
            // The dialog works in integer thousandths and the config stores floats, so "20" is
            // stored as 0.02. Dividing by 1000.0 in double before the float cast keeps the
            // fraction.
            BasicConfig.getInstance(null).setControlPointCollectionHlim((float) (Integer.valueOf(hLim).intValue() / 1000.0));
            BasicConfig.getInstance(null).setControlPointCollectionVlim((float) (Integer.valueOf(vLim).intValue() / 1000.0));

            if (limParamView != null) {
                // The label is rebuilt from the stored floats with the same multiply-and-truncate
                // used in bindViews, so it matches what a reopened screen would show.
                limParamView.setText(String.valueOf((int) (BasicConfig.getInstance(null).getControlPointCollectionHlim() * 1000.0f)) + ","
                        + (int) (BasicConfig.getInstance(null).getControlPointCollectionVlim() * 1000.0f));
            }
        }
    }
}
