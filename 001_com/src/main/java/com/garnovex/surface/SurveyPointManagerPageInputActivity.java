/*
 * Lists survey points for the user to pick and returns the choice to the caller as result extras.
 * Points from the project's point document, and from the editor's document when includeFilePoints
 * is set, share one index space. Project records keep their record number, and file records are
 * shifted up by the project record count. pointIndices maps each list row to that combined number,
 * and buildRowValues turns it back into a document and record to read the seven shown values. A
 * single tap returns one point; in multi-select mode the import bar returns all checked points as
 * comma-joined lists.
 */
package com.garnovex.surface;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.project.FeatureEditor;
import com.garnovex.project.PointLayerManager;
import com.garnovex.southcxxlib.dicsvg.PointRecord;
import com.garnovex.southcxxlib.dicsvg.SvgDocument;

import java.util.ArrayList;
import java.util.Locale;

public class SurveyPointManagerPageInputActivity extends CommonManagerPageActivity implements TrajectoryExportDialog.ExportResultListener {

    /**
     * Combined record numbers in display order: data index i shows pointIndices[i].
     */
    private ArrayList<Integer> pointIndices = new ArrayList<>();
    private boolean moreSelect = false;
    /** When false, the selection list shows the project's points only. */
    public static boolean includeFilePoints = false;

    /**
     * Adds only records the document can move to, and adds basePointCount to file records. With 5
     * project records, file record 2 is stored as 7.
     */
    private void collectPointIndices(){
        SvgDocument doc = PointLayerManager.getInstance().getDicFile();
        int basePointCount = 0;
        if(doc != null){
            basePointCount = doc.getRecordCount(0);
            for(int nItem = 0; nItem < basePointCount; nItem++){
                if(doc.moveToFeature(0,nItem))
                    pointIndices.add(nItem);
            }
        }

        // Without includeFilePoints the list stops at project points.
        if(!includeFilePoints) {
            return;
        }

        SvgDocument fileDoc = FeatureEditor.getInstance().getSvgDocument();
        if(fileDoc != null){
            int count = fileDoc.getRecordCount(0);
            for(int nItem = 0; nItem < count; nItem++){
                if(fileDoc.moveToFeature(0,nItem))
                    pointIndices.add(basePointCount + nItem);
            }
        }
    }

    /** Number of point records in the project's point document. */
    private int projectPointCount(){
        SvgDocument doc = PointLayerManager.getInstance().getDicFile();
        return doc != null ? doc.getRecordCount(0) : 0;
    }


    @Override
    public void collectPageIndexes(int nPage) {
        // A page number past the known page starts leaves pageItemIndexes unchanged.
        if(nPage >= pageStartIndexes.size()){
            return;
        }

        int count = getPageItemCount(nPage);
        int current = pageStartIndexes.get(nPage);
        pageItemIndexes.clear();
        // Takes consecutive indices from the page start, stopping at the page size or at
        // recordCount, so the last page can hold fewer rows.
        for(int nItem = 0; nItem < count && current < recordCount; nItem++, current++){
            pageItemIndexes.add(current);
        }
    }

    @Override
    public void onItemClicked(View view, int position) {
        // Maps the tapped row to its data index, reads the row values, then decodes the combined
        // number. With 5 project records, 7 becomes file record 2 with ItemIsFilePoint true.
        int nItem = pageItemIndexes.get(position);
        ArrayList<String> items = buildRowValues(nItem);

        boolean isFilePoint = false;
        int pointRecordID = pointIndices.get(nItem);
        if(pointRecordID >= projectPointCount()){
            isFilePoint = true;
            pointRecordID = pointRecordID - projectPointCount();
        }

        Intent intent = new Intent();
        Bundle bd = new Bundle();
        bd.putBoolean("ItemIsFilePoint", isFilePoint);
        bd.putInt("ItemRecordID", pointRecordID);
        bd.putString("ItemName", items.get(0));
        bd.putString("ItemNorth", items.get(1));
        bd.putString("ItemEast", items.get(2));
        bd.putString("ItemHigh", items.get(3));
        // Latitude and longitude are shown in the display angle format, so they are parsed back
        // and sent as decimal degrees with nine places. Locale.ENGLISH keeps a dot as the decimal
        // mark.
        double dLatitude = GeoUtils.parseAngle(items.get(4));
        bd.putString("ItemLatitude", String.format(Locale.ENGLISH, "%.9f", dLatitude));
        double dLongitude = GeoUtils.parseAngle(items.get(5));
        bd.putString("ItemLongitude", String.format(Locale.ENGLISH, "%.9f", dLongitude));
        bd.putString("ItemAltitude", items.get(6));

        intent.putExtras(bd);
        setResult(Activity.RESULT_OK, intent);

        finish();
    }

