/*
 * Shows a dialog with a single-choice list of strings and a title row whose pen button switches it
 * into text entry. newInstance packs the title, list, preselected index, caller identifier and
 * input type into the arguments, and onCreateDialog reads them back. The host activity must
 * implement OnTemplateSelectedListener, or the fragment dismisses itself on attach. Picking a list
 * item dismisses the dialog and reports its index. The positive button reports non-empty typed
 * text, while the edit view and the first button-panel child stay hidden until the pen is pressed.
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
import android.widget.TextView;

import com.garnovex.basicsouthgnssactivity.R;

import java.util.ArrayList;

public class SelectTemplateDialogFragment extends DialogFragment {
    /**
     * Both callbacks echo the identifier passed to newInstance, so one activity can tell several
     * dialogs apart.
     */
    public interface OnTemplateSelectedListener {
        void onItemSelected(int identifier, int index, ArrayList<String> listData);
        void onTextEntered(int identifier, String text);
    }

    /**
     * The host activity, set in onAttach, or null when it doesn't implement the interface.
     */
    private OnTemplateSelectedListener listener;
    /**
     * Pen button in the custom title; pressing it switches to text entry, and it is then hidden.
     */
    private View penButton;
    private Button positiveButton;
    private Button negativeButton;
    private EditText editText;

    /**
     * Read from the arguments in onCreateDialog, so it stays -1 until then.
     */
    private int identifier = -1;
    private ArrayList<String> listData;


    /**
     * Android needs a public no-argument constructor to recreate the fragment, which is why all
     * values travel in the arguments bundle.
     */
    public SelectTemplateDialogFragment(){

    }

    /**
     * inputType -1 keeps the EditText's layout input type; defaultSelectedId is the checked index
     * shown in the list.
     */
    public static SelectTemplateDialogFragment newInstance(String title, ArrayList<String> listData,
                                                           int defaultSelectedId, int identifier, int inputType){
        SelectTemplateDialogFragment frag = new SelectTemplateDialogFragment();

        Bundle args = new Bundle();
        args.putString("SelectTemplateTitle", title);
        args.putSerializable("SelectTemplateListData",listData);
        args.putInt("SelectTemplateDefault", defaultSelectedId);
        args.putInt("SelectTemplateIdentifier", identifier);
        args.putInt("SelectTemplateInputType", inputType);

        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that doesn't implement the interface throws ClassCastException here, and the
            // fragment dismisses itself.
            listener = (OnTemplateSelectedListener)activity;
        }catch (ClassCastException e) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("SelectTemplateTitle");
        listData = (ArrayList<String>)getArguments().getSerializable("SelectTemplateListData");
        int defSelectedId = getArguments().getInt("SelectTemplateDefault");
        identifier = getArguments().getInt("SelectTemplateIdentifier");
        int inputType = getArguments().getInt("SelectTemplateInputType");

        CustomAlertDialog2.CustomAlertDialogBuilder builder = new CustomAlertDialog2.CustomAlertDialogBuilder(getActivity())
                .setTitle(title)
                .setSingleChoiceItems(listData.toArray(new CharSequence[listData.size()]), defSelectedId,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which ) {
                        // Dismisses before the callback, so the listener runs after the dialog is
                        // closed.
                        dismiss();
                        if(null != listener) {
                            listener.onItemSelected(identifier, which, listData);
                        }
                    }
                });
        builder.setNegativeButton(getString(R.string.global_cancel),null);
        builder.setPositiveButton(getString(R.string.global_sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text;
                        // No EditText or empty text sends nothing to the listener.
                        if (null != editText) {
                            text = editText.getText().toString();
                        } else {
                            text = "";
                        }
                        if (text.isEmpty()) {
                            return;
                        }
                        if(null != listener) {
                            listener.onTextEntered(identifier,text);
                        }
                    }
                });

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View titleLayout = inflater.inflate(R.layout.custom_alert_title_with_edit,null);
        if ( null != titleLayout){
            penButton = titleLayout.findViewById(R.id.pen);
            if (null != penButton){
                penButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Enters text mode: hides the list, shows the edit view, hides the pen and
                        // shows the button panel's first child, then rebinds editText from the
                        // shown view.
                        CustomAlertDialog2 dialog = (CustomAlertDialog2)getDialog();
                        dialog.getController().getListView().setVisibility(View.GONE);
                        dialog.getController().getCustomView().setVisibility(View.VISIBLE);
                        penButton.setVisibility(View.INVISIBLE);

                        dialog.getController().getButtonPanel().getChildAt(0).setVisibility(View.VISIBLE);
                        bindEditText(((CustomAlertDialog2)getDialog()).getController().getCustomView());
                    }
                });
            }

            TextView alertTitle = (TextView)titleLayout.findViewById(R.id.alertTitle);
            if ( null != alertTitle) {
                alertTitle.setText(title);
            }
        }
        builder.setCustomTitle(titleLayout);

        View mainLayout = getActivity().getLayoutInflater().inflate(
                R.layout.custom_select_dialog_edit,null);
        if ( null != mainLayout) {
            editText = (EditText) mainLayout.findViewById(R.id.editTextSelectTemplate);
            if (null != editText) {
                // Only an explicit input type is applied, and identifier 200 also gets the
                // extensions hint.
                if (inputType != -1) {
                    editText.setInputType(inputType);

                    if (identifier == 200){
                        editText.setHint(getResources().getString(R.string.SurfacePageInputExtensions));
                    }
                }
            }
        }
        builder.setView(mainLayout);

        CustomAlertDialog2 dialog = builder.create();

        dialog.setOnDialogShowListener(new CustomAlertDialog2.OnDialogShowListener(){
            public void onDialogShow(Dialog shownDialog) {
                CustomAlertDialog2 dialog = (CustomAlertDialog2)shownDialog;
                // Runs on show: the buttons are cached, and the edit view and first button-panel
                // child are hidden so the dialog opens in list mode.
                positiveButton = dialog.getController().getButton(DialogInterface.BUTTON_POSITIVE); // BUTTON1
                negativeButton = dialog.getController().getButton(DialogInterface.BUTTON_NEGATIVE); // BUTTON2

                ((CustomAlertDialog2)getDialog()).getController().getCustomView().setVisibility(View.GONE);
                dialog.getController().getButtonPanel().getChildAt(0).setVisibility(View.GONE);
            }
        });

        return dialog;
    }


    /**
     * Does nothing for a null view. Otherwise it replaces editText with the view's EditText, which
     * is null when the view has none, so the positive button would then report nothing.
     */
    private void bindEditText(View view){
        if ( null == view ) {
            return;
        }

        editText = (EditText)view.findViewById(R.id.editTextSelectTemplate);
        if ( null == editText ) {
            return;
        }

        editText.addTextChangedListener(new TextWatcher() {
            private String lastText = new String();
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (null == positiveButton) {
                    return;
                }
            }
        });
    }
}
