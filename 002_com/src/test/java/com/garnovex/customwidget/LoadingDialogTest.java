package com.garnovex.customwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.zallerel.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The loading dialog that the screens show while a receiver command runs. */
@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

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
        loading.setMessage("Reading");
        assertEquals("Reading", text.getText().toString());
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void emptyMessageHidesText() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SelectTemplateProgressDialog loading = SelectTemplateProgressDialog.newInstance(null);
        loading.show(activity.getSupportFragmentManager(), "CustomLoadingDialog");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, loading.getDialog().findViewById(R.id.textViewProgressDialogMsg).getVisibility());
    }
}
