/*
 * Keeps the list view in step with the StakeoutManager singleton: refreshList rebuilds the adapter
 * from the manager, so a row's position is also the manager's item index for staking and deleting.
 * Choosing road stakeout stores the road file name and clears the RoadStakeLayer singleton before
 * the curve screen opens. Each later curve result with flag 1 saves the layer under that name and
 * reopens the screen. The list is rebuilt after every returned result and after every delete.
 */
package com.garnovex.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomAlertDialog2;
import com.garnovex.project.ProjectManager;
import com.garnovex.stakeout.RoadStakeLayer;
import com.garnovex.stakeout.StakeoutManager;

import java.util.ArrayList;

/**
 * The stake-file hub under Settings: lists the project's stake files; a new one is chosen in
 * StakeoutTypeDialog (point file, line file, or a road from the curve calculation, saved as .arc
 * after each element); a long press deletes a file; a tap stakes it on the main screen (type 100).
 */
public class SettingItemPageStakeoutManagerActivity extends Activity
        implements StakeoutTypeDialog.StakeoutSelectListener {
    /**
     * Codes passed to startActivityForResult; onActivityResult acts only on REQUEST_CURVE, and the
     * point and line results just lead to a list refresh.
     */
    static final int REQUEST_POINT_FILE = 1, REQUEST_LINE_FILE = 2, REQUEST_CURVE = 3;

    private ArrayAdapter<String> adapter;
    /**
     * Set only when road stakeout is chosen; every save in the curve loop reuses it, so all
     * elements of one road go to the same .arc file.
     */
    private String roadFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_stakeout_manager);
        getActionBar().setTitle(getString(R.string.TitleSettingStakeout));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        ListView list = (ListView) findViewById(R.id.listViewStakeoutFiles);
        // Starts empty; refreshList fills it, and its row order matches the manager's item order.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                stakeFile(position);
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete(position);
                // Returning true consumes the long press, so the tap handler does not also stake
                // the file.
                return true;
            }
        });
        findViewById(R.id.buttonStakeoutNewFile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StakeoutTypeDialog.newInstance(getString(R.string.StakeoutNewFile), 0)
                        .show(getFragmentManager(), "stakeoutTypeDialog");
            }
        });
        refreshList();
    }

    private void refreshList() {
        // The manager refreshes its items before the count is read; the adapter is then cleared
        // and refilled, so rows from an earlier state never remain.
        StakeoutManager.getInstance().refreshItems();
        adapter.clear();
        for (int i = 0; i < StakeoutManager.getInstance().getItemCount(); i++)
            adapter.add(StakeoutManager.getInstance().getItemName(i));
        adapter.notifyDataSetChanged();
    }

    private void stakeFile(int position) {
        // With no main screen class registered the tap does nothing and this screen stays open.
        if (ControlDataSourceGlobalUtil.mainUiClass == null)
            return;
        Intent intent = new Intent(this, ControlDataSourceGlobalUtil.mainUiClass);
        // CLEAR_TOP closes any screens above an existing main screen, and SINGLE_TOP hands the
        // intent to that instance instead of starting a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Type 100 asks the main screen to stake the file whose name is given under the file name
        // key.
        intent.putExtra(ControlDataSourceGlobalUtil.mainUiDoSomethingTypeKey, 100);
        intent.putExtra(ControlDataSourceGlobalUtil.mainUiStakeOutFileNameKey,
                StakeoutManager.getInstance().getItemName(position));
        startActivity(intent);
        // Finishing here keeps Back on the main screen from returning to this list.
        finish();
    }

    private void confirmDelete(final int position) {
        new CustomAlertDialog2.CustomAlertDialogBuilder(this)
                .setTitle(StakeoutManager.getInstance().getItemName(position))
                .setMessage(R.string.StakeoutFileDelete)
                .setPositiveButton(R.string.global_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The position was captured when the dialog opened; refreshList then
                        // re-reads the manager so rows and indexes line up again.
                        StakeoutManager.getInstance().removeItem(position);
                        refreshList();
                    }
                })
                .setNegativeButton(R.string.global_cancel, null)
                .show();
    }

    @Override
    public void onStakeoutSelected(int templateType, int stakeoutType, String strFileName) {
        // The new-file screens are built with the list screens' base (surface.CommonManagerPageActivity).
        Intent intent = new Intent();
        // Only types 1, 2 and 3 are handled; any other value starts nothing. The extension .skp,
        // .skl or .arc is appended to the typed name.
        if (stakeoutType == 1) {
            intent.setClassName(this, "com.garnovex.setting.SettingItemPageStakeoutManagerNewPointFileActivity");
            intent.putExtra("StakeoutFileName", strFileName + ".skp");
            startActivityForResult(intent, REQUEST_POINT_FILE);
        } else if (stakeoutType == 2) {
            intent.setClassName(this, "com.garnovex.setting.SettingItemPageStakeoutManagerNewLineFileActivity");
            intent.putExtra("StakeoutFileName", strFileName + ".skl");
            startActivityForResult(intent, REQUEST_LINE_FILE);
        } else if (stakeoutType == 3) {
            roadFileName = strFileName + ".arc";
            // The layer is emptied first so that the new road starts with no elements before the
            // first one is calculated.
            RoadStakeLayer.getInstance().clear();
            openCurveCalculation();
        }
    }

    private void openCurveCalculation() {
        Intent intent = new Intent();
        intent.setClassName(this, "com.garnovex.setting.SettingItemPageStakeoutManagerCurveCalculateActivity");
        startActivityForResult(intent, REQUEST_CURVE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The calculation screen answers CompeteFlag 1 for an element added, 0 when left: the
        // road is saved after each element and the screen opens again for the next one.
        if (requestCode == REQUEST_CURVE && data != null && data.getIntExtra("CompeteFlag", 0) == 1) {
            // Each pass saves the whole layer to the same path and adds the file again. For
            // example, a road of three elements is saved three times, and the calculation screen
            // opens four times, the last being the one that is left.
            String path = ProjectManager.getInstance().getStakeoutPath() + "/" + roadFileName;
            RoadStakeLayer.getInstance().save(path);
            StakeoutManager.getInstance().addFile(path);
            openCurveCalculation();
        }
        // This runs for every result, whatever its code or data, so files made by the point and
        // line screens appear at once.
        refreshList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home button closes this screen like Back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
