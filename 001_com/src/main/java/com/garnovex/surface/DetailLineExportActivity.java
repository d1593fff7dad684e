/*
 * Shows a dialog-style screen that writes the project's detail lines to a KML file in the project
 * export folder. initViews sets up the exporter, fills a one-entry format list and pre-selects it,
 * and proposes a timestamped default file name as the edit box hint. The selected row is tracked
 * in the outer selectedType field, which the adapter reads and writes. The confirm button resolves
 * the file name, passes it to the exporter, saves and closes; cancel only closes.
 */
package com.garnovex.surface;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.export.AsyncFileSaver;
import com.garnovex.export.KmlExporter;
import com.garnovex.project.DetailLineManager;
import com.garnovex.project.ProjectManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

@Deprecated
public class DetailLineExportActivity extends CustomActivity implements View.OnClickListener {
    private EditText fileNameEdit;

    /**
     * Single-choice list: both a row click and a checkbox toggle write the outer selectedType,
     * then rebind all rows so only the row equal to selectedType shows a tick.
     */
    private class ExportTypeAdapter extends BaseAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        private Context context;
        private LinkedList<String> items;
        private LayoutInflater inflater;

        public ExportTypeAdapter(Context ctx) {
            context = ctx;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Creates the list on first access so entries can be added before the adapter is attached;
         * until then getCount reports 0.
         */
        public LinkedList<String> getItems() {
            if (items == null) {
                items = new LinkedList<String>();
            }
            return items;
        }

        public int getCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Rows are identified by position only, so the boxed position is returned instead of the
         * label.
         */
        public Object getItem(int position) {
            return Integer.valueOf(position);
        }

        public long getItemId(int position) {
            return Integer.valueOf(position);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View rtnView = convertView;
            if (convertView == null) {
                rtnView = inflater.inflate(R.layout.layout_selector_item3, null);
            }

            // The tag is rewritten on every bind because a recycled view may now show a different
            // position, and onClick reads it to know which row was hit.
            rtnView.setTag(Integer.valueOf(position));
            rtnView.setOnClickListener(this);

            TextView tv = (TextView) rtnView.findViewById(R.id.textViewMainTitle);
            tv.setText(items.get(position));

            CheckBox checkSelector = (CheckBox) rtnView.findViewById(R.id.checkTemplateIsSelected);
            if (checkSelector != null) {
                checkSelector.setTag(Integer.valueOf(position));
                // The listener is detached first so that setting the bound state does not fire
                // onCheckedChanged and overwrite selectedType while rows are being drawn.
                checkSelector.setOnCheckedChangeListener(null);
                checkSelector.setChecked(selectedType == position);
                checkSelector.setOnCheckedChangeListener(this);
            }

            return rtnView;
        }

        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            CheckBox checkBox = (CheckBox) buttonView;
            if (checkBox == null) {
                return;
            }

            int pos = Integer.parseInt(checkBox.getTag().toString());
            // Unticking never clears the selection: if selectedType is 0 and row 0 is unticked,
            // isChecked is false, selectedType stays 0 and the next step ticks the box again.
            if (isChecked && pos != selectedType) {
                selectedType = pos;
            }

            if (checkBox != null) {
                checkBox.setChecked(selectedType == pos);
            }

            notifyDataSetChanged();
        }

        public void onClick(View view) {
            // The row tag is the Integer set in getView, so the cast unboxes the position.
            int pos = (Integer) view.getTag();
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkTemplateIsSelected);
            if (checkBox != null) {
                checkBox.setChecked(true);
            }

            selectedType = pos;
            // Rebinding unticks the row that was selected before.
            typeAdapter.notifyDataSetChanged();
        }
    }

    private AsyncFileSaver fileSaver;

    private ExportTypeAdapter typeAdapter;
    private int selectedType = -1;

    private void initViews() {
        fileNameEdit = (EditText) findViewById(R.id.editTextSurfaceExportFileName);
        Date now = new Date(System.currentTimeMillis());
        // The pattern gives a 14-digit stamp running from year to second, so the hint becomes the
        // default export name, an underscore and those digits.
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        final String timeStamp = formatter.format(now);
        final String strHint = getString(R.string.ExportDefaultName) + "_" + timeStamp;
        fileNameEdit.setHint(strHint);

        // Directory and lines are set once here; the confirm handler only adds the base name
        // before saving.
        fileSaver = new KmlExporter();
        fileSaver.setDirectory(ProjectManager.getInstance().getExportPath());
        fileSaver.setLines(DetailLineManager.getInstance().getLines());

        typeAdapter = new ExportTypeAdapter(this);
        // Only one format is listed, so selectedType 0 below pre-selects the single row.
        typeAdapter.getItems().add(String.format("%s(*.%s)", "Google earth", "kml"));

        selectedType = 0;

        ListView typeList = (ListView) findViewById(R.id.listViewExportType);
        typeList.setAdapter(typeAdapter);

        Button sureButton = (Button) findViewById(R.id.btnSurfaceExportSure);
        Button closeButton = (Button) findViewById(R.id.btnSurfaceExportCancel);

        sureButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * Falls back from the typed text to the timestamped hint, and returns null only if both are
     * empty, which makes the confirm handler return without saving.
     */
    private String resolveFileName() {
        String retVal = fileNameEdit.getText().toString();
        if (TextUtils.isEmpty(retVal)) {
            retVal = fileNameEdit.getHint().toString();
            if (TextUtils.isEmpty(retVal)) {
                retVal = null;
            }
        }

        return retVal;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSurfaceExportSure) {
            String fileName = resolveFileName();
            if (TextUtils.isEmpty(fileName)) {
                return;
            }
            // The base name is set at confirm time so it reflects the text as it is when the
            // button is pressed.
            fileSaver.setBaseName(fileName);
            fileSaver.save();
            finish();
        } else if (view.getId() == R.id.btnSurfaceExportCancel) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setTitle(R.string.menu_export);

        setContentView(R.layout.layout_surface_export);

        // Must follow setContentView, because initViews looks up its views in
        // layout_surface_export.
        initViews();
    }
}
