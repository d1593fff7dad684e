package com.garnovex.devicepar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.garnovex.glue.AboutMachineEvent;
import com.garnovex.glue.MainUIEvent;
import com.garnovex.glue.ReceiveGnssEvent;
import com.garnovex.glue.SateEnableEvent;
import com.garnovex.register.RegisterManage;
import com.garnovex.southgnssserver.ProgramConfigWrapper;
import com.garnovex.topdevice.ReceiverListener;
import com.garnovex.topdevice.TCPSocketTopIO;
import com.garnovex.topdevice.TopDeviceManage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;
import standin.GnssReceiverStandIn;

/**
 * The receiver's info, satellite, status, calibration and debug jobs through the classes their
 * screens call (DeviceParManage, TopDeviceManage), against the receiver stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiverInfoTest {
    final List<String> events = new CopyOnWriteArrayList<String>();
    final GnssReceiverStandIn receiver = new GnssReceiverStandIn(31.1020576, 121.3127572, 22.0);
    TopDeviceManage device;

    public void onEvent(MainUIEvent.GnssSolutionStateEvent e) { events.add("state " + e.getState()); }
    public void onEvent(SateEnableEvent.DeviceSatelliteEnableGpsEvent e) { events.add("gps " + e.getStatus() + " [" + e.getSatEnable() + "]"); }
    public void onEvent(AboutMachineEvent.DeviceAboutInfoEvent e) {
        events.add("status " + e.getHostTemperature() + " " + e.getPowerFree() + " " + e.getDiskVolume() + "/" + e.getDiskTotalVolume());
    }
    public void onEvent(ReceiveGnssEvent.ReceiveATTSensorAdjustProgressEvent e) { events.add("mag " + e.mdMagAdjustProgress); }

    @Before
    public void connect() throws Exception {
        for (Class<?> c : new Class<?>[]{TopDeviceManage.class, DeviceParManage.class, RegisterManage.class, ProgramConfigWrapper.class})
            for (java.lang.reflect.Field f : c.getDeclaredFields())
                if (f.getType() == c) { f.setAccessible(true); f.set(null, null); }
        Application app = RuntimeEnvironment.getApplication();
        ProgramConfigWrapper.GetInstance(app);
        // the licence check stays: this test registers its own limit date
        RegisterManage.GetInstance(app).SetLimitDate(2099, 12, 31);
        RegisterManage.GetInstance(null).setFunction(22);
        device = TopDeviceManage.GetInstance(app, (LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        EventBus.getDefault().register(this);
        receiver.interval = 200;
        int port = receiver.start(0);
        device.GetAvailableLikner();
        assertTrue(device.SetSelectedDataLikner(2));
        TCPSocketTopIO.AddNetworkDevice("127.0.0.1:" + port);
        assertTrue(device.SetSelectedDevice("127.0.0.1:" + port));
        device.Connect();
        await("state ST_RTK_FIX");
    }

    @After
    public void disconnect() throws Exception {
        EventBus.getDefault().unregister(this);
        DeviceParManage.GetInstance().setStatueListener(null);
        device.Disconnect(false);
        receiver.stop();
    }

    void await(final String what) throws Exception {
        await(what, new Callable<Boolean>() {
            public Boolean call() { return events.contains(what); }
        });
    }

    static void await(String what, Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end)
                throw new AssertionError("no " + what);
        }
    }

    /** GNSS info: the stand-in's position and its satellites, counted per system as the screen shows them. */
    @Test
    public void gnssInfoReadsPositionAndSatellites() throws Exception {
        await("the receiver's satellite output", new Callable<Boolean>() {
            public Boolean call() { return device.getiBdInLock() == 1; }
        });
        assertEquals(31.1020576, device.getCurLatitude(), 1e-7);
        assertEquals(121.3127572, device.getCurLongitude(), 1e-7);
        assertEquals(22.0, device.getCurAltitude(), 1e-3);
        assertEquals(4, device.getiSatInView());
        assertEquals(3, device.getiSatInLock());
        assertEquals(2, device.getiGpsInLock());
        assertEquals(1, device.getiBdInLock());
        assertEquals(48f, device.getSnr1List()[0], 0);
    }

    /** Satellite control: switching GPS off is confirmed, and its satellites leave the receiver's output. */
    @Test
    public void disablingGpsIsConfirmed() throws Exception {
        DeviceParManage.GetInstance().SetSatelliteEnableGps("");
        await("gps true []");
        assertEquals("", DeviceParManage.GetInstance().GetSatelliteEnableGps());
        await("no GPS in lock", new Callable<Boolean>() {
            public Boolean call() { return device.getiGpsInLock() == 0 && device.getiBdInLock() == 1; }
        });
    }

    /** Receiver status: temperature, power and disk from the status output, both batteries on request. */
    @Test
    public void statusIsRead() throws Exception {
        final List<String> replies = new CopyOnWriteArrayList<String>();
        DeviceParManage.GetInstance().setStatueListener(new DeviceParManage.onStatueListener() {
            public void onStatueCallback(String key, int type, String value) { replies.add(key + " " + value); }
        });
        DeviceParManage.GetInstance().GetDevicePowerOff();
        await("status 41.5 85 6144.0/7629.0");
        await("second battery", new Callable<Boolean>() {
            public Boolean call() { return replies.contains("DEVICE.POWER_BATTERY2 60"); }
        });
    }

    /** Magnetic calibration: the receiver accepts it and its progress comes back as events up to 100. */
    @Test
    public void magneticCalibrationRunsToItsEnd() throws Exception {
        final List<String> replies = new CopyOnWriteArrayList<String>();
        DeviceParManage.GetInstance().setStatueListener(new DeviceParManage.onStatueListener() {
            public void onStatueCallback(String key, int type, String value) { replies.add(key + " " + type); }
        });
        DeviceParManage.GetInstance().IntDeviceAAT(true);
        DeviceParManage.GetInstance().startMagneticAdjust();
        await("mag 100");
        assertTrue(replies.contains("SENSOR.MAG 0"));
        assertTrue(events.indexOf("mag 50") < events.indexOf("mag 100"));
    }

    /** Debug console: a typed command goes to the receiver and its reply reaches the raw-data listener. */
    @Test
    public void debugCommandGetsItsReply() throws Exception {
        final StringBuffer raw = new StringBuffer();
        device.RegReceiverListener(new ReceiverListener() {
            public void OnReceiverCallBack(int length, byte[] data) { raw.append(new String(data, 0, length)); }
        });
        assertTrue(device.SendCommand("#SIC,,GET,DEVICE.INFO.SN" + "\r\n"));
        await("reply", new Callable<Boolean>() {
            public Boolean call() { return raw.indexOf("@SIC,,GET,DEVICE.INFO.SN,OK,SR0000000000001") >= 0; }
        });
    }
}
