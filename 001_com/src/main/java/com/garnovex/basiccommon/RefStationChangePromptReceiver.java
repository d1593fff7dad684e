/*
 * On the reference-station broadcast action, builds a CustomAlertDialog2 with a tip title and a
 * change message from string resources and shows it at once; other actions are ignored.
 */
package com.garnovex.basiccommon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomAlertDialog2;

public class RefStationChangePromptReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        //得到当前行为的名称
        String action = intent.getAction();
        //判断接收到的广播消息
        if (action.equals("com.garnovex.refstation")) {
            CustomAlertDialog2.CustomAlertDialogBuilder builder = new CustomAlertDialog2.CustomAlertDialogBuilder(context);

            builder.setTitle(context.getString(R.string.global_tip)).setMessage(context.getString(R.string.RefStationChangePrompt));
            CustomAlertDialog2 dialog = builder.create();
            // A receiver's Context has no activity window, so the dialog is raised as a system
            // alert window, which on Android needs the SYSTEM_ALERT_WINDOW permission.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();
        }
    }
}
