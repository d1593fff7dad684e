/*
 * Keeps the board serial link open as an Android service: onStartCommand opens the SerialManager
 * singleton on its fixed port and speed, a bound client can make the manager report its state
 * again through the binder, and onDestroy closes it.
 */
package com.garnovex.serial;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/** Holds the backward-difference serial link open while the survey app runs in the background. */
public class SerialManageService extends Service {

    public class SerialBinder extends Binder {
        public void refreshState() {
            SerialManager.getInstance().refreshState();
        }
    }

    private final SerialBinder binder = new SerialBinder();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SerialManager.getInstance().open(SerialManager.DEVICE, SerialManager.BAUDRATE);
        // The system does not restart the service after killing it, so the link stays closed until
        // something starts the service again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // With a null context, close skips its own stopService call, since this service is already
        // being destroyed.
        SerialManager.getInstance().close(null);
        super.onDestroy();
    }
}
