/*
 * A settings screen for display-related preferences. Each stored value is read from the
 * BasicConfig singleton to set up labels and switches at creation, and each change is written back
 * as soon as the user toggles or picks it. List choices go through SelectDialog, whose integer id
 * (3, 4, 8, 10) comes back in onListItemSelected to tell which setting the chosen index belongs
 * to. Length and area units are chosen in a separate activity started for result with request
 * codes 100 and 200, and the returned label is shown in onActivityResult. Several rows are hidden
 * or shown depending on ControlDataSourceGlobalUtil.appEnvironmentId. onCreate must fill
 * coordinateTypeNames before initViews reads it, and a ServiceClient is bound in onCreate and
 * unbound in onDestroy.
 */
package com.garnovex.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.control.ServiceClient;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.PointSelectManager;
import com.garnovex.customwidget.SelectDialog;
import com.garnovex.customwidget.UISwitch;
import com.garnovex.project.ProjectManager;

import java.util.ArrayList;

/**
 * Acts as the click listener for rows, as the switch listener for the keep-screen-on switch only,
 * and as the callback for every SelectDialog it opens.
 */
public class SettingItemPageShowActivity extends CustomActivity implements View.OnClickListener, UISwitch.OnChangedListener, SelectDialog.ListDialogCallback {

    private ServiceClient serviceClient;

    /**
     * Labels for the show-coordinate-type setting; the stored type is used directly as an index,
     * so index 0 is the R.string.global_coordinate_lon_lat_type label and index 1 the projected
     * one.
     */
    private ArrayList<String> coordinateTypeNames;

    private LinearLayout coordinateTypeLayout;
    /**
     * Currently selected angle format; it is -1 until refreshUnitSettings loads it, is passed as
     * the preselected entry when the angle dialog opens, and is updated on selection.
     */
    private int angleIndex = -1;


    /**
     * Builds the two coordinate type labels in the order that stored indices rely on.
     */
    private void initCoordinateTypes()
    {
        coordinateTypeNames = new ArrayList<>();
        if (coordinateTypeNames == null) {
            return;
        }

        coordinateTypeNames.add(getResources().getString(R.string.global_coordinate_lon_lat_type));
        coordinateTypeNames.add(getResources().getString(R.string.global_coordinate_projected_type));
    }


