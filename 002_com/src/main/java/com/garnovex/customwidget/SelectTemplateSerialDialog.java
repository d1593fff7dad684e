/*
 * Lets the user pick a serial device and a baud rate from two number pickers and reports the pair
 * to the hosting activity. newInstance stores the title, identifier, preselected device name and
 * baud rate in the arguments. onCreateDialog lists device paths from SerialPortFinder, shows only
 * the last segment of each path, and preselects the matching device and rate. The confirm handler
 * reads the displayed strings at the pickers' current indexes and passes the device name and the
 * parsed rate to the listener cast from the activity in onAttach.
 */
package com.garnovex.customwidget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import com.garnovex.southgnssserver.R;
import com.garnovex.southgnssserver.SerialPortFinder;
import com.zallerel.numberpicker.NumberPicker;

public class SelectTemplateSerialDialog extends DialogFragment {

	private SelectTemplateSerialDialog.onCustomDialogSerialSelectedListener mOnListener;

	private NumberPicker mSerialNamePicker;
	private NumberPicker mSerialPortPicker;

	private String[] mOriginalDriverStrings;

    /**
     * The baud rate picker's value is an index into this array, so the order here is the order
     * shown.
     */
    String[] baudRateStrings = {
            "9600",
            "19200",
            "38400",
            "57600",
            "115200"
    };

	// 使用一个唯一的标识确认调用此窗口确认调用，也可以为类似多条数据自定义显示窗口
	private int mUniqueIdentifier = -1;

    /**
     * serialName is matched case-insensitively against the last path segment of each device.
     * baudRate is matched against baudRateStrings, and a value with no match falls back to index 0.
     */
    public static SelectTemplateSerialDialog newInstance(String title, int id, String serialName, int baudRate) {
		SelectTemplateSerialDialog frag = new SelectTemplateSerialDialog();
        Bundle args = new Bundle();
		args.putString("SelectTemplateTitle", title);
		args.putInt("MultipleTemplateIdentifier", id);
        args.putString("SerialName", serialName);
        args.putInt("SerialBuand", baudRate);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		String title = getArguments().getString("SelectTemplateTitle");
		mUniqueIdentifier = getArguments().getInt("MultipleTemplateIdentifier");
        String szSerialName = getArguments().getString("SerialName");
        int baudRate = getArguments().getInt("SerialBuand");

		CustomAlertDialog2.CustomAlertDialogBuilder builder = new CustomAlertDialog2.CustomAlertDialogBuilder(getActivity())
				.setTitle(title)
				.setPositiveButton(R.string.global_sure, new Dialog.OnClickListener()
								{

									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										if (mOnListener != null)
										{
											// Each picker value is an index into its displayed
											// strings. For example, value 2 on the rate picker
											// gives "38400", which becomes the int 38400. The
											// device is reported by its short name, not by its
											// full path.
											mOnListener.onCustomDialogSerialSelectedListener(mUniqueIdentifier, mSerialNamePicker.getDisplayedValues()[mSerialNamePicker.getValue()]
											, Integer.valueOf(mSerialPortPicker.getDisplayedValues()[mSerialPortPicker.getValue()]));
										}
                                    }
								}
				)
				.setNegativeButton(R.string.global_cancel, null);

        mOriginalDriverStrings = (new SerialPortFinder()).getAllDevicesPath();
        if (mOriginalDriverStrings != null && mOriginalDriverStrings.length > 0)
        {
            // Stays 0 when no name matches, so the first device is preselected. Because the loop
            // does not break, the last of several matches wins.
            int nDriverIndex = 0;
            String [] driverStrings = new String[mOriginalDriverStrings.length];

            for (int i=0;i<mOriginalDriverStrings.length; i++)
            {
                // Splitting on "/" keeps the final segment, so "/dev/ttyS1" gives "ttyS1", which
                // is compared with the saved name ignoring case.
                String[] splitString = mOriginalDriverStrings[i].split("\\/");
                driverStrings[i] = splitString[splitString.length - 1];
                if (driverStrings[i].compareToIgnoreCase(szSerialName) == 0)
                    nDriverIndex = i;
            }

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.custom_select_dialog_serial, null);

            mSerialNamePicker = dialogView.findViewById(R.id.serialNamePicker);
            mSerialNamePicker.setFocusable(true);
            mSerialNamePicker.setFocusableInTouchMode(true);
            try
            {
                // Any exception from setting the names is swallowed, and the range below is still
                // applied.
                mSerialNamePicker.setDisplayedValues(driverStrings);
            }
            catch(Exception e)
            {

            }
            // A range from 0 to length minus 1 makes each picker value address exactly one device
            // name.
            mSerialNamePicker.setMinValue(0);
            mSerialNamePicker.setMaxValue(driverStrings.length - 1);
            mSerialNamePicker.setValue(nDriverIndex);

            mSerialPortPicker = dialogView.findViewById(R.id.serialPortPicker);
            int nBaudIndex = 0;
            for (int i=0;i<baudRateStrings.length;i++)
            {
                // baudRate is compared in its string form, for example 115200 gives index 4. If
                // nothing matches, the picker shows 9600.
                if (baudRateStrings[i].compareToIgnoreCase(String.valueOf(baudRate)) == 0)
                {
                    nBaudIndex = i;
                    break;
                }
            }
            mSerialPortPicker.setFocusable(true);
            mSerialPortPicker.setFocusableInTouchMode(true);
            mSerialPortPicker.setDisplayedValues(baudRateStrings);
            mSerialPortPicker.setMinValue(0);
            mSerialPortPicker.setMaxValue(baudRateStrings.length-1);
            mSerialPortPicker.setValue(nBaudIndex);

            builder.setView(dialogView);
            return builder.create();
        }
        else
        {
            // With no devices, the fragment dismisses itself and returns a dialog that has no
            // pickers and no custom view.
            dismiss();
            return builder.create();
        }
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
            // A failed cast is ignored: the dialog stays open and mOnListener stays null, so
            // confirm then reports nothing.
            mOnListener = (SelectTemplateSerialDialog.onCustomDialogSerialSelectedListener) activity;
        } catch (ClassCastException e) {
        }
	}
	
    public interface onCustomDialogSerialSelectedListener {
        void onCustomDialogSerialSelectedListener(int key, String szSerilaName, int nBaudRate);
    }
}
