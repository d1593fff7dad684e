/*
 * Keeps the app's settings in one private SharedPreferences file named "Perference" and offers
 * typed getters and setters over it. getInstance builds a single shared instance on its first call
 * with a non-null Context and copies most stored keys into fields, using a default for each key
 * that is absent. Most setters update the cached field and then commit the key at once, so the
 * field and the store stay in step. Some values have no field and are read from the store on every
 * call, such as map view, last position and last file names. A dirty flag set by the scale and
 * zoom setters is read once through consumeSettingsChanged.
 */
package com.garnovex.basiccommon;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

/**
 * Reach the shared instance through getInstance. The public constructor can also build separate
 * instances over the same store, but those keep Java default field values, because only
 * getInstance loads the fields.
 */
public class BasicConfig {
	
	/**
	 * Wraps the Context passed to the constructor and is used only to open the preferences file.
	 */
	private ContextWrapper contextWrapper = null;
	/**
	 * Backing store for every key in this class; each getter and setter goes through it.
	 */
	private SharedPreferences preferences = null;
	/**
	 * Set on the first getInstance call that has a non-null Context; nothing in this class clears
	 * it, so it lives as long as the process.
	 */
	private static BasicConfig instance = null;
	
	/**
	 * The fields from here down are cached copies of stored keys, filled in getInstance; their
	 * getters return the cache without touching the store.
	 */
	private int languageMode;
	private int antennaHighMode;
	private float antennaHigh;
	private boolean stakeLastPoint;
	private boolean stakeLastLine;
	private float  stakePromptBound;
	private boolean stakeUseAutoZoom;
	private boolean keepScreenOn;
	private int screenRotateStatus;
	private boolean messageNotifyOn;
	private boolean userFirstNewSurface;
	private boolean userFirstEditSurface;
	/**
	 * The index strings below are kept as comma-separated text, for example the default
	 * "0,9,10,11,12,13"; this class reads and writes them whole and never splits them.
	 */
	private String mianBaseStatusIndex;
	private String pointStakeoutIndex;
	private String lineStakeoutIndex;
	private String curveStakeoutIndex;
	private String roadStakeoutIndex;
	private String customFormatDescription;
	/**
	 * loginUser and loginPsw are loaded from Config_LoginUser and Config_LoginPsw and are the
	 * empty string when nothing has been saved.
	 */
	private String loginUser;
	private String loginPsw;
	private boolean userLevel;
	private boolean useSyn;
	private String synCheckPass;
	private boolean useSurfaceCoordTip;
	private boolean useBackwardDifference;
	private float  backwardDifferenceHigh;
	private int backwardDifferenceTiming;
	private String staticCollectPtName;
	private String mapFile;
	private boolean backMapFromExt;
	private boolean showMapFile;
	private boolean showFence;
	
	//采集参数
	private int autoCollectionType;
	/**
	 * Collection defaults come from getInstance: time interval 5.0 and distance interval 1.0 for
	 * auto collection, 5.0 and 5.0 for track collection.
	 */
	private float autoCollectionTimeInterval;
	private float autoCollectionDistInterval;
	private int trackCollectionType;
	private float trackCollectionTimeInterval;
	private float trackCollectionDistInterval;
	private int smoothCollectionTime;
	/**
	 * Control point defaults are M 2, N 3, L 10, with horizontal and vertical limits of 0.01.
	 */
	private int controlPointCollectionMCount;
	private int controlPointCollectionNCount;
	private int controlPointCollectionLCount;
	private float  controlPointCollectionHlim;
	private float  controlPointCollectionVlim;

	private boolean isWriteWatermark;
	private boolean isUseRTCM1021_1027;

	/**
	 * The HRMS, VRMS and PDOP limits default to 1000.0 when no key is stored.
	 */
	private float limitHRMS;
	private float limitVRMS;
	private float limitPDOP;
	private int screenType;
	private int limitState;
	private boolean showScale;
	private boolean showPointer;
	private boolean showZoom;
	private int showCoordType;
       
	/**
	 * These zero initialisers hold only for an instance made with the plain constructor;
	 * getInstance replaces them from the store, giving unitLength 1, unitArea 2 and unitAngle 1 on
	 * a fresh install.
	 */
	private int surfaceExportSelectIndex = 0;
	private int traceExportSelectIndex = 0;
	private int unitLength = 0;
	private int unitArea = 0;
	private int unitAngle = 0;
	
	/**
	 * Set only by setShowScale and setShowZoom and cleared by consumeSettingsChanged; it is kept
	 * in memory and not stored.
	 */
	private boolean settingsChanged = false;

	/**
	 * In-memory guard for isFirstOnlineRegistration. It starts true for each new instance, so only
	 * the first call in a process does the stored check.
	 */
	private boolean regCheckPending = true;

	/**
	 * Opens the private preferences file but loads no fields; getInstance does the loading.
	 */
	public BasicConfig(Context context) {
		this.contextWrapper = new ContextWrapper(context);
		this.preferences = this.contextWrapper.getSharedPreferences("Perference", Context.MODE_PRIVATE);
	}

