/*
 * Shows a titled list of strings with a checkbox on each row and reports the checked flags to the
 * hosting activity. newInstance packs the labels, flags, identifier and an all-select switch into
 * the arguments. onCreateDialog unpacks them into fields shared by the dialog, the optional
 * all-select title checkbox and the inner adapter. Row checkboxes, row clicks and the all-select
 * checkbox all write into mSelectedFlags. The confirm button passes that list and the labels to
 * the listener obtained by casting the activity in onAttach. Each row reads both lists at its own
 * position, so the two lists are expected to be the same length.
 */
package com.garnovex.customwidget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garnovex.southgnssserver.R;

import java.util.ArrayList;

/**
 * Multi-choice dialog. mSelectedFlags holds one flag per entry of mItemInfoLinkedList at the
 * same index; the checkboxes edit that flag list, and the whole list is handed to the listener.
 */
public class SelectMultipleTemplateDialog extends DialogFragment {
    private ArrayList<String> mItemInfoLinkedList;
    private ArrayList<Boolean> mSelectedFlags;

    private SelectMultipleTemplateDialog.onCustomDialogMultipleSelectedListener mOnListener;

    private SelectMultipleTemplateDialog.SelectorItemAdapter mAdapterSelectorItemAdapter;

    // 使用一个唯一的标识确认调用此窗口确认调用，也可以为类似多条数据自定义显示窗口
    private int mUniqueIdentifier = -1;

    // 是否需要全选功能
    private boolean bNeedAllSelectControl = false;

