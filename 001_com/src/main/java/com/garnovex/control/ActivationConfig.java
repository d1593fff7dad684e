/*
 * Holds the single current GNSS position state. Each received Location is corrected for antenna
 * height and for optional tilt offsets, stored as latitude, longitude and height, and projected to
 * grid coordinates through the project's CoordConverter. Receiver-side strings (correction
 * parameters, standard deviations, DOP values) and the status setters fill shared fields that the
 * getters, the warning check and the label helpers read back. updateFromLocation is the entry
 * point for each position, and it re-parses correctionData every time, so setCorrectionData must
 * already hold the wanted parameters. A position counts as valid for two seconds after the last
 * update.
 */
package com.garnovex.control;

import android.location.Location;
import android.os.SystemClock;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.coordtransform.CoordConverter;
import com.garnovex.fileimport.SoundManager;
import com.garnovex.project.ProjectManager;

import java.util.Locale;

public class ActivationConfig {

	/**
	 * Created lazily by getInstance and swapped by resetInstance; every caller shares this one
	 * object.
	 */
	private static ActivationConfig instance;
	private String[] infoLabels = null;          //GPS信息文字
	private String[] modeNames = null;          //固定状态名称
	public boolean corrected = false;         //校正参数
	public double offsetE = 0;
	public double offsetN = 0;
	public double offsetH = 0;
	private double latitude = 0;                //原始纬度 单位度
	private double longitude = 0;               //原始经度 单位度
	private double altitude = 0;                //原始高度 单位米
	private double projectedX = 0;              //投影x
	private double projectedY = 0;              //投影y
	private double projectedZ = 0;              //投影z
	private long fixTime = 0;                   //位置时间
	private float speed = 0;             		//移动速度
	private float bearing = 0;             		//方向角
	private float accuracy = 0;            		//精度
	private float stdDevX = 0;            			//X轴标准差
	private float stdDevY = 0;            		//Y轴标准差
	private float stdDevZ = 0;            		//Z轴标准差
	private float diffAge = 0;                  //差分龄期
	private int usedSatellites = 0; //have several satellites used for this fix
	private int satelliteCount = 0; //see several satellites used for this fix
	private int gpsCount = 0; //see/use gps satellites
	private int glonassCount = 0;//see/use glonass satellites
	private int beidouCount = 0;//see/use beidou satellites
	private int galileoCount = 0;//see/use galieo satellites
	private int sbasCount = 0;//see/use sbas satellites
	
	/**
	 * Pipe-separated parameters that correctAltitude parses on every position update. Index 0 is
	 * not read; indexes 1 to 8 hold a, t, h, c, the corrected flag and the three offsets.
	 */
	private String correctionData = "";        //差分数据
	private float vrms = 0, pdop = 0, hdop = 0, vdop = 0, hrms = 0;
	/**
	 * Read only by updateFromLocation when the RTCM 1021-1027 option is on: mode 0 projects the
	 * fixed position, and any other value zeroes the projected coordinates.
	 */
	private int solveMode = 2;                     //解算模式
	private boolean useFixedPosition = false;         //是否使用固定位置
	/**
	 * setFixedPosition fills this in the order longitude, latitude, height.
	 */
	private double[] fixedPosition = new double[3];   //固定位置
	private int fixStatus = 0;                        //解状态
	private boolean hasFix = false;                   //是否有观测数据
	/**
	 * Starts at construction time, so isFixValid treats state older than two seconds as stale.
	 */
	private long lastFixTime = SystemClock.elapsedRealtime();    //上一次观测数据的时间
	/**
	 * Shared output buffers for the converter calls. updatePosition, updateFromLocation and the
	 * getTransformed methods all overwrite them, so copy a value out before the next call.
	 */
	private double[] scratchX = new double[1];
	private double[] scratchY = new double[1];
	private double[] scratchZ = new double[1];
	private long creationTime = SystemClock.elapsedRealtime();   

