package com.garnovex.register;

import android.content.Context;
import app.util.TaskExecutor;
import android.os.Build;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.south.SDKMethod;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.garnovex.prase.Decrypt2013;
import com.garnovex.sdk.SdkRegisterManage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SyncFailedException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 *<br>注意:软件注册码获取与设置
 */
public class RegisterManage {
    private Context mContext = null;
    private static volatile RegisterManage mRegisterManage = null;//模块注册管理对象

    private static String machineID = "A91000000000000000";
    private String mstrLastSN = "";
    private int mnLastErrorCode = 0;
    private boolean mbJudged = false;
    private boolean mbIsOverDate = false;
    private boolean mbIsRegister = false;
    private int mRegisterYear = 2012;
    private int mRegisterMonth = 1;
    private int mRegisterDay = 1;
    private String mstrMachineID = "";
    private int mnFunction = -2;//初始化版本
    private String mstrProductID = "0000000000000000";
    byte[] mTimeData = null;//注册日期缓存
    private String mstrSoftwareUpdateAddress = "regserver.example:2012";//软件升级地址

    private String mstrConfigPath = "";//注册文件路径
    private String mstrExtPath = "";//注册文件扩展路径
    private String mBackupExtPath = "";//备份文件扩展路径

    private SDKMethod sdkMethod;

    private boolean mbOnlineReg = true;
    private SdkRegisterManage temSnManage = null;
    private boolean reReadID = true;
    private String trialCode = "";
    private int lastDay = 0;


    private Socket msocketClient = null;

    private OutputStream mOutputStream = null;
    private InputStream mInputStream = null;
    private boolean bSucced = false;//是否登陆成功

    private String updateMsg = "";
    private String registerMsg = "";

    private String pidWlan = "";
    private String pidBle = "";

    /**
     * 注册管理单件
     *
     * @param context 上下文
     * @return 模块注册管理对象
     */
    public static RegisterManage GetInstance(Context context) {
        /**使用volitale,保证了只有在赋值之后的其他访问可以正确读取。*/
        if (mRegisterManage == null && context != null) {
            synchronized (RegisterManage.class) {
                if (mRegisterManage == null) {
                    mRegisterManage = new RegisterManage();
                    mRegisterManage.mContext = context;
                    mRegisterManage.init(context);
                    mRegisterManage.sdkMethod = new SDKMethod(context);
                }
            }
        }

        return mRegisterManage;
    }

    /**
     * 内部初始化注册信息
     *
     * @param context 上下文
     * @return 成功失败
     */
    public boolean init(Context context) {
        temSnManage = new SdkRegisterManage(context);

        String sn = temSnManage.getSN();
        if (sn == null || sn.length() < 15) {
            String mstrMachineID = IMEIManager.getIMEI(context);
            if (TextUtils.isEmpty(mstrMachineID)) {
                String wlan = IMEIManager.getAndroidHighVersionMac();

                if (wlan.length() >= 10) {
                    while (wlan.length() < 15) {
                        wlan = "0" + wlan;
                    }
                    if (wlan.length() > 15) {
                        wlan = wlan.substring(wlan.length() - 15);
                    }
                    this.mstrProductID = stringPrase("0" + wlan);
                }
                mRegisterManage.mstrMachineID = machineID;
            } else {
                if (mstrMachineID.length() >= 10) {
                    while (mstrMachineID.length() < 15) {
                        mstrMachineID = "0" + mstrMachineID;
                    }
                    if (mstrMachineID.length() > 15) {
                        mstrMachineID = mstrMachineID.substring(mstrMachineID.length() - 15);
                    }
                    mRegisterManage.mstrMachineID = "A80" + mstrMachineID;
                    this.mstrProductID = stringPrase("0" + mstrMachineID);

                    if (isNotTrueNumber(mstrMachineID)) {
                        mRegisterManage.mstrMachineID = machineID;
                    }
                }

                if (mRegisterManage.mstrMachineID.length() < 10 && reReadID) {
                    reReadID = false;
                    SystemClock.sleep(5000);
                    init(context);
                }

            }

            pidWlan = IMEIManager.getAndroidHighVersionMac();
            pidBle = IMEIManager.getBluetoothAddress();

            return false;
        }
        mRegisterManage.mstrMachineID = sn;
        mRegisterManage.mstrProductID = temSnManage.getPID();

        if (mstrMachineID.contains("NH")) {
            String extPath = getSdcardPath();
            if (!extPath.isEmpty()) {
                File configFile = new File(extPath, "config");
                mstrExtPath = extPath + "/config";
                if (!configFile.exists())
                    configFile.mkdir();

                File backupFile = new File(extPath, "EGStarBackup");
                mBackupExtPath = extPath + "/EGStarBackup";
                if (!backupFile.exists())
                    backupFile.mkdir();
            }
        }

        if (mRegisterManage.mstrMachineID.length() < 10 && reReadID) {
            reReadID = false;
            SystemClock.sleep(5000);
            init(context);
        }

        return true;
    }

