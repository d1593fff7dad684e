/*
 * Builds the coordinate converter for a coordinate-system parameter set and reports that
 * projection's scale factor. createTransform picks a CoordConverter subclass by project type and
 * gives it the matching projection parameter group, then copies the shared groups onto whichever
 * converter it built: ellipsoid, seven- and four-parameter, correction, height fit, vertical
 * balance and elevation calculation type. Types with no case get a plain CoordConverter that
 * carries only the shared groups. getScaleFactor reads the scale factor from the same projection
 * parameter group that createTransform hands to each type. Both methods are static and keep no
 * state.
 */
package com.garnovex.control;

import com.garnovex.coordtransform.CassiniProjection;
import com.garnovex.coordtransform.CoordConverter;
import com.garnovex.coordtransform.CoordinateSystemParameter2;
import com.garnovex.coordtransform.DualStereographicProjection;
import com.garnovex.coordtransform.ElvCalcType;
import com.garnovex.coordtransform.GaussProjection;
import com.garnovex.coordtransform.LambertDualLatitudeProjection;
import com.garnovex.coordtransform.LambertProjection;
import com.garnovex.coordtransform.MalaysiaRsoParamsProvider;
import com.garnovex.coordtransform.MercatorCutProjection;
import com.garnovex.coordtransform.MercatorTangentProjection;
import com.garnovex.coordtransform.ObliqueMercatorProjection;
import com.garnovex.coordtransform.RsoParamsProvider;
import com.garnovex.coordtransform.RsoProjection;
import com.garnovex.coordtransform.StateDatumParameter;
import com.garnovex.coordtransform.Stereographic30Projection;
import com.garnovex.coordtransform.Stereographic70Projection;
import com.garnovex.coordtransform.StereographicProjection;
import com.garnovex.coordtransform.TwoPointObliqueMercatorProjection;
import com.garnovex.coordtransform.UtmProjection;
import com.garnovex.project.ProjectManager;

