/*
 * Drives the RTK configuration activities through their dialog callbacks, buttons and menu items.
 * Each outcome is checked through events awaited via ReceiverSession, DeviceParManage state, the
 * lines the receiver object recorded, and NtripCaster instances listening on local ports. The
 * shared caster accepts the account given to its constructor and offers mount points RTCM32 and
 * CMR. Tests that need it start it through phoneNtripScreen, and stopCaster stops it after every
 * test. Tests that depend on a data link or work mode set it and wait for the confirming event
 * before opening a screen, so the screen opens against confirmed state.
 */
package com.garnovex.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovex.customwidget.CustomAlertDialog2;
import com.garnovex.db.SelfDbManager;
import com.garnovex.devicepar.DeviceParManage;
import com.garnovex.glue.BaseStationEvent;
import com.garnovex.glue.ExternalObtainEvent;
import com.garnovex.glue.NetConfigINRSEvent;
import com.garnovex.glue.NetConfigNtripEvent;
import com.garnovex.glue.RtkManagerEvent;
import com.garnovex.glue.StaticCollectEvent;
import com.garnovex.network.CorsClientManage;
import com.garnovex.southgnssserver.R;
import com.garnovex.stubserver.NtripCaster;
import com.garnovex.topdevice.ReceiverSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;

/** The RTK settings screens as a user drives them, against the receiver stand-in and the caster replacement. */
@RunWith(RobolectricTestRunner.class)
public class RtkScreensTest extends ReceiverSession {
    /**
     * start(0) lets the system choose a free port, and the returned number is what the screen's
     * port field is given.
     */
    final NtripCaster caster = new NtripCaster("surveyor", "pa55", "RTCM32", "CMR");

    @After
    public void stopCaster() throws Exception {
        // This runs after every test, including those that never started this caster, so stop is
        // called on a caster that may not be running.
        caster.stop();
    }

