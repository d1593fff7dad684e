/*
 * Reads and writes device registration data (serial number, HID, PID, system code, trial time and
 * per-code register keys) at fixed EEPROM offsets through the native SDKMethod, and switches
 * external GPS power. Each EEPROM access goes through read or write. Both create a fresh SDKMethod
 * for that call and turn any thrown error, including a missing native library, into -1. Register
 * keys sit in 64-byte slots, found by looking a code up in softCode. String getters decode raw
 * bytes with the platform default charset and keep any padding.
 */
package com.garnovex.sdk;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.peldeno.sdk.SDKMethod;

public class RegisterSdkClass_B400 implements SdkInterface {
    private final Context mContext;
    
    /**
     * These offsets and lengths describe the EEPROM layout, but the methods below pass the same
     * numbers as literals, so changing a field alone moves no access.
     */
    public final int snAddress;
    public final int snAddressLength;
    public final int hidAddress;
    public final int hidAddressLength;
    public final int systemCodeAddress;
    public final int systemCodeAddressLength;
    public final int trialTimeAddress;
    public final int trialTimeAddressLength;
    public final int magicNumbeAddress;
    public final int magicNumbeLength;
    public final int pidAddress;
    public final int pidAddressLength;
    public final int imeiAddress;
    public final int imeiAddressLength;
    public final int softAddressStart;
    public final int softAddressLength;
    public final int softCodeLength;
    public final int[] softCode;
    
    public RegisterSdkClass_B400(Context paramContext) {
        this.snAddress = 0;
        this.snAddressLength = 15;
        this.hidAddress = 16;
        this.hidAddressLength = 16;
        this.systemCodeAddress = 32;
        this.systemCodeAddressLength = 36;
        this.trialTimeAddress = 72;
        this.trialTimeAddressLength = 8;
        this.imeiAddress = 96;
        this.imeiAddressLength = 25;
        this.pidAddress = 4096;
        this.pidAddressLength = 16;
        this.softAddressStart = 128;
        this.softAddressLength = 64;
        this.softCodeLength = 36;
        // Index i of softCode is the key slot for the code stored there; index 0 keeps its default
        // 0, so code 0 resolves to slot 0, and code 99 sits at index 31.
        int[] arrayOfInt = new int[32];
        arrayOfInt[1] = 21;
        arrayOfInt[2] = 22;
        arrayOfInt[3] = 23;
        arrayOfInt[4] = 24;
        arrayOfInt[5] = 25;
        arrayOfInt[6] = 26;
        arrayOfInt[7] = 27;
        arrayOfInt[8] = 28;
        arrayOfInt[9] = 29;
        arrayOfInt[10] = 30;
        arrayOfInt[11] = 31;
        arrayOfInt[12] = 32;
        arrayOfInt[13] = 33;
        arrayOfInt[14] = 34;
        arrayOfInt[15] = 35;
        arrayOfInt[16] = 36;
        arrayOfInt[17] = 37;
        arrayOfInt[18] = 38;
        arrayOfInt[19] = 39;
        arrayOfInt[20] = 40;
        arrayOfInt[21] = 41;
        arrayOfInt[22] = 42;
        arrayOfInt[23] = 43;
        arrayOfInt[24] = 44;
        arrayOfInt[25] = 45;
        arrayOfInt[26] = 46;
        arrayOfInt[27] = 47;
        arrayOfInt[28] = 48;
        arrayOfInt[29] = 49;
        arrayOfInt[30] = 50;
        arrayOfInt[31] = 99;
        this.softCode = arrayOfInt;
        this.magicNumbeAddress = 80;
        this.magicNumbeLength = 8;
        this.mContext = paramContext;
    }

    /**
     * Returns the native writeE2PRom result, or -1 if anything throws; a failed library load in
     * SDKMethod surfaces here as UnsatisfiedLinkError and is caught.
     */
    private int write(int paramInt1, byte[] paramArrayOfByte, int paramInt2) {
    	int i = -1;
    	SDKMethod localSDKMethod = null;
        try {
            localSDKMethod = new SDKMethod(this.mContext);
            i = localSDKMethod.writeE2PRom(paramInt1, paramArrayOfByte, paramInt2);
        }catch(Throwable e)
        {
        	e.printStackTrace();
        }
        return i;
    }
    static final byte[] magicNumber = {-34, -83, -66, -81, -34, -83, -66, -81};
    static final int CIT_CODE = 0;
    /**
     * Reads 16 bytes at offset 16 and ignores the read result, so if the read throws the string is
     * 16 NUL characters.
     */
    public String getHID() {
        byte[] arrayOfByte = new byte[16];
        read(16, arrayOfByte, 16);
        return new String(arrayOfByte);
    }
    
    public String getOsVersion() {
        return Build.DISPLAY;
    }
    
    /**
     * The PID lies apart from the other fields, at 4096; like getHID it ignores the read result,
     * and it uppercases the decoded text.
     */
    public String getPID() {
        byte[] arrayOfByte = new byte[16];
        read(4096, arrayOfByte, 16);
        return new String(arrayOfByte).toUpperCase();
    }
    
