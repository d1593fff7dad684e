/*
 * Edits one coordinate system: its ellipsoid, projection type and parameter list, seven- and
 * four-parameter transforms, correction offsets, height fitting and elevation model. It then saves
 * the result as a .sys file or applies it to the open project. onCreate wires the rows,
 * loadSettings fills the fields from the current line record of AppDataHolder's store, and
 * bindViews attaches the switches, name watcher and buttons. Each row opens a sub-editor or
 * SelectDialog whose answer returns through onActivityResult or onListItemSelected and replaces
 * the matching field. saveCoordSystem turns the fields into a CoordSystemConfig, after which the
 * project dialogs can recompute stored points.
 */
package com.garnovex.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnovex.basiccommon.AppDataHolder;
import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basiccommon.DetailLineStore;
import com.garnovex.basiccommon.FileUtil;
import com.garnovex.basiccommon.ProjectNames;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.coordtransform.CoordConverter;
import com.garnovex.coordtransform.CoordSystemConfig;
import com.garnovex.coordtransform.CoordinateSystemParameter2;
import com.garnovex.coordtransform.CorrectParameter;
import com.garnovex.coordtransform.ElvCalcType;
import com.garnovex.coordtransform.EllipsoidInfo;
import com.garnovex.coordtransform.FourParamTransform;
import com.garnovex.coordtransform.GaussParams;
import com.garnovex.coordtransform.HeightFitParam;
import com.garnovex.coordtransform.LambertParams;
import com.garnovex.coordtransform.MalaysiaRsoParamsProvider;
import com.garnovex.coordtransform.MktParams;
import com.garnovex.coordtransform.ObliqueHotineParams;
import com.garnovex.coordtransform.ObliqueMercatorTwoParams;
import com.garnovex.coordtransform.ObliqueParams;
import com.garnovex.coordtransform.ProjectType;
import com.garnovex.coordtransform.ProjectionParameter;
import com.garnovex.coordtransform.RsoParamsProvider;
import com.garnovex.coordtransform.SevenParamTransform;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.SelectDialog;
import com.garnovex.customwidget.UISwitch;
import com.garnovex.could.CloudSyncManager;
import com.garnovex.project.FeatureEditor;
import com.garnovex.project.PointLayerManager;
import com.garnovex.project.ProjectConfigManager;
import com.garnovex.project.ProjectManager;
import com.garnovex.project.ProjectState;
import com.garnovex.project.SurveyFileOpenActivity;
import com.garnovex.southcxxlib.dicsvg.PointRecord;
import com.garnovex.southcxxlib.dicsvg.SvgDocument;
import com.garnovex.toolcalculate.ToolCalculateTransformParameterActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Serves as the click handler for every row and button, the listener for the elevation check box
 * and the SelectDialog callback. The request code given to SelectDialog.newInstance (10 for
 * projection, 0 for elevation type, 1 for grid file) selects the branch taken in
 * onListItemSelected.
 */