	/**
	 * Parses correctionData and returns the corrected antenna height. It first resets corrected
	 * and the three offsets and then refills them, so a field that fails to parse leaves it and
	 * every later field at the reset value. A failed parse, or h not above 0.0001, returns the
	 * input height unchanged.
	 */
	private double correctAltitude(int modeAltitude,double altitude)
	{
		corrected = false;
		offsetE = 0;
		offsetN = 0;
		offsetH = 0;
		
		String[] paramsList = correctionData.split("\\|");
		double a = 0;
		double t = 0;
		double h = 0;
		double c = 0;
		try
		{
			a = Double.valueOf(paramsList[1]);
			t = Double.valueOf(paramsList[2]);
			h = Double.valueOf(paramsList[3]);
			c = Double.valueOf(paramsList[4]);
			corrected = Integer.valueOf(paramsList[5])>0;
			offsetE = Double.valueOf(paramsList[6]);
			offsetN = Double.valueOf(paramsList[7]);
			offsetH = Double.valueOf(paramsList[8]);
		}
		catch(Exception e)
		{
			return altitude;
		}
		if (!(h > 0.0001))
		{
			return altitude;
		}
		
		double infoH = 0;
		double hx = 0;
		double dh = 0;
		double d0 = 0;
        // Mode 1 example: height 2, a 1.2, t 0.1, h 0.05 gives sqrt(4 - 1.44) - 0.1 + 0.05 = 1.55.
        // Mode 2 only adds h, so 1.5 with h 0.1 gives 1.6.
        switch(modeAltitude)
        {
 	    case 1:
 	        d0 = a;
             dh = t;
            hx = Math.sqrt(altitude*altitude - d0*d0);
            infoH = hx - dh + h;
            // A height smaller than a makes the square root NaN, and the method then returns 0
            // rather than the input.
            if(!Double.isNaN(infoH))
            {
                return infoH;
            }
            return 0;
        case 2:
            return altitude + h;
  	    case 3:
            hx = 0.12 * 0.12;
            infoH = Math.sqrt(altitude*altitude - hx) + h;
            // Same NaN guard as mode 1: a height whose magnitude is below 0.12 returns 0.
            if(!Double.isNaN(infoH))
            {
                return infoH;
            }
            return 0;
        default:
            break;
        }

		// Modes other than 1, 2 and 3 leave the height unchanged.
		return altitude;
	}

	/**
	 * Created on the first call; later calls return the same object until resetInstance replaces
	 * it.
	 */
	public static ActivationConfig getInstance() {
		if (instance == null) {
			instance = new ActivationConfig();
		}

		return instance;
	}

