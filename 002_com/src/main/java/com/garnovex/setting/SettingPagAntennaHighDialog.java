/*
 * Dialog fragment that asks for an antenna height as text and a type picked from a radio group,
 * and returns both to the host activity with the identifier the caller supplied. newInstance
 * stores the title and identifier in the arguments, and onCreateDialog reads them back when it
 * builds the dialog. The host must implement onAntennaHighListener; onAttach takes it from the
 * activity. The positive button runs onSure and dismisses only when it returns true.
 */
package com.garnovex.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garnovex.customwidget.CustomAlertDialog2;
import com.garnovex.southgnssserver.R;

public class SettingPagAntennaHighDialog extends DialogFragment {

    private Button mButtonPositive;
    private TextView mInputTextView;
    private RadioGroup mSelectTypeGroup;
    /**
     * -1 until onCreateDialog reads the identifier from the arguments.
     */
    private int mUniqueIdentifier = -1;

	public static SettingPagAntennaHighDialog newInstance(String dialogTitle, int identifier){
		SettingPagAntennaHighDialog dialog = new SettingPagAntennaHighDialog();
		Bundle args = new Bundle();
		// These keys must match the ones read in onCreateDialog.
		args.putString("SelectTemplateTitle", dialogTitle);
        args.putInt("MultipleTemplateIdentifier", identifier);
		dialog.setArguments(args);
		return dialog;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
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
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.layout_setting_static_collect_antenna_high, null);
        setupUI(dialogView);
        builder.setView(dialogView);
        return builder.create();
	}

    private void setupUI(View view){
        if(view == null){
            return;
        }
        mInputTextView = (TextView) view.findViewById(R.id.editTextAntennaHigh);
        // If the height field is missing, the radio group is not looked up and onSure returns
        // false, so the dialog stays open.
        if(mInputTextView == null){
            return;
        }
        mSelectTypeGroup = (RadioGroup)view.findViewById(R.id.radioGroupType);
    }

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {

            // An activity that does not implement the listener causes the dialog to be dismissed.
            mOnListener = (onAntennaHighListener) activity;
        } catch (ClassCastException ex) {
           dismiss();
        }
    }

	
	private boolean onSure() {
        if(mInputTextView == null){
           return  false;
        }
        String strInput = mInputTextView.getText().toString();
        // The type is the index of the first checked child, or -1 if none is checked; with the
        // second button checked it is 1. Each child is cast to RadioButton.
        int selectedType = -1;
        for(int i = 0; i < mSelectTypeGroup.getChildCount(); i++) {
            RadioButton child = (RadioButton)mSelectTypeGroup.getChildAt(i);
            if (child.isChecked()) {
                selectedType = i;
                break;
            }
        }

        if (mOnListener != null) {
			// The height is passed on as the raw text entered, without parsing.
			mOnListener.onAntennaHighListener(mUniqueIdentifier, strInput, selectedType);
		}
        return true;
	}

	private onAntennaHighListener mOnListener;
	
	public interface onAntennaHighListener {
		void onAntennaHighListener(int identifier, String dialogResult, int type);
	} 
}
