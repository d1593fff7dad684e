/*
 * Wraps a native library that reads and writes fixed regions of an EEPROM. Each device field
 * (serial, HID, PID, system code, trial time and per-platform register keys) maps to a byte offset
 * and length from the constant table at the end of the class. The EEPROM accessors all go through
 * the write and read helpers, which call the native readE2PRom/writeE2PRom methods and turn any
 * Throwable into -1. The static block records whether the library loaded, which getloadLibrary
 * reports.
 */
package android.south;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.garnovex.sdk.SdkInterface;

public class SDKMethod implements SdkInterface
{
    private final Context              mContext;
    private static final String TAG = "EepromDeviceNative";
    static final int CIT_CODE=0;
    static final byte[] magicNumber ={(byte)0xDE,(byte)0xAD,(byte)0xBE,(byte)0xAF,(byte)0xDE,(byte)0xAD,(byte)0xBE,(byte)0xAF};
    /**
     * Set by the static block; false when System.loadLibrary threw, in which case read and write
     * catch the resulting error and return -1.
     */
    private static  boolean loadLib = false;

    static {
        try {
            System.loadLibrary("southsdk");
            loadLib = true;
        } catch (Throwable t) {
            loadLib = false;
        }
    }

    public SDKMethod(final Context context)
    {
        this.mContext = context;
    }

    public SDKMethod()
    {
        // Leaves mContext null; mContext is not read anywhere else in this class.
        this(null);
    }

    public int getRegCodeTime(byte [] year,byte [] month,
    byte [] day , byte [] hour)
    {
        // Returns 0 and leaves all four arrays untouched.
        return 0;
    }
    public native int setExtGpsStatus(int nGpsStatus);
    @Override
    public String getSN() {
        byte[] sn = new byte[snAddressLength];
        // Reads the 15 bytes at offset 0 and treats any status above 0 as success; the whole
        // buffer, trailing zero bytes included, becomes the string.
        return (read(snAddress, sn, snAddressLength) > 0) ? new String(sn) : "";
    }
    @Override
    public int setSN(String sn_str){
        // Strings shorter than 15 characters are rejected with -1; longer ones are cut, since only
        // the first 15 bytes are passed to write.
        if(sn_str.length() <snAddressLength )
            return -1;
        byte[] ret = sn_str.getBytes();
        return write(snAddress, ret, snAddressLength);
    }

    public int getSystemCode(byte [] code)
    {
        // The caller's array must hold at least 36 bytes; read copies exactly 36 into it and
        // returns the native status.
        if(code.length<systemCodeAddressLength)  return -1;
        return read( systemCodeAddress,code, systemCodeAddressLength);
    }

    public int setSystemCode(byte [] code)
    {
        if(code.length<systemCodeAddressLength) return -1;
        return write( systemCodeAddress,code, systemCodeAddressLength);
    }

    @Override
    public String getRegisterKey(int idx) {
        int IDX_ADDR = 0;
        // Accepted indices are 0 to 50 and 99; anything else yields a string of 36 '0' characters
        // without touching the EEPROM.
        if((idx > 50 && idx !=99) || idx < 0)
            return "000000000000000000000000000000000000";
        int i=0;
        // Linear search of softCode for idx. i ends at the matching position, or at 32 when idx is
        // absent, e.g. 5, which is in range but not in the table.
        for(; i<32; i++)
        {

            if(idx==softCode[i])
            {
                break;
            }
        }
        // Position 0 (idx 0) maps to the system code region at 0x20. Other positions use 64-byte
        // slots from 0x80, so idx 21 at position 1 gives 1*64+0x80 = 0xC0, and idx 99 at position
        // 31 gives 31*64+0x80 = 0x840.
        if(i!=0)
        {
            IDX_ADDR = i*softAddressLength+softAddressStart;
        }else
            IDX_ADDR = systemCodeAddress;

        byte[] code = new byte[softCodeLength];
        // The status is not checked; when read fails before copying, the 36 zero bytes of code
        // become the result.
        read(IDX_ADDR, code, softCodeLength);
        return new String(code);
    }
    @Override
    public int setRegisterKey(int idx,String code) {
        int IDX_ADDR = 0;
        if((idx > 50 && idx != 99) || idx < 0)
            return -1;
        int i=0;
        for(; i<32; i++)
        {

            if(idx==softCode[i])
            {
                break;
            }
        }
        // Here position 0 is not redirected, so idx 0 writes at 0x80. The length passed follows
        // code.length() rather than softCodeLength.
        IDX_ADDR = i*softAddressLength+softAddressStart;
        return write(IDX_ADDR, code.getBytes(), code.length());
    }

