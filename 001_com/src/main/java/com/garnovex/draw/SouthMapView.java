/*
 * Extends the osmdroid map view with zooming to project bounds and saving a PNG snapshot. Bounds
 * in project grid coordinates are either converted to geodetic points and fitted by osmdroid or
 * handed to MapViewport, depending on whether LayerManager reports the base layer hidden.
 */
package com.garnovex.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import com.garnovex.control.MapViewport;
import com.garnovex.project.ProjectManager;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.TileSystem;
import org.osmdroid.views.MapView;

public class SouthMapView extends MapView {

    public SouthMapView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The drawing cache enabled here is what saveSnapshot reads.
        setDrawingCacheEnabled(true);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * computeBounds fills the one-element arrays in the order minX, maxX, minY, maxY; nothing
     * happens when it returns false.
     */
    public void zoomToProjectBounds() {
        double[] arr = new double[1];
        double[] arr2 = new double[1];
        double[] arr3 = new double[1];
        double[] arr4 = new double[1];
        if (LayerManager.getInstance().computeBounds(arr, arr2, arr3, arr4)) {
            zoomToBounds(arr[0], arr2[0], arr3[0], arr4[0]);
        }
    }

    /**
     * Reused by zoomToBounds and cleared there before each use.
     */
    List<IGeoPoint> points = new ArrayList<IGeoPoint>();

    public void zoomToBounds(double minX, double maxX, double minY, double maxY) {
        if (LayerManager.getInstance().isBaseLayerHidden()) {
            double lon1[] = new double[1], lat1[] = new double[1], h[] = new double[1];
            ProjectManager.getInstance().getCoordTransform().gridToGeodetic(minX, minY, 0.0, lon1, lat1, h);
            // An extent under 1e-8 in either axis is treated as a point: the map centers on the
            // converted minimum corner and zooms in to at least level 15.
            if (Math.abs(maxX - minX) < 1e-8 || Math.abs(maxY - minY) < 1e-8) {
                getController().setCenter(new GeoPoint(lon1[0], lat1[0]));
                int zoom = getZoomLevel();
                if (zoom < 15) {
                    getController().setZoom(15);
                }
            } else {
                points.clear();
                double lon2[] = new double[1], lat2[] = new double[1];
                ProjectManager.getInstance().getCoordTransform().gridToGeodetic(maxX, maxY, 0.0, lon2, lat2, h);
                points.add(new GeoPoint(lon1[0], lat1[0]));
                points.add(new GeoPoint(lon2[0], lat2[0]));

                TileSystem tileSystem = getTileSystem();
                // Walks backwards so removals do not shift unvisited items; corners outside the
                // tile system's valid range are dropped.
                for (int i = points.size() - 1; i >= 0; i--) {
                    final IGeoPoint geoPoint = points.get(i);
                    if (!tileSystem.isValidLatitude(geoPoint.getLatitude())
                            || !tileSystem.isValidLongitude(geoPoint.getLongitude())) {
                        points.remove(geoPoint);
                    }
                }
                // Both corners must survive to form a box, and after fitting, the zoom steps out
                // one level. Otherwise the grid rectangle falls back to MapViewport.
                if (points.size() >= 2) {
                    BoundingBox boundingBox = BoundingBox.fromGeoPoints(points);
                    zoomToBoundingBox(boundingBox, false);
                    getController().setZoom(getZoomLevel() - 1);
                } else {
                    MapViewport.getInstance().zoomToRectDefault(minX, maxX, minY, maxY, false);
                }
            }
        } else {
            MapViewport.getInstance().zoomToRectDefault(minX, maxX, minY, maxY, false);
        }

        invalidate();
    }

    /**
     * Writes img.png into the current project directory at full quality. Any failure is swallowed,
     * and in that case the cache is not destroyed.
     */
    public void saveSnapshot() {
        try {
            buildDrawingCache();
            Bitmap snapshot = getDrawingCache();
            File file = new File(ProjectManager.getInstance().getCurrentProjectPath());
            FileOutputStream bos = new FileOutputStream(file.getPath() + "/img.png");
            try {
                snapshot.compress(Bitmap.CompressFormat.PNG, 100, bos);
            } finally {
                bos.close();
            }
            destroyDrawingCache();
        } catch (Exception e) {

        }
    }

    /**
     * Exceptions from the base detach are swallowed.
     */
    @Override
    public void onDetach(){
        try {
            super.onDetach();
        }catch(Exception e)
        {
            // do nothing
        }
    }
}
