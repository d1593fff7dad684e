package com.garnovex.glue;

public class CloudServiceEvent {
	
	public static class CloudServiceSatusEvent {
		int statue;
		/**
		 * The status is a raw int passed through unchanged, with no range check.
		 */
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
		 * Nine positional arguments are stored in order into the fields above. Adjacent booleans,
		 * ints or strings can be swapped without a compile error.
		 */
		public CloudServiceCallBackEvent(boolean args1,boolean args2, String args3, int args4,
				String args5,String args6, int args7,boolean args8,boolean args9) {
			
			bIsOpen = args1;
			bIsNetworkStaue = args2;
			strWorkParaIP = args3;
			nWorkParaPort = args4;
			strCloudServiceUserName = args5;
			strCloudServicePassword = args6;
			nCloudServiceType = args7;
			bIsCloudServiceCtrDevice = args8;
			bIsCloudServiceLogin = args9;
		}
		/**
		 * Fields without a getter are readable only from code in this package.
		 */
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
