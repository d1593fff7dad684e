/*
 * Uploads a user feedback report, made of text, contact details and attached files, as a multipart
 * request through the shared HTTP client. SendFeedBack2 marks a send as running, shows a progress
 * dialog, and enqueues the call. The callback turns the outcome into a message for mHandler, which
 * hides the dialog and tells the weakly held listener. SetContext lets a new screen take over the
 * dialog while a send is still in progress.
 */
package com.garnovex.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonObject;
import com.garnovex.net.HttpManager;
import com.garnovex.southgnssserver.ControlDataSourceGlobalUtil;
import com.garnovex.southgnssserver.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedBackManager {

    /**
     * Message codes handled by mHandler. The callbacks post SUCCESS and FAILED.
     */
    private final static int SEND_FEEDBACK = 1;
    private final static int SEND_FEEDBACK_SUCCESS = 2;
    private final static int SEND_FEEDBACK_FAILED = 3;

    // 正在发送反馈
    public ProgressDialog mShowRunningSendFeedBack;
    /**
     * True from the start of SendFeedBack2 until the callback finishes, and used to decide whether
     * a dialog should be shown.
     */
    public boolean mIsRunning = false;
    /**
     * Weak so that the manager does not keep a listener screen alive. The handler reads it without
     * a null check, so SetFeedBackListener must be called before a reply arrives.
     */
    private WeakReference<OnFeekBackManagerListener> mListenerReference;
    private Context mContext;

    private static FeedBackManager s_feedBackManager;

    private FeedBackManager() {
    }

    /**
     * Lazy creation with no synchronisation, so it is meant to be called from one thread.
     */
    public static FeedBackManager GetInstance() {
        if (s_feedBackManager == null)
            s_feedBackManager = new FeedBackManager();
        return s_feedBackManager;
    }

    // 设置一个监听器
    public void SetFeedBackListener(OnFeekBackManagerListener listener) {
        mListenerReference = new WeakReference<>(listener);
    }

    public boolean IsRunningSendFeedBack() {
        return mIsRunning;
    }

    public void SetContext(Context context) {
        // Dismisses the dialog tied to the old context, then re-creates one on the new context,
        // but only if a send is still running.
        if (mShowRunningSendFeedBack != null) {
            mShowRunningSendFeedBack.dismiss();
            mShowRunningSendFeedBack = null;
        }
        mContext = context;
        ShowRunningSendFeedBackDialog();
    }

    public void ShowRunningSendFeedBackDialog() {
        //非阻塞性显示
        if (!mIsRunning || this.mContext == null)
            return;
        if (this.mShowRunningSendFeedBack == null) {
            this.mShowRunningSendFeedBack = new ProgressDialog(this.mContext);
        }
        this.mShowRunningSendFeedBack.setMessage(this.mContext
                .getString(R.string.setting_item_feedback_submit_content));
        this.mShowRunningSendFeedBack.setCanceledOnTouchOutside(false);
        this.mShowRunningSendFeedBack.setIcon(R.drawable.app_logo);
        this.mShowRunningSendFeedBack.show();
    }

    // 隐藏正在上传
    public void HideRunningSendFeedBackDialog() {
        if (this.mShowRunningSendFeedBack != null) {
            this.mShowRunningSendFeedBack.dismiss();
        }
        // Nulled so that the next show builds a dialog on the current context.
        this.mShowRunningSendFeedBack = null;
    }

    public void SendFeedBack(ArrayList<String> fileList, String info, String contact) {
        SendFeedBack2(fileList, info, contact);
    }

    /**
     * The dialog is shown before the request is built, so it is visible while the files are read
     * into parts.
     */
    public void SendFeedBack2(ArrayList<String> fileList, String info, String contact) {
        // 显示对话框
        this.mIsRunning = true;
        ShowRunningSendFeedBackDialog();
        // 文件
        HashMap<String, RequestBody> map = filesToPartmap(fileList);
        // 应用标志
        RequestBody requestBodyAppName = RequestBody.create(MediaType.parse("multipart/form-data"), ControlDataSourceGlobalUtil.app_name);
        // 版本信息
        RequestBody requestBodyVersion = RequestBody.create(MediaType.parse("multipart/form-data"), ControlDataSourceGlobalUtil.app_version);
        // 字符信息
        RequestBody requestBodyContact = RequestBody.create(MediaType.parse("multipart/form-data"), contact);
        RequestBody requestBodyText = RequestBody.create(MediaType.parse("multipart/form-data"), info);
        // The four text parts and the file map are passed to the API call, and the result comes
        // back asynchronously through the callback below.
        HttpManager.getInstance(mContext).getServerAPI().submitAppFeedback(requestBodyAppName, requestBodyVersion, requestBodyText, requestBodyContact, map).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Any HTTP code other than 200 is reported as a failure without reading the body.
                if (response.code() != 200) {
                    mIsRunning = false;
                    mHandler.sendEmptyMessage(SEND_FEEDBACK_FAILED);
                    return;
                }
                try {
                    JsonObject responseObject = response.body();
                    int status = responseObject.get("status").getAsInt();
                    String infostr = responseObject.get("info").getAsString();
                    // Status 0 means success. Any other status sends a failure message that
                    // carries the server's info text in its bundle.
                    if (status == 0) {
                        mHandler.sendEmptyMessage(SEND_FEEDBACK_SUCCESS);
                    } else {
                        Message msg = new Message();
                        msg.what = SEND_FEEDBACK_FAILED;
                        Bundle data = new Bundle();
                        data.putString("info", infostr);
                        msg.setData(data);
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(SEND_FEEDBACK_FAILED);
                }
                mIsRunning = false;
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                mIsRunning = false;
                mHandler.sendEmptyMessage(SEND_FEEDBACK_FAILED);
            }
        });
    }

    // 拆分
    private HashMap<String, RequestBody> filesToPartmap(ArrayList<String> list) {
        HashMap<String, RequestBody> map = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).contains(":")) {
                String sdCardStr = list.get(i).split(":")[1];
                list.set(i, Environment.getExternalStorageDirectory() + File.separator
                        + sdCardStr);
            }
            File file = new File(list.get(i));
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            map.put(file.getName(), requestBody);
        }
        return map;
    }

    public interface OnFeekBackManagerListener {
        public void OnSendSuccess();

        public void OnSendFailed();
    }

    /**
     * Created without an explicit looper, so it posts to the looper of the thread that first
     * creates the singleton. Every outcome hides the dialog before the listener is called.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEND_FEEDBACK:
                    ShowRunningSendFeedBackDialog();
                    break;
                case SEND_FEEDBACK_SUCCESS:
                    HideRunningSendFeedBackDialog();
                    if (mListenerReference.get() != null)
                        mListenerReference.get().OnSendSuccess();
                    break;
                case SEND_FEEDBACK_FAILED:
                    HideRunningSendFeedBackDialog();
                    if (mListenerReference.get() != null)
                        mListenerReference.get().OnSendFailed();
                    break;
            }
        }

    };
}
