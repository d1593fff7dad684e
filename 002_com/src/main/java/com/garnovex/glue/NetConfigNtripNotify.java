/*
 * Turns each NTRIP result into the matching NetConfigNtripEvent object and posts it on the default
 * EventBus. A subscriber picks the outcome it wants by event class, and every call creates and
 * posts exactly one new event.
 */
package com.garnovex.glue;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class NetConfigNtripNotify {
    /**
     * Forwards bEnd unchanged, so getRunning on the posted event is true only when bEnd is false;
     * the list is passed as is, so later edits to it by the caller reach the subscriber.
     */
    public static void eventNetAcceptPoint(boolean success, boolean bEnd, ArrayList<String> list) {
        NetConfigNtripEvent.DeviceNTRIPAcceptPointEvent volEvent =
                new NetConfigNtripEvent.DeviceNTRIPAcceptPointEvent(success, bEnd,list);
        EventBus.getDefault().post(volEvent);
    }

    /**
     * All seven values, including the password, are copied into the event unchanged and can be
     * read by any subscriber of DeviceNTRIPWorkParaEvent.
     */
    public static void eventNTRIPWorkPara(boolean success, String mode, String ip,
                                   int port,String userName,String passWord, String acceptPoint) {
        NetConfigNtripEvent.DeviceNTRIPWorkParaEvent volEvent =
                new NetConfigNtripEvent.DeviceNTRIPWorkParaEvent(success,mode,ip,port,userName,passWord,acceptPoint);
        EventBus.getDefault().post(volEvent);
    }

    public static void eventNTRIPNetConnectResult(boolean success) {
        NetConfigNtripEvent.DeviceNTRIPConnectEvent volEvent =
                new NetConfigNtripEvent.DeviceNTRIPConnectEvent(success);
        EventBus.getDefault().post(volEvent);
    }

    public static void eventNTRIPNetDisConnectResult(boolean success) {
        NetConfigNtripEvent.DeviceNTRIPDisConnectEvent volEvent =
                new NetConfigNtripEvent.DeviceNTRIPDisConnectEvent(success);
        EventBus.getDefault().post(volEvent);
    }

    public static void eventNTRIPNetLogInResult(boolean success) {
        NetConfigNtripEvent.DeviceNTRIPLogInEvent volEvent =
                new NetConfigNtripEvent.DeviceNTRIPLogInEvent(success);
        EventBus.getDefault().post(volEvent);
    }
}
