/*
 * Carries channel, power, air baud and protocol results to subscribers. Each value comes with a
 * success flag, and both are set in the constructor.
 */
package com.garnovex.glue;

public class NetConfigINRSEvent {
	public static class DeviceCurChannelsEvent {
		boolean success;
		int curChannels;
 
		public DeviceCurChannelsEvent(boolean status,int curChannels) {
			this.success=status;
			this.curChannels=curChannels;
		}
 
		public boolean getStatus() {
			return success;
		}
		public int getCurChannels(){
			return curChannels;
		}
	}
	
	public static class DevicePowerEvent {
		boolean success;
		/**
		 * power arrives as text, unlike the int values for channel and air baud.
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
 
		/**
		 * The currentProtocol argument is stored as curProtocol and returned by getCurProtocol.
		 */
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
