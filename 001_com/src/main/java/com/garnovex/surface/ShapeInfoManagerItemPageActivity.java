/*
 * Shows the attribute table of one feature hit, chosen by the "index" extra, as two columns of
 * field name and value. getHeadTitles finds the data source through the layer of that hit:
 * shapefile attributes, or an SVG document taken from the eshp layer (drawn layer) or from the
 * secondary document of that layer name. It caches the source in fields, rebuilds names and values
 * on each call, and returns the two fixed headings. collectPageIndexes, buildRowValues and
 * getItemCount read names and values, so getHeadTitles has to run before them.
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
import com.garnovex.southcxxlib.dicsvg.SvgDocument;
import com.garnovex.southshapelib.ShapeFile;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class ShapeInfoManagerItemPageActivity extends CommonManagerPageActivity {

    boolean isDrawLayer = false;
    int selectedIndex = -1;

    ArrayList<String> names = null;
    ArrayList<String> values = null;
    ShapeFile shapeReader = null;
    SvgDocument svgDocument = null;

    /**
     * The hit's pixelY is used as the record index. Shapefile bytes are decoded as GB2312, and a
     * field that fails gets an empty string so values stays aligned with names. For SVG, layer 0
     * is read for a drawn layer and layer 1 otherwise; moveToFeature positions the document on the
     * record, getValueText reads from it, and nothing is added if the move fails.
     */
    private void loadAttributes(ScreenPoint screenPoint, ArrayList<String> items) {
        if (shapeReader != null) {
            for (int i = 0; i < shapeReader.getFieldCount(); i++) {
                try {
                    items.add(new String(shapeReader.getFieldValue(screenPoint.pixelY, i), "gb2312"));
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

    @Override
    public void collectPageIndexes(int pageIndex) {
        pageItemIndexes.clear();
        for (int i = 0; i < names.size(); i++) {
            // Row indexes are 1-based: three fields give 1, 2, 3, and buildRowValues subtracts one
            // again.
            pageItemIndexes.add(i + 1);
        }
    }

    @Override
    public ArrayList<String> buildRowValues(int index) {
        int titleCount = headTitles.size();
        ArrayList<String> fields = new ArrayList<String>();
        // Index 2 reads names[1] and values[1]; if values is shorter, the row is padded with empty
        // strings up to the two heading columns.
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

    @Override
    public void onItemRemoved(int index) {
    }

    @Override
    public void onSelectionRemoved(java.util.ArrayList<Integer> indexes) {
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    @Override
    public ArrayList<String> getHeadTitles() {
        ArrayList<String> headTitles = new ArrayList<String>();
        // The source is resolved only on the first call and reused afterwards; the hit at
        // selectedIndex supplies pixelX as a position in the shape layer name list.
        if ((shapeReader == null) && (svgDocument == null)) {
            java.util.List<String> layerNames = LayerManager.getInstance().collectShapeLayerNames();
            ScreenPoint point = LayerManager.getInstance().getShapeHit(selectedIndex);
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

        // Names are rebuilt on every call so they follow the cached source.
        names = new ArrayList<String>();
        if (shapeReader != null) {
            for (int i = 0; i < shapeReader.getFieldCount(); i++) {
                try {
                    names.add(new String(shapeReader.getFieldName(i), "gb2312"));
                } catch (UnsupportedEncodingException e) {
                    // When the name cannot be decoded, the field's index is used as its label.
                    names.add(i + "");
                }
            }
        } else if ((svgDocument != null) && svgDocument.getEntityCount() > 0) {
            int selectedLayer = (isDrawLayer || svgDocument.getEntityCount() < 1) ? 0 : 1;
            for (int i = 0; i < svgDocument.getFieldCount(selectedLayer); i++) {
                names.add(svgDocument.getFieldTitle(selectedLayer, i));
            }
        }
        headTitles.add("Filed");
        headTitles.add("Value");

        values = new ArrayList<String>();
        // Values come from the same hit whose layer supplied the field names, so both lists
        // describe one record.
        ScreenPoint point = LayerManager.getInstance().getShapeHit(selectedIndex);
        loadAttributes(point, values);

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
        // Configured before super.onCreate, together with layoutResId.
        longClickEnabled = false;
        this.layoutResId = R.layout.layout_feature_manager_page;

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Read before super.onCreate so it is already set from there on; it is -1 when the extra
        // is absent.
        selectedIndex = bundle.getInt("index", -1);

        super.onCreate(savedInstanceState);
        getActionBar().setTitle(getString(R.string.SurfaceManagerIteInfoAttribte));
        refreshAfterDataChange(true);
        findViewById(R.id.imageViewAdd).setVisibility(View.INVISIBLE);
    }
}
