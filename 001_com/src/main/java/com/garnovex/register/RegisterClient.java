/*
 * Sends one registration request to a server over TCP and reports the replies through a
 * ResultListener. The constructor collects identity fields from RegistrationManager and builds a
 * language-prefixed device name. register starts a thread that connects, starts readerTask on a
 * second thread and queues the encoded request on TaskExecutor. The format code passed to register
 * is kept in registerType and decides which listener calls readerTask makes. The socket and its
 * streams are shared by these threads and closed by readerTask or closeSocket.
 */
package com.garnovex.register;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.garnovex.prase.Decrypt2013;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Locale;

/**
 * 公虚拟码注册
 */

public class RegisterClient {

    private ResultListener listener = null;
    private String deviceCode = "";
    private int channel = 0;
    private String serialNo = "";
    private String langPrefixedId = "";
    private Socket socket = null;
    private InputStream inputStream;
    private OutputStream outputStream;
    /**
     * Set by connectAndRegister and read by readerTask to choose which replies reach the listener.
     */
    private String registerType = "";
    private String customerId = "", customerName = "";
    private String productModel = "", hardwareVersion = "";
    private String deviceName = "";

    /**
     * When true, readerTask logs every decoded reply.
     */
    public boolean logEnabled;

    public RegisterClient() {
    }

    public RegisterClient(Context context, int language) {
        // Returns early with every field at its default if context is null or RegistrationManager
        // gives no instance; the later calls pass null to getInstance only after the context-based
        // call has returned an instance.
        if (context == null) return;
        if (RegistrationManager.getInstance(context) != null) {
            deviceCode = RegistrationManager.getInstance(context).getMachineId();
        } else {
            return;
        }

        channel = RegistrationManager.getInstance(null).getProductType();
        serialNo = RegistrationManager.getInstance(null).getProductId();
        productModel = RegistrationManager.getInstance(null).getDeviceIdentity();
        hardwareVersion = RegistrationManager.getInstance(null).getDeviceDetail();
        customerId = RegistrationManager.getInstance(null).getImsi();
        customerName = RegistrationManager.getInstance(null).getExtraData();

        Locale locale;
        // Language 0 means follow the device locale: a language code ending in "zh" becomes 1,
        // anything else stays 0.
        if (language == 0) {
            locale = context.getResources().getConfiguration().locale;
            String language_1 = locale.getLanguage();
            if (language_1.endsWith("zh"))
                language = 1;
            else
                language = 0;
        }

        deviceName = RegistrationManager.getInstance(context).getAndroidId();
        if (TextUtils.isEmpty(deviceName))
            deviceName = serialNo;

        // 1 prefixes "C-", 0 keeps the name unchanged, and any other value, e.g. 2, prefixes "E-".
        switch (language) {
            case 1:
                langPrefixedId = "C-" + deviceName;
                break;
            case 0:
                langPrefixedId = deviceName;
                break;
            default:
                langPrefixedId = "E-" + deviceName;
        }


    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }


