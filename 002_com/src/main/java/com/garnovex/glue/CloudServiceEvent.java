/*
 * Holds three cloud-service payloads: an int status code, a success flag for a settings change,
 * and a callback snapshot of connection and login parameters. Each value is set in the constructor
 * and read through a getter.
 */
package com.garnovex.glue;

public class CloudServiceEvent {
	
	public static class CloudServiceSatusEvent {
		/**
		 * statue holds the constructor's status int unchanged. getStatus returns it, and no range
		 * is checked.
		 */
		int statue;
		public CloudServiceSatusEvent(int status){
			statue = status;
		}
		public int getStatus() {
			return statue;
		}
	}
	
	public static class CloudServiceSettingEvent {
		boolean success;
		public CloudServiceSettingEvent(boolean status) {
			success = status;
		}
		public boolean getStatus() {
			return success;
		}
	}
	
	public static class CloudServiceCallBackEvent {
		boolean bIsOpen;
		boolean bIsNetworkStaue;
		String strWorkParaIP;
		int nWorkParaPort;
		String strCloudServiceUserName;
		String strCloudServicePassword;
		int nCloudServiceType;
		boolean bIsCloudServiceCtrDevice;
		boolean bIsCloudServiceLogin;
		/**
		 * Takes nine positional arguments, several sharing a type: two Strings for user name and
		 * password, and booleans at both ends. Swapping same-typed arguments compiles and silently
		 * mislabels the values.
		 */
		public CloudServiceCallBackEvent(boolean isOpen,boolean isNetworkStaue, String strIP, int nPort,
				String strUserName,String strPassword, int nType,boolean isCtrDevice,boolean isLogin) {
			
			bIsOpen = isOpen;
			bIsNetworkStaue = isNetworkStaue;
			strWorkParaIP = strIP;
			nWorkParaPort = nPort;
			strCloudServiceUserName = strUserName;
			strCloudServicePassword = strPassword;
			nCloudServiceType = nType;
			bIsCloudServiceCtrDevice = isCtrDevice;
			bIsCloudServiceLogin = isLogin;
		}
		public boolean getIsOpen() {
			return bIsOpen;
		}
		public String getIp(){
			return strWorkParaIP;
		}
		public int getPort(){
			return nWorkParaPort;
		}
		public String getUserName(){
			return strCloudServiceUserName;
		}
		public String getPassWord(){
			return strCloudServicePassword;
		}
	}
}
