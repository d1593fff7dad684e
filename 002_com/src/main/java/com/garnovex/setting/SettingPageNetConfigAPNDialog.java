/*
 * Edits an APN's server, user and password in a dialog and hands the result to the host activity.
 * newInstance stores the title, the values and a caller-chosen identifier in the fragment's
 * arguments. onCreateDialog reads them back, inflates the fields and prefills them through
 * setupUI. Confirming dismisses the dialog and calls onSure, which passes the identifier and the
 * current field texts to the listener captured in onAttach. The host activity must therefore
 * implement onNetConfigListener.
 */
package com.garnovex.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garnovex.customwidget.CustomAlertDialog2;
import com.garnovex.southgnssserver.R;

public class SettingPageNetConfigAPNDialog extends DialogFragment {

    public interface onNetConfigListener {
        /**
         * nIdentifer is the value given to newInstance, so a host that opens several of these
         * dialogs can tell which one answered.
         */
        public void onApnConfigListener(int nIdentifer, String strServer, String strUser, String strPasswd);
    }

    private EditText mPassWdInputEditView;
    private EditText mServerInputEditView;
    private EditText mUserInputEditView;

    private Button mButtonPositive;

    /**
     * Stays -1 until onCreateDialog reads the identifier from the arguments.
     */
    private int mUniqueIdentifier = -1;
    private onNetConfigListener mOnListener;

    /**
     * Create a new instance of SettingPageNetConfigAPNDialog.
     */
    public static SettingPageNetConfigAPNDialog newInstance(String strDialogTitle,
                                                            String strServer,
                                                            String strUser,
                                                            String strPasswd,
                                                            int nUniqueIdentifier) {
        SettingPageNetConfigAPNDialog templateDlg = new SettingPageNetConfigAPNDialog();

        // The values go into the arguments Bundle, so they survive the framework recreating the
        // fragment. The keys must match the ones read in onCreateDialog.
        Bundle args = new Bundle();
        args.putString("SelectTemplateTitle", strDialogTitle);
        args.putInt("SelectTemplateIdentifier", nUniqueIdentifier);

        args.putString("SelectTemplateServer", strServer);
        args.putString("SelectTemplateUser", strUser);
        args.putString("SelectTemplatePasswd", strPasswd);
        templateDlg.setArguments(args);

        return templateDlg;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("SelectTemplateTitle");
        mUniqueIdentifier = getArguments().getInt("SelectTemplateIdentifier");
        String strServer = getArguments().getString("SelectTemplateServer");
        String strUser = getArguments().getString("SelectTemplateUser");
        String strPasswd = getArguments().getString("SelectTemplatePasswd");
        // Cancel has no listener, so it only closes the dialog, and the host is not told.
        CustomAlertDialog2.CustomAlertDialogBuilder builder = new CustomAlertDialog2.CustomAlertDialogBuilder(getActivity())
                .setTitle(title)
                .setNegativeButton(getString(R.string.global_cancel), null)
                .setPositiveButton(getString(R.string.global_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // onSure still works after dismiss because it reads the field views held
                        // in this fragment's members.
                        dismiss();
                        onSure();
                    }
                });

        View mainLayoutView = getActivity().getLayoutInflater().inflate(R.layout.layout_setting_net_config_apn, null);
        setupUI(mainLayoutView, strServer, strUser, strPasswd);
        builder.setView(mainLayoutView);

        CustomAlertDialog2 alertDialog = builder.create();
        alertDialog.setOnDialogShowListener(new CustomAlertDialog2.OnDialogShowListener() {
            @Override
            public void onDialogShow(Dialog alertDialog) {
            }
        });

        return alertDialog;
    }

    private void setupUI(View mainLayoutView, String strServer, String strUser, String strPasswd) {
        // If the layout or any of the three fields is missing, setupUI returns before attaching
        // watchers or prefilling.
        if (mainLayoutView == null)
            return;

        mServerInputEditView = (EditText) mainLayoutView.findViewById(R.id.editTextApnConfigServer);
        mUserInputEditView = (EditText) mainLayoutView.findViewById(R.id.editTextApnConfigUser);
         mPassWdInputEditView = (EditText) mainLayoutView.findViewById(R.id.editTextApnConfigPasswd);
        if (mServerInputEditView == null || mUserInputEditView == null || mPassWdInputEditView== null)
            return;

        // All three fields share one watcher, so an edit in any of them re-checks that none of the
        // three is empty.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (mServerInputEditView.getText().toString().length() != 0
                        && mUserInputEditView.getText().toString().length() != 0
                        && mPassWdInputEditView.getText().toString().length() != 0) {
                    Button button = mButtonPositive;
                }
            }
        };

        mServerInputEditView.addTextChangedListener(textWatcher);
        mUserInputEditView.addTextChangedListener(textWatcher);
        mPassWdInputEditView.addTextChangedListener(textWatcher);

        // Prefill happens after the watchers are attached, so each setText already runs the
        // watcher.
        mServerInputEditView.setText(strServer);
        mUserInputEditView.setText(strUser);
        mPassWdInputEditView.setText(strPasswd);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // If the host activity does not implement onNetConfigListener, the cast fails and the
            // dialog is dismissed, and no result can be delivered.
            mOnListener = (onNetConfigListener) activity;
        } catch (ClassCastException e) {
            dismiss();
        }
    }

    private void onSure() {
        // The texts are passed exactly as typed, with no check here; with all three fields blank,
        // the listener receives three empty strings and the identifier.
        String strServer = mServerInputEditView.getText().toString();
        String strUser   = mUserInputEditView.getText().toString();
        String strPasswd = mPassWdInputEditView.getText().toString();

        // With no listener captured in onAttach, the entries are dropped.
        if (mOnListener != null) {
            mOnListener.onApnConfigListener(mUniqueIdentifier, strServer,strUser,strPasswd);
        }
    }
}
