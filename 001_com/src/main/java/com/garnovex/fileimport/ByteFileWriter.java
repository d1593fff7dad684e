package com.garnovex.fileimport;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One open file that records are appended to (the backward-difference record file). open()
 * appends to an existing file; write() before any open() writes nothing.
 */
public class ByteFileWriter {

    private static ByteFileWriter instance;
    private FileOutputStream out;

    public static synchronized ByteFileWriter getInstance() {
        if (instance == null)
            instance = new ByteFileWriter();
        return instance;
    }

    public synchronized boolean open(String path) {
        close();
        try {
            out = new FileOutputStream(path, true);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public synchronized boolean write(byte[] data, int len) {
        if (out == null)
            return false;
        try {
            out.write(data, 0, len);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public synchronized void close() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
            out = null;
        }
    }
}
