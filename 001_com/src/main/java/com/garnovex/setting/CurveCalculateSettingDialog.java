/*
 * Shows a dialog for a start mileage, a mileage interval and a subsection check box, prefilled
 * from the arguments of newInstance. The confirmed values go to CurveSettingListener on the host
 * activity. A text watcher keeps the confirm button enabled only while both edits hold text, and
 * the show callback sets the first state once the button exists. On confirm each edit is parsed
 * with parseValue, so unparsable text reaches the listener as 0.0. The check box state is passed
 * as tracked by onCheckedChanged.
 */
package com.garnovex.setting;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomAlertDialog2;
import com.garnovex.customwidget.CustomAlertDialog2.CustomAlertDialogBuilder;

import java.util.Locale;

public class CurveCalculateSettingDialog extends DialogFragment implements CompoundButton.OnCheckedChangeListener{
	
	public interface CurveSettingListener{
		public void onConfirm(int templateType, double dStartMile, double dSpace, boolean bUseSmallStake);
	}
	
    /**
     * Every input goes into the argument bundle, so a recreated fragment can rebuild its initial
     * values from getArguments.
     */
    public static CurveCalculateSettingDialog newInstance(String title, int templateType, double dStartMile, double dSpace,boolean bUseSmallStake) {
    	CurveCalculateSettingDialog dialog = new CurveCalculateSettingDialog();
    	
        Bundle bundle = new Bundle();
        bundle.putString("SelectTemplateTitle", title);
        bundle.putInt("MultipleTemplateIdentifier", templateType);
        bundle.putDouble("StartMileage", dStartMile);
        bundle.putDouble("MileageInterval", dSpace);
        bundle.putBoolean("Dispart", bUseSmallStake);
        
        dialog.setArguments(bundle);
        
        return dialog;
    }
    
    private CurveSettingListener listener;
    
    /**
     * Stays -1 until onCreateDialog reads the argument, and is passed back unchanged in onConfirm.
     */
    private int templateId = -1;  
    
    protected Button confirmButton; 
    
    private EditText startMileageEdit;
    private EditText mileageGapEdit;
    
    /**
     * Mirrors the subsection check box. It is changed only by onCheckedChanged and read when
     * confirm is pressed.
     */
    private boolean subsectionChecked = false;
    
