package com.garnovex.topdevice;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Test helper, the device's location manager where Robolectric's differs: a test provider's location
 * is the provider's fix, handed to its listeners (the receiver manager feeds the "gps" provider so);
 * an app that targets SDK 30 or lower may use GpsStatus listeners on any Android version (Robolectric
 * refuses them above API 30 whatever the target), fed from the simulated GnssStatus.
 */
@Implements(LocationManager.class)
public class MockProviderShadow extends ShadowLocationManager {
    private final Map<GpsStatus.Listener, GnssStatus.Callback> gpsListeners = new HashMap<>();
    private GnssStatus lastStatus;

    @Implementation
    protected void setTestProviderLocation(String provider, Location location) {
        simulateLocation(provider, new Location(location));
    }

    @Implementation
    protected boolean addGpsStatusListener(final GpsStatus.Listener listener) {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > 30)
            return super.addGpsStatusListener(listener);   // refused, as on the device
        GnssStatus.Callback callback = new GnssStatus.Callback() {
            @Override
            public void onSatelliteStatusChanged(GnssStatus status) {
                lastStatus = status;
                listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
            }
        };
        gpsListeners.put(listener, callback);
        return registerGnssStatusCallback(Runnable::run, callback);
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        GnssStatus.Callback callback = gpsListeners.remove(listener);
        if (callback != null)
            unregisterGnssStatusCallback(callback);
    }

    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        return GpsStatus.create(lastStatus != null ? lastStatus : new GnssStatus.Builder().build(), 0);
    }

    public int gpsStatusListenerCount() {
        return gpsListeners.size();
    }
}
