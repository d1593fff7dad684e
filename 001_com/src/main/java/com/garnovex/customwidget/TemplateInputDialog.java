/*
 * Asks for one line of text and, on confirmation, passes it with the caller's identifier to the
 * host activity's OnInputConfirmedListener. onCreateDialog inflates the edit layout, and
 * initInputView applies the hint, preset text and input type and watches the text. A show listener
 * then grabs the positive button once it exists. From then on the button is enabled only while the
 * field is non-empty, and tapping it dismisses the dialog and calls submitInput, which reads the
 * field's text.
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
import android.widget.TextView;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomAlertDialog2.CustomAlertDialogBuilder;

public class TemplateInputDialog extends DialogFragment {
	
	private int identifier = -1;
	private OnInputConfirmedListener listener;

    /**
     * Kept as fields because the watcher, the show listener and the click handler all run later
     * and share them; positiveButton stays null until the dialog is shown.
     */
    private TextView inputView;
    private Button positiveButton;

    /**
     * An input_type of -1 keeps the layout's own input type; a null hint leaves the field without
     * one.
     */
    public static TemplateInputDialog newInstance(String title, int identifier_id, int input_type, String hint) {
		TemplateInputDialog f = new TemplateInputDialog();
		
		Bundle args = new Bundle();
		args.putString("SelectTemplateTitle", title); 
		args.putInt("MultipleTemplateIdentifier", identifier_id);
		args.putInt("SelectTemplateInputType", input_type);
		args.putString("SelectTemplateInputTip", hint);

		f.setArguments(args);

		return f;
	}
	
    /**
     * The same dialog with its field already holding value (the receiver manager's screens).
     */
    public static TemplateInputDialog newInstance(String title, String value, int identifier_id, int input_type) {
        // Reuses the other factory with no hint and adds the preset text to the same Bundle before
        // the fragment is shown.
        TemplateInputDialog f = newInstance(title, identifier_id, input_type, null);
        f.getArguments().putString("SelectTemplateInputText", value);
        return f;
    }

   /**
    * 向使用该 Dialog 的 Activity 提供回调接口.
    */
	public interface OnInputConfirmedListener {
	  void onInputConfirmed(int identifier, String value);
	}

    /**
     * Reads the field when the button is clicked; if there is no field or no listener, nothing is
     * reported.
     */
    private void submitInput() {
        final TextView textView = this.inputView;
        if (textView == null) {
            return;
        }

        String value = textView.getText().toString();
        if (listener != null)
            this.listener.onInputConfirmed(identifier, value);

    }

    private void initInputView(final View contentView, int type) {
        if (contentView == null)
            return;

        TextView textView = (TextView) contentView.findViewById(R.id.editTextSelectTemplate);
        this.inputView = textView;
        if (textView == null)
            return;

        String hint = getArguments().getString("SelectTemplateInputTip");
        if (hint != null)
            textView.setHint(hint);
        String value = getArguments().getString("SelectTemplateInputText");
        if (value != null)
            textView.setText(value);

        // Any other value goes straight to setInputType, so callers pass the platform's InputType
        // flags.
        if (type != -1) {
            textView.setInputType(type);
        }
        textView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence value, int start,
                                      int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence value, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Before the dialog is shown positiveButton is null and the watcher returns early;
                // the show listener sets the first enabled state instead.
                if (inputView.getText().toString().length() > 0){
                    if (positiveButton == null)
                        return;
                    positiveButton.setEnabled(true);
                }
                else{
                    if (positiveButton == null)
                        return;
                    positiveButton.setEnabled(false);
                }
            }
        });
    }

    /**
     * Fragment 关联到 Activity 时获取回调接口.
     */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// 实例化 OnInputConfirmedListener
			listener = (OnInputConfirmedListener)activity;

		} catch (ClassCastException e) {
			// 实例化失败
			dismiss();
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		String title = getArguments().getString("SelectTemplateTitle");
		this.identifier = getArguments().getInt("MultipleTemplateIdentifier");
        int type = getArguments().getInt("SelectTemplateInputType");



		// Cancel has no click listener, so closing that way reports nothing.
		CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(
				getActivity()).setTitle(title).setNegativeButton(getString(R.string.global_cancel),
				null).setPositiveButton(getString(R.string.global_sure),
				new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();

                        // dismiss runs first, but inputView still refers to the field, so its text
                        // is read after the dialog has closed.
                        submitInput();

                    }
                });


		LayoutInflater inflater =  getActivity().getLayoutInflater();
		View contentView = inflater.inflate(R.layout.custom_select_dialog_edit, null);

        initInputView(contentView, type);
		builder.setView(contentView);

        // The positive button can only be fetched once the dialog is shown.
        CustomAlertDialog2 dialog = builder.create();
        dialog.setOnDialogShowListener(new CustomAlertDialog2.OnDialogShowListener() {

            @Override
            public void onDialogShow(Dialog dialog) {
                // Example: created with the value "abc", the button starts enabled; with no preset
                // text it starts disabled until something is typed.
                positiveButton = ((CustomAlertDialog2) dialog).getController().getButton(DialogInterface.BUTTON_POSITIVE);
                if (positiveButton != null && inputView != null)
                    positiveButton.setEnabled(inputView.getText().length() > 0);
            }
        });

		return dialog;
	}
}
