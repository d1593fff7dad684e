/*
 * Displays and edits which signals the receiver tracks for six satellite systems, using the index
 * order 0 GPS, 1 BDS, 2 SBAS, 3 QZSS, 4 GLONASS, 5 Galileo in every helper, dialog request code
 * and setter. Each setting is a "|"-joined list of signal names read from the DeviceParManage
 * singleton and shown as raw text under its row. Tapping a row opens a multi-select dialog whose
 * boxes are pre-checked by matching the stored names against a fixed per-system list. The dialog
 * callback joins the chosen names, shows a loading dialog and calls the matching setter. The
 * matching onEventMainThread handler then hides the loading dialog, refreshes that label on
 * success and shows a success or failure tip.
 */
package com.garnovex.setting;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.SelectMultipleTemplateDialog;
import com.garnovex.devicepar.DeviceParManage;
import com.garnovex.glue.SateTrackEvent;
import com.garnovex.southgnssserver.R;

import java.util.ArrayList;

/**
 * Acts as the click listener for all six system rows and as the result listener for the selection
 * dialogs it opens.
 */
public class SettingPageSatelliteMonitorActivity extends CustomActivity implements View.OnClickListener,SelectMultipleTemplateDialog.onCustomDialogMultipleSelectedListener{
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_setting_satellite_monitor);

		// The up arrow is handled in onOptionsItemSelected, which routes it through finish so the
		// custom exit animation plays.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.setting_rtk_satellite_monitor_title);	
		initUI();
	}
	
	/**
	 * Overridden so every close of this screen, including the action bar home button, applies the
	 * same slide-out transition right after finishing.
	 */
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// After finishing for the home item, the method still falls through and returns the
		// superclass result.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void initUI(){
		View layoutGps = findViewById(R.id.layoutSatelliteMonitorGps);

		View layoutBds = findViewById(R.id.layoutSatelliteMonitorBds);			

		View layoutSbas = findViewById(R.id.layoutSatelliteMonitorSbas);
		
		View layoutQzss = findViewById(R.id.layoutSatelliteMonitorQzss);

		View layoutGlonass = findViewById(R.id.layoutSatelliteMonitorGlonass);

		View layoutGalileo = findViewById(R.id.layoutSatelliteMonitorGalileo);
		
		// Each row is wired only if the layout contains it, so a layout that leaves out a system's
		// row does not crash here.
		if (layoutGps != null) layoutGps.setOnClickListener(this);
		if (layoutBds != null) layoutBds.setOnClickListener(this);
		if (layoutSbas != null) layoutSbas.setOnClickListener(this);
		if (layoutQzss != null) layoutQzss.setOnClickListener(this);
		if (layoutGlonass != null) layoutGlonass.setOnClickListener(this);
		if (layoutGalileo != null) layoutGalileo.setOnClickListener(this);
		
		// Fills the six labels once from the stored device parameters; later changes refresh
		// single labels from the event handlers.
		UpdateUI();
	}
	
	private void UpdateUI()
	{
		// The label shows the stored string unchanged, for example "L1-C/A|L5".
		setControlTxt(R.id.textViewSatelliteMonitorGpsContent, GetSateTrack(0));	
		setControlTxt(R.id.textViewSatelliteMonitorBdsContent, GetSateTrack(1));
		setControlTxt(R.id.textViewSatelliteMonitorSbasContent, GetSateTrack(2));	
		setControlTxt(R.id.textViewSatelliteMonitorQzssContent, GetSateTrack(3));
		setControlTxt(R.id.textViewSatelliteMonitorGlonassContent, GetSateTrack(4));
		setControlTxt(R.id.textViewSatelliteMonitorGalileoContent, GetSateTrack(5));
	}
	
   
	/**
	 * The request code passed to the dialog equals the system index, so the callback can route the
	 * result back to the right setter; each dialog also gets its own fragment tag.
	 */
	public void onClick(View v) {
		    if (v.getId() == R.id.layoutSatelliteMonitorGps) {
		    	SelectMultipleTemplateDialog dlg = SelectMultipleTemplateDialog.newInstance(getString(R.string.setting_rtk_satellite_monitor_gps_title), GetSateData(0),GetSateTrackStatus(0),0,true);
		    	dlg.show(getSupportFragmentManager(), "GpsDialog");
			}else if(v.getId() == R.id.layoutSatelliteMonitorBds){
				SelectMultipleTemplateDialog dlg = SelectMultipleTemplateDialog.newInstance(getString(R.string.setting_rtk_satellite_monitor_bds_title), GetSateData(1),GetSateTrackStatus(1),1,true);
				dlg.show(getSupportFragmentManager(), "BdsDialog");
			}else if(v.getId() == R.id.layoutSatelliteMonitorSbas){
				SelectMultipleTemplateDialog dlg = SelectMultipleTemplateDialog.newInstance(getString(R.string.setting_rtk_satellite_monitor_sbas_title), GetSateData(2),GetSateTrackStatus(2),2,true);
				dlg.show(getSupportFragmentManager(), "SbasDialog");
			}else if(v.getId() == R.id.layoutSatelliteMonitorQzss){
				SelectMultipleTemplateDialog dlg = SelectMultipleTemplateDialog.newInstance(getString(R.string.setting_rtk_satellite_monitor_qzss_title), GetSateData(3),GetSateTrackStatus(3),3,true);
				dlg.show(getSupportFragmentManager(), "QzssDialog");
			}else if(v.getId() == R.id.layoutSatelliteMonitorGlonass){
		    	SelectMultipleTemplateDialog dlg = SelectMultipleTemplateDialog.newInstance(getString(R.string.setting_rtk_satellite_monitor_glonass_title), GetSateData(4),GetSateTrackStatus(4),4,true);
		    	dlg.show(getSupportFragmentManager(), "GlonassDialog");
			}else if(v.getId() == R.id.layoutSatelliteMonitorGalileo){
				SelectMultipleTemplateDialog dlg = SelectMultipleTemplateDialog.newInstance(getString(R.string.setting_rtk_satellite_monitor_galileo_title), GetSateData(5),GetSateTrackStatus(5),5,true);
				dlg.show(getSupportFragmentManager(), "GalileoDialog");
			}
	}
	
	/**
	 * List order matters: the check list from GetSateTrackStatus and the selection returned by the
	 * dialog are matched to these names by position.
	 */
	private ArrayList<String> onGetGpsData()
	{
		ArrayList<String> gpsfreqname = new ArrayList<String>();
		String strGPS = "L1-C/A";
		gpsfreqname.add(strGPS);
		strGPS = "L1-P";
	    gpsfreqname.add(strGPS);
	    strGPS = "L2-C/A";
	    gpsfreqname.add(strGPS);
	    strGPS = "L2-P";
	    gpsfreqname.add(strGPS);
	    strGPS= "L5";
	    gpsfreqname.add(strGPS);
	   
	    return  gpsfreqname;
	}
	
	/**
	 * Builds one flag per fixed signal name, in list order, true when the stored string contains
	 * that name, ignoring case. Example for GPS: stored "l1-c/a|L5" gives [true, false, false,
	 * false, true]. An empty stored string splits to a single empty token, which matches nothing,
	 * so every box starts unchecked.
	 */
	private ArrayList<Boolean> GetSateTrackStatus(int nIndex)
	{
		ArrayList<Boolean> isCheckList = new ArrayList<Boolean>();
	    String strCfg = GetSateTrack(nIndex);
	    // String.split takes a regular expression, so the pipe must be escaped to be treated as a
	    // literal separator.
	    String[] trackedNames = strCfg.split("\\|");
	    ArrayList<String>freqNames = GetSateData(nIndex);
	    for (int i = 0;i<freqNames.size();i++)
	    {
		    boolean bExist = false;
		    for (int j=0;j<trackedNames.length;j++)
	        {
	            // Stored names that are not in the fixed list are ignored, so they leave no box
	            // checked and are dropped on the next save.
	            if (trackedNames[j].compareToIgnoreCase(freqNames.get(i))==0)
	            {
	                bExist = true;
	                break;
	            }
	        }
	        isCheckList.add(bExist);
	    }
	    return isCheckList;
	}
	
	/**
	 * Any index outside 0 to 5 returns an empty list, which yields an empty check list as well.
	 */
	private ArrayList<String>  GetSateData(int nIndex)
	{
		ArrayList<String> freqNames = new ArrayList<String>();
		switch (nIndex) {
			case 0:
				freqNames = onGetGpsData();
				break;
			case 1:
				freqNames = onGetBdsData();
				break;
			case 2:
				freqNames = onGetSbasData();
				break;
			case 3:
				freqNames = onGetQzssData();
				break;
			case 4:
				freqNames = onGetGlonassData();
				break;
			case 5:
				freqNames = onGetGalileoData();
				break;
				default:
				break;
		}
		return freqNames;
	}
	
	/**
	 * Any index outside 0 to 5 leaves the result as an empty string.
	 */
	private String GetSateTrack(int nIndex)
	{
		String strDeviceTrack = new String();
		switch (nIndex) {
			case 0:
				strDeviceTrack = DeviceParManage.GetInstance().GetSatelliteTrackGps();
				break;
			case 1:
				strDeviceTrack = DeviceParManage.GetInstance().GetSatelliteTrackBds();
				break;
			case 2:
				strDeviceTrack = DeviceParManage.GetInstance().GetSatelliteTrackSbas();
				break;
			case 3:
				strDeviceTrack = DeviceParManage.GetInstance().GetSatelliteTrackQzss();
				break;
			case 4:
				strDeviceTrack = DeviceParManage.GetInstance().GetSatelliteTrackGlonass();
				break;
			case 5:
				strDeviceTrack = DeviceParManage.GetInstance().GetSatelliteTrackGalileo();
				break;
		}
		return strDeviceTrack;
	}
	
	private ArrayList<String>  onGetGlonassData(){
	    ArrayList<String>glfreqname = new ArrayList<String>();
	    String strGL = "L1-C/A";
	    glfreqname.add(strGL);
	    strGL = "L1-P";
	    glfreqname.add(strGL);
	    strGL = "L2-C/A";
	    glfreqname.add(strGL);
	    strGL = "L2-P";
	    glfreqname.add(strGL);
	    strGL = "L3";
	    glfreqname.add(strGL);
	    return  glfreqname;
	}
	
	private ArrayList<String>  onGetGalileoData(){
	    ArrayList<String>gafreqname = new ArrayList<String>();
	    String sGA = "E1";
	    gafreqname.add(sGA);
	    sGA = "E5";
	    gafreqname.add(sGA);
	    sGA = "E6";
	    gafreqname.add(sGA);

		// A stored name counts as checked only when it matches one of these strings exactly, apart
		// from letter case.
		sGA = "E5-ALIBOC";
		gafreqname.add(sGA);

	    return  gafreqname;
	}
	
	private ArrayList<String>  onGetBdsData(){
	    ArrayList<String>bdfreqname = new ArrayList<String>();
	    String sBD = "B1";
	    bdfreqname.add(sBD);
	    sBD = "B2";
	    bdfreqname.add(sBD);
	   
	    sBD = "B3";
	    bdfreqname.add(sBD);

	    return  bdfreqname;
	    }
	
	private ArrayList<String>  onGetSbasData(){
	    ArrayList<String>SBASfreqname = new ArrayList<String>();
	    String sSBAS = "L1-C/A";
	    SBASfreqname.add(sSBAS);
	    sSBAS = "L5";
	    SBASfreqname.add(sSBAS);
	    return  SBASfreqname;
	    }
	
	
	private ArrayList<String>  onGetQzssData(){
	    ArrayList<String>QZSSfreqname = new ArrayList<String>();
	    String sQZSS = "L1-C/A";
	    QZSSfreqname.add(sQZSS);
	    sQZSS = "L1-SAIF";
	    QZSSfreqname.add(sQZSS);
	    sQZSS = "L2-C";
	    QZSSfreqname.add(sQZSS);
	    sQZSS = "L5";
	    QZSSfreqname.add(sQZSS);
	    return  QZSSfreqname;
	    }

	/**
	 * Rebuilds the setting from the dialog result, keeping the dialog's order and only the checked
	 * names. Example for BDS: states [true, false, true] over ["B1", "B2", "B3"] give "B1|B3". If
	 * nothing is checked, an empty string is still sent to the setter. The new value is not
	 * written to the label here; that waits for the device event.
	 */
	@Override
	public void onCustomDialogSelectedListener(int nRequestCode, ArrayList<Boolean> selectedState,
										ArrayList<String> dataArray) {
		String strDeviceTrack = new String();
		for (int i = 0;i<dataArray.size();i++)
		{
			if (selectedState.get(i))
			{
				// The separator goes before every name except the first, so the result never
				// starts or ends with "|".
				strDeviceTrack += (strDeviceTrack.isEmpty()?"":"|") + dataArray.get(i);
			}
		}
		// Shown before the setter is called; the matching onEventMainThread handler hides it when
		// the device reports back.
		ShowLoadingDialog(-1, -1L);
		if (nRequestCode == 0)
			DeviceParManage.GetInstance().SetSatelliteTrackGps(strDeviceTrack);
		else if (nRequestCode == 1)
			DeviceParManage.GetInstance().SetSatelliteTrackBds(strDeviceTrack);
		else if (nRequestCode == 2)
			DeviceParManage.GetInstance().SetSatelliteTrackSbas(strDeviceTrack);
		else if (nRequestCode == 3)
			DeviceParManage.GetInstance().SetSatelliteTrackQzss(strDeviceTrack);
		else if (nRequestCode == 4)
			DeviceParManage.GetInstance().SetSatelliteTrackGlonass(strDeviceTrack);
		else if (nRequestCode == 5)
			DeviceParManage.GetInstance().SetSatelliteTrackGalileo(strDeviceTrack);
	}
	
	/**
	 * Refreshes the label by reading the value again from DeviceParManage rather than from the
	 * dialog, and only on success. The loading dialog is hidden and a tip is shown in both cases.
	 * The other five handlers follow the same steps for their own system.
	 */
	public void onEventMainThread(SateTrackEvent.DeviceTrackGpsEvent event) {
		if (event == null)return;
		HideLoadingDialog();
		if (event.getStatus())
		{
			setControlTxt(R.id.textViewSatelliteMonitorGpsContent, GetSateTrack(0));
		}	
		ShowTipsInfo(event.getStatus()?R.string.ParamSetSuccess:R.string.ParamSetFail);
	}
	/**
	 * Same steps as the GPS handler, for index 1 and the BDS label.
	 */
	public void onEventMainThread(SateTrackEvent.DeviceTrackBdsEvent event) {
		if (event == null)return;
		HideLoadingDialog();
		if (event.getStatus())
		{
			setControlTxt(R.id.textViewSatelliteMonitorBdsContent, GetSateTrack(1));
		}
		ShowTipsInfo(event.getStatus()?R.string.ParamSetSuccess:R.string.ParamSetFail);
	}

	/**
	 * Same steps as the GPS handler, for index 2 and the SBAS label.
	 */
	public void onEventMainThread(SateTrackEvent.DeviceTrackSbasEvent event) {
		if (event == null)return;
		HideLoadingDialog();
		if (event.getStatus())
		{
			setControlTxt(R.id.textViewSatelliteMonitorSbasContent, GetSateTrack(2));
		}
		ShowTipsInfo(event.getStatus()?R.string.ParamSetSuccess:R.string.ParamSetFail);
	}
	
	/**
	 * Same steps as the GPS handler, for index 3 and the QZSS label.
	 */
	public void onEventMainThread(SateTrackEvent.DeviceTrackQzssEvent event) {
		if (event == null)return;
		HideLoadingDialog();
		if (event.getStatus())
		{
			setControlTxt(R.id.textViewSatelliteMonitorQzssContent, GetSateTrack(3));
		}
		ShowTipsInfo(event.getStatus()?R.string.ParamSetSuccess:R.string.ParamSetFail);
	}

	/**
	 * Same steps as the GPS handler, for index 4 and the GLONASS label.
	 */
	public void onEventMainThread(SateTrackEvent.DeviceTrackGlonassEvent event) {
		if (event == null)return;
		HideLoadingDialog();
		if (event.getStatus())
		{
			setControlTxt(R.id.textViewSatelliteMonitorGlonassContent, GetSateTrack(4));
		}
		ShowTipsInfo(event.getStatus()?R.string.ParamSetSuccess:R.string.ParamSetFail);
	}

	/**
	 * Same steps as the GPS handler, for index 5 and the Galileo label.
	 */
	public void onEventMainThread(SateTrackEvent.DeviceTrackGalileoEvent event) {
		if (event == null)return;
		HideLoadingDialog();
		if (event.getStatus())
		{
			setControlTxt(R.id.textViewSatelliteMonitorGalileoContent, GetSateTrack(5));
		}
		ShowTipsInfo(event.getStatus()?R.string.ParamSetSuccess:R.string.ParamSetFail);
	}
	
	/**
	 * Returns true without inflating any items, so the action bar shows only the home arrow.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
