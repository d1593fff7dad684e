/*
 * Edits the electronic fence, which is one or more blocks of longitude/latitude/altitude points,
 * each block saved as one polygon. onCreate loads fence.json from the project data path into
 * listBlockPoints. The spinner chooses which block is current, and currentPoints names the list
 * being shown, so adding, editing and deleting points change that block in place. Points come from
 * a manual entry dialog, the current receiver position or an input activity. The save bar toggles
 * the persisted fence flag only if every block has at least three points, and finish writes all
 * blocks back as GeoJSON polygons and reloads the map overlay.
 */
package com.garnovex.setting;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.cocoahero.android.geojson.Feature;
import com.cocoahero.android.geojson.FeatureCollection;
import com.cocoahero.android.geojson.GeoJSON;
import com.cocoahero.android.geojson.Polygon;
import com.cocoahero.android.geojson.Position;
import com.cocoahero.android.geojson.Ring;
import com.google.gson.Gson;
import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomListviewAdapterCaculateActivity;
import com.garnovex.customwidget.GeometryDialogFragment;
import com.garnovex.customwidget.PointSelectManager;
import com.garnovex.customwidget.SelectDialog;
import com.garnovex.draw.FenceOverlay;
import com.garnovex.fileimport.CommonUtils;
import com.garnovex.fileimport.SoundManager;
import com.garnovex.project.ProjectManager;
import com.garnovex.toolcalculate.CoordinateLatLonDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class SettingItemPageElectronicFenceActivity extends CustomListviewAdapterCaculateActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, GeometryDialogFragment.GeometryCallback, SelectDialog.ListDialogCallback, CoordinateLatLonDialog.CoordinateLatLonListener {
    /**
     * The block shown in the list. After onItemSelected it is the same list object as an entry of
     * listBlockPoints, so edits to it change that block directly.
     */
    protected  ArrayList<StakeoutItem> currentPoints = new ArrayList<>();
    /**
     * One point list per block; index i matches spinner label i+1 and the i-th polygon written to
     * fence.json.
     */
    protected  ArrayList<ArrayList<StakeoutItem>> listBlockPoints = new ArrayList<>();
    /**
     * Spinner labels "1".."n", one per block. refreshBlockLabels rebuilds them whenever the number
     * of blocks changes.
     */
    protected  ArrayList<String> blocks = new ArrayList<>();
    private PointSelectManager pointSelectManager = null;
    /**
     * Mirrors BasicConfig's show-fence flag and decides the toggle label.
     */
    private boolean isFenceBegin;
    private TextView tvFenceSwitch;
    /**
     * enableFence and disableFence label the toggle with the action the next press takes, so
     * disableFence is shown while the fence is on.
     */
    private String enableFence;
    private String disableFence;
    /**
     * Index of currentPoints within listBlockPoints; onItemSelected sets it and deleteItem uses it
     * to drop an emptied block.
     */
    private int currentBlockIndex;
    private Spinner spinnerBlocks;
    private ArrayAdapter<String> blocksAdapter;
    /**
     * Entries of the add menu; their order is the which value handled under request code 1000.
     */
    private ArrayList<String> menuItems;
    public static class ItemViewHolder {
        TextView textViewNumber;
        TextView textViewGroundX;
        TextView textViewPlaneX;
        TextView textViewHrms;
    }
    /**
     * One fence vertex. The Parcel constructor and writeToParcel must read and write in the same
     * order (label, longitude, latitude, altitude), or parcelled points come back with fields
     * swapped.
     */
    public static class StakeoutItem implements Parcelable {
        public String label = "";
        public double longitude;
        public double latitude;
        public double altitude;

        public StakeoutItem() {
        }

        public StakeoutItem(Parcel in) {
            label = in.readString();
            longitude = in.readDouble();
            latitude = in.readDouble();
            altitude = in.readDouble();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(label);
            dest.writeDouble(longitude);
            dest.writeDouble(latitude);
            dest.writeDouble(altitude);
        }

        public static final Creator<StakeoutItem> CREATOR = new Creator<StakeoutItem>() {
            @Override
            public StakeoutItem createFromParcel(Parcel source) {
                return new StakeoutItem(source);
            }

            @Override
            public StakeoutItem[] newArray(int size) {
                return new StakeoutItem[size];
            }
        };
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        ItemViewHolder viewHolder;
        // Inflate and cache the child views once per row; recycled rows take them back from the
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_tool_calculate_average_calculate_item, null);
            viewHolder = new ItemViewHolder();
            viewHolder.textViewNumber = (TextView) convertView.findViewById(R.id.textViewNumber);
            viewHolder.textViewGroundX = (TextView) convertView.findViewById(R.id.textViewTransformParameterGroundX);
            viewHolder.textViewPlaneX = (TextView) convertView.findViewById(R.id.textViewTransformParameterPlaneX);
            viewHolder.textViewHrms = (TextView) convertView.findViewById(R.id.textViewTransformParameterHRMS);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ItemViewHolder) convertView.getTag();
        }
        StakeoutItem stakeoutItem =  currentPoints.get(position);

        // Locale.ENGLISH keeps '.' as the decimal separator whatever the device locale.
        String longitude = String.format(Locale.ENGLISH,"%.8f", stakeoutItem.longitude);
        String latitude = String.format(Locale.ENGLISH,"%.8f", stakeoutItem.latitude);
        String altitude = String.format(Locale.ENGLISH,GeoUtils.format3Decimals, stakeoutItem.altitude);

        // In edit mode 1 the number column is hidden; otherwise it shows the 1-based row, so
        // position 0 reads 1.
        if (editMode == 1) {
            viewHolder.textViewNumber.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.textViewNumber.setText(String.valueOf(position + 1));
            viewHolder.textViewNumber.setVisibility(View.VISIBLE);
        }
        viewHolder.textViewGroundX.setText(longitude);
        viewHolder.textViewPlaneX.setText(latitude);
        viewHolder.textViewHrms.setText(altitude);

        return convertView;
    }

    @Override
    public CheckBox findItemCheckBox(View convertView) {
        return (CheckBox) convertView.findViewById(R.id.checkTemplateIsSelected);
    }

    @Override
    public void onPointConfirmed(int requestCode, double latitude, double longitude, double altitude) {
        StakeoutItem stakeoutItem = new StakeoutItem() ;
        stakeoutItem.longitude = longitude;
        stakeoutItem.latitude = latitude;
        stakeoutItem.altitude = altitude;

        // 1: 新增点, 2: 编辑点
        if (requestCode == 1) {
            currentPoints.add(stakeoutItem);
        }

        if (requestCode == 2) {
            currentPoints.set(selectedPosition, stakeoutItem);
        }

        // Redraw the list and hide the edit bars after the change.
        super.refresh();
        super.setEditBarsVisible(false);
    }

    @Override
    public void onGpsRequested(int requestCode, Boolean isLongitude) {

    }

    private void editPoint(StakeoutItem item) {
        // The stored values are formatted to display precision and parsed back, so the dialog
        // opens with what the row shows, for example latitude rounded to eight decimals. Any
        // exception while building or showing the dialog is swallowed and no dialog appears.
        String longitude = String.format(Locale.ENGLISH,"%.8f", item.longitude);
        String latitude = String.format(Locale.ENGLISH,"%.8f", item.latitude);
        String altitude = String.format(Locale.ENGLISH,GeoUtils.format3Decimals, item.altitude);
        try {
            CoordinateLatLonDialog.newInstance(getString(R.string.TitleSettingStakeoutEditPoint),
                    2, Double.valueOf(latitude), Double.valueOf(longitude), Double.valueOf(altitude)).show(getFragmentManager(), "CoordinatePointAdd");
        } catch (Exception e) {
        }
    }

    @Override
    public void deleteItem(final int position) {
        // Deleting turns the fence off first, so it must be started again after the change.
        stopFence();
        if (currentPoints == null)
            return;

        currentPoints.remove(position);
        // If the deletion empties the block and other blocks remain, the block is removed and
        // another becomes current. Removing block 0 makes the new first block current; removing
        // block 1 of 3 makes the former block 2, now at index 1, current. A lone block stays even
        // when empty.
        if (currentPoints.size()==0 && listBlockPoints.size() > 1 ) {
            listBlockPoints.remove(currentBlockIndex);
            refreshBlockLabels();
            if (currentBlockIndex == 0) {
                currentPoints = listBlockPoints.get(0);
            } else if (currentBlockIndex > 0 && listBlockPoints.size() > currentBlockIndex  ) {
                currentPoints = listBlockPoints.get(currentBlockIndex);
            }
            refresh();
        }

    }

    private void setResultVisible(boolean value) {
        // Layouts without layoutResult are skipped.
        View viewResult = findViewById(R.id.layoutResult);
        if(viewResult == null)
            return;
        viewResult.setVisibility(value ? View.VISIBLE:View.GONE);
    }

    private void refreshBlockLabels() {
        // The labels are rebuilt in place because blocksAdapter holds this same list; with 3
        // blocks they become 1, 2, 3.
        blocks.clear();
        for (int i =0 ; i< listBlockPoints.size(); i++) {
            blocks.add(String.valueOf(i+1));
        }
        blocksAdapter.notifyDataSetChanged();
    }

    @Override
    public void onListItemSelected(int requestCode, int which, ArrayList<String> items) {
        if (requestCode == 10) {
            switch (which) {
                case 0:
                    showNewPointDialog();
                    break;
                case 1:
                    // The array is read as latitude, longitude, altitude; any other length adds
                    // nothing.
                    double[] currentCoordinates = pointSelectManager.getCurrentCoordinates();
                    if (currentCoordinates.length != 3)
                        return;

                    StakeoutItem stakeoutItem = new StakeoutItem() ;
                    stakeoutItem.latitude = currentCoordinates[0];
                    stakeoutItem.longitude = currentCoordinates[1];
                    stakeoutItem.altitude = currentCoordinates[2];
                    currentPoints.add(stakeoutItem);

                    super.refresh();
                    super.setEditBarsVisible(false);
                    break;
                case 2:
                    final int INPUT_REQUEST_CODE = 111;
                    pointSelectManager.startInputActivity(INPUT_REQUEST_CODE);
                    break;
            }
        }else if (requestCode == 1000) {
            switch (which) {
                case 0:
                    // A new empty block is appended and then selected; the spinner selection runs
                    // onItemSelected, which makes it current.
                    ArrayList<StakeoutItem>  newPoints = new ArrayList<>();
                    listBlockPoints.add(newPoints);
                    refreshBlockLabels();
                    refresh();
                    spinnerBlocks.setSelection(blocks.size()-1);
                    break;
                case 1:
                    // The choice made in this dialog returns here under request code 10.
                    pointSelectManager.showInputSelectDialog(-1, 10);
                    break;
            }
        }
    }

    private void showNewPointDialog() {
        // Opens a zeroed coordinate dialog with request code 1, so the confirmed point is
        // appended.
        CoordinateLatLonDialog.newInstance(getString(R.string.TitleSettingStakeoutNewPoint),
                1, 0.0, 0.0, 0.0).show(getFragmentManager(), "CoordinatePointAdd");
    }

    @Override
    protected void initViews() {
        findViewById(R.id.barSave).setVisibility(View.VISIBLE);
        tvFenceSwitch = (TextView) findViewById(R.id.tvSaveBtn);
        enableFence = getString(R.string.ElectronicFenceOpen);
        disableFence = getString(R.string.ElectronicFenceClose);
        isFenceBegin = BasicConfig.getInstance(this).isShowFence();
        tvFenceSwitch.setText(isFenceBegin ? disableFence : enableFence);
        spinnerBlocks = (Spinner) findViewById(R.id.spinnerBlock);

        spinnerBlocks.setOnItemSelectedListener(this);

        blocksAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, blocks);
        spinnerBlocks.setAdapter(blocksAdapter);

        super.initViews();
    }

    @Override
    protected void onSave() {
        if (isFenceBegin) {
            isFenceBegin = false;
            BasicConfig.getInstance(this).setShowFence(false);
            SoundManager.getInstance().stopLoop();
            showToast(getString(R.string.tipsForCancelFence));
        }
        else {
            startFence();
        }
        tvFenceSwitch.setText(isFenceBegin ? disableFence : enableFence);
    }

    /**
     * The first block below the minimum is selected so the user sees it, a tip is shown and the
     * flag stays off. For example, block sizes 4, 2, 5 select index 1. The flag is persisted as on
     * only when every block passes.
     */
    private void startFence() {
        // 每个区块至少需要三个点
        boolean isNeedCheckSpinner = false;
        for (int i =0; i<  listBlockPoints.size(); i++) {
            if (listBlockPoints.get(i).size() <= 2) {
                isNeedCheckSpinner = true;
                spinnerBlocks.setSelection(i);
                break;
            }
        }
        if (isNeedCheckSpinner ) {
            showToast(getString(R.string.SurfaceManagerOperationDenyForNoData));
            return;
        }
        BasicConfig.getInstance(this).setShowFence(true);
        isFenceBegin = true;
    }

    /**
     * Turns the fence off regardless of its state: clears the field and the persisted flag, stops
     * the looping sound and resets the label to the enable action.
     */
    private void stopFence() {
        isFenceBegin = false;
        SoundManager.getInstance().stopLoop();
        BasicConfig.getInstance(this).setShowFence(false);
        tvFenceSwitch.setText(isFenceBegin ? disableFence : enableFence);
    }

    @Override
    protected void onCalculate() {
        if (currentPoints.size() <= 2) {
            showToast(getString(R.string.SurfaceManagerOperationDenyForNoData));
            setResultVisible(false);
            return;
        }

        GeometryDialogFragment.newInstance(getString(R.string.titleProgramLayerLabel), currentPoints).show(getFragmentManager(), "geometryShow");
    }

    @Override
    protected void onAddClicked() {
        stopFence();
        SelectDialog.newInstance(getString(R.string.menu_add), menuItems,-1, 1000).show(getFragmentManager(), "SelectDialog");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null)
            return;

        Bundle bundle = data.getExtras();

        if (requestCode == 111) {
            final String HIST_ITEM_LATITUDE = "ItemLatitude";
            final String HIST_ITEM_LONGITUDE = "ItemLongitude";
            final String HIST_ITEM_ALTITUDE = "ItemAltitude";
            final String latitudeText = bundle.getString(HIST_ITEM_LATITUDE);
            final String longitudeText = bundle.getString(HIST_ITEM_LONGITUDE);
            final String altitudeText = bundle.getString(HIST_ITEM_ALTITUDE);

            // The three lists are parallel: entry i of each forms one point. longitudes and altitudes
            // must have at least as many entries as latitudes. Double.valueOf throws on text that is
            // not a number.
            String[] latitudes = splitToArray(latitudeText);
            String[] longitudes = splitToArray(longitudeText);
            String[] altitudes = splitToArray(altitudeText);
            StakeoutItem stakeoutItem;
            for (int i=0; i<latitudes.length; i++) {
                stakeoutItem = new StakeoutItem() ;
                stakeoutItem.latitude = Double.valueOf(latitudes[i]);
                stakeoutItem.longitude = Double.valueOf(longitudes[i]);
                stakeoutItem.altitude = Double.valueOf(altitudes[i]);
                currentPoints.add(stakeoutItem);
            }

            super.refresh();
            super.setEditBarsVisible(false);
        }

        // Other codes, and 111 once its points are added, still reach the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutRes = R.layout.layout_tool_calculate_electronic_fence;
        noDataTips = getResources().getString(R.string.ToolCalculateAreaNoTip);
        super.onCreate(savedInstanceState);
        final ActionBar actionBar = getActionBar();
        actionBar.setTitle(getString(R.string.titleSettingElectronicFence));
        pointSelectManager = PointSelectManager.getInstance(this);
        pointSelectManager.setMoreSelectItem(true);

        // finish writes to the same path, so saved blocks reload here next time.
        File file = new File(ProjectManager.getInstance().getDataPath(), "fence.json");

        // 读取已保存的围栏，每个多边形作为一个区块
        if (file.exists()) {
            try {
                String jsonContent = CommonUtils.readStream(new FileInputStream(file));
                FeatureCollection collection = (FeatureCollection) GeoJSON.parse(jsonContent);
                List<Feature> listPoly = collection.getFeatures();
                // Only Polygon features become blocks. All rings of a polygon are concatenated in
                // ring order into one point list.
                for (Feature feature : listPoly) {
                    String geometryType = feature.getGeometry().getType();
                    if (geometryType.equalsIgnoreCase("Polygon")) {
                        Polygon polygon = (Polygon) feature.getGeometry();
                        ArrayList<StakeoutItem> items = new ArrayList<>();
                        Iterator<Ring> iterator = polygon.getRings().iterator();
                        while (iterator.hasNext()) {
                            Ring ring = iterator.next();
                            for (Position position : ring.getPositions()) {
                                StakeoutItem item = new StakeoutItem();
                                item.longitude = position.getLongitude();
                                item.latitude = position.getLatitude();
                                item.altitude = position.getAltitude();
                                items.add(item);
                            }
                        }
                        listBlockPoints.add(items);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // Without a file, start with one empty block that is also the current list.
            currentPoints = new ArrayList<>();
            listBlockPoints.add( currentPoints);
        }
        // A file with no polygons still leaves one block, so the spinner and list have something
        // to show.
        if (listBlockPoints.isEmpty()) {
            listBlockPoints.add(currentPoints);
        }

        // The order must match the which values under request code 1000 in onListItemSelected.
        if (menuItems == null) {
            menuItems = new ArrayList<>();
            menuItems.add(getString(R.string.ElectronicFenceAddBlock));
            menuItems.add(getString(R.string.ElectronicFenceAddPoint));
        }

        super.refresh();
        super.setEditBarsVisible(false);
        refreshBlockLabels();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        currentBlockIndex = position;
        currentPoints = listBlockPoints.get(position);
        setEditModel(0);
        setEditBarsVisible(false);
        super.refresh();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public int getItemCount() {
        return currentPoints != null ? currentPoints.size() : 0;
    }

    @Override
    public void onItemPicked() {
        StakeoutItem stakeoutItem = new StakeoutItem();
        editPoint(currentPoints.get(selectedPosition));
    }

    /**
     * Writes every block, empty ones included, as a GeoJSON Polygon feature with one ring of
     * [longitude, latitude] pairs in list order, which is GeoJSON's axis order; altitude is not
     * written. properties is set to the string "null". The file is overwritten as UTF-8, and
     * failures are printed or swallowed.
     */
    private void saveFence() {
        try {
            Gson gson = new Gson();
            JsonFeatureCollectionBean jsonFeatureCollectionBean = new JsonFeatureCollectionBean();
            List<JsonFeatureCollectionBean.Feature2> features = new ArrayList<>();
            for (ArrayList<StakeoutItem> items : listBlockPoints) {
                JsonFeatureCollectionBean.Feature2.Geometry2 geometry2 = new JsonFeatureCollectionBean.Feature2.Geometry2();
                JsonFeatureCollectionBean.Feature2 feature2 = new JsonFeatureCollectionBean.Feature2();
                geometry2.setType("Polygon");

                List<List<Double>> geom = new ArrayList<>();
                List<List<List<Double>>> totalGeom = new ArrayList<>();

                for (StakeoutItem item : items) {
                    List<Double> coordinate = new ArrayList<>();
                    coordinate.add(item.longitude);
                    coordinate.add(item.latitude);
                    geom.add(coordinate);
                }

                totalGeom.add(geom);
                geometry2.setCoordinates(totalGeom);
                feature2.setProperties("null");
                feature2.setGeometry(geometry2);
                feature2.setType("Feature");
                features.add(feature2);
            }

            jsonFeatureCollectionBean.setFeatures(features);
            jsonFeatureCollectionBean.setType("FeatureCollection");

            String jsonString = gson.toJson(jsonFeatureCollectionBean);
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(ProjectManager.getInstance().getDataPath() + "/fence.json");
                fileOutputStream.write(jsonString.getBytes("utf-8"));
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (Exception e) {
                return;
            } finally {
                fileOutputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        saveFence();
        FenceOverlay.getInstance().reloadFences();
        super.finish();
    }
}
