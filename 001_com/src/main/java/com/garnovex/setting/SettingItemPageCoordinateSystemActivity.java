/*
 * Lists the coordinate-system files (.sys) found under the project's coordinate-system path and
 * lets the user open, create, share or delete them, optionally syncing them with a cloud service.
 * The file names are kept as a string list in the shared DetailLineStore: refreshSysFileList fills
 * it, and the adapter methods read it by position. Opening or creating a system first copies its
 * parameters into a new LineData through loadCoordinateSystem and then starts the add/modify
 * activity. A result from that activity with the back-status flag set triggers a rescan. With sync
 * on, deletion is sent to CloudSyncManager and completes later, in the listener's status 10
 * callback.
 */
package com.garnovex.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import com.garnovex.basiccommon.AppDataHolder;
import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basiccommon.DetailLineStore;
import com.garnovex.basiccommon.FileUtil;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.coordtransform.CoordConverter;
import com.garnovex.coordtransform.CoordSystemConfig;
import com.garnovex.coordtransform.CoordinateSystemParameter2;
import com.garnovex.coordtransform.CorrectParameter;
import com.garnovex.coordtransform.EllipsoidInfo;
import com.garnovex.coordtransform.FourParamTransform;
import com.garnovex.coordtransform.GaussParams;
import com.garnovex.coordtransform.HeightFitParam;
import com.garnovex.coordtransform.LambertParams;
import com.garnovex.coordtransform.MktParams;
import com.garnovex.coordtransform.ObliqueHotineParams;
import com.garnovex.coordtransform.ObliqueMercatorTwoParams;
import com.garnovex.coordtransform.ObliqueParams;
import com.garnovex.coordtransform.SevenParamTransform;
import com.garnovex.could.CloudSyncManager;
import com.garnovex.customwidget.CustomListviewAdapterActivity;
import com.garnovex.fileimport.ImportFieldRecord;
import com.garnovex.project.ProjectManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

public class SettingItemPageCoordinateSystemActivity extends CustomListviewAdapterActivity{
    /**
     * Positions in the store's string list, captured by removeSelected and read later by
     * deleteSelectedFiles. With sync on, that read can happen in a cloud callback, so the list
     * must stay unchanged in between.
     */
    ArrayList<Integer> selectedPositions;
    /**
     * Names that the cloud manager reports as changed cached files; a row whose title matches one
     * of them case-insensitively shows the server flag. Null means nothing has been loaded, so
     * every row shows the local flag.
     */
    private ArrayList<String> cloudFileNames = null;

    /**
     * Assigned only when the cloud user is ready in setupCloudSync, so it stays null otherwise.
     */
    private ImageView cloudSyncImage;
    Animation syncAnimation;

