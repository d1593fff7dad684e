/*
 * Routes every survey point, from an immediate GNSS fix, screen touch, smoothing, control-point or
 * automatic runs, to one place (handlePoint), which sends it into the surface feature being built
 * or edited or on to the activity listener. Long collections run in retained headless fragments
 * found by tag, so a run survives activity recreation; their results come back through the
 * listener methods here. Surface collection relies on shared static state in UIStatePar
 * (mainStatus, collectStatus, surfaceIndex, pointIndex, editSurfaceCommand): saveSurfacePoint
 * creates the feature on the first point and sets collectStatus to running, and later points only
 * add vertices. GPS track logging is separate: onLocationChanged filters fixes by the configured
 * time or distance rule before they are appended to the open track.
 */
package com.garnovex.basiccommon;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PointF;
import android.location.Location;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.garnovex.autocollect.AlarmFragment;
import com.garnovex.autocollect.ControlPointReport;
import com.garnovex.autocollect.ItemLoadFragment;
import com.garnovex.autocollect.PointCollectFragment;
import com.garnovex.autocollect.SurveyScanFragment;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.control.ActivationConfig;
import com.garnovex.control.ServiceClient;
import com.garnovex.coordtransform.ProjectType;
import com.garnovex.curvelib.CurvePoint;
import com.garnovex.draw.DrawObject;
import com.garnovex.draw.LayerManager;
import com.garnovex.draw.Vertex;
import com.garnovex.fileimport.SoundManager;
import com.garnovex.project.FeatureEditor;
import com.garnovex.project.PointLayerManager;
import com.garnovex.project.ProjectManager;
import com.garnovex.setting.SettingItemPageBackwardDifferenceTimeActivity;
import com.garnovex.southcxxlib.dicsvg.CheckBoxField;
import com.garnovex.southcxxlib.dicsvg.FieldDef;
import com.garnovex.southcxxlib.dicsvg.AttributeField;
import com.garnovex.southcxxlib.dicsvg.FieldList;
import com.garnovex.southcxxlib.dicsvg.IntField;
import com.garnovex.southcxxlib.dicsvg.MenuFieldInfo;
import com.garnovex.southcxxlib.dicsvg.OptionInfo;
import com.garnovex.southcxxlib.dicsvg.PointRecord;
import com.garnovex.southcxxlib.dicsvg.SvgDocument;
import com.garnovex.southcxxlib.dicsvg.TextField;
import com.garnovex.southcxxlib.dicsvg.TimeValue;
import com.garnovex.southcxxlib.utility.TrackNode;
import com.garnovex.stakeout.CurveStakeLayer;
import com.garnovex.stakeout.StakeoutManager;
import com.garnovex.surface.SurfaceManagerPageSaveActivity;
import com.garnovex.surface.SurfaceSaveHandler;
import com.garnovex.toolcalculate.ToolCalculateIndirectSurveyActivity;
import com.garnovex.track.TrackManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.osmdroid.views.MapView;

public class SurveyCollectManager implements PointCollectFragment.CollectListener, SurveyScanFragment.ScanListener, ItemLoadFragment.LoadListener {
	/**
	 * Bound in initTasks and unbound in release; setStatus and getStatus forward to it.
	 */
	ServiceClient dataCollector = null;
	
	/**
	 * Singleton slot; release clears it so the next getInstance builds a fresh manager against
	 * whatever activity it is given.
	 */
	private static SurveyCollectManager instance = null;
	private Activity activity = null;
	
	/**
	 * True while onCurveTouch has appended a temporary touched point to the curve layer; later
	 * touches overwrite that point instead of appending another.
	 */
	public boolean curveStarted = false;
	
	private SurveyScanFragment controlPointTask = null;
	private ItemLoadFragment smoothTask = null;
	private PointCollectFragment autoTask = null;
	private AlarmFragment timerTask = null;
	
	/**
	 * Receives status text and running or stopped notices; every use is null-checked, so
	 * collection also works with no callback set.
	 */
	private CollectStatusCallback callback = null;
	/**
	 * Receives points that are not consumed by surface creation or editing, plus activity results
	 * outside surface mode.
	 */
	private ActivityController listener = null;
	
	private SurveyCollectManager(Activity activity) {
		this.activity = activity;
	}
	
	/**
     * 获取单例实例
     */
    public static SurveyCollectManager getInstance(Activity activity) {
        // Only the first call's activity is kept; later calls return the existing instance even if
        // a different activity is passed, until release sets the slot back to null.
        if (instance == null) {
        	instance = new SurveyCollectManager(activity);
        	// The client must exist before initTasks, because initTasks binds it to the activity.
        	instance.dataCollector = new ServiceClient();
        	instance.initTasks();
        }
        return instance;
    }
    
    @Override
    public void setStatus(int status) {
    	dataCollector.checkOption(status);
    }
    
    @Override
    public int getStatus() {
    	return dataCollector.getStatus();
    }
    
    public void release() {
    	dataCollector.unbind();
    	instance = null;
    }
    
    public void setListener(ActivityController listener) {
    	this.listener = listener;
    }
    
    public void setCallback(CollectStatusCallback callback) {
    	this.callback = callback;
    }

	/**
	 * Central sink for collected points: in new-surface mode the point starts or extends a
	 * feature, in edit-surface mode it feeds the pending edit command, and in any other mode it
	 * goes to the listener. Index -1 tells both surface paths that this is a new coordinate rather
	 * than an existing vertex.
	 */
	public void handlePoint(PointRecord point) {
		if (UIStatePar.mainStatus == UIStatePar.main_status.main_new_surface) {
			 saveSurfacePoint(-1, point);
		} else if (UIStatePar.mainStatus == UIStatePar.main_status.main_edit_surface) {
			editSurfaceCommand(-1, point);
		} else {
			if(listener != null) listener.onPointReceived(point);
		}
	}

	/**
	 * Runs the projection's inverse transform and keeps only the latitude; toLongitude and
	 * toHeight repeat the same transform and keep the other outputs, so one field that wants all
	 * three runs the transform three times.
	 */
	private double toLatitude(double latitude, double longitude, double altitude) {
		double[] latitudeOut = new double[1];
		double[] longitudeOut = new double[1];
		double[] heightOut = new double[1];
		ProjectManager.getInstance().getCoordTransform().backwardBlh(latitude, longitude, altitude,latitudeOut,  longitudeOut, heightOut);
		return latitudeOut[0];
		
	}

	private double toLongitude(double latitude, double longitude, double altitude) {
		double[] latitudeOut = new double[1];
		double[] longitudeOut = new double[1];
		double[] heightOut = new double[1];
		ProjectManager.getInstance().getCoordTransform().backwardBlh(latitude, longitude, altitude, latitudeOut, longitudeOut, heightOut);
		return longitudeOut[0];
	}

	private double toHeight(double latitude, double longitude, double altitude) {
		double[] latitudeOut = new double[1];
		double[] longitudeOut = new double[1];
		double[] heightOut = new double[1];
		ProjectManager.getInstance().getCoordTransform().backwardBlh(latitude, longitude, altitude,latitudeOut,  longitudeOut, heightOut);
		return heightOut[0];
	}
	@Override
	public void onPointCollected(PointRecord point, int index) {
		// Shows the running index of the automatic collection before the point is processed.
		if (callback != null) callback.onMessage(activity.getString(R.string.TipCurrentCollectAutoIndex) + index);
		
		handlePoint(point);
	}
	
