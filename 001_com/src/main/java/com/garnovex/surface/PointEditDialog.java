/*
 * Lets the user edit a point's name, code, north, east and height in a dialog and returns the
 * result to the hosting Activity through PointEditListener.onPointAdded. newInstance stores the
 * starting values in fragment arguments. onCreateDialog reads the template id, then initViews
 * pre-fills the fields only when that id is 2 and may lock the coordinate fields. A watcher on the
 * name field enables OK only while the name is non-empty, and the OK handler parses the numbers
 * before calling the listener.
 */
package com.garnovex.surface;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomAlertDialog2;

import java.util.Locale;

public class PointEditDialog extends DialogFragment {

    // point edit listener, Activity implements this
    public interface PointEditListener {
        void onPointAdded(int templateId, EditPointData point);
    }

    /**
     * Carries the starting values into newInstance and the edited result back through the
     * listener; the constructor sets recordId to -1 and initSign to true.
     */
    public static class EditPointData {

        public boolean initSign;//编辑数据是否被初始化
        public String pointName;
        public String pointCode;

        public double north;
        public double east;
        public double high;

        public int recordId;

        public EditPointData() {

            // A false initSign makes initViews disable the north, east and height fields, so only
            // the name and code can change.
            initSign = true;
            recordId = -1;
            pointName = "";
            pointCode = "";
            north = 0;
            east = 0;
            high = 0;
        }
    }
    /**
     * Set in onCreateDialog before initViews, which depends on it: only the value 2 pre-fills the
     * fields and carries recordId into the result.
     */
    private int templateId = -1;

    private EditText pointNameEdit;
    private EditText pointCodeEdit;
    private EditText northEdit;
    private EditText eastEdit;
    private EditText heightEdit;


    /**
     * Null until the dialog is shown, so the watcher returns early for edits made before that.
     */
    protected Button okButton;
    private PointEditListener listener;

