package com.garnovex.devicepar;

/**
 * Which receiver functions the connected device offers; DeviceParManage sets them from the
 * device's replies and the settings screens show a row per enabled function.
 */
public class FunctionEnablePar {
    public static boolean bWorkModeEnable = false;
    public static boolean bStaticEnable = false;
    public static boolean bDatalinkEnable = false;
    public static boolean bSateEnable = false;
    public static boolean bSateTrackEnable = false;
    public static boolean bDeviceInfoEnable = false;
}