    /**
     * Writes one coordinate system into a fresh LineData, packing the values into LineData's
     * generic fields (name, code, points, matrix and style values, transform values, bounds,
     * offsets, flags), then passes it to the store with setLine. The code may carry a folder part
     * before its last slash; that part becomes the name. Otherwise the coordinate-system path is
     * used as the name.
     */
    public static void loadCoordinateSystem(String code, CoordinateSystemParameter2 parameter) {
        double centralMeridian = 0.0d;
        double falseNorthing = 0.0d;
        double falseEasting = 0.0d;
        double scaleFactor = 0.0d;
        DetailLineStore store = AppDataHolder.getInstance().getStore();
        DetailLineStore.LineData lineData = store.createLine();
        // Example: "sub/a.sys" has its last slash at 3, giving name "sub" and code "a.sys".
        // "/a.sys" has its slash at 0, so it is not split, and the name falls back to the path.
        if (code.lastIndexOf('/') > 0) {
            lineData.name = code.substring(0, code.lastIndexOf('/'));
            code = code.substring(code.lastIndexOf('/') + 1);
        } else {
            lineData.name = ProjectManager.getInstance().getCoordSysPath();
        }
        lineData.setCode(code);

        EllipsoidInfo ellipsoidInfo = parameter.getEllipsoidParameter();

        CoordConverter converter = new CoordConverter();

        EllipsoidInfo listedEllipsoid = new EllipsoidInfo();

        // Stays 0 when no listed ellipsoid matches the parameter's ellipsoid name, so the first
        // entry is then the one selected.
        int selectedIndex = 0;
        // Runs until getEllipsoid returns false. The same listedEllipsoid is refilled on each pass, so its
        // values are copied into a new point every time.
        for (int i = 0; converter.getEllipsoidInfo(i, listedEllipsoid); i++) {
            // Each known ellipsoid becomes one point: easting holds the semi-major axis and
            // northing holds the inverse flattening.
            DetailLineStore.PointInfo pointInfo = store.createPoint();

            pointInfo.setName(listedEllipsoid.getName());
            pointInfo.setEasting(listedEllipsoid.getSemiMajor());
            pointInfo.setNorthing(listedEllipsoid.getInvFlattening());

            lineData.getPoints().add(pointInfo);
            // Names are compared case-insensitively, and the loop does not stop at a match, so if
            // several entries match, the last one wins.
            if (ellipsoidInfo.getName().equalsIgnoreCase(listedEllipsoid.getName())) {
                selectedIndex = i;
            }
        }
        // Line type holds the position of the matched ellipsoid among the points added above.
        lineData.setLineType(selectedIndex);

        // Remark, min and max distance carry the system's own ellipsoid name, semi-major axis and
        // inverse flattening, whether or not that ellipsoid matched the list.
        lineData.setRemark(ellipsoidInfo.getName());
        lineData.setMinDistance(ellipsoidInfo.getSemiMajor());
        lineData.setMaxDistance(ellipsoidInfo.getInvFlattening());
        // Index holds the numeric value of the same projection type that the switch below branches
        // on.
        lineData.setIndex(parameter.getProjectType().getValue());

        // Each projection family writes nine matrix values in its own order, with unused slots set
        // to 0, followed by eight style values. Projection types not listed here add neither
        // matrix nor style values. For the Gauss-like types the order is central meridian, false
        // northing, false easting, scale, projection height, origin latitude.
        switch (parameter.getProjectType()) {
            case PT_GAUSS:
            case PT_UTM:
            case PT_STEREO_GRAPHIC:
            case PT_DUAL_STEREO:
            case PT_CASSINI:
                GaussParams gaussParams = parameter.getProjectionParameter().getGaussParameter();
                centralMeridian = gaussParams.getCentralMeridian();
                falseNorthing = gaussParams.getFalseNorthing();
                falseEasting = gaussParams.getFalseEasting();
                scaleFactor = gaussParams.getScaleFactor();
                lineData.addMatrixValues(centralMeridian, falseNorthing, falseEasting, scaleFactor, gaussParams.getProjectionHeight(),
                        gaussParams.getOriginLatitude(), 0.0d, 0.0d, 0.0d);
                lineData.addStyleValues(0, 0, 1, 1, 0, 0, 0, 0);
                break;
            case PT_MKT_TANG:
            case PT_MKT_CUT:
                MktParams mktParams = parameter.getProjectionParameter().getMercatorParameter();
                centralMeridian = mktParams.getCentralMeridian();
                falseNorthing = mktParams.getFalseNorthing();
                falseEasting = mktParams.getFalseEasting();
                scaleFactor = mktParams.getScaleFactor();
                // Mercator places origin latitude in the fifth slot, where the Gauss-like types
                // place projection height.
                lineData.addMatrixValues(centralMeridian, falseNorthing, falseEasting, scaleFactor, mktParams.getOriginLatitude(), 0.0d,
                        0.0d, 0.0d, 0.0d);
                lineData.addStyleValues(0, 0, 1, 1, 0, 0, 0, 0);
                break;
            case PT_OLIQUE_MERCATOR_RSO:
            case PT_OLD_CASSINI:
            case PT_CASSINI_TO_RSO:
                ObliqueParams obliqueParams = parameter.getProjectionParameter().getRsoParameter();
                // The RSO and Cassini-to-RSO types append origin latitude and azimuth after the
                // four common values.
                lineData.addMatrixValues(obliqueParams.getCentralMeridian(), obliqueParams.getFalseNorthing(),
                        obliqueParams.getFalseEasting(),
                        obliqueParams.getScaleFactor(), obliqueParams.getOriginLatitude(),
                        obliqueParams.getAzimuth(), 0.0d, 0.0d,0.0d);
                lineData.addStyleValues(0, 0, 1, 1, 1, 0, 0, 0);
                break;
            case PT_OBLIQUE_MERCATOR_TWO:
                ObliqueMercatorTwoParams obliqueMercatorTwoParams =
                        parameter.getProjectionParameter().getTwoPointParameter();
                // The two-point oblique Mercator fills eight slots: the four common values, then
                // the first and second point latitude and longitude.
                lineData.addMatrixValues(obliqueMercatorTwoParams.getCentralMeridian(),
                        obliqueMercatorTwoParams.getFalseNorthing(),
                        obliqueMercatorTwoParams.getFalseEasting(),
                        obliqueMercatorTwoParams.getScaleFactor(), obliqueMercatorTwoParams.getFirstPointLatitude(),
                        obliqueMercatorTwoParams.getFirstPointLongitude(),
                        obliqueMercatorTwoParams.getSecondPointLatitude(),
                        obliqueMercatorTwoParams.getSecondPointLongitude(), 0.0d);
                lineData.addStyleValues(0, 0, 1, 1, 1, 1, 1, 0);
                break;
            case PT_LAMBERT:
            case PT_LAMBERT_DUAL_LAT:
                LambertParams lambertParams = parameter.getProjectionParameter().getLambertParameter();
                centralMeridian = lambertParams.getCentralMeridian();
                falseNorthing = lambertParams.getFalseNorthing();
                falseEasting = lambertParams.getFalseEasting();
                scaleFactor = lambertParams.getScaleFactor();
                double originLatitude = lambertParams.getOriginLatitude();
                double firstStandardParallel = lambertParams.getFirstStandardParallel();
                // Lambert appends origin latitude and both standard parallels after the four
                // common values.
                lineData.addMatrixValues(centralMeridian, falseNorthing, falseEasting, scaleFactor, originLatitude, firstStandardParallel,
                        lambertParams.getSecondStandardParallel(), 0.0d, 0.0d);
                lineData.addStyleValues(0, 0, 1, 1, 1, 1, 0, 0);
                break;
            case PT_OBLIQUE_MERCATOR:
            case PT_OBLIQUE_MERCATOR_HOTINE:
                ObliqueHotineParams obliqueHotineParams = parameter.getProjectionParameter().getObliqueMercatorParameter();
                // The Hotine types append origin latitude, azimuth and rectified grid angle.
                lineData.addMatrixValues(obliqueHotineParams.getCentralMeridian(),
                        obliqueHotineParams.getFalseNorthing(),
                        obliqueHotineParams.getFalseEasting(),
                        obliqueHotineParams.getScaleFactor(), obliqueHotineParams.getOriginLatitude(),
                        obliqueHotineParams.getAzimuth(),
                        obliqueHotineParams.getRectifiedGridAngle(), 0.0d, 0.0d);
                lineData.addStyleValues(0, 0, 1, 1, 1, 1, 0, 0);
                break;
            default:
                break;
        }

        // Each transform block sets a boolean from its used or valid state and always copies its
        // values, even when unused. The seven-parameter state goes to visible, four-parameter to
        // closed, correction to locked and height fit to enabled.
        SevenParamTransform sevenParamTransform = parameter.getSevenParameter();
        lineData.setVisible(sevenParamTransform.isUsed());
        lineData.addTransformParams(sevenParamTransform.getDx(), sevenParamTransform.getDy(),
                sevenParamTransform.getDz(), sevenParamTransform.getRx(), sevenParamTransform.getRy(),
                sevenParamTransform.getRz(), sevenParamTransform.getScale());

        FourParamTransform fourParamTransform = parameter.getFourParameter();
        lineData.setClosed(fourParamTransform.isUsed());
        lineData.addBounds(fourParamTransform.getNorthShift(), fourParamTransform.getEastShift(),
                fourParamTransform.getRotation(), fourParamTransform.getScale());

        CorrectParameter correctParameter = parameter.getCorrectParameter();
        lineData.setLocked(correctParameter.isValid());
        lineData.addOffsets(correctParameter.getDbN(), correctParameter.getDbE(),
                correctParameter.getDbH());

        HeightFitParam heightFitParam = parameter.getHeightFitParameter();
        lineData.setEnabled(heightFitParam.isUsed());
        lineData.addExtraValues(heightFitParam.getA0(), heightFitParam.getA1(), heightFitParam.getA2(),
                heightFitParam.getA3(), heightFitParam.getA4(), heightFitParam.getA5(),
                heightFitParam.getNorthOrigin(), heightFitParam.getEastOrigin());
        // Color index holds the elevation calculation type value, and tag holds the elevation
        // model file name.
        lineData.setColorIndex(parameter.getElvCalcType().getValue());
        lineData.setTag(parameter.getElvModeFileName());
        store.setLine(lineData);
    }