    /**
     * Both lists are stored as Serializable values, which ArrayList satisfies. bAllSelect decides
     * whether onCreateDialog swaps in the title layout that has an all-select checkbox.
     */
    public static SelectMultipleTemplateDialog newInstance(String title, ArrayList<String> selectlist, ArrayList<Boolean> selectflaglist, int id, boolean bAllSelect) {
        SelectMultipleTemplateDialog frag = new SelectMultipleTemplateDialog();
        Bundle args = new Bundle();
        args.putString("MultipleTemplateTitle", title);
        args.putSerializable("MultipleTemplateListData", selectlist);
        args.putSerializable("MultipleTemplateListStatus", selectflaglist);
        args.putInt("MultipleTemplateIdentifier", id);
        args.putBoolean("MultipleTemplateIsNeed", bAllSelect);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The Bundle hands back Serializable objects, so these casts are unchecked; the types must
        // match what newInstance stored under the same keys.
        mItemInfoLinkedList = (ArrayList<String>) getArguments().getSerializable("MultipleTemplateListData");
        mSelectedFlags = (ArrayList<Boolean>) getArguments().getSerializable("MultipleTemplateListStatus");
        mUniqueIdentifier = getArguments().getInt("MultipleTemplateIdentifier");
        bNeedAllSelectControl = getArguments().getBoolean("MultipleTemplateIsNeed");
        String title = getArguments().getString("MultipleTemplateTitle");

        CustomAlertDialog2.CustomAlertDialogBuilder sureBuilder = new CustomAlertDialog2.CustomAlertDialogBuilder(getActivity())
                .setTitle(title)
                .setNegativeButton(getString(R.string.global_cancel), null)
                .setPositiveButton(getString(R.string.global_sure), new Dialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel has no handler, so only confirm reports. The listener receives
                        // mSelectedFlags with every edit made in this dialog, together with the
                        // label list.
                        dialog.dismiss();
                        if (mOnListener != null) {
                            mOnListener.onCustomDialogSelectedListener(mUniqueIdentifier, mSelectedFlags, mItemInfoLinkedList);
                        }
                    }
                });

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.custom_select_dialog, null);
        //需要全选功能
        if (bNeedAllSelectControl) {
            //自定义  选择窗口标题框
            inflater = getActivity().getLayoutInflater();
            // When all-select is wanted, this layout replaces the builder's title. It carries its
            // own title text, which is set to the same title below.
            View titleView = inflater.inflate(R.layout.custom_alert_title_with_all_select, null);
            if (titleView != null) {
                CheckBox checkBoxAllSelect = ((CheckBox) titleView.findViewById(R.id.checkBoxAllSelect));
                if (checkBoxAllSelect != null) {
                    checkBoxAllSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Checking or unchecking all-select overwrites every flag. For
                            // example, three rows [true, false, true] become [false, false, false]
                            // on uncheck, and the adapter refresh then redraws the rows from the
                            // new flags.
                            if (isChecked) {
                                for (int i = 0; i < mSelectedFlags.size(); i++) {
                                    mSelectedFlags.set(i, true);
                                }
                            } else {
                                for (int i = 0; i < mSelectedFlags.size(); i++) {
                                    mSelectedFlags.set(i, false);
                                }
                            }

                            // The adapter is only created further down in this method, so a change
                            // firing before then updates the flags without a refresh.
                            if (mAdapterSelectorItemAdapter != null) {
                                mAdapterSelectorItemAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }

                ////设置标题
                TextView textViewTitle = titleView.findViewById(com.zallerel.ui.R.id.alertTitle);
                if (textViewTitle != null) {
                    textViewTitle.setText(title);
                }
            }
            sureBuilder.setCustomTitle(titleView);
        }

        CustomAlertController.RecycleListView listView = view.findViewById(R.id.my_select_dialog_listview);
        // The adapter reads the outer fields directly, so it is built only after they have been
        // filled from the arguments.
        mAdapterSelectorItemAdapter = new SelectMultipleTemplateDialog.SelectorItemAdapter(getActivity());
        listView.setAdapter(mAdapterSelectorItemAdapter);

        sureBuilder.setView(view);
        return sureBuilder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mOnListener = (SelectMultipleTemplateDialog.onCustomDialogMultipleSelectedListener) activity;
        } catch (ClassCastException e) {
            SelectMultipleTemplateDialog.this.dismiss();
        }
    }

    /**
     * Binds one row per label. Each row view and its checkbox carry their position as a tag, so
     * the single shared listener knows which flag to change.
     */
    private class SelectorItemAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
        private Context mContext;
        private LayoutInflater mLayoutInflater;

        /**
         * Constructor
         */
        public SelectorItemAdapter(Context context) {

            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            // With no label list the adapter shows zero rows instead of dereferencing null.
            if (null == mItemInfoLinkedList)
                return 0;
            return mItemInfoLinkedList.size();
        }

        public Object getItem(int position) {
            // The position itself serves as the item, and the rows never use it.
            return position;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row view is reused. Its tags and listeners are reset below, so it points
            // at the new position.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.layout_selector_item4, null);
            }

            convertView.setTag(position);
            convertView.setOnClickListener(this);
            mItemInfoLinkedList.size();

            ((TextView) convertView.findViewById(R.id.textViewMainTitle)).setText(mItemInfoLinkedList.get(position));
            //选择按钮
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkTemplateIsSelected);
            if (checkBox != null) {
                checkBox.setTag(position);
                // setChecked may fire this adapter's listener left over from an earlier binding.
                // The tag already holds the new position and the value comes from mSelectedFlags,
                // so the flag is just rewritten with its own value.
                checkBox.setChecked(mSelectedFlags.get(position));
                checkBox.setOnCheckedChangeListener(this);
            }

            return convertView;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            CheckBox checkBox = (CheckBox) buttonView;
            if (checkBox == null)
                return;

            // The tag set in getView is an Integer and is unboxed here to index the flag list.
            int index = (int) checkBox.getTag();
            mSelectedFlags.set(index, isChecked);
        }

        @Override
        public void onClick(View view) {
            int index = (int) view.getTag();

            // A click anywhere on the row toggles its flag, for example false becomes true.
            // notifyDataSetChanged then redraws the row so the checkbox matches.
            mSelectedFlags.set(index, !mSelectedFlags.get(index));
            mAdapterSelectorItemAdapter.notifyDataSetChanged();
        }
    }

    public interface onCustomDialogMultipleSelectedListener {
        void onCustomDialogSelectedListener(int key, ArrayList<Boolean> values, ArrayList<String> InfoList);
    }
}
