/*
 * Keeps a local folder and a server file list in step. fetchCloudList clears the shared lists and
 * requests the list. parseCloudFiles fills cloudFiles, and checkAndDownload decides for each entry
 * whether to skip it, mark it for upload or download it. onDownloadDone is reached once per entry;
 * on the last call it builds the upload list and hands it to uploadFiles. Network callbacks report
 * back as integer codes sent to messageHandler, which shows toasts and calls the SyncListener.
 * fetchCloudList(true) only stores the raw list JSON in cache.txt, and getCloudFiles and
 * getChangedCachedFiles parse it later.
 */
package com.garnovex.could;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basiccommon.FileUtil;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomAlertDialog2;
import com.garnovex.fileimport.CommonUtils;
import com.garnovex.fileimport.ImportFieldRecord;
import com.garnovex.net.HttpManager;
import com.garnovex.network.MultipartParams;
import com.garnovex.network.ResponseSaver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Singleton that syncs the files in cacheDir with the cloud file list. The three static lists are
 * shared by every call and are cleared only at the start of fetchCloudList.
 */
public class CloudSyncManager {

    /**
     * Positions in cloudFiles whose local copy has a different MD5 but a time that
     * compareDateStrings ranks above the cloud createTime; these files are uploaded instead of
     * downloaded.
     */
    private static ArrayList<Integer> unchangedIndexes;
    /**
     * Filled by parseCloudFiles in server order, so each position here is the cloudIndex passed to
     * checkAndDownload and downloadFile.
     */
    private static ArrayList<ImportFieldRecord> cloudFiles;
    /**
     * Upload list built by onDownloadDone at the end of a pass; it is emptied only by
     * fetchCloudList.
     */
    private static ArrayList<String> localPaths;
    private SyncListener listener;
    /**
     * Result of CommonUtils.subtractArrays on the remote and local name arrays; its non-null
     * entries are added to the upload list.
     */
    private String[] diffNames;
    /**
     * Number of entries handled in the current pass, including skipped ones; it returns to 0 only
     * when the pass completes.
     */
    private int finishedCount = 0;
    Toast toast = null;
    /**
     * Value 1 makes onDownloadDone list the three fixed suffixes from listLocalFiles; any other
     * value, including the default -1, uses fileFilter.
     */
    private int syncMode = -1;
    private boolean ready = true;

    private static CloudSyncManager instance;
    private static Context appContext;
    private static HttpManager apiClient;
    private static String cacheDir;
    private static String fileFilter;
    private static String parentId;

    /**
     * Only the first call sets up the shared state, storing that context's application context;
     * later calls ignore their argument. Because the handler field is created while the instance
     * is built, this first call must come from a thread that has a Looper.
     */
    public static CloudSyncManager getInstance(Context context) {

        if (instance == null) {
            appContext = context.getApplicationContext();
            instance = new CloudSyncManager();
            apiClient = HttpManager.getInstance(appContext);
            unchangedIndexes = new ArrayList<>();
            cloudFiles = new ArrayList<>();
            localPaths = new ArrayList<>();
        }

        return instance;
    }

    /**
     * Sync runs only when BasicConfig has sync enabled and a non-empty login user is stored.
     */
    public boolean isUserReady() {

        String szUserName = BasicConfig.getInstance(appContext).getLoginUser();

        return BasicConfig.getInstance(appContext).isUseSyn() && !szUserName.isEmpty();
    }

    /**
     * Codes 3, 4, 7, 8, 11 and 12 set ready back to true. Codes 9, 10, 12, 13 and 14 are forwarded to
     * the listener as status values. Any code without a case, such as 2, has no effect here.
     */
    private Handler messageHandler = new Handler() {
        // The no-argument Handler constructor binds to the Looper of the thread that built the
        // singleton, so every code posted from a network callback is handled on that thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // Starts a full sync pass. Nothing in this class sends code 0.
                    fetchCloudList(false);
                }
                break;


                case 3: {
                    ready = true;
                    showToast(appContext.getString(R.string.SynListDataFileFailed));
                    if (listener != null) {
                        listener.onSyncFinished(true);
                    }
                }
                break;
                case 7: {
                    ready = true;
                    showToast(appContext.getString(R.string.FileUpLoadFaile));
                    if (listener != null) {
                        listener.onSyncFinished(true);
                    }
                }
                break;
                case 12: {
                    ready = true;
                    if (listener != null) {
                        listener.onStatusChanged(12);
                    }
                }
                break;

