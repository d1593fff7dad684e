/*
 * Shows and edits the stakeout settings for one of four integer modes passed in the launching
 * intent's extras, then hands the edited values back to the caller as an activity result. onCreate
 * inflates the layout and calls readStakeoutMode, which reads the mode, sets the title, and then
 * calls loadSettings. loadSettings shows the matching panels, fills the widgets from the extras
 * and copies the same values into fields. Switch listeners and dialog callbacks keep those fields
 * current while the screen is open. finish packs them into a new bundle under the same keys with
 * RESULT_OK, while the collect screen choice is also written straight to BasicConfig.
 */
package com.garnovex.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.SelectDialog;
import com.garnovex.customwidget.SelectTemplateDialogFragment;
import com.garnovex.customwidget.UISwitch;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Serves as the callback for two dialogs. Entry id 1 belongs to the distance template dialog
 * opened in road mode, and entry id 6 to the collect screen select dialog opened in point mode;
 * each callback ignores other ids.
 */
public class SettingItemPageRoadDesignStakeoutSetActivity extends CustomActivity  implements com.garnovex.customwidget.SelectDialog.ListDialogCallback,SelectTemplateDialogFragment.OnTemplateSelectedListener {

    /**
     * Stays -1 when the intent has no extras. In that case loadSettings never runs, and finish
     * returns only StakeoutMode -1 and StakeUseAutoZoom false, because editTipRange is still null.
     */
    private int stakeoutMode = -1;
    private boolean useAutoZoom = false;
    protected EditText editTipRange ;
    protected EditText editLineLength;
    boolean useMileageLimit = false;
    /**
     * These flags mirror the switches shown for the current mode. finish writes back only the
     * flags that belong to that mode, so the others keep their false defaults and are never sent.
     */
    boolean displayIdentify = false;
    boolean displayPluspeg = false;
    boolean displayRoad = false;
    boolean displayCalculate = false;
    boolean displayAllPoint = false;
    boolean autoStakeLastPoint = false;
    boolean displayAllLine = false;
    boolean autoStakeLastLine = false;
    boolean displayAllCurve = false;
    boolean displayCurve = false;

    boolean useAssistVertical = false;
    double assistRoadOffset = 0;
    boolean assistOffsetRight = false;
    /**
     * Static, so its value is shared by every instance. It is read both when loading and when
     * finishing road mode; when false, the assist widgets are hidden and AssistRoadOffset and
     * UseAssistVertical are left out of the result.
     */
    public static boolean assistEnabled = false;

