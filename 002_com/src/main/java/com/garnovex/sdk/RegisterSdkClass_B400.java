/*
 * Implements the device-register interface by reading and writing fixed regions of an EEPROM
 * through SDKMethod. The serial number sits at offset 0, the HID at 16, the system code at 32 and
 * the trial time at 72, with one 64-byte slot per software code from 128 upward. Each getter and
 * setter goes through the private write or the public read, which build a fresh SDKMethod per call
 * and turn any Throwable into -1. Setters reject input shorter than the field, and getters turn
 * the raw bytes into a String with the platform charset.
 */
package com.garnovex.sdk;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.peldeno.sdk.SDKMethod;

public class RegisterSdkClass_B400 implements SdkInterface{
	private final Context mContext;
	
	public final int snAddress = 0;
	public final int snAddressLength = 15;
	public final int systemCodeAddress = 32;
	public final int systemCodeAddressLength = 36;
	public final int hidAddress = 16;
	public final int hidAddressLength = 16;
	public final int trialTimeAddress = 72;
	public final int trialTimeAddressLength = 8;
	public final int imeiAddress = 96;
	public final int imeiAddressLength = 25;
	public final int softAddressStart = 128;
	public final int softAddressLength = 64;
	/**
	 * Table of accepted software codes; a code's index here picks its slot, so the order matters,
	 * and codes 1 to 20 have no entry.
	 */
	public final int[] softCode = new int[]{0,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,41,42,43,44,45,46,47,48,49,50,99};
	public final int softCodeLength = 36;
	public final int pidAddress = 4096;
	public final int pidAddressLength = 16;
	public final int magicNumbeAddress = 80;
	public final int magicNumbeLength = 8;
	static final byte[] magicNumber = new byte[] {(byte) 0xDE,(byte) 0xAD,(byte) 0xBE,(byte) 0xAF,(byte) 0xDE,(byte) 0xAD,(byte) 0xBE,(byte) 0xAF};
	
	static final int CIT_CODE	= 0;
	public RegisterSdkClass_B400(Context context){
		mContext = context;
	}
	public String getSN(){
		String sn = "";
		byte[] endSn = new byte[15];
		// Returns empty text unless the read reports a positive count.
		if(read(snAddress,endSn,15) <= 0) return sn;
		sn = new String(endSn);
		return sn;
	}
	public int setSN(String sn){
		if(sn.length() < 15) return -1;
		return write(snAddress,sn.getBytes(),15);
	}
	public int getSystemCode(byte[] systemCode){
		if(systemCode.length < 36) return -1;
		return read(systemCodeAddress,systemCode,36);
	}
	public int setSystemCode(byte[] systemCode){
		if(systemCode.length < 36) return -1;
		return write(systemCodeAddress,systemCode,36);
	}
	public String getRegisterKey(int code){
		// Codes outside 0 to 50 and other than 99 yield a 36-character string of zeros without
		// reading the EEPROM.
		if((code > 50 && code !=99) || code < 0) return "000000000000000000000000000000000000";
		byte[] softKey = new byte[36];
		int start = 0;
		int address = 32;
		for(start = 0; start < 32; start++){
			if (code == softCode[start]) break;
		}
		// Index 0 (code 0) keeps address 32; otherwise the address is index times 64 plus 128, so
		// code 21 (index 1) reads 192 and code 99 (index 31) reads 2112. A code with no table
		// entry leaves the loop with start 32, giving 2176.
		if( start != 0){
			address = start * 64 + softAddressStart;
		}
		read(address,softKey,36);
		String subString = new String(softKey);
		return subString;
	}
	public int setRegisterKey(int code,String softKey){
		if((code > 50 && code !=99) || code < 0) return -1;
		int start = 0;
		for(start = 0; start < 32; start++){
			if (code == softCode[start]) break;
		}
		// Writes the whole key at the slot of the code's index, e.g. code 22 (index 2) at 2*64+128
		// = 256.
		return write(start * 64 + softAddressStart,softKey.getBytes(),softKey.length());
	}
	public String getHID(){
		byte[] hidBytes = new byte[16];
		String HID = "";
		// The read result is not checked, so a failed read still yields a 16-character string.
		read(hidAddress,hidBytes,16);
		HID = new String(hidBytes);
		return HID;
	}
	public int setHID(String HID){
		if(HID.length() < 16) return -1;
		return write(hidAddress,HID.getBytes(),16);
	}
	/**
	 * Only 1 and 0 are forwarded; any other status returns 0 without calling SDKMethod.
	 */
	public int setExtGpsStatus(int status){
		SDKMethod sdkMethod=new SDKMethod(mContext);
		int nRet = 0;
		if(status == 1)
		{
			nRet = sdkMethod.setExtGpsStatus(1);
		}
		else if(status == 0)
		{
			nRet = sdkMethod.setExtGpsStatus(0);
		}
		return nRet;
	}
	public long getSystemTrialTime(){
		long trialTimes = 0;
		return trialTimes;
	}
	public int setSystemTrialTime(long times){
		String timeString = Long.toString(times);
		// Stores the value as decimal text and writes 8 bytes of it.
		return write(trialTimeAddress, timeString.getBytes(), 8);
	}
	public String getOsVersion(){
		return Build.DISPLAY;
	}
	public String getPID(){
		byte[] pidBuffer = new byte[16];
		read(pidAddress, pidBuffer, 16);
		// The stored bytes are upper-cased before being returned.
		String hexString=new String(pidBuffer).toUpperCase();  
		return hexString;
	}
	/**
	 * Returns whatever writeE2PRom reports, or -1 if anything is thrown.
	 */
	private int write(int address,byte[] wfield,int len)
	{
		SDKMethod sdkMethod=new SDKMethod(mContext);
		try
	    {  
			return sdkMethod.writeE2PRom(address, wfield, len);
	    }  
		catch(Throwable t)
	    {           
			t.printStackTrace();
			return -1;
	    }

	}
	public int read(int address,byte[] rfield,int len){
		SDKMethod sdkMethod=new SDKMethod(mContext);
		try
		{  
			return sdkMethod.readE2PRom(address, rfield, len);
		}
		catch(Throwable t)
		{           
			t.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * Always returns 0 after logging; the array arguments are neither read nor filled.
	 */
	public int getRegCodeTime(byte[] regCodeTimes,byte[] pastTimes,byte[] authDays,byte[] magicnum){
		int ret = 0;
		Log.e("registerMerhod.getRegCodeTime", "ret=" + String.valueOf(ret));
		return ret;
	}
}
