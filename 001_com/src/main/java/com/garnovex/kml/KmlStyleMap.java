/*
 * Records a KML StyleMap: its id and the Pairs read inside it. Each Pair holds a key and a
 * styleUrl with its leading character removed. KmlHandler uses the first Pair's styleUrl to find
 * the Style whose image becomes the icon.
 */
package com.garnovex.kml;

import java.util.List;

/**
 * 样式重定向
 */
public class KmlStyleMap {
    //重定向样式id
    private String id;
    private List<KmlStylePair> pairs;

    public String getId() {
        return id;
    }

    public void setPairs(List<KmlStylePair> pairs) {
        this.pairs = pairs;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<KmlStylePair> getPairs() {
        return pairs;
    }

    static class KmlStylePair{
        private String key;
        private String styleUrl;

        public String getStyleUrl() {
            return styleUrl;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setStyleUrl(String styleUrl) {
            this.styleUrl = styleUrl;
        }
    }
}
