/*
 * Shows a 24-hour TimePicker dialog and reports hour, minute and second with the caller's
 * identifier to a host activity that implements OnTimeSetListener. The initial time comes from the
 * arguments set by newInstance, or the current time when all three are zero. Picker changes update
 * time, and the positive button sends it.
 */
package com.garnovex.customwidget;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import com.garnovex.basicsouthgnssactivity.R;

import java.util.Calendar;

public class SelectTimeDialogFragment extends DialogFragment
        implements TimePicker.OnTimeChangedListener {
    public interface OnTimeSetListener {
        void onTimeSet(int identifier, int hour, int minutes, int second);
    }

    private OnTimeSetListener listener;

    private int identifier = -1;
    /**
     * Hour, minute and second; the picker changes only the first two, so the second stays at its
     * argument value or 0.
     */
    private int[] time = new int[3]; //Hou,Min,Sec

    public SelectTimeDialogFragment() {

    }

    public static SelectTimeDialogFragment newInstance(int identifier, int selHou, int selMin, int selSec){
        SelectTimeDialogFragment frag = new SelectTimeDialogFragment();

        Bundle args = new Bundle();
        args.putInt("SelectTemplateIdentifier", identifier);
        args.putInt("SelectTemplateHou", selHou);
        args.putInt("SelectTemplateMin", selMin);
        args.putInt("SelectTemplateSec", selSec);

        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that doesn't implement the interface causes a dismiss, and the listener stays
            // null.
            listener = (OnTimeSetListener)activity;
        }catch (ClassCastException e) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        identifier = getArguments().getInt("SelectTemplateIdentifier");

        View mainLayout = getActivity().getLayoutInflater().inflate(R.layout.layout_items_select_time_template_0, null);

        CustomAlertDialog2.CustomAlertDialogBuilder builder = new CustomAlertDialog2.CustomAlertDialogBuilder(getActivity())
                .setView(mainLayout);

        builder.setPositiveButton(R.string.global_sure,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismisses first, then reports time as it stands, which includes every
                        // change the picker made.
                        dialog.dismiss();
                        if (null != listener) {
                            listener.onTimeSet(identifier, time[0], time[1], time[2]);
                        }
                    }
                });
        builder.setNegativeButton(R.string.global_cancel,null);

        time[0] = this.getArguments().getInt("SelectTemplateHou");
        time[1] = this.getArguments().getInt("SelectTemplateMin");
        time[2] = this.getArguments().getInt("SelectTemplateSec");

        // All zeros count as unset, so midnight can't be preset: at 14:37 the dialog opens at
        // 14:37 with seconds 0.
        if ( time[0] == 0 && time[1] == 0 && time[2] == 0) {
            Calendar calendar = Calendar.getInstance();

            time[0] = calendar.get(Calendar.HOUR_OF_DAY);
            time[1] = calendar.get(Calendar.MINUTE);
            time[2] = 0;
        }

        TimePicker timePicker = (TimePicker)mainLayout.findViewById(R.id.timePickerTemplateSelect);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(time[0]);
        timePicker.setCurrentMinute(time[1]);
        timePicker.setOnTimeChangedListener(this);

        return builder.create();
    }

    /**
     * Updates only hour and minute; the seconds stay as set in onCreateDialog.
     */
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        time[0] = hourOfDay;
        time[1] = minute;
    }
}
