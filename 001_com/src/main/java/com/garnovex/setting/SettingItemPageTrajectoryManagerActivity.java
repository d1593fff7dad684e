/*
 * Lists the recorded tracks held by the TrackManager singleton, one row per track, and lets the
 * user import GPX files, open a track's detail page, delete tracks, export one and share one. The
 * inherited list framework draws rows through getItemCount and createItemView. Both use the same
 * position that indexes TrackManager records, so list positions and record indices must stay in
 * step. Import runs from showImportDialog to a SelectDialog and then to onListItemSelected, which
 * imports the file and refreshes. The share intent is rebuilt in onCreateOptionsMenu from the
 * single selected position, and the edit-mode hooks hide or restore the import bar that onCreate
 * sets up.
 */
package com.garnovex.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomListviewAdapterActivity;
import com.garnovex.customwidget.SelectDialog;
import com.garnovex.track.TrackManager;
import com.garnovex.project.ProjectManager;

import java.io.File;
import java.util.ArrayList;

public class SettingItemPageTrajectoryManagerActivity extends CustomListviewAdapterActivity implements SelectDialog.ListDialogCallback {
    /**
     * Full-size layout parameters with an 8dp margin on every side. They are built in onCreate and
     * applied to the import bar.
     */
    protected LinearLayout.LayoutParams listLayoutParams;
    /**
     * Cached in onCreate. onEditModeEntered uses this field directly, so it must not run before
     * onCreate has assigned it.
     */
    private View importBar;

    /**
     * replaceAll treats the storage directory as a regular expression and removes every match. For
     * example, a root of /sdcard/App and a path of /sdcard/App/P1/Track give /P1/Track.
     */
    private String stripRootPath(String absolutePath) {
        String pathRoot = BasicConfig.getInstance(this).getSoftwareStorageDirectory();
        return absolutePath.replaceAll(pathRoot, "");
    }

    /**
     * Returns null when nothing is selected, or when none of the selected records has a file under
     * the project track path. Otherwise the intent carries the URI of the first existing file.
     */
    private Intent createShareIntent() {
        if (getSelectedPositions().size() == 0) {
            return null;
        }

        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (int index = 0; index < getSelectedPositions().size(); index++) {
            int position = getSelectedPositions().get(index);
            String filePath = TrackManager.getInstance().getRecord(position).fileName;
            filePath = ProjectManager.getInstance().getTrackPath() + "/" + filePath;
            File file = new File(filePath);
            // Records whose file is missing on disk are skipped without notice, so uris can be
            // shorter than the selection.
            if (file.exists()) {
                uris.add(Uri.fromFile(file));
            }
        }
        if(uris.size() > 0) {
            Intent newIntent = new Intent(Intent.ACTION_SEND);
            newIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            // The intent is sent with FLAG_ACTIVITY_NEW_TASK and the wildcard MIME type, so any
            // app that accepts a send of any content type can be offered.
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            newIntent.setType("*/*");

            return newIntent;
        }
        return null;
    }