    @Override
    public ArrayList<String> buildRowValues(int dataIndex) {
        ArrayList<String> values = new ArrayList<>();

        // Numbers below the project count read the project document; the rest are shifted down and
        // read from the editor's document.
        int nItem = pointIndices.get(dataIndex);
        SvgDocument doc;
        if(nItem < projectPointCount()){
            doc = PointLayerManager.getInstance().getDicFile();
        }else{
            nItem = nItem - projectPointCount();
            doc = FeatureEditor.getInstance().getSvgDocument();
        }
        // Returns an empty list when the chosen document is missing, and also, below, when the
        // record is past its end.
        if (doc == null) {
            return values;
        }

        if (nItem < doc.getRecordCount(0)) {
            doc.moveToFeature(0, nItem);

            PointRecord pointRecord = new PointRecord();
            // Coordinates are copied into pointRecord only when the record resolves to a point id;
            // otherwise the values come from the unfilled record.
            int id = doc.indexOfRecord(0, nItem);
            if(id >= 0){
                doc.getPoint(id, pointRecord);
            }
            // Values go in this order: the name, then north, east and height with three decimals,
            // latitude and longitude in the default angle format with 8 places, then altitude. The
            // head titles and the result keys use the same order.
            values.add(doc.getValueText((short) 0));
            values.add(String.format(Locale.ENGLISH, GeoUtils.format3Decimals, pointRecord.getNorth()));
            values.add(String.format(Locale.ENGLISH, GeoUtils.format3Decimals, pointRecord.getEast()));
            values.add(String.format(Locale.ENGLISH, GeoUtils.format3Decimals, pointRecord.getHeight()));

            values.add(GeoUtils.formatWithDefaultMode(pointRecord.getLatitude(), 8, false));
            values.add(GeoUtils.formatWithDefaultMode(pointRecord.getLongitude(), 8, false));
            values.add(String.format(Locale.ENGLISH, GeoUtils.format3Decimals, pointRecord.getAltitude()));
        }
        return values;
    }

    @Override
    public void onExportFinished(int identifier, boolean succeed) {
    }

    @Override
    public int getItemCount() {
        return pointIndices.size();
    }

    @Override
    protected void onListUpdated() {
        if(emptyTipView != null){
            emptyTipView.setVisibility(View.GONE);
        }
    }

    @Override
    public ArrayList<String> getHeadTitles() {
        ArrayList<String> titles = new ArrayList<>();
        SvgDocument doc = PointLayerManager.getInstance().getDicFile();
        // Titles are given only when the project document has entities; there are seven, one per
        // row value.
        if (doc != null && doc.getEntityCount() > 0) {
            titles.add(getString(R.string.SurveyPointFieldName));
            titles.add((getString(R.string.SurfaceManagerIteInfoCoorType1Head0)));
            titles.add((getString(R.string.SurfaceManagerIteInfoCoorType1Head1)));
            titles.add((getString(R.string.SurfaceManagerIteInfoCoorType1Head2)));

            titles.add((getString(R.string.SurfaceManagerIteInfoCoorType0Head1)));
            titles.add((getString(R.string.SurfaceManagerIteInfoCoorType0Head0)));
            titles.add((getString(R.string.SurfaceManagerIteInfoCoorType0Head2)));
        }
        return titles;
    }

