/*
 * Sends a simulated location through Robolectric's location manager to the receiver singleton. A
 * listener copies the location and its extras into the fix state, and the test checks the
 * resulting status, latitude, RMS values, DOP and satellite counts. serverFix builds that location
 * and is public static.
 */
package com.garnovex.control;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.garnovex.basiccommon.BasicConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GpsReceiverTest {

    /** A fix the server puts on the "gps" provider, with its extras, reaches the fix state. */
    @Test
    public void serverFixOnTheGpsProviderReachesTheFixState() throws Exception {
        // Dropping the singletons gives this test a new receiver and fix state.
        com.garnovex.gistar.MainScreenTest.dropSingletons();
        Context app = RuntimeEnvironment.getApplication();
        BasicConfig.getInstance(app);
        GpsReceiver receiver = GpsReceiver.getInstance(app);
        // Updates start before the location is simulated; the listener added next only sees fixes
        // delivered after it.
        receiver.startGpsUpdates();
        receiver.addListener(new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                ActivationConfig.getInstance().updateFromLocation(location);
                // Missing keys fall back to -1 for the status and an empty string for the other
                // info; the satellite reads below fall back to Bundle's 0.
                ActivationConfig.getInstance().setFixStatus(location.getExtras().getInt("GARNOVEXSolutionState", -1));
                ActivationConfig.getInstance().setOtherInfo(location.getExtras().getString("GARNOVEXOtherInfo", ""));
                ActivationConfig.getInstance().setSatelliteCounts(location.getExtras().getInt("GARNOVEXSatLock"), location.getExtras().getInt("GARNOVEXSatInView"));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        });

        Location fix = serverFix();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Delivery to the listener runs on the main looper, so the looper is drained before the
        // state is read.
        ShadowLooper.idleMainLooper();

        ActivationConfig state = ActivationConfig.getInstance();
        assertEquals(4, state.getFixStatus());
        assertEquals(30.5, state.getLatitude(), 1e-9);
        // Both come from the pipe-separated other-info string: 0.015 is its sixth field and 1.2
        // its second.
        assertEquals(0.015f, state.getHRMS(), 1e-6);
        assertEquals(1.2f, state.getPDOP(), 1e-6);
        // Used satellites come from the lock count, 16, and the total from the in-view count, 20.
        assertEquals(16, state.getUsedSatellites());
        assertEquals(20, state.getSatelliteCount());
    }

    /** A fix as the receiver manager sends it: RTK fixed, 16 of 20 satellites, RMS values in GARNOVEXOtherInfo. */
    public static Location serverFix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5);
        fix.setLongitude(114.3);
        fix.setAltitude(20);
        Bundle extras = new Bundle();
        // State 4 is the value read back as the fix status.
        extras.putInt("GARNOVEXSolutionState", 4);
        extras.putString("GARNOVEXOtherInfo", "0.020|1.200|0.800|0.900|0.010|0.015");
        extras.putInt("GARNOVEXSatInView", 20);
        extras.putInt("GARNOVEXSatLock", 16);
        fix.setExtras(extras);
        return fix;
    }
}
