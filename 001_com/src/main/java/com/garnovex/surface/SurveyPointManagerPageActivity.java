/*
 * Backs a paged list of the point library's layer 0 with a cache of record numbers.
 * collectPointIndices lists the records that moveToFeature accepts. Each row, edit, removal and
 * export maps a list position to a record through that cache. Additions and removals set
 * pointsChanged so the next getItemCount rebuilds the cache, while edits keep it. Adds and edits
 * store both grid and geodetic coordinates, deriving one from the other with the project's
 * coordinate transform.
 */
package com.garnovex.surface;

import android.os.Bundle;
import android.view.View;

import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.project.PointLayerManager;
import com.garnovex.project.ProjectManager;
import com.garnovex.southcxxlib.dicsvg.PointRecord;
import com.garnovex.southcxxlib.dicsvg.SvgDocument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * The point library (main menu "survey point manager"): lists the points of the project's point
 * library with name, code and grid coordinates; a tap edits a point, the add button enters one,
 * the delete bar removes the checked points and the menu exports them through ExportManager.
 */
public class SurveyPointManagerPageActivity extends CommonManagerPageActivity implements
        PointAddDialog.PointAddListener, PointEditDialog.PointEditListener, TrajectoryExportDialog.ExportResultListener {

    /** Record numbers of the valid (not deleted) points, by list position. */
    private final ArrayList<Integer> pointIndices = new ArrayList<>();
    /**
     * Set by add and remove; getItemCount rebuilds the cache once and clears it.
     */
    private boolean pointsChanged = false;

    /**
     * Fetched again from PointLayerManager at each use rather than held.
     */
    private static SvgDocument library() {
        return PointLayerManager.getInstance().getDicFile();
    }

    private void collectPointIndices() {
        pointIndices.clear();
        SvgDocument doc = library();
        // Five records with record 2 not accepted give [0, 1, 3, 4].
        for (int i = 0; i < doc.getRecordCount(0); i++) {
            if (doc.moveToFeature(0, i))
                pointIndices.add(i);
        }
    }

    private static PointRecord readPoint(int record) {
        PointRecord point = new PointRecord();
        // The record number is mapped to the id that getPoint expects; a negative id leaves the
        // new record unfilled.
        int id = library().indexOfRecord(0, record);
        if (id >= 0)
            library().getPoint(id, point);
        return point;
    }

    @Override
    public int getItemCount() {
        // Rebuilding here rather than at each removal keeps further removals before the next count
        // mapping through the unchanged list.
        if (pointsChanged) {
            collectPointIndices();
            pointsChanged = false;
        }
        return pointIndices.size();
    }

    @Override
    public ArrayList<String> getHeadTitles() {
        return new ArrayList<>(Arrays.asList(getString(R.string.SurveyPointFieldName), getString(R.string.SurveyPointFieldCode),
                getString(R.string.SurfaceManagerIteInfoCoorType1Head0), getString(R.string.SurfaceManagerIteInfoCoorType1Head1),
                getString(R.string.SurfaceManagerIteInfoCoorType1Head2)));
    }

    @Override
    public ArrayList<String> buildRowValues(int dataIndex) {
        ArrayList<String> values = new ArrayList<>();
        // dataIndex is a position in the cache, not a record number.
        int record = pointIndices.get(dataIndex);
        PointRecord point = readPoint(record);
        // getValueText takes only a field number, so the feature is selected first; fields 0 and 1
        // fill the name and code columns.
        library().moveToFeature(0, record);
        values.add(library().getValueText((short) 0));
        values.add(library().getValueText((short) 1));
        values.add(String.format(Locale.ENGLISH, GeoUtils.format3Decimals, point.getNorth()));
        values.add(String.format(Locale.ENGLISH, GeoUtils.format3Decimals, point.getEast()));
        values.add(String.format(Locale.ENGLISH, GeoUtils.format3Decimals, point.getHeight()));
        return values;
    }

    @Override
    public void onItemClicked(View view, int position) {
        // The page position goes through pageItemIndexes to a cache position, then to the record.
        int record = pointIndices.get(pageItemIndexes.get(position));
        ArrayList<String> values = buildRowValues(pageItemIndexes.get(position));
        PointRecord point = readPoint(record);
        PointEditDialog.EditPointData data = new PointEditDialog.EditPointData();
        // The record number travels in the dialog data and comes back in onPointAdded.
        data.recordId = record;
        data.pointName = values.get(0);
        data.pointCode = values.get(1);
        data.north = point.getNorth();
        data.east = point.getEast();
        data.high = point.getHeight();
        PointEditDialog.newInstance(getString(R.string.ToolsTileOtherPointManager), 2, data).show(getFragmentManager(), "PointEditDialog");
    }

    /** The edit dialog's OK: new name and code, and the point moved to the coordinates typed. */
    @Override
    public void onPointAdded(int templateId, PointEditDialog.EditPointData data) {
        // A negative record means there is no point to update.
        if (data.recordId < 0)
            return;
        PointLayerManager manager = PointLayerManager.getInstance();
        manager.updatePointAttributes(data.recordId, Arrays.asList(data.pointName, data.pointCode));
        // The point is reread from the library, so values not set below keep what is stored.
        PointRecord point = readPoint(data.recordId);
        point.setNorthing(data.north);
        point.setEasting(data.east);
        point.setHeight((float) data.high);
        double[] b = new double[1], l = new double[1], a = new double[1];
        // Geodetic values are derived from the typed grid values, so both stay consistent.
        ProjectManager.getInstance().getCoordTransform().gridToGeodetic(data.north, data.east, data.high, b, l, a);
        point.setLatitude(b[0]);
        point.setLongitude(l[0]);
        point.setAltitude((float) a[0]);
        manager.updatePointPosition(point, library().indexOfRecord(0, data.recordId), data.recordId);
        // pointsChanged stays false, since an edit keeps the same set of records.
        refreshAfterDataChange(true);
    }

    @Override
    protected void onAddClicked() {
        PointAddDialog.newInstance(getString(R.string.ToolsTileOtherPointManager), 1, new PointAddDialog.PointData2())
                .show(getFragmentManager(), "PointAddDialog");
    }

    /** The add dialog's OK: a point typed as grid (NEH) or geodetic (BLH) coordinates. */
    @Override
    public void onPointAdded(int templateId, PointAddDialog.PointData2 data) {
        PointRecord point = new PointRecord();
        double[] n = new double[1], e = new double[1], h = new double[1];
        // With coordType 1, the north, east and high fields carry latitude, longitude and height,
        // and grid values are derived from them; otherwise the reverse.
        if (data.coordType == 1) {
            point.setLatitude(data.north);
            point.setLongitude(data.east);
            point.setAltitude((float) data.high);
            ProjectManager.getInstance().getCoordTransform().geodeticToGrid(data.north, data.east, data.high, n, e, h);
        } else {
            n[0] = data.north;
            e[0] = data.east;
            h[0] = data.high;
            double[] b = new double[1], l = new double[1], a = new double[1];
            ProjectManager.getInstance().getCoordTransform().gridToGeodetic(n[0], e[0], h[0], b, l, a);
            point.setLatitude(b[0]);
            point.setLongitude(l[0]);
            point.setAltitude((float) a[0]);
        }
        point.setNorthing(n[0]);
        point.setEasting(e[0]);
        point.setHeight((float) h[0]);
        // Name and code are passed as the attribute list in field order.
        PointLayerManager.getInstance().savePoint(point, Arrays.asList(data.pointName, data.pointCode));
        pointsChanged = true;
        refreshAfterDataChange(false);
    }

    @Override
    public void onItemRemoved(int index) {
        // The item's index is a cache position, mapped here to its record.
        PointLayerManager.getInstance().deletePoint(pointIndices.get(getItems().get(index).index));
        pointsChanged = true;
    }

    @Override
    public void onExport() {
        // A copy of the whole cache, so every valid point is offered for export.
        ArrayList<Integer> records = new ArrayList<>(pointIndices);
        TrajectoryExportDialog.newInstance(getString(R.string.SurfaceManagerExport), 0, 0, records)
                .show(getFragmentManager(), "TrajectoryExportDialog");
    }

    @Override
    public void onExportFinished(int identifier, boolean succeed) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Before super.onCreate, whose setup counts and lists the points.
        collectPointIndices();
        super.onCreate(savedInstanceState);
        // The tip text is set before updateEmptyTips shows it.
        emptyTips = getString(R.string.PointOperationDenyForNoData);
        getActionBar().setTitle(getString(R.string.ToolsTileOtherPointManager));
        updateEmptyTips();
    }
}
