/*
 * Shows a single-choice list dialog whose pen icon switches it, one way, to a text field for
 * typing a custom value, and reports either a picked index or the typed text to the host activity.
 * newInstance stores the title, list, default index, caller id and an input type in the arguments,
 * and onCreateDialog builds a custom alert dialog with the list plus the edit field as its custom
 * view. The show listener hides the edit field and the first button-panel child at first. The pen
 * handler reveals them, hides the list and the pen, and re-finds the edit field for the positive
 * button to read.
 */
package com.garnovex.customwidget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garnovex.southgnssserver.R;

import java.util.ArrayList;

public class SelectTemplateWithInputDialog extends DialogFragment {
	
	/**
	 * Set in onAttach; if the cast fails the dialog is dismissed there instead.
	 */
	private onCustomDialogWithInputSelectedListener mOnListener = null;
	private TextView mInputTextView;
	private ArrayList<String> mItemInfoLinkedList;
	/**
	 * Passed back with every callback so the activity can tell which dialog answered.
	 */
	private int mUniqueIdentifier = -1;

	private View mPenView;
	private Button mButtonPositive,mButtonNegative;
	
	public interface onCustomDialogWithInputSelectedListener {
		public abstract void onCustomDialogWithEditInputListener(int nUniqueId, String strInputText);
		public abstract void onCustomDialogWithEditSingleSelectedListener(int nUniqueId, int nSelectedItem,ArrayList<String> strInfoList);
	}
	
