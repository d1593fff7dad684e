/*
 * Checks the Bluetooth picker against Robolectric's shadow adapter. With an enabled adapter and
 * two bonded devices, both are listed, and tapping a row ends the activity with RESULT_OK and the
 * device's name and address as extras. With Bluetooth unsupported, the picker opens with an empty
 * list and a visible search button. Both tests destroy their controller at the end.
 */
package com.garnovex.southgnssserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Arrays;
import java.util.HashSet;

/** The Bluetooth device picker of the receiver manager's start screen. */
@RunWith(RobolectricTestRunner.class)
public class BlueSearchConnectActivityTest {

    @Test
    public void listsBondedDevicesAndReturnsThePickedOne() {
        // One bonded device has a name and the other has none, to cover a row that shows the
        // address instead.
        BluetoothDevice rover = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(rover).setName("Rover");
        BluetoothDevice unnamed = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(rover, unnamed)));

        ActivityController<BlueSearchConnectActivity> controller = Robolectric.buildActivity(BlueSearchConnectActivity.class).setup();
        BlueSearchConnectActivity picker = controller.get();
        ListView list = (ListView) picker.findViewById(R.id.listViewBlueSearchEqui);
        assertEquals(2, list.getAdapter().getCount());
        View picked = null;
        // Rows are matched by their shown text because iteration order over a HashSet is not
        // fixed.
        for (int row = 0; row < 2; row++) {
            View view = list.getAdapter().getView(row, null, list);
            String shown = ((TextView) view.findViewById(R.id.textViewBlueName)).getText().toString();
            if (shown.equals("Rover"))
                picked = view;
            else
                assertEquals("66:77:88:99:AA:BB", shown); // no name: the address
        }
        // If no row showed Rover, picked would still be null here and the click would throw.
        picked.performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The name and address come back under the extra keys defined in
        // ControlDataSourceGlobalUtil.
        assertEquals("Rover", result.getStringExtra(ControlDataSourceGlobalUtil.main_select_blue_item_name));
        assertEquals("00:11:22:33:44:55", result.getStringExtra(ControlDataSourceGlobalUtil.main_select_blue_item_address));
        controller.destroy(); // off EventBus, so no later test's events queue for it
    }

    @Test
    public void opensWithoutABluetoothAdapter() {
        // Marks Bluetooth as unsupported, so the default adapter is absent when the picker starts.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ActivityController<BlueSearchConnectActivity> controller = Robolectric.buildActivity(BlueSearchConnectActivity.class).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.listViewBlueSearchEqui);
        assertEquals(0, list.getAdapter().getCount());
        // Without an adapter the list is empty, but the search button still shows.
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.buttonBlueSearch).getVisibility());
        controller.destroy();
    }
}
