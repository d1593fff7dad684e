/*
 * Shows a dialog where the user picks a type from a radio group and names a new file, then reports
 * both through StakeoutSelectListener on the host activity. initViews tags the point, line and
 * curve buttons with 1, 2 and 3 and hides the curve choice when StakeoutManager.curveEnabled is
 * false. It also gives the file name edit a default hint made from a localized prefix and the
 * current date. On confirm, the typed name (or the hint, when nothing was typed) is sent with the
 * checked button's tag. The checked id and the typed name survive recreation through
 * onSaveInstanceState.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomAlertDialog2.CustomAlertDialogBuilder;
import com.garnovex.stakeout.StakeoutManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StakeoutTypeDialog extends DialogFragment {
	
    public interface StakeoutSelectListener {
        public void onStakeoutSelected(int templateType, int stakeoutType, String strFileName);
    }
	
    /**
     * The title and template id go into the argument bundle and are read back in onCreateDialog.
     */
    public static StakeoutTypeDialog newInstance(String title, int templateType) {
    	StakeoutTypeDialog dialog = new StakeoutTypeDialog();
    	
        Bundle bundle = new Bundle();
        bundle.putString("SelectTemplateTitle", title);
        bundle.putInt("MultipleTemplateIdentifier", templateType);

        dialog.setArguments(bundle);
        return dialog;
    }
    
    private StakeoutSelectListener listener;
    /**
     * Stays -1 until onCreateDialog reads the argument, and is echoed back to the listener.
     */
    private int templateId = -1;  
    
    private RadioGroup typeGroup = null;
    private TextView fileNameEdit = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host activity that does not implement StakeoutSelectListener makes the dialog dismiss
        // itself, leaving listener null.
        try {
            listener = (StakeoutSelectListener) activity;
        } catch (ClassCastException e) {
            dismiss();
        }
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
                    	
                    	// An empty edit falls back to the date-based hint. If even the hint is
                    	// empty, the method returns without a callback.
                    	String strNewFileName = fileNameEdit.getText().toString();
                    	if(strNewFileName.isEmpty())
                    	{
                    		strNewFileName = fileNameEdit.getHint().toString();
                    		if(strNewFileName.isEmpty()){
                    			return;
                    		}
                    	}

                        if(listener != null){
                            // The type passed on is the Integer tag of the checked radio button:
                            // 1, 2 or 3 as set in initViews.
                            listener.onStakeoutSelected(templateId, 
                                    (Integer)typeGroup.findViewById(typeGroup.getCheckedRadioButtonId()).getTag(),
                                    strNewFileName);
                        }
                    }
                })
                .setNegativeButton(R.string.global_cancel, null);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.layout_setting_stakeout_new_select, null);
        
        initViews(view);

        if(savedInstanceState != null){
        	// getInt gives 0 when the key is missing, so 0 means there is no saved selection to
        	// restore.
        	int nTypeSelectId = savedInstanceState.getInt("TypeSelectCheckId");
        	if(nTypeSelectId != 0){
        		typeGroup.check(nTypeSelectId);
        	}
        	
        	String strInputFileName = savedInstanceState.getString("InputFileName");
        	if (strInputFileName != null) {
        		fileNameEdit.setText(strInputFileName);
        	}
        }
        
        dialogBuilder.setView(view);

        return dialogBuilder.create(); 
    }

    private void initViews(View view) {
        if (view == null) {
            return;
        }
        
        typeGroup = (RadioGroup)view.findViewById(R.id.radioGroupStakeoutType);
        
        RadioButton pointRadioButton = (RadioButton)view.findViewById(R.id.radioStakeoutPoint);
        RadioButton lineRadioButton = (RadioButton)view.findViewById(R.id.radioStakeoutLine);
        RadioButton curveRadioButton = (RadioButton)view.findViewById(R.id.radioStakeoutCurve);
        
        // These tags, not the view ids, are the type values handed to the listener.
        pointRadioButton.setTag(1);
        lineRadioButton.setTag(2);
        curveRadioButton.setTag(3);
        
        // The curve option is shown only while the static flag StakeoutManager.curveEnabled is
        // true.
        if(!StakeoutManager.curveEnabled)
        {
        	curveRadioButton.setVisibility(View.GONE);
        }
        else
        {
        	curveRadioButton.setVisibility(View.VISIBLE);
        }
        
        fileNameEdit = (TextView) view.findViewById(R.id.editTextStakeoutNewFileName);
        if(fileNameEdit != null)
        {
        	long nowTime = System.currentTimeMillis();
        	Date date = new Date(nowTime);  
        	// The hint is the localized ExportDefaultName string, an underscore and the current
        	// date as eight digits (year, month, day) in the device's default time zone.
        	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");  
        	String strFileName = dateFormat.format(date);
        	String strDefaultFileName = getString(R.string.ExportDefaultName) + "_" + strFileName;
        	fileNameEdit.setHint(strDefaultFileName);  
        	fileNameEdit.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Each change is passed through sanitizeIdentifierToBytes with a limit of 50,
					// and the edit is replaced with the result when they differ. That setText
					// fires this watcher again, which stops once the text equals its sanitized
					// form.
					String strNewText = s.toString();
					String strAsciiText = ControlDataSourceGlobalUtil.sanitizeIdentifierToBytes(strNewText, 50);
					if(strAsciiText.compareTo(strNewText) != 0)
					{
						fileNameEdit.setText(strAsciiText);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});        			
        	
        }
        
    }
    
    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the checked radio id and the typed name under the keys that onCreateDialog reads
		// back.
		outState.putInt("TypeSelectCheckId", typeGroup.getCheckedRadioButtonId());
		outState.putString("InputFileName", fileNameEdit.getText().toString());
	}

}
