/*
 * Runs one shared manager that connects to an external GNSS receiver over a selectable data link,
 * parses its byte stream and republishes each fix as a mock Android location on the "gps" test
 * provider. Raw chunks reach TopIOListener, which forwards them to a dispatcher, a file writer and
 * an optional ReceiverListener. It then feeds them to the CGnssParseManage parser, on which
 * mGnssOutputListener is registered for location, reference-station and satellite results. The
 * location callback transforms coordinates, runs registration checks, sends GGA to the CORS client
 * and publishes the fix. Satellite lists fill the per-system lock counts and parallel arrays read
 * by the getters. Callers get the instance, call GetAvailableLikner before choosing a link by
 * index, then select a device and call Connect; startMockLocation must succeed before fixes can
 * reach the test provider.
 */
package com.garnovex.topdevice;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.garnovex.SouthDecGNSS.CGnssDecoderJava;
import com.garnovex.coordtransform.CCoordTransform;
import com.garnovex.coordtransform.CCoordinateSystemManage;
import com.garnovex.devicepar.CommonFunction;
import com.garnovex.devicepar.DeviceParManage;
import com.garnovex.devicepar.FunctionEnablePar;
import com.garnovex.glue.GlobalNotify;
import com.garnovex.glue.MainUINotify;
import com.garnovex.gnssparse.CGnssParseManage;
import com.garnovex.gnssparse.GnssDataTime;
import com.garnovex.gnssparse.GnssLocationData;
import com.garnovex.gnssparse.GnssOutputListener;
import com.garnovex.gnssparse.GnssRefStationData;
import com.garnovex.gnssparse.GnssSateInfo;
import com.garnovex.gnssparse.GnssSateInfoList;
import com.garnovex.gnssparse.GnssSateStatus;
import com.garnovex.gnssparse.VectorGnssSateInfo;
import com.garnovex.network.CloudRtkClientManage;
import com.garnovex.network.CorsClientManage;
import com.garnovex.register.RegisterManage;
import com.garnovex.setting.SettingBlueDataDispatcherServer;
import com.garnovex.southgnssserver.ControlDataSourceGlobalUtil;
import com.garnovex.southgnssserver.ProgramConfigWrapper;
import com.garnovex.southgnssserver.R;
import com.garnovex.task.DeviceConnectProgressManager;
import com.garnovex.topdevice.TopDataIOFactory.DataLinkerType;
import com.zallerel.util.XJNotificationExtend;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TopDeviceManage {
    /**
     * Used both as the test-provider name and as the text looked for in
     * LOCATION_PROVIDERS_ALLOWED, so mock fixes stand in for the system "gps" provider.
     */
    static final String  MOCK_LOCATION_PROVIDER = "gps";
    /**
     * Volatile so that the double-checked locking in GetInstance never hands out a half-built
     * instance.
     */
    private static volatile TopDeviceManage mTopDevice = null;
    /**
     * Static fix object that every location callback overwrites in place; the getCur... getters
     * return whatever was written last.
     */
    private static Location mlocation = new Location(MOCK_LOCATION_PROVIDER);

    /**
     * Three coordinates parsed from the last total-station reply; SendCommand replaces it with
     * zeros before each send.
     */
    private double[] mdTotalStationCoord;
    private File file = null;
    private FileOutputStream moutStream = null;
    private String strdata = "";
    private GnssSateInfo temSateInfo;
    private VectorGnssSateInfo temInfoList;

    private DataLinkerType[] mAvailableLinkerTypes = null;
    /**
     * Goes from FAIL to STATE in Connect, then to SUCCESS or FAIL in the connect callback;
     * setMaskAngle, getMaskAngle and IsOverTimeServer test for SUCCESS.
     */
    private ConnectListener.CommanderStatus mConnectedStatus = ConnectListener.CommanderStatus.FAIL;
    private CCoordTransform mCoordTransform = null;
    private Context mContext = null;
    /**
     * Set to true as soon as a LOCAL link is selected; for other links it holds the result of the
     * last SetSelectedDevice call.
     */
    private boolean mbConnectable = false;
    private LocationManager mLocationManager = null;
    private GnssRefStationData mRefStationData = null;
    private TopDataIOInterface mTopDataIOInterface = null;
    private CGnssDecoderJava mGnssDecoderJava = null;
    private ReceiverListener mReceiverIOListener = null;
    /**
     * Collects text chunks of a total-station reply until a complete "Ed" line has arrived; once
     * it exceeds 128 characters it is emptied.
     */
    private String mstrtotalStationData = "";
    private String mstrsharkTRKResult = "";
    /**
     * Chooses the extra raw-data handler in TopIOListener: 200 for total-station replies, 201 for
     * "$PSIC,SMC" lines; the default 202 matches neither case.
     */
    private int  mnPraseDataType =  202;
    /**
     * Previous published fix, used to derive speed and bearing when the receiver reports zero
     * speed.
     */
    Location last_Location = null;

    private String mstrOtherInfo = "";
    private String mstrSolutionState = "";
    /**
     * The single parser: TopIOListener feeds it raw bytes, the location callback asks it for the
     * GGA sentence, and each successful connect sets its parse type to -1.
     */
    CGnssParseManage temParseManage =new CGnssParseManage();
    /**
     * One instance lives as long as the manager, so the private fields below keep their values
     * from one callback to the next.
     */
    GnssOutputListener mGnssOutputListener = new  GnssOutputListener() { //处理设备数据
        private Bundle bundle = new Bundle();
        private boolean mbFrist = true;
        // mInput_Value carries earth-centred X, Y, Z into the decoder; mReturn_Value receives its
        // output, of which indices 19 to 21 go into the extras.
        double[] mInput_Value = new double[3];
        double[] mReturn_Value = new double[30];
        double[] dBX = new double[1];
        double[] dLY = new double[1];
        double[] dHZ = new double[1];
        String s = "";
        // -1 means no reference station has been seen yet.
        int nRefStationID = -1;
        // Time of the last satellite-list callback, checked before the test-provider status is
        // updated.
        long lLastTimeMillis = 0;
        // Builds one mock fix in a fixed order: coordinate transform, accuracy, time, fallback
        // speed and bearing, registration work, GGA forwarding, extras, publication. The expiry
        // check returns before the extras are filled and the fix is published, so once
        // registration expires no further mock locations go out. last_Location and the 30-second
        // upload still run on every call, because they come first.
        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        public void OnGnssLocationCallBack(GnssLocationData gnssLocationData)
        {
            // The receiver's own coordinates are stored first and stay in place when neither
            // transform below applies.
            mlocation.setLongitude(gnssLocationData.getLongitude());
            mlocation.setLatitude(gnssLocationData.getLatitude());
            mlocation.setAltitude(gnssLocationData.getAltitude());
            // Stays 2 when no decoder exists. That lets the local transform run and keeps
            // SOUTHGNSSRTCMHaveProj false.
            int retValue = 2;
            if(null != mGnssDecoderJava)
            {
                // The decoder transform takes earth-centred XYZ, so the BLH fix is converted
                // first. A return of 0 skips the local seven-parameter transform and is required
                // for SOUTHGNSSRTCMHaveProj to be true.
                CommonFunction.BLHtoXYZ(gnssLocationData.getLatitude(), gnssLocationData.getLongitude(), gnssLocationData.getAltitude(),dBX, dLY, dHZ);
                mInput_Value[0] = dBX[0];
                mInput_Value[1] = dLY[0];
                mInput_Value[2] = dHZ[0];
                retValue = mGnssDecoderJava.JavaTransform(mInput_Value, mReturn_Value);
            }
            // Only runs when GetInstance loaded a coordinate-system file; otherwise
            // mCoordTransform is null.
            if(mCoordTransform != null && retValue != 0) {
                mCoordTransform.BLHtoBLH(gnssLocationData.getLatitude(), gnssLocationData.getLongitude(), gnssLocationData.getAltitude(), dBX, dLY, dHZ);
                mlocation.setLatitude(dBX[0]);
                mlocation.setLongitude(dLY[0]);
                mlocation.setAltitude(dHZ[0]);
            }
            mlocation.setAccuracy(gnssLocationData.getHrms());
            // On a serial link to equipment whose ID does not start with "A80", accuracy is HRMS
            // divided by 2.828. For example, HRMS 0.05 m gives about 0.0177 m. Every other case
            // keeps HRMS unchanged.
            if((GetSelectedDataLinker() == DataLinkerType.SERIALPORT)
                    && (DeviceParManage.GetInstance().GetCurrentEquipment().indexOf("A80") != 0))
            {
                mlocation.setAccuracy((float)(gnssLocationData.getHrms()/2.828));
            }
            mlocation.setSpeed(gnssLocationData.getVelocity());
            mlocation.setBearing(gnssLocationData.getAzimuth());

            float speed = gnssLocationData.getVelocity();
            float bearing = gnssLocationData.getAzimuth();
            GnssDataTime date = gnssLocationData.getDatatime();
            Calendar calendar = Calendar.getInstance();

            // Calendar months are 0-based, hence month - 1, and milliseconds are zeroed so times
            // fall on whole seconds. The fields are read in the device's default time zone, and
            // that zone's raw offset is then added to the epoch value.
            calendar.set(date.getYear(), date.getMonth() - 1, date.getDay(), date.getHour(), date.getMinute(), date.getSecond());
            calendar.set(Calendar.MILLISECOND, 0);
            mlocation.setTime(calendar.getTime().getTime() + TimeZone.getDefault().getRawOffset());

            //设置速度，方向角
            if(last_Location != null)
            {
                // Only when the receiver reports zero speed. Distance in metres times 1000,
                // divided by the time difference in milliseconds, gives m/s: 2.5 m over 1000 ms
                // gives 2500 / 1000 = 2.5 m/s. Bearing runs from the previous point to this one.
                if (Math.abs(speed) < 1e-10) {
                    float distance = last_Location.distanceTo(mlocation) * 1000;// 距离
                    long time = mlocation.getTime()
                            - last_Location.getTime();// 时间差
                    speed = distance / time; // m/s
                    bearing = last_Location.bearingTo(mlocation);

                    mlocation.setSpeed(speed);
                    mlocation.setBearing(bearing);
                }
            }
            // Stores a copy, because mlocation is reused and would change under a stored
            // reference.
            last_Location = new Location(mlocation);

            // Needs a date after 2010 and a positive solution type. The last position is then
            // saved, and online registration runs when the whole-second time modulo 30 equals 2.
            // For example, 62 s gives 62 % 30 = 2. Every fix within that second passes.
            if(date.getYear() > 2010) {
                if (gnssLocationData.getSolutionType().swigValue() > 0) {
                    if ((mlocation.getTime() / 1000) % 30 == 2) {//每间隔30秒上传一次
                        Log.e("statue", "StartOnlineRegister  : " + gnssLocationData.getSolutionType().swigValue());
                        ProgramConfigWrapper.GetInstance(null).setLastBL(gnssLocationData.getLatitude(), gnssLocationData.getLongitude());
                        if (RegisterManage.GetInstance(null).isOnlineReg()) {
                            StartOnlineRegister();
                        }
                    }
                }
            }

            // After expiry the UI gets REGISTER_OVER_TIME on each fix and the method stops here.
            if( true == RegisterManage.GetInstance(null).IsOverRegisterDate() ) {
                MainUINotify.eventGnssSolutionState("REGISTER_OVER_TIME");
                return;
            }

            // Registration prompts are only checked for fixes with a date after 2010 and a
            // positive solution type; CheckRegister itself returns early once IsJudged is true.
            if(date.getYear() > 2010) {
                if (gnssLocationData.getSolutionType().swigValue() > 0) {
                    Log.e("statue", "CheckRegister  : " + gnssLocationData.getSolutionType().swigValue());
                    CheckRegister(mlocation.getTime());
                }
            }
            // The GGA sentence goes to the CORS client only when it is connected and the longitude
            // is nonzero. A zero longitude, as before a first fix, is skipped.
            if( true == CorsClientManage.GetInstance().IsConnected()) {
                if(Math.abs(gnssLocationData.getLongitude()) > 1e-8) {
                    CorsClientManage.GetInstance().SetGGACommand(temParseManage.GetGnssDataGGA());
                }
            }

            mstrSolutionState = gnssLocationData.getSolutionType().toString();
            MainUINotify.eventGnssSolutionState( mstrSolutionState );

            // Six pipe-separated values with three decimals: VRMS, PDOP, HDOP, VDOP, the published
            // accuracy (possibly divided above) and raw HRMS.
            mstrOtherInfo =  String.format(
                    Locale.ENGLISH,
                    "%.03f|%.03f|%.03f|%.03f|%.03f|%.03f",
                    gnssLocationData.getVrms(), gnssLocationData.getPdop(), gnssLocationData.getHdop(), gnssLocationData.getVdop(),
                    mlocation.getAccuracy(), gnssLocationData.getHrms());
            // miSatInView and miSatInLock come from the latest satellite list handled by nmea or
            // pisc, not from this fix.
            bundle.putInt("GARNOVEXSolutionState", gnssLocationData.getSolutionType().swigValue());
            bundle.putString("GARNOVEXOtherInfo", mstrOtherInfo);
            bundle.putInt("GARNOVEXAgeOfDiff", gnssLocationData.getAgeOfDiff());
            bundle.putInt("GARNOVEXSatInView", miSatInView);
            bundle.putInt("GARNOVEXSatLock", miSatInLock);
            // An empty first field, then antenna L, H, HL1 and HL2, the tilt-equalize flag as 1 or
            // 0, and heading, pitch and roll with nine decimals.
            s = String.format(Locale.ENGLISH, "%s|%.3f|%.3f|%.3f|%.3f|%d|%.9f|%.9f|%.9f","",
                    DeviceParManage.GetInstance().getRTKAntennaInfoL(),
                    DeviceParManage.GetInstance().getRTKAntennaInfoH(),
                    DeviceParManage.GetInstance().getRTKAntennaInfoHL1(),
                    DeviceParManage.GetInstance().getRTKAntennaInfoHL2(), (ProgramConfigWrapper.GetInstance(null).IsUseAcclivitousEqualize() ? 1 : 0),
                    DeviceParManage.GetInstance().GetHeadingAngle(), DeviceParManage.GetInstance().GetPitchAngle(), DeviceParManage.GetInstance().GetRollAngle());
            bundle.putString("GARNOVEXAntennaInfo", s);
            bundle.putInt("SOUTHGNSRTCMReturn", retValue);
            // mGnssDecoderJava is only read when retValue is 0, which needs JavaTransform to have
            // run. The flag is true when bit 0 or bit 2 of getUtiTraMesInd is set: 0x04 gives
            // true, 0x02 gives false.
            boolean bHaveProj = ((retValue != 0) ? false : ((( mGnssDecoderJava.getUtiTraMesInd() & 0x05) > 0) ? true : false));
            bundle.putBoolean("SOUTHGNSSRTCMHaveProj", bHaveProj );
            bundle.putDouble("SOUTHGNSSRTCMResultXx", mReturn_Value[19]);
            bundle.putDouble("SOUTHGNSSRTCMResultYy", mReturn_Value[20]);
            bundle.putDouble("SOUTHGNSSRTCMResultZh", mReturn_Value[21]);
            bundle.putInt("GARNOVEXSolutionState", gnssLocationData.getSolutionType().swigValue());
            // The same Bundle object serves every fix and the status update, so its keys carry
            // over between calls.
            mlocation.setExtras(bundle);
            try {
                // From API 17 a test location without elapsed realtime is rejected as incomplete,
                // so it is stamped first.
                if(Build.VERSION.SDK_INT >= 17)
                    mlocation.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                 mLocationManager.setTestProviderLocation(MOCK_LOCATION_PROVIDER, mlocation);
                // The status is pushed only when more than 1 ms has passed since the last
                // satellite-list callback. The value 111 and the same extras are passed with it.
                if(System.currentTimeMillis() - lLastTimeMillis > 1) {
                    mLocationManager.setTestProviderStatus(MOCK_LOCATION_PROVIDER, 111, bundle, System.currentTimeMillis());
                }
            } catch (SecurityException e) {
                // A SecurityException is thrown when this app may not supply mock locations. The
                // main UI is told only on the first one; the global listener hears about each one.
                if(mbFrist)
                {
                    mbFrist = false;
                    MainUINotify.eventTestProviderLocationException();
                }
                GlobalNotify.eventTestProviderLocationException(e.getMessage());
                Log.e("Show", e.toString());
            }
            catch (Exception e)
            {
                // Any other failure, such as the test provider not having been added, is only
                // logged.
                Log.i("Show", "TestProviderLocation error");
            }
        }

        // The first station ID is only recorded. After that, a positive ID that differs from the
        // stored one raises a notification and a "com.garnovex.refstation" broadcast, unless the
        // data link is CELLULAR_NET or BLUETOOTH. The data itself is stored on every call, the
        // first included.
        @Override
        public void OnGnssRefStationCallBack(GnssRefStationData gnssRefStationData)
        {
            //基准站改变
            if (nRefStationID == -1) {
                nRefStationID = gnssRefStationData.getId();
            } else {
                if ((gnssRefStationData.getId() > 0) && (nRefStationID != gnssRefStationData.getId())) {
                    nRefStationID = gnssRefStationData.getId();
                    if((!DeviceParManage.GetInstance().GetCurDataLink().equalsIgnoreCase("CELLULAR_NET"))
                            && (!DeviceParManage.GetInstance().GetCurDataLink().equalsIgnoreCase("BLUETOOTH")))
                    {
                        s = mContext.getString(R.string.RefStationChangePrompt) + gnssRefStationData.getId();
                        XJNotificationExtend notification = new XJNotificationExtend();
                        notification.setActivity(mContext, 1001);
                        notification.setParam(R.drawable.logo,  mContext.getString(com.zallerel.ui.R.string.app_name), s);
                        notification.showNotification();

                        Intent intent = new Intent(
                                "com.garnovex.refstation");
                        // Explicit package: the receiver is declared in the manifest.
                        intent.setPackage(mContext.getPackageName());
                        mContext.sendBroadcast(intent);
                    }
                }
            }
            mRefStationData = gnssRefStationData;
        }
        // LOCAL links go through nmea(), which drops PRNs repeated within a system. Other links
        // take the list as it is.
        @Override
        public void OnGnssGnssSateInfoBack(GnssSateInfoList gnssSateInfoList)
        {
            if(GetSelectedDataLinker() == DataLinkerType.LOCAL)
                nmea(gnssSateInfoList);
            else
                pisc(gnssSateInfoList);
            // Read by the location callback before it updates the test-provider status.
            lLastTimeMillis = System.currentTimeMillis();
        }
    };
    /**
     * Double-checked lazy creation. A null context before creation returns null; after creation
     * both arguments are ignored. The application context is stored, not the caller's. The manager
     * may be null; startMockLocation and stopMockLocation then fetch the system one.
     */
    static public TopDeviceManage GetInstance(Context context, LocationManager manager) {
        if (mTopDevice == null && context != null) {
            synchronized (TopDeviceManage.class) {
                if (mTopDevice == null) {
                    mTopDevice = new TopDeviceManage();
                    mTopDevice.mContext = context.getApplicationContext();
                    mTopDevice.mLocationManager = manager;
                    mTopDevice.mGnssDecoderJava = new CGnssDecoderJava();

                    // Looks for the child file "sys" in the coordinate-system directory. If it
                    // loads, its ellipsoid and seven parameters configure mCoordTransform;
                    // otherwise fixes are published untransformed.
                    String fileName = FileManage.getChildFilePathName(FileManage.GetInstance().GetCoordSysDataDirectory(), "sys");
                    if(null != fileName) {
                        CCoordinateSystemManage coordinateSystemManage = new CCoordinateSystemManage();
                        if(coordinateSystemManage.LoadformFile(fileName)) {
                            mTopDevice.mCoordTransform = new CCoordTransform();
                            mTopDevice.mCoordTransform.SetDestEllipsoidPar(coordinateSystemManage.GetCoordinateSystemPar().getEllipPar());
                            mTopDevice.mCoordTransform.SetSevenPar(coordinateSystemManage.GetCoordinateSystemPar().getSevenPar());
                        }
                    }
                }
            }
        }
        return mTopDevice;
    }

    /**
     * Holds one external raw-data listener; a new registration replaces the old one. It receives
     * each valid chunk before parsing.
     */
    public void RegReceiverListener(ReceiverListener listener)
    {
        mReceiverIOListener = listener;
    }
    public void UnReceiverListener()
    {
        mReceiverIOListener = null;
    }

    /**
     * Scans a raw chunk, line by CRLF line, for "$GEREF" sentences and stores a new
     * reference-station object for each, so the last match in a chunk wins. Fields 1 to 3 are
     * latitude, longitude and altitude. Field 4 up to '*' is the ID, and a blank ID becomes -1.
     * For example, "$GEREF,30.5,114.3,21.0,12*5C" gives ID 12.
     */
    private void analiesReferstation(byte[] data,int num)
    {
        String strData = new String(data,0,num);
        String[] Reference_Sta = strData.split("\r\n");
        for (String s : Reference_Sta) {
            if(s.startsWith("$GEREF"))
            {
                mRefStationData = new GnssRefStationData();
                mRefStationData.setLatitude(Double.parseDouble(s.split(",")[1].trim()));
                mRefStationData.setLongitude(Double.parseDouble(s.split(",")[2].trim()));
                mRefStationData.setAltitude(Double.parseDouble(s.split(",")[3].trim()));
                s = s.split(",")[4].trim();
                mRefStationData.setId(s.substring(0, s.indexOf("*")).trim().isEmpty() ? -1 : Integer.parseInt(s.substring(0, s.indexOf("*")).trim()));
            }
        }
    }

    /**
     * 200 and 201 turn on the matching handler in TopIOListener; any other value turns both off.
     */
    public void setPraseDataType(int type){
        mnPraseDataType = type;
    }

    /**
     * Runs only when the registration function code is 22. It reports the app version with
     * ".android_gpsdevice" appended, the last saved latitude and longitude, and the machine ID.
     */
    public void StartOnlineRegister(){//循环调用更新机器信息
        if(RegisterManage.GetInstance(null).getFunction() != 22)
            return;
        RegisterManage.GetInstance(null).OnlineRegister(ControlDataSourceGlobalUtil.getAppVersion(mContext)+".android_gpsdevice",
                ProgramConfigWrapper.GetInstance(null).getLastLatitude(),
                ProgramConfigWrapper.GetInstance(null).getLastLongitude(),
                "", "","35465455",
                RegisterManage.GetInstance(mContext).getMachineID());
    }

    public double[] getGarnoVexServerCoord(){
        return mdTotalStationCoord;
    }
    public String getGarnoVexServerDataString(){
        return mstrsharkTRKResult;
    }

    public void setGarnoVexServerDataString(String data){
        mstrsharkTRKResult = data;
    }

    /**
     * Per-system counts of satellites with status SATSTA_RESOLVE. nmea or pisc rebuilds them from
     * each non-empty satellite list.
     */
    int iGpsInLock = 0;
    int iBdInLock = 0;
    int iSBasLock = 0;
    int iGlonassInLock = 0;
    int iGaileoInLock = 0;
    int iQzssInLock = 0;
    private int miSatInView = 0;
    private int miSatInLock = 0;
    /**
     * Parallel arrays with one index per satellite. Each non-empty list replaces them with new
     * arrays, so an array a caller already holds keeps the older snapshot.
     */
    int[] mPrnList = null;
    float[] mAzimuthList = null;
    float[] mElevationList = null;
    float[] mSnr1List = null;
    float[] mSnr2List = null;
    float[] mSnr3List = null;
    int[] mStatusList = null;
    int[] mSateSysList = null;
    //NMEA协议
    private void  nmea(GnssSateInfoList gnssSateInfoList)
    {
        // Keeps only the first entry for each system letter plus PRN, so G5, R3, G5 yields G5 and
        // R3. SBAS and unknown types get no letter and are never treated as repeats. Lock counts
        // come from the kept entry alone. A reported count of zero or less leaves all arrays and
        // counts from the previous list untouched.
        miSatInView = gnssSateInfoList.getSatInView();
        boolean bHave = false;
        if (miSatInView > 0) {
            miSatInLock = 0;
            iGpsInLock = 0;
            iSBasLock = 0;
            iBdInLock = 0;
            iGlonassInLock = 0;
            iGaileoInLock = 0;
            iQzssInLock = 0;
            // Sized from the reported count, then replaced below by arrays sized to the entries
            // kept.
            mPrnList = new int[miSatInView];
            mAzimuthList = new float[miSatInView];
            mElevationList = new float[miSatInView];
            mSnr1List = new float[miSatInView];
            mSnr2List = new float[miSatInView];
            mSnr3List = new float[miSatInView];
            mStatusList = new int[miSatInView];
            mSateSysList = new int[miSatInView];

            java.util.List<String> vPrnList = new ArrayList<String>();
            java.util.List<Integer> iPrnList = new ArrayList<Integer>();
            java.util.List<Float> fAzimuthList = new ArrayList<Float>();
            java.util.List<Float> fElevationList = new ArrayList<Float>();
            java.util.List<Float> fSnr1List = new ArrayList<Float>();
            java.util.List<Float> fSnr2List = new ArrayList<Float>();
            java.util.List<Float> fSnr3List = new ArrayList<Float>();
            java.util.List<Integer> iStatusList = new ArrayList<Integer>();
            java.util.List<Integer> iSateSysList = new ArrayList<Integer>();

            GnssSateInfo gnssSateInfo;
            VectorGnssSateInfo vecSateInfoList = gnssSateInfoList.getSateInfoList();
            for (int i = 0; i < vecSateInfoList.size(); i++)
            {
                gnssSateInfo = vecSateInfoList.get(i);
                // 已记录过的卫星跳过，避免重复计算
                bHave = false;
                // Maps each system to a letter. The default leaves it empty, which turns off the
                // repeat check for that entry.
                String strSys = "";
                switch (gnssSateInfo.getType()) {
                    case SATSYS_GPS:
                        strSys = "G";
                        break;
                    case SATSYS_GLONASS:
                        strSys = "R";
                        break;
                    case SATSYS_GALILEO:
                        strSys = "E";
                        break;
                    case SATSYS_QZSS:
                        strSys = "J";
                        break;
                    case SATSYS_BD:
                        strSys = "C";
                        break;
                    default:
                        break;
                }
                if (!strSys.isEmpty() && vPrnList.contains(strSys + gnssSateInfo.getPrn()))
                {
                    bHave = true;
                }
                if(!bHave)
                {
                    iPrnList.add(gnssSateInfo.getPrn());
                    fAzimuthList.add((float) gnssSateInfo.getAzimuth());
                    fElevationList.add((float) gnssSateInfo.getElevation());
                    fSnr1List.add(gnssSateInfo.getSnr1());
                    fSnr2List.add(gnssSateInfo.getSnr2());
                    fSnr3List.add( gnssSateInfo.getSnr3());
                    iStatusList.add(gnssSateInfo.getStatus().swigValue());
                    iSateSysList.add(gnssSateInfo.getType().swigValue());
                    //求解成功需要作标记，避免重复计算未求解成功的卫星
                    if (gnssSateInfo.getStatus() == GnssSateStatus.SATSTA_RESOLVE) {
                        switch (gnssSateInfo.getType()) {
                            case SATSYS_GPS:
                                miSatInLock++;
                                iGpsInLock++;
                                vPrnList.add("G" + gnssSateInfo.getPrn());
                                break;
                            case SATSYS_GLONASS:
                                miSatInLock++;
                                iGlonassInLock++;
                                vPrnList.add("R" + gnssSateInfo.getPrn());
                                break;
                            case SATSYS_GALILEO:
                                miSatInLock++;
                                iGaileoInLock++;
                                vPrnList.add("E" + gnssSateInfo.getPrn());
                                break;
                            case SATSYS_QZSS:
                                miSatInLock++;
                                iQzssInLock++;
                                vPrnList.add("J" + gnssSateInfo.getPrn());
                                break;
                            case SATSYS_BD:
                                miSatInLock++;
                                iBdInLock++;
                                vPrnList.add("C" + gnssSateInfo.getPrn());
                                break;
                            // Counted in the total and the SBAS count but not recorded in
                            // vPrnList, so a repeated SBAS PRN is counted again.
                            case SATSYS_SBAS:
                                miSatInLock++;
                                iSBasLock++;
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (gnssSateInfo.getType()) {
                            case SATSYS_GPS:
                                vPrnList.add("G" + gnssSateInfo.getPrn());
                                break;
                            case SATSYS_GLONASS:
                                vPrnList.add("R" + gnssSateInfo.getPrn());
                                break;
                            case SATSYS_GALILEO:
                                vPrnList.add("E" + gnssSateInfo.getPrn());
                                break;
                            case SATSYS_QZSS:
                                vPrnList.add("J" + gnssSateInfo.getPrn());
                                break;
                            case SATSYS_BD:
                                vPrnList.add("C" + gnssSateInfo.getPrn());
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            // The view count becomes the number of entries kept: 12 reported with 3 repeats gives
            // 9.
            miSatInView = iPrnList.size();
            mPrnList = new int[iPrnList.size()];
            mAzimuthList = new float[iPrnList.size()];
            mElevationList = new float[iPrnList.size()];
            mSnr1List = new float[iPrnList.size()];
            mSnr2List = new float[iPrnList.size()];
            mSnr3List = new float[iPrnList.size()];
            mStatusList = new int[iPrnList.size()];
            mSateSysList = new int[iPrnList.size()];
            for(int i = 0; i < iPrnList.size(); i++)
            {
                mPrnList[i] = iPrnList.get(i);
                mAzimuthList[i] = fAzimuthList.get(i);
                mElevationList[i] = fElevationList.get(i);
                mSnr1List[i] = fSnr1List.get(i);
                mSnr2List[i] = fSnr2List.get(i);
                mSnr3List[i] = fSnr3List.get(i);
                mStatusList[i] = iStatusList.get(i);
                mSateSysList[i] = iSateSysList.get(i);
            }
        }
    }

    /**
     * Copies each entry by position with no filtering. miSatInLock is reset on every call, but the
     * per-system counts and the arrays are reset only when the reported count is positive. So a
     * zero count leaves total lock at 0 next to the old per-system counts. Index i runs over the
     * vector while the arrays hold getSatInView() slots, so the vector must not hold more entries
     * than that count.
     */
    private void pisc(GnssSateInfoList gnssSateInfoList)
    {
        miSatInLock = 0;
        miSatInView = gnssSateInfoList.getSatInView();
        if(miSatInView > 0) {
            iGpsInLock = 0;
            iSBasLock = 0;
            iBdInLock = 0;
            iGlonassInLock = 0;
            iGaileoInLock = 0;
            iQzssInLock = 0;
            mPrnList = new int[miSatInView];
            mAzimuthList = new float[miSatInView];
            mElevationList = new float[miSatInView];
            mSnr1List = new float[miSatInView];
            mSnr2List = new float[miSatInView];
            mSnr3List = new float[miSatInView];
            mStatusList = new int[miSatInView];
            mSateSysList = new int[miSatInView];
            GnssSateInfo gnssSateInfo;
            VectorGnssSateInfo vecSateInfoList = gnssSateInfoList.getSateInfoList();
            for (int i = 0; i < vecSateInfoList.size(); i++) {
                gnssSateInfo = vecSateInfoList.get(i);
                mPrnList[i] = gnssSateInfo.getPrn();
                mAzimuthList[i] = gnssSateInfo.getAzimuth();
                mElevationList[i] = gnssSateInfo.getElevation();
                mSnr1List[i] = gnssSateInfo.getSnr1();
                mSnr2List[i] = gnssSateInfo.getSnr2();
                mSnr3List[i] = gnssSateInfo.getSnr3();
                mStatusList[i] = gnssSateInfo.getStatus().swigValue();
                mSateSysList[i] = gnssSateInfo.getType().swigValue();
                if (gnssSateInfo.getStatus() == GnssSateStatus.SATSTA_RESOLVE) {
                    switch (gnssSateInfo.getType()) {
                        case SATSYS_GPS:
                            miSatInLock++;
                            iGpsInLock++;
                            break;
                        case SATSYS_GLONASS:
                            miSatInLock++;
                            iGlonassInLock++;
                            break;
                        case SATSYS_GALILEO:
                            miSatInLock++;
                            iGaileoInLock++;
                            break;
                        case SATSYS_QZSS:
                            miSatInLock++;
                            iQzssInLock++;
                            break;
                        case SATSYS_BD:
                            miSatInLock++;
                            iBdInLock++;
                            break;
                        case SATSYS_SBAS:
                            miSatInLock++;
                            iSBasLock++;
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
    public int getiGpsInLock()
    {
        return iGpsInLock;
    }

    public int getiBdInLock()
    {
        return iBdInLock;
    }

    public int getiGlonassInLock()
    {
        return iGlonassInLock;
    }

    public int getiGaileoInLock()
    {
        return iGaileoInLock;
    }

    public int getiSBasLock()
    {
        return iSBasLock;
    }

    public int getiQzssInLock()
    {
        return iQzssInLock;
    }

    public int getiSatInView()
    {
        return miSatInView;
    }

    public int getiSatInLock() {
        return miSatInLock;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller's edits are seen by other callers
     * until the next list replaces it.
     */
    public int[] getPrnList() {
        return mPrnList;
    }

    public float[] getAzimuthList() {
        return mAzimuthList;
    }

    public float[] getElevationList() {
        return mElevationList;
    }

    public float[] getSnr1List() {
        return mSnr1List;
    }

    public float[] getSnr2List() {
        return mSnr2List;
    }

    public float[] getSnr3List() {
        return mSnr3List;
    }

    public int[] getStatusList() {
        return mStatusList;
    }

    public int[] getSateSysListt() {
        return mSateSysList;
    }

    /**
     * Appends correction bytes to the decoder, then calls JavaDeGpsData repeatedly for as long as
     * it returns 1. Without a decoder the bytes are dropped.
     */
    public void AppendCorsData(byte[] data,int num)
    {
        if(null != mGnssDecoderJava)
        {
            mGnssDecoderJava.JavaAppendData(data,num);
            while(true)
            {
                if(1 == mGnssDecoderJava.JavaDeGpsData())
                {
                    continue;
                }
                break;
            }
        }
    }

    /**
     * The one I/O listener, registered on each newly selected link.
     */
    private TopIOListener mTopIOListener = new TopIOListener();
    /**
     * Receives connection results from the link that Connect started.
     */
    private ConnectListener mConnectListener = new ConnectListener() {
        @Override
        public void OnConnectStatusCallBack(boolean success) {
            MainUINotify.eventDeviceConnectResult(success, "");
            try {
                if(success)
                {
                    String dataParCommand;
                    {
                        // The parse type is set to -1 before the link-specific setup. The machine
                        // ID becomes the equipment ID on LOCAL and SERIALPORT links.
                        temParseManage.SetParseTpye(-1);
                        String strCurrentEquipment = RegisterManage.GetInstance(null).getMachineID();
                        switch(GetSelectedDataLinker()) {
                            case LOCAL:
                                DeviceParManage.GetInstance().SetCurrentEquipment(strCurrentEquipment);
                                FunctionEnablePar.bDatalinkEnable = true;
                                // For IDs not starting with "A80", a fixed SIC reply makes
                                // DeviceParManage list NO_DATALINK, BLUETOOTH and SBAS, and a
                                // stored NO_DATALINK choice becomes BLUETOOTH. For "A80" IDs,
                                // NO_DATALINK is kept and any other choice becomes BLUETOOTH.
                                if(strCurrentEquipment.indexOf("A80") != 0) {
                                    DeviceParManage.GetInstance().ParseSicBackCommand("@SIC,,GET,DEVICE.AVAILABLE_DATALINK,OK,NO_DATALINK|BLUETOOTH|SBAS");
                                    if(ProgramConfigWrapper.GetInstance(null).GetCurDataLink().equalsIgnoreCase("NO_DATALINK"))
                                    {
                                        DeviceParManage.GetInstance().SetCurDataLink("BLUETOOTH");
                                    }
                                    else {
                                        DeviceParManage.GetInstance().SetCurDataLink(ProgramConfigWrapper.GetInstance(null).GetCurDataLink());
                                    }
                                }else {
                                    String dataLinker = ProgramConfigWrapper.GetInstance(null).GetCurDataLink();
                                    if(dataLinker.equalsIgnoreCase("NO_DATALINK"))
                                    {
                                        DeviceParManage.GetInstance().SetCurDataLink(dataLinker);
                                    }else{
                                        DeviceParManage.GetInstance().SetCurDataLink("BLUETOOTH");
                                    }
                                }
                                break;
                            case SERIALPORT:
                                FunctionEnablePar.bDatalinkEnable = true;
                                String strCommand = GnssCommandTrimble.GetInitializeCommand();
                                // A 15-character ID with "78" at index 7 switches the
                                // initialization command from the Trimble form to the u-blox form.
                                // It is sent before the equipment ID is stored.
                                if((strCurrentEquipment.length() == 15) && (strCurrentEquipment.indexOf("78", 7) == 7))
                                {
                                    strCommand = GnssCommandUblox.GetInitializeCommand();
                                }
                                SendCommand(strCommand);
                                DeviceParManage.GetInstance().SetCurrentEquipment(strCurrentEquipment);
                                dataParCommand = "@SIC,,GET,DEVICE.AVAILABLE_DATALINK,OK,NO_DATALINK|BLUETOOTH|SBAS";
                                DeviceParManage.GetInstance().ParseSicBackCommand(dataParCommand);
                                DeviceParManage.GetInstance().SetCurDataLink(ProgramConfigWrapper.GetInstance(null).GetCurDataLink());
                                break;
                            case CLOUD:
                                // Builds one JSON line holding identify_code, token and user_name
                                // and ending in CRLF, reusing strCurrentEquipment as scratch. Its
                                // third byte is not a space, so HexCommandtoByte passes it through
                                // as text.
                                strCurrentEquipment = "{\"identify_code\":\"" +ProgramConfigWrapper.GetInstance(null).getDevicesName()+ "\",\"token\":\"";
                                dataParCommand = strCurrentEquipment + ProgramConfigWrapper.GetInstance(null).getToken() + "\"," +
                                        "\"user_name\":\""+ProgramConfigWrapper.GetInstance(null).getLoginUser()+"\"}\r\n";
                                SendCommand(dataParCommand);
                                DeviceParManage.GetInstance().InitDevice();
                                break;
                            case BLUETOOTH:
                            case WIFI:
                                DeviceParManage.GetInstance().InitDevice();
                                break;
                            default:
                                // Any other link uses the phone's device ID as the equipment ID;
                                // that call needs the READ_PHONE_STATE permission.
                                TelephonyManager phoneMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                                DeviceParManage.GetInstance().SetCurrentEquipment(phoneMgr.getDeviceId());
                                break;
                        }

                        // Runs after every case of the switch. Status becomes SUCCESS only after
                        // it, so an exception anywhere above leaves the status at STATE from
                        // Connect, and the catch only prints the trace.
                        CloudRtkClientManage.getInstance(mContext).connectMobile();
                        mConnectedStatus = ConnectListener.CommanderStatus.SUCCESS;
                    }
                }
                else
                {
                    mConnectedStatus = ConnectListener.CommanderStatus.FAIL ;
                    // Passes true here, while OnDisConnectCallBack passes false.
                    Disconnect(true);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void OnDisConnectCallBack() {
            Disconnect(false);
        }
    };

    /**
     * Reads the secure setting that lists allowed providers and checks whether "gps" appears in it
     * as a substring.
     */
    public boolean isGpsEnable(){
        String locationProviders = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if(locationProviders.contains(MOCK_LOCATION_PROVIDER))
            return true;
        else
            return false;
    }

    /**
     * A test provider is installed in M8T mode or on any non-LOCAL link. The flags mean no
     * network, satellite or cell requirement and no monetary cost, with altitude, speed and
     * bearing supported, low power and fine accuracy (values outside Criteria's ranges are
     * refused from Android 12 on). It returns false on any exception or when "gps" is still disabled after
     * enabling. For a LOCAL non-M8T link a leftover test provider is removed so the system
     * provider serves fixes; that path always returns true.
     */
    public boolean startMockLocation() {
        if(isM8TMode() || (GetSelectedDataLinker() != DataLinkerType.LOCAL)) {
            if (mLocationManager == null)
                mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

            try {
                mLocationManager.addTestProvider(MOCK_LOCATION_PROVIDER, false, false, false, false, true, true, true, Criteria.POWER_LOW, Criteria.ACCURACY_FINE);
                mLocationManager.setTestProviderEnabled(MOCK_LOCATION_PROVIDER, true);
                // GPS_PROVIDER is also "gps", so this checks the test provider that was just
                // enabled.
                if(!mLocationManager.isProviderEnabled (LocationManager.GPS_PROVIDER))
                    return false;
            } catch (SecurityException e) {
                return false;
            }
            catch (Exception e)
            {
                return false;
            }
        }
        else
        {
            try {
                mLocationManager.removeTestProvider(MOCK_LOCATION_PROVIDER);
            }
            catch (Exception e)
            {
            }
        }
        return true;
    }

    /**
     * Does nothing on a LOCAL link, where startMockLocation has already removed the test provider.
     * Errors, such as a provider that was never added, are ignored.
     */
    public void stopMockLocation() {
        if(GetSelectedDataLinker() == DataLinkerType.LOCAL)
            return;
        if (mLocationManager == null)
            mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            mLocationManager.clearTestProviderEnabled(MOCK_LOCATION_PROVIDER);
            mLocationManager.removeTestProvider(MOCK_LOCATION_PROVIDER);
        } catch (Exception e) {
        }
    }

    /**
     * Built once, in the order LOCAL, BLUETOOTH, WIFI, SERIALPORT. The indexes used by
     * SetSelectedDataLikner(int) and GetSelectedDataLinkerIndex follow this order, and both need
     * this call first.
     */
    public DataLinkerType[] GetAvailableLikner() {
        if (mAvailableLinkerTypes == null) {
            mAvailableLinkerTypes = new DataLinkerType[4];
            mAvailableLinkerTypes[0] = DataLinkerType.LOCAL;
            mAvailableLinkerTypes[1] = DataLinkerType.BLUETOOTH;
            mAvailableLinkerTypes[2] = DataLinkerType.WIFI;
            mAvailableLinkerTypes[3] = DataLinkerType.SERIALPORT;
        }
        return mAvailableLinkerTypes;
    }

    /**
     * For example, 3 selects SERIALPORT, while 4 or -1 returns false; before GetAvailableLikner
     * has run it returns false for any index.
     */
    public boolean SetSelectedDataLikner(int iSelected){
        if (mAvailableLinkerTypes == null) {
            return false;
        }
        if ((iSelected < 0) || (iSelected >= mAvailableLinkerTypes.length)) {
            return false;
        }
        return SetSelectedDataLikner(mAvailableLinkerTypes[iSelected]);
    }

    /**
     * Accepts only types in the available list. Reselecting the current type returns true and
     * keeps the existing link and its state. Otherwise the old link loses its I/O listener but is
     * not disconnected here. A new link comes from the factory and becomes the CORS correction
     * channel.
     */
    private boolean SetSelectedDataLikner(DataLinkerType dataLinkerType) {

        if (mAvailableLinkerTypes == null) {
            return false;
        }

        boolean bFind = false;
        for (DataLinkerType linkerType : mAvailableLinkerTypes) {
            if (dataLinkerType == linkerType) {
                bFind = true;
                break;
            }
        }
        if (bFind == false) {
            return false;
        }

        if (mTopDataIOInterface != null) {
            if (mTopDataIOInterface.GetDataLinkerType() == dataLinkerType) {
                return true;
            }
        }

        if(mTopDataIOInterface != null) {
            mTopDataIOInterface.UnRegIOListener();
        }

        mTopDataIOInterface = TopDataIOFactory.CreateDataLiner(dataLinkerType, mContext);
        switch (dataLinkerType) {
            case LOCAL:
                mbConnectable = true;
                break;
            default:
                mbConnectable = false;
                break;
        }
        // Connects the parser to mGnssOutputListener before the new link can deliver data.
        temParseManage.RegGnssOutputListener(mGnssOutputListener);
        mTopDataIOInterface.RegIOListener(mTopIOListener);
        // Every listed type hands the link to the CORS client for correction data; only an
        // unlisted type clears it.
        switch (dataLinkerType) {
            case LOCAL:
            case BLUETOOTH:
            case WIFI:
                CorsClientManage.GetInstance().SetDiffIOInterface(mTopDataIOInterface);
                break;
            case SERIALPORT:
                CorsClientManage.GetInstance().SetDiffIOInterface(mTopDataIOInterface);
                break;
            case CLOUD:
                CorsClientManage.GetInstance().SetDiffIOInterface(mTopDataIOInterface);
                break;
            default:
                CorsClientManage.GetInstance().SetDiffIOInterface(null);
                break;
        }

        return mTopDataIOInterface != null;
    }

    /**
     * Returns -1 when no link is selected or its type is not in the list; needs GetAvailableLikner
     * to have been called.
     */
    public int GetSelectedDataLinkerIndex(){
        DataLinkerType dataLinkerType = GetSelectedDataLinker();
        for(int iLoop = 0 ; iLoop < mAvailableLinkerTypes.length; iLoop++) {
            if (mAvailableLinkerTypes[iLoop] == dataLinkerType ) {
                return  iLoop;
            }
        }
        return -1;
    }

    public DataLinkerType GetSelectedDataLinker() {
        if (mTopDataIOInterface == null) {
            return null;
        }
        return mTopDataIOInterface.GetDataLinkerType();
    }

    public String[] GetAvailableDevices() {
        if (mTopDataIOInterface == null) {
            return null;
        }
        return mTopDataIOInterface.GetAvailableDevices();
    }

    /**
     * The result also sets the connectable flag, so a failed device choice makes IsConnectAble
     * false.
     */
    public boolean SetSelectedDevice(String devicesName) {
        if (mTopDataIOInterface == null) {
            return false;
        }
        mbConnectable = mTopDataIOInterface.SetSelectedDevice(devicesName);
        return mbConnectable;
    }

    public boolean SetSelectedDevice(int iSelectedDevice) {
        if (mTopDataIOInterface == null) {
            return false;
        }
        mbConnectable = mTopDataIOInterface.SetSelectedDevice(iSelectedDevice);
        return mbConnectable;
    }

    public int GetSelectedDeviceItem() {
        if (mTopDataIOInterface == null) {
            return -1;
        }
        return mTopDataIOInterface.GetSelectedDeviceItem();
    }

    public String GetSelectedDevice() {
        if (mTopDataIOInterface == null) {
            return null;
        }
        return mTopDataIOInterface.GetSelectedDeviceName();
    }

    public boolean IsConnectAble() {
        return mbConnectable;
    }

    public ConnectListener.CommanderStatus GetConnectedStatus() {
        return mConnectedStatus;
    }

    /**
     * Returns true once the request is issued. The outcome arrives later through
     * OnConnectStatusCallBack, and meanwhile the status is STATE.
     */
    public boolean Connect() {
        if (mTopDataIOInterface == null) {
            return false;
        }
        mConnectedStatus = ConnectListener.CommanderStatus.STATE;
        mTopDataIOInterface.RegConnectListener(mConnectListener);
        mTopDataIOInterface.Connect();
        return true;
    }

    /**
     * Also clears the reference station, so getRefStationData returns null until new station data
     * arrives.
     */
    public boolean Disconnect(boolean btopDeviceDuetoDisconnect) {
        if (mTopDataIOInterface == null) {
            return false;
        }
        mTopDataIOInterface.DisConnect();
        mConnectedStatus = ConnectListener.CommanderStatus.FAIL;
        MainUINotify.eventDeviceDisConnectResult(btopDeviceDuetoDisconnect);
        mRefStationData = null;
        return true;
    }

    /**
     * The command is reported to the progress manager before any check, so it shows up even when
     * it is not sent. Text in hex layout is converted to bytes; any other text goes out as its own
     * bytes. Earlier total-station and SMC results are cleared so that later replies are not mixed
     * with old ones.
     */
    public boolean SendCommand(String command) {

        DeviceConnectProgressManager.GetInstance().setStatus(command);
        if (mTopDataIOInterface == null) {
            return false;
        }

        // Nothing is sent once registration has expired.
        if (RegisterManage.GetInstance(null).IsOverRegisterDate() == true) {
            return false;
        }

        byte[] data = HexCommandtoByte(command.getBytes());
        if (data == null) {
            return false;
        }

        mstrtotalStationData = "";
        mstrsharkTRKResult = "";
        mdTotalStationCoord = new double[3];

        return mTopDataIOInterface.SendData(data.length, data);
    }

    /**
     * Sends the bytes as given, with the caller's length, after the same link, expiry and clearing
     * steps as the text form.
     */
    public boolean SendCommand(int length, byte[] data) {

        if (mTopDataIOInterface == null) {
            return false;
        }

        if (RegisterManage.GetInstance(null).IsOverRegisterDate() == true) {
            return false;
        }

        if (data == null) {
            return false;
        }
        mstrtotalStationData = "";
        mstrsharkTRKResult = "";
        mdTotalStationCoord = new double[3];

        return mTopDataIOInterface.SendData(length, data);
    }


    /**
     * Treats input as hex only when it is at least 10 bytes long with spaces at indexes 2, 5 and
     * 8; anything else is returned unchanged. For example, "0A 1B 2C 3D\r\n" (13 bytes) is trimmed
     * to 11 bytes and gives 0x0A, 0x1B, 0x2C, 0x3D.
     */
    public byte[] HexCommandtoByte(byte[] data) {
        byte[] returnvalue;
        if(data == null)
            return null;
        int length = data.length;
        if (length < 10 || data[2] != 0x20 || data[5] != 0x20 || data[8] != 0x20) {
            return data;
        }
        // 去掉末尾的换行、回车和空格
        while (length >= 8) {
            if (data[length - 1] == 10) {
                length -= 1;
                continue;
            } else if (data[length - 1] == 13) {
                length -= 1;
                continue;
            } else if (data[length - 1] == 0x20) {
                length -= 1;
                continue;

            }
            break;
        }
        if (length < 8) {
            return null;
        }
        String commandValue = (new String(data,0,length));
        // Splits on single spaces, so two spaces in a row give an empty token and the method
        // returns null. Each token must be exactly two hex digits.
        String [] hexTokens = commandValue.split(" ");
        length = hexTokens.length;
        returnvalue = new byte[ length];
        for(int iLoop = 0 ; iLoop < length ; iLoop++)
        {
            if(hexTokens[iLoop].length() != 2)
                return null;
            try {
                int value = Integer.parseInt(hexTokens[iLoop],16);
                returnvalue[iLoop] = (byte)value;
            }
            catch (Exception e)
            {
                return null;
            }
        }

        return  returnvalue;
    }

    public boolean switchSateliteSystem(int requestId) {
        return true;
    }

    /**
     * Needs a SUCCESS connection. A serial link sends the Trimble mask-angle command and returns
     * false. Bluetooth and WiFi set the value through DeviceParManage only when IsSicVersion20 is
     * true, and that is the only path returning true.
     */
    public boolean setMaskAngle(int value) {

        if (ConnectListener.CommanderStatus.SUCCESS != mConnectedStatus) {
            return false;
        }
        switch (mTopDataIOInterface.GetDataLinkerType()) {
            case SERIALPORT:
                String strCommand = GnssCommandTrimble.GetSetMaskAngleCommand(value);
                SendCommand(strCommand);
                return false;
            case BLUETOOTH:
            case WIFI:
                if(DeviceParManage.GetInstance().IsSicVersion20())
                {
                    DeviceParManage.GetInstance().SetMaskAngle(value);
                }else {
                    return false;
                }
                break;
            default:
                return false;
        }
        return true;
    }
    /**
     * Returns 0 when not connected or on other links. A serial link reports a fixed 5; Bluetooth
     * and WiFi read DeviceParManage.
     */
    public int getMaskAngle() {
        if (ConnectListener.CommanderStatus.SUCCESS != mConnectedStatus) {
            return 0;
        }
        switch (mTopDataIOInterface.GetDataLinkerType()) {
            case SERIALPORT:
                return  5;
            case BLUETOOTH:
            case WIFI:
                return   DeviceParManage.GetInstance().GetMaskAngle();
            default:
                return 0;
        }
    }

    /**
     * Skipped once registration has been judged, and for fix dates before 2000 or a function code
     * other than 22. remainingDay is JudgeDate plus 1. If JudgeDate gives 5, remainingDay is 6: a
     * registered device gets the day-count prompt (6 ≤ 7), and so does a trial (6 ≤ 30). If
     * JudgeDate gives 10, remainingDay is 11: only a trial gets a prompt.
     */
    private  void  CheckRegister(long timeMillis)
    {
        if (true == RegisterManage.GetInstance(null).IsJudged()) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        Date date = new Date(timeMillis);
        calendar.setTime(date);
        if (calendar.get(Calendar.YEAR) < 2000) {
            return;
        }
        // Calendar months are 0-based, hence + 1 for the month passed to JudgeDate.
        int remainingDay = RegisterManage.GetInstance(null).JudgeDate(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE)) + 1;
        int registerValue = RegisterManage.GetInstance(null).getFunction();
        if(registerValue != 22)
            return;
        if (true == RegisterManage.GetInstance(null).IsRegister()) {
            if (remainingDay <= 0) {
                MainUINotify.eventRegisterPrompt(mContext.getResources().getString(R.string.RegisterDialogOverTime));
            } else if (remainingDay <= 1) {
                MainUINotify.eventRegisterPrompt(mContext.getResources().getString(R.string.RegisterDialogPromptDay1));
            } else if (remainingDay <= 7) {
                MainUINotify.eventRegisterPrompt(String.format(Locale.ENGLISH, mContext.getString(R.string.RegisterDialogPromptDay), remainingDay));
            }
        } else {
            if (remainingDay <= 0) {
                MainUINotify.eventRegisterPrompt(mContext.getResources().getString(R.string.RegisterDialogNoRegister));
            } else if (remainingDay <= 1) {
                MainUINotify.eventRegisterPrompt(mContext.getResources().getString(R.string.RegisterDialogTestPromptDay1));
            } else if (remainingDay <= 30) {
                MainUINotify.eventRegisterPrompt(String.format(Locale.ENGLISH, mContext.getString(R.string.RegisterDialogTestPromptDay), remainingDay));
            }
        }
    }
    /**
     * Returns true whenever the link is not connected, whatever the registration state.
     */
    public boolean IsOverTimeServer() {
        if( mConnectedStatus!= ConnectListener.CommanderStatus.SUCCESS ){
            return true;
        }
        return RegisterManage.GetInstance(null).IsOverRegisterDate();
    }

    /**
     * Includes the raw time-zone offset that the location callback added.
     */
    public long getCurTime(){
        return mlocation.getTime();
    }

    /**
     * Coordinates after any transform applied in the location callback.
     */
    public double getCurLatitude() {
        return mlocation.getLatitude();
    }

    public double getCurLongitude() {
        return mlocation.getLongitude();
    }

    public double getCurAltitude() {
        return mlocation.getAltitude();
    }

    public float getAccuracy() {
        return mlocation.getAccuracy();
    }

    public float getSpeed() {
        return mlocation.getSpeed();
    }


    public float getBearing() {
        return mlocation.getBearing();
    }


    public String getCurSolutionState() {
        return mstrSolutionState;
    }

    public String  getGnssOtherInfo(){
        return mstrOtherInfo;
    }

    public  GnssRefStationData getRefStationData(){
        return mRefStationData;
    }

    // 坡面天线模式的坡面天线高度
    private double        mdAcclivitousAntennaHeight = 0;


    public void SetAcclivitousAntennaHeight(double dHeight)
    {
        this.mdAcclivitousAntennaHeight = dHeight;
    }
    /**
     * Keeps the whole chunk when it contains "$PSIC,SMC". A later match replaces it, and
     * SendCommand clears it.
     */
    private void sharkTRKData(int length,byte[] data)
    {
        String strData = new String(data, 0, length);
        if (strData.contains("$PSIC,SMC")) {
            mstrsharkTRKResult = strData;
        }
    }


    /**
     * Appends chunks until a reply longer than 15 characters contains "Ed" and its last two
     * characters are CRLF. A chunk containing "006\r\n" is ignored. A buffer over 128 characters
     * is emptied and the current chunk dropped. Early returns after that point keep the buffer, so
     * it grows until the 128 limit resets it. Any exception empties it.
     */
    private void totalStationData(int length,byte[] data){
        try {
            String strData = new String(data, 0, length);
            if (strData.contains("006\r\n")) {
                return;
            }
            if (mstrtotalStationData.length() > 128) {
                mstrtotalStationData = "";
                return;
            }
            mstrtotalStationData = mstrtotalStationData + strData;

            if (mstrtotalStationData.contains("Ed") && (mstrtotalStationData.substring(mstrtotalStationData.length() - 2, mstrtotalStationData.length())).contains("\r\n") && (mstrtotalStationData.length() > 15)) {
                // Takes the text between the first and second "Ed". At least 20 characters and 7
                // comma fields are needed, and fields 4 to 6 become the coordinates.
                String substring = mstrtotalStationData.split("Ed")[1];
                if (substring == null || substring.length() < 20) {
                    return;
                }
                // Allocated before parsing, so a reply that throws midway leaves zeros in the
                // slots not yet filled, as seen by getGarnoVexServerCoord().
                mdTotalStationCoord = new double[3];

                String coordinates[] = substring.split(",");
                if(coordinates == null || coordinates.length < 7) { return;}
                // A leading '-' is stripped and the value negated. Double.valueOf trims
                // surrounding whitespace, so the CRLF after field 6 still parses: "12.300\r\n"
                // gives 12.3.
                if (coordinates[4].substring(0, 1).equals("-")) {
                    mdTotalStationCoord[0] = -Double.valueOf(coordinates[4].substring(1, coordinates[4].length()));
                } else {
                    mdTotalStationCoord[0] = Double.valueOf(coordinates[4]);
                }
                if (coordinates[5].substring(0, 1).equals("-")) {
                    mdTotalStationCoord[1] = -Double.valueOf(coordinates[5].substring(1, coordinates[5].length()));
                } else {
                    mdTotalStationCoord[1] = Double.valueOf(coordinates[5]);
                }
                if (coordinates[6].substring(0, 1).equals("-")) {
                    mdTotalStationCoord[2] = -Double.valueOf(coordinates[6].substring(1, coordinates[6].length()));
                } else {
                    mdTotalStationCoord[2] = Double.valueOf(coordinates[6].substring(0, coordinates[6].length()));
                }
                mstrtotalStationData = "";
            }
        } catch (Exception e) {
            mstrtotalStationData = "";
        }
    }


    /**
     * True when characters 7 and 8 of the machine ID are "74". An ID shorter than 9 characters
     * throws inside the try and gives false.
     */
    public boolean  isM8TMode()
    {
        try {
            if(RegisterManage.GetInstance(null).getMachineID().substring(7,9).compareTo("74") == 0)
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public String GetLocationProviderName(){
        return MOCK_LOCATION_PROVIDER;
    }
    /**
     * Handles each raw chunk in order: dispatcher, file, external listener, parser, SIC replies,
     * M8T reference station, then the handler chosen by mnPraseDataType.
     */
    private class TopIOListener extends TopDataIOListener {
        @Override
        public void OnIOCallBack(int bufferLength, byte[] data) {
            // Drops chunks whose stated length is zero or longer than the array.
            if((bufferLength > 0) && (bufferLength <= data.length)) {


                SettingBlueDataDispatcherServer.getInstance(mContext).onGPSDataDispather(data, bufferLength);
                FileManage.GetInstance().Write(data,bufferLength);
                if(mReceiverIOListener != null) {
                    mReceiverIOListener.OnReceiverCallBack(bufferLength, data);
                }
                Log.e("DATA", new String(data,0,bufferLength));
                temParseManage.ProcessParse(data, bufferLength);
                // Each SIC reply collected by the parser is applied on its own. A failing one is
                // skipped and the rest are still applied.
                for (int jLoop = 0; jLoop < temParseManage.GetPsicBackSize(); jLoop++) {
                    try
                    {
                        DeviceParManage.GetInstance().ParseSicBackCommand(temParseManage.GetPsicBackCommand(jLoop));
                    }
                    catch (Exception e)
                    {
                        String s = "Error:" +temParseManage.GetPsicBackCommand(jLoop);
                    }
                }
                if(isM8TMode())
                {
                    analiesReferstation(data,bufferLength);
                }
                // 200 feeds the total-station buffer, 201 keeps SMC lines, and any other value
                // does nothing further.
                switch (mnPraseDataType)
                {
                    case 200:
                        totalStationData(bufferLength,data);
                        break;
                    case 201:
                        sharkTRKData(bufferLength,data);
                        break;
                }
            }
        }
    }
}
