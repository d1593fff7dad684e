package com.garnovex.devicepar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garnovex.glue.BaseStationEvent;
import com.garnovex.glue.NetConfigINRSEvent;
import com.garnovex.glue.RtkManagerEvent;
import com.garnovex.glue.StaticCollectEvent;
import com.garnovex.topdevice.ReceiverSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The receiver settings the RTK screens send through DeviceParManage, answered by the receiver stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RtkSettingsTest extends ReceiverSession {

    @Test
    public void roverModeAndBluetoothDataLinkAreConfirmed() throws Exception {
        DeviceParManage par = DeviceParManage.GetInstance();
        par.SetCurSysMode("ROVER");
        assertTrue(await(RtkManagerEvent.DeviceSysModeChangedEvent.class, e -> e.getName().equals("ROVER"), 10000).getIsSuccess());
        assertFalse(par.SetCurDataLink("BLUETOOTH"));   // SIC 2.0: the reply decides
        assertTrue(await(RtkManagerEvent.DeviceDataLinkChangedEvent.class, e -> e.getName().equals("BLUETOOTH"), 10000).getIsSuccess());
        assertEquals("BLUETOOTH", par.GetCurDataLink());
    }

    @Test
    public void baseStationStartsAtTheCurrentPosition() throws Exception {
        DeviceParManage par = DeviceParManage.GetInstance();
        par.SetCurSysMode("BASE");
        await(RtkManagerEvent.DeviceSysModeChangedEvent.class, e -> e.getName().equals("BASE"), 10000);
        par.SetBaseStartInfo(false, device.getCurLatitude(), device.getCurLongitude(), device.getCurAltitude());
        BaseStationEvent.DeviceStartPositionEvent position = await(BaseStationEvent.DeviceStartPositionEvent.class, null, 10000);
        assertTrue(position.getStatus());
        assertEquals(31.1020576, position.getLatitude(), 1e-8);
        assertEquals(121.3127572, position.getLongtitude(), 1e-8);
        assertEquals(22.0, position.getAltitude(), 1e-3);
        par.SetBaseStationStart(true);
        assertTrue(await(BaseStationEvent.DeviceConnectEvent.class, null, 10000).getStatus());
        assertTrue(par.GetBaseStationStart());
    }

    @Test
    public void staticCollectionStartsAndStops() throws Exception {
        DeviceParManage par = DeviceParManage.GetInstance();
        par.SetStaticCollectStart(true);
        assertTrue(await(StaticCollectEvent.DeviceStaticCollectConnectEvent.class, null, 10000).getStatus());
        assertTrue(par.GetStaticCollectStart());
        par.SetStaticCollectStart(false);
        assertTrue(await(StaticCollectEvent.DeviceStaticCollectDisconnectEvent.class, null, 10000).getStatus());
        assertFalse(par.GetStaticCollectStart());
        assertTrue(receiver.received.contains("#SIC,,SET,DEVICE.RECORD.RTK_RECORD,ON"));
    }

    @Test
    public void uhfChannelIsSet() throws Exception {
        DeviceParManage par = DeviceParManage.GetInstance();
        par.SetCurDataLink("UHF");
        await(RtkManagerEvent.DeviceDataLinkChangedEvent.class, e -> e.getName().equals("UHF"), 10000);
        par.SetUhfCurChannel(7);
        assertEquals(7, await(NetConfigINRSEvent.DeviceCurChannelsEvent.class, e -> e.getStatus(), 10000).getCurHannels());
        assertEquals(7, par.GetUhfCurChannel());
    }
}