public class TransformFactory {
    /**
     * The result is never null: every case, including default, assigns a converter before the
     * shared parameters are applied.
     */
    public static CoordConverter createTransform(CoordinateSystemParameter2 param) {
        CoordConverter trans = null;
        // The switch decides both the converter class and which group of getProjectionParameter()
        // it receives; no other projection group is passed.
        switch (param.getProjectType()) {
            // Gauss, UTM, the two plain stereographic types and Cassini each take the Gauss
            // parameter group; each cast matches the object created on the line above.
            case PT_GAUSS:
                trans = new GaussProjection();
                ((GaussProjection)trans).setGaussParameter(param.getProjectionParameter().getGaussParameter());
                break;
            case PT_UTM:
                trans = new UtmProjection();
                ((UtmProjection)trans).setGaussParameter(param.getProjectionParameter().getGaussParameter());
                break;
            // Tangent and secant Mercator share the Mercator parameter group.
            case PT_MKT_TANG:
                trans = new MercatorTangentProjection();
                ((MercatorTangentProjection)trans).setMercatorParameter(param.getProjectionParameter().getMercatorParameter());
                break;
            case PT_MKT_CUT:
                trans = new MercatorCutProjection();
                ((MercatorCutProjection)trans).setMercatorParameter(param.getProjectionParameter().getMercatorParameter());
                break;
            // RSO takes the RSO group, the same group the two Cassini-to-RSO cases use.
            case PT_OLIQUE_MERCATOR_RSO:
                trans = new RsoProjection();
                ((RsoProjection)trans).setRsoParameter(param.getProjectionParameter().getRsoParameter());
                break;
            // Two-point oblique Mercator has its own parameter group and no case in
            // getScaleFactor.
            case PT_OBLIQUE_MERCATOR_TWO:
                trans = new TwoPointObliqueMercatorProjection();
                ((TwoPointObliqueMercatorProjection)trans).setTwoPointParameter(param.getProjectionParameter().getTwoPointParameter());
                break;
            case PT_STEREO_GRAPHIC:
                trans = new StereographicProjection();
                ((StereographicProjection)trans).setGaussParameter(param.getProjectionParameter().getGaussParameter());
                break;
            case PT_DUAL_STEREO:
                trans = new DualStereographicProjection();
                ((DualStereographicProjection)trans).setGaussParameter(param.getProjectionParameter().getGaussParameter());
                break;
            // Both Lambert variants share the Lambert parameter group.
            case PT_LAMBERT:
                trans = new LambertProjection();
                ((LambertProjection)trans).setLambertParameter(param.getProjectionParameter().getLambertParameter());
                break;
            case PT_LAMBERT_DUAL_LAT:
                trans = new LambertDualLatitudeProjection();
                ((LambertDualLatitudeProjection)trans).setLambertParameter(param.getProjectionParameter().getLambertParameter());
                break;
            // These two take no projection group from param; they get the project's
            // coordinate-system folder as data path, and initialize is called after it is set.
            case PT_STEREO_GRAPHIC_70:
                trans = new Stereographic70Projection();
                ((Stereographic70Projection)trans).setDataPath(com.garnovex.project.ProjectManager.getInstance().getCoordSysPath());
                ((Stereographic70Projection)trans).initialize();
                break;
            case PT_STEREO_GRAPHIC_30:
                trans = new Stereographic30Projection();
                ((Stereographic30Projection)trans).setDataPath(com.garnovex.project.ProjectManager.getInstance().getCoordSysPath());
                ((Stereographic30Projection)trans).initialize();
                break;
            // Both oblique Mercator labels share one converter class and parameter group.
            case PT_OBLIQUE_MERCATOR:
            case PT_OBLIQUE_MERCATOR_HOTINE:
                trans = new ObliqueMercatorProjection();
                ((ObliqueMercatorProjection)trans).setObliqueMercatorParameter(param.getProjectionParameter().getObliqueMercatorParameter());
                break;
            case PT_CASSINI:
            	trans = new CassiniProjection();
                ((CassiniProjection)trans).setGaussParameter(param.getProjectionParameter().getGaussParameter());
                break;
            case PT_CASSINI_TO_RSO:
            	// RSO parameters come from param, while the per-state datum values come from the
            	// project configuration's precision setting, used as an index into
            	// MalaysiaDatumTable.
            	trans = new RsoParamsProvider();
                ((RsoParamsProvider)trans).setRsoParameter(param.getProjectionParameter().getRsoParameter());
                // The index selects one row across the MalaysiaDatumTable arrays; a negative value
                // or one at or past STATE_NAMES.length leaves the converter without a state
                // parameter.
                int nIndex = com.garnovex.project.ProjectConfigManager.getInstance().getConfig().getPrecision();
                if (nIndex >= 0 && nIndex < com.garnovex.project.MalaysiaDatumTable.STATE_NAMES.length){
                	// A new StateDatumParameter is marked as used and filled from the selected
                	// row: name, shifts, rotations, inverse values, scale, both semi-axes and both
                	// height offsets.
                	StateDatumParameter state = new StateDatumParameter();
                	state.setUsed(true);
                	state.setName(com.garnovex.project.MalaysiaDatumTable.STATE_NAMES[nIndex]);
                	state.setDy(com.garnovex.project.MalaysiaDatumTable.dyOffsets[nIndex]);
                	state.setDz(com.garnovex.project.MalaysiaDatumTable.dzOffsets[nIndex]);
                	state.setRx(com.garnovex.project.MalaysiaDatumTable.rxRotations[nIndex]);
                	state.setRy(com.garnovex.project.MalaysiaDatumTable.ryRotations[nIndex]);
                	state.setRz(com.garnovex.project.MalaysiaDatumTable.rzRotations[nIndex]);
                	state.setInverseDx(com.garnovex.project.MalaysiaDatumTable.inverseDx[nIndex]);
                	state.setInverseDy(com.garnovex.project.MalaysiaDatumTable.inverseDy[nIndex]);
                	state.setInverseDz(com.garnovex.project.MalaysiaDatumTable.inverseDz[nIndex]);
                	state.setInverseRx(com.garnovex.project.MalaysiaDatumTable.inverseRx[nIndex]);
                	state.setInverseRy(com.garnovex.project.MalaysiaDatumTable.inverseRy[nIndex]);

                	state.setDx(com.garnovex.project.MalaysiaDatumTable.dxOffsets[nIndex]);
                	state.setScale(com.garnovex.project.MalaysiaDatumTable.scaleFactors[nIndex]);

                	state.setSemiMinorAxis(com.garnovex.project.MalaysiaDatumTable.semiMinorAxes[nIndex]);
                	state.setSemiMajorAxis(com.garnovex.project.MalaysiaDatumTable.semiMajorAxes[nIndex]);

                	state.setHeightOffsetB(com.garnovex.project.MalaysiaDatumTable.heightOffsetsB[nIndex]);
                	state.setHeightOffsetA(com.garnovex.project.MalaysiaDatumTable.heightOffsetsA[nIndex]);

                	((RsoParamsProvider)trans).setStateParameter(state);
                }
                break;
            case PT_OLD_CASSINI:
            	trans = new MalaysiaRsoParamsProvider();
                ((MalaysiaRsoParamsProvider)trans).setRsoParameter(param.getProjectionParameter().getRsoParameter());
                // nIndex was declared in the previous case; all cases share the switch block's
                // scope, so here it is only reassigned.
                nIndex = com.garnovex.project.ProjectConfigManager.getInstance().getConfig().getPrecision();
                if (nIndex >= 0 && nIndex < com.garnovex.project.MalaysiaDatumTable.STATE_NAMES.length){
                	// Copies the same row as the previous case, but hands it to
                	// MalaysiaRsoParamsProvider.
                	StateDatumParameter state = new StateDatumParameter();
                	state.setUsed(true);
                	state.setName(com.garnovex.project.MalaysiaDatumTable.STATE_NAMES[nIndex]);
                	state.setDy(com.garnovex.project.MalaysiaDatumTable.dyOffsets[nIndex]);
                	state.setDz(com.garnovex.project.MalaysiaDatumTable.dzOffsets[nIndex]);
                	state.setRx(com.garnovex.project.MalaysiaDatumTable.rxRotations[nIndex]);
                	state.setRy(com.garnovex.project.MalaysiaDatumTable.ryRotations[nIndex]);
                	state.setRz(com.garnovex.project.MalaysiaDatumTable.rzRotations[nIndex]);
                	state.setInverseDx(com.garnovex.project.MalaysiaDatumTable.inverseDx[nIndex]);
                	state.setInverseDy(com.garnovex.project.MalaysiaDatumTable.inverseDy[nIndex]);
                	state.setInverseDz(com.garnovex.project.MalaysiaDatumTable.inverseDz[nIndex]);
                	state.setInverseRx(com.garnovex.project.MalaysiaDatumTable.inverseRx[nIndex]);
                	state.setInverseRy(com.garnovex.project.MalaysiaDatumTable.inverseRy[nIndex]);

                	state.setDx(com.garnovex.project.MalaysiaDatumTable.dxOffsets[nIndex]);
                	state.setScale(com.garnovex.project.MalaysiaDatumTable.scaleFactors[nIndex]);

                	state.setSemiMinorAxis(com.garnovex.project.MalaysiaDatumTable.semiMinorAxes[nIndex]);
                	state.setSemiMajorAxis(com.garnovex.project.MalaysiaDatumTable.semiMajorAxes[nIndex]);

                	state.setHeightOffsetB(com.garnovex.project.MalaysiaDatumTable.heightOffsetsB[nIndex]);
                	state.setHeightOffsetA(com.garnovex.project.MalaysiaDatumTable.heightOffsetsA[nIndex]);

                	((MalaysiaRsoParamsProvider)trans).setStateParameter(state);
                }
                break;
            default:
                // Types with no case get the plain converter, which carries no projection
                // parameters.
                trans = new CoordConverter();
                break;
        }

        // The shared parameter groups are set on every converter after the switch, whatever its
        // projection.
        trans.setEllipsoidParameter(param.getEllipsoidParameter());

        trans.setSevenParameter(param.getSevenParameter());

        trans.setFourParameter(param.getFourParameter());

        trans.setCorrectParameter(param.getCorrectParameter());

        trans.setHeightFitParameter(param.getHeightFitParameter());

        trans.setVerticalBalanceParameter(param.getVerticalBalanceParameter());

        trans.setElvCalcType(param.getElvCalcType());

        // A model file is attached only when an elevation calculation type is chosen; its path is
        // the project's coordinate-system folder and the file name joined with '/'.
        if(ElvCalcType.ECT_NULL != param.getElvCalcType())
            trans.setElvModelPath(ProjectManager.getInstance().getCoordSysPath() + "/" + param.getElvModeFileName());

        return trans;
    }

