/*
 * Collects an IP string and a port number from two text fields and passes them, with the caller's
 * identifier, to the hosting activity. newInstance stores the title and identifier in the fragment
 * arguments, and onCreateDialog reads them back, inflates the input layout and wires the confirm
 * button to onSure. The listener comes from casting the activity in onAttach. If that cast fails,
 * the fragment dismisses itself and no callback is made.
 */
package com.garnovex.customwidget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.garnovex.southgnssserver.R;

//数据输入，空为取消，不空为保存
public class SelectIpAndPortDialog extends DialogFragment {

    private SelectIpAndPortDialog.onIpAndPortListener mOnListener;

    // 使用一个唯一的标识确认调用此窗口确认调用，也可以为类似多条数据自定义显示窗口
    private int mUniqueIdentifier = -1;


    //IP  数据
    private EditText mIpEditView;

    //端口号 数据
    private EditText mPortEditText;


    /**
     * The argument keys written here must match the ones onCreateDialog reads; the identifier is
     * passed back unchanged as the listener's key.
     */
    public static SelectIpAndPortDialog newInstance(String title, int id) {
        SelectIpAndPortDialog frag = new SelectIpAndPortDialog();
        Bundle args = new Bundle();
        args.putString("SelectTemplateTitle", title);
        args.putInt("MultipleTemplateIdentifier", id);
        frag.setArguments(args);
        return frag;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String title = getArguments().getString("SelectTemplateTitle");
        mUniqueIdentifier = getArguments().getInt("MultipleTemplateIdentifier");

        CustomAlertDialog2.CustomAlertDialogBuilder builder = new CustomAlertDialog2.CustomAlertDialogBuilder(getActivity())
                .setTitle(title)
                .setNegativeButton(getString(R.string.global_cancel), null)
                .setPositiveButton(getString(R.string.global_sure), new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //判断输入
                        if (onSure())
                            SelectIpAndPortDialog.this.dismiss();
                    }
                });


        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view_entity = inflater.inflate(R.layout.custom_select_dialog_ip_port, null);
        // setupUI binds the two fields that onSure reads later. If the inflated view were null,
        // the fields would stay null and onSure would reject every press.
        setupUI(view_entity);
        builder.setView(view_entity);
        return builder.create();
    }

    private void setupUI(View view) {
        if (view == null)
            return;

        mIpEditView = view.findViewById(R.id.editTextIp);
        mPortEditText = view.findViewById(R.id.editTextPort);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mOnListener = (SelectIpAndPortDialog.onIpAndPortListener) activity;
        } catch (ClassCastException e) {
            SelectIpAndPortDialog.this.dismiss();
        }
    }

    private boolean onSure() {

        // The fields are null when setupUI never bound them, and returning false keeps the dialog
        // open.
        if (mIpEditView == null || mPortEditText == null)
            return false;

        String IpString = mIpEditView.getText().toString();
        String PortString = mPortEditText.getText().toString();
        // Both fields must hold text; an IP with an empty port returns false and nothing is
        // reported.
        if (IpString.isEmpty() || PortString.isEmpty()) {
            return false;
        }

        if (mOnListener != null) {
            // The port text is converted with Integer.valueOf, so "8080" reaches the listener as
            // the int 8080.
            mOnListener.onIpAndPortListener(mUniqueIdentifier, IpString, Integer.valueOf(PortString));
        }

        return true;
    }

    public interface onIpAndPortListener {
        void onIpAndPortListener(int key, String ip, int port);
    }
}
