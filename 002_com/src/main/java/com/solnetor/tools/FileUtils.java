/*
 * Builds and creates the app's storage folders: getAppCache picks a "fymani" folder on external
 * storage when it is mounted, and under the data directory otherwise, and getXposDebugPath nests
 * "xPos" inside it. Both create their folders before returning the path, while deleteLocalLicense
 * removes one fixed file from the external storage root.
 */
package com.solnetor.tools;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class FileUtils {

    /**
     * Delete local license
     */
    public static void deleteLocalLicense() {
        String filePath = Environment.getExternalStorageDirectory() + File.separator + "xpos.lic";
        File file = new File(filePath);
        if (file.exists()) {
            // The result of delete is ignored, so a failed delete goes unnoticed.
            file.delete();
        }
    }

    /**
     * get the root path of app cache
     */
    public static String getAppCache() {
        String filepath;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            filepath = Environment.getExternalStorageDirectory() + File.separator + "fymani";
        } else {
            filepath = Environment.getDataDirectory() + File.separator + "fymani";
        }

        FileUtils.mkdir(filepath);
        return filepath;
    }

    /**
     * get the log path
     */
    public static String getXposDebugPath() {
        String filepath;
        filepath = getAppCache() + File.separator + "xPos";
        FileUtils.mkdir(filepath);
        return filepath;
    }

    public static void mkdir(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            // mkdirs also creates missing parents; its result is ignored, so a returned path may
            // still not exist.
            file.mkdirs();
        }
    }
}
