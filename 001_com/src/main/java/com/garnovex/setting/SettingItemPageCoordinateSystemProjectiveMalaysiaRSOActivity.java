/*
 * Lets the user pick a Malaysian state from MalaysiaDatumTable.STATE_NAMES and stores its index in
 * the project config's precision field. initViews loads the stored index, the list dialog callback
 * updates the choice, Complete saves it, and Cancel closes without saving.
 */
package com.garnovex.setting;

import android.os.Bundle;
import android.view.View;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.SelectDialog;
import com.garnovex.project.MalaysiaDatumTable;
import com.garnovex.project.ProjectConfigManager;

import java.util.ArrayList;
import java.util.Arrays;

public class SettingItemPageCoordinateSystemProjectiveMalaysiaRSOActivity extends CustomActivity implements View.OnClickListener, SelectDialog.ListDialogCallback{

    ArrayList<String> states = new ArrayList<>();

    /**
     * Position in states; it is read from and saved to the config's precision value.
     */
    private int selectedState;

    private void initViews() {
        states.addAll(Arrays.asList(MalaysiaDatumTable.STATE_NAMES));
        selectedState = ProjectConfigManager.getInstance().getConfig().getPrecision();
        // An out-of-range stored index, such as -1 or 99, falls back to 2 and leaves the label
        // unchanged.
        if (selectedState >= 0 && selectedState < states.size()) {
            setTextViewText(R.id.textViewState, states.get(selectedState));
        } else {
            selectedState = 2;
        }
        findViewById(R.id.btComplete).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.layoutcoordinatesystate).setOnClickListener(this);
    }

    private void saveSelectionAndFinish() {
        ProjectConfigManager.getInstance().getConfig().setPrecision(selectedState);
        finish();
    }

    @Override
    public void onListItemSelected(int id, int which, ArrayList<String> itemTitles) {
        // Picking the entry that is already selected changes nothing. The label text comes from
        // the dialog's titles, which are built from states.
        if (which != selectedState) {
            selectedState = which;
            setTextViewText(R.id.textViewState, itemTitles.get(selectedState));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layoutcoordinatesystate) {
            // Opens the state list with the current choice preselected.
            SelectDialog dialog = SelectDialog.newInstance("States", states, selectedState, 10);
            dialog.show(getFragmentManager(), "Dialog");
        } else if (v.getId() == R.id.btComplete) {
          saveSelectionAndFinish();
        } else if (R.id.btnCancel == v.getId()) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_coordinate_system_projective_mode_cassini_rso);
        getActionBar().setTitle("select States");
        initViews();
    }
}
