/*
 * Lets the user browse folders under the project's map path, pick one, and import the .dxf, .shp
 * and .Eshp files found anywhere beneath it as layers. The vertical list shows the visible
 * subfolders of the current folder, and the horizontal list is a breadcrumb of the folders opened
 * so far; both are reloaded together when the user descends or jumps back. selectedIndex ties the
 * lists to the buttons and the dialog. onClickSelect builds candidateLayers from the selected
 * folder, the multi-select dialog returns a check list matched to it by index, and
 * onMultipleSelected adds the chosen layers, records the folder in BasicConfig and finishes with
 * RESULT_OK.
 */
package com.garnovex.layer;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.MultipleTemplateDialog;
import com.garnovex.draw.DrawSettings;
import com.garnovex.draw.LayerManager;
import com.garnovex.project.ProjectManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderLayerSelectActivity  extends CustomActivity implements MultipleTemplateDialog.OnMultipleSelectedListener {
    /**
     * One row of the folder list; selected is its highlight state, kept across rebinds.
     */
    private static class FolderItem {
        private String path;
        private boolean selected;

        public FolderItem(String path) {
            this.path = path;
        }

        public boolean isFolder() {
            // Asks the file system on each call rather than caching the answer.
            return (new File(path)).isDirectory();
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getPath() {
            return path;
        }

        public String getName() {
            return (new File(path)).getName();
        }

        public boolean isSelected() {
            return selected;
        }

    }

    /**
     * Built by onClickSelect. The dialog's check list is read against this list by index, so it
     * must not change while the dialog is open.
     */
    private List<DrawSettings> candidateLayers;

    /**
     * Walks the folder recursively and adds to outputPaths each file whose name ends with suffix,
     * ignoring case, as a path relative to the map path. Example: with map path /m, file
     * /m/a/B.SHP and suffix .shp, "a/B.SHP" is added. path must lie under the map path for the
     * substring to be right. An unreadable folder or an empty suffix adds nothing.
     */
    private void collectFilesWithSuffix(String path, String suffix, List<String> outputPaths) {
        File folder = new File(path);
        File[] files = folder.listFiles();
        if ((files == null) || (suffix.length() == 0)) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                String relativePath = files[i].getAbsolutePath().substring(ProjectManager.getInstance().getMapPath().length() + 1);
                String fileSuffix = "";
                // A name shorter than the suffix keeps fileSuffix empty, so it cannot match.
                if (relativePath.length() - suffix.length() >= 0) {
                    fileSuffix = relativePath.substring(relativePath.length() - suffix.length());
                }
                if (fileSuffix.compareToIgnoreCase(suffix) == 0) {
                    outputPaths.add(relativePath);
                }
            } else {
                // Any entry that is not a plain file is searched as a folder.
                collectFilesWithSuffix(files[i].getAbsolutePath(), suffix, outputPaths);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_layer_folder_layer_select);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.titleFolderLayer);

        initViews();
    }

    /**
     * Writes nothing and does not call super, so neither browsing state nor view state is saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Index into layerAdapter's data of the highlighted folder, or -1 for none; it is reset to -1
     * whenever that data is replaced.
     */
    private int selectedIndex = -1;
    private static class LayerAdapter extends BaseQuickAdapter<FolderItem, BaseViewHolder> {
        public LayerAdapter() {
            super(R.layout.layout_layer_folder_layer_select_item);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, FolderItem item) {
            if (baseViewHolder.itemView == null) {
                return;
            }
            TextView tvFileName = (TextView)baseViewHolder.itemView.findViewById(R.id.tvFileName);
            tvFileName.setText(item.getName());
            ImageView ivArrow = (ImageView) baseViewHolder.itemView.findViewById(R.id.ivArrow);
            // The arrow marks entries that can be opened.
            if(item.isFolder())
            {
                ivArrow.setVisibility(View.VISIBLE);
            } else {
                ivArrow.setVisibility(View.GONE);
            }
            
            // Mirrors the item's flag onto the row view for its selected look.
            if (item.isSelected()) {
                baseViewHolder.itemView.setSelected(true);
            } else {
                baseViewHolder.itemView.setSelected(false);
            }
        }
    }
    private LayerAdapter layerAdapter;
    private RecyclerView layerList;

    /**
     * Breadcrumb of opened folders, each shown by its last name segment. Entry 0 is always the map
     * path.
     */
    private static class DirectoryAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public DirectoryAdapter() {
            super(R.layout.layout_layer_folder_layer_select_directoy_position_item);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, String path) {
            if (baseViewHolder.itemView == null) {
                return;
            }
            TextView tvDirector = (TextView) baseViewHolder.itemView.findViewById(R.id.tvDirector);
            tvDirector.setText((new File(path).getName()));
        }
    }
    private DirectoryAdapter directoryAdapter;
    private RecyclerView directoryList;
    
    private void initViews() {
        setupLayerList();
        setupDirectoryList();
    }

    private void setupLayerList() {
        layerList = (RecyclerView) findViewById(R.id.rvFile);
        layerAdapter = new LayerAdapter();
        layerList.setLayoutManager(new LinearLayoutManager(this));
        layerAdapter.bindToRecyclerView(layerList);
        layerAdapter.setEmptyView(R.layout.layout_layer_folder_layer_select_empty);
        layerAdapter.setNewData(listSubFolders(ProjectManager.getInstance().getMapPath()));
        layerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // Single selection: clicking another row clears the old one, and clicking the
                // highlighted row again clears it. Example: with row 2 selected, clicking 4 gives
                // selectedIndex 4, and clicking 4 again gives -1.
                if (selectedIndex != -1 && position != selectedIndex) {
                    layerAdapter.getItem(selectedIndex).setSelected(false);
                }
                FolderItem item =  layerAdapter.getItem(position);
                item.setSelected(!item.isSelected());
                if (item.isSelected()) {
                    selectedIndex = position;
                } else {
                    selectedIndex = -1;
                }
                layerAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Lists only the non-hidden directories of mapPath, as absolute paths, so plain files never
     * appear here. A folder that cannot be listed yields an empty list and the empty view.
     */
    private List<FolderItem> listSubFolders(String mapPath) {
        List<FolderItem> items = new ArrayList<>();
        File file = new File(mapPath);
        File[] files = file.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory() && !files[i].isHidden()) {
                    items.add(new FolderItem(files[i].getAbsolutePath()));
                }
            }
        }
        return items;
    }

    private void setupDirectoryList() {
        directoryList = (RecyclerView) findViewById(R.id.rvDirectorPosition);
        directoryAdapter = new DirectoryAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        directoryList.setLayoutManager(layoutManager);
        directoryAdapter.bindToRecyclerView(directoryList);
        directoryAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                List<String> deeperPaths = new ArrayList<>();
                // Drops every breadcrumb entry after the clicked one, then shows that folder's
                // children. Example: with [map, map/a, map/a/b], clicking 0 leaves [map].
                for (int j = position + 1; j < directoryAdapter.getData().size(); j++) {
                    deeperPaths.add(directoryAdapter.getData().get(j));
                }
                directoryAdapter.getData().removeAll(deeperPaths);
                directoryAdapter.notifyDataSetChanged();
                selectedIndex = -1;
                layerAdapter.setNewData(listSubFolders(directoryAdapter.getItem(position)));
            }
        });
        // The breadcrumb starts with the map path as its only entry.
        List<String> topDirectories = new ArrayList<>();
        topDirectories.add(ProjectManager.getInstance().getMapPath());
        directoryAdapter.setNewData(topDirectories);
    }

    /**
     * Descends into the selected folder: the selection is cleared, its children are listed, its
     * path is pushed onto the breadcrumb, and the breadcrumb scrolls to the new end. Does nothing
     * when there is no selection or the entry is no longer a directory.
     */
    public void onClickOpen(View view) {
        if(selectedIndex != -1) {
            FolderItem item = layerAdapter.getItem(selectedIndex);
            if (item.isFolder()) {
                selectedIndex = -1;
                layerAdapter.setNewData(listSubFolders(item.getPath()));
                directoryAdapter.addData(item.getPath());
                directoryList.scrollToPosition(directoryAdapter.getData().size() - 1);
            }
        }
    }

    /**
     * With no selection, nothing happens. An empty result shows a toast built from the map path
     * instead of the dialog.
     */
    public void onClickSelect(View view) {
        if (selectedIndex != -1) {
            candidateLayers = buildLayerItems(layerAdapter.getItem(selectedIndex).getPath());
            if (candidateLayers == null || candidateLayers.size() <= 0)
            {
                Toast.makeText(FolderLayerSelectActivity.this, String.format(getString(R.string.LayerManagerImportNoMap), ProjectManager.getInstance().getMapPath()), Toast.LENGTH_SHORT).show();
            } else {
                showImportDialog();
            }
        }
    }

    /**
     * Candidates are ordered .dxf, then .shp, then .Eshp. The dialog's check list is matched to
     * this list by index. Each layer's label is the selected folder's path relative to the map
     * path, and onMultipleSelected uses the same path to show the folder.
     */
    private List<DrawSettings> buildLayerItems(String folderPath) {
        List<DrawSettings> result = new ArrayList<>();
        // The label is taken from the selected row rather than from folderPath, with the map path
        // and its separator stripped; the two name the same folder when called from onClickSelect.
        String path = layerAdapter.getItem(selectedIndex).path;
        path = path.substring(ProjectManager.getInstance().getMapPath().length() + 1);

        List<String> outputPathList = new ArrayList<String>();
        collectFilesWithSuffix(folderPath, ".dxf", outputPathList);
        for (int i = 0; i < outputPathList.size(); i++) {
            DrawSettings item = new DrawSettings();
            item.visible = true;
            item.selectedIndex = 3;
            item.defaultName = outputPathList.get(i);
            item.fixed = true;
            item.label = path;
            item.mode = LayerManager.getInstance().getLayerCount() - 2;
            result.add(item);
        }

        outputPathList = new ArrayList<String>();
        collectFilesWithSuffix(folderPath, ".shp", outputPathList);
        for (int i = 0; i < outputPathList.size(); i++) {
            DrawSettings item = new DrawSettings();
            item.visible = true;
            item.selectedIndex = 2;
            item.enabled = false;
            item.defaultName = outputPathList.get(i);
            item.fixed = true;
            item.label = path;
            item.mode = LayerManager.getInstance().getLayerCount() - 2;
            result.add(item);
        }

        outputPathList = new ArrayList<String>();
        collectFilesWithSuffix(folderPath, ".Eshp", outputPathList);
        for (int i = 0; i < outputPathList.size(); i++) {
            DrawSettings item = new DrawSettings();
            item.visible = true;
            item.selectedIndex = 5;
            item.enabled = false;
            item.defaultName = outputPathList.get(i);
            item.fixed = true;
            item.label = path;
            item.mode = LayerManager.getInstance().getLayerCount() - 2;
            result.add(item);
        }

        return result;
    }

    private void showImportDialog() {
        DialogFragment dialog;
        // The callback acts only on identifier 1, the value passed here as type.
        int type = 1;
        boolean showSearch = false;
        ArrayList<String> list = new ArrayList<String>(); // 文件列表
        // Dialog entries are the relative file paths, in the same order as candidateLayers.
        for (int i = 0; i < candidateLayers.size(); i ++) {
            list.add(candidateLayers.get(i).defaultName);
        }

        // Every entry starts unchecked.
        ArrayList<Boolean> checkList = new ArrayList<Boolean>();
        for (int i = 0, size = list.size(); i < size; i++) {
            checkList.add(false);
        }
        dialog = MultipleTemplateDialog.newInstance(getString(R.string.titleProgramLayerImport), list, checkList, type, showSearch);
        dialog.show(getFragmentManager(), "FileImportDialog");
    }

    @Override
    public void onMultipleSelected(int identifier, ArrayList<Boolean> checkList, ArrayList<String> candidateList) {
        if (identifier == 1)
        {
            // checkList index i refers to candidateLayers entry i.
            List<DrawSettings> selectedData = new ArrayList<>();
            for (int i = 0; i < checkList.size(); i ++)
            {
                if (checkList.get(i)) {
                    selectedData.add(candidateLayers.get(i));
                }
            }

            boolean importSuccessful = false;
            for(DrawSettings settings : selectedData)
            {
                // A layer that is already present is reported and skipped; importSuccessful
                // becomes true once any addLayer call succeeds.
                if (LayerManager.getInstance().containsLayer(settings)) {
                    showToast(getString(R.string.importFolderLayerTpis) + " " + settings.defaultName);
                }
                else if (LayerManager.getInstance().addLayer(settings)) {
                    importSuccessful = true;
                } else {
                    showToast(getString(R.string.LayerManagerImportFailed) + " " + settings.defaultName);
                }
            }

            // Relies on selectedIndex still naming the folder that was used to build
            // candidateLayers.
            String path = layerAdapter.getItem(selectedIndex).path;
            path = path.substring(ProjectManager.getInstance().getMapPath().length() + 1);
            // The activity closes with RESULT_OK if a layer was added or the folder already has a
            // folder layer; otherwise it stays open. Before closing, the folder is made visible
            // and stored as the folder layer name, the map file setting is set to empty, and
            // ShowMapFile is set to true.
            if (importSuccessful || LayerManager.getInstance().hasFolderLayer(path)) {
                LayerManager.getInstance().setFolderVisible(path, true);
                BasicConfig.getInstance(this).setFolderLayerName(path);
                BasicConfig.getInstance(this).setMapFile("");
                BasicConfig.getInstance(this).setShowMapFile(true);
                Intent resultIntent = new Intent();
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        }
    }
}
