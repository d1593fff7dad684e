/*
 * Checks, under Robolectric, that sending the reference-station broadcast through the application
 * makes a registered receiver show a dialog whose message view holds the change prompt.
 */
package com.garnovex.basiccommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RefStationChangePromptReceiverTest {

    /** The receiver manager's "com.garnovex.refstation" broadcast reaches the manifest's receiver, which prompts. */
    @Test
    public void refStationBroadcastShowsThePrompt() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.garnovex.refstation"));
        // Broadcast delivery and the receiver's dialog both run on the main looper, so it is
        // drained before the latest dialog is looked up; otherwise the dialog may not exist yet.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The message view comes from the activity module's R class; the intent carries no extras
        // and the expected text ends right after the colon and space.
        TextView message = dialog.findViewById(com.garnovex.basicsouthgnssactivity.R.id.message);
        assertEquals("The reference station has changed: ", message.getText().toString());
    }
}