	/**
	 * Creates and loads the instance only when none exists and context is non-null. Later calls
	 * ignore their argument. A call with a null context before any instance exists returns null.
	 */
	public static BasicConfig getInstance(Context context){
		if (BasicConfig.instance == null && context != null) {
			BasicConfig.instance = new BasicConfig(context);
			// Each read returns its default when the key is absent. A key stored with another type
			// makes SharedPreferences throw ClassCastException, so each key must keep one type
			// across all its readers and writers.
			BasicConfig.instance.autoCollectionType = BasicConfig.instance.preferences.getInt("Config_AutoCollectionType", 0);
			BasicConfig.instance.autoCollectionTimeInterval = BasicConfig.instance.preferences.getFloat("Config_AutoCollectionTimeInterval", 5.0f);
			BasicConfig.instance.autoCollectionDistInterval = BasicConfig.instance.preferences.getFloat("Config_AutoCollectionDistInterval", 1.0f);
			BasicConfig.instance.trackCollectionType = BasicConfig.instance.preferences.getInt("Config_TrackCollectionType", 0);
			BasicConfig.instance.trackCollectionTimeInterval = BasicConfig.instance.preferences.getFloat("Config_TrackCollectionTimeInterval", 5.0f);
			BasicConfig.instance.trackCollectionDistInterval = BasicConfig.instance.preferences.getFloat("Config_TrackCollectionDistInterval", 5.0f);
			BasicConfig.instance.smoothCollectionTime = BasicConfig.instance.preferences.getInt("Config_SmoothCollectionTime", 5);
			BasicConfig.instance.controlPointCollectionMCount = BasicConfig.instance.preferences.getInt("Config_ControlPointCollectionMCount", 2);
			BasicConfig.instance.controlPointCollectionNCount = BasicConfig.instance.preferences.getInt("Config_ControlPointCollectionNCount", 3);
			BasicConfig.instance.controlPointCollectionLCount = BasicConfig.instance.preferences.getInt("Config_ControlPointCollectionLCount", 10);
			BasicConfig.instance.controlPointCollectionHlim = BasicConfig.instance.preferences.getFloat("Config_ControlPointCollectionHlim", 0.01f);
			BasicConfig.instance.controlPointCollectionVlim = BasicConfig.instance.preferences.getFloat("Config_ControlPointCollectionVlim", 0.01f);
			BasicConfig.instance.limitHRMS = BasicConfig.instance.preferences.getFloat("Config_LimitHRMS", 1000.0f);
			BasicConfig.instance.limitVRMS = BasicConfig.instance.preferences.getFloat("Config_LimitVRMS", 1000.0f);
			BasicConfig.instance.limitPDOP = BasicConfig.instance.preferences.getFloat("Config_LimitPDOP", 1000.0f);
			BasicConfig.instance.screenType = BasicConfig.instance.preferences.getInt("Config_ScreenType", 0);
			BasicConfig.instance.limitState = BasicConfig.instance.preferences.getInt("Config_LimitState", 0);
			BasicConfig.instance.showScale = BasicConfig.instance.preferences.getBoolean("Config_ShowScale", true);
			BasicConfig.instance.showPointer = BasicConfig.instance.preferences.getBoolean("Config_ShowPointer", true);
			BasicConfig.instance.showZoom = BasicConfig.instance.preferences.getBoolean("Config_ShowZoom", false);
			BasicConfig.instance.showCoordType = BasicConfig.instance.preferences.getInt("Config_ShowCoordType", 1);
			BasicConfig.instance.languageMode = BasicConfig.instance.preferences.getInt("Config_LanguageMode", 0);
			BasicConfig.instance.antennaHighMode = BasicConfig.instance.preferences.getInt("Config_AntennaHighMode", 0);
			BasicConfig.instance.antennaHigh = BasicConfig.instance.preferences.getFloat("Config_AntennaHigh", 0.0f);
			BasicConfig.instance.isWriteWatermark = BasicConfig.instance.preferences.getBoolean("Config_IsWriteWatermark", false);
			BasicConfig.instance.isUseRTCM1021_1027=BasicConfig.instance.preferences.getBoolean("Config_IsUseRTCM1021_1027", false);
			BasicConfig.instance.stakePromptBound = BasicConfig.instance.preferences.getFloat("Config_StakePromptBound", 1.0f);
			BasicConfig.instance.stakeUseAutoZoom = BasicConfig.instance.preferences.getBoolean("Config_StakeUseAutoZoom", false);
			// The key text "Config_StakeLastPoine" must match the one in setStakeLastPoint
			// exactly, or the saved value is never read back.
			BasicConfig.instance.stakeLastPoint = BasicConfig.instance.preferences.getBoolean("Config_StakeLastPoine", false);
			BasicConfig.instance.stakeLastLine = BasicConfig.instance.preferences.getBoolean("Config_StakeLastLine", false);
			BasicConfig.instance.keepScreenOn = BasicConfig.instance.preferences.getBoolean("Config_KeepScreenOn", false);
			// "Config_ScrrenRotateStatus" is the same spelling that setScreenRotateStatus writes;
			// changing one of them alone would lose the stored value.
			BasicConfig.instance.screenRotateStatus = BasicConfig.instance.preferences.getInt("Config_ScrrenRotateStatus", 0);
			BasicConfig.instance.messageNotifyOn = BasicConfig.instance.preferences.getBoolean("Config_MessageNotityOn", true);
			BasicConfig.instance.userFirstNewSurface = BasicConfig.instance.preferences.getBoolean("Config_UserFirstNewSurface", true);
			BasicConfig.instance.userFirstEditSurface = BasicConfig.instance.preferences.getBoolean("Config_UserFirstEditSurface", true);
			BasicConfig.instance.surfaceExportSelectIndex = BasicConfig.instance.preferences.getInt("Config_SurfaceExportSelectIndex", 0);
			BasicConfig.instance.traceExportSelectIndex = BasicConfig.instance.preferences.getInt("Config_TraceExportSelectIndex", 0);
			// Read under "Config_MianBaseStatueIndex", the key that setMianBaseStatusIndex writes,
			// even though the field name differs.
			BasicConfig.instance.mianBaseStatusIndex = BasicConfig.instance.preferences.getString("Config_MianBaseStatueIndex", "");
			BasicConfig.instance.pointStakeoutIndex = BasicConfig.instance.preferences.getString("Config_PointStakeoutIndex", "0,9,10,11,12,13");
			BasicConfig.instance.lineStakeoutIndex = BasicConfig.instance.preferences.getString("Config_LineStakeoutIndex", "0,9,10,12,13,14");
			BasicConfig.instance.curveStakeoutIndex = BasicConfig.instance.preferences.getString("Config_CurveStakeoutIndex", "");
			BasicConfig.instance.roadStakeoutIndex = BasicConfig.instance.preferences.getString("Config_RoadStakeoutIndex", "");
			BasicConfig.instance.customFormatDescription = BasicConfig.instance.preferences.getString("Config_CustomFormatDescription", "");
			BasicConfig.instance.loginUser = BasicConfig.instance.preferences.getString("Config_LoginUser", "");
			BasicConfig.instance.loginPsw = BasicConfig.instance.preferences.getString("Config_LoginPsw", "");
			BasicConfig.instance.unitLength = BasicConfig.instance.preferences.getInt("Config_UnitLength", 1);
			BasicConfig.instance.unitArea = BasicConfig.instance.preferences.getInt("Config_UnitArea", 2);
			BasicConfig.instance.unitAngle = BasicConfig.instance.preferences.getInt("Config_UnitAngle", 1);
			BasicConfig.instance.userLevel = BasicConfig.instance.preferences.getBoolean("Config_UserLevel", false);
			BasicConfig.instance.useSyn = BasicConfig.instance.preferences.getBoolean("Config_UseSyn", false);
			BasicConfig.instance.synCheckPass = BasicConfig.instance.preferences.getString("Config_SynCheckPass", "");
			BasicConfig.instance.useSurfaceCoordTip = BasicConfig.instance.preferences.getBoolean("Config_UseSurfaceCoordTip", false);
			BasicConfig.instance.useBackwardDifference = BasicConfig.instance.preferences.getBoolean("Config_UseBackwardDifference", false);
			// The stored key carries an "mb" prefix that setBackwardDifferenceHigh also uses; the
			// two must stay identical.
			BasicConfig.instance.backwardDifferenceHigh = BasicConfig.instance.preferences.getFloat("Config_mbBackwardDifferenceHigh", 1.0f);
			BasicConfig.instance.backwardDifferenceTiming = BasicConfig.instance.preferences.getInt("Config_BackwardDifferenceTiming", 30);
			BasicConfig.instance.staticCollectPtName = BasicConfig.instance.preferences.getString("Config_StaticCollectPtName", "Pt1");
			BasicConfig.instance.mapFile = BasicConfig.instance.preferences.getString("Config_MapFile", "");
			BasicConfig.instance.showMapFile = BasicConfig.instance.preferences.getBoolean("Config_ShowMapFile", false);
			BasicConfig.instance.backMapFromExt = BasicConfig.instance.preferences.getBoolean("Config_BackMapFromExt", false);

			// showFence is stored as "Config_IsShowFence", the key setShowFence writes.
			BasicConfig.instance.showFence = BasicConfig.instance.preferences.getBoolean("Config_IsShowFence", false);
		}
		
		return BasicConfig.instance;
	}
	
