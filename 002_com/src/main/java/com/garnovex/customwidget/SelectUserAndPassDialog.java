/*
 * Collects an address and a port in a dialog and hands them, with the caller's identifier, to the
 * host activity. The positive button calls onSure, which reads both fields and calls
 * onUserAndPasswordListener only when both are filled and the port parses as an int; the fragment
 * dismisses when onSure returns true. The host must implement onUserAndPasswordListener, which
 * onAttach checks.
 */
package com.garnovex.customwidget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.garnovex.southgnssserver.R;

public class SelectUserAndPassDialog extends DialogFragment {

    private onUserAndPasswordListener mOnListener;
    private int mUniqueIdentifier = -1;
    private EditText mIpEditView;
    private EditText mPortEditText;

    public static SelectUserAndPassDialog newInstance(String title, int identifier) {
        SelectUserAndPassDialog frag = new SelectUserAndPassDialog();
        Bundle args = new Bundle();
        args.putString("SelectTemplateTitle", title);
        args.putInt("MultipleTemplateIdentifier", identifier);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final String title = getArguments().getString("SelectTemplateTitle");
        mUniqueIdentifier = getArguments().getInt("MultipleTemplateIdentifier");

        CustomAlertDialog2.CustomAlertDialogBuilder builder = new CustomAlertDialog2.CustomAlertDialogBuilder(getActivity()).setTitle(title).setNegativeButton(getString(R.string.global_cancel), null).setPositiveButton(getString(R.string.global_sure), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The dialog is dismissed only when onSure returns true.
                if (onSure())
                    dismiss();
            }
        });

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.custom_select_dialog_user_pass, null);

        setupUI(view);
        builder.setView(view);
        return builder.create();
    }

    /**
     * With a null view both fields stay null, which makes onSure return false.
     */
    private void setupUI(View view) {
        if (view == null)
            return;

        mIpEditView = (EditText) view.findViewById(R.id.editTextIp);
        mPortEditText = (EditText) view.findViewById(R.id.editTextPort);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mOnListener = (onUserAndPasswordListener) activity;
        } catch (ClassCastException e) {
            // A host that does not implement the interface gets the fragment dismissed at attach
            // time.
            dismiss();
        }
    }

    /**
     * An empty field returns false. A port of "8080" becomes 8080 and is reported; "80a" throws
     * NumberFormatException and returns false without a callback. With no listener it returns true
     * without parsing the port.
     */
    private boolean onSure() {
        if (mIpEditView == null || mPortEditText == null)
            return false;

        String ip = mIpEditView.getText().toString();
        String port = mPortEditText.getText().toString();
        if (ip.isEmpty() || port.isEmpty())
            return false;

        if (mOnListener != null) {
            int portValue;
            try {
                portValue = Integer.parseInt(port);
            } catch (NumberFormatException e) {
                return false;
            }
            mOnListener.onUserAndPasswordListener(mUniqueIdentifier, ip, portValue);
        }
        return true;
    }

    public interface onUserAndPasswordListener {
        public void onUserAndPasswordListener(int identifier, String ip, int port);
    }
}