    @Override
    public void rebuildPageIndexes() {
        // Records the first data index of each page that has at least one row. If every page holds
        // 10 rows and recordCount is 25, the starts are 0, 10 and 20.
        pageStartIndexes.clear();
        int current = 0;
        for(int nPageIndex = 0; nPageIndex < pageCount; nPageIndex++){
            for(int nItem = 0; nItem < getPageItemCount(nPageIndex) && current < recordCount;nItem++, current++){
                if(nItem == 0){
                    pageStartIndexes.add(current);
                }
            }
        }
    }

    @Override
    protected void onEditModeEntered() {
        findViewById(R.id.barRemove).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // The base class handles its clicks first; the import bar then returns the checked points.
        super.onClick(view);
        if(view.getId() == R.id.barMoreSelectImport){
            returnCheckedPoints();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fills pointIndices before super.onCreate so the point list is ready when the base set-up
        // runs.
        collectPointIndices();

        super.onCreate(savedInstanceState);
        emptyTips = getResources().getString(R.string.PointOperationDenyForNoData);

        getActionBar().setTitle(getString(R.string.ToolsTileOtherPointManager));

        super.updateEmptyTips();

        Intent intent = getIntent();
        Bundle bd = intent.getExtras();
        if(bd != null){
            // The MoreSelectItem extra decides whether multi-select is offered; without extras it
            // stays off.
            moreSelect = bd.getBoolean("MoreSelectItem", false);
        }
        findViewById(R.id.barMoreSelectImport).setVisibility(View.VISIBLE);
        findViewById(R.id.barMoreSelectImport).setOnClickListener(this);
        editText.setVisibility(moreSelect ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(android.R.id.home == id){
            finish();
        }
        return true;
    }

    @Override
    protected void enterEditMode() {
        // Enters the checked-row mode only when multi-select was requested.
        if(moreSelect){
            setMode(1);
            toggleHeadMode(true);
        }
    }

    // returns the checked points as comma-separated lists, or closes when nothing is checked
    protected void returnCheckedPoints(){
        if(checkedPositions != null && checkedPositions.size() > 0) {
            String sItemName = "";
            String sItemNorth = "";
            String sItemEast = "";
            String sItemHigh = "";
            String sItemLatitude = "";
            String sItemLongitude = "";
            String sItemAltitude = "";
            // Each checked row appends its values with a trailing comma, so the lists stay aligned
            // by position, and an empty name is sent as "null" to keep its slot. Two points, P1
            // and an unnamed one, give ItemName "P1,null,".
            for(int nChecked = 0; nChecked < checkedPositions.size(); nChecked++){
                ItemState itemState = getItems().get(checkedPositions.get(nChecked));

                ArrayList<String> items = buildRowValues(itemState.index);
                sItemName += (items.get(0).isEmpty() ? "null," : items.get(0) + ",");
                sItemNorth += items.get(1) + ",";
                sItemEast += items.get(2) + ",";

                sItemHigh += items.get(3) + ",";
                double dLatitude = GeoUtils.parseAngle(items.get(4));
                sItemLatitude += String.format(Locale.ENGLISH, "%.9f", dLatitude) + ",";
                double dLongitude = GeoUtils.parseAngle(items.get(5));
                sItemLongitude += String.format(Locale.ENGLISH, "%.9f", dLongitude) + ",";
                sItemAltitude += items.get(6) + ",";
            }
            setMode(0);
            Intent intent = new Intent();
            Bundle bd = new Bundle();
            bd.putString("ItemName", sItemName);
            bd.putString("ItemNorth", sItemNorth);
            bd.putString("ItemEast", sItemEast);
            bd.putString("ItemHigh", sItemHigh);
            bd.putString("ItemLatitude", sItemLatitude);
            bd.putString("ItemLongitude", sItemLongitude);
            bd.putString("ItemAltitude", sItemAltitude);

            intent.putExtras(bd);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }else{
            // With nothing checked, edit mode is reset and the screen closes without setting a
            // result.
            editMode = 0;
            super.finish();
        }
    }
}