	// A directory counts as writable if it can be listed and a test subdirectory can be created in it
	private boolean isWritableDirectory(String strDirectory) {
		// Starts false, so every early exit reports the directory as not writable.
		boolean writable = false;
		
		// A null or empty path returns false without touching the file system, which covers an
		// unset environment variable.
		if(strDirectory == null || strDirectory.length() <= 0){
			return writable;
		}
		
    	File directory = new File(strDirectory);
    	
    	// listFiles returns null when the path is not a directory or cannot be listed, and that
    	// case falls through as not writable.
    	File[] files = directory.listFiles();
    	if(files != null){
    		// A fixed probe subdirectory name; creating it shows the process can write there.
    		File testDirectory = new File(directory, "com_garnovex_testDir");
    		if(!testDirectory.exists()){
    			// The probe is deleted only after mkdir succeeds, so a failed mkdir leaves the
    			// result false and nothing behind.
    			if (testDirectory.mkdir()) {
    				writable = true;
    				testDirectory.delete();
    			}
    		} else {
    			// A probe directory that already exists counts as writable without a fresh write
    			// test.
    			writable = true;
    		}
    	}
    	
    	return writable;
    }
	
	/**
	 * Values are stored as floats by saveMapView and widened here, so they have float precision.
	 * For example, a northing of 4500123.37 comes back as 4500123.5, because floats near 4.5
	 * million are spaced 0.5 apart. The default is 10.0.
	 */
	public double getMapLastStartCoordN(){
		return this.preferences.getFloat("Config_MapLastStartCoordN", 10.0f);
	}
		
