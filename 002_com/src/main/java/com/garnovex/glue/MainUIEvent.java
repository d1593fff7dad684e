/*
 * Defines the payloads the main screen listens for: connect and disconnect results; current
 * equipment, system mode and data link names; solution, network and connection state; RTK expiry
 * text; and prompts. Two empty marker events are included. Each class keeps its constructor
 * arguments for its getters. The markers carry no data, so their arrival alone is the signal.
 * MainUINotify builds and posts most of these on the event bus, where the class decides which
 * handler runs.
 */
package com.garnovex.glue;

public class MainUIEvent {
	
	public static class DeviceConnectResultStatus {
		/**
		 * The constructor replaces this initial value, so a null devVersion comes back as null
		 * from getConnectVersion.
		 */
		String version= new String();
		boolean is_success;

		public DeviceConnectResultStatus(boolean status,String devVersion) {
			is_success = status;
			version=devVersion;
		}

		public boolean getIsConnectSuccess() {
			return is_success;
		}
		
		public String getConnectVersion(){
			return version;
		}
	}
	
	
	public static class DeviceDisConnectResultStatus {
		/**
		 * The false default never shows, because the only constructor always assigns mbInitiative.
		 */
		boolean  mbInitiative =false;
		
		public DeviceDisConnectResultStatus(boolean bInitiative) {
			mbInitiative = bInitiative;
		}
		
		/**
		 * Returns the bInitiative flag passed to the constructor, not a success result.
		 */
		public boolean isInitiative() {
			return mbInitiative;
		}
	}
	
	
	/**
	 * This class and the next two share one shape, a success flag and a name. They are still
	 * separate types, so each needs its own handler.
	 */
	public static class DeviceCurEquipmentEvent {
		String name = new String();
		boolean is_success;

		public DeviceCurEquipmentEvent(boolean is_success,String name) {
			this.is_success = is_success;
			this.name=name;
		}

		public boolean getIsSuccess() {
			return is_success;
		}

		public String getName() {
			return name;
		}
	}
	
	public static class DeviceCurSysModeEvent {
		String name = new String();
		boolean is_success;

		public DeviceCurSysModeEvent(boolean is_success,String name) {
			this.is_success = is_success;
			this.name=name;
		}

		public boolean getIsSuccess() {
			return is_success;
		}

		public String getName() {
			return name;
		}
	}
	
	public static class DeviceCurDataLinkEvent {
		String name = new String();
		boolean is_success;

		public DeviceCurDataLinkEvent(boolean is_success,String name) {
			this.is_success = is_success;
			this.name=name;
		}

		public boolean getIsSuccess() {
			return is_success;
		}

		public String getName() {
			return name;
		}
	}
	
	
	public static class GnssSolutionStateEvent {
		String state = new String();

		public GnssSolutionStateEvent(String state) {
			this.state = state;
		}

		public String getState() {
			return state;
		}
	}
	
	public static class RTKExpireDateEvent {
		String RTKExpireDate = new String();

		public RTKExpireDateEvent(String RTKExpireDate) {
			this.RTKExpireDate = RTKExpireDate;
		}

		public String getRTKExpireDate() {
			return RTKExpireDate;
		}
	}
	
	public static class NetWorkStateEvent {
		String state = new String();

		public NetWorkStateEvent(String state) {
			this.state = state;
		}

		public String getState() {
			return state;
		}
	}
		
	public static class NetWorkConnectStateEvent {
		/**
		 * state is an int code forwarded unchanged. The 0 here is only a field default and is
		 * always replaced by the constructor.
		 */
		int state = 0;

		public NetWorkConnectStateEvent(int state) {
			this.state = state;
		}

		public int getState() {
			return state;
		}
	}
	
	/**
	 * An empty marker. It differs from GlobalEvent.TestProviderLocationExceptionEvent, which
	 * carries error text, and a handler for one type never receives the other.
	 */
	public static class TestProviderLocationExceptionEvent {
	}
	
	
	/**
	 * Has no fields, so only its class tells subscribers what happened.
	 */
	public static class OpenGpsSettingEvent {}
	
	
	public static class RegisterPromptEvent {
		String prompt = new String();

		public RegisterPromptEvent(String prompt) {
			this.prompt = prompt;
		}

		public String getPrompt() {
			return prompt;
		}
		
	}
	
	
	/**
	 * Has the same shape as RegisterPromptEvent but is a separate type, so a prompt posted as one
	 * never reaches handlers of the other.
	 */
	public static class CertisfyPromptEvent {
		String prompt = new String();

		public CertisfyPromptEvent(String prompt) {
			this.prompt = prompt;
		}

		public String getPrompt() {
			return prompt;
		}
		
	}
	
}