    /**
     * 天线偏差计算
     */
	private boolean transformAntennaOffset(double bx, double ly, double bh, double rollAngle, double pitchAngle, double yawAngle, double iheight, 
                                            double[] resultx, double[] resulty, double[] resultz) {
		// When every angle is below 0.01 degrees the tilt is ignored. The outputs are the input
		// position with iheight taken off the height, and the false return makes updatePosition
		// use its own identical untilted values.
		if (yawAngle < 0.01 && pitchAngle < 0.01 && rollAngle < 0.01) {
			resultx[0] = bx;
			resulty[0] = ly;
			resultz[0] = bh - iheight;
			return false;
		}
		
		//建立轴夹角
		double iRoll = rollAngle * (Math.PI/180.0);
		double iPitch = pitchAngle * (Math.PI/180.0);
		double iYaw = yawAngle * (Math.PI/180.0);
		double sinRoll = Math.sin(iRoll);
		double cosRoll = Math.cos(iRoll);
		double sinPitch = Math.sin(iPitch);
		double cosPitch = Math.cos(iPitch);
		double sinYaw = Math.sin(iYaw);
		double cosYaw = Math.cos(iYaw);
		
		//归算改正    大地坐标系系统偏差计算
		double pfzE = -cosRoll * sinYaw + sinRoll * sinPitch * cosYaw;
	    double pfzN = sinRoll * sinYaw + cosRoll * sinPitch * cosYaw;
	    double pfzU = cosPitch * cosYaw;
		
	    //方位角与水平倾角
		double pfzL=0,pfzB=0;
		// Azimuth of the axis; when the north component is zero, atan2 is skipped and pi/2 is
		// used.
		if (Math.abs(pfzN) > 1e-15)
		{
			pfzL = Math.atan2(pfzE, pfzN);
		}
		else
		{
			pfzL = Math.PI / 2.0;
		}
	    double hxy = pfzE * pfzE + pfzN * pfzN;
	    // Elevation of the axis above the horizontal plane; pi/2 when the axis has no horizontal
	    // component.
	    if (Math.abs(hxy) > 1e-15)
	    {
	    	pfzB = Math.atan(pfzU / Math.sqrt(hxy));
	    }
	    else
	    {
	    	pfzB = Math.PI / 2.0;
	    }

	    // Offset of length iheight along the axis, split into local north, east and up parts. The
	    // up part is negative, so the point moves down the pole.
	    double pfzX = Math.cos(pfzB) * iheight * Math.cos(pfzL);
	    double pfzY = Math.cos(pfzB) * iheight * Math.sin(pfzL);
	    double pfzZ = -iheight * Math.sin(pfzB);
		
	    //转化为实际三维
	    double equz = Math.sqrt(pfzX*pfzX + pfzY*pfzY + pfzZ*pfzZ);
		CoordConverter objCoordTransform = ProjectManager.getInstance().getCoordTransform();
		double[] pfzInitX = new double[1];
		double[] pfzInitY = new double[1];
		double[] pfzInitH = new double[1];
		// The untilted point is converted to earth-centred Cartesian coordinates so that the
		// rotated offset can be added to it.
		objCoordTransform.geodeticToCartesian(bx, ly, bh, pfzInitX, pfzInitY, pfzInitH); //大地坐标转空间直角坐标
		
		//空间坐标系转化
		double coef_D = Math.PI / 180;
		bx *= coef_D;
		ly *= coef_D;

	    double deltaX = -Math.sin(bx) * Math.cos(ly) * pfzX - Math.sin(ly) * pfzY + Math.cos(bx) * Math.cos(ly) * pfzZ;
	    double deltaY = -Math.sin(bx) * Math.sin(ly) * pfzX + Math.cos(ly) * pfzY + Math.cos(bx) * Math.sin(ly) * pfzZ;
	    double deltaZ = Math.cos(bx) * pfzX + Math.sin(bx) * pfzZ;
	    
		double pfzTempX = deltaX + pfzInitX[0];
		double pfzTempY = deltaY + pfzInitY[0];
		double pfzTempH = deltaZ + pfzInitH[0];

	    //实际归算位置
		objCoordTransform.cartesianToGeodetic(pfzTempX, pfzTempY, pfzTempH, resultx, resulty, resultz); //空间直角坐标转大地坐标
		return true;
	}

    /**
     * Rebuilds the singleton with default state but keeps both label arrays. It reads the current
     * instance, so getInstance must have run first.
     */
    public static void resetInstance() {
        String[] infoLabels = instance.infoLabels;
        String[] modeNames = instance.modeNames;

        instance = new ActivationConfig();
        instance.setModeNames(modeNames);
        instance.setInfoLabels(infoLabels);
    }

	/**
	 * 更新当前的位置(原始经度,原始纬度,原始大地高,调整后的经度，调整后的纬度，调整后的大地高)
	 */
	private boolean updatePosition(double LonParam, double LatParam, double HgtParam) {
		//高度改正数
        double modifiedH = getGeoidCorrection();
        
		//位移改正
		boolean useOffset = false;
		// getGeoidCorrection has just re-parsed correctionData, which sets corrected and the
		// offsets used here. The three offsets are passed as the roll, pitch and yaw angles, and
		// the corrected antenna height as the pole length.
		if (corrected) {
			useOffset = transformAntennaOffset(LonParam, LatParam, HgtParam, offsetE, offsetN, offsetH, modifiedH, scratchX, scratchY, scratchZ);
		}
		
		if (useOffset) {
			this.latitude = scratchX[0];
			this.longitude = scratchY[0];
			this.altitude = scratchZ[0];
		} else {
			// The first argument is stored as latitude and the second as longitude, which is the
			// order updateFromLocation passes them. Without tilt, the antenna height is subtracted
			// from the received height: 52.0 with a 1.6 m pole gives 50.4.
			this.latitude = LonParam;
			this.longitude = LatParam;
			this.altitude = HgtParam - modifiedH;
		}
		return true;
	}

