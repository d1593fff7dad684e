/*
 * Keeps the app's settings in one private SharedPreferences file and mirrors most of them in
 * fields, so getters answer from memory while setters write the key and commit synchronously.
 * GetInstance builds one shared instance, loads every stored value through init before publishing
 * it, and hands the same object to all later callers. Device names are kept per connection type,
 * and both setDevicesName and getDevicesName pick the slot from the current type, so the type has
 * to be set first. The data link, the last position and the online-registration flag are read
 * straight from preferences on each call instead of being cached.
 */
package com.garnovex.southgnssserver;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

public class ProgramConfigWrapper {
    /**
     * Volatile so the unlocked read in GetInstance sees either null or a fully loaded instance,
     * never one whose fields are still being filled.
     */
    private static volatile ProgramConfigWrapper m_ProgramConfig;

    private ContextWrapper mWrapper = null;
    private SharedPreferences mPreferences = null;

    //连接类型(1:蓝牙 2:wifi 3:串口 4:Cloud)
    private int miConnectionTeledataType = 1;
    private String mstrBlueToothDevices;
    private String mstrWifiDevices;
    private String mstrSerialPortDevices;
    private String mstrCloudDeviceName;

    //NTRIP参数
    private String mstrNTRIPParaIP = "203.0.113.10";
    private int mnNTRIPParaPort = 2018;
    private String mstrNTRIPParaUserName = "";
    private String mstrNTRIPParaPassword = "";
    /**
     * The field default is empty, but init falls back to "RTCM30" when no mount point has been
     * stored, so instances from GetInstance start with that value.
     */
    private String mstrNTRIPParaMountPoint = "";


    private boolean mbIsUseAcclivitousEqualize = false;
    private boolean mbBluetoothAutoConnect = true;
    private boolean mbAutoConnect = false;
    private boolean mbCloudSendDevice = false;

    private int miLanguageMode;

    //登录信息
    private String mstrLoginUser = "";
    private String mstrLoginPsw = "";
    private String mstrSysToken = "";

    //云平台参数
    private String mstrCloudIP = "203.0.113.20";
    private int mnCloudPort = 3050;
    // the cloud RTK relay the phone logs in to (CloudRtkClientManage)
    private String mstrCloudRtkIP = "203.0.113.10";
    private int mnCloudRtkPort = 3000;
    private int tcpConnectType = 0;

    /**
     * Opens the preferences but loads nothing. An instance built directly keeps the field defaults
     * until setters change them; only GetInstance also calls init.
     */
    public ProgramConfigWrapper(Context context) {
        mWrapper = new ContextWrapper(context);
        mPreferences = mWrapper.getSharedPreferences("Perference", Context.MODE_PRIVATE);
    }

    /**
     * The context is used only on the call that creates the instance; later calls ignore their
     * argument and return the same object. The second null check under the class lock stops two
     * threads that both saw null from creating two instances.
     */
    public static ProgramConfigWrapper GetInstance(Context context) {
        if (m_ProgramConfig == null) {
            synchronized (ProgramConfigWrapper.class) {
                if (m_ProgramConfig == null) {
                    ProgramConfigWrapper config = new ProgramConfigWrapper(context);
                    // Loaded before it is published, so no thread sees an instance without its
                    // stored values.
                    config.init();
                    m_ProgramConfig = config;
                }
            }
        }
        return m_ProgramConfig;
    }