    /**
     * Dialog new instance
     *
     * @param dialogTitle          Dialog title
     * @param templateItemId         Select template item ID
     * @param pointData            Point data
     * @return PointEditDialog      PointEditDialog Object
     */
    public static PointEditDialog newInstance(String dialogTitle, int templateItemId, EditPointData pointData) {
        PointEditDialog dialogFragment = new PointEditDialog();
        Bundle bundle = new Bundle();
        bundle.putString("SelectTemplateTitle", dialogTitle);
        bundle.putInt("MultipleTemplateIdentifier", templateItemId);
        bundle.putInt("RecordID", pointData.recordId);

        bundle.putBoolean("EditItemInitSign", pointData.initSign);
        bundle.putString("EditItemPointName", pointData.pointName);
        bundle.putString("EditItemPointCode", pointData.pointCode);
        bundle.putDouble("EditItemNorth", pointData.north);
        bundle.putDouble("EditItemEast", pointData.east);
        bundle.putDouble("EditItemHigh", pointData.high);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }
    protected TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The text is not trimmed, so any non-empty name enables OK; for example, " " enables
            // it and "" disables it.
            if (pointNameEdit.getText().toString().length() > 0) {
                if (okButton == null)
                    return;
                else
                    okButton.setEnabled(true);
            } else {
                if (okButton == null)
                    return;
                else
                    okButton.setEnabled(false);
            }
        }
    };
    private void initViews(View rootView){
        if (rootView == null)
            return;
        pointNameEdit = (EditText)rootView.findViewById(R.id.textViewPointName);
        pointCodeEdit = (EditText)rootView.findViewById(R.id.textViewCode);
        northEdit = (EditText)rootView.findViewById(R.id.textViewControlCollectValue_1);
        eastEdit = (EditText)rootView.findViewById(R.id.textViewControlCollectValue_2);
        heightEdit = (EditText)rootView.findViewById(R.id.textViewControlCollectValue_3);

        // For any other template id the fields keep the layout's contents and initSign is not
        // read.
        if(templateId == 2) {
            String str = getArguments().getString("EditItemPointName");
            pointNameEdit.setText(str);
            pointNameEdit.setSelection(pointNameEdit.getText().length());
            str = getArguments().getString("EditItemPointCode");
            pointCodeEdit.setText(str);
            double value = getArguments().getDouble("EditItemNorth");
            // Locale.ENGLISH gives a dot as the decimal separator, so Double.valueOf in the OK
            // handler can read the pre-filled text back.
            str =  String.format(Locale.ENGLISH, GeoUtils.format4Decimals, value);
            northEdit.setText(str);
            value = getArguments().getDouble("EditItemEast");
            str =  String.format(Locale.ENGLISH, GeoUtils.format4Decimals, value);
            eastEdit.setText(str);
            value = getArguments().getDouble("EditItemHigh");
            str =  String.format(Locale.ENGLISH, GeoUtils.format3Decimals, value);
            heightEdit.setText(str);

            // initSign is used only to lock the fields; it is not copied into the result.
            boolean initSign = getArguments().getBoolean("EditItemInitSign");
            if (!initSign) {
                northEdit.setEnabled(false);
                eastEdit.setEnabled(false);
                heightEdit.setEnabled(false);
            }
        }

        // Only the name field is watched because the OK state depends on the name alone.
        pointNameEdit.addTextChangedListener(textWatcher);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // check point edit listener implemented
        try {
            // An Activity that does not implement PointEditListener makes the dialog dismiss
            // itself, leaving listener null so the OK handler delivers nothing.
            this.listener = (PointEditListener) activity;
        } catch (final ClassCastException e) {
            dismiss();
        }
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String dialogTitle = getArguments().getString("SelectTemplateTitle");
        // Read here, before initViews, because initViews decides from it whether to pre-fill.
        templateId = getArguments().getInt("MultipleTemplateIdentifier");
        CustomAlertDialog2.CustomAlertDialogBuilder builder = new CustomAlertDialog2.CustomAlertDialogBuilder(getActivity())
                .setTitle(dialogTitle)
                .setPositiveButton(R.string.global_sure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Name and code are passed on untrimmed.
                        String pointName = pointNameEdit.getText().toString();
                        String pointCode = pointCodeEdit.getText().toString();

                        String northStr = northEdit.getText().toString();
                        String eastStr = eastEdit.getText().toString();
                        String heightStr = heightEdit.getText().toString();

                        // Empty fields become 0.0; text that Double.valueOf rejects, such as
                        // "1.2.3", ends the click with no callback and no message.
                        double dNorth = 0;
                        double dEast = 0;
                        double dHeight = 0;
                        try {
                            dNorth = !northStr.isEmpty() ? Double.valueOf(northStr) : 0.0;
                            dEast = !eastStr.isEmpty() ? Double.valueOf(eastStr) : 0.0;
                            dHeight = !heightStr.isEmpty() ? Double.valueOf(heightStr) : 0.0;
                        } catch (NumberFormatException e) {
                            return;
                        }


                        // The result's initSign keeps the constructor's true, whatever the
                        // argument said.
                        EditPointData pointData = new EditPointData();
                        pointData.pointName = pointName;
                        pointData.pointCode = pointCode;
                        pointData.north = dNorth;
                        pointData.east = dEast;
                        pointData.high = dHeight;
                        // recordId is carried over only for template 2; otherwise the listener
                        // sees -1.
                        if (templateId == 2)
                            pointData.recordId = getArguments().getInt("RecordID");

                        if (listener != null) {
                            listener.onPointAdded(templateId, pointData);
                        }

                    }
                })
                .setNegativeButton(R.string.global_cancel, null);
        // init view
        final View rootView = getActivity().getLayoutInflater().inflate(R.layout.layout_surface_page_point_edit, null);
        initViews(rootView);

        // Saved text is applied after initViews, so after recreation the user's edits replace the
        // argument values.
        if (savedInstanceState != null) {
            String str = savedInstanceState.getString("InputPointName");
            if (str != null)
                pointNameEdit.setText(str);
            str = savedInstanceState.getString("InputPointCode");
            if (str != null)
                pointCodeEdit.setText(str);
            str = savedInstanceState.getString("InputNorth");
            if (str != null)
                northEdit.setText(str);
            str = savedInstanceState.getString("InputEast");
            if (str != null)
                eastEdit.setText(str);
            str = savedInstanceState.getString("InputHigh");
            if (str != null)
                heightEdit.setText(str);

        }
        builder.setView(rootView);
        CustomAlertDialog2 dialog = builder.create();
        dialog.setOnDialogShowListener(new CustomAlertDialog2.OnDialogShowListener() {

            @Override
            public void onDialogShow(Dialog parentDialog) {
                // The positive button exists only after the dialog is shown, so the starting OK
                // state is set here from the pre-filled or restored name.
                okButton = ((CustomAlertDialog2) parentDialog).getController().getButton(DialogInterface.BUTTON_POSITIVE);
                if (pointNameEdit.getText().toString().length() > 0)
                    okButton.setEnabled(true);
                else
                    okButton.setEnabled(false);
            }
        });
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys match the ones onCreateDialog reads back when the dialog is recreated.
        outState.putString("InputPointName", pointNameEdit.getText().toString());
        outState.putString("InputPointCode", pointCodeEdit.getText().toString());
        outState.putString("InputNorth", northEdit.getText().toString());
        outState.putString("InputEast", eastEdit.getText().toString());
        outState.putString("InputHigh", heightEdit.getText().toString());
    }
}
