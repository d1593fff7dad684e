/*
 * Defines two app-wide payloads: an error-text event and a loading-dialog timeout that holds an
 * int id and an int time. Its TestProviderLocationExceptionEvent is a different type from
 * MainUIEvent's class of the same name.
 */
package com.garnovex.glue;

public class GlobalEvent {
	
	public static class TestProviderLocationExceptionEvent {
		String errorInfo;
		public TestProviderLocationExceptionEvent(String info) {
			this.errorInfo=info;
		}
		public String getErrorInfo() {
			return errorInfo;
		}
	}
	
	
	public static class TimeOutHideLoadingDialog {
		int unique;
		int millsTime;
		public TimeOutHideLoadingDialog(int nUnique,int time_out) {
			this.unique=nUnique;
			this.millsTime=time_out;
		}
		public int getUnique() {
			return unique;
		}
		
		public int getMillsTime() {
			return millsTime;
		}
	}
}
