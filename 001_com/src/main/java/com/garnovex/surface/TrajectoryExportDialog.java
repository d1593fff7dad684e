/*
 * A dialog fragment that lets the user choose one of ExportManager's formats and a file name, then
 * exports the given record indexes in that format. newInstance packs the title, default selection,
 * identifier and record indexes into arguments, which onCreateDialog reads back before building
 * the view. The inner adapter lists the formats and keeps a single selection in the outer
 * selectedTemplateIndex. It shows the edit icon only when index 0, the custom template, is chosen.
 * The result is shown as a toast and passed to the host activity, which must implement
 * ExportResultListener. The fragment registers with EventBus when the dialog is created and
 * unregisters on dismissal; in between, an Indexed event with index 1 reloads the formats.
 */
package com.garnovex.surface;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.config.Indexed;
import com.garnovex.customwidget.CustomAlertDialog2;
import com.garnovex.export.ExportManager;
import com.garnovex.export.ExportOption;
import com.garnovex.project.ProjectManager;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

public class TrajectoryExportDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Acts as the list adapter and as the click and check listener for every row, writing the
     * selection straight into the enclosing dialog's fields.
     */
    private class TemplateListAdapter extends BaseAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        private Context context;
        private LayoutInflater inflater;
        private LinkedList<String> titles;

        public TemplateListAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Created lazily so loadFormats can fill it before the first getView. getCount reports 0
         * while it is still null.
         */
        public LinkedList<String> getTitles() {
            if (titles == null) {
                titles = new LinkedList<String>();
            }
            return titles;
        }

        @Override
        public int getCount() {
            return titles == null ? 0 : titles.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the title.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.layout_selector_item3, null);
            }

            TextView textViewCustomsHint = (TextView) view.findViewById(R.id.textViewCustomsHint);
            // The custom-template hint shows only on the first row, index 0.
            if (position == 0) {
                textViewCustomsHint.setVisibility(View.VISIBLE);
            } else {
                textViewCustomsHint.setVisibility(View.GONE);
            }

            // The position tag is read back by onClick and onCheckedChanged to learn which row was
            // used.
            view.setTag(position);
            view.setOnClickListener(this);
            TextView titleTextView = (TextView) view.findViewById(R.id.textViewMainTitle);
            titleTextView.setText(titles.get(position));

            CheckBox cb = (CheckBox) view.findViewById(R.id.checkTemplateIsSelected);
            if (cb != null) {
                // The tag is set before setChecked. On a reused row that still has this listener
                // attached, any callback the setChecked call fires sees the new position.
                cb.setTag(position);
                cb.setChecked(selectedTemplateIndex == position);
                cb.setOnCheckedChangeListener(this);
            }
            return view;
        }

        /**
         * Checking a different row moves the selection to it. Unchecking the selected row checks
         * it again, because selectedTemplateIndex still equals its index, so one row stays
         * selected.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            CheckBox cb = (CheckBox) buttonView;
            if (cb == null) {
                return;
            }

            int index = (int) cb.getTag();
            if (isChecked && index != selectedTemplateIndex) {
                selectedTemplateIndex = index;
            }

            if (cb != null) {
                cb.setChecked(selectedTemplateIndex == index);
            }

            // 用于启用编辑自定义模板功能
            if (selectedTemplateIndex == 0) {
                TrajectoryExportDialog.this.editImage.setVisibility(View.VISIBLE);
            } else {
                TrajectoryExportDialog.this.editImage.setVisibility(View.GONE);
            }
            // Redraws every row so the previously selected checkbox is cleared.
            notifyDataSetChanged();
        }

        /**
         * A tap anywhere on the row selects it, the same as ticking its checkbox.
         */
        @Override
        public void onClick(View v) {
            int index = (int) v.getTag();
            CheckBox cb = (CheckBox) v.findViewById(R.id.checkTemplateIsSelected);
            if (cb != null) {
                cb.setChecked(true);
            }
            selectedTemplateIndex = index;

            // 用于启用编辑自定义模板功能
            if (selectedTemplateIndex == 0) {
                TrajectoryExportDialog.this.editImage.setVisibility(View.VISIBLE);
            } else {
                TrajectoryExportDialog.this.editImage.setVisibility(View.GONE);
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Passed back unchanged to ExportResultListener so the host can tell which request finished.
     */
    private int multipleTemplateIdentifier = -1;
    /**
     * -1 means nothing is selected, and exportTrajectory refuses to export while it is negative.
     * onCreateDialog sets it to the default from the arguments.
     */
    private int selectedTemplateIndex = -1;
    private TemplateListAdapter adapter;
    private ExportResultListener callback;
    private Button confirmButton;
    private TextView fileNameEdit;
    private ImageView editImage;
    /**
     * Indexes of the records to export, handed unchanged to ExportManager.exportByFormat.
     */
    private ArrayList<Integer> recordIndexList;

    public static TrajectoryExportDialog newInstance(String title, int defaultTemplateIdentifier,
                                                     int multipleTemplateIdentifier,
                                                     ArrayList<Integer> recordIndexList) {
        TrajectoryExportDialog fragment = new TrajectoryExportDialog();

        Bundle args = new Bundle();
        args.putString("SelectTemplateTitle", title);
        args.putInt("SelectTemplateDefault", defaultTemplateIdentifier);
        args.putInt("MultipleTemplateIdentifier", multipleTemplateIdentifier);
        args.putIntegerArrayList("ExportRecordIndexList", recordIndexList);
        fragment.setArguments(args);

        return fragment;
    }

    public interface ExportResultListener {
        void onExportFinished(int identifier, boolean succeed);
    }

    /**
     * Each title is "name(*.extension)", e.g. a format named Points with extension txt shows as
     * "Points(*.txt)". Callers must refresh the adapter afterwards, as onEventMainThread does.
     */
    private void loadFormats() {
        int n = ExportManager.getInstance().getCount();
        adapter.getTitles().clear();
        for (int i = 0; i < n; ++i) {
            ExportOption option = ExportManager.getInstance().getItem(i);
            adapter.getTitles().add(String.format("%s(*.%s)", option.name, option.extension));
        }
    }

    private void setupViews(View v) {
        if (v == null) {
            return;
        }
        ImageView editButton = (ImageView) v.findViewById(R.id.imageviewEdit);
        // editButton and editImage are the same view, so the edit icon starts visible whatever the
        // default selection is.
        editButton.setVisibility(View.VISIBLE);

        adapter = new TemplateListAdapter(getActivity());
        ListView templateList = (ListView) v.findViewById(R.id.listViewTrajectoryExportType);
        // If the list is missing, setup stops here and leaves editImage and fileNameEdit null.
        // exportTrajectory then returns at its null check.
        if (templateList == null) {
            return;
        }
        templateList.setAdapter(adapter);

        editImage = (ImageView) v.findViewById(R.id.imageviewEdit);
        editImage.setOnClickListener(this);

        loadFormats();

        // The list height is measured only after the formats are loaded, so it fits every row.
        ControlDataSourceGlobalUtil.setListViewHeightByChildren(templateList);

        fileNameEdit = (TextView) v.findViewById(R.id.editTextTrajectoryExportFileName);
        if (null != fileNameEdit) {
            Date curDate = new Date(System.currentTimeMillis());
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            String dateStr = formatter.format(curDate);
            // The hint is a default name with a timestamp. exportTrajectory uses it when the field
            // is left empty.
            String strDefaultFileName = getString(R.string.ExportDefaultName) + "_" + dateStr;
            fileNameEdit.setHint(strDefaultFileName);
            fileNameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The text is limited to 50 by the sanitizer. It is replaced only when
                    // filtering changed it, so the onTextChanged fired by setText sees equal text
                    // and does not loop.
                    String filterResult = ControlDataSourceGlobalUtil.sanitizeIdentifierToBytes(s.toString(), 50);
                    if (filterResult.compareTo(s.toString()) != 0) {
                        fileNameEdit.setText(filterResult);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    /**
     * Needs a selected format and a name from the field or, failing that, its hint. If either is
     * missing it returns without a toast or a callback.
     */
    private void exportTrajectory() {
        if (null == fileNameEdit) {
            return;
        }

        String fileName = fileNameEdit.getText().toString();
        if (selectedTemplateIndex < 0) {
            return;
        }

        if (fileName.isEmpty()) {
            fileName = fileNameEdit.getHint().toString();
            if (fileName.isEmpty()) {
                return;
            }
        }

        ExportManager manager = ExportManager.getInstance();
        int ret = manager.exportByFormat(selectedTemplateIndex,  fileName, this.recordIndexList);
        Toast toast = Toast.makeText(getActivity(), "", Toast.LENGTH_LONG);
        // A return of 0 from exportByFormat counts as success. Any other value is reported as a
        // failure.
        if (ret == 0) {
            ProjectManager mgr = ProjectManager.getInstance();
            String curTrajectoryDirPath = mgr.getExportPath();
            String strPath = "";
            // Affects only the path shown in the toast: type 6 formats are written to the stakeout
            // folder, every other format to the export folder (as ExportManager writes them).
            if (ExportManager.getInstance().getItem(selectedTemplateIndex).type == 6) {
                strPath = mgr.getStakeoutPath();
            } else {
                strPath = curTrajectoryDirPath;
            }
            strPath += "/" + fileName + "." +
                    ExportManager.getInstance().getItem(selectedTemplateIndex).extension;
            toast.setText(getString(R.string.setting_item_trajectory_manager_export_success) + strPath);

            callback.onExportFinished(multipleTemplateIdentifier, true);
        } else{
            toast.setText(getString(R.string.setting_item_trajectory_manager_export_fail));

            callback.onExportFinished(multipleTemplateIdentifier, false);
        }
        toast.show();
    }

    @Override
    public void dismiss() {
        // Unregisters before the base dismiss, which reaches onDismiss. The isRegistered check
        // there stops a second unregister.
        EventBus.getDefault().unregister(this);

        super.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for the buttons and the back key as well, which bypass dismiss().
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDismiss(dialog);
    }

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement ExportResultListener. Otherwise the dialog dismisses
        // itself and no export result can be delivered.
        super.onAttach(activity);

        try {
            callback = (ExportResultListener) activity;
        } catch (ClassCastException e) {
            dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        final int identifier = view.getId();
        // Only the edit icon is handled. It opens the custom format editor with the fields of
        // format 0, the custom template. Its scale field goes under "AngleFormat" and its mode
        // field under "Separator".
        if (identifier == R.id.imageviewEdit) {
            ExportOption option = ExportManager.getInstance().getItem(0);
            String title = option.name;
            String fileExtension = option.extension;
            String description = option.header;
            int angleFormat =  option.scale;
            int fractionSeparator = option.mode;

            Intent intent = new Intent();
            intent.setClass(getActivity(), SurveyPointManagerPageCustomsFileTypeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("FormatName", title);
            bundle.putString("SuffixName", fileExtension);
            bundle.putString("Description", description);
            bundle.putInt("AngleFormat", angleFormat);
            bundle.putInt("Separator", fractionSeparator);
            intent.putExtras(bundle);

            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Registered here so Indexed events can refresh the list while the dialog is open. The
        // matching unregister is in dismiss and onDismiss.
        EventBus.getDefault().register(this);

        String title = getArguments().getString("SelectTemplateTitle");
        // The arguments are read before setupViews, so the adapter's first getView already checks
        // the default row.
        selectedTemplateIndex = getArguments().getInt("SelectTemplateDefault");
        multipleTemplateIdentifier = getArguments().getInt("MultipleTemplateIdentifier");
        recordIndexList = getArguments().getIntegerArrayList("ExportRecordIndexList");

        CustomAlertDialog2.CustomAlertDialogBuilder builder = new CustomAlertDialog2.CustomAlertDialogBuilder(
                getActivity()).setTitle(title);

        builder.setPositiveButton(getString(R.string.global_sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exportTrajectory();
                    }
                });
        // A null listener just closes the dialog, which reaches onDismiss.
        builder.setNegativeButton(getString(R.string.global_cancel), null);

        View contentView = getActivity().getLayoutInflater().inflate(R.layout.layout_setting_trajectory_export, null);
        builder.setView(contentView);
        setupViews(contentView);

        CustomAlertDialog2 dialog = builder.create();
        // The positive button is taken from the controller when the dialog is shown.
        dialog.setOnDialogShowListener(new CustomAlertDialog2.OnDialogShowListener() {
            @Override
            public void onDialogShow(Dialog dialog) {
                CustomAlertDialog2 alertDialog = (CustomAlertDialog2) dialog;
                confirmButton = alertDialog.getController().getButton(DialogInterface.BUTTON_POSITIVE);
            }
        });

        return dialog;
    }

    /**
     * EventBus delivers this on the main thread. Only index 1 reloads the formats, and other
     * indexes are ignored.
     */
    public void onEventMainThread(Indexed event) {
        if (event == null) {
            return;
        }
        if (event.getIndex() == 1) {
            loadFormats();
            adapter.notifyDataSetChanged();
        }
    }
}
