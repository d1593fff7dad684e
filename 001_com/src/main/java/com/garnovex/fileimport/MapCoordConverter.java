package com.garnovex.fileimport;

import com.garnovex.draw.GeoPoint2;

/**
 * Latitude/longitude on the Google base maps. Inside China those maps are drawn in the offset
 * GCJ-02 frame, so a WGS84 position is shifted into it before it is drawn there; elsewhere the
 * position is unchanged.
 */
public class MapCoordConverter {
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    /** {latitude, longitude} on the Google base map of a WGS84 latitude and longitude (degrees). */
    public static double[] getMapCoordinates(double lat, double lon) {
        if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[] {lat, lon};
        }
        double x = lon - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + wave(x) + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + wave(x) + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double rad = Math.toRadians(lat), magic = 1 - EE * Math.sin(rad) * Math.sin(rad), sq = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sq) * Math.PI);
        dLon = (dLon * 180.0) / (A / sq * Math.cos(rad) * Math.PI);
        return new double[] {lat + dLat, lon + dLon};
    }

    private static double wave(double x) {
        return (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
    }

    /** True if the point holds a usable latitude (mapX) and longitude (mapY). */
    public static boolean isRenderable(GeoPoint2 point) {
        return point != null && Math.abs(point.mapX) <= 90 && Math.abs(point.mapY) <= 180
                && (point.mapX != 0 || point.mapY != 0);
    }
}
