/*
 * Shows attributes of the features hit on the map, in one of two modes fixed in onCreate. With
 * more than one shape hit it lists one row per hit, with the field names as columns, and tapping a
 * row opens ShapeInfoManagerItemPageActivity for it. Otherwise it shows a field/value table for
 * the first shape hit and for the first point hit in a KMZ layer. getHeadTitles resolves and
 * caches the data source from the first hits, fills names (and, in detail mode, values), and the
 * row methods read those lists. getHeadTitles therefore has to run before collectPageIndexes or
 * buildRowValues in detail mode.
 */
package com.garnovex.surface;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.garnovex.areajoin.SvgLayerManager;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.draw.LayerManager;
import com.garnovex.draw.ScreenPoint;
import com.garnovex.draw.ShapefileLayer;
import com.garnovex.kml.KmlPoint;
import com.garnovex.southcxxlib.dicsvg.SvgDocument;
import com.garnovex.southshapelib.ShapeFile;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;

public class ShapeInfoManagerPageActivity extends CommonManagerPageActivity {

    boolean isDrawLayer = false;
    /**
     * Set in onCreate from the shape hit count; every row method branches on it.
     */
    private boolean listMode = true;

    ArrayList<String> names = null;
    ArrayList<String> values = null;
    ShapeFile shapeReader = null;
    SvgDocument svgDocument = null;
    private KmlPoint geoFeature = null;

    private void loadAttributes(ScreenPoint screenPoint, ArrayList<String> items) {
        if (shapeReader != null) {
            for (int i = 0; i < shapeReader.getFieldCount(); i++) {
                try {
                    String itemContent = new String(shapeReader.getFieldValue(screenPoint.pixelY, i), "gb2312");
                    items.add(itemContent);
                } catch (Exception e) {
                    items.add("");
                }
            }
        } else if ((svgDocument != null) && svgDocument.getEntityCount() > 0) {
            int layerId = (isDrawLayer || svgDocument.getEntityCount() < 1) ? 0 : 1;
            if (svgDocument.moveToFeature(layerId, screenPoint.pixelY)) {
                for (int i = 0; i < svgDocument.getFieldCount(layerId); i++) {
                    items.add(svgDocument.getValueText((short) i));
                }
            }
        }
    }

    /**
     * Adds latitude, longitude and name of the first point, then the value entries. For names
     * [color, red, size, 4] it adds red and 4, while getHeadTitles takes color and size, so the
     * rows line up as Latitude, Longitude, Name, color, size.
     */
    private void loadPointInfo(ArrayList<String> items) {
        if (geoFeature != null) {
            GeoPoint firstPoint = geoFeature.getPoints().get(0);
            items.add(String.valueOf(firstPoint.getLatitude()));
            items.add(String.valueOf(firstPoint.getLongitude()));
            items.add(geoFeature.getName());

            // names list holds key/value pairs; odd entries are the values
            if (geoFeature.getNames() != null) {
                for (int i = 1; i < geoFeature.getNames().size(); i += 2) {
                    items.add(geoFeature.getNames().get(i));
                }
            }
        }
    }

    @Override
    public void collectPageIndexes(int pageIndex) {
        pageItemIndexes.clear();
        if (listMode) {
            // List mode has one 1-based row per shape hit, whatever the field count.
            for (int i = 0; i < LayerManager.getInstance().getShapeHitCount(); i++) {
                pageItemIndexes.add(i + 1);
            }
        } else {
            for (int i = 0; i < names.size(); i++) {
                pageItemIndexes.add(i + 1);
            }
        }
    }

    @Override
    public void onItemClicked(View view, int index) {
        if (listMode) {
            Intent intent = new Intent();
            intent.setClass(this, ShapeInfoManagerItemPageActivity.class);
            // The item page looks up the shape hit with this value.
            intent.putExtra("index", index);
            startActivity(intent);
        }
    }

    @Override
    public ArrayList<String> buildRowValues(int index) {
        int titleCount = headTitles.size();
        ArrayList<String> fields = new ArrayList<String>();
        // Detail mode builds the same two-column rows as the item page: names[index-1] and
        // values[index-1], padded to the heading count.
        if (!listMode) {
            int i = index - 1;
            if (i < names.size()) {
                fields.add(names.get(i));
            }
            if (i < values.size()) {
                fields.add(values.get(i));
            }
            while (fields.size() < titleCount) {
                fields.add("");
            }

            return fields;
        }

        // In list mode, row index n shows hit n-1, read as one full record and padded to the
        // column count, which equals the number of field names.
        ScreenPoint point = LayerManager.getInstance().getShapeHit(index - 1);
        loadAttributes(point, fields);
        while (fields.size() < titleCount) {
            fields.add("");
        }

        return fields;
    }

    @Override
    public void onItemRemoved(int index) {
    }

    @Override
    public void onSelectionRemoved(java.util.ArrayList<Integer> indexes) {
    }

