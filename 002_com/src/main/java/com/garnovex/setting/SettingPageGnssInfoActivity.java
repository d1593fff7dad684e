/*
 * Shows a live GNSS status screen: the current fix, the reference station with distance and
 * azimuth to it, extra receiver text, a sky view and an SNR bar chart of the satellites in view.
 * onCreate picks a layout by screen size, builds the views and adds a CusomAsyncTaskFragment.
 * onResume starts that fragment with this activity as its update listener, and onPause stops it.
 * Each asynTaskUpdateCallBack reads TopDeviceManage values into the three ViewPager pages, then
 * getStatusChanged rebuilds a PRN-sorted satellite list that feeds both the satellite view and
 * updateBarChar. Six system check boxes filter the two custom views at once and the bar chart on
 * its next rebuild.
 */
package com.garnovex.setting;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.garnovex.adapter.CusomAsyncTaskFragment;
import com.garnovex.coordtransform.CCoordTransformGauss;
import com.garnovex.coordtransform.DataProjTranMctor;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.CustomTitleMenuMorePopWindow;
import com.garnovex.devicepar.CommonFunction;
import com.garnovex.gnssparse.GnssRefStationData;
import com.garnovex.gnssparse.GnssSateInfo;
import com.garnovex.gnssparse.GnssSateStatus;
import com.garnovex.gnssparse.GnssSateSysType;
import com.garnovex.register.RegisterManage;
import com.garnovex.southgnssserver.GnssSatelliteInfoView;
import com.garnovex.southgnssserver.GnssSvrInfoView;
import com.garnovex.southgnssserver.R;
import com.garnovex.southgnssserver.StringManage;
import com.garnovex.topdevice.TopDataIOFactory;
import com.garnovex.topdevice.TopDeviceManage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Implements the fragment's update listener, so every display refresh happens inside
 * asynTaskUpdateCallBack; the popup dismiss and view click listeners have empty bodies.
 */
