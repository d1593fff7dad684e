/*
 * Writes raw bytes to a text file in a per-minute subfolder: the constructor opens
 * dirs/yyyyMMddHHmm/name.txt, writeBytes writes and flushes each chunk, and close flushes and
 * releases the file. If opening fails, the stream stays null and writes are silently dropped.
 */
package com.solnetor.tools;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DataRecorder {

    public static final String GNSS = "GNSS";
    public static final String NMEA = "NMEA";
    public static final String CORS = "CORS";
    public FileOutputStream mFileOutput;
    public String filePath;

    public DataRecorder(String dirs, String name) {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmm");
        // Because the folder name has minute resolution, two recorders with the same name created
        // within one minute target the same file.
        filePath = dirs + File.separator + timeFormat.format(new Date(System.currentTimeMillis()));
        try {
            File file = new File(filePath + File.separator + name + ".txt");
            if (!file.exists()) {
                // mkdir creates only the last directory level, so dirs must already exist;
                // otherwise createNewFile throws and the IOException branch leaves mFileOutput
                // null.
                file.getParentFile().mkdir();
                file.createNewFile();
            }
            // Opened without append, so an existing file with that name is truncated.
            mFileOutput = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            mFileOutput = null;
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        if (mFileOutput != null) {
            try {
                mFileOutput.flush();
                mFileOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Nulling the stream makes close idempotent and turns later writeBytes calls into
            // no-ops.
            mFileOutput = null;
        }
    }

    public String getFilePath() {
        return filePath;
    }

    public void writeBytes(int size, byte[] bytes) {
        if (mFileOutput != null) {
            try {
                mFileOutput.write(bytes, 0, size);
                // Flushing after every chunk keeps the file current if the app stops without
                // calling close.
                mFileOutput.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
