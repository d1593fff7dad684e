/*
 * Retained fragment that holds an AlarmManager and a PendingIntent and cancels that alarm when the
 * fragment is destroyed. The cancel only happens while the scheduled flag is set and both handles
 * are present.
 */
package com.garnovex.autocollect;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.PendingIntent;
import android.os.Bundle;

/**
 * 保留型 Fragment：销毁时取消已安排的闹钟
 */
    public class AlarmFragment extends Fragment {
        private AlarmManager alarmManager;
        private PendingIntent alarmIntent;
        private boolean scheduled = false;

        /**
         * Clears the scheduled flag after cancelling, so a second call, such as the one from
         * onDestroy, does nothing.
         */
        public void cancelAlarm() {
            if (scheduled && alarmManager != null && alarmIntent != null) {
                alarmManager.cancel(alarmIntent);
                scheduled = false;
            }
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            ensureAttached(activity);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A retained instance survives activity recreation, so onDestroy, and with it the
            // cancel, runs only when the host really goes away.
            setRetainInstance(true);
        }

        @Override
        public void onDestroy() {
            cancelAlarm();
            super.onDestroy();
        }

        public void ensureAttached(Activity activity) {
            if (!scheduled && activity == null) return;
        }
    }
