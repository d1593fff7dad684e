/*
 * Tests TopDeviceManage, the receiver link manager, over its TCP link to a local receiver object
 * and over the phone's GPS link fed with simulated NMEA. The @Before clears the singletons and
 * starts the managers with a trial date of 2018-07-30; the expiry test keeps it, and the tests
 * that connect to the receiver move it to 2099 first. EventBus events are turned into short
 * strings in events, and await polls that list while running the main looper. The
 * TestProviderLocations shadow records the last fix set on the gps provider, so the Wi-Fi test can
 * read the published position.
 */
package com.garnovex.topdevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.garnovex.devicepar.DeviceParManage;
import com.garnovex.glue.MainUIEvent;
import com.garnovex.register.RegisterManage;
import com.garnovex.southgnssserver.ProgramConfigWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;
import standin.GnssReceiverStandIn;

/** The receiver link as the receiver manager's start sets it up, against the receiver stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TopDeviceManageTest.TestProviderLocations.class)
public class TopDeviceManageTest {
    /** Robolectric keeps no test-provider locations: record what reaches the "gps" provider. */
    @Implements(LocationManager.class)
    public static class TestProviderLocations extends ShadowLocationManager {
        /**
         * Volatile because it is set on the thread that publishes fixes and polled by the test
         * thread.
         */
        public static volatile Location published;

        @Implementation
        protected void setTestProviderLocation(String provider, Location location) {
            // Other providers are ignored; the copy keeps the record apart from the Location
            // object the caller passed.
            if (provider.equals(LocationManager.GPS_PROVIDER))
                published = new Location(location);
        }
    }

    /**
     * Each entry is "kind value", such as "connect true", and await matches it exactly.
     */
    final List<String> events = new CopyOnWriteArrayList<String>();
    final GnssReceiverStandIn receiver = new GnssReceiverStandIn(31.1020576, 121.3127572, 22.0);
    LocationManager locationManager;
    TopDeviceManage device;

    public void onEvent(MainUIEvent.DeviceConnectResultStatus e) { events.add("connect " + e.getIsConnectSuccess()); }
    public void onEvent(MainUIEvent.DeviceDisConnectResultStatus e) { events.add("disconnect " + e.isInitiative()); }
    public void onEvent(MainUIEvent.DeviceCurEquipmentEvent e) { events.add("equipment " + e.getName()); }
    public void onEvent(MainUIEvent.DeviceCurSysModeEvent e) { events.add("mode " + e.getName()); }
    public void onEvent(MainUIEvent.DeviceCurDataLinkEvent e) { events.add("datalink " + e.getName()); }
    public void onEvent(MainUIEvent.GnssSolutionStateEvent e) { events.add("state " + e.getState()); }

    @Before
    public void startAsTheServerScreenDoes() throws Exception {
        // the singletons keep the previous test's application
        for (Class<?> c : new Class<?>[]{TopDeviceManage.class, DeviceParManage.class, RegisterManage.class, ProgramConfigWrapper.class})
            for (java.lang.reflect.Field f : c.getDeclaredFields())
                if (f.getType() == c) { f.setAccessible(true); f.set(null, null); }
        // Cleared so a fix from the previous test cannot satisfy this one.
        TestProviderLocations.published = null;
        Application app = RuntimeEnvironment.getApplication();
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ProgramConfigWrapper.GetInstance(app);
        // The start's trial date; tests that need a working link move it forward before
        // connecting.
        RegisterManage.GetInstance(app).SetLimitDate(2018, 7, 30);
        RegisterManage.GetInstance(null).setFunction(22);
        device = TopDeviceManage.GetInstance(app, locationManager);
        EventBus.getDefault().register(this);
        receiver.interval = 200;
    }

    @After
    public void stop() throws Exception {
        EventBus.getDefault().unregister(this);
        device.Disconnect(false);
        receiver.stop();
    }

    /**
     * Each selection step is asserted so that a refused choice fails here rather than later as a
     * timeout; the address is added as a network device before it is selected.
     */
    void connectWifi(int port) {
        device.GetAvailableLikner();
        assertTrue(device.SetSelectedDataLikner(2));
        TCPSocketTopIO.AddNetworkDevice("127.0.0.1:" + port);
        assertTrue(device.SetSelectedDevice("127.0.0.1:" + port));
        assertTrue(device.startMockLocation());
        device.Connect();
    }

    /** The phone's own GPS as the link; what it reports as NMEA goes to the manager as received data. */
    void connectPhoneGps() throws Exception {
        RegisterManage.GetInstance(null).SetLimitDate(2099, 12, 31);
        receiver.start(0); // only so that stop() finds it
        // The phone link needs the gps provider enabled to connect.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        device.GetAvailableLikner();
        assertTrue(device.SetSelectedDataLikner(0));
        device.Connect();
        await("connect true", 5000);
    }

    void phoneReports(String text) {
        // Hands the text to the NMEA listeners, then idles the main looper so their handlers run
        // before the next line.
        shadowOf(locationManager).simulateNmeaMessage(text, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String nmea(String body) {
        // The checksum is the XOR of every character between $ and *, written as two hex digits:
        // for the body "A" it is 0x41, giving "$A*41\r\n".
        int sum = 0;
        for (int i = 0; i < body.length(); i++)
            sum ^= body.charAt(i);
        return String.format("$%s*%02X\r\n", body, sum);
    }

    void await(String what, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; !events.contains(what); Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end)
                throw new AssertionError("no " + what + " in " + events);
        }
        // One more idle runs the main-thread work that follows the awaited event.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Wi-Fi link to the receiver: status fields, fixes on the "gps" provider, then the receiver goes away. */
    @Test
    public void wifiReceiverFeedsGpsProviderUntilItDisconnects() throws Exception {
        // Licence extended so that fixes are published.
        RegisterManage.GetInstance(null).SetLimitDate(2099, 12, 31);
        connectWifi(receiver.start(0));
        await("connect true", 5000);
        await("datalink CELLULAR_NET", 10000);
        await("equipment SR0000000000001", 5000);
        await("mode ROVER", 5000);
        await("state ST_RTK_FIX", 5000);
        assertEquals(ConnectListener.CommanderStatus.SUCCESS, device.GetConnectedStatus());
        // the state is posted before the fix is published
        for (long end = System.currentTimeMillis() + 5000; TestProviderLocations.published == null && System.currentTimeMillis() < end; )
            Thread.sleep(50);
        Location fix = TestProviderLocations.published;
        // Tolerance of 1e-7 degrees, the precision of the receiver's coordinates.
        assertEquals(31.1020576, fix.getLatitude(), 1e-7);
        assertEquals(121.3127572, fix.getLongitude(), 1e-7);
        // The solution state travels in the fix extras; 4 accompanies the ST_RTK_FIX state awaited
        // above.
        assertEquals(4, fix.getExtras().getInt("GARNOVEXSolutionState"));
        // The manager set the SIC version on the receiver while connecting.
        assertTrue(receiver.received.contains("#SIC,,SET,DEVICE.SIC_VERSION,SIC_2.0"));

        receiver.stop();
        // The receiver going away gives a disconnect the app did not start, hence false.
        await("disconnect false", 5000);
        assertEquals(ConnectListener.CommanderStatus.FAIL, device.GetConnectedStatus());
    }

    /** A new reference station ID raises the prompt, through the manifest's refstation receiver. */
    @Test
    public void newReferenceStationRaisesThePrompt() throws Exception {
        RegisterManage.GetInstance(null).SetLimitDate(2099, 12, 31);
        receiver.values.put("DEVICE.CUR_DATALINK", "UHF"); // no prompt on the network links
        connectWifi(receiver.start(0));
        await("state ST_RTK_FIX", 15000);
        // The pause and idle let the first station's reports be handled before checking that no
        // dialog appeared.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog()); // the first station is only recorded
        // The receiver's next reports carry a different station, which should raise the prompt;
        // the loop fails after 5 s.
        receiver.station = 13;
        for (long end = System.currentTimeMillis() + 5000; ShadowDialog.getLatestDialog() == null; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(System.currentTimeMillis() < end);
        }
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(com.garnovex.southgnssserver.R.id.message);
        assertEquals(RuntimeEnvironment.getApplication().getString(com.garnovex.southgnssserver.R.string.RefStationChangePrompt), message.getText().toString());
    }

    /** Nothing listens on the port: the connect reports failure. */
    @Test
    public void connectWhereNothingListensFails() throws Exception {
        // Opening and closing a socket on port 0 yields a port with nothing listening.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        // Started only so that stop() finds it.
        receiver.start(0);
        connectWifi(port);
        await("connect false", 15000);
        assertEquals(ConnectListener.CommanderStatus.FAIL, device.GetConnectedStatus());
    }

    /** The cloud link: a server that closes the connection is reported as a disconnect. */
    @Test
    public void cloudLinkReportsServerClosing() throws Exception {
        receiver.start(0); // only so that stop() finds it
        ServerSocket server = new ServerSocket(0);
        // The cloud link reads its address from the program config, pointed here at the local
        // socket.
        ProgramConfigWrapper.GetInstance(null).setCloudPara("127.0.0.1", server.getLocalPort());
        CloudServiceSocketTopIO link = new CloudServiceSocketTopIO();
        // The listener is registered before Connect so that no callback is missed.
        link.RegConnectListener(new ConnectListener() {
            public void OnConnectStatusCallBack(boolean success) { events.add("cloud connect " + success); }
            public void OnDisConnectCallBack() { events.add("cloud disconnect"); }
        });
        link.Connect();
        // Accepting and closing at once leaves the link with a connection the server has ended.
        server.accept().close();
        server.close();
        await("cloud disconnect", 5000);
    }

    /** Phone GPS: GPS and Galileo satellites of the same PRN both count, and each epoch counts its SBAS lock anew. */
    @Test
    public void phoneGpsCountsEachSystemsSatellitesPerEpoch() throws Exception {
        connectPhoneGps();
        // Both epochs send the same sentences, so the counts must equal one epoch's: two GPS and
        // one Galileo satellite in view, and the GSA lines with system IDs 1 and 3 lock GPS 05 and
        // 40 and Galileo 05. PRN 40 lies in the NMEA SBAS range 33 to 64, and it is counted once,
        // not twice.
        for (int epoch = 0; epoch < 2; epoch++)
            for (String body : new String[]{"GNGSA,A,3,05,40,,,,,,,,,,,1.6,0.8,1.4,1", "GNGSA,A,3,05,,,,,,,,,,,,1.6,0.8,1.4,3",
                    "GPGSV,1,1,02,05,45,120,48,40,20,150,38", "GAGSV,1,1,01,05,60,080,41",
                    "GPGGA,023045.00,3106.1234567,N,12118.7654321,E,4,12,0.8,12.345,M,9.655,M,1.0,0012"})
                phoneReports(nmea(body));
        assertEquals(3, device.getiSatInView());
        assertEquals(3, device.getiSatInLock());
        assertEquals(1, device.getiGaileoInLock());
        assertEquals(1, device.getiSBasLock());
    }

    /** A total-station reply that stops before the third coordinate gives no coordinate rather than a half-filled one. */
    @Test
    public void shortTotalStationReplyGivesNoCoordinate() throws Exception {
        connectPhoneGps();
        // With parse type 200 set, the manager reads the next line as a total-station reply.
        device.setPraseDataType(200);
        // Three fields and only two numbers, one short of a coordinate.
        phoneReports("Ed,01,02,03,1234.567,-2345.678\r\n");
        // All three coordinates stay zero rather than two of them being filled.
        assertArrayEquals(new double[3], device.getGarnoVexServerCoord(), 0);
    }

    /** Past the trial date of the start (2018-07-30) the first dated fix ends publishing and commands. */
    @Test
    public void expiredTrialStopsFixesAndCommands() throws Exception {
        // The licence date stays at 2018-07-30 from the start, so the first dated fix is past it.
        connectWifi(receiver.start(0));
        await("state REGISTER_OVER_TIME", 10000);
        assertTrue(RegisterManage.GetInstance(null).IsOverRegisterDate());
        // Commands are refused once the trial is over.
        assertFalse(device.SendCommand("#SIC,,GET,DEVICE.CUR_SYSMODE\r\n"));
    }
}
