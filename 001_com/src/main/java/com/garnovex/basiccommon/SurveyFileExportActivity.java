/*
 * Lets the user choose a folder, a file name (a 14-digit time stamp by default) and an export
 * format, then exports or just builds the target path, and reports back to the caller through the
 * overridden finish. The exportType extra decides the flow. Type 0 lists ExportManager formats and
 * type 1 lists SurveyExporter formats; both run the export on an AsyncTask. Several other types
 * only compose exportFilePath and return it. The spinner sets selectedFileType, directory
 * navigation sets currentDirPath, and the confirm button reads both. initData must run before
 * initViews because it fills fileTypeNames, which backs the spinner adapter.
 */
package com.garnovex.basiccommon;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.FileSelectView;
import com.garnovex.export.ExportManager;
import com.garnovex.export.SurveyExporter;
import com.garnovex.fileimport.MediaScannerNotifier;
import com.garnovex.project.ProjectManager;
import com.garnovex.surface.SurveyPointManagerPageCustomsFileTypeActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SurveyFileExportActivity extends CustomActivity implements
        View.OnClickListener,
        AdapterView.OnItemSelectedListener,
        FileSelectView.OnFileSelectListener {

    private String rootPath;
    private EditText fileNameEdit;
    private FileSelectView fileSelectView;
    private String[] fileTypeNames;
    private ArrayAdapter<String> fileTypeAdapter;
    private Spinner fileTypeSpinner;

    /**
     * Index into whichever format list exportType selected; the spinner keeps it in step with the
     * current position.
     */
    private int selectedFileType = 0;
    /**
     * Type 0 exports through ExportManager and type 1 through SurveyExporter; the other types
     * handled in onClick run no export.
     */
    private int exportType = 0;
    private String exportFilePath = "";
    /**
     * Stays -1 until an export runs or a path-only type sets it to 0, so a caller can tell a
     * cancelled screen apart.
     */
    private Integer exportResult = -1;
    private String currentDirPath = "";
    /**
     * Kept between clicks so that type 3 can reuse the last extension cut from a type label.
     */
    private String selectedSuffix = "";

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            exportType = bundle.getInt("exportType", 0);
        }

        rootPath = BasicConfig.getInstance(null).getSoftwareStorageDirectory();
        currentDirPath = ProjectManager.getInstance().getExportPath();
        // Each label takes the form name(*.ext), for example "CSV(*.csv)"; onClick later reads the
        // extension back out of this form.
        switch (exportType) {
            case 0:
                int formatCount = ExportManager.getInstance().getCount();
                fileTypeNames = new String[formatCount];
                for (int i = 0; i < formatCount; i++)
                    fileTypeNames[i] = String.format("%s(*.%s)",
                            ExportManager.getInstance().getItem(i).name,
                            ExportManager.getInstance().getItem(i).extension);
                break;
            case 1:
                int surveyFormatCount = SurveyExporter.getInstance().getCount();
                fileTypeNames = new String[surveyFormatCount];
                for (int i = 0; i < surveyFormatCount; i++)
                    fileTypeNames[i] = String.format("%s(*.%s)",
                            SurveyExporter.getInstance().getItem(i).name,
                            SurveyExporter.getInstance().getItem(i).extension);
                break;
            default:
                fileTypeNames = new String[0];
                break;
        }

        // finish is overridden, so even this early exit hands a result back to the caller.
        if (rootPath == null) {
            finish();
        }
    }

    private void initViews() {
        fileNameEdit = (EditText) findViewById(R.id.editTextExportFileName);
        if (fileNameEdit != null) {
            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String strDate = dateFormat.format(date);
            fileNameEdit.setText(strDate);
        }

        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnSure).setOnClickListener(this);
        findViewById(R.id.btnEdit).setOnClickListener(this);
        // btnEdit is only shown for type 0, because only ExportManager formats can be edited;
        // onItemSelected then hides it again for every entry except the first.
        if (exportType == 0) {
            findViewById(R.id.btnEdit).setVisibility(View.VISIBLE);
        }

        fileTypeSpinner = (Spinner) findViewById(R.id.spinnerFileType);
        fileTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, fileTypeNames);
        fileTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fileTypeSpinner.setAdapter(fileTypeAdapter);
        fileTypeSpinner.setOnItemSelectedListener(this);

        fileSelectView = (FileSelectView) findViewById(R.id.fileSelectView);
        fileSelectView.setRootPath(rootPath);
        fileSelectView.setCurrentDirPath(currentDirPath);
        fileSelectView.setOnFileSelectListener(this);
    }

    private void startExport() {
        // The export runs off the UI thread; the loading dialog appears first and the outcome is
        // handled back on the UI thread.
        new AsyncTask<Object, Integer, Integer>() {

            @Override
            protected Integer doInBackground(Object... params) {
                return doExport();
            }

            @Override
            protected void onPreExecute() {
                showLoadingDialog(0, getString(R.string.ProcessingData));
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Integer result) {
                // A result of 0 means success. Any other code keeps the screen open so the user
                // can try again.
                if (result == 0) {
                    showToast(getString(R.string.setting_item_trajectory_manager_export_success) + exportFilePath);

                    // Tells the media scanner about the new file so that other apps can see it
                    // without waiting for a rescan.
                    MediaScannerNotifier.scanFile(new File(exportFilePath));

                    finish();
                } else {
                    dismissLoadingDialog();
                    showToast(getString(R.string.setting_item_trajectory_manager_export_fail));
                }
                super.onPostExecute(result);
            }

        }.execute();
    }

    /**
     * Dispatches on exportType with the index and path chosen in onClick. For any other type
     * exportResult keeps its current value and that value is returned.
     */
    private Integer doExport() {
        if (exportType == 0) {
            exportResult = ExportManager.getInstance().exportByFormat(selectedFileType, exportFilePath, null);
        } else if (exportType == 1) {
            exportResult = SurveyExporter.getInstance().exportTo(selectedFileType, exportFilePath);
        }

        return exportResult;
    }

    @Override
    public void onFileSelected(File file) {

    }

    @Override
    public void onDirectoryChanged(File file) {
        // Remembers the folder the user is browsing so that the next confirm writes into it.
        currentDirPath = file.getPath();
    }

    @Override
    public void finish() {
        // Always returns RESULT_OK, even on cancel. The caller has to read importFileSuccess,
        // which carries the integer export result (-1 if no export has run), and filePathName,
        // which is empty if no path was built.
        Intent intent = new Intent();
        intent.putExtra("filePathName", exportFilePath);
        intent.putExtra("importFileSuccess", exportResult);
        intent.putExtra("fileType", selectedFileType);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1000 is the format editor launched from btnEdit. The list is rebuilt from
        // ExportManager because the edited format's name or extension may have changed.
        if (requestCode == 1000) {
            int formatCount = ExportManager.getInstance().getCount();
            fileTypeNames = new String[formatCount];
            for (int i = 0; i < formatCount; i++) {
                fileTypeNames[i] = String.format("%s(*.%s)",
                        ExportManager.getInstance().getItem(i).name,
                        ExportManager.getInstance().getItem(i).extension);
            }
            // A new adapter is needed because fileTypeNames was replaced by a new array; the
            // earlier selection is then restored by index.
            fileTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, fileTypeNames);
            fileTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            fileTypeSpinner.setAdapter(fileTypeAdapter);
            fileTypeSpinner.setSelection(selectedFileType);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSure) {
            String fileName = fileNameEdit.getText().toString().trim();
            if (fileName.isEmpty()) {
                showToast(getString(R.string.TitleInputFileName));
                return;
            }

            // Each case builds exportFilePath from the current folder, the trimmed name and an
            // extension, so a name "p1" in /data/exp with extension csv gives /data/exp/p1.csv.
            switch(exportType){
                case 70:
                case 71:
                case 72:
                case 8:
                {
                    // For a label "Points(*.dat)", lastIndexOf(".") points at the dot and
                    // lastIndexOf(")") at the closing bracket, so the substring is ".dat".
                    String typeLabel = fileTypeNames[selectedFileType];
                    int start = typeLabel.lastIndexOf(".");
                    int end = typeLabel.lastIndexOf(")");
                    selectedSuffix = typeLabel.substring(start,end);
                    exportFilePath = currentDirPath + "/" + fileName + selectedSuffix;
                    // These types export nothing here; 0 reports success and finish passes the
                    // path back for the caller to use.
                    exportResult = 0;
                }
                break;

                case 1:
                    // Returns without calling finish, because startExport finishes only after a
                    // successful export.
                    exportFilePath = currentDirPath + "/" + fileName + '.' + SurveyExporter.getInstance().getItem(selectedFileType).extension;
                    startExport();
                    return;

                case 0:
                    exportFilePath = currentDirPath + "/" + fileName + '.' + ExportManager.getInstance().getItem(selectedFileType).extension;
                    startExport();
                    return;

                case 3:
                    // reuses the suffix last taken from the selected file type
                    exportFilePath = currentDirPath + "/" + fileName + selectedSuffix;
                    exportResult = 0;
                    break;

                case 2:
                    exportFilePath = currentDirPath + "/" + fileName + ".cot";
                    exportResult = 0;
                    break;

                default:
                    // An unknown type ignores the click and leaves the screen open.
                    return;
            }
            finish();
        } else if (v.getId() == R.id.btnCancel) {

            finish();
        } else if (v.getId() == R.id.btnEdit) {
            if (exportType == 0){
                // The first ExportManager format is the editable one, which matches btnEdit being
                // visible only at spinner position 0.
                String ExportFormatName = ExportManager.getInstance().getItem(0).name;
                String ExportSuffixName = ExportManager.getInstance().getItem(0).extension;
                String Description = ExportManager.getInstance().getItem(0).header;
                int AngleFormat = ExportManager.getInstance().getItem(0).scale;
                int Separator = ExportManager.getInstance().getItem(0).mode;
                Intent intent = new Intent();
                intent.setClass(SurveyFileExportActivity.this, SurveyPointManagerPageCustomsFileTypeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("FormatName", ExportFormatName);
                bundle.putString("SuffixName", ExportSuffixName);
                bundle.putString("Description", Description);
                bundle.putInt("AngleFormat", AngleFormat);
                bundle.putInt("Separator", Separator);
                intent.putExtras(bundle);
                // Request code 1000 ties the editor's return to the list rebuild in
                // onActivityResult.
                startActivityForResult(intent, 1000);
                overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_survey_file_export);

        initData();
        initViews();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectedFileType = position;
        // Only type 0 has the edit button, so other types only record the index.
        if (exportType == 0) {
            if (selectedFileType == 0){
                findViewById(R.id.btnEdit).setVisibility(View.VISIBLE);

            }else {
                findViewById(R.id.btnEdit).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
