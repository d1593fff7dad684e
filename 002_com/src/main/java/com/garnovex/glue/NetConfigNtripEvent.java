/*
 * Holds the payload classes for NTRIP results: the accept-point list, the working parameters, and
 * the connect, disconnect and login outcomes. Each class is filled once through its constructor
 * and read through getters, and NetConfigNtripNotify builds and posts them. Fields have package
 * access and no setters, so only code in this package can change them after construction.
 */
package com.garnovex.glue;

import java.util.ArrayList;

public class NetConfigNtripEvent {
    /**
     * Carries one batch of accept points together with a flag telling subscribers whether more
     * batches may follow.
     */
    public static class DeviceNTRIPAcceptPointEvent {
        boolean success = false;
        ArrayList<String> list_data;
        /**
         * The initializers of success and end are always replaced by the constructor, so they
         * never reach a subscriber.
         */
        boolean end = true;

        public DeviceNTRIPAcceptPointEvent(boolean state, boolean bEnd, ArrayList<String> list) {
            success = state;
            end = bEnd;
            // The list is kept by reference, not copied, so changes the sender makes to it later
            // show through getListData.
            list_data = list;
        }

        public boolean getStatus() {
            return success;
        }

        /**
         * Inverts the stored end flag: an event built with bEnd false returns true here, and one
         * built with bEnd true returns false.
         */
        public boolean getRunning(){
            return !end;
        }

        public ArrayList<String> getListData() {
            return list_data;
        }
    }

    /**
     * Holds the NTRIP working settings exactly as passed in, with no checks; null strings stay
     * null, and the port can be any int.
     */
    public static class DeviceNTRIPWorkParaEvent {
        boolean success;
        String mode;
        String ip;
        int  port;
        String userName;
        String passWord;
        String acceptPoint;

        public DeviceNTRIPWorkParaEvent(boolean state, String mode, String ip, int port, String userName, String passWord, String acceptPoint) {
            success = state;
            this.mode = mode;
            this.ip = ip;
            this.port = port;
            this.userName = userName;
            this.passWord = passWord;
            this.acceptPoint = acceptPoint;
        }

        public boolean getStatus() {
            return success;
        }

        public String getMode(){
            return mode;
        }

        public String getIp(){
            return ip;
        }

        public int getPort(){
            return port;
        }

        public String getUserName(){
            return userName;
        }

        public String getPassWord(){
            return passWord;
        }

        public String getAcceptPoint(){
            return acceptPoint;
        }
    }

    /**
     * The connect, disconnect and login events below carry only the success flag, so subscribers
     * tell the outcomes apart by event class alone.
     */
    public static class DeviceNTRIPConnectEvent {
        boolean  success = false;

        public DeviceNTRIPConnectEvent(boolean state) {
            success = state;
        }

        public boolean getStatus(){
            return success;
        }
    }

    public static class DeviceNTRIPDisConnectEvent {
        boolean  success = false;

        public DeviceNTRIPDisConnectEvent(boolean state) {
            success = state;
        }

        public boolean getStatus(){
            return success;
        }
    }

    public static class DeviceNTRIPLogInEvent {
        boolean  success = false;

        public DeviceNTRIPLogInEvent(boolean state) {
            success = state;
        }

        public boolean getStatus(){
            return success;
        }
    }
}
