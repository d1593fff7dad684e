/*
 * Keeps device registration fields in a 256-byte NVRAM block served by the system service
 * "ZNHService" through IZNHService. read fetches the whole block and copies out a slice. write
 * fetches the block, patches a slice and writes the whole block back, so each field update costs a
 * full read and a full write. Only getHID, getPID, getSN and getOsVersion return stored or system
 * data. getPID also records the telephony device ID into the block whenever it finds no marked
 * record.
 */
package com.garnovex.sdk;

import android.content.Context;
import android.os.Build;
import android.os.IZNHService;
import android.os.ServiceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

public class RegisterSdkClass_LongZhu implements SdkInterface {
    private final Context mContext;
    
    /**
     * These constants mirror the offsets that the methods below pass as literals; no method reads
     * them.
     */
    private final int snAddress = 0;
    private final int snAddressLength = 15;
    private final int hidAddress = 16;
    private final int hidAddressLength = 16;
    private final int imeiAddress = 96;
    private final int imeiAddressLength = 25;
    private final int systemCodeAddress = 32;
    private final int systemCodeAddressLength = 36;
    private final int trialTimeAddress = 72;
    private final int trialTimeAddressLength = 8;
    
    public RegisterSdkClass_LongZhu(Context paramContext) {
        this.mContext = paramContext;
    }
    
    /**
     * Returns -1 for a buffer shorter than 16 bytes, otherwise the count that read reports.
     */
    private int getHid(byte[] paramArrayOfByte) {
        int i = -1;
        if (paramArrayOfByte.length < 16)
            return i;
        i = read(16, paramArrayOfByte, 16);
        return i;
    }
    
    private int getPid(byte[] paramArrayOfByte) {
        byte[] arrayOfByte = new byte[25];
        read(96, arrayOfByte, 25);
        // a stored IMEI record ends with the "*#06#" marker
        if ((arrayOfByte[17] == '*') && (arrayOfByte[18] == '#') && (arrayOfByte[19] == '0')
                && (arrayOfByte[20] == '6') && (arrayOfByte[21] == '#'))
            return getSubBytes(arrayOfByte, paramArrayOfByte, 0, 16);
        // The name "phone" is the value of Context.TELEPHONY_SERVICE.
        TelephonyManager localTelephonyManager = (TelephonyManager) this.mContext.getSystemService("phone");
        // With a 15-digit device ID the two zeros fill bytes 15 and 16, so "*#06#" lands at bytes
        // 17 to 21, where the check above looks; the trailing stars make 27 chars, of which write
        // stores 25.
        String str = localTelephonyManager.getDeviceId() + "00*#06#" + "*****";
        Log.e("registerMerhod", "imei" + str);
        write(96, str.getBytes(), 25);
        return getSubBytes(arrayOfByte, paramArrayOfByte, 0, 16);
    }
    
    private int getRegCodeTime(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, byte[] paramArrayOfByte3, byte[] paramArrayOfByte4) {
        
        return 0;
    }
    
    private int getSN(byte[] paramArrayOfByte) {
        int i = -1;
        if (paramArrayOfByte.length < 15)
            return i;
        i = read(0, paramArrayOfByte, 15);
        return i;
    }
    
    /**
     * Copies count bytes, starting at offset in the source, into the start of the destination and
     * returns count. There is no bounds check, so an out-of-range slice throws
     * ArrayIndexOutOfBoundsException, which read and write catch.
     */
    private int getSubBytes(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, int paramInt1, int paramInt2) {
        int i = 0;
        for (; i < paramInt2; i++) {
            paramArrayOfByte2[i] = paramArrayOfByte1[(i + paramInt1)];
        }
        return i;
    }

    private int getSystemCode(byte[] paramArrayOfByte) {
        int i = -1;
        if (paramArrayOfByte.length < 36)
            return i;
        i = read(32, paramArrayOfByte, 36);
        return i;
    }

    private int getTrialTime(byte[] paramArrayOfByte) {
        return 0;
    }

