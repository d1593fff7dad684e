/*
 * Abstract device transport. Subclasses supply connect, disconnect and raw byte sending, while the
 * base class holds one GnssListener and turns command text into bytes. sendData(String) encodes
 * the text as GB2312, passes it through hexCommandToByte, and forwards the result to the
 * subclass's sendData(int, byte[]).
 */
package device.io;

import device.callback.GnssListener;

import java.io.UnsupportedEncodingException;

public abstract class DeviceIo {
    public GnssListener listener = null;

    public abstract void connect();

    public abstract void disConnect();

    public abstract String getDevice();

    public abstract boolean isConnect();

    public abstract boolean sendData(int length, byte[] buffer);

    public abstract boolean setDevice(String device);

    public byte[] hexCommandToByte(byte[] data) {
        if (data == null) return null;
        int len = data.length;
        // Input is treated as hex text only when it is at least 10 bytes long and bytes 2, 5 and 8
        // are spaces (32), as in "0A 1B 2C 3D". Anything else is sent as the raw bytes.
        if (len >= 10 && data[2] == 32 && data[5] == 32 && data[8] == 32) {
            // Trailing LF, CR and space bytes are trimmed. The hex text is rejected once fewer
            // than 8 bytes remain.
            while (len - 1 >= 0 && (data[len - 1] == 10 || data[len - 1] == 13 || data[len - 1] == 32)) {
                --len;
                if (len < 8) return null;
            }

            String strCmd = new String(data, 0, len);
            String[] cmdHex = strCmd.split(" ");
            byte[] pCmd = new byte[cmdHex.length];

            for (int i = 0; i < pCmd.length; ++i) {
                // Each token must be exactly two hex digits. A double space or a one-digit token
                // makes the whole result null, which sendData(String) reports as false.
                if (cmdHex[i].length() != 2) return null;

                try {
                    pCmd[i] = (byte) Integer.parseInt(cmdHex[i], 16);
                } catch (Exception e) {
                    return null;
                }
            }

            return pCmd;
        } else {
            return data;
        }
    }

    public void registerListener(GnssListener listener) {
        this.listener = listener;
    }

    public boolean sendData(String command) {
        byte[] data = null;

        try {
            data = this.hexCommandToByte(command.getBytes("GB2312"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return data == null ? false : this.sendData(data.length, data);
    }

    public void unRegisterListener() {
        this.listener = null;
    }

    public DeviceIo getDiffIo() {
        return this;
    }
}
