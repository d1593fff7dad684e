package com.garnovex.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garnovex.devicepar.DeviceParManage;
import com.garnovex.glue.NetConfigNtripEvent;
import com.garnovex.glue.RtkManagerEvent;
import com.garnovex.stubserver.NtripCaster;
import com.garnovex.topdevice.ReceiverSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The phone-side NTRIP link of the Bluetooth data link, against the caster replacement and the receiver stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CorsClientManageTest extends ReceiverSession {
    final NtripCaster caster = new NtripCaster("surveyor", "pa55", "RTCM32", "CMR");

    @After
    public void stopCaster() throws Exception {
        caster.stop();
    }

    /** The phone's NTRIP link serves the receiver's Bluetooth data link (any other link closes it). */
    CorsClientManage bluetoothDataLink() throws Exception {
        DeviceParManage.GetInstance().SetCurDataLink("BLUETOOTH");
        await(RtkManagerEvent.DeviceDataLinkChangedEvent.class, e -> e.getName().equals("BLUETOOTH"), 10000);
        return CorsClientManage.GetInstance();
    }

    boolean receiverGotCorrections() {
        synchronized (receiver.received) {
            for (String line : receiver.received)
                if (line.indexOf('\u00D3') >= 0)
                    return true;
        }
        return false;
    }

    /** Mount points fetched, then the right account logs in: RTCM reaches the receiver, GGA reaches the caster. */
    @Test
    public void mountPointsThenLoginStreamsCorrectionsAndSendsGga() throws Exception {
        int port = caster.start(0);
        CorsClientManage cors = bluetoothDataLink();
        cors.setNetworkParameter("127.0.0.1", port, "surveyor", "pa55", "");
        cors.onUpdateMountPoint();
        NetConfigNtripEvent.DeviceNTRIPAcceptPointEvent points = await(NetConfigNtripEvent.DeviceNTRIPAcceptPointEvent.class, null, 10000);
        assertTrue(points.getStatus());
        assertEquals(Arrays.asList("RTCM32", "CMR"), points.getListData());

        cors.setNetworkParameter("127.0.0.1", port, "surveyor", "pa55", "RTCM32");
        cors.onCorsLogin();
        assertTrue(await(NetConfigNtripEvent.DeviceNTRIPLogInEvent.class, null, 10000).getStatus());
        idleUntil(this::receiverGotCorrections, 10000);
        idleUntil(() -> !caster.gga.isEmpty(), 10000);
        assertTrue(caster.gga.get(0).startsWith("$GPGGA,") && caster.gga.get(0).contains(",3106.1234"));
    }

    /** A wrong password is refused by the caster and no correction reaches the receiver. */
    @Test
    public void wrongAccountIsRefused() throws Exception {
        CorsClientManage cors = bluetoothDataLink();
        cors.setNetworkParameter("127.0.0.1", caster.start(0), "surveyor", "wrong", "RTCM32");
        cors.onCorsLogin();
        assertFalse(await(NetConfigNtripEvent.DeviceNTRIPLogInEvent.class, null, 10000).getStatus());
        assertFalse(receiverGotCorrections());
    }
}