    /**
     * Uses the view-holder pattern: a row is inflated and its children are looked up only when
     * there is no recycled view. Otherwise the holder stored in the view's tag is reused.
     */
    @Override
    public View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        ItemViewHolder itemViewHolder = null;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.layout_selector_item4_with_eye_export, null);
            itemViewHolder = new ItemViewHolder();
            itemViewHolder.exportButton = convertView.findViewById(R.id.imageViewExport);
            itemViewHolder.nameText = (TextView) convertView.findViewById(R.id.tvSelector);
            itemViewHolder.eyeCheckBox = (CheckBox) convertView.findViewById(R.id.checkBoxEye);

            convertView.setTag(itemViewHolder);
        }
        else {
            itemViewHolder = (ItemViewHolder) convertView.getTag();
        }
        // The visible flag of the framework's list item, not of the track record, decides whether
        // the export button shows. INVISIBLE hides the button but keeps its space, so rows keep
        // the same layout.
        boolean itemInEditMode = getItems().get(position).visible;

        // The position is stored in the tag because rows are recycled. The listeners read the tag
        // at click time instead of keeping the position they were bound with.
        itemViewHolder.exportButton.setTag(position);
        itemViewHolder.exportButton.setVisibility(itemInEditMode ? View.INVISIBLE : View.VISIBLE);
        itemViewHolder.exportButton.setOnClickListener(new ExportClickListener());

        itemViewHolder.nameText.setText(TrackManager.getInstance().getRecord(position).fileName);

        // The tag is set before setChecked. If the listener left over from a recycled row fires
        // during setChecked, it therefore writes this record's own visible value back to this same
        // index.
        itemViewHolder.eyeCheckBox.setTag(position);
        itemViewHolder.eyeCheckBox.setChecked(TrackManager.getInstance().getRecord(position).visible);
        itemViewHolder.eyeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The tag holds the row position, which is also the TrackManager record index. The
                // visibility change is stored on the record at once.
                int index = (Integer)buttonView.getTag();
                TrackManager.getInstance().setVisible(index, isChecked);
            }
        });

        return convertView;
    }

    /**
     * Acts only while mode is 0 and only for the export image. The dialog receives the record's
     * bare file name, not the full path.
     */
    public class ExportClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (mode == 0 && v.getId() == R.id.imageViewExport) {
                int index = (Integer)v.getTag();

                TrajectoryExportDialog trajectoryExportDialog =
                        TrajectoryExportDialog.newInstance(TrackManager.getInstance().getRecord(index).fileName);

                trajectoryExportDialog.show(getFragmentManager(), "TrajectoryExportDialog");
            }
        }
    }

    @Override
    public CheckBox getCheckBox(View convertView) {
        return (CheckBox) convertView.findViewById(R.id.checkTemplateIsSelected);
    }

    /**
     * Deletion goes straight to TrackManager by index. The positions of every later record then
     * shift down by one.
     */
    @Override
    public void removeItem(int index) {
        TrackManager.getInstance().deleteTrack(index);
    }

    /**
     * Tag 0 matches the tag passed to SelectDialog in showImportDialog, and other tags are
     * ignored. result indexes fileNames, so it must be a valid position in that list.
     */
    @Override
    public void onListItemSelected(int tag, int result, ArrayList<String> fileNames) {
        if (tag != 0)
            return;

        TrackManager.getInstance().importTrack(fileNames.get(result));
        // Refreshing makes the list reread getItemCount and rebind rows, so the imported track
        // appears.
        super.refreshView();
    }

    /**
     * Entering edit mode hides the import bar. Leaving it shows the bar again and keeps the
     * new-file bar hidden, which is the same state onCreate sets.
     */
    @Override
    protected void onEditModeEntered() {
        importBar.setVisibility(View.GONE);
    }
    @Override
    protected void onEditModeExited() {
        findViewById(R.id.barInport).setVisibility(View.VISIBLE);
        findViewById(R.id.barNewFile).setVisibility(View.GONE);
    }
    @Override
    public void onNewFileClicked() {

    }

    @Override
    public int getItemCount() {
        return TrackManager.getInstance().getTrackCount();
    }

    /**
     * clickedPosition comes from the inherited list. The detail page receives the full path, built
     * as track path plus "/" plus the record's file name.
     */
    @Override
    public void onItemSelected() {
        Intent intent = new Intent(this, SettingItemPageTrajectoryInfoItemActivity.class);
        intent.putExtra(ControlDataSourceGlobalUtil.trajectoryFileNameKey, ProjectManager.getInstance().getTrackPath() + "/" + TrackManager.getInstance().getRecord(clickedPosition).fileName);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
    }

    /**
     * With no GPX files found, a toast that has the track path formatted into it is shown and no
     * dialog opens. The final argument 0 is the tag that onListItemSelected checks.
     */
    private void showImportDialog() {
        ArrayList<String> gpxFiles = TrackManager.getInstance().listGpxFiles();
        if(gpxFiles.size() == 0) {
            showToast(String.format(getString(R.string.TrackFileImportNoData),
                    ProjectManager.getInstance().getTrackPath()));
            return;
        }
        SelectDialog.newInstance(getString(R.string.titleProgramImportTrajectorySingal),
                gpxFiles, -1, 0).show(getFragmentManager(), "SignalDialog");
    }

    @Override
    public void onClick(View v) {
        // The inherited handler runs first, and then the import bar is handled here.
        super.onClick(v);
        if(v.getId() == R.id.barInport) {
            showImportDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These two strings are assigned before super.onCreate, so they are already set while the
        // inherited setup runs.
        noDataTip = getString(R.string.TrackManagerNoListTips);
        removeTipFormat = getString(R.string.SettingItemTrackManagerDialogRemoveTipContent);
        super.onCreate(savedInstanceState);

        getActionBar().setTitle(R.string.titleProgramTrajectoryManager);

        listLayoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        listLayoutParams.setMargins(dpToPx(this, 8), dpToPx(this, 8), dpToPx(this, 8), dpToPx(this, 8));
        // Shows the track folder relative to the software storage directory.
        setTextViewText(R.id.textviewPath, stripRootPath(ProjectManager.getInstance().getTrackPath()));
        importBar = findViewById(R.id.barInport);
        importBar.setOnClickListener(this);
        importBar.setVisibility(View.VISIBLE);
        findViewById(R.id.barNewFile).setVisibility(View.GONE);

        // Replaces the bar's layout parameters with the 8dp-margin ones built above.
        importBar.setLayoutParams(listLayoutParams);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // A share button is added only in mode 1 with exactly one row selected. With two or more
        // rows selected, no share item is inflated.
        if (mode == 1){
            // Only at list mode with single select we show the share button.
            if (hasSelection && getSelectedPositions().size() == 1) {
                // Locate MenuItem with ShareActionProvider
                getMenuInflater().inflate(R.menu.template_title_menu_share, menu);

                ShareActionProvider shareActionProvider = (ShareActionProvider) menu.findItem(R.id.menu_item_share_action_provider_action_bar).getActionProvider();
                // A history file name keeps the provider's recent-target ranking across menu
                // rebuilds. The intent passed next may be null when the selected track file does
                // not exist.
                shareActionProvider.setShareHistoryFileName("share_history.xml");

                // Set the share intent.
                shareActionProvider.setShareIntent(createShareIntent());
            }
        }
        return true;
    }

    /**
     * Caches one row's child views so that rebinding avoids repeated findViewById lookups.
     */
    private class ItemViewHolder {
        TextView nameText;
        View exportButton;
        CheckBox eyeCheckBox;
    }
}
