/*
 * Shows a titled dialog where the user picks one option from a radio group and types a value, then
 * returns the option's index and the typed text to the hosting activity. newInstance packs the
 * title, an identifier, the preselected index and the starting text into the fragment arguments.
 * onCreateDialog reads them, inflates the layout and lets setupViews fill it. The host must
 * implement AntennaHighListener, which onAttach casts it to. On confirm, the positive button scans
 * the radio buttons and calls onValueSet with the stored identifier.
 */
package com.garnovex.setting;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomAlertDialog2;

public class AntennaHighDialog extends DialogFragment
        implements RadioGroup.OnCheckedChangeListener {

    /**
     * The type argument is the zero-based position of the checked button within the group, not its
     * view id.
     */
    public interface AntennaHighListener {
        void onValueSet(int identifier, int type, String value);
    }

    /**
     * Set in onAttach; it stays null when the host does not implement the interface, and the
     * confirm handler then skips the callback.
     */
    private AntennaHighListener listener;

    /**
     * Passed back unchanged in onValueSet so a host that opens several of these dialogs can tell
     * which one answered; it is -1 until onCreateDialog reads it.
     */
    private int identifier = -1;

    private EditText inputText;
    private RadioGroup highGroup;

    /**
     * highType is a child position in the radio group, so 1 checks the second button.
     */
    public static AntennaHighDialog newInstance(String title, int identifier,
                                           int highType, String value) {
        AntennaHighDialog frag = new AntennaHighDialog();
        Bundle args = new Bundle();
        args.putString("SelectTemplateTitle", title);
        args.putInt("UniqueentiIdfier", identifier);
        args.putInt("SelectGroup", highType);
        args.putString("HighValue", value);
        frag.setArguments(args);
        return frag;
    }

    /**
     * A null view returns early and leaves inputText and highGroup unset.
     */
    private void setupViews(final View view) {
        if (view == null) {
            return;
        }

        int indexChecked = getArguments().getInt("SelectGroup");

        String value = getArguments().getString("HighValue");

        inputText = (EditText) view.findViewById(R.id.editTextInput);
        highGroup = (RadioGroup) view.findViewById(R.id.radioGroupHigh);
        highGroup.setOnCheckedChangeListener(this);

        // Checks only the child whose position equals the stored index and unchecks the others, so
        // an index outside 0..childCount-1 leaves every button unchecked. Each child is cast to
        // RadioButton, so the group may hold only radio buttons.
        for (int i = 0; i < highGroup.getChildCount(); ++i) {
            ((RadioButton) highGroup.getChildAt(i)).setChecked(indexChecked == i);
        }

        // A missing value shows an empty field instead of the text "null".
        inputText.setText(value == null ? "" : value);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host does not implement the listener, the cast throws and the dialog is
        // dismissed.
        try {
            listener = (AntennaHighListener) activity;
        } catch (ClassCastException e) {
            dismiss();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        final int id = group.getId();
        if (id == R.id.radioGroupHigh) {
            // the checked button is read when the dialog is confirmed
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        identifier = getArguments().getInt("UniqueentiIdfier");

        String title = getArguments().getString("SelectTemplateTitle");
        CustomAlertDialog2.CustomAlertDialogBuilder builder = new CustomAlertDialog2.CustomAlertDialogBuilder(getActivity())
                .setTitle(title)
                .setPositiveButton(R.string.global_sure,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String inputString = inputText.getText().toString();
                                // The loop stops at the first checked button; with none checked,
                                // type stays 0 and reports the first option.
                                int type = 0;
                                for (int i = 0; i < highGroup.getChildCount(); ++i) {
                                    if (((RadioButton) highGroup.getChildAt(i)).isChecked()) {
                                        type = i;
                                        break;
                                    }
                                }

                                 if (listener != null) {
                                     listener.onValueSet(identifier, type, inputString);
                                 }
                            }
                        }
                )
                .setNegativeButton(R.string.global_cancel, null);

        View dialogView = getActivity().getLayoutInflater()
                .inflate(R.layout.layout_setting_collect_condition2_antenna_high, null);

        // Runs before builder.create, so the fields already hold their starting values when the
        // dialog is built.
        setupViews(dialogView);

        builder.setView(dialogView);

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("TempHighValue", inputText.getText().toString());
    }

}
