/*
 * Shows a dialog with one filtered text field, filled from the item name given to newInstance, and
 * passes its text with the caller's identifier to the hosting activity on confirm. The activity
 * becomes the listener in onAttach. onCreateDialog builds the field, then overlays saved text
 * under InputName, and fetches the confirm button once the dialog is shown. inputWatcher keeps
 * confirm enabled only while the field is non-empty.
 */
package com.garnovex.customwidget;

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
import android.widget.EditText;

import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basicsouthgnssactivity.R;

public class SingleEditDialogFragment extends DialogFragment {

	/**
	 * Implemented by the host activity; receives the identifier from newInstance and the field's
	 * current text.
	 */
	public interface OnSingleInputListener {
		public void onInputConfirmed(int identifier, String editTextData);
	}
	
	protected EditText inputField;
	protected OnSingleInputListener listener;
	protected int templateIdentifier = -1;
	protected int selectedPosition = -1;

	/**
	 * Stays null until onDialogShow runs, so inputWatcher checks for null before using it.
	 */
	protected Button confirmButton;
	
	
	/**
	 * Arguments are read in onCreateDialog and initInput under these same keys.
	 */
	public static SingleEditDialogFragment newInstance(String title, int identifier, String itemName)
	{
		SingleEditDialogFragment fragment = new SingleEditDialogFragment();
        Bundle args = new Bundle();
        args.putString("SelectTemplateTitle", title);
        args.putInt("MultipleTemplateIdentifier", identifier);
        args.putString("EditItemName", itemName);
        fragment.setArguments(args);
        return fragment;
	}

	
	// Enables the confirm button only while the input field has text
	protected TextWatcher inputWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable editable) {
			String s = inputField.getText().toString();
			if(s.length()>0)
			{
				// A setText on the field before the dialog is shown, such as the saved-state
				// restore, reaches here with no button and returns.
				if(confirmButton==null)
				{
					return;
				}
				confirmButton.setEnabled(true);
			}
			else
			{
				if(confirmButton==null)
				{
					return;
				}
				confirmButton.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence text, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence text, int start, int before,
				int count) {
		}
	};
		
	private void initInput(View layout)
	{
		if(layout == null)
		{
			return;
		}
		
		inputField = (EditText) layout.findViewById(R.id.editTextSelectTemplate);

		// Applied before any text is set; its rules live in ControlDataSourceGlobalUtil.
		ControlDataSourceGlobalUtil.bindInputFilter(inputField, 1);

		String itemName = getArguments().getString(
				"EditItemName");
		inputField.setText(inputField.getText().toString() == "" ? "" : itemName);
		// Puts the cursor after the last character of whatever text was set.
		inputField.setSelection(inputField.getText().length());
		inputField.addTextChangedListener(inputWatcher);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (OnSingleInputListener)activity;
		}
		catch(ClassCastException e) {
			// If the activity lacks the interface, listener stays null and confirm sends nothing.
			this.dismiss();
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String title = getArguments().getString("SelectTemplateTitle");
        templateIdentifier = getArguments().getInt("MultipleTemplateIdentifier");

		CustomAlertDialog2.CustomAlertDialogBuilder builder = new CustomAlertDialog2.CustomAlertDialogBuilder(getActivity())
				.setTitle(title)
				.setPositiveButton(R.string.global_sure, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
						String input = inputField.getText().toString();
	                	if(listener!=null) {
	                		listener.onInputConfirmed(templateIdentifier, input);
	                	}
	                }
	            })
	            .setNegativeButton(R.string.global_cancel, null);
		
		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
		View layout = layoutInflater.inflate(R.layout.custom_select_dialog_edit, null);
		// Runs before the restore below, so saved text wins over the argument value.
		initInput(layout);
		
		if(savedInstanceState!=null)
		{
			String text = savedInstanceState.getString("InputName");
			if(text != null) {
				inputField.setText(text);
			}
		}
		builder.setView(layout);

		CustomAlertDialog2 dialog = builder.create();
    	dialog.setOnDialogShowListener(new CustomAlertDialog2.OnDialogShowListener() {
			@Override
			public void onDialogShow(Dialog dialog) {
				// Enables confirm only if the field holds text when the dialog first appears.
				confirmButton = ((CustomAlertDialog2)dialog).getController().getButton(Dialog.BUTTON_POSITIVE);
				String input = inputField.getText().toString();
				if(input.length()>0) {
					confirmButton.setEnabled(true);
				}
				else {
					confirmButton.setEnabled(false);
				}
			}
		});
		return dialog;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored in onCreateDialog when the fragment is re-created.
		outState.putString("InputName", inputField.getText().toString());
	}
}
