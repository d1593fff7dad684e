/*
 * Runs a two-way coordinate conversion screen. The user picks a source and a target
 * coordinate-system file, chooses one of three input modes for each side, and converts forward
 * (source to target) or backward. onCreate fills the shared system-name list and opens the
 * preferences, then initViews restores the last source mode and values; they must run in that
 * order because initViews reads both. Each conversion loads two CoordConverter objects from the
 * files named on screen. One converter turns one side into three intermediate values through
 * single-element output arrays, and the other turns those into the opposite side. Point values can
 * also come from a list dialog or a launched input screen, routed by request code, and the source
 * side is saved to preferences in finish.
 */
package com.garnovex.toolcalculate;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garnovex.basiccommon.DetailLineStore;
import com.garnovex.basiccommon.AppDataHolder;
import com.garnovex.basiccommon.FileUtil;
import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.control.TransformFactory;
import com.garnovex.coordtransform.CoordConverter;
import com.garnovex.coordtransform.CoordSystemConfig;
import com.garnovex.coordtransform.ProjectType;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.CustomEditTextForNumeral;
import com.garnovex.customwidget.PointSelectManager;
import com.garnovex.customwidget.SelectDialog;
import com.garnovex.project.ProgramCoordinateSystemSelectActivity;
import com.garnovex.project.ProjectManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Activity that is its own click, radio-group and list-dialog listener, so every user event on the
 * screen arrives in one of its callbacks and is dispatched by view id or request code.
 */
