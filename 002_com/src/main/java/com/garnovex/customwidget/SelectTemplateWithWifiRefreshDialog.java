/*
 * Shows a list of Wi‑Fi access points with a fixed "please refresh" row put in at index 0, and
 * switches to password entry when an encrypted network is picked. newInstance stores the title, a
 * copy of the list, the default selection and an identifier in the arguments. onCreateDialog
 * rebuilds the working list from those arguments, inserts the refresh row and wires the list and
 * edit text into a CustomAlertDialog2. A tap on a row either asks the host to refresh, reports an
 * open network at once, or records an encrypted row and waits for the positive button to report it
 * with the typed text. The input mode, the typed text and the chosen row survive recreation
 * through onSaveInstanceState and onCreate.
 */
package com.garnovex.customwidget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovex.devicepar.WifiApPara;
import com.garnovex.southgnssserver.R;

import java.util.ArrayList;

public class SelectTemplateWithWifiRefreshDialog extends DialogFragment {

    /**
     * Cast from the host activity in onAttach; it stays null when the activity does not implement
     * the interface, and every callback site checks it first.
     */
    private onCustomDialogWithWifiRefreshListener mOnListener;
    /**
     * Working copy with the refresh row at index 0, so each adapter position equals a list index
     * and every index handed to the listener is one higher than in the caller's list.
     */
    private ArrayList<WifiApPara> mItemInfoLinkedList;
    private SelectorItemAdapter mAdapter;
    private EditText mEditText;
    private ListView mListView;
    /**
     * Echoed back in the select callback so one host can tell several of these dialogs apart.
     */
    private int mUniqueIdentifier = -1;
    /**
     * Row whose checkbox is ticked, compared against adapter positions; defaultSel 2 ticks the
     * caller's second access point because row 0 is the refresh row.
     */
    private int mSelectIndex = -1;

    public static SelectTemplateWithWifiRefreshDialog newInstance(String title, ArrayList<WifiApPara> list, int defaultSel, int identifier) {
        SelectTemplateWithWifiRefreshDialog frag = new SelectTemplateWithWifiRefreshDialog();
        Bundle args = new Bundle();
        args.putString("SelectTemplateTitle", title);
        if (list != null) {
            // The shallow clone stops later adds or removes on the caller's list from changing the
            // stored arguments; the WifiApPara objects themselves are shared.
            args.putSerializable("SelectTemplateListData", (ArrayList<WifiApPara>) list.clone());
        }

        args.putInt("SelectTemplateDefault", defaultSel);
        args.putInt("SelectTemplateIdentifier", identifier);
        frag.setArguments(args);
        return frag;
    }

