/*
 * Holds the result events for static collection: interval, antenna method and height, mask angle,
 * PDOP, point name, auto-record, and start and stop. Each class stores a success flag plus at most
 * one value through its constructor and exposes them through getters. StaticCollectNotify builds
 * and posts them on the EventBus, where subscribers pick a result by class.
 */
package com.garnovex.glue;

public class StaticCollectEvent {

    /**
     * Posted by eventStaticCollectInterval, so the interval given there comes back through
     * getSendInterval.
     */
    public static class DeviceCollectIntervalEvent {
        boolean success;
        double dInterval;

        public DeviceCollectIntervalEvent(boolean state, double dInterval) {
            success = state;
            this.dInterval = dInterval;
        }

        public boolean getStatus() {
            return success;
        }

        /**
         * Returns the interval passed in as dInterval. The getter name differs from the field,
         * but the value is the same.
         */
        public double getSendInterval(){
            return dInterval;
        }
    }

    /**
     * antennaMethod is kept as a raw int; no mapping or range check is done here.
     */
    public static class DeviceAntennaMethodEvent {
        boolean success;
        int antennaMethod;

        public DeviceAntennaMethodEvent(boolean state, int iAntennaMethod) {
            success = state;
            antennaMethod = iAntennaMethod;
        }

        public boolean getStatus() {
            return success;
        }

        public int getAntennaMethod(){
            return antennaMethod;
        }
    }

    /**
     * The constructor argument is named fAntennaHeight but is a double, and it is stored without
     * conversion.
     */
    public static class DeviceAntennaHeightEvent {
        boolean success;
        double antennaHeight;

        public DeviceAntennaHeightEvent(boolean state, double fAntennaHeight) {
            success = state;
            antennaHeight = fAntennaHeight;
        }

        public boolean getStatus() {
            return success;
        }

        public double getAntennaHeight(){
            return antennaHeight;
        }
    }

    /**
     * This is separate from RoverStationEvent.DeviceMaskAngleEvent, so a subscriber must use the
     * class from the flow it wants.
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

    /**
     * The PDOP value is stored as given; success false does not clear it, so subscribers should
     * check getStatus first.
     */
    public static class DevicePDOPEvent {
        boolean success;
        double pdop;

        public DevicePDOPEvent(boolean state, double pdop) {
            success = state;
            this.pdop = pdop;
        }

        public boolean getStatus() {
            return success;
        }

        public double getPDOP(){
            return pdop;
        }
    }

    /**
     * The field PointName keeps the constructor value, which may be null.
     */
    public static class DevicePointNameEvent {
        boolean success;
        String PointName;

        public DevicePointNameEvent(boolean state, String pointName) {
            success = state;
            PointName = pointName;
        }

        public boolean getStatus() {
            return success;
        }

        public String getPointName(){
            return PointName;
        }
    }

    /**
     * Carries two booleans: success reports whether the operation worked, and bAutoRec is the
     * reported auto-record setting.
     */
    public static class DeviceStaticCollectAutoRecEvent {
        boolean success;
        boolean bAutoRec;

        public DeviceStaticCollectAutoRecEvent(boolean state, boolean bAutoRec) {
            success = state;
            this.bAutoRec = bAutoRec;
        }

        public boolean getStatus() {
            return success;
        }

        public boolean getAutoRec(){
            return bAutoRec;
        }
    }

    /**
     * Posted by eventStaticCollectStart; it carries only the success flag.
     */
    public static class DeviceStaticCollectConnectEvent {
        boolean success;

        public DeviceStaticCollectConnectEvent(boolean state) {
            success = state;
        }

        public boolean getStatus(){
            return success;
        }
    }

    /**
     * Posted by eventStaticCollectStop; it carries only the success flag.
     */
    public static class DeviceStaticCollectDisconnectEvent {
        boolean success;

        public DeviceStaticCollectDisconnectEvent(boolean state) {
            success = state;
        }

        public boolean getStatus(){
            return success;
        }
    }
}