	/**
	 * 返回差分龄期
	 */
	public float getDiffAge() {
		return this.diffAge;
	}

	/**
	 * 返回值表示当前是否有可用的位置结果
	 */
	public boolean isFixValid() {
		// Both checks latch hasFix to false, and only updateFromLocation sets it back to true, so
		// the invalid state lasts until the next position arrives.
		if (hasFix) {
			//超过两秒没有定位，标记为无数据的状态
			if (SystemClock.elapsedRealtime() - lastFixTime > 2000) {
				hasFix = false;
			}
			if (fixStatus == 0) {
				hasFix = false;
			}
		}
		return hasFix;
	}

	/**
	 * 设置固定位置
	 */
	public void setFixedPosition(double longitude, double latitude, double height)
	{
		this.fixedPosition[0] = longitude;
		this.fixedPosition[1] = latitude;
		this.fixedPosition[2] = height;
	}

	/**
	 * 设置定位解状态
	 */
	public void setFixStatus(int status) {
		// The sound plays only when the status actually changes and the language mode is 1; the
		// new status is stored either way.
		if (fixStatus != status) {
			//语音短报
			if (BasicConfig.getInstance(null).getLanguageMode() == 1)
            	SoundManager.getInstance().playEffect(status);
		}
		fixStatus = status;
	}

    /**
     * 设置卫星数量
     */
    public void setSatelliteCounts(int usedSatellites, int satelliteCount) {
        this.usedSatellites = usedSatellites;
        this.satelliteCount = satelliteCount;
    }

    /**
     * 通过LOCATION中更新GPS数据
     */
    public void updateFromLocation(Location location) {
        double currentLatitude = location.getLatitude();
        double currentLongitude = location.getLongitude();
        double currentAltitude = location.getAltitude(); //椭球高
        // updatePosition must run first, because the projection below reads the corrected
        // latitude, longitude and altitude it stores.
        updatePosition(currentLatitude, currentLongitude, currentAltitude);
        lastFixTime = SystemClock.elapsedRealtime();
        
        CoordConverter converter = ProjectManager.getInstance().getCoordTransform();
        // With the RTCM 1021-1027 option on, the projected coordinates come from the fixed
        // position, not from the received location.
        if(BasicConfig.getInstance(null).isUseRTCM1021_1027()) {
        	if(solveMode == 0) {
        	    //转化为中央子午线三度带坐标
        		if(useFixedPosition) { 
        			//平面坐标(纵横坐标) 高程为天线高和椭球高的差值
        			scratchY[0] = fixedPosition[0];
        			// Here fixedPosition is read as grid values: entry 1 becomes X, entry 0
        			// becomes Y, and the antenna height is subtracted from entry 2.
        			scratchX[0] = fixedPosition[1];
        			scratchZ[0] = fixedPosition[2] - BasicConfig.getInstance(null).getAntennaHigh();
        		} else {
        			// Otherwise fixedPosition holds longitude, latitude and height as
        			// setFixedPosition stored them, so they are passed latitude first.
        			converter.geodeticToGrid(fixedPosition[1], fixedPosition[0], fixedPosition[2], scratchX, scratchY, scratchZ);
        		}
        	} else {
        		// Any solve mode other than 0 leaves the projected coordinates at zero.
        		scratchX[0] = 0;
    			scratchY[0] = 0;
    			scratchZ[0] = 0;
        	}
        } else {
        	converter.geodeticToGrid(latitude, longitude, altitude, scratchX, scratchY, scratchZ);
        }
        bearing = (float)location.getBearing();
        speed = (float) location.getSpeed();
        accuracy = location.getAccuracy();
        fixTime = (long)location.getTime();
        // The projected values are cached from the scratch buffers now, before another converter
        // call overwrites them.
        projectedX = scratchX[0];
        projectedY = scratchY[0];
        projectedZ = scratchZ[0];

        // Set last, once every field of this update has been stored.
        hasFix = true;
    }


