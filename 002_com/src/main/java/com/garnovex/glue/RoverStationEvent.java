/*
 * Holds the rover result events for mask angle and differential format, each a success flag plus
 * one value set in the constructor.
 */
package com.garnovex.glue;

public class RoverStationEvent {
    /**
     * This class is separate from StaticCollectEvent.DeviceMaskAngleEvent, so EventBus subscribers
     * of one do not receive the other.
     */
    public static class DeviceMaskAngleEvent {
        boolean success;
        int maskAngle;

        public DeviceMaskAngleEvent(boolean state, int iMaskAngle) {
            success = state;
            maskAngle = iMaskAngle;
        }

        public boolean getStatus() {
            return success;
        }

        public int getMaskAngle(){
            return maskAngle;
        }
    }

    public static class DeviceDiffFormatEvent {
        boolean success;
        /**
         * A null or empty format can reach subscribers, because the constructor stores whatever is
         * passed in.
         */
        String format = new String();

        /**
         * The empty-string initializer is always replaced here, so format is null if the argument
         * is.
         */
        public DeviceDiffFormatEvent(boolean state, String format) {
            success = state;
            this.format = format;
        }

        public boolean getStatus(){
            return success;
        }

        public String getDiffFormat(){
            return format;
        }
    }
}
