/*
 * Builds a coordinate transformer from a stored coordinate system description and reads that
 * description's central meridian. GetInstance picks a projection subclass by projection type and
 * passes it the matching projection parameter block. It then applies the shared ellipsoid,
 * seven-parameter, four-parameter, correction, height fitting and vertical balancing settings.
 * Last, it loads an elevation grid file when an elevation calculation type is set. getCentMerd
 * uses the same type switch but only reads the central meridian.
 */
package com.garnovex;

import com.garnovex.coordtransform.CCoordTransform;
import com.garnovex.coordtransform.CCoordTransformDualLat;
import com.garnovex.coordtransform.CCoordTransformDualStereo;
import com.garnovex.coordtransform.CCoordTransformGauss;
import com.garnovex.coordtransform.CCoordTransformLambert;
import com.garnovex.coordtransform.CCoordTransformMktCut;
import com.garnovex.coordtransform.CCoordTransformMktRso;
import com.garnovex.coordtransform.CCoordTransformMktTang;
import com.garnovex.coordtransform.CCoordTransformMktTwo;
import com.garnovex.coordtransform.CCoordTransformStereo;
import com.garnovex.coordtransform.CCoordTransformUTM;
import com.garnovex.coordtransform.CoordinateSystemParameter;
import com.garnovex.coordtransform.ElvCalcType;
import com.garnovex.topdevice.FileManage;

public class CoordTransformFactory {
	/**
	 * Returns a new transformer on every call; the caller owns it and nothing is cached here.
	 */
	public static CCoordTransform GetInstance(
			CoordinateSystemParameter coSysPar) {
		CCoordTransform coTrans = null;
		// Each projection family reads its own parameter block: Dptm for Gauss, UTM, stereographic
		// and dual stereographic; Dpm for the two Mercator cases; Dpmr for RSO; Dpmt for two-point
		// oblique Mercator; and Dpl for both Lambert cases.
		switch (coSysPar.getNProjType()) {
		case PT_GAUSS:
			coTrans = new CCoordTransformGauss();
			((CCoordTransformGauss) coTrans).SetProjectionPar(coSysPar
					.getProjPar().getDptm());
			break;
		case PT_UTM:
			coTrans = new CCoordTransformUTM();
			((CCoordTransformUTM) coTrans).SetProjectionPar(coSysPar
					.getProjPar().getDptm());
			break;
		case PT_MKT_TANG:
			coTrans = new CCoordTransformMktTang();
			((CCoordTransformMktTang) coTrans).SetProjectionPar(coSysPar
					.getProjPar().getDpm());
			break;
		case PT_MKT_CUT:
			coTrans = new CCoordTransformMktCut();
			((CCoordTransformMktCut) coTrans).SetProjectionPar(coSysPar
					.getProjPar().getDpm());
			break;
		case PT_OLIQUE_MERCATOR_RSO:
			coTrans = new CCoordTransformMktRso();
			((CCoordTransformMktRso) coTrans).SetProjectionPar(coSysPar
					.getProjPar().getDpmr());
			break;
		case PT_OBLIQUE_MERCATOR_TWO:
			coTrans = new CCoordTransformMktTwo();
			((CCoordTransformMktTwo) coTrans).SetProjectionPar(coSysPar
					.getProjPar().getDpmt());
			break;
		case PT_STEREO_GRAPHIC:
			coTrans = new CCoordTransformStereo();
			((CCoordTransformStereo) coTrans).SetProjectionPar(coSysPar
					.getProjPar().getDptm());
			break;
		case PT_DUAL_STEREO:
			coTrans = new CCoordTransformDualStereo();
			((CCoordTransformDualStereo) coTrans).SetProjectionPar(coSysPar
					.getProjPar().getDptm());
			break;
		case PT_LAMBERT:
			coTrans = new CCoordTransformLambert();
			((CCoordTransformLambert) coTrans).SetProjectionPar(coSysPar
					.getProjPar().getDpl());
			break;
		case PT_LAMBERT_DUAL_LAT:
			coTrans = new CCoordTransformDualLat();
			((CCoordTransformDualLat) coTrans).SetProjectionPar(coSysPar
					.getProjPar().getDpl());
			break;
		default:
			// An unmatched projection type gets the base class with no projection parameters set,
			// but it still receives every common setting below.
			coTrans = new CCoordTransform();
		}
		// These setters run after the switch, so every branch, the default included, gets the same
		// datum and fitting parameters.
		coTrans.SetDestEllipsoidPar(coSysPar.getEllipPar());
		coTrans.SetSevenPar(coSysPar.getSevenPar());
		coTrans.SetFourPar(coSysPar.getFourPar());
		coTrans.SetCorrectPar(coSysPar.getCorrectPar());
		coTrans.SetHeightFittingPar(coSysPar.getHFitPar());
		coTrans.SetVerBalancingPar(coSysPar.getVerBalanPar());

		coTrans.SetElvCalcType(coSysPar.getElvCalcType());
		// The grid file path is the coordinate-system data directory, a "/", and the stored file
		// name; with ECT_NULL no file is loaded, though the type is still set above.
		if (ElvCalcType.ECT_NULL != coSysPar.getElvCalcType()) {
			coTrans.LoadGridFile(FileManage.GetInstance()
					.GetCoordSysDataDirectory()
					+ "/" + coSysPar.getStrElvModeFileName());
		}
		return coTrans;
	}

	public static double getCentMerd(CoordinateSystemParameter coSysPar) {
		// Types with no case here return this initial 10e9 (1.0E10) unchanged; that covers the
		// default and also PT_OBLIQUE_MERCATOR_TWO, which GetInstance does handle.
		double  dCentMerd = 10e9;
		switch (coSysPar.getNProjType()) {
		case PT_GAUSS:
			dCentMerd = coSysPar.getProjPar().getDptm().getDbCentMerd();
			break;
		case PT_UTM:
			dCentMerd = coSysPar.getProjPar().getDptm().getDbCentMerd();
			break;
		case PT_MKT_TANG:
			dCentMerd = coSysPar.getProjPar().getDpm().getDbCentMerd();
			break;
		case PT_MKT_CUT:
			dCentMerd = coSysPar.getProjPar().getDpm().getDbCentMerd();
			break;
		case PT_OLIQUE_MERCATOR_RSO:
			dCentMerd = coSysPar.getProjPar().getDpmr().getDbCentMerd();
			break;
		case PT_STEREO_GRAPHIC:
			dCentMerd = coSysPar.getProjPar().getDptm().getDbCentMerd();
			break;
		case PT_DUAL_STEREO:
			dCentMerd = coSysPar.getProjPar().getDptm().getDbCentMerd();
			break;
		case PT_LAMBERT:
			dCentMerd = coSysPar.getProjPar().getDpl().getDbCentMerd();
			break;
		case PT_LAMBERT_DUAL_LAT:
			dCentMerd = coSysPar.getProjPar().getDpl().getDbCentMerd();
			break;

		default:
			break;
		}

		return dCentMerd;
	}
}
