package com.garnovex.could;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Uploads the current position to the cloud every 30 s while it runs (CloudService's sync). The
 * cloud settings switch starts and stops it; the main screen stops it when it goes.
 */
public class SouthUploaLocationService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CloudService.getInstance(getApplicationContext()).startSync();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        CloudService.getInstance(null).stopSync();
        super.onDestroy();
    }
}
