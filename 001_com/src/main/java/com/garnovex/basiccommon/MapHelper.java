/*
 * Supports a survey map screen. It builds the status and stakeout text shown over the map, chooses
 * the base tiles and GeoJSON overlays, checks registration and encrypted coordinate parameters,
 * and steps stakeout targets for the current mode. A single instance keeps the activity from the
 * first getInstance call until release drops it. Map setup runs initMapView, which calls
 * updateMapSource, which calls loadGeoJsonOverlays. updateMapSource also stores the two label tile
 * overlays that updateOverlayVisibility later toggles on zoom. Most work reads or writes other
 * singletons such as BasicConfig, ProjectManager, LayerManager and ActivationConfig, and the
 * stakeout methods switch on UIStatePar.mainStatus.
 */
package com.garnovex.basiccommon;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.cocoahero.android.geojson.Feature;
import com.cocoahero.android.geojson.FeatureCollection;
import com.cocoahero.android.geojson.GeoJSON;
import com.cocoahero.android.geojson.LineString;
import com.cocoahero.android.geojson.Polygon;
import com.cocoahero.android.geojson.Position;
import com.cocoahero.android.geojson.Ring;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.control.ActivationConfig;
import com.garnovex.control.MapViewport;
import com.garnovex.could.SouthUploaLocationService;
import com.garnovex.curvelib.CurvePoint2;
import com.garnovex.curvelib.StakeoutResult;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.draw.DrawSettings;
import com.garnovex.draw.LayerManager;
import com.garnovex.draw.MapDrawOverlay;
import com.garnovex.draw.NorthArrowOverlay;
import com.garnovex.draw.SouthMapView;
import com.garnovex.draw.SymbolManager;
import com.garnovex.export.DataExporter;
import com.garnovex.export.ExportManager;
import com.garnovex.export.ExportManager2;
import com.garnovex.project.PointLayerManager;
import com.garnovex.project.ProjectManager;
import com.garnovex.project.ProjectState;
import com.garnovex.register.RegistrationManager;
import com.garnovex.serial.SerialManager;
import com.garnovex.setting.SettingItemPageRegisterActivity;
import com.garnovex.setting.SettingItemPageRoadDesignStakeoutSetActivity;
import com.garnovex.setting.SettingItemPageStakeoutCurveListActivity;
import com.garnovex.setting.SettingItemPageStakeoutLineListActivity;
import com.garnovex.setting.SettingItemPageStakeoutPointListActivity;
import com.garnovex.southcxxlib.utility.ProjectConfig;
import com.garnovex.stakeout.CurveStakeLayer;
import com.garnovex.stakeout.PointStakeLayer;
import com.garnovex.stakeout.RoadStakeLayer;
import com.garnovex.stakeout.StakeoutManager;
import com.garnovex.fileimport.CommonUtils;
import com.garnovex.fileimport.MediaScannerNotifier;
import org.osmdroid.mapsforge.MapsForgeTileProvider;
import org.osmdroid.mapsforge.MapsForgeTileSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.rendertheme.AssetsRenderTheme;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.modules.OfflineTileProvider;
import org.osmdroid.tileprovider.tilesource.FileBasedTileSource;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.TilesOverlay;

public class MapHelper {
	/**
	 * The activity bound by the first getInstance call. Dialogs, resource strings and started
	 * activities all go through it.
	 */
	private CustomActivity activity = null;
	/**
	 * Label tile overlays laid over the TianDiTu image or vector base. updateMapSource sets one
	 * only when that base is active and tiles are enabled, and both are null otherwise.
	 * updateOverlayVisibility switches them on or off by zoom.
	 */
	private TilesOverlay imageLabelOverlay = null;
	private TilesOverlay vectorLabelOverlay = null;
	/**
	 * Set to null by release, so the next getInstance call binds a fresh activity.
	 */
	private static MapHelper instance;
	
	private MapHelper(CustomActivity activity){
		this.activity = activity;
	}
	
	/**
	 * Creates the shared helper lazily. Only the first caller's activity is stored; later calls
	 * ignore their argument until release clears the instance.
	 */
	public static MapHelper getInstance(CustomActivity activity){
        if(instance == null){
        	instance = new MapHelper(activity);
        }
        return instance;
    }
	