    private void init() {
        // Reads into this instance, which is not yet published in the static field.
        ProgramConfigWrapper m_ProgramConfig = this;
        // Each default passed here is what a fresh install sees. Every key must match the one its
        // setter writes, or a stored value would never be read back.
        m_ProgramConfig.miConnectionTeledataType = m_ProgramConfig.mPreferences.getInt("Config_ConnectionTeledataType", 1);
        m_ProgramConfig.mstrBlueToothDevices = m_ProgramConfig.mPreferences.getString("Config_BlueToothDevices", "");
        m_ProgramConfig.mstrWifiDevices = m_ProgramConfig.mPreferences.getString("Config_WifiDevices", "");
        m_ProgramConfig.mstrSerialPortDevices = m_ProgramConfig.mPreferences.getString("Config_SerialPortDevices", "");
        m_ProgramConfig.mstrCloudDeviceName = m_ProgramConfig.mPreferences.getString("Config_CloudDevice", "");

        // A stored serial-port name containing a slash is dropped on load, so getDevicesName
        // returns an empty string for type 3 until setDevicesName stores a new name.
        // setDevicesName does not apply this check.
        if (m_ProgramConfig.mstrSerialPortDevices.indexOf('/')>=0)
        {
            m_ProgramConfig.mstrSerialPortDevices = "";
        }

        m_ProgramConfig.mstrNTRIPParaIP = m_ProgramConfig.mPreferences.getString("Config_NTRIPParaIP", "203.0.113.10");
        m_ProgramConfig.mnNTRIPParaPort = m_ProgramConfig.mPreferences.getInt("Config_NTRIPParaPort", 2018);
        m_ProgramConfig.mstrNTRIPParaUserName = m_ProgramConfig.mPreferences.getString("Config_NTRIPParaUserName", "");
        m_ProgramConfig.mstrNTRIPParaPassword = m_ProgramConfig.mPreferences.getString("Config_NTRIPParaPassword", "");
        m_ProgramConfig.mstrNTRIPParaMountPoint = m_ProgramConfig.mPreferences.getString("Config_NTRIPParaMountPoint", "RTCM30");

        m_ProgramConfig.mbIsUseAcclivitousEqualize = m_ProgramConfig.mPreferences.getBoolean("Config_IsUseAcclivitousEqualize", false);
        m_ProgramConfig.mbBluetoothAutoConnect = m_ProgramConfig.mPreferences.getBoolean("Config_BluetoothAutoConnect", true);
        // The key is spelled Config_NTRTPAutoConnect here and in SetNTRIPAutoConnect; both must
        // stay identical for the flag to survive a restart.
        mbAutoConnect = m_ProgramConfig.mPreferences.getBoolean("Config_NTRTPAutoConnect", false);

        miLanguageMode = m_ProgramConfig.mPreferences.getInt("Config_LanguageMode", 0);
        mbCloudSendDevice = m_ProgramConfig.mPreferences.getBoolean("Config_CloudSendDevice", false);
        m_ProgramConfig.mstrLoginUser = m_ProgramConfig.mPreferences.getString("Config_LoginUser", "");
        m_ProgramConfig.mstrLoginPsw = m_ProgramConfig.mPreferences.getString("Config_LoginPsw", "");
        m_ProgramConfig.mstrSysToken = m_ProgramConfig.mPreferences.getString("Config_LoginToken", "");
        m_ProgramConfig.mstrCloudIP = m_ProgramConfig.mPreferences.getString("Config_CloudIP", "203.0.113.20");
        m_ProgramConfig.mnCloudPort = m_ProgramConfig.mPreferences.getInt("Config_CloudPort", 3050);
        m_ProgramConfig.mstrCloudRtkIP = m_ProgramConfig.mPreferences.getString("Config_CloudRtkIP", "203.0.113.10");
        m_ProgramConfig.mnCloudRtkPort = m_ProgramConfig.mPreferences.getInt("Config_CloudRtkPort", 3000);
        m_ProgramConfig.tcpConnectType = m_ProgramConfig.mPreferences.getInt("Config_tcpConnectType", 0);
    }

    /**
     * Changing the type also switches which stored device name getDevicesName returns. For
     * example, going from 1 to 2 makes it return the Wi-Fi name instead of the Bluetooth one.
     */
    public void setConnectionType(int type) {
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putInt("Config_ConnectionTeledataType", type);
        miConnectionTeledataType = type;
        mEditor.commit();
    }

    public int getConnectionType() {
        return miConnectionTeledataType;
    }