	/**
	 * Returns true when a point was handled or the indirect-survey page was launched, and false
	 * when the collect type is neither or a check failed. For indirect collection, true only means
	 * the page was opened; no point exists yet.
	 */
	public boolean startCollect() {
		if (ControlDataSourceGlobalUtil.collect_type.collect_type_immediately == UIStatePar.collectType) {
			// A fix that is not valid stops immediate collection before any warning or point is
			// produced.
			if (!isGpsValid()) {
				String message = activity.getResources().getString(R.string.global_collect_env_gps_unvalid);
				if (callback != null) callback.onMessage(message);
				
				return false;
			}
			
			// Any non-zero receiver warning code blocks the point, and the matching info text is
			// shown instead.
			int errorId = getWarningCode();
			if (errorId != 0) {
				String message = getErrorText(errorId);
				if (callback != null) callback.onMessage(message);
				
				return false;
			}
			
			// Builds the point from the current receiver state held by ActivationConfig.
			PointRecord point = GeoUtils.createPointFromRecord(ActivationConfig.getInstance());
	        
	        // 收集点显示二次坐标框
	        if (UIStatePar.surfaceIndex >= 0 && UIStatePar.mainStatus == UIStatePar.main_status.main_new_surface && BasicConfig.getInstance(null).isUseSurfaceCoordTip()) {
	        	// The coordinate dialog, with its sound, is shown only while a new surface has a
	        	// selected layer and the setting is on; the point is handled whether or not the
	        	// dialog is shown.
	        	SoundManager.getInstance().playSlotOne();
	        	
	        	PointCoordDialogs.showCoordinateDialog(activity, point);
	        }
	        
	        handlePoint(point);
	        
			return true;
		}
		
		if (ControlDataSourceGlobalUtil.collect_type.collect_type_indirect == UIStatePar.collectType) {
			Intent intent = new Intent();
			intent.setClass(activity, ToolCalculateIndirectSurveyActivity.class);
			
			// The indirect-survey result comes back to the activity under requestCodeBase, not to
			// this method.
			activity.startActivityForResult(intent, ControlDataSourceGlobalUtil.requestCodeBase);
			
			activity.overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
			
			return true;
		}
		
		return false;
	}

	@Override
	public boolean acceptPoint(PointRecord lastPoint, PointRecord point) {
		if (lastPoint == null) {
			return true;
		}
		
		if (BasicConfig.getInstance(null).getAutoCollectionType() == 0) {
			TimeValue lastTime = lastPoint.getTime();
			TimeValue time = point.getTime();
			// Only minutes and seconds are compared. Example: last 12:59:50, now 13:00:10 gives
			// (0-59)*60 + (10-50) = -3580, and adding 3600 gives 20 s. A gap of an hour or more
			// wraps around and looks short.
			int seconds = (time.getMinute() - lastTime.getMinute()) * 60 + (time.getSecond() - lastTime.getSecond());
			// 跨小时时补足一小时
			if ((seconds < 0 ? seconds + 3600 : seconds) < BasicConfig.getInstance(null).getAutoCollectionTimeInterval()) {
				return false;
			}
		} else {
			if (1 != BasicConfig.getInstance(null).getAutoCollectionType()) {
				return false;
			}
			
			// Planar distance between the two points from their north and east values.
			double distance = Math.sqrt(Math.pow(point.getNorth() - lastPoint.getNorth(), 2.0) + Math.pow(point.getEast() - lastPoint.getEast(), 2.0));
			// 无投影时坐标为经纬度，换算为米
			if ((ProjectManager.getInstance().getCoordTransform().getProjectType() == ProjectType.PT_NULL ? distance * 103000.0 : distance)
					< BasicConfig.getInstance(null).getAutoCollectionDistInterval()) {
				return false;
			}
		}
		
		return true;
	}

	@Override
	public void onItemsLoaded(ArrayList<PointRecord> items) {
		// Smoothing result: the collected fixes are averaged into one point. An empty list
		// produces no point, but the stopped notice is still sent so the UI leaves the running
		// state.
		if (items.size() >= 1) {
			PointRecord point = GeoUtils.averagePoints(items);
			
			handlePoint(point);
		}
		
		if (callback != null) callback.onSmoothCollectStopped();
	}
	
	@Override
	public void onItemsPartial(ArrayList<PointRecord> items) {
		if (callback != null) callback.onMessage(activity.getResources().getString(R.string.global_collect_env_unvalid));
		if (callback != null) callback.onSmoothCollectStopped();
	}
	
	@Override
	public void onComplete(ArrayList<PointRecord> items) {
		if (items.size() >= 1) {
			// End time, points and limits must all be set on the report before selectAndAverage
			// reads them.
			ControlPointReport.getInstance(activity).setEndTime(ActivationConfig.getInstance().getFixTime());
			
			// Every collected fix goes into the report, not only the ones kept by
			// selectAndAverage.
			for (int i = 0; i < items.size(); i++) {
				ControlPointReport.getInstance(activity).addPoint(items.get(i));
			}
			
			ControlPointReport.getInstance(activity).setPlanarTolerance(BasicConfig.getInstance(null).getControlPointCollectionHlim());
			ControlPointReport.getInstance(activity).setHeightTolerance(BasicConfig.getInstance(null).getControlPointCollectionVlim());
			
			handlePoint(ControlPointReport.getInstance(activity).selectAndAverage(items));
		}
		
		// Sent whether or not a point came out, so the control-point UI always returns to idle.
		if (callback != null) callback.onControlCollectStopped();
	}
	
	@Override
	public void onPartial(ArrayList<PointRecord> items) {
		// A partial control-point run ends without recording a point or adding data to the report.
		if (callback != null) callback.onControlCollectStopped();
	}
	
	@Override
	public void onCollectProgress(int step, int progress) {
		if (callback != null) callback.onMessage(ActivationConfig.getInstance().getInfoText(step));
	}
	
	@Override
	public void onProgress(int currentM, int totalM, int currentN, int totalN, int currentL, int totalL, int seconds) {
		String message = "";
		
		if (currentM >= 0) {
			String status = "";
			
			if (currentM == totalM && currentN == totalN && currentL == totalL) {
				status = activity.getResources().getString(R.string.global_collect_complete);
			} else {
				status = activity.getResources().getString(R.string.global_collect_running);
			}
			
			String mLabel = activity.getResources().getString(R.string.setting_item_collect_condition_control_m);
			String nLabel = activity.getResources().getString(R.string.setting_item_collect_condition_control_n);
			String lLabel = activity.getResources().getString(R.string.setting_item_collect_condition_control_l);
			message = String.format("%s%d/%d %s%d/%d %s%d/%d %s", mLabel, currentM, totalM, nLabel, currentN, totalN, lLabel, currentL, totalL, status);
			
			if (seconds > 0) {
				message += String.format("%d", seconds);
			}
		} else {
			if (currentM == -2) {
				message = activity.getResources().getString(R.string.setting_item_collect_initialization_gps);
			} else {
				message = activity.getResources().getString(R.string.StatusErrorMissFixed);
			}
		}
		
		if (callback != null) callback.onMessage(message);
	}
	
	@Override
	public void onProgress(int totalSize, int progress) {
		String message = "";
		
		if (totalSize >= 0) {
			String status = "";
			if (totalSize != progress) {
				status = activity.getResources().getString(R.string.global_collect_running);
			} else {
				status = activity.getResources().getString(R.string.global_collect_complete);
			}
			message = String.format("%d/%d%s", totalSize, progress, status);
		} else {
			message = ActivationConfig.getInstance().getInfoText(progress);
		}
		
		if (callback != null) callback.onMessage(message);
	}