public class SettingPageGnssInfoActivity extends CustomActivity implements
        View.OnClickListener,  PopupWindow.OnDismissListener, CusomAsyncTaskFragment.onAsynTaskUpdateListener
{
    /**
     * Position page fields for the longitude, latitude and height of the current fix, rewritten on
     * every update.
     */
    TextView mTextInfoViewGnssHigh;
    TextView mTextInfoViewGnssLon;
    TextView mTextInfoViewGnssLat;

    /**
     * Second row of the position page; InitUI binds them to accuracy, speed and bearing.
     */
    TextView mTextInfoView21;
    TextView mTextInfoView22;
    TextView mTextInfoView23;

    /**
     * Title above the ViewPager naming the visible page; the page change listener rewrites it.
     */
    TextView mTextInfoState;
    /**
     * Dot indicators under the pager: the selected page's dot uses shape_oval_selected and the
     * others use shape_oval. A layout may lack them, so every use is null-checked.
     */
    ImageView mImageViewPage0;
    ImageView mImageViewPage1;
    ImageView mImageViewPage2;
    TextView mTextViewTime;

    /**
     * Holds the satellite summary line built in getStatusChanged: solution state, per-system used
     * counts and the total locked count.
     */
    TextView mTextLoadingTips;
    private BarChart bcGnssSVRInfo;
    /**
     * System filters, all checked at start. A change is pushed to both custom views at once, while
     * updateBarChar reads the current state each time it runs.
     */
    CheckBox gpsSelect;
    CheckBox bdSelect;
    CheckBox glanassSelect;
    CheckBox galileoSelect;
    CheckBox sbasSelect;
    CheckBox qzssSelect;

    /**
     * Singleton source of every displayed value; obtained in InitData before InitUI, so the
     * callbacks can rely on it.
     */
    private TopDeviceManage deviceManage;


    /**
     * The three pager pages, inflated once in InitUI and reused by SelfPagerAdapter for as long as
     * the activity lives.
     */
    private LinkedList<View> mSatelliteMapListViews = null;
    /**
     * Satellite list rebuilt in place on every update; created on first use, then cleared rather
     * than reallocated.
     */
    private List<GnssSateInfo> mgpsSatsList =null;
    GnssSvrInfoView mGnssSvrInfo = null;
    GnssSatelliteInfoView mGnssSatelliteInfo= null;

    /**
     * Reference station page: 11 to 13 hold its longitude, latitude and height; 21 to 23 hold the
     * distance to it, the azimuth to it and its id.
     */
    TextView mTextBaseInfoView11;
    TextView mTextBaseInfoView12;
    TextView mTextBaseInfoView13;
    TextView mTextBaseInfoView21;
    TextView mTextBaseInfoView22;
    TextView mTextBaseInfoView23;

    /**
     * Other-info page fields, filled from the pipe-separated text of getGnssOtherInfo.
     */
    TextView mTextInfo31;
    TextView mTextInfo32;
    TextView mTextInfo33;
    TextView mTextInfo34;
    TextView mTextInfo35;
    TextView mTextInfo36;

	/**
	 * A new instance is created each time the more menu item is chosen.
	 */
	private CustomTitleMenuMorePopWindow mMorePopWindow = null;
    /**
     * Index of the page shown in the ViewPager, kept in step by the page change listener.
     */
    private int mnInfoStatePage = 0;

    /**
     * Projection used by getAzimuth; built lazily on its first call and then kept.
     */
    private CCoordTransformGauss mCoordTransform = null;

    /**
     * Fragment with no UI that drives the periodic callback; started in onResume, stopped in
     * onPause.
     */
    private CusomAsyncTaskFragment collectTaskFragment;

    /**
     * Picks the layout from the screen size held by CustomActivity: 480x640 and 480x800 have their
     * own layouts, and any other size uses the default one. InitData must run before InitUI, and
     * both before onResume starts the task, because the callback uses deviceManage and the bound
     * views.
     */
    @TargetApi(13)
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        if(mnWidth == 480 && mnHeight == 640){
            setContentView(R.layout.layout_setting_gnss_info_satellite_map_640);
        }
        else if(mnWidth == 480 && mnHeight == 800){
            setContentView(R.layout.layout_setting_gnss_info_satellite_map_800);
        }
        else{
            setContentView(R.layout.layout_setting_gnss_info_satellite_map);
        }


        getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.setting_rtk_gnss_info_title);

        // When the activity is opened with IsNotificationUpdate set to true, it is not finished on
        // pause; a missing extra counts as false.
        mIsUpdateNotificationShow = getIntent().getBooleanExtra("IsNotificationUpdate",false);
        InitData();
		InitUI();

        Display display = getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);

        InitSn2();

    }

    /**
     * Returns early unless the data link is LOCAL and the machine id starts with SEH, compared
     * ignoring case.
     */
    private void InitSn2(){
        if(TopDeviceManage.GetInstance(null,null).GetSelectedDataLinker() != TopDataIOFactory.DataLinkerType.LOCAL)
            return;

        String strMachineId = RegisterManage.GetInstance(null).getMachineID();
        if(!strMachineId.substring(0,3).equalsIgnoreCase("SEH"))
            return;

    }
    /**
     * Gets the TopDeviceManage singleton with the application context and the location service,
     * then attaches the task fragment under the tag CollectTaskFragment. commit is asynchronous,
     * but the fragment is held in a field, so onResume can call it directly.
     */
    private void InitData(){
        deviceManage =  TopDeviceManage.GetInstance(getApplicationContext(), (LocationManager)getSystemService(Context.LOCATION_SERVICE));
        collectTaskFragment = new CusomAsyncTaskFragment();
        getFragmentManager().beginTransaction().add(collectTaskFragment, "CollectTaskFragment").commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        collectTaskFragment.runTask(this,1000L);
    }

    /**
     * Stops the task so no callback touches the views while the screen is hidden. Unless the
     * screen was opened from an update notification, leaving it also finishes it, so coming back
     * needs a fresh launch.
     */
    public  void onPause() {
        super.onPause();
        collectTaskFragment.stopTask();

        if(!mIsUpdateNotificationShow) {
            finish();
        }
    }

    public void finish(){
        super.finish();

    }

     @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        if(mnWidth == 480 && mnHeight == 640){
            getMenuInflater().inflate(R.menu.main_menu_more, menu);
        }
        else{
            getMenuInflater().inflate(R.menu.gnss_menu, menu);
        }
		return true;
	}
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.itemGnssData:
            {
                onGnssData();

            }
            break;
            case R.id.menu_more:
            {
                // A fresh popup is made per tap and this activity is registered as its dismiss
                // listener before OnMenuMore shows it.
                mMorePopWindow = new CustomTitleMenuMorePopWindow(this);
                mMorePopWindow.setOnDismissListener(this);
                OnMenuMore();
            }
            break;
            case R.id.itemGnssDetail:
            {
                Intent intent = new Intent();
                intent.setClass(this, SettingPageGnssInfoDetailActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
            }
            break;
            case R.id.itemGnssList: {
                onGnssSatelliteList();
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds all views, setting up the bar chart first. The pages and their fields exist only when
     * the layout has the ViewPager, and asynTaskUpdateCallBack writes to those fields, so each
     * layout used is expected to contain it.
     */
    private void InitUI()
    {
        bcGnssSVRInfo = (BarChart) findViewById(R.id.bcGnssSVRInfo);
        initBarChar(bcGnssSVRInfo);

        mTextInfoState  = (TextView)findViewById(R.id.textInfoState);

        mTextViewTime = (TextView)findViewById(R.id.textViewTime);
        mTextLoadingTips  = (TextView)findViewById(R.id.textViewLoadingTips);
        mGnssSvrInfo = (GnssSvrInfoView)findViewById(R.id.GnssSvrInfoView);
        mGnssSatelliteInfo = (GnssSatelliteInfoView)findViewById(R.id.GnssSatelliteInfoView);

        gpsSelect = (CheckBox)findViewById(R.id.checkBoxGps);
        // Each filter starts checked and forwards toggles to both the sky view and the satellite
        // info view; the bar chart shows the change on its next rebuild.
        gpsSelect.setChecked(true);
        gpsSelect.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mGnssSvrInfo.setSateDisplayGps(isChecked);
                mGnssSatelliteInfo.setSateDisplayGps(isChecked);
            }
        });

        bdSelect = (CheckBox)findViewById(R.id.checkBoxBd);
        bdSelect.setChecked(true);
        bdSelect.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mGnssSvrInfo.setSateDisplayBd(isChecked);
                mGnssSatelliteInfo.setSateDisplayBd(isChecked);
            }
        });

        glanassSelect = (CheckBox)findViewById(R.id.checkBoxGlanass);
        glanassSelect.setChecked(true);
        glanassSelect.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mGnssSvrInfo.setSateDisplayGlonass(isChecked);
                mGnssSatelliteInfo.setSateDisplayGlonass(isChecked);
            }
        });

        galileoSelect = (CheckBox)findViewById(R.id.checkBoxGalileo);
        galileoSelect.setChecked(true);
        galileoSelect.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mGnssSvrInfo.setSateDisplayGalileo(isChecked);
                mGnssSatelliteInfo.setSateDisplayGalileo(isChecked);
            }
        });

        sbasSelect = (CheckBox)findViewById(R.id.checkBoxSbas);
        sbasSelect.setChecked(true);
        // SBAS and QZSS toggles go through the setMbDisplay setters of the two views rather than
        // the setSateDisplay ones.
        sbasSelect.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mGnssSvrInfo.setMbDisplaySbas(isChecked);
            mGnssSatelliteInfo.setMbDisplaySbas(isChecked);
        });

        qzssSelect = (CheckBox)findViewById(R.id.checkBoxQzss);
        qzssSelect.setChecked(true);
        qzssSelect.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mGnssSvrInfo.setMbDisplayQzss(isChecked);
            mGnssSatelliteInfo.setMbDisplayQzss(isChecked);
        });


        ViewPager viewPagerInfo = (ViewPager)findViewById(R.id.viewPaperPointBaseStationInfo);
        if( viewPagerInfo != null ) {
            mSatelliteMapListViews = new LinkedList<View>();
            // Pages are inflated without a parent; the adapter attaches and detaches them as the
            // pager scrolls.
            View pointDetailView = getLayoutInflater().inflate(R.layout.layout_setting_gnss_info_point_detail, null);
            View baseStationDetailView= getLayoutInflater().inflate(R.layout.layout_setting_gnss_info_base_station_detail, null);
            View otherDetailView= getLayoutInflater().inflate(R.layout.layout_setting_gnss_info_other_detail, null);

            // The order of adding fixes the positions: page 0 is the current fix, page 1 the
            // reference station, page 2 other info.
            if(baseStationDetailView !=null && pointDetailView != null){
                mSatelliteMapListViews.add(pointDetailView);
                mSatelliteMapListViews.add(baseStationDetailView);
                mSatelliteMapListViews.add(otherDetailView);
            }
            viewPagerInfo.setAdapter(new SelfPagerAdapter(mSatelliteMapListViews));

            // Fields are looked up inside the page views rather than the activity, because the
            // pages are not attached to the window yet.
            mTextInfoViewGnssLon = (TextView)pointDetailView.findViewById(R.id.textInfoViewGnssLon);
            mTextInfoViewGnssLat = (TextView)pointDetailView.findViewById(R.id.textInfoViewGnssLat);
            mTextInfoViewGnssHigh = (TextView)pointDetailView.findViewById(R.id.textInfoViewGnssHigh);

            mTextInfoView21 = (TextView)pointDetailView.findViewById(R.id.textInfoViewGnssHrms);
            mTextInfoView22 = (TextView)pointDetailView.findViewById(R.id.textInfoViewGnssSpeed);
            mTextInfoView23 = (TextView)pointDetailView.findViewById(R.id.textInfoViewGnssDirection);

            mTextBaseInfoView11 = (TextView)baseStationDetailView.findViewById(R.id.textBaseInfoView11);
            mTextBaseInfoView12 = (TextView)baseStationDetailView.findViewById(R.id.textBaseInfoView12);
            mTextBaseInfoView13 = (TextView)baseStationDetailView.findViewById(R.id.textBaseInfoView13);
            mTextBaseInfoView21 = (TextView)baseStationDetailView.findViewById(R.id.textBaseInfoView21);
            mTextBaseInfoView22 = (TextView)baseStationDetailView.findViewById(R.id.textBaseInfoView22);
            mTextBaseInfoView23 = (TextView)baseStationDetailView.findViewById(R.id.textBaseInfoView23);

            mTextInfo31 = (TextView)otherDetailView.findViewById(R.id.textInfo1);
            mTextInfo32 = (TextView)otherDetailView.findViewById(R.id.textInfo2);
            mTextInfo33 = (TextView)otherDetailView.findViewById(R.id.textInfo3);
            mTextInfo34 = (TextView)otherDetailView.findViewById(R.id.textInfo4);
            mTextInfo35 = (TextView)otherDetailView.findViewById(R.id.textInfo5);
            mTextInfo36 = (TextView)otherDetailView.findViewById(R.id.textInfo6);

            mImageViewPage0 = (ImageView)findViewById(R.id.imageViewPage_0);
            mImageViewPage1 = (ImageView)findViewById(R.id.imageViewPage_1);
            mImageViewPage2 = (ImageView)findViewById(R.id.imageViewPage_2);
            // Sets the starting state to page 0, so the title and dots are right before any swipe.
            mnInfoStatePage = 0;
            mTextInfoState.setText(getResources().getString(R.string.setting_rtk_gnss_info_point_detail));
            viewPagerInfo.setCurrentItem(0);

            if(mImageViewPage0 != null){
                mImageViewPage0.setImageResource(R.drawable.shape_oval_selected);
            }
            if(mImageViewPage1 != null){
                mImageViewPage1.setImageResource(R.drawable.shape_oval);
            }
            if(mImageViewPage2 != null){
                mImageViewPage2.setImageResource(R.drawable.shape_oval);
            }

            // Keeps mnInfoStatePage, the title and the dots in step with the visible page. Each
            // branch marks its own dot selected and the other two unselected, and skips any dot
            // the layout lacks.
            viewPagerInfo.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    if (position == 0) {
                        mnInfoStatePage = 0;
                        mTextInfoState.setText(getResources().getString(R.string.setting_rtk_gnss_info_point_detail));
                        if(mImageViewPage0 != null){
                            mImageViewPage0.setImageResource(R.drawable.shape_oval_selected);
                        }
                        if(mImageViewPage1 != null){
                            mImageViewPage1.setImageResource(R.drawable.shape_oval);
                        }
                        if(mImageViewPage2 != null){
                            mImageViewPage2.setImageResource(R.drawable.shape_oval);
                        }
                    } else if (position == 1) {
                        mnInfoStatePage = 1;
                        mTextInfoState.setText(getResources().getString(R.string.setting_rtk_gnss_info_base_station_detail));
                        if(mImageViewPage1 != null){
                            mImageViewPage1.setImageResource(R.drawable.shape_oval_selected);
                        }
                        if(mImageViewPage0 != null){
                            mImageViewPage0.setImageResource(R.drawable.shape_oval);
                        }
                        if(mImageViewPage2 != null){
                            mImageViewPage2.setImageResource(R.drawable.shape_oval);
                        }
                    }  else if (position == 2) {
                        mnInfoStatePage = 2;
                        mTextInfoState.setText(getResources().getString(R.string.setting_rtk_gnss_info_other_detail));
                        if(mImageViewPage2 != null){
                            mImageViewPage2.setImageResource(R.drawable.shape_oval_selected);
                        }
                        if(mImageViewPage0 != null){
                            mImageViewPage0.setImageResource(R.drawable.shape_oval);
                        }
                        if(mImageViewPage1 != null){
                            mImageViewPage1.setImageResource(R.drawable.shape_oval);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {

                }
            });
        }
    }
    /**
     * Opens SettingPageDebugActivity; reached from the menu item and from the popup's third entry.
     */
    private void onGnssData() {
        Intent intent = new Intent(this, SettingPageDebugActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
    }

    /**
     * Opens the satellite list screen; reached from the menu item and from the popup's second
     * entry.
     */
    private void onGnssSatelliteList() {
        Intent intent = new Intent(this, SettingPageGnssInfoSatelliteListActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
    }

    @Override
    public void asynTaskUpdateCallBack(Boolean updated) {
        // Date reads getCurTime as epoch milliseconds, and the value is shown as hours, minutes
        // and seconds in the default time zone.
        mTextViewTime.setText(""+new SimpleDateFormat("HH:mm:ss").format(new Date(deviceManage.getCurTime())));


        mTextInfoViewGnssLon.setText(CommonFunction.getStrDegreeFromDecimalDegree(deviceManage.getCurLongitude(), 1, 10));
        mTextInfoViewGnssLat.setText(CommonFunction.getStrDegreeFromDecimalDegree(deviceManage.getCurLatitude(),1,10));
        mTextInfoViewGnssHigh.setText(String.format(Locale.ENGLISH,"%.4f",deviceManage.getCurAltitude()));

        mTextInfoView21.setText(String.format(Locale.ENGLISH,"%.3f",deviceManage.getAccuracy()));
        mTextInfoView22.setText(String.format(Locale.ENGLISH,"%.3f",deviceManage.getSpeed()));
        mTextInfoView23.setText(String.format(Locale.ENGLISH,"%.3f",deviceManage.getBearing()));

        // The reference station page is refreshed only when station data exists; with none, its
        // fields keep their last text. Distance and azimuth are both measured from the current fix
        // to the station.
        GnssRefStationData gnssRefStationData = deviceManage.getRefStationData();
        if(gnssRefStationData != null){
            mTextBaseInfoView11.setText(CommonFunction.getStrDegreeFromDecimalDegree(gnssRefStationData.getLongitude(), 1, 10));
            mTextBaseInfoView12.setText(CommonFunction.getStrDegreeFromDecimalDegree(gnssRefStationData.getLatitude(),1,10));
            mTextBaseInfoView13.setText(String.format(Locale.ENGLISH,"%.4f",gnssRefStationData.getAltitude()));
            mTextBaseInfoView21.setText(String.format(Locale.ENGLISH,"%.3f", CommonFunction.GetDistance(deviceManage.getCurLatitude(), deviceManage.getCurLongitude(), deviceManage.getCurAltitude(), gnssRefStationData.getLatitude(), gnssRefStationData.getLongitude(), gnssRefStationData.getAltitude())));
            mTextBaseInfoView22.setText(CommonFunction.getStrDegreeFromDecimalDegree(getAzimuth(deviceManage.getCurLatitude(), deviceManage.getCurLongitude(), deviceManage.getCurAltitude(), gnssRefStationData.getLatitude(), gnssRefStationData.getLongitude(), gnssRefStationData.getAltitude()),1,6));
            mTextBaseInfoView23.setText(String.format("id:%d",gnssRefStationData.getId()));
        }

        // Other info arrives as pipe-separated text. Exactly three parts fill fields 1 to 3 in
        // order. With four or more, the first part goes to field 4 and parts two to four fill
        // fields 1 to 3, so "a|b|c|d" shows b, c, d, a. Fewer than three parts leave the page
        // unchanged.
        String strGnssOtherInfo = deviceManage.getGnssOtherInfo();
        String[] strSats = strGnssOtherInfo.split("\\|");
        if(strSats.length == 3){
            mTextInfo31.setText(strSats[0]);
            mTextInfo32.setText(strSats[1]);
            mTextInfo33.setText(strSats[2]);
        }

        if(strSats.length > 3){
            mTextInfo31.setText(strSats[1]);
            mTextInfo32.setText(strSats[2]);
            mTextInfo33.setText(strSats[3]);
            mTextInfo34.setText(strSats[0]);
        }

        //更新在轨卫星
        getStatusChanged();


    }

    /**
     * Builds the satellite summary line and the satellite list from TopDeviceManage. Any exception
     * is printed and ends this tick's refresh, so the later steps, such as the list hand-off and
     * the chart update, are skipped for that tick.
     */
    private void getStatusChanged()
    {
        try {
            //卫星数据
            int m_nSatCount = deviceManage.getiSatInView();
            int m_nSatUsedCount = deviceManage.getiSatInLock();
            int mnGpsEnableCount = deviceManage.getiGpsInLock();
            int mnBeidouEnableCount = deviceManage.getiBdInLock();
            int mnGlonassEnableCount = deviceManage.getiGlonassInLock();
            int mnGalileoEnableCount = deviceManage.getiGaileoInLock();
            int mnSBasEnableCount = deviceManage.getiSBasLock();
            int mnQzssEnableCount = deviceManage.getiQzssInLock();

            if(mgpsSatsList == null) {
                mgpsSatsList = new ArrayList<>();
            }


            // The summary joins per-system used counts with a plus sign, in the order G, C, R, E,
            // J, and leaves out systems with a zero count. GPS 8 and BD 10 give G8+C10.
            String strRtkInfoSats = "";
            if(mnGpsEnableCount > 0){
                strRtkInfoSats = strRtkInfoSats+"G"+mnGpsEnableCount;
            }
            if(mnBeidouEnableCount > 0){
                if(strRtkInfoSats.length()!= 0)
                {
                    strRtkInfoSats = strRtkInfoSats+"+";
                }
                strRtkInfoSats = strRtkInfoSats+"C"+mnBeidouEnableCount;
            }

            if(mnGlonassEnableCount > 0){
                if(strRtkInfoSats.length()!= 0)
                {
                    strRtkInfoSats = strRtkInfoSats+"+";
                }
                strRtkInfoSats = strRtkInfoSats+"R"+mnGlonassEnableCount;
            }

            if(mnGalileoEnableCount > 0){
                if(strRtkInfoSats.length()!= 0)
                {
                    strRtkInfoSats = strRtkInfoSats+"+";
                }
                strRtkInfoSats = strRtkInfoSats+"E"+mnGalileoEnableCount;
            }

            if(mnQzssEnableCount > 0){
                if(strRtkInfoSats.length()!= 0)
                {
                    strRtkInfoSats = strRtkInfoSats+"+";
                }
                strRtkInfoSats = strRtkInfoSats+"J"+mnQzssEnableCount;
            }

            // If no system count is positive, the total locked count takes their place. SBAS is
            // appended after that, so 5 locked with SBAS 1 and no other counts gives 5+S1.
            if (strRtkInfoSats.length() == 0) {
                strRtkInfoSats = ""+m_nSatUsedCount;
            }
            if(mnSBasEnableCount > 0){
                if(strRtkInfoSats.length()!= 0)
                {
                    strRtkInfoSats = strRtkInfoSats+"+";
                }
                strRtkInfoSats = strRtkInfoSats+"S"+mnSBasEnableCount;
            }


            // The line holds the status title, the solution state in the local language, then the
            // summary and the total locked count in parentheses, for example (G8+C10/18).
            String strSateInfo = getResources().getString(R.string.setting_rtk_gnss_info_satellite_status) + " 一 "+  StringManage.GetInstance(getApplicationContext()).GetLocalLanguage(deviceManage.getCurSolutionState())+ "(" + strRtkInfoSats + "/" + deviceManage.getiSatInLock() + ")";
            mTextLoadingTips.setText(strSateInfo);

            // Cleared before rebuilding, so a zero satellite count still sends an empty list to
            // the view and the chart.
            mgpsSatsList.clear();
            if(m_nSatCount > 0)
            {
                // Parallel arrays indexed by satellite. Each is read up to m_nSatCount entries, so
                // each must hold at least that many.
                int[] prnValue = deviceManage.getPrnList();
                float[] azValue = deviceManage.getAzimuthList();
                float[] elValue = deviceManage.getElevationList();
                float[] snr1Value = deviceManage.getSnr1List();
                float[] snr2Value = deviceManage.getSnr2List();
                float[] snr3Value = deviceManage.getSnr3List();
                int[] staValue = deviceManage.getStatusList();
                int[] satsysValue = deviceManage.getSateSysListt();

                // PRN numbers are remapped only for a LOCAL data link and a machine id longer than
                // ten characters. The choice of mapping depends on the two characters at indices 7
                // and 8.
                String machineId = RegisterManage.GetInstance(null).getMachineID();
                if(machineId.length() > 10 && TopDeviceManage.GetInstance(null,null).GetSelectedDataLinker() == TopDataIOFactory.DataLinkerType.LOCAL)
                {
                    if(        machineId.subSequence(7, 9).equals("86")
                            || machineId.subSequence(7, 9).equals("23")
                            )
                    {
                        // First mapping, traced: a GPS PRN of 40 becomes 127 and one of 90 becomes
                        // 122, while 1 to 32 stay the same. A GLONASS PRN of 70 becomes 43 and a
                        // BD PRN of 5 becomes 65. SBAS and the other systems are untouched.
                        for (int m_nIndex = 0; m_nIndex < m_nSatCount; m_nIndex++) {
                            if(GnssSateSysType.swigToEnum(satsysValue[m_nIndex]) == GnssSateSysType.SATSYS_GPS){
                                if(prnValue[m_nIndex] > 87){
                                    prnValue[m_nIndex] = prnValue[m_nIndex] + 32;
                                }
                                else if(prnValue[m_nIndex] > 32){
                                    prnValue[m_nIndex] = prnValue[m_nIndex] + 87;
                                }
                                else{
                                }
                            }
                            else if(GnssSateSysType.swigToEnum(satsysValue[m_nIndex]) == GnssSateSysType.SATSYS_SBAS){
                            }
                            else if(GnssSateSysType.swigToEnum(satsysValue[m_nIndex]) == GnssSateSysType.SATSYS_GLONASS){
                                if(prnValue[m_nIndex] > 65){
                                    prnValue[m_nIndex] = prnValue[m_nIndex] -27;
                                }
                            }
                            else if(GnssSateSysType.swigToEnum(satsysValue[m_nIndex]) == GnssSateSysType.SATSYS_BD){
                                prnValue[m_nIndex] = prnValue[m_nIndex] +60;
                            }
                        }
                    }
                    else  if(machineId.subSequence(7, 9).equals("78"))
                    {
                        // Second mapping: a GPS PRN above 32 drops by 87, so 120 becomes 33.
                        // GLONASS follows the same rule as above, and a BD PRN of 5 becomes 165.
                        for (int m_nIndex = 0; m_nIndex < m_nSatCount; m_nIndex++) {
                            if(GnssSateSysType.swigToEnum(satsysValue[m_nIndex]) == GnssSateSysType.SATSYS_GPS){
                                if(prnValue[m_nIndex] > 32){
                                    prnValue[m_nIndex] = prnValue[m_nIndex] - 87;
                                }
                                else{
                                    prnValue[m_nIndex] = prnValue[m_nIndex];
                                }
                            }
                            else if(GnssSateSysType.swigToEnum(satsysValue[m_nIndex]) == GnssSateSysType.SATSYS_SBAS){
                            }
                            else if(GnssSateSysType.swigToEnum(satsysValue[m_nIndex]) == GnssSateSysType.SATSYS_GLONASS){
                                if(prnValue[m_nIndex] > 65){
                                    prnValue[m_nIndex] = prnValue[m_nIndex] -27;
                                }
                            }
                            else if(GnssSateSysType.swigToEnum(satsysValue[m_nIndex]) == GnssSateSysType.SATSYS_BD){
                                prnValue[m_nIndex] = prnValue[m_nIndex] +160;
                            }
                        }
                    }
                }

                // Azimuth and elevation are truncated to whole degrees, so 45.9 becomes 45, while
                // the three SNR values keep their fractions. Status and system codes are mapped to
                // their enums.
                for (int m_nIndex = 0; m_nIndex < m_nSatCount; m_nIndex++)
                {
                    GnssSateInfo gnssSateInfo = new GnssSateInfo();
                    gnssSateInfo.setPrn(prnValue[m_nIndex]);
                    gnssSateInfo.setAzimuth((int) azValue[m_nIndex]);
                    gnssSateInfo.setElevation((int) elValue[m_nIndex]);
                    gnssSateInfo.setSnr1(snr1Value[m_nIndex]);
                    gnssSateInfo.setSnr2(snr2Value[m_nIndex]);
                    gnssSateInfo.setSnr3(snr3Value[m_nIndex]);
                    gnssSateInfo.setStatus(GnssSateStatus.swigToEnum(staValue[m_nIndex]));
                    gnssSateInfo.setType(GnssSateSysType.swigToEnum(satsysValue[m_nIndex]));
                    mgpsSatsList.add(gnssSateInfo);
                }
           }

            // Sorting by PRN first fixes the left-to-right order of the bars in the chart.
            Collections.sort(mgpsSatsList,new MyComparator());
            mGnssSatelliteInfo.setGpsSatellitesList(mgpsSatsList);

            updateBarChar(mgpsSatsList);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Orders satellites by PRN, ascending. Equal PRNs compare as 0, and because Collections.sort
     * is stable they keep their input order, which matters when two systems share a number.
     */
    public class MyComparator implements Comparator<GnssSateInfo> {
        public int compare(GnssSateInfo lhs, GnssSateInfo rhs) {
            if (lhs.getPrn() > rhs.getPrn()) {
                return 1;
            } else if (lhs.getPrn() < rhs.getPrn()) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Rebuilds the SNR chart from the sorted list on each tick. clearValues removes the previous
     * data set, so only the one added below is drawn.
     */
    private void updateBarChar(List<GnssSateInfo> satList)
    {
        if( bcGnssSVRInfo.getBarData()!=null){
            bcGnssSVRInfo.getBarData().clearValues();
        }
        List<BarEntry> barEntries = new ArrayList<>();
        List<String> noList = new ArrayList<>();
        List<Integer> colorList = new ArrayList<>();

        int i=0;
        // Skips satellites of unchecked systems and of SATSYS_NULL. The bar index i counts only
        // kept satellites, so x positions run 0, 1, 2 with no gaps and line up with noList and
        // colorList.
        for(int m_index = 0; m_index <satList.size();m_index++) {
            GnssSateInfo sateInfo = satList.get(m_index);
            if (!gpsSelect.isChecked() && GnssSateSysType.SATSYS_GPS == sateInfo.getType()) continue;
            if (!bdSelect.isChecked() && GnssSateSysType.SATSYS_BD == sateInfo.getType()) continue;
            if (!glanassSelect.isChecked() && GnssSateSysType.SATSYS_GLONASS == sateInfo.getType()) continue;
            if (!galileoSelect.isChecked() && GnssSateSysType.SATSYS_GALILEO == sateInfo.getType()) continue;
            if (!sbasSelect.isChecked() && GnssSateSysType.SATSYS_SBAS == sateInfo.getType()) continue;
            if (!qzssSelect.isChecked() && GnssSateSysType.SATSYS_QZSS == sateInfo.getType()) continue;
            if (GnssSateSysType.SATSYS_NULL == sateInfo.getType())
                continue;

            // Green marks SATSTA_RESOLVE and red marks any other status. Colors are added in step
            // with the entries, so setColors gives each bar its own color.
            if(sateInfo.getStatus() == GnssSateStatus.SATSTA_RESOLVE)
                colorList.add(Color.GREEN);
            else
                colorList.add(Color.RED);
            String label = "";
            if (sateInfo.getType() == GnssSateSysType.SATSYS_GPS)  label = "G";
            else if (sateInfo.getType() == GnssSateSysType.SATSYS_GLONASS) label = "R";
            else if (sateInfo.getType() == GnssSateSysType.SATSYS_BD) label = "C";
            else if (sateInfo.getType() == GnssSateSysType.SATSYS_SBAS) label = "S";
            else if (sateInfo.getType() == GnssSateSysType.SATSYS_GALILEO) label = "E";
            else if (sateInfo.getType() == GnssSateSysType.SATSYS_QZSS) label = "J";

            // Bar height is the first SNR value, and the label joins the system letter and the
            // PRN, for example G12.
            BarEntry barEntry = new BarEntry(i,sateInfo.getSnr1());
            barEntries.add(barEntry);

            String curPrn = label+String.valueOf(sateInfo.getPrn());
            noList.add(curPrn);
            i++;
        }

        BarDataSet barDataSet1 = new BarDataSet(barEntries,"Svr");
        barDataSet1.setColors(colorList);

        BarData barData = null;
        // The first call creates BarData and attaches it to the chart; later calls add into the
        // existing, just-cleared object.
        if( bcGnssSVRInfo.getBarData()==null){
            barData = new BarData();
            barData.addDataSet(barDataSet1);
            bcGnssSVRInfo.setData(barData);

        }else{
            barData = bcGnssSVRInfo.getBarData();
            barData.addDataSet(barDataSet1);
        }
        barDataSet1.setValueTextSize(7f);

        XAxis xAxis = bcGnssSVRInfo.getXAxis();
        xAxis.setValueFormatter(new IndexAxisValueFormatter(noList));
        // The axis runs from -0.5 to the last index plus 1.5, so five bars at 0 to 4 span -0.5 to
        // 5.5 and the end bars are not cut off. One label is drawn per bar.
        xAxis.setAxisMinimum(-0.5f);
        xAxis.setAxisMaximum(bcGnssSVRInfo.getBarData().getXMax()+1.5f);
        xAxis.setLabelCount(noList.size());
        // Both the data and the chart are notified before invalidate, so the bounds of the new
        // data set are recomputed before drawing.
        bcGnssSVRInfo.getBarData().notifyDataChanged();
        bcGnssSVRInfo.notifyDataSetChanged();
        bcGnssSVRInfo.invalidate();
    }

    /**
     * One-time chart styling: no legend, description or Y axes, pinch zoom on and clicks off. X
     * labels sit at the bottom, rotated 45 degrees at size 7, with granularity on so labels fall
     * on whole indices.
     */
    private void initBarChar(BarChart chart)
    {
        XAxis xAxis = chart.getXAxis();
        chart.getAxisRight().setEnabled(false);
        chart.getLegend().setEnabled(false); //图例

        chart.getAxisRight().setEnabled(false);
        chart.getDescription().setEnabled(false); //描述信息
        chart.setPinchZoom(true); // 设置按比例放缩柱状图
        chart.getAxisLeft().setDrawGridLines(false); //与周边的虚线，消除Y轴右侧的虚线
        chart.getAxisLeft().setEnabled(false); //左侧Y轴的虚线
        chart.setClickable(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLinesBehindData(true); //让GridLine在BarData的背后
        xAxis.setGranularityEnabled(true);
        xAxis.setDrawLimitLinesBehindData(false);
        xAxis.setLabelRotationAngle(45f);  //所有字体顺时针旋转XX度数
        xAxis.setDrawGridLines(false);
        xAxis.setTextSize(7f);
    }

    /**
     * Returns the direction from the first point to the second, in degrees, computed on projected
     * plane coordinates. The projection parameters are fixed on the first call from the end
     * point's longitude via CommonFunction.getCentMerd, with 500000 passed to setDbE and a scale
     * of 1.0; later calls reuse them.
     */
    private double getAzimuth(double latitudeSrc,double longitudeSrc,double heightSrc,double latitudeEnd,double longitudeEnd,double heightEnd)
    {
        if(mCoordTransform == null){
            mCoordTransform = new CCoordTransformGauss();

            DataProjTranMctor projTranMctor = mCoordTransform.GetProjectionPar();
            double dbCentMerd = CommonFunction.getCentMerd(longitudeEnd);
            projTranMctor.setDbCentMerd(dbCentMerd);
            projTranMctor.setDbE(500000);
            projTranMctor.setDbScale(1.0);
            mCoordTransform.SetProjectionPar(projTranMctor);
        }

        // One-element arrays act as out-parameters that BLHtoxyh fills.
        double firstX[] = new double[1];
        double firstY[] = new double[1];
        double firstH[] = new double[1];

        double secondX[] = new double[1];
        double secondY[] = new double[1];
        double secondH[] = new double[1];

        mCoordTransform.BLHtoxyh(latitudeSrc,longitudeSrc,heightSrc,firstX,firstY,firstH);
        mCoordTransform.BLHtoxyh(latitudeEnd,longitudeEnd,heightEnd,secondX,secondY,secondH);
        // atan2 of the y difference over the x difference, converted to degrees, gives a value
        // from -180 to 180. A y step of 10 with no x change gives 90; an x step of -10 with no y
        // change gives 180.
        return Math.atan2(secondY[0]-firstY[0],secondX[0]-firstX[0])*180/ Math.PI;
    }

	@TargetApi(13)
    private void OnMenuMore()
	{
		if (mMorePopWindow == null)
			return;
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Point szWindow = new Point();
		wm.getDefaultDisplay().getSize(szWindow);
		int[] pos = new int[2];
		View view = findViewById(R.id.menu_more);// 获得view和当前window的偏移
		if (view != null) {
			view.getLocationOnScreen(pos);
		}
		mMorePopWindow.setAnimationStyle(R.style.Widget_PopupMenu);
		mMorePopWindow.showAtLocation((View) findViewById(R.id.layoutAll), Gravity.RIGHT | Gravity.TOP, view != null ? szWindow.x - pos[0] - view.getWidth() : 0, view != null ? pos[1] + view.getHeight() : 0);
	}
	
	/**
	 * Nothing happens when the popup closes; the field keeps the closed instance until the next
	 * menu tap replaces it.
	 */
	@Override
	public void onDismiss() {    }

	@Override
	public void onClick(View v) {    }

	/**
	 * Handles taps on the popup's entries: layoutOnclick_2 opens the satellite list and
	 * layoutOnclick_3 the data screen. Any tap, handled or not, then closes the popup.
	 */
	public void OnTitleMoreWindowClickItem(View view) {
		if (view == null)
			return;
		if(view.getId() == R.id.layoutOnclick_2){
			 onGnssSatelliteList();
		}else if(view.getId() == R.id.layoutOnclick_3){
            onGnssData();
		}
		
		if (mMorePopWindow != null)
			mMorePopWindow.dismiss();
	}

    /**
     * Pager adapter over a fixed list of prebuilt views. The view at each position is itself the
     * page key, so isViewFromObject compares identity, and pages are added to and removed from the
     * pager as it scrolls.
     */
    public class SelfPagerAdapter extends PagerAdapter {
        public List<View> mListViews;

        public  SelfPagerAdapter(List<View> mListViews){
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mListViews.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position){
            ((ViewPager) container).addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Nothing is saved here; on recreation, InitUI inflates the pages again.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }
}
