/*
 * Shows a titled dialog that lets the user pick one entry from a string list, ask for the list to
 * be refreshed, or switch to typing a value by hand, and reports each outcome to the host activity
 * through the listener interface. newInstance packs the title, list, default index and caller id
 * into the arguments. onCreateDialog unpacks them, puts a refresh entry at position 0, and builds
 * a custom alert dialog whose body holds both a list and an edit field. The pen icon flips
 * mIsUIModeInput and UpdateUIMode shows one of the two, while onSaveInstanceState and onCreate
 * carry the mode and typed text across recreation. No callback fires unless onAttach manages to
 * cast the activity to the listener.
 */
package com.garnovex.customwidget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovex.southgnssserver.R;

import java.util.ArrayList;

public class SelectTemplateWithAcceptPointRefreshDialog extends DialogFragment {
	
	/**
	 * Set only in onAttach; stays null when the activity does not implement the interface, and
	 * every callback site checks for null before calling it.
	 */
	private onCustomDialogWithAcceptPointRefreshListener mOnListener = null;
	
	private ListView mListView;
	private EditText mEditText;
	/**
	 * Holds the caller's entries shifted by one, because onCreateDialog inserts the refresh entry
	 * at index 0; adapter positions index this list directly.
	 */
	private ArrayList<String> mItemInfoLinkedList;
	/**
	 * Default from the arguments, compared with adapter positions, so it counts the refresh row: a
	 * caller list ["A","B"] with default 1 checks the row for "A".
	 */
	private int mSelectIndex = -1;
	private int mUniqueIdentifier = -1;
	private TextView mTitleView;
	private ImageView mRefreshView;
	private ImageView mPenView;	
	/**
	 * True while the edit field is shown instead of the list; toggled by the pen icon and saved
	 * across recreation.
	 */
	private boolean mIsUIModeInput = false;
	private String mLastEditInputDataString;
	private Animation animation;
	
	private SelectorItemAdapter mAdapter;
	
	/**
	 * Implemented by the host activity. The select callback receives the adapter position and the
	 * full list including the refresh entry, so position 1 is the caller's first item.
	 */
	public interface onCustomDialogWithAcceptPointRefreshListener {
		public abstract void onCustomDIalogWithAcceptPointEditInputListener(int nUniqueId, String strInputText);
		public abstract void onCustomDialogWithAcceptPointSelectListener(int nUniqueId, int nSelectedItem, ArrayList<String> strInfoList);
		public abstract void onCustomDialogWithAcceptPointRefreshPleaseListener();
	}
	
    /**
     * Clones the list so later changes the caller makes to its own list do not reach the stored
     * arguments.
     */
    public static SelectTemplateWithAcceptPointRefreshDialog newInstance(String title, ArrayList<String> data, int def, int id) {
    	SelectTemplateWithAcceptPointRefreshDialog frag = new SelectTemplateWithAcceptPointRefreshDialog();
        Bundle args = new Bundle();
        
        args.putString("SelectTemplateTitle", title);
        args.putSerializable("SelectTemplateListData", (ArrayList<String>)data.clone());
        args.putInt("SelectTemplateDefault", def);
        args.putInt("SelectTemplateIdentifier", id);
        frag.setArguments(args);

        return frag;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores what onSaveInstanceState stored; onCreateDialog runs after this and uses both
        // fields when building the views.
        if(savedInstanceState != null)
        {
        	mIsUIModeInput = savedInstanceState.getBoolean("CurrentUIMode");
        	mLastEditInputDataString = savedInstanceState.getString("PreEditInputData");        	
        }
    }
    
    @Override   
    public void onSaveInstanceState(Bundle outState)
    {
   		super.onSaveInstanceState(outState);
   		outState.putBoolean("CurrentUIMode",mIsUIModeInput);
   		// Reads mEditText, which onCreateDialog creates, so this relies on the dialog having been
   		// built first.
   		outState.putString("PreEditInputData", mEditText.getText().toString());   		
    };
    
