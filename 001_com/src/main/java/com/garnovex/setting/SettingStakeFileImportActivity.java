/*
 * Lets the user browse external storage, pick a file and import it as stake-out data. The
 * StakeType intent extra chooses the import kind, and a spinner chooses the format. initData must
 * run before initViews, because it fills typeNames and the parallel fileNames and filePaths lists
 * that the adapter wraps. Tapping a directory relists those same lists in place. Tapping a file
 * starts a background import, and a successful import closes the activity with RESULT_OK.
 */
package com.garnovex.setting;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.fileimport.FileImportUtils;
import com.garnovex.stakeout.CurveStakeLayer;
import com.garnovex.stakeout.PointStakeLayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SettingStakeFileImportActivity extends CustomActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    private ListView fileList;
    private TextView pathText;

    /**
     * The two lists are parallel, with the name and path of one entry at the same index. They are
     * cleared and refilled in place, so the adapter keeps working on the same list objects.
     */
    private List<String> fileNames;
    private List<String> filePaths;

    private StakeFileAdapter fileAdapter;
    private String rootDir;
    /**
     * stakeType selects the point (0) or line (1) path. selectedType is the spinner position,
     * which is passed on only for the point import.
     */
    private int stakeType = 0, selectedType = 0;
    private String selectedPath;
    private Spinner fileTypeSpinner;
    private String[] typeNames;

    private void initData() {
        fileNames = new ArrayList<String>();
        filePaths = new ArrayList<String>();
        Bundle data = getIntent().getExtras();
        if (data != null) {
            // Defaults to 0 when the extra is absent.
            this.stakeType = data.getInt("StakeType", 0);
        }
        if (stakeType == 0) {
            typeNames = getResources().getStringArray(R.array.PointStakeImportType);
        }
        if (stakeType == 1) {
            typeNames = getResources().getStringArray(R.array.LineStakeImportType);
        }

        // rootDir is set once here to the storage root and never changes. It serves as the
        // "home" directory for navigation.
        rootDir = getStorageRoot();
        // A null root means external storage could not be read. A toast is shown, the activity
        // finishes, and the return skips the first directory listing.
        if (rootDir == null) {
            Toast.makeText(this, getResources().getString(R.string.SDCardEmptyTips), Toast.LENGTH_SHORT).show();
            super.finish();
            return;
        }
        listDirectory(rootDir);
    }

    private void initViews() {
        if (stakeType == 0) {
            getActionBar().setTitle(getString(R.string.FileImportPointStake));
        }
        if (stakeType == 1) {
            getActionBar().setTitle(getString(R.string.FileImportLineStake));
        }

        getActionBar().setDisplayHomeAsUpEnabled(true);

        fileTypeSpinner = (Spinner) findViewById(R.id.spinnerFileType);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, typeNames);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fileTypeSpinner.setAdapter(spinnerAdapter);
        fileTypeSpinner.setOnItemSelectedListener(this);

        pathText = (TextView) findViewById(R.id.curPath);
        pathText.setText(rootDir);

        fileList = (ListView) findViewById(R.id.list);
        fileAdapter = new StakeFileAdapter(this, fileNames, filePaths);
        fileList.setAdapter(fileAdapter);
        fileList.setOnItemClickListener(this);
    }

    /**
     * Any exception from the storage lookup is turned into null, which initData checks.
     */
    private String getStorageRoot() {
        try {
            return Environment.getExternalStorageDirectory().toString();
        } catch (Exception ex) {
        }
        return null;
    }

    private void listDirectory(String path) {
        fileNames.clear();
        filePaths.clear();

        // current directory
        File cur = new File(path);
        // listFiles returns null for an unreadable path or a non-directory, and that case is
        // treated as an empty folder. Sorting the Arrays.asList view works because a fixed-size
        // list still supports set.
        File[] listed = cur.listFiles();
        List<File> files = listed == null ? new ArrayList<File>() : Arrays.asList(listed);

        // sort with directory first
        Collections.sort(files, new Comparator<File>() {
            // Directories come before files. Otherwise entries are ordered by case-sensitive name,
            // so "Zeta" sorts before "alpha".
            public int compare(File f1, File f2) {
                if (f1.isDirectory() && f2.isFile())
                    return -1;
                else if (f1.isFile() && f2.isDirectory())
                    return 1;
                else
                    return f1.getName().compareTo(f2.getName());
            }
        });

        // Away from the root, two navigation rows pointing at the root and at the parent are put
        // first. Real entries then start at index 2.
        if (!path.equals(rootDir)) {
            fileNames.add("b1");
            filePaths.add(rootDir);
            fileNames.add("b2");
            filePaths.add(cur.getParent());
        }

        for (File f : files) {
            filePaths.add(f.getPath());
            fileNames.add(f.getName());
        }

        // The adapter is null on the first call from initData, because initViews creates it
        // afterwards.
        if (fileAdapter != null)
            fileAdapter.notifyDataSetChanged();
        // The label shows selectedPath, which is the path just tapped. On the first listing
        // pathText is still null, and initViews writes the root instead.
        if (pathText != null) {
            pathText.setText(selectedPath);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_stake_file_import);
        initData();
        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // selectedPath keeps the tapped path. For a file it is the path that doImport reads.
        selectedPath = filePaths.get(position);
        File f = new File(selectedPath);
        if (f.isDirectory()) {
            listDirectory(f.getPath());
        } else {
            startImport();
        }
    }

    private void startImport() {
        // doImport runs on a background thread. onPostExecute runs on the UI thread, where the
        // toast, the setResult call and finish are made.
        AsyncTask<Integer, Void, Boolean> impTask = new AsyncTask<Integer, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // On success the result is set before finish, so the caller receives RESULT_OK. On
                // failure the activity stays open on the same listing.
                if (result) {
                    showToast(getString(R.string.ImportFileSuccess));
                    setResult(RESULT_OK, new Intent());
                    finish();
                } else
                    showToast(getString(R.string.ImportFileFail));

                super.onPostExecute(result);
            }

            @Override
            protected Boolean doInBackground(Integer... params) {
                return doImport();
            }
        };

        impTask.execute();
    }

    /**
     * Any stakeType other than 0 or 1 returns false without touching a file.
     */
    private Boolean doImport() {
        if (stakeType == 0) {
            return FileImportUtils.loadCoordinateFile(CurveStakeLayer.getInstance(), selectedPath, selectedType);
        } else if (stakeType == 1) {
            return FileImportUtils.loadCurveFile(PointStakeLayer.getInstance(), selectedPath);
        } else
            return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectedType = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
