/*
 * Dialog fragment for entering a start coordinate: north and east as degree text, a height, and a
 * repeat switch. Initial values arrive through the fragment arguments and are formatted into the
 * fields in setupUI. The GPS button in the custom title asks the host for a point, and a later
 * ExternalObtainEvent on EventBus refills the fields. onSure converts the fields, requires a
 * height unless repeat is on, and reports through onCoordinateStartListener. The dialog registers
 * with EventBus in onCreateDialog and unregisters in dismiss or onDismiss.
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
import android.widget.TextView;
import android.widget.Toast;

import com.garnovex.customwidget.CustomAlertDialog2;
import com.garnovex.customwidget.CustomEditTextForNumeral;
import com.garnovex.customwidget.UISwitch;
import com.garnovex.devicepar.CommonFunction;
import com.garnovex.glue.ExternalObtainEvent;
import com.garnovex.southgnssserver.R;

import de.greenrobot.event.EventBus;

import java.util.Locale;

public class SettingPagCoordinateStartDialog extends DialogFragment {

    private Button mButtonPositive;
    private CustomEditTextForNumeral mNorthInputEditView;
    private CustomEditTextForNumeral mEastInputEditView;
    private EditText mHighInputEditView;
    private UISwitch mRepeatSwitch;

    private int mUniqueIdentifier = -1;

	/**
	 * The three coordinates are stored as doubles under keys that setupUI reads back.
	 */
	public static SettingPagCoordinateStartDialog newInstance(String dialogTitle, int identifier, double tempNoth, double tempEath, double tempHeight){
        SettingPagCoordinateStartDialog dialog = new SettingPagCoordinateStartDialog();
		Bundle args = new Bundle();
		args.putString("SelectTemplateTitle", dialogTitle);
        args.putInt("MultipleTemplateIdentifier", identifier);
        args.putDouble("tempNoth",tempNoth);
        args.putDouble("tempEath",tempEath);
        args.putDouble("tempHeight",tempHeight);
		dialog.setArguments(args);
		return dialog;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Registers with EventBus to receive ExternalObtainEvent. The matching unregister is in
        // dismiss() and onDismiss().
        EventBus.getDefault().register(this);
        String title = getArguments().getString("SelectTemplateTitle");
        mUniqueIdentifier = getArguments().getInt("MultipleTemplateIdentifier");
		CustomAlertDialog2.CustomAlertDialogBuilder builder= new CustomAlertDialog2.CustomAlertDialogBuilder(getActivity())
                .setTitle(title)
				.setNegativeButton(getString(R.string.global_cancel), null)
				.setPositiveButton(getString(R.string.global_sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
                        if(onSure()){
                            dismiss();
                        }
					}
				});
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.layout_setting_base_station_coordinate_start, null);
        setupUI(dialogView);
        // The custom title replaces the builder's title with one that carries a GPS button, so the
        // title text is set on it again.
        View gpsView = getActivity().getLayoutInflater().inflate(R.layout.custom_alert_title_with_gps, null);
        if(gpsView != null){
            TextView titleTextView = (TextView) gpsView.findViewById(com.zallerel.ui.R.id.alertTitle);
            titleTextView.setText(title);
            gpsView.findViewById(R.id.gps).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnListener != null) {
                        // Asks the host for a coordinate from the device; the values come back as
                        // an ExternalObtainEvent.
                        mOnListener.onExternalCoordinatePointListener(mUniqueIdentifier, true);
                    }
                }
            });
            builder.setCustomTitle(gpsView);
        }
        builder.setView(dialogView);
        return builder.create();
    }

    private void setupUI(View view){
        if(view == null){
            return;
        }
        mNorthInputEditView = (CustomEditTextForNumeral) view.findViewById(R.id.editTextCoordinateStartNorth);
        mEastInputEditView =(CustomEditTextForNumeral) view.findViewById(R.id.editTextCoordinateStartEast);
        mHighInputEditView = (EditText)view.findViewById(R.id.editTextCoordinateStartHigh);
        mRepeatSwitch = (UISwitch) view.findViewById(R.id.uISwitchCoordinateStartRepeat);
        mNorthInputEditView.setNumeralText("+000°00′00.0000″");
        mEastInputEditView.setNumeralText("+000°00′00.0000″");
        if(mNorthInputEditView == null || mEastInputEditView == null || mHighInputEditView == null
                || mRepeatSwitch == null){
            return;
        }

        // Bundle.getDouble returns 0.0 for a missing key.
        double tempNoth = getArguments().getDouble("tempNoth");
        double tempEath = getArguments().getDouble("tempEath");
        double tempHeight = getArguments().getDouble("tempHeight");

        mNorthInputEditView.setText(CommonFunction.getStrDegreeFromDecimalDegree(tempNoth,1,8,true));
        mEastInputEditView.setText(CommonFunction.getStrDegreeFromDecimalDegree(tempEath,1,8,true));
        // Locale.ENGLISH keeps '.' as the decimal separator, which StringToDouble can parse. A
        // comma separator is read as '.'.
        mHighInputEditView.setText(String.format(Locale.ENGLISH,"%.4f",tempHeight));

        // The shared watcher enables the positive button once all three fields are non-empty. It
        // never disables it again.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                if(mHighInputEditView.getText().toString().length() != 0 &&
                        mEastInputEditView.getText().toString().length() != 0 &&
                        mNorthInputEditView.getText().toString().length() != 0 &&
                        mButtonPositive != null){
                    mButtonPositive.setEnabled(true);
                }
            }
        };
        mNorthInputEditView.addTextChangedListener(textWatcher);
        mEastInputEditView.addTextChangedListener(textWatcher);
        mHighInputEditView.addTextChangedListener(textWatcher);
    }

    /**
     * Updates the fields only when the event carries refreshed values. The height is formatted as
     * in setupUI, so 12.3 shows as "12.3000".
     */
    public void onEventMainThread(final ExternalObtainEvent event) {
        if(event == null){
            return;
        }
        if(event.getRefreshMessage()){
            mNorthInputEditView.setText(CommonFunction.getStrDegreeFromDecimalDegree(event.getRefreshMessageNoth(),1,8,true));
            mEastInputEditView.setText(CommonFunction.getStrDegreeFromDecimalDegree(event.getRefreshMessageEat(),1,8,true));
            mHighInputEditView.setText(String.format(Locale.ENGLISH,"%.4f",event.getRefreshMessageHigh()));
        }
    }

    /**
     * Any parse failure gives NaN: "12.5" and "12,5" become 12.5, while "" becomes NaN.
     */
    private double StringToDouble(String editText) {
        Double ValueToReturn=Double.NaN;
        try{
            // The comma is swapped before parsing, so "1,234.5" becomes "1.234.5", fails and gives
            // NaN. A null text is caught the same way.
            ValueToReturn = Double.valueOf(editText.replace(',', '.'));
        }
        catch(Exception ex) {}
        return ValueToReturn;
    }

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the cast fails the dialog is dismissed at once.
            mOnListener = (onCoordinateStartListener) activity;
        } catch (ClassCastException ex) {
           dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Unregisters unconditionally. The isRegistered check in onDismiss keeps the later
        // dismissal callback from unregistering a second time.
        EventBus.getDefault().unregister(this);
        super.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Covers dismissals that bypass dismiss(), such as cancel, back or a touch outside the
        // dialog.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDismiss(dialog);
    }

    private boolean onSure() {
        // A missing view keeps the dialog open by returning false.
        if(mNorthInputEditView == null || mEastInputEditView == null || mHighInputEditView == null
                || mRepeatSwitch == null){
            return  false;
        }
        // CommonFunction converts each degree field to decimal degrees; no range check is made
        // here.
        Double ddLat = CommonFunction.getDecimalDegreeFromStrDegree(mNorthInputEditView.getText().toString(),1);
        Double ddLon = CommonFunction.getDecimalDegreeFromStrDegree(mEastInputEditView.getText().toString(),1);
        Boolean repeat = mRepeatSwitch.isChecked();
        Double height = StringToDouble(mHighInputEditView.getText().toString());
        // A repeat start does not use the height.
        if (height.isNaN() && !repeat) {
            // With the field empty and repeat off, StringToDouble gives NaN, the tip is shown, and
            // false keeps the dialog open.
            Toast.makeText(getActivity(), R.string.setting_rtk_static_collect_antenna_high_hint, Toast.LENGTH_SHORT).show();
            return false;
        }

        // Without a listener nothing is reported, but true is still returned and the dialog
        // closes.
        if (mOnListener != null) {
			// An unparsable height is not reported; the tip above asks for it.
			mOnListener.onCoordinateStartListener(mUniqueIdentifier, repeat, ddLat, ddLon, height);
		}
        return true;
	}

    /**
     * Set only in onAttach from the host activity.
     */
    private onCoordinateStartListener mOnListener;
	public interface onCoordinateStartListener {
		void onCoordinateStartListener(int identifier, boolean isRepeat, double ddNoth,
                                 double ddEath, double height);
        /**
         * Called when the GPS title button is tapped, with isFromDevice set to true.
         */
        void onExternalCoordinatePointListener(int identifier,  boolean isFromDevice);
	} 
}
