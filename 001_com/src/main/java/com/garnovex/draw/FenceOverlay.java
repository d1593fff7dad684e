/*
 * Shows geofence polygons read from fence.json in the project data folder on an osmdroid map, and
 * answers whether the current position lies inside any of them. reloadFences reads the file
 * through loadFences into lists of points and wraps each list in a FencePolygon. draw and
 * isInsideFence both work from that polygon list. The constructor loads the file once, so
 * reloadFences must be called again to pick up a changed file.
 */
package com.garnovex.draw;

import android.graphics.Canvas;

import com.cocoahero.android.geojson.Feature;
import com.cocoahero.android.geojson.FeatureCollection;
import com.cocoahero.android.geojson.GeoJSON;
import com.cocoahero.android.geojson.GeoJSONObject;
import com.cocoahero.android.geojson.Polygon;
import com.cocoahero.android.geojson.Position;
import com.cocoahero.android.geojson.Ring;
import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.control.ActivationConfig;
import com.garnovex.fileimport.CommonUtils;
import com.garnovex.project.ProjectManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONException;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class FenceOverlay extends Overlay {
	private ArrayList<ArrayList<GeoPoint>> fenceRings = new ArrayList<ArrayList<GeoPoint>>();
	private ArrayList<FencePolygon> fencePolygons = new ArrayList<FencePolygon>();

	public FenceOverlay() {
		reloadFences();
	}
	static FenceOverlay instance;

	/**
	 * 获取实例
	 */
	public static FenceOverlay getInstance() {
		// Created on the first call, which also reads the fence file.
		if (instance == null) {
			instance = new FenceOverlay();
		}
		return instance;
	}

	/**
	 * Returns an empty list for a null or missing file. Every feature adds one list: for a
	 * Polygon, the positions of all its rings are joined into it, and any other geometry adds an
	 * empty list. On a JSON or open error, the features read so far are returned.
	 */
	protected ArrayList<ArrayList<GeoPoint>> loadFences(File file) {
		ArrayList<ArrayList<GeoPoint>> fences = new ArrayList<ArrayList<GeoPoint>>();

		if(file == null)
			return fences;

		if(!file.exists())
			return fences;

		try {
			FileInputStream fis = new FileInputStream(file);

			String geojson = CommonUtils.readStream(fis);

	        GeoJSONObject root = GeoJSON.parse(geojson);
	        // The root must be a FeatureCollection; any other GeoJSON type fails this cast.
	        FeatureCollection fc = (FeatureCollection)root;

	        for (Feature feature : fc.getFeatures()) {
	        	ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>();

        		if(feature.getGeometry().getType().equalsIgnoreCase("Polygon")) {
        			Polygon polygon = (Polygon)feature.getGeometry();
        			for (Ring ring : polygon.getRings()) {
        				for (Position position : ring.getPositions()) {
        					geoPoints.add(new GeoPoint(position.getLatitude(), position.getLongitude(), position.getAltitude()));
						}
					}
				}

        		fences.add(geoPoints);
    		}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return fences;
	}

	/**
	 * Returns true as soon as one polygon contains the position, and false when no fences are
	 * loaded.
	 */
	public boolean isInsideFence(ActivationConfig config) {
		for (FencePolygon polygon : fencePolygons) {
			if (polygon.isPointInside(config)) {
				return true;
			}
		}
		return false;
	}

	public void reloadFences() {
		fenceRings = loadFences(new File(ProjectManager.getInstance().getDataPath(), "fence.json"));

		// The polygon list is rebuilt from scratch, one polygon per loaded list, so isInsideFence
		// sees only the latest file.
		fencePolygons.clear();

		for (ArrayList<GeoPoint> ring : fenceRings) {
			FencePolygon polygon = new FencePolygon(ring);
			fencePolygons.add(polygon);
		}
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Fences are drawn only while the fence display setting is on; isInsideFence ignores this
		// setting.
		if(BasicConfig.getInstance(null).isShowFence()){
			for (FencePolygon polygon : fencePolygons) {
				polygon.draw(canvas,mapView,shadow);
			}
		}
	}
}