                case 4: {
                    ready = true;
                    showToast(appContext.getString(R.string.SynchronizationUpLoadind));
                }
                break;
                case 13: {
                    if (listener != null) {
                        listener.onStatusChanged(13);
                    }
                }
                break;
                case 14: {
                    if (listener != null) {
                        listener.onStatusChanged(14);
                    }
                }
                break;

                // Reports the end of the pass and then forwards status 13 as well, so a listener
                // receives two calls for this code.
                case 8: {
                    ready = true;
                    showToast(appContext.getString(R.string.SynListDataFileSucceed));
                    if (listener != null) {
                        listener.onSyncFinished(true);
                    }
                    if (listener != null) {
                        listener.onStatusChanged(13);
                    }
                }
                break;

                case 9: {
                    showToast(appContext.getString(R.string.SynListDataDeleteFileFailed));
                    if (listener != null) {
                        listener.onStatusChanged(9);
                    }
                }
                break;
                case 10: {
                    showToast(appContext.getString(R.string.SynListDataDeleteFileSucceed));
                    if (listener != null) {
                        listener.onStatusChanged(10);
                    }
                }
                break;
                case 11: {
                    ready = true;
                    showToast(appContext.getString(R.string.SynNoNetworkConnect));
                    if (listener != null) {
                        listener.onSyncFinished(true);
                    }
                }
                break;