	/**
	 * 设置是否使用固定位置
	 */
	public void setUseFixedPosition(Boolean mode) {
		this.useFixedPosition = mode;
	}

    /**
     * 设置精度值
     */
    public void setStdDevs(String sStdDevs) {
        // Expects 'sdX|sdY|sdZ|diffAge'. On a short or malformed string, the fields parsed before
        // the failure keep their new values and the rest keep their old ones.
        String[] stdDevsList = sStdDevs.split("\\|");
	    try 
	    {
            stdDevX = Float.valueOf(stdDevsList[0]);
            stdDevY = Float.valueOf(stdDevsList[1]);
            stdDevZ = Float.valueOf(stdDevsList[2]);
            diffAge = Float.valueOf(stdDevsList[3]);
        } catch (Exception e) {
		}
	}

	/**
	 * 设置GPS信息标签
	 */
	public void setInfoLabels(String[] filedList) {
	    this.infoLabels = filedList;
	}

	/**
	 * 设置解算模式
	 *  @param mode 解算模式
	 */
	public void setSolveMode(int mode) {
	    this.solveMode = mode;
	}

	/**
	 * 设置改正参数
	 */
	public void setCorrectionData(String sCorrectionData) {
	    this.correctionData = sCorrectionData;
	}

	/**
	 * 设置固定状态名称
	 */
	public void setModeNames(String[] modeNames) {
	    this.modeNames = modeNames;
	}

	/**
	 * 返回高度改正数
	 */
	public double getGeoidCorrection() {
	    // Takes the antenna height mode and height from BasicConfig, so the result is that height
	    // after correctAltitude; updatePosition subtracts it from the received height.
	    return correctAltitude(BasicConfig.getInstance(null).getAntennaHighMode(), BasicConfig.getInstance(null).getAntennaHigh());
	}

	/**
	 * 返回GPS信息文字
	 */
	public String getInfoText(int type) {
	    String[] labels = infoLabels;
	    // With fewer than eight labels, every type gives an empty string. Types 1 to 8 select
	    // labels[type - 1]; any other type also gives an empty string.
	    if (labels == null || labels.length < 8)
	        return "";

	    String text = "";
	    switch(type)
	    {
	    case 1:
	        text = labels[type-1];
	    	break;
	    case 2:
	        text = labels[type-1];
	    	break;
	    case 3:
	        text = labels[type-1];
	    	break;
	    case 4:
	        text = labels[type-1];
	    	break;
	    case 5:
	        // Types 5, 7 and 8 append the configured HRMS, VRMS and PDOP limits to their labels.
	        text = labels[type-1] + BasicConfig.getInstance(null).getLimitHRMS();
	    	break;
	    case 6:
	        text = labels[type-1];
	    	break;
	    case 7:
	        text = labels[type-1] + BasicConfig.getInstance(null).getLimitVRMS();
	    	break;
	    case 8:
	        text = labels[type-1]+ BasicConfig.getInstance(null).getLimitPDOP();
	    	break;
	    }
	    return text;
	}

	/**
	 * 返回当前定位解状态名称
	 */
	public String getStatusName(int fixStatus) {
	    String[] names = modeNames;
	    // At least five names are required. Statuses 2 and 3 share names[1], status 8 needs a
	    // sixth name, and unlisted codes such as 6 fall back to the number as text.
	    if (names == null || names.length < 5)
	        return "";

	    //返回状态名称
	    String fixStatusName = "";
	    
	    switch(fixStatus)
	    {
	        case 0:  fixStatusName = "NONE"; break;
	        case 1:  fixStatusName = names[0]; break;
	        case 2:
	        case 3:  fixStatusName = names[1]; break;
	        case 4:  fixStatusName = names[2]; break;
	        case 5:  fixStatusName = names[3]; break;
	        case 7:  fixStatusName = names[4]; break;
	        case 8:  fixStatusName = names.length > 5 ? names[5] : fixStatus + ""; break;
	        default: fixStatusName = fixStatus + ""; break;
	    }
	    return fixStatusName;
	}

