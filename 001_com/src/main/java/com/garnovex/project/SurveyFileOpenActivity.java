/*
 * Screen for choosing a coordinate-system file. It lists files under the software storage folder,
 * filtered by the suffix picked in a spinner, and starts in the coordinate-system folder. onCreate
 * runs initData before initViews, because the views take the suffix list, paths and filter built
 * there. However the screen closes, finish returns RESULT_OK with the chosen path and openSure, so
 * callers tell an open from a cancel by openSure, not by the result code.
 */
package com.garnovex.project;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.FileSelectView;

import java.io.File;
import java.util.ArrayList;

public class SurveyFileOpenActivity extends CustomActivity implements View.OnClickListener,
                        AdapterView.OnItemSelectedListener, FileSelectView.OnFileSelectListener {

    // openType: 0 - SGF
    private int openType = 0;

    // 选择的文件路径Name
    private String selectedFilePath = "";

    // 当前选择后的路径
    private String currentDirPath = "";

    // 是否确定了打开 默认false
    private boolean openSure = false;

    // 后缀名
    private ArrayList<String> suffixTypes;

    /**
     * Spinner position into suffixTypes; it is 0 until the user picks, so the first type is the
     * starting filter.
     */
    private int selectedTypeIndex;

    // 后缀名过滤数组
    private ArrayList<String> suffixFilter = new ArrayList<>();

    private FileSelectView fileSelectView;

    private String rootPath;

    private String wechatDownloadDir = Environment.getExternalStorageDirectory() + "/tencent/MicroMsg/Download";


    private String qqReceiveDir = Environment.getExternalStorageDirectory() + "/tencent/QQfile_recv";


    /**
     * rootPath bounds the browser. currentDirPath is first set to the root and then replaced by
     * the coordinate-system folder as the starting directory.
     */
    private void initData() {
        // 初始化额外数据
        Bundle bundle = this.getIntent().getExtras();

        if (bundle != null) {
            this.openType = bundle.getInt("openType", 0);
        }

        this.rootPath = BasicConfig.getInstance(null).getSoftwareStorageDirectory();
        this.currentDirPath = rootPath;

        if (this.suffixTypes == null) {
            this.suffixTypes = new ArrayList<>();
        }
        this.suffixTypes.clear();

        // Only openType 0 adds suffix types, and updateSuffixFilter reads entry selectedTypeIndex
        // of this list.
        if (this.openType == 0) {
            this.suffixTypes.add("*.SGF(*.sgf)");
            this.suffixTypes.add("*.GGF(*.ggf)");
        }

        this.currentDirPath = ProjectManager.getInstance().getCoordSysPath();

        updateSuffixFilter();

        // Without a storage root the screen closes at once, reporting an empty path and openSure
        // false.
        if (this.rootPath == null) {
            this.finish();
        }
    }

    // 根据选择的后缀名构造后缀过滤数组
    private void updateSuffixFilter() {
        this.suffixFilter.clear();

        // Example: "*.SGF(*.sgf)" has "*" at 0 and "(" at 5, so substring(1, 5) gives ".SGF". A
        // type without a parenthesis, such as "*.txt", just loses its asterisks and gives ".txt".
        String suffixType = this.suffixTypes.get(this.selectedTypeIndex);

        // 如果包含(则把括号去掉
        if (suffixType.contains("(")) {
            this.suffixFilter.add(suffixType.substring(suffixType.indexOf("*") + 1, suffixType.indexOf("(")));
        }
        else {
            this.suffixFilter.add(suffixType.replace("*", ""));
        }
    }

    private void initViews() {
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnSure).setOnClickListener(this);

        Spinner spinner = (Spinner) findViewById(R.id.spinnerFileType);
        // The adapter shows suffixTypes directly, so spinner positions match the indexes that
        // updateSuffixFilter uses.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, this.suffixTypes);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);
        spinner.setOnItemSelectedListener(this);

        this.fileSelectView = (FileSelectView) findViewById(R.id.fileSelectView);
        this.fileSelectView.setRootPath(this.rootPath);
        this.fileSelectView.setCurrentDirPath(this.currentDirPath);
        this.fileSelectView.setOnFileSelectListener(this);
        // The same suffixFilter list object is passed here and again after each spinner change
        // refills it.
        this.fileSelectView.setSuffix(this.suffixFilter);
        this.fileSelectView.refreshFileList(false);
    }

    /**
     * Every close goes through here, including the system back action, which calls finish, so the
     * result always carries the current path and flag.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("filePathName", selectedFilePath);
        intent.putExtra("openSure", openSure);
        SurveyFileOpenActivity.this.setResult(RESULT_OK, intent);

        super.finish();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        this.selectedTypeIndex = position;
        updateSuffixFilter();
        this.fileSelectView.setSuffix(this.suffixFilter);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onFileSelected(File file) {
        // The latest pick is kept, and changing directory does not clear it.
        selectedFilePath = file.getPath();
    }

    @Override
    public void onDirectoryChanged(File directory) {
        currentDirPath = directory.getPath();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSure) {
            // With no file picked, Sure does nothing and the screen stays open.
            if (selectedFilePath.isEmpty()) {
                return;
            }
            openSure = true;
            finish();
        }
        else if (view.getId() == R.id.btnCancel) {
            openSure = false;
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_survey_file_open);
        getActionBar().setTitle(getString(R.string.ImportFileSelectFile));
        initData();
        initViews();
    }
}
