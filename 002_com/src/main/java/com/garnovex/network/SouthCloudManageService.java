/*
 * Ties the shared cloud RTK client's lifetime to an unbound Android service: each start command
 * calls connect on the client and destruction closes it, while onBind returns null, so binding is
 * not supported.
 */
package com.garnovex.network;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SouthCloudManageService extends Service {

    public SouthCloudManageService()    {

    }
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)   {
        CloudRtkClientManage.getInstance(null).connect();
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public void onDestroy()     {
        CloudRtkClientManage.getInstance(null).close();
        super.onDestroy();
    }


}