    private void UpdateUIMode(boolean isInputMode)
    {
    	if((mListView == null) || (mEditText == null))
    		return;
    	
    	// Only one of the list and edit field is visible at a time, and the first child of the
    	// button panel is shown only alongside the edit field.
    	if(isInputMode)
    	{
    		mListView.setVisibility(View.GONE);
    		mEditText.setVisibility(View.VISIBLE);
    		// During onCreateDialog there is no dialog yet, so this button is skipped there. The
    		// onCreateComplete delegate sets it for the current mode instead.
    		if(getDialog() != null)
    			((CustomAlertDialog2)getDialog()).getController().getButtonPanel().getChildAt(0).setVisibility(View.VISIBLE);		    		
    	}
    	else
    	{
    		mListView.setVisibility(View.VISIBLE);
    		mEditText.setVisibility(View.GONE);
    		if(getDialog() != null)
    			((CustomAlertDialog2)getDialog()).getController().getButtonPanel().getChildAt(0).setVisibility(View.GONE);		    		
    	}    	
    }
   
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {  
    	
    	animation=AnimationUtils.loadAnimation(getActivity(), R.anim.loading_animation);
    	
    	Log.e("onCreateDialog", "SelectTemplateWithAcceptPointRefreshDialog");
    	
    	String strTitle = getArguments().getString("SelectTemplateTitle");  
    	ArrayList<String> listData = (ArrayList<String>)getArguments().getSerializable("SelectTemplateListData");
    	
    	// Works on a copy so the insert at index 0 below never touches the list held in the
    	// arguments; otherwise each rebuild would add another refresh entry.
    	if(listData != null)
    		mItemInfoLinkedList = (ArrayList<String>)listData.clone();
    	mSelectIndex = getArguments().getInt("SelectTemplateDefault");
    	mUniqueIdentifier = getArguments().getInt("SelectTemplateIdentifier");
   	
        // With no list passed, the dialog still shows the single refresh row.
        if(mItemInfoLinkedList == null)
        	mItemInfoLinkedList = new ArrayList<String>();
        
        mItemInfoLinkedList.add(0, getActivity().getString(R.string.AcceptPointrefreshPlease));
        
        CustomAlertDialog2.CustomAlertDialogBuilder builder = new CustomAlertDialog2.CustomAlertDialogBuilder(getActivity())
        .setNegativeButton(getString(R.string.global_cancel), null)
        .setPositiveButton(getString(R.string.global_sure),new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(mOnListener != null)
				{
					
					mOnListener.onCustomDIalogWithAcceptPointEditInputListener(mUniqueIdentifier,mEditText.getText().toString());	
				}
			}
    	});
        
        View TitleView=getActivity().getLayoutInflater().inflate(R.layout.custom_alert_title_with_refresh, null);
        if(TitleView !=null){
        	
        
        mPenView = (ImageView)TitleView.findViewById(R.id.pen);
        
        if(mPenView !=null){
    		
        	mPenView.setOnClickListener(new View.OnClickListener() {
             	
    			@Override
    			public void onClick(View v) {
    				mIsUIModeInput = !mIsUIModeInput;
    				UpdateUIMode(mIsUIModeInput);
    			}
    		});
        }
        
        mTitleView = (TextView)TitleView.findViewById(com.zallerel.ui.R.id.alertTitle);
        if(mTitleView != null)
        {
        	mTitleView.setText(strTitle);
        }
        
        
        
        }
        builder.setCustomTitle(TitleView);        
        View backgroundView = getActivity().getLayoutInflater().inflate(R.layout.layout_setting_net_config_accept_point, null);
        
        mAdapter = new SelectorItemAdapter(getActivity());
        mListView = (ListView)backgroundView.findViewById(R.id.listViewAcceptPoint);
        mListView.setAdapter(mAdapter);
        mEditText = (EditText)backgroundView.findViewById(R.id.editTextSelectTemplate);
        if((mEditText != null) && (mLastEditInputDataString != null))
        	mEditText.setText(mLastEditInputDataString);

        // Applies the restored mode to the list and edit field; the button-panel part is left to
        // the show listener below.
        UpdateUIMode(mIsUIModeInput);
        
        builder.setView(backgroundView);
        
        CustomAlertDialog2 alertDialog = builder.create();
        // Runs once the dialog is shown, the first point where the button panel exists, and
        // applies the current mode to that panel's first child.
        alertDialog.setOnDialogShowListener(new CustomAlertDialog2.OnDialogShowListener(){

			@Override
			public void onDialogShow(Dialog dialog) {
				((CustomAlertDialog2)dialog).getController().getButtonPanel().getChildAt(0).setVisibility(mIsUIModeInput ? View.VISIBLE : View.GONE);	
			}
        	
        });
        
             
        return alertDialog;
    }

     
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A ClassCastException is caught and ignored, leaving mOnListener null; the dialog still
        // opens but reports nothing.
        try{

            mOnListener = (onCustomDialogWithAcceptPointRefreshListener) activity;            
        } catch(ClassCastException e) {

        }
    }    
    
    /**
     * Serves rows from mItemInfoLinkedList and turns a row tap or a checkbox check into a listener
     * call followed by dismissing the dialog.
     */
    private class SelectorItemAdapter extends BaseAdapter implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

        private Context mContext = null;
        private LayoutInflater mLayoutInflater = null;
        
    	public SelectorItemAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

		@Override
		public int getCount() {
			return mItemInfoLinkedList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call rather than reusing convertView; the position is
			// stored as the tag so the click handlers can recover it.
			View listviewItem = mLayoutInflater.inflate(R.layout.layout_setting_net_config_accept_point_item, null);
			listviewItem.setTag(Integer.valueOf(position));
			listviewItem.setOnClickListener(this);
			TextView titleView = (TextView)listviewItem.findViewById(R.id.textViewMainTitle);
			if(titleView != null)
				titleView.setText(mItemInfoLinkedList.get(position));
			CheckBox checkBox = (CheckBox)listviewItem.findViewById(R.id.checkBoxSelected);
			if(checkBox != null)
			{
				checkBox.setTag(Integer.valueOf(position));
				// The checked state is set before the listener is attached, so marking the default
				// row does not fire onCheckedChanged and close the dialog.
				checkBox.setChecked(mSelectIndex == position);
				checkBox.setOnCheckedChangeListener(this);
				// Row 0 is the refresh entry and gets no checkbox, so only a tap on the row can
				// trigger it.
				if (position == 0)
				{
					checkBox.setVisibility(View.GONE);
				}
			}
			return listviewItem;
		}

		@Override
		public void onClick(View currentView) {
			// Position 0 asks the activity to refresh, any other position reports a selection; the
			// dialog closes in both cases, even with no listener.
			int currentPosition = (Integer)currentView.getTag();
			if (currentPosition == 0)
			{
				if(mOnListener != null){

					mOnListener.onCustomDialogWithAcceptPointRefreshPleaseListener();					
				}
			}		
			else if(mOnListener != null){
				mOnListener.onCustomDialogWithAcceptPointSelectListener(mUniqueIdentifier,currentPosition,mItemInfoLinkedList);					
			}
			((CustomAlertDialog2)getDialog()).dismiss();
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Only a change to checked triggers a callback, so unchecking does nothing; the
			// branches then match onClick.
			if(isChecked){
				int currentPosition = (Integer)buttonView.getTag();
				if (currentPosition == 0)
				{
					if(mOnListener != null){

						mOnListener.onCustomDialogWithAcceptPointRefreshPleaseListener();					
					}
				}		
				else if(mOnListener != null){
					mOnListener.onCustomDialogWithAcceptPointSelectListener(mUniqueIdentifier,currentPosition,mItemInfoLinkedList);					
				}
				((CustomAlertDialog2)getDialog()).dismiss();
	
			}
		
		}
    }
}