    public int getRegCodeTime(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, byte[] paramArrayOfByte3, byte[] paramArrayOfByte4) {
        int i = 0;
        Log.e("registerMerhod.getRegCodeTime", "ret=" + i);
        return i;
    }
    
    /**
     * Codes above 50 other than 99, and negative codes, get 36 '0' characters without touching the
     * EEPROM.
     */
    public String getRegisterKey(int paramInt) {
    	
    	if(((paramInt > 50) && (paramInt != 99) )||(paramInt < 0))
    		return "000000000000000000000000000000000000";
        // The char '$' is 36, the key length.
        byte[] arrayOfByte = new byte['$'];
        // an unknown code maps to the slot just past the table
        int k = this.softCode.length;
        // j is the table length, 32, which fits in a byte.
        byte j = (byte) this.softCode.length;
        for (int i=0; i<j; i++) {
        	if (paramInt == this.softCode[i]) {
                k = i;
                break;
            }
        }
        // slot 0 lives at the system code address, the others in the soft area
        int m = 32;
        // For example, code 23 is at index 3, so m = 128 + 3*64 = 320; code 99 is at index 31,
        // giving 2112; a code from 1 to 20 is absent, so k = 32 and m = 2176.
        if (k != 0)
            m = 128 + k * 64;
        // Only 36 of the slot's 64 bytes are read, and the read result is not checked.
        read(m, arrayOfByte, 36);
        return new String(arrayOfByte);
    }
    
    /**
     * Returns an empty string when read reports zero or less, which includes the -1 from a thrown
     * error.
     */
    public String getSN() {
        byte[] arrayOfByte = new byte[15];
        int i = read(0, arrayOfByte, 15);
        if (i <= 0)
            return "";
        return new String(arrayOfByte);
    }
    
    /**
     * The caller's buffer must hold at least 36 bytes, otherwise -1 comes back with no read; these
     * are the same 36 bytes at 32 that getRegisterKey(0) returns as text.
     */
    public int getSystemCode(byte[] paramArrayOfByte) {
        int i = -1;
        if (paramArrayOfByte.length < 36)
            return i;
        i = read(32, paramArrayOfByte, 36);
        return i;
    }
    
    public long getSystemTrialTime()
    {
    	return 0;
    }
    
    /**
     * Same pattern as write: a fresh SDKMethod per call, returning the native count or -1 on any
     * Throwable.
     */
    public int read(int paramInt1, byte[] paramArrayOfByte, int paramInt2) {
    	int i = -1;
		try {
			i = new SDKMethod(this.mContext).readE2PRom(paramInt1, paramArrayOfByte, paramInt2);
		}catch(Throwable e)
		{
			e.printStackTrace();
		}
		return i;
    }
    
    /**
     * Only 0 and 1 reach SDKMethod.setExtGpsStatus, which also broadcasts the change; any other
     * status returns 0 with no native call. Nothing here catches errors, so an
     * UnsatisfiedLinkError from the native call reaches the caller.
     */
    public int setExtGpsStatus(int status)
	{
    	int i = 0;
    	SDKMethod localSDKMethod = new SDKMethod(this.mContext);
		if(status == 1)
		{
			i = localSDKMethod.setExtGpsStatus(1);
		}else if(status == 0)
		{
			i = localSDKMethod.setExtGpsStatus(0);
		}
		return i;
	}
    
    /**
     * Needs at least 16 chars, then writes the first 16 bytes of the default-charset encoding at
     * offset 16.
     */
    public int setHID(String paramString) {
        int i = -1;
        if (paramString.length() < 16)
            return i;
        i = write(16, paramString.getBytes(), 16);
        return i;
    }
    
    /**
     * Uses the same code range check as getRegisterKey, but returns -1 instead of a zero key.
     */
    public int setRegisterKey(int paramInt, String paramString) {
    	if(((paramInt > 50) && (paramInt != 99) )||(paramInt < 0))
    		return -1;
        int m = softCode.length;
        int j = softCode.length;
        for (int i=0; i<j; i++) {
        	if (paramInt == this.softCode[i]){
                m = i;
                break;
            }
        } 
        // The address is 128 + slot*64 (code 23 goes to 320), and the length is the string's char
        // count.
        return write(128 + m * 64, paramString.getBytes(), paramString.length());
    }
    
    /**
     * Needs at least 15 chars, then writes the first 15 encoded bytes at offset 0.
     */
    public int setSN(String paramString) {
        int i = -1;
        if (paramString.length() < 15)
            return i;
        i = write(0, paramString.getBytes(), 15);
        return i;
    }
    
    /**
     * Counterpart of getSystemCode, with the same 36-byte minimum and offset 32.
     */
    public int setSystemCode(byte[] paramArrayOfByte) {
        int i = -1;
        if (paramArrayOfByte.length < 36)
            return i;
        i = write(32, paramArrayOfByte, 36);
        return i;
    }
    
    /**
     * Writes 8 bytes of the decimal text of time at offset 72.
     */
    public int setSystemTrialTime(long time)
    {
    	return write(72, Long.toString(time).getBytes(), 8);
    }
    
    
}
