/*
 * Checks a remote update service for a newer build of this app, downloads the package with resume
 * support and hands it to the system installer. getInstance builds one shared instance together
 * with its Retrofit service. checkForUpdate reports its outcome as numbered messages to a Handler,
 * which switches between a check dialog, an update prompt and toasts. Confirming the prompt starts
 * a DownloadTask that writes to a ".temp" file, posts progress through the same Handler, then
 * renames the file and posts its path for installation. attachContext must run before any dialog
 * method, because each of them dereferences contextRef.
 */
package com.garnovex.autocollect;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.garnovex.api.UpdateApi;
import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.project.ProjectManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppUpdater {
    /**
     * Set by the check response: true only when status is 0 and both version and description are
     * non-empty. Message 5 reads it to choose between the update prompt and the already-newest
     * toast.
     */
    public boolean hasUpdate;
    private int totalBytes;
    private int progressPermille;
    /**
     * Holds hundredths of a percent in the range 0 to 10000, and showProgressDialog divides it by
     * 100. Example: 512 of 2048 bytes gives 2500, shown as "25.00%".
     */
    private int downloadedBytes;
    private String appName;
    /**
     * Written on the UI thread by the cancel button and finalize, and read by the download loop on
     * a pool thread. volatile makes the write visible to that thread. It is reset to false after
     * every download result.
     */
    private volatile boolean cancelled = false;
    /**
     * Blocks a second check while one request is in flight; both Retrofit callbacks clear it
     * before anything else.
     */
    private boolean requesting = false;
    private ProgressDialog checkDialog;
    private ProgressDialog progressDialog;
    private DownloadTask downloadTask;
    /**
     * Lets the current screen be collected. Every UI method re-reads it and does nothing when the
     * context is gone.
     */
    private WeakReference<Context> contextRef;
    private static boolean checking;
    private static boolean downloading;
    /**
     * Starts true. The check dialog and the failure and already-newest toasts appear only while it
     * is false, and declining the update prompt sets it to false.
     */
    private static boolean promptEnabled;
    private static UpdateApi apiService;
    private static AppUpdater instance;
    /**
     * Counts finished checks, successful or failed, since it is incremented only by messages 5 and
     * 6.
     */
    private static int handledMessageCount;
    private static String baseUrl = "https://updates.example:81/";

    /**
     * Only read here: a non-empty list makes message 5 show the update prompt even when hasUpdate
     * is false.
     */
    public static ArrayList<Object> pendingItems = new ArrayList<>();
    public static String latestVersion = new String();
    public static String latestDescription = new String();
    public static String pendingMessage = new String();
    /**
     * Message codes: 1 progress, 2 install (path under "APK_FILE_PATH"), 3 download failed, 4
     * check dialog, 5 check done, 6 check failed, 7 validity dialog. The no-argument Handler binds
     * to the Looper of the thread that constructs the instance, so getInstance must first run on a
     * thread that has one, and every message is handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Sent for every progress update as well, so the existing dialog is reused and
                    // only its message is refreshed.
                    showProgressDialog();
                    break;
                case 2:
                    dismissProgressDialog();
                    Bundle data = msg.getData();
                    String filePath = data.getString("APK_FILE_PATH");
                    installApk(filePath);
                    break;
                case 3:
                    dismissProgressDialog();
                    showDownloadFailed();
                    break;
                case 4:
                    showCheckDialog();
                    break;
                case 5:
                    dismissCheckDialog();
                    if (pendingItems.size() > 0 || hasUpdate) {
                        showUpdateDialog();
                    } else {
                        showAlreadyNewest();
                    }
                    handledMessageCount++;
                    break;
                case 6:
                    dismissCheckDialog();
                    showCheckFailed();
                    handledMessageCount++;
                    break;
                case 7:
                    showValidityCheckDialog();
                    break;
            }
        }
    };

    static {
        checking = false;
        handledMessageCount = 0;
        downloading = false;
        promptEnabled = true;
    }

    // Consumes the back key so the progress dialog cannot be dismissed with it.
    private DialogInterface.OnKeyListener backKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            }
            return false;
        }
    };

    /**
     * Creates the instance and the Retrofit service on the first call only, so apiService is null
     * until getInstance has run. The 10-second connect, read and write timeouts apply to both the
     * check and the download.
     */
    public static AppUpdater getInstance() {
        if (instance == null) {
            instance = new AppUpdater();
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(10, TimeUnit.SECONDS);
            builder.readTimeout(10, TimeUnit.SECONDS);
            builder.writeTimeout(10, TimeUnit.SECONDS);
            Retrofit retrofit = new Retrofit.Builder()
                    .client(builder.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .baseUrl(baseUrl)
                    .build();
            apiService = retrofit.create(UpdateApi.class);
        }
        return instance;
    }

    /**
     * Dismisses dialogs built on the old context, then switches to the new one and re-shows them.
     * Each show method re-checks its own flag (checking or downloading), so only operations still
     * running reappear on the new screen.
     */
    public void attachContext(Context context) {
        if (checkDialog != null) {
            checkDialog.dismiss();
            checkDialog = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (contextRef != null) {
            contextRef.clear();
        }
        contextRef = new WeakReference<>(context);
        showCheckDialog();
        showProgressDialog();
    }

    public void setPromptEnabled(boolean value) {
        promptEnabled = value;
    }

    public boolean isChecking() {
        return checking;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public boolean isPromptEnabled() {
        return promptEnabled;
    }

    public int getHandledMessageCount() {
        return handledMessageCount;
    }

    /**
     * Shown only while checking is true, the context is alive and prompts are disabled. The dialog
     * is created once per context and reused afterwards.
     */
    public void showCheckDialog() {
        Context context = contextRef.get();
        if (checking && context != null && isPromptEnabled() == false) {
            if (checkDialog == null) {
                checkDialog = new ProgressDialog(context);
            }
            checkDialog.setMessage(context.getString(R.string.setting_item_check_update_content));
            checkDialog.setCanceledOnTouchOutside(false);
            checkDialog.show();
        }
    }

    /**
     * Clearing the field makes the next show build a new dialog on the current context.
     */
    public void dismissCheckDialog() {
        if (checkDialog != null) {
            checkDialog.dismiss();
        }
        checkDialog = null;
    }

    public void showCheckFailed() {
        Context context = contextRef.get();
        if (context != null && isPromptEnabled() == false) {
            Toast.makeText(context,
                    context.getString(R.string.setting_item_check_update_content_failed),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the dialog once per context but re-applies the button, listeners and message on every
     * call. Cancel only raises the flag: the download loop stops after its current read, the
     * result counts as a failure, and the .temp file stays on disk so the next download resumes
     * from it.
     */
    public void showProgressDialog() {
        Context context = contextRef.get();
        if (downloading && context != null) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
            }
            // cancel button lets the user stop the download before it is completed
            progressDialog.setButton(context.getString(R.string.global_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelled = true;
                            dialog.dismiss();
                        }
                    });

            try {
                progressDialog.setOnKeyListener(backKeyListener);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);

                // Example: progressPermille 1234 gives the tip text followed by "12.34%".
                // Locale.ENGLISH keeps a dot as the decimal separator.
                progressDialog.setMessage(context.getString(R.string.setting_item_progress_tip) +
                        String.format(Locale.ENGLISH, "%.2f", progressPermille * 1.0f / 100) + "%");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Reuses the progress dialog with a different message, and only while a download is running.
     */
    public void showValidityCheckDialog() {
        Context context = contextRef.get();
        if (downloading && context != null) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
            }
            try {
                progressDialog.setMessage(context.getString(R.string.setting_item_check_file_validity_check));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            } catch (Exception ex) {

            }
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Opens the system screen where the user may allow this app to install packages. NEW_TASK is
     * needed because the context may not be an Activity.
     */
    private void openUnknownSourcesSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The title formats latestVersion into a string resource. Confirming starts the download only
     * when external storage is mounted and shows a long toast otherwise. Declining sets
     * promptEnabled to false, which turns on the check dialog and result toasts for later checks.
     */
    public void showUpdateDialog() {
        final Context ctx = contextRef.get();
        if (ctx == null) return;
        String title = String.format(ctx.getString(R.string.setting_item_check_update_content_success), latestVersion);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(title);
        builder.setMessage(latestDescription);
        builder.setPositiveButton(ctx.getString(R.string.setting_item_check_update_button_tip),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            Toast.makeText(ctx, ctx.getString(R.string.setting_item_check_update_down_file_failed_of_sd),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            startDownload();
                        }
                    }
                });

        builder.setNegativeButton(ctx.getString(R.string.setting_item_check_update_button_cancel_tip),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        promptEnabled = false;
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void showAlreadyNewest() {
        Context context = contextRef.get();
        if (context != null && isPromptEnabled() == false) {
            Toast toast = Toast.makeText(context,
                    context.getString(R.string.setting_item_check_update_is_newest),
                    Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Unlike the check toasts, this one does not depend on promptEnabled.
     */
    public void showDownloadFailed() {
        Context context = contextRef.get();
        if (context == null) return;
        Toast toast = Toast.makeText(context,
                context.getString(R.string.setting_item_check_update_content_down_failed),
                Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Sends the app name and version held by ControlDataSourceGlobalUtil. A network failure, an
     * HTTP status other than 200, or a body that cannot be read each post message 6. A readable
     * body posts 5, even when status is non-zero, in which case hasUpdate is false. checking is
     * cleared before either message is sent.
     */
    public void checkForUpdate() {
        if (requesting) return;
        requesting = true;
        apiService.checkUpdate(ControlDataSourceGlobalUtil.updateAppName, ControlDataSourceGlobalUtil.updateAppVersion).enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                requesting = false;
                checking = false;
                handler.sendEmptyMessage(6);
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                int code = response.code();
                requesting = false;
                if (code == HttpURLConnection.HTTP_OK) {
                    try {
                        // A null body or a missing field throws inside the try block and ends in
                        // the catch, so it posts message 6.
                        JsonObject result = response.body();
                        if (result.get("status").getAsInt() == 0) {
                            appName = result.get("app_name").getAsString();
                            latestVersion = result.get("version").getAsString();
                            latestDescription = result.get("description").getAsString();
                            // Example: version "2.1" with an empty description leaves hasUpdate
                            // false, and message 5 then shows the already-newest toast unless
                            // pendingItems has entries.
                            hasUpdate = !latestVersion.isEmpty() && !latestDescription.isEmpty();
                        } else {
                            hasUpdate = false;
                        }
                    } catch (Exception ex) {
                        hasUpdate = false;
                        checking = false;
                        handler.sendEmptyMessage(6);
                        return;
                    }
                    checking = false;
                    handler.sendEmptyMessage(5);
                } else {
                    checking = false;
                    handler.sendEmptyMessage(6);
                }
            }
        });
    }

    public void installApk(String apkPath) {
        Context context = contextRef.get();
        if(context == null) return;

        String authority = "com.garnovex.fileprovider";
        File apkFile = new File(apkPath);
        if (!apkFile.exists()) return;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + apkFile.toString()),
                    "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Uri fileUri = FileProvider.getUriForFile(context, authority, apkFile);
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(fileUri, "application/vnd.android.package-archive");

            // From Android O on, without install permission it only opens the settings screen and
            // returns; the install must be triggered again afterwards.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && !context.getPackageManager().canRequestPackageInstalls()) {
                openUnknownSourcesSettings(context);
                return;
            }

            // Starts the installer only when some activity can handle the intent, so a device
            // without one gets no exception.
            List<ResolveInfo> list = context.getPackageManager()
                    .queryIntentActivities(install, 0);
            if (list.size() > 0) {
                context.startActivity(install);
            }
        }
    }

    /**
     * Requires a successful check first, because appName comes from the check response. Example:
     * "survey.apk" with version "2.1" gives "survey_2.1.apk", and "survey" gives "survey_2.1".
     */
    public void startDownload() {
        String name = appName;
        int extPosition = name.lastIndexOf('.');
        // insert the version before the extension, or append it when there is none
        String installFileName = extPosition == -1
                ? name + "_" + latestVersion
                : name.substring(0, extPosition) + "_" + latestVersion + name.substring(extPosition);
        String downloadUrl = baseUrl + "/app/download_app?app_name=" + appName + "&version=" + latestVersion;
        downloadTask = new DownloadTask();
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing on
        // the serial executor.
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                downloadUrl, installFileName);
    }

    @Override
    public void finalize() {
        // The download loop checks this flag after each read, so a running download stops once it
        // is set.
        cancelled = true;
    }

    /**
     * An inner class, so it shares handler, cancelled and the progress fields with the enclosing
     * instance. Its arguments are the URL and the file name built by startDownload.
     */
    public class DownloadTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Holds the .temp path while downloading and the final path after the rename; message 2
         * carries this value.
         */
        private String filePath;

        private boolean downloadFile(String urlString, String fileName) {
            boolean downloadSuccess = false;
            int suffixStart;
            FileOutputStream fileOutputStream = null;
            InputStream is = null;
            File downloadFile;
            File tempFile;
            try {
                // Keeps only the last path component, so "../x.apk" becomes "x.apk" and the file
                // always lands in the installation folder.
                fileName = new File(fileName).getName();
                String localDir = ProjectManager.getInstance().getBasePath()+ "/installation";
                File apkFileFolder = new File(localDir);
                if (!apkFileFolder.exists()) {
                    // mkdir creates only this last level, so the project base path must already
                    // exist.
                    apkFileFolder.mkdir();
                }

                filePath = localDir + "/" + fileName;
                downloadFile = new File(localDir + "/" + fileName);
                // Removes an earlier complete file with the same name, so the one installed
                // afterwards is always the newly finished download.
                if (downloadFile.exists()) {
                    downloadFile.delete();
                }
                filePath += ".temp";
                tempFile = new File(filePath);
                long downloadedSize = 0;
                // The length of a leftover .temp file becomes the resume offset; for example, 4096
                // bytes on disk produce the header "bytes=4096-".
                if (tempFile.exists()) {
                    downloadedSize = tempFile.length();
                }

                // resume from the end of an existing partial download
                Response<ResponseBody> response =  apiService.downloadFile(String.format("bytes=%d-", downloadedSize), urlString).execute();
                if (response.body() == null) return false;
                long contentLength = response.body().contentLength();
                long totalSize;
                // contentLength is the number of bytes still to come: 0 means nothing remains, and
                // -1 means the size is unknown.
                if (contentLength != 0) {
                    is = response.body().byteStream();
                    // Appends when resuming so earlier bytes are kept, and truncates otherwise.
                    fileOutputStream = new FileOutputStream(filePath, downloadedSize > 0);
                    // Example: 4096 bytes already on disk plus 6144 remaining gives a total of
                    // 10240.
                    totalSize = contentLength + downloadedSize;
                    byte[] buffer = new byte[1024];
                    int bufferLength;
                    // The loop ends at end of stream or on cancel. The cancel check follows the
                    // read, so a chunk read after cancel is not written.
                    while ((bufferLength = is.read(buffer)) >= 0 && !cancelled) {
                        downloadedSize += bufferLength;
                        fileOutputStream.write(buffer, 0, bufferLength);
                        // Progress is published only when the length is known, which keeps the
                        // divisor in onProgressUpdate above zero.
                        if (contentLength > 0) publishProgress((int) downloadedSize, (int) totalSize);
                    }
                    fileOutputStream.flush();
                    is.close();
                    fileOutputStream.close();
                    // unknown length (-1, chunked): the whole body is read, so what arrived is the total
                    if (contentLength < 0 && !cancelled) totalSize = downloadedSize;
                } else {
                    totalSize = downloadedSize;
                }
                // no file need to be downloaded, or the data was downloaded completely.
                if (downloadedSize == totalSize) {
                    suffixStart = filePath.indexOf(".temp");
                    // Requiring an index of 1 or more keeps the name left after stripping ".temp"
                    // non-empty.
                    if (suffixStart >= 1) {
                        String newPath = filePath.substring(0, suffixStart);
                        downloadFile = new File(filePath);
                        File realFile = new File(newPath);
                        downloadFile.renameTo(realFile);
                        filePath = newPath;
                    }
                    downloadSuccess = true;
                }
            } catch (IOException ex) {
            } finally {
                try {
                    if (is != null) is.close();
                } catch (IOException ignored) {
                }
                try {
                    if (fileOutputStream != null) fileOutputStream.close();
                } catch (IOException ignored) {
                }
            }
            return downloadSuccess;
        }

        protected Boolean doInBackground(String... args) {
            return downloadFile(args[0], args[1]);
        }

        protected void onProgressUpdate(Integer... progress) {
            if (progress[0] == null) return;
            downloadedBytes = progress[0];
            totalBytes = progress[1];
            // Example: 5120 of 10240 bytes gives 5000, which is 50.00%.
            progressPermille = (int)(progress[0] * 1.0 / progress[1] * 10000);
            handler.sendEmptyMessage(1);
        }

        /**
         * Runs on the UI thread, and message 1 is handled only after this method returns. By then
         * downloading is already true, so the dialog does appear.
         */
        protected void onPreExecute() {
            handler.sendEmptyMessage(1);
            downloading = true;
        }

        protected void onPostExecute(Boolean downloadSuccess) {
            onDownloadResult(downloadSuccess);
        }

        /**
         * Resets the flag and the progress before messages 2 and 3 are handled, so the next
         * download starts clean. A failure sends message 3 and the failure toast.
         */
        protected void onDownloadResult(Boolean downloadSuccess) {
            if (downloadSuccess) {
                Message msg = new Message();
                msg.what = 2;
                Bundle bundle = new Bundle();
                bundle.putString("APK_FILE_PATH", filePath);
                msg.setData(bundle);
                if (handler != null)
                    handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(3);
            }
            cancelled = false;
            downloading = false;
            progressPermille = 0;
        }
    }
}
