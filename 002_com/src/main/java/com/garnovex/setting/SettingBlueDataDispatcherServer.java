/*
 * Keeps one process-wide server that listens for Bluetooth RFCOMM connections and copies byte
 * buffers to the client that connected most recently. operateServer switches it on or off. Opening
 * checks for an adapter, enables it if needed and starts a listener thread that accepts
 * connections in a loop, each one replacing the previous socket and output stream.
 * onGPSDataDispather writes only while the open flag, the stream flag, the socket and the stream
 * are all set, so data that arrives before any client connects is dropped. Closing the server
 * socket throws an IOException out of the accept loop, which ends the listener thread.
 */
package com.garnovex.setting;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class SettingBlueDataDispatcherServer {

    private final Context mContext;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static  volatile SettingBlueDataDispatcherServer  singleton = null;
    private SettingBlueDataDispatcherServer(Context context){
        mContext = context;
    }

    /**
     * Only the context passed on the first call is kept; contexts passed on later calls are
     * ignored.
     */
    public static SettingBlueDataDispatcherServer getInstance(Context context){
        if(singleton == null){
            synchronized (SettingBlueDataDispatcherServer.class){
                if(singleton == null){
                    singleton = new SettingBlueDataDispatcherServer(context);
                }
            }
        }
        return singleton;
    }

    private BluetoothAdapter bluetoothAdapter = null;
    private BluetoothSocket bluetoothSocket = null;
    private BluetoothServerSocket bluetoothServerSocket = null;
    private OutputStream os = null;
    private boolean streamOpen = false;
    private boolean open = false;
    private Thread serverThread = null;

    public boolean isOpen () {
        return open;
    }

    public void setOpen(boolean isOpen) {
        this.open = isOpen;
    }

    /**
     * An unchanged state returns true at once. Opening returns whether open() succeeded; closing
     * always returns true.
     */
    public boolean operateServer(boolean isOpen){
        if(isOpen == this.open){
            return true;
        }
        // If open() fails, the flag is set back to false, so a later call with true tries to open
        // again.
        this.open = isOpen;
        if(this.open){
            this.open = this.open();
            return this.open;
        }
        return this.destory();
    }

    public void onGPSDataDispather(byte[] bytes, int length){
        // Writes the first length bytes of the buffer. A failed write is printed and the data is
        // lost, but the socket stays in place for the next call.
        if(open && streamOpen && bluetoothSocket  != null && os != null){
            try {
                os.write(bytes, 0, length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes the server socket first so that a blocked accept() throws and the listener loop ends,
     * then closes the stream and the client socket, and clears both flags.
     */
    private boolean destory(){
        try {
            if(bluetoothServerSocket != null){
                bluetoothServerSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(serverThread != null && !serverThread.isInterrupted()){
            serverThread.isInterrupted();
        }
        if(os != null){
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            if(bluetoothSocket != null){
                bluetoothSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        streamOpen = false;
        open = false;
        return true;
    }

    /**
     * Returns true once the thread has started, before the listening socket exists. A later
     * failure in the thread shows only as open turning false.
     */
    private boolean open(){
        boolean result = true;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter == null){
            return false;
        }
        if(!bluetoothAdapter.isEnabled()){
            result = bluetoothAdapter.enable();
            if(!result){
                return false;
            }
        }
        serverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                try {
                    // The service record is named after the app's package name and uses a fixed
                    // UUID.
                    bluetoothServerSocket  = defaultAdapter.listenUsingRfcommWithServiceRecord(mContext.getPackageName(),  UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                    while (true) {
                        BluetoothSocket accepted = bluetoothServerSocket.accept();
                        // A new connection replaces the old one. The previous socket is closed, so
                        // only one client receives data at a time.
                        if (bluetoothSocket != null) {
                            try {
                                bluetoothSocket.close();
                            } catch (IOException closeError) {
                                closeError.printStackTrace();
                            }
                        }
                        bluetoothSocket = accepted;
                        streamOpen = true;
                        os  = bluetoothSocket.getOutputStream();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Only the current listener thread clears the flags, so a thread left over
                    // from an earlier open that fails late does not mark a newer server as closed.
                    if (serverThread == Thread.currentThread()) {
                        streamOpen = false;
                        open = false;
                    }
                }
            }
        });
        serverThread.start();
        return true;
    }
}