	/**
	 * 返回参考站状态
	 */
	public boolean isRtkFixed() {
	    return fixStatus == 4;
	}

	/**
	 *  返回报警代码
	 */
	public int getWarningCode() 
	{
	    //0.正确, 1.未到差分状态,2:未到浮点解状态,3:未到固定解状态,4:未到PPP状态,5:平面精度超限制,6:数据未更新,7:高程精度超限制,8:三维精度值超过限制
	    int limitState = BasicConfig.getInstance(null).getLimitState();

	    // The checks run in a fixed order, so stale data reports 6 before any status or precision
	    // problem.
	    if (!isFixValid())
	        return 6;

	    //[定位状态]
	    if (limitState == 0 && fixStatus != 1 && fixStatus != 2 && fixStatus != 3 && fixStatus != 4 && fixStatus != 5 && fixStatus != 8)   
	        return 1;
	    // Each limitState accepts a narrower set of statuses: 0 accepts 1, 2, 3, 4, 5 and 8, while
	    // 2 accepts only 4, 5 and 8. With limitState 2, a status of 2 therefore returns 3.
	    if (limitState == 1 && fixStatus != 2 && fixStatus != 3 && fixStatus != 4 && fixStatus != 5 && fixStatus != 8)
	        return 2;
	    if (limitState == 2 && fixStatus != 4 && fixStatus != 5 && fixStatus != 8)
	        return 3;
	    // limitState 3 accepts only statuses 4 and 8. Values above 3 skip the status checks
	    // entirely.
	    if (limitState == 3 && fixStatus != 4 && fixStatus != 8)  
	        return 4;

	    //[精度设置]
	    //平面精度限值
	    if (accuracy - BasicConfig.getInstance(null).getLimitHRMS() > 0.0001)
	        return 5;

	    //高程精度限值
	    if (vrms - BasicConfig.getInstance(null).getLimitVRMS() > 0.0001)
	        return 7;

	    //位置精度限值
	    if (pdop - BasicConfig.getInstance(null).getLimitPDOP() > 0.0001)
	        return 8;

	    // Zero means every check passed. The precision checks compare accuracy, vrms and pdop with
	    // their limits and warn only past a 0.0001 margin: accuracy 0.0205 against a 0.02 limit
	    // returns 5.
	    return 0;
	}

	/**
	 * 返回解状态
	 */
	public int getFixStatus() {
	    return fixStatus;
	}

	/**
	 * 返回当前定位解状态名称
	 */
	public String getFixStatusName() {
	    return getStatusName(fixStatus);
	}

	/**
	 * 返回纬度
	 */
	public double getLatitude() {
	    return latitude;
	}

	/**
	 * 返回经度
	 */
	public double getLongitude() {
	    return longitude;
	}

	/**
	 * 返回水平精度
	 */
	public float getAccuracy() {
	    return accuracy;
	}

	/**
	 * 返回高程
	 */
	public double getAltitude() {
	    return altitude;
	}

    /**
     * 返回投影X
     */
    public double getProjectedX() {
        return projectedX;
    }

    /**
     * 返回投影y
     */
    public double getProjectedY() {
        return projectedY;
    }

    /**
     * 返回投影Z
     */
    public double getProjectedZ() {
        return projectedZ;
    }

    /**
     * 返回GPS定位时间(Epoch)
     */
    public long getFixTime() {
        return fixTime;
    }

    /**
     * 返回移动速度
     */
    public float getSpeed() {
        return speed;
    }

    /**
     * 返回方向角
     */
    public float getBearing() {
        return bearing;
    }

	/**
	 * 返回在使用卫星数量
	 */
	public int getUsedSatellites() {
	    return usedSatellites;
	}

