/*
 * Connects three data paths: a TCP socket client for an NTRIP caster, a serial device client for
 * GNSS data, and a PvtSolver. The constructor registers this object as the listener of all three,
 * so every event comes back through the callbacks here. Bytes from onReceiverDataCallBack are
 * counted and passed to the solver as correction (CORS) data; bytes from onReceiverGnssCallBack go
 * to the solver, then the raw listener, then the subclass hook; solver NMEA reaches the subclass
 * through receiveNmeaData. Socket state changes decide whether to send the request header, retry,
 * or report an event. ReconnectThread reconnects the socket when no correction bytes arrived
 * during a check period. setNtripParameter must run before buildRequestHeader and startCheck can
 * do anything.
 */
package gnss.ntrip.client;

import app.util.Logger;

import android.os.Build;
import android.util.Base64;

import com.solnetor.core.bean.NtripParameter;
import com.solnetor.core.enums.XposEvent;
import com.solnetor.core.listener.CorsDataListener;
import com.solnetor.core.listener.OriginalDataListener;
import com.solnetor.core.listener.XposListener;

import app.net.socket.BaseSocketClient;
import app.net.socket.TcpSocketClient;
import device.callback.DataListener;
import device.callback.GnssListener;
import device.callback.NmeaListener;
import device.io.DeviceIo;
import net.lanvotro.NetworkState;
import serial.port.SerialPortIo;

/**
 * Subclasses supply start, stop, reConnect, userStop and the two data hooks; this class supplies
 * the callback plumbing, retry budget and watchdog.
 */
public abstract class BaseNtripClient implements GnssListener, NmeaListener, DataListener {

    public BaseSocketClient ntripConnection = null;
    public NtripParameter ntripParameter = null;
    /**
     * 串口连接和回调
     */
    public DeviceIo serialConnection = null;

    public String serialPort = "";
    public XposListener xposListener = null;
    /**
     * 解算管理
     */
    public PvtSolver solutionManager = null;
    public OriginalDataListener originalDataListener = null;
    public CorsDataListener corsDataListener = null;
    /**
     * Correction bytes counted since the watchdog last found data; written on the callback thread
     * and read and reset by ReconnectThread, so every access holds receivedBytesLock.
     */
    public int receivedBytes = 0;
    private final Object receivedBytesLock = new Object();

    /**
     * Reconnect attempts left for retryConnect; it counts down on each failure and is set back to
     * 5 after a successful logon.
     */
    public int retryCount = 5;
    //检测差分数据接收的线程
    public ReconnectThread checkThread;
    /**
     * Set only by setNtripParameter; startCheck does nothing while it is false, because the
     * watchdog would reconnect a socket with no address.
     */
    public boolean parameterSet = false;

    public BaseNtripClient() {
        // Each client is created and given this object as its listener here, so callbacks can
        // arrive as soon as a subclass starts a connection.
        ntripConnection = new TcpSocketClient();
        ntripConnection.regSocketConnectListener(this);
        serialConnection = new SerialPortIo();
        serialConnection.registerListener(this);
        solutionManager = new PvtSolver();
        solutionManager.setSolutionListener(this);
    }

    /**
     * XPOS监听
     */
    public void setXposListener(XposListener xposListener) {
        this.xposListener = xposListener;
    }

    public void setOriginalDataListener(OriginalDataListener originalDataListener) {
        this.originalDataListener = originalDataListener;
    }

    /**
     * 启动
     */
    public abstract void start();

    /**
     * 停止
     */
    public abstract void stop();

    /**
     * 重连
     */
    public abstract void reConnect();

    /**
     * 设置串口
     *
     * @param serialPort 串口路径
     */
    public void setSerialPort(String serialPort) {
        this.serialPort = serialPort;
        // The path is kept as well, because XposClient passes serialPort to the solver Init call
        // and to the baud-rate checker.
        this.serialConnection.setDevice(serialPort);
    }

    /**
     * 设置千寻N参数
     *
     * @param sNtripParameter Ntrip参数
     */
    public void setNtripParameter(NtripParameter sNtripParameter) {
        this.ntripParameter = sNtripParameter;
        this.parameterSet = true;
        // The parameter object is kept because buildRequestHeader later reads the mount point and
        // credentials from it; only the address and port go to the socket now.
        this.ntripConnection.setNetworkParameter(ntripParameter.getIP(), ntripParameter.getPort());
    }