	/**
	 * Same float round trip as the northing getter, with a default of 10.0 for the easting.
	 */
	public double getMapLastStartCoordE(){
		return this.preferences.getFloat("Config_MapLastStartCoordE", 10.0f);
	}
	
	/**
	 * Returns the scale saved by saveMapView, or 1.0 before any view has been saved.
	 */
	public double getMapLastScale(){
		return this.preferences.getFloat("Config_MapLastScale", 1.0f);
	}

	/**
	 * Works out the fallback on every call. It uses the SECONDARY_STORAGE environment path if
	 * isWritableDirectory accepts it, otherwise the primary external storage path. A stored
	 * Config_SoftwareStorageDirectory value overrides both. The probe still runs when that key is
	 * set.
	 */
	public String getSoftwareStorageDirectory(){
		String strExternalPath = System.getenv().get("SECONDARY_STORAGE");
    	if(!this.isWritableDirectory(strExternalPath)){
    		strExternalPath = Environment.getExternalStorageDirectory().getPath();
    	}
		
    	return this.preferences.getString("Config_SoftwareStorageDirectory", strExternalPath);
	}
	
	/**
	 * Besides the coordinates, sets Config_hasOnlineBL. That flag makes isFirstOnlineRegistration
	 * return true on its first call in every later process.
	 */
	public void saveLastPosition(double b, double l){		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putBoolean("Config_hasOnlineBL", true);
		// Narrowed to float, so only about seven significant digits survive; 39.123456789 is read
		// back by getLastB as roughly 39.12346.
		editor.putFloat("Config_LastB", (float)b);
		editor.putFloat("Config_LastL", (float)l);
		editor.commit();
	}

	/**
	 * Writes the three keys that getMapLastStartCoordN, getMapLastStartCoordE and getMapLastScale
	 * read, all in one commit.
	 */
	public void saveMapView(double coordN, double coordE, double fScale) {
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putFloat("Config_MapLastStartCoordN", (float)coordN);
		editor.putFloat("Config_MapLastStartCoordE", (float)coordE);
		editor.putFloat("Config_MapLastScale", (float)fScale);
		editor.commit();
	}

	/**
	 * Follows the same pattern as most setters: update the cached field, then commit the key
	 * synchronously on the calling thread, so a getter called later in the same instance sees the
	 * new value at once.
	 */
	public void setBackwardDifferenceHigh(float backwardDifferenceHigh){
		this.backwardDifferenceHigh = backwardDifferenceHigh;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putFloat("Config_mbBackwardDifferenceHigh", backwardDifferenceHigh);
		editor.commit();
	}
	
	public void setBackwardDifferenceTiming(int backwardDifferenceTiming){
		this.backwardDifferenceTiming = backwardDifferenceTiming;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putInt("Config_BackwardDifferenceTiming", backwardDifferenceTiming);
		editor.commit();
	}
	
	/**
	 * Writes the same key that getMapFile re-reads, so getMapFile returns this value even on
	 * another instance.
	 */
	public void setMapFile(String mapFile){
		this.mapFile = mapFile;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putString("Config_MapFile", mapFile);
		editor.commit();
	}

	public String getLoginUser(){
		return this.loginUser;
	}
	
	public String getLoginPsw(){
		return this.loginPsw;
	}
	
	/**
	 * Both fields are updated before the commit, and the user and the password are written in a
	 * single commit, so the store never holds one without the other from this call.
	 */
	public void setLoginInfo(String user, String psw){
		this.loginPsw = psw;
		this.loginUser = user;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putString("Config_LoginUser", user);
		editor.putString("Config_LoginPsw", psw);
		editor.commit();
	}

	public void setBackMapFromExt(boolean isBackMapFromExt){
		this.backMapFromExt = isBackMapFromExt;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putBoolean("Config_BackMapFromExt", isBackMapFromExt);
		editor.commit();
	}

	public boolean isKeepScreenOn(){
		return this.keepScreenOn;
	}
	
	public int getScreenRotateStatus(){
		return this.screenRotateStatus;
	}
	
	public boolean isUserFirstNewSurface(){
		return this.userFirstNewSurface;
	}
	
	public boolean isUserFirstEditSurface(){
		return this.userFirstEditSurface;
	}
	
	public int getSurfaceExportSelectIndex(){
		return this.surfaceExportSelectIndex;
	}
	
	public int getTraceExportSelectIndex(){
		return this.traceExportSelectIndex;
	}
	
	public String getMianBaseStatusIndex(){
		return this.mianBaseStatusIndex;
	}
	
	public String getPointStakeoutIndex(){
		return this.pointStakeoutIndex;
	}
	
	public String getLineStakeoutIndex(){
		return this.lineStakeoutIndex;
	}
	
	public String getCurveStakeoutIndex(){
		return this.curveStakeoutIndex;
	}
	
	public String getRoadStakeoutIndex(){
		return this.roadStakeoutIndex;
	}
	
	public String getCustomFormatDescription(){
		return this.customFormatDescription;
	}
	