    /**
     * Binds every row of the layout: sets each label or switch from BasicConfig, attaches
     * listeners, hides rows by environment id, and finally fills the unit labels.
     */
    private void initViews() {

        findViewById(R.id.layoutRTKBackwardDifference).setOnClickListener(this);

        TextView textViewProjectRootPath = (TextView) findViewById(R.id.textViewProjectRootPath);
        if (textViewProjectRootPath != null)
        {
            // Shows the project base path as plain text; this row gets no click listener.
            textViewProjectRootPath.setText(ProjectManager.getInstance().getBasePath());
        }

        coordinateTypeLayout = (LinearLayout) findViewById(R.id.layoutshowcoordinateshowtype);
        if (coordinateTypeLayout != null) {
            coordinateTypeLayout.setOnClickListener(this);
        }
        // The row is hidden on this screen, though its label below is still filled from the stored
        // type.
        coordinateTypeLayout.setVisibility(View.GONE);

        UISwitch switchIsUseScale = (UISwitch) findViewById(R.id.switchIsUseScale);
        UISwitch switchIsUseZoom = (UISwitch) findViewById(R.id.switchIsUseZoom);
        // Each switch starts from the stored flag and writes every toggle straight back to
        // BasicConfig; there is no separate save step.
        if (switchIsUseScale != null) {
            if (BasicConfig.getInstance(this) != null) {
                switchIsUseScale.setChecked(BasicConfig.getInstance(null).isShowScale());
            }

            switchIsUseScale.setOnChangedListener(new UISwitch.OnChangedListener() {

                @Override
                public void onChanged(boolean checkState) {
                    if (BasicConfig.getInstance(null) != null) {
                        BasicConfig.getInstance(null).setShowScale(checkState);
                    }
                }
            });
        }

        if (switchIsUseZoom != null) {
            if (BasicConfig.getInstance(this) != null) {
                switchIsUseZoom.setChecked(BasicConfig.getInstance(null).isShowZoom());
            }

            switchIsUseZoom.setOnChangedListener(new UISwitch.OnChangedListener() {

                @Override
                public void onChanged(boolean checkState) {
                    if (BasicConfig.getInstance(null) != null) {
                        BasicConfig.getInstance(null).setShowZoom(checkState);
                    }
                }
            });
        }

        // The size check guards the lookup: with two names, a stored type of 2 or more leaves the
        // label at its layout default.
        if (coordinateTypeNames != null && coordinateTypeNames.size() > BasicConfig.getInstance(this).getShowCoordType()) {
            TextView viewTextViewSettingShowCoordinateType = (TextView) findViewById(R.id.textViewSettingShowCoordinateType);
            if (viewTextViewSettingShowCoordinateType != null) {
                viewTextViewSettingShowCoordinateType.setText(coordinateTypeNames.get(BasicConfig.getInstance(this).getShowCoordType()));
            }
        }

        LinearLayout layoutShowScreenOrientation = (LinearLayout) findViewById(R.id.layoutShowScreenOrientation);
        if (null != layoutShowScreenOrientation) {
            layoutShowScreenOrientation.setOnClickListener(this);
        }
        TextView textViewtScreenOrientationoContent = (TextView) findViewById(R.id.textViewtScreenOrientationoContent);
        String[] orientationNames = getResources().getStringArray(R.array.screen_orientation);
        int savedOrientation = BasicConfig.getInstance(SettingItemPageShowActivity.this).getScreenRotateStatus();
        // A stored orientation outside the R.array.screen_orientation entries leaves the label
        // unchanged instead of throwing.
        if (savedOrientation >= 0 && savedOrientation < orientationNames.length) {
            textViewtScreenOrientationoContent.setText(orientationNames[savedOrientation]);
        }

        UISwitch uiSwitchScreenKeep = (UISwitch) findViewById(R.id.UISwitchScreenKeepOnContent);
        if (uiSwitchScreenKeep != null) {

            uiSwitchScreenKeep.setChecked(BasicConfig.getInstance(SettingItemPageShowActivity.this).isKeepScreenOn());
            // This switch uses the activity's own onChanged, which also applies the flag right
            // away.
            uiSwitchScreenKeep.setOnChangedListener(SettingItemPageShowActivity.this);
        }

        LinearLayout layoutShowScreenLanguageMode = (LinearLayout) findViewById(R.id.layoutShowScreenLanguageMode);
        if (null != layoutShowScreenLanguageMode) {
            layoutShowScreenLanguageMode.setOnClickListener(this);
        }
        TextView textViewLanguageModeContent = (TextView) findViewById(R.id.textViewLanguageModeContent);
        String[] languageArray = getResources().getStringArray(R.array.language_select_value);
        int savedLanguageMode = BasicConfig.getInstance(SettingItemPageShowActivity.this).getLanguageMode();
        // Same range guard as for orientation, against the language array.
        if (savedLanguageMode >= 0 && savedLanguageMode < languageArray.length) {
            textViewLanguageModeContent.setText(languageArray[savedLanguageMode]);
        }

        UISwitch UISwitchImageWatermark = (UISwitch) findViewById(R.id.UISwitchImageWatermark);
        if (UISwitchImageWatermark != null) {

            UISwitchImageWatermark.setChecked(BasicConfig.getInstance(SettingItemPageShowActivity.this).isWriteWatermark());
            UISwitchImageWatermark.setOnChangedListener(new UISwitch.OnChangedListener() {
                @Override
                public void onChanged(boolean checkState) {
                    if (BasicConfig.getInstance(null) != null) {
                        BasicConfig.getInstance(null).setWriteWatermark(checkState);
                    }
                }
            });
        }

        UISwitch UISwitchUseRTCM1021 = (UISwitch) findViewById(R.id.UISwitchUseRTCM1021);
        if (UISwitchUseRTCM1021 != null) {
            UISwitchUseRTCM1021.setChecked(BasicConfig.getInstance(SettingItemPageShowActivity.this).isUseRTCM1021_1027());
            UISwitchUseRTCM1021.setOnChangedListener(new UISwitch.OnChangedListener() {
                @Override
                public void onChanged(boolean checkState) {
                    // Turning the switch on shows a prompt with no buttons of its own. The value
                    // is saved whether it is on or off, without waiting for the prompt.
                    if (checkState) {
                        AlertDialog.Builder promptDialog = new AlertDialog.Builder(SettingItemPageShowActivity.this);
                        promptDialog.setTitle(getString(R.string.ProgramItemDialogTip));
                        promptDialog.setMessage(getResources().getString(R.string.setting_item_use_rtcm_1021_1027));
                        promptDialog.show();
                    }
                    if (BasicConfig.getInstance(null) != null)
                    {
                        BasicConfig.getInstance(null).setUseRTCM1021_1027(checkState);
                    }
                }
            });
        }


        UISwitch UISwitchUseLevel = (UISwitch) findViewById(R.id.UISwitchUseLevel);
        UISwitchUseLevel.setChecked(BasicConfig.getInstance(SettingItemPageShowActivity.this).isUserLevel());
        UISwitchUseLevel.setOnChangedListener(new UISwitch.OnChangedListener() {
            @Override
            public void onChanged(boolean checkState) {
                if (BasicConfig.getInstance(null) != null)
                {
                    BasicConfig.getInstance(null).setUserLevel(checkState);
                }
            }
        });

        UISwitch UISwitchUseSyn = (UISwitch) findViewById(R.id.UISwitchUseSyn);
        // The synchronization switch is wired only when appEnvironmentId is 1; otherwise its whole
        // row is hidden.
        if (ControlDataSourceGlobalUtil.appEnvironmentId == 1) {
            UISwitchUseSyn.setChecked(BasicConfig.getInstance(SettingItemPageShowActivity.this).isUseSyn());
            UISwitchUseSyn.setOnChangedListener(new UISwitch.OnChangedListener() {
                @Override
                public void onChanged(boolean checkState) {
                    if (BasicConfig.getInstance(null) != null) {
                        BasicConfig.getInstance(null).setUseSyn(checkState);
                    }
                }
            });
        } else {
            findViewById(R.id.layoutUseSyn).setVisibility(View.GONE);
        }

        UISwitch UISwitchUseSurfaceCoordTip = (UISwitch) findViewById(R.id.UISwitchUseSurfaceCoordTip);
        UISwitchUseSurfaceCoordTip.setChecked(BasicConfig.getInstance(SettingItemPageShowActivity.this).isUseSurfaceCoordTip());
        UISwitchUseSurfaceCoordTip.setOnChangedListener(new UISwitch.OnChangedListener() {
            @Override
            public void onChanged(boolean checkState) {
                if (BasicConfig.getInstance(null) != null) {
                    BasicConfig.getInstance(null).setUseSurfaceCoordTip(checkState);
                }
            }
        });

        // The watermark, RTCM 1021–1027 and surface coordinate tip rows stay visible only for
        // environment 21, which in turn hides the shortcut key row; environment 1 also shows the
        // exit button.
        if (ControlDataSourceGlobalUtil.appEnvironmentId != 21) {
            LinearLayout layoutShowImageWatermark = (LinearLayout) findViewById(R.id.layoutShowImageWatermark);
            if (null != layoutShowImageWatermark) {
                layoutShowImageWatermark.setVisibility(View.GONE);
            }
        }

        if (ControlDataSourceGlobalUtil.appEnvironmentId != 21) {
            LinearLayout layoutShowRTCM1021 = (LinearLayout) findViewById(R.id.layoutUseRTCM1021);
            if (null != layoutShowRTCM1021) {
                layoutShowRTCM1021.setVisibility(View.GONE);
            }
        }

        if (ControlDataSourceGlobalUtil.appEnvironmentId == 21) {
            LinearLayout layoutShortcutKey = (LinearLayout) findViewById(R.id.layoutShortcutKey);
            if (null != layoutShortcutKey) {
                layoutShortcutKey.setVisibility(View.GONE);
            }
        }

        if (ControlDataSourceGlobalUtil.appEnvironmentId != 21) {
            LinearLayout layoutSurfaceCoordTip = (LinearLayout) findViewById(R.id.layoutSurfaceCoordTip);
            if (null != layoutSurfaceCoordTip) {
                layoutSurfaceCoordTip.setVisibility(View.GONE);
            }
        }

        if (ControlDataSourceGlobalUtil.appEnvironmentId == 1) {
            findViewById(R.id.buttonExit).setVisibility(View.VISIBLE);
        }


        // Length and area open the unit activity for a result; angle, shortcut key and exit are
        // handled in onClick.
        findViewById(R.id.layoutshowUnitLength).setOnClickListener(this);
        findViewById(R.id.layoutshowUnitArea).setOnClickListener(this);
        findViewById(R.id.layoutshowUnitAngle).setOnClickListener(this);
        findViewById(R.id.layoutShortcutKey).setOnClickListener(this);

        findViewById(R.id.buttonExit).setOnClickListener(this);
        refreshUnitSettings();
        findViewById(R.id.layoutUseLevel).setOnClickListener(this);
    }

