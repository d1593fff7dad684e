/*
 * Runs a one-shot acknowledgement check on a background task. start() asks PvtSolver.ackIsOk about
 * the stored serial path at SerialPortIo's static baud rate and reports the outcome through
 * AckCallback. The started flag blocks further starts until a failure clears it, so a failed check
 * can be retried but a successful one cannot.
 */
package serial.port;

import app.util.Logger;
import app.util.TaskExecutor;
import gnss.ntrip.client.PvtSolver;

import java.io.IOException;
import java.io.OutputStream;

public class AckChecker {
    public boolean running = false;
    public PvtSolver serialDevice;
    public AckCallback callback;
    public String serialPortPath;
    public boolean ackOk = false;
    public OutputStream outputStream;
    public boolean started = false;

    public AckChecker(String serialPortPath, PvtSolver serialDevice, AckCallback callback) {
        int[] allRate = {115200, 921600, 9600};
        this.callback = callback;
        this.serialDevice = serialDevice;
        this.serialPortPath = serialPortPath;
        Logger.d(" init SerialPort =====" + this.serialPortPath);
    }

    public boolean isRunning() {
        return running;
    }

    public void sendMsg(byte[] data) {
        // With no output stream the data is discarded. Write errors are printed, not thrown.
        if (outputStream != null) {
            try {
                outputStream.write(data);
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public interface AckCallback {
        void onSuccess();

        void onFailure(String message);
    }

    public void start() {
        if (started)  return;
        this.started = true;
        running = true;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("serialPortPath = " + serialPortPath+":"+SerialPortIo.getBaudRate());
                ackOk = serialDevice.ackIsOk(serialPortPath, SerialPortIo.getBaudRate());
                Logger.d("ackIsOk = " + ackOk);
                if (callback != null) {
                    if (ackOk) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure("ACK error");
                        // Only a reported failure resets started, so when callback is null,
                        // started stays true even after a failed check.
                        started = false;
                    }
                }
                // running is cleared after the callback returns, so isRunning() is still true
                // while onSuccess or onFailure executes.
                running = false;
            }
        });

    }
}