    /**
     * -1 means no entry of the distance list is preselected when the dialog opens. onItemSelected
     * sets it to the picked position, and onTextEntered resets it to -1 because typed text matches
     * no list entry.
     */
    protected int selectedDistanceIndex = -1;
    protected EditText editStartMileage ;
    protected EditText editEndMileage;
    /**
     * Turned into dialog entries with String.valueOf on a float, so the entries read "1.0", "2.0"
     * up to "15.0".
     */
    protected static float[] distanceValues = {1,2,3,4,5,6,8,10,12,15};
    /**
     * Static list that outlives a single screen; readStakeoutMode clears and refills it in point
     * mode. Index 0 holds the map option and index 1 the catch option, matching the screen type
     * value kept in BasicConfig.
     */
    private static ArrayList<String> collectScreenOptions = new ArrayList<String>();
    /**
     * Position of the chosen collect screen option. It is seeded from BasicConfig in
     * readStakeoutMode and passed to the select dialog as its current choice.
     */
    private int collectScreenIndex = 0;
    private TextView textCollectScreen ;
    /**
     * 读取数据
     */
    private void  loadSettings(Bundle bundle)
    {
        // Each switch follows the same steps: set its state from the extras, copy the same key
        // into the field so an untouched switch still returns its loaded value, then register a
        // listener that keeps the field in step.
        UISwitch UISwitchUseAutoZoom = (UISwitch) findViewById(R.id.UISwitchUseAutoZoom);
        if (UISwitchUseAutoZoom != null) {
            UISwitchUseAutoZoom.setChecked(bundle.getBoolean("StakeUseAutoZoom"));
        }
        useAutoZoom = bundle.getBoolean("StakeUseAutoZoom");
        if (UISwitchUseAutoZoom != null) {
            UISwitchUseAutoZoom.setOnChangedListener(new UISwitch.OnChangedListener() {
                @Override
                public void onChanged(boolean checked) {
                    useAutoZoom = checked;
                }
            });
        }

        editTipRange = ((EditText)findViewById(R.id.editTextTipRange));
        // The English locale forces a '.' decimal separator, so the text can be parsed back in
        // finish. A missing key reads as 0.0 and is shown as "0.00".
        String strPromptBound = String.format(Locale.ENGLISH,"%.2f",bundle.getDouble("StakePromptBound"));
        if (editTipRange != null) {
            editTipRange.setText(strPromptBound.isEmpty() ? "" : strPromptBound);
        }
        // Moves the cursor to the end of the text.
        editTipRange.setSelection(editTipRange.getText().length()); //设置光标在文本框末端
        final View layoutValue0  = findViewById(R.id.layoutValue0);
        View layoutCollectScreen=findViewById(R.id.layoutCollectScreen);
        // The shared length box in layoutValue0 appears only for modes 2 and 4. editLineLength is
        // looked up only here, and finish reads it only in those same two modes.
        if (stakeoutMode == 2 || stakeoutMode == 4) {
            layoutValue0  .setVisibility(View.VISIBLE);
            editLineLength = ((EditText) findViewById(R.id.editTextLineLength));
            layoutCollectScreen.setVisibility(View.GONE);
        }
        else {
            if(stakeoutMode == 1 || stakeoutMode == 3){
                layoutValue0.setVisibility(View.GONE);
                if(stakeoutMode == 1){
                    layoutCollectScreen.setVisibility(View.VISIBLE);
                    textCollectScreen=(TextView)findViewById(R.id.textViewCollectScreen);
                    if (textCollectScreen != null) {
                        if(collectScreenIndex < collectScreenOptions.size() && collectScreenIndex>=0){
                            // Shows the option whose position is the screen type stored in
                            // BasicConfig. With the list built in readStakeoutMode, type 1 shows
                            // the catch option.
                            textCollectScreen.setText(collectScreenOptions.get(BasicConfig.getInstance(null).getScreenType()));
                        }
                    }
                    // Opens the select dialog with entry id 6 and the current index. The choice
                    // comes back through onListItemSelected.
                    layoutCollectScreen.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            com.garnovex.customwidget.SelectDialog.newInstance(getString(R.string.setting_item_collect_screen),
                                    collectScreenOptions,collectScreenIndex,6)
                                    .show(getFragmentManager(), "SelectDialog");
                        }
                    });
                }
            }
        }
        // The extra row in layoutValue7 is shown only in road mode.
        if (stakeoutMode == 4) {
            findViewById(R.id.layoutValue7).setVisibility(View.VISIBLE);
        }
        // Point, line and curve modes never show the assist rows. Road mode decides on them below,
        // depending on assistEnabled.
        if (stakeoutMode == 1 || stakeoutMode == 2 ||stakeoutMode == 3){
            findViewById(R.id.layoutAssistVertical).setVisibility(View.GONE);
            findViewById(R.id.layoutCollectDistance).setVisibility(View.GONE);
        }
        // Each case first calls setStakeoutLayouts so that only one of the four mode panels stays
        // visible, then loads that mode's switches and text boxes. Any other mode value shows no
        // mode panel content.
        switch (stakeoutMode) {
            case 1:
                setStakeoutLayouts(false, true, false, false);
                UISwitch switchShowAllPoint = (UISwitch) findViewById(R.id.switchShowAllPoint);
                if (switchShowAllPoint != null) {
                    switchShowAllPoint.setChecked(bundle.getBoolean("DisplayAllPoint"));
                }
                displayAllPoint = bundle.getBoolean("DisplayAllPoint");
                if (switchShowAllPoint != null) {
                    switchShowAllPoint.setOnChangedListener(new UISwitch.OnChangedListener() {
                        @Override
                        public void onChanged(boolean checked) {
                            displayAllPoint = checked;
                        }
                    });
                }
                UISwitch switchShowPrePoint = (UISwitch) findViewById(R.id.switchShowPrePoint);
                if (switchShowPrePoint != null) {
                    switchShowPrePoint.setChecked(bundle.getBoolean("AutoStakeLastPoint"));
                }
                autoStakeLastPoint = bundle.getBoolean("AutoStakeLastPoint");
                if (switchShowPrePoint != null) {
                    switchShowPrePoint.setOnChangedListener(new UISwitch.OnChangedListener() {
                        @Override
                        public void onChanged(boolean checked) {
                            autoStakeLastPoint = checked;
                        }
                    });
                }
                break;
            case 2:
                setStakeoutLayouts(false, false, true, false);
                ((TextView) findViewById(R.id.TextViewValue0)).setText(getString(R.string.LineStakeoutSettingmMileage));
                // The interval is shown with two decimals. finish parses the edited text back into
                // MileageInterval.
                editLineLength.setText(String.format(Locale.ENGLISH, "%.2f", bundle.getDouble("MileageInterval")));
                editLineLength.setSelection(editLineLength.getText().length()); //设置光标在文本框末端
                UISwitch switchShowAllLine = (UISwitch) findViewById(R.id.switchShowAllLine);
                if (switchShowAllLine != null) {
                    switchShowAllLine.setChecked(bundle.getBoolean("DisplayAllLine"));
                }
                displayAllLine = bundle.getBoolean("DisplayAllLine");
                if (switchShowAllLine != null) {
                    switchShowAllLine.setOnChangedListener(new UISwitch.OnChangedListener() {
                        @Override
                        public void onChanged(boolean checked) {
                            displayAllLine = checked;
                        }
                    });
                }
                UISwitch switchShowPreLine = (UISwitch) findViewById(R.id.switchShowPreLine);
                if (switchShowPreLine != null) {
                    switchShowPreLine.setChecked(bundle.getBoolean("AutoStakeLastLine"));
                }
                autoStakeLastLine = bundle.getBoolean("AutoStakeLastLine");
                if (switchShowPreLine != null) {
                    switchShowPreLine.setOnChangedListener(new UISwitch.OnChangedListener() {
                        @Override
                        public void onChanged(boolean checked) {
                            autoStakeLastLine = checked;
                        }
                    });
                }
                break;
            case 3:
                setStakeoutLayouts(false, false, false, true);
                UISwitch switchShowCenterCurve = (UISwitch) findViewById(R.id.switchShowCenterCurve);
                if (switchShowCenterCurve != null) {
                    switchShowCenterCurve.setChecked(bundle.getBoolean("DisplayCurve"));
                }
                displayCurve = bundle.getBoolean("DisplayCurve");
                if (switchShowCenterCurve != null) {
                    switchShowCenterCurve.setOnChangedListener(new UISwitch.OnChangedListener() {
                        @Override
                        public void onChanged(boolean checked) {
                            displayCurve = checked;
                        }
                    });
                }
                // The curve "show all" switch reads the DisplayAllPoint key, the same key point
                // mode uses. finish writes displayAllCurve back under that key as well.
                UISwitch switchShowAllCurve = (UISwitch) findViewById(R.id.switchShowAllCurve);
                if (switchShowAllCurve != null) {
                    switchShowAllCurve.setChecked(bundle.getBoolean("DisplayAllPoint"));
                }
                displayAllCurve = bundle.getBoolean("DisplayAllPoint");

                if (switchShowAllCurve != null) {
                    switchShowAllCurve.setOnChangedListener(new UISwitch.OnChangedListener() {
                        @Override
                        public void onChanged(boolean checked) {
                            displayAllCurve = checked;
                        }
                    });
                }
                break;
            case 4:
                setStakeoutLayouts(true, false, false, false);
                // The box shows twice the stored value, and finish halves it again. For example, a
                // VerticalLineLength of 1.5 appears as "3.00" and returns as 1.5.
                editLineLength.setText(String.format(Locale.ENGLISH, "%.2f", 2 * bundle.getDouble("VerticalLineLength")));
                editLineLength.setSelection(editLineLength.getText().length()); //设置光标在文本框末端
                UISwitch switchShowRoad = (UISwitch) findViewById(R.id.uISwitchShowValue2);
                if (switchShowRoad != null) {
                    switchShowRoad.setChecked(bundle.getBoolean("DisplayRoad"));
                }
                displayRoad = bundle.getBoolean("DisplayRoad");
                if (switchShowRoad != null) {
                    switchShowRoad.setOnChangedListener(new UISwitch.OnChangedListener() {
                        @Override
                        public void onChanged(boolean checked) {
                            displayRoad = checked;
                        }
                    });
                }
                UISwitch switchShowIdentify = (UISwitch) findViewById(R.id.uISwitchShowValue3);
                if (switchShowIdentify != null) {
                    switchShowIdentify.setChecked(bundle.getBoolean("DisplayIndentify"));
                }
                displayIdentify = bundle.getBoolean("DisplayIndentify");
                if (switchShowIdentify != null) {
                    switchShowIdentify.setOnChangedListener(new UISwitch.OnChangedListener() {
                        @Override
                        public void onChanged(boolean checked) {
                            displayIdentify = checked;
                        }
                    });
                }
                UISwitch switchShowPluspeg = (UISwitch) findViewById(R.id.uISwitchShowValue4);
                if (switchShowPluspeg != null) {
                    switchShowPluspeg.setChecked(bundle.getBoolean("DisplayPluspeg"));
                }
                displayPluspeg = bundle.getBoolean("DisplayPluspeg");
                if (switchShowPluspeg != null) {
                    switchShowPluspeg.setOnChangedListener(new UISwitch.OnChangedListener() {
                        @Override
                        public void onChanged(boolean checked) {
                            displayPluspeg = checked;
                        }
                    });
                }
                UISwitch switchShowCalculate = (UISwitch) findViewById(R.id.uISwitchShowValue5);
                if (switchShowCalculate != null) {
                    switchShowCalculate.setChecked(bundle.getBoolean("DisplayCalculate"));
                }
                displayCalculate = bundle.getBoolean("DisplayCalculate");
                if (switchShowCalculate != null) {
                    switchShowCalculate.setOnChangedListener(new UISwitch.OnChangedListener() {
                        @Override
                        public void onChanged(boolean checked) {
                            displayCalculate = checked;
                        }
                    });
                }
                // Both mileage range rows are visible only while the mileage limit switch is on.
                // The initial load and the listener apply the same rule.
                final View layoutStartMileage = findViewById(R.id.layoutStartMileage);
                final View layoutEndMileage = findViewById(R.id.layoutEndMileage);
                UISwitch switchShowHideMileageLimit = (UISwitch) findViewById(R.id.uISwitchShowValue7);
                if (switchShowHideMileageLimit != null) {
                    // The field is set only when the switch exists, so without the switch
                    // useMileageLimit keeps false.
                    boolean checked = bundle.getBoolean("UseMileageLimit");
                    useMileageLimit = bundle.getBoolean("UseMileageLimit");
                    switchShowHideMileageLimit.setChecked(checked);
                    layoutStartMileage.setVisibility(checked ? View.VISIBLE : View.GONE);
                    layoutEndMileage.setVisibility(checked ? View.VISIBLE : View.GONE);
                }
                if (switchShowHideMileageLimit != null) {
                    switchShowHideMileageLimit.setOnChangedListener(new UISwitch.OnChangedListener() {
                        @Override
                        public void onChanged(boolean checked) {
                            useMileageLimit = checked;
                            layoutStartMileage.setVisibility(checked ? View.VISIBLE : View.GONE);
                            layoutEndMileage.setVisibility(checked ? View.VISIBLE : View.GONE);
                        }
                    });
                }

                // Start and end mileage are shown with two decimals. finish parses both back
                // unconditionally in road mode.
                editStartMileage = ((EditText) findViewById(R.id.editTextStartMileage));
                if (editStartMileage != null) {
                    editStartMileage.setText(String.format(Locale.ENGLISH, "%.2f", bundle.getDouble("StartMileage")));
                }

                editEndMileage = ((EditText) findViewById(R.id.editTextEndMileage));
                if (editEndMileage != null) {
                    editEndMileage.setText(String.format(Locale.ENGLISH, "%.2f", bundle.getDouble("EndMileage")));
                }
                // AssistRoadOffset carries both distance and side in one signed number. The sign
                // picks the radio button and the magnitude fills the distance text.
                if(assistEnabled) {
                    assistRoadOffset = bundle.getDouble("AssistRoadOffset");
                    useAssistVertical = bundle.getBoolean("UseAssistVertical");
                    UISwitch uISwitchAssistVertical = (UISwitch) findViewById(R.id.uISwitchAssistVertical);
                    uISwitchAssistVertical.setChecked(useAssistVertical);
                    // The collect distance row is shown only while the assist vertical switch is
                    // on.
                    findViewById(R.id.layoutCollectDistance).setVisibility(useAssistVertical ? View.VISIBLE : View.GONE);
                    uISwitchAssistVertical.setOnChangedListener(new UISwitch.OnChangedListener() {
                        @Override
                        public void onChanged(boolean checked) {
                            useAssistVertical = checked;
                            findViewById(R.id.layoutCollectDistance).setVisibility(useAssistVertical ? View.VISIBLE : View.GONE);
                        }
                    });

                    RadioGroup directionGroup = (RadioGroup) findViewById(R.id.radioGroupSelectDirect);
                    // Negative values and zero select left, positive values select right. For
                    // example, -2.5 selects left, 2.5 selects right and 0 selects left.
                    if (assistRoadOffset <= 0) {
                        assistOffsetRight = false;
                        directionGroup.check(R.id.radioleft);
                    } else {
                        assistOffsetRight = true;
                        directionGroup.check(R.id.radioright);
                    }
                    // Only the side flag changes here. The distance text stays unsigned, and
                    // finish applies the sign when building the result.
                    directionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                            if (checkedId == R.id.radioleft) {
                                assistOffsetRight = false;
                            } else if (checkedId == R.id.radioright) {
                                assistOffsetRight = true;
                            }
                        }
                    });


                    // The absolute value with one decimal is shown, so -2.5 appears as "2.5".
                    setTextViewText(R.id.textViewCollectDistance, String.format(Locale.ENGLISH, "%.1f", Math.abs(assistRoadOffset)));
                    // The option strings are built once per load and captured by the click
                    // listener below.
                    final java.util.ArrayList<String> list = new java.util.ArrayList<>();
                    list.clear();
                    for (int i = 0; i < distanceValues.length; ++i)
                        list.add(String.valueOf(distanceValues[i]));

                    // Opens the template dialog with entry id 1. It allows either picking from the
                    // list or typing a decimal number, and the result arrives in onItemSelected or
                    // onTextEntered.
                    findViewById(R.id.layoutSelectDistance).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SelectTemplateDialogFragment.newInstance(getString(R.string.setting_item_collect_condition_distance),
                                    list, selectedDistanceIndex, 1, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                                    .show(getFragmentManager(), "InputDialog");
                        }
                    });
                }
                else {
                    // With assist disabled, both assist rows are hidden in road mode as well.
                    findViewById(R.id.layoutAssistVertical).setVisibility(View.GONE);
                    findViewById(R.id.layoutCollectDistance).setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Exactly the panel whose flag is true becomes visible, and the other three are set to GONE so
     * they take no space.
     */
    private void setStakeoutLayouts(boolean roadMode, boolean pointMode, boolean lineMode, boolean curveMode) {
        View layoutRoadDesignMode = findViewById(R.id.layoutRoadMain);
        View layoutPointDesignMode = findViewById(R.id.layoutStakeoutPoint);
        View layoutLineDesignMode = findViewById(R.id.layoutStakeoutLine);
        View layoutCurveDesignMode = findViewById(R.id.layoutStakeoutCurve);
        layoutRoadDesignMode.setVisibility(roadMode ? View.VISIBLE : View.GONE);
        layoutPointDesignMode.setVisibility(pointMode ? View.VISIBLE : View.GONE);
        layoutLineDesignMode.setVisibility(lineMode ? View.VISIBLE : View.GONE);
        layoutCurveDesignMode.setVisibility(curveMode ? View.VISIBLE : View.GONE);
    }

    //读取放样数据
    private void  readStakeoutMode(){
        // Without extras nothing is loaded and the mode stays -1. A bundle lacking the
        // StakeoutMode key yields 0, which matches no case, so no title is set and loadSettings
        // shows no mode panel.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if(bundle == null)
            return;
        this.stakeoutMode= bundle.getInt("StakeoutMode");
        switch (stakeoutMode){
            case 1:
                getActionBar().setTitle(R.string.PointStakeoutSettingTitle);
                // The options are rebuilt on every point mode load, and clearing first stops the
                // static list from gaining duplicates across openings. The title and the options
                // must be ready before loadSettings uses them.
                collectScreenIndex=BasicConfig.getInstance(null).getScreenType();
                if(collectScreenOptions == null){
                    collectScreenOptions = new ArrayList<String>();
                }
                collectScreenOptions.clear();
                collectScreenOptions.add(getResources().getString(R.string.setting_item_collect_screen_map));
                collectScreenOptions.add(getResources().getString(R.string.setting_item_collect_screen_catch));
                break;
            case 2:
                getActionBar().setTitle(R.string.LineStakeoutSettingTitle);
                break;
            case 3:
                getActionBar().setTitle(R.string.CurveStakeoutSettingTitle);
                break;
            case 4:
                getActionBar().setTitle(R.string.RoadDesignStakeoutSetting);
                break;
            default:
                break;

        }
        // Runs after the mode and the collect screen options are set, because loadSettings
        // branches on the mode and reads the options list.
        loadSettings(bundle);

    }

    @Override
    public void onItemSelected(int entryId, int index, ArrayList<String> strings) {
        if (entryId == 1) {
            selectedDistanceIndex = index;
            setTextViewText(R.id.textViewCollectDistance, strings.get(index));
        }
    }


    @Override
    public void onTextEntered(int entryId, String input) {
        if (entryId == 1) {
            selectedDistanceIndex = -1;
            setTextViewText(R.id.textViewCollectDistance, input);
        }
    }

    @Override
    public void onListItemSelected(int entryId, int whichItem, ArrayList<String> items) {
        if(entryId == 6){
            collectScreenIndex=whichItem;
            BasicConfig.getInstance(null).setScreenType(whichItem);
            if (textCollectScreen != null) {
                textCollectScreen.setText(items.get(whichItem));
            }
        }
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (stakeoutMode){
            case 1:
                bundle.putBoolean("DisplayAllPoint",displayAllPoint);
                bundle.putBoolean("AutoStakeLastPoint",autoStakeLastPoint);
                break;
            case 2:
                bundle.putBoolean("DisplayAllLine",displayAllLine);
                // In line mode the length box holds the mileage interval, returned as is without
                // scaling.
                bundle.putDouble("MileageInterval",parseDouble(editLineLength.getText().toString()));
                bundle.putBoolean("AutoStakeLastLine",autoStakeLastLine);
                break;
            case 3:
                bundle.putBoolean("DisplayCurve",displayCurve);
                bundle.putBoolean("DisplayAllPoint",displayAllCurve);
                break;
            case 4:
                // Reverses the doubling applied when loading, so a box value of "3.00" returns
                // 1.5.
                bundle.putDouble("VerticalLineLength",parseDouble(editLineLength.getText().toString())/2);
                bundle.putBoolean("DisplayRoad",displayRoad);
                bundle.putBoolean("DisplayIndentify",displayIdentify);
                bundle.putBoolean("DisplayPluspeg",displayPluspeg);
                bundle.putBoolean("DisplayCalculate",displayCalculate);
                bundle.putBoolean("UseMileageLimit",useMileageLimit);
                bundle.putDouble("StartMileage",parseDouble(editStartMileage.getText().toString()));
                bundle.putDouble("EndMileage",parseDouble(editEndMileage.getText().toString()));
                if(assistEnabled) {
                    // Rebuilds the signed offset from the unsigned text and the side flag. For
                    // example, "2.5" with left selected returns -2.5, and "2.5" with right
                    // selected returns 2.5.
                    double signedOffset = parseDouble(((TextView) findViewById(R.id.textViewCollectDistance)).getText().toString().trim());
                    if (assistOffsetRight == false) {
                        signedOffset = 0 - signedOffset;
                    }
                    bundle.putBoolean("UseAssistVertical", useAssistVertical);
                    bundle.putDouble("AssistRoadOffset", signedOffset);
                }
                break;
        }
        bundle.putInt("StakeoutMode",stakeoutMode);
        // The tip range box is found only after extras were loaded, so the prompt bound is
        // returned only in that case.
        if (editTipRange != null) {
            bundle.putDouble("StakePromptBound",parseDouble(editTipRange.getText().toString()));
        }
        bundle.putBoolean("StakeUseAutoZoom",useAutoZoom);
        intent.putExtras(bundle);
        // The result must be set before super.finish so that the caller receives it.
        setResult(Activity.RESULT_OK, intent);
        super.finish();
        // Replaces the default exit animation with the app's push-left animations.
        overridePendingTransition(R.anim.push_left_n100_0,R.anim.push_left_0_100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_road_design_statkeout_settingt);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        readStakeoutMode();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.template_title_menu_complete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.itemComplete) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
