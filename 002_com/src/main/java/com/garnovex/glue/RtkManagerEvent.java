/*
 * Event payloads that report whether a change of the receiver's system mode or data link
 * succeeded; each carries the success flag and the mode or link name passed to its constructor,
 * read back through its getters.
 */
package com.garnovex.glue;

public class RtkManagerEvent {

	public static class DeviceSysModeChangedEvent {
		boolean is_success;
		String name;
		public DeviceSysModeChangedEvent(boolean success, String sysMode) {
			is_success = success;
			name = sysMode;
		}
		public boolean getIsSuccess() {
			return is_success;
		}
		public String getName() {
			return name;
		}
	}

	public static class DeviceDataLinkChangedEvent {
		boolean is_success;
		String name;
		public DeviceDataLinkChangedEvent(boolean success, String dataLink) {
			is_success = success;
			name = dataLink;
		}
		public boolean getIsSuccess() {
			return is_success;
		}
		public String getName() {
			return name;
		}
	}
}
