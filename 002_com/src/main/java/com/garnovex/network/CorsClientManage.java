/*
 * Runs a single shared client that connects to an NTRIP caster or a plain TCP server through
 * CloudRtkSocketClientManage. GetInstance builds the socket manager and the source-table parser,
 * then registers one listener that drives everything else. There are three entry points.
 * onCorsLogin streams one mount point, onTcpConnect forwards raw bytes, and onUpdateMountPoint
 * fetches the caster's source table. Each one starts Connect on a new thread. In NTRIP mode the
 * connect-success callback sends the request from getSendCommand, and an "ICY 200 OK" reply starts
 * the periodic GGA sender. Received bytes go to the differential interface and TopDeviceManage,
 * and status changes become UI strings and NTRIP events. When TopDeviceManage is in M8T mode with
 * the LOCAL linker, login passes the parameters to the xPVTSolution entity instead of opening a
 * socket.
 */
package com.garnovex.network;

import net.lanvotro.NetworkState;
import android.os.Handler;
import android.util.Base64;

import com.solnetor.core.bean.NtripParameter;
import com.garnovex.customs.xPVTSolution;
import com.garnovex.glue.MainUINotify;
import com.garnovex.glue.NetConfigNtripEvent;
import com.garnovex.glue.NetConfigNtripNotify;
import com.garnovex.register.RegisterManage;
import com.garnovex.topdevice.TopDataIOFactory.DataLinkerType;
import com.garnovex.topdevice.TopDataIOInterface;
import com.garnovex.topdevice.TopDeviceManage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CorsClientManage {
    static CorsClientManage mCorsClientManage = null;
    public boolean isM8TCorsConnect = false;
    CloudRtkSocketClientManage mClientManage = null;
    SourecTableManage mSourecTableManage = null;
    /**
     * This flag is true during a source-table fetch. It sends received bytes into mstrReceiveData
     * and changes both the request path and how disconnects are reported.
     */
    private boolean mbUpadteMountPoint = false;
    /**
     * This flag is set once the caster has answered with either success or 401, so later chunks
     * are no longer checked as a login reply. onCorsLogin and onTcpConnect reset it.
     */
    private boolean mbLogInCors = false;
    /**
     * Source-table text builds up across chunks and is parsed only when the server closes the
     * connection.
     */
    private String mstrReceiveData = "";
    private int mnConnectType = 0;//0:Cors 1:Tcp

    private String mstrIP = "";
    private int mnPort = 0;
    private String mstrUserName = "";
    private String mstrPassword = "";
    private String mstrMountPoint = "";
    private TopDataIOInterface mDiffIOInterface = null;
    int N = 0;
    StringBuilder str = new StringBuilder();

    /**
     * mClientManage must exist before RegListener runs, because RegListener returns early when it
     * is null.
     */
    public static CorsClientManage GetInstance() {
        if (null == mCorsClientManage) {
            mCorsClientManage = new CorsClientManage();
            mCorsClientManage.mClientManage = new CloudRtkSocketClientManage();
            mCorsClientManage.mSourecTableManage = new SourecTableManage();
            mCorsClientManage.RegListener();
        }
        return mCorsClientManage;
    }

    public void setNetworkParameter(String strIP, int port, String strUserName, String strPassword, String strMountPoint) {
        mstrIP = strIP;
        mnPort = port;
        mstrUserName = strUserName;
        mstrPassword = strPassword;
        mstrMountPoint = strMountPoint;
    }

    public void setNetworkParameter(String strIP, int port) {
        mstrIP = strIP;
        mnPort = port;
    }

    public void SetDiffIOInterface(TopDataIOInterface diffIOInterface) {
        mDiffIOInterface = diffIOInterface;
    }

    private void RegListener() {
        if (mClientManage == null)
            return;

        mClientManage.RegSocketConnectListener(new SocketConnectListener() {
            @Override
            public void OnReceiverCallBack(int nLength, byte[] bReceive) {
                // During a source-table fetch, received bytes are only stored and never reach the
                // device.
                if (mbUpadteMountPoint) {
                    mstrReceiveData = mstrReceiveData + (new String(bReceive, 0, nLength));
                    return;
                }

                // Each chunk is checked until a result arrives. For example, a first chunk
                // containing "ICY 200 OK" starts runSend and reports success. A chunk with neither
                // marker keeps the check open and is still forwarded below.
                if (mbLogInCors == false && mnConnectType == 0) {
                    String strLoginResult = new String(bReceive, 0, nLength);
                    if (strLoginResult.indexOf("ICY 200 OK") >= 0) {
                        // Posting runs runSend on the handler's looper, and runSend sends the GGA
                        // sentence and then reschedules itself.
                        mHandlerSend.post(runSend);
                        mbLogInCors = true;
                        NetConfigNtripNotify.eventNTRIPNetLogInResult(true);
                    } else if (strLoginResult.indexOf("401 Unauthorized") >= 0) {
                        mbLogInCors = true;
                        NetConfigNtripNotify.eventNTRIPNetLogInResult(false);
                    }
                }

                // Bytes go to the differential interface only while the current solution state is
                // non-empty, but AppendCorsData receives them either way.
                if (mDiffIOInterface != null && !TopDeviceManage.GetInstance(null, null).getCurSolutionState().isEmpty())
                    mDiffIOInterface.SendData(nLength, bReceive);

                if (TopDeviceManage.GetInstance(null, null) != null)
                    TopDeviceManage.GetInstance(null, null).AppendCorsData(bReceive, nLength);

                // For example, 512 bytes produce "RXD-512".
                String strNetworkState = String.format("RXD-%d", nLength);
                MainUINotify.eventNetWorkState(strNetworkState);

            }

            @Override
            public void OnConnectStatusCallBack(NetworkState networkState) {
                String strNetworkState = "";
                switch (networkState) {
                    case NETWORK_STATE_CONNECT_FAILED:
                        if (mnConnectType == 0) {
                            // A failed source-table fetch is reported as a mount-point failure,
                            // not as a connect failure.
                            if (mbUpadteMountPoint)
                                NetConfigNtripNotify.eventNetAcceptPoint(false, true, null);
                            else
                                NetConfigNtripNotify.eventNTRIPNetConnectResult(false);
                        }
                        strNetworkState = "CONNECT_FAILD";
                        break;

                    case NETWORK_STATE_CONNECT_ING:
                        strNetworkState = "CONNECTING";
                        break;

                    case NETWORK_STATE_CONNECT_SUCCEED:
                        if (mnConnectType == 0) {
                            // This runs on the connect thread right after the TCP connect. TCP
                            // mode (type 1) sends no request.
                            mClientManage.SendString(getSendCommand());
                            if (mbUpadteMountPoint == false)
                                NetConfigNtripNotify.eventNTRIPNetConnectResult(true);
                        } else
                            NetConfigNtripNotify.eventNTRIPNetConnectResult(true);
                        strNetworkState = "CONNECT_SUCCED";
                        break;

                    case NETWORK_STATE_TXD:
                        break;

                    case NETWORK_STATE_RXD:
                        break;

                    case NETWORK_STATE_SERVER_DISCONNECT:
                        if (mnConnectType == 0) {
                            mHandlerSend.removeCallbacks(runSend);
                            // The source-table request asks for "Connection: close", so the full
                            // table is complete only at this disconnect. If nothing was received,
                            // the fetch is reported as failed.
                            if (mbUpadteMountPoint && mstrReceiveData.length() != 0) {
                                mSourecTableManage.parse(mstrReceiveData);
                                mstrReceiveData = "";
                                NetConfigNtripNotify.eventNetAcceptPoint(true, true, GetMountPointList());
                            } else if (mbUpadteMountPoint)
                                NetConfigNtripNotify.eventNetAcceptPoint(false, true, null);
                        }

                        // This is also reported for TCP mode, whenever no source-table fetch is in
                        // progress.
                        if (mbUpadteMountPoint == false)
                            NetConfigNtripNotify.eventNTRIPNetConnectResult(false);
                        strNetworkState = "DISCONNECTION";
                        break;

                    case NETWORK_STATE_DISCONNECT_SUCCEED:
                        if (mnConnectType == 0) {
                            // A user-initiated close stops the GGA resend loop.
                            mHandlerSend.removeCallbacks(runSend);
                            if (mbUpadteMountPoint == false)
                                NetConfigNtripNotify.eventNTRIPNetDisConnectResult(true);
                        }
                        strNetworkState = "DISCONNECTION";
                        break;

                    case NETWORK_STATE_NULL:
                        break;

                    default:
                        break;
                }

                // TXD, RXD and NULL leave the string empty, so they do not update the UI. The RXD
                // text comes from OnReceiverCallBack instead.
                if (strNetworkState.length() > 0)
                    MainUINotify.eventNetWorkState(strNetworkState);
            }
        });
    }

    /**
     * While this is empty, runSend keeps rescheduling but sends nothing.
     */
    private String mstrGGACommand = "";

    public void SetGGACommand(String strGGACommand) {
        mstrGGACommand = strGGACommand;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object. The first
     * GetInstance call must therefore come from a thread that has a Looper.
     */
    Handler mHandlerSend = new Handler();
    // Resends the GGA position to the caster every 10 seconds while logged in
    Runnable runSend = new Runnable() {
        @Override
        public void run() {
            // During a source-table fetch no GGA is sent, but the loop still reschedules. It stops
            // only through removeCallbacks.
            if (mbUpadteMountPoint == false) {
                if (mstrGGACommand.length() > 0)
                    mClientManage.SendString(mstrGGACommand);
            }
            mHandlerSend.postDelayed(runSend, 10000);
        }
    };

    /**
     * Builds the request: the path is the mount point for streaming and "/" for the source table.
     * For example, mount point "RTCM3" with user "a" and password "b" gives "GET /RTCM3 HTTP/1.1",
     * the headers, then "Authorization: Basic" followed by the Base64 of "a:b", and finally an
     * empty line.
     */
    public String getSendCommand() {
        String strRequest;
        if (mbUpadteMountPoint == false) {
            strRequest = "GET /";
            strRequest += mstrMountPoint;
            strRequest += " HTTP/1.1\r\n";
        } else
            strRequest = "GET / HTTP/1.1\r\n";

        // The User-Agent joins a fixed version, a fixed name and the machine ID from
        // RegisterManage.
        strRequest += String.format("User-Agent: NTRIP %s.%s.%s\r\n", "1.00.170612",
                "android_gpsdevice", RegisterManage.GetInstance(null).getMachineID());

        strRequest += "Accept: */*\r\n";
        strRequest += "Connection: close\r\n";

        strRequest += "Authorization: Basic ";

        String strCredentials = mstrUserName + ":" + mstrPassword;
        String strBase64 = "";
        try {
            // NO_WRAP keeps the encoded credentials on one header line.
            strBase64 = Base64.encodeToString(strCredentials.getBytes(), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mbUpadteMountPoint == false)
            strRequest += strBase64;
        else {
            if (strBase64.isEmpty())
                strRequest += "BASIC_AUTH_PLACEHOLDER";
            else
                strRequest += strBase64;
        }
        // The second CRLF ends the header block.
        strRequest += "\r\n";
        strRequest += "\r\n";
        return strRequest;
    }

    public boolean IsConnected() {
        if (mClientManage == null)
            return false;
        // In local M8T mode no socket is used, so the state set through setM8TCorsConnect is
        // returned.
        if (TopDeviceManage.GetInstance(null,null).isM8TMode() &&
                TopDeviceManage.GetInstance(null, null).GetSelectedDataLinker() == DataLinkerType.LOCAL) {
            return isM8TCorsConnect;
        }
        return mClientManage.IsConnected();
    }

    /**
     * Posts the disconnect event even when nothing was open. In local M8T mode it also tells the
     * entity to stop NTRIP and use local GNSS.
     */
    public void Close() {
        if (mClientManage == null)
            return;
        mClientManage.Close();
        if (TopDeviceManage.GetInstance(null,null).isM8TMode() &&
                TopDeviceManage.GetInstance(null, null).GetSelectedDataLinker() == DataLinkerType.LOCAL) {
            xPVTSolution.getInstance().getxPOSEntity().stopNtripAndUseLocalGnss();
        }

        NetConfigNtripNotify.eventNTRIPNetDisConnectResult(true);
    }

    /**
     * Fetches the source table from the configured host. It does nothing unless the port is
     * positive.
     */
    public void onUpdateMountPoint() {
        if (mClientManage == null)
            return;

        if (mClientManage.IsConnected())
            mClientManage.Close();

        if (mstrIP.length() >= 0 && mnPort > 0) {
            mnConnectType = 0;
            // The flags must be set before the thread starts, because getSendCommand and the
            // listener read them when the connect succeeds.
            mbUpadteMountPoint = true;
            mClientManage.setNetworkParameter(mstrIP, mnPort);
            Thread connectThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    mClientManage.Connect();
                }
            });
            connectThread.start();
        }
    }

    /**
     * Needs a mount point; with an empty one it returns without touching any existing connection.
     */
    public void onCorsLogin() {
        if (mClientManage == null || mstrMountPoint.length() == 0)
            return;

        if (mClientManage.IsConnected()) {
            mClientManage.Close();
        }

        if (mstrIP.length() >= 0 && mnPort > 0) {
            mbUpadteMountPoint = false;
            mClientManage.setNetworkParameter(mstrIP, mnPort);
            mnConnectType = 0;
            mbLogInCors = false;

            // In local M8T mode the parameters go to the xPVTSolution entity on a background
            // thread and no socket is opened.
            if (TopDeviceManage.GetInstance(null,null).isM8TMode() &&
                    TopDeviceManage.GetInstance(null, null).GetSelectedDataLinker() == DataLinkerType.LOCAL) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            NtripParameter ntripParameter = new NtripParameter();
                            ntripParameter.setIP(mstrIP);
                            ntripParameter.setPort(mnPort);
                            ntripParameter.setUserName(mstrUserName);
                            ntripParameter.setPassword(mstrPassword);
                            ntripParameter.setMountPoint(mstrMountPoint);
                            if (xPVTSolution.getInstance().getxPOSEntity() != null) {
                                xPVTSolution.getInstance().getxPOSEntity().setNtripParameter(ntripParameter);
                            }
                        }
                    }).start();

            } else {
                Thread connectThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mClientManage.Connect();
                    }
                });
                connectThread.start();
            }
        }
    }

    /**
     * Works like onCorsLogin but uses type 1 and needs no mount point. No request is sent, no
     * login reply is checked, and all received bytes are forwarded raw.
     */
    public void onTcpConnect() {
        if (mClientManage == null)
            return;

        if (mClientManage.IsConnected()) {
            mClientManage.Close();
        }

        if (mstrIP.length() >= 0 && mnPort > 0) {
            mbUpadteMountPoint = false;
            mClientManage.setNetworkParameter(mstrIP, mnPort);
            mnConnectType = 1;
            mbLogInCors = false;
            if (TopDeviceManage.GetInstance(null,null).isM8TMode() &&
                    TopDeviceManage.GetInstance(null, null).GetSelectedDataLinker() == DataLinkerType.LOCAL) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            NtripParameter ntripParameter = new NtripParameter();
                            ntripParameter.setIP(mstrIP);
                            ntripParameter.setPort(mnPort);
                            ntripParameter.setUserName(mstrUserName);
                            ntripParameter.setPassword(mstrPassword);
                            ntripParameter.setMountPoint(mstrMountPoint);
                            if (xPVTSolution.getInstance().getxPOSEntity() != null) {
                                xPVTSolution.getInstance().getxPOSEntity().setNtripParameter(ntripParameter);
                            }
                        }
                    }).start();

            } else {
                Thread connectThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mClientManage.Connect();
                    }
                });
                connectThread.start();
            }
        }
    }

    public int getConnectType() {
        return mnConnectType;
    }

    public void setConnectType(int nConnectType) {
        mnConnectType = nConnectType;
    }


    /**
     * Lists mount-point names in the order the last parse stored them.
     */
    public ArrayList<String> GetMountPointList() {
        ArrayList<String> strMountPointList = new ArrayList<String>();
        for (int n = 0; n < mSourecTableManage.getSize(); n++) {
            strMountPointList.add(mSourecTableManage.getStreamDetails(n).strMountpoint);
        }
        return strMountPointList;
    }

    /**
     * Also posts a DeviceNTRIPConnectEvent with the new state on the default EventBus.
     */
    public void setM8TCorsConnect(boolean isConnected) {
        isM8TCorsConnect = isConnected;
        EventBus.getDefault().post(new NetConfigNtripEvent.DeviceNTRIPConnectEvent(isM8TCorsConnect));
    }
}
