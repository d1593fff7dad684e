/*
 * Lets the user pick a file type and then a file, and imports that file in the background with
 * FileImportUtils, or, for StakeType 6, just returns its path. StakeType picks the built-in type
 * list from resources; for type 0, custom formats from FileImportFormatConfigManager are appended
 * after the built-in ones. The selected spinner index drives both the suffix filter shown in
 * FileSelectView and the importer that is called. Choosing a file starts the import, and the
 * overridden finish sends the path and a success flag back to the caller.
 */
package com.garnovex.basiccommon;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.FileSelectView;
import com.garnovex.fileimport.FileImportFormatConfig;
import com.garnovex.fileimport.FileImportFormatConfigManager;
import com.garnovex.fileimport.FileImportUtils;
import com.garnovex.stakeout.CurveStakeLayer;
import com.garnovex.stakeout.PointStakeLayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class SurveyFileImportActivity extends CustomActivity implements
        View.OnClickListener,
        AdapterView.OnItemSelectedListener,
        FileSelectView.OnFileSelectListener {

    private String rootPath;
    private FileSelectView fileSelectView;
    private ArrayList<String> fileTypeNames;
    private ArrayAdapter<String> fileTypeAdapter;

    private int selectedIndex = 0;
    /**
     * 0 imports survey points, 1 and 5 load stake files, and 6 only returns the chosen path; any
     * other value gives an empty type list.
     */
    private int stakeType = 0;
    private String importFilePath;
    private boolean importSuccess = false;
    private String currentDirPath = "";
    /**
     * For type 0 this is the spinner's backing list: built-in labels first, then custom ones,
     * refilled in place so that the adapter sees the changes.
     */
    private ArrayList<String> allSuffixes = new ArrayList<String>();
    /**
     * The same list object is cleared, refilled and passed to setSuffix whenever the type changes.
     */
    private ArrayList<String> suffixFilter = new ArrayList<String>();
    private ArrayList<String> extraSuffixes;

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            stakeType = bundle.getInt("StakeType", 0);
        }

        rootPath = BasicConfig.getInstance(null).getSoftwareStorageDirectory();
        currentDirPath = rootPath;
        // The list is cleared rather than replaced so that it stays the object the non-type-0
        // adapter holds.
        if (fileTypeNames == null) {
            fileTypeNames = new ArrayList<String>();
        }
        fileTypeNames.clear();

        switch (stakeType) {
            case 0://测量-导入点文件
                fileTypeNames.addAll(Arrays.asList(getResources().getStringArray(R.array.SurveyPointImport)));
                loadExtraSuffixes();
                break;
            case 1://点放样-导入文件类型
                fileTypeNames.addAll(Arrays.asList(getResources().getStringArray(R.array.PointStakeImportType)));
                break;
            case 5://线放样-导入文件类型
                fileTypeNames.addAll(Arrays.asList(getResources().getStringArray(R.array.LineStakeImportType)));
                break;
        }
        // Runs while selectedIndex is still 0 and, for type 0, before allSuffixes has been filled,
        // so only the built-in list is read here.
        updateSuffixFilter();

        if (rootPath == null) {
            finish();
        }
    }

    private void updateSuffixFilter() {
        suffixFilter.clear();
        // An index outside both lists leaves the filter empty.
        if (selectedIndex >= fileTypeNames.size() && selectedIndex >= allSuffixes.size()) {
            return;
        }
        // custom formats follow the built-in ones in the spinner
        String item = selectedIndex < fileTypeNames.size()
                ? fileTypeNames.get(selectedIndex)
                : allSuffixes.get(selectedIndex);
        // Everything from the first "-" onward is a description, so "*.txt,*.csv-Text points"
        // becomes "*.txt,*.csv", which the split and the "*" removal turn into ".txt" and ".csv".
        if (item.contains("-")) {
            item = item.substring(0, item.indexOf("-"));
        }

        String []suffix = item.split(",");
        for (int i = 0; i < suffix.length; i++) {
            suffixFilter.add(suffix[i].replace("*",""));
        }
    }

    private void loadExtraSuffixes() {
        FileImportFormatConfig config = FileImportFormatConfigManager.getInstance().getConfig();
        ArrayList<FileImportFormatConfig.FormatItem> formatItems = config.getFormatItems();
        // Each call builds a new list, so a repeated call picks up formats added in the meantime.
        extraSuffixes = new ArrayList<String>();
        for (int i=0; i<formatItems.size(); ++i) {
            FileImportFormatConfig.FormatItem item = formatItems.get(i);
            // Writes custom labels as "*.suffix-name" so that updateSuffixFilter can parse them
            // like the built-in ones.
            String suffixAndDes = String.format("*.%s-%s", item.getSuffix(), item.getName());
            extraSuffixes.add(suffixAndDes);
        }
    }

    private void initViews() {
        ArrayAdapter<String> typeAdapter;
        Spinner fileTypeSpinner = (Spinner) findViewById(R.id.spinnerFileType);
        // Only type 0 has custom formats; this branch relies on loadExtraSuffixes having run in
        // initData, otherwise extraSuffixes is null.
        if (stakeType == 0) {
            allSuffixes.clear();
            allSuffixes.addAll(fileTypeNames);
            allSuffixes.addAll(extraSuffixes);
            typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                    allSuffixes);
        } else {
            typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                    fileTypeNames);
        }
        fileTypeAdapter = typeAdapter;
        fileTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fileTypeSpinner.setAdapter(fileTypeAdapter);
        fileTypeSpinner.setOnItemSelectedListener(this);

        fileSelectView = (FileSelectView) findViewById(R.id.fileSelectView);
        fileSelectView.setRootPath(rootPath);
        fileSelectView.setCurrentDirPath(currentDirPath);
        fileSelectView.setOnFileSelectListener(this);
        fileSelectView.setSuffix(suffixFilter);

        // The bottom buttons stay hidden for every type; for type 0 the format-management button
        // only gets a click listener.
        findViewById(R.id.layoutBottomButton).setVisibility(View.GONE);
        if (stakeType == 0) {
            findViewById(R.id.btnFormatManage).setOnClickListener(this);
            findViewById(R.id.layoutBottomButton).setVisibility(View.GONE);
        }
    }

    private void startImport() {
        new AsyncTask<Integer, Integer, Boolean>() {

            @Override
            protected Boolean doInBackground(Integer... params) {
                return doImport();
            }

            @Override
            protected void onPreExecute() {
                showLoadingDialog(0, getString(R.string.ProcessingData));
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                // On success the screen closes with its result; on failure the dialog is dismissed
                // and the user can pick another file.
                if (aBoolean) {
                    showToast(getString(R.string.ImportFileSuccess));
                    finish();
                } else {
                    dismissLoadingDialog();
                    showToast(getString(R.string.ImportFileFail));
                }
                super.onPostExecute(aBoolean);
            }

        }.execute();
    }

    /**
     * Each branch runs only when selectedIndex is a built-in type; a custom entry leaves
     * importSuccess at its previous value, which starts false.
     */
    private Boolean doImport() {
        if (stakeType == 0) {
            if (selectedIndex < fileTypeNames.size())
                importSuccess = FileImportUtils.importPointFile(selectedIndex, importFilePath, false);
        } else if (stakeType == 1) {//点放样
            if (selectedIndex < fileTypeNames.size())
                importSuccess = FileImportUtils.loadCoordinateFile(CurveStakeLayer.getInstance(), importFilePath, selectedIndex);
        } else if (stakeType == 5) {//线放样
            if (selectedIndex < fileTypeNames.size())
                importSuccess = FileImportUtils.loadCurveFile(PointStakeLayer.getInstance(), importFilePath);
        }
        return importSuccess;
    }

    @Override
    public void onFileSelected(File file) {
        // The path is stored first because both finish and doImport read it from this field.
        importFilePath = file.getPath();
        // stake type 6 only returns the chosen file without importing it
        if (stakeType == 6) {
            finish();
            return;
        }
        startImport();
    }

    @Override
    public void onDirectoryChanged(File file) {

    }

    @Override
    public void finish() {
        // Always returns RESULT_OK. filePathName is null if no file was chosen, and
        // importFileSuccess reports the last import outcome.
        Intent intent = new Intent();
        intent.putExtra("filePathName", importFilePath);
        intent.putExtra("importFileSuccess", importSuccess);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1000 refreshes the custom formats; allSuffixes is refilled in place so that the
        // existing adapter can just be notified.
        if (requestCode == 1000) {
            loadExtraSuffixes();
            if (stakeType == 0) {
                allSuffixes.clear();
                allSuffixes.addAll(fileTypeNames);
                allSuffixes.addAll(extraSuffixes);
                fileTypeAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnFormatManage) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_survey_file_import);

        initData();
        initViews();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Keeps the filter in step with the spinner, so that FileSelectView shows only files with
        // the new type's suffixes.
        selectedIndex = position;
        updateSuffixFilter();
        fileSelectView.setSuffix(suffixFilter);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
