/*
 * Packs attitude angles or sensor-adjust progress values into ReceiveGnssEvent objects and posts
 * them on the default EventBus.
 */
package com.garnovex.glue;

import de.greenrobot.event.EventBus;

public class ReceiveGnssNotify {
    public static void eventReceiveATTData(double mdRollAngle, double mdPitchAngle, double mdHeadingAngle) {
        ReceiveGnssEvent.ReceiveAATEvent volEvent =
                new ReceiveGnssEvent.ReceiveAATEvent(mdRollAngle, mdPitchAngle, mdHeadingAngle);
        EventBus.getDefault().post(volEvent);
    }

    /**
     * Arguments are passed through in order (acc, mag, imu), so swapping them at the call site
     * would silently mix up the progress values.
     */
    public static void eventReceiveATTSensorAdjustProgressData(int mdAccAdjustProgress, int mdMagAdjustProgress, int mdImuAdjustProgress) {
        ReceiveGnssEvent.ReceiveATTSensorAdjustProgressEvent volEvent =
                new ReceiveGnssEvent.ReceiveATTSensorAdjustProgressEvent(mdAccAdjustProgress, mdMagAdjustProgress, mdImuAdjustProgress);
        EventBus.getDefault().post(volEvent);
    }
}