    /**
     * 发送串口数据
     *
     * @param pucBuf   数据
     * @param iBufSize 数据长度
     */
    public void sendByte(byte[] pucBuf, int iBufSize) {
        if (serialConnection != null) {
            // sendData takes the length before the buffer, the reverse of this method's own order.
            serialConnection.sendData(iBufSize, pucBuf);
        }
    }

    public void setCorsDataListener(CorsDataListener corsDataListener) {
        this.corsDataListener = corsDataListener;
    }


    @Override
    public void onConnectCallBack(boolean isOpenSuccess) {
        // A successful open raises no event; only a failure is reported.
        if (!isOpenSuccess) {
            if (xposListener != null) {
                xposListener.onEvent(XposEvent.SERIAL_PORT_OPEN_ERROR, "serial port open error !");
            }
        }
    }

    @Override
    public void onDisConnectCallBack() {
        if (xposListener != null) {
            xposListener.onEvent(XposEvent.SERIAL_PORT_DISCONNECT, "serial port disconnect !");
        }
    }

    @Override
    public void onReceiverDataCallBack(int iBufSize, byte[] pucBuf) {
        // Counted before the size test, under the lock, because the watchdog may be reading and
        // resetting the counter at the same time.
        synchronized (receivedBytesLock) {
            receivedBytes += iBufSize;
        }
        // Zero-length reads are counted as nothing and are not forwarded to the solver or the CORS
        // listener.
        if (iBufSize > 0) {
            if (solutionManager != null) {
                solutionManager.inputCORS(pucBuf, iBufSize);
            }
            if (corsDataListener != null) {
                corsDataListener.onCorsDataListener(pucBuf, iBufSize);
            }
        }
    }

    @Override
    public void onReceiverGnssCallBack(int iBufSize, byte[] pucBuf) {
        // The solver gets the data first, then the raw listener, then the subclass hook, so
        // onReceiveGNSSData always runs after the solver has had the same buffer.
        if (solutionManager != null) {
            solutionManager.inputGNSS(pucBuf, iBufSize);
        }
        if (this.originalDataListener != null) {
            this.originalDataListener.onOriginalMessage(pucBuf, iBufSize);
        }
        onReceiveGNSSData(iBufSize, pucBuf);
    }

    /**
     * GNSS原始数据回调
     *
     * @param iBufSize GNSS数据大小
     * @param pucBuf   GNSS数据
     */
    public abstract void onReceiveGNSSData(int iBufSize, byte[] pucBuf);

    @Override
    public void onConnectStatusCallBack(NetworkState networkState) {
        switch (networkState) {
            // Failure and server disconnect go to retryConnect; logon success sends the NTRIP
            // request; the other states only raise an event.
            case NETWORK_STATE_CONNECT_SUCCEED:
                if (xposListener != null) {
                    xposListener.onEvent(XposEvent.TCP_CONNECT_SUCCESS, "sever connect success");
                }
                break;
            case NETWORK_STATE_CONNECT_FAILED:
            case NETWORK_STATE_SERVER_DISCONNECT:
                Logger.d(networkState.name() + networkState.toString());
                retryConnect();
                break;
            case NETWORK_STATE_LOGON_SUCCEED:
                // The header is built twice, once to log it and once to send it; both copies come
                // from the same parameters.
                Logger.d(buildRequestHeader());
                ntripConnection.sendString(buildRequestHeader());
                retryCount = 5;
                break;
            // A logon failure raises an event and does not retry, so the retry budget stays as it
            // is.
            case NETWORK_STATE_LOGON_FAILED:
                if (xposListener != null) {
                    xposListener.onEvent(XposEvent.TCP_CONNECT_FAILURE, "HTTP/1.1 401 Unauthorized");
                }
                break;
            case NETWORK_STATE_DISCONNECT_SUCCEED:
                if (xposListener != null) {
                    xposListener.onEvent(XposEvent.TCP_DISCONNECT, " tcp disconnect");
                }
                break;
            case NETWORK_STATE_MOUNT_POINT_ERROR:
                if (xposListener != null) {
                    xposListener.onEvent(XposEvent.TCP_MOUNT_POINT_ERROR, "mountPoint error");
                }
                break;
        }
    }

    public abstract boolean userStop();