    /**
     * Stored unit codes hold the unit system in the tens digit and the entry in the ones digit.
     * Tens 0 picks the metric array, 1 the British array and 2 the market array.
     */
    private void refreshUnitSettings()
    {
        int unitLengthType = BasicConfig.getInstance(null).getUnitLength();
        // For example, 12 gives unitInputType 1 and, below, index 12 % 10 = 2 in the British
        // array, while 3 stays metric index 3.
        int unitInputType = unitLengthType / 10;
        int unitLengthIndex = unitLengthType;
        String[] unitLengths = null;
        if (unitInputType == 0) {
            unitLengths = getResources().getStringArray(R.array.SystemSettingShowUnitLengthMetric);
        } else if (unitInputType == 1) {
            unitLengthIndex = unitLengthType % 10;
            unitLengths = getResources().getStringArray(R.array.SystemSettingShowUnitLengthBritich);
        } else if (unitInputType == 2) {
            // For codes 20 to 29, % 20 leaves the ones digit, so 21 gives index 1.
            unitLengthIndex = unitLengthType % 20;
            unitLengths = getResources().getStringArray(R.array.SystemSettingShowUnitLengthMarkets);
        }
        setTextViewText(R.id.textViewSettingShowLength, unitLengths[unitLengthIndex]);

        int unitAreaType = BasicConfig.getInstance(null).getUnitArea();
        unitInputType = unitAreaType / 10;
        // an unknown area type keeps the length list and shows its first entry
        int unitAreaIndex = 0;
        String[] unitAreas = unitLengths;
        if (unitInputType == 0) {
            unitAreaIndex = unitAreaType;
            unitAreas = getResources().getStringArray(R.array.SystemSettingShowUnitAreaMetric);
        } else if (unitInputType == 1) {
            unitAreaIndex = unitAreaType % 10;
            unitAreas = getResources().getStringArray(R.array.SystemSettingShowUnitAreaBritich);
        } else if (unitInputType == 2) {
            // The market system has a single area label, built here as a one-entry array; code 20
            // maps to its index 0.
            unitAreaIndex = unitAreaType % 20;
            unitAreas = new String[1];
            unitAreas[0] = getResources().getString(R.string.SystemSettingShowUnitMarketsAcre);
        }
        setTextViewText(R.id.textViewSettingShowArea, unitAreas[unitAreaIndex]);

        // The angle labels are built in code, not from resources: index 0 is decimal degrees and
        // index 1 degrees-minutes-seconds, and the stored angle unit indexes this list. onClick
        // rebuilds the same list, so both must keep the same order.
        ArrayList<String> strings = new ArrayList<>();
        strings.clear();
        strings.add(getString(R.string.ToolCalculateAngleMatrixingDegree) + "(ddd.dddddddd)");
        strings.add(getString(R.string.ToolCalculateAngleMatrixingDegreeOfNimute) + "(ddd°mm′ss.ssss″)");

        angleIndex = BasicConfig.getInstance(null).getUnitAngle();
        setTextViewText(R.id.textViewSettingShowAngle, strings.get(angleIndex));
    }

