/*
 * Collects two text values in a confirm/cancel dialog, prefilled from its arguments, and reports
 * them to the hosting activity through CollectLimitListener. newInstance stores the title,
 * identifier, both starting values and an input type for each field. onCreateDialog reads these,
 * inflates the layout, and setupViews binds and fills the two EditText fields. When the dialog is
 * rebuilt from saved state, setupViews runs again with the texts that onSaveInstanceState stored.
 * The confirm button dismisses the dialog and then calls notifyListener, which reads both fields.
 */
package com.garnovex.setting;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomAlertDialog2;

import java.lang.ref.WeakReference;

public class CollectLimitDialog extends DialogFragment {
    public interface CollectLimitListener {
        /**
         * hLim is the first field's text and vLim the second's, passed exactly as typed with no
         * parsing.
         */
        void onLimitsConfirmed(int identifier, String hLim, String vLim);
    }

    /**
     * Held weakly so the dialog does not keep the host activity reachable; notifyListener drops
     * the callback once the activity has been collected.
     */
    private WeakReference<CollectLimitListener> listenerRef;

    private int identifier = -1;

    private EditText firstEdit;
    private EditText secondEdit;

    /**
     * Passing a negative input type keeps the type declared in the layout for that field.
     */
    public static CollectLimitDialog newInstance(String title, String hLim, String vLim,
                                                 int identifier, int inputType0, int inputType1) {
        CollectLimitDialog frag = new CollectLimitDialog();
        Bundle args = new Bundle();
        args.putString("SelectTemplateTitle", title);
        args.putInt("SelectTemplateIdentifier", identifier);
        args.putString("SelectTemplateCollectHLim", hLim);
        args.putString("SelectTemplateCollectVLim", vLim);
        args.putInt("SelectTemplateCollectHLimInputType", inputType0);
        args.putInt("SelectTemplateCollectVLimInputType", inputType1);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Returns without calling back when the fields were never bound or the host is gone; otherwise
     * it sends both raw texts with the identifier.
     */
    private void notifyListener() {
        if (firstEdit == null || secondEdit == null) {
            return;
        }
        CollectLimitListener listener = listenerRef.get();
        if (listener == null) {
            return;
        }
        listener.onLimitsConfirmed(identifier, firstEdit.getText().toString(),
                secondEdit.getText().toString());
    }

    private void setupViews(final View view, String hLim, String vLim,
                            int inputType0, int inputType1) {
        if (view == null) {
            return;
        }

        firstEdit = (EditText) view.findViewById(R.id.textViewLimCollectValue_0);
        secondEdit = (EditText) view.findViewById(R.id.textViewLimCollectValue_1);

        // A missing view id leaves that field null and stops the setup before any text is set.
        if (firstEdit == null || secondEdit == null) {
            return;
        }

        // Values below zero leave the layout's type as it is; zero or above is applied as an
        // InputType bit set.
        if (inputType0 >= 0) {
            firstEdit.setInputType(inputType0);
        }
        if (inputType1 >= 0) {
            secondEdit.setInputType(inputType1);
        }
        firstEdit.setText(hLim);
        secondEdit.setText(vLim);
        // Moves the cursor to the end of the first field so typing appends to the prefilled value.
        firstEdit.setSelection(firstEdit.getText().length());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast throws when the host lacks the interface; the dialog is then dismissed and
            // listenerRef stays null.
            listenerRef = new WeakReference<>((CollectLimitListener) activity);
        } catch (ClassCastException e) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        identifier = getArguments().getInt("SelectTemplateIdentifier");

        String title = getArguments().getString("SelectTemplateTitle");

        String hLim = getArguments().getString("SelectTemplateCollectHLim");
        String vLim = getArguments().getString("SelectTemplateCollectVLim");

        int inputType0 = getArguments().getInt("SelectTemplateCollectHLimInputType");
        int inputType1 = getArguments().getInt("SelectTemplateCollectVLimInputType");

        CustomAlertDialog2.CustomAlertDialogBuilder builder = new CustomAlertDialog2.CustomAlertDialogBuilder(getActivity())
                .setTitle(title)
                .setNegativeButton(getString(R.string.global_cancel), null)
                .setPositiveButton(getString(R.string.global_sure), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int whichButton) {
                        // The fragment still holds the EditText references after dismiss, so
                        // notifyListener can read their text.
                        CollectLimitDialog.this.dismiss();
                        notifyListener();
                    }
                });

        View dialogView = getActivity().getLayoutInflater()
                .inflate(R.layout.layout_setting_collect_condition2_lim_param, null);

        setupViews(dialogView, hLim, vLim, inputType0, inputType1);

        // Restored texts override the argument values: with an argument of "5" and a user edit to
        // "8" before recreation, the field shows "8".
        if (savedInstanceState != null) {
            hLim = savedInstanceState.getString("TempCollectHLim");
            vLim = savedInstanceState.getString("TempCollectVLim");

            setupViews(dialogView, hLim, vLim, inputType0, inputType1);
        }

        builder.setView(dialogView);

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones onCreateDialog reads back from savedInstanceState.
        outState.putString("TempCollectHLim", firstEdit.getText().toString());
        outState.putString("TempCollectVLim", secondEdit.getText().toString());
    }

}
