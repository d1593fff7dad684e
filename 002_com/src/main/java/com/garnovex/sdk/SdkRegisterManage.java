/*
 * Picks one register-interface implementation from the build display string when constructed and
 * forwards key, serial, HID and PID calls to it. getSdkType maps a four-character model code to a
 * type: 1 selects the EEPROM class, 3 the NVRAM class, and 2 or any unknown value selects
 * SDKMethod. The trial-time and OS-version methods return fixed values instead of forwarding.
 */
package com.garnovex.sdk;

import android.content.Context;
import android.os.Build;
import android.south.SDKMethod;

public class SdkRegisterManage {
		SdkInterface mSdkInterface = null;
		public SdkRegisterManage(Context context){
			// An unmatched or too-short display string gives -1, which falls to the default
			// branch.
			int sdkType = getSdkType();
			switch(sdkType){
			case 1:{
				mSdkInterface = new RegisterSdkClass_B400(context);
				break;
			}
			case 2:{
				mSdkInterface = new SDKMethod(context);
				break;
			}
			case 3:{
				mSdkInterface = new RegisterSdkClass_LongZhu(context);
				break;
			}
			default:{
				mSdkInterface = new SDKMethod(context);
				break;
			}
				
			}
		}
		public String getRegisterKey(int code){
			if(mSdkInterface != null){
				return mSdkInterface.getRegisterKey(code);
			}
			else{
				return null;
			}
		}
		public int setRegisterKey(int code,String softKey){
			if(mSdkInterface != null){
				return mSdkInterface.setRegisterKey(code,softKey);
			}
			else{
				return -1;
			}
		}
		public String getSN(){
			if(mSdkInterface != null){
				return mSdkInterface.getSN();
			}
			else{
				return null;
			}
		}
		public int setSN(String sn){
			if(mSdkInterface != null){
				return mSdkInterface.setSN(sn);
			}
			else{
				return -1;
			}
		}
		public String getHID(){
			if(mSdkInterface != null){
				return mSdkInterface.getHID();
			}
			else{
				return null;
			}
		}
		public int setHID(String HID){
			if(mSdkInterface != null){
				return mSdkInterface.setHID(HID);
			}
			else{
				// Unlike setRegisterKey and setSN, a missing implementation reports 0 here rather
				// than -1.
				return 0;
			}
		}
		public long getSystemTrialTime(){
			return 0;
		}
		public int setSystemTrialTime(long times){
			return 0;
		}
		public String getOsVersion(){
			return null;
		}
		public String getPID(){
			if(mSdkInterface != null){
				return mSdkInterface.getPID();
			}
			else{
				return null;
			}
		}
		public static int getSdkType(){
			int nRet = -1;
			String str = Build.DISPLAY;
			// A display string of six or fewer characters has no room for the model code, so -1 is
			// returned.
			if(str.length() <= 6) return -1;
			// Model code sits just before the last two characters of the build display string
			String str1 = str.substring(str.length() - 6,str.length() - 2);
			// For example, a display ending in M72200 yields M722 and type 3.
			switch(str1){
			case "MCP2":
				nRet = 2;
				break;
			case "M551":
				nRet = 2;
				break;
			case "MX55":
				nRet = 2;
				break;
			case "MN80":
				nRet = 2;
				break;
			case "M722":
				nRet = 3;
				break;
			case "M764":
				nRet = 3;
				break;
			case "CT50":
				nRet = 2;
				break;
			case "MPH3":
				nRet = 2;
				break;
			case "MPH4":
				nRet = 1;
				break;
			case "MQH4":
				nRet = 1;
				break;
			case "MQH3":
				nRet = 2;
				break;
			case "MH51":
				nRet = 2;
				break;
			case "MQH5":
				nRet = 2;
				break;				
			}

			// Overrides the table: a display ending in M55100, with case ignored, gives 3 even
			// though M551 alone maps to 2.
			if(str.substring(str.length() - 6,str.length()).equalsIgnoreCase("M55100")) nRet = 3;
			return nRet;
		}
				
};