    /**
     * 关闭
     */
    private void closeSocket() {
        // Does nothing if the socket is missing or already closed; the streams are nulled so
        // readerTask and sendMessage see them gone.
        if (socket != null && !socket.isClosed()) {
            try {
                socket.close();
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
                if (outputStream != null) {
                    outputStream.close();
                    outputStream = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The string is encoded with the platform default charset on the caller's thread and written
     * on a TaskExecutor thread; a socket closed by then drops the message, and write errors are
     * only logged.
     */
    private void sendMessage(String cmd) {
        if (socket == null) return;
        final byte[] bytes = cmd.getBytes();
        TaskExecutor.getInstance().execute(new Runnable(){
            @Override
            public void run() {
                try {
                    if (socket.isClosed()) {
                        return;
                    }
                    outputStream.write(bytes);
                    outputStream.flush();
                } catch (Exception e) {
                    Log.i("Show", e.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The server address is read as "host:port" and connected with a 10-second timeout. Any
     * failure, including an address without a colon or a non-numeric port, reports onResult(1, "")
     * and sends nothing.
     */
    private void connectAndRegister(String format, String registerCode, double latitude, double longitude, String remark1, String remark2) {
        boolean connected = false;
        registerType = format;
        try {
            socket = new Socket();
            String[] address = RegistrationManager.getInstance(null).getUpdateAddress().split(":");
            socket.connect(new InetSocketAddress(address[0], Integer.parseInt(address[1])), 10000);

            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            connected = true;
        } catch (Exception e) {
            Log.v("错误", "e:" + e);
            e.printStackTrace();
            if (listener != null)
                listener.onResult(1, "");
        }
        if (connected) {
            if (socket.isConnected()) {
                // Starts the reader, then builds the request and queues its write; both threads
                // use the streams set above.
                new Thread(readerTask).start();
            }
            String message = buildRegisterMessage(format, registerCode, latitude, longitude, remark1, remark2);
            sendMessage(message);
        }
    }

    /**
     * Reads replies of up to 1023 bytes decoded as GB2312, and stops when a read ends the stream,
     * returns nothing or fills the whole buffer, or when an IOException occurs, each time
     * reporting onResult(3, "").
     */
    Runnable readerTask = new Runnable() {

        @Override
        public void run() {

            //读取服务器端返回的消息  
            while (socket.isConnected()) {
                try {
                    byte[] buffer = new byte[1024];
                    int length = 0;
                    if (inputStream != null) {
                        length = inputStream.read(buffer);
                    }

                    if (length > 0 && length < 1024) {
                        String output = new String(buffer, 0, length, "GB2312");
                        if (logEnabled) {
                            Log.i("OnlineRegisterCode", output);
                        }
                        // For format "0099" every non-empty reply is passed on whole as type 10,
                        // before the parsing below.
                        if (listener != null && !TextUtils.isEmpty(output) && registerType.equalsIgnoreCase("0099")) {
                            listener.onResult(10, output);
                        }
                        // A reply "a,b,c,OK,X|Y" under format "0000" or "0098" splits field 4 on
                        // '|' and reports onResult(0, "Y") then onResult(1, "X"); with fewer than
                        // two pipe parts nothing is reported.
                        String[] outputArray = output.split(",");
                        if (outputArray.length > 4 && outputArray[3].equalsIgnoreCase("OK")) {
                            String regcode = outputArray[4];// 得到注册码
                            String strArray[] = regcode.split("\\|");
                            if ((registerType.equalsIgnoreCase("0000") || registerType.equalsIgnoreCase("0098")) && listener != null && strArray.length >= 2) {
                                listener.onResult(0, strArray[1]);
                                listener.onResult(1, strArray[0]);
                            }

                        } else {
                            if (listener != null && outputArray.length > 4) {
                                String regcode = outputArray[4];
                                String strArray[] = regcode.split("\\|");
                                // For "0098" with field 3 "AUTHORIZATION", pipe parts 3 to 5 that
                                // exist and are non-empty are joined, each followed by a newline,
                                // and sent as type 3; for "0000" any non-OK reply with at least
                                // five fields sends "NoCode".
                                if (registerType.equalsIgnoreCase("0098")) {
                                    //按照提示信息提示
                                    if (outputArray[3].equalsIgnoreCase("AUTHORIZATION")) {
                                        String outString = "";
                                        if (strArray.length > 3 && !TextUtils.isEmpty(strArray[3])) {
                                            outString = outString + strArray[3];
                                            outString = outString + "\n";
                                        }

                                        if (strArray.length > 4 && !TextUtils.isEmpty(strArray[4])) {
                                            outString = outString + strArray[4];
                                            outString = outString + "\n";
                                        }
                                        if (strArray.length > 5 && !TextUtils.isEmpty(strArray[5])) {
                                            outString = outString + strArray[5];
                                            outString = outString + "\n";
                                        }

                                        listener.onResult(3, outString);
                                    }
                                } else if (registerType.equalsIgnoreCase("0000")) {
                                    listener.onResult(3, "NoCode");
                                }
                            }
                        }
                    } else {
                        // Reached on -1 (end of stream), 0 (also when inputStream is null) or
                        // exactly 1024 bytes; the socket and streams are closed before the loop
                        // exits.
                        if (!socket.isClosed()) {
                            socket.close();
                            if (inputStream != null) {
                                inputStream.close();
                                inputStream = null;
                            }
                            if (outputStream != null) {
                                outputStream.close();
                                outputStream = null;
                            }
                        }
                        if (listener != null) {
                            listener.onResult(3, "");
                        }
                        break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    closeSocket();
                    if (listener != null) {
                        listener.onResult(3, "");
                    }
                    break;
                }
            }
        }
    };

    /**
     * Builds 19 pipe-separated fields, encodes them with Decrypt2013.EncodeBase64MSG into a
     * zero-terminated buffer, and frames the result as one line ending in a checksum.
     */
    private String buildRegisterMessage(String format, String registerCode, double longitude, double latitude, String remark1, String remark2) {
        // channel is appended as two zero-padded digits, e.g. deviceCode "ABC" with channel 7
        // gives "ABC07"; a negative channel uses deviceCode alone.
        String machineId = String.format(Locale.ENGLISH, "%s%02d", deviceCode, channel);
        if (channel < 0)
            machineId = deviceCode;

        // Locale.ENGLISH makes the eight-decimal coordinates use a dot as separator; the 0 and
        // empty strings fill fixed positions.
        String message = String.format(Locale.ENGLISH, "%s|%s|%.8f|%.8f|%s|%s|%d|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s", machineId, registerCode, latitude, longitude
                , remark1, serialNo, 0, langPrefixedId, "", remark2, format, deviceName, customerId, customerName, productModel, hardwareVersion, "", "", "");

        Decrypt2013 decrypt2013 = new Decrypt2013();

        byte[] pbCode = new byte[1024];

        decrypt2013.EncodeBase64MSG(message, message.getBytes().length, pbCode);

        // Only the bytes before the first zero in pbCode are used, so the encoded text must be
        // zero-terminated within the 1024 bytes.
        int length = 0;
        for (int i = 0; pbCode[i] != 0; i++) {
            length++;
        }

        String strCode = new String(pbCode, 0, length);

        message = String.format("#sic,,online.regiutf8,%s", strCode);


        byte[] barray = message.getBytes();
        // XORs every byte after the leading '#' through the end; if only "AB" followed it, 0x41 ^
        // 0x42 gives 0x03 and the line ends "*03\r\n".
        byte iCRC = barray[1];

        for (int i = 2; i < barray.length; i++) {
            iCRC = (byte) (iCRC ^ barray[i]);
        }

        message += String.format("*%02X\r\n", iCRC);

        return message;
    }

    /**
     * Runs connectAndRegister on a new thread so the connect does not block the caller; listener
     * calls then arrive on background threads.
     */
    public void register(final String format, final String registerCode, final double longitude, final double latitude, final String remark1, final String remark2) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                connectAndRegister(format, registerCode, longitude, latitude, remark1, remark2);
            }
        }).start();
    }
}
