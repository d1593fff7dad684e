/*
 * Installs itself as the process-wide uncaught-exception handler. On a crash it builds a JSON
 * report and appends it to a timestamped file on external storage. The report holds the app name,
 * version, OS, stack trace and registration details. It then passes the crash to the previous
 * handler, starts the home screen and kills its own process. getInstance must run before init,
 * because init writes through INSTANCE.
 */
package com.garnovex.crash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.garnovex.net.SysManagerAPI;
import com.garnovex.register.RegisterManage;
import com.garnovex.southgnssserver.ControlDataSourceGlobalUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class CrashReportSender implements Thread.UncaughtExceptionHandler {

    /**
     * Base URL is read once, when init builds the Retrofit client, so changing it later does not
     * affect that client.
     */
    public String mHost = "http://crash-report.example:81/";
    private static CrashReportSender INSTANCE;
    private static final int TIMEOUT = 10;
    private OkHttpClient.Builder builder;
    private SysManagerAPI mServerAPI;

    public static CrashReportSender getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new CrashReportSender();
        }
        return INSTANCE;
    }

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    /**
     * Saves the previous default handler before replacing it, so uncaughtException can pass each
     * crash on to it. All three OkHttp timeouts are TIMEOUT seconds (10).
     */
    public void init(Context ctx) {
        INSTANCE.mContext = ctx;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        builder = new OkHttpClient.Builder();
        builder.connectTimeout(TIMEOUT, TimeUnit.SECONDS);
        builder.readTimeout(TIMEOUT, TimeUnit.SECONDS);
        builder.writeTimeout(TIMEOUT, TimeUnit.SECONDS);
        mServerAPI = new Retrofit.Builder().client(builder.build()).addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create()).baseUrl(mHost).build().create(SysManagerAPI.class);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The report is written first, before the chained handler runs, since that handler may end
        // the process.
        handleException(ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
        // Launches the HOME activity and then kills this process. mContext is set by init, which
        // is also where this handler gets installed.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());

    }

    public boolean handleException(Throwable ex) {
        // Returns false and writes nothing when there is no throwable or init has not supplied a
        // context.
        if (ex == null || mContext == null) {
            return false;
        }

        save2File(getCrashReport(mContext, ex));
        return true;
    }

    @SuppressLint("SimpleDateFormat")
    private void save2File(String crashReport) {
        // Without mounted external storage the report is dropped silently.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        String logFolder = Environment.getExternalStorageDirectory().toString() + File.separator + "com_garnovex_southgnssserver" + File.separator + "Log";
        try {
            // The timestamp has one-second resolution. Two crashes within the same second land in
            // the same file, because it is opened in append mode below.
            String fileName = "CRS_" + formatter.format(new Date()) + ".txt";
            File logsDir = mContext.getExternalFilesDir("logs");
            logsDir = logsDir.getAbsoluteFile();
            File logFile;
            if (!TextUtils.isEmpty(logFolder)) {
                File dir = new File(logFolder);
                if (!dir.exists()) {
                    // Creates the Log folder and any missing parents under the external storage
                    // root on first use.
                    dir.mkdirs();
                }
                logFile = new File(logFolder + File.separator + fileName);
            } else {
                logFile = new File(logsDir + File.separator + fileName);
            }

            FileOutputStream fos = new FileOutputStream(logFile, true);
            fos.write(crashReport.getBytes());
            fos.close();
        } catch (Exception e) {
            // Any write failure is only logged, so the crash path goes on to the default handler
            // and the process kill.
            Log.i("Show", "save2File error:" + e.getMessage());
        }

    }

    /**
     * Pattern yyyyMMdd_HHmmss gives file names such as CRS_<8 digits>_<6 digits>.txt.
     */
    private DateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");

    /**
     * 將Crash的信息轉成String
     */
    private String getCrashReport(Context context, Throwable ex) {
        CrashReportEntity entity = new CrashReportEntity();
        PackageInfo pinfo = getPackageInfo(context);
        StringBuffer exceptionStr = new StringBuffer();
        String RegInfo = "";

        try {
            // Any exception while reading registration data leaves RegInfo empty, so a report is
            // still produced.
            RegInfo = "--MacId" + RegisterManage.GetInstance(null).getMachineID() + "\r\n-PId:" + RegisterManage.GetInstance(null).getProductID()
                    + "\r\n-RegSN:" + RegisterManage.GetInstance(null).getRegisterSN() + "\r\n-RegDt:" + String.format(Locale.ENGLISH, "%04d-%02d-%02d",
                    RegisterManage.GetInstance(null).GetRegisterYear(), RegisterManage.GetInstance(null).GetRegisterMonth(), RegisterManage.GetInstance(null).GetRegisterDay());
        } catch (Exception ignored) {

        }


        entity.setAPP(ControlDataSourceGlobalUtil.app_name);
        // If package lookup failed, the empty PackageInfo gives versionName null and versionCode
        // 0, so this reads "null(0)".
        entity.setVersion(pinfo.versionName + "(" + pinfo.versionCode + ")");
        entity.setAndroid(Build.VERSION.RELEASE + "(" + Build.MODEL + ")");
        // Layout: the message, then one frame per CRLF-ended line, then a blank line and the
        // registration block. Only this throwable's own frames are included; causes are not
        // walked.
        exceptionStr.append(ex.getMessage() + "\r\n");
        StackTraceElement[] elements = ex.getStackTrace();
        for (int i = 0; i < elements.length; i++) {
            exceptionStr.append(elements[i].toString() + "\r\n");
        }
        exceptionStr.append("\r\n" + RegInfo);
        entity.setException(exceptionStr.toString());

        Gson gson = new Gson();
        // Gson uses the entity's public field names (APP, Version, Android, Exception) as JSON
        // keys.
        return gson.toJson(entity);
    }

    private PackageInfo getPackageInfo(Context context) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        // A NameNotFoundException leaves info null. An empty PackageInfo replaces it, so callers
        // can read fields without a null check.
        if (info == null) {
            info = new PackageInfo();
        }
        return info;
    }


    public static class CrashReportEntity {
        public String APP;
        public String Version;
        public String Android;
        public String Exception;   //崩溃信息

        public void setAPP(String APP) {
            this.APP = APP;
        }

        public void setVersion(String version) {
            Version = version;
        }

        public void setAndroid(String android) {
            Android = android;
        }

        public void setException(String exception) {
            Exception = exception;
        }


    }
}