    /**
     * selectedPositions index into fileNames. Each file is deleted under the coordinate-system
     * path, then the same indices are removed from the store so the list matches the disk.
     * selectedPositions must already be set by removeSelected.
     */
    private void deleteSelectedFiles(LinkedList<String> fileNames) {
        // Names are looked up by position, so fileNames must still be in the order it had when
        // selectedPositions was captured.
        for (int i = 0; i < selectedPositions.size(); i++) {
            String name = fileNames.get(selectedPositions.get(i));
            FileUtil.deleteRecursively(new File(ProjectManager.getInstance().getCoordSysPath(), name));
        }
        // All positions are removed from the store in one call after the loop; removing them one
        // by one inside the loop would shift the positions still to be read.
        AppDataHolder.getInstance().getStore().removeIndices(selectedPositions);

        setMode(0);
        setEditMode(false);
        refreshView();
    }

    private void openCoordinateSystemFile(String sysFileName) {
        // A null or empty name does nothing.
        if (sysFileName == null || sysFileName.isEmpty()) {
            return;
        }

        CoordSystemConfig config = new CoordSystemConfig();

        // A file that fails to load is silently ignored. An encrypted file is refused with a toast
        // and is not opened.
        if (config.load(ProjectManager.getInstance().getCoordSysPath() + "/" + sysFileName)) {
            if (config.isEncrypted()) {
                showToast(getString(R.string.EncryptCoordSystemParameterNoDisposal));
                return;
            }

            // The store's line is filled before the editor starts, using the request code that
            // onActivityResult checks.
            loadCoordinateSystem(sysFileName, config.getCoordinateSystemParameter());
            startActivityForResult(new Intent(this, SettingItemPageCoordinateSystemAddModifyActivity.class),
                    ControlDataSourceGlobalUtil.requestCodeSeventeenHundred);
            overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
        }
    }
    /**
     * replaceAll treats the storage directory as a regular expression. Example: with prefix
     * "/sdcard/App", the path "/sdcard/App/Coord" becomes "/Coord".
     */
    private String stripPathPrefix(String path) {
        String prefix = BasicConfig.getInstance(this).getSoftwareStorageDirectory();
        return path.replaceAll(prefix, "");
    }

