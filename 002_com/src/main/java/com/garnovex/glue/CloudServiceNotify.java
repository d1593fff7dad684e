/*
 * Turns cloud-service results into EventBus events: each static method wraps its arguments in a
 * CloudServiceEvent object and posts it to the default bus, which hands it to every subscriber
 * registered for that event type.
 */
package com.garnovex.glue;

import de.greenrobot.event.EventBus;

public class CloudServiceNotify {

	public static void eventCloudServicePara(boolean bIsOpen, boolean bIsNetworkStaue, String strIP, int nPort,
			String strUserName, String strPassword, int nType, boolean bIsCtrDevice, boolean bIsLogin) {
		EventBus.getDefault().post(new CloudServiceEvent.CloudServiceCallBackEvent(bIsOpen, bIsNetworkStaue,
				strIP, nPort, strUserName, strPassword, nType, bIsCtrDevice, bIsLogin));
	}

	public static void eventCloudServiceStatusResult(int status) {
		EventBus.getDefault().post(new CloudServiceEvent.CloudServiceSatusEvent(status));
	}
}
