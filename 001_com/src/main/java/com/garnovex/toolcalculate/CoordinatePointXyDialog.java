/*
 * Collects a north and east pair as plain decimals in a dialog and reports them to the hosting
 * activity, with no height. newInstance stores the title, template id and starting values;
 * bindViews always prefills from them, whatever the template id. Values within 1e-10 of zero leave
 * a field empty. The positive button is enabled only while both fields hold text: it is fetched
 * when the dialog is shown and then kept current by inputWatcher. Confirm parses both texts and
 * silently skips the callback if either fails. Ids 201 to 299 add a GPS title button, and typed
 * text is kept across recreation.
 */
package com.garnovex.toolcalculate;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomAlertDialog2;

public class CoordinatePointXyDialog extends DialogFragment {
    public interface CoordinatePointXyListener {
        public void onPointConfirmed(int templateId, double northValue, double eastValue);

        public void onGpsRequested(int templateId, Boolean singleUse);
    }

    protected int templateId = -1;
    protected int selectedIndex = -1;

    protected CoordinatePointXyListener listener;
    protected EditText northEditText;
    protected EditText eastEditText;

    /**
     * Null until the dialog is shown, so the watcher ignores edits made while the dialog is being
     * built.
     */
    protected Button sureButton;

    public static CoordinatePointXyDialog newInstance(String title, int templateId, double northValue, double eastValue) {
        CoordinatePointXyDialog frag = new CoordinatePointXyDialog();
        Bundle args = new Bundle();
        args.putString("SelectTemplateTitle", title);
        args.putInt("MultipleTemplateIdentifier", templateId);

        args.putDouble("EditItemNorth", northValue);
        args.putDouble("EditItemEast", eastValue);

        frag.setArguments(args);
        return frag;
    }

    /**
     * Finds both fields, prefills them from the arguments, moves the cursor to the end of north,
     * and then attaches the shared watcher.
     */
    private void bindViews(View view) {
        if (view == null) {
            return;
        }
        northEditText = (EditText)view.findViewById(R.id.textViewControlCollectValue_1);
        eastEditText = (EditText)view.findViewById(R.id.textViewControlCollectValue_2);

        double northValue = getArguments().getDouble("EditItemNorth");
        double eastValue = getArguments().getDouble("EditItemEast");
        // Unlike the 3D dialog, near-zero values leave the field empty rather than "0". So
        // newInstance with 0.0 and 0.0 opens with empty fields and a disabled confirm button.
        northEditText.setText(Math.abs(northValue) <= 1e-10 ? "" : String.valueOf(northValue));
        eastEditText.setText(Math.abs(eastValue) <= 1e-10 ? "" : String.valueOf(eastValue));
        northEditText.setSelection(northEditText.getText().length());

        northEditText.addTextChangedListener(inputWatcher);
        eastEditText.addTextChangedListener(inputWatcher);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (CoordinatePointXyListener) activity;
        } catch (ClassCastException e) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("SelectTemplateTitle");
        templateId = getArguments().getInt("MultipleTemplateIdentifier");

        CustomAlertDialog2.CustomAlertDialogBuilder alertDialogBuilder = new CustomAlertDialog2.CustomAlertDialogBuilder(getActivity());
        alertDialogBuilder.setTitle(title).setPositiveButton(R.string.global_sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which){
                String northResultString = northEditText.getText().toString();
                String eastResultString = eastEditText.getText().toString();

                double northValue;
                double eastValue;
                // One try covers both parses; if either fails, the handler returns and no point is
                // reported.
                try {
                    northValue = northResultString.isEmpty() ? 0 : Double.valueOf(northResultString);
                    eastValue = eastResultString.isEmpty() ? 0 : Double.valueOf(eastResultString);
                } catch (NumberFormatException e) {
                    return;
                }

                if (listener != null) {
                    listener.onPointConfirmed(templateId, northValue, eastValue);
                }
            }
        }).setNegativeButton(R.string.global_cancel, null);

        View view  = getActivity().getLayoutInflater().inflate(R.layout.layout_tool_calculate_coordinate_pointxy_add, null);
        bindViews(view);

        // template ids between 200 and 300 get a title with a GPS button
        if (templateId > 200 && templateId < 300) {
            View titleView  = getActivity().getLayoutInflater().inflate(R.layout.custom_alert_title_with_gps, null);
            if (titleView != null) {
                TextView titleTextView = (TextView) titleView.findViewById(R.id.alertTitle);
                titleTextView.setText(title);

                View gpsView = titleView.findViewById(R.id.gps);
                gpsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is dismissed first, then the listener gets a single-use GPS
                        // request for this template id.
                        dismiss();
                        if (listener != null) {
                            listener.onGpsRequested(templateId, true);
                        }
                    }
                });
            }
            alertDialogBuilder.setCustomTitle(titleView);
        }

        // This runs after bindViews, so saved text overrides the prefill taken from the arguments.
        if (savedInstanceState != null) {
            String northString = savedInstanceState.getString("InputNorth");
            if (northString != null) {
                northEditText.setText(northString);
            }
            String eastString = savedInstanceState.getString("InputEast");
            if (eastString != null) {
                eastEditText.setText(eastString);
            }
        }

        alertDialogBuilder.setView(view);

        CustomAlertDialog2 ret = alertDialogBuilder.create();
        // Fetches the positive button once it exists and sets its first state from the current
        // text, which may come from the prefill or from restored state.
        ret.setOnDialogShowListener(new com.garnovex.customwidget.CustomAlertDialog2.OnDialogShowListener(){
            public void onDialogShow(Dialog dialog){
                sureButton = ((CustomAlertDialog2)dialog).getController().getButton(DialogInterface.BUTTON_POSITIVE);
                boolean enabled = false;
                if (northEditText.getText().toString().length() > 0 && eastEditText.getText().toString().length() > 0) {
                    enabled = true;
                }
                sureButton.setEnabled(enabled);

            }
        });

        return ret;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("InputNorth", northEditText.getText().toString());
        savedInstanceState.putString("InputEast", eastEditText.getText().toString());
    }

    /**
     * One watcher serves both fields and re-checks the pair after every edit.
     */
    protected TextWatcher inputWatcher = new TextWatcher() {
        public void afterTextChanged(Editable editable) {
            if (sureButton == null) {
                return;
            }
            // The button is enabled when both fields are non-empty, even if the text cannot be
            // parsed, such as a lone ".".
            if (northEditText.getText().toString().length() > 0 && eastEditText.getText().toString().length() > 0) {
                sureButton.setEnabled(true);
            } else {
                sureButton.setEnabled(false);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };
}
