/*
 * Single-choice list dialog that shows strings with one row preselected and reports the tapped
 * position to the hosting activity. newInstance stores the title, list, default index and
 * identifier in the arguments. onCreateDialog reads them and builds a single-choice list whose
 * click handler both closes the fragment and calls the listener cast from the activity in
 * onAttach. If the activity does not implement the listener interface, the fragment dismisses
 * itself.
 */
package com.garnovex.customwidget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.ArrayList;

public class SelectTemplateDialog extends DialogFragment {
    private ArrayList<String> mItemInfoLinkedList;

    private SelectTemplateDialog.onCustomDialogSelectedListener mOnListener;

    // 使用一个唯一的标识确认调用此窗口确认调用，也可以为类似多条数据自定义显示窗口
    private int mUniqueIdentifier = -1;

    public static SelectTemplateDialog newInstance(String title, ArrayList<String> list, int defaultItem, int id) {

        SelectTemplateDialog frag = new SelectTemplateDialog();
        Bundle args = new Bundle();
        args.putString("SelectTemplateTitle", title);
        args.putSerializable("MultipleTemplateListData", list);
        args.putInt("SelectTemplateDefault", defaultItem);
        args.putInt("MultipleTemplateIdentifier", id);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String title = getArguments().getString("SelectTemplateTitle");
        mItemInfoLinkedList = (ArrayList<String>) getArguments().getSerializable("MultipleTemplateListData");
        int defaultIndex = getArguments().getInt("SelectTemplateDefault");
        mUniqueIdentifier = getArguments().getInt("MultipleTemplateIdentifier");

        CustomAlertDialog2.CustomAlertDialogBuilder builder = new CustomAlertDialog2.CustomAlertDialogBuilder(getActivity())
                .setTitle(title)
                .setSingleChoiceItems(mItemInfoLinkedList.toArray(new CharSequence[mItemInfoLinkedList.size()]), defaultIndex, new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // There is no confirm button, so tapping a row both selects and closes.
                        // Tapping the third row passes 2, along with the full list, so the caller
                        // can look up the label.
                        SelectTemplateDialog.this.dismiss();

                        if (mOnListener != null) {
                            mOnListener.onCustomDialogSingleSelectedListener(mUniqueIdentifier, which, mItemInfoLinkedList);
                        }
                    }
                });


        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mOnListener = (SelectTemplateDialog.onCustomDialogSelectedListener) activity;
        } catch (ClassCastException e) {
            SelectTemplateDialog.this.dismiss();
        }
    }

    public interface onCustomDialogSelectedListener {
        void onCustomDialogSingleSelectedListener(int key, int index, ArrayList<String> InfoList);
    }
}
