/*
 * Wraps base-station results in BaseStationEvent payloads and posts each on the default EventBus,
 * one static method per payload type. Method names do not always match class names:
 * eventBasicStationStart posts DeviceConnectEvent and eventBasicStationStop posts
 * DeviceDisconnectEvent. Handlers therefore subscribe to the class, not to anything in the method
 * name. Every call posts a fresh event.
 */
package com.garnovex.glue;

import de.greenrobot.event.EventBus;

public class BaseStationNotify {
	
	/**
	 * A false success still posts a DeviceConnectEvent, so subscribers must check getStatus rather
	 * than take the event's arrival as a connection.
	 */
	public static void eventBasicStationStart(boolean success) {
		BaseStationEvent.DeviceConnectEvent event = new BaseStationEvent.DeviceConnectEvent(success);
		EventBus.getDefault().post(event);
	}
	
	public static void eventBasicStationStop(boolean success) {
		BaseStationEvent.DeviceDisconnectEvent event = new BaseStationEvent.DeviceDisconnectEvent(success);
		EventBus.getDefault().post(event);
	}
	
	public static void eventBasicStationPDOP(boolean success,double pdop) {
		BaseStationEvent.DevicePDOPEvent event = new BaseStationEvent.DevicePDOPEvent(success,pdop);
		EventBus.getDefault().post(event);
	}
	
	public static void eventMaskAngle(boolean success,int maskAngle) {
		BaseStationEvent.DeviceMaskAngleEvent event = new BaseStationEvent.DeviceMaskAngleEvent(success,maskAngle);
		EventBus.getDefault().post(event);
	}
	
	public static void eventAntennaHeight(boolean success,double antennaHeight) {
		BaseStationEvent.DeviceAntennaHeightEvent event = new BaseStationEvent.DeviceAntennaHeightEvent(success,antennaHeight);
		EventBus.getDefault().post(event);
	}
	
	public static void eventAntennaMethod(boolean success,int antennaMethod) {
		BaseStationEvent.DeviceAntennaMethodEvent event = new BaseStationEvent.DeviceAntennaMethodEvent(success,antennaMethod);
		EventBus.getDefault().post(event);
	}
	
	/**
	 * The three coordinates are forwarded by position with no check, so keeping them in latitude,
	 * longitude, altitude order is up to the caller.
	 */
	public static void eventBasicStationStartPosition(boolean success,double dLatitude,double dLongtitude,double dAltitude) {
		BaseStationEvent.DeviceStartPositionEvent event = new BaseStationEvent.DeviceStartPositionEvent(success,dLatitude,dLongtitude,dAltitude);
		EventBus.getDefault().post(event);
	}
	
	public static void eventBasicStationStartMode(boolean success,boolean repeat) {
		BaseStationEvent.DeviceStartModeEvent event = new BaseStationEvent.DeviceStartModeEvent(success,repeat);
		EventBus.getDefault().post(event);
	}
	
	public static void eventBasicStationSendInterval(boolean success,double sendInterval) {
		BaseStationEvent.DeviceSendIntervalEvent event = new BaseStationEvent.DeviceSendIntervalEvent(success,sendInterval);
		EventBus.getDefault().post(event);
	}
	
	/**
	 * Posts the rover variant. The base variant goes through eventBasicStationDiffFormat, and the
	 * two reach different handlers even for the same format string.
	 */
	public static void eventRoverStationDiffFormat(boolean success,String format) {
		BaseStationEvent.DeviceRoverDiffFormatEvent event = new BaseStationEvent.DeviceRoverDiffFormatEvent(success,format);
		EventBus.getDefault().post(event);
	}

	public static void eventBasicStationDiffFormat(boolean success,String format) {
		BaseStationEvent.DeviceDiffFormatEvent event = new BaseStationEvent.DeviceDiffFormatEvent(success,format);
		EventBus.getDefault().post(event);
	}
}