    @Override
    public int getItemCount() {
        // Before getHeadTitles has filled names, detail mode reports 0 rows.
        return listMode ? LayerManager.getInstance().getShapeHitCount() : (names != null) ? names.size() : 0;
    }

    @Override
    public ArrayList<String> getHeadTitles() {
        ArrayList<String> headTitles = new ArrayList<String>();
        // The source is resolved once; on later calls the cached reader, document or point is
        // reused.
        if ((shapeReader == null) && (svgDocument == null) && (geoFeature == null)) {
            List<String> layerNames = LayerManager.getInstance().collectShapeLayerNames();
            List<String> kmzList = LayerManager.getInstance().collectKmzLayerNames();
            // Only the first shape hit picks the layer, so in list mode every hit's row is read
            // through that same reader or document.
            if (LayerManager.getInstance().getShapeHitCount() > 0) {
                ScreenPoint point = LayerManager.getInstance().getShapeHit(0);
                ShapefileLayer shapeLayer = LayerManager.getInstance().findShapeLayer(layerNames.get(point.pixelX));
                if (shapeLayer != null) {
                    shapeReader = shapeLayer.getAttributes();
                } else {
                    SvgLayerManager eshpLayerManager = LayerManager.getInstance().findEshpLayer(layerNames.get(point.pixelX));
                    if (eshpLayerManager != null) {
                        svgDocument = eshpLayerManager.getDocument();
                        isDrawLayer = true;
                    } else {
                        isDrawLayer = false;
                        svgDocument = LayerManager.getInstance().getSecondaryDocument(layerNames.get(point.pixelX));
                    }
                }
            }

            if (LayerManager.getInstance().getPointHitCount() > 0) {
                ScreenPoint point = LayerManager.getInstance().getPointHit(0);
                // For point hits, pixelX indexes the KMZ layer name list and pixelY picks the
                // point within that layer.
                geoFeature = LayerManager.getInstance().findKmzLayer(kmzList.get(point.pixelX)).getPoints().get(point.pixelY);
            }
        }

        names = new ArrayList<String>();
        // A shapefile source wins over SVG, and SVG over the point, so the fixed point headings
        // are used only when no shape source was found.
        if (shapeReader != null) {
            for (int i = 0; i < shapeReader.getFieldCount(); i++) {
                try {
                    String itemName = new String(shapeReader.getFieldName(i), "gb2312");

                    names.add(itemName);
                } catch (UnsupportedEncodingException e) {
                    names.add(i + "");
                }
            }
        } else if ((svgDocument != null) && svgDocument.getEntityCount() > 0) {
            int selectedLayer = (isDrawLayer || svgDocument.getEntityCount() < 1) ? 0 : 1;
            for (int i = 0; i < svgDocument.getFieldCount(selectedLayer); i++) {
                names.add(svgDocument.getFieldTitle(selectedLayer, i));
            }
        } else if (geoFeature != null) {
            String[] kmzNames = {"Latitude", "Longitude", "Name"};
            for (int i = 0; i < kmzNames.length; i++) {
                names.add(kmzNames[i]);
            }

            if (geoFeature.getNames() != null) {
                // The size-1 bound skips a trailing key that has no value: with 5 entries, only
                // keys 0 and 2 are taken.
                for (int i = 0; i < geoFeature.getNames().size() - 1; i += 2) {
                    names.add(geoFeature.getNames().get(i));
                }
            }
        }

        if (!listMode) {
            headTitles.add("Filed");
            headTitles.add("Value");

            values = new ArrayList<String>();
            // In detail mode, shape values come first and point values are appended after them, so
            // with both sources values can run longer than names.
            if (LayerManager.getInstance().getShapeHitCount() > 0) {
                ScreenPoint point = LayerManager.getInstance().getShapeHit(0);
                loadAttributes(point, values);
            }
            if (LayerManager.getInstance().getPointHitCount() > 0) {
                loadPointInfo(values);
            }
        } else {
            // In list mode the columns are the field names themselves.
            for (int i = 0; i < names.size(); i++) {
                headTitles.add(names.get(i));
            }
        }

        return headTitles;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onExport() {
    }

    @Override
    public void rebuildPageIndexes() {
        pageCount = 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        longClickEnabled = false;
        this.layoutResId = R.layout.layout_feature_manager_page;

        // Zero or one shape hit selects the detail table, and two or more select the list; this
        // must be decided before super.onCreate so later calls see the right mode.
        if (LayerManager.getInstance().getShapeHitCount() <= 1) {
            listMode = false;
        } else {
            listMode = true;
        }

        super.onCreate(savedInstanceState);
        getActionBar().setTitle(getString(R.string.SurfaceManagerIteInfoAttribte));
        refreshAfterDataChange(true);
        findViewById(R.id.imageViewAdd).setVisibility(View.INVISIBLE);
    }
}