	/**
	 * Does real work only on the first call per instance; every later call returns false. On that
	 * first call it reads Config_OnlineRegFirst (default true), stores false for it, and returns
	 * true if the key was still unset or Config_hasOnlineBL is set. On a fresh install it returns
	 * true. On the next launch it returns false unless saveLastPosition has run at some point.
	 */
	public boolean isFirstOnlineRegistration(){
		if(!this.regCheckPending){
			return false;
		}
		// Cleared before the store is read, so a second call in the same process returns false
		// without reading the store.
		this.regCheckPending = false;

		boolean ret = preferences.getBoolean("Config_OnlineRegFirst", true);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("Config_OnlineRegFirst", false);
		// The flag is committed before the result is returned, so a crash after this point still
		// counts the first launch as done.
		editor.commit();
		ret = ret || preferences.getBoolean("Config_hasOnlineBL", false);
		return ret;
	}

	/**
	 * Reads the latitude-like value that saveLastPosition wrote, widened from float; 0.0 if it was
	 * never saved.
	 */
	public double getLastB() {
		return (double) this.preferences.getFloat("Config_LastB", 0.0f);
	}

	public double getLastL() {
		return (double) this.preferences.getFloat("Config_LastL", 0.0f);
	}
	
	/**
	 * Paired with setCustomEnabled, which stores true only for the int argument 1.
	 */
	public boolean isCustomEnabled() {
		return preferences.getBoolean("Config_CustomAAAA", false);
	}

	/**
	 * Returns a constant and reads no stored key.
	 */
	public boolean isStubFeatureA(){ return false; }

	public boolean isStubFeatureB(){ return false; }

	/**
	 * Read straight from the store on each call; setLayerFile writes the key, and no field caches
	 * it.
	 */
	public String getLayerFile(){
		return preferences.getString("Config_LayerFile", "");
	}
	
	public String getFolderLayerName(){
		return preferences.getString("Config_FolderLayerName", "");
	}
	
	
	/**
	 * Read straight from the store; setUseAcclivitousEqualize writes the key, and no field caches
	 * it.
	 */
	public boolean  isUseAcclivitousEqualize(){
		return preferences.getBoolean("Config_IsUseAcclivitousEqualize", false);
	}
	
	/**
	 * The key text "Config_StaticColloectInversTime" must match setStaticCollectInverseTime
	 * exactly. The default is 1.
	 */
	public int getStaticCollectInverseTime(){
		return preferences.getInt("Config_StaticColloectInversTime", 1);
	}
	
	/**
	 * Re-reads the store and refreshes the cached field, so it picks up writes made by other
	 * instances that share the file.
	 */
	public String getMapFile(){
		mapFile =  preferences.getString("Config_MapFile", "");
		return mapFile;
	}
	
	public void setAutoCollectionTimeInterval(float timeInterval){
		this.autoCollectionTimeInterval = timeInterval;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putFloat("Config_AutoCollectionTimeInterval", timeInterval);
		editor.commit();
	}
	
	public void setAutoCollectionType(int type){
		this.autoCollectionType = type;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putInt("Config_AutoCollectionType", type);
		editor.commit();
	}
	
	/**
	 * Unlike most setters, commits before updating the cached field. The stored value and
	 * getStaticCollectPtName agree once the method returns.
	 */
	public void setStaticCollectPtName(String ptname){
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putString("Config_StaticCollectPtName", ptname);
		editor.commit();
		this.staticCollectPtName = ptname;
	}
	
	public void setShowMapFile(boolean isShowMapFile){
		this.showMapFile = isShowMapFile;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putBoolean("Config_ShowMapFile", isShowMapFile);
		editor.commit();
	}
	
	public void setAutoCollectionDistInterval(float distInterval){
		this.autoCollectionDistInterval = distInterval;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putFloat("Config_AutoCollectionDistInterval", distInterval);
		editor.commit();
	}

	public void setSmoothCollectionTime(int smoothingTime){
		this.smoothCollectionTime = smoothingTime;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putInt("Config_SmoothCollectionTime", smoothingTime);
		editor.commit();
	}
	
	/**
	 * No cached field; getLastProjectName reads this key back, with an empty string as its
	 * default.
	 */
	public void setLastProjectName(String strProjectPathAndFileName){
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putString("Config_LastProjectName", strProjectPathAndFileName);
		editor.commit();
	}
	
	public void setShowFence(boolean isShowFence){
		this.showFence = isShowFence;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putBoolean("Config_IsShowFence", isShowFence);
		editor.commit();
	}
	
	public boolean isBackMapFromExt(){
		return this.backMapFromExt;
	}
	
	public void setControlPointCollectionHlim(float hLimit){
		this.controlPointCollectionHlim = hLimit;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putFloat("Config_ControlPointCollectionHlim", hLimit);
		editor.commit();
	}
	
	public void setControlPointCollectionMCount(int mCount){
		this.controlPointCollectionMCount = mCount;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putInt("Config_ControlPointCollectionMCount", mCount);
		editor.commit();
	}
	
	/**
	 * getLastDicName reads this key back and falls back to a bundled default name when it is
	 * unset.
	 */
	public void setLastDicName(String strDicPathAndFileName){
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putString("Config_LastDicName", strDicPathAndFileName);
		editor.commit();
	}
	
	public void setUseBackwardDifference(boolean isUseBackwardDifference){
		this.useBackwardDifference = isUseBackwardDifference;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putBoolean("Config_UseBackwardDifference", isUseBackwardDifference);
		editor.commit();
	}
	
	public boolean isShowMapFile(){
		return this.showMapFile;
	}
	
	public void setControlPointCollectionVlim(float vLimit){
		this.controlPointCollectionVlim = vLimit;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putFloat("Config_ControlPointCollectionVlim", vLimit);
		editor.commit();
	}
	
