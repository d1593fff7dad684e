/*
 * Checks a server for a newer app release, downloads it with resume support and hands the finished
 * package to the system installer. checkUpdateInfo queries the latest-version API asynchronously
 * and stores the name, version, description and optional MD5 in shared fields. The result reaches
 * the UI only as messages to mHandler, which shows progress dialogs, toasts or the new-version
 * dialog. Accepting that dialog calls DownUpdateFile, which runs TaskDownFile on the thread pool;
 * its progress and completion also go through mHandler and end in ShowInstallApkUI. SetContext
 * must be called before any method that reads mContext, and static flags keep the running state
 * across context changes.
 */
package com.garnovex.task;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.garnovex.net.HttpManager;
import com.garnovex.southgnssserver.ControlDataSourceGlobalUtil;
import com.garnovex.southgnssserver.R;
import com.garnovex.topdevice.FileManage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class UpdateManager {

    private static UpdateManager mUpdateManager = null;
	private static boolean mIsRunningCheckNewestInfo = false;               //是否正在检查更新信息
	private static boolean mIsRunningDownUpdateFile = false;                //是否正在下载更新文件
	/**
	 * Set after a successful response, and true only when the server sent a non-empty version and
	 * description. The CHECK_VERSION_FINISH branch reads it to choose between the new-version
	 * dialog and the up-to-date toast.
	 */
	public boolean mIsCheckNewestInfo;
	private ProgressDialog mShowRunningCheckVersion;				        //显示正在检查最新版本信息
	private ProgressDialog mShowRunningDownFile;					        //显示正在下载更新文件
	private WeakReference<Context> mContext;						        //上下文信息
	private boolean forbidUpdate = false;							        //控制是否进行更新操作

	public class UpdateFileItem{								        //升级文件项信息
		public String mId;
		public String mName;
		public String mMd5;
	}

	public static ArrayList<UpdateFileItem> s_update_files_array = new ArrayList<>();
	public static String s_newest_version = new String();					//最新版本的信息
	public static String s_newest_version_description = new String();	    //最新版本的描述信息
	public static String s_install_apk_file_path = new String(); 			//安装包路径
	/**
	 * While true the check runs quietly: the checking dialog, the failure toast and the up-to-date
	 * toast are all suppressed. Declining the new-version dialog sets it to false.
	 */
	public static boolean s_is_can_back_check_newest_version = true;	    //是否可以取消检查最新版本信息
	/**
	 * Incremented on the handler once per finished check, whether it succeeded or failed.
	 */
	public static int s_check_count = 0;

	/**
	 * Message codes for mHandler. Callback and worker threads send these instead of touching
	 * dialogs directly.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_FINISH_FAILED = 3;
	private static final int CHECK_VERSION = 4;
	private static final int CHECK_VERSION_FINISH = 5;
	private static final int CHECK_VERSION_FINISH_FAILED = 6;
	private static final int FILE_MD5_CHECK=7;
	/**
	 * Raised by the download dialog's cancel button and read by the download loop on each chunk.
	 * It is volatile because that loop runs on a pool thread, and onPostExecute resets it.
	 */
	private volatile boolean cancelUpdate = false;
	private int fileSize;
	private int downSize;
	/**
	 * Downloaded fraction in hundredths of a percent (0 to 10000). The dialog divides it by 100
	 * for display.
	 */
	private int progress;
	private TaskDownFile mDownFile;
	private String s_newest_name;
	/**
	 * Stays empty when the server sends no md5, and an empty value skips the checksum step after
	 * download.
	 */
	private String s_newest_md5 = "";

	/**
	 * The instance is created on the first call and shared afterwards. Its handler binds to the
	 * looper of the thread making that first call.
	 */
	public static UpdateManager GetInstance(){
        if(mUpdateManager == null) {
            mUpdateManager = new UpdateManager();
        }
        return mUpdateManager;
    }

    @Override
    public void finalize(){
        cancelUpdate = true;
    }

    /**
     * Dismisses dialogs built on the previous context and then rebuilds them on the new one. Each
     * Show method redisplays only if its check or download is still flagged as running, so
     * progress stays visible after a screen change.
     */
    public void SetContext(Context context){
        if (mShowRunningCheckVersion != null) {
            mShowRunningCheckVersion.dismiss();
            mShowRunningCheckVersion = null;
        }
        if (mShowRunningDownFile != null) {
            mShowRunningDownFile.dismiss();
            mShowRunningDownFile = null;
        }

        if (mContext != null) {
			mContext.clear();
        }

		mContext = new WeakReference<>(context);
        ShowRunningCheckVersionDialog();
        ShowRunningDownUpdateFile();
    }

    public boolean isRunningCheckVersionInfo(){
        return mIsRunningCheckNewestInfo;
    }		//判断是否正在检查最新版本信息

    public boolean isRunningDownUpdateFile(){
		return mIsRunningDownUpdateFile;
	}								//判断是否正在下载更新文件

    public boolean isCanBackCheckNewestVersionInfo(){
        return s_is_can_back_check_newest_version;
    }		//判断是否可以取消最新版本信息

    public void setBackCheckNewestVersionInfo(boolean is_can_back){
		s_is_can_back_check_newest_version = is_can_back;
	}

    public int getCheckNums(){
		return s_check_count;
	}

    public void ShowRunningCheckVersionDialog(){
		final Context context = mContext.get();
		// Shown only while a check is running, and only for a foreground check, where the
		// back-check flag is false.
		if(mIsRunningCheckNewestInfo && context != null && !isCanBackCheckNewestVersionInfo()) {
			if(mShowRunningCheckVersion == null) {
				mShowRunningCheckVersion = new ProgressDialog(context);
			}

			mShowRunningCheckVersion.setMessage(context.getString(R.string.setting_item_check_update_content));
			mShowRunningCheckVersion.setCanceledOnTouchOutside(false);
			mShowRunningCheckVersion.show();
			return;
		}
	}

    public void HideRunningCheckVersionDialog(){
        if (mShowRunningCheckVersion != null) {
            mShowRunningCheckVersion.dismiss();
        }
        mShowRunningCheckVersion = null;
    }

    public void ShowCheckVersionFailed(){
		final Context context = mContext.get();
        if(context != null && !isCanBackCheckNewestVersionInfo()) {
			Toast.makeText(context, context.getString(R.string.setting_item_check_update_content_failed), Toast.LENGTH_SHORT).show();
		}
    }

    public void ShowRunningDownUpdateFile(){
		final Context context =  mContext.get();

        if(mIsRunningDownUpdateFile && context != null) {
			if(mShowRunningDownFile == null) {
				mShowRunningDownFile = new ProgressDialog(context);
			}

			// Cancel only raises cancelUpdate. The download loop stops at its next chunk, and the
			// partial .temp file stays on disk for a later resume.
			mShowRunningDownFile.setButton(context.getString(R.string.global_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cancelUpdate = true;
					dialog.dismiss();
				}
			});

			try {
				// The key listener swallows the first back press and setCancelable(false) blocks
				// other dismissal, so the cancel button is the way to close the dialog.
				mShowRunningDownFile.setOnKeyListener(keylistener);
				mShowRunningDownFile.setCancelable(false);
				mShowRunningDownFile.setCanceledOnTouchOutside(false);
				// Example: a progress of 5000 is formatted as 50.00 followed by a percent sign.
				mShowRunningDownFile.setMessage(context.getString(R.string.setting_item_progress_tip)+ String.format(Locale.ENGLISH, "%.2f", progress * 1.0f / 100.0f) + "%");
				mShowRunningDownFile.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mShowRunningDownFile.show();
            } catch (Exception ignored) {}

			return;
		}
	}

    /**
     * Reuses the download dialog to show that the MD5 check is running. mHandler calls this after
     * the download thread sends FILE_MD5_CHECK.
     */
    public void ShowRunningCheckMd5DownUpdateFile(){
		final Context context =  mContext.get();

        if(mIsRunningDownUpdateFile && context != null) {
			if(mShowRunningDownFile == null) {
				mShowRunningDownFile = new ProgressDialog(context);
			}

            try {
				mShowRunningDownFile.setMessage(context.getString(R.string.setting_item_check_file_validity_check));
				mShowRunningDownFile.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mShowRunningDownFile.show();
            } catch (Exception ignored) {}

			return;
		}
    }

    public void HideRunningDownUpdateFile(){
        if (mShowRunningDownFile != null) {
            mShowRunningDownFile.dismiss();
        }
        mShowRunningDownFile = null;
    }

    public void ShowNotifyNewVersionDownInfo(){
		final Context context =  mContext.get();

        if(context == null) {
			return;
		}

        // The localized title is a format string filled in with the new version number.
        String title = String.format(context.getString(R.string.setting_item_check_update_content_success),s_newest_version);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(s_newest_version_description);
        builder.setPositiveButton(context.getString(R.string.setting_item_check_update_button_tip), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The download starts only when external storage is mounted; otherwise the user
                // gets a long toast.
                if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                    Toast.makeText(context,context.getString(R.string.setting_item_check_update_down_file_failed_of_sd),Toast.LENGTH_LONG).show();
                }
                else{
                    DownUpdateFile();
                }
            }
        });
        builder.setNegativeButton(context.getString(R.string.setting_item_check_update_button_cancel_tip), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Declining turns the back-check flag off, so later check results are shown as
                // toasts again.
                s_is_can_back_check_newest_version = false;
            }
        });

        builder.create().show();
    }

	public void ShowNotifyCurrentIsNewestVersion(){
        final Context context =  mContext.get();
        if(context != null && !isCanBackCheckNewestVersionInfo()) {
			Toast.makeText(context, context.getString(R.string.setting_item_check_update_is_newest), Toast.LENGTH_SHORT).show();
		}
	}

	public void ShowInstallApkUI(String apk_file_path){
        final Context context =  mContext.get();
        if(context == null) {
			return;
		}

        File apkfile = new File(apk_file_path);
        if(!apkfile.exists()){
            return;
        }

        if (Build.VERSION.SDK_INT < 24) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }else {
            // On API 26 and above without install permission, the user is sent to the
            // unknown-sources settings and this call returns without launching the installer.
            if (Build.VERSION.SDK_INT >= 26 && !context.getPackageManager().canRequestPackageInstalls()) {
                Intent settings = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(settings);
                return;
            }
            Uri apkUri = FileProvider.getUriForFile(context, "com.garnovex.fileprovider", apkfile);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");

            context.startActivity(intent);
        }
    }

    public void ShowDownFileFailed(){
		final Context context =  mContext.get();
        if(context == null){
            return;
        }
        Toast.makeText(context, context.getString(R.string.setting_item_check_update_content_down_failed), Toast.LENGTH_SHORT).show();
    }

    public void setAppForbidUpdate(boolean forbid){
		forbidUpdate = forbid;
    }	//设置是否进行更新操作

    public void checkUpdateInfo(){//检查更新信息
		if(forbidUpdate){
			return;
		}
		// Set before CHECK_VERSION is queued, so ShowRunningCheckVersionDialog on the handler sees
		// a running check.
		mIsRunningCheckNewestInfo = true;
		mHandler.sendEmptyMessage(CHECK_VERSION);
		Call<JsonObject> app_infoCall = HttpManager.getInstance(mContext.get()).getServerAPI().listLatestAppInfo(ControlDataSourceGlobalUtil.app_name,ControlDataSourceGlobalUtil.getAppVersion(mContext.get()));
		app_infoCall.enqueue(new retrofit2.Callback<JsonObject>() {
			@Override
			public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
				if(response.code() == 200){
					try {
						JsonObject res = response.body();
						// Status 0 means the server has release info. A null body or a missing
						// field throws and is reported as a failed check.
						if(res.get("status").getAsInt() == 0) {
							s_newest_name = res.get("app_name").getAsString();
							s_newest_version = res.get("version").getAsString();
							s_newest_version_description = res.get("description").getAsString();
							s_newest_md5 = res.has("md5") ? res.get("md5").getAsString() : "";
							mIsCheckNewestInfo = !s_newest_version.isEmpty() && !s_newest_version_description.isEmpty();
						}
						else{
							mIsCheckNewestInfo = false;
						}
					}catch (Exception e){
						mIsCheckNewestInfo = false;
						mIsRunningCheckNewestInfo = false;
						mHandler.sendEmptyMessage(CHECK_VERSION_FINISH_FAILED);
						return;
					}
					// Cleared before the message is sent, so the handler and
					// isRunningCheckVersionInfo already see the check as finished.
					mIsRunningCheckNewestInfo = false;
					mHandler.sendEmptyMessage(CHECK_VERSION_FINISH);
				}
				else{
					mIsRunningCheckNewestInfo = false;
					mHandler.sendEmptyMessage(CHECK_VERSION_FINISH_FAILED);
				}
			}

			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				mIsRunningCheckNewestInfo = false;
				mHandler.sendEmptyMessage(CHECK_VERSION_FINISH_FAILED);
			}
		});
	}

    public void DownUpdateFile(){
        String appFileName = s_newest_name;
		// Inserts the version before the extension: name app.apk with version 2.1 gives
		// app_2.1.apk, and a name without a dot gives app_2.1.
		int last_point_index = appFileName.lastIndexOf('.');
		String save_file_name = null;
		if(last_point_index == -1){
			save_file_name = appFileName  + "_" + s_newest_version;
		}
		else{
			String save_file_name_temp = appFileName.substring(0,last_point_index);
			save_file_name = save_file_name_temp + "_" + s_newest_version + appFileName.substring(last_point_index);
		}

        // The name and version go into the query string as they are; the local file name is built
        // separately above.
        String download_file_url = HttpManager.getInstance(null).getBaseUrl() + "app/download_app?" + "app_name=" + s_newest_name +"&version=" + s_newest_version;
        mDownFile = new TaskDownFile();
        mDownFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,download_file_url,save_file_name);
    }	//下载升级文件

	/**
	 * Runs the download on a pool thread and reports through mHandler. On success mFilePath holds
	 * the final file path that is handed to the installer.
	 */
	public class TaskDownFile extends AsyncTask<String, Integer, Boolean> {

		private String mFilePath;

		@Override
		protected void onPreExecute() {
			mHandler.sendEmptyMessage(DOWNLOAD);
			mIsRunningDownUpdateFile = true;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return downloadUpdateFile(params[0], params[1]);
		}

		private boolean downloadUpdateFile(String url,String save_file_name){
			String filepath = null;
			String save_file_path_apk = null;
			InputStream is = null;
			FileOutputStream fos = null;

			try {
				// Only the last path element of the name is kept, so the file is always created
				// directly inside the installation directory.
				save_file_name = new File(save_file_name).getName();
				//判断文件目录是否存在
				String filePathString = FileManage.GetInstance().getFilePathString()+"/installation";
				File dir = new File(filePathString);
				if(!dir.exists()){
					dir.mkdir();
				}

				filepath = filePathString+"/";
				mFilePath = filepath + save_file_name;
				save_file_path_apk = filepath + save_file_name;

				File apkfile = new File(save_file_path_apk);
				// A complete file from an earlier run is deleted. A partial .temp file is kept so
				// the download can resume from its length.
				if(apkfile.exists()){
					apkfile.delete();
				}

				mFilePath = mFilePath + ".temp";
				long nStartPos = 0;
				File fSavePath = new File(mFilePath);
				if(fSavePath.exists()){
					nStartPos = fSavePath.length();
				}

				// Asks only for the bytes after those already on disk: with 4096 bytes saved, the
				// header is bytes=4096-.
				String strRange = String.format("bytes=%d-", nStartPos);
				Call<ResponseBody> downloadCall = HttpManager.getInstance(null).getServerAPI().downLoadLatestVersion(strRange, url);

				Response<ResponseBody> response = downloadCall.execute();
				if(response.body() == null){
					return false;
				}
				// contentLength covers only this response, so the expected total is that length
				// plus the bytes already saved. It is -1 when the length is unknown.
				long nLen = response.body().contentLength();
				long nTotal = 0;

				if(nLen != 0){
					is = response.body().byteStream();
					// Appends when resuming; otherwise the file is created fresh.
					fos = new FileOutputStream(mFilePath, nStartPos > 0);
					nTotal = nLen+nStartPos;

					byte[] buf = new byte[1024];
					int bytesRead;
					// Stops at the end of the stream or as soon as cancelUpdate is raised.
					while ((bytesRead = is.read(buf)) >= 0 && !cancelUpdate) {
						nStartPos += bytesRead;
						fos.write(buf, 0, bytesRead);

						final int CurProgress = (int)nStartPos;
						if(nLen > 0)
							publishProgress(CurProgress, (int) nTotal);
					}

					fos.flush();
					is.close();
					fos.close();
					// Unknown length (-1, chunked): the whole body is read, so what arrived is the total.
					if(nLen < 0 && !cancelUpdate)
						nTotal = nStartPos;
				}
				else{
					// An empty response means nothing remains to fetch, so the bytes already on
					// disk count as the complete file.
					nTotal = (int) nStartPos;
				}

				// Equal counts mean the file is complete. The .temp suffix is dropped and, if an
				// MD5 was given, it is compared ignoring case; a mismatch deletes the file and
				// returns false. Fewer bytes, from a cancel or a short stream, return false and
				// keep the .temp file.
				if(nStartPos == nTotal){
					int nIndex = mFilePath.indexOf(".temp");
					if(nIndex>=1){
						String strNewName = mFilePath.substring(0,nIndex);
						File temp = new File(mFilePath);
						File newFile = new File(strNewName);
						temp.renameTo(newFile);
						mFilePath = strNewName;
					}
					if (!s_newest_md5.isEmpty()) {
						// The dialog update is queued before the checksum runs, so the user sees
						// the validity-check message while the file is hashed.
						mHandler.sendEmptyMessage(FILE_MD5_CHECK);
						if (!s_newest_md5.equalsIgnoreCase(ControlDataSourceGlobalUtil.md5sum(mFilePath))) {
							new File(mFilePath).delete();
							return false;
						}
					}
					return true;
				}
				else{
					return false;
				}
			}
			catch (IOException e) {
				return false;
			}
			finally {
				// Closes the streams on the exception and early-return paths. On the normal path
				// they are already closed, and any exception from closing again is caught.
				try {
					if (is != null) is.close();
				} catch (IOException ignored) {}
				try {
					if (fos != null) fos.close();
				} catch (IOException ignored) {}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if(values[0] == null){
				return;
			}
			downSize=values[0].intValue();
			fileSize=values[1].intValue();
			// Example: 512 of 1024 bytes gives 0.5 times 10000, which is 5000, shown as 50.00.
			progress = (int)((downSize*1.0/fileSize)*10000);

			mHandler.sendEmptyMessage(DOWNLOAD);
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if(success) {
				Message message = new Message();
				message.what = DOWNLOAD_FINISH;
				Bundle bundle = new Bundle();
				bundle.putString("APK_FILE_PATH", this.mFilePath);
				message.setData(bundle);
				if (mHandler != null) {
					mHandler.sendMessage(message);
				}
			}
			else{
				mHandler.sendEmptyMessage(DOWNLOAD_FINISH_FAILED);
			}

			// Resets the shared state so the next download starts uncancelled at zero progress.
			cancelUpdate = false;
			mIsRunningDownUpdateFile=false;
			progress = 0;
		}
	}

    /**
     * Bound to the looper of the thread that constructs the instance. All dialog and toast work
     * runs here, whatever thread sent the message.
     */
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {				// 正在下载
				case DOWNLOAD:
					ShowRunningDownUpdateFile();
					break;				// 下载完毕
				case DOWNLOAD_FINISH:
					HideRunningDownUpdateFile();
					Bundle bundle = msg.getData();
					String strDownFilePath = bundle.getString("APK_FILE_PATH");
					ShowInstallApkUI(strDownFilePath);
					break;
				case DOWNLOAD_FINISH_FAILED:
					HideRunningDownUpdateFile();
					ShowDownFileFailed();
					break;
				case CHECK_VERSION:
					ShowRunningCheckVersionDialog();
					break;
				case CHECK_VERSION_FINISH:
					HideRunningCheckVersionDialog();
					// A non-empty file list or valid version info offers the download; otherwise
					// the user is told the app is already up to date.
					if(s_update_files_array.size() > 0 || mIsCheckNewestInfo){
						ShowNotifyNewVersionDownInfo();
					}
					else{
						ShowNotifyCurrentIsNewestVersion();
					}
					s_check_count++;
					break;
				case CHECK_VERSION_FINISH_FAILED:
					HideRunningCheckVersionDialog();
					ShowCheckVersionFailed();
					s_check_count++;
					break;
				case FILE_MD5_CHECK:
					ShowRunningCheckMd5DownUpdateFile();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Consumes only the first back-key event, where the repeat count is 0. Other keys fall through
	 * to the dialog.
	 */
	private DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener(){
		@Override
		public boolean onKey(DialogInterface dialog,
							 int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				return true;
			} else {
				return false;
			}
		}
	};




}
