/*
 * Turns each static-collection result into its StaticCollectEvent class and posts it on the
 * default EventBus. Every call creates exactly one new event, with the success flag first and the
 * value second, both passed through unchanged. Subscribers find a result by class, not by a field
 * inside the event.
 */
package com.garnovex.glue;

import de.greenrobot.event.EventBus;

public class StaticCollectNotify {
    /**
     * The interval is read back on the subscriber side through getSendInterval, not a getter named
     * for the interval.
     */
    public static void eventStaticCollectInterval(boolean success, double interval) {
        StaticCollectEvent.DeviceCollectIntervalEvent volEvent =
                new StaticCollectEvent.DeviceCollectIntervalEvent(success, interval);
        EventBus.getDefault().post(volEvent);
    }

    /**
     * Antenna method and mask angle stay ints, while antenna height, PDOP and interval stay
     * doubles, with no conversion between them.
     */
    public static void eventAntennaMethod(boolean success, int antennaMethod) {
        StaticCollectEvent.DeviceAntennaMethodEvent volEvent =
                new StaticCollectEvent.DeviceAntennaMethodEvent(success, antennaMethod);
        EventBus.getDefault().post(volEvent);
    }

    public static void eventAntennaHeight(boolean success, double antennaHeight) {
        StaticCollectEvent.DeviceAntennaHeightEvent volEvent =
                new StaticCollectEvent.DeviceAntennaHeightEvent(success, antennaHeight);
        EventBus.getDefault().post(volEvent);
    }

    /**
     * Posts StaticCollectEvent.DeviceMaskAngleEvent, not the RoverStationEvent class of the same
     * simple name.
     */
    public static void eventMaskAngle(boolean success, int maskAngle) {
        StaticCollectEvent.DeviceMaskAngleEvent volEvent =
                new StaticCollectEvent.DeviceMaskAngleEvent(success, maskAngle);
        EventBus.getDefault().post(volEvent);
    }

    public static void eventStaticCollectPDOP(boolean success, double pdop) {
        StaticCollectEvent.DevicePDOPEvent volEvent =
                new StaticCollectEvent.DevicePDOPEvent(success, pdop);
        EventBus.getDefault().post(volEvent);
    }

    /**
     * A null pointName is passed through into the event as null.
     */
    public static void eventStaticCollectPointName(boolean success, String pointName ) {
        StaticCollectEvent.DevicePointNameEvent volEvent =
                new StaticCollectEvent.DevicePointNameEvent(success, pointName);
        EventBus.getDefault().post(volEvent);
    }

    /**
     * The first boolean is the success flag and the second the auto-record value; swapping them at
     * the call site would go unnoticed.
     */
    public static void eventStaticCollectAutoRec(boolean success, boolean autoRec ) {
        StaticCollectEvent.DeviceStaticCollectAutoRecEvent volEvent =
                new StaticCollectEvent.DeviceStaticCollectAutoRecEvent(success, autoRec);
        EventBus.getDefault().post(volEvent);
    }

    /**
     * Start is reported through DeviceStaticCollectConnectEvent, so subscribers wait for that
     * class rather than one named for start.
     */
    public static void eventStaticCollectStart( boolean success ) {
        StaticCollectEvent.DeviceStaticCollectConnectEvent volEvent =
                new StaticCollectEvent.DeviceStaticCollectConnectEvent(success);
        EventBus.getDefault().post(volEvent);
    }

    /**
     * Stop is reported through DeviceStaticCollectDisconnectEvent, which holds only the success
     * flag.
     */
    public static void eventStaticCollectStop( boolean success  ) {
        StaticCollectEvent.DeviceStaticCollectDisconnectEvent volEvent =
                new StaticCollectEvent.DeviceStaticCollectDisconnectEvent(success);
        EventBus.getDefault().post(volEvent);
    }
 }
