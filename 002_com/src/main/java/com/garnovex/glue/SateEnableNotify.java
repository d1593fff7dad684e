/*
 * Wraps each satellite-enable result in the matching SateEnableEvent class and posts it on the
 * default EventBus. Every method takes a success flag and the enable value as a string and passes
 * both through unchanged. The class used is what routes the result to subscribers of that
 * satellite system.
 */
package com.garnovex.glue;

import de.greenrobot.event.EventBus;

public class SateEnableNotify {
    /**
     * GPS maps to DeviceSatelliteEnableGpsEvent; a subscriber listening for another system's class
     * will not receive it.
     */
    public static void eventSatelliteEnableGps(boolean success, String sate_enable_value) {
        SateEnableEvent.DeviceSatelliteEnableGpsEvent volEvent =
                new SateEnableEvent.DeviceSatelliteEnableGpsEvent(success, sate_enable_value);
        EventBus.getDefault().post(volEvent);
    }

    /**
     * The methods are declared in a different order from the event classes, but each one pairs
     * with the class named for the same system.
     */
    public static void eventSatelliteEnableGlonass(boolean success, String sate_enable_value) {
        SateEnableEvent.DeviceSatelliteEnableGlonassEvent volEvent =
                new SateEnableEvent.DeviceSatelliteEnableGlonassEvent(success, sate_enable_value);
        EventBus.getDefault().post(volEvent);
    }

    public static void eventSatelliteEnableGalileo(boolean success, String sate_enable_value) {
        SateEnableEvent.DeviceSatelliteEnableGalileoEvent volEvent =
                new SateEnableEvent.DeviceSatelliteEnableGalileoEvent(success, sate_enable_value);
        EventBus.getDefault().post(volEvent);
    }

    public static void eventSatelliteEnableBds(boolean success, String sate_enable_value) {
        SateEnableEvent.DeviceSatelliteEnableBdsEvent volEvent =
                new SateEnableEvent.DeviceSatelliteEnableBdsEvent(success, sate_enable_value);
        EventBus.getDefault().post(volEvent);
    }

    public static void eventSatelliteEnableSbas(boolean success, String sate_enable_value) {
        SateEnableEvent.DeviceSatelliteEnableSbasEvent volEvent =
                new SateEnableEvent.DeviceSatelliteEnableSbasEvent(success, sate_enable_value);
        EventBus.getDefault().post(volEvent);
    }

    /**
     * A null sate_enable_value is stored as null in the QZSS event, replacing its empty-string
     * default.
     */
    public static void eventSatelliteEnableQzss(boolean success, String sate_enable_value) {
        SateEnableEvent.DeviceSatelliteEnableQzssEvent volEvent =
                new SateEnableEvent.DeviceSatelliteEnableQzssEvent(success, sate_enable_value);
        EventBus.getDefault().post(volEvent);
    }
}