public class SettingItemPageCoordinateSystemAddModifyActivity extends CustomActivity  implements View.OnClickListener ,
        CompoundButton.OnCheckedChangeListener,SelectDialog.ListDialogCallback{

    /**
     * The user-typed system name. It is editable in add mode and disabled in mode 3, where the
     * name comes from the project and cannot change.
     */
    private EditText coordSystemNameEdit;

    /**
     * Each parameter list is padded with zeros by its getter (nine, seven, six, three and eight
     * entries) so that saveCoordSystem can read fixed indexes without running past the end.
     */
    private ArrayList<Double> projectiveParams;
    private ArrayList<Double> sevenParams;
    private ArrayList<Double> fourParams;
    private ArrayList<Double> correctParams;
    private ArrayList<Double> heightFittingParams;
    /**
     * data_share is set when the intent carries a file path. onCreate then forces add mode, so
     * saving writes a new file instead of renaming or overwriting the entry from the store.
     */
    private enum data_type{
        data_self,
        data_share,
    }


    private data_type dataType = data_type.data_self;
    /**
     * The loaded file name including its .sys suffix in modify mode, or the full store code in
     * mode 3. It stays empty in add mode, so saveCoordSystem always runs its clash check there.
     */
    private String coordSystemName = "";
    /**
     * 0 means a new file, 1 means an existing file named by the store line's code, and 3 means the
     * project's current parameters, chosen by the extra CurrentParameter == 3. Mode 3 applies the
     * parameters to the project and writes no file.
     */
    private int mode = 0;
    /**
     * Records whether the name field currently holds text. The watcher calls invalidateOptionsMenu
     * only when this value flips.
     */
    private boolean hasNameText = false;
    /**
     * Dirty flag. Switch changes, name sanitising and differing sub-editor results raise it. A
     * successful saveCoordSystem or finishOrGoBack in mode 3 clears it.
     */
    private boolean modified = false;
    /**
     * Ordinal into ProjectType.values(). It drives both the label text and ProjectType.fromIndex
     * on save.
     */
    private int projectiveModeIndex = 0;
    /**
     * These four flags go into setUsed/setValid on save. They also gate the matching rows in
     * onClick, so a switched-off block cannot be opened for editing.
     */
    private boolean useSevenParam = true;
    private boolean useFourParam = true;
    private  boolean  useCorrectParam = true;
    private  boolean  useHeightFittingParam = true;
    /**
     * Index into R.array.elv_cale_type_array. Index 0 hides the grid model file row.
     */
    private  int elvCalcTypeIndex = 0;
    /**
     * Either a bare file name with no directory (taken from the picker) or the text of the "not
     * used" list entry chosen in the grid-file dialog.
     */
    private String gridModeFileName = "";

    /**
     * Index 0 or below hides the grid-file row and gives the type row the plain background. Any
     * other index shows the grid-file row and switches the type row to the _line drawable. Both
     * views must exist, or nothing changes.
     */
    private void setElvLayoutBackground(int index)
    {
        View elvCalcType = (View) findViewById(R.id.layoutcoordinatesystemelvcaletype);
        View elvModeFile = (View) findViewById(R.id.layoutcoordinatesystemelvgridmodefile);
        if(elvCalcType != null && elvModeFile != null) {
            if (index <= 0) {
                elvCalcType.setBackgroundResource(R.drawable.new_white_background);
                elvModeFile.setVisibility(View.GONE);
            }
            else{
                elvCalcType.setBackgroundResource(R.drawable.new_white_background_line);
                elvModeFile.setVisibility(View.VISIBLE);
                elvModeFile.setBackgroundResource(R.drawable.new_white_background);
            }
        }
    }

    /**
     * Builds a CoordSystemConfig from the screen state. In mode 3 it applies the config to the
     * project; otherwise it writes <name>.sys into the coord-sys folder. It returns false for an
     * empty name, a name clash, a missing projection parameter, or a file that could not be written.
     */
    private boolean saveCoordSystem(boolean save) {
        // The raw text is checked first. An empty name stops the save before any file or store
        // change.
        String sysName = coordSystemNameEdit.getText().toString();
        if (sysName.isEmpty()) {
            Toast.makeText(this, getString(R.string.setting_coordinate_system_add_no_name_tips), Toast.LENGTH_SHORT).show();
            return false;
        }

        // The suffix rule and the clash check apply only to the file-backed modes. Mode 3 skips
        // both because it never writes a file.
        if (mode == 0 || mode == 1) {
            final String dirPath = ProjectManager.getInstance().getCoordSysPath();

            // The check is case-insensitive: "Site" becomes "Site.sys", while "site.SYS" is kept
            // unchanged.
            if (sysName.toLowerCase().indexOf(".sys") < 0) {
                sysName = sysName + ".sys";
            }

            // The clash check runs only when the name differs, ignoring case, from the loaded one.
            // Re-saving an unchanged name in mode 1 therefore overwrites its own file, and an
            // empty coordSystemName in add mode always triggers the check.
            if (sysName.compareToIgnoreCase(coordSystemName) != 0) {
                final File file = new File(dirPath, sysName);
                if (file.exists()) {
                    Toast.makeText(this, getString(R.string.setting_coordinate_system_add_exists_tips), Toast.LENGTH_SHORT).show();
                    return false;
                }

                // A renamed mode-1 system moves the old file, renames its entry in the store and
                // records the new name. This happens before the configuration below is built or
                // written.
                if (mode == 1) {
                    FileUtil.moveFile(dirPath + "/" + coordSystemName, dirPath + "/" + sysName);
                    AppDataHolder.getInstance().getStore().replaceString(coordSystemName, sysName);
                    coordSystemName = sysName;
                }
            }
        }

        final CoordSystemConfig sysConfig = new CoordSystemConfig();

        final CoordinateSystemParameter2 param = sysConfig.getCoordinateSystemParameter();
        param.setEllipsoidParameter(destEllipsoid);
        // Each getter pads its list in place and hands it back. The reassignment keeps the same
        // lists while guaranteeing the index counts used below.
        projectiveParams = getProjectiveParams();
        sevenParams = getSevenParams();
        fourParams  = getFourParams();
        heightFittingParams = getHeightFittingParams();
        correctParams = getCorrectParams();
        // projectiveModeIndex is turned into the type whose parameter block the switch fills.
        // Types with no case keep whatever projection parameters the new config holds.
        param.setProjectType(ProjectType.fromIndex(projectiveModeIndex));
        ProjectionParameter projectiveParam = param.getProjectionParameter();

        // A config without a projection parameter aborts the save without a message and without
        // clearing modified.
        if (projectiveParam == null) {
            return false;
        }

        // Each case copies the leading entries of projectiveParams in order into setParam0..N.
        // Gauss-type cases take 6 entries, Mercator 5, RSO-type 6, two-point oblique 8, Lambert 7
        // and Hotine 7. The nine-entry padding covers the largest of these.
        switch (param.getProjectType()) {
            case PT_GAUSS:
            case PT_UTM:
            case PT_STEREO_GRAPHIC:
            case PT_DUAL_STEREO:
            case PT_CASSINI:
                GaussParams gaussParams = projectiveParam.getGaussParameter();
                gaussParams.setParam0(projectiveParams.get(0));
                gaussParams.setParam1(projectiveParams.get(1));
                gaussParams.setParam2(projectiveParams.get(2));
                gaussParams.setParam3(projectiveParams.get(3));
                gaussParams.setParam4(projectiveParams.get(4));
                gaussParams.setParam5(projectiveParams.get(5));
                projectiveParam.setParams(gaussParams);
                break;
            case PT_MKT_TANG:
            case PT_MKT_CUT:
                MktParams mktParams = projectiveParam.getMercatorParameter();
                mktParams.setParam0(projectiveParams.get(0));
                mktParams.setParam1(projectiveParams.get(1));
                mktParams.setParam2(projectiveParams.get(2));
                mktParams.setParam3(projectiveParams.get(3));
                mktParams.setParam4(projectiveParams.get(4));
                projectiveParam.setParams(mktParams);
                break;
            case PT_OLIQUE_MERCATOR_RSO:
            case PT_OLD_CASSINI:
            case PT_CASSINI_TO_RSO:
                ObliqueParams obliqueParams = projectiveParam.getRsoParameter();
                obliqueParams.setParam0(projectiveParams.get(0));
                obliqueParams.setParam1(projectiveParams.get(1));
                obliqueParams.setParam2(projectiveParams.get(2));
                obliqueParams.setParam3(projectiveParams.get(3));
                obliqueParams.setParam4(projectiveParams.get(4));
                obliqueParams.setParam5(projectiveParams.get(5));
                projectiveParam.setParams(obliqueParams);
                break;
            case PT_OBLIQUE_MERCATOR_TWO:
                ObliqueMercatorTwoParams obliqueMercatorTwoParams = projectiveParam.getTwoPointParameter();
                obliqueMercatorTwoParams.setParam0(projectiveParams.get(0));
                obliqueMercatorTwoParams.setParam1(projectiveParams.get(1));
                obliqueMercatorTwoParams.setParam2(projectiveParams.get(2));
                obliqueMercatorTwoParams.setParam3(projectiveParams.get(3));
                obliqueMercatorTwoParams.setParam4(projectiveParams.get(4));
                obliqueMercatorTwoParams.setParam5(projectiveParams.get(5));
                obliqueMercatorTwoParams.setParam6(projectiveParams.get(6));
                obliqueMercatorTwoParams.setParam7(projectiveParams.get(7));
                projectiveParam.setParams(obliqueMercatorTwoParams);
                break;
            case PT_LAMBERT:
            case PT_LAMBERT_DUAL_LAT:
                LambertParams lambertParams = projectiveParam.getLambertParameter();
                lambertParams.setParam0(projectiveParams.get(0));
                lambertParams.setParam1(projectiveParams.get(1));
                lambertParams.setParam2(projectiveParams.get(2));
                lambertParams.setParam3(projectiveParams.get(3));
                lambertParams.setParam4(projectiveParams.get(4));
                lambertParams.setParam5(projectiveParams.get(5));
                lambertParams.setParam6(projectiveParams.get(6));
                projectiveParam.setParams(lambertParams);
                break;
            case PT_OBLIQUE_MERCATOR:
            case PT_OBLIQUE_MERCATOR_HOTINE:
                ObliqueHotineParams obliqueHotineParams = projectiveParam.getObliqueMercatorParameter();
                obliqueHotineParams.setParam0(projectiveParams.get(0));
                obliqueHotineParams.setParam1(projectiveParams.get(1));
                obliqueHotineParams.setParam2(projectiveParams.get(2));
                obliqueHotineParams.setParam3(projectiveParams.get(3));
                obliqueHotineParams.setParam4(projectiveParams.get(4));
                obliqueHotineParams.setParam5(projectiveParams.get(5));
                obliqueHotineParams.setParam6(projectiveParams.get(6));
                projectiveParam.setParams(obliqueHotineParams);
                break;
            default:
                break;
        }

        param.setProjectionParameter(projectiveParam);
        // The seven-parameter block carries the switch state plus entries 0 to 6. The values are
        // written even when the switch is off, so they survive a later re-enable.
        SevenParamTransform sevenParamTransform = param.getSevenParameter();
        sevenParamTransform.setUsed(useSevenParam);
        sevenParamTransform.setParam0(sevenParams.get(0));
        sevenParamTransform.setParam1(sevenParams.get(1));
        sevenParamTransform.setParam2(sevenParams.get(2));
        sevenParamTransform.setParam3(sevenParams.get(3));
        sevenParamTransform.setParam4(sevenParams.get(4));
        sevenParamTransform.setParam5(sevenParams.get(5));
        sevenParamTransform.setParam6(sevenParams.get(6));

        param.setSevenParameter(sevenParamTransform);

        // Only the first four of the six padded entries are written to the transform.
        FourParamTransform fourParamTransform = param.getFourParameter();
        fourParamTransform.setUsed(useFourParam);
        fourParamTransform.setParam0(fourParams.get(0));
        fourParamTransform.setParam1(fourParams.get(1));
        fourParamTransform.setParam2(fourParams.get(2));
        fourParamTransform.setParam3(fourParams.get(3));
        param.setFourParameter(fourParamTransform);

        // The correction block uses setValid rather than setUsed. Entries 0, 1 and 2 become the
        // north, east and height offsets in that order.
        CorrectParameter correctParameter = param.getCorrectParameter();
        correctParameter.setValid(useCorrectParam);
        correctParameter.setDbN(correctParams.get(0));
        correctParameter.setDbE(correctParams.get(1));
        correctParameter.setDbH(correctParams.get(2));
        param.setCorrectParameter(correctParameter);

        // Height fitting takes all eight padded entries, in order, along with its switch state.
        HeightFitParam heightFitParam = param.getHeightFitParameter();
        heightFitParam.setUsed(useHeightFittingParam);
        heightFitParam.setParam0(heightFittingParams.get(0));
        heightFitParam.setParam1(heightFittingParams.get(1));
        heightFitParam.setParam2(heightFittingParams.get(2));
        heightFitParam.setParam3(heightFittingParams.get(3));
        heightFitParam.setParam4(heightFittingParams.get(4));
        heightFitParam.setParam5(heightFittingParams.get(5));
        heightFitParam.setParam6(heightFittingParams.get(6));
        heightFitParam.setParam7(heightFittingParams.get(7));
        param.setHeightFitParameter(heightFitParam);
        // The elevation type and grid file name are stored even when the type is 0 and the grid
        // row is hidden.
        param.setElvCalcType(ElvCalcType.fromIndex(elvCalcTypeIndex));
        param.setElvModeFileName(gridModeFileName);

        sysConfig.setCoordinateParameter(param);

        // Mode 3 marks the project active, installs the parameters, reopens the project and
        // refreshes the transform, so later conversions use the new values. No .sys file is
        // produced.
        if (mode == 3) {
            ProjectState.getInstance().setActive(true);
            ProjectState.getInstance().setCoordinateParameter(param);
            ProjectState.getInstance().reopenProject();
            ProjectManager.getInstance().refreshCoordTransform();
        } else {
            // The suffix rule is repeated so the written path always ends in .sys, whatever branch
            // set sysName.
            if (sysName.toLowerCase().indexOf(".sys") < 0) {
                sysName = sysName + ".sys";
            }

            final String fileName = ProjectManager.getInstance().getCoordSysPath() + "/" + sysName;

            // The result decides the store update, the toast, the upload and the return value. A
            // failed write returns false with modified still set.
            boolean result = sysConfig.saveFile(fileName);

            // Only add mode registers the name in the store's list. The indexOf test avoids a
            // duplicate entry when the list already holds the name.
            if (mode == 0 && result) {
                final DetailLineStore lineStore = AppDataHolder.getInstance().getStore();
                // do not re-add existed record
                if (-1 == lineStore.getStringList().indexOf(sysName)) {
                    lineStore.addString(sysName);
                }
            }

            // With save false, as startCalculate passes, the method writes the file silently, with
            // no toast and no cloud upload.
            if (save) {
                String message = result ? getString(R.string.global_save_success) : getString(R.string.global_save_fail);

                showToast(message);

                if (result) {
                    // Only a successfully written file is passed to CloudSyncManager for upload.
                    CloudSyncManager.getInstance(this).uploadFile(fileName);
                }
            }
            if (!result) {
                return false;
            }
        }

        // The dirty flag is cleared once the system is applied or written.
        modified = false;

        return true;
    }


    /**
     * Creates the list on first use and appends zeros until it has seven entries. Existing values
     * are kept, and a longer list is left as it is.
     */
    private ArrayList<Double> getSevenParams() {
        if (sevenParams == null) {
            sevenParams = new ArrayList<>();
        }

        while (sevenParams.size() < 7) {
            sevenParams.add(0.0);
        }


        return sevenParams;
    }

    /**
     * Pads to six entries, but saveCoordSystem reads only indexes 0 to 3.
     */
    private ArrayList<Double> getFourParams() {
        if (fourParams == null) {
            fourParams = new ArrayList<>();
        }

        while (fourParams.size() < 6) {
            fourParams.add(0.0);
        }
        return fourParams;
    }


    /**
     * Pads to the three offsets that saveCoordSystem reads at indexes 0, 1 and 2.
     */
    private ArrayList<Double> getCorrectParams() {
        if (correctParams == null) {
            correctParams = new ArrayList<>();
        }

        while (correctParams.size() < 3) {
            correctParams.add(0.0);
        }
        return correctParams;
    }

    /**
     * Pads to the eight entries that saveCoordSystem copies into the height fitting block.
     */
    private ArrayList<Double> getHeightFittingParams() {
        if (heightFittingParams == null) {
            heightFittingParams = new ArrayList<>();
        }

        while (heightFittingParams.size() < 8) {
            heightFittingParams.add(0.0);
        }
        return heightFittingParams;
    }

    /**
     * Pads to nine entries, one more than the two-point oblique case reads (indexes 0 to 7), so
     * every projection case stays in range. The comparison in onActivityResult also calls this to
     * compare against a padded list.
     */
    private ArrayList<Double> getProjectiveParams() {

        if (projectiveParams == null) {
            projectiveParams = new ArrayList<>();
        }

        while (projectiveParams.size() < 9) {
            projectiveParams.add(0.0);
        }

        return projectiveParams;
    }

    /**
     * The target ellipsoid (name, semi-major axis, inverse flattening). loadSettings and the 1001
     * result fill it, the ellipsoid editor receives it, and saveCoordSystem writes it into the
     * parameters.
     */
    EllipsoidInfo destEllipsoid = new EllipsoidInfo();

    /**
     * Reads any file given as intent data first, then the store's line record, then the
     * CurrentParameter extra. onCreate must call this before the setup methods and bindViews,
     * because they depend on mode and on the fields set here.
     */
    private void loadSettings() {

        // An intent without data makes getData() return null, and the resulting exception is
        // swallowed. dataType then stays data_self and loading continues with the store line.
        try {
            final String filePathName = getIntent().getData().getPath();
            File file = new File(filePathName);
            String fileName = file.getName();
            CoordSystemConfig sysConfig = new CoordSystemConfig();
            // dataType becomes data_share whenever a path was read, even if load returns false.
            if (sysConfig.load(filePathName)) {
                SettingItemPageCoordinateSystemActivity.loadCoordinateSystem(fileName, sysConfig.getCoordinateSystemParameter());
            }

            dataType = data_type.data_share;
        } catch (Exception ex) {
        }


        // The coordinate system lives in generic line fields. Remark, min and max distance hold
        // the ellipsoid; index and matrix values hold the projection;
        // visible/closed/locked/enabled with their lists hold the four parameter blocks;
        // colorIndex and tag hold the elevation settings.
        final DetailLineStore.LineData lineData = AppDataHolder.getInstance().getStore().getLine();
        if (lineData != null) {
            // An empty code means no saved file is attached, so the screen starts in add mode.
            // Otherwise it starts in mode 1, and the name field already counts as filled.
            mode = lineData.getCode().isEmpty() ? 0 : 1;
            hasNameText = mode != 0;

            if (destEllipsoid == null) {
                destEllipsoid = new EllipsoidInfo();
            }

            destEllipsoid.setName(lineData.getRemark());
            destEllipsoid.setSemiMajor(lineData.getMinDistance());
            destEllipsoid.setInvFlattening(lineData.getMaxDistance());

            projectiveModeIndex = lineData.getIndex();
            projectiveParams = lineData.getMatrixValues();

            useSevenParam = lineData.isVisible();
            sevenParams = lineData.getTransformParams();

            useFourParam = lineData.isClosed();
            fourParams = lineData.getBounds();

            useCorrectParam = lineData.isLocked();
            correctParams = lineData.getOffsets();

            useHeightFittingParam = lineData.isEnabled();
            heightFittingParams = lineData.getExtraValues();

            // With no projection parameters loaded, the projection settings row is hidden and the
            // projection row gets the plain background. This matches what onListItemSelected does
            // for position 0.
            if(projectiveParams == null || projectiveParams.size() <= 0)
            {
                findViewById(R.id.layoutaddprojectivemodeSetting).setVisibility(View.GONE);
                findViewById(R.id.layoutcoordinatesystemaddprojectivemode).setBackgroundResource(R.drawable.new_white_background);
            }

            // The stored elevation index picks both the row layout and the label text from the
            // string array.
            elvCalcTypeIndex = lineData.getColorIndex();
            setElvLayoutBackground(elvCalcTypeIndex);
            gridModeFileName = lineData.getTag();
            TextView textView = null;
            textView = (TextView) findViewById(R.id.textViewElvCaleType);
            final String[] elvCalcType = getResources().getStringArray(R.array.elv_cale_type_array);
            if(textView != null) {
                textView.setText(elvCalcType[elvCalcTypeIndex]);
            }

            textView = (TextView) findViewById(R.id.textViewElvGridModeFileName);
            if(textView != null) {
                textView.setText(gridModeFileName);
            }
        }else{
            // Without a line record the method returns before the CurrentParameter extra is read,
            // so mode stays 0. bindViews returns early for the same reason.
            return;
        }

        final Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }

        // Bundle.getInt yields 0 when the key is absent, so only an explicit 3 selects project
        // mode.
        int type = bundle.getInt("CurrentParameter");

        if (3 == type) {
            mode = 3;
        }
    }

    /**
     * Add mode hides the Calculate button, enables the name field and its row, and resets mode to
     * 0.
     */
    private void setupAddMode() {
        findViewById(R.id.buttonCaculate).setVisibility(View.GONE);
        coordSystemNameEdit.setEnabled(true);


        View view = findViewById(R.id.layoutcoordinatesystemadddName);
        if (view != null) {
            view.setEnabled(true);
        }

        getActionBar().setTitle(R.string.titleProgramCoordinateSystemAdd);
        mode = 0;
    }

    /**
     * The name comes from the store line's code. In mode 1 the text up to the first '.' is shown,
     * so "Site.sys" becomes "Site". In mode 3 the full code stays and the field is locked.
     */
    private void setupModifyMode() {
        getActionBar().setTitle(R.string.titleProgramCoordinateSystemModify);
        findViewById(R.id.buttonCaculate).setVisibility(View.VISIBLE);
        coordSystemName = AppDataHolder.getInstance().getStore().getLine().getCode();

        String name = coordSystemName;
        if (mode == 1) {
            name = name.substring(0, name.indexOf('.'));
        } else if (mode == 3) {
            getActionBar().setTitle(R.string.titleProgramCoordinateSystemModify1);
            coordSystemNameEdit.setEnabled(false);
        }

        coordSystemNameEdit.setText(name);
        // Places the cursor after the shown name so typing appends to it.
        coordSystemNameEdit.setSelection(name.length());

        View view = findViewById(R.id.layoutcoordinatesystemadddName);
        if (view != null) {
            view.setEnabled(true);
        }
    }

    /**
     * The order matters: the rows are wired first, then loadSettings sets mode and the fields, the
     * add or modify setup uses mode, and bindViews pushes the field values into the switches and
     * labels.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_coordinate_system_add);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.titleProgramCoordinateSystemAdd);

        coordSystemNameEdit = (EditText) findViewById(R.id.EditTextViewCoordinateSystemName);

        findViewById(R.id.layoutcoordinatesystemadddestellipsoid).setOnClickListener(this);
        findViewById(R.id.layoutcoordinatesystemaddprojectivemode).setOnClickListener(this);

        findViewById(R.id.layoutcoordinatesystemaddusesevenparam).setOnClickListener(this);
        findViewById(R.id.layoutcoordinatesystemaddusefourparam).setOnClickListener(this);
        findViewById(R.id.layoutcoordinatesystemaddusecorrectionparam).setOnClickListener(this);
        findViewById(R.id.layoutcoordinatesystemadduseheightfittingparam).setOnClickListener(this);

        LinearLayout layout =(LinearLayout) findViewById(R.id.layoutcoordinatesystemelvcaletype);
        if (layout != null) {
            layout.setOnClickListener(this);
        }
        layout =(LinearLayout) findViewById(R.id.layoutcoordinatesystemelvgridmodefile);
        if (layout != null) {
            layout.setOnClickListener(this);
        }

        final Bundle extras = getIntent().getExtras();
        // The extra "ShowApplyToProjecte" defaults to true. Passing false hides both the Calculate
        // and the Apply-to-project buttons.
        boolean showApplyToProject = true;
        if(extras != null)
            showApplyToProject = extras.getBoolean("ShowApplyToProjecte",true);
        
        if(!showApplyToProject)
        {
        	findViewById(R.id.buttonCaculate).setVisibility(View.GONE);
            findViewById(R.id.buttonApplyToProject).setVisibility(View.GONE);
        }

        loadSettings();

        if (mode == 0) {
            setupAddMode();
        } else if (mode == 1 || mode == 3) {
            setupModifyMode();
        }

        bindViews();

        // A system opened from a file is saved as a new entry. mode is forced to 0 after
        // setupModifyMode may have run, so the name field is re-enabled even if mode 3 locked it.
        if (dataType == data_type.data_share) {
            mode = 0;
            EditText nameEdit = (EditText) findViewById(R.id.EditTextViewCoordinateSystemName);
            nameEdit.setEnabled(true);
        }
    }

    /**
     * Without a store line this returns before any switch, watcher or button listener, including
     * the Save button's, is attached.
     */
    private void bindViews() {
        if (AppDataHolder.getInstance().getStore().getLine() == null) {
            return;
        }

        TextView textView = (TextView) findViewById(R.id.TextViewCoorSysAddDestEllipsoid);
        if (textView != null) {
            textView.setText(destEllipsoid.getName());
        }



        textView = (TextView) findViewById(R.id.TextViewCoorSysAddProjectiveMode);
        if (textView != null) {
            // The label uses ProjectNames for the enum constant at projectiveModeIndex.
            textView.setText(ProjectNames.nameOf(ProjectType.values()[projectiveModeIndex]));
        }

        // Each switch is set from its flag first and gets its listener afterwards. The listener
        // raises modified only when the new state differs from the stored flag, then records the
        // state.
        UISwitch item = (UISwitch) findViewById(R.id.uISwitchCoorSysAddIsUseSevenParam);
        if (item != null) {
            item.setChecked(useSevenParam);

            item.setOnChangedListener(new UISwitch.OnChangedListener() {
                @Override
                public void onChanged(boolean checkState) {
                    if (useSevenParam != checkState) {
                        modified = true;
                    }
                    useSevenParam = checkState;
                }
            });
        }

        item = (UISwitch) findViewById(R.id.uISwitchCoorSysAddIsUseFourParam);
        if (item != null) {
            item.setChecked(useFourParam);

            item.setOnChangedListener(new UISwitch.OnChangedListener() {
                @Override
                public void onChanged(boolean checkState) {
                    if (useFourParam != checkState) {
                        modified = true;
                    }
                    useFourParam = checkState;
                }
            });
        }


        item = (UISwitch) findViewById(R.id.uISwitchCoorSysAddIsUseCorrectionParam);
        if (item != null) {
            item.setChecked(useCorrectParam);

            item.setOnChangedListener(new UISwitch.OnChangedListener() {
                @Override
                public void onChanged(boolean checkState) {
                    if (useCorrectParam != checkState) {
                        modified = true;
                    }
                    useCorrectParam = checkState;
                }
            });
        }


        item = (UISwitch) findViewById(R.id.uISwitchCoorSysAddIsUseHeightFittingParam);
        if (item != null) {
            item.setChecked(useHeightFittingParam);

            item.setOnChangedListener(new UISwitch.OnChangedListener() {
                @Override
                public void onChanged(boolean checkState) {
                    if (useHeightFittingParam != checkState) {
                        modified = true;
                    }
                    useHeightFittingParam = checkState;
                }
            });
        }

        // onTextChanged records the current text in lastText, and afterTextChanged reads it to
        // decide whether the name's emptiness changed.
        coordSystemNameEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence      lastText;

            @Override
            public void afterTextChanged(Editable s) {
                // hasNameText flips only on a change between empty and non-empty. Typing the first
                // character sets it and refreshes the options menu, and further characters return
                // early.
                boolean value = false;
                if (lastText.length() > 0) {
                    value = true;
                    if (hasNameText) {
                        return;
                    }
                } else {
                    if (!hasNameText) {
                        return;
                    }
                }

                hasNameText = value;
                invalidateOptionsMenu();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastText = s;

                // A name that already contains ".sys" bypasses sanitising. This lets the mode-3
                // code, which keeps its suffix, stand as shown.
                if (s.toString().contains(".sys")) {
                    return;
                }

                int maxLength = 50;

                // The name is passed through the identifier sanitiser with a limit of 50. When the
                // result differs, the text is replaced and modified is raised. The setText call
                // re-enters this watcher, but the sanitised text then matches itself, so the
                // nested call changes nothing.
                String name = ControlDataSourceGlobalUtil.sanitizeIdentifierToBytes(s.toString(), maxLength);
                if (name.compareTo(s.toString()) != 0) {
                    modified = true;
                    coordSystemNameEdit.setText(name);
                    coordSystemNameEdit.setSelection(name.length());
                    lastText = name;
                }
            }
        });

        ((CheckBox) findViewById(R.id.checkBoxUseElevation)).setOnCheckedChangeListener(this);
        // The Save and Calculate buttons and the projection settings row are wired only here,
        // after the early return for a missing line.
        findViewById(R.id.buttonCaculate).setOnClickListener(this);
        findViewById(R.id.buttonSave).setOnClickListener(this);
        findViewById(R.id.layoutaddprojectivemodeSetting).setOnClickListener(this);
    }

    /**
     * Writes the current state to the file silently before the calculator opens; the save result
     * is ignored. The calculator gets the store line's code as the system name, and its answer
     * returns as request 100.
     */
    private void startCalculate() {
        saveCoordSystem(false);

        final Intent intent = new Intent(this, ToolCalculateTransformParameterActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putString("CoordSystemName",AppDataHolder.getInstance().getStore().getLine().getCode());
        intent.putExtras(bundle);
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
    }


    /**
     * Mirrors the elevation check box. After a successful save, the Save button uses it to choose
     * between the apply-to-project dialog and finishing directly.
     */
    boolean useElevation = false;

    /**
     * Shown only after a successful save. Confirming saves the project configuration, loads the
     * project files with the .sys name, and then asks whether to recompute points. Cancelling
     * leaves the saved file and stays on this screen.
     */
    private void showApplyToProjectDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(R.string.TitleApplyToProject)
                .setTitle(R.string.global_tip)
                .setPositiveButton(R.string.global_sure,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                String sysName = coordSystemNameEdit.getText().toString();
                                if (sysName.toLowerCase().indexOf(".sys") < 0) {
                                    sysName = sysName + ".sys";
                                }

                                ProjectConfigManager.getInstance().save();

                                ProjectManager.getInstance().loadProjectFiles(sysName,true);

                                showRefurbishDialog();


                            }
                        }).setNegativeButton(R.string.global_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        });
        builder.create().show();
    }

    /**
     * Both answers leave through finishOrGoBack. "Yes" first recomputes every stored point with
     * the project's current transform.
     */
    private void showRefurbishDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(R.string.TitleRefurbishProjectData)
                .setTitle(R.string.global_tip)
                .setPositiveButton(R.string.global_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                applyParamsToPoints();

                                finishOrGoBack();

                            }
                        }).setNegativeButton(R.string.global_no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                finishOrGoBack();
                            }
                        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Mode 3 clears the dirty flag and closes this screen. The other modes start the registered
     * main UI class with action code 101, if one is set, and do not finish this activity here.
     */
    private void finishOrGoBack() {
        if (mode == 3) {
            modified = false;
            finish();
        } else {

            if (ControlDataSourceGlobalUtil.mainUiClass != null)
            {
                final Intent intent = new Intent(getApplicationContext(), ControlDataSourceGlobalUtil.mainUiClass);
                intent.putExtra(ControlDataSourceGlobalUtil.mainUiDoSomethingTypeKey, 101);
                startActivity(intent);
            }
        }
    }

    /**
     * SelectDialog reports the chosen position through this method. requestCode tells which list
     * was shown, and which is the position in that list.
     */
    @Override
    public void onListItemSelected(int requestCode, int which, final ArrayList<String> items)
    {
            if(requestCode == 10)
            {
                // Default parameters are rebuilt only when the choice changes. Picking the current
                // projection again keeps the edited values.
                if(which != projectiveModeIndex) {
                    final DetailLineStore.LineData lineData = AppDataHolder.getInstance().getStore().getLine();
                    // The defaults start from the store line's saved matrix values, not from the
                    // edited list. They are padded to nine entries, and when the stored list
                    // exists the zeros are added to that list itself.
                    ArrayList<Double> defaultParams = lineData.getMatrixValues();

                    if (defaultParams == null || defaultParams.size() < 9) {
                        if (defaultParams == null) {
                            defaultParams = new ArrayList<>();
                        }

                        while (defaultParams.size() < 9) {
                            defaultParams.add(0.0);
                        }
                    }

                    // default parameters for the newly selected projection
                    switch (which) {
                        // Position 9 keeps the loaded values except index 4, which becomes 0, and
                        // index 6, which becomes 1.
                        case 9:
                            defaultParams.set(4, 0.0);
                            defaultParams.set(6, 1.0);
                            break;
                        // Positions 13 and 14 keep the loaded values unchanged.
                        case 13:
                        case 14:
                            break;
                        // Position 16 fills indexes 0 to 5 from RsoParamsProvider in this order:
                        // central meridian, false northing, false easting, scale factor, origin
                        // latitude, azimuth.
                        case 16:
                        {
                            ObliqueParams params = (new RsoParamsProvider()).getObliqueParams();
                            defaultParams.set(0, params.getCentralMeridian());
                            defaultParams.set(1, params.getFalseNorthing());
                            defaultParams.set(2, params.getFalseEasting());
                            defaultParams.set(3, params.getScaleFactor());
                            defaultParams.set(4, params.getOriginLatitude());
                            defaultParams.set(5, params.getAzimuth());
                        }
                        break;
                        // Position 17 fills the same six indexes, in the same order, from
                        // MalaysiaRsoParamsProvider.
                        case 17:
                        {
                            ObliqueParams params = (new MalaysiaRsoParamsProvider()).getObliqueParams();
                            defaultParams.set(0, params.getCentralMeridian());
                            defaultParams.set(1, params.getFalseNorthing());
                            defaultParams.set(2, params.getFalseEasting());
                            defaultParams.set(3, params.getScaleFactor());
                            defaultParams.set(4, params.getOriginLatitude());
                            defaultParams.set(5, params.getAzimuth());
                        }
                        break;

                        // All other positions clear index 6. The scale (index 3) is 0.9996 for
                        // position 2 and 1 outside positions 3 to 6, which set index 4 to 0;
                        // positions 4 and 5 additionally set index 5 or index 6 to 1.
                        default:
                            // For example, position 4 keeps index 3 as loaded and ends with index
                            // 4 = 0, index 5 = 1 and index 6 = 0. Position 2 ends with index 3 =
                            // 0.9996 and index 6 = 0.
                            defaultParams.set(6, 0.0);
                            if (which == 2) {
                                defaultParams.set(3, 0.9996);
                            } else if (which >= 3 && which <= 6) {
                                defaultParams.set(4, 0.0);
                                if (which == 4) {
                                    defaultParams.set(5, 1.0);
                                } else if (which == 5) {
                                    defaultParams.set(6, 1.0);
                                }
                            } else {
                                defaultParams.set(3, 1.0);
                            }
                            break;
                    }


                    // The defaults are copied into the existing projectiveParams list rather than
                    // replacing it. Clearing first drops the old entries, so the list ends with
                    // exactly the defaults' length.
                    projectiveParams.clear();
                    for (Double v : defaultParams) {
                        projectiveParams.add(v);
                    }

                    // The chosen position is used directly as the ProjectType ordinal, both for
                    // the label and for the stored index.
                    setTextViewText(R.id.TextViewCoorSysAddProjectiveMode, ProjectNames.nameOf(ProjectType.values()[which]));
                    projectiveModeIndex = which;
                    // Position 0 hides the projection settings row. Every other position shows it
                    // and gives the projection row the _line background.
                    if (which <= 0) {
                        findViewById(R.id.layoutcoordinatesystemaddprojectivemode).setBackgroundResource(R.drawable.new_white_background);
                        findViewById(R.id.layoutaddprojectivemodeSetting).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.layoutcoordinatesystemaddprojectivemode).setBackgroundResource(R.drawable.new_white_background_line);
                        findViewById(R.id.layoutaddprojectivemodeSetting).setVisibility(View.VISIBLE);
                    }
                }

                // Positions 16 and 17 open the RSO parameter screen even when the projection did
                // not change.
                if(which == 16 || which == 17)
                {
                    final Intent intent = new Intent(this, SettingItemPageCoordinateSystemProjectiveMalaysiaRSOActivity.class);
                    startActivity(intent);
                }
            }else if(requestCode == 0)
            {
                // The new elevation type updates the grid-file row's visibility and the label,
                // taking the label text from the list that was shown.
                elvCalcTypeIndex = which;
                setElvLayoutBackground(elvCalcTypeIndex);
                TextView textView = (TextView) findViewById(R.id.textViewElvCaleType);
                if(textView != null)
                    textView.setText(items.get(which));
            }
            else if(requestCode == 1){
                // Position 1 opens the file picker, whose answer arrives as request 300. Position
                // 0 stores the "not used" entry's own text as the file name, and onClick later
                // matches that text to preselect the entry.
                if(which != 0){
                    final Intent intent = new Intent(this, SurveyFileOpenActivity.class);
                    startActivityForResult(intent, 300);
                }
                else
                {
                    gridModeFileName = items.get(which);
                    TextView textView = (TextView) findViewById(R.id.textViewElvGridModeFileName);
                    if(textView != null)
                        textView.setText(gridModeFileName);
                }
            }
    }

    /**
     * Recomputes a point's grid coordinates from its WGS84 latitude, longitude and altitude; a
     * point without them (typed in as grid coordinates) is left as it is. Heights are stored as
     * float.
     */
    private static boolean toGrid(CoordConverter converter, PointRecord record, double[] n, double[] e, double[] h) {
        // A latitude and longitude of exactly 0 and 0 is treated as "no WGS84 position", so the
        // record is left unchanged and the caller skips writing it back.
        if (record.getLatitude() == 0 && record.getLongitude() == 0) {
            return false;
        }
        // The converter puts its results in element 0 of each one-element array, and the record
        // then takes its northing, easting and height from there.
        converter.geodeticToGrid(record.getLatitude(), record.getLongitude(), record.getAltitude(), n, e, h);
        record.setNorthing(n[0]);
        record.setEasting(e[0]);
        record.setHeight((float) h[0]);
        return true;
    }


    /**
     * Rewrites every point of the open feature document and the point layer in place through the
     * project's current transform, then rebuilds both layers. Points are recomputed from their
     * WGS84 coordinates; second coordinate sets (kind 1) have none and go through the plane steps.
     */
    public void applyParamsToPoints() {
        // The converter is fetched once, so it must already reflect the new parameters. Both
        // callers reach this only after the project was reloaded or reopened with them.
        final SvgDocument svgFile = FeatureEditor.getInstance().getSvgDocument();
        final CoordConverter coordConverter = ProjectManager.getInstance().getCoordTransform();

        int size = (int) svgFile.size();
        double cx[] = new double[1];
        double cy[] = new double[1];
        double ch[] = new double[1];
        // One record and one set of output arrays are reused for every point. getPoint overwrites
        // the record before each conversion.
        PointRecord svgRecord = new PointRecord();
        for (int i = 0; i < size; i++) {
            svgFile.getPoint(i, svgRecord);
            // A feature point is written back only when toGrid changed it, so grid-only points
            // keep their stored values.
            if (toGrid(coordConverter, svgRecord, cx, cy, ch)) {
                svgFile.writeRecord(i, svgRecord);
            }
        }

        final SvgDocument dicFile = PointLayerManager.getInstance().getDicFile();
        int dicSize = (int) dicFile.size();
        for (int i = 0; i < dicSize; i++) {
            dicFile.getPoint(i, svgRecord);

            // Kind 1 records convert their second coordinate set (X2, Y2, H2) with convert and
            // keep H2 as a float. All other records go through toGrid.
            if (svgRecord.getKind() == 1) {
                coordConverter.convert(svgRecord.getX2(), svgRecord.getY2(), svgRecord.getH2(), cx, cy, ch);
                svgRecord.setX2(cx[0]);
                svgRecord.setY2(cy[0]);
                svgRecord.setH2((float) ch[0]);
            } else {
                toGrid(coordConverter, svgRecord, cx, cy, ch);
            }
            // Every point-layer record is written back, whether or not it changed.
            dicFile.writeRecord(i, svgRecord);
        }

        // Both layers are rebuilt only after all writes, so what is displayed matches the
        // rewritten files.
        FeatureEditor.getInstance().reloadLayers();
        PointLayerManager.getInstance().rebuildLayer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result without an Intent, such as a back press from a screen that sets none, is
        // ignored, and super is not called either.
        if (null == data) {
            return;
        }
        // The ellipsoid editor returns its name, semi-major axis and inverse flattening under the
        // same keys onClick sent. The label is updated, but modified is left unchanged.
        if (1001 == requestCode) {
            Bundle bundle = data.getExtras();
            String selectedName = bundle.getString("CoordinateSystemDestEclipsoidSelected");
            destEllipsoid.setName(selectedName);
            destEllipsoid.setSemiMajor(bundle.getDouble("CoordinateSystemDestEllipsoidMajor"));
            destEllipsoid.setInvFlattening(bundle.getDouble("CoordinateSystemDestEllipsoidOblateness"));

            TextView textView = (TextView) findViewById(R.id.TextViewCoorSysAddDestEllipsoid);
            if (textView != null) {
                textView.setText(selectedName);
            }

        }
        else if (1002 == requestCode) {
            // Makes sure projectiveParams exists and is padded before it serves as the fallback
            // and as the comparison source.
            getProjectiveParams();
            ArrayList<Double> projectiveParamsDest = null;
            // A missing or unreadable list falls back to the current list. The comparison then
            // finds no difference and the parameters stay as they were.
            try {
                projectiveParamsDest = (ArrayList<Double>) data.getExtras().getBundle("data").getSerializable("CoordinateSystemProjectiveModeArrayParams");
            }catch (Exception ex) {
                projectiveParamsDest = getProjectiveParams();
            }

            int selectedIndex = data.getExtras().getBundle("data").getInt("CoordinateSystemProjectiveModeIndex");

            // A changed projection index alone marks the screen modified.
            if(this.projectiveModeIndex != selectedIndex)
                modified = true;
            this.projectiveModeIndex = selectedIndex;

            // Values closer than 1e-10 count as equal. For example, 500000.0 returned as
            // 500000.00000000001 does not raise modified, while a change of 0.000001 does.
            double tolerance = 1e-10;
            // The comparison covers only the shorter of the two lists and stops at the first
            // difference. Once modified is already true, it stops after the first element.
            for(int i = 0;i < projectiveParamsDest.size() && i < getProjectiveParams().size();i++)
            {
                double param1 = projectiveParamsDest.get(i);
                double param2 = getProjectiveParams().get(i);
                if(Math.abs(param1 - param2) > tolerance)
                    modified = true;

                if(modified )
                    break;
            }
            // The field now refers to the returned list, which may be shorter than nine entries.
            // The next getter call pads it again.
            projectiveParams = projectiveParamsDest;

            TextView textView = (TextView) findViewById(R.id.TextViewCoorSysAddProjectiveMode);
            if (textView != null) {
                textView.setText(ProjectNames.nameOf(ProjectType.values()[projectiveModeIndex]));
            }
        }
        else if (1003 == requestCode) {
            // The seven-parameter result follows the same pattern as the projection result: read
            // the nested "data" bundle, fall back to the current list, compare within the
            // tolerance, then adopt the returned list.
            ArrayList<Double> sevenParamsDest = null;
            try {
                sevenParamsDest = (ArrayList<Double>) data.getExtras().getBundle("data").getSerializable("SevenParamsArray");
            }catch (Exception ex) {
                sevenParamsDest = sevenParams;
            }

            double tolerance = 1e-10;
            for(int i = 0;i < sevenParamsDest.size() && i< sevenParams.size() ;i++)
            {
                double param1 = sevenParamsDest.get(i);
                double param2 = sevenParams.get(i);
                if(Math.abs(param1 - param2) > tolerance)
                    modified = true;
                if (modified)
                    break;
            }
            sevenParams = sevenParamsDest;
        }
        else if (1005 == requestCode) {
            // Here Dest holds the current four parameters and Src the returned ones. The
            // comparison and the adoption of the returned list work as for the other blocks.
            ArrayList<Double> fourParamsDest = fourParams;
            ArrayList<Double> fourParamsSrc = null;
            try {
                fourParamsSrc = (ArrayList<Double>) data.getExtras().getBundle("data").getSerializable("FourParamsArray");
            }catch (Exception ex) {
                fourParamsSrc = fourParams;
            }

            double tolerance = 1e-10;
            for(int i = 0;i < fourParamsSrc.size() && i<fourParamsDest.size();i++)
            {
                double param1 = fourParamsSrc.get(i);
                double param2 = fourParamsDest.get(i);
                if(Math.abs(param1 - param2) > tolerance)
                    modified = true;
                if (modified)
                    break;
            }
            fourParams = fourParamsSrc;
            
        }
        else if (1006 == requestCode) {
            // Src is the current correction list and Dest the returned one. Only a difference
            // above the tolerance marks the screen modified.
            ArrayList<Double> correctParamsSrc = correctParams;
            ArrayList<Double> correctParamsDest = null;
            try {
                correctParamsDest = (ArrayList<Double>) data.getExtras().getBundle("data").getSerializable("CorrectParamsArray");
            }catch (Exception ex) {
                correctParamsDest = correctParams;
            }

            double tolerance = 1e-10;
            for(int i = 0;i < correctParamsDest.size() && i<correctParamsSrc.size();i++)
            {
                double param1 = correctParamsDest.get(i);
                double param2 = correctParamsSrc.get(i);
                if(Math.abs(param1 - param2) > tolerance)
                    modified = true;

                if (modified)
                    break;
            }
            correctParams = correctParamsDest;
        }
        else if (1007 == requestCode) {
            // The height fitting result uses the "HeightFittingParamsArray" key, which onClick
            // also uses when it sends the list.
            ArrayList<Double> heightFittingParamsSrc = heightFittingParams;
            ArrayList<Double> heightFittingParamsDest = null;

            try {
                heightFittingParamsDest = (ArrayList<Double>) data.getExtras().getBundle("data").getSerializable("HeightFittingParamsArray");
            }catch (Exception ex) {
                heightFittingParamsDest = heightFittingParams;
            }

            double tolerance = 1e-10;
            for(int i = 0;i < heightFittingParamsDest.size() && i < heightFittingParamsSrc.size();i++)
            {
                double param1 = heightFittingParamsDest.get(i);
                double param2 = heightFittingParamsSrc.get(i);
                if(Math.abs(param1 - param2) > tolerance)
                    modified = true;
                if (modified)
                    break;
            }

            heightFittingParams = heightFittingParamsDest;

        } else if (100 == requestCode && resultCode == RESULT_OK) {
            try {
                Bundle extras = data.getExtras();
                UISwitch sevenParamsSwitch = (UISwitch) findViewById(R.id.uISwitchCoorSysAddIsUseSevenParam);
                UISwitch fourParamsSwitch = (UISwitch) findViewById(R.id.uISwitchCoorSysAddIsUseFourParam);
                UISwitch heightFittingSwitch = (UISwitch) findViewById(R.id.uISwitchCoorSysAddIsUseHeightFittingParam);
                UISwitch correctSwitch = (UISwitch) findViewById(R.id.uISwitchCoorSysAddIsUseCorrectionParam);
                // For each of the seven, four and fitting blocks, a true flag switches the block
                // on and takes the calculated list. A false flag switches it off and keeps the
                // previous values.
                if (extras.getBoolean("temParm")) {
                    useSevenParam = extras.getBoolean("temParm");
                    if (sevenParamsSwitch != null) {
                        sevenParamsSwitch.setChecked(useSevenParam);
                    }

                    sevenParams = (ArrayList<Double>) extras.getSerializable("SevenParam");

                } else {
                    useSevenParam = false;
                    if (sevenParamsSwitch != null) {
                        sevenParamsSwitch.setChecked(useSevenParam);
                    }
                }


                if (extras.getBoolean("temParm4")) {
                    useFourParam = extras.getBoolean("temParm4");
                    if (fourParamsSwitch != null) {
                        fourParamsSwitch.setChecked(useFourParam);
                    }

                    fourParams = (ArrayList<Double>) extras.getSerializable("FourParam");

                } else {
                    useFourParam = false;
                    if (fourParamsSwitch != null) {
                        fourParamsSwitch.setChecked(useFourParam);
                    }
                }


                // A completed calculation always switches off the correction parameters, leaving
                // their values unchanged.
                useCorrectParam = false;
                if (correctSwitch != null) {
                    correctSwitch.setChecked(useCorrectParam);
                }


                if (extras.getBoolean("temFitParm")) {
                    useHeightFittingParam = extras.getBoolean("temFitParm");
                    if (heightFittingSwitch != null) {
                        heightFittingSwitch.setChecked(useHeightFittingParam);
                    }

                    heightFittingParams = (ArrayList<Double>) extras.getSerializable("HeightFittingParam");

                } else {
                    useHeightFittingParam = false;
                    if (heightFittingSwitch != null) {
                        heightFittingSwitch.setChecked(useHeightFittingParam);
                    }
                }

                // modified is raised even if every block comes back with its previous values,
                // because the calculation result replaces the lists.
                modified = true;
            } catch (Exception ex) {
            }
        }else if(300 == requestCode)
        {
            Bundle bundle = data.getExtras();
            if(bundle == null)
                return;

            // Only an explicit openSure flag counts as a chosen file. An empty path shows an error
            // and keeps the previous name.
            boolean openSure = bundle.getBoolean("openSure",false);
            if(openSure)
            {
                String filePath = bundle.getString("filePathName");
                if(TextUtils.isEmpty(filePath) )
                    showToast(getString(R.string.SelectFileError));
                else {
                    // Only the part after the last '/' is kept, so "/data/grids/model.bin" becomes
                    // "model.bin".
                    gridModeFileName = filePath.substring(filePath.lastIndexOf("/")+1);
                    setTextViewText(R.id.textViewElvGridModeFileName,gridModeFileName);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Only the elevation check box is handled. Its state decides what the Save button does
        // after a successful save.
        if (compoundButton.getId() == R.id.checkBoxUseElevation) {
            useElevation = checked;
        }
    }

    @Override
    public void onClick(View view) {
        // The current ellipsoid goes to the editor under the keys that the 1001 branch of
        // onActivityResult reads back.
        if (view.getId() == R.id.layoutcoordinatesystemadddestellipsoid) {
            final Intent intent = new Intent(this, SettingItemPageDestEclipsoidSettingActivity.class);

            final Bundle bundle = new Bundle();
            {
                bundle.putString("CoordinateSystemDestEclipsoidSelected", destEllipsoid.getName());
                bundle.putDouble("CoordinateSystemDestEllipsoidMajor", destEllipsoid.getSemiMajor());
                bundle.putDouble("CoordinateSystemDestEllipsoidOblateness", destEllipsoid.getInvFlattening());
                intent.putExtras(bundle);
            }

            startActivityForResult(intent, 1001);
            overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
        } else if (view.getId() == R.id.layoutcoordinatesystemaddprojectivemode) {
            // Projection names that are blank after trimming are left out of the list. The dialog
            // preselects projectiveModeIndex and answers with request code 10.
            ArrayList<String> items = new ArrayList<>();
            for(int i = 0;i < ProjectType.values().length;i++)
            {
                String name = ProjectNames.nameOf(ProjectType.values()[i]);
                if(!name.trim().isEmpty())
                    items.add(name);
            }

            SelectDialog dialog = SelectDialog.newInstance(getString(R.string.setting_coordinate_system_add_projective_mode), items, projectiveModeIndex,10);
            dialog.show(getFragmentManager(),"Dialog");

        } else if (view.getId() == R.id.layoutcoordinatesystemaddusesevenparam) {
            // A switched-off block ignores taps, so its values can only be edited after it is
            // switched on.
            if (!useSevenParam) {
                return;
            }
            final Intent intent = new Intent(this, SettingItemPageCoordinateSystemUseSevenParamActivity.class);
            // The sub-editors receive their values inside a nested "data" bundle, and
            // onActivityResult reads the answer from a bundle of the same name.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            final Bundle bundle = new Bundle();
            {
                bundle.putBoolean("SevenParamIsUse", useSevenParam);
                bundle.putSerializable("SevenParamsArray", getSevenParams());
                intent.putExtra("data", bundle);
            }

            startActivityForResult(intent, 1003);
            overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
        } else if (view.getId() == R.id.layoutcoordinatesystemaddusefourparam) {
            if (!useFourParam) {
                return;
            }
            final Intent intent = new Intent(this, SettingItemPageCoordinateSystemUseFourParamActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            final Bundle bundle = new Bundle();
            {
                bundle.putBoolean("FourParamIsUse", useFourParam);
                bundle.putSerializable("FourParamsArray", getFourParams());
                intent.putExtra("data", bundle);
            }

            startActivityForResult(intent, 1005);
            overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);

        } else if (view.getId() == R.id.layoutcoordinatesystemaddusecorrectionparam) {
            if (!useCorrectParam) {
                return;
            }
            final Intent intent = new Intent(this, SettingItemPageCoordinateSystemUseCorrectionParamActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            final Bundle bundle = new Bundle();
            {
                bundle.putBoolean("CorrectParamIsUse", useCorrectParam);
                bundle.putSerializable("CorrectParamsArray", getCorrectParams());
                intent.putExtra("data", bundle);
            }

            startActivityForResult(intent, 1006);
            overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
        } else if (view.getId() == R.id.layoutcoordinatesystemadduseheightfittingparam) {
            if (!useHeightFittingParam) {
                return;
            }

            final Intent intent = new Intent(this, SettingItemPageCoordinateSystemUseHeightFittingParamActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            final Bundle bundle = new Bundle();
            {
                bundle.putBoolean("HeightFittingParamIsUse", useHeightFittingParam);
                bundle.putSerializable("HeightFittingParamsArray", getHeightFittingParams());
                intent.putExtra("data", bundle);
            }

            startActivityForResult(intent, 1007);
            overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
        }
        else if(view.getId() == R.id.layoutcoordinatesystemelvcaletype){
            // The elevation types come from the same string array that loadSettings uses for the
            // label. The current index is preselected and request code 0 is used.
            final String[] elvCalcType = getResources().getStringArray(R.array.elv_cale_type_array);
            ArrayList<String> lists = new ArrayList<>();
            for (int i = 0; i < elvCalcType.length; i++)
                lists.add(elvCalcType[i]);

            SelectDialog dialog = SelectDialog.newInstance(getString(R.string.setting_coordinate_system_add_elv_cale_type),lists,elvCalcTypeIndex,0);
            dialog.show(getFragmentManager(),"SingleDialg");


        }
        else if(view.getId() == R.id.layoutcoordinatesystemelvgridmodefile){

            ArrayList<String> lists = new ArrayList<>();
            lists.add(getString(R.string.setting_coordinate_system_add_use_not_param));
            lists.add(getResources().getString(R.string.menu_import));
            // The "not used" entry is preselected only when the stored name equals its text,
            // ignoring case. A real file name preselects nothing (-1).
            int gridModeIndex = -1;
            if( gridModeFileName.compareToIgnoreCase(lists.get(0)) == 0)
                gridModeIndex = 0;
            SelectDialog dialog = SelectDialog.newInstance(getString(R.string.setting_coordinate_system_add_elv_mode_file),lists,gridModeIndex,1);
            dialog.show(getFragmentManager(),"SingleDialg");
        }
        else if (view.getId() == R.id.buttonSave) {
            // After a successful save, a checked elevation box leads to the apply-to-project
            // dialog. Otherwise the screen returns RESULT_OK with the back-status flag, and then
            // either asks about refreshing points (mode 3) or finishes.
            if (saveCoordSystem(true)) {
                if (useElevation) {
                    showApplyToProjectDialog();
                } else {
                    showToast(getString(R.string.global_save_success));

                    Intent intent = new Intent();
                    intent.putExtra(ControlDataSourceGlobalUtil.coorSystemBackStatusKey, true);
                    setResult(RESULT_OK, intent);

                    if (mode == 3) {
                        showRefurbishDialog();
                    } else {
                        finish();
                    }
                }
            }
        } else if (view.getId() == R.id.buttonCaculate) {
            // Calculate first saves silently and then opens the transform calculator.
            startCalculate();
        } else if (view.getId() == R.id.layoutaddprojectivemodeSetting ) {
            // The projection parameter editor receives the current index and the padded list. Its
            // answer returns as request 1002.
            final Intent intent = new Intent(this, SettingItemPageCoordinateSystemProjectiveModeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            final Bundle bundle = new Bundle();
            {
                bundle.putInt("CoordinateSystemProjectiveModeIndex", projectiveModeIndex);

                bundle.putSerializable("CoordinateSystemProjectiveModeArrayParams", getProjectiveParams());
                intent.putExtra("data", bundle);
            }

            startActivityForResult(intent, 1002);
            overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
        }

    }
}
