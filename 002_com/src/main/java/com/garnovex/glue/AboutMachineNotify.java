/*
 * Turns machine-level results into AboutMachineEvent payloads and posts them on the default
 * greenrobot EventBus, with one static method per payload class. Callers need no bus reference or
 * instance. Each call builds a new event from its arguments and posts it, and the bus hands it to
 * the subscribers registered for that class.
 */
package com.garnovex.glue;

import de.greenrobot.event.EventBus;

public class AboutMachineNotify {
	
	/**
	 * Unlike the other methods, this one takes no success flag and always builds the event with
	 * true, so an info event from this path never reports failure. After the flag, the arguments
	 * pass in the same order the constructor expects.
	 */
	public static void eventMachineInfo(double hostTemperature,int powerFree,double diskVolume,double diskTotalVolume) {
		AboutMachineEvent.DeviceAboutInfoEvent event = new AboutMachineEvent.DeviceAboutInfoEvent(true,hostTemperature,powerFree,diskVolume,diskTotalVolume);
		EventBus.getDefault().post(event);
	}
	
	public static void eventVoiceEnable(boolean success,boolean voiceEnable) {
		AboutMachineEvent.DeviceVoiceEnableEvent event = new AboutMachineEvent.DeviceVoiceEnableEvent(success,voiceEnable);
		EventBus.getDefault().post(event);
	}

	public static void eventCurLanguage(boolean success,String curLanguage) {
		AboutMachineEvent.DeviceCurLanguageEvent event = new AboutMachineEvent.DeviceCurLanguageEvent(success,curLanguage);
		EventBus.getDefault().post(event);
	}
	
	public static void eventStartSelfCheck(boolean success,String selfCheck) {
		AboutMachineEvent.DeviceStartSelfCheckEvent event = new AboutMachineEvent.DeviceStartSelfCheckEvent(success,selfCheck);
		EventBus.getDefault().post(event);
	}
	
	public static void eventRegister(boolean success,String registerErrorInfo) {
		AboutMachineEvent.DeviceRegisterEvent event = new AboutMachineEvent.DeviceRegisterEvent(success,registerErrorInfo);
		EventBus.getDefault().post(event);
	}	

	/**
	 * A false success still posts an event, so handlers must read getStatus rather than treat the
	 * event's arrival as success.
	 */
	public static void eventStartDiskFormat(boolean success) {
		AboutMachineEvent.DeviceStartDiskFormateEvent event = new AboutMachineEvent.DeviceStartDiskFormateEvent(success);
		EventBus.getDefault().post(event);
	}
	
	public static void eventStartRTKRecover(boolean success) {
		AboutMachineEvent.DeviceStartRTKRecoverEvent event = new AboutMachineEvent.DeviceStartRTKRecoverEvent(success);
		EventBus.getDefault().post(event);
	}
	
	/**
	 * strRegister goes into the constructor parameter strExecutedRegister and comes back from
	 * getRegister.
	 */
	public static void eventGetOnlineRegister(boolean success,String strRegister) {
		AboutMachineEvent.DeviceGetOnlineRegisterEvent event = new AboutMachineEvent.DeviceGetOnlineRegisterEvent(success,strRegister);
		EventBus.getDefault().post(event);
	}
}
