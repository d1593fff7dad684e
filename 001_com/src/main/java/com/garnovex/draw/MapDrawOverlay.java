/*
 * Acts as an osmdroid overlay that keeps MapViewport in step with the map projection and then
 * draws the app's own content on top in a fixed order, each later layer painting over earlier
 * ones. One shared instance is handed out by getInstance.
 */
package com.garnovex.draw;

import android.graphics.Canvas;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.control.MapViewport;
import com.garnovex.track.TrackManager;
import com.garnovex.project.ProjectManager;
import com.garnovex.stakeout.MarkerLayer;
import com.garnovex.stakeout.StakeoutManager;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class MapDrawOverlay extends Overlay {

    Renderer extraLayer = null;
    private volatile static MapDrawOverlay instance;
    public static MapDrawOverlay getInstance()
    {
        // The lock is taken on every call, so the instance is created only once even when several
        // threads ask at the same time.
        synchronized(MapDrawOverlay.class) {
            if (instance == null)
                instance = new MapDrawOverlay();
        }
        return instance;
    }

    @Override
    public void draw(Canvas canvas, MapView osmv, boolean shadow) {
        if (shadow) return;



        // When the base layer is hidden, the viewport is zoomed to the grid rectangle of the
        // visible north-east and south-west corners, converted through the project transform at
        // height 0; h receives the height and is not used.
        if (osmv.getZoomLevelDouble() <= osmv.getMaxZoomLevel()) {
            MapViewport.getInstance().setBounds(osmv.getProjection().getScreenRect());
            if(LayerManager.getInstance().isBaseLayerHidden()) {
                IGeoPoint northEast = osmv.getProjection().getNorthEast();
                IGeoPoint southWest = osmv.getProjection().getSouthWest();
                double xmax[] = new double[1];
                double ymax[] = new double[1];
                double h[] = new double[1];
                ProjectManager.getInstance().getCoordTransform().geodeticToGrid(northEast.getLatitude(), northEast.getLongitude(), 0.0, xmax, ymax, h);
                double xmin[] = new double[1];
                double ymin[] = new double[1];
                ProjectManager.getInstance().getCoordTransform().geodeticToGrid(southWest.getLatitude(), southWest.getLongitude(), 0.0, xmin, ymin, h);
                MapViewport.getInstance().zoomToRectDefault(xmin[0], xmax[0], ymin[0], ymax[0], true);
            }
        }

        // Nothing is drawn while the map animates, though the viewport has already been updated
        // above.
        if(osmv.isAnimating())
            return;

         LayerManager.getInstance().draw(osmv, canvas);
        TrackManager.getInstance().draw(canvas);
        StakeoutManager.getInstance().draw(canvas);

        // extraLayer stays null unless package code sets it, and is drawn after stakeout items but
        // before measurements.
        if(extraLayer!=null)
            extraLayer.draw(canvas);
        MeasureTool.getInstance().drawMeasure(canvas);

        // Markers are drawn only for this environment id, and line labels only when the
        // configuration enables them.
        if(ControlDataSourceGlobalUtil.appEnvironmentId == 21){
            MarkerLayer.getInstance().draw(canvas);
        }

        if(BasicConfig.getInstance(null).isLineLabelShown()){
            LineLabelDrawer.getInstance().drawAll(canvas);
        }
    }

}