    @Override
    public long getSystemTrialTime() {
        return 0;
    }

    @Override
    public String getHID()
    {
        byte[] hid = new byte[hidAddressLength];
        return (read(hidAddress, hid, hidAddressLength) > 0) ? new String(hid) : "";
    }
    @Override
    public int setHID(String hid) {
        if(hid.length() < hidAddressLength)
            return -1;
        return write(hidAddress, hid.getBytes(), hidAddressLength);
    }
    @Override
    public int setSystemTrialTime(long time) {
        String systemTime = Long.toString(time);
        // Stores the decimal digits of time and passes a fixed length of 8, however many digits
        // the value has.
        return write(trialTimeAddress,systemTime.getBytes(), trialTimeAddressLength);
    }
    @Override
    public String getOsVersion(){
        String osVersion = Build.DISPLAY;
        return osVersion;
    }
    @Override
    public String getPID() {
        byte[] pid = new byte[pidAddressLength];

        int ret = read(pidAddress, pid, pidAddressLength);

        // Only a status of exactly 1 counts as success here, while getSN and getHID accept any
        // positive status.
        if ( ret != 1)
        {
            return "";
        }
        Log.e(TAG, "PID ret = " + 0 + "\n");
        // Decodes all 16 bytes and upper-cases the result.
        return new String(pid, 0, pidAddressLength).toUpperCase();
    }
    private int write(int offset, byte[] buffer, int addrtLength){
        try {
            // Returns the native result unchanged; any Throwable, including an
            // UnsatisfiedLinkError when the library did not load, becomes -1.
            int bytes = writeE2PRom(offset,buffer,addrtLength);
            return bytes;
        }catch(Throwable e) {
            e.printStackTrace();
            return -1;
        }
    }
    public int read(int addr, byte[] buffer, int addrLength){
        // Reads go through a 128-byte scratch buffer, so addrLength must not exceed 128 or the
        // caller's array length. Otherwise arraycopy throws and the catch returns -1.
        byte[] tmpBuffer = new byte[MaxBufferSize];
        try {
            int status = readE2PRom(addr, tmpBuffer, addrLength);
            // The copy runs whatever the native status is, so the caller's buffer is overwritten
            // even on a non-positive status.
            System.arraycopy(tmpBuffer,0,buffer,0,addrLength);
            Log.e(TAG, "addr = " + addr + "  ret = " + status);
            return status;
        }catch( Throwable e) {
            e.printStackTrace();
            return -1;
        }
    }
    private native int writeE2PRom(int addr,byte[] pBuffer,int addrtLength);
    private  native int readE2PRom(int addr,byte[] pBuffer,int addrtLength);

    private native int enableBt(int enable);
    private native int enableNetwork(int enable);
    private native int getExtGpsStatus();
    public boolean getloadLibrary()
    {
        return loadLib;
    }

    /**
     * Size of read's scratch buffer, and so the upper limit for any single read length.
     */
    final int MaxBufferSize = 128;
    /**
     * Byte offsets and lengths of each EEPROM field. The regions below 0x80 do not overlap, and
     * the PID lives apart at 0x1000.
     */
    final public int magicNumbeAddress	= 0x50;
    final public int magicNumbeLength = 0x08;

    final public int pidAddress	= 0x1000;
    final public int pidAddressLength = 16;

    final public int snAddress							= 0x0;
    final public int snAddressLength					= 15;

    final public int hidAddress							= 0x10;
    final public int hidAddressLength					= 16;

    final public int systemCodeAddress					= 0x20;
    final public int systemCodeAddressLength			= 36;

    final public int trialTimeAddress					= 0x48;
    final public int trialTimeAddressLength				= 8;

    final public int imeiAddress						= 0x60;
    final public int imeiAddressLength					= 25;

    /**
     * Register key slots start at 0x80 and are 64 bytes apart, one per entry of softCode, although
     * only 36 bytes (softCodeLength) are read from each.
     */
    final public int softAddressStart				= 0x80;
    final public int softAddressLength				= 64;
    //平台码数组
    final public  int softCode[] = {0,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,41,42,43,44,45,46,47,48,49,50,99};
    final public int softCodeLength = 36;
    final public int softReadLength = 128;
}
