/*
 * Plain holder of one NET_WIFI_ITEMS row with eight fields. NetWifiItemsDao copies them to and
 * from columns by position, id to _id and the rest in the order declared here, so a new field
 * needs matching changes there.
 */
package com.garnovex.db;

/**
 * One saved connection profile (table NET_WIFI_ITEMS).
 */
public class NetWifiItems {
    /**
     * Null until the row is inserted; NetWifiItemsDao then sets it to the new row id, and while it
     * is null SQLite picks the key.
     */
    private Long id;
    private String save_name;
    private String ip;
    private String port;
    private String user_name;
    private String user_passwd;
    /**
     * mode and accept_point take ordinals 6 and 7, the last two columns.
     */
    private String mode;
    private String accept_point;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSave_name() {
        return save_name;
    }

    public void setSave_name(String save_name) {
        this.save_name = save_name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_passwd() {
        return user_passwd;
    }

    public void setUser_passwd(String user_passwd) {
        this.user_passwd = user_passwd;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getAccept_point() {
        return accept_point;
    }

    public void setAccept_point(String accept_point) {
        this.accept_point = accept_point;
    }
}
