/*
 * Defines the event payloads for a WiFi scan, a WiFi connect and a device scan, each pairing a
 * success flag with its data. NetConfigWifiNotify builds them and posts them on the EventBus, and
 * subscribers read the public fields or the getters.
 */
package com.garnovex.glue;

import com.garnovex.devicepar.WifiApPara;

import java.util.ArrayList;

public class NetConfigWifiEvent {
    public static class DeviceNetScanWIFIEvent {
        public boolean success;
        /**
         * Starts as an empty list, so a null argument to the constructor still leaves getWifiList
         * returning an empty list, not null.
         */
        public ArrayList<WifiApPara> list_data = new  ArrayList<WifiApPara>();

        public DeviceNetScanWIFIEvent(boolean state, ArrayList<WifiApPara> list) {
            success = state;
            // A null list returns early, which skips the clone and keeps the empty default.
            if(list == null) {
                return;
            }

            // ArrayList.clone makes a shallow copy: adding to or removing from the caller's list
            // later does not affect this event, but the WifiApPara objects themselves are shared.
            list_data = (ArrayList<WifiApPara>)list.clone();
        }

        public ArrayList<WifiApPara> getWifiList() {
            return list_data;
        }

        public boolean getStatus() {
            return success;
        }
    }

    public static class DeviceNetConnectWIFIEvent {
        public boolean success;
        public String wifi_name;

        public DeviceNetConnectWIFIEvent(boolean state, String name) {
            success = state;
            wifi_name = name;
        }

        public boolean getStatus() {
            return success;
        }

        public String getWifiName(){
            return wifi_name;
        }
    }

    public static class DeviceScanDeviceEvent {
        public boolean success;
        public String device;

        /**
         * The mac_info argument is stored as device and read back through getDevice.
         */
        public DeviceScanDeviceEvent(boolean state, String mac_info) {
            success = state;
            device =mac_info;
        }

        public boolean getStatus() {
            return success;
        }

        public String getDevice(){
            return device;
        }
    }
}
