/*
 * Shows the layers held by the LayerManager singleton as a list where the user can toggle
 * visibility, reorder, multi-select and remove layers, import layer files, define WMS layers and
 * choose a base map preset together with an offline map file, gcv file or folder. Row UI state
 * lives in a parallel list of LayerItem objects that matches layer positions one to one;
 * reloadItems must rebuild it whenever the layer count changes, because the adapter reads its row
 * count from LayerManager. The mode field, changed through setMode and paired with setBarsVisible,
 * switches between browsing and the selection mode used for removal. Per-layer label symbol
 * indices are read from an XML config file through XStream at startup, applied to imported layers,
 * and written back on finish. The chosen base preset is tracked by currentIndex, and the picked
 * map file names are stored in BasicConfig.
 */
package com.garnovex.layer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basiccommon.FileUtil;
import com.garnovex.basiccommon.GIStarMultiChoiceEntity;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.CustomAlertDialog2;
import com.garnovex.customwidget.CustomSymbolViewDelegate;
import com.garnovex.customwidget.MultipleTemplateDialog;
import com.garnovex.customwidget.SelectDialog;
import com.garnovex.draw.DrawSettings;
import com.garnovex.draw.LayerManager;
import com.garnovex.project.ProjectManager;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides its own widgets, the activity receives results from SelectDialog through
 * onListItemSelected and from MultipleTemplateDialog through onMultipleSelected, with the request
 * code telling which dialog answered.
 */
