/*
 * Checks that getMapCoordinates returns a point in Paris unchanged but moves a Beijing point by
 * 100 to 1000 metres, and that isRenderable is false for a new GeoPoint2 until mapX and mapY are
 * set.
 */
package com.garnovex.fileimport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garnovex.draw.GeoPoint2;

import org.junit.Test;

public class MapCoordConverterTest {
  @Test
  public void shiftsOnlyInsideChinaAndSkipsPointsWithoutPosition() {
    assertArrayEquals(new double[] {48.85, 2.35}, MapCoordConverter.getMapCoordinates(48.85, 2.35), 0);
    double[] m = MapCoordConverter.getMapCoordinates(39.9, 116.4);
    // Degree differences become metres at about 111 km per degree, with the longitude term scaled
    // by the cosine of the latitude.
    double metres = Math.hypot((m[0] - 39.9) * 111000, (m[1] - 116.4) * 111000 * Math.cos(Math.toRadians(39.9)));
    assertTrue(metres > 100 && metres < 1000);
    GeoPoint2 p = new GeoPoint2();
    assertFalse(MapCoordConverter.isRenderable(p));
    p.mapX = 39.9;
    p.mapY = 116.4;
    assertTrue(MapCoordConverter.isRenderable(p));
  }
}
