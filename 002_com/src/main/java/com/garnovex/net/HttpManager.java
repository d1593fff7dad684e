/*
 * A process-wide singleton creates the SysManagerAPI service lazily: getServerAPI reads the server
 * URL setting on every call and builds a new OkHttp client and Retrofit only when no service
 * exists yet or the URL differs from the one used last. Requests are enqueued through
 * doHttpRequest, response bodies are converted with Gson, and RxJava call adapters are also
 * registered. Each callback is posted to the main looper.
 */
package com.garnovex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one HTTP client of both parts: the cloud account, data, task, update and feedback requests
 * of SysManagerAPI. The server is a setting (preference file "Perference", key
 * Config_CloudServerUrl) that points at this machine unless it is set; the client is rebuilt when
 * the setting changes. Results are delivered on the main thread.
 */
public class HttpManager {
    public static final String PREFERENCE_FILE = "Perference";
    public static final String KEY_SERVER_URL = "Config_CloudServerUrl";
    public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8081/";
    /**
     * Seconds, applied to the connect, read and write timeouts alike.
     */
    private static final int TIMEOUT = 10;

    private static HttpManager instance;
    private Context context;
    private String baseUrl;
    private SysManagerAPI serverAPI;

    /**
     * Stores the application context, not the caller's, so a passed Activity is not kept alive; a
     * null context leaves the previously stored one in place.
     */
    public static synchronized HttpManager getInstance(Context context) {
        if (instance == null) {
            instance = new HttpManager();
        }
        if (context != null) {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    public String getBaseUrl() {
        // Until a context has been given, the built-in default server is used.
        if (context == null) {
            return DEFAULT_SERVER_URL;
        }
        return context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE)
                .getString(KEY_SERVER_URL, DEFAULT_SERVER_URL);
    }

    public synchronized SysManagerAPI getServerAPI() {
        String url = getBaseUrl();
        // baseUrl is assigned only after the build completes, so if Retrofit rejects the URL the
        // exception reaches the caller, the previous service stays in place, and the next call
        // tries the build again.
        if (serverAPI == null || !url.equals(baseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(TIMEOUT, TimeUnit.SECONDS)
                    .build();
            // Retrofit callbacks go through this Handler, so Callback code runs on the main thread
            // and may update views.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            serverAPI = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(url)
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            mainHandler.post(command);
                        }
                    })
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(SysManagerAPI.class);
            baseUrl = url;
        }
        return serverAPI;
    }

    public <T> void doHttpRequest(Call<T> call, Callback<T> callback) {
        // Returns at once; the callback runs later on the main thread when the call came from this
        // manager's service.
        call.enqueue(callback);
    }
}
