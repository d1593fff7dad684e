/*
 * Shows a sorted list of the satellites in view, rebuilt on each callback of a
 * CusomAsyncTaskFragment task. onResume starts the task with this activity as listener and onPause
 * stops it. Each asynTaskUpdateCallBack reads parallel per-satellite arrays from TopDeviceManage
 * and may remap PRNs by the machine ID. It then builds GnssSateInfo objects, sorts them by PRN and
 * formats them into SatelliteItemData rows. mSateItemsDataArray is the one store shared by the
 * callback, the adapter and the Handler; each rebuild clears it, refills it and then notifies the
 * adapter. The Handler is a second path that formats List<Satellite> messages with what == 0 into
 * the same rows.
 */
package com.garnovex.setting;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovex.adapter.CusomAsyncTaskFragment;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.devicepar.Satellite;
import com.garnovex.gnssparse.GnssSateInfo;
import com.garnovex.gnssparse.GnssSateStatus;
import com.garnovex.gnssparse.GnssSateSysType;
import com.garnovex.register.RegisterManage;
import com.garnovex.southgnssserver.R;
import com.garnovex.topdevice.TopDataIOFactory;
import com.garnovex.topdevice.TopDeviceManage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SettingPageGnssInfoSatelliteListActivity extends CustomActivity implements CusomAsyncTaskFragment.onAsynTaskUpdateListener {
	
	/**
	 * Backing store read directly by the adapter; clearing it without notifying leaves the list
	 * out of step.
	 */
	private ArrayList<SatelliteItemData> mSateItemsDataArray = new ArrayList<SatelliteItemData>();
    /**
     * Reused between callbacks and cleared at the start of each one.
     */
    private List<GnssSateInfo> mgpsSatsList = null;
	
	/**
	 * Stays null if InitUI does not find the list view.
	 */
	private SatelliteItemAdapter mSatelliteItemAdapter = null;
	
    
	@Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting_gnss_info_satellite_list);
    	getActionBar().setDisplayHomeAsUpEnabled(true);
    	getActionBar().setTitle(R.string.setting_rtk_gnss_info_title);
    	
    	// A fragment with no view, added under the tag "CollectTaskFragment"; it is only reachable
    	// through collectTaskFragment.
    	collectTaskFragment = new CusomAsyncTaskFragment();
		getFragmentManager().beginTransaction().add(collectTaskFragment, "CollectTaskFragment").commit();

		// The adapter has to exist before the task, started in onResume, calls back into it.
		InitUI();
		
		InitSn2();
	}


	@Override
	protected void onResume() {
		// Started on each resume and stopped on each pause, so no refresh happens while the page
		// is hidden.
		collectTaskFragment.runTask(this, 1000L);
		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		collectTaskFragment.stopTask();
		super.onPause();		
	}
	  
	/**
	 * Returns early unless the selected data linker is LOCAL; substring(0, 3) requires a machine
	 * ID of at least three characters.
	 */
	private void InitSn2(){
		
		if(TopDeviceManage.GetInstance(null,null).GetSelectedDataLinker() != TopDataIOFactory.DataLinkerType.LOCAL) { 
		   return; 
		}
		
		if(RegisterManage.GetInstance(null).getMachineID().substring(0, 3).equalsIgnoreCase("SEH")) {			

		}		
	}

	/**
	 * Any exception is discarded. If one occurs after mSateItemsDataArray is cleared, the rows
	 * stay partly built and the adapter is not notified.
	 */
	@Override
	public void asynTaskUpdateCallBack(Boolean updated) {
		try {

	    	// Each array below is indexed from 0 to iSatInView - 1, so each must hold at least
	    	// that many entries; a shorter one throws into the catch.
	    	int iSatInView = TopDeviceManage.GetInstance(null,null).getiSatInView();
	    	if(mgpsSatsList == null) {
	    		mgpsSatsList = new ArrayList<GnssSateInfo>();
	    	}
	    	
	    	// Cleared even when no satellites are in view, so a count of zero empties the list.
	    	mgpsSatsList.clear();
	    	
	    	if(iSatInView > 0) {
		    	int [] prnList = TopDeviceManage.GetInstance(null,null).getPrnList();
		    	float [] azimuthList = TopDeviceManage.GetInstance(null,null).getAzimuthList();
		    	float [] elevationList = TopDeviceManage.GetInstance(null,null).getElevationList();
		    	float [] snr1List = TopDeviceManage.GetInstance(null,null).getSnr1List();
		    	float [] snr2List = TopDeviceManage.GetInstance(null,null).getSnr2List();
		    	float [] snr3List = TopDeviceManage.GetInstance(null,null).getSnr3List();
		    	int [] statusList = TopDeviceManage.GetInstance(null,null).getStatusList();
		    	int [] sateSysListt = TopDeviceManage.GetInstance(null,null).getSateSysListt();
		
		    	
		    	// PRN remapping applies only with a machine ID longer than 10 characters and a
		    	// LOCAL linker; characters 7 and 8 choose the rule.
		    	String sysid = RegisterManage.GetInstance(null).getMachineID(); 
		    	
		    	if (sysid.length() > 10 && TopDeviceManage.GetInstance(null,null).GetSelectedDataLinker() == TopDataIOFactory.DataLinkerType.LOCAL) {  
		    	
			    	// For "86" or "23": GPS PRNs above 87 gain 32 and those from 33 to 87 gain 87,
			    	// e.g. 90 becomes 122 and 40 becomes 127. GLONASS PRNs above 65 lose 27, e.g.
			    	// 70 becomes 43, BD PRNs gain 60 and SBAS stays the same.
			    	if(sysid.subSequence(7, 9).equals("86") || sysid.subSequence(7,9).equals("23")){  
						for(int i = 0; i < iSatInView; i++){
							if(GnssSateSysType.swigToEnum(sateSysListt[i]) == GnssSateSysType.SATSYS_GPS){		
								if(prnList[i] > 87){
								prnList[i] = prnList[i] + 32;
								}
								else if(prnList[i] > 32){
									prnList[i] = prnList[i] + 87;
								}
							}
							else if(GnssSateSysType.swigToEnum(sateSysListt[i]) == GnssSateSysType.SATSYS_SBAS){
								prnList[i] = prnList[i];
							}
							else if(GnssSateSysType.swigToEnum(sateSysListt[i]) == GnssSateSysType.SATSYS_GLONASS){
								if(prnList[i] > 65){
								prnList[i] = prnList[i]-27;
								}
							}
							else if(GnssSateSysType.swigToEnum(sateSysListt[i]) == GnssSateSysType.SATSYS_BD){
								prnList[i] = prnList[i]+60;
							}
						}			
			    	}		
			    	
			    	else if(sysid.subSequence(7,9).equals("78")){
			    	
						// For "78": GPS PRNs above 32 lose 87, e.g. 120 becomes 33. GLONASS PRNs
						// above 65 lose 27 as in the other rule, and BD PRNs gain 160, e.g. 5
						// becomes 165.
						for(int i = 0;i < iSatInView;i++){
							if(GnssSateSysType.swigToEnum(sateSysListt[i]) == GnssSateSysType.SATSYS_GPS){
							if(prnList[i] > 32){
								prnList[i] = prnList[i]-87;
							
								}
							else {
								prnList[i] = prnList[i];
							}
							}
							else if(GnssSateSysType.swigToEnum(sateSysListt[i]) == GnssSateSysType.SATSYS_SBAS){
								prnList[i] = prnList[i];
							}
							else if(GnssSateSysType.swigToEnum(sateSysListt[i]) == GnssSateSysType.SATSYS_GLONASS){
								if(prnList[i] > 65){
									prnList[i] = prnList[i]-27;
								}
							}
							else if(GnssSateSysType.swigToEnum(sateSysListt[i]) == GnssSateSysType.SATSYS_BD){
								prnList[i] = prnList[i]+160;
							}
						}
			    	}
				}

		    	
		    	// One GnssSateInfo per index combines the arrays, with azimuth and elevation cast
		    	// to int, which truncates them.
		    	for(int i = 0; i< iSatInView; i++){
		    		GnssSateInfo gnssSateInfo = new GnssSateInfo();
			        gnssSateInfo.setPrn(prnList[i]);
			        gnssSateInfo.setAzimuth((int) azimuthList[i]);
			        gnssSateInfo.setElevation((int) elevationList[i]);
			        gnssSateInfo.setSnr1(snr1List[i]);
			        gnssSateInfo.setSnr2(snr2List[i]);
			        gnssSateInfo.setSnr3(snr3List[i]);
			        gnssSateInfo.setStatus(GnssSateStatus.swigToEnum(statusList[i]));	        
			        gnssSateInfo.setType(GnssSateSysType.swigToEnum(sateSysListt[i]));
			        
			        mgpsSatsList.add(gnssSateInfo);
		    	}    	
	    	}		    
	    	
	    	// The sort uses the remapped PRNs, so satellites from different systems interleave by
	    	// number.
	    	Collections.sort(mgpsSatsList, new MyComparator());
	    	
	    	mSateItemsDataArray.clear();
	    	
	    	for(int i = 0; i < mgpsSatsList.size(); i++) {	    		
	    		GnssSateInfo satelliteInfo = mgpsSatsList.get(i);
	    		
	    		SatelliteItemData sateItemData = new SatelliteItemData();
	    		// The prefix letter comes from the system type, e.g. GPS PRN 12 gives "G12".
	    		// SATSYS_NULL entries are skipped, and any other unlisted type gets no letter.
	    		if (satelliteInfo.getType() == GnssSateSysType.SATSYS_GPS) {
	    			sateItemData.mSatelliteNum = "G";
	    		}
	    		else if (satelliteInfo.getType() == GnssSateSysType.SATSYS_GLONASS) {
	    			sateItemData.mSatelliteNum = "R";
	    		}
	    		else if (satelliteInfo.getType() == GnssSateSysType.SATSYS_BD) {
	    			sateItemData.mSatelliteNum = "C";
	    		}
	    		else if (satelliteInfo.getType() == GnssSateSysType.SATSYS_SBAS) {
	    			sateItemData.mSatelliteNum = "S";
	    		}
	    		else if (satelliteInfo.getType() == GnssSateSysType.SATSYS_GALILEO) {
	    			sateItemData.mSatelliteNum = "E";
	    		}
	    		else if (satelliteInfo.getType() == GnssSateSysType.SATSYS_QZSS) {
	    			sateItemData.mSatelliteNum = "J";
	    		}
	    		else {
	    			if (satelliteInfo.getType() == GnssSateSysType.SATSYS_NULL) {
	    				continue;
	    			}
	    			sateItemData.mSatelliteNum = "";	
	    		}
	    		
	    		sateItemData.mSatelliteNum += String.valueOf(satelliteInfo.getPrn());
	    		// The three SNR values are joined with "/" in snr1, snr2, snr3 order.
	    		sateItemData.mSatelliteSnrl = String.valueOf(satelliteInfo.getSnr1());
	    		sateItemData.mSatelliteSnrl += ("/" + String.valueOf(satelliteInfo.getSnr2()));
	    		sateItemData.mSatelliteSnrl += ("/" + String.valueOf(satelliteInfo.getSnr3()));
	    		sateItemData.mSatelliteElevatingAngle = String.valueOf(satelliteInfo.getElevation());
	    		sateItemData.mSatelliteAzimuthalAngle = String.valueOf(satelliteInfo.getAzimuth());
	    		
	    		// Only SATSTA_RESOLVE shows the lock string; every other status shows the enable
	    		// string.
	    		if (GnssSateStatus.SATSTA_RESOLVE == satelliteInfo.getStatus()) {
	    			sateItemData.mSatelliteStatus = getResources().getString(R.string.setting_rtk_gnss_info_lock);
	    		}
	    		else {
	    			sateItemData.mSatelliteStatus = getResources().getString(R.string.setting_rtk_gnss_info_enable);
	    		}
	    	
	    		mSateItemsDataArray.add(sateItemData);	    	    		
	    	}
	    	
	    	// Called once, after the whole array is rebuilt.
	    	mSatelliteItemAdapter.notifyDataSetChanged();
		}
		catch(Exception e) {
		}
	}

	/**
	 * Orders by ascending PRN. Equal PRNs compare as 0, and since Collections.sort is stable they
	 * keep their input order.
	 */
	private class MyComparator implements Comparator<GnssSateInfo> {
		@Override
		public int compare(GnssSateInfo lhs, GnssSateInfo rhs) {
			if (lhs.getPrn() > rhs.getPrn()) {
				return 1;
			}
			else if (lhs.getPrn() < rhs.getPrn()) {
				return -1;
			}
			else {
				return 0;
			}
		}
	}
	
	/**
	 * The adapter is created only if the layout holds the list view.
	 */
	private void InitUI() {

		ListView listView = (ListView)findViewById(R.id.listViewSatelliteList);

		if (listView != null) {
			mSatelliteItemAdapter = new SatelliteItemAdapter(listView.getContext());	

			listView.setAdapter(mSatelliteItemAdapter);    	
		}
	}
	
	/**
	 * Reads mSateItemsDataArray directly on each call, so it shows the array's current contents.
	 */
	private class SatelliteItemAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mLayoutInflater;
		
		public SatelliteItemAdapter(Context context) {
			mContext = context;
			mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		

        //返回item项的id
        @Override
        public long getItemId(int position) {
                // Every row reports id 0, and getItem returns the position rather than the row
                // data.
                return 0;
        }
        //返回item项的位置
        @Override
        public Object getItem(int position) {
                return position;
        }
        //返回item的个数
        @Override
        public int getCount() {
                return mSateItemsDataArray.size();
        }        
        //返回item的视图
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	// Reuses the recycled row view when there is one. Inflating with a null parent means
        	// the item layout's root layout parameters are not applied.
        	View viewSatelliteStatusItem = convertView;        	   
        	
        	if (viewSatelliteStatusItem == null) {
        		viewSatelliteStatusItem = mLayoutInflater.inflate(R.layout.layout_setting_gnss_info_satellite_list_item, null);        		
        	} 

			// Each field is set only if the row layout contains its TextView.
			TextView textViewSateNum = (TextView)viewSatelliteStatusItem.findViewById(R.id.TextViewSateNum);            	
        	if (textViewSateNum != null) {
        		textViewSateNum.setText(mSateItemsDataArray.get(position).mSatelliteNum);        		        		
        	}
        	
			TextView textViewSnrl = (TextView)viewSatelliteStatusItem.findViewById(R.id.textViewSnrl);            	
        	if (textViewSnrl != null) {
        		textViewSnrl.setText(mSateItemsDataArray.get(position).mSatelliteSnrl);        		        		
        	}
        	
			TextView textViewElevatingAngle = (TextView)viewSatelliteStatusItem.findViewById(R.id.textViewElevatingAngle);            	
        	if (textViewElevatingAngle != null) {
        		textViewElevatingAngle.setText(mSateItemsDataArray.get(position).mSatelliteElevatingAngle);        		        		
        	}
        	
			TextView textViewAzimuthalAngle = (TextView)viewSatelliteStatusItem.findViewById(R.id.textViewAzimuthalAngle);            	
        	if (textViewAzimuthalAngle != null) {
        		textViewAzimuthalAngle.setText(mSateItemsDataArray.get(position).mSatelliteAzimuthalAngle);        		        		
        	}
        	
			TextView textViewStatus = (TextView)viewSatelliteStatusItem.findViewById(R.id.textViewStatus);            	
        	if (textViewStatus != null) {
        		textViewStatus.setText(mSateItemsDataArray.get(position).mSatelliteStatus);        		        		
        	}        	
        	
            return viewSatelliteStatusItem; 
        }        
		
	}
	
	/**
	 * Display-ready strings for one row, all empty until filled.
	 */
	public class SatelliteItemData {
		public String mSatelliteNum = new String();
		public String mSatelliteSnrl = new String();
		public String mSatelliteElevatingAngle = new String();
		public String mSatelliteAzimuthalAngle = new String();
		public String mSatelliteStatus = new String();
	}
	
	/**
	 * Same ascending PRN order as MyComparator, used on the Handler path for Satellite objects.
	 */
	private class SatelliteItemComparator implements Comparator<Satellite> {
		@Override
		public int compare(Satellite lhs, Satellite rhs) {
			if (lhs.nPRN > rhs.nPRN) {
				return 1;
			}
			else if (lhs.nPRN < rhs.nPRN) {
				return -1;
			}
			else {
				return 0;
			}
		}
	}
	
	/**
	 * Created and attached in onCreate; onResume and onPause then start and stop its task.
	 */
	private CusomAsyncTaskFragment collectTaskFragment;
	/**
	 * Handles only messages with what == 0, whose obj is cast unchecked to List<Satellite>.
	 */
	private Handler LinkDetectedHandler = new Handler() {
		 @Override
		 public void handleMessage(Message msg) {
			 if (msg.what == 0) {
				 List<Satellite> satelliteList = (List<Satellite>)msg.obj; 
				 
				 // The rows are cleared and the list sorted only when it is non-empty, so an empty
				 // list leaves the previous rows in place.
				 if (satelliteList != null && satelliteList.size() > 0) {
						mSateItemsDataArray.clear();
					 
					 	Collections.sort(satelliteList, new SatelliteItemComparator());
				 }
				 
				 for (int i = 0; i < satelliteList.size(); i++) {
					 Satellite satellite = satelliteList.get(i);
					 
					 SatelliteItemData sateItemData = new SatelliteItemData();
					 
					 // The label is nSVSystem followed by the PRN.
					 sateItemData.mSatelliteNum = satellite.nSVSystem;					 
					 sateItemData.mSatelliteNum += String.valueOf(satellite.nPRN);
					 
					 sateItemData.mSatelliteSnrl = String.valueOf(satellite.nSNRL1_4);
					 sateItemData.mSatelliteSnrl += ("/" + String.valueOf(satellite.nSNRL2_4));
					 sateItemData.mSatelliteSnrl += ("/" + String.valueOf(satellite.nSNRL5_4));
					 
					 // Takes the signed elevation field.
					 sateItemData.mSatelliteElevatingAngle = String.valueOf(satellite.nElevation_Signed);
					 sateItemData.mSatelliteAzimuthalAngle = String.valueOf(satellite.nAzimuth);
					 
					 // Any non-zero nStatus shows the lock string, and zero shows the enable
					 // string.
					 if (satellite.nStatus != 0) {
						 sateItemData.mSatelliteStatus = getResources().getString(R.string.setting_rtk_gnss_info_lock);
					 } else {
						 sateItemData.mSatelliteStatus = getResources().getString(R.string.setting_rtk_gnss_info_enable);
					 }
					 
					 mSateItemsDataArray.add(sateItemData);
					 
				 }
				 // Notifies the adapter once, after all rows are appended.
				 mSatelliteItemAdapter.notifyDataSetChanged(); 
			 }
		 }
	 };

}