    /**
     * Every read fetches the full 256-byte block, so offset plus length must stay within 256 (the
     * PID record ends at 96 + 25 = 121). It returns the number of bytes copied, not a service
     * status.
     */
    private int read(int paramInt1, byte[] paramArrayOfByte, int paramInt2) {
        int i = -1;

        IZNHService localIZNHService;
        try {
            // If the service is not registered, getService returns null and asInterface yields
            // null, so ReadNvram throws and the result becomes -1.
            localIZNHService = IZNHService.Stub.asInterface(android.os.ServiceManager.getService("ZNHService"));
            byte[] arrayOfByte = new byte[256];
            localIZNHService.ReadNvram(arrayOfByte, arrayOfByte.length);
            i = getSubBytes(arrayOfByte, paramArrayOfByte, paramInt1, paramInt2);
        } catch (Throwable localThrowable) {
            localThrowable.printStackTrace();
            i = -1;
        }
        return i;
    }
    
    private int setHid(byte[] paramArrayOfByte) {
        int i = -1;
        if (paramArrayOfByte.length < 16)
            return i;
        i = write(16, paramArrayOfByte, 16);
        return i;
    }

    private int setSN(byte[] paramArrayOfByte) {
        int i = -1;
        if (paramArrayOfByte.length < 15)
            return i;
        i = write(0, paramArrayOfByte, 15);
        return i;
    }

    /**
     * Inverse of getSubBytes: it writes count bytes from the source into the destination starting
     * at offset.
     */
    private int setSubBytes(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, int paramInt1, int paramInt2) {
        int i = 0;
        for (; i < paramInt2; i++) {
            paramArrayOfByte1[(i + paramInt1)] = paramArrayOfByte2[i];
        }
        return i;
    }

    private int setSystemCode(byte[] paramArrayOfByte) {
        int i = -1;
        if (paramArrayOfByte.length < 36)
            return i;
        i = write(32, paramArrayOfByte, 36);
        return i;
    }

    /**
     * Needs at least 8 bytes, which are stored at offset 72.
     */
    private int setTrialTime(byte[] paramArrayOfByte) {
        int i = -1;
        if (paramArrayOfByte.length < 8)
            return i;
        i = write(72, paramArrayOfByte, 8);
        return i;
    }

    // read-modify-write of the whole NVRAM block
    private int write(int paramInt1, byte[] paramArrayOfByte, int paramInt2) {
        int i = -1;
        IZNHService localIZNHService;
        try {
            localIZNHService = IZNHService.Stub.asInterface(android.os.ServiceManager.getService("ZNHService"));
            byte[] arrayOfByte = new byte[256];
            localIZNHService.ReadNvram(arrayOfByte, arrayOfByte.length);
            // The copied count becomes the result; WriteNvram's outcome is not checked.
            i = setSubBytes(arrayOfByte, paramArrayOfByte, paramInt1, paramInt2);
            // A 200 ms pause sits between the read and the write-back, and the write-back replaces
            // the whole block, including any change made to it during the pause.
            Thread.sleep(200L);
            localIZNHService.WriteNvram(arrayOfByte, arrayOfByte.length);
        } catch (Throwable localThrowable) {
            localThrowable.printStackTrace();
            i = -1;
        }
        return i;
    }
    
    /**
     * Returns an empty string only when getHid reports a negative count, that is, when the service
     * read failed.
     */
    public String getHID() {
        byte[] arrayOfByte = new byte[16];
        int i = getHid(arrayOfByte);
        if (i < 0)
            return "";
        return new String(arrayOfByte, 0, 16);
    }
    
    public String getOsVersion() {
        return Build.DISPLAY;
    }

    /**
     * The buffer is 25 bytes, but only the first 16 form the PID.
     */
    public String getPID() {
        byte[] arrayOfByte = new byte[25];
        int i = getPid(arrayOfByte);
        if (i < 0)
            return "";
        return new String(arrayOfByte, 0, 16);
    }

    public String getRegisterKey(int paramInt) {
        return null;
    }

    /**
     * Returns an empty string when getSN reports zero or less.
     */
    public String getSN() {
        byte[] arrayOfByte = new byte[15];
        int i = getSN(arrayOfByte);
        if (i <= 0)
            return "";
        return new String(arrayOfByte);
    }

    public long getSystemTrialTime()
    {
        return 0;
    }

    public int setHID(String paramString) {
        return 0;
    }

    public int setRegisterKey(int paramInt, String paramString) {
        return 0;
    }

    public int setSN(String paramString) {
        return 0;
    }

    public int setSystemTrialTime(long paramLong) {
        return 0;
    }
}
