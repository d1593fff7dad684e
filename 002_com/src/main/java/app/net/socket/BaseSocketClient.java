/*
 * Abstract socket client that holds the connection target, the current NetworkState and a single
 * DataListener, leaving connecting, disconnecting and sending to subclasses. It also keeps a
 * position-report string that subclasses may resend; setting that string also sends it once
 * straight away.
 */
package app.net.socket;

import app.util.TaskExecutor;
import device.callback.DataListener;
import net.lanvotro.NetworkState;

/**
 * Socket 客户端基类
 */
public abstract class BaseSocketClient {
    public int port = 0;
    public String host;
    public String sendStringGGA = null;    //定位上报string
    public NetworkState networkState = NetworkState.NETWORK_STATE_NULL;
    public DataListener connectListener = null;

    public abstract void connect();

    public abstract void disConnect();

    public abstract boolean sendString(String mString);

    public abstract boolean sendByte(byte[] bytes);

    public abstract boolean isConnected();

    public void reConnect(){
        // Runs on the shared TaskExecutor, so the caller is not blocked by the one-second pause
        // between disConnect and connect.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                BaseSocketClient.this.disConnect();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                BaseSocketClient.this.connect();
            }
        });
    }

    public void regSocketConnectListener(DataListener listener) {
        connectListener = listener;
    }

    public void setNetworkParameter(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getSendStringGGA() {
        return sendStringGGA;
    }

    public void setSendStringGGA(String sendStringGGA) {
        this.sendStringGGA = sendStringGGA;
        // A non-null value is pushed through sendString at once; null only clears the stored
        // string.
        if (this.sendStringGGA != null)
            sendString(sendStringGGA);
    }
}