	@Override
	public void onFinished() {
		if (callback != null) callback.onAutoCollectStopped();
	}
	
	public void onLocationChanged(Location location) {
		// Fixes are ignored unless a track is open, so this can be called on every location
		// update.
		if (!TrackManager.getInstance().isRecording()) {
			return;
		}
		
		TrackNode lastNode = TrackManager.getInstance().getLastPoint();
		if (!shouldRecordLocation(location, lastNode)) {
			return;
		}
		
		// Copies position, bearing, speed and fix time; the fix time is what the next call
		// compares against for time-based filtering.
		TrackNode node = new TrackNode();
		node.setLatitude(location.getLatitude());
		node.setLongitude(location.getLongitude());
    	node.setAltitude(location.getAltitude());
    	node.setAzimuth(location.getBearing());
    	node.setVelocity(location.getSpeed());
    	node.setITime(location.getTime());

		TrackManager.getInstance().addPoint(node);
    }
	
	/**
	 * Decides if a fix differs enough from the last stored track node. A first node is always
	 * stored. A fix whose latitude and longitude differ by less than 1e-9 degrees in total is
	 * dropped whatever the mode. Type 0 requires the time interval, type 1 the distance interval,
	 * type 2 either one, type 3 both, and any other type stores nothing after the first node.
	 */
	private boolean shouldRecordLocation(Location location, TrackNode lastNode) {
		if (lastNode == null) {
			return true;
		}
		
		double diffDegree = Math.abs(location.getLatitude() - lastNode.getLatitude()) + Math.abs(location.getLongitude() - lastNode.getLongitude());
		if (diffDegree < 1.0e-9) {
			return false;
		}
		
		if (BasicConfig.getInstance(null).getTrackCollectionType() == 0) {
			// The interval setting is in seconds and fix times are in milliseconds: an interval of
			// 5 requires a gap of at least 5000 ms.
			return (location.getTime() - lastNode.getITime()) >= ((long) BasicConfig.getInstance(null).getTrackCollectionTimeInterval() * 1000L);
		} else if (BasicConfig.getInstance(null).getTrackCollectionType() == 1) {
			double distance = GeoUtils.calculateDistance(location.getLatitude(), location.getLongitude(), location.getAltitude(), lastNode.getLatitude(), lastNode.getLongitude(), lastNode.getAltitude());

            // Equal to the interval counts as far enough; only shorter distances are rejected.
            return !(distance < BasicConfig.getInstance(null).getTrackCollectionDistInterval());
		} else if (BasicConfig.getInstance(null).getTrackCollectionType() == 2) {
			boolean timeEnable = ((location.getTime() - lastNode.getITime()) >= ((long) BasicConfig.getInstance(null).getTrackCollectionTimeInterval() * 1000L));
			
			if (timeEnable) {
				return true;
			}
			
			double distance = GeoUtils.calculateDistance(location.getLatitude(), location.getLongitude(), location.getAltitude(), lastNode.getLatitude(), lastNode.getLongitude(), lastNode.getAltitude());

            return !(distance < BasicConfig.getInstance(null).getTrackCollectionDistInterval());
		} else if (BasicConfig.getInstance(null).getTrackCollectionType() == 3) {
			// Type 3 checks time first and computes the distance only when the time test has
			// passed.
			boolean timeEnable =  ((location.getTime() - lastNode.getITime()) >= ((long) BasicConfig.getInstance(null).getTrackCollectionTimeInterval() * 1000L));
            if (!timeEnable) {
                return false;
            }
			
			double distance = GeoUtils.calculateDistance(location.getLatitude(), location.getLongitude(), location.getAltitude(), lastNode.getLatitude(), lastNode.getLongitude(), lastNode.getAltitude());

            return !(distance < BasicConfig.getInstance(null).getTrackCollectionDistInterval());
		}
		
		return false;
	}
	
	/**
     * 点收集方式--触屏收点
     *
     * @param px, py
     */
    public void onMapTouch(float px, float py) {
    	// With screen type 1 in a surface mode, a touch snaps to something that already exists. It
    	// first tries a vertex of the edited feature, then an entity on the point layer. In any
    	// other case the raw screen position becomes a new point.
    	if (BasicConfig.getInstance(activity).getScreenType() == 1 && (UIStatePar.mainStatus == UIStatePar.main_status.main_new_surface || UIStatePar.mainStatus == UIStatePar.main_status.main_edit_surface)) {
			Vertex vertex = FeatureEditor.getInstance().findVertexIn(new PointF(px, py), new PointF(px, py));
			// A miss, or a vertex with a negative type, falls back to the point layer. If that
			// also misses, the touch does nothing; the return stops the vertex path from running
			// with no vertex.
			if (vertex == null || vertex.type < 0) {
				Vertex ptVertex = PointLayerManager.getInstance().findEntityInRect(new PointF(px, py), new PointF(px, py));
		    	if (ptVertex != null && ptVertex.type >= 0) {
		    		PointRecord point = new PointRecord();
		    		// The entity's type value is used as the record index to load the stored
		    		// point.
		    		PointLayerManager.getInstance().getDicFile().getPoint(ptVertex.type, point);
		    		handlePoint(point);
		    	}
				
				return;
			}
			
			if (UIStatePar.mainStatus == UIStatePar.main_status.main_new_surface) {
				// A non-negative vertex.type makes the surface paths add the existing vertex by
				// index instead of recording the coordinates; height is set to 0.
				saveSurfacePoint(vertex.type, GeoUtils.createPointNow(vertex.x, vertex.y, 0));	
			} else if (UIStatePar.mainStatus == UIStatePar.main_status.main_edit_surface) {
				editSurfaceCommand(vertex.type, GeoUtils.createPointNow(vertex.x, vertex.y, 0));
			}
		} else {
			PointF screenPoint = new PointF(px, py);
	    	// Outside snapping mode, the touched screen position becomes the point.
	    	PointRecord cursor = GeoUtils.createPointFromScreen(screenPoint);
	    	
	    	handlePoint(cursor);
		}
    }
    
  	/**
     * 平滑收点
     *
     * @param seconds
     */
    public void startSmoothCollect(int seconds) {
    	// Order: a run already in progress is left alone, a non-positive duration is ignored, and
    	// a fix that is not valid is reported; only then does the task start with this manager as
    	// its listener.
    	if (smoothTask.isLoading()) {
			return;
		}

		if (seconds <= 0) {
			return;
		}

		if (!isGpsValid()) {
			String message = activity.getResources().getString(R.string.global_collect_env_gps_unvalid);
			if (callback != null) callback.onMessage(message);
			
			return;
		}

		smoothTask.startLoad(seconds, this);
    	
    	if (callback != null) callback.onMessage(activity.getResources().getString(R.string.global_collect_smooth_start));
    	if (callback != null) callback.onSmoothCollectRunning();
    }
    
    public void stopSmoothCollect() {
    	smoothTask.cancelLoad();
    }
    
    public boolean isSmoothCollecting() {
    	return smoothTask.isLoading();
    }
    