    /**
     * Stores the name only in the slot of the current connection type. For a type outside 1 to 4
     * nothing is written and nothing is cached.
     */
    public void setDevicesName(String deviceName) {
        if (miConnectionTeledataType == 1) {
            SharedPreferences.Editor mEditor = mPreferences.edit();
            mEditor.putString("Config_BlueToothDevices", deviceName);
            mEditor.commit();
            mstrBlueToothDevices = deviceName;
        } else if (2 == miConnectionTeledataType) {
            SharedPreferences.Editor mEditor = mPreferences.edit();
            mEditor.putString("Config_WifiDevices", deviceName);
            mEditor.commit();
            mstrWifiDevices = deviceName;
        } else if (3 == miConnectionTeledataType) {
            SharedPreferences.Editor mEditor = mPreferences.edit();
            mEditor.putString("Config_SerialPortDevices", deviceName);
            mEditor.commit();
            mstrSerialPortDevices = deviceName;
        } else if (4 == miConnectionTeledataType) {
            SharedPreferences.Editor mEditor = mPreferences.edit();
            mEditor.putString("Config_CloudDevice", deviceName);
            mEditor.commit();
            mstrCloudDeviceName = deviceName;
        }
    }

    public String getDevicesName() {
        if (miConnectionTeledataType == 1) {
            return mstrBlueToothDevices;
        } else if (2 == miConnectionTeledataType) {
            return mstrWifiDevices;
        } else if (3 == miConnectionTeledataType) {
            return mstrSerialPortDevices;
        } else if (4 == miConnectionTeledataType) {
            return mstrCloudDeviceName;
        }

        // Reached for any connection type outside 1 to 4.
        return "";
    }

    public void setTcpConnectType(int type) {
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putInt("Config_tcpConnectType", type);
        mEditor.commit();
        tcpConnectType = type;
    }

    public int getTcpConnectType()
    {
        return tcpConnectType;
    }

    /**
     * Not cached in a field: GetCurDataLink reads the preference on every call and returns
     * NO_DATALINK until a name has been stored.
     */
    public void SetCurDataLink(String dataLinkName) {
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putString("Config_DataLink", dataLinkName);
        mEditor.commit();
    }

    public String GetCurDataLink() {
        return mPreferences.getString("Config_DataLink", "NO_DATALINK");
    }


    /**
     * Updates only address and port; user name, password and mount point keep their stored values.
     */
    public void SetNTRIPPara(String ip, int port) {
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putString("Config_NTRIPParaIP", ip);
        mEditor.putInt("Config_NTRIPParaPort", port);
        mEditor.commit();

        mstrNTRIPParaIP = ip;
        mnNTRIPParaPort = port;
    }

    public void SetNTRIPPara(String ip, int port, String user, String password, String mountPoint) {
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putString("Config_NTRIPParaIP", ip);
        mEditor.putInt("Config_NTRIPParaPort", port);
        mEditor.putString("Config_NTRIPParaUserName", user);
        mEditor.putString("Config_NTRIPParaPassword", password);
        mEditor.putString("Config_NTRIPParaMountPoint", mountPoint);
        mEditor.commit();

        mstrNTRIPParaIP = ip;
        mnNTRIPParaPort = port;
        mstrNTRIPParaUserName = user;
        mstrNTRIPParaPassword = password;
        mstrNTRIPParaMountPoint = mountPoint;
    }

    public String GetNTRIPParaIP() {
        return mstrNTRIPParaIP;
    }

    public int GetNTRIPParaPort() {
        return mnNTRIPParaPort;
    }

    public String GetNTRIPParaUserName() {
        return mstrNTRIPParaUserName;
    }

    public String GetNTRIPParaPassword() {
        return mstrNTRIPParaPassword;
    }

    public String GetNTRIPParaMountPoint() {
        return mstrNTRIPParaMountPoint;
    }

    /**
     * The Boolean argument is unboxed into a primitive field and preference, so passing null
     * throws NullPointerException. The same holds for the other Boolean setters below.
     */
    public void SetCloudSendDevice(Boolean isAuto) {
        mbCloudSendDevice = isAuto;
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putBoolean("Config_CloudSendDevice", isAuto);
        mEditor.commit();
    }

    public Boolean IsCloudSendDevice() {
        return mbCloudSendDevice;
    }

    public void SetNTRIPAutoConnect(Boolean isAuto) {
        mbAutoConnect = isAuto;
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putBoolean("Config_NTRTPAutoConnect", isAuto);
        mEditor.commit();
    }

