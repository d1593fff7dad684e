/*
 * getInstance creates the manager on its first call, under a lock. getConfig always returns the
 * same FileImportFormatConfig, so format items added through it are seen by every caller.
 */
package com.garnovex.fileimport;

/**
 * Holds the one FileImportFormatConfig of the running app.
 */
public class FileImportFormatConfigManager {

    private static FileImportFormatConfigManager instance;
    private final FileImportFormatConfig config = new FileImportFormatConfig();

    public static synchronized FileImportFormatConfigManager getInstance() {
        if (instance == null)
            instance = new FileImportFormatConfigManager();
        return instance;
    }

    public FileImportFormatConfig getConfig() {
        return config;
    }
}
