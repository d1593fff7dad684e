/*
 * Drives the main activity through its link-type list, the Wi-Fi device picker, and the Connect
 * and DisConnect buttons, against a GnssReceiverStandIn serving on a local port. Before each test,
 * static self-typed fields of six classes are nulled by reflection, the activity is built, the
 * licence limit date is moved forward, and the receiver interval is set. After each test, the
 * device manager disconnects, the receiver stops if it was started, and the activity is torn down.
 * The await helper polls a condition while idling the main looper, and is how every asynchronous
 * screen change is checked. The TestProviderLocations shadow captures the location the app
 * publishes.
 */
package com.garnovex.southgnssserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovex.devicepar.DeviceParManage;
import com.garnovex.register.RegisterManage;
import com.garnovex.topdevice.TopDeviceManage;
import com.garnovex.topdevice.TopDeviceManageTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Arrays;

import de.greenrobot.event.EventBus;
import standin.GnssReceiverStandIn;

/** The receiver manager's start screen as a user drives it, against the receiver stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TopDeviceManageTest.TestProviderLocations.class)
public class GarnoVexServerActivityTest {
    /**
     * The published fix in wifiConnectShowsReceiverStatusAndTheFix is expected at this same
     * latitude and longitude.
     */
    final GnssReceiverStandIn receiver = new GnssReceiverStandIn(31.1020576, 121.3127572, 22.0);
    ActivityController<GarnoVexServerActivity> controller;
    GarnoVexServerActivity screen;
    /**
     * Set by tests that start the receiver, so stop only stops one that was started.
     */
    boolean receiverStarted;

    @Before
    public void start() throws Exception {
        // the singletons keep the previous test's application (and EventBus a main-thread poster that a
        // test left busy)
        for (Class<?> c : new Class<?>[]{TopDeviceManage.class, DeviceParManage.class, RegisterManage.class, ProgramConfigWrapper.class, StringManage.class, EventBus.class})
            for (java.lang.reflect.Field f : c.getDeclaredFields())
                if (f.getType() == c) { f.setAccessible(true); f.set(null, null); }
        // Cleared so that a location from an earlier test cannot satisfy the fix assertions.
        TopDeviceManageTest.TestProviderLocations.published = null;
        controller = Robolectric.buildActivity(GarnoVexServerActivity.class).setup();
        screen = controller.get();
        // behind the licence's trial date, which the start sets
        RegisterManage.GetInstance(null).SetLimitDate(2099, 12, 31);
        receiver.interval = 200;
    }

    @After
    public void stop() throws Exception {
        TopDeviceManage.GetInstance(null, null).Disconnect(false);
        if (receiverStarted)
            receiver.stop();
        controller.pause().stop().destroy();
    }

    String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void idle() {
        // Runs every task queued on the main looper, which is where posted UI updates are applied.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void await(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Each round checks the condition, runs queued main-thread work, then sleeps 50 ms; after
        // 15 seconds it fails with an AssertionError naming what was awaited.
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(50)) {
            idle();
            if (System.currentTimeMillis() > end)
                throw new AssertionError("no " + what);
        }
    }

    /** Taps the link-type row and picks the entry at index in the list it opens. */
    void chooseLinkType(int index) {
        // The tap opens a dialog listing the four link types in a fixed order, so index 0 is Local
        // GNSS, 1 Bluetooth, 2 Wi-Fi and 3 Serial port.
        screen.findViewById(R.id.layoutConectionTypeSelect).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.listViewDialog);
        assertEquals(Arrays.asList("Local GNSS", "Bluetooth", "Wi-Fi", "Serial port"),
                Arrays.asList(list.getAdapter().getItem(0), list.getAdapter().getItem(1), list.getAdapter().getItem(2), list.getAdapter().getItem(3)));
        // A null view is passed, and index serves as both the position and the id.
        list.performItemClick(null, index, index);
        idle();
    }

    /** Taps the device row: the picker it opens, built from the intent the screen sent. */
    <T extends Activity> T openPicker(Class<T> picker) {
        screen.findViewById(R.id.linearLayoutEquipmenList).performClick();
        // The screen starts the picker for a result; the picker is built from that exact intent
        // after its target class is checked.
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(picker.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(picker, intent).setup().get();
    }

    void returnToScreen(Activity picker) {
        assertTrue(picker.isFinishing());
        // The picker's result code and data are delivered back to the screen as the answer to a
        // request for the picker's class.
        shadowOf(screen).receiveResult(new Intent(screen, picker.getClass()), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    /** Wi-Fi link, the device typed as ip:port in the network picker, then Connect. */
    void connectWifi(int port) {
        chooseLinkType(2);
        assertEquals("Wi-Fi", text(screen, R.id.textViewConnetionType));
        WifiSearchConnectActivity picker = openPicker(WifiSearchConnectActivity.class);
        // Dialog id 5 adds the address and port to the picker's list, and the loop then finds that
        // row by its ip:port text.
        picker.onIpAndPortListener(5, "127.0.0.1", port);
        ListView list = (ListView) picker.findViewById(R.id.listViewWifi);
        int row = 0;
        // If no row matches, the index runs past the adapter's end and getItem throws.
        while (!list.getAdapter().getItem(row).equals("127.0.0.1:" + port))
            row++;
        list.performItemClick(null, row, row);
        returnToScreen(picker);
        assertEquals("127.0.0.1:" + port, text(screen, R.id.textViewBlueSelect));
        // Connect must be enabled once a device has been chosen.
        assertTrue(screen.findViewById(R.id.buttonConnect).isEnabled());
        screen.findViewById(R.id.buttonConnect).performClick();
    }

    void awaitConnected() throws InterruptedException {
        // The connection counts as made only when both the receiver name and a Fixed solution are
        // showing.
        await("receiver name", () -> text(screen, R.id.textViewCurrentEquipment).equals("SR0000000000001"));
        await("fixed solution", () -> text(screen, R.id.textViewSolutionState).equals("Fixed"));
    }

    @Test
    public void startScreenShowsLinkTypeAndStatusFields() {
        assertEquals("GarnoVex GNSS", screen.getActionBar().getTitle().toString());
        assertEquals("Bluetooth", text(screen, R.id.textViewConnetionType));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonConnect).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.buttonDisConnect).getVisibility());
        for (int id : new int[]{R.id.textViewCurrentEquipment, R.id.textViewWorkMode, R.id.textViewDataLink,
                R.id.textViewExpireDate, R.id.textViewSolutionState, R.id.textViewNetWorkState})
            assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
        chooseLinkType(0);
        assertEquals("Local GNSS", text(screen, R.id.textViewConnetionType));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.linearLayoutEquipmenList).getVisibility());
    }

    @Test
    public void wifiConnectShowsReceiverStatusAndTheFix() throws Exception {
        receiverStarted = true;
        // receiverStarted is set before start(0), so the receiver is stopped even if starting or
        // connecting fails.
        connectWifi(receiver.start(0));
        awaitConnected();
        await("work mode", () -> text(screen, R.id.textViewWorkMode).equals("Rover"));
        await("data link", () -> text(screen, R.id.textViewDataLink).equals("Cellular network"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonDisConnect).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.buttonConnect).getVisibility());
        // The link-type row is disabled while connected; disconnectClearsTheStatus checks that it
        // is enabled again afterwards.
        assertTrue(!screen.findViewById(R.id.layoutConectionTypeSelect).isEnabled());
        // The location published through the shadow must match the receiver's coordinates to 1e-7
        // degrees.
        Location fix = TopDeviceManageTest.TestProviderLocations.published;
        assertEquals(31.1020576, fix.getLatitude(), 1e-7);
        assertEquals(121.3127572, fix.getLongitude(), 1e-7);
    }

    @Test
    public void disconnectClearsTheStatus() throws Exception {
        receiverStarted = true;
        connectWifi(receiver.start(0));
        awaitConnected();
        screen.findViewById(R.id.buttonDisConnect).performClick();
        // Disconnect completes asynchronously, so the test waits for Connect to reappear before
        // checking the cleared fields.
        await("connect button", () -> screen.findViewById(R.id.buttonConnect).getVisibility() == View.VISIBLE);
        assertEquals("", text(screen, R.id.textViewCurrentEquipment));
        assertEquals("", text(screen, R.id.textViewSolutionState));
        assertTrue(screen.findViewById(R.id.layoutConectionTypeSelect).isEnabled());
    }

    @Test
    public void connectWhereNothingListensReportsFailure() throws Exception {
        // Binding port 0 and then closing the socket gives a port that was just free, so the
        // connect finds nothing listening; the receiver is never started here.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        connectWifi(port);
        // String.valueOf turns a missing toast into the text null, so the comparison stays false
        // until a toast appears.
        await("failure tip", () -> "Connecting to the device failed".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonConnect).getVisibility());
        assertEquals("", text(screen, R.id.textViewCurrentEquipment));
    }
}