    public static double getScaleFactor(CoordinateSystemParameter2 param) {
        // 1.0E10 is returned for types with no case here, such as two-point oblique Mercator, both
        // numbered stereographic types and any type that gets the plain converter.
        double dScaleFactor = 1.0E10;
        switch (param.getProjectType()) {
            case PT_GAUSS:
            case PT_UTM:
            case PT_STEREO_GRAPHIC:
            case PT_DUAL_STEREO:
            case PT_CASSINI:
                // Each group of types reads the scale factor from the projection group its
                // converter receives in createTransform.
                dScaleFactor = param.getProjectionParameter().getGaussParameter().getScaleFactor();
                break;
            case PT_MKT_TANG:
            case PT_MKT_CUT:
                dScaleFactor = param.getProjectionParameter().getMercatorParameter().getScaleFactor();
                break;
            case PT_OLIQUE_MERCATOR_RSO:
            case PT_CASSINI_TO_RSO:
            case PT_OLD_CASSINI:
                dScaleFactor = param.getProjectionParameter().getRsoParameter().getScaleFactor();
                break;
            case PT_LAMBERT:
            case PT_LAMBERT_DUAL_LAT:
                dScaleFactor = param.getProjectionParameter().getLambertParameter().getScaleFactor();
                break;
            case PT_OBLIQUE_MERCATOR:
            case PT_OBLIQUE_MERCATOR_HOTINE:
                dScaleFactor = param.getProjectionParameter().getObliqueMercatorParameter().getScaleFactor();
                break;
        }
        return dScaleFactor;
    }
}
