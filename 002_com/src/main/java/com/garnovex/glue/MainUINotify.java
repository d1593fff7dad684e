/*
 * Posts main-screen updates on the default EventBus. Each static method wraps its arguments in the
 * matching MainUIEvent class and posts a new instance. The class keeps no state, so calls can come
 * in any order, and subscribers get one event per call, matched by class. The two marker methods
 * take no arguments because their events carry no data.
 */
package com.garnovex.glue;

import de.greenrobot.event.EventBus;

public class MainUINotify {

	/**
	 * A false status still posts an event, with devVersion as given. Handlers decide what happened
	 * through getIsConnectSuccess.
	 */
	public static void eventDeviceConnectResult(boolean status,String devVersion) {
		MainUIEvent.DeviceConnectResultStatus event = 
				new MainUIEvent.DeviceConnectResultStatus(status,devVersion);
		EventBus.getDefault().post(event);
	}
 
 
	/**
	 * bInitiative is forwarded as given, and subscribers read it back through
	 * isInitiative.
	 */
	public static void eventDeviceDisConnectResult(boolean bInitiative) {
		MainUIEvent.DeviceDisConnectResultStatus event = 
				new MainUIEvent.DeviceDisConnectResultStatus(bInitiative);
		EventBus.getDefault().post(event);
	}
	
	
	public static void eventDeviceCurEquipment(boolean is_success,String name) {
		MainUIEvent.DeviceCurEquipmentEvent event = 
				new MainUIEvent.DeviceCurEquipmentEvent(is_success,name);
		EventBus.getDefault().post(event);
	}
	
	
	public static void eventDeviceCurSysMode(boolean is_success,String name) {
		MainUIEvent.DeviceCurSysModeEvent event = 
				new MainUIEvent.DeviceCurSysModeEvent(is_success,name);
		EventBus.getDefault().post(event);
	}
	
	
	public static void eventDeviceCurDataLink(boolean is_success,String name) {
		MainUIEvent.DeviceCurDataLinkEvent event = 
				new MainUIEvent.DeviceCurDataLinkEvent(is_success,name);
		EventBus.getDefault().post(event);
	}
 
	
	public static void eventGnssSolutionState(String state) {
		MainUIEvent.GnssSolutionStateEvent event = 
				new MainUIEvent.GnssSolutionStateEvent(state);
		EventBus.getDefault().post(event);
	}
 
 
	public static void eventRTKExpireDate(String RTKExpireDate) {
		MainUIEvent.RTKExpireDateEvent event = 
				new MainUIEvent.RTKExpireDateEvent(RTKExpireDate);
		EventBus.getDefault().post(event);
	}
 
 
	public static void eventNetWorkState(String state) {
		MainUIEvent.NetWorkStateEvent event = 
				new MainUIEvent.NetWorkStateEvent(state);
		EventBus.getDefault().post(event);
	}
	
	/**
	 * The int state passes through unchanged; nothing here checks its range.
	 */
	public static void eventNetWorkConnectState(int state) {
		MainUIEvent.NetWorkConnectStateEvent event = 
				new MainUIEvent.NetWorkConnectStateEvent(state);
		EventBus.getDefault().post(event);
	}
	

	/**
	 * Posts the empty MainUIEvent marker, not the GlobalEvent class that carries error text, so
	 * only handlers of the MainUIEvent type run.
	 */
	public static void eventTestProviderLocationException() {
		MainUIEvent.TestProviderLocationExceptionEvent event = 
				new MainUIEvent.TestProviderLocationExceptionEvent();
		EventBus.getDefault().post(event);
	}
 
 
	public static void eventOpenGpsSetting() {
		MainUIEvent.OpenGpsSettingEvent event = 
				new MainUIEvent.OpenGpsSettingEvent();
		EventBus.getDefault().post(event);
	}
 
 
	/**
	 * The prompt text is posted as given, null included.
	 */
	public static void eventRegisterPrompt(String prompt) {
		MainUIEvent.RegisterPromptEvent event = 
				new MainUIEvent.RegisterPromptEvent(prompt);
		EventBus.getDefault().post(event);
	}
 
}