	public void setControlPointCollectionNCount(int nCount){
		this.controlPointCollectionNCount = nCount;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putInt("Config_ControlPointCollectionNCount", nCount);
		editor.commit();
	}
	
	/**
	 * getLastCoordSystemName reads this key back and falls back to a fixed default file name when
	 * it is unset.
	 */
	public void setLastCoordSystemName(String strCoordSysPathAndFileName){
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putString("Config_LastCoordSystemName", strCoordSysPathAndFileName);
		editor.commit();
	}

	
	public void setWriteWatermark(boolean isWriteWatermark){
		this.isWriteWatermark = isWriteWatermark;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putBoolean("Config_IsWriteWatermark", isWriteWatermark);
		editor.commit();
	}
	
	public boolean isShowFence(){
		return this.showFence;
	}
	
	public float getBackwardDifferenceHigh(){
		return this.backwardDifferenceHigh;
	}
	
	public void setLimitHRMS(float limitHRMS){
		this.limitHRMS = limitHRMS;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putFloat("Config_LimitHRMS", limitHRMS);
		editor.commit();
	}

	public void setControlPointCollectionLCount(int lCount){
		this.controlPointCollectionLCount = lCount;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putInt("Config_ControlPointCollectionLCount", lCount);
		editor.commit();
	}
	
	/**
	 * Stored as a plain string under Config_CoordSystemPassword; getCoordSystemPassword returns an
	 * empty string when it is unset.
	 */
	public void setCoordSystemPassword(String strCoordSysPassword){
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putString("Config_CoordSystemPassword", strCoordSysPassword);
		editor.commit();
	}
	
	public void setUseRTCM1021_1027(boolean isUseRTCM1021_1027){
		this.isUseRTCM1021_1027 = isUseRTCM1021_1027;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putBoolean("Config_IsUseRTCM1021_1027", isUseRTCM1021_1027);
		editor.commit();
	}
	
	public int getBackwardDifferenceTiming(){
		return this.backwardDifferenceTiming;
	}
	
	public void setLimitVRMS(float limitVRMS){
		this.limitVRMS = limitVRMS;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putFloat("Config_LimitVRMS", limitVRMS);
		editor.commit();
	}
	
	public void setScreenType(int screenType){
		this.screenType = screenType;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putInt("Config_ScreenType", screenType);
		editor.commit();
	}
	
	public void setSynCheckPass(String strSynCheckPass){
		this.synCheckPass = strSynCheckPass;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putString("Config_SynCheckPass", this.synCheckPass);
		editor.commit();
	}
	
	/**
	 * After the commit, raises the flag that consumeSettingsChanged reports, so a reader learns
	 * that the display setting changed.
	 */
	public void setShowScale(boolean isShowScale){
		this.showScale = isShowScale;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putBoolean("Config_ShowScale", isShowScale);
		editor.commit();
		
		this.settingsChanged = true;
	}
	
	public String getStaticCollectPtName(){
		return this.staticCollectPtName;
	}
	
	public void setLimitPDOP(float limitPDOP){
		this.limitPDOP = limitPDOP;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putFloat("Config_LimitPDOP", limitPDOP);
		editor.commit();
	}

	public void setLimitState(int limitState){
		this.limitState = limitState;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putInt("Config_LimitState", limitState);
		editor.commit();
	}
	
	/**
	 * The field and the key text differ in spelling; the key must match the one read in
	 * getInstance.
	 */
	public void setMianBaseStatusIndex(String strMianBaseStatusIndex){
		this.mianBaseStatusIndex = strMianBaseStatusIndex;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putString("Config_MianBaseStatueIndex", this.mianBaseStatusIndex);
		editor.commit();
	}
	
	/**
	 * Raises the same shared flag as setShowScale, so a single consume covers a change to either
	 * setting.
	 */
	public void setShowZoom(boolean isShowZoom){
		this.showZoom = isShowZoom;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putBoolean("Config_ShowZoom", isShowZoom);
		editor.commit();
		
		this.settingsChanged = true;
	}
	
	public void setAntennaHigh(float antennaHigh){
		this.antennaHigh = antennaHigh;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putFloat("Config_AntennaHigh", this.antennaHigh);
		editor.commit();
	}
	
	public void setShowCoordType(int coordType){
		this.showCoordType = coordType;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putInt("Config_ShowCoordType", coordType);
		editor.commit();		
	}
	
	public void setPointStakeoutIndex(String strPointStakeoutIndex){
		this.pointStakeoutIndex = strPointStakeoutIndex;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putString("Config_PointStakeoutIndex", this.pointStakeoutIndex);
		editor.commit();		
	}
	
	/**
	 * Writes "Config_StakeLastPoine", the exact key that getInstance reads for stakeLastPoint.
	 */
	public void setStakeLastPoint(boolean isStakeLastPoint){
		this.stakeLastPoint = isStakeLastPoint;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putBoolean("Config_StakeLastPoine", this.stakeLastPoint);
		editor.commit();	
	}
	
	public boolean isUseBackwardDifference(){
		return this.useBackwardDifference;
	}
	
	public String getLastProjectName(){
		return this.preferences.getString("Config_LastProjectName", "");
	}
	
