/*
 * Shows a dialog where the user picks one export format and a file name, then exports the
 * trajectory named in newInstance. newInstance stores that name in the fragment arguments, and
 * onCreateDialog reads it back, builds the dialog and calls setupViews. setupViews fills the
 * format list from ExportManager2 and restores the last chosen index from BasicConfig. The inner
 * adapter and the dialog share selectedIndex, which checkbox changes and row clicks update. The
 * positive button runs exportTrajectory, which saves the index back to BasicConfig and reports the
 * result in a toast.
 */
package com.garnovex.setting;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomAlertDialog2;
import com.garnovex.export.ExportManager2;
import com.garnovex.export.ExportOption;
import com.garnovex.project.ProjectManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

public class TrajectoryExportDialog extends DialogFragment {

    private String trajectoryName;
    private Button confirmButton;
    private TextView fileNameField;

    private ExportTypeAdapter adapter;
    /**
     * Position of the chosen format in the adapter. It stays -1 when ExportManager2 reports no
     * formats, and exportTrajectory does nothing while it is negative.
     */
    private int selectedIndex = -1;


    private void setupViews(View view) {
        if (view == null)
            return;

        adapter = new ExportTypeAdapter(getActivity());
        ListView listView = (ListView) view.findViewById(R.id.listViewTrajectoryExportType);
        if (listView == null) {
            return;
        }
        listView.setAdapter(adapter);

        // Each format becomes one row labelled with its name and extension, so a format named Text
        // with extension txt shows as "Text(*.txt)".
        int formatCount = ExportManager2.getInstance().getFormatCount();
        for(int i = 0; i< formatCount; ++i) {
            ExportOption exportOption = ExportManager2.getInstance().getFormat(i);
            String formatName = String.format("%s(*.%s)", exportOption.name, exportOption.extension);
            adapter.getItems().add(formatName);

        }
        // The saved index is reused only when it is below the format count. Otherwise
        // selectedIndex and the stored setting are both reset to 0, so a saved 5 with 3 formats
        // becomes 0.
        if (formatCount>0) {
            if(BasicConfig.getInstance(getActivity()).getTraceExportSelectIndex()<formatCount)
            {
                selectedIndex = BasicConfig.getInstance(getActivity()).getTraceExportSelectIndex();
            }else{
                selectedIndex = 0;
                BasicConfig.getInstance(getActivity()).setTraceExportSelectIndex(0);

            }
        }

        // Runs after all rows are added, so it works on the full item list.
        ControlDataSourceGlobalUtil.setListViewHeightByChildren(listView);

        fileNameField = (TextView) view.findViewById(R.id.editTextTrajectoryExportFileName);
        if (fileNameField != null) {
            long sysTime = System.currentTimeMillis();
            Date dateTime = new Date(sysTime);

            // The hint is the localized default name, an underscore and a 14-digit local
            // timestamp, so a time of 09:05:07 ends the name in 090507.
            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            final String timeText = timeFormat.format(dateTime);

            String defaultFileName = getString(R.string.ExportDefaultName) + "_" + timeText;

            // The name is set as a hint rather than as text, so the field starts empty.
            // exportTrajectory falls back to this hint when nothing is typed.
            fileNameField.setHint(defaultFileName);

            fileNameField.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable text) {
                }

                @Override
                public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence text, int start, int before, int count) {
                    // limit the file name to 50
                    String currentString = text.toString();
                    String outputString = ControlDataSourceGlobalUtil.sanitizeIdentifierToBytes(currentString, 50);
                    // The text is replaced only when sanitizing changed it. setText fires this
                    // listener again, and that second pass stops as long as sanitizing an already
                    // sanitized string leaves it unchanged.
                    if(outputString.compareTo(currentString) !=0)
                    {
                        fileNameField.setText(outputString);
                    }
                }
            });
        }
    }

    /**
     * The trajectory name travels in the arguments Bundle under the key "TrajectortName".
     * onCreateDialog reads it back with the same spelling.
     */
    public static TrajectoryExportDialog newInstance(String trajectoryName)
    {
        TrajectoryExportDialog dialog = new TrajectoryExportDialog();
        Bundle args = new Bundle();

        args.putString("TrajectortName", trajectoryName);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // getArguments is null for an instance not built by newInstance, so this line needs that
        // factory.
        trajectoryName = getArguments().getString("TrajectortName");
        CustomAlertDialog2.CustomAlertDialogBuilder builder = new CustomAlertDialog2.CustomAlertDialogBuilder(getActivity());
        builder.setTitle(getActivity().getString(R.string.setting_item_trajectory_manager_export));


        builder.setPositiveButton(getString(R.string.global_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exportTrajectory();
            }
        });
        builder.setNegativeButton(getString(R.string.global_cancel), null);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View contentView = inflater.inflate(R.layout.layout_setting_trajectory_export, null);

        builder.setView(contentView);

        // Called before create, so the format list and the name field are filled before the dialog
        // is first shown.
        setupViews(contentView);

        CustomAlertDialog2 dialog = builder.create();
        dialog.setOnDialogShowListener(new CustomAlertDialog2.OnDialogShowListener() {
            @Override
            public void onDialogShow(Dialog dialog) {
                confirmButton = ((CustomAlertDialog2) dialog).getController().getButton(DialogInterface.BUTTON_POSITIVE);
            }
        });

        return dialog;
    }



    /**
     * Lists the format labels and acts as a single-choice selector. Both the row click handler and
     * the checkbox handler write the outer selectedIndex and redraw the list, so only the row at
     * that index shows checked.
     */
    private class ExportTypeAdapter extends BaseAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        private Context context;
        private LinkedList<String> items;
        private LayoutInflater inflater;

        public ExportTypeAdapter(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        public LinkedList<String> getItems() {
            // Created lazily, so getCount reports 0 until the first call to getItems.
            if (items == null)
                items = new LinkedList<String>();
            return items;
        }

        @Override
        public int getCount() {
            return (items == null) ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the label.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null)
            {
                convertView = inflater.inflate(R.layout.layout_selector_item3, null);
            }

            // The position is stored again on every bind, because a recycled view may now show a
            // different row.
            convertView.setTag(position);
            convertView.setOnClickListener(this);

            TextView title = (TextView) convertView.findViewById(R.id.textViewMainTitle);
            title.setText(items.get(position));

            CheckBox selectCheckBox =  (CheckBox)convertView.findViewById(R.id.checkTemplateIsSelected);
            if (selectCheckBox != null) {
                selectCheckBox.setTag(position);
                // The listener is removed before setChecked, so restoring a recycled row's state
                // does not fire onCheckedChanged and change selectedIndex.
                selectCheckBox.setOnCheckedChangeListener(null);
                selectCheckBox.setChecked(selectedIndex == position);

                selectCheckBox.setOnCheckedChangeListener(this);
            }

            return convertView;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            CheckBox check = (CheckBox)buttonView;
            if (check == null) {
                return;
            }

            int curPosition = (Integer) check.getTag();
            // Checking a box moves the selection to that row. Unchecking changes nothing, and the
            // next step checks the box again if its row is still selected. For example, with
            // selectedIndex 2, unchecking row 2 leaves it checked, so the selection cannot be
            // cleared.
            if (isChecked) {
                if (curPosition != selectedIndex) {
                    selectedIndex = curPosition;
                }
            }
            if (check != null) {
                check.setChecked(selectedIndex == curPosition);
            }
            // Redraws the visible rows so the box of the previously selected row is cleared.
            notifyDataSetChanged();
        }



        @Override
        public void onClick(View v) {
            // The tag set in getView gives the clicked row's position.
            int position = (Integer)v.getTag();
            CheckBox check = (CheckBox)v.findViewById(R.id.checkTemplateIsSelected);
            if (check != null) {
                check.setChecked(true);
            }

            selectedIndex = position;
            // The outer adapter field refers to this same adapter, so every row is redrawn with
            // the new selection.
            adapter.notifyDataSetChanged();
        }
    }

    private void exportTrajectory() {

        // Nothing is exported if setupViews never found the name field or no format is chosen.
        if(fileNameField == null)
            return;
        String trajectoryFileName= fileNameField.getText().toString();
        if(selectedIndex<0)
            return;
        // An empty field falls back to the timestamped hint, and an empty hint stops the export.
        if(trajectoryFileName.isEmpty())
        {
            trajectoryFileName = fileNameField.getHint().toString();
            if(trajectoryFileName.isEmpty())
                return;
        }
        // The index is saved before exporting, so it is remembered whether the export succeeds or
        // fails.
        BasicConfig.getInstance(getActivity()).setTraceExportSelectIndex(selectedIndex);
       int result = ExportManager2.getInstance().export(selectedIndex,trajectoryFileName,trajectoryName);
        // Created with empty text, which one of the two branches below fills in.
        Toast toast=Toast.makeText(getActivity(),"",Toast.LENGTH_LONG);
        // Only a result of 0 counts as success. The path shown is rebuilt here from the export
        // path, the file name and the format extension, so a name track_1 with extension txt shows
        // as the export path followed by /track_1.txt.
        if (result==0)
        {
            String fullName = ProjectManager.getInstance().getExportPath() + "/"+ trajectoryFileName+"."+ ExportManager2.getInstance().getFormat(selectedIndex).extension;
            toast.setText( getString(R.string.setting_item_trajectory_manager_export_success)+ fullName);
        }else
        {
            toast.setText( getString(R.string.setting_item_trajectory_manager_export_fail));
        }
        toast.show();
    }

}
