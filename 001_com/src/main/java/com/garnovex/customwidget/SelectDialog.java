/*
 * newInstance stores title, items, preselected index and id in the arguments. onCreateDialog
 * builds the single-choice list from them, and onAttach takes the host activity as the callback
 * only when it implements ListDialogCallback.
 */
package com.garnovex.customwidget;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Single-choice list: tapping an item closes the dialog and hands the dialog's id, the chosen
 * index and the list to the host activity's ListDialogCallback.
 */
public class SelectDialog extends DialogFragment {

    public interface ListDialogCallback {
        void onListItemSelected(int id, int index, ArrayList<String> items);
    }

    private ListDialogCallback listener;

    /**
     * selected is the index checked when the list opens. id is echoed back so a host with several
     * lists can tell which one answered.
     */
    public static SelectDialog newInstance(String title, ArrayList<String> items, int selected, int id) {
        SelectDialog dialog = new SelectDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putStringArrayList("items", items);
        args.putInt("selected", selected);
        args.putInt("id", id);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ListDialogCallback)
            listener = (ListDialogCallback) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayList<String> items = getArguments().getStringArrayList("items");
        final int id = getArguments().getInt("id");
        return new CustomAlertDialog2.CustomAlertDialogBuilder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setSingleChoiceItems(items.toArray(new CharSequence[items.size()]),
                        getArguments().getInt("selected"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog closes first, then the callback gets the tapped index
                                // and the list read from the arguments; with items [A, B, C],
                                // tapping B gives index 1. Without a callback the tap only closes
                                // the dialog.
                                dismiss();
                                if (listener != null) listener.onListItemSelected(id, which, items);
                            }
                        })
                .create();
    }
}
