/*
 * Gathers hardware identifiers for registration: a Bluetooth address, an IMEI-like telephony ID
 * and a network MAC address. The public methods try their sources in order and swallow the
 * failures they catch; addresses are returned with colons removed. getImei hands off to
 * CTelephoneInfo when the telephony manager's own device ID is missing or too short.
 */
package com.garnovex.register;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * 设备信息
 */
public class DeviceInfo {


    /**
     * 获取蓝牙地址
     */
    public static String getBluetoothAddress() {
        // Reads the adapter's private mService field by reflection and calls its getAddress
        // method; a null adapter, a missing field or method, or a non-String result leaves "".
        // "AA:BB:CC:DD:EE:FF" is returned as "AABBCCDDEEFF".
        String macSerial = "";
        try {
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            Field field = btAdapter.getClass().getDeclaredField("mService");
            // 参数值为true，禁用访问控制检查
            field.setAccessible(true);
            Object bluetoothManagerService = field.get(btAdapter);
            if (bluetoothManagerService == null) {
                return macSerial;
            }

            Method method = bluetoothManagerService.getClass().getMethod("getAddress");
            Object address = method.invoke(bluetoothManagerService);
            if (address != null && address instanceof String) {
                macSerial = (String) address;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(macSerial)) {
            macSerial = macSerial.replaceAll(":", "");
        } else {
            macSerial = "";
        }
        return macSerial;
    }


    /**
     * 获取IMEI
     */
    public static String getImei(Context context) {
        String val = "";
        TelephonyManager telephonyManager;
        try {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null device ID throws inside the try and is treated as no value.
            if (isValidImei(telephonyManager.getDeviceId().trim())) {
                val = telephonyManager.getDeviceId().trim();
            }
        } catch (Exception e) {
            val = "";
        }
        // A value that passed isValidImei is still dropped when it has 14 or fewer characters,
        // e.g. the 12-character "123456789012". The fallback takes CTelephoneInfo's slot-0 value
        // and, if that is shorter than 15 characters, its single device ID, which may be null.
        if (TextUtils.isEmpty(val) || val.length() <= 14) {
            val = "";
            CTelephoneInfo.getInstance(context).refreshDeviceIds();
            val = CTelephoneInfo.getInstance(context).getImei();

            if (TextUtils.isEmpty(val) || val.length() < 15) {
                val = CTelephoneInfo.getInstance(context).getDeviceId();
            }
        }
        return val;
    }

    /**
     * 验证IMEI码是否有效
     */
    private static Boolean isValidImei(String imei) {
        // Accepts only lengths 11 to 19 that are not one repeated character, so "000000000000000"
        // fails.
        int len = imei.length();
        boolean bOK = true;
        if (len <= 10 || len >= 20) {
            bOK = false;
        }
        if (bOK) {
            if (isRepeatedChars(imei.trim())) {
                bOK = false;
            }
        }
        return bOK;
    }

    /**
     * 判断所有字符是否相同
     */
    private static Boolean isRepeatedChars(String str) {
        // An empty string counts as repeated because the loop never runs; isValidImei only passes
        // strings of 11 or more characters.
        int len = str.length();
        char c = '0';
        if (len > 0) {
            c = str.charAt(0);
        }
        for (int i = 0; i < str.length(); i++) {
            if (c != str.charAt(i)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Picks the first interface named wlan0, ignoring case, and formats its hardware address as
     * uppercase hex pairs joined by colons. No such interface, a null address or any exception
     * gives "".
     */
    private static String getWlanMacAddress() {
        String result = "";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            NetworkInterface networkInterface = null;
            for (NetworkInterface item : interfaces) {

                if (!item.getName().equalsIgnoreCase("wlan0"))
                    continue;

                networkInterface = item;
                break;
            }
            if (networkInterface == null) {
                return result;
            }
            byte[] bytes = networkInterface.getHardwareAddress();
            if (bytes == null) {
                return "";
            }
            StringBuilder v = new StringBuilder();
            for (byte b : bytes) {
                // %02X adds 256 to a negative Byte, so -1 prints as FF; bytes {0x02, -1} build
                // "02:FF:" before the trailing colon is removed.
                v.append(String.format("%02X:", b));
            }
            if (v.length() > 0) {
                v.deleteCharAt(v.length() - 1);
            }
            return v.toString();
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Three sources, each tried only if the previous one left the value empty: the wlan0
     * interface, the eth0 address file, then a shell cat of the wlan0 address file.
     */
    public static String getMacAddress() {
        String macSerial = "";
        String str = "";

        macSerial = getWlanMacAddress();

        if (TextUtils.isEmpty(macSerial)) {
            try {
                // Keeps the first 17 characters, the length of a six-byte colon-separated address;
                // a shorter file makes substring throw, which is caught and leaves the value
                // empty.
                macSerial = readFile("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(macSerial)) {
            Process pp = null;
            try {
                pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
                InputStreamReader ir = new InputStreamReader(pp.getInputStream());
                LineNumberReader input = new LineNumberReader(ir);

                // str starts as "", so the body runs at least once; the first line read is taken,
                // and a null first line ends the loop with the value still empty.
                for (; null != str; ) {
                    str = input.readLine();
                    if (str != null) {
                        macSerial = str.trim();// 去空格
                        break;
                    }
                }
                input.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                if (pp != null) {
                    pp.destroy();
                }
            }
        }

        if (!TextUtils.isEmpty(macSerial)) {
            macSerial = macSerial.replaceAll(":", "");
        } else {
            macSerial = "";
        }
        return macSerial;
    }

    private static String readFile(String path) throws IOException {
        FileReader reader = new FileReader(path);
        String data = readStream(reader);
        reader.close();
        return data;

    }

    /**
     * Appends 4096-character chunks until read returns -1, so the whole stream is held in memory.
     */
    private static String readStream(Reader reader) throws IOException {
        StringBuilder data = new StringBuilder();
        char[] buf = new char[1024 * 4];
        int r;
        while ((r = reader.read(buf)) >= 0) {
            data.append(buf, 0, r);
        }
        return data.toString();
    }
}
