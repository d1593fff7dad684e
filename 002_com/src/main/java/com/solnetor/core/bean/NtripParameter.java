/*
 * Plain holder with a getter and setter for each field. The strings start as empty text and the
 * port as 0, so an untouched parameter gives "" rather than null.
 */
package com.solnetor.core.bean;

/**
 * Caster address, login and mount point of an NTRIP connection.
 */
public class NtripParameter {
    private String IP = "";
    /**
     * Stays 0 until a port is set.
     */
    private int Port = 0;
    private String UserName = "";
    private String Password = "";
    private String MountPoint = "";

    public String getIP() {
        return IP;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public int getPort() {
        return Port;
    }

    public void setPort(int port) {
        Port = port;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getMountPoint() {
        return MountPoint;
    }

    public void setMountPoint(String mountPoint) {
        MountPoint = mountPoint;
    }
}
