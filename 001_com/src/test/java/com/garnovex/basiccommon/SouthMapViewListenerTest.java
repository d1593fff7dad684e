/*
 * Drives the map viewport singleton through a zoom and its reverse, a pan, and a follow-the-fix
 * step, checking scale and offsets numerically. Singletons are dropped first so the viewport
 * starts with no project open; the fix state is then fed a location, and the listener recentres
 * the viewport on the projected coordinates.
 */
package com.garnovex.basiccommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.location.Location;

import com.garnovex.control.ActivationConfig;
import com.garnovex.control.MapViewport;
import com.garnovex.draw.SouthMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SouthMapViewListenerTest {

    /** The map buttons: zoom in then out returns to the scale, a drag pans, follow centres on the fix. */
    @Test
    public void zoomPanAndFollowTheFix() throws Exception {
        // no project open: the view is in degrees, and a pixel moves the scale over 103000
        com.garnovex.project.ProjectJobsTest.dropSingletons();
        BasicConfig.getInstance(RuntimeEnvironment.getApplication());
        MapViewport viewport = MapViewport.getInstance();
        viewport.setBounds(new Rect(0, 0, 400, 400));
        viewport.setScale(2.0);
        viewport.setOffsetX(500);
        viewport.setOffsetY(300);

        // A factor of 4/3 at (-1, -1) takes scale 2.0 to 1.5, so the factor divides the scale; 3/4
        // then gives back exactly 2.0.
        viewport.zoomAt(-1, -1, 4.0 / 3.0);
        assertEquals(1.5, viewport.getScaleX(), 1e-9);
        viewport.zoomAt(-1, -1, 3.0 / 4.0);
        assertEquals(2.0, viewport.getScaleX(), 1e-9);

        // Pan by (10, -20) pixels: x offset drops by 10 * 2.0 / 103000, about 0.000194, and y
        // offset also drops, by 20 * 2.0 / 103000, so the y direction is flipped relative to x.
        viewport.pan(10, -20);
        assertEquals(500 - 10 * 2.0 / 103000, viewport.getOffsetX(), 1e-12);
        assertEquals(300 - 20 * 2.0 / 103000, viewport.getOffsetY(), 1e-12);

        Location fix = new Location("gps");
        fix.setLatitude(30.5);
        fix.setLongitude(114.3);
        fix.setAltitude(20);
        ActivationConfig.getInstance().updateFromLocation(fix);
        // Status 4 together with the stored location gives the listener a fix to centre on.
        ActivationConfig.getInstance().setFixStatus(4);
        new SouthMapViewListener().centerOnCurrentLocation(new SouthMapView(RuntimeEnvironment.getApplication(), null));
        // Following the fix also switches on the shared auto-collect flag.
        assertTrue(UIStatePar.autoCollect);
        // The axes are crossed: the viewport's y offset takes the projected X and its x offset
        // takes the projected Y.
        assertEquals(ActivationConfig.getInstance().getProjectedX(), viewport.getOffsetY(), 1e-9);
        assertEquals(ActivationConfig.getInstance().getProjectedY(), viewport.getOffsetX(), 1e-9);
    }
}
