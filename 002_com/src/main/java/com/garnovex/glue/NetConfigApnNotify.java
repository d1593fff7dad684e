/*
 * Posts APN results on the default EventBus, one static method per NetConfigApnEvent class. Each
 * method builds a new event from its arguments.
 */
package com.garnovex.glue;

import de.greenrobot.event.EventBus;

public class NetConfigApnNotify {
	 public static void eventNetAPN(boolean status,String apn){
		 NetConfigApnEvent.DeviceNetAPNEvent event = new NetConfigApnEvent.DeviceNetAPNEvent(status,apn);
		 EventBus.getDefault().post(event);
	 }
	 
	 
	 public static void eventNetAPNUserName(boolean status,String apnUserName){
		 NetConfigApnEvent.DeviceNetAPNUserNameEvent event = new NetConfigApnEvent.DeviceNetAPNUserNameEvent(status,apnUserName);
		 EventBus.getDefault().post(event);
	 }
	 
	 
	 public static void eventNetAPNPassword(boolean status,String apnPassWord){
		 NetConfigApnEvent.DeviceNetAPNPassWordEvent event = new NetConfigApnEvent.DeviceNetAPNPassWordEvent(status,apnPassWord);
		 EventBus.getDefault().post(event);
	 }
	 
	 
	 /**
	  * The array goes into the event by reference, so the caller must not overwrite its elements
	  * after posting if subscribers still read it.
	  */
	 public static void eventNetAPNConnectStatus(String[] status){
		 NetConfigApnEvent.DeviceNetAPNConnectStatusEvent event = new NetConfigApnEvent.DeviceNetAPNConnectStatusEvent(status);
		 EventBus.getDefault().post(event);
	 }
	 
}
