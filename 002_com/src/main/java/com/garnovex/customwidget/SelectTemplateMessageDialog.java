/*
 * Confirmation dialog with a title and message that tells the hosting activity when the user
 * confirms. newInstance stores the title, message, a caller key and an extra string in the
 * arguments. onCreateDialog copies the key and the extra string into fields that the confirm
 * handler reads. The listener comes from casting the activity in onAttach. Cancel has no handler,
 * so only confirm produces a callback.
 */
package com.garnovex.customwidget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.garnovex.southgnssserver.R;

public class SelectTemplateMessageDialog extends DialogFragment {

    private SelectTemplateMessageDialog.onCustomDialogMessageListener mOnListener;

    private int mUnique = -1;
    /**
     * Carried through the dialog unchanged and handed back with the key, so the caller can tell
     * which request was confirmed.
     */
    private String mOtherData;

    public static SelectTemplateMessageDialog newInstance(String title, String msg, int unique, String otherData) {
        SelectTemplateMessageDialog frag = new SelectTemplateMessageDialog();
        Bundle args = new Bundle();
        args.putString("SelectTemplateTitle", title);
        args.putString("SelectTemplateMsg", msg);
        args.putInt("Unique", unique);
        args.putString("OtherData", otherData);
        frag.setArguments(args);
        return frag;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String title = getArguments().getString("SelectTemplateTitle");
        String msg = getArguments().getString("SelectTemplateMsg");
        mUnique = getArguments().getInt("Unique");
        mOtherData = getArguments().getString("OtherData");

        return new CustomAlertDialog2.CustomAlertDialogBuilder(getActivity())
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.global_sure, new Dialog.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (mOnListener != null)
                        {
                            // Nothing is reported when onAttach failed to obtain the listener.
                            mOnListener.onClickMessageSure(mUnique, mOtherData);
                        }
                    }
                })
                .setNegativeButton(R.string.global_cancel, null)
                .create();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mOnListener = (SelectTemplateMessageDialog.onCustomDialogMessageListener) activity;
        } catch (ClassCastException e) {
            SelectTemplateMessageDialog.this.dismiss();
        }
    }

    public interface onCustomDialogMessageListener {
        void onClickMessageSure(int key, String strOtherData);
    }
}