    public int getSatelliteCount() {
        return satelliteCount;
    }

    /**
     * 获取能见卫星状态等信息
     */
    public String getSatelliteSummary() {
    	// When the four per-system counts add up to satelliteCount, the text lists them; 8 GPS, 4
    	// GLONASS and 6 BeiDou out of 18 gives 'G8+R4+C6'. SBAS is not counted. Otherwise, or when
    	// the count is 0, the text is just the number.
    	String sSatellite = String.valueOf(satelliteCount);
    	if (satelliteCount > 0) {
    		if(satelliteCount == gpsCount + glonassCount + beidouCount + galileoCount) {
    			sSatellite = String.format(Locale.ENGLISH, "G%d", gpsCount);
    			if(glonassCount > 0) {
    				sSatellite = String.format(Locale.ENGLISH, "%s+R%d", sSatellite, glonassCount);
    			}
    			if(beidouCount > 0) {
    				sSatellite = String.format(Locale.ENGLISH, "%s+C%d", sSatellite, beidouCount);
    			}
    			if(galileoCount > 0) { 
    				sSatellite = String.format(Locale.ENGLISH, "%s+E%d", sSatellite, galileoCount);
    			}
    		}
    	}
    	return sSatellite;
    }

	/**
	 * 返回改正后的投影坐标
	 */
	public double getTransformedX() 
	{
		// Recomputed on every call from the stored position with the project's current converter.
		// projectedX, by contrast, is cached at update time and may come from the fixed position.
		// Each call overwrites the scratch buffers.
		CoordConverter converter = ProjectManager.getInstance().getCoordTransform();
		converter.geodeticToGrid(latitude, longitude, altitude, scratchX, scratchY, scratchZ);
	    return scratchX[0];
	}

	/**
	 * 返回改正后的投影纵面坐标
	 */
	public double getTransformedY() {

		CoordConverter converter = ProjectManager.getInstance().getCoordTransform();
		converter.geodeticToGrid(latitude, longitude, altitude, scratchX, scratchY, scratchZ);
	    return scratchY[0];
	}

	/**
	 * 返回改正后的投影高程
	 */
	public double getTransformedZ() {
		CoordConverter converter = ProjectManager.getInstance().getCoordTransform();
		converter.geodeticToGrid(latitude, longitude, altitude, scratchX, scratchY, scratchZ);

	    return scratchZ[0];
	}

	/**
	 * 返回X轴标准差
	 */
	public float getStdDevX() {
	    return stdDevX;
	}

	/**
	 * 返回Y轴标准差
	 */
	public float getStdDevY() {
	    return stdDevY;
	}

	/**
	 * 返回高程标准差
	 */
	public float getStdDevZ() {
	    return stdDevZ;
	}

	/**
	 * The receiver's "vrms|pdop|hdop|vdop|accuracy|hrms" fields; a short or bad string keeps the
	 * fields read before it.
	 */
	public void setOtherInfo(String otherInfo) {
		String[] fields = otherInfo.split("\\|");
		try {
			vrms = Float.valueOf(fields[0]);
			pdop = Float.valueOf(fields[1]);
			hdop = Float.valueOf(fields[2]);
			vdop = Float.valueOf(fields[3]);
			hrms = Float.valueOf(fields[5]);
		} catch (Exception e) {
		}
	}

	public float getHRMS() {
		return hrms;
	}

	public float getVRMS() {
		return vrms;
	}

	public float getPDOP() {
		return pdop;
	}

	public float getHDOP() {
		return hdop;
	}

	public float getVDOP() {
		return vdop;
	}

	/** Velocity components from the speed and bearing of the fix (the fix gives no vertical speed). */
	public float getVelocityEast() {
		// Bearing is in degrees clockwise from north, so speed 2 at bearing 90 gives east 2 and
		// north about 0.
		return (float) (speed * Math.sin(Math.toRadians(bearing)));
	}

	public float getVelocityNorth() {
		return (float) (speed * Math.cos(Math.toRadians(bearing)));
	}

	public float getVelocityUp() {
		return 0;
	}
}
