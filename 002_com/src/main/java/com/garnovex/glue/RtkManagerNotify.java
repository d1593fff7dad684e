/*
 * Posts system-mode and data-link change results as RtkManagerEvent objects on the default
 * EventBus.
 */
package com.garnovex.glue;

import de.greenrobot.event.EventBus;

public class RtkManagerNotify {

    public static void eventSysModeChangedResult(boolean success,String sysMode) {
        RtkManagerEvent.DeviceSysModeChangedEvent event =
                new RtkManagerEvent.DeviceSysModeChangedEvent(success,sysMode);
        EventBus.getDefault().post(event);
    }

    /**
     * The second parameter is named sysMode but is forwarded as the value of
     * DeviceDataLinkChangedEvent.
     */
    public static void eventDataLinkChangedResult(boolean success,String sysMode) {
        RtkManagerEvent.DeviceDataLinkChangedEvent event =
                new RtkManagerEvent.DeviceDataLinkChangedEvent(success,sysMode);
        EventBus.getDefault().post(event);
    }
}
