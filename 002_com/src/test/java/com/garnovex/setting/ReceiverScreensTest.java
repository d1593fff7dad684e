/*
 * Connects TopDeviceManage to a GnssReceiverStandIn over a local TCP socket and checks the
 * receiver settings screens against what that receiver sends. Before each test the singletons are
 * cleared and rebuilt, the licence limit is set, the receiver is started and the device connects.
 * Setup then waits for an ST_RTK_FIX event on the EventBus. Each test opens one screen through
 * open(), which records its controller so the @After step can end it before the link and the
 * receiver stop.
 */
package com.garnovex.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnovex.devicepar.DeviceParManage;
import com.garnovex.glue.MainUIEvent;
import com.garnovex.gnssparse.GnssSateInfo;
import com.garnovex.gnssparse.GnssSateStatus;
import com.garnovex.register.RegisterManage;
import com.garnovex.southgnssserver.ProgramConfigWrapper;
import com.garnovex.southgnssserver.R;
import com.garnovex.topdevice.MockProviderShadow;
import com.garnovex.topdevice.TCPSocketTopIO;
import com.garnovex.topdevice.TopDeviceManage;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;
import standin.GnssReceiverStandIn;

/**
 * The receiver's GNSS info, satellite, status, calibration and debug screens, connected to the
 * receiver stand-in over the Wi-Fi link as the receiver manager's start connects it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiverScreensTest {
    /**
     * onEvent may be called on the thread that posts the event while the test thread reads with
     * contains. A copy-on-write list allows both without a lock.
     */
    final List<String> events = new CopyOnWriteArrayList<String>();
    /**
     * The receiver reports this latitude, longitude and height. The screens are checked for a
     * latitude starting "31" and a height of "22.0000".
     */
    final GnssReceiverStandIn receiver = new GnssReceiverStandIn(31.1020576, 121.3127572, 22.0);
    TopDeviceManage device;
    ActivityController<? extends Activity> screen;

    /**
     * Registered with EventBus in connect(); records each solution state name, such as
     * "ST_RTK_FIX".
     */
    public void onEvent(MainUIEvent.GnssSolutionStateEvent e) { events.add(e.getState()); }

    @Before
    public void connect() throws Exception {
        // Every static field whose type is its own class is set to null. Each GetInstance below
        // then builds a new instance instead of reusing one left from an earlier test.
        for (Class<?> c : new Class<?>[]{TopDeviceManage.class, DeviceParManage.class, RegisterManage.class, ProgramConfigWrapper.class})
            for (java.lang.reflect.Field f : c.getDeclaredFields())
                if (f.getType() == c) { f.setAccessible(true); f.set(null, null); }
        Application app = RuntimeEnvironment.getApplication();
        ProgramConfigWrapper.GetInstance(app);
        // the licence check stays: this test sets its own limit date
        RegisterManage.GetInstance(app).SetLimitDate(2099, 12, 31);
        RegisterManage.GetInstance(null).setFunction(22);
        device = TopDeviceManage.GetInstance(app, (LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        EventBus.getDefault().register(this);
        receiver.interval = 200;
        // start(0) returns the port the system picked. The same host:port string is added as a
        // network device and then selected.
        int port = receiver.start(0);
        // GetAvailableLikner fills the link list that SetSelectedDataLikner(2) chooses from. Each
        // assertTrue fails the setup if a step is refused.
        device.GetAvailableLikner();
        assertTrue(device.SetSelectedDataLikner(2));
        TCPSocketTopIO.AddNetworkDevice("127.0.0.1:" + port);
        assertTrue(device.SetSelectedDevice("127.0.0.1:" + port));
        assertTrue(device.startMockLocation());
        device.Connect();
        // Setup ends only once an RTK fixed state has been posted and getiBdInLock reports 1, so
        // every test starts with the receiver already sending data.
        await("a fix", new Callable<Boolean>() {
            public Boolean call() { return events.contains("ST_RTK_FIX") && device.getiBdInLock() == 1; }
        });
    }

    @After
    public void disconnect() throws Exception {
        // The screen's lifecycle is ended first, before the receiver link is closed.
        if (screen != null)
            screen.pause().stop().destroy();
        EventBus.getDefault().unregister(this);
        device.Disconnect(false);
        receiver.stop();
    }

    /**
     * done is checked first, so a condition that already holds returns without idling. Otherwise
     * the main looper is idled every 50 ms, and after 10 s the method fails with "no " plus what.
     */
    static void await(String what, Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end)
                throw new AssertionError("no " + what);
        }
    }

    <T extends Activity> T open(Class<T> type) {
        // setup() takes the activity through create, start and resume. Keeping the controller in
        // screen lets disconnect() destroy it and lets a test recreate it.
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        screen = controller;
        return controller.get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** GNSS info: the stand-in's position, the satellites per system and one SNR bar per satellite. */
    @Test
    public void gnssInfoShowsPositionSatellitesAndBars() throws Exception {
        final SettingPageGnssInfoActivity info = open(SettingPageGnssInfoActivity.class);
        await("a refresh", new Callable<Boolean>() {
            public Boolean call() { return text(info, R.id.textViewLoadingTips).length() > 0; }
        });
        // The tips text is passed as the assertion message, so a failure shows what the screen
        // wrote.
        assertTrue(text(info, R.id.textViewLoadingTips), text(info, R.id.textViewLoadingTips).endsWith("(G2+C1/3)"));
        assertTrue(text(info, R.id.textInfoViewGnssLat).startsWith("31"));
        assertEquals("22.0000", text(info, R.id.textInfoViewGnssHigh));
        BarDataSet bars = ((BarChart) info.findViewById(R.id.bcGnssSVRInfo)).getBarData().getDataSets().get(0);
        // There is one bar per satellite the receiver reports, four here, and the first bar has
        // the value 48.
        assertEquals(4, bars.getEntries().size());
        assertEquals(48f, bars.getEntries().get(0).getY(), 0);
        // The x-axis formatter turns bar index 2 into the label "C12".
        assertEquals("C12", ((BarChart) info.findViewById(R.id.bcGnssSVRInfo)).getXAxis().getValueFormatter().getFormattedValue(2));
    }

    /** Satellite list: elevation and azimuth in whole degrees. */
    @Test
    public void satelliteListShowsWholeDegrees() throws Exception {
        final ListView rows = (ListView) open(SettingPageGnssInfoSatelliteListActivity.class).findViewById(R.id.listViewSatelliteList);
        await("the satellites", new Callable<Boolean>() {
            public Boolean call() { return rows.getAdapter().getCount() > 0; }
        });
        // populateItems makes the list create its row views, so getChildAt(0) returns a row.
        shadowOf(rows).populateItems();
        assertEquals("45", ((TextView) rows.getChildAt(0).findViewById(R.id.textViewElevatingAngle)).getText().toString());
        assertEquals("120", ((TextView) rows.getChildAt(0).findViewById(R.id.textViewAzimuthalAngle)).getText().toString());
    }

    /** GNSS detail, from the GNSS info menu: it takes the GPS status (tracked satellites only) and shows the fix. */
    @Test
    @Config(shadows = MockProviderShadow.class)
    public void gnssDetailListsSatellitesAndShowsTheFix() throws Exception {
        SettingPageGnssInfoActivity info = open(SettingPageGnssInfoActivity.class);
        // The menu item only starts the detail activity. The activity is then built from the
        // started intent, so it gets the same extras.
        shadowOf(info).clickMenuItem(R.id.itemGnssDetail);
        Intent started = shadowOf(info).getNextStartedActivity();
        assertEquals(SettingPageGnssInfoDetailActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<SettingPageGnssInfoDetailActivity> detail = Robolectric.buildActivity(SettingPageGnssInfoDetailActivity.class, started).setup();
        MockProviderShadow location = Shadow.extract(detail.get().getSystemService(Context.LOCATION_SERVICE));
        assertEquals(1, location.gpsStatusListenerCount());
        // Three GPS satellites are sent: PRN 5 used in the fix, and PRN 12 with ephemeris and
        // almanac but unused. PRN 20 has no signal, ephemeris, almanac or fix use, and only the
        // first two are expected in the list.
        location.simulateGnssStatus(new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 5, 40f, 45f, 120f, true, true, true, false, 0f, false, 0f)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 12, 20f, 15f, 300f, true, true, false, false, 0f, false, 0f)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 20, 0f, 5f, 10f, false, false, false, false, 0f, false, 0f).build());
        // mgpsSatsList is private, so reflection reads the list the page built from the status.
        java.lang.reflect.Field listed = SettingPageGnssInfoDetailActivity.class.getDeclaredField("mgpsSatsList");
        listed.setAccessible(true);
        List<GnssSateInfo> sats = (List<GnssSateInfo>) listed.get(detail.get());
        assertEquals(2, sats.size());
        assertEquals(5, sats.get(0).getPrn());
        assertEquals(GnssSateStatus.SATSTA_RESOLVE, sats.get(0).getStatus());
        assertEquals(GnssSateStatus.SATSTA_VISIBLE, sats.get(1).getStatus());
        final Activity shown = detail.get();
        await("the fix", new Callable<Boolean>() {
            public Boolean call() { return text(shown, R.id.textInfoViewGnssLat).startsWith("31"); }
        });
        assertEquals("22.0000", text(shown, R.id.textInfoViewGnssHigh));
        // After pause the listener count must drop back to 0.
        detail.pause();   // closes the page and lets go of the status
        assertEquals(0, location.gpsStatusListenerCount());
        assertTrue(detail.get().isFinishing());
    }

    /** Satellite control: switching GPS off is confirmed by the receiver and its satellites go. */
    @Test
    public void gpsSwitchedOffIsConfirmed() throws Exception {
        SettingPageSatelliteControlActivity control = open(SettingPageSatelliteControlActivity.class);
        final TextView gps = (TextView) control.findViewById(R.id.UISwitchSateControlGps);
        assertTrue(((android.widget.CheckBox) gps).isChecked());
        // The click sends the change, and the "Setting applied" toast marks the receiver's
        // confirmation. Only then are the checkbox and the GPS lock count checked.
        gps.performClick();
        await("the receiver's answer", new Callable<Boolean>() {
            public Boolean call() { return "Setting applied".equals(ShadowToast.getTextOfLatestToast()); }
        });
        assertTrue(!((android.widget.CheckBox) gps).isChecked());
        await("no GPS satellites", new Callable<Boolean>() {
            // GPS satellites leave the lock count only as new epochs arrive, so the count is
            // polled rather than asserted once.
            public Boolean call() { return device.getiGpsInLock() == 0; }
        });
    }

    /** Receiver status: temperature, both batteries and the disk. */
    @Test
    public void statusIsShown() throws Exception {
        final SettingPageRtkAboutMachineStatus status = open(SettingPageRtkAboutMachineStatus.class);
        // The power text and the temperature arrive separately, so each is waited for before the
        // exact values are compared.
        await("the status", new Callable<Boolean>() {
            public Boolean call() { return text(status, R.id.textViewAboutMachinePower).startsWith("A:"); }
        });
        await("the status output", new Callable<Boolean>() {
            public Boolean call() { return text(status, R.id.textViewAboutMachineTmp).length() > 0; }
        });
        assertEquals("41.5℃", text(status, R.id.textViewAboutMachineTmp));
        assertEquals("6.00GB/7.45GB", text(status, R.id.textViewAboutMachineDisk));
    }

    /** Status turned with the receiver gone: both battery levels stay shown. */
    @Test
    public void statusKeepsBothBatteriesWhenTurned() throws Exception {
        final SettingPageRtkAboutMachineStatus status = open(SettingPageRtkAboutMachineStatus.class);
        await("the status and its output", new Callable<Boolean>() {
            public Boolean call() { return text(status, R.id.textViewAboutMachinePower).startsWith("A:") && text(status, R.id.textViewAboutMachineTmp).length() > 0; }
        });
        // The link is closed before the recreate, so the screen gets no new status. Both battery
        // levels read earlier must still be shown.
        device.Disconnect(false);
        screen.recreate();
        assertEquals("A:85%  B:60%", text(screen.get(), R.id.textViewAboutMachinePower));
    }

    /** Magnetic calibration: started on the screen, it runs to 100 and the screen says so. */
    @Test
    public void magneticCalibrationRunsToItsEnd() throws Exception {
        // IntDeviceAAT(true) runs before the screen opens, and the calibration is then started
        // with the button.
        DeviceParManage.GetInstance().IntDeviceAAT(true);
        final SettingItemPageMagneticAdjustActivity adjust = open(SettingItemPageMagneticAdjustActivity.class);
        adjust.findViewById(R.id.btnStartAdjust).performClick();
        await("the end of the calibration", new Callable<Boolean>() {
            // The wait ends when the status text equals the success string. After that the bar
            // must be at 100 and the start button enabled again.
            public Boolean call() { return adjust.getString(R.string.SettingItemPageMagAdjustSuccess).equals(text(adjust, R.id.tvSensorAdjustStatus)); }
        });
        assertEquals(100, ((ProgressBar) adjust.findViewById(R.id.pbAdjust)).getProgress());
        assertTrue(adjust.findViewById(R.id.btnStartAdjust).isEnabled());
    }

    /** Receiver registration: a typed code is refused (the licence check stays) and the expiry date stays. */
    @Test
    public void receiverRegistrationIsRefused() throws Exception {
        SettingPageRtkAboutMachineReg reg = open(SettingPageRtkAboutMachineReg.class);
        ((EditText) reg.findViewById(R.id.autoCompleteTextViewRegisterSn)).setText("ABCD1234");
        reg.findViewById(R.id.buttonMachineRegister).performClick();
        await("the refusal", new Callable<Boolean>() {
            public Boolean call() { return "Registration failed".equals(ShadowToast.getTextOfLatestToast()); }
        });
        // The refused code leaves the expiry date at the 2099-12-31 limit set in connect().
        assertEquals("2099-12-31", DeviceParManage.GetInstance().GetRTKExpireDate());
    }

    /** Debug console: a typed command is sent and the receiver's reply shows in the list. */
    @Test
    public void debugCommandGetsItsReply() throws Exception {
        SettingPageDebugActivity debug = open(SettingPageDebugActivity.class);
        ((EditText) debug.findViewById(R.id.editTextDebug)).setText("#SIC,,GET,DEVICE.INFO.SN");
        debug.findViewById(R.id.buttonDebugSend).performClick();
        final ListView list = (ListView) debug.findViewById(R.id.listViewSerialData);
        await("the reply", new Callable<Boolean>() {
            public Boolean call() {
                // Rows are built with the adapter's getView and their texts joined, so the reply
                // is found in whatever row it lands.
                StringBuilder shown = new StringBuilder();
                for (int i = 0; i < list.getAdapter().getCount(); i++)
                    shown.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textViewInfo)).getText());
                return shown.indexOf("@SIC,,GET,DEVICE.INFO.SN,OK,SR0000000000001") >= 0;
            }
        });
    }
}
