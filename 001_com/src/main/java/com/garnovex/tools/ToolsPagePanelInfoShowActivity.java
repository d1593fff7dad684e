/*
 * Lets the user choose which status and stakeout fields a tools panel shows, and saves the picks
 * as a comma-separated index list in BasicConfig. onCreate runs loadTitles, which reads the panel
 * title and type from the intent and builds the two label lists. It then runs initViews, which
 * loads the saved indices for that type and binds one checkbox grid per list. Both adapters read
 * and edit the shared checkedIndices list: base items take indices from 0 and the panel's other
 * items continue after them, with at most six picks. The confirm button writes the list back, and
 * finish reports the panel type to the caller.
 */
package com.garnovex.tools;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomGridView;

import java.util.ArrayList;

public class ToolsPagePanelInfoShowActivity extends FragmentActivity implements View.OnClickListener {
    BaseInfoAdapter baseInfoAdapter;
    OtherInfoAdapter otherInfoAdapter;
    /**
     * Labels shared by every panel type; a label's position here is also its selection index.
     */
    ArrayList<String> baseInfoTitles = new ArrayList<String>();
    /**
     * Labels that depend on panelType; item k here is stored as index baseInfoTitles.size() + k,
     * for example 9 for the first item after the nine base labels.
     */
    ArrayList<String> otherInfoTitles = new ArrayList<String>();
    /**
     * Selected indices in the order they were picked, which is also the order saveSelection writes
     * them.
     */
    ArrayList<Integer> checkedIndices = new ArrayList<Integer>();
    /**
     * Stays -1 until loadTitles reads the intent; a type with no matching case reads and writes no
     * config key.
     */
    public int panelType= -1;
    /**
     * A single Toast is reused, so a repeated limit message replaces the text instead of queuing
     * another toast.
     */
    private Toast toast;
    private void initViews() {

        // Each type maps to its own config key, except that 3 and 5 share the curve key and 4 and
        // 6 share the road key; an unknown type leaves the text empty.
        String indexText = "";
        switch (panelType) {
            case 0:
                indexText = BasicConfig.getInstance(null).getMianBaseStatusIndex();
                break;
            case 1:
                indexText = BasicConfig.getInstance(null).getPointStakeoutIndex();
                break;
            case 2:
                indexText = BasicConfig.getInstance(null).getLineStakeoutIndex();
                break;
            case 3:
            case 5:
                indexText = BasicConfig.getInstance(null).getCurveStakeoutIndex();
                break;
            case 4:
            case 6:
                indexText = BasicConfig.getInstance(null).getRoadStakeoutIndex();
                break;
            default:
                break;
        }
        // An empty stored value splits into one empty token, which the loop skips, so no box
        // starts checked.
        String[] indexTokens = indexText.split(",");
        for (int i = 0; i < indexTokens.length; i++) {
            if (indexTokens[i].isEmpty()) {
                continue;
            }
            int index = Integer.parseInt(indexTokens[i]);
            // A shared key can hold picks this panel type does not list; they are dropped so they
            // neither count toward the limit nor get saved back.
            if (index < baseInfoTitles.size() + otherInfoTitles.size()) {
                checkedIndices.add(index);
            }
        }

        // The grids may be absent from the layout, so the adapters are always created but only
        // attached when the view exists.
        CustomGridView gridViewBaseInfo = (CustomGridView) this.findViewById(R.id.gridViewBaseInfo);
        baseInfoAdapter = new BaseInfoAdapter(this);
        if (gridViewBaseInfo != null) {
            gridViewBaseInfo.setAdapter(baseInfoAdapter);
        }

        CustomGridView gridViewOtherInfo = (CustomGridView) this.findViewById(R.id.gridViewOtherInfo);
        otherInfoAdapter = new OtherInfoAdapter(this);
        if (gridViewOtherInfo != null) {
            gridViewOtherInfo.setAdapter(otherInfoAdapter);
        }

        // Both buttons route to onClick, which tells them apart by view id.
        Button cancelBtn = (Button) this.findViewById(R.id.buttonSurfaceSaveCancel);
        cancelBtn.setOnClickListener(this);

        Button sureBtn = (Button) this.findViewById(R.id.buttonSurfaceSaveSure);
        sureBtn.setOnClickListener(this);

    }

