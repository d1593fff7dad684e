/*
 * Draws one fence as a semi-transparent filled osmdroid polygon with a 1 px outline, and tests
 * positions against it with the even-odd crossing rule.
 */
package com.garnovex.draw;

import android.graphics.Color;

import com.garnovex.control.ActivationConfig;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Polygon;

public class FencePolygon extends Polygon{
    private List<GeoPoint> vertices = new ArrayList<>();

    public FencePolygon(List<GeoPoint> vertices) {
        setStrokeWidth(1);
		setFillColor(Color.argb(128, 50, 181, 235));
        this.vertices = vertices;
        this.setPoints(this.vertices);
    }

    /**
     * Casts a ray from the position towards higher latitude and toggles the result for each edge
     * it crosses. Edges of equal longitude are skipped, which also avoids dividing by zero.
     * Example: for corners (lat,lon) (0,0), (0,10), (10,10), (10,0) and a position at (5,5), only
     * the edge at latitude 10 lies above it, so one crossing gives true. With no vertices the
     * result is false.
     */
    public boolean isPointInside(ActivationConfig config) {
		int i, j;
		boolean result = false;

		// 射线法：统计与各边的交点个数的奇偶
		for (i = 0; i < vertices.size(); i++) {
			j = (i + 1) % vertices.size();
			if ((vertices.get(i).getLongitude() == vertices.get(j).getLongitude()))
				continue;

			if ((config.getLongitude() < Math.min(vertices.get(i).getLongitude(), vertices.get(j).getLongitude())))
				continue;
			if ((config.getLongitude() > Math.max(vertices.get(i).getLongitude(), vertices.get(j).getLongitude())))
				continue;
			if ((config.getLongitude() - vertices.get(i).getLongitude())
					* (vertices.get(j).getLatitude() - vertices.get(i).getLatitude())
					/ (vertices.get(j).getLongitude() - vertices.get(i).getLongitude())
					+ vertices.get(i).getLatitude() > config.getLatitude()) {
				result = !result;
			}
		}
		return result;
	}
}
