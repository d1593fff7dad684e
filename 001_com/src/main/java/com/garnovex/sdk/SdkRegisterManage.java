/*
 * Chooses a storage backend for registration data from the device model encoded in Build.DISPLAY,
 * then forwards the SN, HID, PID and register-key calls to it. The constructor resolves the
 * backend once, through getSdkType. On an unrecognised model the backend stays null, and each
 * forwarding method returns its fallback value instead.
 */
package com.garnovex.sdk;

import android.content.Context;
import android.os.Build;
import android.south.SDKMethod;

public class SdkRegisterManage {
    
    /**
     * Null when the model is unrecognised; every forwarding method checks it first.
     */
    SdkInterface mSdkInterface = null;
    
    public SdkRegisterManage(Context context)
    {
        // Type 1 selects the EEPROM backend, 2 the android.south SDK class and 3 the NVRAM service
        // backend; -1 or any other value leaves no backend.
        switch(getSdkType())
        {
        case 1:
            mSdkInterface = new RegisterSdkClass_B400(context);
            break;
        case 2:
            // This is android.south.SDKMethod, not com.peldeno.sdk.SDKMethod, and it must implement
            // SdkInterface.
            mSdkInterface = new SDKMethod(context);
            break;
        case 3:
            mSdkInterface = new RegisterSdkClass_LongZhu(context);
            break;
        default:
            mSdkInterface = null;
            break;
        }
    }

    // derives the device model code from the tail of the build display string
    private int getSdkType() {
        int sdkType = -1;
        
        String osVersion = android.os.Build.DISPLAY;
        String sdkTypeStr = null;
        
        // A display string of six chars or fewer yields -1. Otherwise the key is the last six
        // chars with the fifth one replaced by '0': a string ending "M55112" gives "M551" + "0" +
        // "2" = "M55102", which is type 2.
        if(osVersion.length() > 6) {
            sdkTypeStr = osVersion.substring(osVersion.length()-6,osVersion.length()-2) 
                    + "0" + osVersion.substring(osVersion.length()-1,osVersion.length());
            // The key built above is always six chars long, so this test always passes; the
            // comparisons below are exact and case-sensitive matches of the whole key.
            if(sdkTypeStr.length() >= 6) {
                if(sdkTypeStr.substring(0,sdkTypeStr.length()).compareTo("MPH400") == 0 || 
                        sdkTypeStr.substring(0,sdkTypeStr.length()).compareTo("MQH400") == 0) {
                    sdkType = 1;
                }else if(sdkTypeStr.substring(0,sdkTypeStr.length()).compareTo("MPH300") == 0 
                        || sdkTypeStr.substring(0,sdkTypeStr.length()).compareTo("M55101") == 0 
                        || sdkTypeStr.substring(0,sdkTypeStr.length()).compareTo("M55102") == 0 
                        || sdkTypeStr.substring(0,sdkTypeStr.length()).compareTo("MX5500") == 0 
                        || sdkTypeStr.substring(0,sdkTypeStr.length()).compareTo("MH5100") == 0 
                        
                        || sdkTypeStr.substring(0,sdkTypeStr.length()).compareTo("MCP200") == 0 
                        || sdkTypeStr.substring(0,sdkTypeStr.length()).compareTo("MN8000") == 0 
                        || sdkTypeStr.substring(0,sdkTypeStr.length()).compareTo("MQH500") == 0 
                        || sdkTypeStr.substring(0,sdkTypeStr.length()).compareTo("MQH301") == 0 
                        || sdkTypeStr.substring(0,sdkTypeStr.length()).compareTo("MQH300") == 0) {
                    sdkType = 2;
                }else if(sdkTypeStr.substring(0,sdkTypeStr.length()).compareTo("M55100") == 0 
                        || sdkTypeStr.substring(0,sdkTypeStr.length()).compareTo("M76400") == 0 
                        || sdkTypeStr.substring(0,sdkTypeStr.length()).compareTo("M72200") == 0) {
                    sdkType = 3;
                } 
            }
        }
        
        return sdkType;
    }

    /**
     * Returns null when no backend was chosen.
     */
    public String getHID()
    {
        if (mSdkInterface != null)
            return mSdkInterface.getHID();
        return null;
    }
    
    public String getOsVersion()
    {
        return null;
    }
    
    public String getPID()
    {
        if (mSdkInterface != null)
            return mSdkInterface.getPID();
        return null;
    }
   
    public String getRegisterKey(int registerKeyIndex)
    {
        if (mSdkInterface != null)
            return mSdkInterface.getRegisterKey(registerKeyIndex);
        return null;
    }
    
    public String getSN()
    {
        if (mSdkInterface != null)
            return mSdkInterface.getSN();
        return null;
    }

    public long getSystemTrialTime()
    {
        return 0;
    }
    
    /**
     * Returns 0 when no backend was chosen, while setRegisterKey and setSN return -1.
     */
    public int setHID(String HID)
    {
        if (mSdkInterface != null)
            return mSdkInterface.setHID(HID);
        return 0;
    }
   
    public int setRegisterKey(int registerKeyIndex,String key)
    {
        if (mSdkInterface != null)
            return mSdkInterface.setRegisterKey(registerKeyIndex, key);
        return -1;
    }
    
    public int setSN(String SN)
    {
        if (mSdkInterface != null)
            return mSdkInterface.setSN(SN);
        return -1;
    }
    
    public int setSystemTrialTime(long Second)
    {
        return 0;
    }
}
