/*
 * Implements the same register interface on top of the ZNHService binder's 256-byte NVRAM image,
 * in which the serial number, HID, system code, trial time and an IMEI record sit at fixed
 * offsets. Every read fetches the whole image and copies a slice out with getSubBytes. Every write
 * fetches the image, patches a slice with setSubBytes and sends all 256 bytes back. Public getters
 * sit on private length-checked helpers, while the register-key and trial-time calls and setHID
 * return fixed values without touching NVRAM. The PID comes from the first 16 bytes of the IMEI
 * record, which getPid fills from the telephony device id when the record's marker is missing.
 */
package com.garnovex.sdk;

import android.content.Context;
import android.os.Build;
import android.os.IZNHService;
import android.os.ServiceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

public class RegisterSdkClass_LongZhu implements SdkInterface{
	private final Context mContext;
	
	private final int snAddress = 0;
	private final int snAddressLength = 15;
	private final int systemCodeAddress = 32;
	private final int systemCodeAddressLength = 36;
	private final int hidAddress = 16;
	private final int hidAddressLength = 16;
	private final int trialTimeAddress = 72;
	private final int trialTimeAddressLength = 8;
	private final int imeiAddress = 96;
	private final int imeiAddressLength = 25;
	
	public RegisterSdkClass_LongZhu(Context context){
		mContext = context;
	}
	public String getSN(){
		String sn = "";
		byte[] endSn = new byte[snAddressLength];
		// The private overload returns the copied count (15) or -1, and anything not positive
		// gives empty text.
		if(getSN(endSn) <= 0) return sn;
		sn = new String(endSn);
		return sn;
	}
	public String getRegisterKey(int code){
		return null;
	}
	public int setRegisterKey(int code,String softKey){
		return 0;
	}
	public String getHID(){
		byte[] hidBytes = new byte[16];
		String HID = "";
		// The count is negative only when the read fails, in which case empty text is returned.
		if(getHid(hidBytes) < 0) return HID;
		HID = new String(hidBytes,0,16);
		return HID;
	}
	public int setHID(String HID){
		return 0;
	}
	public long getSystemTrialTime(){
		long trialTime = 0;
		return trialTime;
	}
	public int setSystemTrialTime(long times){
		return 0;
	}
	public String getOsVersion(){
		return Build.DISPLAY;
	}
	public String getPID(){
		String PID = "";
		// Sized for the 25-byte IMEI record, though only its first 16 bytes become the PID.
		byte[] pidBuffer = new byte[imeiAddressLength];
		if (getPid(pidBuffer)<0) return PID;
		PID = new String(pidBuffer,0,16);
		return PID;
	}
	private int getSN(byte[] buffer){
		if(buffer.length < snAddressLength) return -1;
		return read(snAddress, buffer, snAddressLength);
	}
	private int setSN(byte[] buffer){
		if(buffer.length < snAddressLength) return -1;
		return write(snAddress, buffer, snAddressLength);
	}
	private int getSystemCode(byte[] systemCode){
		if(systemCode.length < systemCodeAddressLength) return -1;
		return read(systemCodeAddress,systemCode,systemCodeAddressLength);
	}
	private int setSystemCode(byte[] systemCode){
		if(systemCode.length < systemCodeAddressLength) return -1;
		return write(systemCodeAddress,systemCode,systemCodeAddressLength);
	}
	private int getHid(byte[] hid){
		if(hid.length < hidAddressLength) return -1;
		return read(hidAddress,hid,hidAddressLength);
	}
	private int setHid(byte[] hid){
		if(hid.length < hidAddressLength) return -1;
		return write(hidAddress,hid,hidAddressLength);
	}
	private int getTrialTime(byte[] trialTime){
		return 0;
	}
	private int setTrialTime(byte[] trialTime){
		if(trialTime.length < trialTimeAddressLength) return -1;
		return write(trialTimeAddress,trialTime,trialTimeAddressLength);
	}
	private int getPid(byte[] pid){
		// Reads the 25-byte record at offset 96; the read result is not checked.
		byte[] imei = new byte[imeiAddressLength];
		read(imeiAddress,imei,imeiAddressLength);
		byte[] pidHead = new byte[5];
		pidHead[0] = (byte) 0x2A;
		pidHead[1] = (byte) 0x23;
		pidHead[2] = (byte) 0x30;
		pidHead[3] = (byte) 0x36;
		pidHead[4] = (byte) 0x23;
		// No "*#06#" marker after the stored IMEI yet: store the device id with the marker
		if (imei[17] != pidHead[0] || imei[18] != pidHead[1] || imei[19] != pidHead[2] || imei[20] != pidHead[3] || imei[21] != pidHead[4])
		{
			TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService("phone");
			String device_id = telephonyManager.getDeviceId();
			
			// Appends the fixed suffix so the stored record carries the marker checked above; 25
			// bytes of the result are written.
			device_id +="00*#06#*****";
			Log.e("registerMerhod", "imei"+device_id);
			
			write(imeiAddress,device_id.getBytes(),imeiAddressLength);
		}
		// Copies the first 16 bytes of the record read at the start of this call into the caller's
		// buffer and returns 16.
		return getSubBytes(imei,pid,0,16);
	}
	private int write(int address,byte[] wfield,int len){
		try  
	    {  
			// The whole image is read first so that bytes outside the patched slice are written
			// back unchanged.
			IZNHService remote = IZNHService.Stub.asInterface(ServiceManager.getService("ZNHService"));  
			byte[] init_wdata = new byte[256];
			remote.ReadNvram(init_wdata, 256);
			int ret = setSubBytes(init_wdata, wfield, address, len);
			// Pauses 200 ms between reading the image and writing it back.
			Thread.sleep(200);
			remote.WriteNvram(init_wdata, 256);
			return ret;
			
	    }  
		catch(Throwable t)
	    {           
	        t.printStackTrace();  
			return -1;
	    }  		
	}
	private int read(int address,byte[] rfield,int len){
		try  
	    {  
			IZNHService remote = IZNHService.Stub.asInterface(ServiceManager.getService("ZNHService"));  
			byte[] init_read = new byte[256];
			remote.ReadNvram(init_read, 256);
			// An offset plus length past 256 throws inside getSubBytes, and the catch turns that
			// into -1.
			return getSubBytes(init_read, rfield, address,len);
	    }  
		catch(Throwable t)
	    {           
	        t.printStackTrace();  
			return -1;
	    }           
	}
	/**
	 * Copies distance bytes of src, starting at offset, into the start of dec and returns the
	 * count copied; both arrays must be large enough.
	 */
	private int getSubBytes(byte[] src,byte[] dec,int offset,int distance){
		int i=0;
		for(i=0;i < distance;i++){
			dec[i]=src[i+offset];
		}
		return i;
	}
	/**
	 * Mirror of getSubBytes: copies the start of src into dec at offset and returns the count.
	 */
	private int setSubBytes(byte[] dec,byte[] src,int offset,int distance){
		int i=0;
		for(i=0;i < distance;i++){
			dec[i+offset]=src[i];
		}
		return i;
	}
	/**
	 * Always returns 0 and ignores its arguments.
	 */
	private int getRegCodeTime(byte[] regCodeTimes,byte[] pastTimes,byte[] authDays,byte[] magicnum){
		int ret = 0;
		return ret;
	}
}
