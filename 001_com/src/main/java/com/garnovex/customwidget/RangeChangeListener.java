/*
 * Title, message, request code and value travel in the fragment arguments, so onCreateDialog reads
 * them back even after the fragment is recreated. onAttach makes the host activity the listener
 * only if it implements Listener.
 */
package com.garnovex.customwidget;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.garnovex.basicsouthgnssactivity.R;

/**
 * Confirmation dialog (delete a picture or a linked record): OK hands the request code and the
 * value it was opened with to the host's Listener; Cancel does nothing.
 */
public class RangeChangeListener extends DialogFragment {

    public interface Listener {
        void setAttributeValue(int requestCode, String value);
    }

    private Listener listener;

    /**
     * value is returned unchanged on OK, and requestCode lets one host tell several confirmations
     * apart.
     */
    public static RangeChangeListener newInstance(String title, String message, int requestCode, String value) {
        RangeChangeListener dialog = new RangeChangeListener();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putInt("requestCode", requestCode);
        args.putString("value", value);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof Listener)
            listener = (Listener) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        return new CustomAlertDialog2.CustomAlertDialogBuilder(getActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setNegativeButton(R.string.global_cancel, null)
                .setPositiveButton(R.string.global_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // listener is null when the host does not implement Listener, and OK then
                        // only closes the dialog.
                        if (listener != null)
                            listener.setAttributeValue(args.getInt("requestCode"), args.getString("value"));
                    }
                }).create();
    }
}
