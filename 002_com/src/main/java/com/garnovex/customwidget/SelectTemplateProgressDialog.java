/*
 * Wraps the library's progress dialog in a DialogFragment whose message can be set at creation and
 * changed while it is shown. newInstance puts the message in the arguments only when it is
 * non-null, and onCreateDialog then reads null for the text.
 */
package com.garnovex.customwidget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.zallerel.ui.ZalleRelProgressDialog;

public class SelectTemplateProgressDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static SelectTemplateProgressDialog newInstance(String msg) {
        SelectTemplateProgressDialog frag = new SelectTemplateProgressDialog();
        Bundle args = new Bundle();

        if (msg != null)
            args.putString("Message", msg);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String msg = getArguments().getString("Message");
        return ZalleRelProgressDialog.createDialog(getActivity(), msg);
    }

    /**
     * Before the dialog exists, getDialog returns null and the new message is dropped rather than
     * stored for later.
     */
    public void setMessage(String msg) {
        ZalleRelProgressDialog dialog = (ZalleRelProgressDialog) this.getDialog();
        if (dialog == null)
            return;
        dialog.setMessage(msg);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
}