    static <T extends Activity> T open(Class<T> screen) {
        // setup takes the activity through create, start and resume, so its views can be looked up
        // at once.
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * The id must name an EditText; any other view type makes the cast throw.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * The lock guards the received list, which may be written concurrently while the test reads
     * it. The method returns true once any recorded line contains the character U+00D3.
     */
    boolean receiverGotCorrections() {
        synchronized (receiver.received) {
            for (String line : receiver.received)
                if (line.indexOf('\u00D3') >= 0)
                    return true;
        }
        return false;
    }

    /** The phone's NTRIP link serves the receiver's Bluetooth data link: the screen's caster address and account. */
    SettingPageRtkManagerNetConfigBluetooth phoneNtripScreen(String password) throws Exception {
        // The Bluetooth link must be set and confirmed before the screen opens; the predicate
        // ignores confirmations for other links.
        DeviceParManage.GetInstance().SetCurDataLink("BLUETOOTH");
        await(RtkManagerEvent.DeviceDataLinkChangedEvent.class, e -> e.getName().equals("BLUETOOTH"), 10000);
        SettingPageRtkManagerNetConfigBluetooth screen = open(SettingPageRtkManagerNetConfigBluetooth.class);
        type(screen, R.id.editTextSettingRtkNetConfigIpContent, "127.0.0.1");
        // The caster is started here, so every test using this helper has a running caster for
        // stopCaster to end.
        type(screen, R.id.editTextSettingRtkNetConfigPortContent, String.valueOf(caster.start(0)));
        type(screen, R.id.editTextSettingRtkNetConfigUserContent, "surveyor");
        // The password is a parameter so that one test can log in and another be refused with the
        // same address and user.
        type(screen, R.id.editTextSettingRtkNetConfigPasswordContent, password);
        return screen;
    }

    @Test
    public void mountPointsThenLoginStreamsCorrectionsAndSendsGga() throws Exception {
        SettingPageRtkManagerNetConfigBluetooth screen = phoneNtripScreen("pa55");
        // Requests the mount-point list; the caster answers with the two names it was built with,
        // in the same order.
        screen.onCustomDialogWithAcceptPointRefreshPleaseListener();
        NetConfigNtripEvent.DeviceNTRIPAcceptPointEvent points = await(NetConfigNtripEvent.DeviceNTRIPAcceptPointEvent.class, null, 10000);
        assertTrue(points.getStatus());
        assertEquals(Arrays.asList("RTCM32", "CMR"), points.getListData());
        // Dialog id 5 with index 0 chooses RTCM32, the first returned name, as the mount point.
        screen.onCustomDialogWithAcceptPointSelectListener(5, 0, points.getListData());

        // A successful login shows as the DisConnect button becoming visible.
        screen.findViewById(R.id.buttonConnect).performClick();
        assertTrue(await(NetConfigNtripEvent.DeviceNTRIPLogInEvent.class, null, 10000).getStatus());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonDisConnect).getVisibility());
        // The two waits check both directions: caster data reaching the receiver, and a GGA
        // sentence going back to the caster.
        idleUntil(this::receiverGotCorrections, 10000);
        idleUntil(() -> !caster.gga.isEmpty(), 10000);
        // 3106.1234 is the receiver latitude 31.1020576 in ddmm.mmmm form: 0.1020576 × 60 = 6.1234
        // minutes after 31 degrees.
        assertTrue(caster.gga.get(0).startsWith("$GPGGA,") && caster.gga.get(0).contains(",3106.1234"));
    }

    @Test
    public void wrongAccountIsRefused() throws Exception {
        SettingPageRtkManagerNetConfigBluetooth screen = phoneNtripScreen("wrong");
        // Choosing the mount point from a one-item list skips the refresh request, so the login is
        // the only exchange with the caster.
        screen.onCustomDialogWithAcceptPointSelectListener(5, 0, new ArrayList<String>(Arrays.asList("RTCM32")));
        screen.findViewById(R.id.buttonConnect).performClick();
        // A refused account still yields a login event, with false status.
        assertFalse(await(NetConfigNtripEvent.DeviceNTRIPLogInEvent.class, null, 10000).getStatus());
        assertFalse(receiverGotCorrections());
    }

    /** "surveyor:pa>55" encodes with a '+', which must reach the caster as it is. */
    @Test
    public void passwordWhoseBase64HoldsAPlusLogsIn() throws Exception {
        // This separate caster has its own password and a single mount point, so the shared caster
        // plays no part here.
        NtripCaster plusCaster = new NtripCaster("surveyor", "pa>55", "RTCM32");
        try {
            // Bypasses the screens: the client is given address, port, account and mount point
            // directly, then logs in.
            CorsClientManage.GetInstance().setNetworkParameter("127.0.0.1", plusCaster.start(0), "surveyor", "pa>55", "RTCM32");
            CorsClientManage.GetInstance().onCorsLogin();
            assertTrue(await(NetConfigNtripEvent.DeviceNTRIPLogInEvent.class, null, 10000).getStatus());
        } finally {
            // The try/finally stops this caster even when the assertion fails, since stopCaster
            // only stops the shared one.
            plusCaster.stop();
        }
    }

    /** Cellular net config: picking the mode or a mount point keeps what was typed. */
    @Test
    public void cellularChoicesKeepTypedFields() throws Exception {
        // No data link is set and no caster started, because this test checks only the form's
        // fields.
        SettingPageRtkManagerNetConfigApn screen = open(SettingPageRtkManagerNetConfigApn.class);
        type(screen, R.id.editTextSettingRtkNetConfigIpContent, "127.0.0.1");
        type(screen, R.id.editTextSettingRtkNetConfigUserContent, "surveyor");
        // Dialog id 4 is the mode picker here; index 2 picks TCPIP from the three-entry list.
        screen.onCustomDialogSingleSelectedListener(4, 2, new ArrayList<String>(Arrays.asList("NTRIP", "SOUTH", "TCPIP")));
        // A mount point is chosen from the list and then replaced through input dialog 5, so the
        // typed CMR must be what shows.
        screen.onCustomDialogWithAcceptPointSelectListener(5, 0, new ArrayList<String>(Arrays.asList("RTCM32")));
        screen.onInputConfirmed(5, "CMR");
        // The typed IP and user must survive both dialogs, while mode and mount point show the
        // latest choices.
        assertEquals("127.0.0.1", ((TextView) screen.findViewById(R.id.editTextSettingRtkNetConfigIpContent)).getText().toString());
        assertEquals("surveyor", ((TextView) screen.findViewById(R.id.editTextSettingRtkNetConfigUserContent)).getText().toString());
        assertEquals("TCPIP", ((TextView) screen.findViewById(R.id.textViewSettingRtkNetConfigModeContent)).getText().toString());
        assertEquals("CMR", ((TextView) screen.findViewById(R.id.textViewSettingRtkNetConfigAcceptPointContent)).getText().toString());
    }

    /** A profile saved under a name, picked from the profile list to fill the form again, then deleted there. */
    @Test
    public void profileIsSavedReloadedAndDeleted() throws Exception {
        SettingPageRtkManagerNetConfigBluetooth screen = phoneNtripScreen("pa55");
        screen.onCustomDialogWithAcceptPointSelectListener(5, 0, new ArrayList<String>(Arrays.asList("RTCM32")));
        // Input dialog 6 saves the current form as a profile named caster.
        screen.onInputConfirmed(6, "caster");
        // The user is changed after saving, so reloading the profile must visibly bring surveyor
        // back.
        type(screen, R.id.editTextSettingRtkNetConfigUserContent, "someone else");

        // The manage item starts the profile list for a result; that same intent is reused to
        // build the list activity and to route its answer.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.itemNetConfigManage));
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        SettingPageRtkManagerNetDataManager list = Robolectric.buildActivity(SettingPageRtkManagerNetDataManager.class, request).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.listViewBasicNetData);
        // populateItems lays out the ListView rows, so getChildAt(0) exists for the click.
        shadowOf(rows).populateItems();
        assertEquals(1, rows.getCount());
        // The row id, not its position, identifies the profile, and it is kept for the delete
        // below.
        long id = rows.getItemIdAtPosition(0);
        rows.performItemClick(rows.getChildAt(0), 0, id);
        // The list's result intent is handed back to the form as the answer to the original
        // request.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("surveyor", ((TextView) screen.findViewById(R.id.editTextSettingRtkNetConfigUserContent)).getText().toString());
        assertEquals("RTCM32", ((TextView) screen.findViewById(R.id.textViewSettingRtkNetConfigAcceptPointContent)).getText().toString());

        // A fresh list activity built from the same intent performs the delete.
        list = Robolectric.buildActivity(SettingPageRtkManagerNetDataManager.class, request).setup().get();
        // Confirm dialog 2 takes the row id as a string; once it is deleted, the list shows no
        // rows.
        list.onClickMessageSure(2, String.valueOf(id));
        assertEquals(0, ((ListView) list.findViewById(R.id.listViewBasicNetData)).getCount());
    }

    /** Save after the loaded profile was deleted from the list: the name box opens empty. */
    @Test
    public void saveAfterTheLoadedProfileWasDeletedOffersNoName() throws Exception {
        SettingPageRtkManagerNetConfigBluetooth screen = open(SettingPageRtkManagerNetConfigBluetooth.class);
        // Saves a profile named caster from the untouched form, which becomes the first entry in
        // the Blue table.
        screen.onInputConfirmed(6, "caster");
        // The generated id is read back from the database so the form can be fed a pick the way
        // the list activity would send one.
        long id = SelfDbManager.getInstance().getBlueDao().loadAll().get(0).getId();
        // Request code 2000 with a SelectItemId extra is the result the form treats as a picked
        // profile.
        screen.onActivityResult(2000, Activity.RESULT_OK, new Intent().putExtra("SelectItemId", id));
        // The profile is deleted in the database directly, while the form still refers to it.
        SelfDbManager.getInstance().getBlueDao().deleteByKey(id);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.itemNetConfigSave));
        // The save dialog is added by a fragment transaction, which must run before the fragment
        // can be found by its tag.
        screen.getFragmentManager().executePendingTransactions();
        // The name box's initial text travels in the dialog's SelectTemplateInputText argument.
        assertEquals("", screen.getFragmentManager().findFragmentByTag("SaveNameInputDialog").getArguments().getString("SelectTemplateInputText"));
    }

    @Test
    public void baseStationStartsAtTheCurrentPosition() throws Exception {
        // Base mode must be confirmed before the base screen opens.
        DeviceParManage.GetInstance().SetCurSysMode("BASE");
        await(RtkManagerEvent.DeviceSysModeChangedEvent.class, e -> e.getName().equals("BASE"), 10000);
        SettingPageBaseStationActivity screen = open(SettingPageBaseStationActivity.class);
        // the coordinate dialog's position list: "current position", then the dialog's OK
        screen.onCustomDialogSingleSelectedListener(5, 0, new ArrayList<String>());
        // The position pick raises an ExternalObtainEvent carrying north, east and height; this
        // wait allows one second.
        ExternalObtainEvent here = await(ExternalObtainEvent.class, null, 1000);
        // The three values go back unchanged through the start listener under id 2.
        screen.onCoordinateStartListener(2, false, here.getRefreshMessageNoth(), here.getRefreshMessageEat(), here.getRefreshMessageHigh());
        BaseStationEvent.DeviceStartPositionEvent position = await(BaseStationEvent.DeviceStartPositionEvent.class, null, 10000);
        assertTrue(position.getStatus());
        // The coordinates must match to 1e-8 degrees and the height to 1e-3.
        assertEquals(31.1020576, position.getLatitude(), 1e-8);
        assertEquals(121.3127572, position.getLongtitude(), 1e-8);
        assertEquals(22.0, position.getAltitude(), 1e-3);

        // Success shows three ways: the connect event, the base-start flag in DeviceParManage, and
        // the DisConnect button.
        screen.findViewById(R.id.buttonBasicStationConnect).performClick();
        assertTrue(await(BaseStationEvent.DeviceConnectEvent.class, null, 10000).getStatus());
        assertTrue(DeviceParManage.GetInstance().GetBaseStationStart());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonBasicStationDisConnect).getVisibility());
    }

    /** Start coordinate typed in the dialog, the height with a decimal comma: the receiver gets that height. */
    @Test
    public void baseHeightTypedWithACommaReachesTheReceiver() throws Exception {
        SettingPageBaseStationActivity screen = open(SettingPageBaseStationActivity.class);
        // Tapping the coordinate row shows a DialogFragment tagged CoordinateStartDialog;
        // executePendingTransactions makes it findable immediately.
        screen.findViewById(R.id.layoutBaseStationCoordinate).performClick();
        screen.getSupportFragmentManager().executePendingTransactions();
        CustomAlertDialog2 dialog = (CustomAlertDialog2) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("CoordinateStartDialog")).getDialog();
        ((EditText) dialog.findViewById(R.id.editTextCoordinateStartHigh)).setText("12,5");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(12.5, await(BaseStationEvent.DeviceStartPositionEvent.class, null, 10000).getAltitude(), 1e-3);
    }

    /** Antenna change on the base screen: the method is taken, the height is refused; the spinner closes. */
    @Test
    public void refusedBaseAntennaHeightClosesTheSpinner() throws Exception {
        SettingPageBaseStationActivity screen = open(SettingPageBaseStationActivity.class);
        // Dialog id 3 with height 1.5 and index 0 starts an antenna change and shows a loading
        // dialog while the replies are pending.
        screen.onAntennaHighListener(3, "1.5", 0);
        screen.getSupportFragmentManager().executePendingTransactions();
        Dialog loading = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("CustomLoadingDialog")).getDialog();
        assertTrue(loading.isShowing());
        // Events are posted straight to the screen to script the replies: method accepted, then
        // height refused.
        screen.onEventMainThread(new BaseStationEvent.DeviceAntennaMethodEvent(true, 0));
        screen.onEventMainThread(new BaseStationEvent.DeviceAntennaHeightEvent(false, 1.5));
        // The refused height must close the loading dialog even though the method step succeeded.
        assertFalse(loading.isShowing());
        await(BaseStationEvent.DeviceAntennaHeightEvent.class, null, 10000);   // the receiver's own replies
    }

    @Test
    public void manualBasePositionKeepsItsPointsInADecimalCommaLocale() throws Exception {
        java.util.Locale locale = java.util.Locale.getDefault();
        // German formatting uses a decimal comma; the original default locale is restored in
        // finally so later tests are unaffected.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            // The start position is set through DeviceParManage directly, with no screen involved.
            DeviceParManage.GetInstance().SetBaseStartInfo(false, 31.1020576, 121.3127572, 22.0);
            BaseStationEvent.DeviceStartPositionEvent position = await(BaseStationEvent.DeviceStartPositionEvent.class, null, 10000);
            assertTrue(position.getStatus());
            assertEquals(31.1020576, position.getLatitude(), 1e-8);
            assertEquals(121.3127572, position.getLongtitude(), 1e-8);
        } finally {
            java.util.Locale.setDefault(locale);
        }
    }

    @Test
    public void staticCollectionStartsAndStops() throws Exception {
        SettingPageStaticCollectActivity screen = open(SettingPageStaticCollectActivity.class);
        // Both buttons are looked up once; their visibility swaps as collection starts and stops.
        View start = screen.findViewById(R.id.buttonStaticCollectConnect), stop = screen.findViewById(R.id.buttonStaticCollectDisConnect);
        start.performClick();
        assertTrue(await(StaticCollectEvent.DeviceStaticCollectConnectEvent.class, null, 10000).getStatus());
        assertEquals(View.VISIBLE, stop.getVisibility());
        // The receiver must have recorded exactly this command line.
        assertTrue(receiver.received.contains("#SIC,,SET,DEVICE.RECORD.START_RECORD"));
        stop.performClick();
        assertTrue(await(StaticCollectEvent.DeviceStaticCollectDisconnectEvent.class, null, 10000).getStatus());
        assertEquals(View.VISIBLE, start.getVisibility());
        // After stopping, DeviceParManage no longer reports collection as running.
        assertFalse(DeviceParManage.GetInstance().GetStaticCollectStart());
    }

    @Test
    public void uhfChannelIsSet() throws Exception {
        DeviceParManage.GetInstance().SetCurDataLink("UHF");
        await(RtkManagerEvent.DeviceDataLinkChangedEvent.class, e -> e.getName().equals("UHF"), 10000);
        SettingPageRtkManagerNetConfigINRS screen = open(SettingPageRtkManagerNetConfigINRS.class);
        // Builds the labels 1 to 16, so index 6 is the seventh entry, label 7.
        ArrayList<String> channels = new ArrayList<String>();
        for (int i = 1; i <= 16; i++)
            channels.add(String.valueOf(i));
        screen.onCustomDialogSingleSelectedListener(0, 6, channels);
        // Waits for a successful channel event and skips any failed one.
        await(NetConfigINRSEvent.DeviceCurChannelsEvent.class, e -> e.getStatus(), 10000);
        assertEquals("7", ((TextView) screen.findViewById(R.id.textViewUhfChannelContent)).getText().toString());
        // The stored channel is the number 7, matching the picked label rather than the index 6.
        assertEquals(7, DeviceParManage.GetInstance().GetUhfCurChannel());
    }
}