    public String getSdcardPath() {
        String path = "";
        StorageManager mStorageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
        String[] sPaths = null;
        try {
            sPaths = (String[]) mStorageManager.getClass().getMethod("getVolumePaths").invoke(mStorageManager);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        if (sPaths != null && sPaths.length >= 2)
            path = sPaths[1];
        return path;
    }

    private static boolean isNotTrueNumber(String imei) {
        boolean flag = false;

        String a = imei.trim();

        for (int i = 0; i < a.length(); i++) {
            if (a.charAt(i) > 'F') {
                flag = true;
                break;
            }
        }


        return flag;
    }

    private static String stringPrase(String imei) {
        String a = imei;
        String ps = a;
        for (int i = 0; i < a.length(); i++) {
            if (a.charAt(i) > 'F') {
                ps = ps.replace(ps.subSequence(i, i + 1), "0");
            }
        }

        return ps;
    }


    /*设置功能码*/
    public void setFunction(int function) {
        mnFunction = function;
        String mstrRegister = EEPRead(mstrConfigPath);
        boolean registered = Register(mstrRegister);
        if (!registered && !mstrExtPath.isEmpty() && mstrMachineID.contains("NH") && mnFunction == 23)
            registered = Register(EEPRead(mstrExtPath));

        if (sdkMethod.getloadLibrary())
            if (!registered) {
                if (mnFunction == 23) {
                    String sKey = sdkMethod.getRegisterKey(mnFunction);
                    Register(sKey);
                }
            }
    }

    private String getImSI() {
        if (mContext == null) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm.getSubscriberId();
            if (imsi == null) {
                return "";
            }
            return imsi;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 外部调用接口，获得机器码
     *
     * @return 机器码
     */
    public String getMachineID() {
        return mstrMachineID;
    }

    /**
     * 外部调用接口，获得产品码
     *
     * @return 产品码
     */
    public String getProductID() {
        return mstrProductID;
    }

    /**
     * 外部调用接口，获得模块功能码，-2表示无效模块，-1表示有效
     *
     * @return 模块功能码，-2表示无效模块，-1表示有效
     */
    public int getFunction() {
        return mnFunction;
    }

    /**
     * 外部调用接口，判断是否已经进行过日期判断
     *
     * @return 是否已经进行过日期判断
     */
    public boolean IsJudged() {
        return mbJudged;
    }

    /**
     * 外部调用接口，判断时间，并返回当前试用版的时间余量，-1表示试用超期了，-2表示无效模块
     *
     * @return 当前试用版的时间余量，-1表示试用超期了，-2表示无效模块
     */
    public int JudgeDate(int year, int month, int day) {
        int nToTal = -2;
        if (mnFunction <= -2 || year <= 2008 || year >= 2100) {
            mbJudged = false;
            mbIsOverDate = false;
        } else {
            mbJudged = true;

            Date todayDate = new Date(year, month - 1, day);
            Date registDate = new Date(mRegisterYear, mRegisterMonth - 1, mRegisterDay);

            long millsecond = todayDate.getTime();

            if (millsecond > registDate.getTime()) {
                mbIsOverDate = true;
                nToTal = -1;
            } else {
                mbIsOverDate = false;
                nToTal = (int) ((registDate.getTime() - todayDate.getTime()) / 1000 / 3600 / 24);
            }
        }
        return nToTal;
    }

    /**
     * 外部调用接口，判断模块是否已经注册
     *
     * @return 模块已经注册成功
     */
    public boolean IsRegister() {
        return mbIsRegister;
    }

    /**
     * 外部调用接口，判断试用版是否到期
     *
     * @return 试用版是否到期
     */
    public boolean IsOverRegisterDate() {
        return mbIsOverDate;
    }

    /**
     * 外部调用接口，获取注册年份
     *
     * @return 注册年份
     */
    public int GetRegisterYear() {
        return mRegisterYear;
    }

    /**
     * 外部调用接口，获取注册月份
     *
     * @return 注册月份
     */
    public int GetRegisterMonth() {
        return mRegisterMonth;
    }

    /**
     * 外部调用接口，获取注册日期
     *
     * @return 注册日期
     */
    public int GetRegisterDay() {
        return mRegisterDay;
    }

    public boolean isOnlineReg() {
        return mbOnlineReg;
    }

    private String getOnlineRegiCode(String strEdition, double dB, double dL, String strOEM, String time, String strUnit,String deviceId) {
        String strOnlinerRegiCode = "";

        String strSrcMSG;
        if (mnFunction > 0) {
            // 附加设备型号与系统版本信息
            String strModel = Build.MODEL;
            if (!TextUtils.isEmpty(strModel)) {
                if (TextUtils.isEmpty(pidBle))
                    pidBle = pidBle + strModel;
                else
                    pidBle = pidBle + "," + strModel;
            }
            String strSdk = Build.VERSION.SDK;
            if (!TextUtils.isEmpty(strSdk))
                pidBle = pidBle + "," + strSdk;
            String strRelease = Build.VERSION.RELEASE;
            if (!TextUtils.isEmpty(strRelease))
                pidBle = pidBle + "," + strRelease;

            strSrcMSG = String.format(Locale.ENGLISH, "%s%02d|%s|%.8f|%.8f|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s||", getMachineID(), getFunction(), strEdition, dL, dB, strOEM, getProductID(), time, getProductID(), strUnit, trialCode,"0000","",getImSI(),deviceId, pidWlan, pidBle);
        }
        else
            strSrcMSG = String.format(Locale.ENGLISH, "%s|%s|%.8f|%.8f|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s||", getMachineID(), strEdition, dL, dB, strOEM, getProductID(), time, getProductID(), strUnit, trialCode,"0000","",getImSI(),deviceId, pidWlan, pidBle);

        Decrypt2013 decrypt = new Decrypt2013();
        byte []btAuth = new byte[512];
        decrypt.EncodeBase64MSG(strSrcMSG, strSrcMSG.length(), btAuth);

        int nLength = 0;
        while (btAuth[nLength] != 0)
            nLength++;
        strOnlinerRegiCode = String.format("#sic,,online.regi,%s",(new String(btAuth, 0, nLength)));

        byte[] btSource = strOnlinerRegiCode.getBytes();
        int i = 2;
        byte k = btSource[1];
        while (i < btSource.length)
            k = (byte)(btSource[i++] ^ k);

        strOnlinerRegiCode = strOnlinerRegiCode + String.format("*%02X\r\n", k);

        return strOnlinerRegiCode;
    }

    public void OnlineRegister(String strEdition, double dB, double dL, String strOEM, String time, String strUnit,String deviceId){
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                StartOnlineRegister(strEdition, dB, dL, strOEM, time, strUnit, deviceId);
            }
        });
    }


    private void StartOnlineRegister(String strEdition, double dB, double dL, String strOEM, String time, String strUnit,String deviceId) {
        try {
            msocketClient = new Socket();
            InetSocketAddress remoteAddr = new InetSocketAddress("regserver.example", 2012);
            msocketClient.connect(remoteAddr, 10000);
            bSucced = true;
            mInputStream = msocketClient.getInputStream();
            mOutputStream = msocketClient.getOutputStream();
        } catch (Exception e) {
            Log.v("错误", "e:" + e);
            e.printStackTrace();
            bSucced = false;
        }
        if (bSucced) {

            if (msocketClient.isConnected()) {
                new Thread(runReceive).start();
            }

            String strSend = getOnlineRegiCode(strEdition, dB, dL, strOEM, time, strUnit, deviceId);
            SendString(strSend);
        }

    }

    public boolean getSuccedStatue() {
        return bSucced;
    }

    public String getUpdateMsg() {
        return updateMsg;
    }

    public String getRegisterMsg() {
        return registerMsg;
    }

    Runnable runReceive = new Runnable() {

        @Override
        public void run() {
            while (msocketClient.isConnected()) {

                byte[] networkBuffer = new byte [1024];

                try {
                    int nCount = 0;
                    if(mInputStream != null)
                        nCount = mInputStream.read(networkBuffer);

                    if(nCount > 0 && nCount < 1024)
                    {
                        String strReceiveMessage =new String(networkBuffer, 0,  nCount, "GB2312");

                        if(showLog)
                            Log.i("OnlineRegisterCode", strReceiveMessage);

                        String[] strList = strReceiveMessage.split("\\n");
                        if(strList.length > 0){
                            String[] strDevice = strList[0].split(",");
                            if(strDevice.length > 4){
                                if(0!=strDevice[0].compareToIgnoreCase("@SIC"))
                                    return ;
                                if(0!=strDevice[2].compareToIgnoreCase("ONLINE.REGI"))
                                    return ;
                                if(0==strDevice[3].compareToIgnoreCase("OK")){
                                    String[] strDecode = strDevice[4].split("\\|");
                                    bSucced = true;
                                    if (strDecode.length < 2) {
                                        return ;
                                    }
                                    //                                接收到新ID
                                    if (TextUtils.isEmpty(mstrMachineID) || mstrMachineID.equalsIgnoreCase(machineID)) {
                                        mstrMachineID = strDecode[0];
                                        if (!TextUtils.isEmpty(mstrMachineID) && mstrMachineID.length() > 17) {
                                            mstrMachineID = mstrMachineID.substring(0, mstrMachineID.length() - 2);
                                        }
                                    }

                                    String localCode = EEPRead(mstrConfigPath);
                                    if (0 != localCode.compareToIgnoreCase(strDecode[1])) {
                                        Register(strDecode[1]);
                                    }

                                }


                            }

                        }

                        if(strList.length > 1) {
                            if (strList[1].contains("MSG")) {
                                String[] strDecode = strList[1].split(",");
                                if (strDecode.length > 4 && strDecode[3].equalsIgnoreCase("MSG")) {
                                    String[] UpdataMsg = strDecode[4].split("\\|");

                                    if (UpdataMsg.length > 0 && !TextUtils.isEmpty(UpdataMsg[0])) {
                                        updateMsg = UpdataMsg[0];
                                        updateMsg += "\n";
                                    }

                                    if (UpdataMsg.length > 1 && !TextUtils.isEmpty(UpdataMsg[1])) {
                                        updateMsg += UpdataMsg[1];
                                        updateMsg += "\n";
                                    }

                                    if (UpdataMsg.length > 2 && !TextUtils.isEmpty(UpdataMsg[2])) {
                                        updateMsg += UpdataMsg[2];
                                        updateMsg += "\n";
                                    }
                                }
                            } else if (strList[1].contains("AUTHORIZATION")) {
                                String[] strDecode = strList[1].split(",");
                                if (strDecode.length > 4 && strDecode[3].equalsIgnoreCase("AUTHORIZATION")) {
                                    String[] GetRegisterHint = strDecode[4].split("\\|");
                                    if (GetRegisterHint.length > 0 && !TextUtils.isEmpty(GetRegisterHint[0])) {
                                        if (GetRegisterHint.length > 3 && !TextUtils.isEmpty(GetRegisterHint[3])) {
                                            registerMsg = GetRegisterHint[3];
                                            registerMsg += "\n";
                                        }

                                        if (GetRegisterHint.length > 4 && !TextUtils.isEmpty(GetRegisterHint[4])) {
                                            registerMsg += GetRegisterHint[4];
                                            registerMsg += "\n";
                                        }

                                        if (GetRegisterHint.length > 5 && !TextUtils.isEmpty(GetRegisterHint[5])) {
                                            registerMsg += GetRegisterHint[5];
                                            registerMsg += "\n";
                                        }
                                    }
                                }
                            }
                        }

                        if(strList.length > 2) {
                            if (strList[2].contains("AUTHORIZATION")) {
                                String[] strDecode = strList[2].split(",");
                                if (strDecode.length > 4 && strDecode[3].equalsIgnoreCase("AUTHORIZATION")) {
                                    String[] GetRegisterHint = strDecode[4].split("\\|");
                                    if (GetRegisterHint.length > 0 && !TextUtils.isEmpty(GetRegisterHint[0])) {
                                        if (GetRegisterHint.length > 3 && !TextUtils.isEmpty(GetRegisterHint[3])) {
                                            registerMsg = GetRegisterHint[3];
                                            registerMsg += "\n";
                                        }

                                        if (GetRegisterHint.length > 4 && !TextUtils.isEmpty(GetRegisterHint[4])) {
                                            registerMsg += GetRegisterHint[4];
                                            registerMsg += "\n";
                                        }

                                        if (GetRegisterHint.length > 5 && !TextUtils.isEmpty(GetRegisterHint[5])) {
                                            registerMsg += GetRegisterHint[5];
                                            registerMsg += "\n";
                                        }
                                    }
                                }
                            }
                        }
                        mbOnlineReg = false;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    Close();
                    break;
                }
            }
        }
    };

    private void SendString(final String strSend) {
        if (msocketClient != null) {
            final byte[] bSend = strSend.getBytes();
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!msocketClient.isClosed()) {
                            mOutputStream.write(bSend);
                            mOutputStream.flush();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        bSucced = false;
                    }
                }
            });

        }
    }

    private void Close() {
        if (msocketClient != null && !msocketClient.isClosed()) {
            try {
                msocketClient.close();
                if (mInputStream != null) {
                    mInputStream.close();
                    mInputStream = null;
                }
                if (mOutputStream != null) {
                    mOutputStream.close();
                    mOutputStream = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public int getLastDay() {
        return lastDay;
    }

    /**
     * 外部调用注册接口
     *
     * @param strLastSN 序列号
     * @return 成功失败
     */
    public boolean Register(String strLastSN) {
        if (mstrMachineID.length() != 15 && mstrMachineID.length() != 18) {
            this.mnLastErrorCode = 4;
            return false;
        } else if (mstrProductID.length() != 16) {
            this.mnLastErrorCode = 3;
            return false;
        } else if (strLastSN == null || strLastSN.isEmpty()) {
            return false;
        } else {
            mstrLastSN = strLastSN;
            mbIsRegister = false;

            Decrypt2013 decrypt2013 = new Decrypt2013();

            mTimeData = new byte[128];
            String issuedID = mstrProductID.substring(mstrProductID.length() - 8);
            mnLastErrorCode = decrypt2013.DecryptAuthSN((mnFunction>0)?String.format(Locale.ENGLISH, "%s%02d", mstrMachineID, mnFunction):mstrMachineID, issuedID, mstrProductID, strLastSN, mTimeData);

            if (2 == mnLastErrorCode && (!mbIsRegister || mbIsOverDate)) {
                trialCode = new String(mTimeData, 0, 24);

                int nYear = Integer.valueOf(new String(mTimeData, 0, 4));
                int nMonth = Integer.valueOf(new String(mTimeData, 4, 2));
                int nDay = Integer.valueOf(new String(mTimeData, 6, 2));

                if (mRegisterYear != nYear || mRegisterMonth != nMonth || mRegisterDay != nDay) {
                    mRegisterYear = nYear;
                    mRegisterMonth = nMonth;
                    mRegisterDay = nDay;
                    mbJudged = false;
                    mbIsOverDate = false;
                }

                mbIsRegister = true;

                int[] nUsedYear = new int[1];
                int[] nUsedTime = new int[1];
                int[] mnMode = new int[1];
                int error = decrypt2013.DecryptMSG(trialCode, nUsedYear, nUsedTime, mnMode);

                if (error == 0) {
                    lastDay = nUsedTime[0];
                }

                if (!EEPWrite(mstrConfigPath, strLastSN)) {
                    mnLastErrorCode = 6;
                    return false;
                }
                if (!mstrExtPath.isEmpty() && mstrMachineID.contains("NH") && mnFunction == 23)
                    EEPWrite(mstrExtPath, strLastSN);
                return true;
            } else if (1 == mnLastErrorCode) {
                trialCode = new String(mTimeData, 0, 16);

                int nYear = Integer.valueOf(new String(mTimeData, 0, 4));
                int nMonth = Integer.valueOf(new String(mTimeData, 4, 2));
                int nDay = Integer.valueOf(new String(mTimeData, 6, 2));

                if (mRegisterYear != nYear || mRegisterMonth != nMonth || mRegisterDay != nDay) {
                    mRegisterYear = nYear;
                    mRegisterMonth = nMonth;
                    mRegisterDay = nDay;
                    mbJudged = false;
                    mbIsOverDate = false;
                }

                mbIsRegister = true;

                int[] nUsedYear = new int[1];
                int[] nUsedTime = new int[1];
                int[] mnMode = new int[1];
                int error = decrypt2013.DecryptMSG(trialCode, nUsedYear, nUsedTime, mnMode);

                if (error == 0) {
                    lastDay = nUsedTime[0];
                }

                if (!EEPWrite(mstrConfigPath, strLastSN)) {
                    mnLastErrorCode = 6;
                    return false;
                }
                if (!mstrExtPath.isEmpty() && mstrMachineID.contains("NH") && mnFunction == 23)
                    EEPWrite(mstrExtPath, strLastSN);
                return true;
            } else {
                this.mnLastErrorCode = 4;
                return false;
            }
        }

    }

    /**
     * 外部调用接口，获取注册错误码，1、2表示注册成功，3表示产品码错误，4表示机器码或注册码错误，6表示保存注册文件失败
     *
     * @return 注册错误码，1、2表示注册成功，3表示产品码错误，4表示机器码或注册码错误，6表示保存注册文件失败
     */
    public int getLastErrorCode() {
        return mnLastErrorCode;
    }

    /**
     * 外部调用接口，设置注册文件路径
     *
     */
    public void setConfigPath(String strConfigPath) {
        mstrConfigPath = strConfigPath;
    }

    public String getTrialCode() {
        return trialCode;
    }

    /**
     * 外部调用接口，获取最后一次注册时输入的注册码
     *
     * @return 最后一次注册时输入的注册码
     */
    public String getRegisterSN() {
        return mstrLastSN;
    }

    public void SetLimitDate(int year,int month,int day){
        if(year >=1980 && year<=2100){
            mRegisterYear = Math.max(mRegisterYear, year);
            mRegisterMonth = Math.max(mRegisterMonth, month);
            mRegisterDay = Math.max(mRegisterDay, day);
        }
    }

    public String getBackupExtPath() {
        return mBackupExtPath;
    }

    /**
     * 外部调用接口，获取软件升级地址
     *
     * @return 软件升级地址
     */
    public String getSoftwareUpdateAddress() {
        return mstrSoftwareUpdateAddress;
    }

    public boolean showLog = false;

    private boolean EEPWrite(String strPath, String strRegisterCode) {
        File registerFile = new File(strPath);
        if (strPath.length() <= 0 || !registerFile.exists()) {
            if (!registerFile.exists()) {
                registerFile.mkdir();
            }
            if (!registerFile.exists())
                return false;
        }

        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = null;
        try {
            builder = dbFactory.newDocumentBuilder();
        } catch (Exception e) {
            return false;
        }
        //建立空Xml文档
        Document saveFile = builder.newDocument();

        //创建根节点
        Element root = saveFile.createElement("RegIngo");
        saveFile.appendChild(root);

        Element wMachineID = saveFile.createElement("MID");
        root.appendChild(wMachineID);
        wMachineID.appendChild(saveFile.createTextNode(String.format(Locale.ENGLISH, "%s%02d", mstrMachineID, mnFunction)));

        Element wProductID = saveFile.createElement("PID");
        root.appendChild(wProductID);
        wProductID.appendChild(saveFile.createTextNode(mstrProductID));

        Element wRegisterCode = saveFile.createElement("RegCode");
        root.appendChild(wRegisterCode);
        wRegisterCode.appendChild(saveFile.createTextNode(strRegisterCode));

        Element wUpdateURL = saveFile.createElement("UpdateAddress");
        root.appendChild(wUpdateURL);
        wUpdateURL.appendChild(saveFile.createTextNode(mstrSoftwareUpdateAddress));

        //建立XML输出流
        TransformerFactory transFactory = TransformerFactory.newInstance();
        Transformer transFormer = null;
        try {
            transFormer = transFactory.newTransformer();
            transFormer.setOutputProperty(OutputKeys.INDENT, "yes");
            FileOutputStream output = new FileOutputStream(strPath + "/RegConfig.xml");
            transFormer.transform(new DOMSource(saveFile),
                    new StreamResult(output));
            output.flush();
            try {
                output.getFD().sync();
            } catch (SyncFailedException e) {
                e.printStackTrace();
                return false;
            }
            output.close();

            return true;
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerFactoryConfigurationError e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    private String EEPRead(String strPath) {
        File registerFile = new File(strPath);
        if (!registerFile.exists()) {
            return "";
        }
        String strRegisterCode = "";

        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        Document xmlFile = null;
        DocumentBuilder builder = null;
        try {
            builder = dbFactory.newDocumentBuilder();
        } catch (Exception e) {
            return "";
        }
        File wConfigFile = new File(strPath, "RegConfig.xml");

        try {
            wConfigFile.createNewFile();
            xmlFile = builder.parse(wConfigFile);
        } catch (SAXException e) {
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        //获取根节点
        Element root = xmlFile.getDocumentElement();
        //获取并插入机器码
        NodeList machineIDTagNodes = root.getElementsByTagName("MID");
        if (machineIDTagNodes.getLength() == 1) {
            Element wName = (Element) machineIDTagNodes.item(0);
            Text textName = (Text) wName.getFirstChild();
            if (TextUtils.isEmpty(mstrMachineID) || mstrMachineID.equalsIgnoreCase(machineID)) {
                String strMachineID = textName.getNodeValue();
                if (!TextUtils.isEmpty(strMachineID)) {
                    mstrMachineID = strMachineID;
                    if (!TextUtils.isEmpty(mstrMachineID) && mstrMachineID.length() > 17) {
                        mstrMachineID = mstrMachineID.substring(0, mstrMachineID.length() - 2);
                    }
                }
            }
        }
        //获取并插入产品码
        NodeList projectIDTagNodes = root.getElementsByTagName("PID");
        if (projectIDTagNodes.getLength() == 1) {
            Element wName = (Element) projectIDTagNodes.item(0);
            Text textName = (Text) wName.getFirstChild();
            if (TextUtils.isEmpty(mstrProductID))
                mstrProductID = textName.getNodeValue();
        }
        //获取注册码中KEY元素对象
        NodeList registerTagNodes = root.getElementsByTagName("RegCode");
        if (registerTagNodes.getLength() == 1) {
            Element wUserName = (Element) registerTagNodes.item(0);
            Text textUserName = (Text) wUserName.getFirstChild();
            strRegisterCode = textUserName.getNodeValue();
        }
        //获取软件升级地址元素对象
        NodeList updateURLTagNodes = root.getElementsByTagName("UpdateAddress");
        if (updateURLTagNodes.getLength() == 1) {
            Element wUserName = (Element) updateURLTagNodes.item(0);
            Text textUserName = (Text) wUserName.getFirstChild();
            mstrSoftwareUpdateAddress = textUserName.getNodeValue();
        }

        return strRegisterCode;
    }

    public int setSystemCode(String RegisterCode) {
        return sdkMethod.setRegisterKey(mnFunction, RegisterCode);
    }
}
