/*
 * Shows a dialog with a distance field and an angle field, prefilled from the arguments that
 * newInstance stores, and reports both texts with a caller's identifier to the host activity when
 * the positive button is pressed. The host activity must implement OnConfirmListener. onAttach
 * keeps it behind a weak reference, and onCreateDialog reads the arguments, inflates the layout
 * and binds the two fields. The texts typed so far are saved across recreation and are bound over
 * the defaults when the dialog is rebuilt.
 */
package com.garnovex.tools;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomAlertDialog2;

import java.lang.ref.WeakReference;

public class IndirectCollectDialog extends DialogFragment {

    /**
     * Packs every value into the argument bundle so it survives recreation of the fragment. An
     * input type below zero leaves the field's layout-defined input type in place.
     */
    public static IndirectCollectDialog newInstance(
            String message, String defaultDistance, String defaultAngle,
            int identifier, int distanceInputType, int angleIntputType) {
        IndirectCollectDialog frag = new IndirectCollectDialog();
        Bundle b = new Bundle();
        b.putString("SelectTemplateTitle", message);
        b.putInt("SelectTemplateIdentifier", identifier);
        b.putString("SelectTemplateDistance", defaultDistance);
        b.putString("SelectTemplateAngle", defaultAngle);
        b.putInt("SelectTemplateDistanceInputType", distanceInputType);
        b.putInt("SelectTemplateAngleInputType", angleIntputType);
        frag.setArguments(b);
        return frag;
    }


    /**
     * Weak, so the dialog does not keep the host activity alive. It is set in onAttach.
     */
    private WeakReference<OnConfirmListener> listenerRef;
    private EditText distanceEdit;
    private EditText angleEdit;
    /**
     * Passed back unchanged in onConfirm, so one host can tell several dialogs apart. It is read
     * again from the arguments in onCreateDialog.
     */
    private int identifier = -1;

    public interface OnConfirmListener {
        public abstract void onConfirm(int identifier, String distance, String angle);
    }

    /**
     * Returns quietly when the fields were never bound or the host listener has been collected.
     * Otherwise it passes the raw texts, unparsed.
     */
    private void notifyConfirm() {
        // finish inputing from user
        if (distanceEdit == null || angleEdit == null) {
            return;
        }
        OnConfirmListener listener = this.listenerRef.get();
        if (listener == null) {
            return;
        }
        listener.onConfirm(identifier, distanceEdit.getText().toString(),
                angleEdit.getText().toString());
    }

    /**
     * Stops without setting anything if the layout lacks either field. When state is restored this
     * runs twice, first with the defaults and then with the saved texts, so the saved texts win.
     */
    private void bindViews(View content, String distance, String angle,
                           int distanceInputType, int angleIntputType) {
        if (content == null) {
            return;
        }
        distanceEdit = (EditText)content.findViewById(R.id.textViewDestanceValue);
        angleEdit = (EditText)content.findViewById(R.id.textViewAngleValue);
        if (distanceEdit == null || angleEdit == null) {
            return;
        }
        if (distanceInputType >= 0)
        {
            distanceEdit.setInputType(distanceInputType);
        }
        if (angleIntputType >= 0)
        {
            angleEdit.setInputType(angleIntputType);
        }
        distanceEdit.setText(distance);
        angleEdit.setText(angle);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.listenerRef =
                    new WeakReference<OnConfirmListener>((OnConfirmListener) activity);
        } catch (ClassCastException e) {
            this.dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        identifier = getArguments().getInt("SelectTemplateIdentifier");
        String message = getArguments().getString("SelectTemplateTitle");
        String defaultDistance = getArguments().getString("SelectTemplateDistance");
        String defaultAngle = getArguments().getString("SelectTemplateAngle");
        int distanceInputType = getArguments().getInt("SelectTemplateDistanceInputType");
        int angleInputType = getArguments().getInt("SelectTemplateAngleInputType");

        CustomAlertDialog2.CustomAlertDialogBuilder builder =
                new CustomAlertDialog2.CustomAlertDialogBuilder(getActivity()).setTitle(
                        message).setNegativeButton(getString(R.string.global_cancel),
                        null).setPositiveButton(getString(R.string.global_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        IndirectCollectDialog.this.dismiss();
                        // Runs after dismiss. The fields are held in members, so their text can
                        // still be read.
                        notifyConfirm();
                    }
                });
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.layout_tool_indirect_collect_from_distance, null);
        bindViews(dialogView, defaultDistance, defaultAngle, distanceInputType, angleInputType);

        if (savedInstanceState != null) {
            bindViews(dialogView, savedInstanceState.getString("TempDistance"),
                    savedInstanceState.getString("TempAngle"), distanceInputType, angleInputType);
        }

        builder.setView(dialogView);

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are read back in onCreateDialog whenever savedInstanceState is not null.
        outState.putString("TempDistance", distanceEdit.getText().toString());
        outState.putString("TempAngle", angleEdit.getText().toString());
    }
}