    /**
     * 控制点收点
     */
    public void startControlPointCollect(int mCount, int nCount, int lCount) {
    	// Guards match startSmoothCollect; each of the three counts must be at least 1.
    	if (controlPointTask.isRunning()) {
			return;
		}

		if (mCount <= 0 || nCount <= 0 || lCount <= 0) {
			return;
		}

		if (!isGpsValid()) {
			String message = activity.getResources().getString(R.string.global_collect_env_gps_unvalid);
			if (callback != null) callback.onMessage(message);
			
			return;
		}
		
		// The report is cleared and given its name and start time before the run, because
		// onComplete adds points, end time and tolerances to this same report and then averages
		// from it.
		ControlPointReport.getInstance(activity).reset();
		ControlPointReport.getInstance(activity).setPointName(PointLayerManager.getInstance().getPendingPointCode());
		ControlPointReport.getInstance(activity).setStartTime(ActivationConfig.getInstance().getFixTime());
		
		controlPointTask.start(mCount, nCount, lCount, this);
    	
    	if (callback != null) callback.onMessage(activity.getResources().getString(R.string.global_collect_smooth_start));
    	if (callback != null) callback.onControlCollectRunning();
    }
    
    public void stopControlPointCollect() {
    	controlPointTask.stop();
    }
    
    public boolean isControlPointCollecting() {
    	return controlPointTask.isRunning();
    }
    
    /**
     * 自动收点
     */
    public void startAutoCollect() {
    	if (autoTask.isRunning()) {
			return;
		}
    	
    	// Passing this manager as listener makes acceptPoint filter the stream and
    	// onPointCollected handle each accepted point.
    	autoTask.start(this);
    	
    	if (callback != null) callback.onAutoCollectRunning();
    }
    
    public void stopAutoCollect() {
    	autoTask.stop();
    	
    	// The stopped notice goes out right after the stop call, without waiting for the task's
    	// own onFinished.
    	if (callback != null) callback.onAutoCollectStopped();
    }
    
    public boolean isAutoCollecting() {
    	return autoTask.isRunning();
    }
    
    /**
     * 定时间隔采集
     *
     * @param name
     */
   public void startLocationLogging(String name) {
		// Closing first means a new track never leaves the previous one open.
		stopLocationLogging();
		
        TrackManager.getInstance().createTrack(name);
    }
   
	public void stopLocationLogging() {
		if (TrackManager.getInstance().isRecording()) {
			TrackManager.getInstance().close();
		}
    }
	
	public boolean isTrackRecording() {
		return TrackManager.getInstance().isRecording();
    }
	
    /**
     * Each task lives in a headless fragment under a fixed tag. After activity recreation, the
     * existing fragment is found again instead of duplicated, and a task that is still running
     * gets this manager reattached as listener. A newly created fragment gets its listener when
     * its start method is called. The timer fragment is only made sure to exist.
     */
    private void initTasks() {
		if (dataCollector != null) dataCollector.bind(activity);
		
		controlPointTask = (SurveyScanFragment) activity.getFragmentManager().findFragmentByTag("ControlPointCollectTask");
		if (controlPointTask == null) {
			controlPointTask = new SurveyScanFragment();
			activity.getFragmentManager().beginTransaction()
					.add(controlPointTask, "ControlPointCollectTask")
					.commit();
		}
		if (controlPointTask.isRunning()) {
			controlPointTask.setListener(this);
		}
		
		smoothTask = (ItemLoadFragment) activity.getFragmentManager().findFragmentByTag("SmoothCollectTask");
		if (smoothTask == null) {
			smoothTask = new ItemLoadFragment();
			activity.getFragmentManager().beginTransaction()
					.add(smoothTask, "SmoothCollectTask")
					.commit();
		}
		if (smoothTask.isLoading()) {
			smoothTask.setListener(this);
		}
		
		autoTask = (PointCollectFragment) activity.getFragmentManager().findFragmentByTag("AutoCollectTask");
		if (autoTask == null) {
			autoTask = new PointCollectFragment();
			activity.getFragmentManager().beginTransaction()
					.add(autoTask, "AutoCollectTask")
					.commit();
		}
		if (autoTask.isRunning()) {
			autoTask.setListener(this);
		}
		
		timerTask = (AlarmFragment) activity.getFragmentManager().findFragmentByTag("TimerLoopRun");
		if (timerTask == null) {
			timerTask = new AlarmFragment();
			activity.getFragmentManager().beginTransaction()
					.add(timerTask, "TimerLoopRun")
					.commit();
		}
	}
	
	/**
	 * Chooses a curve point to navigate to. In snapping mode (screen type 1), any temporary
	 * touched point is removed first and the nearest existing point is chosen; a miss ends the
	 * call. Otherwise the touch becomes a temporary point that copies the attributes of the
	 * current curve point, with the touched north/east and height 0.
	 */
	public void onCurveTouch(int index, float px, float py, MapView mapView) {
		CurvePoint point = null;
		
		if (BasicConfig.getInstance(activity).getScreenType() == 1) {
			if (curveStarted) {
	    		// The temporary point is always the last one, because it was appended by the
	    		// non-snapping branch.
	    		CurveStakeLayer.getInstance().removePoint(CurveStakeLayer.getInstance().getCount() - 1);
				
				CurveStakeLayer.getInstance().setCurrentIndex(StakeoutManager.getInstance().getSelectedIndex());
			}
			
    		curveStarted = false;
    		
			// The index comes from the point layer search and is then used to index
			// CurveStakeLayer.
			int sel = PointLayerManager.getInstance().findNearestPoint(new PointF(px, py), mapView);
        	if (sel < 0) {
        		return;
        	}
			
        	point = new CurvePoint();

        	CurveStakeLayer.getInstance().setCurrentIndex(sel);
        	CurveStakeLayer.getInstance().getPoint(sel, point);
		} else {
			PointF screenPoint = new PointF(px, py);
        	point = new CurvePoint();
        	PointRecord cursor = GeoUtils.createPointFromScreen(screenPoint);
        	
        	CurveStakeLayer.getInstance().getPoint(CurveStakeLayer.getInstance().getCurrentIndex(), point);
        	point.setNorth(cursor.getNorth());
    		point.setEast(cursor.getEast());
    		point.setHeight(0);
    			
    		if (!curveStarted) {
    			// The first touch appends a copy whose name suffix is increased by 1, for example
    			// "P7" becomes "P8". Later touches overwrite that appended point in place, so only
    			// one temporary point exists at a time.
    			point.setName(GeoUtils.incrementNumberSuffix(point.getName(), 1));
    			
    			CurveStakeLayer.getInstance().addPoint(point);
    			
    			curveStarted = true;
    		} else{
    			CurveStakeLayer.getInstance().setPoint(CurveStakeLayer.getInstance().getCount() - 1, point);
    		}
        	
        	CurveStakeLayer.getInstance().setCurrentIndex(CurveStakeLayer.getInstance().getCount() - 1);
		}
        
		// Whatever was chosen, the layer's current index is set back to the stakeout selection
		// before navigation starts.
		CurveStakeLayer.getInstance().setCurrentIndex(StakeoutManager.getInstance().getSelectedIndex());
		
		navigateToPoint(index, point);
	}
	
