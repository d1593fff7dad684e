/*
 * Wraps each satellite-track result in the matching SateTrackEvent class and posts it on the
 * default EventBus. Every method forwards the success flag and the track string unchanged, and the
 * event class alone decides which subscribers receive it.
 */
package com.garnovex.glue;

import de.greenrobot.event.EventBus;

public class SateTrackNotify {
    /**
     * Each call posts one new DeviceTrackGpsEvent, so every GPS track result reaches subscribers
     * as its own event.
     */
    public static void eventSatelliteTrackGps(boolean success, String sate_track_value) {
        SateTrackEvent.DeviceTrackGpsEvent volEvent =
                new SateTrackEvent.DeviceTrackGpsEvent(success, sate_track_value);
        EventBus.getDefault().post(volEvent);
    }

    public static void eventSatelliteTrackGlonass(boolean success, String sate_track_value) {
        SateTrackEvent.DeviceTrackGlonassEvent volEvent =
                new SateTrackEvent.DeviceTrackGlonassEvent(success, sate_track_value);
        EventBus.getDefault().post(volEvent);
    }

    public static void eventSatelliteTrackGalileo(boolean success, String sate_track_value) {
        SateTrackEvent.DeviceTrackGalileoEvent volEvent =
                new SateTrackEvent.DeviceTrackGalileoEvent(success, sate_track_value);
        EventBus.getDefault().post(volEvent);
    }

    public static void eventSatelliteTrackBds(boolean success, String sate_track_value) {
        SateTrackEvent.DeviceTrackBdsEvent volEvent =
                new SateTrackEvent.DeviceTrackBdsEvent(success, sate_track_value);
        EventBus.getDefault().post(volEvent);
    }

    /**
     * SBAS and QZSS results also post their own classes, so a subscriber must listen for each one
     * separately.
     */
    public static void eventSatelliteTrackSbas(boolean success, String sate_track_value) {
        SateTrackEvent.DeviceTrackSbasEvent volEvent =
                new SateTrackEvent.DeviceTrackSbasEvent(success, sate_track_value);
        EventBus.getDefault().post(volEvent);
    }

    public static void eventSatelliteTrackQzss(boolean success, String sate_track_value) {
        SateTrackEvent.DeviceTrackQzssEvent volEvent =
                new SateTrackEvent.DeviceTrackQzssEvent(success, sate_track_value);
        EventBus.getDefault().post(volEvent);
    }
}
