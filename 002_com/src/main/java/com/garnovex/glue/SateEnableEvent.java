/*
 * Holds the satellite-enable results as one event class per satellite system name: GPS, QZSS,
 * SBAS, BDS, Galileo and GLONASS. Each stores a success flag and a string value from its
 * constructor, and SateEnableNotify posts them. Separate classes let an EventBus subscriber listen
 * for a single system by choosing the parameter type.
 */
package com.garnovex.glue;

public class SateEnableEvent {
    /**
     * Unlike the other five classes, satEnable here has no initializer, but the constructor sets
     * it in every case, so the result is the same.
     */
    public static class DeviceSatelliteEnableGpsEvent {
        boolean success;
        String satEnable;

        public DeviceSatelliteEnableGpsEvent(boolean state,String stat) {
            success = state;
            satEnable = stat;
        }

        public boolean getStatus(){
            return success;
        }

        public String getSatEnable(){
            return satEnable;
        }
    }

    /**
     * The satEnable field is declared below the constructor, yet Java runs field initializers
     * before the constructor body, so the passed stat always replaces the empty string.
     */
    public static class DeviceSatelliteEnableQzssEvent {
        boolean success;

        public DeviceSatelliteEnableQzssEvent(boolean state,String stat) {
            success = state;
            satEnable = stat;
        }

        public String getSatEnable(){
            return satEnable;
        }

        /**
         * A null stat leaves this field null, since the constructor assignment happens after this
         * initializer.
         */
        String satEnable = new String();

        public boolean getStatus(){
            return success;
        }
    }


    /**
     * The SBAS, BDS, Galileo and GLONASS classes below follow the same pattern as the QZSS class:
     * the constructor value overrides the empty-string initializer.
     */
    public static class DeviceSatelliteEnableSbasEvent {
        boolean success;

        public DeviceSatelliteEnableSbasEvent(boolean state,String stat) {
            success = state;
            satEnable = stat;
        }

        public String getSatEnable(){
            return satEnable;
        }

        String satEnable = new String();

        public boolean getStatus(){
            return success;
        }
    }

    public static class DeviceSatelliteEnableBdsEvent {
        boolean success;

        public DeviceSatelliteEnableBdsEvent(boolean state,String stat) {
            success = state;
            satEnable = stat;
        }

        public String getSatEnable(){
            return satEnable;
        }

        String satEnable = new String();

        public boolean getStatus(){
            return success;
        }
    }

    public static class DeviceSatelliteEnableGalileoEvent {
        boolean success;

        public DeviceSatelliteEnableGalileoEvent(boolean state,String stat) {
            success = state;
            satEnable = stat;
        }

        public String getSatEnable(){
            return satEnable;
        }

        String satEnable = new String();

        public boolean getStatus(){
            return success;
        }
    }

    public static class DeviceSatelliteEnableGlonassEvent {
        boolean success;

        public DeviceSatelliteEnableGlonassEvent(boolean state,String stat) {
            success = state;
            satEnable = stat;
        }

        public String getSatEnable(){
            return satEnable;
        }

        String satEnable = new String();

        public boolean getStatus(){
            return success;
        }
    }

}