public class LayerPageManagerActivity2 extends CustomActivity
                implements View.OnClickListener,
                           AdapterView.OnItemClickListener,
                           AdapterView.OnItemLongClickListener,
                           CompoundButton.OnCheckedChangeListener,
                           SelectDialog.ListDialogCallback,
                           MultipleTemplateDialog.OnMultipleSelectedListener {
    /**
     * Bar with the remove action; setBarsVisible shows it only while rows can be selected.
     */
    protected View removeBar;
    protected CheckBox selectAllBox;
    /**
     * Shows the selection count through the LayerManagerMenuTitleFormate string; reloadItems,
     * setMode(1), setMode(2) and the adapter's checkbox listener update it.
     */
    protected TextView countText;
    /**
     * Tapping this label switches between mode 0 and mode 2, and setMode changes its text to
     * match.
     */
    protected TextView editText;
    /**
     * Shows the chosen map file, gcv file or folder layer name for presets backgroundType,
     * offlineMapType and folderType.
     */
    private TextView offlineMapText;

    private ListView listView;

    /**
     * One LayerItem per LayerManager layer, in the same order, so items.get(i) describes layer i;
     * it is created lazily by getItems.
     */
    private LinkedList<LayerItem> items;

    private LayerAdapter adapter;

    /**
     * setMode accepts 0, 1 and 2; in mode 2 rows are editable and show selection checkboxes, and
     * in modes 0 and 1 they show sort buttons instead.
     */
    private int mode;

    /**
     * Number of checked rows as last counted by the adapter's checkbox listener; the select-all
     * handler compares it with countUserLayers.
     */
    private int selectedCount = 0;

    private CheckBox backgroundCheckBox;
    /**
     * Preset names in LayerManager's preset order; a position in this list is a preset index, as
     * currentIndex is.
     */
    private ArrayList<String> layerNames = new ArrayList<>();
    /**
     * Map file names from the project map path with suffixes .zip, .sqlite, .mbtiles, .gemf, .map
     * and .gcp; selectedMapIndex points into this list.
     */
    private ArrayList<String> mapPaths = new ArrayList<>();
    /**
     * File names ending in .gcv from the project map path; selectedGcvIndex points into this list.
     */
    private ArrayList<String> gcvPaths = new ArrayList<>();
    /**
     * Preset index of the current base layer; scanMapFiles and initSelection set it from the base
     * layer name, and choosing a preset in the dialog sets it to the chosen index.
     */
    private int currentIndex = 0;

    private XStream xstream;
    /**
     * Label symbol settings keyed by layer name. It stays null when loadConfig reads nothing, and
     * saveConfig creates the list in that case.
     */
    private ArrayList<GIStarMultiChoiceEntity> configEntities;
    /**
     * -1 in the two selection indices means no file chosen. Presets at backgroundType,
     * offlineMapType and folderType each need a second choice (map file, gcv file or folder), so
     * the offline map row is shown only for them.
     */
    private int selectedMapIndex = -1, selectedGcvIndex = -1, backgroundType = 5, offlineMapType = 6, folderType = 7;

    /**
     * Each known mode resets every row's checked flag, so earlier selections are dropped. Modes 0
     * and 1 make rows sortable and not editable, while mode 2 does the opposite; for example,
     * setMode(2) with three layers marks all three editable and unsortable and shows a count of 0.
     * invalidateOptionsMenu makes the action bar menu rebuild for the new mode. Any other value
     * changes nothing except a list refresh.
     */
    private void setMode(int mode) {
        if (0 == mode) {
            this.mode = 0;
            invalidateOptionsMenu();

            for (LayerItem item : this.getItems()) {
                item.checked = false;
                item.editable = false;
                item.sortable = true;
            }

            editText.setText(getString(R.string.SurveyMangerMoreSelect));
        } else if (1 == mode) {
            this.mode = 1;
            invalidateOptionsMenu();

            for (LayerItem item : this.getItems()) {
                item.checked = false;
                item.editable = false;
                item.sortable = true;
            }
            String title = String.format(getResources().getString(
                    R.string.LayerManagerMenuTitleFormate), 0);
            countText.setText(title);

            editText.setText(getString(R.string.global_cancel));
        } else if (2 == mode) {
            this.mode = 2;
            invalidateOptionsMenu();

            for (LayerItem item : this.getItems()) {
                item.checked = false;
                item.editable = true;
                item.sortable = false;
            }

            String title = String.format(getResources().getString(
                    R.string.LayerManagerMenuTitleFormate), 0);
            countText.setText(title);

            editText.setText(getString(R.string.global_cancel));
        } else {
            adapter.notifyDataSetChanged();
            return;
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Called together with setMode: true pairs with mode 2 and swaps the title and import bar for
     * the remove bar, select-all box and counter, while false restores the normal header. The WMS
     * bar is hidden in both cases.
     */
    private void setBarsVisible(boolean visible) {
        if (visible) {
            removeBar.setVisibility(View.VISIBLE);
            findViewById(R.id.barInport).setVisibility(View.GONE);
            findViewById(R.id.barWMS).setVisibility(View.GONE);

            selectAllBox.setVisibility(View.VISIBLE);
            countText.setVisibility(View.VISIBLE);

            findViewById(R.id.textViewTitle).setVisibility(View.GONE);
            findViewById(R.id.barSurface).setBackgroundColor(
                    getResources().getColor(R.color.ui_gray_background_color));
        } else {
            removeBar.setVisibility(View.GONE);
            findViewById(R.id.barInport).setVisibility(View.VISIBLE);
            findViewById(R.id.barWMS).setVisibility(View.GONE);

            selectAllBox.setVisibility(View.GONE);
            countText.setVisibility(View.GONE);

            findViewById(R.id.textViewTitle).setVisibility(View.VISIBLE);
            findViewById(R.id.barSurface).setBackgroundColor(getResources().getColor(R.color.white_alpha));
        }
    }
    /**
     * Compares names without regard to case, the same rule saveConfig uses when it updates
     * entries; configEntities must be non-null, which saveConfig checks before calling.
     */
    private boolean containsLayer(DrawSettings layer){
        for (int i=0;i<configEntities.size();i++){
            if(configEntities.get(i).getName().equalsIgnoreCase(layer.defaultName) ){
                return true;
            }
        }
        return false;
    }
    /**
     * index is a preset index. For backgroundType and offlineMapType the built-in base layer is
     * hidden before the checkbox reads its visibility, since the map or gcv file stands in for it.
     * The offline text below is chosen by currentIndex, not by index, so callers set currentIndex
     * first; onListItemSelected assigns it before calling, and initSelection passes currentIndex
     * itself.
     */
    private void updateLayerSelection(int index) {
        String name = LayerManager.getInstance().getPresetName(index);

        if(index == backgroundType || index == offlineMapType){
            LayerManager.getInstance().getBaseLayer().visible = false;
        }
        if (backgroundCheckBox != null) {
            backgroundCheckBox.setText(name);
            if (name == "")
                backgroundCheckBox.setVisibility(View.INVISIBLE);
            else {
                backgroundCheckBox.setVisibility(View.VISIBLE);
                backgroundCheckBox.setChecked(LayerManager.getInstance().getBaseLayer().visible);
            }
        }


        // The text is cleared when no files were scanned or none is selected, so a stale name from
        // another preset is not shown.
        if (currentIndex==backgroundType) {
            if (mapPaths.size() > 0) {
                if (selectedMapIndex > -1){
                    offlineMapText.setText(mapPaths.get(selectedMapIndex));
                }else{
                    offlineMapText.setText("");
                }
            }else{
                offlineMapText.setText("");
            }
        }
        if (currentIndex==offlineMapType) {
            if (gcvPaths.size() > 0) {
                if(selectedGcvIndex > -1){
                    offlineMapText.setText(gcvPaths.get(selectedGcvIndex));
                }else{
                    offlineMapText.setText("");
                }
            }else{
                offlineMapText.setText("");
            }
        }
        if (currentIndex==folderType){
            offlineMapText.setText(BasicConfig.getInstance(this).getFolderLayerName());
        }
    }

    /**
     * Lazy creation lets reloadItems and setMode run without a null check.
     */
    private LinkedList<LayerItem> getItems() {
        if (null == this.items) {
            this.items = new LinkedList<>();
        }
        return this.items;
    }

    /**
     * The order matters: the adapter must exist before setMode calls notifyDataSetChanged,
     * loadConfig runs before any import can read configEntities, and initSelection comes last
     * because it needs offlineMapText and the scanned preset and file lists.
     */
    private void initViews() {
        findViewById(R.id.barWMS).setOnClickListener(this);
        this.listView = (ListView) this.findViewById(R.id.listViewLayerList);
        this.adapter = new LayerAdapter(this.getApplicationContext());
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);
        this.listView.setOnItemLongClickListener(this);

        this.countText = (TextView) this.findViewById(R.id.textViewNumber);
        this.removeBar = this.findViewById(R.id.barRemove);
        this.removeBar.setOnClickListener(this);
        this.selectAllBox = (CheckBox) this.findViewById(R.id.checkBoxAll);
        this.selectAllBox.setOnCheckedChangeListener(this);

        this.editText = (TextView) this.findViewById(R.id.textViewEdit);
        this.editText.setOnClickListener(this);
        this.findViewById(R.id.LayoutLayerOfflineMap).setOnClickListener(this);
        this.offlineMapText = (TextView) this.findViewById(R.id.tvOfflineMap);
        this.findViewById(R.id.barInport).setOnClickListener(this);
        View barView = this.findViewById(R.id.LayoutLayerBackGround);
        // The background row may be absent from the layout, so its listener is attached only when
        // the view is found.
        if(barView != null) barView.setOnClickListener(this);

        this.setMode(0);
        this.setBarsVisible(false);
        loadConfig();
        this.reloadItems();

        this.initSelection();
    }
    /**
     * XStream is limited to null, primitives, ArrayList, String and GIStarMultiChoiceEntity, the
     * last read from elements named ShpConfig, so other class names in the file are rejected when
     * it is read. The file is decoded as GBK, matching saveConfig. An
     * ArrayIndexOutOfBoundsException while parsing is only logged and leaves configEntities
     * unchanged.
     */
    private void loadConfig(){
        xstream = new XStream();
        xstream.alias("ShpConfig",GIStarMultiChoiceEntity.class);
        xstream.addPermission(NoTypePermission.NONE);
        xstream.addPermission(NullPermission.NULL);
        xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xstream.allowTypes(new Class[]{ArrayList.class, String.class, GIStarMultiChoiceEntity.class});
        File f = getConfigFile();
        BufferedReader inputReader;
        try {
            inputReader = null;
            try {
                inputReader = new BufferedReader(new InputStreamReader(new FileInputStream(f), "GBK"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // The top-level XML element is the whole list, so the result is cast straight to the
            // field's type.
            configEntities =  (ArrayList<GIStarMultiChoiceEntity>)xstream.fromXML(inputReader);
        }catch(ArrayIndexOutOfBoundsException e){
            e.printStackTrace();
        }
    }

    /**
     * Walks layers from the last one down to index 4; positions 0 to 3 are skipped, so with six
     * layers only 5 and 4 are visited. A layer whose name is not yet in the list gets a new entry
     * with its mode; otherwise every entry whose name matches without regard to case takes the
     * layer's current mode as its nLabelSymbolIndex. The whole list is then written back to the
     * config file as GBK-encoded XML, replacing what was there.
     */
    private void saveConfig(){
        for(int i=LayerManager.getInstance().getLayerCount()-1;i>3;i--){
            DrawSettings layer = LayerManager.getInstance().getLayer(i);
            GIStarMultiChoiceEntity entity=null;
            if (configEntities!=null){
                if(containsLayer(layer)==false){
                    entity = new GIStarMultiChoiceEntity();
                }else {
                    for (int j=0;j<configEntities.size();j++){
                        entity = configEntities.get(j);
                        if(entity.getName().equalsIgnoreCase(layer.defaultName)){
                            if(entity.getnLabelSymbolIndex() != layer.mode) {
                                entity.setnLabelSymbolIndex(layer.mode);
                                configEntities.set(j,entity);
                            }
                        }
                    }
                    // The existing entry was updated in place, so the code that appends a new
                    // entry is skipped.
                    continue;
                }
            }else{
                // No config was loaded, so the list is started here and this layer becomes its
                // first entry.
                entity = new GIStarMultiChoiceEntity();
                configEntities = new ArrayList<GIStarMultiChoiceEntity>();
            }
            entity.setName(layer.defaultName);
            entity.setnLabelSymbolIndex(layer.mode);
            configEntities.add(entity);
        }
        FileOutputStream fs = null;
        try {
            fs = new FileOutputStream(getConfigFile());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // If the file cannot be opened nothing is written; the updated list stays in memory
            // only.
            return;
        }
        // GBK must match the charset used by loadConfig, or non-ASCII layer names would not match
        // on the next start.
        OutputStreamWriter outws = new OutputStreamWriter(fs,Charset.forName("GBK"));
        String xmlStr = xstream.toXML(configEntities);
        Log.e("xmlString",xmlStr);
        try {
            outws.write(xmlStr);
            outws.close();
            fs.close();
        } catch (IOException e) {
        }
    }

    /**
     * When no file exists, creates the Config directory if missing and an empty file, so loadConfig
     * normally opens an existing file. java.io.File collapses the doubled and trailing separators,
     * so this names Config/ShpConfig.xml.
     */
    private File getConfigFile(){
        File configFile =new File(Environment.getExternalStorageDirectory()+"/com_garnovex_gistar/Config//ShpConfig.xml/");
        if(!configFile.exists()){
            configFile.getParentFile().mkdirs();
            try {
                configFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return configFile;
    }

    /**
     * scanMapFiles runs first because it fills layerNames, mapPaths and gcvPaths and sets
     * currentIndex from the base layer. For backgroundType the saved map file is used, falling
     * back to the saved layer file when empty. For offlineMapType the saved layer file is looked
     * up among the gcv files, and folderType shows the folder layer name. Other presets hide the
     * offline map row and re-find currentIndex by comparing names without regard to case.
     */
    private void initSelection() {
        backgroundCheckBox = (CheckBox) findViewById(R.id.checkBoxIsShowLayerBackGround);
        scanMapFiles();
        String layerFile = BasicConfig.getInstance(this).getMapFile();
        if (currentIndex==backgroundType) {
            if(layerFile.isEmpty()){
                layerFile = BasicConfig.getInstance(this).getLayerFile();
            }
            findViewById(R.id.layoutLayerConfigOfflineMap).setVisibility(View.VISIBLE);

            if (backgroundCheckBox != null) {
                backgroundCheckBox.setText(layerNames.get(currentIndex));
                backgroundCheckBox.setChecked(BasicConfig.getInstance(null).isShowMapFile());
            }
            // the file name is only shown when it is one of the scanned files
            for (int j = 0; j < mapPaths.size(); j++) {
                if (layerFile.equalsIgnoreCase(mapPaths.get(j))) {
                    selectedMapIndex = j;
                    offlineMapText.setText(layerFile);
                    break;
                }
            }
        } else if(currentIndex==offlineMapType){
            layerFile = BasicConfig.getInstance(this).getLayerFile();
            findViewById(R.id.layoutLayerConfigOfflineMap).setVisibility(View.VISIBLE);

            if (backgroundCheckBox != null) {
                backgroundCheckBox.setText(layerNames.get(currentIndex));
                backgroundCheckBox.setChecked(BasicConfig.getInstance(null).isShowMapFile());
            }

            for (int j = 0; j < gcvPaths.size(); j++) {
                if (layerFile.equalsIgnoreCase(gcvPaths.get(j))) {
                    selectedGcvIndex = j;
                    offlineMapText.setText(layerFile);
                    break;
                }
            }
        } else if(currentIndex==folderType){
            layerFile = BasicConfig.getInstance(this).getFolderLayerName();
            findViewById(R.id.layoutLayerConfigOfflineMap).setVisibility(View.VISIBLE);

            if (backgroundCheckBox != null) {
                backgroundCheckBox.setText(layerNames.get(currentIndex));
                backgroundCheckBox.setChecked(BasicConfig.getInstance(null).isShowMapFile());
            }
            offlineMapText.setText(layerFile);
        }else {
            findViewById(R.id.layoutLayerConfigOfflineMap).setVisibility(View.GONE);
            for (int j = 0; j < layerNames.size(); j++) {
                if (LayerManager.getInstance().getBaseLayer().defaultName.equalsIgnoreCase(layerNames.get(j))) {
                    currentIndex = j;

                    if (backgroundCheckBox != null) {
                        backgroundCheckBox.setText(layerNames.get(j));
                        backgroundCheckBox.setChecked(LayerManager.getInstance().isBaseLayerHidden());
                    }

                    break;
                }
            }
            // Runs only for the plain presets; the three file-backed branches above set their own
            // text directly.
            updateLayerSelection(currentIndex);
        }
        // The listener is installed only after the initial setChecked calls above, so setting the
        // starting state does not write back to BasicConfig or the layers. Later setChecked calls,
        // for example in onListItemSelected, do trigger it when the state changes.
        if(backgroundCheckBox != null) {
            backgroundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Presets below backgroundType toggle the built-in base layer and clear the
                    // show-map flag. backgroundType stores the flag and, only when the saved layer
                    // file ends in .gcp, toggles the base layer as well. offlineMapType toggles
                    // the secondary layer, and folderType toggles the folder layers and refreshes
                    // the rows so their visibility checkboxes read the new state.
                    if (currentIndex <= backgroundType - 1) {
                        DrawSettings layer = LayerManager.getInstance().getBaseLayer();
                        layer.visible = isChecked;
                        LayerManager.getInstance().setBaseLayer(layer);
                        BasicConfig.getInstance(null).setShowMapFile(false);
                    } else if (currentIndex == backgroundType) {
                        BasicConfig.getInstance(null).setShowMapFile(isChecked);
                        if (BasicConfig.getInstance(null).getLayerFile().toLowerCase().endsWith(".gcp")) {
                            DrawSettings layer = LayerManager.getInstance().getBaseLayer();
                            layer.visible = isChecked;
                            LayerManager.getInstance().replaceBaseLayer(layer);
                        }
                    } else if (currentIndex == offlineMapType) {
                        BasicConfig.getInstance(null).setShowMapFile(isChecked);
                        DrawSettings layer = LayerManager.getInstance().getSecondaryLayer();
                        layer.visible = isChecked;
                        LayerManager.getInstance().setSecondaryLayer(layer);
                    } else if (currentIndex == folderType) {
                        BasicConfig.getInstance(null).setShowMapFile(isChecked);
                        LayerManager.getInstance().setFolderVisible(BasicConfig.getInstance(LayerPageManagerActivity2.this).getFolderLayerName(), isChecked);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Drops all row state and builds one fresh LayerItem per layer, so checks are lost and rows
     * come back unchecked, not editable and sortable whatever the mode; callers follow it with a
     * refresh and, where needed, setMode. layerType copies the layer's selectedIndex, which the
     * select-all handler uses to skip some rows.
     */
    private void reloadItems() {
        this.getItems().clear();
        final int count = LayerManager.getInstance().getLayerCount();
        for (int i = 0; i < count; i++) {
            LayerItem item = new LayerItem();
            item.layerType = LayerManager.getInstance().getLayer(i).selectedIndex;
            this.getItems().add(item);
        }

        String title = String.format(getResources().getString(
                R.string.LayerManagerMenuTitleFormate), 0);

        // Null check because reloadItems can run from activity results as well as initViews.
        if(null != countText) {
            countText.setText(title);
        }
    }

    /**
     * The dialog opens with a preset capabilities address. When layers are chosen, their base
     * address, forced WMS version and a title and name for each layer are written as one JSON
     * object to WMSlayers.json in the project map path, replacing any earlier file. The bytes use
     * the platform default charset from getBytes().
     */
    private void showWmsDialog() {
        LayerPageAddSelectedWMSDialog dialog = LayerPageAddSelectedWMSDialog.newInstance("http://203.0.113.10:8080/geoserver/reed/wms?service=WMS&version=1.1.0&request=GetCapabilities");
        dialog.setListener(new LayerPageAddSelectedWMSDialog.WmsSelectionListener() {
            @Override
            public void onWmsLayersSelected(String baseUrl, String forcedWmsVersion, ArrayList<LayerPageAddSelectedWMSDialog.LayerInfo> layers) {

                JSONObject baseJson = new JSONObject();
                JSONArray arrayLayers = new JSONArray();
                try {
                    baseJson.put("baseUrl", baseUrl);

                    baseJson.put("forcedWmsVersion", forcedWmsVersion);
                    for (LayerPageAddSelectedWMSDialog.LayerInfo info : layers) {
                        JSONObject layerInfo = new JSONObject();
                        layerInfo.put("title",info.getDisplayName());
                        layerInfo.put("name",info.getLayerNames());
                        arrayLayers.put(layerInfo);
                    }
                    // If a put throws JSONException, the partly built object is still written
                    // below.
                    baseJson.put("layers", arrayLayers);
                } catch (JSONException e) {
                    e.printStackTrace();
                }



                File file = new File(ProjectManager.getInstance().getMapPath(),"WMSlayers.json");
                if (file.exists()) {
                    file.delete();
                }

                File fileWms = new File(ProjectManager.getInstance().getMapPath(),"WMSlayers.json");
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(fileWms);
                try{
                    fos.write(baseJson.toString().getBytes());

                fos.flush();
                fos.close();}catch (FileNotFoundException e) {
                    e.printStackTrace();}catch (IOException e) {
                    try {
                        fos.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                };
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

            }
        });
        dialog.show(getSupportFragmentManager(), "addwms");
    }

    /**
     * Asks LayerManager to rescan gcv files, then rebuilds all three lists from scratch so
     * repeated calls do not duplicate entries. currentIndex becomes the last preset whose name
     * equals the base layer name exactly, since the loop does not stop at the first match. Map
     * files are appended grouped by suffix in a fixed order (zip, sqlite, mbtiles, gemf, map,
     * gcp), and selectedMapIndex refers to positions in that combined list. The return value is
     * the constant -1, which the caller ignores.
     */
    private int scanMapFiles() {
        LayerManager.getInstance().scanGcvFiles();
        layerNames.clear();
        mapPaths.clear();
        gcvPaths.clear();
        int nCount = LayerManager.getInstance().getPresetCount();
        for (int i = 0; i < nCount; i++) {
            String layerName = LayerManager.getInstance().getPresetName(i);
            layerNames.add(layerName);
            if (LayerManager.getInstance().getBaseLayer().defaultName.equals(layerName)) {
                currentIndex = i;
            }
        }
        String[] fileNames = FileUtil.listFileNamesWithSuffix(ProjectManager.getInstance().getMapPath(), ".zip");
        if (fileNames != null) {
            for (int i = 0; i < fileNames.length; i++) {
                mapPaths.add(fileNames[i]);
            }
        }
        fileNames = FileUtil.listFileNamesWithSuffix(ProjectManager.getInstance().getMapPath(), ".sqlite");
        if (fileNames != null) {
            for (int i = 0; i < fileNames.length; i++) {
                mapPaths.add(fileNames[i]);
            }
        }
        fileNames = FileUtil.listFileNamesWithSuffix(ProjectManager.getInstance().getMapPath(), ".mbtiles");
        if (fileNames != null) {
            for (int i = 0; i < fileNames.length; i++) {
                mapPaths.add(fileNames[i]);
            }
        }
        fileNames = FileUtil.listFileNamesWithSuffix(ProjectManager.getInstance().getMapPath(), ".gemf");
        if (fileNames != null) {
            for (int i = 0; i < fileNames.length; i++) {
                mapPaths.add(fileNames[i]);
            }
        }
        fileNames = FileUtil.listFileNamesWithSuffix(ProjectManager.getInstance().getMapPath(), ".map");
        if (fileNames != null) {
            for (int i = 0; i < fileNames.length; i++) {
                mapPaths.add(fileNames[i]);
            }
        }
        fileNames = FileUtil.listFileNamesWithSuffix(ProjectManager.getInstance().getMapPath(), ".gcp");
        if (fileNames != null) {
            for (int i = 0; i < fileNames.length; i++) {
                mapPaths.add(fileNames[i]);
            }
        }
        fileNames = FileUtil.listFileNamesWithSuffix(ProjectManager.getInstance().getMapPath(), ".gcv");
        if (fileNames != null) {
            for (int i = 0; i < fileNames.length; i++) {
                gcvPaths.add(fileNames[i]);
            }
        }
        return -1;
    }

    private void startImport() {
        showImportDialog();
    }
    private void showImportDialog() {
                // The checked flags returned by the dialog match positions in this scan, and
                // onMultipleSelected scans again and uses the same positions.
                List<DrawSettings> backLayers = LayerManager.getInstance().scanLayerFiles();

                // A null or empty scan shows a toast naming the map path and opens no dialog.
                if (null == backLayers || backLayers.size() <= 0) {
                    String message = String.format(
                            getString(R.string.LayerManagerImportNoMap),
                            ProjectManager.getInstance().getMapPath());
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    return;
                }
                ArrayList<String> names = new ArrayList<String>();
                for (int j = 0; j < backLayers.size(); j++) {
                    names.add(backLayers.get(j).defaultName);
                }
                ArrayList<Boolean> checked = new ArrayList<Boolean>();
                int size = names.size();
                for (int i = 0; i < size; i++) {
                    checked.add(false);
                }
                // Every entry starts unchecked, and request code 1 is the case onMultipleSelected
                // acts on.
                MultipleTemplateDialog.newInstance( getString(R.string.titleProgramLayerImport), names, checked, 1, false).show(getFragmentManager(), "FileImportDialog");

    }

    /**
     * Counts the checked rows only to build the confirmation message; for example, with five
     * layers all checked, the message says 3. Removal happens in removeSelected once the user
     * confirms.
     */
    private void confirmRemove() {
        ArrayList<Integer> layers = new ArrayList<Integer>();
        for (int i = this.getItems().size() - 1; 0 <= i; i--) {
            LayerItem item = this.getItems().get(i);
            if (item.checked) {
                layers.add(new Integer(i));
            }
        }

        int count = layers.size();
        // exclude default layers
        if (layers.size() == LayerManager.getInstance().getLayerCount())
            count -= 2;

        final CustomAlertDialog2.CustomAlertDialogBuilder builder = new CustomAlertDialog2.CustomAlertDialogBuilder(this);
        builder.setTitle(getString(R.string.global_tip))
                .setNegativeButton(getString(R.string.global_cancel), null)
                .setMessage(String.format(getString(R.string.LayerManagerRemoveItemsTips),
                        count))
                .setPositiveButton(getString(R.string.global_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeSelected();
                    }
                });

        CustomAlertDialog2 dialog = builder.create();
        dialog.show();

    }

    /**
     * Indices are collected from the highest down, so removing one layer never shifts the
     * positions of those still to be removed; with rows 1 and 3 checked, layer 3 goes first and
     * then layer 1. Afterwards the rows are rebuilt and the screen returns to mode 0 with the
     * normal header.
     */
    private void removeSelected() {
        ArrayList<Integer> layers = new ArrayList<Integer>();
        for (int i = this.getItems().size() - 1; 0 <= i; i--) {
            LayerItem item = this.getItems().get(i);
            if (item.checked) {
                layers.add(new Integer(i));
            }
        }

        for (Integer layer : layers) {
            LayerManager.getInstance().removeLayer(layer.intValue());
        }


        this.reloadItems();
        this.adapter.notifyDataSetChanged();
        this.setMode(0);
        this.setBarsVisible(false);
    }

    @Override
    public void onMultipleSelected(final int requestCode, final ArrayList<Boolean> checked, final ArrayList<String> names) {
        boolean needImport = false;
        for (Boolean select : checked) {
            if (select) {
                needImport = true;
                break;
            }
        }
        if (!needImport) return;


        this.showLoadingDialog(2, this.getString(R.string.LoadingLayer));

        new Thread(new Runnable() {
            @Override
            public void run() {

                ArrayList<DrawSettings> drawSettings = new ArrayList<DrawSettings>();
                if (requestCode == 1) {
                    boolean matched = false;

                    for (int i = 0; i < checked.size(); i++) {
                        if (checked.get(i)) {
                            matched = false;
                            // The scan is repeated for each checked entry, and position i is taken
                            // to be the same file shown at position i in the dialog.
                            DrawSettings layer = LayerManager.getInstance().scanLayerFiles().get(i);
                            if (configEntities != null) {
                                for (int j = 0; j < configEntities.size(); j++) {
                                    // Matching here compares names exactly, while saveConfig
                                    // matches without regard to case. A matching entry supplies
                                    // the layer's label symbol index as its mode.
                                    if (configEntities.get(j).getName().equals(layer.defaultName) == true) {
                                        layer.mode = configEntities.get(j).getnLabelSymbolIndex();
                                        drawSettings.add(layer);
                                        matched = true;
                                    }
                                }
                            } else {
                                // Without a stored setting the mode defaults to the layer count
                                // minus two; with six layers, for example, the mode is 4.
                                layer.mode = LayerManager.getInstance().getLayerCount() - 2;
                                drawSettings.add(layer);
                                matched = true;
                            }
                            if (matched == false) {
                                layer.mode = LayerManager.getInstance().getLayerCount() - 2;
                                drawSettings.add(layer);
                            }
                        }
                    }

                    for (int i = 0; i < drawSettings.size(); i++) {
                        DrawSettings layer = drawSettings.get(i);
                        // addLayer reports failure with false. Each result needs work on the UI
                        // thread, so the toast or the row rebuild, and then the list refresh, are
                        // posted with runOnUiThread.
                        if (!LayerManager.getInstance().addLayer(layer)) {
                            // On the import thread: a toast must be shown from the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast(getString(R.string.LayerManagerImportFailed));
                                }
                            });
                        }else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    reloadItems();
                                }
                            });
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
                // Closes the loading dialog opened before the thread started, whatever the request
                // code.
                dismissLoadingDialog();
            }

        }).start();
    }

    @Override
    public void onListItemSelected(int requestCode, int index, ArrayList<String> fileNames) {
        if (requestCode == 0) {
            List<DrawSettings> backLayers = LayerManager.getInstance().scanLayerFiles();
            // Same default mode rule as an import without stored settings: the layer count minus
            // two.
            DrawSettings layer = backLayers.get(index);
            layer.mode = LayerManager.getInstance().getLayerCount() - 2;
            if (!LayerManager.getInstance().addLayer(layer)) {
                showToast(getString(R.string.LayerManagerImportFailed));
            }else {
                reloadItems();
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == 1) {
            // currentIndex is set before updateLayerSelection because that method picks the
            // offline text by currentIndex.
            currentIndex = index;
            DrawSettings layer = new DrawSettings();
            layer.visible = true;
            layer.defaultName = LayerManager.getInstance().getPresetName(index);
            LayerManager.getInstance().setBaseLayer(layer);
            updateLayerSelection(index);
            // Any saved map file, layer file and show flag belong to the previous preset, so all
            // three are cleared.
            BasicConfig.getInstance(this).setLayerFile("");
            BasicConfig.getInstance(this).setMapFile("");
            BasicConfig.getInstance(this).setShowMapFile(false);
            if (index == backgroundType || index == offlineMapType || index == folderType) {
                findViewById(R.id.layoutLayerConfigOfflineMap).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.layoutLayerConfigOfflineMap).setVisibility(View.GONE);
            }
        } else if (requestCode == 2) {
            // The dialog for this code was given mapPaths, so index and fileNames refer to that
            // list.
            selectedMapIndex = index;
            if (offlineMapText != null) {
                offlineMapText.setText(fileNames.get(index));
            }
            if (backgroundCheckBox != null) {
                backgroundCheckBox.setChecked(true);
            }
            BasicConfig.getInstance(this).setShowMapFile(true);
            // A .gcp file replaces the base layer under the file's name and is saved as the layer
            // file. Any other map file type hides the built-in base layer and is saved as the map
            // file instead; in both cases the other setting is cleared.
            if (fileNames.get(index).toLowerCase().endsWith(".gcp")) {
                DrawSettings layer = new DrawSettings();
                layer.visible = true;
                layer.defaultName = mapPaths.get(index);
                BasicConfig.getInstance(this).setLayerFile(layer.defaultName);
                LayerManager.getInstance().replaceBaseLayer(layer);

                BasicConfig.getInstance(this).setMapFile("");
            } else {
                DrawSettings layer = LayerManager.getInstance().getBaseLayer();
                layer.visible = false;
                LayerManager.getInstance().replaceBaseLayer(layer);
                BasicConfig.getInstance(this).setLayerFile("");
                BasicConfig.getInstance(this).setMapFile(fileNames.get(index));
            }
        } else if (requestCode == 3) {
            selectedGcvIndex = index;
            if (offlineMapText != null) {
                offlineMapText.setText(fileNames.get(index));
            }
            if (backgroundCheckBox != null) {
                backgroundCheckBox.setChecked(true);
            }
            // The gcv file becomes the secondary layer, named by LayerManager's gcv file name at
            // the same index, and is saved as the layer file.
            DrawSettings layer = new DrawSettings();
            layer.visible = true;
            layer.defaultName = LayerManager.getInstance().getGcvFileName(index);
            LayerManager.getInstance().setSecondaryLayer(layer);
            BasicConfig.getInstance(this).setLayerFile(layer.defaultName);
            BasicConfig.getInstance(this).setMapFile("");
            BasicConfig.getInstance(this).setShowMapFile(true);
        }
    }

    @Override
    public void finish() {
        if (0 != this.mode) {
            this.setMode(0);
            this.setBarsVisible(false);
            return;
        }

        LayerManager.getInstance().clearHits();

        Intent intent = new Intent();
        intent.putExtra(ControlDataSourceGlobalUtil.currentProjectChangedStatusKey, 0);
        setResult(RESULT_OK, intent);


        super.finish();

        saveConfig();
        overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without data are ignored entirely, including a RESULT_OK from the folder picker
        // that carries no Intent.
        if (data == null) return;

        // 1100 is the import result; rows are rebuilt only when the import reported success.
        if (requestCode == 1100) {
            boolean success = data.getBooleanExtra("importFileSuccess", false);

            if (success) {
                this.reloadItems();
                this.adapter.notifyDataSetChanged();
            }
        }

        // The configuration activity opened from onItemClick reports whether a layer changed, and
        // only then is the list refreshed.
        if(requestCode == ControlDataSourceGlobalUtil.requestCodeSeven00){
            Bundle bundle = data.getExtras();
            if(bundle.getBoolean(ControlDataSourceGlobalUtil.dataIsChangedKey)){
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }
            }
        }
        if(resultCode==RESULT_OK){
            switch(requestCode){
                // 50 is the folder picker started from onClick; the folder layer name is shown
                // again and rows are rebuilt because the layers may have changed.
                case 50:
                    offlineMapText.setText(BasicConfig.getInstance(this).getFolderLayerName());
                    this.reloadItems();
                    this.adapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (R.id.checkBoxAll == buttonView.getId()) {
            if (isChecked) {
                for (LayerItem item : this.getItems()) {
                    if(item.layerType!=0 && item.layerType !=6 )
                        item.checked = true;
                }

                LayerAdapter adapter = this.adapter;
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
            } else if ((selectedCount == LayerManager.getInstance().countUserLayers())) {
                for (LayerItem item : this.getItems()) {
                    item.checked = false;
                }

                LayerAdapter adapter = this.adapter;
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        SelectDialog dialog = null;
        if (v.getId() == R.id.LayoutLayerBackGround) {
            dialog = SelectDialog.newInstance(
                    getResources().getString(R.string.layer_configuration_back_ground), layerNames, currentIndex,1);
        } else if (v.getId() == R.id.LayoutLayerOfflineMap) {
            if(currentIndex == offlineMapType) {
                dialog = SelectDialog.newInstance(
                        getResources().getString(R.string.layer_configuration_offline_map), gcvPaths, selectedGcvIndex,3);
            }else if(currentIndex == folderType) {
                Intent intent = new Intent(this, FolderLayerSelectActivity.class);
                startActivityForResult(intent, 50);
                overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
            }else{
                dialog = SelectDialog.newInstance(
                        getResources().getString(R.string.layer_configuration_offline_map), mapPaths, selectedMapIndex,2);
            }
        } else if (v.getId() == R.id.textViewEdit) {
            if (0 == this.mode) {
                this.setMode(2);
                this.setBarsVisible(true);
            } else if (2 == this.mode) {
                this.setMode(0);
                this.setBarsVisible(false);
            } else {
                return;
            }
            this.selectAllBox.setChecked(false);
        } else if (v.getId() == R.id.barInport) {
            this.startImport();
            return;
        } else if (v.getId() == R.id.barRemove) {
            this.confirmRemove();
            return;
        }else if (v.getId() == R.id.barWMS) {
            this.showWmsDialog();
            return;
        }
        if (dialog != null) {
            dialog.show(getFragmentManager(), "dialog");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_layer_manager_page);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.titleProgramLayer);

        this.initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In selection mode a tap flips the row's selection checkbox, which runs the adapter's
        // listener that updates the item and the counter.
        if (2 == this.mode) {
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBoxIsSelected);
            checkBox.setChecked(!checkBox.isChecked());
            return;
        }

        final DrawSettings layer = LayerManager.getInstance().getLayer(position);
        // Only layers whose selectedIndex is 0, 2, 5 or 6 open the configuration activity; it gets
        // the list position as the layer index and answers with requestCodeSeven00.
        if (layer.selectedIndex == 0 || layer.selectedIndex == 2 || layer.selectedIndex == 5 || layer.selectedIndex == 6) {
            Intent intent = new Intent(this, LayerPageConfigurationActivity.class);
            intent.putExtra(ControlDataSourceGlobalUtil.selectLayerIndexKey, position);
            this.startActivityForResult(intent, ControlDataSourceGlobalUtil.requestCodeSeven00);

            overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        this.setMode(2);
        this.setBarsVisible(true);
        return true;
    }

    /**
     * Builds each row from the LayerManager layer at that position plus the LayerItem at the same
     * index. getCount comes from LayerManager, so items must hold at least that many entries,
     * which reloadItems ensures.
     */
    private class LayerAdapter extends BaseAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        private Context context;
        private LayoutInflater inflater;

        public LayerAdapter(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return LayerManager.getInstance().getLayerCount();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is passed in, so every view state set below must be
            // set in each branch.
            LinearLayout convertLayout = null == convertView ? (LinearLayout) this.inflater
                    .inflate(R.layout.layout_layer_selector_item, null) : (LinearLayout) convertView;
            // Blocking descendant focus keeps row taps reaching the ListView even though the row
            // holds checkboxes and buttons.
            convertLayout
                    .setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

            final DrawSettings layer = LayerManager.getInstance().getLayer(position);
            if (!LayerPageManagerActivity2.this.getItems().get(position).editable || (layer.selectedIndex != 0 && layer.selectedIndex != 6)) {
                convertLayout.setEnabled(true);
            }else{
                convertLayout.setClickable(true);
            }
            CheckBox checkBox = (CheckBox) convertLayout
                    .findViewById(R.id.checkBoxVisible);
            if (null != checkBox) {
                String name = layer.defaultName;
                // Layers with selectedIndex 6 show a localized survey point label, and types 2, 3
                // and 5 show only the last path segment of their name; for example,
                // "maps/roads.shp" is shown as "roads.shp".
                if(layer.selectedIndex==6){
                    name = getString(R.string.LayerManageSurvePoint);
                }else if(layer.selectedIndex == 2 || layer.selectedIndex == 3 || layer.selectedIndex == 5){
                    String[] path = layer.defaultName.split("/");
                    name = path[path.length-1];
                }
                checkBox.setText(name);
            }
            CustomSymbolViewDelegate symbolView = (CustomSymbolViewDelegate) convertLayout.findViewById(R.id.customSymbolViewDelegate);
            if(symbolView != null){
                // The symbol is picked by the layer's file type and its mode, the same mode that
                // saveConfig stores as the label symbol index.
                symbolView.setSymbol(ControlDataSourceGlobalUtil.getItemByType(layer.selectedFile,layer.mode),layer.selectedFile);
            }
            if (null != checkBox) {
                // The tag is set before setChecked, so if a recycled view still has an older
                // listener, that listener writes the value to the layer now at this position, not
                // to the one it showed before.
                checkBox.setTag(position);

                checkBox.setChecked(layer.visible);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The position comes from the tag, not the captured variable, so a
                        // recycled row always writes to the layer it currently shows.
                        int index = (Integer) buttonView.getTag();
                        LayerManager.getInstance().getLayer(index).visible = isChecked;
                    }
                });
            }

            checkBox = (CheckBox) convertLayout
                    .findViewById(R.id.checkBoxIsSelected);
            // The empty check covers a refresh that runs before reloadItems has filled items.
            if (0 != LayerPageManagerActivity2.this.getItems().size()) {
                LayerItem item = LayerPageManagerActivity2.this.getItems().get(position);
                if (null != item && null != checkBox) {
                    checkBox.setTag(position);
                    // The shared listener is attached before setChecked, so restoring item.checked
                    // on a recycled row that showed a different state also recounts the selection
                    // and updates the counter.
                    checkBox.setOnCheckedChangeListener(this);
                    // Layers of type 0 or 6 cannot be removed; in edit mode they show the
                    // no-delete label below in place of a selection checkbox.
                    if (item.editable&&(layer.selectedIndex != 0 && layer.selectedIndex != 6)) {
                        checkBox.setVisibility(View.VISIBLE);
                    } else {
                        checkBox.setVisibility(View.INVISIBLE);
                    }
                    checkBox.setChecked(item.checked);
                }
            }

            TextView textView = (TextView) convertLayout
                    .findViewById(R.id.textViewNoDelete);
            if (null != textView) {
                LayerItem item = getItems().get(position);
                if (null != item) {
                    if (item.editable && (layer.selectedIndex == 0 || layer.selectedIndex == 6)) {
                        textView.setVisibility(View.VISIBLE);
                    } else {
                        textView.setVisibility(View.INVISIBLE);
                    }
                }
            }

            View upView = convertLayout.findViewById(R.id.buttonUp);
            View downView = convertLayout.findViewById(R.id.buttonDown);
            LayerItem item = LayerPageManagerActivity2.this.getItems().get(position);
            if (null != upView && null != item) {
                upView.setTag(position);
                upView.setOnClickListener(this);
                // Sort arrows are hidden in mode 2, so layers cannot be reordered while rows are
                // being selected.
                upView.setVisibility(item.sortable ? View.VISIBLE : View.INVISIBLE);
            }
            if (null != downView && null != item) {
                downView.setTag(position);
                downView.setOnClickListener(this);
                downView.setVisibility(item.sortable ? View.VISIBLE : View.INVISIBLE);
            }

            return convertLayout;
        }

        /**
         * implement OnCheckedChangeListener.onCheckedChanged
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Integer index = (Integer) buttonView.getTag();
            LayerItem item = LayerPageManagerActivity2.this.getItems().get(index);
            item.checked = isChecked;

            int count = 0;
            for (Iterator<LayerItem> iterator = LayerPageManagerActivity2.this.getItems().iterator(); iterator.hasNext(); ) {
                LayerItem layerItem = iterator.next();
                if (layerItem.checked) {
                    ++count;
                }
            }

            invalidateOptionsMenu();
            selectedCount = count;
            // A count equal to the number of user layers means everything removable is checked;
            // any smaller count clears select-all.
            if (count == LayerManager.getInstance().countUserLayers()) {
                selectAllBox.setChecked(true);
            } else if (count < LayerManager.getInstance().countUserLayers()) {
                selectAllBox.setChecked(false);
            }

            String title = String.format(getResources().getString(
                    R.string.LayerManagerMenuTitleFormate), count);
            countText.setText(title);
        }

        /**
         * implement OnClickListener.onClick
         */
        @Override
        public void onClick(View v) {
            // The tag holds the row position set in getView. Only LayerManager's order changes,
            // and the refresh redraws the rows from the new order.
            Integer layerIndex = (Integer) v.getTag();
            if (R.id.buttonUp == v.getId()) {
                LayerManager.getInstance().moveLayerUp(layerIndex.intValue());
            } else if (R.id.buttonDown == v.getId()) {
                LayerManager.getInstance().moveLayerDown(layerIndex.intValue());
            } else {
                return;
            }
            notifyDataSetChanged();
        }

    }

    /**
     * UI state for one row: editable and sortable are set by setMode, checked by the selection
     * checkboxes and select-all, and layerType is the layer's selectedIndex copied when
     * reloadItems ran.
     */
    class LayerItem {
        public boolean editable = false;
        public boolean checked = false;
        public Boolean sortable = true;
        public int layerType = 0;

    }
}
