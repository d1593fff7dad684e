package com.garnovex.basiccommon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class LocationChangeInfoReceiver extends BroadcastReceiver {
    private Bundle lastLocationExtras;

    /**
     * Each com.garnovex.location broadcast replaces the stored extras; other actions leave them
     * unchanged.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        //得到当前行为的名称
        String action = intent.getAction();
        //判断接收到的广播消息
        if (action.equals("com.garnovex.location")) {
            //从Intent中获取额外数据
            lastLocationExtras = intent.getExtras();
        }
    }

}
