/*
 * Singleton that sends user feedback (attached files, app channel, app version, contact text and
 * message) as one multipart Retrofit request, with a ProgressDialog shown while it runs. The
 * Retrofit callback turns the outcome into message codes for a Handler, which dismisses the dialog
 * and tells a weakly held UploadListener about success or failure. The uploading flag decides
 * whether showProgress draws anything, and attach lets a new Context take over the dialog
 * mid-upload. setListener must have been called before a result arrives, because the handler reads
 * listenerRef directly.
 */
package com.garnovex.autocollect;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonObject;
import com.garnovex.api.UpdateApi;
import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basicsouthgnssactivity.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class FeedbackUploader {

    private Context context;
    public ProgressDialog progressDialog;

    private UpdateApi apiService;
    public String baseUrl = "https://feedback-server.example:81/";

    public boolean uploading = false;
    /**
     * The no-argument Handler binds to the looper of the thread that first calls getInstance. Code
     * 1 shows the dialog, and 2 (success) and 3 (failure) each dismiss it before notifying. The
     * "info" bundle attached to some code 3 messages is not read here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showProgress();
                    break;
                case 2:
                    dismissProgress();
                    if(listenerRef.get() != null)
                        listenerRef.get().onUploadSuccess();
                    break;
                case 3:
                    dismissProgress();
                    if(listenerRef.get() != null)
                        listenerRef.get().onUploadFailure();
                    break;
            }
        }
    };
    private OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
    private static FeedbackUploader instance;

    /**
     * Connect, read and write timeouts are each 10 seconds. baseUrl is read only here, so
     * assigning the public field later does not change where apiService sends requests.
     */
    private FeedbackUploader() {
        clientBuilder.connectTimeout(10, TimeUnit.SECONDS);
        clientBuilder.readTimeout(10, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(10, TimeUnit.SECONDS);
        // 创建 Retrofit 对象，并为其设置转换器和调用适配器
        Retrofit retrofit = new Retrofit.Builder()
                .client(clientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(baseUrl).build();
        // 创建 API 服务代理对象
        apiService = retrofit.create(UpdateApi.class);
    }

    public static FeedbackUploader getInstance() {
        if (instance == null) {
            instance = new FeedbackUploader();
        }
        return instance;
    }

    /**
     * Rewrites filePaths in place. An entry containing ':' is replaced by the external storage
     * directory plus its second colon-separated segment, e.g. "x:DCIM/a.jpg" becomes
     * "<external>/DCIM/a.jpg". Parts are keyed by bare file name, so two files with the same name
     * leave only the later one in the map.
     */
    private HashMap<String, RequestBody> buildParts(ArrayList<String> filePaths) {
        HashMap<String, RequestBody> map = new HashMap<>();
        for(int i = 0; i < filePaths.size(); i++) {
            if(filePaths.get(i).contains(":")) {
                String files[] = filePaths.get(i).split(":");
                String path = files[1];
                filePaths.set(i, Environment.getExternalStorageDirectory() + File.separator + path);
            }
            File file = new File(filePaths.get(i));
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            map.put(file.getName(), requestBody);
        }
        return map;
    }
    /**
     * Drops the dialog built on the previous context and binds the new one. If an upload is still
     * running, the progress is shown again, for example after the activity is recreated.
     */
    public void attach(Context ctx) {
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        this.context = ctx;
        showProgress();
    }


    public interface UploadListener {
        void onUploadSuccess();
        void onUploadFailure();
    }
    private WeakReference<UploadListener> listenerRef;
    public void setListener(UploadListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    public void upload(ArrayList<String> filePaths, String message, String connact) {
        // upload
        doUpload(filePaths, message, connact);
    }

    /**
     * Does nothing unless an upload is in progress and a context is attached. An existing dialog
     * is reused and shown again.
     */
    public void showProgress() {
        if (uploading && context != null) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
            }
            progressDialog.setMessage(context.getString(R.string.setting_item_feedback_submit_content));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIcon(android.R.drawable.ic_dialog_info);
            progressDialog.show();
        }
    }

    public void doUpload(ArrayList<String> filePaths, String message, String connact) {
        // The flag is set before showProgress because showProgress draws nothing while it is
        // false.
        uploading = true;
        showProgress();

        HashMap<String, RequestBody> map = buildParts(filePaths);

        // The first four fields are text parts built from global app info and the caller's
        // strings. The file parts from buildParts are passed as a map.
        RequestBody productType = RequestBody.create(MediaType.parse("multipart/form-data"), ControlDataSourceGlobalUtil.appChannelName);
        RequestBody versionName = RequestBody.create(MediaType.parse("multipart/form-data"), ControlDataSourceGlobalUtil.appVersionName);
        RequestBody phoneNumbers = RequestBody.create(MediaType.parse("multipart/form-data"), connact);
        RequestBody contents = RequestBody.create(MediaType.parse("multipart/form-data"), message);
        Call<JsonObject> call = apiService.submitFeedback(productType, versionName, phoneNumbers, contents, map);

        call.enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call,
                                   Response<JsonObject> response) {
                // Only HTTP 200 bodies are inspected. They are expected to hold an integer
                // "status" and a string "info". Status 0 is success. Any other status, or a
                // missing or mistyped field that throws, is reported as failure.
                if (response.code() == 200) {
                    try {
                        JsonObject result = response.body();
                        int status = result.get("status").getAsInt();

                        String info = result.get("info").getAsString();
                        if (status == 0) {
                            handler.sendEmptyMessage(2);
                        } else {

                            Message msg = new Message();
                            msg.what = 3;
                            Bundle bundle = new Bundle();
                            bundle.putString("info", info);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                    } catch (Exception ex) {
                        handler.sendEmptyMessage(3);
                    }
                    // The flag is cleared after the result message is posted, so the handler may
                    // run before uploading turns false.
                    uploading = false;
                } else {
                    uploading = false;
                    handler.sendEmptyMessage(3);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                //upload fail
                uploading = false;
                handler.sendEmptyMessage(3);
            }
        });

    }

    /**
     * The field is nulled even when no dialog existed, so the next showProgress builds a fresh
     * one.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
