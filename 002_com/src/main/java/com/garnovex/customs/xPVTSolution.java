/*
 * Holds one shared Xpos object behind a lazily created single instance, which callers fill with
 * setxPOSEntity and read back with getxPOSEntity. The remaining private fields only carry their
 * starting values: the GPS, Glonass and BDS flags are on, Galileo and QZ are off, and the integer
 * settings default to 50, 8, 3 and 10.
 */
package com.garnovex.customs;

import com.solnetor.core.cors.Xpos;
import com.garnovex.topdevice.TopDataIOListener;

import java.io.FileOutputStream;

public class xPVTSolution{
	private static xPVTSolution mxPVTSolution = null;

	public static xPVTSolution getInstance() {
		if (mxPVTSolution == null) {
			mxPVTSolution = new xPVTSolution();
		}
		return mxPVTSolution;
	}

	public void setxPOSEntity(Xpos xPOSEntity) {
		this.xPOSEntity = xPOSEntity;
	}

	public Xpos getxPOSEntity() {
		return xPOSEntity;
	}

	private Xpos xPOSEntity;
	private boolean mUsingGPS = true;
	private boolean mUsingGlonass = true;
	private boolean mUsingBDS = true;
	private boolean mUsingGalileo = false;
	private boolean mUsingQZ = false;
	private boolean bDelete_unstable_sat = false;
	private boolean bUse_pva = false;
	private int epoch_bffix = 50;
	private int min_sat = 8;
	private int unstable_period = 3;
	private int ratio_idx = 10;

	boolean bOutputNmea = false;
	private FileOutputStream corsOutputStream = null;

	private TopDataIOListener msolutionListener;
}
