/*
 * Wraps WiFi scan, WiFi connect and device scan results in NetConfigWifiEvent objects and posts
 * each one on the default EventBus for subscribers of that class.
 */
package com.garnovex.glue;

import com.garnovex.devicepar.WifiApPara;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class NetConfigWifiNotify {
    /**
     * Passing a null wifi_lst still posts an event, and its list is empty; a non-null list is
     * copied shallowly by the event constructor.
     */
    public static void eventNetScanWIFI(boolean success, ArrayList<WifiApPara> wifi_lst) {
        NetConfigWifiEvent.DeviceNetScanWIFIEvent volEvent =
                new NetConfigWifiEvent.DeviceNetScanWIFIEvent(success, wifi_lst);
        EventBus.getDefault().post(volEvent);
    }

    public static void eventNetConnectWIFI(boolean success, String wifi_name){
        NetConfigWifiEvent.DeviceNetConnectWIFIEvent volEvent =
                new NetConfigWifiEvent.DeviceNetConnectWIFIEvent(success, wifi_name);
        EventBus.getDefault().post(volEvent);
    }

    public static void eventScanDevice(boolean bSuccess,String mac_info)
    {
        NetConfigWifiEvent.DeviceScanDeviceEvent volEvent =
                new NetConfigWifiEvent.DeviceScanDeviceEvent(bSuccess, mac_info);
        EventBus.getDefault().post(volEvent);
    }
}
