/*
 * Drives DeviceParManage against the receiver session that ReceiverSession sets up, and waits for
 * the events its replies produce. await, from ReceiverSession, waits up to 10000 ms for an event
 * of the given class that matches the predicate, and returns that event.
 */
package com.garnovex.devicepar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garnovex.glue.BaseStationEvent;
import com.garnovex.glue.RtkManagerEvent;
import com.garnovex.topdevice.ReceiverSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Work mode and data link as the RTK settings hub sends them (the hub waits for the start screen's StringManage), answered by the receiver stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RtkSettingsTest extends ReceiverSession {

    @Test
    public void roverModeAndBluetoothDataLinkAreConfirmed() throws Exception {
        DeviceParManage par = DeviceParManage.GetInstance();
        par.SetCurSysMode("ROVER");
        assertTrue(await(RtkManagerEvent.DeviceSysModeChangedEvent.class, e -> e.getName().equals("ROVER"), 10000).getIsSuccess());
        // The setter returns false at once. The data link changes only when the reply arrives as a
        // DeviceDataLinkChangedEvent, after which GetCurDataLink reports it.
        assertFalse(par.SetCurDataLink("BLUETOOTH"));   // SIC 2.0: the reply decides
        assertTrue(await(RtkManagerEvent.DeviceDataLinkChangedEvent.class, e -> e.getName().equals("BLUETOOTH"), 10000).getIsSuccess());
        assertEquals("BLUETOOTH", par.GetCurDataLink());
    }

    @Test
    public void slantAntennaMethodIsReadBackAsSlant() throws Exception {
        DeviceParManage par = DeviceParManage.GetInstance();
        // Method 1 is set and awaited first so that going back to 0 is a real change. The final
        // read must show the method from the last reply, 0.
        par.SetAntennaMethodAndHeight(1, 1.5);
        await(BaseStationEvent.DeviceAntennaMethodEvent.class, e -> e.getAntennaMethod() == 1, 10000);
        par.SetAntennaMethodAndHeight(0, 1.5);
        await(BaseStationEvent.DeviceAntennaMethodEvent.class, e -> e.getAntennaMethod() == 0, 10000);
        assertEquals(0, par.GetAntennaMethod());
    }
}