    /**
     * Rows that choose from a short list build a SelectDialog, which is shown once at the end.
     * Rows that lead to another screen start an activity and leave selectDialog null. The id
     * passed to newInstance is how onListItemSelected tells the settings apart.
     */
    @Override
    public void onClick(View view) {

        SelectDialog selectDialog = null;

        if (view.getId() == R.id.layoutshowcoordinateshowtype) {
            // Preselects the stored coordinate type; the dialog id 3 comes back in
            // onListItemSelected.
            selectDialog = SelectDialog.newInstance(getResources().getString(R.string.titleProgramShowCoordinateType), coordinateTypeNames, BasicConfig.getInstance(this).getShowCoordType(), 3);
        } else if (view.getId() == R.id.layoutShowScreenLanguageMode)
        {
            // Language choices are the R.array.language_select_value entries, preselected at the
            // stored language index and returned under dialog id 8.
            String[] languages = getResources().getStringArray(R.array.language_select_value);

            ArrayList<String> keys = new ArrayList<String>();
            for (int i = 0; i < languages.length; i++)
            {
                keys.add(languages[i]);
            }

            int savedLanguageMode = BasicConfig.getInstance(SettingItemPageShowActivity.this).getLanguageMode();
            selectDialog = SelectDialog.newInstance(getResources().getString(R.string.titleProgramShowLanguageType), keys, savedLanguageMode, 8);
        } else if (view.getId() == R.id.layoutShowScreenOrientation)
        {
            String[] orientations = getResources().getStringArray(R.array.screen_orientation);
            ArrayList<String> keys = new ArrayList<String>();
            for (int i = 0; i < orientations.length; i++)
            {
                keys.add(orientations[i]);
            }

            int savedOrientation = BasicConfig.getInstance(SettingItemPageShowActivity.this).getScreenRotateStatus();
            // Orientation uses dialog id 4 and preselects the stored rotate status.
            selectDialog = SelectDialog.newInstance(getResources().getString(R.string.setting_item_show_screen_ratate), keys, savedOrientation, 4);
        }else if (view.getId() == R.id.layoutshowUnitLength)
        {
            Intent intent = new Intent(SettingItemPageShowActivity.this, SettingItemPageShowUnitSettingActivity.class);
            Bundle extras = new Bundle();
            extras.putInt("UnitType", 0);
            intent.putExtras(extras);
            // Request code 100 means length and 200 means area in onActivityResult; the UnitType
            // extra, 0 or 1, tells the unit activity which one to edit.
            startActivityForResult(intent, 100);
        }else if (view.getId() == R.id.layoutshowUnitArea)
        {
            Intent intent = new Intent(SettingItemPageShowActivity.this, SettingItemPageShowUnitSettingActivity.class);
            Bundle extras = new Bundle();
            extras.putInt("UnitType", 1);
            intent.putExtras(extras);
            startActivityForResult(intent, 200);
        }else if (view.getId() == R.id.layoutshowUnitAngle) {
            ArrayList<String> strings = new ArrayList<>();
            strings.clear();
            strings.add(getString(R.string.ToolCalculateAngleMatrixingDegree) + "(ddd.dddddddd)");
            strings.add(getString(R.string.ToolCalculateAngleMatrixingDegreeOfNimute) + "(ddd°mm′ss.ssss″)");
            // Preselects angleIndex, which holds the stored angle unit after refreshUnitSettings.
            selectDialog = SelectDialog.newInstance(getResources().getString(R.string.SystemSettingShowUnitAngle), strings, angleIndex, 10);

        } else if (view.getId() == R.id.layoutShortcutKey) {
            Intent intent = new Intent(SettingItemPageShowActivity.this, SettingItemPageShowShortcutKeyActivity.class);
            startActivity(intent);
            // Slide transition into the sub-screen; the backward difference and level rows use the
            // same pair.
            overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
        } else if (view.getId() == R.id.buttonExit) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // 设置Title的内容
            builder.setTitle(getResources().getString(R.string.ProgramItemDialogTip));
            // 设置Content来显示一个信息
            builder.setMessage(getResources().getString(R.string.userExit));
            // 设置一个PositiveButton
            builder.setPositiveButton(getResources().getString(R.string.ProgramItemDialogTipSure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Logging out clears the stored login and the sync check pass, then starts the
                    // main UI class with action code 110; this activity does not finish itself
                    // here.
                    BasicConfig.getInstance(null).setLoginInfo("","");

                    BasicConfig.getInstance(null).setSynCheckPass("");

                    Intent intent = new Intent(SettingItemPageShowActivity.this, ControlDataSourceGlobalUtil.mainUiClass);
                    intent.putExtra(ControlDataSourceGlobalUtil.mainUiDoSomethingTypeKey, 110);
                    startActivity(intent);
                }
            });
            // 设置一个NegativeButton
            builder.setNegativeButton(getResources().getString(R.string.ProgramItemDialogTipCancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            // 显示出该对话框
            builder.show();
        }else if (view.getId() == R.id.layoutRTKBackwardDifference) {
            Intent intent = new Intent(SettingItemPageShowActivity.this, SettingItemPageBackwardDifferenceManagerSettingActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
        } else if (view.getId() == R.id.layoutUseLevel) {
            Intent intent = new Intent(SettingItemPageShowActivity.this, SettingItemPageLevelActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
        }
        if (selectDialog != null) {
            selectDialog.show(getFragmentManager(), "dialog");
        }
    }

    /**
     * Only the keep-screen-on switch uses this listener, so every call concerns it. The flag is
     * stored and then passed with this activity to ControlDataSourceGlobalUtil.setKeepScreenOn so
     * it takes effect at once.
     */
    @Override
    public void onChanged(boolean checkState) {
        BasicConfig.getInstance(null).setKeepScreenOn(checkState);

        ControlDataSourceGlobalUtil.setKeepScreenOn(SettingItemPageShowActivity.this, checkState);
    }

    /**
     * Dispatches on the dialog id chosen in onClick: 3 is coordinate type, 8 language, 4 screen
     * orientation and 10 angle unit; options is the list that dialog was built from.
     */
    @Override
    public void onListItemSelected(int id, int index, ArrayList<String> options) {
        if (id == 3) {
            BasicConfig.getInstance(this).setShowCoordType(index);
            TextView viewTextViewSettingShowCoordinateType = (TextView) findViewById(R.id.textViewSettingShowCoordinateType);
            if (viewTextViewSettingShowCoordinateType != null) {
                viewTextViewSettingShowCoordinateType.setText(coordinateTypeNames.get(index));
            }
        }else if (id == 8)
        {
            // The point selection manager is reset even when the same language is picked again,
            // since this runs before the early return.
            PointSelectManager.getInstance(this).reset();

            int savedValue = BasicConfig.getInstance(SettingItemPageShowActivity.this).getLanguageMode();
            // Picking the current language stops here, so the main UI is not restarted.
            if (savedValue == index)
            {
                return;
            }

            BasicConfig.getInstance(SettingItemPageShowActivity.this).setLanguageMode(index);
            TextView textViewLanguageModeContent = (TextView) findViewById(R.id.textViewLanguageModeContent);
            if (textViewLanguageModeContent != null) {
                textViewLanguageModeContent.setText(options.get(index));
            }

            // After a real language change, the main UI class is started with action code 101;
            // nothing is started if no main UI class is set.
            if (ControlDataSourceGlobalUtil.mainUiClass != null) {
                Intent intent = new Intent(SettingItemPageShowActivity.this, ControlDataSourceGlobalUtil.mainUiClass);
                intent.putExtra(ControlDataSourceGlobalUtil.mainUiDoSomethingTypeKey, 101);
                startActivity(intent);
            }
        }else if (id == 4) {
            BasicConfig.getInstance(SettingItemPageShowActivity.this).setScreenRotateStatus(index);
            TextView viewTextViewScreenRotate = (TextView) findViewById(R.id.textViewtScreenOrientationoContent);
            if (viewTextViewScreenRotate != null) {
                viewTextViewScreenRotate.setText(options.get(index));
            }
            // Orientation is stored first and then applied to this activity right away.
            ControlDataSourceGlobalUtil.setScreenOrientation(SettingItemPageShowActivity.this, index);
        }else if (id == 10) {
            angleIndex = index;
            setTextViewText(R.id.textViewSettingShowAngle, options.get(index));
            BasicConfig.getInstance(null).setUnitAngle(index);
        }
    }

    /**
     * Only the presence of data and the requestCode decide what happens; resultCode is not
     * consulted.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        // The returned coordinate type index is stored as is, but the label is updated only when
        // the index falls within coordinateTypeNames.
        if (requestCode == ControlDataSourceGlobalUtil.requestCodeSixteen01) {
            Bundle bundle = data.getExtras();
            int templateIndex = bundle.getInt(ControlDataSourceGlobalUtil.templateSelectIndexKey);
            BasicConfig.getInstance(this).setShowCoordType(templateIndex);
            if (coordinateTypeNames != null && templateIndex >= 0 && templateIndex < coordinateTypeNames.size()) {
                TextView viewTextViewContent = (TextView) findViewById(R.id.textViewSettingShowCoordinateType);
                if (viewTextViewContent != null) {
                    viewTextViewContent.setText(coordinateTypeNames.get(templateIndex));
                }
            }
        } else if (requestCode == 100) {
            if (data == null)
                return;

            // The unit screen sends back the display label under StringUnit, so the label is set
            // directly without rereading BasicConfig.
            setTextViewText(R.id.textViewSettingShowLength, data.getStringExtra("StringUnit"));
        }else if (requestCode == 200)
        {
            if (data == null)
                return;

            setTextViewText(R.id.textViewSettingShowArea, data.getStringExtra("StringUnit"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_show);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.titleProgramShow);
        // The service binding is held for the whole life of this screen.
        serviceClient = new ServiceClient();
        serviceClient.bind(this);

        // Must run before initViews, which reads coordinateTypeNames.
        initCoordinateTypes();

        initViews();
    }

    @Override
    protected void onDestroy() {
        if (serviceClient != null) {
            serviceClient.unbind();
            // Nulled after unbinding so that the null check above skips a repeat unbind.
            serviceClient = null;
        }
        super.onDestroy();
    }
}
