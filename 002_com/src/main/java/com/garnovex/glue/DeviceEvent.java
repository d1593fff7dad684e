/*
 * Carries a work-mode change with its success flag. Unlike the other payloads it has setters, and
 * the constructor goes through them. Since one instance reaches every subscriber, a setter call in
 * one handler is seen by later handlers.
 */
package com.garnovex.glue;

public class DeviceEvent {
	public static class DeviceDataWorkModeChanged {
		boolean success;
		int workMode;
		public DeviceDataWorkModeChanged(int nWorkMode, boolean success) {
			setWorkMode(nWorkMode);
			setStatus(success);
		}
		public boolean getStatus() {
			return success;
		}
		public void setStatus(boolean status){
			success = status;
		}
		public int getWorkMode() {
			return workMode;
		}
		public void setWorkMode(int work) {
			workMode = work;
		}
		
	}
}
