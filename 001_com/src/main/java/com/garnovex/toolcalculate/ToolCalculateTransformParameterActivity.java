/*
 * Collects pairs of source geodetic coordinates (B, L, H) and known grid coordinates (N, E, H),
 * has a TransformParamStore compute transform parameters from them, and returns the results to the
 * calling screen. Points and settings live in that store, which is loaded from TransformPar.ini at
 * creation and written back in onSaveInstanceState and finish. Adding, editing and settings are
 * handled by child activities, whose results come back through onActivityResult under request
 * codes 100, 101 and 102. The options popup imports or exports points as comma-separated .cot
 * files. calculateResult fills the result panel and must run before saveAndReturn, which refuses
 * to return while resultText is empty.
 */
package com.garnovex.toolcalculate;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basiccommon.FileUtil;
import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.basiccommon.ProjectNames;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.coordtransform.CoordSystemConfig;
import com.garnovex.coordtransform.CoordinateSystemParameter2;
import com.garnovex.coordtransform.FourParamTransform;
import com.garnovex.coordtransform.HeightFitParam;
import com.garnovex.coordtransform.ProjectType;
import com.garnovex.coordtransform.SevenParamTransform;
import com.garnovex.coordtransform.TransformParamStore;
import com.garnovex.coordtransform.TransformPointRecord;
import com.garnovex.coordtransform.TransformSettings;
import com.garnovex.customwidget.CustomListviewAdapterCaculateActivity;
import com.garnovex.customwidget.SelectDialog;
import com.garnovex.customwidget.SingleEditDialogFragment;
import com.garnovex.project.ProjectManager;
import com.garnovex.tools.OtherPopWindow;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

public class ToolCalculateTransformParameterActivity extends CustomListviewAdapterCaculateActivity implements PopupWindow.OnDismissListener,SingleEditDialogFragment.OnSingleInputListener,SelectDialog.ListDialogCallback {
    /**
     * Holds the text views of one list row so createItemView looks them up once per inflated row;
     * the holder is kept in the row's tag and read back when the list hands in a recycled view.
     */
    public class ViewHolder {
        TextView numberText = null;
        TextView groundXText = null;
        TextView groundYText = null;
        TextView groundHText = null;
        TextView planeXText = null;
        TextView planeYText = null;
        TextView planeHText = null;
        TextView hRmsText = null;
        TextView vRmsText = null;
        TextView promptText = null;
    }

    /**
     * Owns the point list, the calculation settings and the computed coordinate system; the list,
     * edit, import, export and calculation paths all read or change this one store.
     */
    TransformParamStore transformParams = new TransformParamStore();

    /**
     * Mirrors whether the result panel is shown; setResultVisible sets it, and it is saved as
     * "bCaculate" so a recreated screen can rerun calculateResult.
     */
    private boolean calculated = false;
    /**
     * File name of the coordinate system definition, which calculateResult joins to the coordinate
     * system folder; it comes from the intent, from the settings screen result, or from the
     * default in initTransformParams.
     */
    private String coordSystemName;

    private OtherPopWindow optionsPopup = null;
    /**
     * Display names indexed by the stored convert type and height fit type; calculateResult calls
     * get with the stored values, so a convert type outside 0 to 2 or a fit type outside 0 to 3
     * throws.
     */
    private ArrayList<String> coordTransformNames = new ArrayList<String>();
    private ArrayList<String> heightFitNames = new ArrayList<String>();
    /**
     * Also acts as the "has been calculated" marker for saveAndReturn. It stays empty until
     * calculateResult writes to it, and onAddClicked or hiding the result resets it.
     */
    String resultText = "";

    /**
     * Values packed for the caller by saveAndReturn; each stays null until the matching parameter
     * is used in a save, and a null list is then put into the result extras as it is.
     */
    private ArrayList<Double> sevenParamList;
    private ArrayList<Double> fourParamList;
    private ArrayList<Double> heightFitParamList;

    /**
     * Creates the list on first use so saveAndReturn can clear and refill it; the add calls that
     * follow read the field directly, which works because this getter has just set it.
     */
    private ArrayList<Double> getSevenParamList(){
        if(this.sevenParamList == null)
            this.sevenParamList = new ArrayList<Double>();
        return this.sevenParamList;
    }

    private ArrayList<Double> getFourParamList() {
        if(this.fourParamList == null)
            this.fourParamList = new ArrayList<Double>();
        return this.fourParamList;
    }

    private ArrayList<Double> getHeightFitParamList() {
        if(this.heightFitParamList == null)
            this.heightFitParamList = new ArrayList<Double>();
        return this.heightFitParamList;
    }

