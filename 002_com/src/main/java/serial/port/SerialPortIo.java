/*
 * Serial-port DeviceIo that opens /dev/<name>, streams incoming bytes to the registered
 * GnssListener and writes outgoing commands. setDevice must run before connect(), since the path
 * starts empty. connect() opens the port, reports success, marks the object connected, sends four
 * configuration commands 200 ms apart, then starts ReadThread. ReadThread polls the input stream
 * until interrupt, end of stream, an I/O error or isConnect() turning false. disConnect()
 * interrupts the reader, closes both streams and the port, then fires onDisConnectCallBack if a
 * listener is set.
 */
package serial.port;

import app.util.Logger;
import device.io.DeviceIo;

import android.annotation.SuppressLint;
import android.serialport.SerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPortIo extends DeviceIo {
    public SerialPort serialPort = null;
    public InputStream inputStream = null;
    public OutputStream outputStream = null;
    public int currentBaudRate = 0;
    public String devicePath = "";
    public boolean connected;
    public ReadThread readThread = null;
    /**
     * 0x1C200 is 115200 baud. Being static, it is shared by every instance.
     */
    public static int defaultBaudRate = 0x1C200;


    public SerialPortIo() {
        // The rate is captured once here. Later changes to defaultBaudRate alter getDevice() and
        // the log text but not the rate connect() opens with.
        this.currentBaudRate = SerialPortIo.getBaudRate();
    }

    @Override
    public void connect() {
        try {
            Logger.d("serialPortConnect " + SerialPortIo.getBaudRate());
             serialPort = new SerialPort(devicePath, this.currentBaudRate, 0);
            inputStream = serialPort.getInputStream();
            outputStream = serialPort.getOutputStream();

            // The listener hears success before connected is set and before the configuration
            // commands go out.
            if (super.listener != null) {
                super.listener.onConnectCallBack(true);
            }
            connected = true;
            // This must follow connected = true because sendData refuses to write otherwise. It
            // blocks the caller for about 800 ms (4 × 200 ms).
            sendConfigCommands();
            readThread = new ReadThread();
            readThread.start();
        } catch (IOException e) {
            e.printStackTrace();
            serialPort = null;
            if (super.listener != null) {
                super.listener.onConnectCallBack(false);
            }
            connected = false;
        }
    }

    @Override
    public void disConnect() {
        Logger.d("SerialPortIo", "disConnect");
        // Clearing connected first ends the read loop through isConnect() and keeps ReadThread
        // from firing a second disconnect callback.
        this.connected = false;
        if (this.readThread != null) {
            this.readThread.interrupt();
            this.readThread = null;
        }

        try {
            if (this.inputStream != null) {
                this.inputStream.close();
                this.inputStream = null;
            }

            if (this.outputStream != null) {
                this.outputStream.close();
                this.outputStream = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (this.serialPort != null) {
            this.serialPort.close();
            this.serialPort = null;
        }

        if (super.listener != null) {
            super.listener.onDisConnectCallBack();
        }

    }

    @SuppressLint({"DefaultLocale"})
    @Override
    public String getDevice() {
        return String.format("%s:%d", this.devicePath, SerialPortIo.getBaudRate());
    }

    @Override
    public boolean isConnect() {
        // Both checks are needed: serialPort is null after a failed open, and connected is false
        // after disConnect().
        return this.serialPort != null && this.connected;
    }

    @Override
    public boolean sendData(int length, byte[] buffer) {
        if (this.outputStream != null && this.connected) {
            try {
                Logger.d("SerialPortIo", "send Data to serialPort");
                this.outputStream.write(buffer, 0, length);
                this.outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean setDevice(String path) {
        // A bare name is expected, e.g. "ttyS1" becomes "/dev/ttyS1". The path is never validated,
        // so this always returns true.
        this.devicePath = "/dev/"+path;
        return true;
    }

    public static int getBaudRate() {
        return defaultBaudRate;
    }

    /**
     * 发送配置命令到GNSS设备
     */
    public final void sendConfigCommands() {
        // 发送GNSS启用命令序列
        sendCommandWithDelay(UbxCommands.gnssEnableCommandD);  // 启用GNSS命令D
        sendCommandWithDelay(UbxCommands.gnssEnableCommandC);  // 启用GNSS命令C
        sendCommandWithDelay(UbxCommands.gnssEnableCommandA);  // 启用GNSS命令A
        sendCommandWithDelay(UbxCommands.gnssEnableCommandB);  // 启用GNSS命令B
    }

    /**
     * 发送命令并延迟
     * @param command 要发送的命令字节数组
     */
    public final void sendCommandWithDelay(byte[] command) {
        sendData(command.length, command);
        try {
            Thread.sleep(200); // 延迟200ms
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    //设备读取线程
    public class ReadThread extends Thread {
        public ReadThread() {
        }

        @Override
        public void run() {
            // Each read delivers at most 1024 bytes.
            byte[] buffer = new byte[1024];

            // Each pass reads from the instance's current inputStream, so a stream nulled by
            // disConnect() ends the thread.
            while (!this.isInterrupted() && SerialPortIo.this.isConnect()) {
                try {
                    InputStream stream = SerialPortIo.this.inputStream;
                    if (stream == null) {
                        return;
                    }

                    try {
                        // Polling available() with 50 ms sleeps keeps read() from blocking
                        // indefinitely. Catching an interruption clears the thread's interrupt
                        // flag, so after one the loop ends only once isConnect() is false.
                        if (stream.available() <= 0) {
                            Thread.sleep(50);
                            continue;
                        }
                    } catch (InterruptedException e) {
                        continue;
                    }

                    // read returns -1 at end of stream, which falls to the else branch and ends
                    // the thread.
                    int size = stream.read(buffer);
                    if (size > 0) {
                        String nmeaString = new String(buffer, 0, size);
                        Logger.d(nmeaString);
                    }
                    if (size > 0 && size <= buffer.length) {
                        if (SerialPortIo.this.listener != null) {
                            // The same 1024-byte buffer is reused on every pass, so a listener
                            // must copy the first size bytes before returning.
                            SerialPortIo.this.listener.onReceiverGnssCallBack(size, buffer);
                        }

                        Thread.sleep(10L);
                    } else {
                        // Checking connected skips the callback when disConnect() caused the stop,
                        // since disConnect() already reports it.
                        if (SerialPortIo.this.listener != null && SerialPortIo.this.connected) {
                            SerialPortIo.this.listener.onDisConnectCallBack();
                        }

                        return;
                    }
                } catch (IOException | InterruptedException e) {
                    // An I/O error or an interrupt during the 10 ms pause ends the thread,
                    // reported as a disconnect only while still connected.
                    if (SerialPortIo.this.listener != null && SerialPortIo.this.connected) {
                        SerialPortIo.this.listener.onDisConnectCallBack();
                    }
                    break;
                }
            }
        }
    }


}