    public Boolean IsNTRIPAutoConnect() {
        return mbAutoConnect;
    }

    public void SetBluetoothAutoConnect(Boolean isAuto) {
        mbBluetoothAutoConnect = isAuto;
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putBoolean("Config_BluetoothAutoConnect", isAuto);
        mEditor.commit();
    }

    public Boolean IsBluetoothAutoConnect() {
        return mbBluetoothAutoConnect;
    }


    /**
     * A per-instance guard. With the shared instance, isAllowOnlineReg can answer true at most
     * once per process.
     */
    private boolean mbFirstAllow = true;
    /**
     * The first call reads Config_OnlineRegFirst, which is true on a fresh install, then writes it
     * false. It returns true if that was the first time ever or if setLastBL has stored a
     * position. For example, the first run returns true, a later run with no stored position
     * returns false, and any further call on the same instance returns false.
     */
    public boolean isAllowOnlineReg() {
        if( !mbFirstAllow )
            return false;
        mbFirstAllow = false;
        boolean value;
        value = mPreferences.getBoolean("Config_OnlineRegFirst", true);
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putBoolean("Config_OnlineRegFirst", false );
        mEditor.commit( );
        return value || mPreferences.getBoolean("Config_hasOnlineBL", false );
    }

    /**
     * Coordinates are narrowed to float, which keeps about seven significant digits, so a latitude
     * of 31.123456789 comes back near 31.123457. Config_hasOnlineBL is set so that
     * isAllowOnlineReg can tell a stored position from none.
     */
    public void setLastBL( double latitude, double longitude ) {
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putBoolean("Config_hasOnlineBL", true);
        mEditor.putFloat("Config_LastB", (float)latitude);
        mEditor.putFloat("Config_LastL", (float)longitude);
        mEditor.commit();
    }
    /**
     * Returns 0 if no position has been stored. Config_hasOnlineBL is the only marker that tells
     * this apart from a real zero.
     */
    public double getLastLatitude(){
        return (double)mPreferences.getFloat("Config_LastB", 0 );
    }
    public double getLastLongitude(){
        return (double)mPreferences.getFloat("Config_LastL", 0 );
    }

    public void SetIsUseAcclivitousEqualize(boolean isAuto) {
        mbIsUseAcclivitousEqualize = isAuto;
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putBoolean("Config_IsUseAcclivitousEqualize", isAuto);
        mEditor.commit();
    }

    public boolean IsUseAcclivitousEqualize() {
        return mbIsUseAcclivitousEqualize;
    }

    public void setLanguageMode(int mode)
    {
        miLanguageMode = mode;
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putInt("Config_LanguageMode", mode);
        mEditor.commit();
    }

    public int getLanguageMode()
    {
        return miLanguageMode;
    }

    /**
     * The cached fields are set before the commit, so getters return the new values even if the
     * write does not succeed.
     */
    public void setLoginUserPsw(String user, String psw, String token) {
        mstrLoginPsw = psw;
        mstrLoginUser = user;
        mstrSysToken = token;

        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putString("Config_LoginUser", user);
        mEditor.putString("Config_LoginPsw", psw);
        mEditor.putString("Config_LoginToken", token);
        mEditor.commit();
    }

    public void setLoginToken(String token) {
        mstrSysToken = token;
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putString("Config_LoginToken", token);
        mEditor.commit();
    }

    public String getLoginUser() {
        return mstrLoginUser;
    }

    public String getLoginPsw() {
        return mstrLoginPsw;
    }

    public String getToken() {
        return mstrSysToken;
    }

    public void setCloudPara(String ip, int port) {
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putString("Config_CloudIP", ip);
        mEditor.putInt("Config_CloudPort", port);
        mEditor.commit();

        mstrCloudIP = ip;
        mnCloudPort = port;
    }

    public String getCloudIP() {
        return mstrCloudIP;
    }

    public int getCloudPort() {
        return mnCloudPort;
    }

    /**
     * The cloud RTK address and port are only loaded in init; no method here changes them.
     */
    public String getCloudRtkIP() {
        return mstrCloudRtkIP;
    }

    public int getCloudRtkPort() {
        return mnCloudRtkPort;
    }
}