    /**
     * Loads the stored points and settings, builds the options popup and fills the two display
     * name lists; onCreate runs it before super.onCreate, so the store and the lists are ready by
     * then.
     */
    private void initTransformParams(){
        String path;

        path = ProjectManager.getInstance().getConfigPath();
        // The same environment check appears in onSaveInstanceState and finish, so loading and
        // saving always resolve to the same TransformPar.ini.
        if(23 == ControlDataSourceGlobalUtil.appEnvironmentId)
        {
            path = ProjectManager.getInstance().getProjectConfigPath();
        }
        path += "/TransformPar.ini";
        this.transformParams.loadFromFile(path);

        optionsPopup = new OtherPopWindow(this,0);
        optionsPopup.setOnDismissListener(this);

        // A missing extras bundle, a missing key and an empty value all fall back to the same
        // default file name.
        Bundle bundle = getIntent().getExtras();
        if(bundle == null)
        {
            // Used when no name is passed in. The name lists below are filled in every case.
            this.coordSystemName = "beijing54_114.sys";
        }
        else{
            this.coordSystemName =  bundle.getString("CoordSystemName");
            if(this.coordSystemName == null || this.coordSystemName.isEmpty()){
                this.coordSystemName = "beijing54_114.sys";
            }
        }
        {
            {
                // Entries are appended in code order: indexes 0, 1 and 2 of coordTransformNames
                // and 0 to 3 of heightFitNames are the values TransformSettings stores, so
                // reordering these calls changes the labels shown in the result.
                if(coordTransformNames==null) coordTransformNames = new ArrayList<String>();
                coordTransformNames.clear();
                coordTransformNames.add(getResources().getString(R.string.CountToolTransformParameterSettingStringOne));
                coordTransformNames.add(getResources().getString(R.string.CountToolTransformParameterSettingStringTwo));
                coordTransformNames.add(getResources().getString(R.string.CountToolTransformParameterSettingSringSeven));

                if(heightFitNames==null) heightFitNames = new ArrayList<String>();
                heightFitNames.clear();
                heightFitNames.add(getResources().getString(R.string.CountToolTransformParameterSettingStringAddAvg));
                heightFitNames.add(getResources().getString(R.string.CountToolTransformParameterSettingStringLeavel));
                heightFitNames.add(getResources().getString(R.string.CountToolTransformParameterSettingStringSong));
                heightFitNames.add(getResources().getString(R.string.CountToolTransformParameterSettingStringAuto));
            }
        }

    }

