/*
 * Carries mobile-network APN results to subscribers. The APN name, user name and password each
 * come with a success flag, and the connection status is a string array.
 */
package com.garnovex.glue;

public class NetConfigApnEvent {
	public static class DeviceNetAPNConnectStatusEvent  {
		/**
		 * The array is stored as given, not copied, so later writes to its elements by the caller
		 * or by any subscriber are seen by every reader of this event.
		 */
		public String[] status;
		public DeviceNetAPNConnectStatusEvent(String[] status) {
			this.status=status;
		}
		public String[] getStatus() {
			return status;
		}
	}
	
	
	public static class DeviceNetAPNPassWordEvent {
		boolean success;
		String apnPassWord;
		public DeviceNetAPNPassWordEvent(boolean status,String apnPassWord) {
			this.success=status;
			this.apnPassWord=apnPassWord;
		}

		public boolean getStatus() {
			return success;
		}
		public String getAPnP(){
			return apnPassWord;
		}
	}
	
	public static class DeviceNetAPNUserNameEvent {
		boolean success;
		String apnUserName;
		public DeviceNetAPNUserNameEvent(boolean status,String apnUserName) {
			this.success=status;
			this.apnUserName=apnUserName;
		}

		public boolean getStatus() {
			return success;
		}
		public String getAPnUserName(){
			return apnUserName;
		}
	}
	
	
	public static class DeviceNetAPNEvent {
		boolean success;
		String apn;
		public DeviceNetAPNEvent(boolean status,String apn) {
			this.success=status;
			this.apn=apn;
		}

		public boolean getStatus() {
			return success;
		}
		public String getAPn(){
			return apn;
		}
	}
	
}