	/**
	 * Handles the result of the surface save page and other pages. A null intent counts as not
	 * cancelled, with both indexes -1. Any failure while reading the extras, such as missing
	 * extras, drops the result entirely. In surface modes, a cancel closes the feature and a
	 * confirm goes to onSurfaceSaved. Other modes forward the result to the listener, with success
	 * only when data was present and not cancelled, and then mark the layers dirty and redraw.
	 */
	public void onSurfaceResult(Intent data) {
		int layerIndex = -1, featureIndex = -1;
		boolean cancel = false;
		
		if (data != null) {
			try {
				cancel = !data.getExtras().getBoolean(ControlDataSourceGlobalUtil.surfaceSaveDataIsSureKey);
				
				layerIndex = data.getExtras().getInt(ControlDataSourceGlobalUtil.surfaceSaveEntityIndexKey, -1);
				featureIndex = data.getExtras().getInt(ControlDataSourceGlobalUtil.surfaceSaveRecordIndexKey, -1);
			} catch (Exception e) {
				return;
			}
		}
		
		if (UIStatePar.mainStatus == UIStatePar.main_status.main_new_surface || UIStatePar.mainStatus == UIStatePar.main_status.main_edit_surface) {
			if (cancel) {
				// Runs through the static instance, which is this object as long as release has
				// not been called.
				instance.finishSurfaceEdit(layerIndex, featureIndex);
			} else {
				instance.onSurfaceSaved(layerIndex, featureIndex);
			}
		} else {
			if (listener != null) listener.onResult(data != null && !cancel, data);
	    	
	    	LayerManager.getInstance().markDirty();
	    	if (callback != null) callback.onRefreshMap();
		}
	}
   
    /**
     * Opens an external navigation app at the point. Index 0 and index 1 use different URI
     * schemes, and any other index does nothing. When index is negative or point is null, lat and
     * lon stay empty strings, but no URI is built because only 0 and 1 launch anything.
     */
    public void navigateToPoint(int index, CurvePoint point) {
    	String lat = "", lon = "";
    	if (index >= 0 && point != null) {
    		double[] latitudeOut = new double[1];
    		double[] longitudeOut = new double[1];
    		double[] heightOut = new double[1];
    		
			// Grid north/east/height are converted to geodetic latitude and longitude, which both
			// URIs take as plain decimal strings.
			ProjectManager.getInstance().getCoordTransform().gridToGeodetic(point.getNorth(), point.getEast(), point.getHeight(), latitudeOut, longitudeOut, heightOut);
    		lat = String.valueOf(latitudeOut[0]);
    		lon = String.valueOf(longitudeOut[0]);
    	}
		
		if (index == 0) {			
	        try {
	            Intent intent = new Intent();
	            intent.setData(Uri.parse("baidumap://map/navi?location=" + lat + "," + lon + "&coord_type=wgs84"));  
	            
	            activity.startActivity(intent);
	        } catch (ActivityNotFoundException e) {
	            Toast.makeText(activity, activity.getString(R.string.NavigationBaiDuTips), 
	                   Toast.LENGTH_SHORT).show();
	        }
		} else if (index == 1) {
	        try {
	            Intent amapIntent = new Intent();
	            amapIntent.addCategory("android.intent.category.DEFAULT");
	            amapIntent.setPackage("com.autonavi.minimap");
	            amapIntent.setData(Uri.parse("androidamap://navi?sourceApplication="
	                   + activity.getApplicationInfo().name + "&lat=" + lat
	                   + "&lon=" + lon + "&dev=1&style=2"));
	            
	            activity.startActivity(amapIntent);
	        } catch (ActivityNotFoundException e) {
	            Toast.makeText(activity, activity.getString(R.string.NavigationGaoDeTips),
	                   Toast.LENGTH_SHORT).show();
	        }
		}
	}  
   
   /*
    * 面模式：新建、编辑
    */
   
   // 工具函数
    private boolean isSurfaceMode() {
    	if (UIStatePar.mainStatus == UIStatePar.main_status.main_survey_surface 
    			|| UIStatePar.mainStatus == UIStatePar.main_status.main_PointStakeout 
    			|| UIStatePar.mainStatus == UIStatePar.main_status.main_LineStakeout 
    			|| UIStatePar.mainStatus == UIStatePar.main_status.main_CurveStakeout 
    			|| UIStatePar.mainStatus == UIStatePar.main_status.main_RoadStakeout) {
    		return true;
    	}
    	
    	return false;
    }
    
    /**
     * Order matters: the listed modes pass at once, the two EP-line modes are refused, and every
     * other mode may collect only when the selected surface layer has a non-zero type.
     */
    private boolean canCollectPoint() {
    	if (isSurfaceMode()) {
    		return true;
    	}
    	
    	if (UIStatePar.mainStatus == UIStatePar.main_status.main_EPLineSurvey || UIStatePar.mainStatus == UIStatePar.main_status.main_EPLineStake) {
    		return false;
    	}
    	
    	if (FeatureEditor.getInstance().getSvgDocument().getLayerType(UIStatePar.surfaceIndex) != 0) {
    		return true;
    	}
    	
    	return false;
    }
    
    private boolean isGpsValid() {
    	if (ActivationConfig.getInstance().isFixValid()) {
    		return true;
    	}
    	
    	return false;
    }
    
    /**
     * Returns 0 for text that is not a number, null included, since Double.valueOf throws on null
     * and the exception is caught. Example: "12.5" gives 12.5, "K12" gives 0.0.
     */
    private Double parseValue(String value) {
    	double dValue = 0;
    	
    	try {
			dValue = Double.valueOf(value);
		} catch (Exception e) {
			// 无法解析时按0处理
		}
    	
    	return dValue;
    }

    /*
     * 面模式：保存点、编辑点
     */
    private void editSurfaceCommand(int index, PointRecord point) {
    	if (UIStatePar.editSurfaceCommand == UIStatePar.edit_surface_command.edit_surface_none) {
			if (FeatureEditor.getInstance().getSvgDocument().getLayerType(UIStatePar.surfaceIndex) == 0) {
				Log.e("EditSurface", "Luoji Error");
				// This early return skips both the command reset and the redraw below.
				return;
			}
			
			if (index >= 0) {
				FeatureEditor.getInstance().addVertex(index, FeatureEditor.getInstance().getCurrentLayer(), FeatureEditor.getInstance().getCurrentFeature());
			} else {
				recordSurfacePoint(point, FeatureEditor.getInstance().getCurrentLayer(), FeatureEditor.getInstance().getCurrentFeature());
			}
		} else if (UIStatePar.editSurfaceCommand == UIStatePar.edit_surface_command.edit_surface_move) {				
		    FeatureEditor.getInstance().moveCurrent(point);
		} else if (UIStatePar.editSurfaceCommand == UIStatePar.edit_surface_command.edit_surface_pre_insert) {
		    FeatureEditor.getInstance().insertPrevious(point);
		} else if (UIStatePar.editSurfaceCommand == UIStatePar.edit_surface_command.edit_surface_aft_insert) {
			FeatureEditor.getInstance().insertNext(point);	
		}
		
		// Each command applies to exactly one point, so the next point goes back to plain vertex
		// adding unless a command is chosen again.
		UIStatePar.editSurfaceCommand = UIStatePar.edit_surface_command.edit_surface_none;
    	
    	if (callback != null) callback.onRefreshMap();
	}
    
    /**
     * Appends the point to the given feature and returns false only for a null point.
     */
    private boolean recordSurfacePoint(PointRecord pointRecord, int layerIndex, int featureIndex) {
    	if (pointRecord == null) {
    		return false;
    	}
    	
    	FeatureEditor.getInstance().insertInFeature(pointRecord, layerIndex, featureIndex);
    	
    	// 面状实时记录
    	if (BasicConfig.getInstance(activity).isUseBackwardDifference() && UIStatePar.collectType == ControlDataSourceGlobalUtil.collect_type.collect_type_immediately ) {
	        SurfaceSaveHandler.writeRecord("");
	        
	        Intent intent = new Intent(activity, SettingItemPageBackwardDifferenceTimeActivity.class);
	        activity.startActivity(intent);
    	}
    	
    	return true;
    }
    
