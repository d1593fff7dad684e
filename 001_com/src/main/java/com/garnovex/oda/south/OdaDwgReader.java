/*
 * Reads a DWG file away from the main thread through the native wrapper and reports the outcome to
 * a listener on the main thread. The background step runs init, open, read, close and finit in
 * sequence and passes on only the list that read returns. onCompleted always fires first, then
 * onFailure for a null or empty list or onSuccess otherwise.
 */
package com.garnovex.oda.south;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import com.garnovex.liboda.OdaDataBean;
import com.garnovex.liboda.TeighaDWGJni;

import java.util.List;

public class OdaDwgReader {
    /**
     * Off by default; logd prints only after setShowLog(true).
     */
    private boolean isShowLog = false;

    private void logd(String tag, String text) {
        if(isShowLog) {
            Log.d(tag, text);
        }
    }

    public void setShowLog(boolean showLog) {
        isShowLog = showLog;
    }

    @SuppressLint("StaticFieldLeak")
    public void read(final String filePath, final OnOdaReadListener listener) {
        AsyncTask<Void, Void, List<OdaDataBean>> task = new AsyncTask<Void, Void, List<OdaDataBean>>() {
            @Override
            protected List<OdaDataBean> doInBackground(Void... voids) {
                TeighaDWGJni.init();
                TeighaDWGJni.open(filePath);
                List<OdaDataBean> dataBeanList = TeighaDWGJni.read();
                TeighaDWGJni.close();
                TeighaDWGJni.finit();

                return dataBeanList;
            }

            @Override
            protected void onPostExecute(List<OdaDataBean> odaDataBeans) {
                // An empty list is handled like null, so a file that opens but yields no entities
                // is still reported as "Open file error!".
                if((null == odaDataBeans) || (0 == odaDataBeans.size())) {
                    listener.onCompleted();

                    listener.onFailure("Open file error!");

                    return;
                }

                listener.onCompleted();
                listener.onSuccess(odaDataBeans);
            }
        };

        task.execute();
    }
}