	public void setStakePromptBound(float stakePromptBound){
		this.stakePromptBound = stakePromptBound;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putFloat("Config_StakePromptBound", this.stakePromptBound);
		editor.commit();	
	}
	
	public void setLanguageMode(int languageMode){
		this.languageMode = languageMode;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putInt("Config_LanguageMode", this.languageMode);
		editor.commit();
	}
	
	public void setLineStakeoutIndex(String strLineStakeoutIndex){
		this.lineStakeoutIndex = strLineStakeoutIndex;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putString("Config_LineStakeoutIndex", this.lineStakeoutIndex);
		editor.commit();	
	}
	
	public void setStakeLastLine(boolean isStakeLastLine){
		this.stakeLastLine = isStakeLastLine;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putBoolean("Config_StakeLastLine", this.stakeLastLine);
		editor.commit();	
	}
	
	/**
	 * Returns the stored dictionary path, or a built-in default file name when setLastDicName has
	 * never run.
	 */
	public String getLastDicName(){
		return this.preferences.getString("Config_LastDicName", "DefaultTemplet2_en.gdd");
	}
	
	public void setAntennaHighMode(int antennaHighMode){
		this.antennaHighMode = antennaHighMode;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putInt("Config_AntennaHighMode", this.antennaHighMode);
		editor.commit();	
	}
	
	public void setCurveStakeoutIndex(String strCurveStakeoutIndex){
		this.curveStakeoutIndex = strCurveStakeoutIndex;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putString("Config_CurveStakeoutIndex", this.curveStakeoutIndex);
		editor.commit();	
	}
	
	public void setUserLevel(boolean isUserLevel){
		this.userLevel = isUserLevel;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putBoolean("Config_UserLevel", this.userLevel);
		editor.commit();		
	}
	
	/**
	 * Returns the stored coordinate system name, or a fixed default file name when
	 * setLastCoordSystemName has never run.
	 */
	public String getLastCoordSystemName(){
		return this.preferences.getString("Config_LastCoordSystemName", "beijing54_114.sys");
	}
	
	public void setUnitLength(int unitLength){
		this.unitLength = unitLength;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putInt("Config_UnitLength", this.unitLength);
		editor.commit();	
	}
	
	public void setRoadStakeoutIndex(String strRoadStakeoutIndex){
		this.roadStakeoutIndex = strRoadStakeoutIndex;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putString("Config_RoadStakeoutIndex", this.roadStakeoutIndex);
		editor.commit();	
	}
	
	public void setUseSyn(boolean useSyn){
		this.useSyn = useSyn;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putBoolean("Config_UseSyn", this.useSyn);
		editor.commit();		
	}
	
	public String getCoordSystemPassword(){
		return this.preferences.getString("Config_CoordSystemPassword", "");
	}
	
	public void setUnitArea(int unitArea){
		this.unitArea = unitArea;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putInt("Config_UnitArea", this.unitArea);
		editor.commit();	
	}
	
	public void setCustomFormatDescription(String strCustomFormatDescription){
		this.customFormatDescription = strCustomFormatDescription;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putString("Config_CustomFormatDescription", this.customFormatDescription);
		editor.commit();	
	}
	
	public void setUseSurfaceCoordTip(boolean useSurfaceCoordTip){
		this.useSurfaceCoordTip = useSurfaceCoordTip;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putBoolean("Config_UseSurfaceCoordTip", this.useSurfaceCoordTip);
		editor.commit();	
	}
	
	public void setUnitAngle(int unitAngle){
		this.unitAngle = unitAngle;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putInt("Config_UnitAngle", this.unitAngle);
		editor.commit();	
	}
	
	public void setLayerFile(String strLayerFile) {	
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putString("Config_LayerFile", strLayerFile);
		editor.commit();	
	}
	
	public void setStakeUseAutoZoom(boolean isStakeUseAutoZoom){
		this.stakeUseAutoZoom = isStakeUseAutoZoom;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putBoolean("Config_StakeUseAutoZoom", this.stakeUseAutoZoom);
		editor.commit();	
	}
	
	public boolean isWriteWatermark(){
		return this.isWriteWatermark;
	}
	
	/**
	 * The key spelling matches the read in getInstance and must stay identical.
	 */
	public void setScreenRotateStatus(int screenRotateStatus){
		this.screenRotateStatus = screenRotateStatus;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putInt("Config_ScrrenRotateStatus", this.screenRotateStatus);
		editor.commit();			
	}
	
	public void setFolderLayerName(String strFolderLayerName){
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putString("Config_FolderLayerName", strFolderLayerName);
		editor.commit();	
	}
	
	public void setKeepScreenOn(boolean keepScreenOn){
		this.keepScreenOn = keepScreenOn;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putBoolean("Config_KeepScreenOn", this.keepScreenOn);
		editor.commit();	
	}
	
	

	public boolean isUseRTCM1021_1027(){
		return this.isUseRTCM1021_1027;
	}
	
	public int getAutoCollectionType(){
		return this.autoCollectionType;
	}
	
	public void setSurfaceExportSelectIndex(int surfaceExportSelectIndex){
		this.surfaceExportSelectIndex = surfaceExportSelectIndex;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putInt("Config_SurfaceExportSelectIndex", this.surfaceExportSelectIndex);
		editor.commit();		
	}
	
	public void setUserFirstNewSurface(boolean userFirstNewSurface){		
		this.userFirstNewSurface = userFirstNewSurface;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putBoolean("Config_UserFirstNewSurface", this.userFirstNewSurface);
		editor.commit();
	}
	
