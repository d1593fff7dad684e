/*
 * Maps a KML Style id to its icon href, the relative image path that KmlHandler joins to its base
 * folder.
 */
package com.garnovex.kml;

/**
 * id 和 href的对应
 */
public class KmlStyle{
    //样式id
    private String id;
    //样式持久地址
    private String href;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

}
