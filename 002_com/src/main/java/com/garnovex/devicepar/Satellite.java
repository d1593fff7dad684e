/*
 * Record of one satellite's values, held in public fields with no behavior of its own.
 */
package com.garnovex.devicepar;

public  class Satellite{
	 public int nPRN;
	 public int nStatus;
	 public String nSVSystem;
	 public byte nSVFlags1;
	 public byte nElevation_Signed;
	 public byte nSVFlags2;
	 public int nSNRL1_4;
	 public int nSNRL2_4;
	 public int nSNRL5_4;
	 public short nAzimuth;
	}
