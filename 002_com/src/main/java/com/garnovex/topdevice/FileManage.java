/*
 * Keeps one shared instance that owns a working directory on external storage. On first access it
 * creates the CoordSys, debug and Log subdirectories, and it offers helpers to find, append to,
 * write and copy files there. Create, Write and Close form a single-stream recorder whose byte
 * count caps each recording, while writeLog opens and closes its file on every call. Static
 * helpers look up files by extension and copy asset streams without overwriting.
 */
package com.garnovex.topdevice;

import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class FileManage {
    private static volatile FileManage mInstance = null;

    private int nDataLength = 0;
    String mstrFilePathString = "";
    FileOutputStream moutStream = null;

    /**
     * Double-checked locking on a volatile field, so the directories are set up once even when
     * threads race on first access.
     */
    public static FileManage GetInstance() {
        if (mInstance == null) {
            synchronized (FileManage.class) {
                if (mInstance == null) {
                    mInstance = new FileManage();

                    mInstance.mstrFilePathString = Environment.getExternalStorageDirectory().getPath();
                    mInstance.mstrFilePathString += "/com_garnovex_southgnssserver";

                    File filePath = new File(mInstance.mstrFilePathString);
                    if (!filePath.exists()) {
                        // mkdir makes one level only, so the base directory must be created before
                        // the subdirectories.
                        filePath.mkdir();
                    }

                    filePath = new File(mInstance.mstrFilePathString + "/CoordSys");
                    if (!filePath.exists()) {
                        filePath.mkdir();
                    }

                    filePath = new File(mInstance.mstrFilePathString + "/debug");
                    if (!filePath.exists()) {
                        filePath.mkdir();
                    }

                    filePath = new File(mInstance.mstrFilePathString + "/Log");
                    if (!filePath.exists()) {
                        filePath.mkdir();
                    }
                }
            }
        }

        return mInstance;
    }

    public String getFilePathString() {
        return mstrFilePathString;
    }

    public String GetCoordSysDataDirectory() {
        // These read the singleton's path rather than this object's, so they depend on GetInstance
        // having been called.
        return mInstance.mstrFilePathString  + "/CoordSys";
    }

    public String GetLogDirectory() {
        return mInstance.mstrFilePathString  + "/Log";
    }

    public String GetDebugDirectory() {
        return mInstance.mstrFilePathString  + "/debug";
    }

    public static String getChildFilePathName(String strFilePath, String strFileExtension) {
        ArrayList<File> fileArrayList = new ArrayList<File>();
        // listFiles returns null for a missing path or a non-directory, which leads to a null
        // result here; an empty extension also gives null.
        File[] listFiles = (new File(strFilePath)).listFiles();

        if (listFiles != null && strFileExtension.length() != 0) {
            for (int i = 0; i < listFiles.length; i++) {
                if (listFiles[i].isFile()) {
                    String strTempString = listFiles[i].getName();
                    // Names shorter than the extension are skipped so that substring never gets a
                    // negative start.
                    if (strTempString.length() < strFileExtension.length()) {
                        continue;
                    }
                    strTempString = strTempString.substring(strTempString.length()
                            - strFileExtension.length());

                    // Case is ignored, so ".txt" matches "A.TXT". The first match in listing order
                    // is returned, and that order is not defined.
                    if (strTempString.compareToIgnoreCase(strFileExtension) == 0) {
                        fileArrayList.add(listFiles[i]);
                    }
                }
            }
        }
        if (fileArrayList.size() > 0) {
            return fileArrayList.get(0).getPath();
        } else {
            return null;
        }
    }

    public void writeLog(String strFileName, String strLog) {
        String strPathName = getFilePathString() + "/Log/" + strFileName;

        FileWriter fileWriter = null;
        try {
            // Opens in append mode, so each call adds to the end of Log/strFileName; if the open
            // fails, the write is skipped.
            fileWriter = new FileWriter(strPathName, true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (fileWriter != null) {
            try {
                fileWriter.write(strLog);
            } catch (IOException e) {

            }

            try {
                fileWriter.close();
            } catch (IOException e) {

            }
        }
    }

    public void Create(String strFileName) {
        // Any recording in progress is closed first. A file that cannot be opened leaves the
        // stream null, so IsOpen is false and Write drops data.
        Close();
        nDataLength = 0;

        File file = new File(strFileName);
        try {
            // FileOutputStream truncates an existing file.
            moutStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {

        }
    }

    public void Close() {
        if (moutStream != null) {
            try {
                moutStream.close();
                nDataLength = 0;
            } catch (IOException e) {

            }
            moutStream = null;
        }
    }

    public boolean IsOpen() {
        if (moutStream != null) {
            return true;
        }
        return false;
    }

    public void Write(byte[] Buffer, int nSize) {
        if (IsOpen() == false) {
            return;
        }
        try {
            moutStream.write(Buffer, 0, nSize);

            // Counts bytes since Create. With the limit of 1073741824 bytes, a write that crosses
            // it is still written, then the file is closed and later writes are dropped until the
            // next Create.
            nDataLength += nSize;
            // 如果文件过大， 超过1GB 就自动关闭。
            if (nDataLength > 1024 * 1024 * 1024) {
                Close();
            }
        } catch (IOException e) {

        }
    }

    public void copyAssetsFiletoDirectory(AssetManager assetManager, String strFromDirectory, String strToDirectory) {
        try {
            // Each entry is copied by name; an IOException ends the loop and leaves the remaining
            // entries uncopied.
            String[] fileNames = assetManager.list(strFromDirectory);
            for (int i = 0; i < fileNames.length; i++) {
                InputStream inStream = assetManager.open(strFromDirectory + "/" + fileNames[i]);
                copyFile(inStream, strToDirectory + "/" + fileNames[i]);
                inStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean copyFile(InputStream in, String dst) {
        int BUFFER = 1024;
        File saveFile = new File(dst);
        try {
            // An existing destination is never overwritten: the method returns false without
            // reading.
            if (in != null && !saveFile.exists()) {
                FileOutputStream fos = new FileOutputStream(saveFile);
                try {
                    byte[] buffer = new byte[BUFFER];
                    int count = 0;

                    while ((count = in.read(buffer)) != -1) {
                        fos.write(buffer, 0, count);
                    }
                    fos.close();
                } catch (IOException e) {
                    try {
                        fos.close();
                    } catch (IOException ignored) {

                    }
                    // A partial copy is deleted and the error is rethrown to the outer catch,
                    // which turns it into false.
                    saveFile.delete();
                    throw e;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
