/*
 * Wraps each INRS result in a new event object from NetConfigINRSEvent and posts it on the default
 * EventBus singleton, where it reaches every subscriber registered for that event class. Each
 * method pairs a success flag with one reported value (channels, power, air baud or protocol), and
 * a new event is built on every call.
 */
package com.garnovex.glue;

import de.greenrobot.event.EventBus;

public class NetConfigINRSNotify {

    /**
     * The int is handed to DeviceCurChannelsEvent unchanged; no range check is done here, so a
     * failed read still posts whatever value the caller passes.
     */
    public static void eventNetConfigINRSCurChannels(boolean success,int curChannels) {
        NetConfigINRSEvent.DeviceCurChannelsEvent event =
                new NetConfigINRSEvent.DeviceCurChannelsEvent(success,curChannels);
        EventBus.getDefault().post(event);
    }

    public static void eventNetConfigINRSPower(boolean success,String power) {
        NetConfigINRSEvent.DevicePowerEvent event =
                new NetConfigINRSEvent.DevicePowerEvent(success,power);
        EventBus.getDefault().post(event);
    }

    public static void eventNetConfigINRSAirBaud(boolean success,int airBaud) {
        NetConfigINRSEvent.DeviceAirBaudEvent event =
                new NetConfigINRSEvent.DeviceAirBaudEvent(success,airBaud);
        EventBus.getDefault().post(event);
    }

    public static void eventNetConfigINRSCurProtocol(boolean success,String curProtocol) {
        NetConfigINRSEvent.DeviceCurProtocolEvent event =
                new NetConfigINRSEvent.DeviceCurProtocolEvent(success,curProtocol);
        EventBus.getDefault().post(event);
    }
}