    /**
     * Points the sync manager at .sys files under the coordinate-system path and registers the
     * listener. Only when the cloud user is ready does it fetch the cloud list, show the sync
     * icon, load the rotate animation and read the changed file names.
     */
    private void setupCloudSync() {
        CloudSyncManager.getInstance(this).setConfig(ProjectManager.getInstance().getCoordSysPath(), ".sys", "2");
        CloudSyncManager.getInstance(this).setSyncMode(0);
        CloudSyncManager.getInstance(this).setListener(new CloudSyncManager.SyncListener() {
            @Override
            public void onStatusChanged(int status) {
                // Statuses handled here: 9 leaves edit mode; 10 finishes a pending delete by
                // removing the selected local files; 12 reloads the changed file names; 13 rescans
                // the folder first and then does the same as 12; 14 starts the icon spin. Any
                // other status is ignored.
                switch (status) {
                    case 9:
                        setMode(0);
                        refreshView();
                        setEditMode(false);
                        break;
                    case 10:
                        // Relies on selectedPositions, which removeSelected stored before it sent
                        // the cloud delete request.
                        LinkedList<String> fileNames = AppDataHolder.getInstance().getStore().getStringList();
                        deleteSelectedFiles(fileNames);
                        refreshView();
                        break;
                    case 12:
                        cloudFileNames = CloudSyncManager.getInstance(null).getChangedCachedFiles();
                        refreshView();
                        break;
                    case 13:
                        refreshSysFileList();
                        cloudFileNames = CloudSyncManager.getInstance(null).getChangedCachedFiles();
                        refreshView();
                        break;
                    case 14:
                        // The icon and animation exist only if the user was ready during setup.
                        if (cloudSyncImage != null) cloudSyncImage.startAnimation(syncAnimation);
                        break;
                }
            }

            @Override
            public void onSyncFinished(boolean result) {
                // The spin stops only after a successful sync; after a failure the icon keeps
                // rotating.
                if (result) {
                    cloudSyncImage.clearAnimation();
                }
            }
        });

        // If the user is not ready, the icon stays hidden and cloudFileNames stays null.
        if (CloudSyncManager.getInstance(this).isUserReady()) {
            CloudSyncManager.getInstance(this).fetchCloudList(true);
            cloudSyncImage = (ImageView) findViewById(R.id.imageViewCloudsync);
            cloudSyncImage.setVisibility(View.VISIBLE);
            cloudSyncImage.setOnClickListener(this);
            syncAnimation = AnimationUtils.loadAnimation(this, R.anim.image_syn_rotate);
            LinearInterpolator linearInterpolator = new LinearInterpolator();//动画是否有加速度
            syncAnimation.setInterpolator(linearInterpolator);
            cloudFileNames = CloudSyncManager.getInstance(this).getChangedCachedFiles();
        }
    }

