package com.garnovex.fileimport;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Tells the media scanner about written files, so that they show over USB and in file browsers.
 * getInstance(Context) must run once before the scans; until then they do nothing.
 */
public class MediaScannerNotifier {

    private static MediaScannerNotifier instance;
    private final Context context;

    private MediaScannerNotifier(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MediaScannerNotifier getInstance(Context context) {
        if (instance == null)
            instance = new MediaScannerNotifier(context);
        return instance;
    }

    public static void scanFile(File file) {
        if (instance != null && file != null)
            MediaScannerConnection.scanFile(instance.context, new String[]{file.getAbsolutePath()}, null, null);
    }

    /** Scans every file below the folder. */
    public static void scanDirectory(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null)
            return;
        for (File f : files) {
            if (f.isDirectory())
                scanDirectory(f);
            else
                scanFile(f);
        }
    }
}