    /**
     * Builds the result panel text. It loads the chosen coordinate system file and hands it to the
     * store. It stops with a toast if there are no points or the store reports no calculation.
     * Otherwise it writes the coordinate system, ellipsoid, projection, chosen methods and every
     * parameter set whose isUsed flag is true. Each line passes through resultText, so the field
     * ends up holding the last line written, which saveAndReturn takes as proof that a calculation
     * ran.
     */
    private void calculateResult(){
        CoordSystemConfig coordSystemConfig = new CoordSystemConfig();
        coordSystemConfig.load(ProjectManager.getInstance().getCoordSysPath() + "/" + this.coordSystemName);

        this.transformParams.addCoordSystem(coordSystemConfig.getCoordinateSystemParameter());

        // The count is checked after addCoordSystem, so an empty store still receives the
        // coordinate system before the method returns.
        if(this.transformParams.getCount()==0){
            showToast(getString(R.string.SurfaceManagerOperationDenyForNoData));
            return;
        }

        // On this failure path resultText is left as it was; a point change always clears it
        // through setResultVisible(false).
        if(this.transformParams.isCalculated()){
            if(this.adapter != null)
                this.adapter.notifyDataSetChanged();
        }
        else
        {
            showToast(getString(R.string.CustomCaculateFaile));
            return;
        }

        CoordinateSystemParameter2 coordinateSystemParameter2 = this.transformParams.getCoordSystemParam();
        SevenParamTransform sevenParameter = coordinateSystemParameter2.getSevenParameter();
        FourParamTransform fourParameter = coordinateSystemParameter2.getFourParameter();
        HeightFitParam heightFittingParameter = coordinateSystemParameter2.getHeightFitParameter();
        setResultVisible(true);

        TextView resultTextView = (TextView) this.findViewById(R.id.textViewTranformParamResult);
        // Clears earlier output, since every later line is appended.
        resultTextView.setText("");

        String projectType = ProjectNames.nameOf(coordinateSystemParameter2.getProjectType());

        TransformSettings transformSetting = new TransformSettings();
        transformSetting = this.transformParams.getSettings();

        int nConvertType = transformSetting.getConvertType();
        int nNiheType = transformSetting.getNiheType();
        resultText = String.format("%s:%s\r\n",getResources().getString(R.string.CountToolTransformParameterSettingTextviewCoordSystem),
                this.coordSystemName);
        resultTextView.append(resultText);

        resultText = String.format("%s:%s\r\n", getResources().getString(R.string.setting_coordinate_system_add_dest_ellipsoid), coordSystemConfig.getCoordinateSystemParameter().getEllipsoidParameter().getName());
        resultTextView.append(resultText);

        resultText = String.format("%s:%s\r\n",getResources().getString(R.string.setting_coordinate_system_add_projective_mode),projectType);
        resultTextView.append(resultText);

        // The central meridian line appears only for Gauss and UTM projections, and its value is
        // read from the Gauss parameter block.
        if (coordinateSystemParameter2.getProjectType() == ProjectType.PT_GAUSS || coordinateSystemParameter2.getProjectType() == ProjectType.PT_UTM) {
            resultText = String.format("%s:%s\r\n",getResources().getString(R.string.setting_coordinate_system_add_eclipsoid_cent_merd),GeoUtils.formatWithDefaultMode(coordinateSystemParameter2.getProjectionParameter().getGaussParameter().getCentralMeridian(), 8, false));
            resultTextView.append(resultText);
        }

        resultTextView.append("\r\n");

        resultText = String.format("%s:%s\r\n",getResources().getString(R.string.CountToolTransformParameterSettingTextviewCoordTransform),this.coordTransformNames.get(nConvertType));
        resultTextView.append(resultText);
        resultText = String.format("%s:%s\r\n",getResources().getString(R.string.CountToolTransformParameterSettingTextviewhHeightFitting),this.heightFitNames.get(nNiheType));
        resultTextView.append(resultText);

        resultTextView.append("\r\n");

        //7参数
        if (sevenParameter.isUsed())
        {
            resultText = String.format("%s\r\n",getResources().getString(R.string.titleProgramUseSevenParam));
            resultTextView.append(resultText);
            resultText = String.format("%s:%.6f\r\n",getResources().getString(R.string.setting_coordinate_system_parm_X),sevenParameter.getDx());
            resultTextView.append(resultText);
            resultText = String.format("%s:%.6f\r\n",getResources().getString(R.string.setting_coordinate_system_parm_Y),sevenParameter.getDy());
            resultTextView.append(resultText);
            resultText = String.format("%s:%.6f\r\n",getResources().getString(R.string.setting_coordinate_system_parm_Z),sevenParameter.getDz());
            resultTextView.append(resultText);
            // Rotations are multiplied by 3600 before printing, so a stored rotation of 0.0005 is
            // shown as 1.80000000.
            resultText = String.format("%s:%.8f\r\n",getResources().getString(R.string.setting_coordinate_system_parm_A),sevenParameter.getRx()*3600);
            resultTextView.append(resultText);
            resultText = String.format("%s:%.8f\r\n",getResources().getString(R.string.setting_coordinate_system_parm_B),sevenParameter.getRy()*3600);
            resultTextView.append(resultText);
            resultText = String.format("%s:%.8f\r\n",getResources().getString(R.string.setting_coordinate_system_parm_R),sevenParameter.getRz()*3600);
            resultTextView.append(resultText);
            // The scale is shown as its offset from 1 times one million, so a scale of 1.0000025
            // prints as 2.50000000 (parts per million).
            resultText = String.format("%s:%.8f\r\n",getResources().getString(R.string.setting_coordinate_system_parm7_Scale),(sevenParameter.getScale()-1.0)*1e6);
            resultTextView.append(resultText);

            resultTextView.append("\r\n");
        }
        //4参数
        if(fourParameter.isUsed())
        {
            resultText = String.format("%s\r\n",getResources().getString(R.string.titleProgramUseFourParam));
            resultTextView.append(resultText);
            resultText = String.format("%s:%.6f\r\n",getResources().getString(R.string.setting_coordinate_system_add_eclipsoid_north),fourParameter.getNorthShift());
            resultTextView.append(resultText);
            resultText = String.format("%s:%.6f\r\n",getResources().getString(R.string.setting_coordinate_system_add_eclipsoid_east),fourParameter.getEastShift());
            resultTextView.append(resultText);
            // The four-parameter rotation goes through the angle formatter with 8 decimals, while
            // its scale is printed as the raw factor with 18 decimals.
            resultText = String.format("%s:%s\r\n",getResources().getString(R.string.setting_coordinate_system_add_eclipsoid_prj_azimuth), GeoUtils.formatWithDefaultMode(fourParameter.getRotation(), 8, false));
            resultTextView.append(resultText);
            resultText = String.format("%s:%.18f\r\n",getResources().getString(R.string.setting_coordinate_system_parm4_Scale),fourParameter.getScale());
            resultTextView.append(resultText);

            resultTextView.append("\r\n");
        }
        //高程拟合
        if(heightFittingParameter.isUsed())
        {
            // Height fitting prints six coefficients and then the north and east origin, with more
            // decimals for the higher terms.
            resultText = String.format("%s\r\n",getResources().getString(R.string.titleProgramUseHeightFittingParam));
            resultTextView.append(resultText);
            resultText = String.format("A0:%.6f\r\n",heightFittingParameter.getA0());
            resultTextView.append(resultText);
            resultText = String.format("A1:%.10f\r\n",heightFittingParameter.getA1());
            resultTextView.append(resultText);
            resultText = String.format("A2:%.10f\r\n",heightFittingParameter.getA2());
            resultTextView.append(resultText);
            resultText = String.format("A3:%.15f\r\n",heightFittingParameter.getA3());
            resultTextView.append(resultText);
            resultText = String.format("A4:%.15f\r\n",heightFittingParameter.getA4());
            resultTextView.append(resultText);
            resultText = String.format("A5:%.15f\r\n",heightFittingParameter.getA5());
            resultTextView.append(resultText);
            resultText = String.format("%s:%.6f\r\n",getResources().getString(R.string.setting_coordinate_system_add_eclipsoid_north),heightFittingParameter.getNorthOrigin());
            resultTextView.append(resultText);
            resultText = String.format("%s:%.6f\r\n",getResources().getString(R.string.setting_coordinate_system_add_eclipsoid_east),heightFittingParameter.getEastOrigin());
            resultTextView.append(resultText);
        }

        // After the list height is reset, the scroll is posted so it runs after layout, when
        // listView.getHeight reflects the new size; scrolling to that height brings the content
        // after the list into view.
        ControlDataSourceGlobalUtil.setListViewHeightByChildren(this.listView);
        final ScrollView scrollView = (ScrollView) this.findViewById(R.id.scrollView_tramform_parameter_1);
        if(scrollView != null) {
            scrollView.post(new Runnable()  {
                @Override
                public void run() {
                    scrollView.scrollTo(0, listView.getHeight());
                }
            });
        }
    }

