/*
 * Stand-in for the device library's android.serialport.SerialPort (a native serial-port driver
 * that is not served). It opens the device file at the given path for reading and writing and
 * does not set the line speed or flags; where no such device exists the constructor throws, as
 * the driver does for a missing port.
 */
package android.serialport;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class SerialPort {
    private final RandomAccessFile mFile;
    private final InputStream mInputStream;
    private final OutputStream mOutputStream;

    public SerialPort(String path, int baudrate, int flags) throws IOException {
        mFile = new RandomAccessFile(path, "rw");
        mInputStream = new FileInputStream(mFile.getFD());
        mOutputStream = new FileOutputStream(mFile.getFD());
    }

    public InputStream getInputStream() {
        return mInputStream;
    }

    public OutputStream getOutputStream() {
        return mOutputStream;
    }

    public void close() {
        try {
            mFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
