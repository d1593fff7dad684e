/*
 * Holds the fence data in the shape Gson needs to serialize it: the collection holds features, and
 * each feature has a type, a properties value and a polygon geometry. Callers fill it through the
 * setters only, because there are no getters and Gson reads the private fields directly.
 */
package com.garnovex.setting;

import java.util.List;

/**
 * A GeoJSON FeatureCollection of polygons as Gson writes it (the fence file): field names are
 * the GeoJSON member names.
 */
public class JsonFeatureCollectionBean {
    private String type;
    private List<Feature2> features;

    public void setType(String type) {
        this.type = type;
    }

    public void setFeatures(List<Feature2> features) {
        this.features = features;
    }

    public static class Feature2 {
        private String type;
        /**
         * A plain String, so Gson writes it as a JSON string rather than a nested object.
         */
        private String properties;
        private Geometry2 geometry;

        public void setType(String type) {
            this.type = type;
        }

        public void setProperties(String properties) {
            this.properties = properties;
        }

        public void setGeometry(Geometry2 geometry) {
            this.geometry = geometry;
        }

        public static class Geometry2 {
            private String type;
            /**
             * Per GeoJSON polygons, the outer list holds rings, each ring holds positions, and
             * each position holds numbers in x, y order.
             */
            private List<List<List<Double>>> coordinates;

            public void setType(String type) {
                this.type = type;
            }

            public void setCoordinates(List<List<List<Double>>> coordinates) {
                this.coordinates = coordinates;
            }
        }
    }
}
