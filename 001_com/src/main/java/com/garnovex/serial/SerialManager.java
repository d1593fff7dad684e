package com.garnovex.serial;

import android.content.Context;
import android.content.Intent;
import android.serialport.SerialPort;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The serial link of the backward-difference (static) recording: the receiver's board port is
 * opened by SerialManageService, and every byte it sends is appended to the record file that
 * saveFile starts (one header line with antenna height, point name and machine id, then the raw
 * data). The listener hears each change of the link's state.
 */
public class SerialManager {

    public interface SerialStateListener {
        void onStateChanged(boolean serialReady);
    }

    /** The board's serial port and line speed. */
    public static final String DEVICE = "/dev/ttyS1";
    public static final int BAUDRATE = 115200;

    private static SerialManager instance;
    private SerialStateListener listener;
    private SerialPort port;
    private FileOutputStream record;

    public static synchronized SerialManager getInstance() {
        if (instance == null) {
            instance = new SerialManager();
        }
        return instance;
    }

    public void setStateListener(SerialStateListener listener) {
        this.listener = listener;
    }

    public synchronized boolean isConnected() {
        return port != null;
    }

    /** Opens the port and starts copying what it sends into the record file; false when there is no such port. */
    public boolean open(String device, int baudrate) {
        synchronized (this) {
            if (port == null) {
                try {
                    port = new SerialPort(device, baudrate, 0);
                } catch (IOException | SecurityException e) {
                    port = null;
                }
                if (port != null) {
                    final InputStream in = port.getInputStream();
                    final SerialPort opened = port;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            byte[] buffer = new byte[1024];
                            try {
                                int n;
                                while ((n = in.read(buffer)) > 0) {
                                    write(buffer, n);
                                }
                            } catch (IOException ignored) {
                            }
                            synchronized (SerialManager.this) {
                                if (port != opened) {
                                    return;
                                }
                                port.close();
                                port = null;
                            }
                            refreshState();
                        }
                    }, "SerialManager").start();
                }
            }
        }
        refreshState();
        return isConnected();
    }

    private synchronized void write(byte[] data, int len) throws IOException {
        if (record != null) {
            record.write(data, 0, len);
        }
    }

    /** Starts a new record file in folder, named after the point and the time; false when it can't be created. */
    public synchronized boolean saveFile(String folder, String antennaHigh, String pointName, String machineId) {
        closeRecord();
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date());
        try {
            record = new FileOutputStream(folder + "/" + pointName + "_" + time + ".dat");
            record.write(String.format(Locale.ENGLISH, "#HIGH=%s,NAME=%s,ID=%s\r\n", antennaHigh, pointName, machineId).getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            closeRecord();
            return false;
        }
    }

    private void closeRecord() {
        if (record != null) {
            try {
                record.close();
            } catch (IOException ignored) {
            }
            record = null;
        }
    }

    /** Closes the port and the record file and stops the service. */
    public void close(Context context) {
        synchronized (this) {
            if (port != null) {
                port.close();
                port = null;
            }
            closeRecord();
        }
        if (context != null) {
            context.stopService(new Intent(context.getApplicationContext(), SerialManageService.class));
        }
        refreshState();
    }

    /** Tells the listener the current state. */
    public void refreshState() {
        SerialStateListener l = listener;
        if (l != null) {
            l.onStateChanged(isConnected());
        }
    }
}
