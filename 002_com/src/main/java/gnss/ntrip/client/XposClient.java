/*
 * Runs a full session. start rebuilds the solver and loads saved credentials. It then either runs
 * AckChecker baud-rate detection, which continues through onSuccess, or calls initDeviceAsync
 * directly. That background task initialises the solver on the serial port, then opens the serial
 * port, starts solving on its own thread, connects to the caster and starts the watchdog. NMEA
 * from the solver and NMEA parsed from raw GNSS both reach xposListener. GGA sentences for the
 * caster come from the raw GNSS until solver GGA appears, and from then on only on every tenth
 * frame. stop tears everything down on a background task guarded by isStopping;
 * stopNtripAndUseLocalGnss closes only the caster link.
 */
package gnss.ntrip.client;

import gnss.xpos.util.DeviceInfo;
import app.util.TaskExecutor;
import app.util.Logger;

import android.content.Context;
import android.text.TextUtils;

import com.solnetor.core.bean.NtripParameter;
import com.solnetor.core.enums.XposEvent;
import com.solnetor.core.gnss.GnssParse;
import com.solnetor.tools.FileUtils;
import com.solnetor.tools.ShareUtils;

import serial.port.AckChecker;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XposClient extends BaseNtripClient implements AckChecker.AckCallback {

    /**
     * 是否需要检查波特率
     */
    public boolean needCheckBaudRate = true;
    /**
     * Set from the solver Init result and cleared at the end of stop's task; while true, start
     * only reports XPOS_REPEAT_START.
     */
    public boolean isStart = false;
    /**
     * Set on the first solver sentence holding $GNGGA, and cleared by stop; while set, raw GNSS
     * frames are parsed less often and their NMEA is not forwarded.
     */
    public boolean isNMEAReceived = false;
    /**
     * Read by retryConnect through userStop, so a disconnect after stop or
     * stopNtripAndUseLocalGnss is not retried.
     */
    public boolean isUserStop = false;
    public ShareUtils sharedPreferences;
    public String userName;
    public String password;
    public Context context;
    //只用于发送GGA时的数据，获取一部分NMEA数据
    public GnssParse mGnssParse;
    public AckChecker mBaudRateDetect;
    public String IMEI;
    /**
     * Counts raw GNSS frames between GGA parses in onReceiveGNSSData.
     */
    public int sendGgaInterval = 0;

    public XposClient(Context context) {
        // The base constructor must run first because initImei uses the solutionManager it
        // creates.
        super();
        this.context = context;
        this.mGnssParse = new GnssParse();
        initImei();
    }

    /**
     * 千寻账号证书识别
     *
     * @param userName 用户名
     * @param password 密码
     */
    public void certificate(String userName, String password) {
        //验证用户名和密码规则 用户名（数字和字母），密码（数字、字母和部分符号）
        Pattern patternUserName = Pattern.compile("^[a-zA-Z0-9]{1,32}$");
        // The user name must be 1 to 32 letters or digits and the password 0 to 32 characters from
        // the listed set; "abc123" passes, while "ab c" fails because of the space.
        Pattern patternPassword = Pattern.compile("^[a-zA-Z0-9*&^%$#@!?.,:-_=+|><{}\\-]{0,32}$");
        Matcher matcherUser = patternUserName.matcher(userName);
        Matcher matcherPassword = patternPassword.matcher(password);
        if (!matcherUser.matches() || !matcherPassword.matches()) {
            if (xposListener != null) {
                xposListener.onEvent(XposEvent.CERTIFICATE_PARAMS_ERROR, "certificate input Illegal character");
            }
            return;
        }
        Logger.d("user name=" + userName);
        // The stored license file is deleted before the new credentials are saved and passed to
        // the solver.
        FileUtils.deleteLocalLicense();
        saveCredentials(userName, password);
        solutionManager.cert(userName.getBytes(), password.getBytes());
    }

    /**
     * 初始化IMEI
     */
    public final void initImei() {
        // sharedPreferences is created here, so loadCredentials and saveCredentials depend on the
        // constructor having called this.
        IMEI = DeviceInfo.getIMEI(context, 0);
        solutionManager.setIMEI(IMEI.getBytes());
        sharedPreferences = new ShareUtils(context);
    }

    /**
     * 连接NTRIP
     */
    public final void connectNtrip() {
        //连接千寻
        if (ntripConnection != null) {
            // An open connection is closed first, so connect always starts a fresh session.
            if (ntripConnection.isConnected()) {
                ntripConnection.disConnect();
            }
            ntripConnection.connect();
        }
    }

    /**
     * 连接串口
     */
    public final void connectSerial() {
        if (this.serialConnection.isConnect()) {
            serialConnection.disConnect();
        }
        serialConnection.connect();
    }

    /**
     * @return Xpos库版本
     */
    public String getXposVersion() {
        return solutionManager.getVersion();
    }

    public final void initDeviceAsync() {
        //开启线程进行串口连接，防止阻塞主线程无法事件回调刷新UI
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (solutionManager == null) {
                    return;
                }
                //初始化
                isStart = solutionManager.Init(serialPort);
                //等待结束
                try {
                    // One-second pause after solver Init before the serial port is opened.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The order is serial port, solver thread, caster, then watchdog; startCheck does
                // nothing unless setNtripParameter was called.
                if (isStart) {
                    //初始化串口
                    connectSerial();
                    //GNSS原始数据转换成NMEA
                    startSolution();
                    //连接千寻
                    connectNtrip();
                    //开启检测线程
                    startCheck();
                }
            }
        });
    }

    /**
     * 开启解算
     */
    public final void startSolution() {
        // solutionManager.start runs on its own thread, so the init task goes on to connectNtrip
        // without waiting for it.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                solutionManager.start();
            }
        });
        thread.start();
    }


    @Override
    public void onFailure(String error) {
        // The detector is dropped so that a later start can create a new one.
        if (xposListener != null) {
            xposListener.onEvent(XposEvent.SERIAL_PORT_BAUDRATE_ERROR, "serial port baudRate adapter failure :" + error);
        }
        mBaudRateDetect = null;
    }

    @Override
    public void onReceiveGNSSData(int iBufSize, byte[] pucBuf) {
        //Xpos会在需要时返回NMEA数据，在未返回NMEA数据时，使用GNSS原始数据中拆解出来的NMEA进行GGA回传即可
        //当有返回但NMEA中是空，可能无法回传，改为每10帧发送一次
        if (pucBuf != null && iBufSize > 0) {
            // Before solver GGA appears, every frame is parsed. After it appears, frames 1 to 9
            // return early while the parsed GGA is non-empty; frame 10 resets the counter and is
            // parsed, so one frame in ten updates the GGA.
            sendGgaInterval++;
            Logger.d("GNSSDATA:" + iBufSize);
            if (isNMEAReceived && !TextUtils.isEmpty(mGnssParse.getGnssGGA()) && sendGgaInterval < 10) {
                return;
            }
            sendGgaInterval = 0;
            // Only the first iBufSize bytes are copied, into an array of exactly that size, for
            // the parser.
            byte[] rawData = new byte[iBufSize];
            System.arraycopy(pucBuf, 0, rawData, 0, iBufSize);
            //gnss消息解析
            String nmeaFromGnss = mGnssParse.getGnssString(rawData, iBufSize);
            if (nmeaFromGnss.length() <= 0) {
                return;
            }
            boolean ggaIsOk = mGnssParse.parseGnss(nmeaFromGnss);
            // The socket's GGA is replaced only when parsing gives a valid GGA; otherwise the
            // previous one stays.
            if (ggaIsOk) {//发送GGA
                String ggaString = mGnssParse.getGnssGGA();
                ntripConnection.setSendStringGGA(ggaString);
            }
            // Once solver NMEA is arriving, NMEA parsed from raw GNSS is not forwarded, so the
            // listener gets no duplicate sentences.
            if (isNMEAReceived) {//正常有NMEA返回就不用这边的了，避免重复
                return;
            }
            if (xposListener != null) {
                xposListener.onNmeaMessage(nmeaFromGnss);
            }
        }
    }

    @Override
    public void onReceiveNMEAData(String nmeaData) {
        if (TextUtils.isEmpty(nmeaData)) {
            return;
        }
        Logger.d("NMEA:" + nmeaData);
        if (nmeaData.contains("$GNGGA")) {
            //收到Xpos返回的GGA后，无需再使用GNSS中拆解出来的GGA
            isNMEAReceived = true;
            if (xposListener != null) {
                xposListener.onNmeaMessage(nmeaData);
            }
        } else {
            //判断有没有返回错误信息
            if (nmeaData.contains("# config ser == get device msg failed! ")) {
                if (xposListener != null) {
                    this.stop();
                    xposListener.onEvent(XposEvent.XPOS_START_FAILURE, "Xpos start error");
                }
            }
            if (xposListener != null) {
                xposListener.onNmeaMessage(nmeaData);
            }
        }
    }

    @Override
    public void onSuccess() {
        //开启线程进行串口连接 并返回回调
        initDeviceAsync();
        mBaudRateDetect = null;
    }

    /**
     * 是否需要检查波特率
     *
     * @param check 是否检查
     */
    public void setNeedCheckBaudrate(boolean check) {
        this.needCheckBaudRate = check;
    }

    @Override
    public void reConnect() {
        if (ntripConnection != null) {
            ntripConnection.reConnect();
        }
    }


    @Override
    public boolean userStop() {
        return isUserStop;
    }

    @Override
    public void start() {
        // The user-stop flag is cleared even when start returns early because a session is already
        // running.
        isUserStop = false;
        if (isStart) {
            if (xposListener != null) {
                xposListener.onEvent(XposEvent.XPOS_REPEAT_START, "Xpos is running...");
            }
            return;
        }
        //创建PVT算法
        solutionManager.createXpvtIfNotExist();
        //加载证书信息
        loadCredentials();
        //开启线程进行串口波特率检测，并返回回调
        if (needCheckBaudRate) {
            // With baud-rate checking, device setup waits for the onSuccess callback.
            startBaudrateDetect();
        } else {
            initDeviceAsync();
        }
    }

    @Override
    public void stop() {
        // These flags are set at once, before the teardown task runs, so retries stop right away;
        // a second stop while teardown runs returns here.
        isNMEAReceived = false;
        isUserStop = true;
        if (isStopping) {
            return;
        }
        isStopping = true;
        //在线程中执行停止
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                //关闭检测线程
                stopCheck();
                //断开串口连接
                if (serialConnection != null) {
                    serialConnection.disConnect();
                }
                //关闭Ntrip连接
                if (ntripConnection != null) {
                    ntripConnection.disConnect();
                }
                //停止解算程序
                if (solutionManager != null) {
                    solutionManager.stop();
                }
                //保证只调用了一次
                isStopping = false;
                isStart = false;
            }
        });
    }


    /**
     * 断开NTRIP连接并继续使用XPOS和GNSS进行动态或静态解算
     */
    public void stopNtripAndUseLocalGnss() {
        // The user-stop flag keeps retryConnect from reconnecting after this disconnect; the
        // serial port and solver keep running.
        isUserStop = true;
        stopCheck();
        if (ntripConnection != null) {
            ntripConnection.disConnect();
        }
    }

    /**
     * True from the first stop call until its background teardown finishes.
     */
    public boolean isStopping = false;

    /**
     * 读取证书数据
     */
    public final void loadCredentials() {
        // Same keys that saveCredentials writes; certification is skipped unless both values are
        // non-empty.
        userName = sharedPreferences.find("UserName_CERT");
        password = sharedPreferences.find("PassWord_CERT");
        if (!TextUtils.isEmpty(IMEI)) {
            solutionManager.setIMEI(IMEI.getBytes());
        }
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
            solutionManager.cert(userName.getBytes(), password.getBytes());
        }
    }

    public final void startBaudrateDetect() {
        // A running detection is not started twice.
        if (mBaudRateDetect != null && mBaudRateDetect.isRunning()) {
            return;
        }
        mBaudRateDetect = new AckChecker(serialPort, solutionManager, this);
        mBaudRateDetect.start();
    }

    /**
     * 保存用户名与密码
     *
     * @param userName 用户名
     * @param password 密码
     */
    public final void saveCredentials(String userName, String password) {
        sharedPreferences.save("UserName_CERT", userName);
        sharedPreferences.save("PassWord_CERT", password);
    }

    @Override
    public void setNtripParameter(NtripParameter ntripParameter) {
        // While running, a new account reconnects in the background and the watchdog restarts;
        // otherwise the parameters are only stored for the next start.
        super.setNtripParameter(ntripParameter);
        /*
         * 当在解算过程中切换用户账号时，重新连接
         */
        if (isStart) {
            if (ntripConnection != null) {
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        ntripConnection.connect();
                    }
                });

                this.startCheck();
            }
        }
    }
}
