/*
 * Keeps one TCP client socket open to a configured host and port, and reports every state change
 * and every received chunk to a single registered SocketConnectListener. Callers set the address
 * and the listener first, then call Connect, which blocks for up to 10 seconds and should run off
 * the UI thread. On success, Connect starts a reader thread running runReceive, which loops until
 * end of stream or an I/O error. SendString writes on a TaskExecutor thread. mLastNetworkState is
 * written by the connecting thread, the reader thread and the send tasks, and getLastNetworkState
 * returns whichever wrote last.
 */
package com.garnovex.network;

import net.lanvotro.NetworkState;
import android.util.Log;

import app.util.TaskExecutor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

public class CloudRtkSocketClientManage {
    private String mstrIP = "";
    private int mnPort = 0;
    private Socket msocketClient = null;
    private InputStream mInputStream;
    private OutputStream mOutputStream;

    NetworkState mLastNetworkState = NetworkState.NETWORK_STATE_NULL;

    SocketConnectListener mConnectListener = null;

    public void setNetworkParameter(String strIP, int port) {
        mstrIP = strIP;
        mnPort = port;
    }

    public void RegSocketConnectListener(SocketConnectListener listener) {
        mConnectListener = listener;
    }

    /**
     * Every failure ends in CONNECT_FAILED, and the listener, if registered, always gets the final
     * state before the reader starts.
     */
    public void Connect() {
        mLastNetworkState = NetworkState.NETWORK_STATE_CONNECT_ING;
        try {
            // Closing the previous socket makes that socket's reader thread fail its read and
            // stop. Because its socket is then closed, that reader reports nothing.
            if (msocketClient != null && !msocketClient.isClosed())
                msocketClient.close();
            msocketClient = new Socket();
            SocketAddress socketAddress = new InetSocketAddress(mstrIP, mnPort);
            int timeoutMS = 10000;
            msocketClient.connect(socketAddress, timeoutMS);
            // The streams are assigned before the listener is told of success, because the
            // listener may send a request from inside that callback.
            mInputStream = msocketClient.getInputStream();
            mOutputStream = msocketClient.getOutputStream();
            mLastNetworkState = NetworkState.NETWORK_STATE_CONNECT_SUCCEED;
        } catch (UnknownHostException e) {
            mLastNetworkState = NetworkState.NETWORK_STATE_CONNECT_FAILED;
            e.printStackTrace();
        } catch (IOException e) {
            mLastNetworkState = NetworkState.NETWORK_STATE_CONNECT_FAILED;
            e.printStackTrace();
        } catch (Exception e) {
            mLastNetworkState = NetworkState.NETWORK_STATE_CONNECT_FAILED;
            e.printStackTrace();
        }

        if (mConnectListener != null)
            mConnectListener.OnConnectStatusCallBack(mLastNetworkState);

        // Socket.isConnected stays true after a close once the socket has ever connected, so this
        // checks only that the connect call succeeded.
        if (true == msocketClient.isConnected()) {
            Thread thread = new Thread(runReceive);
            thread.start();
        }
    }

    /**
     * A socket counts as connected until it is closed, either by Close or by the reader when the
     * server closes.
     */
    public boolean IsConnected() {
        if (msocketClient != null)
            return !msocketClient.isClosed();
        return false;
    }

    public void Close() {
        if (msocketClient != null && !msocketClient.isClosed()) {
            try {
                // Closing the socket first makes a read blocked in the reader thread throw. The
                // socket is then already closed, so the reader's catch sends no NULL status, and
                // the listener sees only DISCONNECT_SUCCEED.
                msocketClient.close();

                if (mInputStream != null) {
                    mInputStream.close();
                    mInputStream = null;
                }

                if (mOutputStream != null) {
                    mOutputStream.close();
                    mOutputStream = null;
                }

                mLastNetworkState = NetworkState.NETWORK_STATE_DISCONNECT_SUCCEED;
                mConnectListener.OnConnectStatusCallBack(mLastNetworkState);
                Thread.interrupted();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing if Connect was never called. On success it reports TXD; if the socket is closed
     * or the write throws, it reports NULL.
     */
    public void SendString(final String strCommand) {
        if (msocketClient != null) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!msocketClient.isClosed()) {
                            // Encodes with the platform default charset.
                            byte[] data = strCommand.getBytes();
                            mOutputStream.write(data);
                            mOutputStream.flush();
                            mLastNetworkState = NetworkState.NETWORK_STATE_TXD;
                            mConnectListener.OnConnectStatusCallBack(mLastNetworkState);
                        } else {
                            mLastNetworkState = NetworkState.NETWORK_STATE_NULL;
                            mConnectListener.OnConnectStatusCallBack(mLastNetworkState);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mLastNetworkState = NetworkState.NETWORK_STATE_NULL;
                        mConnectListener.OnConnectStatusCallBack(mLastNetworkState);
                        Log.i("test", e.toString());
                    }
                }
            });
        }
    }

    public NetworkState getLastNetworkState() {
        return mLastNetworkState;
    }

    Runnable runReceive = new Runnable() {
        public void run() {
            // The socket and stream are captured once, so a later Connect that replaces the fields
            // cannot redirect this loop.
            final Socket socket = msocketClient;
            final InputStream inputStream = mInputStream;
            // As noted above, this condition stays true after a close, so the loop ends only
            // through one of the break statements.
            while (true == socket.isConnected()) {
                try {
                    // A fresh buffer is used on each pass because the array itself is handed to
                    // OnReceiverCallBack, and the listener may keep it.
                    byte[] bReceive = new byte[1024];
                    int nLength = 0;
                    if (inputStream != null)
                        nLength = inputStream.read(bReceive);
                    // read returns -1 when the server closes the connection, which sends control
                    // to the disconnect branch.
                    if (nLength > 0) {
                        mLastNetworkState = NetworkState.NETWORK_STATE_RXD;
                        mConnectListener.OnConnectStatusCallBack(mLastNetworkState);
                        mConnectListener.OnReceiverCallBack(nLength, bReceive);

                    } else {
                        // nLength stays 0 when Close() had already cleared the stream before this
                        // reader started. In that case this check skips a second disconnect report
                        // and just ends the loop.
                        if (socket.isClosed() == false) {
                            socket.close();
                            if (mInputStream != null) {
                                mInputStream.close();
                                mInputStream = null;
                            }
                            if (mOutputStream != null) {
                                mOutputStream.close();
                                mOutputStream = null;
                            }
                            mLastNetworkState = NetworkState.NETWORK_STATE_SERVER_DISCONNECT;
                            mConnectListener.OnConnectStatusCallBack(mLastNetworkState);
                        }
                        break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // This is usually reached when Close has shut the socket, and in that case no
                    // NULL status is sent.
                    if (!socket.isClosed()) {
                        mLastNetworkState = NetworkState.NETWORK_STATE_NULL;
                        mConnectListener.OnConnectStatusCallBack(mLastNetworkState);
                    }
                    Log.i("test", e.toString());
                    break;
                }
            }
        }
    };
}
