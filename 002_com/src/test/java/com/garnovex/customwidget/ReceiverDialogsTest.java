/*
 * Shows the two dialogs under Robolectric and checks what they display and what they report back.
 * A Host activity receives the confirmation callback into its key and data fields. confirm() shows
 * a message dialog on that host and returns the dialog Robolectric saw last. The loading-dialog
 * tests show a progress dialog on a plain FragmentActivity and read its message view.
 */
package com.garnovex.customwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.zallerel.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The receiver manager's loading dialog and its confirmation dialog on CustomAlertDialog2. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverDialogsTest {

    /** A screen that asks for a confirmation and keeps what comes back. */
    public static class Host extends FragmentActivity implements SelectTemplateMessageDialog.onCustomDialogMessageListener {
        /**
         * Stays null until the positive button is clicked, so a null key proves that no callback
         * arrived.
         */
        Integer key;
        String data;

        @Override
        public void onClickMessageSure(int key, String strOtherData) {
            this.key = key;
            this.data = strOtherData;
        }
    }

    /**
     * Shows a new message dialog with key 9 and data "all" on the host's fragment manager and
     * returns it. The cast relies on the message dialog building a CustomAlertDialog2.
     */
    private static CustomAlertDialog2 confirm(Host host) {
        SelectTemplateMessageDialog.newInstance("Reset", "Reset the receiver?", 9, "all")
                .show(host.getSupportFragmentManager(), "Message");
        // Until the main looper is idled the show transaction has not run, and getLatestDialog
        // would not return this dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return (CustomAlertDialog2) ShadowDialog.getLatestDialog();
    }

    @Test
    public void confirmShowsTextAndReportsOnlyOk() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        CustomAlertDialog2 dialog = confirm(host);
        assertEquals("Reset", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("Reset the receiver?", ((TextView) dialog.findViewById(com.garnovex.southgnssserver.R.id.message)).getText().toString());
        // Cancel must not call onClickMessageSure, so the key is still null below.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(host.key);
        // A second dialog is shown for the OK click, and the callback then carries the key 9 and
        // data "all" given to newInstance.
        confirm(host).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(9, (int) host.key);
        assertEquals("all", host.data);
    }

    @Test
    public void loadingDialogShowsMessageAndHides() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SelectTemplateProgressDialog loading = SelectTemplateProgressDialog.newInstance("Connecting");
        loading.show(activity.getSupportFragmentManager(), "CustomLoadingDialog");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = loading.getDialog();
        assertTrue(dialog.isShowing());
        TextView text = (TextView) dialog.findViewById(R.id.textViewProgressDialogMsg);
        assertEquals("Connecting", text.getText().toString());
        // setMessage changes the TextView already on screen, the same object read before.
        loading.setMessage("Reading");
        assertEquals("Reading", text.getText().toString());
        // Dismissal also goes through the main looper, hence the idle before isShowing is checked.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void emptyMessageHidesText() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A null message leaves the message view GONE rather than showing empty text.
        SelectTemplateProgressDialog loading = SelectTemplateProgressDialog.newInstance(null);
        loading.show(activity.getSupportFragmentManager(), "CustomLoadingDialog");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, loading.getDialog().findViewById(R.id.textViewProgressDialogMsg).getVisibility());
    }
}