    /**
     * Adds a point to the surface feature being built on layer surfaceIndex; with no layer
     * selected (negative index) nothing happens. The first point, while collectStatus is none,
     * creates the feature with a full list of attribute values. The values come from dictionary
     * defaults when the layer has no earlier record, or from the earlier record advanced by each
     * field's increment. Later points skip creation and only add a vertex.
     */
    private void saveSurfacePoint(int index, PointRecord point) {
    	if (UIStatePar.surfaceIndex < 0) {
        	return;
        }
        
        if (UIStatePar.collectStatus == UIStatePar.collect_status.collect_none) {
        	SvgDocument svg = FeatureEditor.getInstance().getSvgDocument();
            if (svg == null) {
                return;
            }
            
            // In the branch that copies an earlier record, the number of fields comes from the
            // stored document; in the default branch it comes from the dictionary.
            int oldFormItemSize = svg.getFieldCount(UIStatePar.surfaceIndex);
            
            List<String> items = new ArrayList<String>();
            
            // 计算图斑点符号下标
            int itemIndex = svg.getFirstRecordIndex(UIStatePar.surfaceIndex);
            
            // moveToFeature fails when the layer has no record yet, so defaults are used. When it
            // succeeds, the earlier record's values become the base for the new ones.
            if (!svg.moveToFeature(UIStatePar.surfaceIndex, itemIndex)) {
                FieldList dicSvg = ProjectManager.getInstance().getDicSvgFile().getFieldList(UIStatePar.surfaceIndex);    
                
                for (short fieldIndex = 0; fieldIndex < dicSvg.getCount(); fieldIndex++) {
                    String value = "";
                    
                    AttributeField fieldItem = dicSvg.getAttribute(fieldIndex);
                    switch (fieldItem.getStyle()) {
	                    case DDENTITY_ATTRIBUTE_STYLE_INT32: {
	                        IntField intField = new IntField();
	                        dicSvg.readIntField(fieldIndex, intField);
	                        
	                        if (intField.hasDefaultValue()) {
	                            value = String.valueOf(intField.getDefaultValue());
	                        }
	                    }
	                    break;
	                    case DDENTITY_ATTRIBUTE_STYLE_DOUBLE: {
	                        FieldDef doubleField = new FieldDef();
	                        dicSvg.fillFieldDef(fieldIndex, doubleField);
	                        
	                        // The field's decimal places make up the format: 3 gives "%.3f".
	                        // Without a locale argument the default locale decides the decimal
	                        // separator, unlike the text fields, which force English.
	                        String valueFmt = "%." + String.format("%d", doubleField.getDecimalPlaces()) +"f";
	                        // A linked field takes its value from the point: B, L and H from the
	                        // inverse transform, and N, E and lowercase h straight from the
	                        // point's grid values. The letters are case-sensitive, so "H" and "h"
	                        // are different sources.
	                        if (doubleField.getLinkedField().compareTo("B") == 0) {
	                            value = String.format(valueFmt, toLatitude(point.getLatitude(), point.getLongitude(), point.getAltitude()));
	                        } else if (doubleField.getLinkedField().compareTo("L") == 0) {
	                            value = String.format(valueFmt, toLongitude(point.getLatitude(), point.getLongitude(), point.getAltitude()));
	                        } else if (doubleField.getLinkedField().compareTo("H") == 0) {
	                            value = String.format(valueFmt, toHeight(point.getLatitude(), point.getLongitude(), point.getAltitude()));
	                        } else if (doubleField.getLinkedField().compareTo("N") == 0) {
	                            value = String.format(valueFmt, point.getNorth());
	                        } else if (doubleField.getLinkedField().compareTo("E") == 0) {
	                            value = String.format(valueFmt, point.getEast());
	                        } else if (doubleField.getLinkedField().compareTo("h") == 0) {
	                            value = String.format(valueFmt, point.getHeight());
	                        }  else if (doubleField.hasDefaultValue()) {
	                            value = String.valueOf(doubleField.getDefaultValue());
	                        }
	                    }
	                    break;
	                    case DDENTITY_ATTRIBUTE_STYLE_TEXT: {
	                        TextField textField = new TextField();
	                        dicSvg.readTextField(fieldIndex, textField);
	                        
	                        if (textField.getLinkedField().compareTo("B") == 0) {
	                        	// Linked text fields store latitude and longitude as degree text
	                        	// with 8 decimals and everything else with 3 decimals, using an
	                        	// English locale so the separator is always a period.
	                        	value = GeoUtils.formatDegree(toLatitude(point.getLatitude(), point.getLongitude(), point.getAltitude()), 8, false);
	                        } else if (textField.getLinkedField().compareTo("L") == 0) {
	                        	value = GeoUtils.formatDegree(toLongitude(point.getLatitude(), point.getLongitude(), point.getAltitude()), 8, false);
	                        } else if (textField.getLinkedField().compareTo("H") == 0) {
	                        	value = String.format(Locale.ENGLISH, "%.3f", toHeight(point.getLatitude(), point.getLongitude(), point.getAltitude()));
	                        } else if (textField.getLinkedField().compareTo("N") == 0) {
	                        	value = String.format(Locale.ENGLISH, "%.3f", point.getNorth());
	                        } else if (textField.getLinkedField().compareTo("E") == 0) {
	                        	value = String.format(Locale.ENGLISH, "%.3f", point.getEast());
	                        } else if (textField.getLinkedField().compareTo("h") == 0) {
	                        	value = String.format(Locale.ENGLISH, "%.3f", point.getHeight());
	                        } else if (textField.hasDefaultValue()) {
	                            value = textField.getDefaultValue();
	                        }
	                    }
	                    break;
	                    case DDENTITY_ATTRIBUTE_STYLE_DATE: {
	                    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	                    	// Date and time fields take the fix time, not the phone clock.
	                    	Date createtime = new Date(ActivationConfig.getInstance().getFixTime());
	                        value = formatter.format(createtime);
	                    }
	                    break;       
	                    case DDENTITY_ATTRIBUTE_STYLE_TIME: {
	                        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
	                    	Date createtime = new Date(ActivationConfig.getInstance().getFixTime());
	                        value = formatter.format(createtime);
	                    }
	                    break;  
	                    case DDENTITY_ATTRIBUTE_STYLE_MENU: {
	                        MenuFieldInfo menu = new MenuFieldInfo();
	                        dicSvg.fillMenuInfo(fieldIndex, menu);
	                        value = menu.getDefaultValue();
	                    }                   
	                    break;
	                    case DDENTITY_ATTRIBUTE_STYLE_CHECK_BOX: {
	                        CheckBoxField checkBox = new CheckBoxField();
	                        dicSvg.readCheckBoxField(fieldIndex, checkBox);
	                        value = checkBox.isDefaultChecked() ? "1" : "0";
	                    } 
	                    break;
	                    case DDENTITY_ATTRIBUTE_STYLE_MUL_CHECK_BOX: {
	                        OptionInfo mulCheckbox = new OptionInfo();
	                        dicSvg.fillOptionInfo(fieldIndex, mulCheckbox);
	                        value = mulCheckbox.getDefaultValue();
	                    }                   
	                    break;  
	                    default:
	                        value = "";
	                        break;
                    }       
                    
                    items.add(value);
                }
            } else {
                FieldList dicSvg = ProjectManager.getInstance().getDicSvgFile().getFieldList(UIStatePar.surfaceIndex);    
            
                for (short fieldIndex = 0; fieldIndex < oldFormItemSize; ++fieldIndex) {
                    AttributeField fieldItem = dicSvg.getAttribute(fieldIndex);

                    // getValueText reads the earlier record's text for this field after
                    // moveToFeature succeeded.
                    String value = svg.getValueText(fieldIndex);
                    switch (fieldItem.getStyle()) {
	                    case DDENTITY_ATTRIBUTE_STYLE_INT32: {
	                        IntField intField = new IntField();
	                        dicSvg.readIntField(fieldIndex, intField);
	                        int increment = intField.getIncrement();
	                        
	                        // Integer fields increase the number at the end of the earlier value
	                        // by the field's increment: "12" with increment 1 becomes "13".
	                        value = GeoUtils.incrementNumberSuffix(value, increment);
	                    }
	                    break;
	                    case DDENTITY_ATTRIBUTE_STYLE_DOUBLE: {
	                        FieldDef doubleField = new FieldDef();
	                        dicSvg.fillFieldDef(fieldIndex, doubleField);
	                        String valueFmt = "%." + String.format("%d", doubleField.getDecimalPlaces()) +"f";
	                        
	                        if (doubleField.getLinkedField().compareTo("B") == 0) {
	                            value = String.format(valueFmt, toLatitude(point.getLatitude(), point.getLongitude(), point.getAltitude()));
	                        } else if (doubleField.getLinkedField().compareTo("L") == 0) {
	                            value = String.format(valueFmt, toLongitude(point.getLatitude(), point.getLongitude(), point.getAltitude()));
	                        } else if (doubleField.getLinkedField().compareTo("H") == 0) {
	                            value = String.format(valueFmt, toHeight(point.getLatitude(), point.getLongitude(), point.getAltitude()));
	                        } else if (doubleField.getLinkedField().compareTo("N") == 0) {
	                            value = String.format(valueFmt, point.getNorth());
	                        } else if (doubleField.getLinkedField().compareTo("E") == 0) {
	                            value = String.format(valueFmt, point.getEast());
	                        } else if (doubleField.getLinkedField().compareTo("h") == 0) {
	                            value = String.format(valueFmt, point.getHeight());
	                        }  else {
	                        	// Unlinked double fields add the increment to the previous value:
	                        	// "10.5" with increment 0.5 becomes "11.0". A stored value that is
	                        	// not a number counts as 0.
	                        	value = String.valueOf(parseValue(value).doubleValue() + doubleField.getIncrement());
	                        }
	                    }
	                    break;
	                    case DDENTITY_ATTRIBUTE_STYLE_TEXT: {
	                        TextField textField = new TextField();
	                        dicSvg.readTextField(fieldIndex, textField);
	                        
	                        if (textField.getLinkedField().compareTo("B") == 0) {
	                        	value = GeoUtils.formatDegree(toLatitude(point.getLatitude(), point.getLongitude(), point.getAltitude()), 8, false);
	                        } else if (textField.getLinkedField().compareTo("L") == 0) {
	                        	value = GeoUtils.formatDegree(toLongitude(point.getLatitude(), point.getLongitude(), point.getAltitude()), 8, false);
	                        } else if (textField.getLinkedField().compareTo("H") == 0) {
	                        	value = String.format(Locale.ENGLISH, "%.3f", toHeight(point.getLatitude(), point.getLongitude(), point.getAltitude()));
	                        } else if (textField.getLinkedField().compareTo("N") == 0) {
	                        	value = String.format(Locale.ENGLISH, "%.3f", point.getNorth());
	                        } else if (textField.getLinkedField().compareTo("E") == 0) {
	                        	value = String.format(Locale.ENGLISH, "%.3f", point.getEast());
	                        } else if (textField.getLinkedField().compareTo("h") == 0) {
	                        	value = String.format(Locale.ENGLISH, "%.3f", point.getHeight());
	                        } else {
	                        	int increment = textField.getIncrement();
	                        	// Unlinked text fields step their numeric suffix the same way, so
	                        	// "T-09" with increment 1 would continue the sequence.
	                        	value = GeoUtils.incrementNumberSuffix(value, increment);
	                        }	
	                    }
	                    break;
	                    case DDENTITY_ATTRIBUTE_STYLE_DATE: {
	                    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	                    	Date createtime = new Date(ActivationConfig.getInstance().getFixTime());
	                        value = formatter.format(createtime);
	                    }
	                    break;   
	                    case DDENTITY_ATTRIBUTE_STYLE_TIME: {
	                        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
	                        Date createtime = new Date(ActivationConfig.getInstance().getFixTime());
	                        value = formatter.format(createtime);
	                    }
	                    break;         
	                    // Menu and checkbox values are left as the earlier record's text.
	                    case DDENTITY_ATTRIBUTE_STYLE_MENU: {
	                    }                   
	                    break;
	                    case DDENTITY_ATTRIBUTE_STYLE_CHECK_BOX: {
	                    } 
	                    break;
	                    case DDENTITY_ATTRIBUTE_STYLE_MUL_CHECK_BOX: {
	                    }                   
	                    break;
	                    default:
	                        value = "";
	                        break;
                    }
                    
                    items.add(value);
                }
            }
            
            // The new feature's index becomes the target of every later point; setting
            // collectStatus to running stops the next point from creating another feature.
            UIStatePar.pointIndex = FeatureEditor.getInstance().createFeature(UIStatePar.surfaceIndex, items);
            UIStatePar.collectStatus = UIStatePar.collect_status.collect_running;
        }
        
        // Layer type 0 is a single-point feature: the vertex is added and the save page opens at
        // once. Types 1 and above collect more vertices through editSurfaceCommand, which appends
        // while no edit command is pending.
        if (FeatureEditor.getInstance().getSvgDocument().getLayerType(UIStatePar.surfaceIndex) == 0) {
        	if (index >= 0) {
        		FeatureEditor.getInstance().addVertex(index, UIStatePar.surfaceIndex, UIStatePar.pointIndex);
        	} else {
        		recordSurfacePoint(point, UIStatePar.surfaceIndex, UIStatePar.pointIndex);		
        	}
        	
        	startSurfaceSave();
		} else if (FeatureEditor.getInstance().getSvgDocument().getLayerType(UIStatePar.surfaceIndex) >= 1) {
			editSurfaceCommand(index, point);
		}
	}
    
