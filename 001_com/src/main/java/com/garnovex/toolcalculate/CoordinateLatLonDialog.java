/*
 * Collects a latitude, longitude and height in a dialog and reports them to the hosting activity.
 * newInstance stores the title, template id and starting values in the arguments; onCreateDialog
 * reads them back, inflates the form and calls bindViews, which fills the fields. On confirm, the
 * angle texts are parsed with GeoUtils.parseAngle and passed with the height to onPointConfirmed.
 * Template ids 201 to 299 get a title with a GPS button that dismisses the dialog and calls
 * onGpsRequested. Typed text is saved in onSaveInstanceState and written back after bindViews, so
 * after recreation it replaces any prefill.
 */
package com.garnovex.toolcalculate;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomAlertDialog2;
import com.garnovex.customwidget.CustomEditTextForNumeral;

public class CoordinateLatLonDialog extends DialogFragment {
    /**
     * The hosting activity must implement this; both callbacks receive the templateId given to
     * newInstance, unchanged.
     */
    public interface CoordinateLatLonListener {
        public void onPointConfirmed(int templateId, double latitudeValue, double longitudeValue, double highValue);

        public void onGpsRequested(int templateId, Boolean singleUse);
    }

    /**
     * Stays -1 until onCreateDialog reads the argument; bindViews and the GPS title branch both
     * depend on it being set first.
     */
    protected int templateId = -1;
    protected int selectedIndex = -1;

    protected CoordinateLatLonListener listener;
    protected CustomEditTextForNumeral latitudeEditText;
    protected CustomEditTextForNumeral longitudeEditText;
    protected EditText heightEditText;

    /**
     * The bundle keys written here must match the ones read in onCreateDialog and bindViews;
     * keeping the values in the arguments lets them survive the fragment being recreated.
     */
    public static CoordinateLatLonDialog newInstance(String title, int templateId, double latitudeValue, double longitudeValue, double highValue) {
        CoordinateLatLonDialog frag = new CoordinateLatLonDialog();
        Bundle args = new Bundle();
        args.putString("SelectTemplateTitle", title);
        args.putInt("MultipleTemplateIdentifier", templateId);

        args.putDouble("EditItemLatitude", latitudeValue);
        args.putDouble("EditItemLongitude", longitudeValue);
        args.putDouble("EditItemHigh", highValue);

        frag.setArguments(args);
        return frag;
    }

    /**
     * Finds the three input fields and sets their starting text. It runs from onCreateDialog after
     * templateId is assigned, because the edit prefill below checks it.
     */
    private void bindViews(View view) {
        if (view == null) {
            return;
        }
        latitudeEditText = (CustomEditTextForNumeral)(view.findViewById(R.id.textViewControlCollectValue_1));
        longitudeEditText = (CustomEditTextForNumeral)(view.findViewById(R.id.textViewControlCollectValue_2));
        heightEditText = (EditText)view.findViewById(R.id.textViewControlCollectValue_3);

        // Angle unit 0 starts both angle fields empty; any other unit starts them with a zeroed
        // signed degree-minute-second pattern.
        int unitAngle = BasicConfig.getInstance(null).getUnitAngle();
        if(unitAngle == 0){
            latitudeEditText.setNumeralText("");
            longitudeEditText.setNumeralText("");
        }else{
            latitudeEditText.setNumeralText("+000°00′00.0000″");
            longitudeEditText.setNumeralText("+000°00′00.0000″");
        }

        // Template id 2 replaces that starting text with the passed values, formatted by GeoUtils
        // for the current angle unit. The height is shown with String.valueOf, so 12.5 becomes
        // "12.5".
        if (templateId == 2) {
            double latitude = getArguments().getDouble("EditItemLatitude");
            double longitude = getArguments().getDouble("EditItemLongitude");
            double highValue = getArguments().getDouble("EditItemHigh");

            latitudeEditText.setText(GeoUtils.formatWithMode(latitude, unitAngle, 8));
            longitudeEditText.setText(GeoUtils.formatWithMode(longitude, unitAngle, 8));
            heightEditText.setText(String.valueOf(highValue));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // If the activity does not implement the listener, the cast throws and the dialog
        // dismisses itself. listener then stays null, which is why each callback checks for null
        // first.
        try {
            listener = (CoordinateLatLonListener) activity;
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
            public void onClick(DialogInterface dialog, int which) {
                // Both angle strings go to GeoUtils.parseAngle in whatever format the user typed.
                // Unlike the height, this step has no exception handling.
                double latitudeValue = GeoUtils.parseAngle(latitudeEditText.getText().toString());
                double longitudeValue = GeoUtils.parseAngle(longitudeEditText.getText().toString());

                String highResultString = heightEditText.getText().toString();
                // An empty or incomplete height reports 0.
                double highValue;
                try {
                    // For example, "12." parses as 12.0, while a lone "-" throws
                    // NumberFormatException and is caught below.
                    highValue = (highResultString.isEmpty() ? 0 : Double.valueOf(highResultString));
                } catch (NumberFormatException e) {
                    highValue = 0;
                }

                if (listener != null) {
                    listener.onPointConfirmed(templateId, latitudeValue, longitudeValue, highValue);
                }
            }
        }).setNegativeButton(R.string.global_cancel, null);

        View view  = getActivity().getLayoutInflater().inflate(R.layout.layout_tool_calculate_coordinate_point_add2, null);
        bindViews(view);

        // template ids between 200 and 300 get a title with a GPS button
        if (templateId > 200 && templateId < 300) {
            // This custom title replaces the plain title set on the builder above; its text is
            // copied from the same argument.
            View titleView  = getActivity().getLayoutInflater().inflate(R.layout.custom_alert_title_with_gps, null);
            if (titleView != null) {
                TextView titleTextView = (TextView) titleView.findViewById(R.id.alertTitle);
                titleTextView.setText(title);

                View gpsView = titleView.findViewById(R.id.gps);
                gpsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is dismissed before the listener runs, so it is already
                        // closing when the activity starts the single-use GPS request.
                        dismiss();
                        if (listener != null) {
                            listener.onGpsRequested(templateId, true);
                        }
                    }
                });
            }
            alertDialogBuilder.setCustomTitle(titleView);
        }

        // This runs after bindViews, so saved text wins over both the unit pattern and the
        // template-2 prefill.
        if (savedInstanceState != null) {
            String latitudeText = savedInstanceState.getString("InputLatitude");
            if (latitudeText != null) {
                latitudeEditText.setText(latitudeText);
            }
            String longitudeText = savedInstanceState.getString("InputLongitude");
            if (longitudeText != null) {
                longitudeEditText.setText(longitudeText);
            }
            String highString = savedInstanceState.getString("InputHigh");
            if (highString != null) {
                heightEditText.setText(highString);
            }
        }

        alertDialogBuilder.setView(view);

        return alertDialogBuilder.create();
    }

    /**
     * The raw field text is saved rather than parsed values, so incomplete input such as "-" comes
     * back exactly as typed.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("InputLatitude", latitudeEditText.getText().toString());
        savedInstanceState.putString("InputLongitude", longitudeEditText.getText().toString());
        savedInstanceState.putString("InputHigh", heightEditText.getText().toString());
    }
}