    /**
     * Packs the used parameter sets into the result intent and finishes. The lists are refilled
     * before the empty check, but nothing is returned until calculateResult has written
     * resultText; onAddClicked, deletes, imports and edit results clear it.
     */
    private void saveAndReturn(){
        CoordinateSystemParameter2 coordinateSystemParameter2 = this.transformParams.getCoordSystemParam();
        SevenParamTransform sevenParameter = coordinateSystemParameter2.getSevenParameter();
        FourParamTransform fourParameter = coordinateSystemParameter2.getFourParameter();
        HeightFitParam heightFittingParameter = coordinateSystemParameter2.getHeightFitParameter();

        // Seven values in fixed order: three shifts, the three rotations as stored (not multiplied
        // by 3600 as on screen), then the raw scale factor rather than the offset shown on screen.
        if(sevenParameter.isUsed())
        {
            getSevenParamList().clear();
            this.sevenParamList.add(sevenParameter.getDx());
            this.sevenParamList.add(sevenParameter.getDy());
            this.sevenParamList.add(sevenParameter.getDz());
            this.sevenParamList.add(sevenParameter.getRx());
            this.sevenParamList.add(sevenParameter.getRy());
            this.sevenParamList.add(sevenParameter.getRz());
            this.sevenParamList.add(sevenParameter.getScale());
        }
        // Four values in fixed order: north shift, east shift, rotation, scale.
        if(fourParameter.isUsed())
        {
            getFourParamList().clear();
            this.fourParamList.add(fourParameter.getNorthShift());
            this.fourParamList.add(fourParameter.getEastShift());
            this.fourParamList.add(fourParameter.getRotation());
            this.fourParamList.add(fourParameter.getScale());
        }

        // Eight values in fixed order: A0 to A5, then the north and east origin.
        if(heightFittingParameter.isUsed())
        {
            getHeightFitParamList().clear();
            this.heightFitParamList.add(heightFittingParameter.getA0());
            this.heightFitParamList.add(heightFittingParameter.getA1());
            this.heightFitParamList.add(heightFittingParameter.getA2());
            this.heightFitParamList.add(heightFittingParameter.getA3());
            this.heightFitParamList.add(heightFittingParameter.getA4());
            this.heightFitParamList.add(heightFittingParameter.getA5());
            this.heightFitParamList.add(heightFittingParameter.getNorthOrigin());
            this.heightFitParamList.add(heightFittingParameter.getEastOrigin());
        }

        if(resultText.isEmpty()){
            showToast(getString(R.string.PleaseCaculateLaterSave));
            return;
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The three flags tell the caller which of the three lists apply.
        bundle.putBoolean("temParm",sevenParameter.isUsed());
        bundle.putBoolean("temParm4",fourParameter.isUsed());
        bundle.putBoolean("temFitParm",heightFittingParameter.isUsed());
        bundle.putSerializable("SevenParam", this.sevenParamList);
        bundle.putSerializable("FourParam", this.fourParamList);
        bundle.putSerializable("HeightFittingParam", this.heightFitParamList);

        intent.putExtras(bundle);
        //设置返回码和返回信息
        setResult(RESULT_OK, intent);
        // finish is overridden below, so returning here also writes TransformPar.ini.
        finish();
    }

    /**
     * Request code 100 marks a new point; onActivityResult appends the record that comes back.
     */
    private void openAddParamActivity() {
        Intent intent = new Intent(ToolCalculateTransformParameterActivity.this, ToolCalculateTransformParameterAddActivity.class);

        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
    }

    /**
     * Sends the record's six coordinates and two flags under the same keys the add screen returns,
     * and request code 101 makes onActivityResult overwrite the point at selectedPosition.
     */
    private void openEditActivity(TransformPointRecord record) {
        if (null == record) {
            return;
        }

        Intent intent = new Intent(ToolCalculateTransformParameterActivity.this, ToolCalculateTransformParameterAddActivity.class);

        Bundle bundle = new Bundle();
        bundle.putDouble("ItemResultSourceB",record.getSourceB());
        bundle.putDouble("ItemResultSourceL",record.getSourceL());
        bundle.putDouble("ItemResultSourceH",record.getSourceH());
        bundle.putDouble("ItemResultKnownN",record.getKnownN());
        bundle.putDouble("ItemResultKnownE",record.getKnownE());
        bundle.putDouble("ItemResultKnownH",record.getKnownH());
        bundle.putBoolean("ItemResultUseHeight",record.isUseHeight());
        bundle.putBoolean("ItemResultUsePlane",record.isUsePlane());
        intent.putExtras(bundle);

        startActivityForResult(intent, 101);
        overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
    }
    /**
     * Passes the current coordinate system name and settings to the settings screen under request
     * code 102; onActivityResult reads the same keys back.
     */
    private void openSettingsActivity(){
        TransformSettings transformSetting = new TransformSettings();
        transformSetting = this.transformParams.getSettings();

        Intent intent = new Intent(ToolCalculateTransformParameterActivity.this, ToolCalculateTransformParameterSettingActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString("CoordSystemName", this.coordSystemName);
        bundle.putInt("NiheType",transformSetting.getNiheType());
        bundle.putBoolean("UseAssign",transformSetting.isUseAssign());
        bundle.putInt("ConvertType",transformSetting.getConvertType());
        bundle.putDouble("LimitV",transformSetting.getLimitV());
        bundle.putDouble("LimitH",transformSetting.getLimitH());

        intent.putExtras(bundle);
        startActivityForResult(intent, 102);
        overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);

    }

    @Override
    protected void onCalculate() {
        this.calculateResult();
    }

    @Override
    protected void onSave() {
        this.saveAndReturn();
    }

    /**
     * Clears resultText before the add screen opens, so a save after this requires a new
     * calculation even if the add is cancelled.
     */
    @Override
    protected void onAddClicked() {
        resultText ="";
        this.openAddParamActivity();
    }

    /**
     * noDataTips is set and the store is loaded before the base class's onCreate runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        noDataTips = getString(R.string.TransformParameterNoListTips);
        this.initTransformParams();
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(R.string.CountToolTransformParameterTitle);
    }

    /**
     * Shows the options popup next to the itemOther view. With right-top gravity the x offset
     * counts from the screen's right edge: screen width minus the item's left edge and its width
     * is the gap to its right side. For example, 1080 - 960 - 120 = 0 puts the popup flush with
     * the item. y is the item's bottom minus 14.
     */
    private void showOptionsPopup() {
        if(optionsPopup == null)
            return;

        int[] location = new int[2];
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);

        View itemView = (View)findViewById(R.id.itemOther);
        if(itemView != null)
            itemView.getLocationOnScreen(location);

        optionsPopup.setAnimationStyle(R.style.Animations_PopUpMenu_Right);
        optionsPopup.showAtLocation((View) findViewById(R.id.layoutAll), Gravity.RIGHT | Gravity.TOP, point.x - location[0] - itemView.getWidth(), location[1] + itemView.getHeight() - 14);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // the menu is only shown in the normal (non multi-select) mode
        if(editMode == 0){
            getMenuInflater().inflate(R.menu.template_title_menu_setting_other, menu);
        }
        return true;
    }

