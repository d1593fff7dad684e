/*
 * Posts a test-provider location exception's text to the default EventBus as a GlobalEvent.
 */
package com.garnovex.glue;

import de.greenrobot.event.EventBus;

public class GlobalNotify {

	public static void eventTestProviderLocationException(String info) {
		EventBus.getDefault().post(new GlobalEvent.TestProviderLocationExceptionEvent(info));
	}
}