    /**
     * In edit mode, the collection state is reset only when the given layer and feature are the
     * ones being collected, and the feature is always closed. In other modes, the state is reset
     * and the feature closed only when a feature is open.
     */
    public void finishSurfaceEdit(int layer, int feature) {
		if (UIStatePar.mainStatus == UIStatePar.main_status.main_edit_surface) {		
        	if (UIStatePar.collectStatus == UIStatePar.collect_status.collect_running && UIStatePar.surfaceIndex == layer && UIStatePar.pointIndex == feature) {
                UIStatePar.collectStatus = UIStatePar.collect_status.collect_none;	
                UIStatePar.pointIndex = -1;
            }
			
			FeatureEditor.getInstance().closeFeature();
		} else {
			if (UIStatePar.pointIndex != -1) {
				UIStatePar.collectStatus = UIStatePar.collect_status.collect_none;
				UIStatePar.pointIndex = -1;
				
				FeatureEditor.getInstance().closeFeature();
			}
		}
		
		if (callback != null) callback.onRefreshMap();
	}
    
    public void onSurfaceSaved(int layer, int feature) {
		// 图斑保存之后删除缓冲图层
		if (UIStatePar.pointIndex != -1) {
			// For a point-type layer, the buffered feature is deleted once it is saved, then the
			// collection state goes back to none so the next point starts a new feature.
			if (FeatureEditor.getInstance().getSvgDocument().getLayerType(UIStatePar.surfaceIndex) == 0) {
        		FeatureEditor.getInstance().deleteFeature(UIStatePar.surfaceIndex, UIStatePar.pointIndex);
        		
        		UIStatePar.collectStatus = UIStatePar.collect_status.collect_none;
        		UIStatePar.pointIndex = -1;
			} else
				finishSurfaceEdit(layer, feature); // a saved line or polygon is closed, as a cancelled one is
		}
	}
    
