/*
 * Shows the live GNSS fix and, when one is known, the reference station it is measured against.
 * Each location update fills text views with the fix time, longitude, latitude, height, accuracy,
 * speed and bearing, plus extra receiver text split from TopDeviceManage. When TopDeviceManage
 * returns reference station data, the update also shows the station's position, id, and the
 * distance and azimuth from the fix to it. onResume registers the listeners and onPause removes
 * them, so updates arrive only while the page is resumed. The GPS status listener rebuilds
 * mgpsSatsList from the platform's satellite list on every status event.
 */
package com.garnovex.setting;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.garnovex.coordtransform.CCoordTransformGauss;
import com.garnovex.coordtransform.DataProjTranMctor;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.devicepar.CommonFunction;
import com.garnovex.gnssparse.GnssRefStationData;
import com.garnovex.gnssparse.GnssSateInfo;
import com.garnovex.gnssparse.GnssSateStatus;
import com.garnovex.gnssparse.GnssSateSysType;
import com.garnovex.southgnssserver.R;
import com.garnovex.topdevice.TopDeviceManage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SettingPageGnssInfoDetailActivity extends CustomActivity {
       	
    /**
     * Created lazily by the status listener and cleared and refilled on each status event; holds
     * only satellites whose SNR is above 0.01.
     */
    private List<GnssSateInfo> mgpsSatsList = null;
    
    /**
     * Assigned in onResume before any listener is registered; onPause and both listeners depend on
     * it being set by then.
     */
    LocationManager mLocationManager; 


    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_gnss_info_satellite_map_detail);
    	getActionBar().setDisplayHomeAsUpEnabled(true);
    	getActionBar().setTitle(R.string.setting_rtk_gnss_info_title_detail);    
    	
    	Intent intent = getIntent();
    	// Defaults to false when the extra is missing; onPause reads this inherited flag to decide
    	// whether leaving the page also finishes it.
    	mIsUpdateNotificationShow = intent.getBooleanExtra("IsNotificationUpdate", false);
    	
    	// This is the only call in the class that passes a real context and location manager;
    	// every later GetInstance call here passes nulls.
    	TopDeviceManage.GetInstance(getApplicationContext(), (LocationManager) getSystemService(LOCATION_SERVICE));

    }
    
	@Override
	public void onResume() {	
		
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE); 
		
		// With a null or disabled provider nothing is registered, so the text views keep whatever
		// the layout holds.
		String provideName = TopDeviceManage.GetInstance(null, null).GetLocationProviderName();
		if (provideName != null && mLocationManager.isProviderEnabled(provideName)) {
			// A minimum time and distance of 0 ask for every update the provider delivers.
			mLocationManager.requestLocationUpdates(provideName, 0,  0, mLocationListener);  
			// The satellite status listener is added only when the provider is the platform GPS
			// provider, compared case-insensitively.
			if (provideName.compareToIgnoreCase(LocationManager.GPS_PROVIDER) == 0) {
				mLocationManager.addGpsStatusListener(mStatusChanged);
			}
		}
 				
		super.onResume();
	}
	
	@Override
	public void onPause() {
		String provideName = TopDeviceManage.GetInstance(null, null).GetLocationProviderName();
		if (provideName != null) {
			mLocationManager.removeUpdates(mLocationListener);   
			
			// Mirrors the rule in onResume, so the status listener is removed only for the GPS
			// provider.
			if (TopDeviceManage.GetInstance(null, null).GetLocationProviderName().compareToIgnoreCase(LocationManager.GPS_PROVIDER) == 0) {
				mLocationManager.removeGpsStatusListener(mStatusChanged);
			}
		}
		super.onPause();
		
		// Unless the page was opened with IsNotificationUpdate set, pausing it closes it.
		if(!mIsUpdateNotificationShow)
		{
			finish();
		}
	}
	
	/**
	 * Ignores statusEvent and rereads the whole satellite status on every event.
	 */
	GpsStatus.Listener mStatusChanged = new GpsStatus.Listener() {
		 
    @Override 
    public void onGpsStatusChanged(int statusEvent) { 		                        
      // Passing null makes the manager allocate a new GpsStatus instead of filling an existing
      // one.
      GpsStatus status = mLocationManager.getGpsStatus(null);   //取当前状态	      
    	  Iterable<GpsSatellite> allSatellites = status.getSatellites(); 
        Iterator<GpsSatellite> it = allSatellites.iterator(); 
        
        if(mgpsSatsList == null) {
        	mgpsSatsList = new ArrayList<GnssSateInfo>();
        }

        // Cleared so the list holds only the satellites of this event, not an accumulation.
        mgpsSatsList.clear();
        
        while(it.hasNext()) { 
	        GpsSatellite oGpsSatellite = it.next();
	        // Satellites with SNR at or below 0.01 are treated as not received and skipped.
	        if (oGpsSatellite.getSnr() <= 0.01) {
	        	continue;
	        }	        
	        GnssSateInfo gnssSateInfo = new GnssSateInfo();
	        gnssSateInfo.setPrn(oGpsSatellite.getPrn());
	        // The int casts truncate toward zero, e.g. an azimuth of 45.9 becomes 45.
	        gnssSateInfo.setAzimuth((int) oGpsSatellite.getAzimuth());;
	        gnssSateInfo.setElevation((int) oGpsSatellite.getElevation());;
	        gnssSateInfo.setSnr1(oGpsSatellite.getSnr());
	        // The platform reports one SNR per satellite, so the second and third SNR slots are
	        // zero.
	        gnssSateInfo.setSnr2(0);
	        gnssSateInfo.setSnr3(0);
	        // An SNR of 25 or more counts as resolved: 30.5 gives SATSTA_RESOLVE and 18.0 gives
	        // SATSTA_VISIBLE.
	        if (oGpsSatellite.getSnr() >= 25) {
	        	gnssSateInfo.setStatus(GnssSateStatus.SATSTA_RESOLVE);
	        }
	        else {
	        	gnssSateInfo.setStatus(GnssSateStatus.SATSTA_VISIBLE);
	        }	        
	        // This API gives no constellation, so every entry gets SATSYS_NULL.
	        gnssSateInfo.setType(GnssSateSysType.SATSYS_NULL);
	        mgpsSatsList.add(gnssSateInfo);
	    	}
    	}    
    };
    
    /**
     * Only onLocationChanged does work; the provider callbacks are empty.
     */
    LocationListener mLocationListener = new LocationListener() {  
        @Override        
        public void onLocationChanged(Location location) {
        	
        	TextView textInfoViewGnssLon = (TextView)findViewById(R.id.textInfoViewGnssLon);
        	TextView textInfoViewGnssLat = (TextView)findViewById(R.id.textInfoViewGnssLat);
        	TextView textInfoViewGnssHigh = (TextView)findViewById(R.id.textInfoViewGnssHigh);
        	TextView textInfoViewGnssHrms = (TextView)findViewById(R.id.textInfoViewGnssHrms);
        	TextView textInfoViewGnssSpeed = (TextView)findViewById(R.id.textInfoViewGnssSpeed);
        	TextView textInfoViewGnssDirection = (TextView)findViewById(R.id.textInfoViewGnssDirection);
        	
        	TextView textBaseInfoView11 = (TextView)findViewById(R.id.textBaseInfoView11);
        	TextView textBaseInfoView12 = (TextView)findViewById(R.id.textBaseInfoView12);
        	TextView textBaseInfoView13 = (TextView)findViewById(R.id.textBaseInfoView13);
        	TextView textBaseInfoView21 = (TextView)findViewById(R.id.textBaseInfoView21);
        	TextView textBaseInfoView22 = (TextView)findViewById(R.id.textBaseInfoView22);
        	TextView textBaseInfoView23 = (TextView)findViewById(R.id.textBaseInfoView23);
        	
        
        	TextView textInfo1 = (TextView)findViewById(R.id.textInfo1);
        	TextView textInfo2 = (TextView)findViewById(R.id.textInfo2);
        	TextView textInfo3 = (TextView)findViewById(R.id.textInfo3);
        	TextView textInfo4 = (TextView)findViewById(R.id.textInfo4);
        	
        	TextView textViewTime = (TextView)findViewById(R.id.textViewTime);
        	// A null location leaves every view unchanged.
        	if(location != null)
        	{
    			// The fix time in milliseconds is shown as hours, minutes and seconds in the
    			// device's default time zone.
    			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        		textViewTime.setText(""+simpleDateFormat.format(new Date(location.getTime())));
        		
        		textInfoViewGnssLon.setText(CommonFunction.getStrDegreeFromDecimalDegree(
        				location.getLongitude(),1,8));
        		textInfoViewGnssLat.setText(CommonFunction.getStrDegreeFromDecimalDegree(
        				location.getLatitude(),1,8));
        		// String.format uses the default locale, so the decimal separator can differ
        		// between devices; height keeps four decimals, the others two.
        		textInfoViewGnssHigh.setText(String.format("%.4f",location.getAltitude()));		
        		textInfoViewGnssHrms.setText(String.format("%.2f",location.getAccuracy()));
        		textInfoViewGnssSpeed.setText(String.format("%.2f",location.getSpeed()));
        		textInfoViewGnssDirection.setText(String.format("%.2f",location.getBearing()));        		
        		
        		// Without station data the base views keep their previous text.
        		GnssRefStationData  gnssRefStationData = TopDeviceManage.GetInstance(null,null).getRefStationData();
        		if(gnssRefStationData != null)
        		{
        			textBaseInfoView11.setText(
        					CommonFunction.getStrDegreeFromDecimalDegree(gnssRefStationData.getLongitude(),1,8));
        			textBaseInfoView12.setText(
        					CommonFunction.getStrDegreeFromDecimalDegree(gnssRefStationData.getLatitude(),1,8));
        			textBaseInfoView13.setText(String.format("%.4f",gnssRefStationData.getAltitude()));
        			
        			// The distance includes both heights, so a height difference alone gives a
        			// non-zero distance.
        			double dbDistance = CommonFunction.GetDistance(
        					location.getLatitude(), location.getLongitude(),location.getAltitude(),
        					gnssRefStationData.getLatitude(), gnssRefStationData.getLongitude(),gnssRefStationData.getAltitude());

        			textBaseInfoView21.setText(String.format("%.2f",dbDistance));
        			
        			// getAzimuth takes latitude before longitude, the same order as GetDistance
        			// above.
        			double dbAzimuth = getAzimuth(
        					location.getLatitude(),location.getLongitude(),location.getAltitude(),
        					gnssRefStationData.getLatitude(), gnssRefStationData.getLongitude(),gnssRefStationData.getAltitude());
        			
        			textBaseInfoView22.setText(
        					CommonFunction.getStrDegreeFromDecimalDegree(dbAzimuth,1,6));
        			
        			textBaseInfoView23.setText(String.format("id:%d",gnssRefStationData.getId()));
        			
        		}
        		
        		// Splits on a literal '|'. With three fields they fill textInfo1 to textInfo3.
        		// With more, field 0 goes to textInfo4 and fields 1 to 3 to the others, e.g.
        		// "A|B|C|D" gives B, C, D and A. Fields past index 3 are dropped, and fewer than
        		// three fields leave the views unchanged.
        		String [] strOtherInfo = TopDeviceManage.GetInstance(null,null).getGnssOtherInfo().split("\\|");
        		if(strOtherInfo.length == 3)
        		{        	    
        			textInfo1.setText(strOtherInfo[0]);
        			textInfo2.setText(strOtherInfo[1]);
        			textInfo3.setText(strOtherInfo[2]);
        	    }
        		
        		if(strOtherInfo.length > 3)
        		{        	    
        			textInfo1.setText(strOtherInfo[1]);
        			textInfo2.setText(strOtherInfo[2]);
        			textInfo3.setText(strOtherInfo[3]);
        			textInfo4.setText(strOtherInfo[0]);
        	    }
        	}      	
        } 

        @Override   
        public void onProviderDisabled(String provider) {   
        }   
        @Override
        public void onProviderEnabled(String provider) {            
        }   
        @Override 
        public void onStatusChanged(String provider, int status, Bundle extras) {          
        }
    };
    
	/**
	 * The Up button closes the page, and the item is still passed on to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	      finish();
	      break;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
    /**
     * Built on the first getAzimuth call, with the central meridian taken from that call's end
     * longitude, and reused unchanged on every later call.
     */
    private CCoordTransformGauss mCoordTransform = null;
    /**
     * Projects both points onto the Gauss plane and returns atan2(dy, dx) in degrees, from -180 to
     * 180, e.g. dx = 100 and dy = 100 give 45, and dx = 0 and dy = -100 give -90.
     */
    private double getAzimuth(double pStartLat,double pStartLon, double pStartHeight, double pEndLat,double pEndLon, double pEndHeight) {
		
    	if(mCoordTransform == null)
    	{
			mCoordTransform=new CCoordTransformGauss();			
			DataProjTranMctor projpar = mCoordTransform.GetProjectionPar();
			// False easting 500000 and scale 1.0 are fixed; only the central meridian depends on
			// the input.
			projpar.setDbCentMerd(CommonFunction.getCentMerd(pEndLon));
			projpar.setDbE(500000.0);
			projpar.setDbScale(1.0);
			mCoordTransform.SetProjectionPar(projpar);
		}
		
		// Single-element arrays act as out parameters that BLHtoxyh fills.
		double [] dbStartX = new double[1];
		double [] dbStartY = new double[1];
		double [] dbStartHeight = new double[1];
		
		double [] dbEndX = new double[1];
		double [] dbEndY = new double[1];
		double [] dbEndHeight = new double[1];
		
		mCoordTransform.BLHtoxyh(pStartLat, pStartLon, pStartHeight, dbStartX, dbStartY, dbStartHeight);
		mCoordTransform.BLHtoxyh(pEndLat, pEndLon, pEndHeight, dbEndX, dbEndY, dbEndHeight);
		
		double dbAngle = Math.atan2((dbEndY[0]-dbStartY[0]),(dbEndX[0]-dbStartX[0]));
		
		return dbAngle*180.00/Math.PI;			
	}
}