    /**
     * itemOther opens the popup and itemSetting opens the settings screen; the base class still
     * receives every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (R.id.itemOther == id) {
            showOptionsPopup();
        } else if (R.id.itemSetting == id) {
            openSettingsActivity();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Routes a tap inside the options popup by view id: layoutOther_2 imports a .cot file and
     * layoutOther_3 asks for an export name. The popup is dismissed after any non-null tap.
     */
    public void OnCustomOtherWindowClickItem(View view) {
        if (view == null) {
            return;
        }

        if (view.getId() == R.id.layoutOther_2) {
            importParamFile();
        }else if(view.getId() == R.id.layoutOther_3) {
            showInputNameDialog();
        }

        if (this.optionsPopup != null) {
            this.optionsPopup.dismiss();
        }
    }

    @Override
    public void onDismiss() {

    }

    /**
     * Only the flag is restored; calculateResult rebuilds the whole panel from the store, which
     * onCreate has already reloaded from TransformPar.ini.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);

        calculated = savedInstanceState.getBoolean("bCaculate");
        if(calculated)
            calculateResult();
    }

    /**
     * Writes the points and settings to the same file initTransformParams reads, so a recreated
     * activity reloads them in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        String path = ProjectManager.getInstance().getConfigPath();
        if(23 == ControlDataSourceGlobalUtil.appEnvironmentId)
        {
            path = ProjectManager.getInstance().getProjectConfigPath();
        }
        path += "/TransformPar.ini";
        this.transformParams.saveToFile(path);

        outState.putBoolean("bCaculate",calculated);
    }

    /**
     * Three request codes share this handler: 100 appends a returned point, 101 replaces the point
     * at selectedPosition, and 102 copies returned settings into the store. A null intent or
     * extras bundle returns before anything changes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (data == null) {
            return;
        }

        // Both point results read the same keys, which are the ones openEditActivity sends; a key
        // missing from the bundle reads as 0 or false.
        if ((requestCode == 100 && resultCode == RESULT_OK) || (requestCode == 101 && resultCode == RESULT_OK)) {
            TransformPointRecord record = new TransformPointRecord();
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            record.setSourceB(bundle.getDouble("ItemResultSourceB"));
            record.setSourceL(bundle.getDouble("ItemResultSourceL"));
            record.setSourceH(bundle.getDouble("ItemResultSourceH"));
            record.setKnownN(bundle.getDouble("ItemResultKnownN"));
            record.setKnownE(bundle.getDouble("ItemResultKnownE"));
            record.setKnownH(bundle.getDouble("ItemResultKnownH"));
            record.setUseHeight(bundle.getBoolean("ItemResultUseHeight"));
            record.setUsePlane(bundle.getBoolean("ItemResultUsePlane"));

            if (requestCode == 101) {
                this.transformParams.setPoint(this.selectedPosition, record);
            }

            if (requestCode==100) {
                this.transformParams.addPoint(record);
            }

            // A changed point set invalidates any earlier result, so the panel is hidden and
            // resultText is cleared before the list refreshes.
            setResultVisible(false);
            this.refresh();
            setEditBarsVisible(false);

        }else if(requestCode == 102 && resultCode == RESULT_OK){
            TransformSettings transformSetting = new TransformSettings();
            transformSetting = this.transformParams.getSettings();

            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }

            // The fit type is taken only for convert types 0 and 1, and UseAssign only for 1; for
            // any other convert type the store keeps its previous fit type and assignment flag.
            int nConvertType = bundle.getInt("ConvertType");
            if (nConvertType == 0) {
                transformSetting.setNiheType(bundle.getInt("NiheType"));
            }else if (nConvertType == 1) {
                transformSetting.setNiheType(bundle.getInt("NiheType"));
                transformSetting.setUseAssign(bundle.getBoolean("UseAssign"));
            }
            transformSetting.setConvertType(nConvertType);
            transformSetting.setLimitH(bundle.getDouble("LimitH"));
            transformSetting.setLimitV(bundle.getDouble("LimitV"));
            transformSetting.setOptionFlag(0);
            // The settings screen can return a different coordinate system, which the next
            // calculateResult loads; a missing key sets the name to null.
            this.coordSystemName = bundle.getString("CoordSystemName");

            this.transformParams.setSettings(transformSetting);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getItemCount() {
        return this.transformParams == null ? 0 : this.transformParams.getCount();
    }

    /**
     * Fills one row. Source B and L go through the angle formatter with 10 decimals, and the
     * heights, N and E are formatted in the English locale. The residuals turn red when they are
     * above the limits in the settings. When loadPoint fails, the view is returned without new
     * values.
     */
    @Override
    public View createItemView(int position, View view, ViewGroup parent, LayoutInflater inflater) {
        ViewHolder viewHolder;
        View convertView = view;

        if (view == null) {
            convertView = inflater.inflate(R.layout.layout_tool_calculate_transform_parameter_item, null);
            viewHolder = new ViewHolder();
            viewHolder.numberText = (TextView) convertView.findViewById(R.id.textViewNumber);
            viewHolder.groundXText = (TextView) convertView.findViewById(R.id.textViewTransformParameterGroundX);
            viewHolder.groundYText = (TextView) convertView.findViewById(R.id.textViewTransformParameterGroundY);
            viewHolder.groundHText = (TextView) convertView.findViewById(R.id.textViewTransformParameterGroundH);
            viewHolder.planeXText = (TextView) convertView.findViewById(R.id.textViewTransformParameterPlaneX);
            viewHolder.planeYText= (TextView) convertView.findViewById(R.id.textViewTransformParameterPlaneY);
            viewHolder.planeHText = (TextView) convertView.findViewById(R.id.textViewTransformParameterPlaneH);
            viewHolder.hRmsText = (TextView) convertView.findViewById(R.id.textViewTransformParameterHRMS);
            viewHolder.vRmsText = (TextView) convertView.findViewById(R.id.textViewTransformParameterVRMS);
            viewHolder.promptText = (TextView) convertView.findViewById(R.id.textViewPrompt);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        TransformPointRecord record = new TransformPointRecord();
        boolean loaded = this.transformParams.loadPoint(position, record);

        if (!loaded) {
            return convertView;
        }

        //原始坐标B L H
        String sourceB = "B:" + GeoUtils.formatWithDefaultMode(record.getSourceB(),10,false);
        String sourceL = "L:" + GeoUtils.formatWithDefaultMode(record.getSourceL(),10,false);
        String sourceH = "H:" + String.format(Locale.ENGLISH,GeoUtils.format3Decimals, record.getSourceH());
        //已知点N E H
        String knownN = "N:" + String.format(Locale.ENGLISH,GeoUtils.format3Decimals, record.getKnownN());
        String knownE = "E:" + String.format(Locale.ENGLISH,GeoUtils.format3Decimals, record.getKnownE());
        String knownH = "H:" + String.format(Locale.ENGLISH,GeoUtils.format3Decimals, record.getKnownH());

        // in multi-select mode the number column is hidden
        if (editMode == 1) {
            viewHolder.numberText.setVisibility(View.INVISIBLE);
        }else {
            viewHolder.numberText.setText(String.valueOf(position + 1));
            viewHolder.numberText.setVisibility(View.VISIBLE);
        }
        viewHolder.groundXText.setText(sourceB);
        viewHolder.groundYText.setText(sourceL);
        viewHolder.groundHText.setText(sourceH);
        viewHolder.planeXText.setText(knownN);
        viewHolder.planeYText.setText(knownE);
        viewHolder.planeHText.setText(knownH);


        TransformSettings transformSetting = this.transformParams.getSettings();

        // A residual above its limit turns red; for example, an H value of 0.035 with LimitH 0.03
        // shows in red and also triggers the over-limit prompt below.
        if (viewHolder.hRmsText != null) {
            if(record.getHRms() > transformSetting.getLimitH()){
                viewHolder.hRmsText.setTextColor(Color.RED);
            }
            else
            {
                viewHolder.hRmsText.setTextColor(getResources().getColor(R.color.ui_select_dialog_listview_item_text_color));
            }
            viewHolder.hRmsText.setText("H:" + String.format(Locale.ENGLISH,GeoUtils.format3Decimals, record.getHRms()));
        }
        if (viewHolder.vRmsText != null) {
            if(record.getVRms() > transformSetting.getLimitV()){
                viewHolder.vRmsText.setTextColor(Color.RED);
            }
            else
            {
                viewHolder.vRmsText.setTextColor(getResources().getColor(R.color.ui_select_dialog_listview_item_text_color));
            }
            viewHolder.vRmsText.setText("V:" + String.format(Locale.ENGLISH,GeoUtils.format3Decimals, record.getVRms()));
        }

        // The prompt compares absolute values and appears when either residual exceeds its limit;
        // otherwise the empty string clears any prompt left on a recycled row.
        String prompt="";
        if(Math.abs(record.getHRms()) > transformSetting.getLimitH() ||
                Math.abs(record.getVRms()) > transformSetting.getLimitV()){
            prompt = String.format("<%s>",getResources().getString(R.string.CountToolTransformParameterOverLimit));
        }
        viewHolder.promptText.setText(prompt);
        return convertView;
    }

    /**
     * Gives the base class the row's check box used in multi-select mode.
     */
    @Override
    public CheckBox findItemCheckBox(View convertView) {
        return (CheckBox) convertView.findViewById(R.id.checkTransformParameterTemplateIsSelected);
    }

    /**
     * Opens the edit screen for selectedPosition; onActivityResult writes the edited record back
     * to that same index.
     */
    @Override
    public void onItemPicked() {
        TransformPointRecord record = new TransformPointRecord();

        boolean loaded = this.transformParams.loadPoint(this.selectedPosition, record);
        if (!loaded) {
            return;
        }
        openEditActivity(record);

    }

    /**
     * Hides the result before removing the point, since the parameters no longer match the points,
     * then refreshes the list.
     */
    @Override
    public void deleteItem(int position) {
        setResultVisible(false);
        this.transformParams.removeAt(position);
        super.refresh();
    }

    //设置计算结果是否可见
    private void setResultVisible(boolean visible) {
        calculated = visible;
        if (!visible) resultText = "";

        View viewTransformParamResult = findViewById(R.id.layoutTransformParamResult);
        if (viewTransformParamResult == null) {
            return;
        }
        viewTransformParamResult.setVisibility(visible ? View.VISIBLE : View.GONE);

    }

    /**
     * Writes every point as one GB2312 line of 11 comma-separated fields into the config folder,
     * the same folder importParamFile lists. A name without a dot gets ".cot", so "site1" becomes
     * "site1.cot" while "site1.txt" stays as typed. An existing file is replaced, and on any error
     * the partial file is deleted and a failure toast is shown.
     */
    private void exportPointFile(String fileName) {
        if (fileName.indexOf('.') < 0) {
            fileName += ".cot";
        }

        File file = new File(ProjectManager.getInstance().getConfigPath(),fileName);
        if(file.exists()){
            file.delete();
        }

        FileOutputStream fileout = null;

        try {
            fileout = new FileOutputStream(file);
            TransformPointRecord record = new TransformPointRecord();
            Resources resources = getResources();
            Configuration config = resources.getConfiguration();

            for (int i=0; i<this.transformParams.getCount(); i++) {
                this.transformParams.loadPoint(i, record);
                // Field order is name, known N, E and H, source B and L formatted by
                // formatWithMode with mode 3, source H, the two residuals, and the plane and
                // height flags as Y or N; the locale is fixed so number formatting does not follow
                // the device.
                String line = String.format(Locale.CHINESE,"%s,%.4f,%.4f,%.4f,%s,%s,%.4f,%.4f,%.4f,%s,%s\r\n",
                        record.getName(),
                        record.getKnownN(),
                        record.getKnownE(),
                        record.getKnownH(),

                        GeoUtils.formatWithMode(record.getSourceB(),3,10),
                        GeoUtils.formatWithMode(record.getSourceL(),3,10),
                        record.getSourceH(),
                        record.getHRms(),
                        record.getVRms(),
                        record.isUsePlane()?"Y":"N",
                        record.isUseHeight()?"Y":"N");

                fileout.write(line.getBytes("GB2312"));
            }

            fileout.close();
            Toast.makeText(this, String.format("%s:%s", resources.getString(R.string.setting_item_trajectory_manager_export_success), file.getPath()), Toast.LENGTH_SHORT).show();
        }
        catch (Exception ex)
        {
            file.delete();
            Toast.makeText(this, getResources().getString(R.string.setting_item_trajectory_manager_export_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Offers the .cot files in the config folder. The dialog's request code 0 is what
     * onListItemSelected checks.
     */
    private void importParamFile() {
        // Only files found in the config folder are listed; when there are none, a toast names the
        // folder.
        File[] fileList = FileUtil.listFilesWithSuffix(ProjectManager.getInstance().getConfigPath(),"cot");
        if(fileList != null && fileList.length > 0) {
            ArrayList<String> importTransformParFileList = new ArrayList<String>();
            for(int i = 0 ;i < fileList.length;i++){
                importTransformParFileList.add(fileList[i].getName());
            }
            SelectDialog dlg = SelectDialog.newInstance(getString(R.string.TitleSTransformParImportData),importTransformParFileList,-1,0);
            dlg.show(getFragmentManager(), "singleDialog");
        } else {
            Toast.makeText(this,String.format(getString(R.string.TransformParFileImportNoData),ProjectManager.getInstance().getConfigPath()),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Request code 1 routes the typed name to exportPointFile through onInputConfirmed.
     */
    private void showInputNameDialog() {
        SingleEditDialogFragment fragment = SingleEditDialogFragment.newInstance(getString(R.string.TitleInputFileName), 1,"");
        fragment.show(getFragmentManager(), "InputAddDialog");
    }

    @Override
    public void onInputConfirmed(int requestCode, String strValue) {
        if (requestCode == 1) {
            exportPointFile(strValue);
        }
    }

    /**
     * Replaces all points with those from the chosen .cot file, decoded as GB2312. Rows with fewer
     * than 11 fields or with numbers that don't parse are skipped, and fields 7 and 8, the
     * residuals, are not read back. Points are cleared only after the file opens and its first
     * line is read, so a file that cannot be opened leaves the points in place. An error after
     * that leaves the rows added so far, with no list refresh.
     */
    @Override
    public void onListItemSelected(int requestCode, int selection, ArrayList<String> values) {
        if (requestCode == 0) {
            setResultVisible(false);
            String fileName = new File(ProjectManager.getInstance().getConfigPath(),values.get(selection)).getPath();
            InputStreamReader streamReader = null;
            try {
                File file = new File(fileName);
                streamReader = new InputStreamReader(new FileInputStream(file),"GB2312");
                BufferedReader reader = new BufferedReader(streamReader);
                String line = reader.readLine();
                this.transformParams.clearPoints();
                for (; line != null; line = reader.readLine()) {
                    String[] fields = line.split(",");

                    if(fields != null && fields.length >= 11){
                        TransformPointRecord item = new TransformPointRecord();

                        item.setName(fields[0]);
                        try {
                            item.setKnownN(Double.valueOf(fields[1]));
                            item.setKnownE(Double.valueOf(fields[2]));
                            item.setKnownH(Double.valueOf(fields[3]));
                            // B and L are read as plain numbers only when a twelfth field exists
                            // and is non-empty; an 11-field row, as exportPointFile writes, goes
                            // through parseAngleWithMode with mode 3, the same mode used to format
                            // them.
                            if(fields.length != 11 && fields[11].length() > 0) {
                                item.setSourceB(Double.valueOf(fields[4]));
                                item.setSourceL(Double.valueOf(fields[5]));
                            }
                            else
                            {
                                item.setSourceB(GeoUtils.parseAngleWithMode(fields[4],3));
                                item.setSourceL(GeoUtils.parseAngleWithMode(fields[5],3));
                            }
                            item.setSourceH(Double.valueOf(fields[6]));

                            // The flags compare exactly against "Y", so any other text, including
                            // a lowercase "y", reads as false.
                            item.setUsePlane(fields[9].compareTo("Y") == 0);
                            item.setUseHeight(fields[10].compareTo("Y") == 0);
                        } catch (Exception e) {
                            continue;
                        }

                        this.transformParams.addPoint(item);
                    }
                }
                reader.close();
                streamReader.close();
                super.refresh();
            }
            catch(Exception ex)
            {
            }
        }
    }

    /**
     * Saves points and settings on every finish, including the one from saveAndReturn, so the next
     * opening of the screen reloads the same list.
     */
    @Override
    public void finish() {
        String path = ProjectManager.getInstance().getConfigPath();
        if(23 == ControlDataSourceGlobalUtil.appEnvironmentId)
        {
            path = ProjectManager.getInstance().getProjectConfigPath();
        }
        path += "/TransformPar.ini";
        this.transformParams.saveToFile(path);
        super.finish();
    }
}
