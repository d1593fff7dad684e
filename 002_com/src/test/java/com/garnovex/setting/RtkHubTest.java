/*
 * Drives the RTK settings hub through its work-mode and data-link single-choice callbacks, then
 * checks that each choice reaches DeviceParManage and shows on screen as its localised label. The
 * mode is first forced to STATIC and confirmed, so picking ROVER is a real change. Recorded events
 * are then cleared, so the later unfiltered waits can only see changes the hub itself caused.
 */
package com.garnovex.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.garnovex.devicepar.DeviceParManage;
import com.garnovex.glue.RtkManagerEvent;
import com.garnovex.southgnssserver.R;
import com.garnovex.southgnssserver.StringManage;
import com.garnovex.topdevice.ReceiverSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The RTK settings hub's work mode and data link pickers, answered by the receiver stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RtkHubTest extends ReceiverSession {

    /** Picks the raw value from its picker as the hub lists it: by the localised label. */
    static void pick(SettingPageRtkManager hub, int dialog, ArrayList<String> raw, String value) {
        // The label list runs parallel to raw, so the index of value in raw is also the index of
        // its label, which is what the listener receives.
        ArrayList<String> labels = new ArrayList<String>();
        for (String r : raw)
            labels.add(StringManage.GetInstance(null).GetLocalLanguage(r));
        // Dialog id 0 is the work-mode picker and 3 the data-link picker in the calls below; a
        // value missing from raw is passed as index -1.
        hub.onCustomDialogSingleSelectedListener(dialog, raw.indexOf(value), labels);
    }

    /**
     * The id must name a TextView in the hub's layout, otherwise the cast throws; it reads back
     * whatever label the hub last set.
     */
    static String shown(SettingPageRtkManager hub, int id) {
        return ((TextView) hub.findViewById(id)).getText().toString();
    }

    @Test
    public void roverModeAndBluetoothDataLinkAreConfirmed() throws Exception {
        // Building the StringManage instance with the application here lets the later
        // GetInstance(null) calls find one already made with a context.
        StringManage.GetInstance(RuntimeEnvironment.getApplication());   // as the server start does
        DeviceParManage par = DeviceParManage.GetInstance();
        par.SetCurSysMode("STATIC");
        // The predicate waits for the STATIC confirmation itself, not just any mode-change event.
        await(RtkManagerEvent.DeviceSysModeChangedEvent.class, e -> e.getName().equals("STATIC"), 10000);
        events.clear();
        SettingPageRtkManager hub = Robolectric.buildActivity(SettingPageRtkManager.class).setup().get();

        pick(hub, 0, par.GetAvailableSysMode(), "ROVER");
        // The unfiltered wait takes the next mode-change event, and getIsSuccess reports whether
        // the receiver accepted it.
        assertTrue(await(RtkManagerEvent.DeviceSysModeChangedEvent.class, null, 10000).getIsSuccess());
        assertEquals("ROVER", par.GetCurSysMode());
        // The label is compared with the localised text rather than the raw value, the same way
        // pick built the list.
        assertEquals(StringManage.GetInstance(null).GetLocalLanguage("ROVER"), shown(hub, R.id.textViewSettingSelectWorkModeContent));

        pick(hub, 3, par.GetAvailableDataLink(), "BLUETOOTH");
        assertTrue(await(RtkManagerEvent.DeviceDataLinkChangedEvent.class, null, 10000).getIsSuccess());
        assertEquals("BLUETOOTH", par.GetCurDataLink());
        assertEquals(StringManage.GetInstance(null).GetLocalLanguage("BLUETOOTH"), shown(hub, R.id.textViewSettingRtkDataLinkContent));
    }
}
