/*
 * Lets the user pick a date in a custom alert dialog and reports it, with a caller-chosen tag, to
 * the hosting activity. newInstance packs the tag and a starting year, 1-based month and day into
 * the arguments. onCreateDialog converts the month to 0-based, substitutes today for an all-zero
 * date, and starts the DatePicker with this fragment as its change listener. onDateChanged keeps
 * yearMonthDay current, and the confirm button sends those values, with the month still 0-based,
 * to the activity's onDateSet.
 */
package com.garnovex.customwidget;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.garnovex.basicsouthgnssactivity.R;

import java.util.Calendar;

public class DatePickerDialogFragment extends DialogFragment implements DatePicker.OnDateChangedListener {
    public static DatePickerDialogFragment newInstance(int tag, int year, int month, int day) {
        DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt("SelectTemplateIdentifier", tag);
        args.putInt("SelectTemplateYear", year);
        args.putInt("SelectTemplateMonth", month);
        args.putInt("SelectTemplateDay", day);
        fragment.setArguments(args);
        return fragment;
    }

    public interface DateSelectListener {
        public abstract void onDateSet(int tag, int year, int month, int day);
    }

    /**
     * Holds year, 0-based month and day, shared by the picker's change callback and the confirm
     * button; if the user changes nothing, the initial date is sent.
     */
    private int[] yearMonthDay = new int[3];
    private int identifier = -1;

    private DateSelectListener callback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement DateSelectListener; otherwise the dialog is
            // dismissed and callback stays null, so confirming reports nothing.
            callback = (DateSelectListener) activity;
        } catch (ClassCastException e) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Reads 0 if no tag was supplied.
        identifier = getArguments().getInt("SelectTemplateIdentifier");

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.layout_items_select_date_template_0, null);
        CustomAlertDialog2.CustomAlertDialogBuilder builder = new CustomAlertDialog2.CustomAlertDialogBuilder(getActivity());
        builder.setView(view);

        builder.setPositiveButton(R.string.global_sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onDateSet(identifier, yearMonthDay[0], yearMonthDay[1], yearMonthDay[2]);
                }
            }
        });
        builder.setNegativeButton(R.string.global_cancel, null);

        yearMonthDay[0] = getArguments().getInt("SelectTemplateYear");
        // The arguments hold a 1-based month while DatePicker.init takes a 0-based one, so month 3
        // becomes index 2.
        yearMonthDay[1] = getArguments().getInt("SelectTemplateMonth") - 1;
        yearMonthDay[2] = getArguments().getInt("SelectTemplateDay");
        // Because month was decremented first, the today fallback applies when year and day
        // are 0 and month was passed as 0 or 1.
        if (yearMonthDay[0] == 0 && yearMonthDay[1] <= 0 && yearMonthDay[2] == 0) {
            Calendar c = Calendar.getInstance();
            yearMonthDay[0] = c.get(Calendar.YEAR);
            yearMonthDay[1] = c.get(Calendar.MONTH);
            yearMonthDay[2] = c.get(Calendar.DAY_OF_MONTH);
            c.setTimeInMillis(System.currentTimeMillis());
        }
        DatePicker datePickerTemplateSelect= (DatePicker) view.findViewById(R.id.datePickerTemplateSelect);
        datePickerTemplateSelect.init(yearMonthDay[0], yearMonthDay[1], yearMonthDay[2], this);
        datePickerTemplateSelect.setCalendarViewShown(false);
        return builder.create();
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        yearMonthDay[0] = year;
        // Stores the month as the picker gives it, 0-based, which is the form onDateSet receives.
        yearMonthDay[1] = monthOfYear;
        yearMonthDay[2] = dayOfMonth;
    }
}