    /**
     * Checked before any retry so that a disconnect caused by stop does not reconnect. With
     * retryCount at 5, five failures in a row each trigger a reconnect (5 down to 0); the sixth
     * raises TCP_CONNECT_FAILURE instead, until a logon success resets the count.
     */
    public final void retryConnect() {
        if (userStop()) {
            Logger.d("tcp stop by user");
            return;
        }
        if (retryCount > 0) {
            retryCount--;
            //重连
            if (ntripConnection != null) {
                this.ntripConnection.reConnect();
            }
        } else {
            if (xposListener != null) {
                xposListener.onEvent(XposEvent.TCP_CONNECT_FAILURE, "sever connect failure");
            }
        }
    }

    @Override
    public void receiveNmeaData(String nmeaData) {
        onReceiveNMEAData(nmeaData);
    }

    public abstract void onReceiveNMEAData(String nmeaData);

    /**
     * Builds an NTRIP version 1 request: for mount point "M" it sends "GET /M HTTP/1.0", then
     * User-Agent, Accept, Connection and a Basic Authorization line holding Base64 of
     * "user:password". Needs setNtripParameter first, because ntripParameter is read without a
     * null check.
     */
    public final String buildRequestHeader() {
        StringBuilder header = new StringBuilder();
        String username;
        String password;
        String usernameAndPassword;
        String encodedAuthorization = null;
        username = ntripParameter.getUserName();
        password = ntripParameter.getPassword();
        usernameAndPassword = username + ":" + password;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            // NO_WRAP keeps the encoded credentials on one line, so no line break lands inside the
            // Authorization header.
            encodedAuthorization = Base64.encodeToString(
                    usernameAndPassword.getBytes(), Base64.NO_WRAP);
        }
        header.append("GET /").append(ntripParameter.getMountPoint())
                .append(" HTTP/1.0\r\n");
        header.append("User-Agent: NTRIP GNSSInternetRadio/1.4.11\r\n");
        header.append("Accept: */*\r\n");
        header.append("Connection: close\r\n");
        header.append("Authorization: Basic ").append(encodedAuthorization);
        // The empty line ends the header block, which the caster needs before it answers.
        header.append("\r\n\r\n");
        return header.toString();
    }

    /**
     * 设置是否打日志
     *
     * @param debugEn boolean
     */
    public void setDebug(boolean debugEn) {
        // Only sets the flag: PvtSolver creates its recorders in Init, so this must be called
        // before start for files to be written.
        solutionManager.setWriteDebug(debugEn);
    }


    /**
     * Any running watchdog is told to stop before a new one starts, so at most one keeps checking;
     * the old thread only leaves its loop after its current sleep.
     */
    public void startCheck() {
        if (this.parameterSet) {
            if (this.checkThread != null) {
                this.checkThread.stopSelf();
            }
            this.checkThread = new ReconnectThread();
            this.checkThread.start();
        }
    }

    public void stopCheck() {
        if (this.checkThread != null) {
            this.checkThread.stopSelf();
            this.checkThread = null;
        }
    }

    /**
     * Watchdog that reconnects the socket when no correction bytes arrived during a ten-second
     * period.
     */
    public class ReconnectThread extends Thread {

        public volatile boolean running = true;
        public int lastReceivedBytes = 0;

        @Override
        public void run() {
            super.run();
            try {
                // A five-second grace period lets the first connection and logon finish before the
                // first check.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            while (running) {
                boolean alive;
                synchronized (receivedBytesLock) {
                    // The counter is reset to zero and the baseline follows it, so at the next
                    // check any byte received counts as alive. Example: 1200 bytes arrive, so the
                    // check resets to 0; if nothing arrives in the next 10 s, the count stays 0
                    // and the socket reconnects.
                    alive = BaseNtripClient.this.receivedBytes > lastReceivedBytes;
                    if (alive) {
                        BaseNtripClient.this.receivedBytes = 0;
                        lastReceivedBytes = BaseNtripClient.this.receivedBytes;
                    }
                }
                if (!alive) {
                    // This reconnect does not use retryCount or userStop; only stopSelf or
                    // stopCheck ends it.
                    if (ntripConnection != null) {
                        ntripConnection.reConnect();
                    }
                }
                try {
                    // Ten seconds between checks; the thread is never interrupted, so a stop takes
                    // effect only after this sleep.
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public void stopSelf() {
            // Only clears the volatile flag, which the loop reads on its next pass.
            running = false;
        }
    }
}
