package com.garnovex.db;

/**
 * One saved connection profile (table NET_WIFI_ITEMS).
 */
public class NetWifiItems {
    private Long id;
    private String save_name;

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
}
