/*
 * Creates the data-link implementation for a link type (Wi-Fi, Bluetooth, serial port, local or
 * cloud) and returns null for UNKNOWN.
 */
package com.garnovex.topdevice;

import android.content.Context;

public class TopDataIOFactory {
    public static enum DataLinkerType {
        WIFI, BLUETOOTH, SERIALPORT, LOCAL, CLOUD, UNKNOWN
    }

    static TopDataIOInterface CreateDataLiner(DataLinkerType type, Context context) {
        switch (type) {
            case WIFI:
                return new TCPSocketTopIO();
            case BLUETOOTH:
                return new BlueToothTopIO();
            case SERIALPORT:
                return new SerialPortTopIO();
            case LOCAL:
            	TopDeviceManage manage = TopDeviceManage.GetInstance(null, null);
                // For LOCAL, the implementation depends on the manager singleton's M8T mode, which
                // is checked each time a link is created.
                return (manage.isM8TMode()) ? new M8TSerialPortTopIOCOPY(context) : new LocalTopIO(context);
            case CLOUD:
                return new CloudServiceSocketTopIO();
            case UNKNOWN:
                break;
            default:
                break;

        }

        return null;
    }
}