                default:
                    break;
            }
        }
    };

    /**
     * Each entry handled by checkAndDownload leads to exactly one call, either directly or from
     * the download callback. The call that brings the count to the list size runs the upload step.
     */
    private void onDownloadDone() {
        finishedCount++;
        // From the 20th handled entry onward, every further call shows the tip toast again.
        if (finishedCount >= 20) {
            showToast(appContext.getResources().getString(R.string.SynchronizationTips));

        }
        // With 3 cloud entries, calls 1 and 2 only count, and call 3 matches size() and proceeds.
        // With an empty list, fetchCloudList calls this directly: the count becomes 1, size() is
        // 0, and it proceeds through the second condition.
        if (finishedCount == cloudFiles.size() || cloudFiles.size() <= 0) {
            messageHandler.sendEmptyMessage(13);
            finishedCount = 0;
            String[] names;
            if (syncMode == 1) {
                names = listLocalFiles();
            } else {
                File[] files = FileUtil.listFilesWithSuffix(cacheDir, fileFilter);
                names = new String[files.length];
                for (int i = 0; i < names.length; i++) {
                    names[i] = files[i].getName();
                }
            }

            String[] remoteNames = new String[cloudFiles.size()];
            for (int i = 0; i < cloudFiles.size(); i++) {
                remoteNames[i] = cloudFiles.get(i).first;
            }
            // The order is remote names first, then local names.
            diffNames = CommonUtils.subtractArrays(remoteNames, names);
            // Newer local copies go into the upload list first, then the non-null diffNames
            // entries, each as cacheDir + "/" + name.
            for (int i = 0; i < unchangedIndexes.size(); i++) {
                localPaths.add(cacheDir + "/" + cloudFiles.get(unchangedIndexes.get(i)).first);
            }
            for (int i = 0; i < diffNames.length; i++) {
                if (diffNames[i] != null) {
                    localPaths.add(cacheDir + "/" + diffNames[i]);
                }
            }
            // Always reached at the end of a pass. An empty list makes uploadFiles refresh the
            // cached list and report code 8.
            uploadFiles(localPaths);
        }
    }

    /**
     * Collects names ending in .skp, then .skl, then .arc, in that order. A name counted under
     * more than one suffix would appear more than once.
     */
    private String[] listLocalFiles() {

        ArrayList<String> filenames = new ArrayList<>();
        filenames.clear();

        File[] files = FileUtil.listFilesWithSuffix(cacheDir, ".skp");
        for (int i = 0; i < files.length; i++) {
            filenames.add(files[i].getName());
        }
        files = FileUtil.listFilesWithSuffix(cacheDir, ".skl");
        for (int i = 0; i < files.length; i++) {
            filenames.add(files[i].getName());
        }
        files = FileUtil.listFilesWithSuffix(cacheDir, ".arc");
        for (int i = 0; i < files.length; i++) {
            filenames.add(files[i].getName());
        }

        String[] names = new String[filenames.size()];

        for (int i = 0; i < filenames.size(); i++) {
            names[i] = filenames.get(i);
        }

        return names;
    }

    /**
     * Appends to the shared cloudFiles rather than a new list, so callers clear it first. An empty
     * string returns null without touching the list. Each entry maps originalName, id, fileMd5 and
     * createTime to first, second, third and fourth.
     */
    private ArrayList<ImportFieldRecord> parseCloudFiles(String szRecordList) {
        if (szRecordList.isEmpty()) {
            return null;
        }

        try {
            JSONArray jsonArr = new JSONArray(szRecordList);
            for (int i = 0; i < jsonArr.length(); i++) {
                ImportFieldRecord item = new ImportFieldRecord();
                JSONObject jsonObject = jsonArr.optJSONObject(i);

                item.first = jsonObject.getString("originalName");
                // Names that resolve outside cacheDir are dropped before any other field is read.
                if (!isInCacheDir(item.first)) {
                    continue;
                }
                item.third = jsonObject.getString("fileMd5");
                item.second = jsonObject.getString("id");
                item.fourth = jsonObject.getString("createTime");
                cloudFiles.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns the shared list itself, so later changes to cloudFiles show through the returned
        // reference.
        return cloudFiles;
    }

    /**
     * With cacheDir "/d/c": "a.skp" resolves to "/d/c/a.skp" and passes. "../x/a.skp" resolves to
     * "/d/x/a.skp" and fails. "." resolves to "/d/c" itself and fails, because the base is
     * compared with a trailing separator.
     */
    private static boolean isInCacheDir(String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        try {
            File base = new File(cacheDir + "/").getCanonicalFile();
            File target = new File(cacheDir + "/" + name).getCanonicalFile();
            String basePath = base.getPath();
            // Without the separator, a sibling folder such as "/d/cache2" would pass the prefix
            // test against "/d/cache".
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return target.getPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Requests the entry's id with the stored login user and check pass, and writes the body to
     * path. The pass advances whether or not the download succeeds.
     */
    private void downloadFile(final int cloudIndex, final String path) {
        String id = String.valueOf(cloudFiles.get(cloudIndex).second);


        apiClient.doHttpRequest(apiClient.getServerAPI().DownLoadfile(BasicConfig.getInstance(appContext).getLoginUser(), BasicConfig.getInstance(appContext).getSynCheckPass(), id), new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response != null && response.isSuccessful() && response.body() != null) {
                    ResponseSaver.saveToFile(response.body(), path);
                    Log.e("onResponse", "Success" + response.message());

                } else {
                    Log.e("onResponse", "Failse" + response.message());
                }
                 // Called on both outcomes so that a failed file still counts toward finishing the
                 // pass. Without it, the upload step would never run.
                 onDownloadDone();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                Log.e("onResponse", "onFailure" + t.toString());
                onDownloadDone();
            }
        });

    }

    /**
     * Overwrites cacheDir/cache.txt with the text in the platform default charset. Any exception,
     * such as a missing folder, gives false.
     */
    private boolean writeCache(String szText) {
        try {
            File file = new File(cacheDir, "cache.txt");
            try (FileOutputStream fOut = new FileOutputStream(file)) {
                byte[] bytes = szText.toString().getBytes();
                fOut.write(bytes);
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Returns the empty string when the file is missing, at least 1 MiB (it is deleted first),
     * unreadable, or empty.
     */
    private String readCache() {
        String szText = "";
        String filePath = cacheDir + "/cache.txt";

        File file = new File(filePath);

        if (!file.exists()) {
            return szText;
        }

        if (file.length() >= 1024 * 1024) {
            file.delete();
            return szText;
        }

        if (!file.canRead()) {
            return szText;
        }

        try {

            try (FileInputStream fis = new FileInputStream(file);
                 BufferedReader br = new BufferedReader(new InputStreamReader(fis))) {
                // Only the first line is read. The list stored by fetchCloudList is the compact
                // JSON text of a Gson element, which holds no raw line breaks.
                szText = br.readLine();
            }
            if (szText == null) {
                szText = "";
            }

        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return szText;
    }

    /**
     * Collects the names of cloud files that exist locally with another MD5, compared
     * case-insensitively, and a local time that compareDateStrings ranks below the cloud
     * createTime. Null or empty input returns null. Files that are absent locally are never
     * listed.
     */
    public ArrayList<String> findOutdatedFiles(ArrayList<ImportFieldRecord> cloudFiles) {

        if (cloudFiles == null || cloudFiles.size() == 0) {
            return null;
        }

        ArrayList<String> changedNames = new ArrayList<>();
        changedNames.clear();

        for (int i = 0; i < cloudFiles.size(); i++) {

            String filePath = cacheDir + "/" + cloudFiles.get(i).first;
            File file = new File(filePath);
            if (file.exists()) {
                String md5 = ControlDataSourceGlobalUtil.getFileMd5(filePath);
                String fileTime = CommonUtils.formatFileTime(file);
                if (md5.compareToIgnoreCase(cloudFiles.get(i).third) != 0 && CommonUtils.compareDateStrings(fileTime, cloudFiles.get(i).fourth) < 0) {
                    changedNames.add(cloudFiles.get(i).first);
                }
            }
        }

        return changedNames;
    }

    /**
     * Precondition: cloudIndex is a valid position in cloudFiles. Exactly one of three outcomes
     * follows: the file is counted as done, it is marked for upload, or any local copy is deleted
     * and a download starts.
     */
    private void checkAndDownload(int cloudIndex) {

        if (cloudFiles == null || cloudFiles.size() <= 0) {
            return;
        }

        File file = new File(cacheDir);
        // mkdir creates only the last folder level, so the parent of cacheDir must already exist.
        if (!file.exists()) {
            file.mkdir();
        }

        String path = cacheDir + "/" + cloudFiles.get(cloudIndex).first;

        file = new File(path);
        if (file.exists()) {
            String md5 = ControlDataSourceGlobalUtil.getFileMd5(path);
            String fileTime = CommonUtils.formatFileTime(file);
            // Same content: nothing to transfer, so the entry just counts as done.
            if (md5.compareToIgnoreCase(cloudFiles.get(cloudIndex).third) == 0) {
                onDownloadDone();
                return;
            }

            // A later local time wins: the file is queued for upload and the cloud copy is not
            // fetched.
            if (CommonUtils.compareDateStrings(fileTime, cloudFiles.get(cloudIndex).fourth) > 0) {
                unchangedIndexes.add(cloudIndex);
                onDownloadDone();
                return;
            }
            // Reached when the MD5 differs and the local copy is not later, so the cloud copy
            // replaces it.
            file.delete();
        }

        downloadFile(cloudIndex, path);

    }

    /**
     * With cache false this runs the full pass: list, compare, download, then upload. With cache
     * true it only refreshes cache.txt and reports code 12. The last argument, 20, is passed to
     * the request unchanged.
     */
    public ArrayList<ImportFieldRecord> fetchCloudList(final boolean cache) {

        if (!isNetworkAvailable()) {
            messageHandler.sendEmptyMessage(11);
            return null;
        }

        // Clearing here resets every pass. Without it, entries and upload paths from a previous
        // run would be handled twice.
        cloudFiles.clear();
        unchangedIndexes.clear();
        localPaths.clear();

        apiClient.doHttpRequest(apiClient.getServerAPI().ServerFileInfo(BasicConfig.getInstance(appContext).getLoginUser(), BasicConfig.getInstance(appContext).getSynCheckPass(), parentId, 20), new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                if (response != null && response.code() == 200) {
                    JsonObject responseObject = (JsonObject) response.body();
                    int state = responseObject.get("status").getAsInt();
                    if (state == 0) {
                        String szRecordList = responseObject.get("recordList").toString();
                        Log.i("Show", szRecordList);
                        // The cache mode skips parsing entirely, so cloudFiles stays empty after
                        // this request.
                        if (cache) {
                            writeCache(szRecordList);
                            messageHandler.sendEmptyMessage(12);
                        } else {
                            messageHandler.sendEmptyMessage(4);
                            parseCloudFiles(szRecordList);
                            if (cloudFiles.size() > 0) {
                                for (int i = 0; i < cloudFiles.size(); i++) {
                                    checkAndDownload(i);
                                }
                            } else {
                                // An empty list still needs one call to run the upload step for
                                // purely local files.
                                onDownloadDone();
                            }
                        }
                        return;
                    } else if (state == 40004) {
                        checkLoginStatus();
                        showToast(appContext.getResources().getString(R.string.SynchronizationGetAccessFail));
                        if (listener != null) {
                            listener.onSyncFinished(true);
                        }
                        return;
                    }
                }
                messageHandler.sendEmptyMessage(3);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                messageHandler.sendEmptyMessage(3);

            }
        });

        // Returns right after starting the request, so the list is still empty here and fills
        // later on the callback.
        return cloudFiles;
    }

    /**
     * A request failure is ignored without any code. Status 40004 hands over to
     * CloudService.fetchToken.
     */
    public void checkLoginStatus() {

        if (!isNetworkAvailable()) {
            messageHandler.sendEmptyMessage(11);
            return;
        }

        apiClient.doHttpRequest(apiClient.getServerAPI().UserCheckAccess(BasicConfig.getInstance(appContext).getLoginUser(), BasicConfig.getInstance(appContext).getSynCheckPass()), new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                if (response != null && response.code() == 200) {
                    JsonObject responseObject = (JsonObject) response.body();
                    int state = responseObject.get("status").getAsInt();
                    if (state == 0) {
                        messageHandler.sendEmptyMessage(2);
                    } else if (responseObject.get("status").getAsInt() == 40004) {
                        CloudService.getInstance(appContext).fetchToken();
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }
        });

    }

    public void setSyncMode(int mode) {
        syncMode = mode;
    }

    /**
     * Confirming sends code 14 to the listener before starting the full pass. Cancel only closes
     * the dialog.
     */
    public void showSyncConfirmDialog(Activity activity) {
        CustomAlertDialog2.CustomAlertDialogBuilder builder = new CustomAlertDialog2.CustomAlertDialogBuilder(activity);
        builder.setTitle(appContext.getResources().getString(R.string.global_tip));
        builder.setMessage(appContext.getResources().getString(R.string.IsSynListDataFile));
        builder.setPositiveButton(appContext.getResources().getString(R.string.global_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                messageHandler.sendEmptyMessage(14);
                fetchCloudList(false);
            }
        });
        builder.setNegativeButton(appContext.getResources().getString(R.string.global_cancel), null);
        builder.show();
    }

    public void setListener(SyncListener listener) {
        this.listener = listener;
    }

    /**
     * One Toast is reused, so a new message replaces the visible text instead of queueing another
     * toast.
     */
    public void showToast(String msg) {

        if (msg != null && !msg.isEmpty()) {
            if (toast == null) {
                toast = Toast.makeText(appContext, "", Toast.LENGTH_SHORT);
            }
            if (toast == null) {
                return;
            }
            toast.setText(msg);
            toast.show();
        }
    }

    /**
     * Must run before any sync or cache call. Every file path, the suffix filter and the parent id
     * in requests come from these values.
     */
    public void setConfig(String cache, String filter, String parentDir) {
        cacheDir = cache;
        fileFilter = filter;
        parentId = parentDir;
    }

    /**
     * Works from the last cached list without a network request. The shared cloudFiles list is
     * restored to its previous entries afterwards.
     */
    public ArrayList<String> getChangedCachedFiles() {
        if (!BasicConfig.getInstance(null).isUseSyn()) {
            return null;
        }

        // Parsing the cache appends into the shared cloudFiles, so the live entries are saved,
        // cleared out and put back afterwards. A missing or empty cache makes parseCloudFiles
        // return null and the result null.
        ArrayList<ImportFieldRecord> syncFiles = new ArrayList<>(cloudFiles);
        cloudFiles.clear();
        ArrayList<ImportFieldRecord> cachedFiles = parseCloudFiles(readCache());
        ArrayList<String> changed = findOutdatedFiles(cachedFiles);
        cloudFiles.clear();
        cloudFiles.addAll(syncFiles);
        return changed;

    }

    /**
     * An empty path is ignored, and nothing is sent unless isUserReady holds.
     */
    public void uploadFile(String szFullPath) {

        if (szFullPath.isEmpty()) {
            return;
        }

        if (isUserReady()) {

            ArrayList<String> paths = new ArrayList<>();

            paths.clear();
            paths.add(szFullPath);

            uploadFiles(paths);
        }

    }

    /**
     * With no network, code 11 is sent. A null or empty list refreshes the cached list and reports
     * success through code 8. On success the cached list is refreshed before code 8 is sent;
     * status 40004 triggers a login check and, like anything else, sends code 7.
     */
    public void uploadFiles(ArrayList<String> filePaths) {

        if (!isNetworkAvailable()) {
            messageHandler.sendEmptyMessage(11);
            return;
        }
        if (filePaths == null || filePaths.size() <= 0) {
            fetchCloudList(true);
            messageHandler.sendEmptyMessage(8);
            return;
        }

        // Sends user_name, token and parent_id as text parts. Each path becomes a "file" part
        // named by its file name, in list order.
        MultipartParams parms = MultipartParams.create();

        parms.add("user_name", BasicConfig.getInstance(appContext).getLoginUser());
        parms.add("token", BasicConfig.getInstance(appContext).getSynCheckPass());
        parms.add("parent_id", parentId);

        List<MultipartBody.Part> files = new ArrayList<>();

        for (int i = 0; i < filePaths.size(); i++) {
            File file = new File(filePaths.get(i));
            files.add(MultipartBody.Part.createFormData("file", file.getName(), parms.toRequestBody(file)));
        }

        Map<String, RequestBody> params = parms.toPartMap();

        HttpManager.getInstance(appContext).

                doHttpRequest(HttpManager.getInstance(appContext).

                        getServerAPI().

                        UploadFile(params, files), new retrofit2.Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {

                        if (response != null && response.code() == 200) {
                            JsonObject responseObject = (JsonObject) response.body();
                            int state = responseObject.get("status").getAsInt();

                            if (state == 0) {
                                fetchCloudList(true);
                                Log.i("Show", "upload 1");
                                messageHandler.sendEmptyMessage(8);
                            } else if (40004 == state) {
                                checkLoginStatus();
                                messageHandler.sendEmptyMessage(7);
                            } else {
                                messageHandler.sendEmptyMessage(7);
                            }

                        } else {
                            messageHandler.sendEmptyMessage(7);
                        }

                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        messageHandler.sendEmptyMessage(7);
                    }
                });

    }

    /**
     * Starts an asynchronous refresh but parses cache.txt as it is now, so the result reflects the
     * previously stored list. The entries are appended to the shared cloudFiles.
     */
    public ArrayList<ImportFieldRecord> getCloudFiles() {
        fetchCloudList(true);

        return parseCloudFiles(readCache());
    }

    /**
     * The network check comes first, so an empty list still sends code 11 when offline. Online, an
     * empty list returns silently.
     */
    public void deleteFiles(ArrayList<String> fileIds) {

        if (!isNetworkAvailable()) {
            messageHandler.sendEmptyMessage(11);
            return;
        }

        if (fileIds.size() == 0) {
            return;
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.setURLEncodingEnabled(false);

        // Ids are joined with "-": ["a", "b"] gives "a-b".
        StringBuffer joinedIds = new StringBuffer();
        for (int i = 0; i < fileIds.size(); i++) {
            if (i > 0) {
                joinedIds.append("-");
            }
            joinedIds.append(fileIds.get(i));
        }
        apiClient.doHttpRequest(apiClient.getServerAPI().DeleteServerFile(BasicConfig.getInstance(appContext).getLoginUser(), BasicConfig.getInstance(appContext).getSynCheckPass(), joinedIds.toString()), new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                // A non-200 response sends no code at all. Status 40004 only starts a login check.
                if (response != null && response.code() == 200) {
                    response.message();
                    JsonObject responseObject = (JsonObject) response.body();
                    int state = responseObject.get("status").getAsInt();

                    if (state == 0) {
                        messageHandler.sendEmptyMessage(10);
                    } else if (40004 == state) {
                        checkLoginStatus();
                    } else {
                        messageHandler.sendEmptyMessage(9);
                    }

                }
            }


            @Override
            public void onFailure(Call call, Throwable t) {
                messageHandler.sendEmptyMessage(9);
            }
        });
    }

    /**
     * A connection that is still being set up also counts as available.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Every onSyncFinished call in this class passes true, including the failure codes 3, 7 and 11
     * and the status 40004 path.
     */
    public interface SyncListener {
        void onStatusChanged(int status);

        void onSyncFinished(boolean success);
    }
}