	public float getAutoCollectionTimeInterval(){
		return this.autoCollectionTimeInterval;
	}
	
	public void setTraceExportSelectIndex(int traceExportSelectIndex){
		this.traceExportSelectIndex = traceExportSelectIndex;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putInt("Config_TraceExportSelectIndex", traceExportSelectIndex);
		editor.commit();			
	}
	
	public void setUserFirstEditSurface(boolean userFirstEditSurface){
		this.userFirstEditSurface = userFirstEditSurface;
		
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putBoolean("Config_UserFirstEditSurface", this.userFirstEditSurface);
		editor.commit();
	}
	
	public float getAutoCollectionDistInterval(){
		return this.autoCollectionDistInterval;
	}
	
	/**
	 * No cached field; the value is read back only through isUseAcclivitousEqualize.
	 */
	public void setUseAcclivitousEqualize(boolean isUseAcclivitousEqualize){
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putBoolean("Config_IsUseAcclivitousEqualize", isUseAcclivitousEqualize);
		editor.commit();	
	}
	
	/**
	 * Maps the int argument to a boolean: only 1 stores true, so 0, 2 or -1 all store false.
	 */
	public void setCustomEnabled(int isCustomEnabled) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("Config_CustomAAAA", isCustomEnabled == 1);
		editor.commit();
	}
	
	public int getTrackCollectionType(){
		return this.trackCollectionType;
	}

	public float getTrackCollectionTimeInterval(){
		return this.trackCollectionTimeInterval;
	}

	public float getTrackCollectionDistInterval(){
		return this.trackCollectionDistInterval;
	}
	
	/**
	 * Writes the same misspelled key that getStaticCollectInverseTime reads.
	 */
	public void setStaticCollectInverseTime(int time){
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putInt("Config_StaticColloectInversTime", time);
		editor.commit();
	}
	
	public int getSmoothCollectionTime(){
		return this.smoothCollectionTime;
	}
	
	public int getControlPointCollectionMCount(){
		return this.controlPointCollectionMCount;
	}
	
	public int getControlPointCollectionNCount(){
		return this.controlPointCollectionNCount;
	}
	
	public int getControlPointCollectionLCount(){
		return this.controlPointCollectionLCount;
	}
	
	public float getControlPointCollectionHlim(){
		return this.controlPointCollectionHlim;
	}
	
	public float getControlPointCollectionVlim(){
		return this.controlPointCollectionVlim;
	}

	public float getLimitHRMS(){
		return this.limitHRMS;
	}
	
	public float getLimitVRMS(){
		return this.limitVRMS;
	}
	
	public float getLimitPDOP(){
		return this.limitPDOP;
	}
	
	public int getScreenType(){
		return this.screenType;
	}
	
	public int getLimitState(){
		return this.limitState;
	}
	
	// Returns true once after the scale or zoom display setting changed, then resets the flag
	public boolean consumeSettingsChanged() {
		// Read and clear: if setShowScale and setShowZoom both run before one consume, the caller
		// gets a single true, and the next call returns false.
		if(this.settingsChanged) {
			this.settingsChanged = false;
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isShowScale(){
		return this.showScale;
	}
	
	public boolean isShowPointer(){
		return this.showPointer;
	}
	
	public boolean isShowZoom(){
		return this.showZoom;
	}
	
	public int getShowCoordType(){
		return this.showCoordType;
	}
	
	public int getLanguageMode(){
		return this.languageMode;
	}
	
	public int getAntennaHighMode(){
		return this.antennaHighMode;
	}
	
	public float getAntennaHigh(){
		return this.antennaHigh;
	}
	
	public boolean isStakeLastPoint(){
		return this.stakeLastPoint;
	}
	
	public boolean isStakeLastLine(){
		return this.stakeLastLine;
	}
	
	public int getUnitLength(){
		return this.unitLength;
	}
	
	public int getUnitArea(){
		return this.unitArea;
	}
	
	public int getUnitAngle(){
		return this.unitAngle;
	}
	
	public boolean isUserLevel(){
		return this.userLevel;
	}
	
	public boolean isUseSyn(){
		return this.useSyn;
	}
	
	public boolean isUseSurfaceCoordTip(){
		return this.useSurfaceCoordTip;
	}
	
	public String getSynCheckPass(){
		return this.synCheckPass;
	}
	
	public float getStakePromptBound(){
		return this.stakePromptBound;
	}
	
	public boolean isStakeUseAutoZoom(){
		return this.stakeUseAutoZoom;
	}

	/**
	 * These display and map options are read straight from the store on each call, using default
	 * false, or 0 for snap mode, and have no cached fields.
	 */
	public boolean isShowAllLabels(){
		return preferences.getBoolean("Config_ShowAllLabels", false);
	}

	public boolean isLineLabelShown(){
		return preferences.getBoolean("Config_LineLabelShown", false);
	}

	public boolean isDuplicateLabelEnabled(){
		return preferences.getBoolean("Config_DuplicateLabel", false);
	}

	/**
	 * Returns 0 until some writer stores Config_SnapMode as an int.
	 */
	public int getSnapMode(){
		return preferences.getInt("Config_SnapMode", 0);
	}

	public boolean isOnlineMapEnabled(){
		return preferences.getBoolean("Config_OnlineMap", false);
	}
}
