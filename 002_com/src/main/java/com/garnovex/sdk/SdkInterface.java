package com.garnovex.sdk;

/**
 * Access to the identity and register fields a handset keeps in its EEPROM or NVRAM; one
 * implementation per handset family (SdkRegisterManage picks it).
 */
public interface SdkInterface {
    String getSN();

    int setSN(String sn);

    String getRegisterKey(int index);

    int setRegisterKey(int index, String key);

    String getHID();

    int setHID(String hid);

    long getSystemTrialTime();

    int setSystemTrialTime(long time);

    String getOsVersion();

    String getPID();
}
