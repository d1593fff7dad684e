/*
 * Opens an RFCOMM link to one Bluetooth device chosen by a "name|address" string and moves raw
 * bytes over it. SetSelectedDevice stores the name and address, and Connect builds and connects
 * the socket on a new thread, then reports the outcome through the ConnectListener. After that, a
 * ReadThread passes every received chunk to the TopDataIOListener. SendData writes straight to the
 * socket's output stream, and DisConnect closes everything. The static lock is held by the
 * connecting thread and by each reader for its whole life, so a running reader in any instance
 * blocks later Connect threads until it ends.
 */
package com.garnovex.topdevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BlueToothTopIO extends TopDataIOInterface {
    /**
     * Static, so it is shared by every instance of this class rather than one per link.
     */
    private static final Object mLock = new Object();
    private BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
    private BluetoothSocket mTransferSocket = null;

    String mstrName = "";
    String mstrAddress = "";
    ReadThread mReadThread = null;
    /**
     * Volatile because DisConnect sets it on the caller's thread while the connecting thread reads
     * it after opening the streams.
     */
    private volatile boolean mbDisConnectRequested = false;
    InputStream mInputStream = null;
    OutputStream mOutputStream = null;

    ConnectListener mConnectListener = null;
    TopDataIOListener mIOListener = null;

    @Override
    public TopDataIOFactory.DataLinkerType GetDataLinkerType() {
        return TopDataIOFactory.DataLinkerType.BLUETOOTH;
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
        // An empty address means nothing is selected; otherwise this returns the same
        // "name|address" form that SetSelectedDevice parses.
        if(mstrAddress.length() == 0) {
            return null;
        }
        return String.format("%s|%s", mstrName, mstrAddress);
    }

    @Override
    public boolean SetSelectedDevice(int nItem) {
        return false;
    }

    @Override
    public boolean SetSelectedDevice(String strName) {
        // split drops trailing empty parts, so "A|B" gives name A and address B. "A|" yields one
        // part and "A|B|C" yields three, and both are rejected, leaving the old selection
        // untouched.
        String []strSplit = strName.split("\\|");

        if(strSplit.length == 2) {
            mstrName = strSplit[0];
            mstrAddress = strSplit[1];
            return true;
        }
        return false;
    }

    @Override
    public void Connect() {
        // Cleared before anything else so that a DisConnect from an earlier link does not cancel
        // this one; with no device selected the method returns without any callback.
        mbDisConnectRequested = false;
        if(mstrAddress.length() == 0) {
            return;
        }

        final BluetoothDevice device = mBtAdapter.getRemoteDevice(mstrAddress);
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mLock) {
                    try {
                        try {
                            // If socket creation throws, the field stays null, which falls through
                            // to the else branch and reports failure.
                            mTransferSocket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                        } catch (IOException e) {
                            mTransferSocket = null;
                        }
                        if (mTransferSocket != null) {
                            // The start time is kept so that a quick failure can be stretched out
                            // below.
                            long lStart = System.currentTimeMillis();
                            try {
                                mTransferSocket.connect();
                            } catch (IOException connectException) {
                                try {
                                    mTransferSocket.close();
                                } catch (IOException closeException) {
                                    closeException.printStackTrace();
                                }
                                mTransferSocket = null;

                                try {
                                    long lSpan = System.currentTimeMillis() - lStart;
                                    // A failure under 6000 ms is padded to about 7000 ms from the
                                    // start; for example, failing after 2000 ms sleeps 5000 ms.
                                    // Failures after 6000 ms are reported at once.
                                    if (lSpan < 6000) {
                                        Thread.sleep(7000 - lSpan);
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (mTransferSocket == null) {
                                if (mConnectListener != null)
                                    mConnectListener.OnConnectStatusCallBack(false);

                                return;
                            }

                            try {
                                mInputStream = mTransferSocket.getInputStream();
                                mOutputStream = mTransferSocket.getOutputStream();

                                // The reader starts here but needs the same lock, so it waits
                                // until this thread leaves the synchronized block.
                                mReadThread = new ReadThread();
                                mReadThread.start();

                                // DisConnect was called while connecting; close what was just opened.
                                if (mbDisConnectRequested) {
                                    // DisConnect has already cleared the ConnectListener, so this
                                    // path reports nothing to anyone.
                                    DisConnect();
                                    return;
                                }

                                if (mConnectListener != null)
                                    mConnectListener.OnConnectStatusCallBack(true);

                            } catch (IOException e) {
                                try {
                                    if (mTransferSocket != null)
                                        mTransferSocket.close();
                                } catch (IOException closeException) {
                                    closeException.printStackTrace();
                                }
                                mTransferSocket = null;
                                e.printStackTrace();

                                if (mConnectListener != null)
                                    mConnectListener.OnConnectStatusCallBack(false);

                            }
                        } else {
                            if (mConnectListener != null)
                                mConnectListener.OnConnectStatusCallBack(false);
                        }

                    } catch (Exception e) {
                        // Also reached when a listener callback throws, so a success callback that
                        // throws is followed by a failure callback.
                        if (mConnectListener != null)
                            mConnectListener.OnConnectStatusCallBack(false);
                    }

                }
            }
        }).start();

    }

    @Override
    public void DisConnect() {
        // The listener is dropped first so that a requested disconnect triggers neither the
        // reader's disconnect callback nor the connecting thread's status callback.
        mConnectListener = null;
        mbDisConnectRequested = true;
        if (mReadThread != null) {
            // interrupt alone does not wake a blocked Bluetooth read. Closing the socket below
            // makes read throw, and the reader then exits through its IOException branch.
            mReadThread.interrupt();
            mReadThread = null;
        }

        if (mTransferSocket != null) {
            try {
                // If any close throws, the lines after it are skipped and the fields keep their
                // old values.
                mTransferSocket.close();

                if (mInputStream != null)
                    mInputStream.close();

                if (mOutputStream != null)
                    mOutputStream.close();

                mInputStream = null;
                mOutputStream = null;

                mTransferSocket = null;

            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception ex) {

            }
        }
    }

    @Override
    public boolean SendData(int nDataLength, byte[] pData) {
        // Returns false before Connect has produced streams or after DisConnect. Otherwise it
        // writes the first nDataLength bytes of pData and reports only whether write threw.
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
     * Holds the static lock while reading, so it starts only after the connecting thread releases
     * it.
     */
    class ReadThread extends Thread {
        @Override
        public void run() {
            // One 1024-byte buffer is reused for every read, so the IO listener must use or copy
            // the bytes before returning.
            byte [] pData = new byte[1024];

            synchronized (mLock) {
                while (!isInterrupted()) {
                    try {
                        if (mInputStream != null) {
                            int nLen = mInputStream.read(pData);
                            // read returns -1 at end of stream; that, like an IOException, is
                            // treated as the remote side dropping the link.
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
