/*
 * Keeps one socket connection to a cloud RTK service and acts on what comes back over it. Incoming
 * bytes may be forwarded to the GNSS device, an "ICY 200 OK" reply starts relaying the device's
 * output back over the socket, and each CRLF-ended line holding #SIC is parsed as a SET or GET
 * command whose reply is sent back with '#' turned into '@'. getInstance creates the shared
 * instance and socket manager together and registers the socket listener. connect or connectMobile
 * then closes the socket, loads the address from ProgramConfigWrapper and runs Connect on a new
 * thread. On success the stored request in mstrSicCommand is sent first, so setUserMessage or
 * connectMobile must build it before the connection comes up.
 */
package com.garnovex.network;

import net.lanvotro.NetworkState;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Base64;
import android.util.Log;

import com.garnovex.devicepar.DeviceParManage;
import com.garnovex.southgnssserver.ProgramConfigWrapper;
import com.garnovex.topdevice.ReceiverListener;
import com.garnovex.topdevice.TopDeviceManage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CloudRtkClientManage {

    /**
     * Answers a GET of MOBILE_DEVICE.POWER_FREE once: it is registered for ACTION_BATTERY_CHANGED,
     * which Android delivers as a sticky broadcast, so the current level arrives at once and the
     * reply goes out from here.
     */
    class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                // Integer percent of level over scale, truncated; for example level 45 and scale
                // 50 give 45*100/50 = 90.
                String strResult = String.valueOf(level * 100 / scale);
                String strSend = "@SIC,,GET,MOBILE_DEVICE.POWER_FREE,OK," + strResult + "\r\n";
                if(mSocketClientManage!=null)
                    mSocketClientManage.SendString(strSend);
                // Unregistering after the first intent keeps each GET to a single reply rather
                // than one per battery change.
                context.unregisterReceiver(this);
            }
        }
    }

    /**
     * Static, so the request built for one instance stays in place across getInstance rebuilds; it
     * stays empty until setUserMessage or buildMobileSicCommand fills it.
     */
    private static String mstrSicCommand = "";

    /**
     * Both statics are shared by every caller, and the listener's callbacks read
     * mSocketClientManage directly.
     */
    static CloudRtkClientManage mClientRTKManage;
    static CloudRtkSocketClientManage mSocketClientManage;
    /**
     * Written only by the connection-status callback and returned by getStatue.
     */
    private boolean mbstatues = false;
    /**
     * When true, every chunk received from the socket is also written to the GNSS device.
     */
    private boolean mbCloudSendDevice = false;
    //Gps Data
    private List<Byte> gps_data = new ArrayList<>();

    private String ip = "";
    private int port = 0;

    private String user = "";
    private String passWord = "";
    private String mountpoint = "";

    private Context mContext = null;

    /**
     * Rebuilds both objects whenever either is null, for example after close() has cleared the
     * socket manager; the context is stored only on a rebuild, so later calls' contexts are
     * ignored.
     */
    public static CloudRtkClientManage getInstance(Context context) {
        if (mClientRTKManage == null || mSocketClientManage == null) {
            synchronized (CloudRtkClientManage.class) {
                mClientRTKManage = new CloudRtkClientManage();
                mSocketClientManage = new CloudRtkSocketClientManage();

                // regListener reads only config and the socket manager, so it can run before
                // mContext is set.
                mClientRTKManage.regListener();
                mClientRTKManage.mContext = context;
            }
        }
        return mClientRTKManage;
    }

    private void regListener() {
        // Starts from the saved config value; SetCloudSendDevice can change it later.
        mbCloudSendDevice = ProgramConfigWrapper.GetInstance(null).IsCloudSendDevice();
        if (null != mSocketClientManage) {
            mSocketClientManage.RegSocketConnectListener(new SocketConnectListener() {

                @Override
                public void OnReceiverCallBack(int nLength, byte[] bReceive) {
                    // Decodes with the platform default charset, for the log and the reply match
                    // only.
                    String strResult = new String(bReceive, 0, nLength);

                    if (mbCloudSendDevice) {
                        Log.i("Show", strResult);
                        //发送给硬件设备
                        TopDeviceManage.GetInstance(null, null).SendCommand(nLength, bReceive);
                    }

                    // From then on, each output chunk from the device is sent to the socket as a
                    // string.
                    if (strResult.contains("ICY 200 OK")) {
                        //与基站差分连接成功
                        TopDeviceManage.GetInstance(null, null).RegReceiverListener(new ReceiverListener() {
                            @Override
                            public void OnReceiverCallBack(int nLength, byte[] bReceive) {
                                String strReceiverData = new String(bReceive, 0, nLength);
                                if (mSocketClientManage != null)
                                    mSocketClientManage.SendString(strReceiverData);
                            }
                        });
                    }

                    // Every chunk, forwarded or not, also goes through the #SIC line parser.
                    processBinaryData(bReceive, nLength);
                }

                @Override
                public void OnConnectStatusCallBack(NetworkState nNetState) {

                    switch (nNetState) {
                        case NETWORK_STATE_CONNECT_FAILED://连接失败
                            mbstatues = false;
                            break;

                        // The stored request is sent before anything else, as the first message on
                        // the fresh connection.
                        case NETWORK_STATE_CONNECT_SUCCEED://连接成功
                            if(mSocketClientManage!=null)
                                mSocketClientManage.SendString(mstrSicCommand);
                            Log.i("Show", mstrSicCommand);
                            mbstatues = true;
                            break;

                        case NETWORK_STATE_DISCONNECT_SUCCEED://断开连接成功
                            mbstatues = false;
                            break;

                        // A NULL state makes this callback start a new Connect on the thread that
                        // reported it.
                        case NETWORK_STATE_NULL:
                            mbstatues = false;
                            if(mSocketClientManage!=null) {
                                mSocketClientManage.Connect();
                            }
                            break;

                        // Sending or receiving traffic counts as connected.
                        case NETWORK_STATE_TXD:
                            mbstatues = true;
                            break;

                        case NETWORK_STATE_RXD:
                            mbstatues = true;
                            break;
                        case NETWORK_STATE_SERVER_DISCONNECT:
                            mbstatues = false;
                            break;
                    }
                }
            });
        }
    }

    public void processBinaryData(byte[] buffer, int len) {
        // Clears the buffer when the new chunk would pass 4096 bytes; with 4000 stored and len
        // 200, 4000 > 3896, so the partial line is dropped before appending.
        if (gps_data.size() > 4096 - len) {
            gps_data.clear();
        }
        for (int i = 0; i < len; i++) {
            gps_data.add(buffer[i]);
        }

        // Looks for a CR directly followed by LF, which ends one line.
        for (int i = 0; i < gps_data.size() - 1; i++) {
            if (gps_data.get(i) == '\r' && gps_data.get(i + 1) == '\n') {
                String nmea_sentence = "";
                // Copies the whole buffer, but only the first i + 2 bytes are decoded.
                byte[] sentencebuffer = StingUtils.toArray(gps_data);
                try {
                    // i + 2 keeps the CRLF in the sentence; processSicData strips it later.
                    nmea_sentence = new String(sentencebuffer, 0, i + 2, "UTF-8");
                } catch (UnsupportedEncodingException e) {

                    e.printStackTrace();
                }
                // Lines without #SIC or #sic are discarded without any reply.
                if (nmea_sentence.contains("#SIC") || nmea_sentence.contains("#sic")) {
                    processSicData(nmea_sentence);
                }
                // Removes indices i+1 down to 0, the line and its CRLF; going downward leaves the
                // indexes still to be removed in place.
                for (int j = i + 1; j >= 0; j--) {
                    gps_data.remove(j);
                }
                // Starts the search again over what is left in the buffer.
                i = 0;
            }
        }
    }

    private void processSicData(String sicData) {
        // With CRLF removed, a line such as "#SIC,,SET,MOBILE_TRANSPORTATION.MODE,1" splits into a
        // prefix, an empty field, the verb at [2], the key at [3] and the value at [4]; split also
        // drops trailing empty fields.
        String replaceData = sicData.replaceAll("\r\n", "");
        String[] datas = replaceData.split(",");
        if (datas.length < 3) {
            return;
        }
        try {
            String strSendData = "";
            String strInfo = "";
            String strPara = "";
            if (datas[0].startsWith("#SIC") || datas[0].startsWith("#sic")) {
                //设备控制命令
                if (datas[2].equalsIgnoreCase("SET")) {
                    // SET needs the value field at index 4.
                    if (datas.length < 5) {
                        return;
                    }
                    switch (datas[3]) {
                        case "MOBILE_TRANSPORTATION.NTRIP.WORKPARA":
                        case "mobile_transportation.ntrip.workpara": {
                            //设置差分数据
                            strInfo = datas[4];
                            String[] strDatas = strInfo.split("\\|");
                            if (strDatas.length < 5) {
                                strSendData = replaceData.replace("#", "@") + ",ERROR";
                            } else {
                                ip = strDatas[0].trim();
                                // A port that is not a number throws here, and the catch below
                                // answers ERROR.
                                port = Integer.valueOf(strDatas[1].trim());
                                user = strDatas[2];
                                passWord = strDatas[3];
                                mountpoint = strDatas[4].trim();
                                // Saves the NTRIP settings, sets connect type 0 and starts a CORS
                                // login with them before the OK reply is built.
                                ProgramConfigWrapper.GetInstance(null).SetNTRIPPara(ip, port, user, passWord, mountpoint);
                                ProgramConfigWrapper.GetInstance(null).setTcpConnectType(0);
                                CorsClientManage.GetInstance().setNetworkParameter(ip, port, user, passWord, mountpoint);
                                CorsClientManage.GetInstance().onCorsLogin();
                                strSendData = replaceData.replace("#", "@") + ",OK";
                                // A sixth field of "1" turns auto-connect on, any other non-empty
                                // text turns it off, and an empty one leaves the setting as it
                                // was.
                                if (strDatas.length >= 6) {
                                    String strAutoConnect = strDatas[5].trim();
                                    if (!strAutoConnect.isEmpty()) {
                                        boolean bAutoConnect = strAutoConnect.equalsIgnoreCase("1");
                                        ProgramConfigWrapper.GetInstance(null).SetNTRIPAutoConnect(bAutoConnect);
                                    }

                                }
                            }
                        }
                        break;
                        case "mobile_transportation.tcpip.workpara":
                        case "MOBILE_TRANSPORTATION.TCPIP.WORKPARA": {
                            //设置tcpip数据
                            strInfo = datas[4];
                            String[] strDatas = strInfo.split("\\|");
                            // TCP mode needs only ip|port; it sets connect type 1 and opens a
                            // plain TCP connection, and a third field is the optional auto-connect
                            // flag.
                            if (strDatas.length < 2) {
                                strSendData = replaceData.replace("#", "@") + ",ERROR";
                            } else {
                                ip = strDatas[0].trim();
                                port = Integer.valueOf(strDatas[1].trim());
                                ProgramConfigWrapper.GetInstance(null).SetNTRIPPara(ip, port);
                                ProgramConfigWrapper.GetInstance(null).setTcpConnectType(1);
                                CorsClientManage.GetInstance().setNetworkParameter(ip, port);
                                CorsClientManage.GetInstance().onTcpConnect();
                                strSendData = replaceData.replace("#", "@") + ",OK";
                                if (strDatas.length >= 3) {
                                    String strAutoConnect = strDatas[2].trim();
                                    if (!strAutoConnect.isEmpty()) {
                                        boolean bAutoConnect = strAutoConnect.equalsIgnoreCase("1");
                                        ProgramConfigWrapper.GetInstance(null).SetNTRIPAutoConnect(bAutoConnect);
                                    }
                                }

                            }
                        }
                        break;
                        case "MOBILE_TRANSPORTATION.MODE": {
                            //设置连接模式
                            strInfo = datas[4];
                            if (strInfo == null || strInfo.isEmpty()) {
                                strSendData = replaceData.replace("#", "@") + ",ERROR";
                            } else {
                                // A value that is not a number makes parseInt throw, which gives
                                // the ERROR reply.
                                ProgramConfigWrapper.GetInstance(null).setTcpConnectType(Integer.parseInt(strInfo));
                                strSendData = replaceData.replace("#", "@") + ",OK";
                            }
                        }
                        break;
                        case "DEVICE.CUR_DATALINK": {
                            //设置远程设备的连接类型
                            strInfo = datas[4];
                            if (strInfo == null || strInfo.isEmpty()) {
                                strSendData = replaceData.replace("#", "@") + ",ERROR";
                            } else {
                                // Only BLUETOOTH changes anything; any other non-empty value still
                                // gets OK.
                                if (strInfo.equalsIgnoreCase("BLUETOOTH")) {
                                    //设置远程设备的连接类型蓝牙连接
                                    DeviceParManage.GetInstance().SetCurDataLink("BLUETOOTH");
                                }
                                strSendData = replaceData.replace("#", "@") + ",OK";
                            }
                        }
                        break;
                    }
                    // A key that matches no case leaves strSendData empty, so only CRLF is sent.
                    strSendData += "\r\n";
                    mSocketClientManage.SendString(strSendData);
                } else if (datas[2].equalsIgnoreCase("GET")) {
                    if (datas.length < 3) {
                        return;
                    }
                    // Upper-casing the key lets lower-case requests match the upper-case labels.
                    switch (datas[3].toUpperCase()) {
                        case "MOBILE_TRANSPORTATION.NTRIP.WORKPARA":
                        case "mobile_transportation.ntrip.workpara":
                            //获取差分数据
                            strPara = String.format(Locale.ENGLISH, ",OK,%s|%d|%s|%s|%s|%s",
                                    ProgramConfigWrapper.GetInstance(null).GetNTRIPParaIP(),
                                    ProgramConfigWrapper.GetInstance(null).GetNTRIPParaPort(),
                                    ProgramConfigWrapper.GetInstance(null).GetNTRIPParaUserName(),
                                    ProgramConfigWrapper.GetInstance(null).GetNTRIPParaPassword(),
                                    ProgramConfigWrapper.GetInstance(null).GetNTRIPParaMountPoint(),
                                    ProgramConfigWrapper.GetInstance(null).IsNTRIPAutoConnect() ? "1" : "0");
                            strSendData = (replaceData + strPara).replace("#", "@");

                            break;
                        case "mobile_transportation.tcpip.workpara":
                        case "MOBILE_TRANSPORTATION.TCPIP.WORKPARA":
                            //获取tcpip数据
                            strPara = String.format(Locale.ENGLISH, ",OK,%s|%d|%s",
                                    ProgramConfigWrapper.GetInstance(null).GetNTRIPParaIP(),
                                    ProgramConfigWrapper.GetInstance(null).GetNTRIPParaPort(),
                                    ProgramConfigWrapper.GetInstance(null).IsNTRIPAutoConnect() ? "1" : "0");
                            strSendData = (replaceData + strPara).replace("#", "@");

                            break;
                        case "MOBILE_TRANSPORTATION.MODE":
                            //获取连接模式
                            strInfo = ",OK," + ProgramConfigWrapper.GetInstance(null).getTcpConnectType();
                            strSendData = (replaceData + strInfo).replace("#", "@");
                            break;

                        // The battery reply is sent later by BatteryReceiver, so only CRLF goes
                        // out here; with no context, nothing more follows.
                        case "MOBILE_DEVICE.POWER_FREE":
                            //获取安卓设备电量
                            if (mContext != null) {
                                mContext.registerReceiver(
                                        new BatteryReceiver(),
                                        new IntentFilter(Intent.ACTION_BATTERY_CHANGED)
                                );
                            }
                            break;
                    }
                    strSendData += "\r\n";
                    mSocketClientManage.SendString(strSendData);
                }
            }
        } catch (Exception e) {
            String strSendData = replaceData.replace("#", "@") + ",ERROR\r\n";
            if (null != mSocketClientManage) {
                mSocketClientManage.SendString(strSendData);
            }
        }
    }

    /**
     * Changes forwarding for chunks received from now on.
     */
    public void SetCloudSendDevice(Boolean bSet) {
        mbCloudSendDevice = bSet;
    }

    /**
     * Does nothing when no equipment is set; otherwise it builds the request sent on connect, with
     * the credentials "u" and "p" joined as "u:p" and Base64-encoded without line breaks for the
     * Basic header.
     */
    public void setUserMessage( String user, String psw) {
        String device = DeviceParManage.GetInstance().GetCurrentEquipment();
        if(device.isEmpty())
            return;

        String userStr = user + ":" + psw;
        String encoded = Base64.encodeToString(userStr.getBytes(), Base64.NO_WRAP);
        mstrSicCommand = "GET / HTTP/1.1\r\n"
                + "Accept: */*\r\n"
                + "User-Agent: NTRIP " + device + "\r\n"
                + "Authorization: Basic " + encoded + "\r\n\r\n";

    }

    /**
     * Same request as setUserMessage plus a LoginType: Mobile header, with the user and password
     * taken from the saved login in config.
     */
    private void buildMobileSicCommand( ) {
        String userStr = ProgramConfigWrapper.GetInstance(null).getLoginUser() + ":" + ProgramConfigWrapper.GetInstance(null).getLoginPsw();
        String encoded = Base64.encodeToString(userStr.getBytes(), Base64.NO_WRAP);
        String device = DeviceParManage.GetInstance().GetCurrentEquipment();
        mstrSicCommand = "GET / HTTP/1.1\r\n"
                + "Accept: */*\r\n"
                + "LoginType: Mobile\r\n"
                + "User-Agent: NTRIP " + device + "\r\n"
                + "Authorization: Basic " + encoded + "\r\n\r\n";

    }

    /**
     * Returns without connecting unless both an equipment name and a login user are set.
     */
    public void connectMobile(){
        String device = DeviceParManage.GetInstance().GetCurrentEquipment();
        if(device.isEmpty() || ProgramConfigWrapper.GetInstance(null).getLoginUser().isEmpty())
            return;

        if(mSocketClientManage != null) {
            // Closes before the new address is set, so the fresh Connect uses the address
            // currently in config.
            mSocketClientManage.Close();
            mSocketClientManage.setNetworkParameter(ProgramConfigWrapper.GetInstance(null).getCloudRtkIP(),
                    ProgramConfigWrapper.GetInstance(null).getCloudRtkPort());
        }
        buildMobileSicCommand();
        // Connect runs on a new thread so the caller does not wait for the network.
        Thread thread = new Thread(mRunnable);
        thread.start();
    }

    /**
     * Unlike connectMobile, this does not rebuild the request, so whatever mstrSicCommand holds is
     * sent on success.
     */
    public void connect( ) {

        if(mSocketClientManage != null) {
            mSocketClientManage.Close();
            mSocketClientManage.setNetworkParameter(ProgramConfigWrapper.GetInstance(null).getCloudRtkIP(),
                    ProgramConfigWrapper.GetInstance(null).getCloudRtkPort());
        }
        Thread thread = new Thread(mRunnable);
        thread.start();
    }


    /**
     * One Runnable is shared, and each connect call starts a new Thread with it.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if(mSocketClientManage != null)
                mSocketClientManage.Connect();
        }
    };

    /**
     * Thread.interrupted() only clears the calling thread's interrupt flag; nulling the socket
     * manager makes the listener's guarded sends skip, and the next getInstance builds a new one.
     */
    public void close() {
        Thread.interrupted();
        if (mSocketClientManage != null) {
            mSocketClientManage.Close();
            mSocketClientManage = null;
        }
    }

    /**
     * Reports the connection state last set by the status callback.
     */
    public boolean getStatue() {

        return mbstatues;
    }

}