public class ToolCalculateCoordinateTransformActivity extends CustomActivity
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, SelectDialog.ListDialogCallback {

    // 坐标系统列表中的选择位置，在界面之间保留
    private static int sourceSystemIndex = -1;
    /**
     * Both indices are static, so they outlive this activity; -1, or any value past the current
     * list size, is replaced with a default in initViews.
     */
    private static int objectSystemIndex = -1;

    /**
     * Source input mode: 0 for the radioRourceXYH layout, 1 for radioRourceXYZ and 2 for
     * radioRourceBLH. It decides which widgets are read and written and which converter method
     * runs. It stays -1 until initViews restores it from preferences.
     */
    private int sourceMode = -1;
    /**
     * Target input mode, with the same 0 to 2 meaning; it is never saved, and initViews always
     * resets it to 0 by checking radioObjectXYH.
     */
    private int objectMode = 0;

    /**
     * Opened in initCoordinateSystems and read in initViews and finish, so it is null until
     * onCreate has called initCoordinateSystems.
     */
    private SharedPreferences preferences = null;
    /**
     * Shared PointSelectManager that shows the point-source dialogs, launches input screens and
     * supplies the current point values used in onListItemSelected and onActivityResult.
     */
    private PointSelectManager coordinateInputHelper = null;

    private TextView sourceSystemText;
    private TextView objectSystemText;

    /**
     * Modes 0 and 1 use the plain EditText pair and mode 2 uses the CustomEditTextForNumeral pair;
     * setCoordinateViews shows only one pair at a time.
     */
    private EditText sourceXField;
    private EditText sourceYField;
    private CustomEditTextForNumeral sourceXEdit;
    private CustomEditTextForNumeral sourceYEdit;

    /**
     * One height field serves all three source modes, so it is written and read whatever the mode.
     */
    private EditText sourceHField;

    /**
     * Target widgets follow the same split as the source ones: plain fields for modes 0 and 1,
     * numeral widgets for mode 2.
     */
    private EditText objectXField;
    private EditText objectYField;
    private CustomEditTextForNumeral objectXEdit;
    private CustomEditTextForNumeral objectYEdit;

    private EditText objectHField;

    /** 设置源坐标值显示 */
    private void setSourceValues(double x, double y, double h) {
        // Modes 0 and 1 share plain three-decimal text, while mode 2 writes angle text through
        // GeoUtils.formatWithDefaultMode with 8 digits. Any other mode leaves X and Y untouched,
        // but H is still written.
        switch (sourceMode) {
            case 0:
            case 1:
                sourceXField.setText(
                        String.format(Locale.ENGLISH, GeoUtils.format3Decimals, x));
                sourceYField.setText(
                        String.format(Locale.ENGLISH, GeoUtils.format3Decimals, y));
                // Moves the cursor to the end of the new X text; only the X field gets this.
                sourceXField.setSelection(sourceXField.getText().length());
                break;
            case 2:
                sourceXEdit.setText(GeoUtils.formatWithDefaultMode(x, 8, true));
                sourceYEdit.setText(GeoUtils.formatWithDefaultMode(y, 8, true));
                break;
        }
        sourceHField.setText(
                String.format(Locale.ENGLISH, GeoUtils.format3Decimals, h));
    }

    /** 控制源/目标坐标输入方式的显示切换 */
    private void setCoordinateViews(int type, boolean showEdits, boolean showNumerals) {
        // type 0 acts on the source widgets and type 1 on the target ones. Each call also clears
        // X, Y and H, so any value set before a mode switch is lost.
        if (type == 0) {
            sourceXField.setVisibility(showEdits ? View.VISIBLE : View.GONE);
            sourceYField.setVisibility(showEdits ? View.VISIBLE : View.GONE);
            sourceXEdit.setVisibility(showNumerals ? View.VISIBLE : View.GONE);
            sourceYEdit.setVisibility(showNumerals ? View.VISIBLE : View.GONE);
            sourceXField.setText("");
            sourceYField.setText("");
            sourceHField.setText("");
        } else if (type == 1) {
            objectXField.setVisibility(showEdits ? View.VISIBLE : View.GONE);
            objectYField.setVisibility(showEdits ? View.VISIBLE : View.GONE);
            objectXEdit.setVisibility(showNumerals ? View.VISIBLE : View.GONE);
            objectYEdit.setVisibility(showNumerals ? View.VISIBLE : View.GONE);
            objectXField.setText("");
            objectYField.setText("");
            objectHField.setText("");
        }
    }

    /** 设置目标坐标值显示 */
    private void setObjectValues(double x, double y, double h) {
        // Same formatting rules as setSourceValues, applied to the target widgets without moving
        // the cursor.
        switch (objectMode) {
            case 0:
            case 1:
                objectXField.setText(
                        String.format(Locale.ENGLISH, GeoUtils.format3Decimals, x));
                objectYField.setText(
                        String.format(Locale.ENGLISH, GeoUtils.format3Decimals, y));
                break;
            case 2:
                objectXEdit.setText(GeoUtils.formatWithDefaultMode(x, 8, true));
                objectYEdit.setText(GeoUtils.formatWithDefaultMode(y, 8, true));
                break;
        }
        objectHField.setText(
                String.format(Locale.ENGLISH, GeoUtils.format3Decimals, h));
    }

    /** 初始化界面控件与保存值 */
    private void initViews() {
        View sourceCoordinateLayout = findViewById(R.id.layoutInputSourceCoordinate);
        View objectCoordinateLayout = findViewById(R.id.layoutOutputObjectCoordinate);
        // These two layouts open the point-source dialogs, while the two coordinate layouts above
        // open the system selector; all of them route to onClick.
        findViewById(R.id.layoutSourse).setOnClickListener(this);
        findViewById(R.id.layoutObject).setOnClickListener(this);
        Button conversionButton = (Button) findViewById(R.id.buttonForwardSolution);
        Button reverseButton = (Button) findViewById(R.id.buttonBackCalculation);
        if (sourceCoordinateLayout != null) sourceCoordinateLayout.setOnClickListener(this);
        if (objectCoordinateLayout != null) objectCoordinateLayout.setOnClickListener(this);
        if (conversionButton != null) conversionButton.setOnClickListener(this);
        if (reverseButton != null) reverseButton.setOnClickListener(this);

        sourceXEdit = (CustomEditTextForNumeral) findViewById(R.id.editTextCoordinateInputX);
        sourceYEdit = (CustomEditTextForNumeral) findViewById(R.id.editTextCoordinateInputY);
        sourceXField = (EditText) findViewById(R.id.EditTextInputX);
        sourceYField = (EditText) findViewById(R.id.EditTextInputY);

        objectXEdit = (CustomEditTextForNumeral) findViewById(R.id.editTextCoordinateOutputX);
        objectYEdit = (CustomEditTextForNumeral) findViewById(R.id.editTextCoordinateOutputY);
        objectXField = (EditText) findViewById(R.id.EditTextOutputX);
        objectYField = (EditText) findViewById(R.id.EditTextOutputY);

        sourceHField = (EditText) findViewById(R.id.EditTextCoordinateInputH);
        objectHField = (EditText) findViewById(R.id.EditTextCoordinateOutputH);

        sourceSystemText = (TextView) findViewById(R.id.textviewSourceCoordinateSystem);
        objectSystemText = (TextView) findViewById(R.id.textviewObjectCoordinateSystem);

        RadioGroup sourceRadioGroup = (RadioGroup) findViewById(R.id.radioGroupSourceCoordinate);
        RadioGroup objectRadioGroup = (RadioGroup) findViewById(R.id.radioGroupObjectCoordinate);
        if (sourceRadioGroup != null)
            sourceRadioGroup.setOnCheckedChangeListener(this);
        if (objectRadioGroup != null)
            objectRadioGroup.setOnCheckedChangeListener(this);

        // Restores the saved source mode. A missing key gives -1, and any value outside 0 to 2
        // falls back to 2, so a first launch opens in the radioRourceBLH layout.
        sourceMode = preferences.getInt("RadioSourceSeclect", -1);
        if (sourceMode < 0 || sourceMode > 2) sourceMode = 2;


        // Restored values start at 0. A missing or unparsable string makes Double.valueOf throw,
        // and the empty catch keeps only what was parsed before it. For example, a valid SourceX
        // with an empty SourceY keeps x and leaves y and h at zero.
        double x = 0;
        double y = 0;
        double h = 0;
        try {
            x = Double.valueOf(preferences.getString("SourceX", ""));
            y = Double.valueOf(preferences.getString("SourceY", ""));
            h = Double.valueOf(preferences.getString("SourceH", ""));
        } catch (Exception e) {
        }

        // The radio handler must run before setSourceValues because it calls setCoordinateViews,
        // which clears the fields; reversing the two calls would wipe the restored values. It also
        // sets sourceMode again to the value just read.
        switch (sourceMode) {
            case 0:
                onCheckedChanged(sourceRadioGroup, R.id.radioRourceXYH);
                break;
            case 1:
                onCheckedChanged(sourceRadioGroup, R.id.radioRourceXYZ);
                break;
            case 2:
                onCheckedChanged(sourceRadioGroup, R.id.radioRourceBLH);
                break;
            default:
                break;
        }
        setSourceValues(x, y, h);

        // The target side always starts in mode 0, whatever was used last time.
        onCheckedChanged(objectRadioGroup, R.id.radioObjectXYH);

        DetailLineStore store = AppDataHolder.getInstance().getStore();
        // Names are only shown when the list has entries; with an empty list both labels keep
        // their layout text and the indices are left as they are.
        if (store.getStringList().size() != 0) {
            // An unset or stale source index falls back to the entry named WGS84.sys, or to 0 if
            // none matches. initCoordinateSystems always inserts that name first, so the loop
            // finds it at index 0.
            if (sourceSystemIndex < 0 || sourceSystemIndex >= store.getStringList().size()) {
                sourceSystemIndex = 0;
                for (int i = 0; i < store.getStringList().size(); i++) {
                    if ("WGS84.sys".compareTo(
                            store.getStringList().get(i)) == 0) {
                        sourceSystemIndex = i;
                        break;
                    }
                }
            }
            // An unset or stale target index becomes the entry after the source, wrapping at the
            // end. With 3 names and source 2 it gives (2 + 1) % 3 = 0, and with a single name it
            // equals the source index.
            if (objectSystemIndex < 0 || objectSystemIndex >= store.getStringList().size()) {
                objectSystemIndex = store.getStringList().size();
                objectSystemIndex = (sourceSystemIndex + 1) % objectSystemIndex;
            }
            String sourceName = store.getStringList().get(sourceSystemIndex);
            String objectName = store.getStringList().get(objectSystemIndex);
            sourceSystemText.setText(sourceName);
            objectSystemText.setText(objectName);
        }
    }

    /** 初始化坐标系统数据与输入辅助类 */
    private void initCoordinateSystems() {
        // Fills the shared name list that initViews and the system selector rely on, so this must
        // run before initViews.
        coordinateInputHelper = PointSelectManager.getInstance(this);
        DetailLineStore store = AppDataHolder.getInstance().getStore();
        // Clears the list first so each opening rebuilds it rather than appending to it. WGS84.sys
        // is added at index 0 whether or not such a file exists, and a file with exactly that name
        // is skipped so the name appears only once.
        store.clearStrings();
        File[] sysFiles = FileUtil.listFilesWithSuffix(
                ProjectManager.getInstance().getCoordSysPath(),
                ".sys");
        store.addString("WGS84.sys");
        for (int i = 0; i < sysFiles.length; i++) {
            if ("WGS84.sys".compareTo(sysFiles[i].getName()) != 0)
                store.addString(sysFiles[i].getName());
        }
        // The preferences file name and the keys used in initViews and finish must match, or the
        // saved source values will not come back.
        preferences = this.getSharedPreferences("CoordinatePerference",
                Context.MODE_PRIVATE);
    }

    /**
     * Each source mode shows the same dialog with its own request code, 100, 101 or 102, which
     * onListItemSelected uses to tell the side and mode; a mode outside 0 to 2 shows nothing.
     */
    private void showSourceSelector() {
        switch (sourceMode) {
            case 0:
                coordinateInputHelper
                        .showBasicSelectDialog(-1, 100);
                break;
            case 1:
                coordinateInputHelper
                        .showBasicSelectDialog(-1, 101);
                break;
            case 2:
                coordinateInputHelper
                        .showBasicSelectDialog(-1, 102);
                break;
        }
    }

    /**
     * Target counterpart of showSourceSelector, using codes 200 to 202.
     */
    private void showObjectSelector() {
        switch (objectMode) {
            case 0:
                coordinateInputHelper
                        .showBasicSelectDialog(-1, 200);
                break;
            case 1:
                coordinateInputHelper
                        .showBasicSelectDialog(-1, 201);
                break;
            case 2:
                coordinateInputHelper
                        .showBasicSelectDialog(-1, 202);
                break;
        }
    }

    /**
     * Builds the converter from the file whose name is shown in sourceSystemText, inside the
     * project coordinate-system folder. If load returns false, a plain CoordConverter is returned
     * instead of failing. The conversion methods then use its projection type to reject mode 0
     * input.
     */
    private CoordConverter getSourceCoordinateSystem() {
        String coordinateSystemPath = ProjectManager.getInstance()
                .getCoordSysPath() + "/" + sourceSystemText.getText().toString();
        CoordSystemConfig coordinateSystem = new CoordSystemConfig();
        if (coordinateSystem.load(coordinateSystemPath)) {
            return TransformFactory.createTransform(coordinateSystem.getCoordinateSystemParameter());
        }
        return new CoordConverter();
    }

    /**
     * Same as getSourceCoordinateSystem, but for the name shown in objectSystemText.
     */
    private CoordConverter getObjectCoordinateSystem() {
        String coordinateSystemPath = ProjectManager.getInstance()
                .getCoordSysPath() + "/" + objectSystemText.getText().toString();
        CoordSystemConfig coordinateSystem = new CoordSystemConfig();
        if (coordinateSystem.load(coordinateSystemPath)) {
            return TransformFactory.createTransform(coordinateSystem.getCoordinateSystemParameter());
        }
        return new CoordConverter();
    }

    /**
     * Converts the source point into the target system in two steps. The source converter turns
     * the input into three intermediate values in pb, pl and ph, and the target converter turns
     * those into the target mode.
     */
    private void calculateForward() {
        CoordConverter sourceSystem = getSourceCoordinateSystem();
        CoordConverter objectSystem = getObjectCoordinateSystem();
        // Mode 0 on either side needs a system with a projection. PT_NULL shows the error toast
        // and returns before any field is read or written.
        if (sourceMode == 0 && sourceSystem.getProjectType() == ProjectType.PT_NULL) {
            showToast(getResources().getString(R.string.tool_coordinate_transform_error));
            return;
        }
        if (objectMode == 0 && objectSystem.getProjectType() == ProjectType.PT_NULL) {
            showToast(getResources().getString(R.string.tool_coordinate_transform_error));
            return;
        }
        // Single-element arrays act as output parameters for the converter methods.
        double[] pb = new double[1];
        double[] pl = new double[1];
        double[] ph = new double[1];

        double[] sourceCoordinate = readSourceCoordinates();

        switch (sourceMode) {
            case 0:
                sourceSystem.gridToGeodetic(sourceCoordinate[0], sourceCoordinate[1], sourceCoordinate[2],
                        pb, pl, ph);
                break;
            case 1:
                sourceSystem.forwardXyz(sourceCoordinate[0], sourceCoordinate[1], sourceCoordinate[2],
                        pb, pl, ph);
                break;
            case 2:
                sourceSystem.forwardBlh(sourceCoordinate[0], sourceCoordinate[1], sourceCoordinate[2],
                        pb, pl, ph);
                break;
        }

        double[] objectX = new double[1];
        double[] objectY = new double[1];
        double[] objectH = new double[1];

        switch (objectMode) {
            case 0:
                objectSystem.geodeticToGrid(pb[0], pl[0], ph[0],
                        objectX, objectY, objectH);
                break;
            case 1:
                objectSystem.backwardXyz(pb[0], pl[0], ph[0],
                        objectX, objectY, objectH);
                break;
            case 2:
                objectSystem.backwardBlh(pb[0], pl[0], ph[0],
                        objectX, objectY, objectH);
                break;
        }
        // When the source is in mode 2 and its system has no projection, the target result is
        // recomputed. The raw source input goes straight to the target converter, replacing the
        // values from the two-step path above.
        if (sourceMode == 2
                && sourceSystem.getProjectType() == ProjectType.PT_NULL) {
            switch (objectMode) {
                case 0:
                    objectSystem.geodeticToGrid(sourceCoordinate[0], sourceCoordinate[1], sourceCoordinate[2],
                            objectX, objectY, objectH);
                    break;
                case 1:
                    objectSystem.backwardXyz(sourceCoordinate[0], sourceCoordinate[1], sourceCoordinate[2],
                            objectX, objectY, objectH);
                    break;
                case 2:
                    objectSystem.backwardBlh(sourceCoordinate[0], sourceCoordinate[1], sourceCoordinate[2],
                            objectX, objectY, objectH);
                    break;
            }

        }
        setObjectValues(objectX[0], objectY[0], objectH[0]);
    }

    /**
     * Mirror of calculateForward with the same PT_NULL checks for mode 0. It reads the target
     * fields, turns them into intermediate values with the target converter, and writes the source
     * fields through the source converter.
     */
    private void calculateBackward() {
        CoordConverter sourceSystem = getSourceCoordinateSystem();
        CoordConverter objectSystem = getObjectCoordinateSystem();
        if (sourceMode == 0 && sourceSystem.getProjectType() == ProjectType.PT_NULL) {
            showToast(getResources().getString(R.string.tool_coordinate_transform_error));
            return;
        }
        if (objectMode == 0 && objectSystem.getProjectType() == ProjectType.PT_NULL) {
            showToast(getResources().getString(R.string.tool_coordinate_transform_error));
            return;
        }
        double[] pb = new double[1];
        double[] pl = new double[1];
        double[] ph = new double[1];

        double[] objectCoordinate = readObjectCoordinates();

        switch (objectMode) {
            case 0:
                objectSystem.gridToGeodetic(objectCoordinate[0], objectCoordinate[1], objectCoordinate[2],
                        pb, pl, ph);
                break;
            case 1:
                objectSystem.forwardXyz(objectCoordinate[0], objectCoordinate[1], objectCoordinate[2],
                        pb, pl, ph);
                break;
            case 2:
                objectSystem.forwardBlh(objectCoordinate[0], objectCoordinate[1], objectCoordinate[2],
                        pb, pl, ph);
                break;
        }

        double[] sourceX = new double[1];
        double[] sourceY = new double[1];
        double[] sourceH = new double[1];

        switch (sourceMode) {
            case 0:
                sourceSystem.geodeticToGrid(pb[0], pl[0], ph[0],
                        sourceX, sourceY, sourceH);
                break;
            case 1:
                sourceSystem.backwardXyz(pb[0], pl[0], ph[0],
                        sourceX, sourceY, sourceH);
                break;
            case 2:
                sourceSystem.backwardBlh(pb[0], pl[0], ph[0],
                        sourceX, sourceY, sourceH);
                break;
        }
        // When the source is in mode 2 and its system has no projection, the source results are
        // replaced. They get the intermediate values that the target converter's forward step
        // gives for the target input, so the source converter's backwardBlh output is discarded.
        if (sourceMode == 2
                && sourceSystem.getProjectType() == ProjectType.PT_NULL) {
            switch (objectMode) {
                case 0:
                    objectSystem.gridToGeodetic(objectCoordinate[0], objectCoordinate[1], objectCoordinate[2],
                            sourceX, sourceY, sourceH);
                    break;
                case 1:
                    objectSystem.forwardXyz(objectCoordinate[0], objectCoordinate[1], objectCoordinate[2],
                            sourceX, sourceY, sourceH);
                    break;
                case 2:
                    objectSystem.forwardBlh(objectCoordinate[0], objectCoordinate[1], objectCoordinate[2],
                            sourceX, sourceY, sourceH);
                    break;
            }
        }
        setSourceValues(sourceX[0], sourceY[0], sourceH[0]);
    }

    /** 解析源坐标输入并返回数组 */
    private double[] readSourceCoordinates() {
        // Always returns three values in X, Y, H order; a mode outside 0 to 2 leaves X and Y at 0.
        double[] coordinate = new double[3];
        switch (sourceMode) {
            case 0:
            case 1:
                coordinate[0] = parseDouble(sourceXField.getText().toString());
                coordinate[1] = parseDouble(sourceYField.getText().toString());
                break;
            case 2:
                // Mode 2 reads angle text from the numeral widgets through GeoUtils.parseAngle
                // instead of parseDouble.
                coordinate[0] = GeoUtils.parseAngle(sourceXEdit.getText().toString());
                coordinate[1] = GeoUtils.parseAngle(sourceYEdit.getText().toString());
                break;
        }
        // An empty height counts as 0, so only X and Y need to be filled in.
        if (sourceHField.getText().toString().isEmpty()) {
            coordinate[2] = 0;
        } else {
            coordinate[2] = parseDouble(sourceHField.getText().toString());
        }
        return coordinate;
    }

    /**
     * Target counterpart of readSourceCoordinates, with the same mode and empty-height rules.
     */
    private double[] readObjectCoordinates() {
        double[] coordinate = new double[3];
        switch (objectMode) {
            case 0:
            case 1:
                coordinate[0] = parseDouble(objectXField.getText().toString());
                coordinate[1] = parseDouble(objectYField.getText().toString());
                break;
            case 2:
                coordinate[0] = GeoUtils.parseAngle(objectXEdit.getText().toString());
                coordinate[1] = GeoUtils.parseAngle(objectYEdit.getText().toString());
                break;
        }
        if (objectHField.getText().toString().isEmpty()) {
            coordinate[2] = 0;
        } else {
            coordinate[2] = parseDouble(objectHField.getText().toString());
        }
        return coordinate;
    }

    // 选择对话框回调统一处理：1xx 为源坐标，2xx 为目标坐标
    @Override
    public void onListItemSelected(int requestCode, int which, ArrayList<String> items) {
        // Each branch either fills x, y and h and falls through to the write at the end, or
        // returns early. which 1 launches an input screen whose result comes back in
        // onActivityResult under codes 10 to 12 or 30 to 32, and any other which does nothing.
        double x = 0;
        double y = 0;
        double h = 0;

        if (requestCode == 100) {
            if (which == 0) {
                // A current point that does not hold exactly three values is ignored, and the
                // fields stay unchanged.
                double[] coordinates = coordinateInputHelper.getCurrentCoordinates();
                if (coordinates.length != 3) return;
                x = coordinates[0];
                y = coordinates[1];
                h = coordinates[2];
            } else if (which == 1) {
                coordinateInputHelper.startInputActivity(10);
                return;
            } else {
                return;
            }
        } else if (requestCode == 101) {
            if (which == 0) {
                // Values are parsed one at a time. On a parse failure the values read so far are
                // kept, the rest stay 0, and the fields are still overwritten.
                String[] formatted = coordinateInputHelper.getFormattedCoordinates();
                try {
                    x = Double.valueOf(formatted[0]);
                    y = Double.valueOf(formatted[1]);
                    h = Double.valueOf(formatted[2]);
                } catch (Exception e) {
                }
            } else if (which == 1) {
                coordinateInputHelper.startInputActivity(11);
                return;
            } else {
                return;
            }
        } else if (requestCode == 102) {
            if (which == 0) {
                // Unlike codes 100 and 200, this path takes the three values without checking the
                // length.
                double[] coordinates = coordinateInputHelper.getSecondaryCoordinates();
                x = coordinates[0];
                y = coordinates[1];
                h = coordinates[2];
            } else if (which == 1) {
                coordinateInputHelper.startInputActivity(12);
                return;
            } else {
                return;
            }
        } else if (requestCode == 200) {
            if (which == 0) {
                double[] coordinates = coordinateInputHelper.getCurrentCoordinates();
                if (coordinates.length != 3) return;
                x = coordinates[0];
                y = coordinates[1];
                h = coordinates[2];
            } else if (which == 1) {
                coordinateInputHelper.startInputActivity(30);
                return;
            } else {
                return;
            }
        } else if (requestCode == 201) {
            if (which == 0) {
                String[] formatted = coordinateInputHelper.getFormattedCoordinates();
                try {
                    x = Double.valueOf(formatted[0]);
                    y = Double.valueOf(formatted[1]);
                    h = Double.valueOf(formatted[2]);
                } catch (Exception e) {
                }
            } else if (which == 1) {
                coordinateInputHelper.startInputActivity(31);
                return;
            } else {
                return;
            }
        } else if (requestCode == 202) {
            if (which == 0) {
                double[] coordinates = coordinateInputHelper.getSecondaryCoordinates();
                x = coordinates[0];
                y = coordinates[1];
                h = coordinates[2];
            } else if (which == 1) {
                coordinateInputHelper.startInputActivity(32);
                return;
            } else {
                return;
            }
        } else {
            return;
        }

        // Codes below 200 belong to the source side: for example, 102 writes the source fields and
        // 201 the target fields.
        if (requestCode < 200) setSourceValues(x, y, h);
        else setObjectValues(x, y, h);
    }

    @Override
    public void finish() {
        // Saves the source mode and values before closing so initViews can restore them; the
        // target side is not saved.
        SharedPreferences.Editor editor = preferences.edit();
        double[] source = readSourceCoordinates();
        editor.putInt("RadioSourceSeclect", sourceMode);
        // Ten decimal places keep the text parseable by Double.valueOf in initViews. In mode 2
        // these are the angle values returned by GeoUtils.parseAngle.
        editor.putString("SourceX",
                String.format(Locale.ENGLISH, "%.10f", source[0]));
        editor.putString("SourceY",
                String.format(Locale.ENGLISH, "%.10f", source[1]));
        editor.putString("SourceH",
                String.format(Locale.ENGLISH, "%.10f", source[2]));
        // commit writes synchronously, so the values are stored before the activity goes away.
        editor.commit();

        super.finish();
        // The custom exit animation is set right after super.finish so it replaces the default
        // transition.
        this.overridePendingTransition(R.anim.push_left_n100_0,
                R.anim.push_left_0_100);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results without data are ignored entirely, including the super call.
        if (intent == null) return;

        // Codes 100 and 200 here come from the system selector started in onClick. They share
        // numbers with the dialog codes but arrive through a different callback. The returned name
        // and index replace the shown system and the static index.
        if (requestCode == 100) {
            sourceSystemText.setText(intent.getExtras().getString("CoordinateSystemSelected"));
            sourceSystemIndex = intent.getExtras().getInt("CoordinateSystemIndex");
        } else if (requestCode == 200) {
            objectSystemText.setText(intent.getExtras().getString("CoordinateSystemSelected"));
            objectSystemIndex = intent.getExtras().getInt("CoordinateSystemIndex");
        } else if (requestCode == 11) {
            Bundle extras = intent.getExtras();
            // Code 11 returns latitude, longitude and altitude strings. The helper converts them
            // to plane values before they go into the source fields, and a result that does not
            // hold three values is ignored.
            double[] localCoordinates = coordinateInputHelper.convertToPlaneCoordinates(extras.getString("ItemLatitude"),
                    extras.getString("ItemLongitude"),
                    extras.getString("ItemAltitude"));
            try {
                if (localCoordinates.length == 3) {
                    setSourceValues(localCoordinates[0], localCoordinates[1], localCoordinates[2]);
                }
            } catch (Exception ex) {
            }
        } else if (requestCode == 10 || requestCode == 12) {
            Bundle extras = intent.getExtras();
            try {
                double x;
                double y;
                double h;

                // Code 10 reads north, east and height, while code 12 reads latitude, longitude
                // and altitude. A missing or unparsable value throws, and the empty catch leaves
                // the fields unchanged.
                if (requestCode == 10) {
                    x = Double.valueOf(extras.getString("ItemNorth"));
                    y = Double.valueOf(extras.getString("ItemEast"));
                    h = Double.valueOf(extras.getString("ItemHigh"));
                } else {
                    x = Double.valueOf(extras.getString("ItemLatitude"));
                    y = Double.valueOf(extras.getString("ItemLongitude"));
                    h = Double.valueOf(extras.getString("ItemAltitude"));
                }
                setSourceValues(x, y, h);
            } catch (Exception ex) {
            }
        } else if (requestCode == 31) {
            // Target counterpart of code 11: the same conversion, written to the target fields.
            Bundle extras = intent.getExtras();
            double[] localCoordinates = coordinateInputHelper.convertToPlaneCoordinates(extras.getString("ItemLatitude"),
                    extras.getString("ItemLongitude"),
                    extras.getString("ItemAltitude"));
            try {
                if (localCoordinates.length == 3) {
                    setObjectValues(localCoordinates[0], localCoordinates[1], localCoordinates[2]);
                }
            } catch (Exception ex) {
            }
        } else if (requestCode == 30 || requestCode == 32) {
            // Target counterparts of codes 10 and 12, with the same keys and the same failure
            // handling.
            Bundle extras = intent.getExtras();
            try {
                double x;
                double y;
                double h;
                if (requestCode == 30) {
                    x = Double.valueOf(extras.getString("ItemNorth"));
                    y = Double.valueOf(extras.getString("ItemEast"));
                    h = Double.valueOf(extras.getString("ItemHigh"));
                } else {
                    x = Double.valueOf(extras.getString("ItemLatitude"));
                    y = Double.valueOf(extras.getString("ItemLongitude"));
                    h = Double.valueOf(extras.getString("ItemAltitude"));
                }
                setObjectValues(x, y, h);
            } catch (Exception ex) {
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Checks the button itself so the calls from initViews also update the radio group, not
        // just the widgets and the mode.
        group.check(checkedId);
        if (group.getId() == R.id.radioGroupSourceCoordinate) {
            TextView sourceXLabel = (TextView) findViewById(R.id.TextViewIntputX);
            TextView sourceYLabel = (TextView) findViewById(R.id.TextViewIntputY);
            TextView sourceHLabel = (TextView) findViewById(R.id.TextViewIntputH);
            // Modes 0 and 1 share the plain fields and differ only in their labels. Each branch
            // clears the fields through setCoordinateViews before setting the mode.
            if (checkedId == R.id.radioRourceXYH) {
                setCoordinateViews(0, true, false);
                sourceXLabel.setText(getResources().getString(R.string.CoordinateTransformTextViewx));
                sourceYLabel.setText(getResources().getString(R.string.CoordinateTransformTextViewy));
                sourceHLabel.setText(getResources().getString(R.string.CoordinateTransformTextViewh));
                sourceMode = 0;
            } else if (checkedId == R.id.radioRourceXYZ) {
                setCoordinateViews(0, true, false);
                sourceXLabel.setText(getResources().getString(R.string.CoordinateTransformTextViewX));
                sourceYLabel.setText(getResources().getString(R.string.CoordinateTransformTextViewY));
                sourceHLabel.setText(getResources().getString(R.string.CoordinateTransformTextViewZ));
                sourceMode = 1;
            } else if (checkedId == R.id.radioRourceBLH) {
                setCoordinateViews(0, false, true);
                // Angle unit 0 starts the numeral widgets empty; any other unit starts them with a
                // zero-angle template.
                if (BasicConfig.getInstance(null).getUnitAngle() == 0) {
                    sourceXEdit.setNumeralText("");
                    sourceYEdit.setNumeralText("");
                } else {
                    sourceXEdit.setNumeralText("+000°00′00.0000″");
                    sourceYEdit.setNumeralText("+000°00′00.0000″");
                }

                sourceXLabel.setText(getResources().getString(R.string.CoordinateTransformTextViewB));
                sourceYLabel.setText(getResources().getString(R.string.CoordinateTransformTextViewL));
                sourceHLabel.setText(getResources().getString(R.string.CoordinateTransformTextViewH));
                sourceMode = 2;
            }
        } else if (group.getId() == R.id.radioGroupObjectCoordinate) {
            TextView objectXLabel = (TextView) findViewById(R.id.textViewOutputX);
            TextView objectYLabel = (TextView) findViewById(R.id.textViewOutputY);
            TextView objectHLabel = (TextView) findViewById(R.id.textViewOutputH);
            // Target branches follow the source ones, but set objectMode and the target labels.
            if (checkedId == R.id.radioObjectXYH) {
                setCoordinateViews(1, true, false);
                objectXLabel.setText(getResources().getString(R.string.CoordinateTransformTextViewx));
                objectYLabel.setText(getResources().getString(R.string.CoordinateTransformTextViewy));
                objectHLabel.setText(getResources().getString(R.string.CoordinateTransformTextViewh));
                objectMode = 0;
            } else if (checkedId == R.id.radioObjectXYZ) {
                setCoordinateViews(1, true, false);
                objectXLabel.setText(getResources().getString(R.string.CoordinateTransformTextViewX));
                objectYLabel.setText(getResources().getString(R.string.CoordinateTransformTextViewY));
                objectHLabel.setText(getResources().getString(R.string.CoordinateTransformTextViewZ));
                objectMode = 1;
            } else if (checkedId == R.id.radioObjectBLH) {
                setCoordinateViews(1, false, true);
                if (BasicConfig.getInstance(null).getUnitAngle() == 0) {
                    objectXEdit.setNumeralText("");
                    objectYEdit.setNumeralText("");
                } else {
                    objectXEdit.setNumeralText("+000°00′00.0000″");
                    objectYEdit.setNumeralText("+000°00′00.0000″");
                }
                objectHField.setText("");

                objectXLabel.setText(getResources().getString(R.string.CoordinateTransformTextViewB));
                objectYLabel.setText(getResources().getString(R.string.CoordinateTransformTextViewL));
                objectHLabel.setText(getResources().getString(R.string.CoordinateTransformTextViewH));

                objectMode = 2;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The two coordinate-system layouts set up a selector intent with the current index and
        // fall through to startActivityForResult. Every other handled view acts at once and
        // returns, and unknown views do nothing.
        Intent intent = null;
        int requestCode = -1;
        if (v.getId() == R.id.layoutInputSourceCoordinate) {
            intent = new Intent(this, ProgramCoordinateSystemSelectActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("CoordinateSystemIndex", sourceSystemIndex);
            requestCode = 100;
        } else if (v.getId() == R.id.layoutOutputObjectCoordinate) {
            intent = new Intent(this, ProgramCoordinateSystemSelectActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("CoordinateSystemIndex", objectSystemIndex);
            requestCode = 200;
        } else if (v.getId() == R.id.layoutSourse) {
            showSourceSelector();
            return;
        } else if (v.getId() == R.id.layoutObject) {
            showObjectSelector();
            return;
        } else if (v.getId() == R.id.buttonForwardSolution) {
            calculateForward();
            return;
        } else if (v.getId() == R.id.buttonBackCalculation) {
            calculateBackward();
            return;
        } else {
            return;
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initCoordinateSystems must run before initViews, because initViews reads the preferences
        // and the name list that it sets up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tool_calculate_coordinate_transform);
        getActionBar().setDisplayHomeAsUpEnabled(true);//添加默认的返回图标
        getActionBar().setTitle(R.string.CoordinateTransformTitle);
        initCoordinateSystems();
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes through finish, so leaving this way also saves the source values.
        if (android.R.id.home == item.getItemId()) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
