/*
 * Presents three prefilled text fields in a confirm/cancel dialog and passes their contents, with
 * an identifier, to the host activity through CollectParamListener. The factory stores the title,
 * identifier, three starting strings and three input types in the arguments. onCreateDialog reads
 * them, inflates the layout and calls setupViews, which binds and fills the fields; with saved
 * state present it calls setupViews again so the saved texts win. onAttach keeps a weak reference
 * to the host; the confirm button dismisses the dialog and then calls notifyListener, which reads
 * all three fields.
 */
package com.garnovex.setting;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomAlertDialog2;

import java.lang.ref.WeakReference;

public class CollectParamDialog extends DialogFragment {


    public interface CollectParamListener {
        /**
         * The three strings arrive in field order, first to third, unparsed; identifier is
         * whatever newInstance was given.
         */
        void onParamsConfirmed(int identifier, String first, String second, String third);
    }

    /**
     * Weak so the dialog never extends the host activity's lifetime; a cleared reference silently
     * skips the callback.
     */
    private WeakReference<CollectParamListener> listenerRef;

    /**
     * Starts at -1 and is replaced from the arguments when the dialog is created.
     */
    private int identifier = -1;

    private EditText firstEdit;
    private EditText secondEdit;
    private EditText thirdEdit;

    /**
     * Any input type below zero means the matching field keeps the type set in the layout.
     */
    public static CollectParamDialog newInstance(String title, String first, String second,
                                           String third, int identifier,
                                                 int inputType0, int inputType1, int inputType2) {
        final CollectParamDialog frag = new CollectParamDialog();
        Bundle args = new Bundle();
        args.putString("SelectTemplateTitle", title);
        args.putInt("SelectTemplateIdentifier", identifier);
        args.putString("SelectTemplateCollectM", first);
        args.putString("SelectTemplateCollectN", second);
        args.putString("SelectTemplateCollectL", third);
        args.putInt("SelectTemplateCollectMInputType", inputType0);
        args.putInt("SelectTemplateCollectNInputType", inputType1);
        args.putInt("SelectTemplateCollectLInputType", inputType2);
        frag.setArguments(args);
        return frag;
    }

    /**
     * All three fields must be bound and the host still alive; if either check fails, the
     * confirmation is dropped without any message.
     */
    private void notifyListener() {
        if (firstEdit == null || secondEdit == null || thirdEdit == null) {
            return;
        }
        CollectParamListener listener = listenerRef.get();
        if (listener == null) {
            return;
        }
        listener.onParamsConfirmed(identifier, firstEdit.getText().toString(),
                secondEdit.getText().toString(), thirdEdit.getText().toString());
    }

    private void setupViews(final View view, String first, String second,
                            String third, int inputType0, int inputType1, int inputType2) {
        if (view == null) {
            return;
        }
        // Views are looked up again on every call, so the second call during restore rebinds the
        // same widgets and overwrites their text.
        firstEdit = (EditText) view.findViewById(R.id.textViewControlCollectValue_0);
        secondEdit = (EditText) view.findViewById(R.id.textViewControlCollectValue_1);
        thirdEdit = (EditText) view.findViewById(R.id.textViewControlCollectValue_2);
        if (firstEdit == null || secondEdit == null || thirdEdit == null) {
            return;
        }

        // Each type is applied only when it is zero or more, independently of the other two
        // fields.
        if (inputType0 >= 0) {
            firstEdit.setInputType(inputType0);
        }
        if (inputType1 >= 0) {
            secondEdit.setInputType(inputType1);
        }
        if (inputType2 >= 0) {
            thirdEdit.setInputType(inputType2);
        }

        firstEdit.setText(first);
        secondEdit.setText(second);
        thirdEdit.setText(third);
        // Focus and the cursor go to the end of the first field so the user can continue its
        // prefilled value.
        firstEdit.setFocusable(true);
        firstEdit.setSelection(firstEdit.getText().length());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without CollectParamListener makes this cast throw; the dialog then dismisses
            // itself.
            listenerRef = new WeakReference<>((CollectParamListener) activity);
        } catch (ClassCastException e) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        identifier = getArguments().getInt("SelectTemplateIdentifier");

        String title = getArguments().getString("SelectTemplateTitle");

        String first = getArguments().getString("SelectTemplateCollectM");
        String second = getArguments().getString("SelectTemplateCollectN");
        String third = getArguments().getString("SelectTemplateCollectL");
        int inputType0 = getArguments().getInt("SelectTemplateCollectMInputType");
        int inputType1 = getArguments().getInt("SelectTemplateCollectNInputType");
        int inputType2 = getArguments().getInt("SelectTemplateCollectLInputType");
        CustomAlertDialog2.CustomAlertDialogBuilder builder = new CustomAlertDialog2.CustomAlertDialogBuilder(getActivity()).setTitle(title)
                .setNegativeButton(getString(R.string.global_cancel), null)
                .setPositiveButton(getString(R.string.global_sure), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int whichButton) {
                        // Dismisses first; the fields stay referenced by the fragment, so their
                        // text is still readable in notifyListener.
                        CollectParamDialog.this.dismiss();
                        notifyListener();
                    }
                });

        View dialogView = getActivity().getLayoutInflater()
                .inflate(R.layout.layout_setting_collect_condition2_control_param, null);

        setupViews(dialogView, first, second, third, inputType0, inputType1, inputType2);

        // Saved texts replace the argument values in all three fields, keeping edits made before
        // the activity was recreated.
        if (savedInstanceState != null) {
            first = savedInstanceState.getString("TempCollectM");
            second = savedInstanceState.getString("TempCollectN");
            third = savedInstanceState.getString("TempCollectL");

            setupViews(dialogView, first, second, third, inputType0, inputType1, inputType2);
        }

        builder.setView(dialogView);

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The keys written here are the ones onCreateDialog reads when savedInstanceState is
        // present.
        outState.putString("TempCollectM", firstEdit.getText().toString());
        outState.putString("TempCollectN", secondEdit.getText().toString());
        outState.putString("TempCollectL", thirdEdit.getText().toString());
    }
}