    public static SelectTemplateWithInputDialog newInstance(String title, ArrayList<String> data, int def, int id, int type) {
    	SelectTemplateWithInputDialog frag = new SelectTemplateWithInputDialog();
        Bundle args = new Bundle();
        
        args.putString("SelectTemplateTitle", title);
        // Stores the caller's list itself, not a copy.
        args.putSerializable("SelectTemplateListData", data);
        args.putInt("SelectTemplateDefault", def);
        args.putInt("SelectTemplateIdentifier", id);
        args.putInt("SelectTemplateInputType", type);
        frag.setArguments(args);

        return frag;
    }
   
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {        
        String strTitle = getArguments().getString("SelectTemplateTitle");  
        // Must be non-null: the next statement converts it to an array without a check.
        mItemInfoLinkedList = (ArrayList<String>)getArguments().getSerializable("SelectTemplateListData");
        int def = getArguments().getInt("SelectTemplateDefault");
        mUniqueIdentifier = getArguments().getInt("SelectTemplateIdentifier");  
        int inputType = getArguments().getInt("SelectTemplateInputType");
        
        CustomAlertDialog2.CustomAlertDialogBuilder builder= new CustomAlertDialog2.CustomAlertDialogBuilder(getActivity())
        .setTitle(strTitle).setSingleChoiceItems(mItemInfoLinkedList.toArray(new CharSequence[mItemInfoLinkedList.size()]),def, new DialogInterface.OnClickListener() {              
        	public void onClick(DialogInterface dialog, int which) {
        		dismiss();
                if(mOnListener != null){
                	mOnListener.onCustomDialogWithEditSingleSelectedListener(mUniqueIdentifier,which,mItemInfoLinkedList);
                }
            }
    }).setNegativeButton(getString(R.string.global_cancel), null).setPositiveButton(getString(R.string.global_sure),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// Empty text, whether from a missing field or nothing typed, returns without a
					// callback.
					String inputText = "";
					
					if(mInputTextView != null)
						inputText = mInputTextView.getText().toString();
					
					if(inputText.isEmpty())
						return;
					
					if(mOnListener != null){
						mOnListener.onCustomDialogWithEditInputListener(mUniqueIdentifier,inputText);					
					}
				}
    	});
        
        View TitleView=getActivity().getLayoutInflater().inflate(R.layout.custom_alert_title_with_edit, null);
        
        if(TitleView !=null){
        mPenView = TitleView.findViewById(R.id.pen);
        if(mPenView !=null){
    		
        	mPenView.setOnClickListener(new View.OnClickListener() {
             	
    			@Override
    			public void onClick(View v) {
    				
    				((CustomAlertDialog2)getDialog()).getController().getListView().setVisibility(View.GONE);
    				((CustomAlertDialog2)getDialog()).getController().getCustomView().setVisibility(View.VISIBLE);
    				
    				// Hiding the pen makes the switch one-way: nothing in this class shows the
    				// list again.
    				mPenView.setVisibility(View.INVISIBLE);

	
    				((CustomAlertDialog2)getDialog()).getController().getButtonPanel().getChildAt(0).setVisibility(View.VISIBLE);		    		
    				
    		    	setupUIForInput(((CustomAlertDialog2)getDialog()).getController().getCustomView());
    				
    			}
    		});
        }
        
        TextView title = (TextView)TitleView.findViewById(com.zallerel.ui.R.id.alertTitle);
        if(title != null)
        {
        	title.setText(strTitle);
        }
        
        }
        
        builder.setCustomTitle(TitleView);        
        
        View backgroundView = getActivity().getLayoutInflater().inflate(R.layout.custom_select_dialog_edit, null);
        
        if(backgroundView != null)
        {
            mInputTextView = (TextView)backgroundView.findViewById(R.id.editTextSelectTemplate);            
            if(mInputTextView != null)
            {
            	// -1 leaves the field's input type as declared in its layout; any other value is
            	// passed straight to setInputType.
            	if(inputType != -1)
            	mInputTextView.setInputType(inputType);
            }
        }
        
        builder.setView(backgroundView);
        
        CustomAlertDialog2 alertDialog = builder.create();
        
        alertDialog.setOnDialogShowListener(new CustomAlertDialog2.OnDialogShowListener(){

			@Override
			public void onDialogShow(Dialog dialog) {
				// The buttons exist only once the dialog is shown, so they are captured here; the
				// edit field and the button panel's first child are then hidden so the dialog
				// opens in list mode.
				mButtonPositive = ((CustomAlertDialog2)dialog).getController().getButton(DialogInterface.BUTTON_POSITIVE);
				mButtonNegative = ((CustomAlertDialog2)dialog).getController().getButton(DialogInterface.BUTTON_NEGATIVE);
				((CustomAlertDialog2)getDialog()).getController().getCustomView().setVisibility(View.GONE);

				((CustomAlertDialog2)dialog).getController().getButtonPanel().getChildAt(0).setVisibility(View.GONE);		    		

			}
        	
        });
        
        return alertDialog;
    }
    
    /**
     * Looks the edit field up again inside the dialog's custom view, so mInputTextView points at
     * the field actually shown; returns early if either the view or the field is missing.
     */
    private  void setupUIForInput(View view) {
    	
    	if(view == null)
    		return;
    	
    	mInputTextView = (TextView)view.findViewById(R.id.editTextSelectTemplate);
    	if(mInputTextView == null)
    		return;
    	
    	// The watcher keeps the latest text in mText, and afterTextChanged returns early while
    	// mButtonPositive is null.
    	mInputTextView.addTextChangedListener(new TextWatcher() {
    		private String mText = new String();
    		@Override
    		public void onTextChanged(CharSequence s, int start, int before, int count) {
    			mText = s.toString();
    		}
    		
    		@Override
    		public void beforeTextChanged(CharSequence s, int start, int count,
    				int after) {
    			
    		}
    		
    		@Override
    		public void afterTextChanged(Editable s) {
    			if(mButtonPositive == null)
    				return;

    		}
    	});
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // When the activity does not implement the listener, the cast fails, mOnListener stays
        // null and the dialog is dismissed.
        try{

            mOnListener = (onCustomDialogWithInputSelectedListener) activity;
        } catch(ClassCastException e) {

            dismiss();
        }
    }      
}
