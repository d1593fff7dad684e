/*
 * Collects north, east and height as plain decimals in a dialog and reports them to the hosting
 * activity. Arguments are set up by newInstance, read in onCreateDialog and used by bindViews to
 * prefill when the template id is 2. The positive button is enabled only while north and east are
 * both non-empty. An on-show listener fetches that button and sets its first state, and
 * inputWatcher updates it on every edit. On confirm, the three texts are parsed together, and a
 * parse failure returns without calling the listener. Ids 201 to 299 add a GPS title button, and
 * typed text survives recreation through onSaveInstanceState.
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

public class CoordinatePoint3DDialog extends DialogFragment {
    public interface CoordinatePoint3DListener {
        public void onPointConfirmed(int templateId, double northValue, double eastValue, double highValue);

        public void onGpsRequested(int templateId, Boolean singleUse);
    }

    protected int templateId = -1;
    protected int selectedIndex = -1;

    protected CoordinatePoint3DListener listener;
    protected EditText northEditText;
    protected EditText eastEditText;
    protected EditText highEditText;

    /**
     * Null until the dialog is shown; before that, inputWatcher ignores edits, and the on-show
     * listener sets the first state instead.
     */
    protected Button sureButton;

    public static CoordinatePoint3DDialog newInstance(String title, int templateId, double northValue, double eastValue, double highValue) {
        CoordinatePoint3DDialog frag = new CoordinatePoint3DDialog();
        Bundle args = new Bundle();
        args.putString("SelectTemplateTitle", title);
        args.putInt("MultipleTemplateIdentifier", templateId);

        args.putDouble("EditItemNorth", northValue);
        args.putDouble("EditItemEast", eastValue);
        args.putDouble("EditItemHigh", highValue);

        frag.setArguments(args);
        return frag;
    }

    /**
     * Finds the fields, prefills them for template id 2, moves the cursor to the end of north, and
     * attaches inputWatcher to north and east only, so height never affects the button.
     */
    private void bindViews(View view) {
        if (view == null) {
            return;
        }
        northEditText = (EditText)view.findViewById(R.id.textViewControlCollectValue_1);
        eastEditText = (EditText)view.findViewById(R.id.textViewControlCollectValue_2);
        highEditText = (EditText)view.findViewById(R.id.textViewControlCollectValue_3);
        if (templateId == 2) {
            double northValue = getArguments().getDouble("EditItemNorth");
            double eastValue = getArguments().getDouble("EditItemEast");
            double highValue = getArguments().getDouble("EditItemHigh");
            // Values within 1e-10 of zero are shown as "0". For example, 3e-12 shows "0", while
            // 1234.5 shows "1234.5".
            northEditText.setText(Math.abs(northValue) <= 1e-10 ? "0" : String.valueOf(northValue));
            eastEditText.setText(Math.abs(eastValue) <= 1e-10 ? "0" : String.valueOf(eastValue));
            highEditText.setText(Math.abs(highValue) <= 1e-10 ? "0" : String.valueOf(highValue));
        }
        northEditText.setSelection(northEditText.getText().length());

        // The watchers are attached after the prefill; edits made before the dialog is shown,
        // including the saved-state restore, reach the watcher while sureButton is still null.
        northEditText.addTextChangedListener(inputWatcher);
        eastEditText.addTextChangedListener(inputWatcher);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (CoordinatePoint3DListener) activity;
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
                String highResultString = highEditText.getText().toString();

                double northValue;
                double eastValue;
                double highValue;
                // All three parses share one try, so if any one fails, nothing is reported and no
                // partial point is reported. An empty field reads as 0, though the button keeps
                // north and east from being empty.
                try {
                    northValue = northResultString.isEmpty() ? 0 : Double.valueOf(northResultString);
                    eastValue = eastResultString.isEmpty() ? 0 : Double.valueOf(eastResultString);
                    highValue = (highResultString.isEmpty() ? 0 : Double.valueOf(highResultString));
                } catch (NumberFormatException e) {
                    return;
                }
                if (listener != null) {
                    listener.onPointConfirmed(templateId, northValue, eastValue, highValue);
                }
            }
        }).setNegativeButton(R.string.global_cancel, null);

        View view  = getActivity().getLayoutInflater().inflate(R.layout.layout_tool_calculate_coordinate_point_add, null);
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
                        dismiss();
                        if (listener != null) {
                            listener.onGpsRequested(templateId, true);
                        }
                    }
                });
            }
            alertDialogBuilder.setCustomTitle(titleView);
        }

        if (savedInstanceState != null) {
            String northString = savedInstanceState.getString("InputNorth");
            if (northString != null) {
                northEditText.setText(northString);
            }
            String eastString = savedInstanceState.getString("InputEast");
            if (eastString != null) {
                eastEditText.setText(eastString);
            }
            String highString = savedInstanceState.getString("InputHigh");
            if (highString != null) {
                highEditText.setText(highString);
            }
        }

        alertDialogBuilder.setView(view);

        CustomAlertDialog2 ret = alertDialogBuilder.create();
        // Edits made before showing were ignored by the watcher, so this sets the button from
        // whatever text is present now: prefilled, restored or empty.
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
        savedInstanceState.putString("InputHigh", highEditText.getText().toString());
    }

    /**
     * A single watcher instance is shared by the north and east fields.
     */
    protected TextWatcher inputWatcher = new TextWatcher() {
        public void afterTextChanged(Editable editable) {
            if (sureButton == null) {
                return;
            }
            // This tests only non-emptiness, not whether the text parses. For example, "-" in both
            // fields enables the button, but the confirm handler then returns without reporting.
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