    /**
     * Joins the indices with commas in pick order, for example [2, 9, 0] becomes "2,9,0"; an empty
     * list stores an empty string, which clears the panel's selection.
     */
    private void saveSelection() {
        String indexText = "";
        for (int i = 0; i < checkedIndices.size(); i++) {
            if (i == 0) {
                indexText = String.valueOf(checkedIndices.get(i));
            } else {
                indexText += "," + String.valueOf(checkedIndices.get(i));
            }
        }
        // Writes to the same key that initViews read for this panel type.
        switch (panelType) {
            case 0:
                BasicConfig.getInstance(null).setMianBaseStatusIndex(indexText);
                break;
            case 1:
                BasicConfig.getInstance(null).setPointStakeoutIndex(indexText);
                break;
            case 2:
                BasicConfig.getInstance(null).setLineStakeoutIndex(indexText);
                break;
            case 3:
            case 5:
                BasicConfig.getInstance(null).setCurveStakeoutIndex(indexText);
                break;
            case 4:
            case 6:
                BasicConfig.getInstance(null).setRoadStakeoutIndex(indexText);
                break;
            default:
                break;
        }
    }

    /**
     * Must run before initViews, because the panel type chooses the config key there and the list
     * sizes set which stored indices are kept.
     */
    private void loadTitles() {
        Bundle bundle = getIntent().getExtras();
        String title = bundle.getString("ToolsPagePanelTitle");
        // Bundle.getInt returns 0 for a missing key, so an intent without a type is handled as the
        // main status panel.
        panelType = bundle.getInt("ToolsPagePanelDialog");

        TextView txtTitle = (TextView) findViewById(R.id.textViewSurfaceSaveOrAttributeTitle);
        txtTitle.setText(title);

        // The base labels and their order are the same for every type, so a base index means the
        // same field on each panel.
        baseInfoTitles.clear();
        baseInfoTitles.add(getString(R.string.ToolsPanelLimitStatus));
        baseInfoTitles.add(getString(R.string.ToolsPanelLimitStatusRMS));
        baseInfoTitles.add(getString(R.string.setting_item_collect_condition_time));
        baseInfoTitles.add(getString(R.string.SurfaceManagerIteInfoCoorType1Head0));
        baseInfoTitles.add(getString(R.string.SurfaceManagerIteInfoCoorType1Head1));
        baseInfoTitles.add(getString(R.string.SurfaceManagerIteInfoCoorType1Head2));
        baseInfoTitles.add(getString(R.string.SurfaceManagerIteInfoCoorType0Head1));
        baseInfoTitles.add(getString(R.string.SurfaceManagerIteInfoCoorType0Head0));
        baseInfoTitles.add(getString(R.string.SurfaceManagerIteInfoCoorType0Head2));
        // Types 3 and 5 share a saved key but list 8 and 3 other labels; indices saved by type 3
        // beyond type 5's range are dropped when type 5 loads them in initViews.
        switch (panelType) {
            case 0:
                otherInfoTitles.clear();
                otherInfoTitles.add(getString(R.string.ToolsPanelLimitStatusDOP));
                otherInfoTitles.add(getString(R.string.ToolsPanelSpeed));
                break;
            case 1:
                otherInfoTitles.clear();
                otherInfoTitles.add(getString(R.string.ToolsPanelGoalPoint));
                otherInfoTitles.add(getString(R.string.StakeoutPointDistance));
                otherInfoTitles.add(getString(R.string.StakeoutPointDx));
                otherInfoTitles.add(getString(R.string.StakeoutPointDy));
                otherInfoTitles.add(getString(R.string.RoadDesignItemInfoAzimuth));
                otherInfoTitles.add(getString(R.string.ToolsPanelPointDh));
                otherInfoTitles.add(getString(R.string.ToolsPanelLimitStatusDOP));
                break;
            case 2:
                otherInfoTitles.clear();
                otherInfoTitles.add(getString(R.string.ToolsPanelGoalPoint));
                otherInfoTitles.add(getString(R.string.ToolsPanelDangle));
                otherInfoTitles.add(getString(R.string.StakeoutRoadMileage));
                otherInfoTitles.add(getString(R.string.StakeoutPointDx));
                otherInfoTitles.add(getString(R.string.StakeoutPointDy));
                otherInfoTitles.add(getString(R.string.RoadDesignItemInfoAzimuth));
                otherInfoTitles.add(getString(R.string.ToolsPanelLimitStatusDOP));
                break;
            case 3:
                otherInfoTitles.clear();
                otherInfoTitles.add(getString(R.string.ToolsPanelGoalPoint));
                otherInfoTitles.add(getString(R.string.StakeoutRoadOffset));
                otherInfoTitles.add(getString(R.string.StakeoutRoadMileage));
                otherInfoTitles.add(getString(R.string.StakeoutPointDx));
                otherInfoTitles.add(getString(R.string.StakeoutPointDy));
                otherInfoTitles.add(getString(R.string.RoadDesignItemInfoAzimuth));
                otherInfoTitles.add(getString(R.string.ToolsPanelDangle));
                otherInfoTitles.add(getString(R.string.ToolsPanelLimitStatusDOP));
                break;
            case 4:
                otherInfoTitles.clear();
                otherInfoTitles.add(getString(R.string.ToolsPanelGoalPoint));
                otherInfoTitles.add(getString(R.string.StakeoutRoadOffset));
                otherInfoTitles.add(getString(R.string.StakeoutRoadMileage));
                otherInfoTitles.add(getString(R.string.StakeoutPointDx));
                otherInfoTitles.add(getString(R.string.StakeoutPointDy));
                otherInfoTitles.add(getString(R.string.RoadDesignItemInfoAzimuth));
                otherInfoTitles.add(getString(R.string.ToolsPanelDangle));
                otherInfoTitles.add(getString(R.string.StakeoutPointDistance));
                otherInfoTitles.add(getString(R.string.ToolsPanelDesignHigh));
                otherInfoTitles.add(getString(R.string.ToolCalculateEndCoordinateDispersion));
                otherInfoTitles.add(getString(R.string.ToolsPanelInfoMileageShort));
                otherInfoTitles.add(getString(R.string.ToolsPanelLimitStatusDOP));
                break;
            case 5:
                otherInfoTitles.clear();
                otherInfoTitles.add(getString(R.string.ToolsPanelGoalPoint));
                otherInfoTitles.add(getString(R.string.StakeoutRoadOffset));
                otherInfoTitles.add(getString(R.string.StakeoutRoadMileage));
                break;
            case 6:
                otherInfoTitles.clear();
                otherInfoTitles.add(getString(R.string.ToolsPanelGoalPoint));
                otherInfoTitles.add(getString(R.string.StakeoutRoadOffset));
                otherInfoTitles.add(getString(R.string.StakeoutRoadMileage));
                otherInfoTitles.add(getString(R.string.StakeoutPointDx));
                otherInfoTitles.add(getString(R.string.StakeoutPointDy));
                otherInfoTitles.add(getString(R.string.RoadDesignItemInfoAzimuth));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Cancel calls the superclass finish, which skips the override below, so nothing is saved
        // and no result is set.
        if (view.getId() == R.id.buttonSurfaceSaveCancel) {
            super.finish();
        } else if (view.getId() == R.id.buttonSurfaceSaveSure) {
            // The selection is stored before finish, so the config already holds the new picks
            // when the result is sent.
            saveSelection();
            finish();
        }
    }

    /**
     * Null or empty messages are ignored.
     */
    public void showToast(String toastMessage) {
        if (null != toastMessage && !toastMessage.isEmpty()) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast == null) return;
            toast.setText(toastMessage);
            toast.show();
        }
    }
    @Override
    public void finish() {
        Intent intent = new Intent();;
        Bundle extras = new Bundle();
        extras.putInt("ToolsPagePanelSign", panelType);
        intent.putExtras(extras);
        this.setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tools_panel_setting);
        loadTitles();
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button also returns through finish, so the caller gets RESULT_OK even though
        // nothing was saved.
        if (android.R.id.home == item.getItemId()) {
            finish();
        }
        // Returns true for every item, so all menu items count as handled here.
        return true;
    }

    /**
     * Binds the nine base labels to checkboxes tagged with their own position, which is also their
     * index in checkedIndices.
     */
    private class BaseInfoAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

        private LayoutInflater inflater;
        private Context context;

        public BaseInfoAdapter(Context c) {
            context = c;

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return baseInfoTitles == null ? 0 : baseInfoTitles.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row is inflated and its checkbox cached in a ViewHolder
            // stored as the row's tag, and a reused row gets that holder back.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.layout_tools_panel_checkbox_item, null);
                holder = new ViewHolder();
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBoxEntityName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.checkBox.setText(baseInfoTitles.get(position));
            // The old listener is detached before setChecked, so rebinding a recycled row does
            // not change the selection.
            holder.checkBox.setTag(position);
            holder.checkBox.setOnCheckedChangeListener(null);
            // Scans the selection for this row's index to decide the initial checked state.
            boolean checked = false;
            for (int i = 0; i < checkedIndices.size(); i++) {
                int index = checkedIndices.get(i);
                if (position == index) {
                    checked = true;
                    break;
                }
            }
            holder.checkBox.setChecked(checked);
            holder.checkBox.setOnCheckedChangeListener(this);
            return convertView;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            CheckBox checkBox = (CheckBox) compoundButton;
            int position = (int) checkBox.getTag();
            // Unchecking removes the first matching entry; since adds skip duplicates, there is at
            // most one.
            if (!isChecked) {
                for (int i = 0; i < checkedIndices.size(); i++) {
                    int index = checkedIndices.get(i);
                    if (position == index) {
                        checkedIndices.remove(i);
                        break;
                    }
                }
                return;
            }
            // The count is checked before adding, so six picks are accepted: with five picked the
            // sixth is added, and with six picked the seventh is refused.
            if (checkedIndices.size() > 5) {
                showToast(getString(R.string.ToolsPanelInfoLimitTip));
                // Reverting re-enters this listener with isChecked=false. The index was never added, so
                // nothing is removed.
                checkBox.setChecked(false);
                return;
            }
            // An index already in the list is not added twice.
            boolean found = false;
            for (int i = 0; i < checkedIndices.size(); i++) {
                int index = checkedIndices.get(i);
                if (position == index) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                checkedIndices.add(position);
            }
        }
    }

    /**
     * Works like BaseInfoAdapter for the panel-specific labels, but offsets each row's index by
     * the base count so both grids share one index space.
     */
    private class OtherInfoAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

        private LayoutInflater inflater;
        private Context context;

        public OtherInfoAdapter(Context c) {
            context = c;

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return otherInfoTitles == null ? 0 : otherInfoTitles.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.layout_tools_panel_checkbox_item, null);
                holder = new ViewHolder();
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBoxEntityName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.checkBox.setText(otherInfoTitles.get(position));
            // With nine base labels, for example, row 2 here is tagged and stored as index 11.
            holder.checkBox.setTag(baseInfoTitles.size() + position);
            holder.checkBox.setOnCheckedChangeListener(null);
            boolean checked = false;
            for (int i = 0; i < checkedIndices.size(); i++) {
                int index = checkedIndices.get(i);
                if ((baseInfoTitles.size() + position) == index) {
                    checked = true;
                    break;
                }
            }
            holder.checkBox.setChecked(checked);
            holder.checkBox.setOnCheckedChangeListener(this);
            return convertView;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            CheckBox checkBox = (CheckBox) compoundButton;
            int position = (int) checkBox.getTag();
            if (!isChecked) {
                for (int i = 0; i < checkedIndices.size(); i++) {
                    int index = checkedIndices.get(i);
                    if (position == index) {
                        checkedIndices.remove(i);
                        break;
                    }
                }
                return;
            }
            // The six-pick limit covers both grids together because both count the same list;
            // reverting re-enters this listener as an uncheck that finds nothing to remove.
            if (checkedIndices.size() > 5) {
                showToast(getString(R.string.ToolsPanelInfoLimitTip));
                checkBox.setChecked(false);
                return;
            }
            boolean found = false;
            for (int i = 0; i < checkedIndices.size(); i++) {
                int index = checkedIndices.get(i);
                if (position == index) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                checkedIndices.add(position);
            }
        }
    }

    /**
     * Holds a row's checkbox so a recycled row does not need another findViewById.
     */
    private class ViewHolder {
        CheckBox checkBox;
    }
}
