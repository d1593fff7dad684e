/*
 * Defines the payloads for received attitude angles and for the progress of three sensor
 * adjustments. ReceiveGnssNotify builds and posts them, and subscribers read the public fields
 * directly, since neither class has getters.
 */
package com.garnovex.glue;

public class ReceiveGnssEvent {
    public static class ReceiveAATEvent {
        /**
         * Roll is the only angle field that is not final, so unlike pitch and heading it can still
         * be reassigned after the event is built.
         */
        public  double mdRollAngle = 0.0;
        public final double mdPitchAngle;
        public final double mdHeadingAngle;

        public ReceiveAATEvent( double roll,  double pitch,  double heading) {
            mdRollAngle = roll;
            mdPitchAngle = pitch;
            mdHeadingAngle = heading;
        }
    }

    public static class ReceiveATTSensorAdjustProgressEvent {
        /**
         * The zero initializers are always replaced by the constructor arguments, so subscribers
         * see the passed values.
         */
        public  int mdAccAdjustProgress = 0;
        public  int mdMagAdjustProgress = 0;
        public  int mdImuAdjustProgress = 0;

        public ReceiveATTSensorAdjustProgressEvent( int mdAccAdjustProgress,  int mdMagAdjustProgress,  int mdImuAdjustProgress) {
            this.mdAccAdjustProgress = mdAccAdjustProgress;
            this.mdMagAdjustProgress = mdMagAdjustProgress;
            this.mdImuAdjustProgress = mdImuAdjustProgress;
        }
    }

}
