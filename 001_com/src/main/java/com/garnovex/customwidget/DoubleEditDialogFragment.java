/*
 * Shows a dialog with two text fields, fills them from the arguments given to newInstance, and
 * sends both texts with the caller's identifier to the hosting activity when confirm is pressed.
 * onAttach takes the activity as the listener. onCreateDialog fills the fields from the arguments
 * and then from saved state, and installs a show listener that captures the confirm button.
 * inputWatcher then keeps confirm enabled only while the first field has text, and
 * onSaveInstanceState stores both texts under Input1 and Input2.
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

import com.garnovex.basicsouthgnssactivity.R;

public class DoubleEditDialogFragment extends DialogFragment {

	/**
	 * Implemented by the host activity; gets the identifier passed to newInstance and the current
	 * text of both fields.
	 */
	public interface OnDoubleInputListener {
		public void onInputConfirmed(int identifier, String editTextData1, String editTextData2);
	}
	
	protected EditText inputField1;
	protected EditText inputField2;	
	protected OnDoubleInputListener listener;
	protected int templateIdentifier = -1;
	protected int selectedPosition = -1;

	/**
	 * Null until the dialog is shown, because buttons exist only then; set in the show listener.
	 */
	protected Button confirmButton;
	
	
	/**
	 * Stores all inputs in the fragment arguments so they survive re-creation; onCreateDialog and
	 * initInputs read them back under the same keys.
	 */
	public static DoubleEditDialogFragment newInstance(String title, int identifier, String editItemData1, String editItemData2)
	{
		DoubleEditDialogFragment fragment = new DoubleEditDialogFragment();
        Bundle args = new Bundle();
        args.putString("SelectTemplateTitle", title);
        args.putInt("MultipleTemplateIdentifier", identifier);
        args.putString("EditItemData1", editItemData1);
        args.putString("EditItemData2", editItemData2);
        fragment.setArguments(args);
        return fragment;
	}

	
	// Enables the confirm button only while the first input field has text
	protected TextWatcher inputWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable editable) {
			String s = inputField1.getText().toString();
			if(s.length()>0)
			{
				// Text restored in onCreateDialog runs this watcher before the dialog is shown, so
				// the button is still null and the method returns; onDialogShow applies the state
				// instead.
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
		
	private void initInputs(View layout)
	{
		if(layout == null)
		{
			return;
		}
		
		inputField1 = (EditText) layout.findViewById(R.id.editTextInput_1);
		inputField2 = (EditText) layout.findViewById(R.id.editTextInput_2);
		if(getArguments().getString("EditItemData1") != "")
		{
			inputField1.setText(getArguments().getString("EditItemData1"));
			inputField1.setSelection(getArguments().getString("EditItemData1").length());
		}
		if(getArguments().getString("EditItemData2") != "")
		{
			inputField2.setText(getArguments().getString("EditItemData2"));
		}
		// Attached after the prefill, so the initial text does not run the watcher; the
		// saved-state restore later does.
		inputField1.addTextChangedListener(inputWatcher);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (OnDoubleInputListener)activity;
		}
		catch(ClassCastException e) {
			// If the activity does not implement the interface, listener stays null and the
			// positive handler skips the callback.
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
						String input1 = inputField1.getText().toString();
						String input2 = inputField2.getText().toString();
	                	if(listener!=null) {
	                		listener.onInputConfirmed(templateIdentifier, input1, input2);
	                	}
	                }
	            })
	            .setNegativeButton(R.string.global_cancel, null);
		
		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
		View layout = layoutInflater.inflate(R.layout.custom_select_dialog_edit_two, null);
		// Runs before the saved-state restore, so after re-creation the restored text replaces the
		// argument text.
		initInputs(layout);
		
		if(savedInstanceState!=null)
		{
			String input1 = savedInstanceState.getString("Input1");
			if(input1 != null) {
				inputField1.setText(input1);
			}
			
			String input2 = savedInstanceState.getString("Input2");
			if(input2 != null) {
				inputField2.setText(input2);
			}			
		}
		builder.setView(layout);

		CustomAlertDialog2 dialog = builder.create();
    	dialog.setOnDialogShowListener(new CustomAlertDialog2.OnDialogShowListener() {
			@Override
			public void onDialogShow(Dialog dialog) {
				// Sets the initial enabled state from the first field: empty text disables
				// confirm, any text enables it.
				confirmButton = ((CustomAlertDialog2)dialog).getController().getButton(Dialog.BUTTON_POSITIVE);
				String input1 = inputField1.getText().toString();
				if(input1.length()>0) {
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
		// onCreateDialog reads these keys on re-creation and sets them only when they are
		// non-null.
		outState.putString("Input1", inputField1.getText().toString());
		outState.putString("Input2", inputField2.getText().toString());
	}
}
