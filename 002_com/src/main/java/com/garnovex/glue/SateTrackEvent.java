/*
 * Holds the satellite-track results as one event class per satellite system name: GPS, QZSS, SBAS,
 * BDS, Galileo and GLONASS. Each stores a success flag and a track string from its constructor.
 * SateTrackNotify posts them, and subscribers choose a system by event class.
 */
package com.garnovex.glue;

public class SateTrackEvent {
    /**
     * The GPS class declares satTrack without an initializer, and the constructor always sets it.
     */
    public static class DeviceTrackGpsEvent {
        boolean success;
        String satTrack;

        public DeviceTrackGpsEvent(boolean state,String stat) {
            success = state;
            satTrack = stat;
        }

        public boolean getStatus(){
            return success;
        }

        public String getSatTrack(){
            return satTrack;
        }
    }

    /**
     * The satTrack initializer below the constructor still runs before the constructor body, so
     * the passed stat always wins, even when it is null.
     */
    public static class DeviceTrackQzssEvent {
        boolean success;

        public DeviceTrackQzssEvent(boolean state,String stat) {
            success = state;
            satTrack = stat;
        }

        public String getSatTrack(){
            return satTrack;
        }

        /**
         * The empty-string default is never visible to subscribers, because every constructor
         * overwrites it.
         */
        String satTrack = new String();

        public boolean getStatus(){
            return success;
        }
    }


    /**
     * The SBAS, BDS, Galileo and GLONASS classes repeat the QZSS layout with a field initializer
     * placed after the getter.
     */
    public static class DeviceTrackSbasEvent {
        boolean success;

        public DeviceTrackSbasEvent(boolean state,String stat) {
            success = state;
            satTrack = stat;
        }

        public String getSatTrack(){
            return satTrack;
        }

        String satTrack = new String();

        public boolean getStatus(){
            return success;
        }
    }

    public static class DeviceTrackBdsEvent {
        boolean success;

        public DeviceTrackBdsEvent(boolean state,String stat) {
            success = state;
            satTrack = stat;
        }

        public String getSatTrack(){
            return satTrack;
        }

        String satTrack = new String();

        public boolean getStatus(){
            return success;
        }
    }

    public static class DeviceTrackGalileoEvent {
        boolean success;

        public DeviceTrackGalileoEvent(boolean state,String stat) {
            success = state;
            satTrack = stat;
        }

        public String getSatTrack(){
            return satTrack;
        }

        String satTrack = new String();

        public boolean getStatus(){
            return success;
        }
    }

    public static class DeviceTrackGlonassEvent {
        boolean success;

        public DeviceTrackGlonassEvent(boolean state,String stat) {
            success = state;
            satTrack = stat;
        }

        public String getSatTrack(){
            return satTrack;
        }

        String satTrack = new String();

        public boolean getStatus(){
            return success;
        }
    }

}
