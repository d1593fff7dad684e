/*
 * Builds a read-only page describing the current project and its coordinate system: the project's
 * name, path, label, description and remark, then the source ellipsoid, target ellipsoid,
 * projection, transform parameters and elevation method. showProperties does all of the work and
 * runs from onCreate and again from onActivityResult for request code 100. It reads project
 * identity from the ProjectManager singleton and loads a CoordSystemConfig from the project's
 * system file. If that config is encrypted, the page stops after the ellipsoid block; otherwise it
 * reopens the project in the ProjectState singleton and formats each part of its
 * CoordinateSystemParameter2. The ellipsoidOnly flag set there is what onClick checks when the
 * modify button is pressed.
 */
package com.garnovex.project;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.basiccommon.ProjectNames;
import com.garnovex.coordtransform.CoordConverter;
import com.garnovex.coordtransform.CoordSystemConfig;
import com.garnovex.coordtransform.CoordinateSystemParameter2;
import com.garnovex.coordtransform.CorrectParameter;
import com.garnovex.coordtransform.EllipsoidInfo;
import com.garnovex.coordtransform.FourParamTransform;
import com.garnovex.coordtransform.GaussParams;
import com.garnovex.coordtransform.HeightFitParam;
import com.garnovex.coordtransform.LambertParams;
import com.garnovex.coordtransform.MktParams;
import com.garnovex.coordtransform.ObliqueHotineParams;
import com.garnovex.coordtransform.ObliqueMercatorTwoParams;
import com.garnovex.coordtransform.ObliqueParams;
import com.garnovex.coordtransform.ProjectType;
import com.garnovex.coordtransform.SevenParamTransform;
import com.garnovex.customwidget.CustomActivity;

import java.util.Locale;

/**
 * Implements View.OnClickListener itself, so the modify button registered in showProperties routes
 * its clicks to this activity's onClick.
 */
public class ProjectPageManagePropertiesActivity extends CustomActivity implements View.OnClickListener {