    /**
     * These three fields hold the password-entry state; onCreate restores them before
     * onCreateDialog reads them.
     */
    private boolean mIsUIModeInput = false;
    private String mLastEditInputDataString;
    /**
     * Position of the encrypted row awaiting a password; it stays -1 until such a row is tapped
     * and is what the positive button reports.
     */
    private int selectIndexWhenInput = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mIsUIModeInput = savedInstanceState.getBoolean("CurrentUIMode");
            mLastEditInputDataString = savedInstanceState.getString("PreEditInputData");
            selectIndexWhenInput = savedInstanceState.getInt("SelectIndexWhenInput");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("CurrentUIMode", mIsUIModeInput);
        outState.putString("PreEditInputData", mEditText.getText().toString());
        outState.putInt("SelectIndexWhenInput", selectIndexWhenInput);
    }

    /**
     * Swaps list and edit text and toggles the first child of the dialog's button panel. It
     * returns early until both views exist, and during onCreateDialog getDialog() is still null,
     * so the panel part is done by the show listener instead.
     */
    private void UpdateUIMode(boolean isInput) {
        if ((mListView == null) || (mEditText == null))
            return;

        if (isInput == true) {
            mListView.setVisibility(View.GONE);
            mEditText.setVisibility(View.VISIBLE);
            if (getDialog() != null)
                ((CustomAlertDialog2) getDialog()).getController().getButtonPanel().getChildAt(0).setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mEditText.setVisibility(View.GONE);
            if (getDialog() != null)
                ((CustomAlertDialog2) getDialog()).getController().getButtonPanel().getChildAt(0).setVisibility(View.GONE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.e("onCreateDialog", "SelectTemplateWithAcceptPointRefreshDialog");
        final String title = getArguments().getString("SelectTemplateTitle");
        // Cloning from the arguments each time keeps the inserted refresh row out of them, so a
        // recreated dialog gets a single refresh row instead of gaining one per recreation.
        ArrayList<WifiApPara> list = (ArrayList<WifiApPara>) getArguments().getSerializable("SelectTemplateListData");
        if (list != null) {
            mItemInfoLinkedList = (ArrayList<WifiApPara>) list.clone();
        }

        mSelectIndex = getArguments().getInt("SelectTemplateDefault");
        mUniqueIdentifier = getArguments().getInt("SelectTemplateIdentifier");

        if (mItemInfoLinkedList == null)
            mItemInfoLinkedList = new ArrayList<>();

        // The placeholder carries only its label; its other fields keep the WifiApPara defaults.
        WifiApPara pleaseRefresh = new WifiApPara();
        pleaseRefresh.strSSID = getActivity().getString(R.string.WifirefreshPlease);
        mItemInfoLinkedList.add(0, pleaseRefresh);

        // The positive button reports selectIndexWhenInput with the current edit text, so it names
        // the encrypted row chosen earlier.
        CustomAlertDialog2.CustomAlertDialogBuilder builder = new CustomAlertDialog2.CustomAlertDialogBuilder(getActivity()).setTitle(title).setNegativeButton(getString(R.string.global_cancel), null).setPositiveButton(getString(R.string.global_sure), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (mOnListener != null)
                    mOnListener.onCustomDialogWithWifiSelectListener(mUniqueIdentifier, selectIndexWhenInput, mItemInfoLinkedList, mEditText.getText().toString());
            }
        });

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.layout_setting_net_config_wifi_list, null);

        mAdapter = new SelectorItemAdapter(getActivity());
        mListView = (ListView) view.findViewById(R.id.listView1);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new ListViewItemClick());

        mEditText = (EditText) view.findViewById(R.id.editTextSelectTemplate);
        if (mEditText != null) {
            // Restores text typed before recreation; on first creation it is null and the field
            // keeps its layout text.
            if (mLastEditInputDataString != null) {
                mEditText.setText(mLastEditInputDataString);
            }
        }

        UpdateUIMode(mIsUIModeInput);
        builder.setView(view);

        CustomAlertDialog2 dialog = builder.create();
        // Shows or hides the first button-panel child to match the mode after the dialog is
        // built, because it could not be reached from UpdateUIMode above.
        dialog.setOnDialogShowListener(new CustomAlertDialog2.OnDialogShowListener() {
            @Override
            public void onDialogShow(Dialog dialog) {
                ((CustomAlertDialog2) dialog).getController().getButtonPanel().getChildAt(0).setVisibility(mIsUIModeInput ? View.VISIBLE : View.GONE);
            }
        });

        return dialog;
    }

    class ListViewItemClick implements AdapterView.OnItemClickListener {
        /**
         * Example: with three access points passed in, the dialog has four rows, and tapping row 3
         * reads mItemInfoLinkedList.get(3), the caller's third access point, and reports position
         * 3. Row 0 requests a refresh and dismisses; an open network is reported with an empty
         * password and dismisses; an encrypted one switches to input mode. With no listener, only
         * the row‑0 dismissal has any effect.
         */
        public void onItemClick(AdapterView parent, View itemView, int position, long id) {
            if (position == 0) {
                if (mOnListener != null) {
                    mOnListener.onCustomDialogWithWifiRefreshPleaseListener();
                }
                ((CustomAlertDialog2) getDialog()).dismiss();
            } else {
                if (mOnListener != null) {
                    WifiApPara item = mItemInfoLinkedList.get(position);
                    if (!item.bEncryption) {
                        mOnListener.onCustomDialogWithWifiSelectListener(mUniqueIdentifier, position, mItemInfoLinkedList, "");
                        ((CustomAlertDialog2) getDialog()).dismiss();
                    } else {
                        selectIndexWhenInput = position;
                        mIsUIModeInput = true;
                        UpdateUIMode(mIsUIModeInput);
                    }
                }
            }
        }
    }

    private class SelectorItemAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mLayoutInflater;

        public SelectorItemAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mItemInfoLinkedList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the WifiApPara.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = mLayoutInflater.inflate(R.layout.layout_setting_net_config_wifi_list_item, null);

            ViewHolder holder = new ViewHolder();
            holder.imageViewEncryption = (ImageView) view.findViewById(R.id.ImageViewWifiEncryption);
            holder.imageViewSignal = (ImageView) view.findViewById(R.id.imageViewWifiSignal);
            holder.title = (TextView) view.findViewById(R.id.textViewMainTitle);
            holder.isSelectedBox = (CheckBox) view.findViewById(R.id.checkBoxWifi);

            WifiApPara item = mItemInfoLinkedList.get(position);
            if (holder.title != null) {
                holder.title.setText(item.strSSID);
            }

            if (!item.bEncryption) {
                holder.imageViewEncryption.setVisibility(View.GONE);
            }

            // Signal levels 1 to 3 choose a drawable; any other value leaves the layout's image.
            if (item.nSignal == 1) {
                holder.imageViewSignal.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.wifi_signal_1));
            } else if (item.nSignal == 2) {
                holder.imageViewSignal.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.wifi_signal_2));
            } else if (item.nSignal == 3) {
                holder.imageViewSignal.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.wifi_signal_3));
            }

            if (holder.isSelectedBox != null) {
                holder.isSelectedBox.setChecked(mSelectIndex == position ? true : false);
                // The refresh row hides its checkbox and makes both icons invisible, keeping their
                // space; this only happens when the layout has the checkbox.
                if (position == 0) {
                    holder.isSelectedBox.setVisibility(View.GONE);
                    holder.imageViewEncryption.setVisibility(View.INVISIBLE);
                    holder.imageViewSignal.setVisibility(View.INVISIBLE);
                }
            }

            return view;
        }
    }

    private class ViewHolder {
        TextView title;
        CheckBox isSelectedBox;
        ImageView imageViewEncryption;
        ImageView imageViewSignal;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without the interface leaves mOnListener null; the exception is swallowed so
            // the dialog still opens.
            mOnListener = (onCustomDialogWithWifiRefreshListener) activity;
        } catch (ClassCastException e) {
        }
    }

    public interface onCustomDialogWithWifiRefreshListener {
        /**
         * selectIndex counts the refresh row at index 0, and info is the list including that row;
         * editString is empty for an open network and the edit text otherwise.
         */
        public void onCustomDialogWithWifiSelectListener(int identifier, int selectIndex, ArrayList<WifiApPara> info, String editString);

        public void onCustomDialogWithWifiRefreshPleaseListener();
    }
}
