/*
 * Installs itself as the process-wide handler for uncaught exceptions, keeping the handler it
 * replaces. On a crash it builds a JSON report holding the app channel name, package version,
 * Android release and model, and the exception's message and stack frames. It writes the report to
 * a timestamped text file on external storage, passes the exception to the earlier handler, opens
 * the home screen and kills the process. init must run on the shared instance before any crash,
 * because handleException does nothing while context is null.
 */
package com.garnovex.diagnostics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.net.SysManagerAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class CrashHandler implements Thread.UncaughtExceptionHandler
{

    /**
     * Captured in init before this handler replaces it, so a crash is still passed on to whatever
     * handled it before.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;  //系统默认的异常处理
    private static CrashHandler instance;  //CrashHandler实例
    private Context context;               //程序的Context对象
    /**
     * Read once in init when Retrofit is built. Changing it afterwards does not change the api
     * client.
     */
    public String serverUrl = "http://lbs.example:81/"; //服务器url
    private OkHttpClient.Builder okHttpBuilder;
    private SysManagerAPI api;


    /**
     * Gson writes these fields under the keys a, b, c and d, not under their Java names.
     */
    public static class ErrorReport
    {
        @SerializedName("a")
        public String appName;
        @SerializedName("b")
        public String version;
        @SerializedName("c")
        public String device;
        @SerializedName("d")
        public String stackTrace;

        public void setAppName(String app)
        {
            appName = app;
        }

        public void setVersion(String versionName)
        {
            version = versionName;
        }

        public void setDevice(String deviceInfo)
        {
            device = deviceInfo;
        }

        public void setStackTrace(String stack)
        {
            stackTrace = stack;
        }
    }

    /**
     * Lazily creates the one shared instance; init must be called on it before it handles crashes.
     */
    public static CrashHandler getInstance()
    {
        if (instance == null)
        {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * 构造错误报告信息
     */
    private String buildReport(Context ctx, Throwable ex)
    {
        // Gets the version text as versionName, an opening parenthesis, versionCode and a closing
        // parenthesis. The device text is the Android release followed by the model in
        // parentheses.
        ErrorReport error = new ErrorReport();
        // getOwnPackageInfo never returns null. An empty PackageInfo gives a version of "null(0)".
        PackageInfo packageInfo = this.getOwnPackageInfo(ctx);
        StringBuffer sb = new StringBuffer();
        error.setAppName(ControlDataSourceGlobalUtil.appChannelName);
        error.setVersion(packageInfo.versionName + "(" + packageInfo.versionCode + ")");
        error.setDevice(android.os.Build.VERSION.RELEASE + "(" + android.os.Build.MODEL + ")");

        // The message comes first, then one line per stack frame, each ending in CRLF. Only the
        // thrown exception's own frames are listed; causes are not walked.
        sb.append(ex.getMessage() + "\r\n");
        StackTraceElement[] stack = ex.getStackTrace();
        for (int i = 0; i < stack.length; i++)
        {
            sb.append(stack[i].toString() + "\r\n");
        }
        error.setStackTrace(sb.toString());
        // Serialized as JSON through ErrorReport's field names.
        return new Gson().toJson(error);

    }

    /*
     * 保存错误日志
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

    /**
     * Does nothing when external storage is not mounted, so no report is kept in that case.
     */
    @SuppressLint("SimpleDateFormat")
    private void saveLog(String report)
    {
        boolean sdCardMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardMounted)
        {
            String path = Environment.getExternalStorageDirectory().toString() + File.separator + "com_garnovex_gistar" + File.separator + "Log";
            try
            {
                // The name carries the crash time to the second from the shared dateFormat, giving
                // a name like CRS_ followed by date, underscore and time, then .txt.
                String fileName = "CRS_" + dateFormat.format(new Date()) + ".txt";
                // Fallback location in the app's own external files area under logs.
                File appLogDir = context.getExternalFilesDir("logs").getAbsoluteFile(); //应用专属外部存储目录
                File file = null;
                if (!TextUtils.isEmpty(path))
                {
                    File logDir = new File(path);
                    if (!logDir.exists())
                    {
                        // Creates every missing parent directory so createNewFile below can
                        // succeed.
                        logDir.mkdirs();
                    }
                    file = new File(path + File.separator + fileName);
                }
                else
                {
                    file = new File(appLogDir + File.separator + fileName);
                }
                boolean fileCreated;
                try
                {
                    fileCreated = file.createNewFile();
                }
                catch (Exception createError)
                {
                    fileCreated = false;
                }
                // createNewFile returns false when the file already exists, and throws when it
                // cannot be created. In both cases the app-specific logs directory is used instead.
                if (!fileCreated)
                {
                    //创建失败时改用应用目录
                    file = new File(appLogDir + File.separator + fileName);
                }
                // Writes the report bytes in the platform default charset and replaces anything
                // already in the chosen file.
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(report.getBytes());
                fos.close();
            }
            catch (Exception e)
            {
                // Any failure in creating or writing the file is only logged, so the crash path
                // carries on.
                Log.i("Show", "save2File error:" + e.getMessage());
            }
        }
    }

    /**
     * 获取本应用的 PackageInfo，失败时返回空对象
     */
    private PackageInfo getOwnPackageInfo(Context context)
    {
        PackageInfo pi = null;
        try
        {
            PackageManager pm = context.getPackageManager();
            // Flags 0 asks for basic package details only, which is enough for versionName and
            // versionCode.
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace(System.err);
        }

        return pi != null ? pi : new PackageInfo();
    }

    public void init(Context ctx)
    {
        // Writes through the static field, so getInstance must have created the instance before
        // init runs.
        instance.context = ctx;
        // Saves the current default before replacing it, so uncaughtException can pass the crash
        // on.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();//获取系统默认的UncaughtException处理器
        Thread.setDefaultUncaughtExceptionHandler(this);//设置该CrashHandler为程序的默认处理器

        // Connect, read and write each time out after 10 seconds.
        okHttpBuilder = new OkHttpClient.Builder();
        okHttpBuilder.connectTimeout(10, TimeUnit.SECONDS);
        okHttpBuilder.readTimeout(10, TimeUnit.SECONDS);
        okHttpBuilder.writeTimeout(10, TimeUnit.SECONDS);

        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpBuilder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(serverUrl)
                .build();

        // Builds the service client from serverUrl as it stands now.
        api = retrofit.create(SysManagerAPI.class);
    }

    /**
     * 处理错误信息，保存到日志文件
     */
    public boolean handleException(Throwable ex)
    {
        // Returns false without writing anything when there is no exception or init has not set a
        // context.
        if (ex == null || context == null)
        {
            return false;
        }
        String report = buildReport(context, ex);
        saveLog(report);

        return true;
    }

    /**
     * Order matters: the report is saved first, then the previous handler runs, and only then is
     * the process killed.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        this.handleException(ex);
        if (defaultHandler != null)
        { //交给系统默认的异常处理器处理

            defaultHandler.uncaughtException(thread, ex);
        }
        //回到桌面并结束进程
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The HOME category makes this intent open the launcher.
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        // Ends the process directly so the app does not keep running after the crash.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