    // 按里程属性及节点间平面距离更新面状各节点的里程
	public void updateSurfaceMileage() {
		DrawObject drawItem = null; double meters = 0;
        drawItem = FeatureEditor.getInstance().getLayer(UIStatePar.surfaceIndex).getShape(UIStatePar.pointIndex);
        if (drawItem.getMode() == 1) {
            if (ProjectManager.getInstance().getMileageIndex() >= 0) {
            	String mileage = GeoUtils.getAttributeDisplayValue(FeatureEditor.getInstance().getSvgDocument(), 
            			UIStatePar.surfaceIndex, (short)ProjectManager.getInstance().getMileageIndex());
                drawItem.setLabel(mileage);
                // The shape label is updated with the mileage text before the vertex stations are
                // rewritten.
                FeatureEditor.getInstance().getLayer(UIStatePar.surfaceIndex).replaceShape(drawItem);
                
                SvgDocument svg = FeatureEditor.getInstance().getSvgDocument();
                
                int k = svg.indexOfRecord(UIStatePar.surfaceIndex, UIStatePar.pointIndex);
                PointRecord previousPoint = new PointRecord(); svg.getPoint(k, previousPoint);
                previousPoint.setStation(parseValue(mileage));
            
                FeatureEditor.getInstance().updateVertex(previousPoint, k, UIStatePar.surfaceIndex, UIStatePar.pointIndex);
                PointRecord point = null;
            
                // The loop ends when nextRecordIndex returns a negative index. previousPoint moves
                // forward each time, so meters adds up the segment lengths.
                while ((k = svg.nextRecordIndex(UIStatePar.surfaceIndex, UIStatePar.pointIndex)) >= 0) {
                    point = new PointRecord();
                    svg.getPoint(k, point);
                    meters += GeoUtils.distance2D(previousPoint.getNorth(), previousPoint.getEast(), point.getNorth(), point.getEast());
                    point.setStation(parseValue(mileage) + meters);
                    
                    FeatureEditor.getInstance().updateVertex(point, k, UIStatePar.surfaceIndex, UIStatePar.pointIndex);
                    previousPoint = point;
                }
            }
        }
	}
	
	/**
	 * 跳转至面状管理页面
	 *  1. 新建模式：跳转至新建面状
	 *  2. 编辑模式：跳转至选中面状
	 */
	public void startSurfaceManagerPage() {
		int layerIndex = -1, featureIndex = -1;
    	if (UIStatePar.mainStatus == UIStatePar.main_status.main_new_surface) {
			layerIndex = UIStatePar.surfaceIndex;
			featureIndex = UIStatePar.pointIndex;
		} else if (UIStatePar.mainStatus == UIStatePar.main_status.main_edit_surface) {
			layerIndex = FeatureEditor.getInstance().getCurrentLayer();
			featureIndex = FeatureEditor.getInstance().getCurrentFeature();
		}
        
        if (layerIndex != -1 && featureIndex != -1) {
            Intent intent = new Intent(activity, SurfaceManagerPageSaveActivity.class);
            // 清除目标页面之上的活动
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            
            // 传递图层下标, 特征下标
            intent.putExtra(ControlDataSourceGlobalUtil.surfaceSaveEntityIndexKey, layerIndex);
            intent.putExtra(ControlDataSourceGlobalUtil.surfaceSaveRecordIndexKey, featureIndex);
            intent.putExtra(ControlDataSourceGlobalUtil.surfaceSaveOrAttributeKey, 1);
            
            activity.startActivity(intent);
        }
	}
	
	/**
	 * 面状开始记录
	 */
	public void startSurfaceSave() {
		if (!instance.isSmoothCollecting() && !instance.isAutoCollecting()) {
            UIStatePar.surfaceIndex = FeatureEditor.getInstance().getCurrentLayer();              
            UIStatePar.pointIndex = FeatureEditor.getInstance().getCurrentFeature();
            
            if (UIStatePar.surfaceIndex >= 0 && UIStatePar.pointIndex >= 0) {
                DrawObject drawItem = FeatureEditor.getInstance().getLayer(UIStatePar.surfaceIndex).getShape(UIStatePar.pointIndex);
                if (drawItem != null && !drawItem.isValid()) {
                    if (callback != null) callback.onMessage(activity.getString(R.string.Polylin_Polygon_not_end_entity));
                    
                    return;
                }
                
                if (UIStatePar.mainStatus == UIStatePar.main_status.main_edit_surface) {
                    FeatureEditor.getInstance().closeFeature();
                    
                    // The feature is closed before the mileage update, while pointIndex still
                    // names it; the index is cleared only afterwards.
                    updateSurfaceMileage();
                    
                    // 设置添加点状态
                    UIStatePar.collectStatus = UIStatePar.collect_status.collect_none;
                    UIStatePar.pointIndex = -1;

                    if (callback != null) callback.onRefreshMap();
                } else {
                	int layerIndex = UIStatePar.surfaceIndex;
                	int featureIndex = UIStatePar.pointIndex;
                	if (layerIndex != -1 && featureIndex != -1) {
                        Intent intent = new Intent(activity, SurfaceManagerPageSaveActivity.class);
                        // 清除目标页面之上的活动
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        // 传递图层下标, 特征下标
                        intent.putExtra(ControlDataSourceGlobalUtil.surfaceSaveEntityIndexKey, layerIndex);
                        intent.putExtra(ControlDataSourceGlobalUtil.surfaceSaveRecordIndexKey, featureIndex);
                        intent.putExtra(ControlDataSourceGlobalUtil.surfaceSaveOrAttributeKey, 0);
                        
                        activity.startActivityForResult(intent, ControlDataSourceGlobalUtil.requestCodeSixZeroOne);
                    	
                    	SoundManager.getInstance().playSlotOne();
                	}
                }
            }
        }
	}
	
	/**
	 * Checks run in order: the collect-mode rule first, then the fix, so a mode refusal is
	 * reported even when the fix is also not valid.
	 */
	public boolean checkCanCollect() {
    	// 采点限制（存在活动面状）
    	if (!canCollectPoint()) {
    		if (callback != null) callback.onMessage(activity.getString(R.string.global_collect_point_auto_collect_stop));
    		
    		return false;
    	}
    	
    	// 检查GPS状态
    	if (!isGpsValid()) {
    		String message = activity.getResources().getString(R.string.global_collect_env_gps_unvalid);
			if (callback != null) callback.onMessage(message);
			
			return false;
    	}
    	
    	return true;
    }
	
	@Override
	public int getWarningCode() {
		return ActivationConfig.getInstance().getWarningCode();
	}
	
	/**
	 * Looks up the text for a warning code and returns an empty string when the code has no text,
	 * so callers never show null.
	 */
	private String getErrorText(int errorCode) {
		String message = ActivationConfig.getInstance().getInfoText(errorCode);
		if (message != null) {
			return message;
		}
		
		return "";
    }
}
