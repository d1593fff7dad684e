/*
 * Shows an attribute editing form for one entity and record inside a custom alert dialog and, on
 * confirm, broadcasts the entered values. newInstance stores the title and four ints in the
 * arguments. onCreateDialog reads them back into fields, binds the form to the entity and record,
 * and wires the buttons. The confirm handler dismisses the dialog, then collects values from the
 * bound control and posts them on the default EventBus as a SelectionEvent, together with the four
 * stored ints.
 */
package com.garnovex.customwidget;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.config.SelectionEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class AffiliatedDialogFragment extends DialogFragment {

    /**
     * All four default to -1 and are overwritten from the arguments in onCreateDialog, where a
     * missing key also yields -1.
     */
    private int entityIndex = -1;
    private int recordIndex = -1;
    private int requestCode = -1;
    private int itemId = -1;

    public static AffiliatedDialogFragment newInstance(String title,int entityIndex,int recordIndex,int requestCode,int itemId) {
        AffiliatedDialogFragment fragment = new AffiliatedDialogFragment();
        Bundle args = new Bundle();
        args.putString("SelectTemplateTitle", title);
        args.putInt("Affiliated_Entity",entityIndex);
        args.putInt("Affiliated_Record",recordIndex);
        args.putInt("Affiliated_Other",requestCode);
        args.putInt("Affiliated_Code",itemId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Arguments are expected to come from newInstance; getArguments() returns null if none
        // were set, and these reads would then throw.
        String title = getArguments().getString("SelectTemplateTitle");
        entityIndex = getArguments().getInt("Affiliated_Entity", -1);
        recordIndex = getArguments().getInt("Affiliated_Record", -1);
        requestCode = getArguments().getInt("Affiliated_Other",-1);
        itemId = getArguments().getInt("Affiliated_Code",-1);

        CustomAlertDialog2.CustomAlertDialogBuilder builder = new CustomAlertDialog2.CustomAlertDialogBuilder(getActivity())
                .setTitle(title)
                .setNegativeButton(getString(R.string.global_cancel), null)
                .setPositiveButton(getString(R.string.global_sure), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismiss();
                        // postSelection reads attributeControl, which is set only once
                        // bindAttributeControl has found it in the inflated frame.
                        postSelection();
                    }
                });;
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View frame = inflater.inflate(R.layout.layout_surface_affiliated,null);
        bindAttributeControl(frame,entityIndex,recordIndex);
        builder.setView(frame);
        return builder.create();
    }

    private void postSelection() {
        ArrayList<String> list = attributeControl.collectValues();
        EventBus.getDefault().post(new SelectionEvent(list,entityIndex, recordIndex,requestCode,itemId));
    }

    private CustomSurfaceItemInfoAttributeControl attributeControl;
    private void bindAttributeControl(View view, int entityIndex, int recordIndex) {
        if (view == null) {
            return;
        }

        // The layout must contain this control under this id; postSelection relies on the field
        // assigned here.
        attributeControl = (CustomSurfaceItemInfoAttributeControl) view.findViewById(R.id.customSurfaceItemInfoAttributeControlEditOrSave);
        attributeControl.setEntifyIndexAndRecordIndex(entityIndex, recordIndex,getActivity());
    }

}