    /**
     * Rebuilds the store's string list from the .sys files in the folder, in the order
     * listFilesWithSuffix returns them. If that call returns null, the list is left empty.
     */
    private void refreshSysFileList() {
        DetailLineStore store = AppDataHolder.getInstance().getStore();
        store.clearStrings();

        File[] sysList = FileUtil.listFilesWithSuffix(ProjectManager.getInstance().getCoordSysPath(), ".sys");
        if (sysList != null) {
            for (int i = 0; i < sysList.length; i++) {
                store.addString(sysList[i].getName());
            }
        }
    }

    /**
     * Returns null when nothing is selected or none of the selected files exists on disk. Only the
     * first file found is attached; onCreateOptionsMenu calls this only when exactly one item is
     * selected.
     */
    private Intent createShareIntent() {
        Intent intent = null;
        ArrayList<Integer> selectIndex = getSelectedPositions();
        if (selectIndex.size() == 0) {
            return intent;
        }
        DetailLineStore store = AppDataHolder.getInstance().getStore();

        ArrayList<Uri> list = new ArrayList<>();

        // Selected names whose file is missing on disk are skipped.
        for (int i = 0; i < getSelectedPositions().size(); i++) {
            String name = store.getStringList().get(getSelectedPositions().get(i));
            String sharePath = ProjectManager.getInstance().getCoordSysPath() + "/" + name;
            File shareFile = new File(sharePath);
            if (shareFile.exists()) {
                list.add(Uri.fromFile(shareFile));
            }
        }

        if (list.size() > 0) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, list.get(0));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("*/*");
        }
        return intent;
    }

    /**
     * A new system starts from a default CoordSystemConfig. The empty code has no slash, so the
     * line's name becomes the coordinate-system path.
     */
    private void addNewCoordinateSystem() {
        CoordSystemConfig config = new CoordSystemConfig();
        loadCoordinateSystem("", config.getCoordinateSystemParameter());

        startActivityForResult(new Intent(this, SettingItemPageCoordinateSystemAddModifyActivity.class),
                ControlDataSourceGlobalUtil.requestCodeSeventeenHundred);
        overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
    }

    /**
     * Holds a row's views in the row's tag, so a recycled row skips findViewById.
     */
    private class ViewHolder {
        TextView titleView;
        ImageView flagView;
    }

    @Override
    public View createItemView(int position, View oldView, ViewGroup parent, LayoutInflater inflater) {
        ViewHolder holder;
        if (oldView == null) {
            oldView = inflater.inflate(R.layout.layout_selector_item4, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) oldView.findViewById(R.id.textViewMainTitle);
            holder.flagView = (ImageView) oldView.findViewById(R.id.imageViewFlag);
            oldView.setTag(holder);
        } else {
            holder = (ViewHolder) oldView.getTag();
        }

        DetailLineStore store = AppDataHolder.getInstance().getStore();
        String title = store.getStringList().get(position);
        holder.titleView.setText(title);

        // When sync is off, the flag's visibility is not touched, so a recycled row keeps whatever
        // state it had before.
        if (BasicConfig.getInstance(this).isUseSyn()) {
            holder.flagView.setVisibility(View.VISIBLE);
            if (cloudFileNames != null) {
                int i;
                // When nothing matches, the loop leaves i equal to the size, and the check below
                // then picks the local flag. Example: three names and no match leave i at 3, so
                // syn_local is shown.
                for (i = 0; i < cloudFileNames.size(); i++) {
                    if (title.compareToIgnoreCase(cloudFileNames.get(i)) == 0) {
                        holder.flagView.setBackgroundResource(R.drawable.syn_server);
                        break;
                    }
                }
                if (i >= cloudFileNames.size()) {
                    holder.flagView.setBackgroundResource(R.drawable.syn_local);
                }
            } else {
                holder.flagView.setBackgroundResource(R.drawable.syn_local);
            }
        }

        return oldView;
    }

    @Override
    public void removeItem(int position) {
    }

    @Override
    public CheckBox getCheckBox(View itemView) {
        return (CheckBox) itemView.findViewById(R.id.checkTemplateIsSelected);
    }

    @Override
    public void finish() {
        // Outside normal mode, finish only leaves edit mode. From mode 0 it clears the store's
        // line and then closes, so in edit mode the first back press drops the selection and the
        // second one closes.
        if (mode != 0) {
            setMode(0);
            setEditMode(false);
        } else {
            AppDataHolder.getInstance().getStore().setLine(null);
            super.finish();
        }
    }

    @Override
    protected void removeSelected() {
        // Kept in a field because, with sync on, the delete finishes later in listener status 10.
        selectedPositions = getSelectedPositions();
        if (selectedPositions.size() > 0) {
            LinkedList<String> fileNames = AppDataHolder.getInstance().getStore().getStringList();
            // With sync on, no local file is deleted here. Each selected name is matched against
            // the cloud records by exact, case-sensitive comparison, and every matching record
            // adds its id, so a name listed twice adds two ids.
            if (BasicConfig.getInstance(this).isUseSyn()) {//云同步下删除本地文件并添加到待删除的列表里
                ArrayList<ImportFieldRecord> cloudFiles = CloudSyncManager.getInstance(this).getCloudFiles();
                ArrayList<String> ids = new ArrayList<>();
                for (int i = 0; i < selectedPositions.size(); i++) {
                    String name = fileNames.get(selectedPositions.get(i));
                    if (cloudFiles.size() != 0) {
                        for (int j = 0; j < cloudFiles.size(); j++) {
                            Object cloudName = cloudFiles.get(j).first;
                            if (name.equals(cloudName)) {
                                ids.add(String.valueOf(cloudFiles.get(j).second));
                            }
                        }
                    }
                }

                if (ids.size() > 0) {
                    CloudSyncManager.getInstance(this).deleteFiles(ids);
                }
            } else {
                deleteSelectedFiles(fileNames);
            }
        }
    }

    @Override
    public void onNewFileClicked() {
        addNewCoordinateSystem();
    }

    @Override
    public int getItemCount() {
        DetailLineStore store = AppDataHolder.getInstance().getStore();
        return store.getStringList().size();
    }

    @Override
    public void onItemSelected() {
        DetailLineStore store = AppDataHolder.getInstance().getStore();
        // clickedPosition indexes the same string list the rows are drawn from.
        String filename = store.getStringList().get(clickedPosition);
        openCoordinateSystemFile(filename);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data returns early, before super.onActivityResult is called.
        if (data == null) return;

        Bundle extras = data.getExtras();
        // The folder is rescanned only for this request code, and only when the editor set the
        // back-status flag in its extras.
        if (requestCode == ControlDataSourceGlobalUtil.requestCodeSeventeenHundred &&
                extras.getBoolean(ControlDataSourceGlobalUtil.coorSystemBackStatusKey)) {
            refreshSysFileList();
            cloudFileNames = CloudSyncManager.getInstance(this).getChangedCachedFiles();
            refreshView();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A manual sync starts only in mode 0, not while items are being selected.
        if (v.getId() == R.id.imageViewCloudsync && mode == 0) {
            CloudSyncManager.getInstance(this).fetchCloudList(false);
            if (cloudSyncImage != null) cloudSyncImage.startAnimation(syncAnimation);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These fields and the file list are set before super.onCreate, so they already hold
        // values while the base class initialises.
        noDataTip = getString(R.string.CoordinateNoListTips);
        removeTipFormat = getString(R.string.SettingItemCoordinateSystemDialogRemoveTipContent);
        refreshSysFileList();
        getActionBar().setTitle(R.string.titleProgramCoordinateSystemSelect);
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate and looks up the sync icon with findViewById.
        setupCloudSync();

        setTextViewText(R.id.textviewPath, stripPathPrefix(ProjectManager.getInstance().getCoordSysPath()));
        setTextViewText(R.id.textViewButtonNewFile, getString(R.string.menu_new));

        refreshView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The share action appears only in mode 1 and only when exactly one item is selected.
        if (mode == 1 && hasSelection) {
            ArrayList<Integer> selection = getSelectedPositions();
            if (selection.size() == 1) {
                MenuInflater menuInflater = getMenuInflater();
                menuInflater.inflate(R.menu.template_title_menu_share, menu);

                MenuItem shareItem = menu.findItem(R.id.menu_item_share_action_provider_action_bar);
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();

                provider.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = createShareIntent();
                provider.setShareIntent(shareIntent);
            }
        }
        return true;
    }
}
