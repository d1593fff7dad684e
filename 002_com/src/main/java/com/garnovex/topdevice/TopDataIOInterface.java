package com.garnovex.topdevice;

/**
 * One data link to the receiver (local GPS, Bluetooth, Wi-Fi/TCP, serial port, cloud socket).
 * TopDataIOFactory makes the link for a DataLinkerType; TopDeviceManage drives it.
 */
public abstract class TopDataIOInterface {
    public abstract TopDataIOFactory.DataLinkerType GetDataLinkerType();

    public abstract void RegIOListener(TopDataIOListener listener);

    public abstract void UnRegIOListener();

    public abstract void RegConnectListener(ConnectListener listener);

    public abstract String[] GetAvailableDevices();

    public abstract int GetSelectedDeviceItem();

    /**
     * The available device at the selected item, or "" when none is selected.
     */
    public String GetSelectedDeviceName() {
        String[] devices = GetAvailableDevices();
        int nItem = GetSelectedDeviceItem();
        return (devices != null && nItem >= 0 && nItem < devices.length) ? devices[nItem] : "";
    }

    public abstract boolean SetSelectedDevice(int nItem);

    public abstract boolean SetSelectedDevice(String strName);

    public abstract void Connect();

    public abstract void DisConnect();

    public abstract boolean SendData(int nLength, byte[] data);
}
