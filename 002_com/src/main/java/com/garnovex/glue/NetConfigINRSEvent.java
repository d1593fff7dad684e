package com.garnovex.glue;

public class NetConfigINRSEvent {
	public static class DeviceCurChannelsEvent {
		boolean success;
		/**
		 * Spelled curhannels, and read through getCurHannels, so handlers must use that spelling.
		 */
		int curhannels;
 
		public DeviceCurChannelsEvent(boolean status,int curhannels) {
			this.success=status;
			this.curhannels=curhannels;
		}
 
		public boolean getStatus() {
			return success;
		}
		public int getCurHannels(){
			return curhannels;
		}
	}
	
	public static class DevicePowerEvent {
		boolean success;
		/**
		 * Power travels as a String, unlike the int channel count and air baud, so no numeric
		 * range applies to it here.
		 */
		String power;
 
		public DevicePowerEvent(boolean status,String power) {
			this.success=status;
			this.power=power;
		}
 
		public boolean getStatus() {
			return success;
		}
		public String getPower(){
			return power;
		}
	}
	
	public static class DeviceAirBaudEvent {
		boolean success;
		int airBaud;
 
		public DeviceAirBaudEvent(boolean status,int airBaud) {
			this.success=status;
			this.airBaud=airBaud;
		}
 
		public boolean getStatus() {
			return success;
		}
		public int getAirBaud(){
			return airBaud;
		}
	}
	
	public static class DeviceCurProtocolEvent {
		boolean success;
		String curProtocol;
 
		public DeviceCurProtocolEvent(boolean status,String currentProtocol) {
			this.success=status;
			this.curProtocol=currentProtocol;
		}
 
		public boolean getStatus() {
			return success;
		}
		public String getCurProtocol(){
			return curProtocol;
		}
	}
	

}