    /**
     * Set to true only in showProperties, when the loaded config reports itself encrypted; onClick
     * reads it to decide whether to show the toast.
     */
    protected boolean ellipsoidOnly = false;
    /**
     * Calls setContentView on every run, so a second call from onActivityResult inflates new
     * views; the button listener must be attached again because the old views are discarded.
     */
    private void showProperties(){
        setContentView(R.layout.layout_project_manage_properties);
        findViewById(R.id.BtProjectModifyProperse).setOnClickListener(this);


        // Five labelled lines joined with "\r\n", the last one without a trailing break, all taken
        // from the ProjectManager singleton at the time of the call.
        String strInfo = "";
        strInfo += getString(R.string.ProgramItemProgramName) + ":" + ProjectManager.getInstance().getCurrentProjectName() + "\r\n";
        strInfo += getString(R.string.project_properties_path) + ":" + ProjectManager.getInstance().getCurrentProjectPath() + "\r\n";
        strInfo += getString(R.string.ProgramItemCreateTime) + ":" + ProjectManager.getInstance().getProjectLabel() + "\r\n";
        strInfo += getString(R.string.ProgramItemCollectPerson) + ":" + ProjectManager.getInstance().getProjectDescription() + "\r\n";
        strInfo += getString(R.string.project_propese_tips) + ":" + ProjectManager.getInstance().getProjectRemark();
        setTextViewText(R.id.TextViewProjectName,strInfo);

        // getProjectName labels the coordinate system here and is also the file name joined onto
        // the project path below.
        strInfo = getString(R.string.setting_item_coordinate_system) + ":" + ProjectManager.getInstance().getProjectName();
        setTextViewText(R.id.textviewCoordSys,strInfo);

        // The source ellipsoid is fixed text for WGS84 and is not read from any config. strInfo
        // keeps these three lines, so the target ellipsoid lines are appended after them in the
        // non-encrypted branch.
        strInfo = getString(R.string.setting_coordinate_system_add_src_ellipsoid) + ":WGS84" + "\r\n";
        strInfo += getString(R.string.setting_coordinate_system_add_ellipsoid_major) + "6378137.000" + "\r\n";
        strInfo += getString(R.string.setting_coordinate_system_add_ellipsoid_oblateness) + "298.257223563" + "\r\n";

        // The config file path is the project folder plus "/" plus the coordinate system name; for
        // example, "/data/P1" and "Local" give "/data/P1/Local".
        String projectPath = ProjectManager.getInstance().getCurrentProjectPath() + "/" + ProjectManager.getInstance().getProjectName();
        CoordSystemConfig coordSystemConfig = new CoordSystemConfig();
        // Short-circuit order matters: isEncrypted is consulted only after load succeeds, so a
        // failed load also falls into the else branch, which opens the same path through
        // ProjectState instead.
        if(coordSystemConfig.load(projectPath) && coordSystemConfig.isEncrypted())
        {
            // In the encrypted case only the WGS84 block is written, and none of the projection,
            // parameter or elevation layouts are made visible by this method.
            ellipsoidOnly = true;
            setTextViewText(R.id.textviewDestEllipsoid,strInfo);
        }
        else
        {
            // ProjectState is reset and reopened on the same path on every call, so a rerun
            // through onActivityResult reads the file again rather than reusing earlier values.
            ProjectState.getInstance().reset();
            ProjectState.getInstance().openProject(projectPath);
            // The project's system stays the active one, as ProjectManager.loadProjectFiles leaves it.
            ProjectState.getInstance().setActive(true);
            CoordinateSystemParameter2 coordinateSystemParameter = ProjectState.getInstance().getCoordinateSystemParameter();
            EllipsoidInfo projectEllipsoid = coordinateSystemParameter.getEllipsoidParameter();
            EllipsoidInfo ellipsoidParameter = new EllipsoidInfo();
            // Walks the CoordConverter ellipsoid table by index until getEllipsoidInfo returns
            // false, reusing one EllipsoidInfo as the output holder. Each entry whose name matches
            // the project's ellipsoid, ignoring case, appends its name, semi-major axis and
            // inverse flattening and writes the view. If no entry matches, this view is never set
            // in this branch.
            int i = 0;
            CoordConverter coordConverter = new CoordConverter();
            while(coordConverter.getEllipsoidInfo(i,ellipsoidParameter))
            {
                if(projectEllipsoid.getName().equalsIgnoreCase(ellipsoidParameter.getName()))
                {
                    strInfo += getString(R.string.setting_coordinate_system_add_dest_ellipsoid) + ":" + ellipsoidParameter.getName() + "\r\n";
                    strInfo += getString(R.string.setting_coordinate_system_add_ellipsoid_major) + String.valueOf(ellipsoidParameter.getSemiMajor()) + "\r\n";
                    strInfo += getString(R.string.setting_coordinate_system_add_ellipsoid_oblateness) + String.valueOf(ellipsoidParameter.getInvFlattening());
                    setTextViewText(R.id.textviewDestEllipsoid,strInfo);
                }
                i++;
            }


            // Each case replaces strInfo with the projection text, and the line built here feeds
            // the single textviewProjectiveMode view below.
            switch(coordinateSystemParameter.getProjectType()){
                case PT_NULL:
                {
                    strInfo = getString(R.string.setting_coordinate_system_add_projective_mode) + ":"  +  getString(R.string.setting_coordinate_system_add_use_not_param);
                }
                break;

                // These five types share one GaussParams block. The projection name comes from
                // converting the type's getIndex into a ProjectType through values(), so that
                // index must lie within the enum's range. Angles use formatCoordinate with 8
                // places, and the scale factor uses 4 decimals.
                case PT_GAUSS:
                case PT_UTM:
                case PT_STEREO_GRAPHIC:
                case PT_DUAL_STEREO:
                case PT_CASSINI:
                {
                    GaussParams gaussParams =  coordinateSystemParameter.getProjectionParameter().getGaussParameter();
                    strInfo = getString(R.string.setting_coordinate_system_add_projective_mode) + ":"  +  ProjectNames.nameOf(ProjectType.values()[coordinateSystemParameter.getProjectType().getIndex()]) + "\r\n";
                    strInfo += getString(R.string.setting_coordinate_system_add_eclipsoid_north) + ":" + GeoUtils.formatCoord(gaussParams.getFalseNorthing()) + "\r\n";
                    strInfo += getString(R.string.setting_coordinate_system_add_eclipsoid_east)  + ":" + GeoUtils.formatCoord(gaussParams.getFalseEasting()) + "\r\n";
                    strInfo += getString(R.string.setting_coordinate_system_add_eclipsoid_cent_merd) +  ":" + GeoUtils.formatCoordinate(gaussParams.getCentralMeridian(), 1, 8, true) + "\r\n";
                    strInfo += getString(R.string.setting_coordinate_system_add_eclipsoid_base_lat) +  ":" + GeoUtils.formatCoordinate(gaussParams.getOriginLatitude(), 1, 8, true) + "\r\n";
                    strInfo += getString(R.string.setting_coordinate_system_add_eclipsoid_scale) +  ":" + GeoUtils.formatDecimals(gaussParams.getScaleFactor(),4) + "\r\n";
                    // Locale.ENGLISH keeps a dot as the decimal mark, so 12.5 prints as "12.5" on
                    // every device locale.
                    strInfo += getString(R.string.setting_coordinate_system_add_eclipsoid_prj_alt) +  ":" + String.format(Locale.ENGLISH, "%.1f", gaussParams.getProjectionHeight());
                }
                break;

                // The RSO and Cassini variants read the ObliqueParams block and add a projection
                // azimuth line. The scale is printed with one decimal, so 0.99984 shows as "1.0".
                case PT_OLIQUE_MERCATOR_RSO:
                case PT_OLD_CASSINI:
                case PT_CASSINI_TO_RSO:
                {
                    ObliqueParams obliqueparams = coordinateSystemParameter.getProjectionParameter().getRsoParameter();
                    strInfo = getString(R.string.setting_coordinate_system_add_projective_mode) + ":"  +  ProjectNames.nameOf(ProjectType.values()[coordinateSystemParameter.getProjectType().getIndex()]) + "\r\n";
                    strInfo += getString(R.string.setting_coordinate_system_add_eclipsoid_north) + ":" + GeoUtils.formatCoord(obliqueparams.getFalseNorthing()) + "\r\n";
                    strInfo += getString(R.string.setting_coordinate_system_add_eclipsoid_east)  + ":" + GeoUtils.formatCoord(obliqueparams.getFalseEasting()) + "\r\n";
                    strInfo += getString(R.string.setting_coordinate_system_add_eclipsoid_cent_merd) +  ":" + GeoUtils.formatCoordinate(obliqueparams.getCentralMeridian(), 1, 8, true) + "\r\n";
                    strInfo += getString(R.string.setting_coordinate_system_add_eclipsoid_base_lat) +  ":" + GeoUtils.formatCoordinate(obliqueparams.getOriginLatitude(), 1, 8, true) + "\r\n";
                    strInfo += getString(R.string.setting_coordinate_system_add_eclipsoid_prj_azimuth) +  ":" + GeoUtils.formatCoordinate(obliqueparams.getAzimuth(), 1, 8, true) + "\r\n";
                    strInfo += getString(R.string.setting_coordinate_system_add_eclipsoid_scale) +  ":" + String.format(Locale.ENGLISH,"%.1f", obliqueparams.getScaleFactor());
                }
                break;

                // Both Mercator variants read MktParams and print the same five labelled values.
                case PT_MKT_TANG:
                case PT_MKT_CUT:
                {
                    MktParams mktparams = coordinateSystemParameter.getProjectionParameter().getMercatorParameter();
                    strInfo = getString(R.string.setting_coordinate_system_add_projective_mode) + ":"  +  ProjectNames.nameOf(ProjectType.values()[coordinateSystemParameter.getProjectType().getIndex()]) + "\r\n";
                    strInfo += getString(R.string.setting_coordinate_system_add_eclipsoid_north) + ":" + GeoUtils.formatCoord(mktparams.getFalseNorthing()) + "\r\n";
                    strInfo += getString(R.string.setting_coordinate_system_add_eclipsoid_east)  + ":" + GeoUtils.formatCoord(mktparams.getFalseEasting()) + "\r\n";
                    strInfo += getString(R.string.setting_coordinate_system_add_eclipsoid_cent_merd) +  ":" + GeoUtils.formatCoordinate(mktparams.getCentralMeridian(), 1, 8, true) + "\r\n";
                    strInfo += getString(R.string.setting_coordinate_system_add_eclipsoid_base_lat) +  ":" + GeoUtils.formatCoordinate(mktparams.getOriginLatitude(), 1, 8, true) + "\r\n";
                    strInfo += getString(R.string.setting_coordinate_system_add_eclipsoid_prj_cut_lat) +  ":" + String.format(Locale.ENGLISH, "%.1f", mktparams.getOriginLatitude());
                }
                break;

                // Both Lambert variants show the first and second standard parallels, in addition
                // to the common false offsets, meridian and base latitude.
                case PT_LAMBERT:
                case PT_LAMBERT_DUAL_LAT:
                {
                    LambertParams lambertParams = coordinateSystemParameter.getProjectionParameter().getLambertParameter();
                    strInfo = getString(R.string.setting_coordinate_system_add_projective_mode) + ":" + ProjectNames.nameOf(ProjectType.values()[coordinateSystemParameter.getProjectType().getIndex()]) + "\r\n";
                    strInfo += getString(R.string.setting_coordinate_system_add_eclipsoid_north) + ":" + GeoUtils.formatCoord(lambertParams.getFalseNorthing()) + "\r\n";
                    strInfo += getString(R.string.setting_coordinate_system_add_eclipsoid_east) + ":" + GeoUtils.formatCoord(lambertParams.getFalseEasting()) + "\r\n";
                    strInfo += getString(R.string.setting_coordinate_system_add_eclipsoid_cent_merd) + ":" + GeoUtils.formatCoordinate(lambertParams.getCentralMeridian(), 1, 8, true) + "\r\n";
                    strInfo += getString(R.string.setting_coordinate_system_add_eclipsoid_base_lat) + ":" + GeoUtils.formatCoordinate(lambertParams.getOriginLatitude(), 1, 8, true) + "\r\n";
                    strInfo += getString(R.string.setting_coordinate_system_add_eclipsoid_prj_std_parallel_1) + ":" + GeoUtils.formatCoordinate(lambertParams.getFirstStandardParallel(), 1, 8, true) + "\r\n";
                    strInfo += getString(R.string.setting_coordinate_system_add_eclipsoid_prj_std_parallel_2) + ":" + GeoUtils.formatCoordinate(lambertParams.getSecondStandardParallel(), 1, 8, true) + "\r\n";
                    strInfo += getString(R.string.setting_coordinate_system_add_eclipsoid_scale) + ":" + String.format(Locale.ENGLISH, "%.1f", lambertParams.getScaleFactor());
                }
                break;

                // These stereographic types show only a fixed localized name, with no parameter
                // lines.
                case PT_STEREO_GRAPHIC_70:
                {
                    strInfo = getString(R.string.setting_coordinate_system_add_projective_mode) + ":"  +  getString(R.string.setting_coordinate_system_pt_stereo_graphic_70);
                }
                break;

                case PT_STEREO_GRAPHIC_30:{
                    strInfo = getString(R.string.setting_coordinate_system_add_projective_mode) + ":" + getString(R.string.setting_coordinate_system_pt_stereo_graphic_30);
                }
                break;

                // Hotine and plain oblique Mercator read ObliqueHotineParams, which adds the
                // centre azimuth and the rectified grid angle, each formatted as an angle with 8
                // places.
                case PT_OBLIQUE_MERCATOR:
                case PT_OBLIQUE_MERCATOR_HOTINE:
                {
                    ObliqueHotineParams obliqueHotineParams = coordinateSystemParameter.getProjectionParameter().getObliqueMercatorParameter();
                    strInfo = getString(R.string.setting_coordinate_system_add_projective_mode) + ":"  +  ProjectNames.nameOf(ProjectType.values()[coordinateSystemParameter.getProjectType().getIndex()]) + "\r\n";
                    strInfo += getString(R.string.setting_coordinate_system_add_eclipsoid_north) + ":" + GeoUtils.formatCoord(obliqueHotineParams.getFalseNorthing()) + "\r\n";
                    strInfo += getString(R.string.setting_coordinate_system_add_eclipsoid_east) + ":" + GeoUtils.formatCoord(obliqueHotineParams.getFalseEasting()) + "\r\n";
                    strInfo += getString(R.string.setting_coordinate_system_add_eclipsoid_prj_lon_CentLng) + ":" + GeoUtils.formatCoordinate(obliqueHotineParams.getCentralMeridian(), 1, 8, true) + "\r\n";
                    strInfo += getString(R.string.setting_coordinate_system_add_eclipsoid_prj_lat_CentLat) + ":" + GeoUtils.formatCoordinate(obliqueHotineParams.getOriginLatitude(), 1, 8, true) + "\r\n";
                    strInfo += getString(R.string.setting_coordinate_system_add_eclipsoid_Cent_Azimuth) + ":" + GeoUtils.formatCoordinate(obliqueHotineParams.getAzimuth(), 1, 8, true) + "\r\n";
                    strInfo += getString(R.string.setting_coordinate_system_add_eclipsoid_Cent_Bearing) + ":" + GeoUtils.formatCoordinate(obliqueHotineParams.getRectifiedGridAngle(), 1, 8, true) + "\r\n";
                    strInfo += getString(R.string.setting_coordinate_system_add_eclipsoid_scale) + ":" + String.format(Locale.ENGLISH, "%.1f", obliqueHotineParams.getScaleFactor());
                }
                break;
                // The two-point form has no central meridian line. Instead it lists the base
                // latitude and the longitude and latitude of each of the two defining points.
                case PT_OBLIQUE_MERCATOR_TWO:
                {
                    ObliqueMercatorTwoParams twoParams = coordinateSystemParameter.getProjectionParameter().getTwoPointParameter();
                    strInfo = getString(R.string.setting_coordinate_system_add_projective_mode) + ":"  +  ProjectNames.nameOf(ProjectType.values()[coordinateSystemParameter.getProjectType().getIndex()]) + "\r\n";
                    strInfo += getString(R.string.setting_coordinate_system_add_eclipsoid_north) + ":" + GeoUtils.formatCoord(twoParams.getFalseNorthing()) + "\r\n";
                    strInfo += getString(R.string.setting_coordinate_system_add_eclipsoid_east) + ":" + GeoUtils.formatCoord(twoParams.getFalseEasting()) + "\r\n";
                    strInfo += getString(R.string.setting_coordinate_system_add_eclipsoid_base_lat) + ":" + GeoUtils.formatCoordinate(twoParams.getBaseLat(), 1, 8, true) + "\r\n";
                    strInfo += getString(R.string.setting_coordinate_system_add_eclipsoid_prj_lon_1) + ":" + GeoUtils.formatCoordinate(twoParams.getFirstPointLongitude(), 1, 8, true) + "\r\n";
                    strInfo += getString(R.string.setting_coordinate_system_add_eclipsoid_prj_lat_1) + ":" + GeoUtils.formatCoordinate(twoParams.getFirstPointLatitude(), 1, 8, true) + "\r\n";
                    strInfo += getString(R.string.setting_coordinate_system_add_eclipsoid_prj_lon_2) + ":" + GeoUtils.formatCoordinate(twoParams.getSecondPointLongitude(), 1, 8, true) + "\r\n";
                    strInfo += getString(R.string.setting_coordinate_system_add_eclipsoid_prj_lat_2) + ":" + GeoUtils.formatCoordinate(twoParams.getSecondPointLatitude(), 1, 8, true) + "\r\n";
                    strInfo += getString(R.string.setting_coordinate_system_add_eclipsoid_scale) + ":" + String.format(Locale.ENGLISH, "%.1f", twoParams.getScaleFactor());
                }
                break;

                // Any other projection type leaves the text empty, but the layout is still made
                // visible just below.
                default:{
                    strInfo = "";
                }
                break;
            }


            // Visibility is set whatever case ran above, so the projection section always appears
            // in the non-encrypted branch.
            findViewById(R.id.LayoutProjectiveMode).setVisibility(View.VISIBLE);
            setTextViewText(R.id.textviewProjectiveMode, strInfo);

            // Shown only when isUsed is true. Each rotation is multiplied by 3600 before printing,
            // so 0.001 prints as 3.6. The scale is printed as (scale − 1) × 1,000,000, which means
            // 1.0000025 prints as 2.5 parts per million.
            SevenParamTransform sevenParamTransform = coordinateSystemParameter.getSevenParameter();
            if(sevenParamTransform.isUsed())
            {
                findViewById(R.id.LayoutTranParm).setVisibility(View.VISIBLE);

                // Unlike the projection lines above, these String.format calls pass no Locale, so
                // the decimal mark follows the device's default locale.
                strInfo = String.format("%s\r\n", getResources().getString(R.string.titleProgramUseSevenParam));
                strInfo += (String.format("%s:%.6f\r\n", getResources().getString(R.string.setting_coordinate_system_parm_X), sevenParamTransform.getDx()));
                strInfo += (String.format("%s:%.6f\r\n", getResources().getString(R.string.setting_coordinate_system_parm_Y), sevenParamTransform.getDy()));
                strInfo += (String.format("%s:%.6f\r\n", getResources().getString(R.string.setting_coordinate_system_parm_Z), sevenParamTransform.getDz()));
                strInfo += (String.format("%s:%.8f\r\n", getResources().getString(R.string.setting_coordinate_system_parm_A), sevenParamTransform.getRx()*3600.0));
                strInfo += (String.format("%s:%.8f\r\n", getResources().getString(R.string.setting_coordinate_system_parm_B), sevenParamTransform.getRy()*3600.0));
                strInfo += (String.format("%s:%.8f\r\n", getResources().getString(R.string.setting_coordinate_system_parm_R), sevenParamTransform.getRz()*3600.0));
                strInfo += (String.format("%s:%.8f", getResources().getString(R.string.setting_coordinate_system_parm7_Scale), (sevenParamTransform.getScale() -1.0)*1000000.0));

                setTextViewText(R.id.textviewTranParm, strInfo);
            }

            // Shown only when isUsed is true. The north and east shifts use 6 decimals, the
            // rotation goes through formatWithDefaultMode with 8 places, and the scale is printed
            // raw with 18 decimals rather than as parts per million.
            FourParamTransform fourParamTransform = coordinateSystemParameter.getFourParameter();
            if(fourParamTransform.isUsed()){
                findViewById(R.id.LayoutTranParm4).setVisibility(View.VISIBLE);

                strInfo = String.format("%s\r\n", getResources().getString(R.string.titleProgramUseFourParam));
                strInfo += String.format("%s:%.6f\r\n", getResources().getString(R.string.setting_coordinate_system_add_eclipsoid_north), fourParamTransform.getNorthShift());
                strInfo += String.format("%s:%.6f\r\n", getResources().getString(R.string.setting_coordinate_system_add_eclipsoid_east),  fourParamTransform.getEastShift());
                strInfo += String.format("%s:%s\r\n", getResources().getString(R.string.setting_coordinate_system_add_eclipsoid_prj_azimuth), GeoUtils.formatWithDefaultMode(fourParamTransform.getRotation(), 8, false));
                strInfo += String.format("%s:%.18f", getResources().getString(R.string.setting_coordinate_system_parm4_Scale), fourParamTransform.getScale());

                setTextViewText(R.id.textviewTranParm4, strInfo);
            }

            // This block is gated by isValid rather than isUsed. It lists the north, east and
            // height corrections, with each label joined directly to its value and no colon
            // between them.
            CorrectParameter correctParameter = coordinateSystemParameter.getCorrectParameter();
            if(correctParameter.isValid()){
                findViewById(R.id.LayoutCorrectParm).setVisibility(View.VISIBLE);

                strInfo = String.format("%s\r\n", getResources().getString(R.string.titleProgramUseCorrectionParam));
                strInfo += getResources().getString(R.string.TitleCollectConditionCorrectParamResultX) + GeoUtils.formatCoord(correctParameter.getDbN()) + "\r\n";
                strInfo += getResources().getString(R.string.TitleCollectConditionCorrectParamResultY)+ GeoUtils.formatCoord(correctParameter.getDbE()) + "\r\n";
                strInfo += getResources().getString(R.string.TitleCollectConditionCorrectParamResultH)+ GeoUtils.formatCoord(correctParameter.getDbH());

                setTextViewText(R.id.textviewCorrectParm, strInfo);
            }

            // Shown only when isUsed is true. Coefficients A0 to A5 are printed with 6, 10, 10,
            // 15, 15 and 15 decimals, followed by the north and east origin the fit is centred on.
            HeightFitParam heightFitParam = coordinateSystemParameter.getHeightFitParameter();
            if(heightFitParam.isUsed()){
                findViewById(R.id.LayoutHFitParm).setVisibility(View.VISIBLE);

                strInfo = String.format("%s\r\n", getResources().getString(R.string.titleProgramUseHeightFittingParam));
                strInfo += String.format("%s:%.6f\r\n", "A0", heightFitParam.getA0());
                strInfo += String.format("%s:%.10f\r\n",  "A1", heightFitParam.getA1());
                strInfo += String.format("%s:%.10f\r\n",  "A2", heightFitParam.getA2());
                strInfo += String.format("%s:%.15f\r\n",  "A3", heightFitParam.getA3());
                strInfo += String.format("%s:%.15f\r\n",  "A4", heightFitParam.getA4());
                strInfo += String.format("%s:%.15f\r\n",  "A5", heightFitParam.getA5());
                strInfo += String.format("%s:%.6f\r\n", getResources().getString(R.string.setting_coordinate_system_add_eclipsoid_north), heightFitParam.getNorthOrigin());
                strInfo += String.format("%s:%.6f",getResources().getString(R.string.setting_coordinate_system_add_eclipsoid_east), heightFitParam.getEastOrigin());

                setTextViewText(R.id.textviewHFitParm, strInfo);
            }

            // The elevation method's getIndex selects its display name from a string array
            // resource.
            String[] elvCalcTypeNames = getResources().getStringArray(R.array.elv_cale_type_array);
            int index = coordinateSystemParameter.getElvCalcType().getIndex();

            // The layout is made visible before the range check, so an index outside 0 to 4 leaves
            // a visible section whose text is never set here.
            findViewById(R.id.LayoutElvCalcType).setVisibility(View.VISIBLE);

            if(index >= 0 && index < 5)
            {
                // index 0 needs no elevation model file
                if(index == 0)
                {
                    strInfo = String.format("%s:%s", getResources().getString(R.string.setting_coordinate_system_add_elv_cale_type), elvCalcTypeNames[index]);
                }
                else
                {
                    // An empty model file name is replaced by the localized "not used" string, so
                    // that second line always has a value to show.
                    String strElvModeFileName  = coordinateSystemParameter.getElvModeFileName().isEmpty() ? getResources().getString(R.string.setting_coordinate_system_add_use_not_param) : coordinateSystemParameter.getElvModeFileName();
                    strInfo = String.format("%s:%s\r\n",getResources().getString(R.string.setting_coordinate_system_add_elv_cale_type), elvCalcTypeNames[index]);
                    strInfo += String.format("%s:%s",  getResources().getString(R.string.setting_coordinate_system_add_elv_mode_file), strElvModeFileName);
                }
                setTextViewText(R.id.textviewElvCalcType,strInfo);
            }
        }
    }

    /**
     * Any result for request code 100 rebuilds the whole page, whatever resultCode is, and other
     * request codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                showProperties();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.BtProjectModifyProperse:{
                if(ellipsoidOnly)
                {
                    String strTips = getString(R.string.EncryptCoordSystemParameterNoDisposal);
                    showToast(strTips);
                }
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setTitle(getString(R.string.project_properties_text));

        showProperties();
    }
}
