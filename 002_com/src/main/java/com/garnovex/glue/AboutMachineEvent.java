/*
 * Holds the payload classes for machine-level results: host temperature, disk and power info,
 * voice switch, language, self-check, registration, disk format, RTK recover and online register.
 * Each nested class stores a success flag and zero or more values, all set once in its constructor
 * and read through getters; none of them has a setter. AboutMachineNotify builds these and posts
 * them on the event bus. The bus picks handlers by event class, so each nested class works as its
 * own message type.
 */
package com.garnovex.glue;

public class AboutMachineEvent {
	
	public static class DeviceAboutInfoEvent {
		boolean success;
		double hostTemperature;
		double diskVolume;
		double diskTotalVolume;
		int powerFree;

		/**
		 * The argument order differs from the field order: powerFree comes between the temperature
		 * and the two disk values. Swapping diskVolume and diskTotalVolume still compiles, because
		 * both are double.
		 */
		public DeviceAboutInfoEvent(boolean status, double hostTemperature,int powerFree,double diskVolume,double diskTotalVolume) {
			this.success = status;
			this.hostTemperature = hostTemperature;
			this.diskVolume = diskVolume;
			this.diskTotalVolume = diskTotalVolume;   
			this.powerFree=powerFree;
		}

		public double getHostTemperature() {
			return hostTemperature;
		}
		
		public double getDiskVolume(){
			return diskVolume;
		}
		
		public double getDiskTotalVolume(){
			return diskTotalVolume;
		}
		
		public int getPowerFree(){
			return powerFree;
		}
		
		public boolean getStatus() {
			return success;
		}
	}
	
	public static class DeviceVoiceEnableEvent {
		boolean success; 
		boolean voiceEnable;

		public DeviceVoiceEnableEvent(boolean status,boolean voiceEnable) {
			success = status;
			this.voiceEnable=voiceEnable;
		}

		public boolean getVoiceEnable() {
			return voiceEnable;
		}

		public boolean getStatus() {
			return success;
		}
	}
	
	public static class DeviceCurLanguageEvent {
		boolean success;
		String curLanguage;

		public DeviceCurLanguageEvent(boolean status,String language) {
			success = status;
			curLanguage=language;
		}

		public String getCurLanguage() {
			return curLanguage;
		}

		public boolean getStatus() {
			return success;
		}
	}
	
	public static class DeviceStartSelfCheckEvent {
		boolean success;
		String selfCheck;

		public DeviceStartSelfCheckEvent(boolean status,String selfCheck) {
			success = status;
			this.selfCheck=selfCheck;
		}

		public String getSelfCheck() {
			return selfCheck;
		}

		public boolean getStatus() {
			return success;
		}
	}	
	
	public static class DeviceRegisterEvent {
		boolean success;
		String registerErrorInfo;
		
		/**
		 * The error text is stored whatever the status is, so a success event can still carry a
		 * non-null registerErrorInfo.
		 */
		public DeviceRegisterEvent(boolean status,String registerErrorInfo) {
			this.success=status;
			this.registerErrorInfo=registerErrorInfo;
		}

		public String getRegisterErrorInfo() {
			return registerErrorInfo;
		}

		public boolean getStatus() {
			return success;
		}
	}	
	
	public static class DeviceStartDiskFormateEvent {
		boolean success;
		
		/**
		 * Carries only the outcome flag, so subscribers get no other detail about the format
		 * request.
		 */
		public DeviceStartDiskFormateEvent(boolean status) {
			this.success=status;
		}
 
		public boolean getStatus() {
			return success;
		}
	}	
	
	public static class DeviceStartRTKRecoverEvent {
		boolean success;
		
		public DeviceStartRTKRecoverEvent(boolean status) {
			this.success=status;
		}
 
		public boolean getStatus() {
			return success;
		}
	}	
	
	public static class DeviceGetOnlineRegisterEvent {
		boolean success;
		String strRegister;
		
		/**
		 * The strExecutedRegister argument is stored as strRegister and returned by getRegister.
		 */
		public DeviceGetOnlineRegisterEvent(boolean status,String strExecutedRegister) {
			this.success=status;
			this.strRegister=strExecutedRegister;
		}
 
		public String getRegister() {
			return strRegister;
		}
		
		public boolean getStatus() {
			return success;
		}
	}	
}
