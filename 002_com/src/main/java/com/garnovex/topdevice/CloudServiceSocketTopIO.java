/*
 * Opens a TCP connection to a cloud endpoint and moves raw bytes over it; the host and port are
 * read from ProgramConfigWrapper on each Connect. Connect does the blocking connect on a new
 * thread and reports through the ConnectListener, then a ReadThread hands each received chunk to
 * the TopDataIOListener. SendData writes to the socket, and DisConnect closes it. Device selection
 * is nominal: the name setter accepts anything and the getter returns the configured address. The
 * static lock serialises connecting threads and readers across all instances.
 */
package com.garnovex.topdevice;

import com.garnovex.southgnssserver.ProgramConfigWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class CloudServiceSocketTopIO extends TopDataIOInterface {
    private static final Object mLock = new Object();
    static Map<String, String> mDevices = new HashMap<String, String>();

    /**
     * Only a starting value; Connect overwrites it from configuration before use.
     */
    int mnPort = 65432;
    String mstrAddressIP = "";

    Socket msocketClient = null;
	private InputStream mInputStream = null;
    private OutputStream mOutputStream = null;

    ReadThread mReadThread = null;
    private volatile boolean mbDisConnectRequested = false;

    ConnectListener mConnectListener = null;
    TopDataIOListener mIOListener = null;

    /**
     * Package-private, so only code in this package can create it.
     */
    CloudServiceSocketTopIO() {
    }

    @Override
    public TopDataIOFactory.DataLinkerType GetDataLinkerType() {
        return TopDataIOFactory.DataLinkerType.CLOUD;
    }

    @Override
    public void RegConnectListener(ConnectListener listener) {
        mConnectListener = listener;
    }

    @Override
    public void RegIOListener(TopDataIOListener listener) {
        mIOListener = listener;
    }

    @Override
    public void UnRegIOListener() {
        mIOListener = null;
    }

    @Override
    public String[] GetAvailableDevices() {
        return null;
    }

    @Override
    public int GetSelectedDeviceItem() {
        return -1;
    }

    @Override
    public String GetSelectedDeviceName() {
        return mstrAddressIP;
    }

    @Override
    public boolean SetSelectedDevice(int nItem) {
        return false;
    }

    @Override
    public boolean SetSelectedDevice(String strName) {
        // The name is ignored, because the target always comes from configuration in Connect.
        return true;
    }

    @Override
    public void Connect() {
        mbDisConnectRequested = false;
        mstrAddressIP = ProgramConfigWrapper.GetInstance(null).getCloudIP();
        mnPort = ProgramConfigWrapper.GetInstance(null).getCloudPort();
        // With no cloud address configured, the method returns silently and makes no callback.
        if(mstrAddressIP == null) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mLock) {
                    try
                    {
                        msocketClient = new Socket();
                        // The connection attempt gives up after 10000 ms; the reader's timeout
                        // handling depends on the 200 ms read timeout set next.
                        msocketClient.connect(new InetSocketAddress(mstrAddressIP, mnPort),10000);
                        msocketClient.setSoTimeout(200);
                    }
                    catch (UnknownHostException ex)
                    {
                        ex.printStackTrace();

                        if (mConnectListener != null)
                            mConnectListener.OnConnectStatusCallBack(false);
                        return;
                    }
                    catch (IOException ex)
                    {
                        ex.printStackTrace();

                        if (mConnectListener != null)
                            mConnectListener.OnConnectStatusCallBack(false);
                        return;
                    }

                    try {
                        mInputStream = msocketClient.getInputStream();
                        mOutputStream = msocketClient.getOutputStream();

                        mReadThread = new ReadThread();
                        mReadThread.start();
                    } catch (IOException e) {
                        try {
                            msocketClient.close();
                        } catch (IOException closeException) {
                            closeException.printStackTrace();
                        }
                        msocketClient = null;
                        e.printStackTrace();

                        if (mConnectListener != null)
                            mConnectListener.OnConnectStatusCallBack(false);
                        return;
                    }

                    // DisConnect was called while connecting; close what was just opened.
                    if (mbDisConnectRequested) {
                        // DisConnect has already cleared the ConnectListener, so this early exit
                        // reports nothing.
                        DisConnect();
                        return;
                    }

                    if (mConnectListener != null)
                        mConnectListener.OnConnectStatusCallBack(true);

                }
            }
        }).start();
    }

    @Override
    public void DisConnect() {
        // The listener is cleared first so that a requested disconnect triggers neither the
        // reader's disconnect callback nor any pending connect callback.
        mConnectListener = null;
        mbDisConnectRequested = true;
        if (mReadThread != null) {
            // The reader sees this interrupt at its next 200 ms timeout. Closing the socket below
            // can also end a blocked read with an exception.
            mReadThread.interrupt();
            mReadThread = null;
        }

        try {
            if (msocketClient != null) {

                // If any close throws, the nulling below is skipped and the fields keep their
                // values.
                msocketClient.close();

                if (mInputStream != null)
                    mInputStream.close();

                if (mOutputStream != null)
                    mOutputStream.close();

                msocketClient = null;
                mOutputStream = null;
                mInputStream = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean SendData(int nDataLength, byte[] pData) {
        // Returns false when there is no socket yet or after DisConnect. Otherwise it writes the
        // first nDataLength bytes and reports whether write threw.
        if(mOutputStream == null) {
            return false;
        }

        try {
            mOutputStream.write(pData, 0, nDataLength);
        } catch (IOException e) {
            e.printStackTrace();

            return false;
        }

        return true;
    }

    /**
     * Holds the static lock for its whole life, so it runs only after the connecting thread leaves
     * its synchronized block, and it blocks later connects until it stops.
     */
    class ReadThread extends Thread {
        @Override
        public void run() {
            // The buffer is reused for each read, so the IO listener must consume or copy the
            // bytes before returning.
            byte [] pData = new byte[1024];

            synchronized (mLock) {
                while (!isInterrupted()) {
                    try {
                        if (mInputStream != null) {
                            int nLen;
                            try {
                                // read gives up after 200 ms (the socket's timeout) to look at
                                // the interrupt flag, so interrupt() from DisConnect ends the loop.
                                nLen = mInputStream.read(pData);
                            } catch (SocketTimeoutException e) {
                                continue;
                            }
                            // -1 means the server closed the stream; like an IOException, it is
                            // reported as a disconnect.
                            if(nLen <= 0 || nLen > pData.length) {
                                if (mConnectListener != null)
                                    mConnectListener.OnDisConnectCallBack();
                                break;
                            }

                            if(mIOListener != null) {
                                mIOListener.OnIOCallBack(nLen, pData);
                            }
                        } else {
                            break;
                        }
                    } catch (IOException e) {
                        if (mConnectListener != null)
                            mConnectListener.OnDisConnectCallBack();
                        break;
                    }
                }
            }
        }

    }
}
