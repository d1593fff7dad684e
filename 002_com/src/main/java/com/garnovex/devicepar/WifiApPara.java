package com.garnovex.devicepar;

import java.io.Serializable;

/**
 * One Wi-Fi access point the receiver reports in its scan.
 */
public class WifiApPara implements Serializable {
    public String strSSID = "";
    public int nSignal = 0;
    public boolean bEncryption = false;
}