    protected TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            // The button is null before the dialog is shown. Edits made before then are judged
            // again by the show callback.
            if(startMileageEdit.getText().toString().length() <= 0 
                    || mileageGapEdit.getText().toString().length() <= 0){
            	if(confirmButton == null){
            		return;
            	}
                confirmButton.setEnabled(false);
            }else{
            	if(confirmButton == null){
            		return;
            	}
                confirmButton.setEnabled(true);
            }
        }
    };
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // If the activity does not implement CurveSettingListener, the dialog dismisses itself and
        // listener stays null, so confirm sends nothing.
        try {
            listener = (CurveSettingListener) activity;
        } catch (ClassCastException e) {
            dismiss();
        }
    }
    
    /**
     * Turns edit text into a number and maps anything Double.valueOf rejects to 0.0. For example,
     * "12.5" gives 12.5, while "" or "abc" throw and give 0.0.
     */
    private double parseValue(String value)
    {
         Double dInput = 0.0;
         try
         {
        	 dInput = Double.valueOf(value);
          }
          catch (Exception ex)
          {
        	  dInput = 0.0;
          }
          return dInput;
     }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
        String title = getArguments().getString("SelectTemplateTitle");
        templateId = getArguments().getInt("MultipleTemplateIdentifier");
            
        
        CustomAlertDialogBuilder dialogBuilder = new CustomAlertDialogBuilder(getActivity())
        .setTitle(title)
                .setPositiveButton(R.string.global_sure, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {      
                        // Both values go through parseValue, so bad text cannot throw here.
                        double dStartMile = parseValue(startMileageEdit.getText().toString());
                        double dSpace = parseValue(mileageGapEdit.getText().toString());
                        
                        if(listener != null){
                            listener.onConfirm(templateId, dStartMile, dSpace, subsectionChecked);
                        }
                    }
                })
                .setNegativeButton(R.string.global_cancel, null);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.layout_setting_stakeout_curve_caculate_setting, null);
        
        initViews(view);

        // Restored texts overwrite the values initViews derived from the arguments.
        if(savedInstanceState != null){
            String strInputStartMileage = savedInstanceState.getString("InputStartMileage");
            if(strInputStartMileage != null){
            	startMileageEdit.setText(strInputStartMileage);
            }
            
            String strInputMileageGap = savedInstanceState.getString("InputMileageGap");
            if(strInputMileageGap != null){
            	mileageGapEdit.setText(strInputMileageGap);
            }
        }
        
        dialogBuilder.setView(view);

        CustomAlertDialog2 dialog = dialogBuilder.create();
        
        // Applies the watcher's rule once the positive button exists: both edits must be
        // non-empty.
        dialog.setOnDialogShowListener(new CustomAlertDialog2.OnDialogShowListener() {

            @Override
            public void onDialogShow(Dialog dialog) {
                confirmButton = ((CustomAlertDialog2)dialog).getController().getButton(
                        DialogInterface.BUTTON_POSITIVE);

            	if(startMileageEdit.getText().toString().length() <= 0 
                        || mileageGapEdit.getText().toString().length() <= 0){
                    confirmButton.setEnabled(false);
                }else{
                    confirmButton.setEnabled(true);
                }
            }
        });
        
        return dialog; 
    }

    private void initViews(View view) {
        if (view == null) {
            return;
        }
        
        CheckBox checkBoxSubsection = (CheckBox) view.findViewById(R.id.checkBoxSubsection);        
        // The listener is attached before setChecked below, so a change made there reaches
        // subsectionChecked through onCheckedChanged.
        if(checkBoxSubsection != null)
            checkBoxSubsection.setOnCheckedChangeListener(this);
        
        startMileageEdit = (EditText) view.findViewById(R.id.textViewControlCollectValue_1);
        mileageGapEdit = (EditText) view.findViewById(R.id.textViewControlCollectValue_2);
        
        double dStartMile = getArguments().getDouble("StartMileage");
        double dSpace = getArguments().getDouble("MileageInterval");
        boolean useSmallStake = getArguments().getBoolean("Dispart");
        
        String strOutStartMileage = "";
        String strOutSpace = "";
        // Values within 0.001 of zero show as an empty edit, which keeps confirm disabled. Other
        // values use two decimals, so 1234.5 becomes "1234.50". Locale.ENGLISH keeps the '.'
        // separator that Double.valueOf accepts in parseValue.
        if(Math.abs(dStartMile) <= 0.001){
            strOutStartMileage = "";
        }else{
            strOutStartMileage = String.format(Locale.ENGLISH, "%.2f", dStartMile);
        }
        
        if(Math.abs(dSpace) <= 0.001){
            strOutSpace = "";
        }else{
            strOutSpace = String.format(Locale.ENGLISH, "%.2f", dSpace);
        }
        startMileageEdit.setText(strOutStartMileage);
        mileageGapEdit.setText(strOutSpace);
        
        // Puts the cursor after the start mileage text.
        startMileageEdit.setSelection(startMileageEdit.getText().length());
        
        checkBoxSubsection.setChecked(useSmallStake);

        // The watchers are attached after the prefills, so the initial setText calls do not run
        // them.
        startMileageEdit.addTextChangedListener(textWatcher);
        mileageGapEdit.addTextChangedListener(textWatcher);
    }
    
    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("InputStartMileage", startMileageEdit.getText().toString());
		outState.putString("InputMileageGap", mileageGapEdit.getText().toString());
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the subsection check box changes the flag; other buttons are ignored.
        if(buttonView.getId() == R.id.checkBoxSubsection)
        {
        	if(isChecked)
        	{
        		subsectionChecked = true;
        	}
        	else
        	{
        		subsectionChecked = false;
        	}
        }
	}
}