    /**
     * Shows a two-button dialog with the given message. Confirming opens the registration settings
     * page with a slide-left transition; cancel only closes the dialog. checkRegisterExpiry and
     * ensureRegistered both use it.
     */
    private void showRegisterTip(String string){
   	 AlertDialog.Builder dialog=new AlertDialog.Builder(activity);
        dialog.setTitle(activity.getResources().getString(R.string.RegisterDialogTip));
        dialog.setMessage(string);
        dialog.setPositiveButton(activity.getResources().getString(R.string.RegisterDialogTipSure),new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialogInterface, int i){
           	 Intent intent=new Intent(activity,SettingItemPageRegisterActivity.class);
           	 activity.startActivity(intent);
           	 activity.overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
            }
        });
        dialog.setNegativeButton(activity.getResources().getString(R.string.RegisterDialogTipCancel),null);
        dialog.show();
   }
    
    // An unreadable package list counts as installed
    private boolean isPackageInstalled(String packagename)
    {
        // The package list is read with flags 0 first and, if that throws or comes back empty,
        // once more with flags 1. Matching is by prefix, so a name such as com.example also
        // matches com.example.app.
        List<PackageInfo>lstPackages = new ArrayList<PackageInfo>();
        try
        {
        	lstPackages = activity.getPackageManager().getInstalledPackages(0);
        }
        catch(Exception exp)
        {
        }

        if (lstPackages.size() == 0)
        {
            try 
            {
            	 lstPackages = activity.getPackageManager().getInstalledPackages(1);
			} 
            catch (Exception e)
            {
			}
        }

        if (lstPackages.size() >0)
        {
            for (PackageInfo pinfo :lstPackages)
            {
                if (pinfo.packageName.startsWith(packagename))
                {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
    
    /**
     * Only the direct children of the project base directory on external storage are passed to the
     * media scanner, through scanChildFiles.
     */
    private void scanExternalProjectDir()
    {
    	String sProjectDir = Environment.getExternalStorageDirectory().getPath() + "/" + ProjectManager.BASE_DIR_NAME;
		scanChildFiles(new File(sProjectDir));
    }

	/**
	 * Returns the bound activity as a Context; updateMapSource uses it to build the label tile
	 * providers.
	 */
	public Context getContext() {
		return activity;
	}

	/**
	 * Items 0 to 8 are the same for every coordinate type. From item 9 on, nInfoItem - 9 indexes a
	 * table per coordinate type, 0 to 6. Any pair not listed gives an empty label.
	 */
	public String getInfoLabel(int nCoordType,int nInfoItem){
		// Labels carry their trailing colon, so getInfoText can append the value directly.
		// Example: coordinate type 2 with item 16 gives index 7, the start-distance label; type 0
		// with item 12 gives index 3, which has no case and so an empty label.
		String sLabel = "";
		if(nInfoItem < 9)
		{
			// Item 0 has no label because its text, the fix status, stands on its own. Items 3 to
			// 5 reuse the localized projected-coordinate column headers.
			switch (nInfoItem) 
			{
			case 6:
				sLabel = "B:";
				break;
			case 7:
				sLabel = "L:";
				break;
			case 8:
				sLabel = "H:";
				break;
			case 5:
				sLabel = String.format("%s:",activity.getString(R.string.SurfaceManagerIteInfoCoorType1Head2));
				break;
			case 4:
				sLabel = String.format("%s:",activity.getString(R.string.SurfaceManagerIteInfoCoorType1Head1));
				break;
			case 3:
				sLabel = String.format("%s:",activity.getString(R.string.SurfaceManagerIteInfoCoorType1Head0));
				break;
			case 2:
				sLabel = "Time:";
				break;
			case 1:
				sLabel = "RMS:";
				break;
			case 0:
				sLabel = "";
				break;
			}

		}
		else
		{
			// Each coordinate type has its own table. The DOP entry sits at index 0 for type 0,
			// index 6 for types 1 and 2, index 7 for type 3 and index 11 for type 4; types 5 and 6
			// have none.
			switch (nCoordType) 
			{
			case 0:
			{
				switch (nInfoItem - 9) 
				{
				case 0:
					sLabel = "DOP:";
					break;
				case 1:
					sLabel = "Speed:";
					break;
				case 2:
					sLabel = "Bearing:";
					break;
				}
			}
			break;
			case 1:
			{
				switch (nInfoItem - 9)
				{
				case 0:
					sLabel = String.format("%s:",activity.getString(R.string.ToolsPanelGoalPoint));	
					break;
				case 1:
					sLabel = String.format("%s:",activity.getString(R.string.StakeoutPointDistance));
					break;
				case 2:
					sLabel = String.format("%s:",activity.getString(R.string.StakeoutPointDx));
					break;
				case 3:
					sLabel = String.format("%s:",activity.getString(R.string.StakeoutPointDy));
					break;
				case 4:		//方位角
					sLabel = String.format("%s:",activity.getString(R.string.RoadDesignItemInfoAzimuth));
					break;
				case 5:
					sLabel = String.format("%s:",activity.getString(R.string.ToolsPanelPointDh));
					break;
				case 6:
					// The literal already ends in a colon, so no extra one is formatted in.
					sLabel = String.format("%s","DOP:");
					break;
				}
			}
			break;
			// Type 2 adds start and end distance labels at indexes 7 and 8. getInfoText computes
			// their values from the selected line.
			case 2:
			{
				switch (nInfoItem - 9)
				{
				case 0:
					sLabel = String.format("%s:",activity.getString(R.string.ToolsPanelGoalPoint));	
					break;
				case 1:		//偏离
					sLabel = String.format("%s:",activity.getString(R.string.ToolsPanelDangle));
					break;
				case 2:		//里程
					sLabel = String.format("%s:",activity.getString(R.string.StakeoutRoadMileage));
					break;
				case 3:
					sLabel = String.format("%s:",activity.getString(R.string.StakeoutPointDx));
					break;
				case 4:
					sLabel = String.format("%s:",activity.getString(R.string.StakeoutPointDy));
					break;
				case 5:		//方位角
					sLabel = String.format("%s:",activity.getString(R.string.RoadDesignItemInfoAzimuth));
					break;
				case 6:
				{
					sLabel = String.format("%s","DOP:");
				}
				break;
				case 7:		//起点距离
				{
					sLabel = String.format("%s:",activity.getString(R.string.StakeoutLineStartDistance));
				}
				break;
				case 8:		//终点距离
				{
					sLabel = String.format("%s:",activity.getString(R.string.StakeoutLineEndDistance));
				}
				break;
				}
			}
			break;
			case 3:
			{
				switch (nInfoItem - 9)
				{
				case 0:
					sLabel = String.format("%s:",activity.getString(R.string.ToolsPanelGoalPoint));	
					break;
				case 1:		//偏离
					sLabel = String.format("%s:",activity.getString(R.string.StakeoutRoadOffset));
					break;
				case 2:		//里程
					sLabel = String.format("%s:",activity.getString(R.string.StakeoutRoadMileage));
					break;
				case 3:
					sLabel = String.format("%s:",activity.getString(R.string.StakeoutPointDx));
					break;
				case 4:
					sLabel = String.format("%s:",activity.getString(R.string.StakeoutPointDy));
					break;
				case 5:		//方位角
					sLabel = String.format("%s:",activity.getString(R.string.RoadDesignItemInfoAzimuth));
					break;
				case 6:		//角度
					sLabel = String.format("%s:",activity.getString(R.string.ToolsPanelDangle));
					break;
				case 7:		
					sLabel = String.format("%s:", "DOP");
					break;
				}
			}
			break;
			// Type 4 has the longest table, up to index 11, so items up to 20 get a label.
			case 4:
			{
				switch (nInfoItem - 9)
				{
				case 0:
					sLabel = String.format("%s:",activity.getString(R.string.ToolsPanelGoalPoint));	
					break;
				case 1:		//偏离
					sLabel = String.format("%s:",activity.getString(R.string.StakeoutRoadOffset));
					break;
				case 2:		//里程
					sLabel = String.format("%s:",activity.getString(R.string.StakeoutRoadMileage));
					break;
				case 3:
					sLabel = String.format("%s:",activity.getString(R.string.StakeoutPointDx));
					break;
				case 4:
					sLabel = String.format("%s:",activity.getString(R.string.StakeoutPointDy));
					break;
				case 5:		//方位角
					sLabel = String.format("%s:",activity.getString(R.string.RoadDesignItemInfoAzimuth));
					break;
				case 6:		//角度
					sLabel = String.format("%s:",activity.getString(R.string.ToolsPanelDangle));
					break;
				case 7:		
					sLabel = String.format("%s:", activity.getString(R.string.StakeoutPointDistance));
					break;
				case 8:		//设计高
					sLabel = String.format("%s:", activity.getString(R.string.ToolsPanelDesignHigh));
					break;
				case 9:		
					sLabel = String.format("%s:", activity.getString(R.string.ToolCalculateEndCoordinateDispersion));
					break;
				case 10:		
					sLabel = String.format("%s:", activity.getString(R.string.ToolsPanelInfoMileageShort));
					break;
				case 11:		
					sLabel = String.format("%s:", "DOP");
					break;
				}
			}
			break;
			case 5:
			{
				switch (nInfoItem - 9)
				{
				case 0:
					sLabel = String.format("%s:",activity.getString(R.string.ToolsPanelGoalPoint));	
					break;
				case 1:		//偏离
					sLabel = String.format("%s:",activity.getString(R.string.StakeoutRoadOffset));
					break;
				case 2:		//里程
					sLabel = String.format("%s:",activity.getString(R.string.StakeoutRoadMileage));
					break;
				}
			}
			break;
			case 6:
			{
				switch (nInfoItem - 9)
				{
				case 0:		
					sLabel = String.format("%s:",activity.getString(R.string.ToolsPanelGoalPoint));
					break;
				case 1:
					sLabel = String.format("%s:",activity.getString(R.string.StakeoutRoadOffset));
					break;
				case 2:		//里程
					sLabel = String.format("%s:",activity.getString(R.string.StakeoutRoadMileage));
					break;
				case 3:		
					sLabel = String.format("%s:",activity.getString(R.string.StakeoutPointDx));
					break;
				case 4:		
					sLabel = String.format("%s:",activity.getString(R.string.StakeoutPointDy));
					break;
				case 5:		//方位角
					sLabel = String.format("%s:",activity.getString(R.string.RoadDesignItemInfoAzimuth));
					break;
				}
			}
			break;
			}
		}
		return sLabel;
	}

	/**
	 * Returns the label from getInfoLabel followed by the value for the same pair. Items below 9
	 * read the live fix from ActivationConfig. From item 9 on, values come from stakeoutResult, or
	 * from ActivationConfig again for type 0. A pair with no case below leaves the value empty, so
	 * only the label appears.
	 */
	public String getInfoText(int nCoordType,int nInfoItem,StakeoutResult stakeoutResult)
	{
		ActivationConfig pActivationConfig = ActivationConfig.getInstance();
		String sText = "";
		if(nInfoItem < 9)
		{
			switch (nInfoItem)
			{
			case 6:
				// Latitude and longitude are formatted by GeoUtils.formatDegree with 9 places.
				// Heights and projected coordinates use GeoUtils.coordFormat with English digits.
				sText = GeoUtils.formatDegree(pActivationConfig.getLatitude(),9,false);
				break;
			case 7:
				sText = GeoUtils.formatDegree(pActivationConfig.getLongitude(),9,false);
				break;
			case 8:
				sText = String.format(Locale.ENGLISH,GeoUtils.coordFormat,pActivationConfig.getAltitude());
				break;
			case 5:
				sText = String.format(Locale.ENGLISH,GeoUtils.coordFormat,pActivationConfig.getProjectedZ());
				break;
			case 4:
				sText = String.format(Locale.ENGLISH,GeoUtils.coordFormat,pActivationConfig.getProjectedY());
				break;
			case 3:
				sText = String.format(Locale.ENGLISH,GeoUtils.coordFormat,pActivationConfig.getProjectedX());
				break;
			case 0:
				// Satellite counts are appended only when at least one satellite is reported.
				// Example: 12 in view and 10 used give the status name, two spaces, then 10/12.
				if (pActivationConfig.getSatelliteCount() > 0)
				{
					sText = pActivationConfig.getFixStatusName() + "  " + pActivationConfig.getUsedSatellites() + "/" + pActivationConfig.getSatelliteCount();
				}
				else
				{
					sText = pActivationConfig.getFixStatusName();
				}
				break;
			case 2:
				// The pattern has no date part and uses a 24-hour clock in the device's default
				// time zone.
				SimpleDateFormat timeFormat=new SimpleDateFormat("HH:mm:ss");
				sText = timeFormat.format(new Date(pActivationConfig.getFixTime()));//毫秒转换时间
				break;
			case 1:
				// Both RMS values are rounded to three places. Example: 0.0123 and 0.045 give
				// H:0.012 V:0.045.
				sText = String.format(Locale.ENGLISH,"H:%.3f V:%.3f",pActivationConfig.getHRMS(),pActivationConfig.getVRMS());
				break;
			}
		}
		else if(stakeoutResult == null && nCoordType != 0)
		{
			// Every stakeout item needs a result, so without one any type other than 0 shows a
			// question mark.
			sText = "?";
		}
		else if(nCoordType == 0 || nInfoItem == 9 || !(stakeoutResult.getDistance() > 1e9))
		{
			// Values are filled when the type is 0, when the item is 9, or when the distance is
			// not above 1e9. Otherwise the item shows a question mark. Because the distance test
			// is negated, a NaN distance also gets values.
			switch (nCoordType) 
			{
			case 0:
			{
				switch (nInfoItem - 9)
				{
				case 0:
					// Type 0 reads only the fix: PDOP, HDOP and VDOP at index 0 and speed at index
					// 1. Index 2 has a label but no value here.
					sText = String.format(Locale.ENGLISH,"P:%.3f H:%.3f V:%.3f",pActivationConfig.getPDOP(),pActivationConfig.getHDOP(),pActivationConfig.getVDOP());
					break;
				case 1:
					sText = String.format(Locale.ENGLISH,"%.3f",pActivationConfig.getSpeed());
					break;
				}
			}
			break;
			case 1:
			{
				switch (nInfoItem - 9)
				{
				case 0:
					sText = String.format(Locale.ENGLISH,"%s",stakeoutResult.getName());
					break;
				case 1:
					sText = String.format(Locale.ENGLISH,"%.3f",stakeoutResult.getDistance());
					break;
				case 2:
					sText = String.format(Locale.ENGLISH,"%.3f",stakeoutResult.getDx());
					break;
				case 3:
					sText = String.format(Locale.ENGLISH,"%.3f",stakeoutResult.getDy());
					break;
				case 4:		//方位角
					// Azimuth is formatted by GeoUtils.formatDegree with 6 places. The same call
					// is used for every type that shows an azimuth.
					sText = GeoUtils.formatDegree(stakeoutResult.getAzimuth(),6,false);
					break;
				case 5:
					sText = String.format(Locale.ENGLISH,"%.3f",stakeoutResult.getDh());
					break;
				case 6:
					sText = String.format(Locale.ENGLISH,"P:%.3f H:%.3f V:%.3f",pActivationConfig.getPDOP(),pActivationConfig.getHDOP(),pActivationConfig.getVDOP());
					break;
				}
			}
			break;
			case 2:
			{
				switch (nInfoItem - 9)
				{
				case 0:
					sText = String.format(Locale.ENGLISH,"%s",stakeoutResult.getName());
					break;
				case 1:		//偏离
					sText = String.format(Locale.ENGLISH,"%.3f",stakeoutResult.getDistance());
					break;
				case 2:		//里程
				{
					// The selected item's start mileage is added only when it is positive.
					// Example: result 125.4 and start 1000.0 give "1125.400". If the line cannot be read, the
					// raw mileage is shown.
					double mileage = stakeoutResult.getMileage();
					CurvePoint2 curvePoint = new CurvePoint2();
					if(PointStakeLayer.getInstance().getPoint(PointStakeLayer.getInstance().getSelectedIndex(),curvePoint))
					{
						if(curvePoint.getStartMileage() > 0)
						{
							mileage += curvePoint.getStartMileage();
						}

					}
					sText = String.format(Locale.ENGLISH,"%.3f",mileage);
				}
				break;
				case 3:
					sText = String.format(Locale.ENGLISH,"%.3f",stakeoutResult.getDx());
					break;
				case 4:
					sText = String.format(Locale.ENGLISH,"%.3f",stakeoutResult.getDy());
					break;
				case 5:		//方位角
					sText = GeoUtils.formatDegree(stakeoutResult.getAzimuth(),6,false);
					break;
				case 6:
					sText = String.format(Locale.ENGLISH,"P:%.3f H:%.3f V:%.3f",pActivationConfig.getPDOP(),pActivationConfig.getHDOP(),pActivationConfig.getVDOP());
					break;
				case 7:		//起点距离
				{
					CurvePoint2 curvePoint = new CurvePoint2();
					if(PointStakeLayer.getInstance().getPoint(PointStakeLayer.getInstance().getSelectedIndex(),curvePoint))
					{
						// This is a plane distance on X/Y only; height is ignored. Example: dx 3
						// and dy 4 give "5.00". If the line cannot be read, the text stays empty and only the
						// label shows.
						double distance = Math.sqrt(Math.pow(pActivationConfig.getProjectedX() - curvePoint.getStartNorth(),2) + Math.pow(pActivationConfig.getProjectedY() - curvePoint.getStartEast(),2));
						sText = String.format(Locale.ENGLISH,"%.2f",distance);
					}
				}
				break;
				case 8:		//终点距离
				{
					CurvePoint2 curvePoint = new CurvePoint2();
					if(PointStakeLayer.getInstance().getPoint(PointStakeLayer.getInstance().getSelectedIndex(),curvePoint))
					{
						// Same plane distance on X/Y, measured to the line's end point instead of
						// its start.
						double distance = Math.sqrt(Math.pow(pActivationConfig.getProjectedX() - curvePoint.getEndNorth(),2) + Math.pow(pActivationConfig.getProjectedY() - curvePoint.getEndEast(),2));
						sText = String.format(Locale.ENGLISH,"%.2f",distance);
					}
				}
				break;
				}
			}
			break;
			case 3:
			{
				switch (nInfoItem - 9) 
				{
				case 0:
					// Type 3 takes the target name from RoadStakeLayer rather than from the
					// result. It still needs a non-null result to reach this branch.
					sText = String.format("%s",RoadStakeLayer.getInstance().getPointName());
					break;
				case 1:		//偏离
					sText = String.format(Locale.ENGLISH,"%.3f",stakeoutResult.getOffset());
					break;
				case 2:		//里程
					sText = String.format(Locale.ENGLISH,"%.3f",stakeoutResult.getMileage());
					break;
				case 3:
					sText = String.format(Locale.ENGLISH,"%.3f",stakeoutResult.getDx());
					break;
				case 4:
					sText = String.format(Locale.ENGLISH,"%.3f",stakeoutResult.getDy());
					break;
				case 5:		//方位角
					sText = GeoUtils.formatDegree(stakeoutResult.getAzimuth(),6,false);
					break;
				case 6:
					sText = String.format(Locale.ENGLISH,"%.3f",stakeoutResult.getDistance());
					break;
				case 7:
					sText = String.format("P:%.3f H:%.3f V:%.3f",pActivationConfig.getPDOP(),pActivationConfig.getHDOP(),pActivationConfig.getVDOP());
					break;
				}
			}
			break;
			case 4:
			{
				switch (nInfoItem - 9) 
				{
				case 2:		//里程
					sText = String.format(Locale.ENGLISH,"%.3f",stakeoutResult.getMileage());
					break;
				case 3:
					sText = String.format(Locale.ENGLISH,"%.3f",stakeoutResult.getDx());
					break;
				case 4:
					sText = String.format(Locale.ENGLISH,"%.3f",stakeoutResult.getDy());
					break;
				case 5:		//方位角
					sText = GeoUtils.formatDegree(stakeoutResult.getAzimuth(),6,false);
					break;
				case 6:		//角度
					sText = String.format(Locale.ENGLISH,"%.3f",stakeoutResult.getAngle());
					break;
				case 7:
					sText = String.format(Locale.ENGLISH,"%.3f",stakeoutResult.getDistance());
					break;
				case 8:		//设计高
					sText = String.format(Locale.ENGLISH,"%.3f",stakeoutResult.getDesignHeight());
					break;
				case 9:
					sText = String.format(Locale.ENGLISH,"%.3f",stakeoutResult.getDh());
					break;
				case 10:
					sText = String.format(Locale.ENGLISH,"%.3f",stakeoutResult.getShortMileage());
					break;
				case 11:
					sText = String.format(Locale.ENGLISH,"P:%.3f H:%.3f V:%.3f",pActivationConfig.getPDOP(),pActivationConfig.getHDOP(),pActivationConfig.getVDOP());
					break;
				}
			}
			break;
			case 5:
			{
				switch (nInfoItem - 9) 
				{
				case 0:
					sText = String.format("%s",stakeoutResult.getName());
					break;
				case 1:		//偏离
					sText = String.format(Locale.ENGLISH,"%.3f",stakeoutResult.getOffset());
					break;
				case 2:		//里程
					sText = String.format(Locale.ENGLISH,"%.3f",stakeoutResult.getMileage());
					break;
				}
			}
			break;
			case 6:
			{
				switch (nInfoItem - 9)
				{
				case 0:
					sText = String.format("%s",stakeoutResult.getName());
					break;
				case 1:		//偏离
					sText = String.format(Locale.ENGLISH,"%.3f",stakeoutResult.getOffset());
					break;
				case 2:		//里程
					sText = String.format(Locale.ENGLISH,"%.3f",stakeoutResult.getMileage());
					break;
				case 3:
					sText = String.format(Locale.ENGLISH,"%.3f",stakeoutResult.getDx());
					break;
				case 4:
					sText = String.format(Locale.ENGLISH,"%.3f",stakeoutResult.getDy());
					break;
				case 5:		//方位角
					sText = GeoUtils.formatDegree(stakeoutResult.getAzimuth(),6,false);
					break;
				}
			}
			break;
			}
		}
		else
		{
			sText = "?";
		}
		// The label is added in every branch, including the question-mark cases, so callers always
		// get label plus text.
		return getInfoLabel(nCoordType,nInfoItem) + sText;
	}

	/**
	 * Treats the given milliseconds as today's date and warns how close the registration is to
	 * expiry. Nothing is shown when RegistrationManager already reports the date valid, or when
	 * the year of the given time is before 2010.
	 */
	public void checkRegisterExpiry(long time){
       	if(RegistrationManager.getInstance(null).isDateValid()) 
       		return;

       	Calendar calendar = Calendar.getInstance();
       	calendar.setTime(new Date(time));
       	int year = calendar.get(Calendar.YEAR); 
       	if(year < 2010) 
       		return;

       	int month = calendar.get(Calendar.MONTH) + 1; 
       	int day = calendar.get(Calendar.DAY_OF_MONTH); 
       	// compareDate's result is raised by one before the checks below. Example: a result of 4
       	// becomes 5. An authorized install then shows the days-remaining message with 5, and an
       	// unauthorized one shows the trial message with 5.
       	int dateCompare = RegistrationManager.getInstance(null).compareDate(year, month, day) + 1;
       	
		// A raw compareDate result of -3 becomes -2 here and ends the check without a dialog.
		if(dateCompare==-2)
			return;

		String stringShow = null;
		// For an authorized install: 0 or less reports expiry, 1 gives the last-day message, 2 to
		// 10 give the day count, and above 10 shows nothing. An unauthorized install uses the same
		// steps with the trial messages and a window of 30 days.
		if (RegistrationManager.getInstance(null).isAuthorized()) 
		{
			if (dateCompare <= 0) 
			{
				stringShow = activity.getResources().getString(R.string.RegisterDialogOverTime);
			}
			else if(dateCompare > 1)
			{
			if(dateCompare <= 10)
			{
				stringShow = String.format(activity.getResources().getString(R.string.RegisterDialogPromptDayRe),dateCompare);
			}
			}
			else
			{
			stringShow = activity.getResources().getString(R.string.RegisterDialogPromptDay1);
			}
		}
		else
		{ 
			if (dateCompare <= 0) 
			{
				stringShow = activity.getResources().getString(R.string.RegisterDialogNoRegister);
			}
			else if(dateCompare > 1)
			{
				if(dateCompare <= 30)
				{
					stringShow = String.format(activity.getResources().getString(R.string.RegisterDialogTestPromptDay),dateCompare);
				}
			}
			else
			{
				stringShow = activity.getResources().getString(R.string.RegisterDialogTestPromptDay1);
			}
		}
		if(stringShow != null)
		{	
			showRegisterTip(stringShow);
		}
	}
	
	/**
	 * Stops the upload location service when a context is given. The singleton is always dropped,
	 * and the stored label overlays and bound activity go with it.
	 */
	public void release(Context context){
		if(context != null)
			context.stopService(new Intent(context, SouthUploaLocationService.class));
		
		instance = null;
	}
	
	/**
	 * Runs at most once per pending check. The first location whose longitude is away from zero
	 * clears the pending flag before any test, so later fixes skip this method until the flag is
	 * set again.
	 */
	public void checkLocationLimit(Location nLocation){
		ProjectState mProjectState = ProjectState.getInstance();
		if(Math.abs(nLocation.getLongitude()) > 1e-8 && mProjectState.isCheckPending() == true)
        {
     	   mProjectState.setCheckPending(false);
            // Invalid parameters or a wrong password end the check with a message, and the central
            // meridian test below is then skipped as well.
            if (mProjectState.isParameterValid() == false)
            {
        		String sStr = activity.getString(R.string.EncryptCoordSystemParameterFaile);
        		activity.showMessageDialog(sStr);
            	return;
            }
            if(mProjectState.isEncrypted())
            {
         	   if (mProjectState.isPasswordValid() == false)
                {
            		String sStr = activity.getString(R.string.EncryptCoordSystemParameterPasswordError);
            		activity.showMessageDialog(sStr);
                	return;
                }
         	   String sDate = mProjectState.getEncryptParameter().getLimitDate();
         	   // The limit date is split on dashes and rebuilt with zero-padded month and day, so
         	   // the plain string comparison below follows calendar order. If parsing fails, the
         	   // string stays empty; it sorts before any date, so the parameters count as expired.
         	   String[]s = sDate.split("-");
         	   String sMapLimitDate = "";
         	   try
         	   {
         		   sMapLimitDate = String.format("%d-%02d-%02d",Integer.valueOf(s[0]),Integer.valueOf(s[1]),Integer.valueOf(s[2]));
	 			}
	 			catch (Exception e)
	 			{
	 			}
         	   Calendar calendar = Calendar.getInstance();
         	   calendar.setTime(new Date(nLocation.getTime()));
         	   // Today's date comes from the location's own timestamp and is built in the same
         	   // padded year-month-day form as the limit.
         	   String sNow = String.format("%d-%02d-%02d",calendar.get(Calendar.YEAR),(calendar.get(Calendar.MONTH) + 1),calendar.get(Calendar.DATE));
         	   String sLimit = String.format("%s: %s",activity.getString(R.string.EncryptCoordSystemParameterLimitDate),sMapLimitDate);
         	   // On expiry, the dialog puts the over-limit text before the limit, the protected
         	   // parameters are cleared and the coordinate transform is rebuilt, and the meridian
         	   // test is skipped. Otherwise the limit date is still shown as a notice.
         	   if(sMapLimitDate.compareTo(sNow) < 0)
         	   {
         		    sLimit = String.format("%s %s", activity.getString(R.string.EncryptCoordSystemParameterOverLimitDate), sLimit);
			   			activity.showMessageDialog(sLimit);
	
		            	mProjectState.clearParameters();
		            	ProjectManager.getInstance().refreshCoordTransform();
						
						return;
         	   }
         	   else
         	   {
         		  activity.showMessageDialog(sLimit);
         	   }
            }
           //长度投影带的提示
           double longitude = mProjectState.getCentralMeridian();
           // Warns when the fix lies more than 3 degrees either side of the projection's central
           // meridian. Meridian values outside -180 to 180 skip the test. Example: meridian 117
           // and longitude 120.5 differ by 3.5, so the dialog appears; 119.9 would not trigger it.
           // This test runs whether or not the parameters are encrypted.
           if(longitude >= -180 && longitude <= 180 && (longitude - 3 > nLocation.getLongitude() || longitude + 3 < nLocation.getLongitude()))              	           	
           {
        	   String sMapLimitTipFormat =  activity.getResources().getString(R.string.titleProgramCoordSystemProj);
			   String sMapLimitTip = String.format(Locale.ENGLISH, sMapLimitTipFormat,GeoUtils.formatDegree(longitude,5,false));
			   activity.showMessageDialog(sMapLimitTip);
           }
        }
	}
	
	/**
	 * Scans the project directory for the media scanner before asking. On confirmation it saves
	 * the viewport, snapshots the map, closes the serial link and the project, then ends the
	 * process.
	 */
	public void showExitDialog(final SouthMapView mapView){
		//退出系统
		scanExternalProjectDir();
		AlertDialog.Builder dialog=new AlertDialog.Builder(activity);
		dialog.setTitle(activity.getResources().getString(R.string.ProgramItemDialogTip));
		dialog.setMessage(activity.getResources().getString(R.string.titleExit));
		dialog.setPositiveButton(activity.getResources().getString(R.string.ProgramItemDialogTipSure),new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialogInterface, int which){
				final BasicConfig config = BasicConfig.getInstance(null);            
				// Offsets are passed in Y, X order together with the X scale. openCurrentProject
				// later restores offset Y, offset X and scale from BasicConfig.
				config.saveMapView(MapViewport.getInstance().getOffsetY(), MapViewport.getInstance().getOffsetX(), MapViewport.getInstance().getScaleX());

				mapView.saveSnapshot();
				
				SerialManager.getInstance().close(activity);
				
				ProjectManager.getInstance().closeProject();
				
				// Ends the whole process, not only this activity, so nothing in the app runs after
				// confirmation.
				System.exit(0);
			}
		});
		dialog.setNegativeButton(activity.getResources().getString(R.string.ProgramItemDialogTipCancel), null);
		dialog.show();

	}
	
	/**
	 * Rebuilds the map's overlays and tile source from BasicConfig and LayerManager. The activity
	 * parameter shadows the field: BasicConfig, the mapsforge and offline providers use the
	 * parameter, while the draw overlay, north arrow and online providers use the field.
	 */
	public void updateMapSource(SouthMapView mapView, Activity activity)
	{		
		// The old label overlays are detached and forgotten before the overlay list is cleared, so
		// updateOverlayVisibility only ever sees overlays created by this call.
		if(imageLabelOverlay != null) imageLabelOverlay.onDetach(mapView);
		if(vectorLabelOverlay != null) vectorLabelOverlay.onDetach(mapView);
		imageLabelOverlay = null;
		vectorLabelOverlay = null;
		mapView.getOverlayManager().clear();
			
		String mapFileName = ProjectManager.getInstance().getMapPath() + "/" + BasicConfig.getInstance(activity).getMapFile();
		File mapFile=new File(mapFileName );
		String mapFileNameLower = BasicConfig.getInstance(activity).getMapFile().toLowerCase();
		
		 if(this.activity != null)
		 {
	        // The draw overlay and north arrow go into the list first, so GeoJSON shapes and label
	        // tiles added later are drawn above them.
	        mapView.getOverlays().add(MapDrawOverlay.getInstance());
	        mapView.getOverlays().add(NorthArrowOverlay.getInstance(this.activity));
			NorthArrowOverlay.getInstance(this.activity).loadBitmap(this.activity.getResources(), R.drawable.map_direction);
		 }

        
		loadGeoJsonOverlays(mapView,null);
	
		// The online default map is used only when the file is missing and its name has no dot. A
		// missing file whose name has an extension still goes through the file branches below.
		if(!mapFile.exists() && !(mapFileNameLower.contains(".")))
		{
			mapView.setTileSource(TileSourceFactory.MAPNIK);
	    }
		else if(BasicConfig.getInstance(activity).isShowMapFile())
		{
			if(mapFileNameLower.length() > 0)
			{
				// A name ending in _<zoom>_<zoom> sets the zoom levels
				String sNameBase = mapFileNameLower.lastIndexOf(".") >= 0 ? mapFileNameLower.substring(0,mapFileNameLower.lastIndexOf(".")) : mapFileNameLower;
				// Example: city_15_18.map has the base city_15_18 and splits into city, 15 and 18,
				// so both the maximum zoom and the zoom become 18. city_18_15 ends the same way,
				// so the larger number wins. Numbers with a leading zero do not match the pattern.
				if(sNameBase.matches(".*?_+[1-9]\\d*_+[1-9]\\d*"))
				{
					String[]nameParts = sNameBase.split("_+");
					int nMaxZoom0 = Integer.valueOf(nameParts[nameParts.length - 2]);
					int nMaxZoom1 = Integer.valueOf(nameParts[nameParts.length - 1]);

					mapView.setMaxZoomLevel((double)nMaxZoom1);
					if(nMaxZoom0 > nMaxZoom1)
					{
						mapView.setMaxZoomLevel((double)nMaxZoom0);
						mapView.getController().setZoom(nMaxZoom0);
					}
					else
					{
						mapView.getController().setZoom((double)nMaxZoom1);
					}
					
				}
			}
			// Vector .map files are drawn with the render theme from the app's assets.
			// AndroidGraphicFactory is created before the mapsforge tile source is built. A
			// failure prints the trace and returns without the final invalidate.
			if(mapFileNameLower.endsWith(".map"))
			{
				File[] mapFiles = new File[1] ;
				mapFiles[0] = mapFile;
		       	AssetsRenderTheme renderTheme;
		       	try
		       	{
		       		renderTheme = new AssetsRenderTheme(activity, "renderthemes/", "rendertheme-v4.xml");
		       		AndroidGraphicFactory.createInstance(activity.getApplication());
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return;
				}
				mapView.setTileProvider(new MapsForgeTileProvider(new SimpleRegisterReceiver(activity), MapsForgeTileSource.createFromFiles(mapFiles, renderTheme, "rendertheme-v4"), null));
				return;
			}
			else if(mapFileNameLower.endsWith(".gpkg"))
			{
				File[] mapFiles = new File[1] ;
				mapFiles[0] = mapFile;
			}
			else if(mapFileNameLower.length() == 0)
			{
				// With no file name, which gets here only when the map directory path itself
				// exists, the tile layer is switched off and only the overlays remain.
				mapView.getOverlayManager().getTilesOverlay().setEnabled(false);
				return;
			}
			else
			{
				try{
					// Any other extension is opened as an offline tile archive. The tile source is
					// the first name listed by the first archive, or the library default when the
					// archive lists none or no archive opened. Exceptions print a trace and fall
					// through to the final invalidate.
					OfflineTileProvider offlineTileProvider=new OfflineTileProvider(new SimpleRegisterReceiver(activity),new File[]{mapFile});
					mapView.setTileProvider(offlineTileProvider);
					final IArchiveFile[] archives=offlineTileProvider.getArchives();
					ITileSource tileSource = null;
					if(archives.length>0) {
						Set<String> tileSources=archives[0].getTileSources();
						if(!tileSources.isEmpty())
						{
							tileSource=FileBasedTileSource.getSource(tileSources.iterator().next());
						}
						else
						{
							tileSource = TileSourceFactory.DEFAULT_TILE_SOURCE;
						}
					}
					else
					{
						tileSource = TileSourceFactory.DEFAULT_TILE_SOURCE;
					}
					mapView.setTileSource(tileSource);
					return;
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
	   }
	   else if(!BasicConfig.getInstance(activity).isShowMapFile())
	   {
		   // When isBaseLayerHidden is true, tiles may be downloaded, the tile overlay is enabled
		   // and a fresh basic tile provider is installed. When it is false, downloads and the
		   // tile overlay stay off.
		   boolean showLocal = LayerManager.getInstance().isBaseLayerHidden();
		   mapView.setUseDataConnection(showLocal);
		   mapView.getMapOverlay().setEnabled(showLocal);
		   
		   DrawSettings baseLayer = LayerManager.getInstance().getBaseLayer();
		   // The TianDiTu presets carry the localized names from initLocalizedStrings, as in
		   // updateOverlayVisibility.
		   boolean expand = LayerManager.getInstance().getPresetCount()>5;
		   if(showLocal)
			   mapView.setTileProvider(new MapTileProviderBasic(this.activity));
		   // The base layer's default name picks the source. A name matching none of the branches
		   // leaves the current source in place.
		   if(baseLayer.defaultName.equals("OSMMap"))
		   {
			   mapView.setTileSource(TileSourceFactory.MAPNIK);
		   } 
			else if(baseLayer.defaultName.equals(expand?LayerManager.getInstance().getPresetName(1):"天地图影像"))
			{
				// Each TianDiTu base gets its label tiles as a separate overlay, kept in a field
				// for updateOverlayVisibility. No label overlay is made while tiles are switched
				// off.
				mapView.setTileSource(tianDiTuImageSource);
				if(showLocal)
				{
					imageLabelOverlay = new TilesOverlay(new MapTileProviderBasic(getContext(),tianDiTuImageLabelSource), getContext());
					mapView.getOverlayManager().add(imageLabelOverlay);
				}
			}
			else if(baseLayer.defaultName.equals(expand?LayerManager.getInstance().getPresetName(2):"天地图矢量"))
			{
				mapView.setTileSource(tianDiTuVectorSource);
				if(showLocal)
				{
					vectorLabelOverlay = new TilesOverlay(new MapTileProviderBasic(getContext(),tianDiTuVectorLabelSource), getContext());
					mapView.getOverlayManager().add(vectorLabelOverlay);
				}
			}
			else if(baseLayer.defaultName .equals("GoogleImageMap"))
			{
				mapView.setTileSource(googleImageSource);
			}
			else if(baseLayer.defaultName .equals("GoogleVectorMap"))
			{
				mapView.setTileSource(googleVectorSource);
			}
		   mapView.invalidate();
	   }
	   mapView.invalidate();
	}
	
	/**
	 * Adds every .json file in the project data directory as a FeatureCollection. LineStrings
	 * become polylines 2 pixels wide and Polygons become filled polygons; other geometry types are
	 * skipped.
	 */
	public void loadGeoJsonOverlays(final SouthMapView mapView, SouthMapViewListener listener){
		File[] files = FileUtil.listFilesWithSuffix(ProjectManager.getInstance().getDataPath(), "json");
        if(files != null && files.length > 0){
        	for(int i=0;i<files.length;i++){
            	try {
					// A file whose top-level object is not a FeatureCollection fails the cast.
					// Such files, missing files and invalid JSON print a trace, and the loop moves
					// on to the next file.
					FeatureCollection collection = (FeatureCollection) GeoJSON.parse(CommonUtils.readStream(new FileInputStream(files[i])));
					List<Feature> features = collection.getFeatures();
					for(Feature feature : features){
						// Geometry type names are compared without regard to case. A LineString
						// with no positions adds nothing.
						if(feature.getGeometry().getType().equalsIgnoreCase("LineString")){
							List<GeoPoint> points = new ArrayList<GeoPoint>();
							for(Position position : ((LineString)feature.getGeometry()).getPositions()){
								points.add(new GeoPoint(position.getLatitude(), position.getLongitude(), position.getAltitude()));
							}
							if(points.size() > 0){
								Polyline line = new Polyline();
								line.setWidth(2f);
								line.setColor(0xFF1B7BCD);
								line.setPoints(points);
								mapView.getOverlays().add(line);
							}
						}else if(feature.getGeometry().getType().equalsIgnoreCase("Polygon")){
							List<GeoPoint> points = new ArrayList<GeoPoint>();
							// All rings' positions are joined into one point list, so inner rings
							// are not kept as separate holes.
							for(Ring ring : ((Polygon)feature.getGeometry()).getRings()){
								for(Position position : ring.getPositions()){
									points.add(new GeoPoint(position.getLatitude(), position.getLongitude(), position.getAltitude()));
								}
							}
							if(points.size() > 0){
								org.osmdroid.views.overlay.Polygon polygon = new org.osmdroid.views.overlay.Polygon();
								polygon.setStrokeWidth(1f);
								polygon.setFillColor(0x8032B5EB);
								polygon.setPoints(points);
								mapView.getOverlays().add(polygon);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (ClassCastException e) {
					e.printStackTrace();
				}
            }
        	// Zooming to the project bounds and the listener callback happen only when at least
        	// one .json file was listed, even if none of them parsed.
        	if(mapView != null){
        		mapView.zoomToProjectBounds();
        	}
        	if(listener != null){
        		listener.endMapInteraction();
            }
        }
	}
	
	/**
	 * Prepares the map. It asks for storage permission, clears the overlays, applies the
	 * base-layer flag and calls updateMapSource, then sets the zoom range and start position.
	 */
	public void initMapView(final SouthMapView mapView, SouthMapViewListener listener, Activity activity){
		// The permission request is asynchronous, so setup continues before the user answers.
		checkStoragePermission();
		
		mapView.getOverlays().clear();
		mapView.setUseDataConnection(LayerManager.getInstance().isBaseLayerHidden());
		mapView.getMapOverlay().setEnabled(LayerManager.getInstance().isBaseLayerHidden());
		
        mapView.setMultiTouchControls(true);
        
        updateMapSource(mapView, activity);
        
        mapView.setDrawingCacheEnabled(true);
        // These calls run after updateMapSource, so they replace any maximum zoom and zoom it took
        // from a map file name.
        mapView.setMaxZoomLevel(29d);
        mapView.setMinZoomLevel(9d);
        
        mapView.getController().setZoom(12);
        
        mapView.setBuiltInZoomControls(false);
        
        // The last saved position is reused only when both latitude and longitude are non-zero;
        // otherwise a fixed start point is used.
        if(BasicConfig.getInstance(null).getLastB() != 0.0 && BasicConfig.getInstance(null).getLastL() != 0.0){
        	mapView.getController().setCenter(new GeoPoint(BasicConfig.getInstance(null).getLastB(), BasicConfig.getInstance(null).getLastL()));
        }else{
        	mapView.getController().setCenter(new GeoPoint(21.126450, 112.365575));
        }
	}
	
	/**
	 * Centers the osmdroid view on a latitude and longitude, and moves MapViewport to the same
	 * place in grid coordinates. The point goes through the project's coordinate transform with
	 * height 0, which writes into one-element arrays. A null point changes nothing.
	 */
	public void centerMap(SouthMapView mapView, IGeoPoint point, double zoom){
		if(point != null){
			double[] xs = new double[1];
			double[] ys = new double[1];
			double[] hs = new double[1];
			mapView.getController().setCenter(new GeoPoint(point.getLatitude(), point.getLongitude()));
			mapView.getController().setZoom(zoom);
			ProjectManager.getInstance().getCoordTransform().geodeticToGrid(point.getLatitude(), point.getLongitude(), 0.0, xs, ys, hs);
			MapViewport.getInstance().setCenter(xs[0], ys[0], true);
		}
	}
	
	/**
	 * Hands each direct child to MediaScannerNotifier without descending into subdirectories. A
	 * path that is not a directory, or cannot be listed, gives null and nothing is scanned.
	 */
	public void scanChildFiles(File directory){
    	File[] files = directory.listFiles();
    	if(files != null && files.length > 0){
    		for(int i=0;i<files.length;i++){
    			MediaScannerNotifier.scanFile(files[i]);
    		}
    	}
    }

    /**
     * Above zoom 21, the label overlay of the active TianDiTu base is switched off; at 21 or below
     * it is switched back on. Nothing happens when that overlay was never created, which
     * updateMapSource does only with tiles enabled. The redraw flag is cleared on every call.
     */
    public void updateOverlayVisibility(ZoomEvent event){
		DrawSettings baseLayer = LayerManager.getInstance().getBaseLayer();
	   	LayerManager.needsRedraw = false;
	   	// With more than five preset layers the active base is compared with preset names 1 and 2, the
	   	// localized TianDiTu entries from initLocalizedStrings. Otherwise the literal layer names
	   	// are used.
	   	boolean expand = LayerManager.getInstance().getPresetCount()>5;
	   	if(event.getZoomLevel() > 21){
			 if(baseLayer.defaultName.equals(expand?LayerManager.getInstance().getPresetName(1):"天地图影像")){
				 if(imageLabelOverlay == null) return;
				 imageLabelOverlay.setEnabled(false);
			 } else if(baseLayer.defaultName.equals(expand?LayerManager.getInstance().getPresetName(2):"天地图矢量")){
				 if(vectorLabelOverlay == null) return;
				 vectorLabelOverlay.setEnabled(false);
			 }
		 } else{
			 if(baseLayer.defaultName.equals(expand?LayerManager.getInstance().getPresetName(1):"天地图影像")){
				 if(imageLabelOverlay == null) return;
				 imageLabelOverlay.setEnabled(true);
			 } else if(baseLayer.defaultName.equals(expand?LayerManager.getInstance().getPresetName(2):"天地图矢量")){
				 if(vectorLabelOverlay == null) return;
				 vectorLabelOverlay.setEnabled(true);
			 }
		 }
	}
    
    /**
     * Image tiles from six mirror hosts, zoom 1 to 22, with 256-pixel tiles. getBaseUrl returns
     * one of the listed mirrors, and the query appends column, row and level as X, Y and L.
     */
    protected OnlineTileSourceBase tianDiTuImageSource = new OnlineTileSourceBase("TianDiTuImg", 1, 22, 256, "",new String[] { "http://t1.tianditu.com/DataServer?T=img_w",
			"http://t2.tianditu.com/DataServer?T=img_w", "http://t3.tianditu.com/DataServer?T=img_w",
			"http://t4.tianditu.com/DataServer?T=img_w", "http://t5.tianditu.com/DataServer?T=img_w",
			"http://t6.tianditu.com/DataServer?T=img_w" }) {
		@Override
		public String getTileURLString(long pMapTileIndex) {
			
			final int x = MapTileIndex.getX(pMapTileIndex);
			final int y = MapTileIndex.getY(pMapTileIndex);
			final int z = MapTileIndex.getZoom(pMapTileIndex);
			// Every tile request is printed to standard output.
			System.out.println("&X=" + x + "&Y=" + y + "&L=" + z);
			return getBaseUrl() + "&X=" + x + "&Y=" + y + "&L=" + z + "&tk=YOUR_TIANDITU_KEY";
		}
	};
	
	/**
	 * Same URL scheme as the image source, for the label layer laid over image tiles in
	 * updateMapSource.
	 */
	protected OnlineTileSourceBase tianDiTuImageLabelSource = new OnlineTileSourceBase(
			"TianDiTuCia", 1, 22, 256, "",new String[] { "http://t1.tianditu.com/DataServer?T=cia_w",
					"http://t2.tianditu.com/DataServer?T=cia_w", "http://t3.tianditu.com/DataServer?T=cia_w",
					"http://t4.tianditu.com/DataServer?T=cia_w", "http://t5.tianditu.com/DataServer?T=cia_w",
					"http://t6.tianditu.com/DataServer?T=cia_w" }) {

		@Override
		public String getTileURLString(long pMapTileIndex) {
			
			final int x = MapTileIndex.getX(pMapTileIndex);
			final int y = MapTileIndex.getY(pMapTileIndex);
			final int z = MapTileIndex.getZoom(pMapTileIndex);
			System.out.println("&X=" + x + "&Y=" + y + "&L=" + z);
			return getBaseUrl() + "&X=" + x + "&Y=" + y + "&L=" + z + "&tk=YOUR_TIANDITU_KEY";
		}
	};
	
	/**
	 * Vector base tiles with the same URL scheme and zoom range; its labels come from the next
	 * source.
	 */
	protected OnlineTileSourceBase tianDiTuVectorSource = new OnlineTileSourceBase("TianDiTuVec", 1, 22,256, "", new String[] { "http://t1.tianditu.com/DataServer?T=vec_w",
			"http://t2.tianditu.com/DataServer?T=vec_w", "http://t3.tianditu.com/DataServer?T=vec_w",
			"http://t4.tianditu.com/DataServer?T=vec_w", "http://t5.tianditu.com/DataServer?T=vec_w",
			"http://t6.tianditu.com/DataServer?T=vec_w" }) {
		@Override
		public String getTileURLString(long pMapTileIndex) {

			final int x = MapTileIndex.getX(pMapTileIndex);
			final int y = MapTileIndex.getY(pMapTileIndex);
			final int z = MapTileIndex.getZoom(pMapTileIndex);
			System.out.println("&X=" + x + "&Y=" + y + "&L=" + z);
			return getBaseUrl() + "&X=" + x + "&Y=" + y + "&L=" + z + "&tk=YOUR_TIANDITU_KEY";
		}

	};
	
	/**
	 * Label tiles for the vector base, used only inside a separate TilesOverlay.
	 */
	protected OnlineTileSourceBase tianDiTuVectorLabelSource = new OnlineTileSourceBase("TianDiTuCva", 1, 22, 256, "",new String[] { "http://t1.tianditu.com/DataServer?T=cva_w",
			"http://t2.tianditu.com/DataServer?T=cva_w", "http://t3.tianditu.com/DataServer?T=cva_w",
			"http://t4.tianditu.com/DataServer?T=cva_w", "http://t5.tianditu.com/DataServer?T=cva_w",
			"http://t6.tianditu.com/DataServer?T=cva_w" }) {
		@Override
		public String getTileURLString(long pMapTileIndex) {

			final int x = MapTileIndex.getX(pMapTileIndex);
			final int y = MapTileIndex.getY(pMapTileIndex);
			final int z = MapTileIndex.getZoom(pMapTileIndex);
			System.out.println("&X=" + x + "&Y=" + y + "&L=" + z);
			return getBaseUrl() + "&X=" + x + "&Y=" + y + "&L=" + z + "&tk=YOUR_TIANDITU_KEY";
		}
	};
	
	/**
	 * XY tile source over four mirror hosts, zoom 0 to 22, whose URL ends with x, y and z
	 * parameters.
	 */
	protected XYTileSource googleImageSource = new XYTileSource("GoogleImageMap", 0, 22, 256, "",new String[] { 
			"http://mt0.google.cn/vt/lyrs=y@126&hl=en-US&gl=cn&src=app&s=G",
			"http://mt1.google.cn/vt/lyrs=y@126&hl=en-US&gl=cn&src=app&s=G",
			"http://mt2.google.cn/vt/lyrs=y@126&hl=en-US&gl=cn&src=app&s=G",
			"http://mt3.google.cn/vt/lyrs=y@126&hl=en-US&gl=cn&src=app&s=G",
			}) 
	{
		@Override
	    public String getTileURLString(long pMapTileIndex) {
	    	final int x = MapTileIndex.getX(pMapTileIndex);
			final int y = MapTileIndex.getY(pMapTileIndex);
			final int z = MapTileIndex.getZoom(pMapTileIndex);
			return getBaseUrl() + "&x=" + x + "&y=" + y + "&z=" + z;
		}
	};
	
	/**
	 * Vector counterpart of the previous source, over three mirror hosts with the same x, y and z
	 * query.
	 */
	protected XYTileSource googleVectorSource = new XYTileSource("GoogleVectorMap", 0, 22, 256, "",new String[] { 
			"http://mt1.google.cn/vt/lyrs=m@209712068&hl=en-US&gl=US&src=app&s=G",
			"http://mt2.google.cn/vt/lyrs=m@209712068&hl=en-US&gl=US&src=app&s=G",
			"http://mt3.google.cn/vt/lyrs=m@209712068&hl=en-US&gl=US&src=app&s=G",
			
			}) 
		{
			@Override
		    public String getTileURLString(long pMapTileIndex) {
		    	final int x = MapTileIndex.getX(pMapTileIndex);
				final int y = MapTileIndex.getY(pMapTileIndex);
				final int z = MapTileIndex.getZoom(pMapTileIndex);
				return getBaseUrl() + "&x=" + x + "&y=" + y + "&z=" + z;
			}
		};
	
	/**
	 * Opens the last project. When none is recorded, it opens the first subdirectory of the
	 * project data path that holds a loadable <name>/<name>.gp file, and listFiles order decides
	 * which one comes first. Example: folder Site1 qualifies when Site1/Site1.gp loads. The saved
	 * viewport is restored before opening, and true comes back only when a name was found and
	 * openProject returned 0.
	 */
	public boolean openCurrentProject(){
		final BasicConfig basicConfig = BasicConfig.getInstance(activity);
		String sLastProject = basicConfig.getLastProjectName();
        if(sLastProject.isEmpty())
        {
     	   File hProjectPath = new File(ProjectManager.getInstance().getProjectDataPath());
     	   ProjectConfig hProjectConfig = new ProjectConfig();
     	   File[] files = hProjectPath.listFiles();
     	   if(files != null)
        		{
     		   for (int i =0; i < files.length; i++)
     		   {
     			   if(files[i].isDirectory())
     			   {
     				   String hstrGpFile = files[i].getPath() + "/" + files[i].getName() + ".gp";
     				   if(hProjectConfig.loadFromFile(hstrGpFile))
     				   {
     					   sLastProject = files[i].getName();
     					   break;
     				   }
     			   }
     		   }
      		}
        }
        MapViewport.getInstance().setOffsetY(BasicConfig.getInstance(null).getMapLastStartCoordN());
	   	MapViewport.getInstance().setOffsetX(BasicConfig.getInstance(null).getMapLastStartCoordE());
	   	MapViewport.getInstance().setScale(BasicConfig.getInstance(null).getMapLastScale());
	   	return (!sLastProject.isEmpty() && ProjectManager.getInstance().openProject(sLastProject) == 0);
	}
	
	/**
	 * Passes the full version, last latitude and longitude, project description and machine id to
	 * RegistrationManager.connectAsync, with the two middle fields left empty.
	 */
	public void sendRegisterInfo(){
		RegistrationManager.getInstance(null).connectAsync(ControlDataSourceGlobalUtil.getFullVersion(activity), BasicConfig.getInstance(null).getLastB(), BasicConfig.getInstance(null).getLastL(), "", "", ProjectManager.getInstance().getProjectDescription(),RegistrationManager.getInstance(null).getMachineId());
	}
	
	// 检查注册信息
	public boolean ensureRegistered()
	{
		// Unlike checkRegisterExpiry, this looks only at the expired flag. An expired install gets
		// the over-time or not-registered message depending on isAuthorized, and the caller gets
		// false.
		String sStr = null;
		if(RegistrationManager.getInstance(activity).isExpired())
		{
			if(RegistrationManager.getInstance(activity).isAuthorized())
			{
				sStr = activity.getResources().getString(R.string.RegisterDialogOverTime);
			}
			else
			{
				sStr = activity.getResources().getString(R.string.RegisterDialogNoRegister);
			}
			showRegisterTip(sStr);
			return false;
		}
		return true;
	}
	
	/**
	 * Pushes localized name tables from resources into the singletons that label status, export
	 * formats, projections, symbols and base layers. Each entry's position is what the receiver
	 * gets, so reordering an array changes which label belongs to which index. updateMapSource and
	 * updateOverlayVisibility use preset names 1 and 2 only once more than five presets are set,
	 * which happens at the end of this method.
	 */
	public void initLocalizedStrings() {
		String[] strSVNInvalidCause = new String[]{
				activity.getResources().getString(R.string.StatusErrorMissSingle),
				activity.getResources().getString(R.string.StatusErrorMissDiff3D),
				activity.getResources().getString(R.string.StatusErrorMissFloat),
				activity.getResources().getString(R.string.StatusErrorMissFixed),
				activity.getResources().getString(R.string.StatusErrorMissHRMS),
				activity.getResources().getString(R.string.global_collect_env_gps_unvalid),
				activity.getResources().getString(R.string.StatusErrorMissVRMS),
				activity.getResources().getString(R.string.StatusErrorMissPDOP)
		};
		ActivationConfig.getInstance().setInfoLabels(strSVNInvalidCause);

		// 采集条件状态提示
		String[]strCollectLimitStatus = new String[]{
				activity.getResources().getString(R.string.setting_item_collect_condition_status_limit_3d),
				activity.getResources().getString(R.string.setting_item_collect_condition_status_limit_diff),
				activity.getResources().getString(R.string.setting_item_collect_condition_status_limit_fix),
				activity.getResources().getString(R.string.setting_item_collect_condition_status_limit_float),
				activity.getResources().getString(R.string.setting_item_collect_condition_status_fixedpos),
				activity.getResources().getString(R.string.setting_item_collect_condition_status_rtx)};
		ActivationConfig.getInstance().setModeNames(strCollectLimitStatus);
		
		String[] strDefaultPointAttributes = new String[]
				{
						activity.getResources().getString(R.string.SurveyPointFieldName),
						activity.getResources().getString(R.string.SurveyPointFieldCode)
				};
		PointLayerManager.getInstance().setDefaultAttributes(strDefaultPointAttributes);

		// The stakeout target bitmap is loaded here, so StakeoutManager has it only after this
		// method has run.
		StakeoutManager.getInstance().loadTargetBitmap(activity.getResources(),R.drawable.stakeouttarget);

		String[] strDefaultSymbols = new String[]
				{
						activity.getResources().getString(R.string.DefaultPointSymbolName),
						activity.getResources().getString(R.string.DefaultLineSymbolName),
						activity.getResources().getString(R.string.DefaultPolygonSymbolName),
						activity.getResources().getString(R.string.DefaultTextSymbolName)
				};
		SymbolManager.getInstance().initSymbols(activity,strDefaultSymbols);

		//导出设置
		String [] strExportFormatName = new String[]{
				activity.getResources().getString(R.string.FormatNameStringShapeBLH),
				activity.getResources().getString(R.string.FormatNameStringShapexyh),
				activity.getResources().getString(R.string.FormatNameStringDxf),
				activity.getResources().getString(R.string.FormatNameStringCass1),
				activity.getResources().getString(R.string.FormatNameStringCass2),
				activity.getResources().getString(R.string.FormatNameStringAttribute),
				activity.getResources().getString(R.string.FormatNameStringStakePoint),
				activity.getResources().getString(R.string.file),
				activity.getResources().getString(R.string.ExportAllPPkCoordinateData),
				activity.getResources().getString(R.string.NCNFormat)
		};
		DataExporter.getInstance().initFormats(strExportFormatName);

		// After DataExporter has received the list, entries 5 and 6 are replaced for
		// ExportManager's default formats.
		strExportFormatName[5] = activity.getResources().getString(R.string.FormatNameStringSurveyPoint);
		strExportFormatName[6] = activity.getResources().getString(R.string.NCNFormat);
		ExportManager.getInstance().initDefaultFormats(strExportFormatName);
		String [] strExportHeadNames = new String[]{
                activity.getString(R.string.TitleSettingStakeoutPointName),
                activity.getString(R.string.SurveyPointFieldCode),
                activity.getString(R.string.SurfaceManagerIteInfoCoorType1Head0),
                activity.getString(R.string.SurfaceManagerIteInfoCoorType1Head1),
                activity.getString(R.string.SurfaceManagerIteInfoCoorType1Head2),
                
                activity.getString(R.string.SurfaceManagerIteInfoCoorType0Head1),
                activity.getString(R.string.SurfaceManagerIteInfoCoorType0Head0),
                activity.getString(R.string.SurfaceManagerIteInfoCoorType0Head2),

                activity.getString(R.string.setting_item_collect_condition_time),
                activity.getString(R.string.ToolsPanelLimitStatusHRMS),
                activity.getString(R.string.ToolsPanelLimitStatusVRMS),
                activity.getString(R.string.ToolsPanelLimitStatusPDOP),
                activity.getString(R.string.ToolsPanelLimitStatusHDOP),
                activity.getString(R.string.ToolsPanelLimitStatusVDOP),
                activity.getString(R.string.setting_item_collect_conditionantenna_high),
                activity.getString(R.string.ToolsPanelLimitStatus),
                activity.getString(R.string.ToolsPanelGnssInSolution),
                activity.getString(R.string.ToolsPanelGnssInView),
                activity.getString(R.string.StakeoutRoadMileage),
                activity.getString(R.string.dis)
        };
        ExportManager.getInstance().setFormatNames(strExportHeadNames);

		String[] strTrackFormatName = new String[]{
				activity.getResources().getString(R.string.TrackFormatNameStringGpx),
				activity.getResources().getString(R.string.TrackFormatNameStringKml),
				activity.getResources().getString(R.string.TrackFormatNameStringBLH)
		};

		ExportManager2.getInstance().setLabels(strTrackFormatName);
		String[] projectNames = new String[]{
				activity.getResources().getString(R.string.setting_coordinate_system_pt_null),
				activity.getResources().getString(R.string.setting_coordinate_system_pt_gauss),
				activity.getResources().getString(R.string.setting_coordinate_system_pt_utm),
				activity.getResources().getString(R.string.setting_coordinate_system_pt_mkt_tang),

				activity.getResources().getString(R.string.setting_coordinate_system_pt_mkt_cut),
				activity.getResources().getString(R.string.setting_coordinate_system_pt_olique_mercator_rso),
				activity.getResources().getString(R.string.setting_coordinate_system_pt_oblique_mercator_two),
				activity.getResources().getString(R.string.setting_coordinate_system_pt_stereo_graphic),

				activity.getResources().getString(R.string.setting_coordinate_system_pt_dual_stereo),
				activity.getResources().getString(R.string.setting_coordinate_system_pt_lambert),
				activity.getResources().getString(R.string.setting_coordinate_system_pt_lambert_dual_lat),
				activity.getResources().getString(R.string.setting_coordinate_system_pt_stereo_graphic_70),

				activity.getResources().getString(R.string.setting_coordinate_system_pt_stereo_graphic_30),
				activity.getResources().getString(R.string.setting_coordinate_system_PT_OBLIQUE_MERCATOR),
				activity.getResources().getString(R.string.setting_coordinate_system_PT_OBLIQUE_MERCATOR_HOTINE),

				"Cassini",
				"Old Cassini",

				"Cassini to RSO"
		};
		ProjectNames.setNames(projectNames);

		// The format, header, track and projection tables are built and passed a second time. In
		// this second pass only entry 5 is replaced before ExportManager.initDefaultFormats, so
		// entry 6 keeps the stake-point name.
		strExportFormatName = new String[]{
                activity.getResources().getString(R.string.FormatNameStringShapeBLH),
                activity.getResources().getString(R.string.FormatNameStringShapexyh),
                activity.getResources().getString(R.string.FormatNameStringDxf),
                activity.getResources().getString(R.string.FormatNameStringCass1),
                activity.getResources().getString(R.string.FormatNameStringCass2),
                activity.getResources().getString(R.string.FormatNameStringAttribute),
                activity.getResources().getString(R.string.FormatNameStringStakePoint),
                activity.getResources().getString(R.string.file),
                activity.getResources().getString(R.string.ExportAllPPkCoordinateData),
                activity.getResources().getString(R.string.NCNFormat)
        };
        DataExporter.getInstance().initFormats(strExportFormatName);

        strExportFormatName[5] = activity.getResources().getString(R.string.FormatNameStringSurveyPoint);
        ExportManager.getInstance().initDefaultFormats(strExportFormatName);

        strExportHeadNames = new String[]{
                activity.getString(R.string.TitleSettingStakeoutPointName),
                activity.getString(R.string.SurveyPointFieldCode),
                activity.getString(R.string.SurfaceManagerIteInfoCoorType1Head0),
                activity.getString(R.string.SurfaceManagerIteInfoCoorType1Head1),
                activity.getString(R.string.SurfaceManagerIteInfoCoorType1Head2),
                
                activity.getString(R.string.SurfaceManagerIteInfoCoorType0Head1),
                activity.getString(R.string.SurfaceManagerIteInfoCoorType0Head0),
                activity.getString(R.string.SurfaceManagerIteInfoCoorType0Head2),
                
                activity.getString(R.string.setting_item_collect_condition_time),
                activity.getString(R.string.ToolsPanelLimitStatusHRMS),
                activity.getString(R.string.ToolsPanelLimitStatusVRMS),
                activity.getString(R.string.ToolsPanelLimitStatusPDOP),
                activity.getString(R.string.ToolsPanelLimitStatusHDOP),
                activity.getString(R.string.ToolsPanelLimitStatusVDOP),
                activity.getString(R.string.setting_item_collect_conditionantenna_high),
                activity.getString(R.string.ToolsPanelLimitStatus),
                activity.getString(R.string.ToolsPanelGnssInSolution),
                activity.getString(R.string.ToolsPanelGnssInView),
                activity.getString(R.string.StakeoutRoadMileage),
                activity.getString(R.string.dis)
        };
        ExportManager.getInstance().setFormatNames(strExportHeadNames);

		strTrackFormatName = new String[]{
				activity.getResources().getString(R.string.TrackFormatNameStringGpx),
				activity.getResources().getString(R.string.TrackFormatNameStringKml),
				activity.getResources().getString(R.string.TrackFormatNameStringBLH)
		};

		ExportManager2.getInstance().setLabels(strTrackFormatName);
		projectNames = new String[]{
				activity.getResources().getString(R.string.setting_coordinate_system_pt_null),
				activity.getResources().getString(R.string.setting_coordinate_system_pt_gauss),
				activity.getResources().getString(R.string.setting_coordinate_system_pt_utm),
				activity.getResources().getString(R.string.setting_coordinate_system_pt_mkt_tang),

				activity.getResources().getString(R.string.setting_coordinate_system_pt_mkt_cut),
				activity.getResources().getString(R.string.setting_coordinate_system_pt_olique_mercator_rso),
				activity.getResources().getString(R.string.setting_coordinate_system_pt_oblique_mercator_two),
				activity.getResources().getString(R.string.setting_coordinate_system_pt_stereo_graphic),

				activity.getResources().getString(R.string.setting_coordinate_system_pt_dual_stereo),
				activity.getResources().getString(R.string.setting_coordinate_system_pt_lambert),
				activity.getResources().getString(R.string.setting_coordinate_system_pt_lambert_dual_lat),
				activity.getResources().getString(R.string.setting_coordinate_system_pt_stereo_graphic_70),

				activity.getResources().getString(R.string.setting_coordinate_system_pt_stereo_graphic_30),
				activity.getResources().getString(R.string.setting_coordinate_system_PT_OBLIQUE_MERCATOR),
				activity.getResources().getString(R.string.setting_coordinate_system_PT_OBLIQUE_MERCATOR_HOTINE),

				"Cassini",
				"Old Cassini",

				"Cassini to RSO"
		};
		ProjectNames.setNames(projectNames);

        strExportHeadNames = new String[]{
                activity.getString(R.string.RoadDesignIntersectItemInfoName),
 
                activity.getString(R.string.SurfaceManagerIteInfoCoorType0Head0),
                activity.getString(R.string.SurfaceManagerIteInfoCoorType0Head1),
                activity.getString(R.string.SurfaceManagerIteInfoCoorType0Head2),

                activity.getString(R.string.RoadDesignItemInfoNorth),
                activity.getString(R.string.RoadDesignItemInfoEast),
                activity.getString(R.string.SurfaceManagerIteInfoCoorType1Head2)
        };
        DataExporter.getInstance().setColumnNames(strExportHeadNames);
        DataExporter.getInstance().setOutputPath(activity.getString(R.string.exportTile));
        String [] strHeadNames = new String[11];
        strHeadNames[0] = activity.getString(R.string.RoadDesignIntersectItemInfoName);
        strHeadNames[1] = activity.getString(R.string.StakeoutRoadMileage);
        strHeadNames[2] = activity.getString(R.string.dis);
        // The second write to index 2 replaces the first, so the header array ends with the north
        // label at index 2.
        strHeadNames[2] = activity.getString(R.string.RoadDesignItemInfoNorth);
        strHeadNames[3] = activity.getString(R.string.RoadDesignItemInfoEast);
        strHeadNames[4] = activity.getString(R.string.SurfaceManagerIteInfoCoorType1Head2);
        strHeadNames[5] = activity.getString(R.string.SurfaceManagerIteInfoCoorType0Head0);
        strHeadNames[6] = activity.getString(R.string.SurfaceManagerIteInfoCoorType0Head1);
        strHeadNames[7] = activity.getString(R.string.SurfaceManagerIteInfoCoorType0Head2);
        strHeadNames[8] = activity.getString(R.string.ToolsPanelLimitStatusPDOP);
        strHeadNames[9] = activity.getString(R.string.ToolsPanelLimitStatusHRMS);
        strHeadNames[10] = activity.getString(R.string.ToolsPanelLimitStatusVRMS);
        DataExporter.getInstance().setHeaderNames(strHeadNames);

		// Indexes 1 and 2 are the two localized TianDiTu layers that updateMapSource and
		// updateOverlayVisibility read through getPresetName. The eight entries raise the preset
		// count above five.
		final List<String> layers=new ArrayList<String>();
		layers.clear();
		layers.add("OSMMap");
		layers.add(activity.getResources().getString(R.string.tiandituLayer1));
		layers.add(activity.getResources().getString(R.string.tiandituLayer2));
		layers.add("GoogleImageMap");
		layers.add("GoogleVectorMap");
		layers.add(activity.getResources().getString(R.string.offlineLayer));
		layers.add("GCV");
		layers.add(activity.getString(R.string.folderLayer));

		LayerManager.getInstance().setPresetNames(layers);
	}
	
	/**
	 * Opens the current fix in the external map app through an intent URI. This needs a valid fix
	 * and a package starting with the checked name, or an unreadable package list. Coordinates go
	 * out as WGS84 with 10 places, and a malformed URI only prints a trace.
	 */
	public void openBaiduMap(){
		if(!ActivationConfig.getInstance().isFixValid()) return;
		if(!isPackageInstalled("com.baidu.BaiduMap")) return;
		String sURL = String.format(Locale.CHINESE, "intent://map/geocoder?location=%.10f,%.10f&coord_type=wgs84&src=examplevendor|exampleapp#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end",ActivationConfig.getInstance().getLatitude(),ActivationConfig.getInstance().getLongitude());
		try
		{
			activity.startActivity(Intent.getIntent(sURL));
		}
		catch (URISyntaxException e)
		{
			e.printStackTrace();
		}

	}
	
	/**
	 * Opens the list page for the current stakeout mode with a slide-left transition; any other
	 * main state opens nothing.
	 */
	public void openStakeoutList(){
		Intent intent = null;
		switch (UIStatePar.mainStatus)
		{
		case main_PointStakeout:
			intent=new Intent(activity,SettingItemPageStakeoutPointListActivity.class);
			break;
		case main_LineStakeout:
			intent=new Intent(activity,SettingItemPageStakeoutLineListActivity.class);
			break;
		case main_CurveStakeout:
			intent=new Intent(activity,SettingItemPageStakeoutCurveListActivity.class);
			break;
		}
		if(intent == null)
            return;
			
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
	}
	
	/**
	 * The arrival flag is cleared first, so the next target sounds again. The current mode's layer then steps forward; other states
	 * only switch it off.
	 */
	public void nextStakeoutTarget(){
		StakeoutManager.getInstance().setArrived(false);
		// Point mode steps CurveStakeLayer, line mode PointStakeLayer and curve mode
		// RoadStakeLayer. previousStakeoutTarget and refreshStakeout use the same pairing.
		switch (UIStatePar.mainStatus)
		{
		case main_PointStakeout:
			CurveStakeLayer.getInstance().nextItem();
			break;
		case main_LineStakeout:
			PointStakeLayer.getInstance().nextPoint();
			break;
		case main_CurveStakeout:
			RoadStakeLayer.getInstance().nextPoint();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The arrival flag is cleared first, then the current mode's layer steps back.
	 */
	public void previousStakeoutTarget(){
		StakeoutManager.getInstance().setArrived(false);
		switch (UIStatePar.mainStatus)
		{
		case main_PointStakeout:
			CurveStakeLayer.getInstance().previousItem();
			break;
		case main_LineStakeout:
			PointStakeLayer.getInstance().previousPoint();
			break;
		case main_CurveStakeout:
			RoadStakeLayer.getInstance().previousPoint();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Moves the current layer to its nearest target in point and line modes; curve mode and other
	 * states are left as they are.
	 */
	public void refreshStakeout(){
		switch (UIStatePar.mainStatus)
		{
		case main_PointStakeout:
			CurveStakeLayer.getInstance().selectNearest();
			break;
		case main_LineStakeout:
			PointStakeLayer.getInstance().selectNearest();
			break;
		}
	}
	
	/**
	 * Starts the stakeout settings page for a result. It passes a mode number (1 point, 2 line, 3
	 * curve) and that mode's display options, plus the prompt bound and auto-zoom flag shared by
	 * all modes. Other states return before anything starts, and the answer comes back under
	 * ControlDataSourceGlobalUtil.requestCodeTwo.
	 */
	public void openStakeoutSettings(){
		Intent intent=new Intent(activity,SettingItemPageRoadDesignStakeoutSetActivity.class);
		Bundle bundle=new Bundle();

		switch (UIStatePar.mainStatus)
		{
		case main_PointStakeout:
			bundle.putInt("StakeoutMode", 1);
			bundle.putBoolean("DisplayAllPoint", CurveStakeLayer.getInstance().isShowAll());
			bundle.putBoolean("AutoStakeLastPoint", BasicConfig.getInstance(null).isStakeLastPoint());
			break;
		case main_LineStakeout:
			bundle.putInt("StakeoutMode", 2);
			bundle.putDouble("MileageInterval", PointStakeLayer.getInstance().getMileageInterval());
			bundle.putBoolean("DisplayAllLine", PointStakeLayer.getInstance().isShowAll());
			bundle.putBoolean("AutoStakeLastLine", BasicConfig.getInstance(null).isStakeLastLine());
			break;
		case main_CurveStakeout:
			bundle.putInt("StakeoutMode", 3);
			bundle.putBoolean("DisplayCurve",RoadStakeLayer.getInstance().isShowOutline());
			// Curve mode sends its label setting under the DisplayAllPoint key, the same key point
			// mode uses for its show-all flag.
			bundle.putBoolean("DisplayAllPoint",RoadStakeLayer.getInstance().isShowLabels());
			break;
		default:
			return;
		}

		bundle.putDouble("StakePromptBound", BasicConfig.getInstance(null).getStakePromptBound());
		bundle.putBoolean("StakeUseAutoZoom", BasicConfig.getInstance(null).isStakeUseAutoZoom());
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, ControlDataSourceGlobalUtil.requestCodeTwo);
		activity.overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
	}
	
	/**
	 * From Android 6.0 on, requests external storage write access when it is not yet granted. The
	 * answer arrives later in the activity's permission callback under request code 124. Older
	 * versions skip the runtime request entirely.
	 */
	public void checkStoragePermission(){
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
	        List<String> permissions = new ArrayList<String>();
	        if (ContextCompat.checkSelfPermission(activity, permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
	            Log.e("osmdroid permissions:", "no storage access to store maptiles");
	            permissions.add(permission.WRITE_EXTERNAL_STORAGE);
	            String []permissionArray = permissions.toArray(new String[permissions.size()]);
	            ActivityCompat.requestPermissions(activity, permissionArray, 124);
	        }
	    }
	}
}
