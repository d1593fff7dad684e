package com.solnetor.core.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NmeaDataTest {
    /** A fix in the southern and western hemispheres gives negative latitude and longitude. */
    @Test
    public void ggaSouthWestGivesNegativeDegrees() {
        NmeaData data = new NmeaData();
        data.getGGA("$GPGGA,023045.00,3330.0000,S,07030.0000,W,4,12,0.8,12.345,M,9.655,M,1.0,0012*48");
        assertEquals(-33.5, data.getLatitude(), 1e-9);
        assertEquals(-70.5, data.getLongitude(), 1e-9);
    }
}
