/*
 * Caches a GNSS receiver's settings and drives them through a line-based text protocol. Set, Get
 * and Apply methods build "#SIC,,SET,..." or "#SIC,,GET,..." lines and hand them to the shared
 * TopDeviceManage. ParseSicBackCommand reads the device's "@SIC" replies and "$PSIC" status
 * sentences, updates the cached fields and passes results to the static notify classes and the
 * optional listener. Getters return only what the last parsed reply left in the cache, so a value
 * changes only after the device answers. Startup is a chain: GetInstance resets the defaults,
 * InitDevice asks for SIC_2.0, and the reply to that request fires the Apply query batches whose
 * replies fill in the rest. Several replies send further commands, and the replies also toggle the
 * static FunctionEnablePar flags along the way.
 */
package com.garnovex.devicepar;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.garnovex.glue.AboutMachineNotify;
import com.garnovex.glue.BaseStationNotify;
import com.garnovex.glue.CloudServiceNotify;
import com.garnovex.glue.MainUINotify;
import com.garnovex.glue.NetConfigApnNotify;
import com.garnovex.glue.NetConfigINRSNotify;
import com.garnovex.glue.NetConfigNtripNotify;
import com.garnovex.glue.NetConfigWifiNotify;
import com.garnovex.glue.ReceiveGnssNotify;
import com.garnovex.glue.RtkManagerNotify;
import com.garnovex.glue.SateEnableNotify;
import com.garnovex.glue.SateTrackNotify;
import com.garnovex.glue.StaticCollectNotify;
import com.garnovex.network.CorsClientManage;
import com.garnovex.register.RegisterManage;
import com.garnovex.southgnssserver.ProgramConfigWrapper;
import com.garnovex.topdevice.GnssCommandTrimble;
import com.garnovex.topdevice.GnssCommandUblox;
import com.garnovex.topdevice.TopDeviceManage;

import java.util.ArrayList;
import java.util.Locale;

public class DeviceParManage {
    /**
     * Transport used by every Set, Get and Apply method. It is assigned once in GetInstance. Only
     * InitDevice and its retry check it for null, so every other sender needs it set before it is
     * called.
     */
    private TopDeviceManage mpTopDevice = null;
    /**
     * Volatile so the double-checked locking in GetInstance never hands another thread a reference
     * written before the constructor and ResetDevicePar finished.
     */
    private static volatile DeviceParManage mDeviceParManage = null;
    /**
     * Single slot: setStatueListener replaces any earlier listener. While it is null, the
     * SENSOR.ACC, SENSOR.MAG, DEVICE.POWER_FREE and DEVICE.POWER_BATTERY2 results are dropped
     * without notice.
     */
    private onStatueListener statueListener = null;
    /**
     * -1 means no OK reply to SET DEVICE.SIC_VERSION has arrived since InitDevice last ran, and 0
     * means one has. It is volatile because the AsyncTask in InitDevice reads it on a background
     * thread while the parser writes it.
     */
    private volatile int sendStatus = -1;
    /**
     * The meaning of type and value depends on commandKey. For SENSOR.ACC and SENSOR.MAG, type is
     * 0 on OK and 1 otherwise, with an empty value. For DEVICE.POWER_FREE, type is 0 with the raw
     * reply value. For DEVICE.POWER_BATTERY2, type is 1 with the second '|' field.
     */
    public interface onStatueListener {
        void onStatueCallback(String commandKey, int type, String value);
    }

    public static DeviceParManage GetInstance() {
        // Fast path without locking. Once the instance is published, every call returns the same
        // object.
        if (mDeviceParManage == null) {
            synchronized(DeviceParManage.class) {
                // Second check under the class lock, so two threads that both saw null still build
                // only one instance.
                if (mDeviceParManage == null) {
                    // The instance is built and reset in a local variable and published last.
                    // Another thread never sees it before mpTopDevice and the default lists are in
                    // place.
                    DeviceParManage instance = new DeviceParManage();
                    // TopDeviceManage.GetInstance is called with null arguments here, which
                    // fetches the shared transport object.
                    instance.mpTopDevice = TopDeviceManage.GetInstance(null, null);
                    instance.ResetDevicePar();
                    mDeviceParManage = instance;
                }
            }
        }

        return mDeviceParManage;
    }
    public void setStatueListener(onStatueListener statueListener) {
        // Replaces the previous listener. Passing null stops the sensor and power callbacks.
        this.statueListener = statueListener;
    }
    /**
     * Restores every cached value to its default and clears the feature flags. The available-value
     * lists get built-in fallbacks that later AVAILABLE_* replies or DEV sentences replace.
     * GetInstance runs this before first use, so these values, not the field initialisers, are
     * what callers first see. The FunctionEnablePar flags are static and shared, so clearing them
     * here affects every reader in the process.
     */
    public void ResetDevicePar() {
        // All six FunctionEnablePar flags start false. The SIC_VERSION reply enables five of them,
        // and the CUR_SYSMODE and CUR_DATALINK replies decide bDatalinkEnable and bWorkModeEnable.
        FunctionEnablePar.bWorkModeEnable		= false;
        FunctionEnablePar.bStaticEnable		= false;
        FunctionEnablePar.bDatalinkEnable		= false;
        FunctionEnablePar.bSateEnable			= false;
        FunctionEnablePar.bSateTrackEnable		= false;
        FunctionEnablePar.bDeviceInfoEnable	= false;

        mstrSicVersion			= "";
        mbIsConnectionRTK		= false;
        mstrCurrentEquipment	= "";
        mStrBootVer					= "";
        mStrRTKAppVer				= "";
        mstrCurSysMode			= "";
        // Fallback modes until a DEVICE.AVAILABLE_SYSMODE reply or a $PSIC,DEV sentence replaces
        // the list.
        mAvailableSysMode.clear();
        mAvailableSysMode.add("STATIC");
        mAvailableSysMode.add("BASE");
        mAvailableSysMode.add("ROVER");

        mstrCurDataLink			= "";
        mAvailableDataLink.clear();
        // Fallback data links. A single-entry AVAILABLE_DATALINK reply is appended to these rather
        // than replacing them.
        mAvailableDataLink.add("NO_DATALINK");
        mAvailableDataLink.add("BLUETOOTH");

        mstrRoverDiffFormat		= "";
        mstrBaseDiffFormat		= "";

        // Fallback differential formats until GNSS.AVAILABLE_DIFFTYPE is answered.
        mAvailableDiffType.clear();
        mAvailableDiffType.add("RTCA");
        mAvailableDiffType.add("RTCM23");
        mAvailableDiffType.add("RTD");
        mAvailableDiffType.add("RTCM30");
        mAvailableDiffType.add("CMR");
        mAvailableDiffType.add("RTCM32");

        // Base send interval starts at 1, and the static record interval further down starts at
        // 1.0, not 0.
        mnBaseSendInterval		= 1;
        mbBaseStartInfoRepeat	= false;
        mdBaseStartInfoLatitude = 0.0;
        mdBaseStartInfoLongtitude = 0.0;
        mdBaseStartInfoAltitude = 0.0;
        mnAntennaMethod			= 0;
        mdAntennaHeight			= 0.0;
        mnMaskAngle				= 0;
        mdBaseStationPDOP		= 0.0;
        mbBaseStationStart		= false;

        mdStaticCollectInterval		= 1.0;
        mbStaticCollectAutoRec		= false;
        mbStaticCollectStart		= false;

        // UHF defaults: 16 channels and current channel 0. The air baudrate is -1 until a
        // UHF.BAUDRATE.AIR reply arrives, so -1 reads as "not yet known".
        mnUhfChannelNum			= 16;
        mnUhfCurChannel			= 0;
        mstrUhfPower			= "";
        mnUhfBaudrateAir		= -1;
        mstrCurUhfProtocol		= "";

        mAvailableProtocol.clear();
        mAvailableProtocol.add("TRIMTALK");
        mAvailableProtocol.add("SOUTH");
        // Record intervals are kept as strings in the same trimmed form SetStaticCollectInterval
        // sends, for example "0.5" and "1".
        mAvailableInterval.clear();
        mAvailableInterval.add("0.2");
        mAvailableInterval.add("0.5");
        mAvailableInterval.add("1");
        mAvailableInterval.add("2");
        mAvailableInterval.add("5");
        mAvailableInterval.add("10");

        mstrWorkParaMode			= "";
        mstrWorkParaIP				= "";
        mnWorkParaPort				= 0;
        mstrWorkParaUserName		= "";
        mstrWorkParaPassword		= "";
        mstrWorkParaMountPoint		= "";
        mbIsNtripConnect			= false;
        // Clearing the mount point list and the Wi-Fi AP list makes GetMountPointList and
        // getVectorApPara report nothing until a new source table or AP list reply arrives.
        mMountPointList.clear();

        mstrAPN				= "";
        mstrAPNUserName		= "";
        mstrAPNPassword		= "";

        mStrWifiName = "";
        mWifiApParaList.clear();

        // An empty track or enable string is also the state the UNTRACK or DISABLE replies leave
        // behind.
        mstrSatTrackGps			= "";
        mstrSatTrackGalileo		= "";
        mstrSatTrackGlonass		= "";
        mstrSatTrackBds			= "";
        mstrSatTrackSbas			= "";
        mstrSatTrackQzss			= "";

        mstrSatEnableGps			= "";
        mstrSatEnableGalileo		= "";
        mstrSatEnableGlonass		= "";
        mstrSatEnableBds			= "";
        mstrSatEnableSbas			= "";
        mstrSatEnableQzss			= "";

        mstrCurLanguage			= "";
        mAvailableLanguage.clear();
        // Fallback language list until DEVICE.AVAILABLE_LANGUAGE is answered.
        mAvailableLanguage.add("CHINESE");


        // Antenna geometry is filled only from the ANTENNA.INFO.* GET replies that ApplyDeviceInfo
        // requests.
        mdAntennaInfoL			= 0.0;
        mdAntennaInfoH			= 0.0;
        mdAntennaInfoHL1		= 0.0;
        mdAntennaInfoHL2		= 0.0;

        // Attitude angles are reset here and rewritten by each $PSIC,AAT sentence.
        mdHeadingAngle			= 0.0;
        mdRollAngle				= 0.0;
        mdPitchAngle			= 0.0;

    }

    /**
     * Written only by $PSIC,AAT through StringToDouble, so a blank or non-numeric field gives 0.0
     * rather than an error. These fields are package-private, not private.
     */
    double mdRollAngle = 0.0;
    double mdPitchAngle = 0.0;
    double mdHeadingAngle = 0.0;
    public void ParseSicBackCommand(String strCommand) {
        // Every raw line is logged at info level under the "sic_cmd" tag before parsing.
        Log.i("sic_cmd", strCommand);
        try {
        // Java's split drops trailing empty fields. "@SIC,,GET,X,OK," gives five fields, not six,
        // which is why the GET branch pads to six.
        String[] strCmdArray = strCommand.split(",");

        // Three fields are the least that holds the prefix and the SET or GET verb at index 2.
        // Shorter lines are ignored silently.
        if(strCmdArray.length < 3) {
            return;
        }
        //返回口令类
        if(strCmdArray[0].compareTo("@SIC") == 0 || strCmdArray[0].compareTo("@sic") == 0) {
            // The prefix test above is exact in either all-upper or all-lower case, so "@Sic" is
            // not handled here and also fails the "$PSIC" test below. The verb itself is matched
            // ignoring case.
            if(strCmdArray[2].equalsIgnoreCase("SET")) {
                // A SET reply needs at least the key at index 3 and one more field. For example,
                // "@SIC,,SET,DEVICE.SIC_VERSION" has four fields and is dropped.
                if(strCmdArray.length < 5) {
                    return;
                }
                boolean bSucc = false;
                // The status sits at index 4 when there are exactly five fields, such as
                // "@SIC,,SET,GNSS.BASE.START_BASE,OK". Otherwise it sits at index 5 and index 4
                // holds the echoed value: "@SIC,,SET,GNSS.CUTANGLE,10,OK" gives bSucc true and
                // value "10".
                if(strCmdArray.length == 5) {
                    bSucc = strCmdArray[4].equalsIgnoreCase("OK");
                }
                else {
                    bSucc = strCmdArray[5].equalsIgnoreCase("OK");
                }

                // Only the key is upper-cased, so key matching ignores case while value fields
                // keep their case. Comparisons such as "ON" and "REPEAT" below stay
                // case-sensitive.
                strCmdArray[3] = strCmdArray[3].toUpperCase();
                if(strCmdArray[3].compareTo("DEVICE.SIC_VERSION") == 0) {
                    // On OK the version is cached and sendStatus set to 0, which stops the
                    // one-time resend InitDevice schedules. On failure the version is emptied, so
                    // IsSicVersion20 returns false.
                    if(bSucc) {
                        mstrSicVersion = strCmdArray[4];
                        sendStatus = 0;
                    }
                    else {
                        mstrSicVersion = "";
                    }
                    // For SIC_2.0, the flags are enabled and the full query chain starts: device
                    // info, current state, static-record settings, the output-sentence setup from
                    // InitDeviceInfo, then satellite track and enable lists. Any other version,
                    // including a failed reply, sends only ApplyDeviceInfo.
                    if(mstrSicVersion.compareTo("SIC_2.0") == 0) {
                        FunctionEnablePar.bWorkModeEnable		= false;
                        FunctionEnablePar.bDatalinkEnable		= false;
                        FunctionEnablePar.bSateEnable			= true;
                        FunctionEnablePar.bStaticEnable  		= true;
                        FunctionEnablePar.bSateEnable			= true;
                        FunctionEnablePar.bSateTrackEnable		= true;
                        FunctionEnablePar.bDeviceInfoEnable	= true;


                        ApplyDeviceInfo();
                        ApplyDeviceCurInfo();
                        // Each sleep blocks the thread that called ParseSicBackCommand for one
                        // second, so two seconds pass before this line returns. Parsing of later
                        // lines on that thread waits as well.
                        SystemClock.sleep(1000);
                        ApplyStaticCollectInfo();
                        SystemClock.sleep(1000);
                        // InitDeviceInfo turns on the DEV, DAL, STA and, optionally, AAT status
                        // sentences that the "$PSIC" part of this parser consumes.
                        InitDeviceInfo();

                        ApplySateTrackInfo();
                        ApplySateEnableInfo();

                    }
                    else {
                        ApplyDeviceInfo();
                    }
                }
                else if(strCmdArray[3].compareTo("DEVICE.CUR_SYSMODE") == 0) {
                    if(bSucc) {
                        // On OK, BASE and ROVER enable the data-link flag, wait one second, then
                        // query the data link and the matching station settings. Any other mode
                        // clears the flag. The notify call below runs on failure too, and then
                        // reports the previous cached mode.
                        mstrCurSysMode = strCmdArray[4];
                        if(mstrCurSysMode.compareTo("BASE") == 0) {
                            FunctionEnablePar.bDatalinkEnable = true;
                            SystemClock.sleep(1000);
                            ApplyDatalinkInfo();
                            ApplyBaseStationInfo();
                        }
                        else if(mstrCurSysMode.compareTo("ROVER") == 0) {
                            FunctionEnablePar.bDatalinkEnable = true;
                            SystemClock.sleep(1000);
                            ApplyDatalinkInfo();
                            ApplyRoverStationInfo();
                        }
                        else {
                            FunctionEnablePar.bDatalinkEnable = false;
                        }
                        // The correction-stream client is closed whenever the new mode is not
                        // ROVER. For ROVER it is started only if the cached data link is BLUETOOTH
                        // and it is not already connected.
                        if(mstrCurSysMode.compareTo("ROVER") != 0) {
                            if(CorsClientManage.GetInstance().IsConnected()) {
                                CorsClientManage.GetInstance().Close();
                            }
                        }
                        else {
                            // This reads the data link cached before this reply. The
                            // ApplyDatalinkInfo query sent a moment earlier may not have been
                            // answered yet.
                            if(mstrCurDataLink.compareTo("BLUETOOTH") == 0) {
                                if(!CorsClientManage.GetInstance().IsConnected()) {
                                    CorsClientManage.GetInstance().onCorsLogin();
                                }
                            }
                        }
                    }
                    RtkManagerNotify.eventSysModeChangedResult(bSucc, mstrCurSysMode);
                }
                else if(strCmdArray[3].compareTo("DEVICE.CUR_DATALINK") == 0) {
                    if(bSucc) {
                        // On OK, each link type triggers its own settings query: UHF, CELLULAR_NET
                        // or WIFI. Other values, such as NO_DATALINK or BLUETOOTH, send no query.
                        mstrCurDataLink = strCmdArray[4];
                        if(mstrCurDataLink.compareTo("UHF") == 0) {
                            ApplyUhfInfo();
                        }
                        else if(mstrCurDataLink.compareTo("CELLULAR_NET") == 0) {
                            ApplyCellularNetInfo();
                        }
                        else if(mstrCurDataLink.compareTo("WIFI") == 0) {
                            ApplyWifiInfo();
                        }


                        // Same rule as the sysmode reply, but keyed on the link alone. BLUETOOTH
                        // logs the correction client in if it is not connected, and any other link
                        // closes it if it is connected.
                        if(mstrCurDataLink.compareTo("BLUETOOTH") == 0) {
                            if(!CorsClientManage.GetInstance().IsConnected()) {
                                CorsClientManage.GetInstance().onCorsLogin();
                            }
                        }
                        else {
                            if(CorsClientManage.GetInstance().IsConnected()) {
                                CorsClientManage.GetInstance().Close();
                            }
                        }
                    }
                    // Sent whether or not the set succeeded. On failure it carries the old cached
                    // link.
                    RtkManagerNotify.eventDataLinkChangedResult(bSucc, mstrCurDataLink);
                }
                else if(strCmdArray[3].compareTo("GNSS.BASE.DIFFTYPE") == 0) {
                    if(bSucc) {
                        // On failure the notify reports the format cached before this reply.
                        mstrBaseDiffFormat = strCmdArray[4];
                    }
                    BaseStationNotify.eventBasicStationDiffFormat(bSucc, mstrBaseDiffFormat);
                }
                else if(strCmdArray[3].compareTo("GNSS.ROVER.DIFFTYPE") == 0) {
                    if(bSucc) {
                        mstrRoverDiffFormat = strCmdArray[4];
                    }

                    BaseStationNotify.eventRoverStationDiffFormat(bSucc, mstrRoverDiffFormat);
                }
                else if(strCmdArray[3].compareTo("ANTENNA.MEASUREMENT.HEIGHT") == 0) {
                    if(bSucc) {
                        // The device reports height in thousandths, so "1850" becomes 1.85.
                        // Integer.valueOf throws on a decimal such as "1850.5", and the outer
                        // catch then ends the line before either notify runs. The GET branch uses
                        // Double.valueOf instead.
                        mdAntennaHeight = Integer.valueOf(strCmdArray[4]) / 1000.0;
                    }

                    BaseStationNotify.eventAntennaHeight(bSucc, mdAntennaHeight);
                    StaticCollectNotify.eventAntennaHeight(bSucc, mdAntennaHeight);
                }
                else if(strCmdArray[3].compareTo("ANTENNA.MEASUREMENT.METHOD") == 0) {
                    if(bSucc) {
                        // Device codes map back to local indexes 4→0, 2→1 and 16→2, the inverse of
                        // SetAntennaMethodAndHeight. Any other code leaves the previous index,
                        // which is then what gets notified.
                        int nAntennaMeasureMethod = Integer.valueOf(strCmdArray[4]);
                        switch(nAntennaMeasureMethod) {
                            case 2: {
                                mnAntennaMethod = 1;
                                break;
                            }
                            case 4: {
                                mnAntennaMethod = 0;
                                break;
                            }
                            case 16: {
                                mnAntennaMethod = 2;
                                break;
                            }
                        }
                    }
                    BaseStationNotify.eventAntennaMethod(bSucc, mnAntennaMethod);
                    StaticCollectNotify.eventAntennaMethod(bSucc, mnAntennaMethod);
                }
                else if(strCmdArray[3].compareTo("GNSS.BASE.START_BASE") == 0) {
                    if(bSucc) {
                        // The cached running flag changes only on OK. Both start and stop report
                        // their status either way.
                        mbBaseStationStart = true;
                    }
                    BaseStationNotify.eventBasicStationStart(bSucc);
                }
                else if(strCmdArray[3].compareTo("GNSS.BASE.STOP_BASE") == 0) {
                    if(bSucc) {
                        mbBaseStationStart = false;
                    }
                    BaseStationNotify.eventBasicStationStop(bSucc);
                }
                else if(strCmdArray[3].compareTo("GNSS.CUTANGLE") == 0) {
                    if(bSucc) {
                        // The mask angle is shared by the base-station and static-record screens,
                        // so both are notified.
                        mnMaskAngle = Integer.valueOf(strCmdArray[4]);
                    }
                    BaseStationNotify.eventMaskAngle(bSucc, mnMaskAngle);
                    StaticCollectNotify.eventMaskAngle(bSucc, mnMaskAngle);
                }
                else if(strCmdArray[3].compareTo("GNSS.BASE.PDOP") == 0) {
                    if(bSucc) {
                        // GNSS.BASE.PDOP is the base-station limit. GNSS.PDOP below is the
                        // separate static-record limit with its own field.
                        mdBaseStationPDOP = Double.valueOf(strCmdArray[4]);
                    }
                    BaseStationNotify.eventBasicStationPDOP(bSucc, mdBaseStationPDOP);
                }
                else if(strCmdArray[3].compareTo("GNSS.BASE.INTERVAL") == 0) {
                    if(bSucc) {
                        mnBaseSendInterval = Integer.valueOf(strCmdArray[4]);
                    }
                    BaseStationNotify.eventBasicStationSendInterval(bSucc, mnBaseSendInterval);
                }
                else if(strCmdArray[3].compareTo("GNSS.PDOP") == 0) {
                    if(bSucc) {
                        mdStaticCollectPDOP = Double.valueOf(strCmdArray[4]);
                    }
                    StaticCollectNotify.eventStaticCollectPDOP(bSucc, mdStaticCollectPDOP);
                }
                else if(strCmdArray[3].compareTo("DEVICE.RECORD.INTERVAL") == 0) {
                    if(bSucc) {
                        // Double.valueOf accepts the trimmed forms SetStaticCollectInterval sends,
                        // such as "0.5" or "1".
                        mdStaticCollectInterval = Double.valueOf(strCmdArray[4]);
                    }
                    StaticCollectNotify.eventStaticCollectInterval(bSucc, mdStaticCollectInterval);
                }
                else if(strCmdArray[3].compareTo("DEVICE.RECORD.AUTO_REC") == 0) {
                    if(bSucc) {
                        // Only the exact text "ON" counts as enabled, so "on" or any other value
                        // stores false.
                        if(strCmdArray[4].compareTo("ON") == 0) {
                            mbStaticCollectAutoRec = true;
                        }
                        else {
                            mbStaticCollectAutoRec = false;
                        }
                    }
                    StaticCollectNotify.eventStaticCollectAutoRec(bSucc, mbStaticCollectAutoRec);
                }
                else if(strCmdArray[3].compareTo("DEVICE.RECORD.START_RECORD") == 0) {
                    if(bSucc) {
                        mbStaticCollectStart = true;
                    }

                    StaticCollectNotify.eventStaticCollectStart(bSucc);
                }
                else if(strCmdArray[3].compareTo("DEVICE.RECORD.STOP_RECORD") == 0) {
                    if(bSucc) {
                        mbStaticCollectStart = false;
                    }
                    StaticCollectNotify.eventStaticCollectStop(bSucc);
                }
                else if(strCmdArray[3].compareTo("DEVICE.RECORD.POINT_NAME") == 0) {
                    if(bSucc) {
                        // The point name is taken as echoed, including any case.
                        mstrPointName = strCmdArray[4];
                    }
                    StaticCollectNotify.eventStaticCollectPointName(bSucc, mstrPointName);
                }
                else if(strCmdArray[3].compareTo("GNSS.BASE.START_MODE") == 0) {
                    if(bSucc) {
                        // "REPEAT" selects repeat start. Every other value, such as "MANUAL", is
                        // stored as false.
                        if(strCmdArray[4].compareTo("REPEAT") == 0) {
                            mbBaseStartInfoRepeat = true;
                        }
                        else {
                            mbBaseStartInfoRepeat = false;
                        }
                    }

                    BaseStationNotify.eventBasicStationStartMode(bSucc, mbBaseStartInfoRepeat);
                }
                else if(strCmdArray[3].compareTo("GNSS.BASE.START_POSITION") == 0) {
                    if(bSucc) {
                        // The SET echo is the decimal "lat|lon|alt" that SetBaseStartInfo sends.
                        // With fewer than three parts the old coordinates stay, but they are still
                        // notified. The degree-minute-second form is parsed only in the GET
                        // branch.
                        String[] strPositionList = strCmdArray[4].split("\\|");
                        if(strPositionList.length >= 3) {
                            mdBaseStartInfoLatitude = Double.valueOf(strPositionList[0]);
                            mdBaseStartInfoLongtitude = Double.valueOf(strPositionList[1]);
                            mdBaseStartInfoAltitude = Double.valueOf(strPositionList[2]);
                        }
                    }
                    BaseStationNotify.eventBasicStationStartPosition(bSucc, mdBaseStartInfoLatitude, mdBaseStartInfoLongtitude, mdBaseStartInfoAltitude);
                }
                else if(strCmdArray[3].compareTo("UHF.CUR_CHANNEL") == 0) {
                    if(bSucc) {
                        // UHF.CUR_CHANNEL and UHF.BAUDRATE.AIR use Integer.valueOf, so a
                        // non-numeric echo ends the line through the outer catch with no notify.
                        mnUhfCurChannel = Integer.valueOf(strCmdArray[4]);
                    }
                    NetConfigINRSNotify.eventNetConfigINRSCurChannels(bSucc, mnUhfCurChannel);
                }
                else if(strCmdArray[3].compareTo("UHF.BAUDRATE.AIR") == 0) {
                    if(bSucc) {
                        mnUhfBaudrateAir = Integer.valueOf(strCmdArray[4]);
                    }
                    NetConfigINRSNotify.eventNetConfigINRSAirBaud(bSucc, mnUhfBaudrateAir);
                }
                else if(strCmdArray[3].compareTo("UHF.POWER") == 0) {
                    if(bSucc) {
                        mstrUhfPower = strCmdArray[4];
                    }
                    NetConfigINRSNotify.eventNetConfigINRSPower(bSucc, mstrUhfPower);
                }
                else if(strCmdArray[3].compareTo("UHF.PROTOCOL") == 0) {
                    if(bSucc) {
                        mstrCurUhfProtocol = strCmdArray[4];
                    }
                    NetConfigINRSNotify.eventNetConfigINRSCurProtocol(bSucc, mstrCurUhfProtocol);
                }
                else if(strCmdArray[3].compareTo("GNSS.SATELLITE.TRACK.GPS") == 0) {
                    if(bSucc) {
                        // TRACK stores the list echoed at index 4. The matching UNTRACK reply
                        // clears it to "", the same empty value the SetSatelliteTrack* methods use
                        // to mean "untrack all". Both replies fire the same notify, so listeners
                        // tell the two apart by the string.
                        mstrSatTrackGps = strCmdArray[4];
                    }
                    SateTrackNotify.eventSatelliteTrackGps(bSucc, mstrSatTrackGps);
                }
                else if(strCmdArray[3].compareTo("GNSS.SATELLITE.UNTRACK.GPS") == 0) {
                    if(bSucc) {
                        // Cleared to empty rather than to the echoed "ALL", keeping the convention
                        // that an empty string means nothing is tracked.
                        mstrSatTrackGps = "";
                    }
                    SateTrackNotify.eventSatelliteTrackGps(bSucc, mstrSatTrackGps);
                }
                else if(strCmdArray[3].compareTo("GNSS.SATELLITE.TRACK.GLONASS") == 0) {
                    if(bSucc) {
                        mstrSatTrackGlonass = strCmdArray[4];
                    }
                    SateTrackNotify.eventSatelliteTrackGlonass(bSucc, mstrSatTrackGlonass);
                }
                else if(strCmdArray[3].compareTo("GNSS.SATELLITE.UNTRACK.GLONASS") == 0) {
                    if(bSucc) {
                        mstrSatTrackGlonass = "";
                    }
                    SateTrackNotify.eventSatelliteTrackGlonass(bSucc, mstrSatTrackGlonass);
                }
                else if(strCmdArray[3].compareTo("GNSS.SATELLITE.TRACK.GALILEO") == 0) {
                    if(bSucc) {
                        mstrSatTrackGalileo = strCmdArray[4];
                    }
                    SateTrackNotify.eventSatelliteTrackGalileo(bSucc, mstrSatTrackGalileo);
                }
                else if(strCmdArray[3].compareTo("GNSS.SATELLITE.UNTRACK.GALILEO") == 0) {
                    if(bSucc) {
                        mstrSatTrackGalileo = "";
                    }
                    SateTrackNotify.eventSatelliteTrackGalileo(bSucc, mstrSatTrackGalileo);
                }
                else if(strCmdArray[3].compareTo("GNSS.SATELLITE.TRACK.BDS") == 0) {
                    if(bSucc) {
                        mstrSatTrackBds = strCmdArray[4];
                    }
                    SateTrackNotify.eventSatelliteTrackBds(bSucc, mstrSatTrackBds);
                }
                else if(strCmdArray[3].compareTo("GNSS.SATELLITE.UNTRACK.BDS") == 0) {
                    if(bSucc) {
                        mstrSatTrackBds = "";
                    }
                    SateTrackNotify.eventSatelliteTrackBds(bSucc, mstrSatTrackBds);
                }
                else if(strCmdArray[3].compareTo("GNSS.SATELLITE.TRACK.SBAS") == 0) {
                    if(bSucc) {
                        mstrSatTrackSbas = strCmdArray[4];
                    }
                    SateTrackNotify.eventSatelliteTrackSbas(bSucc, mstrSatTrackSbas);
                }
                else if(strCmdArray[3].compareTo("GNSS.SATELLITE.UNTRACK.SBAS") == 0) {
                    if(bSucc) {
                        mstrSatTrackSbas = "";
                    }
                    SateTrackNotify.eventSatelliteTrackSbas(bSucc, mstrSatTrackSbas);
                }
                else if(strCmdArray[3].compareTo("GNSS.SATELLITE.TRACK.QZSS") == 0) {
                    if(bSucc) {
                        mstrSatTrackQzss = strCmdArray[4];
                    }
                    SateTrackNotify.eventSatelliteTrackQzss(bSucc, mstrSatTrackQzss);
                }
                else if(strCmdArray[3].compareTo("GNSS.SATELLITE.UNTRACK.QZSS") == 0) {
                    if(bSucc) {
                        mstrSatTrackQzss = "";
                    }
                    SateTrackNotify.eventSatelliteTrackQzss(bSucc, mstrSatTrackQzss);
                }

                else if(strCmdArray[3].compareTo("GNSS.SATELLITE.ENABLE.GPS") == 0) {
                    if(bSucc) {
                        // ENABLE and DISABLE follow the same pattern as TRACK and UNTRACK: DISABLE
                        // stores "" and both report through the enable notify for that
                        // constellation.
                        mstrSatEnableGps = strCmdArray[4];
                    }
                    SateEnableNotify.eventSatelliteEnableGps(bSucc, mstrSatEnableGps);
                }
                else if(strCmdArray[3].compareTo("GNSS.SATELLITE.DISABLE.GPS") == 0) {
                    if(bSucc) {
                        mstrSatEnableGps = "";
                    }
                    SateEnableNotify.eventSatelliteEnableGps(bSucc, mstrSatEnableGps);
                }
                else if(strCmdArray[3].compareTo("GNSS.SATELLITE.ENABLE.GLONASS") == 0) {
                    if(bSucc) {
                        mstrSatEnableGlonass = strCmdArray[4];
                    }
                    SateEnableNotify.eventSatelliteEnableGlonass(bSucc, mstrSatEnableGlonass);
                }
                else if(strCmdArray[3].compareTo("GNSS.SATELLITE.DISABLE.GLONASS") == 0) {
                    if(bSucc) {
                        mstrSatEnableGlonass = "";
                    }
                    SateEnableNotify.eventSatelliteEnableGlonass(bSucc, mstrSatEnableGlonass);
                }
                else if(strCmdArray[3].compareTo("GNSS.SATELLITE.ENABLE.GALILEO") == 0) {
                    if(bSucc) {
                        mstrSatEnableGalileo = strCmdArray[4];
                    }
                    SateEnableNotify.eventSatelliteEnableGalileo(bSucc, mstrSatEnableGalileo);
                }
                else if(strCmdArray[3].compareTo("GNSS.SATELLITE.DISABLE.GALILEO") == 0) {
                    if(bSucc) {
                        mstrSatEnableGalileo = "";
                    }
                    SateEnableNotify.eventSatelliteEnableGalileo(bSucc, mstrSatEnableGalileo);
                }
                else if(strCmdArray[3].compareTo("GNSS.SATELLITE.ENABLE.BDS") == 0) {
                    if(bSucc) {
                        mstrSatEnableBds = strCmdArray[4];
                    }
                    SateEnableNotify.eventSatelliteEnableBds(bSucc, mstrSatEnableBds);
                }
                else if(strCmdArray[3].compareTo("GNSS.SATELLITE.DISABLE.BDS") == 0) {
                    if(bSucc) {
                        mstrSatEnableBds = "";
                    }
                    SateEnableNotify.eventSatelliteEnableBds(bSucc, mstrSatEnableBds);
                }
                else if(strCmdArray[3].compareTo("GNSS.SATELLITE.ENABLE.SBAS") == 0) {
                    if(bSucc) {
                        mstrSatEnableSbas = strCmdArray[4];
                    }
                    SateEnableNotify.eventSatelliteEnableSbas(bSucc, mstrSatEnableSbas);
                }
                else if(strCmdArray[3].compareTo("GNSS.SATELLITE.DISABLE.SBAS") == 0) {
                    if(bSucc) {
                        mstrSatEnableSbas = "";
                    }
                    SateEnableNotify.eventSatelliteEnableSbas(bSucc, mstrSatEnableSbas);
                }
                else if(strCmdArray[3].compareTo("GNSS.SATELLITE.ENABLE.QZSS") == 0) {
                    if(bSucc) {
                        mstrSatEnableQzss = strCmdArray[4];
                    }
                    SateEnableNotify.eventSatelliteEnableQzss(bSucc, mstrSatEnableQzss);
                }
                else if(strCmdArray[3].compareTo("GNSS.SATELLITE.DISABLE.QZSS") == 0) {
                    if(bSucc) {
                        mstrSatEnableQzss = "";
                    }
                    SateEnableNotify.eventSatelliteEnableQzss(bSucc, mstrSatEnableQzss);
                }

                else if(strCmdArray[3].compareTo("DEVICE.VOICE_ENABLE") == 0) {
                    if(bSucc) {
                        // Voice uses the same exact "ON" test as auto-record.
                        if(strCmdArray[4].compareTo("ON") == 0) {
                            mbVoiceEnable = true;
                        }
                        else {
                            mbVoiceEnable = false;
                        }
                    }
                    AboutMachineNotify.eventVoiceEnable(bSucc, mbVoiceEnable);
                }
                else if(strCmdArray[3].compareTo("DEVICE.CUR_LANGUAGE") == 0) {
                    if(bSucc) {
                        // No validation against the available-language list. Whatever the device
                        // echoes is cached.
                        mstrCurLanguage = strCmdArray[4];
                    }
                    AboutMachineNotify.eventCurLanguage(bSucc, mstrCurLanguage);
                }
                else if(strCmdArray[3].compareTo("SELF_CHECK.OEM.START") == 0) {
                    // Self-check results keep no state. Each item reports only its status and its
                    // fixed item name. SelfCheck can send other item names, but their replies
                    // match no branch here.
                    AboutMachineNotify.eventStartSelfCheck(bSucc, "OEM");
                }
                else if(strCmdArray[3].compareTo("SELF_CHECK.UHF.START") == 0) {
                    AboutMachineNotify.eventStartSelfCheck(bSucc, "UHF");
                }
                else if(strCmdArray[3].compareTo("SELF_CHECK.CELLULAR_NET.START") == 0) {
                    AboutMachineNotify.eventStartSelfCheck(bSucc, "CELLULAR_NET");
                }
                else if(strCmdArray[3].compareTo("SELF_CHECK.WIFI.START") == 0) {
                    AboutMachineNotify.eventStartSelfCheck(bSucc, "WIFI");
                }
                else if(strCmdArray[3].compareTo("SELF_CHECK.BLUETOOTH.START") == 0) {
                    AboutMachineNotify.eventStartSelfCheck(bSucc, "BLUETOOTH");
                }
                else if(strCmdArray[3].compareTo("DEVICE.REGI") == 0) {
                    // Registration succeeds in two steps. An OK here asks for DEVICE.EXPIRE_DATE,
                    // and that GET reply sends the success event. A failure is reported at once,
                    // with index 5 as the message when present, for example
                    // "@SIC,,SET,DEVICE.REGI,code,ERR" reports "ERR".
                    if(bSucc) {
                        String strToatlCmdInfo = "#SIC,,GET,DEVICE.EXPIRE_DATE\r\n";
                        mpTopDevice.SendCommand(strToatlCmdInfo);
                    }
                    else {
                        AboutMachineNotify.eventRegister(bSucc, strCmdArray.length > 5 ? strCmdArray[5] : "");
                    }
                }
                else if(strCmdArray[3].compareTo("DISK.FORMAT") == 0) {
                    // Disk format and recovery only forward the status. Nothing cached is touched.
                    AboutMachineNotify.eventStartDiskFormat(bSucc);
                }
                else if(strCmdArray[3].compareTo("DEVICE.RECOVER") == 0) {
                    AboutMachineNotify.eventStartRTKRecover(bSucc);
                }
                else if(strCmdArray[3].compareTo("TRANSPORTATION.NTRIP.WORKPARA") == 0) {
                    if(bSucc) {
                        // The value is "mode|ip|port|user|password[|mountpoint]". Five parts are
                        // padded with an empty mount point, and fewer than five return before the
                        // notify, so no event fires at all. User and password change only when
                        // they differ ignoring case. If SetWorkPara cached "Abc", an echo of "ABC"
                        // keeps "Abc".
                        String[] strValueList = strCmdArray[4].split("\\|");
                        if(strValueList.length < 5) {
                            return;
                        }
                        if(strValueList.length == 5) {
                            String[] strPaddedValueList = new String[6];
                            for(int i = 0; i < strValueList.length; i++) {
                                strPaddedValueList[i] = strValueList[i];
                            }

                            strPaddedValueList[5] = "";
                            strValueList = strPaddedValueList;
                        }
                        mstrWorkParaMode = strValueList[0];
                        mstrWorkParaIP = strValueList[1];
                        // Integer.valueOf on the port throws for a non-numeric port. The outer
                        // catch then drops the reply after mode and IP are already updated.
                        mnWorkParaPort = Integer.valueOf(strValueList[2]);
                        if (!mstrWorkParaUserName.equalsIgnoreCase(strValueList[3])){
                            mstrWorkParaUserName = strValueList[3];
                        }
                        if (!mstrWorkParaPassword.equalsIgnoreCase(strValueList[4])){
                            mstrWorkParaPassword = strValueList[4];
                        }
                        mstrWorkParaMountPoint = strValueList[5];
                    }

                        // Runs for both outcomes when the value has enough parts. On failure it
                        // reports the previously cached parameters.
                        NetConfigNtripNotify.eventNTRIPWorkPara(bSucc, mstrWorkParaMode, mstrWorkParaIP, mnWorkParaPort, mstrWorkParaUserName, mstrWorkParaPassword, mstrWorkParaMountPoint);
                }
                else if(strCmdArray[3].compareTo("TRANSPORTATION.NTRIP.START_CONNECT") == 0) {
                    // Connect and disconnect replies report only whether the device accepted the
                    // command. The live link state arrives later through $PSIC,DAL.
                    NetConfigNtripNotify.eventNTRIPNetConnectResult(bSucc);
                }
                else if(strCmdArray[3].compareTo("TRANSPORTATION.NTRIP.STOP_CONNECT") == 0) {
                    NetConfigNtripNotify.eventNTRIPNetDisConnectResult(bSucc);
                }
                else if(strCmdArray[3].compareTo("NETWORK.CELLULAR_NET.APN") == 0) {
                    if(bSucc) {
                        // The APN and its credentials are cached as echoed, one reply per field.
                        mstrAPN = strCmdArray[4];
                    }
                    NetConfigApnNotify.eventNetAPN(bSucc, mstrAPN);
                }
                else if(strCmdArray[3].compareTo("NETWORK.CELLULAR_NET.APN_USER") == 0) {
                    if(bSucc) {
                        mstrAPNUserName = strCmdArray[4];
                    }
                    NetConfigApnNotify.eventNetAPNUserName(bSucc, mstrAPNUserName);
                }
                else if(strCmdArray[3].compareTo("NETWORK.CELLULAR_NET.APN_PASSWORD") == 0) {
                    if(bSucc) {
                        mstrAPNPassword = strCmdArray[4];
                    }
                    NetConfigApnNotify.eventNetAPNPassword(bSucc, mstrAPNPassword);
                }
                else if(strCmdArray[3].compareTo("NETWORK.WIFI.CLIENT.SCAN") == 0) {
                    String strTotalCmdInfo;
                    // A successful scan immediately asks for the access-point list, which is
                    // delivered through the APLIST GET reply. A failed scan produces no event.
                    if(bSucc) {
                        strTotalCmdInfo = String.format("#SIC,,GET,NETWORK.WIFI.CLIENT.APLIST\r\n");
                        mpTopDevice.SendCommand(strTotalCmdInfo);
                    }
                }
                else if(strCmdArray[3].compareTo("NETWORK.WIFI.CLIENT.WORKPARA") == 0){
                    if(bSucc) {
                        // The SSID is the fifth '|' field (index 4), matching the layout
                        // ConnectWifi sends. It is replaced only when it differs ignoring case.
                        // The notify runs even on failure, with the cached name.
                        String[] strValueList = strCmdArray[4].split("\\|");
                        if(strValueList.length > 4 && !mStrWifiName.equalsIgnoreCase(strValueList[4])){
                            mStrWifiName = strValueList[4];
                        }
                    }
                    NetConfigWifiNotify.eventNetConnectWIFI(bSucc, mStrWifiName);
                }
               else if(strCmdArray[3].compareTo("CLOUD.WORKPARA") == 0){
                    if(bSucc) {
                        // The reply must split into exactly nine '|' fields, otherwise it returns
                        // with no event. Index 0 is the open flag, 1 a flag passed three times to
                        // the notify, 2 the IP, 3 the port, 4 and 5 the credentials, 6 the upload
                        // type. Fields 7 and 8 are not read. A failed reply is not reported.
                        String[] strValueList = strCmdArray[4].split("\\|");
                        if(strValueList.length != 9) {
                            return;
                        }
                        String[] strValueCopy = new String[9];
                        for(int i = 0; i < strValueList.length; i++) {
                            strValueCopy[i] = strValueList[i];
                        }
                        strValueList = strValueCopy;
                        mbIsCloudServiceOpen = strValueList[0].equalsIgnoreCase("on");
                        mstrCloudServiceIP = strValueList[2];
                        mnCloudServicePort = Integer.valueOf(strValueList[3]);
                        if (!mstrCloudServiceUserName.equalsIgnoreCase(strValueList[4])){
                            mstrCloudServiceUserName = strValueList[4];
                        }
                        if (!mstrCloudServicePassword.equalsIgnoreCase(strValueList[5])){
                            mstrCloudServicePassword = strValueList[5];
                        }
                        mnCloudServiceUploadType = Integer.valueOf(strValueList[6]);
                        CloudServiceNotify.eventCloudServicePara(mbIsCloudServiceOpen, strValueList[1].equalsIgnoreCase("on"), mstrCloudServiceIP, mnCloudServicePort
                                , mstrCloudServiceUserName, mstrCloudServicePassword, mnCloudServiceUploadType, strValueList[1].equalsIgnoreCase("on"), strValueList[1].equalsIgnoreCase("on"));
                    }
                }
               else if(strCmdArray[3].compareTo("SENSOR.ACC") == 0) {
                   // Calibration start replies reach the UI only through the listener: type 0 for
                   // OK and 1 for anything else, with an empty value.
                   if(statueListener != null) {
                       statueListener.onStatueCallback("SENSOR.ACC", bSucc ? 0 : 1, "");
                   }
                }
                else if(strCmdArray[3].compareTo("SENSOR.MAG") == 0){
                   if(statueListener != null) {
                       statueListener.onStatueCallback("SENSOR.MAG", bSucc ? 0 : 1, "");
                   }
                }
            }
            else if(strCmdArray[2].equalsIgnoreCase("GET")) {
                // GET replies carry the status at index 4 and the value at index 5. Fewer than
                // five fields are dropped.
                if(strCmdArray.length < 5) {
                    return;
                }
                // Exactly five fields means Java split removed an empty trailing value. Padding
                // index 5 with "" lets every branch read index 5 without a bounds check.
                if(strCmdArray.length == 5){
                    String[] strPaddedCmdArray = new String[6];
                    for(int i = 0; i < strCmdArray.length; i++) {
                        strPaddedCmdArray[i] = strCmdArray[i];
                    }
                    strPaddedCmdArray[5] = "";
                    strCmdArray = strPaddedCmdArray;
                }
                // Only "OK", ignoring case, counts as success. "PENDING" and error texts are all
                // false here, and the source-table and AP-list branches test for "PENDING" on
                // their own.
                boolean bSucc = strCmdArray[4].equalsIgnoreCase("OK");
                // Matched ignoring case before the key is upper-cased. This is a separate if, so
                // after it the chain below still runs but matches nothing. The serial is notified
                // even on failure, carrying the cached value.
                if(strCmdArray[3].equalsIgnoreCase("DEVICE.INFO.SN")) {
                    if(bSucc) {
                        mstrCurrentEquipment = strCmdArray[5];
                    }

                    MainUINotify.eventDeviceCurEquipment(bSucc, mstrCurrentEquipment);
                }

                // Upper-casing the key makes every compareTo below effectively case-insensitive on
                // the key only.
                strCmdArray[3] = strCmdArray[3].toUpperCase();
                if(strCmdArray[3].compareTo("DEVICE.INFO.PID") == 0) {
                    // PID, boot version and app version are cached silently. Callers read them
                    // through the getters.
                    if(bSucc) {
                        mstrCurrentProductID =  strCmdArray[5];
                    }

                }
                else if(strCmdArray[3].compareTo("DEVICE.INFO.BOOT_VER") == 0) {
                    if(bSucc) {
                        mStrBootVer =  strCmdArray[5];
                    }

                }
                else if(strCmdArray[3].compareTo("DEVICE.INFO.APP_VER") == 0) {
                    if(bSucc) {
                        mStrRTKAppVer =  strCmdArray[5];
                    }

                }
                else if(strCmdArray[3].compareTo("DEVICE.EXPIRE_DATE") == 0) {
                    // Only a successful reply notifies, and it sends both the expiry date and a
                    // register-success event. So the startup query from ApplyDeviceInfo also emits
                    // a register event, not only the DEVICE.REGI flow.
                    if(bSucc) {
                        mStrRTKExpireDate =  strCmdArray[5];
                        MainUINotify.eventRTKExpireDate(mStrRTKExpireDate);
                        AboutMachineNotify.eventRegister(bSucc, "");
                    }

                }
                else if(strCmdArray[3].compareTo("DEVICE.EXPIRE_STATUS") == 0) {
                    //过期状态不做处理
                }
                else if(strCmdArray[3].compareTo("DEVICE.CUR_SYSMODE") == 0) {
                    // Unlike the SET reply, this does not sleep, re-query the data link or touch
                    // the correction client. It also marks the work-mode feature as available.
                    // BASE or ROVER still chain their station queries.
                    if(bSucc) {
                        mstrCurSysMode = strCmdArray[5];
                        if(mstrCurSysMode.compareTo("BASE") == 0) {
                            FunctionEnablePar.bDatalinkEnable = true;
                            ApplyBaseStationInfo();
                        }
                        else if(mstrCurSysMode.compareTo("ROVER") == 0) {
                            FunctionEnablePar.bDatalinkEnable = true;
                            ApplyRoverStationInfo();
                        }
                        else {
                            FunctionEnablePar.bDatalinkEnable = false;
                        }
                        FunctionEnablePar.bWorkModeEnable = true;
                    }

                    MainUINotify.eventDeviceCurSysMode(bSucc, mstrCurSysMode);
                }
                else if(strCmdArray[3].compareTo("DEVICE.CUR_DATALINK") == 0) {
                    if(bSucc) {
                        // Same link-specific queries and correction-client rule as the SET reply.
                        // The difference is that any successful reply, even NO_DATALINK, sets
                        // bDatalinkEnable to true.
                        mstrCurDataLink = strCmdArray[5];
                        if(mstrCurDataLink.compareTo("UHF") == 0) {
                            ApplyUhfInfo();
                        }
                        else if(mstrCurDataLink.compareTo("CELLULAR_NET") == 0) {
                            ApplyCellularNetInfo();
                        }
                        else if(mstrCurDataLink.compareTo("WIFI") == 0) {
                            ApplyWifiInfo();
                        }
                        if(mstrCurDataLink.compareTo("BLUETOOTH") == 0) {
                            if(!CorsClientManage.GetInstance().IsConnected()) {
                                CorsClientManage.GetInstance().onCorsLogin();
                            }
                        }
                        else {
                            if(CorsClientManage.GetInstance().IsConnected()) {
                                CorsClientManage.GetInstance().Close();
                            }
                        }

                        FunctionEnablePar.bDatalinkEnable = true;
                    }

                    MainUINotify.eventDeviceCurDataLink(bSucc, mstrCurDataLink);
                }
                else if(strCmdArray[3].compareTo("DEVICE.CUR_LANGUAGE") == 0) {
                    if(bSucc) {
                        // The language is cached without a notify.
                        mstrCurLanguage	= strCmdArray[5];
                    }
                }
                else if(strCmdArray[3].compareTo("DEVICE.AVAILABLE_SYSMODE") == 0) {
                    if(bSucc) {
                        // Replaced in full. An empty value splits to one "" entry, leaving a list
                        // that holds a single empty string.
                        mAvailableSysMode.clear();
                        String[] strValueList = strCmdArray[5].split("\\|");
                        for(int i = 0; i < strValueList.length; i++) {
                            mAvailableSysMode.add(strValueList[i]);
                        }
                    }
                }
                else if(strCmdArray[3].compareTo("DEVICE.AVAILABLE_DATALINK") == 0) {
                    if(bSucc) {
                        // The list is cleared only when the reply has two or more entries. A
                        // single entry is appended to what is already there, so "UHF" alone yields
                        // NO_DATALINK, BLUETOOTH, UHF after a reset. Empty entries are skipped in
                        // both cases.
                        String[] strValueList = strCmdArray[5].split("\\|");
                        if(strValueList.length > 1) {
                            mAvailableDataLink.clear();

                        }
                        for(int i = 0; i < strValueList.length; i++) {
                            String strValue = strValueList[i];
                            if(!strValue.isEmpty()) {
                                mAvailableDataLink.add(strValue);
                            }
                        }
                    }
                }
                else if(strCmdArray[3].compareTo("DEVICE.AVAILABLE_LANGUAGE") == 0) {
                    if(bSucc) {
                        // Replaced in full, like the sysmode list. No empty-entry filter is
                        // applied here.
                        mAvailableLanguage.clear();
                        String[] strValueList = strCmdArray[5].split("\\|");
                        for(int i = 0; i < strValueList.length; i++) {
                            mAvailableLanguage.add(strValueList[i]);
                        }
                    }
                }

                else if(strCmdArray[3].compareTo("GNSS.AVAILABLE_DIFFTYPE") == 0) {
                    if(bSucc) {
                        // Replaces the fallback list that ResetDevicePar installed.
                        mAvailableDiffType.clear();
                        String[] strValueList = strCmdArray[5].split("\\|");
                        for(int i = 0; i < strValueList.length; i++) {
                            mAvailableDiffType.add(strValueList[i]);
                        }
                    }
                }
                else if(strCmdArray[3].compareTo("GNSS.BASE.DIFFTYPE") == 0) {
                    if(bSucc) {
                        // Base and rover formats are cached silently. Their SET replies are the
                        // ones that notify.
                        mstrBaseDiffFormat = strCmdArray[5];
                    }
                }
                else if(strCmdArray[3].compareTo("GNSS.ROVER.DIFFTYPE") == 0) {
                    if(bSucc) {
                        mstrRoverDiffFormat = strCmdArray[5];
                    }
                }
                else if(strCmdArray[3].compareTo("ANTENNA.MEASUREMENT.HEIGHT") == 0) {
                    if(bSucc) {
                        // Double.valueOf accepts a decimal reading, unlike the SET branch. "1850"
                        // still becomes 1.85.
                        mdAntennaHeight = Double.valueOf(strCmdArray[5]) / 1000.0;
                    }
                }
                else if(strCmdArray[3].compareTo("ANTENNA.MEASUREMENT.METHOD") == 0) {
                    if(bSucc) {
                        // Same code-to-index mapping as the SET reply. Unknown codes keep the old
                        // index.
                        int nAntennaMeasureMethod = Integer.valueOf(strCmdArray[5]);
                        switch(nAntennaMeasureMethod) {
                            case 2: {
                                mnAntennaMethod = 1;
                                break;
                            }
                            case 4: {
                                mnAntennaMethod = 0;
                                break;
                            }
                            case 16: {
                                mnAntennaMethod = 2;
                                break;
                            }
                        }
                    }
                }
                else if(strCmdArray[3].compareTo("GNSS.CUTANGLE") == 0) {
                    if(bSucc) {
                        // Mask angle, base PDOP and base interval come from the static-collect and
                        // base queries and are cached without notify.
                        mnMaskAngle = Integer.valueOf(strCmdArray[5]);
                    }
                }
                else if(strCmdArray[3].compareTo("GNSS.BASE.PDOP") == 0) {
                    if(bSucc) {
                        mdBaseStationPDOP = Double.valueOf(strCmdArray[5]);
                    }
                }
                else if(strCmdArray[3].compareTo("GNSS.BASE.INTERVAL") == 0) {
                    if(bSucc) {
                        mnBaseSendInterval = Integer.valueOf(strCmdArray[5]);
                    }
                }
                else if(strCmdArray[3].compareTo("GNSS.BASE.STATUS") == 0) {
                    if(bSucc) {
                        // Status 1 or 2 counts as running. Any other number, including 0, counts
                        // as stopped. A non-numeric status throws and ends the line through the
                        // outer catch.
                        if(Integer.valueOf(strCmdArray[5]) == 1 || Integer.valueOf(strCmdArray[5]) == 2) {
                            mbBaseStationStart = true;
                        }
                        else {
                            mbBaseStationStart = false;
                        }
                    }
                }
                else if(strCmdArray[3].compareTo("GNSS.PDOP") == 0) {
                    if(bSucc) {
                        mdStaticCollectPDOP = Double.valueOf(strCmdArray[5]);
                    }
                }
                else if(strCmdArray[3].compareTo("DEVICE.RECORD.INTERVAL") == 0) {
                    if(bSucc) {
                        mdStaticCollectInterval = Double.valueOf(strCmdArray[5]);
                    }
                }
                else if(strCmdArray[3].compareTo("DEVICE.RECORD.AUTO_REC") == 0) {
                    if(bSucc) {
                        if(strCmdArray[5].compareTo("ON") == 0) {
                            mbStaticCollectAutoRec = true;
                        }
                        else {
                            mbStaticCollectAutoRec = false;
                        }
                    }
                }
                else if(strCmdArray[3].compareTo("GNSS.BASE.START_MODE") == 0) {
                    if(bSucc) {
                        if(strCmdArray[5].compareTo("REPEAT") == 0) {
                            mbBaseStartInfoRepeat = true;
                        }
                        else {
                            mbBaseStartInfoRepeat = false;
                        }
                    }
                }
                else if(strCmdArray[3].compareTo("GNSS.BASE.START_POSITION") == 0) {
                    if(bSucc) {
                        // Two value forms are accepted. When both of the first two '|' fields
                        // split on '-' into three or more pieces, they are degree-minute-second
                        // with a leading letter. Otherwise both are plain decimals. A negative
                        // decimal such as "-22.5" splits into only two pieces, so it takes the
                        // decimal path.
                        String[] strPositionList = strCmdArray[5].split("\\|");
                        if(strPositionList.length >= 3) {
                            String[] strLatitudeList = strPositionList[0].split("-");
                            String[] strLongitudeList = strPositionList[1].split("-");
                            if(strLatitudeList.length > 2 && strLongitudeList.length > 2
                                    && !strLatitudeList[0].isEmpty() && !strLongitudeList[0].isEmpty()) {
                                // The first field has 'E' or 'W' removed, is negated for 'W', and
                                // is stored in mdBaseStartInfoLatitude. For example,
                                // "E113-20-30.0" gives 113 + 20/60 + 30/3600 = 113.341667. A field
                                // with no letter, such as "113-20-30", is taken as positive.
                                char cHemisphere = strLatitudeList[0].charAt(0);
                                strLatitudeList[0] = strLatitudeList[0].replace("E", "");
                                strLatitudeList[0] = strLatitudeList[0].replace("W", "");
                                mdBaseStartInfoLatitude = Integer.valueOf(strLatitudeList[0]) + Integer.valueOf(strLatitudeList[1]) / 60.0 + Double.valueOf(strLatitudeList[2]) / 3600.0;
                                if(cHemisphere == 'W') {
                                    mdBaseStartInfoLatitude = 0 - mdBaseStartInfoLatitude;
                                }

                                // The second field has 'S' or 'N' removed, is negated for 'S', and
                                // is stored in mdBaseStartInfoLongtitude. For example, "S22-30-0"
                                // gives -(22 + 30/60) = -22.5.
                                cHemisphere = strLongitudeList[0].charAt(0);
                                strLongitudeList[0] = strLongitudeList[0].replace("S", "");
                                strLongitudeList[0] = strLongitudeList[0].replace("N", "");
                                mdBaseStartInfoLongtitude =Integer.valueOf(strLongitudeList[0]) + Integer.valueOf(strLongitudeList[1]) / 60.0 + Double.valueOf(strLongitudeList[2]) / 3600.0;
                                if(cHemisphere == 'S') {
                                    mdBaseStartInfoLongtitude = 0 - mdBaseStartInfoLongtitude;
                                }
                            }
                            else {
                                mdBaseStartInfoLatitude = Double.valueOf(strPositionList[0]);
                                mdBaseStartInfoLongtitude = Double.valueOf(strPositionList[1]);
                            }
                            // The altitude is always a plain decimal in the third field, whichever
                            // form the first two used.
                            mdBaseStartInfoAltitude = Double.valueOf(strPositionList[2]);
                        }
                    }
                }
                else if(strCmdArray[3].compareTo("DEVICE.RECORD.POINT_NAME") == 0) {
                    if(bSucc) {
                        mstrPointName = strCmdArray[5];
                    }
                }
                else if(strCmdArray[3].compareTo("DEVICE.RECORD.BASE_RECORD") == 0) {
                    if(bSucc) {
                        // The base-record reply drives the same static-start flag that
                        // START_RECORD and STOP_RECORD set. ApplyStaticCollectInfo also asks for
                        // DEVICE.RECORD.RTK_RECORD, but no branch here matches that reply.
                        mbStaticCollectStart = strCmdArray[5].compareTo("ON") == 0 ? true : false;
                    }
                }
                else if(strCmdArray[3].compareTo("UHF.CHANNEL_NUM") == 0) {
                    if(bSucc) {
                        // The channel count is reported only by this GET. There is no setter for
                        // it in this class.
                        mnUhfChannelNum = Integer.valueOf(strCmdArray[5]);
                    }
                }
                else if(strCmdArray[3].compareTo("UHF.CUR_CHANNEL") == 0) {
                    if(bSucc) {
                        mnUhfCurChannel = Integer.valueOf(strCmdArray[5]);
                    }
                }
                else if(strCmdArray[3].compareTo("UHF.BAUDRATE.AIR") == 0) {
                    if(bSucc) {
                        mnUhfBaudrateAir = Integer.valueOf(strCmdArray[5]);
                    }
                }
                else if(strCmdArray[3].compareTo("UHF.POWER") == 0) {
                    if(bSucc) {
                        mstrUhfPower = strCmdArray[5];
                    }
                }
                else if(strCmdArray[3].compareTo("UHF.PROTOCOL") == 0) {
                    if(bSucc) {
                        mstrCurUhfProtocol = strCmdArray[5];
                    }
                }
                else if(strCmdArray[3].compareTo("UHF.AVAILABLE_PROTOCOL") == 0) {
                    if(bSucc) {
                        // Protocol names are upper-cased before splitting, so the list matches the
                        // upper-case names in the defaults.
                        mAvailableProtocol.clear();
                        String[] strValueList = strCmdArray[5].toUpperCase().split("\\|");
                        for(int i = 0; i < strValueList.length; i++) {
                            mAvailableProtocol.add(strValueList[i]);
                        }
                    }
                }
                else if(strCmdArray[3].compareTo("DEVICE.RECORD.AVAILABLE_INTERVAL") == 0) {
                    if(bSucc) {
                        // Interval strings are stored as sent. GetRecordAviailableInterval returns
                        // them for the caller to parse.
                        mAvailableInterval.clear();
                        String[] strValueList = strCmdArray[5].split("\\|");
                        for(int i = 0; i < strValueList.length; i++) {
                            mAvailableInterval.add(strValueList[i]);
                        }
                    }
                }
                else if(strCmdArray[3].compareTo("GNSS.SATELLITE.TRACK.GPS") == 0) {
                    if(bSucc) {
                        // The GET replies for the six track lists and six enable lists only
                        // refresh the cache. Notifications come only from the SET replies.
                        mstrSatTrackGps = strCmdArray[5];
                    }
                }
                else if(strCmdArray[3].compareTo("GNSS.SATELLITE.TRACK.GLONASS") == 0) {
                    if(bSucc) {
                        mstrSatTrackGlonass = strCmdArray[5];
                    }
                }
                else if(strCmdArray[3].compareTo("GNSS.SATELLITE.TRACK.GALILEO") == 0) {
                    if(bSucc) {
                        mstrSatTrackGalileo = strCmdArray[5];
                    }
                }
                else if(strCmdArray[3].compareTo("GNSS.SATELLITE.TRACK.BDS") == 0) {
                    if(bSucc) {
                        mstrSatTrackBds = strCmdArray[5];
                    }
                }
                else if(strCmdArray[3].compareTo("GNSS.SATELLITE.TRACK.SBAS") == 0) {
                    if(bSucc) {
                        mstrSatTrackSbas = strCmdArray[5];
                    }
                }
                else if(strCmdArray[3].compareTo("GNSS.SATELLITE.TRACK.QZSS") == 0) {
                    if(bSucc) {
                        mstrSatTrackQzss = strCmdArray[5];
                    }
                }
                else if(strCmdArray[3].compareTo("GNSS.SATELLITE.ENABLE.GPS") == 0) {
                    if(bSucc) {
                        mstrSatEnableGps = strCmdArray[5];
                    }
                }
                else if(strCmdArray[3].compareTo("GNSS.SATELLITE.ENABLE.GLONASS") == 0) {
                    if(bSucc) {
                        mstrSatEnableGlonass = strCmdArray[5];
                    }
                }
                else if(strCmdArray[3].compareTo("GNSS.SATELLITE.ENABLE.GALILEO") == 0) {
                    if(bSucc) {
                        mstrSatEnableGalileo = strCmdArray[5];
                    }
                }
                else if(strCmdArray[3].compareTo("GNSS.SATELLITE.ENABLE.BDS") == 0) {
                    if(bSucc) {
                        mstrSatEnableBds = strCmdArray[5];
                    }
                }
                else if(strCmdArray[3].compareTo("GNSS.SATELLITE.ENABLE.SBAS") == 0) {
                    if(bSucc) {
                        mstrSatEnableSbas = strCmdArray[5];
                    }
                }
                else if(strCmdArray[3].compareTo("GNSS.SATELLITE.ENABLE.QZSS") == 0) {
                    if(bSucc) {
                        mstrSatEnableQzss = strCmdArray[5];
                    }
                }
                else if(strCmdArray[3].compareTo("DEVICE.VOICE_ENABLE") == 0) {
                    if(bSucc) {
                        // Same exact "ON" test as the SET branch.
                        if(strCmdArray[5].compareTo("ON") == 0) {
                            mbVoiceEnable = true;
                        }
                        else {
                            mbVoiceEnable = false;
                        }
                    }
                }
                else if(strCmdArray[3].compareTo("TRANSPORTATION.NTRIP.WORKPARA") == 0) {
                    if(bSucc) {
                        // Same layout and padding as the SET echo. Here, though, user and password
                        // are overwritten even when they differ only in case, and nothing is
                        // notified.
                        String[] strValueList = strCmdArray[5].split("\\|");
                        if(strValueList.length < 5) {
                            return;
                        }
                        if(strValueList.length == 5) {
                            String[] strPaddedValueList = new String[6];
                            for(int i = 0; i < strValueList.length; i++) {
                                strPaddedValueList[i] = strValueList[i];
                            }

                            strPaddedValueList[5] = "";
                            strValueList = strPaddedValueList;
                        }
                        mstrWorkParaMode = strValueList[0];
                        mstrWorkParaIP = strValueList[1];
                        mnWorkParaPort = Integer.valueOf(strValueList[2]);
                        mstrWorkParaUserName = strValueList[3];
                        mstrWorkParaPassword = strValueList[4];
                        mstrWorkParaMountPoint = strValueList[5];
                    }
                }
                else if(strCmdArray[3].compareTo("NETWORK.CELLULAR_NET.APN") == 0) {
                    if(bSucc) {
                        mstrAPN =  strCmdArray[5];
                    }
                }
                else if(strCmdArray[3].compareTo("NETWORK.CELLULAR_NET.APN_USER") == 0) {
                    if(bSucc) {
                        mstrAPNUserName =  strCmdArray[5];
                    }
                }
                else if(strCmdArray[3].compareTo("NETWORK.CELLULAR_NET.APN_PASSWORD") == 0) {
                    if(bSucc) {
                        mstrAPNPassword =  strCmdArray[5];
                    }
                }
                else if(strCmdArray[3].compareTo("TRANSPORTATION.NTRIP.SOURCETABLE_ENCODE") == 0) {
                    if(bSucc) {
                        // On OK the mount point list is replaced. While the status is "PENDING",
                        // nothing is stored or notified. Any other final status, including an
                        // error, notifies with whatever list is cached.
                        mMountPointList.clear();
                        String[] strValueList = strCmdArray[5].split("\\|");
                        for(int i = 0; i < strValueList.length; i++) {
                            mMountPointList.add(strValueList[i]);
                        }
                    }
                    if(strCmdArray[4].compareTo("PENDING") != 0) {
                        NetConfigNtripNotify.eventNetAcceptPoint(bSucc, true, mMountPointList);
                    }
                }
                else if(strCmdArray[3].compareTo("NETWORK.WIFI.CLIENT.APLIST") == 0) {
                    if(bSucc) {
                        // Each access point is "ssid:signal:flag". An entry that does not split
                        // into exactly three parts is skipped, including an SSID that contains
                        // ':'. Flag 0 marks an open network and any other number an encrypted one.
                        // For example, "Lab:-60:1" becomes an encrypted entry with signal -60.
                        String[] strApList = strCmdArray[5].split("\\|");
                        String[] strApInfo;
                        mWifiApParaList.clear();
                        for(int i = 0; i < strApList.length; i++) {
                            strApInfo = strApList[i].split(":");
                            if(strApInfo.length == 3) {
                                    WifiApPara wifiApPara = new WifiApPara();
                                    wifiApPara.strSSID = strApInfo[0];
                                    wifiApPara.nSignal = Integer.valueOf(strApInfo[1]);

                                    int nPwdFlag = Integer.valueOf(strApInfo[2]);
                                    if(nPwdFlag == 0){
                                        wifiApPara.bEncryption = false;
                                    }
                                    else{
                                        wifiApPara.bEncryption = true;
                                    }

                                    mWifiApParaList.add(wifiApPara);
                            }
                        }
                    }
                    // "PENDING" suppresses the event, the same convention as the mount point
                    // source table. A failure notifies with the list left from the previous scan.
                    if(strCmdArray[4].compareTo("PENDING") != 0) {
                        NetConfigWifiNotify.eventNetScanWIFI(bSucc, mWifiApParaList);
                    }

                }
                else if(strCmdArray[3].compareTo("NETWORK.WIFI.CLIENT.WORKPARA") == 0) {
                    if(bSucc) {
                        String[] strValueList = strCmdArray[5].split("\\|");
                        // SSID at index 4, as in ConnectWifi's layout. Shorter values leave the
                        // cached name unchanged.
                        if(strValueList.length > 4) {
                            mStrWifiName = strValueList[4];
                        }
                    }
                }
                else if(strCmdArray[3].compareTo("ANTENNA.INFO.L") == 0) {
                    if(bSucc) {
                        // Antenna geometry arrives in ten-thousandths, so "1234" becomes 0.1234.
                        // The same scale is used for H, HL1 and HL2.
                        mdAntennaInfoL = Double.valueOf(strCmdArray[5]) / 10000.0;
                    }
                }
                else if(strCmdArray[3].compareTo("ANTENNA.INFO.H") == 0) {
                    if(bSucc) {
                        mdAntennaInfoH = Double.valueOf(strCmdArray[5]) / 10000.0;
                    }
                }
                else if(strCmdArray[3].compareTo("ANTENNA.INFO.HL1") == 0) {
                    if(bSucc) {
                        mdAntennaInfoHL1 = Double.valueOf(strCmdArray[5]) / 10000.0;
                    }
                }
                else if(strCmdArray[3].compareTo("ANTENNA.INFO.HL2") == 0) {
                    if(bSucc) {
                        mdAntennaInfoHL2 = Double.valueOf(strCmdArray[5]) / 10000.0;
                    }
                }
                else if(strCmdArray[3].compareTo("CLOUD.WORKPARA") == 0){
                    if(bSucc) {
                        // Needs exactly nine fields like the SET echo. Here the open flag changes
                        // only on a literal "on" or "off", so any other text keeps the previous
                        // state, and credentials are overwritten unconditionally.
                        String[] strValueList = strCmdArray[5].split("\\|");
                        if(strValueList.length != 9) {
                            return;
                        }
                        String[] strValueCopy = new String[9];
                        for(int i = 0; i < strValueList.length; i++) {
                            strValueCopy[i] = strValueList[i];
                        }
                        strValueList = strValueCopy;
                        if(!strValueList[0].isEmpty() && strValueList[0].equalsIgnoreCase("on")) {
                            mbIsCloudServiceOpen = true;
                        }
                        else if(!strValueList[0].isEmpty() && strValueList[0].equalsIgnoreCase("off")){
                            mbIsCloudServiceOpen = false;
                        }
                        mstrCloudServiceIP = strValueList[2];
                        mnCloudServicePort = Integer.valueOf(strValueList[3]);
                        mstrCloudServiceUserName = strValueList[4];
                        mstrCloudServicePassword = strValueList[5];
                        mnCloudServiceUploadType = Integer.valueOf(strValueList[6]);
                        CloudServiceNotify.eventCloudServicePara(mbIsCloudServiceOpen, strValueList[1].equalsIgnoreCase("on"), mstrCloudServiceIP, mnCloudServicePort
                                , mstrCloudServiceUserName, mstrCloudServicePassword, mnCloudServiceUploadType, strValueList[1].equalsIgnoreCase("on"), strValueList[1].equalsIgnoreCase("on"));

                    }
                }
                else if(strCmdArray[3].compareTo("CLOUD.STATUS") == 0){
                    if(bSucc) {
                        // parseInt on a non-number throws NumberFormatException, which the outer
                        // catch turns into a logged warning.
                        CloudServiceNotify.eventCloudServiceStatusResult(Integer.parseInt(strCmdArray[5]));
                    }
                }
                else if(strCmdArray[3].compareTo("DEVICE.POWER_FREE") == 0) {
                    // Forwarded to the listener with type 0 only when the reply is OK and the
                    // value is non-empty.
                    if(bSucc && statueListener != null && !TextUtils.isEmpty(strCmdArray[5])) {
                        if(statueListener != null) {
                            statueListener.onStatueCallback(strCmdArray[3], 0, strCmdArray[5]);
                        }
                    }
                }
                else if(strCmdArray[3].compareTo("DEVICE.POWER_BATTERY2") == 0){
                    if(bSucc) {
                        // The value must split into exactly two '|' fields. Only the second is
                        // forwarded, with type 1, so "a|b" passes "b" and any other shape is
                        // dropped.
                        if(!TextUtils.isEmpty(strCmdArray[5])) {
                            String[] strValueList = strCmdArray[5].split("\\|");
                            if(statueListener != null && strValueList.length == 2) {

                                statueListener.onStatueCallback(strCmdArray[3], 1, strValueList[1]);
                            }
                        }

                    }
                }

            }

            // Any @SIC line ends here, including an unknown verb, so it is never tested as a $PSIC
            // sentence.
            return;
        }
        //服务端输出$PSIC类
        if(strCmdArray[0].compareTo("$PSIC") == 0) {
            // Every $PSIC sentence type is routed on index 1 and needs at least five fields. Each
            // type below then checks its own minimum.
            if(strCmdArray.length < 5) {
                return;
            }

            if(strCmdArray[1].compareTo("STA") == 0) {
                // STA needs ten fields. Empty fields 4, 5, 8 and 9 become "0" so a blank reading
                // reports zero instead of throwing. They are passed in the order 5, 4, 9, 8, with
                // field 4 parsed as an integer and the rest as doubles.
                if(strCmdArray.length < 10) {
                    return;
                }

                if(strCmdArray[5].length() == 0) {
                    strCmdArray[5] = "0";
                }

                if(strCmdArray[4].length() == 0) {
                    strCmdArray[4] = "0";
                }

                if(strCmdArray[9].length() == 0) {
                    strCmdArray[9] = "0";
                }

                if(strCmdArray[8].length() == 0) {
                    strCmdArray[8] = "0";
                }
                AboutMachineNotify.eventMachineInfo(Double.valueOf(strCmdArray[5]), Integer.valueOf(strCmdArray[4]), Double.valueOf(strCmdArray[9]), Double.valueOf(strCmdArray[8]));
            }

            else if(strCmdArray[1].compareTo("DEV") == 0) {
                // DEV needs eighteen fields. It compares the reported version (index 7), mode
                // (index 9) and link (index 11) with the cache, and re-requests any that differ,
                // so the cache follows changes made on the device itself.
                if(strCmdArray.length < 18) {
                    return;
                }


                // A version mismatch resends the SIC_2.0 request, and its reply re-runs the whole
                // startup query chain. The cached version changes only when that reply arrives, so
                // every DEV sentence seen before then sends the request again.
                if(strCmdArray[7] != null && !strCmdArray[7].isEmpty() && !mstrSicVersion.equalsIgnoreCase(strCmdArray[7])){
                    String strCmdInfo = "#SIC,,SET,DEVICE.SIC_VERSION,SIC_2.0\r\n";
                    mpTopDevice.SendCommand(strCmdInfo);

                }

                // Only STATIC, BASE or ROVER are accepted. The new mode is written to the cache
                // before the GET is sent, so later DEV sentences with the same mode do not resend
                // it. The GET reply then runs the station queries.
                if(strCmdArray[9] != null && !strCmdArray[9].isEmpty() && (strCmdArray[9].equalsIgnoreCase("STATIC") ||
                        strCmdArray[9].equalsIgnoreCase("BASE") || strCmdArray[9].equalsIgnoreCase("ROVER")) &&
                        !mstrCurSysMode.equalsIgnoreCase(strCmdArray[9])){
                    mstrCurSysMode = strCmdArray[9];
                    String strCmdInfo = "#SIC,,GET,DEVICE.CUR_SYSMODE\r\n";
                    mpTopDevice.SendCommand(strCmdInfo);

                }

                // The link is cached before its GET for the same reason. Any non-empty link name
                // is accepted.
                if(strCmdArray[11] != null && !strCmdArray[11].isEmpty() && !mstrCurDataLink.equalsIgnoreCase(strCmdArray[11])){
                    mstrCurDataLink = strCmdArray[11];
                    String strCmdInfo = "#SIC,,GET,DEVICE.CUR_DATALINK\r\n";
                    mpTopDevice.SendCommand(strCmdInfo);

                }

                // The serial at index 2 is taken on every DEV sentence and reported as success,
                // whatever was cached.
                mstrCurrentEquipment = strCmdArray[2];
                MainUINotify.eventDeviceCurEquipment(true, mstrCurrentEquipment);

                // The mode list (index 10) and link list (index 12) are replaced in full on every
                // DEV sentence. Empty entries are skipped only for links.
                mAvailableSysMode.clear();
                String[] strValueList = strCmdArray[10].split("\\|");
                for(int i = 0; i < strValueList.length; i++) {
                    mAvailableSysMode.add(strValueList[i]);
                }

                mAvailableDataLink.clear();
                strValueList = strCmdArray[12].split("\\|");
                for(String strValue:strValueList) {
                    if(!strValue.isEmpty()) {
                        mAvailableDataLink.add(strValue);
                    }
                }
            }

            else if(strCmdArray[1].compareTo("DAL") == 0) {
                // Stays -1 unless one of the two link types below supplies a status. With -1,
                // nothing is reported to the main screen.
                int nConnectStatus = -1;
                // Cellular needs more than nine fields. Status is at index 9 and the APN array is
                // filled from fields 6, 7, 9, 8 in that order. A non-numeric status throws before
                // the notify.
                if(strCmdArray[2].compareToIgnoreCase("CELLULAR_NET") == 0 && strCmdArray.length > 9) {
                    nConnectStatus = Integer.valueOf(strCmdArray[9]);
                    String[] strApnPar = new String[4];
                    strApnPar[0] = strCmdArray[6];
                    strApnPar[1] = strCmdArray[7];
                    strApnPar[2] = strCmdArray[9];
                    strApnPar[3] = strCmdArray[8];
                    NetConfigApnNotify.eventNetAPNConnectStatus(strApnPar);
                }

                else if(strCmdArray[2].compareToIgnoreCase("WIFI") == 0 && strCmdArray[3].compareToIgnoreCase("CLIENT") == 0 && strCmdArray.length > 8) {
                    // A Wi-Fi client needs more than eight fields. It notifies with fields 7 and 8
                    // first, then parses field 8 as the status. A non-numeric field 8 has
                    // therefore already been reported before the parse throws.
                    String[] strApnPar = new String[2];
                    strApnPar[0] = strCmdArray[7];
                    strApnPar[1] = strCmdArray[8];
                    NetConfigApnNotify.eventNetAPNConnectStatus(strApnPar);
                    nConnectStatus = Integer.valueOf(strCmdArray[8]);
                }

                //通过网络接收数据的连接状态上报到主界面
                if(nConnectStatus >= 0) {
                    // Statuses 1 and 2 leave mbIsNtripConnect as it was, 4 sets it true, and 0, 3,
                    // 5, 6, 7 and 8 set it false. A status above 8 sends an empty name but still
                    // reports the number.
                    String strConnectStatus = "";
                    switch(nConnectStatus) {
                        case 0: { //DISCONNECTION
                            strConnectStatus = "DISCONNECTION";
                            mbIsNtripConnect = false;
                            break;
                        }
                        case 1: { //CONNECTING
                            strConnectStatus = "CONNECTING";
                            break;
                        }
                        case 2: {//CONNECT_SUCCED
                            strConnectStatus = "CONNECT_SUCCED";
                            break;
                        }
                        case 3: {//CONNECT_FAILD
                            strConnectStatus = "CONNECT_FAILD";
                            mbIsNtripConnect = false;

                            break;
                        }
                        case 4: {//LOGIN_SUCCED
                            strConnectStatus = "LOGIN_SUCCED";
                            mbIsNtripConnect = true;

                            break;
                        }
                        case 5: {//LOGIN_FAILD
                            strConnectStatus = "LOGIN_FAILD";
                            mbIsNtripConnect = false;

                            break;
                        }
                        case 6: {//VALIDATE_FAILD
                            strConnectStatus = "VALIDATE_FAILD";
                            mbIsNtripConnect = false;

                            break;
                        }
                        case 7: {//MOUNTPOINT_INEXISTENT
                            strConnectStatus = "MOUNTPOINT_INEXISTENT";
                            mbIsNtripConnect = false;

                            break;
                        }
                        case 8: {//MOUNTPOINT_EXIST
                            strConnectStatus = "MOUNTPOINT_EXIST";
                            mbIsNtripConnect = false;

                            break;
                        }
                    }

                    MainUINotify.eventNetWorkState( strConnectStatus );
                    MainUINotify.eventNetWorkConnectState(nConnectStatus);
                }
            }
            else if(strCmdArray[1].compareTo("AAT") == 0) {
                // AAT needs eight fields. Roll, pitch and heading come from fields 3, 4 and 5
                // through StringToDouble, so a blank field gives 0.0.
                if(strCmdArray.length < 8) {
                    return;
                }
                mdRollAngle = StringToDouble(strCmdArray[3]);
                mdPitchAngle = StringToDouble(strCmdArray[4]);
                mdHeadingAngle = StringToDouble(strCmdArray[5]);

                // Calibration progress in fields 13, 14 and 15 is optional. Each stays -1 when the
                // field is missing or empty.
                int accAdjustProgress = -1;
                int magAdjustProgress = -1;
                int imuAdjustProgress = -1;
                if(strCmdArray.length > 13 && (strCmdArray[13] != null && !strCmdArray[13].isEmpty())){
                    accAdjustProgress = Integer.valueOf(strCmdArray[13]);
                }
                if(strCmdArray.length > 14 && (strCmdArray[14] != null && !strCmdArray[14].isEmpty())){
                    magAdjustProgress = Integer.valueOf(strCmdArray[14]);
                }
                if(strCmdArray.length > 15 && (strCmdArray[15] != null && !strCmdArray[15].isEmpty())){
                    imuAdjustProgress = Integer.valueOf(strCmdArray[15]);
                }
                // Debug log of the whole line plus the three progress values under the "Buble"
                // tag.
                Log.d("Buble", String.format("%s,\nlevel,%s,%s,%s", strCommand, String.valueOf(accAdjustProgress), String.valueOf(magAdjustProgress), String.valueOf(imuAdjustProgress)));
                // Progress is published only when the accelerometer value is present. For example,
                // 50 with the other two absent pushes "level,50,-1,-1" to TopDeviceManage and then
                // fires the adjust-progress event.
                if(accAdjustProgress >= 0){
                    TopDeviceManage.GetInstance(null, null).setGarnoVexServerDataString(String.format("level,%s,%s,%s", String.valueOf(accAdjustProgress), String.valueOf(magAdjustProgress), String.valueOf(imuAdjustProgress)));
                    ReceiveGnssNotify.eventReceiveATTSensorAdjustProgressData(accAdjustProgress, magAdjustProgress, imuAdjustProgress);
                }
            }

            return;
        }
        } catch (NumberFormatException ex) {
            // Only NumberFormatException is caught. Fields already assigned before the failing
            // parse keep their new values, and any other exception propagates to the caller.
            Log.w("sic_cmd", "unparsable value: " + strCommand);
        }
    }

    /**
     * Returns 0.0 for any failure, including blank text, non-numeric text or null, so attitude
     * parsing never aborts the line.
     */
    protected double StringToDouble(String strDouble) {
        Double dValue = 0.0;

        try {
            dValue = Double.valueOf(strDouble);
        }
        catch(Exception ex) {
            dValue = 0.0;
        }

        return dValue;
    }

    /**
     * The cloud settings are filled from CLOUD.WORKPARA replies. The username and password are
     * also written at once by SetCloudService.
     */
    private boolean mbIsCloudServiceOpen = false;
    private String	mstrCloudServiceIP = "";
    private int		mnCloudServicePort = 0;
    private String	mstrCloudServiceUserName = "";
    private String	mstrCloudServicePassword = "";
    private int		mnCloudServiceUploadType = 0;
    /**
     * Joins nine fields with '|' in the order the CLOUD.WORKPARA reply is parsed. Locale.ENGLISH
     * keeps %d in plain ASCII digits. Values must not contain ',' or '|', since the reply is split
     * on both. The credentials are cached before sending, so an echo that differs only in case
     * does not replace them.
     */
    public void SetCloudService(String strOpen, String strEnable, String strIP, int nPort, String strUserName, String strPassword, int type, String nRec_interval, String nUp_interval) {
        String strTotalCmdInfo = String.format(Locale.ENGLISH,"#SIC,,SET,CLOUD.WORKPARA,%s|%s|%s|%d|%s|%s|%d|%s|%s\r\n", strOpen, strEnable, strIP, nPort, strUserName, strPassword, type, nRec_interval, nUp_interval);
        mstrCloudServiceUserName = strUserName;
        mstrCloudServicePassword = strPassword;
        mpTopDevice.SendCommand(strTotalCmdInfo);
    }

    public void GetCloudService() {
        // The reply notifies only when it is OK with exactly nine fields.
        String strTotalCmdInfo = String.format("#SIC,,GET,CLOUD.WORKPARA\r\n");
        mpTopDevice.SendCommand(strTotalCmdInfo);
    }

    public void GetCloudServiceStatue() {
        // The reply's integer status goes to eventCloudServiceStatusResult.
        String strTotalCmdInfo = String.format("#SIC,,GET,CLOUD.STATUS\r\n");
        mpTopDevice.SendCommand(strTotalCmdInfo);
    }

    public boolean GetCloudServiceOpen() {
        return mbIsCloudServiceOpen;
    }

    public String GetCloudServiceIP() {
        return mstrCloudServiceIP;
    }

    public int GetCloudServicePort() {
        return mnCloudServicePort;
    }

    public String GetCloudServiceUserName() {
        return mstrCloudServiceUserName;
    }

    public String GetCloudServicePassword() {
        return mstrCloudServicePassword;
    }


    public boolean IsConnectionRTK() {
        return mbIsConnectionRTK;
    }

    /**
     * This blocks the calling thread for three seconds, then asks for SIC_2.0. If the send fails,
     * the link is dropped and reopened after another five seconds, eight seconds of blocking in
     * all. If the send succeeds, a background task waits five seconds and resends the version
     * command once while sendStatus is still -1; that resend runs in onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    public void InitDevice() {
        // Blocks the caller for three seconds before the first request. The javadoc above gives
        // the full timing.
        SystemClock.sleep(3000);
        // Reset before sending so that a 0 left from a previous session cannot suppress this
        // session's retry.
        sendStatus = -1;
        //默认初始化机器为SIC_2.0版本，获取机器的数据
        String	strCmdInfo = "";

        strCmdInfo += "#SIC,,SET,DEVICE.SIC_VERSION,SIC_2.0\r\n";
        if(mpTopDevice != null) {
            // SendCommand returning false triggers a full disconnect and reconnect. No retry task
            // is scheduled on that path.
            if (!mpTopDevice.SendCommand(strCmdInfo)) {
                mpTopDevice.Disconnect(false);
                SystemClock.sleep(5000);
                mpTopDevice.Connect();
            } else {
                new AsyncTask<Object, Integer, Integer>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }
                    @Override
                    protected Integer doInBackground(Object[] objects) {
                        SystemClock.sleep(5000);
                        // Reads the volatile flag after the delay. 0 means the SIC_VERSION reply
                        // was parsed in the meantime.
                        return sendStatus;
                    }
                    @Override
                    protected void onPostExecute(Integer status) {
                        // onPostExecute runs on the main thread, so the resend happens there, at
                        // most once per InitDevice call.
                        if(status == -1 && mpTopDevice != null) {
                            mpTopDevice.SendCommand("#SIC,,SET,DEVICE.SIC_VERSION,SIC_2.0\r\n");
                        }
                        super.onPostExecute(status);
                    }
                }.execute();
            }
        }
    }

    /**
     * Sends all lines in one call. It turns every NMEA and PSIC output off, then re-enables VTG
     * and the PST, DAL, GSI, BSI, STA and DEV sentences with their values, and DEV is set to ONCE.
     * AAT is added only when the program config enables it. STA, DEV, DAL and AAT are the
     * sentences the $PSIC part of the parser handles.
     */
    public void InitDeviceInfo() {
        String	strCmdInfo = "";

        strCmdInfo += "#SIC,,SET,GNSS.NMEA.ALL,OFF\r\n";
        strCmdInfo += "#SIC,,SET,GNSS.NMEA.VTG,1\r\n";

        strCmdInfo += "#SIC,,SET,GNSS.PSIC.ALL,OFF\r\n";
        strCmdInfo += "#SIC,,SET,GNSS.PSIC.SICPST,1\r\n";

        strCmdInfo += "#SIC,,SET,GNSS.PSIC.SICDAL,1\r\n";
        strCmdInfo += "#SIC,,SET,GNSS.PSIC.SICGSI,5\r\n";
        strCmdInfo += "#SIC,,SET,GNSS.PSIC.SICBSI,5\r\n";
        strCmdInfo += "#SIC,,SET,GNSS.PSIC.SICSTA,2\r\n";
        strCmdInfo += "#SIC,,SET,GNSS.PSIC.SICDEV,ONCE\r\n";
        if(ProgramConfigWrapper.GetInstance(null).IsUseAcclivitousEqualize()) {
            strCmdInfo += "#SIC,,SET,GNSS.PSIC.SICAAT,1\r\n";
        }

        mpTopDevice.SendCommand(strCmdInfo);
    }

    /**
     * Turns only the AAT sentence on or off. Without AAT, the attitude angles and calibration
     * progress stop updating.
     */
    public void IntDeviceAAT(boolean bEnable) {
        String	strCmdInfo = "";
        if(bEnable){
            strCmdInfo += "#SIC,,SET,GNSS.PSIC.SICAAT,1\r\n";
        }else{
            strCmdInfo += "#SIC,,SET,GNSS.PSIC.SICAAT,OFF\r\n";
        }
        mpTopDevice.SendCommand(strCmdInfo);
    }

    /**
     * Device identity and antenna geometry. The replies are cached by the GET branch, and the
     * EXPIRE_DATE reply also emits the register-success event.
     */
    public void ApplyDeviceInfo() {
        String	strCmdInfo = "";

        strCmdInfo += "#SIC,,GET,DEVICE.INFO.SN\r\n";
        strCmdInfo += "#SIC,,GET,DEVICE.INFO.PID\r\n";
        strCmdInfo += "#SIC,,GET,DEVICE.INFO.APP_VER\r\n";
        strCmdInfo += "#SIC,,GET,DEVICE.INFO.BOOT_VER\r\n";
        strCmdInfo += "#SIC,,GET,DEVICE.EXPIRE_DATE\r\n";
        strCmdInfo += "#SIC,,GET,DEVICE.EXPIRE_STATUS\r\n";

        strCmdInfo += "#SIC,,GET,ANTENNA.INFO.L\r\n";
        strCmdInfo += "#SIC,,GET,ANTENNA.INFO.H\r\n";
        strCmdInfo += "#SIC,,GET,ANTENNA.INFO.HL1\r\n";
        strCmdInfo += "#SIC,,GET,ANTENNA.INFO.HL2\r\n";

        mpTopDevice.SendCommand(strCmdInfo);
    }

    /**
     * Current mode, link and language plus the available lists. The mode and link replies chain
     * their own station and link queries.
     */
    public void ApplyDeviceCurInfo() {
        String	strCmdInfo = "";

        strCmdInfo += "#SIC,,GET,DEVICE.CUR_SYSMODE\r\n";
        strCmdInfo += "#SIC,,GET,DEVICE.CUR_DATALINK\r\n";
        strCmdInfo += "#SIC,,GET,DEVICE.CUR_LANGUAGE\r\n";
        strCmdInfo += "#SIC,,GET,DEVICE.VOICE_ENABLE\r\n";
        strCmdInfo += "#SIC,,GET,DEVICE.AVAILABLE_SYSMODE\r\n";
        strCmdInfo += "#SIC,,GET,DEVICE.AVAILABLE_DATALINK\r\n";
        strCmdInfo += "#SIC,,GET,DEVICE.AVAILABLE_LANGUAGE\r\n";

        mpTopDevice.SendCommand(strCmdInfo);
    }

    /**
     * Sent after a successful mode change so the link and its available list reflect the new mode.
     */
    public void ApplyDatalinkInfo() {
        String	strCmdInfo = "";

        strCmdInfo += "#SIC,,GET,DEVICE.CUR_DATALINK\r\n";
        strCmdInfo += "#SIC,,GET,DEVICE.AVAILABLE_DATALINK\r\n";

        mpTopDevice.SendCommand(strCmdInfo);
    }


    /**
     * Base-station settings. The START_POSITION reply may come back in either decimal or
     * degree-minute-second form.
     */
    public void ApplyBaseStationInfo() {
        String	strCmdInfo = "";

        strCmdInfo += "#SIC,,GET,GNSS.AVAILABLE_DIFFTYPE\r\n";
        strCmdInfo += "#SIC,,GET,GNSS.BASE.DIFFTYPE\r\n";
        strCmdInfo += "#SIC,,GET,GNSS.BASE.INTERVAL\r\n";
        strCmdInfo += "#SIC,,GET,GNSS.BASE.STATUS\r\n";
        strCmdInfo += "#SIC,,GET,GNSS.BASE.PDOP\r\n";
        strCmdInfo += "#SIC,,GET,GNSS.BASE.START_MODE\r\n";
        strCmdInfo += "#SIC,,GET,GNSS.BASE.START_POSITION\r\n";

        mpTopDevice.SendCommand(strCmdInfo);
    }

    /**
     * Rover needs only the available formats and its own format.
     */
    public void ApplyRoverStationInfo() {
        String	strCmdInfo = "";

        strCmdInfo += "#SIC,,GET,GNSS.AVAILABLE_DIFFTYPE\r\n";
        strCmdInfo += "#SIC,,GET,GNSS.ROVER.DIFFTYPE\r\n";

        mpTopDevice.SendCommand(strCmdInfo);
    }

    /**
     * Static-record settings. The RTK_RECORD reply has no branch in the parser, while BASE_RECORD
     * sets the static-start flag.
     */
    public void ApplyStaticCollectInfo() {
        String	strCmdInfo = "";

        strCmdInfo += "#SIC,,GET,ANTENNA.MEASUREMENT.METHOD\r\n";
        strCmdInfo += "#SIC,,GET,ANTENNA.MEASUREMENT.HEIGHT\r\n";
        strCmdInfo += "#SIC,,GET,GNSS.CUTANGLE\r\n";
        strCmdInfo += "#SIC,,GET,GNSS.PDOP\r\n";
        strCmdInfo += "#SIC,,GET,DEVICE.RECORD.AVAILABLE_INTERVAL\r\n";
        strCmdInfo += "#SIC,,GET,DEVICE.RECORD.INTERVAL\r\n";
        strCmdInfo += "#SIC,,GET,DEVICE.RECORD.AUTO_REC\r\n";
        strCmdInfo += "#SIC,,GET,DEVICE.RECORD.POINT_NAME\r\n";
        strCmdInfo += "#SIC,,GET,DEVICE.RECORD.RTK_RECORD\r\n";
        strCmdInfo += "#SIC,,GET,DEVICE.RECORD.BASE_RECORD\r\n";

        mpTopDevice.SendCommand(strCmdInfo);
    }

    /**
     * CHANNEL_NUM is requested before CUR_CHANNEL, and AVAILABLE_PROTOCOL before PROTOCOL, in one
     * send.
     */
    public void ApplyUhfInfo() {
        String	strCmdInfo = "";

        strCmdInfo += "#SIC,,GET,UHF.CHANNEL_NUM\r\n";
        strCmdInfo += "#SIC,,GET,UHF.CUR_CHANNEL\r\n";
        strCmdInfo += "#SIC,,GET,UHF.POWER\r\n";
        strCmdInfo += "#SIC,,GET,UHF.AVAILABLE_PROTOCOL\r\n";
        strCmdInfo += "#SIC,,GET,UHF.PROTOCOL\r\n";
        strCmdInfo += "#SIC,,GET,UHF.BAUDRATE.AIR\r\n";

        mpTopDevice.SendCommand(strCmdInfo);
    }

    /**
     * Cellular links also need the correction-stream parameters, so the NTRIP query is sent
     * together with the APN fields.
     */
    public void ApplyCellularNetInfo() {
        String	strCmdInfo = "";

        strCmdInfo += "#SIC,,GET,TRANSPORTATION.NTRIP.WORKPARA\r\n";
        strCmdInfo += "#SIC,,GET,NETWORK.CELLULAR_NET.APN\r\n";
        strCmdInfo += "#SIC,,GET,NETWORK.CELLULAR_NET.APN_USER\r\n";
        strCmdInfo += "#SIC,,GET,NETWORK.CELLULAR_NET.APN_PASSWORD\r\n";

        mpTopDevice.SendCommand(strCmdInfo);
    }



    /**
     * Wi-Fi shares the NTRIP parameter query with cellular, plus its own client parameters.
     */
    public void ApplyWifiInfo() {
        String	strCmdInfo = "";

        strCmdInfo += "#SIC,,GET,TRANSPORTATION.NTRIP.WORKPARA\r\n";
        strCmdInfo += "#SIC,,GET,NETWORK.WIFI.CLIENT.WORKPARA\r\n";

        mpTopDevice.SendCommand(strCmdInfo);
    }

    /**
     * Replies are cached without notify. Only SET replies reach SateTrackNotify.
     */
    public void ApplySateTrackInfo() {
        String	strCmdInfo = "";

        strCmdInfo += "#SIC,,GET,GNSS.SATELLITE.TRACK.GPS\r\n";
        strCmdInfo += "#SIC,,GET,GNSS.SATELLITE.TRACK.GLONASS\r\n";
        strCmdInfo += "#SIC,,GET,GNSS.SATELLITE.TRACK.GALILEO\r\n";
        strCmdInfo += "#SIC,,GET,GNSS.SATELLITE.TRACK.BDS\r\n";
        strCmdInfo += "#SIC,,GET,GNSS.SATELLITE.TRACK.SBAS\r\n";
        strCmdInfo += "#SIC,,GET,GNSS.SATELLITE.TRACK.QZSS\r\n";

        mpTopDevice.SendCommand(strCmdInfo);
    }

    /**
     * Replies are cached without notify. Only SET replies reach SateEnableNotify.
     */
    public void ApplySateEnableInfo() {
        String	strCmdInfo = "";

        strCmdInfo += "#SIC,,GET,GNSS.SATELLITE.ENABLE.GPS\r\n";
        strCmdInfo += "#SIC,,GET,GNSS.SATELLITE.ENABLE.GLONASS\r\n";
        strCmdInfo += "#SIC,,GET,GNSS.SATELLITE.ENABLE.GALILEO\r\n";
        strCmdInfo += "#SIC,,GET,GNSS.SATELLITE.ENABLE.BDS\r\n";
        strCmdInfo += "#SIC,,GET,GNSS.SATELLITE.ENABLE.SBAS\r\n";
        strCmdInfo += "#SIC,,GET,GNSS.SATELLITE.ENABLE.QZSS\r\n";

        mpTopDevice.SendCommand(strCmdInfo);
    }

    private boolean mbIsConnectionRTK = false;					//是否跟SouthSic设备建立连接

    private String	mstrCurrentEquipment = ""	;		//当前接收机SN信息
    private String	mstrCurrentProductID = ""	;		//当前接收机PID产品型号信息
    private String	mStrBootVer = ""					;		//当前软件BOOT版本信息
    private String	mStrRTKAppVer= ""					;		//当前软件APP版本信息
    private String	mStrRTKExpireDate= ""				;		//当前软件过期时间

    private String	mstrCurSysMode = ""			;				//当前工作模式
    private ArrayList<String>  mAvailableSysMode = new ArrayList<String>();					//可用的工作模式

    private String	mstrCurDataLink = ""	;			//当前数据链状态
    private ArrayList<String>  mAvailableDataLink = new ArrayList<String>();					//可用的数据链

    /**
     * Rover and base formats are cached separately and set through separate commands.
     */
    private String	mstrRoverDiffFormat = "";
    private String	mstrBaseDiffFormat = "";
    private ArrayList<String>  mAvailableDiffType = new ArrayList<String>();					//可用的差分格式

    /**
     * Empty until a successful SIC_VERSION reply. IsSicVersion20 reads it, and that choice decides
     * which path SetCurDataLink takes.
     */
    private String mstrSicVersion			= "";

    /**
     * Updates the cache and notifies at once without talking to the device. The next DEV sentence
     * or SN reply overwrites it.
     */
    public void SetCurrentEquipment(String strType) {
        mstrCurrentEquipment = strType;
        MainUINotify.eventDeviceCurEquipment(true, mstrCurrentEquipment);
    }

    public String GetCurrentEquipment() {
        return mstrCurrentEquipment;
    }

    public String GetCurrentProductID() {
        return mstrCurrentProductID;
    }

    public String GetRTKBootVer() {
        return mStrBootVer;
    }

    public String GetRTKAppVer() {
        return mStrRTKAppVer;
    }

    public String GetRTKExpireDate() {
        return mStrRTKExpireDate;
    }

    public ArrayList<String> GetAvailableSysMode(){
        // Returns the cached list object itself, not a copy. Later replies and DEV sentences clear
        // and refill that same object in place.
        return mAvailableSysMode;
    }

    /**
     * Sends only the request. The cache, the station queries and the notify all happen when the
     * SET reply is parsed.
     */
    public void SetCurSysMode(String strType){
        String	strCmdInfo = "";
        strCmdInfo += String.format("#SIC,,SET,DEVICE.CUR_SYSMODE,%s\r\n", strType);

        mpTopDevice.SendCommand(strCmdInfo);
    }

    public String GetCurSysMode(){
        return mstrCurSysMode;
    }


    private ArrayList<String>  mAvailableInterval = new ArrayList<String>();
    public ArrayList<String> GetRecordAviailableInterval(){
        return mAvailableInterval;
    }

    public ArrayList<String> GetAvailableDataLink(){
        return mAvailableDataLink;
    }

    /**
     * With SIC_2.0 it sends the request and returns false, and the cache and event wait for the
     * device's reply. Otherwise it applies the link at once: it starts or stops the correction
     * client, sends an SBAS enable or disable command, saves the link in the program config,
     * notifies, caches it and returns true.
     */
    public boolean SetCurDataLink(String strType){
        if(IsSicVersion20()) {
            String	strCmdInfo = "";
            strCmdInfo += String.format("#SIC,,SET,DEVICE.CUR_DATALINK,%s\r\n", strType);

            mpTopDevice.SendCommand(strCmdInfo);
            return false;
        } else {
            if(strType.compareTo("BLUETOOTH") == 0) {
                if(!CorsClientManage.GetInstance().IsConnected()) {
                    CorsClientManage.GetInstance().onCorsLogin();
                }
            } else {
                if(CorsClientManage.GetInstance().IsConnected()) {
                    CorsClientManage.GetInstance().Close();
                }
            }
            // The machine ID picks the command builder. A 15-character ID with "78" starting
            // exactly at index 7 uses the alternate builder, and every other ID uses the default
            // one.
            String strDeviceCode = RegisterManage.GetInstance(null).getMachineID();
            String strCmdInfo = "";
            // Only the link name "SBAS" enables SBAS. Every other name sends the disable command.
            if(strType.compareTo("SBAS") == 0) {
                strCmdInfo = GnssCommandTrimble.GetSBASEnableCommand(0, 0);
                if(strDeviceCode.length() == 15 && strDeviceCode.indexOf("78", 7) == 7) {
                    strCmdInfo = GnssCommandUblox.GetSBASEnableCommand(0, 0);
                }
            } else {
                strCmdInfo = GnssCommandTrimble.GetSBASDisableCommand();
                if(strDeviceCode.length() == 15 && strDeviceCode.indexOf("78", 7) == 7) {
                    strCmdInfo = GnssCommandUblox.GetSBASDisableCommand();
                }
            }

            TopDeviceManage.GetInstance(null, null).SendCommand(strCmdInfo);
            ProgramConfigWrapper.GetInstance(null).SetCurDataLink(strType);
            MainUINotify.eventDeviceCurDataLink(true, strType);
            mstrCurDataLink = strType;
            return true;
        }
    }

    public String GetCurDataLink(){
        return mstrCurDataLink;
    }

    /**
     * The cached format changes only when the SET reply arrives, which also notifies.
     */
    public void SetBaseDiffFormat(String strDiffFormat) {
        String	strCmdInfo = "";
        strCmdInfo += String.format("#SIC,,SET,GNSS.BASE.DIFFTYPE,%s\r\n", strDiffFormat);

        mpTopDevice.SendCommand(strCmdInfo);
    }

    public ArrayList<String> GetAvailableleDiffType(){
        return mAvailableDiffType;
    }

    public String GetBaseDiffFormat() {
        return mstrBaseDiffFormat;
    }

    /**
     * Same round trip as the base format, with its own key and notify.
     */
    public void SetRoverDiffFormat(String strDiffFormat) {
        String	strCmdInfo = "";
        strCmdInfo += String.format("#SIC,,SET,GNSS.ROVER.DIFFTYPE,%s\r\n", strDiffFormat);

        mpTopDevice.SendCommand(strCmdInfo);
    }

    public String GetRoverDiffFormat() {
        return mstrRoverDiffFormat;
    }

    /**
     * Base-station settings, filled by replies from ApplyBaseStationInfo and the base setters.
     */
    private int		mnBaseSendInterval = 1;
    private boolean	mbBaseStartInfoRepeat = false;
    private double	mdBaseStartInfoLatitude = 0.0;
    private double	mdBaseStartInfoLongtitude = 0.0;
    private double	mdBaseStartInfoAltitude = 0.0;
    private int		mnAntennaMethod = 0;
    private double	mdAntennaHeight = 0.0;
    private int		mnMaskAngle = 0;
    private double	mdBaseStationPDOP = 0.0;

    private boolean	mbBaseStationStart = false;


    /**
     * The interval is sent as a whole number. The GET and SET replies parse it with
     * Integer.valueOf.
     */
    public void SetBaseSendInterval(int nInterval) {
        String	strCmdInfo = "";
        strCmdInfo += String.format("#SIC,,SET,GNSS.BASE.INTERVAL,%d\r\n", nInterval);

        mpTopDevice.SendCommand(strCmdInfo);
    }

    public int GetBaseSendInterval() {
        return mnBaseSendInterval;
    }

    /**
     * REPEAT sends only the mode. MANUAL also sends "lat|lon|alt" with 10, 10 and 4 decimals, and
     * Locale.ENGLISH keeps '.' as the decimal point. For example, 22.5, 113.25, 10.123456 →
     * "22.5000000000|113.2500000000|10.1235".
     */
    public void SetBaseStartInfo(boolean bRepeat, double dInfoLatitude, double dInfoLongtitude, double dInfoAltitude) {
        String	strCmdInfo = "";
        if(bRepeat) {
            strCmdInfo += String.format("#SIC,,SET,GNSS.BASE.START_MODE,%s\r\n", "REPEAT");
        }
        else {
            strCmdInfo += String.format("#SIC,,SET,GNSS.BASE.START_MODE,%s\r\n", "MANUAL");

            strCmdInfo += String.format(Locale.ENGLISH, "#SIC,,SET,GNSS.BASE.START_POSITION,%.10f|%.10f|%.4f\r\n", dInfoLatitude, dInfoLongtitude, dInfoAltitude);
        }

        mpTopDevice.SendCommand(strCmdInfo);
    }

    public boolean GetBaseStartInfoRepeat() {
        return mbBaseStartInfoRepeat;
    }

    public double GetBaseStartInfoLatitude() {
        return mdBaseStartInfoLatitude;
    }

    public double GetBaseStartInfoLongtitude() {
        return mdBaseStartInfoLongtitude;
    }

    public double GetBaseStartInfoAltitude() {
        return mdBaseStartInfoAltitude;
    }

    /**
     * Local indexes map to device codes 0→4, 1→2 and 2→16; any other index sends nothing. The
     * height is sent multiplied by 1000 with no decimals, e.g. 1.85 → "1850". Both lines go out in
     * one send.
     */
    public void SetAntennaMethodAndHeight(int nAntennaMethod, double dAntennaHeight) {
        // For example, method 1 with height 1.85 sends METHOD,2 then HEIGHT,1850 in one call.
        String	strCmdInfo = "";
        int	nMethodCode;
        switch(nAntennaMethod) {
            case 0: {
                nMethodCode = 4;
                break;
            }
            case 1: {
                nMethodCode = 2;
                break;
            }
            case 2: {
                nMethodCode = 16;
                break;
            }
            default: {
                return;
            }
        }
        strCmdInfo += String.format("#SIC,,SET,ANTENNA.MEASUREMENT.METHOD,%d\r\n", nMethodCode);
        // %.0f rounds to a whole thousandth, and the SET echo is read back with Integer.valueOf.
        strCmdInfo += String.format("#SIC,,SET,ANTENNA.MEASUREMENT.HEIGHT,%.0f\r\n", dAntennaHeight * 1000.0);

        mpTopDevice.SendCommand(strCmdInfo);
    }

    public int GetAntennaMethod() {
        return mnAntennaMethod;
    }

    public double GetAntennaHeight() {
        return mdAntennaHeight;
    }

    /**
     * The reply updates a mask angle shared by the base and static settings.
     */
    public void SetMaskAngle(int nMaskAngle) {
        String	strCmdInfo = "";
        strCmdInfo += String.format("#SIC,,SET,GNSS.CUTANGLE,%d\r\n", nMaskAngle);

        mpTopDevice.SendCommand(strCmdInfo);
    }

    public int GetMaskAngle() {
        return mnMaskAngle;
    }

    /**
     * Two decimals in English format, so 2.5 becomes "2.50".
     */
    public void SetBaseStationPDOP(double dPDOP) {
        String	strCmdInfo = "";
        strCmdInfo += String.format(Locale.ENGLISH, "#SIC,,SET,GNSS.BASE.PDOP,%.2f\r\n", dPDOP);

        mpTopDevice.SendCommand(strCmdInfo);
    }

    public double GetBaseStationPDOP() {
        return mdBaseStationPDOP;
    }

    /**
     * The running flag flips only on an OK reply to START_BASE or STOP_BASE.
     */
    public void SetBaseStationStart(boolean bStart) {
        String	strCmdInfo = "";
        if(bStart) {
            strCmdInfo += String.format("#SIC,,SET,GNSS.BASE.START_BASE\r\n");
        }
        else {
            strCmdInfo += String.format("#SIC,,SET,GNSS.BASE.STOP_BASE\r\n");
        }

        mpTopDevice.SendCommand(strCmdInfo);
    }

    public boolean GetBaseStationStart() {
        return mbBaseStationStart;
    }


    /**
     * Static-record settings, filled by ApplyStaticCollectInfo replies and the static setters.
     */
    private String	mstrPointName = "";
    private double	mdStaticCollectInterval = 1.0;
    private double	mdStaticCollectPDOP = 0.0;
    private boolean	mbStaticCollectAutoRec = false;
    private boolean	mbStaticCollectStart = false;

    /**
     * Formats to two decimals, then trims trailing zeros and a trailing point so the value matches
     * the device's interval strings. For example, 0.50 → "0.5", 1.00 → "1", 0.25 → "0.25" and 0.0
     * → "0". The loop always stops at the '.' that %.2f with Locale.ENGLISH produces.
     */
    public void SetStaticCollectInterval(double dInterval) {
        String	strCmdInfo = "";
        String	strInterval = String.format(Locale.ENGLISH, "%.2f", dInterval);
        int nLen = strInterval.length();
        nLen = nLen - 1;
        while(strInterval.charAt(nLen) == '0') {
            nLen = nLen - 1;
        }
        if(strInterval.charAt(nLen) == '.') {
            nLen = nLen - 1;
        }
        strCmdInfo += String.format("#SIC,,SET,DEVICE.RECORD.INTERVAL,%s\r\n", strInterval.substring(0, nLen + 1));

        mpTopDevice.SendCommand(strCmdInfo);
    }

    public double GetStaticCollectInterval() {
        return mdStaticCollectInterval;
    }

    /**
     * Static-record PDOP limit, sent with two decimals. Its reply feeds mdStaticCollectPDOP.
     */
    public void SetStaticCollectPDOP(double dPDOP) {
        String	strCmdInfo = "";
        strCmdInfo += String.format(Locale.ENGLISH, "#SIC,,SET,GNSS.PDOP,%.2f\r\n", dPDOP);

        mpTopDevice.SendCommand(strCmdInfo);
    }

    /**
     * The name is inserted raw. A ',' inside it would shift the fields of the command line.
     */
    public void SetStaticCollectStaticPointName(String strPointName){
        String	strCmdInfo = "";
        strCmdInfo += String.format("#SIC,,SET,DEVICE.RECORD.POINT_NAME,%s\r\n", strPointName);

        mpTopDevice.SendCommand(strCmdInfo);
    }

    public double GetStaticCollectPDOP() {
        return mdStaticCollectPDOP;
    }

    /**
     * Sends ON or OFF. The reply sets the flag only on an exact "ON".
     */
    public void SetStaticCollectAutoRec(boolean bAutoRec) {
        String	strCmdInfo = "";
        if(bAutoRec) {
            strCmdInfo += String.format("#SIC,,SET,DEVICE.RECORD.AUTO_REC,ON\r\n");
        }
        else {
            strCmdInfo += String.format("#SIC,,SET,DEVICE.RECORD.AUTO_REC,OFF\r\n");
        }

        mpTopDevice.SendCommand(strCmdInfo);
    }

    public boolean GetStaticCollectAutoRec() {
        return mbStaticCollectAutoRec;
    }

    /**
     * Starting sends RTK_RECORD,ON before START_RECORD in the same call. Stopping sends only
     * STOP_RECORD. Only the START_RECORD and STOP_RECORD replies change the cached flag.
     */
    public void SetStaticCollectStart(boolean bStart) {
        String	strCmdInfo = "";
        if(bStart) {
            strCmdInfo += String.format("#SIC,,SET,DEVICE.RECORD.RTK_RECORD,ON\r\n");

            strCmdInfo += String.format("#SIC,,SET,DEVICE.RECORD.START_RECORD\r\n");
        }
        else {
            strCmdInfo += String.format("#SIC,,SET,DEVICE.RECORD.STOP_RECORD\r\n");
        }

        mpTopDevice.SendCommand(strCmdInfo);
    }

    public boolean GetStaticCollectStart() {
        return mbStaticCollectStart;
    }



    /**
     * GetInstance runs ResetDevicePar, which changes the current channel to 0 and the air baudrate
     * to -1 before any caller sees these initial values.
     */
    private int		mnUhfChannelNum	= 16;
    private int		mnUhfCurChannel = 1;
    private String	mstrUhfPower 	= "";
    private int		mnUhfBaudrateAir = 0;
    private String	mstrCurUhfProtocol = "";
    private ArrayList<String>  mAvailableProtocol = new ArrayList<String>();



    public int GetUhfChannelNum() {
        return mnUhfChannelNum;
    }

    /**
     * Channel, power, baudrate and protocol setters all wait for their SET reply to update the
     * cache and notify.
     */
    public void SetUhfCurChannel(int nChannel) {
        String	strCmdInfo = "";
        strCmdInfo += String.format("#SIC,,SET,UHF.CUR_CHANNEL,%d\r\n", nChannel);

        mpTopDevice.SendCommand(strCmdInfo);
    }

    public int GetUhfCurChannel() {
        return mnUhfCurChannel;
    }

    public void SetUhfPower(String strPower) {
        String	strCmdInfo = "";
        strCmdInfo += String.format("#SIC,,SET,UHF.POWER,%s\r\n", strPower);

        mpTopDevice.SendCommand(strCmdInfo);
    }

    public String GetUhfPower() {
        return mstrUhfPower;
    }

    /**
     * Locale.ENGLISH keeps the number in plain ASCII digits.
     */
    public void SetUhfBaudrateAir(int nAir) {
        String	strCmdInfo = "";
        strCmdInfo += String.format(Locale.ENGLISH,"#SIC,,SET,UHF.BAUDRATE.AIR,%d\r\n", nAir);

        mpTopDevice.SendCommand(strCmdInfo);
    }

    public int GetUhfBaudrateAir() {
        return mnUhfBaudrateAir;
    }

    /**
     * The protocol name is sent as given. The available list is upper-cased when parsed.
     */
    public void SetUhfCurProtocol(String strProtocol) {
        String	strCmdInfo = "";
        strCmdInfo += String.format("#SIC,,SET,UHF.PROTOCOL,%s\r\n", strProtocol);

        mpTopDevice.SendCommand(strCmdInfo);
    }

    public String GetUhfCurProtocol() {
        return mstrCurUhfProtocol;
    }

    public ArrayList<String> GetUhfAviailableProtocol(){
        return mAvailableProtocol;
    }

    /**
     * NTRIP parameters, filled from TRANSPORTATION.NTRIP.WORKPARA replies. The username and
     * password are also cached at once by SetWorkPara.
     */
    private String	mstrWorkParaMode = "";
    private String	mstrWorkParaIP = "";
    private int		mnWorkParaPort = 0;
    private String	mstrWorkParaUserName = "";
    private String	mstrWorkParaPassword = "";
    private String	mstrWorkParaMountPoint = "";

    /**
     * Set only by $PSIC,DAL statuses. The START_CONNECT and STOP_CONNECT replies do not change it.
     */
    private boolean	mbIsNtripConnect = false;
    private ArrayList<String>  mMountPointList = new ArrayList<String>();

    /**
     * Sends six '|' fields in the order the WORKPARA replies parse them. Only the credentials are
     * cached before the reply, and mode, IP, port and mount point wait for it.
     */
    public void SetWorkPara(String strMode, String strIP, int nPort, String strUserName, String strPassword, String strMountPoint) {
        String	strCmdInfo = "";
        strCmdInfo += String.format(Locale.ENGLISH,"#SIC,,SET,TRANSPORTATION.NTRIP.WORKPARA,%s|%s|%d|%s|%s|%s\r\n", strMode, strIP,
                nPort, strUserName, strPassword, strMountPoint);

        mstrWorkParaUserName = strUserName;
        mstrWorkParaPassword = strPassword;
        mpTopDevice.SendCommand(strCmdInfo);
    }

    public String GetWorkParaMode() {
        return mstrWorkParaMode;
    }

    public String GetWorkParaIP() {
        return mstrWorkParaIP;
    }

    public int GetWorkParaPort() {
        return mnWorkParaPort;
    }

    public String GetWorkParaUserName() {
        return mstrWorkParaUserName;
    }

    public String GetWorkParaPassword() {
        return mstrWorkParaPassword;
    }

    public String GetWorkParaMountPoint() {
        return mstrWorkParaMountPoint;
    }

    /**
     * The reply may come first as "PENDING", and only the final status notifies with the mount
     * point list.
     */
    public void SetUpdateMountPoint() {
        String	strCmdInfo = "";
        strCmdInfo += String.format("#SIC,,GET,TRANSPORTATION.NTRIP.SOURCETABLE_ENCODE\r\n");

        mpTopDevice.SendCommand(strCmdInfo);
    }

    public boolean GetIsNTPIPConnectStart() {
        return mbIsNtripConnect;
    }

    /**
     * The result arrives as a command status first and then as a connection state through
     * $PSIC,DAL.
     */
    public void SetNTPIPConnectStart(boolean bStart) {
        String	strCmdInfo = "";
        if(bStart) {
            strCmdInfo += String.format("#SIC,,SET,TRANSPORTATION.NTRIP.START_CONNECT\r\n");
        }
        else {
            strCmdInfo += String.format("#SIC,,SET,TRANSPORTATION.NTRIP.STOP_CONNECT\r\n");
        }

        mpTopDevice.SendCommand(strCmdInfo);
    }

    public ArrayList<String> GetMountPointList () {
        return mMountPointList;
    }

    private String	mstrAPN = "";
    private String	mstrAPNUserName = "";
    private String	mstrAPNPassword = "";
    private String	mStrWifiName = "";
    private ArrayList<WifiApPara> mWifiApParaList = new ArrayList<WifiApPara>();

    /**
     * The APN is cached only when its SET reply is OK.
     */
    public void SetAPN(String strAPN) {
        String	strCmdInfo = "";
        strCmdInfo += String.format("#SIC,,SET,NETWORK.CELLULAR_NET.APN,%s\r\n", strAPN);

        mpTopDevice.SendCommand(strCmdInfo);
    }

    public String GetAPN() {
        return mstrAPN;
    }

    /**
     * Two commands in one send. Each reply is parsed and notified separately, so one can succeed
     * while the other fails.
     */
    public void SetAPNUserAndPassword(String strUserName, String strPassword) {
        String	strCmdInfo = "";
        strCmdInfo += String.format("#SIC,,SET,NETWORK.CELLULAR_NET.APN_USER,%s\r\n", strUserName);
        strCmdInfo += String.format("#SIC,,SET,NETWORK.CELLULAR_NET.APN_PASSWORD,%s\r\n", strPassword);

        mpTopDevice.SendCommand(strCmdInfo);
    }

    public String GetAPNUserName() {
        return mstrAPNUserName;
    }

    public String GetAPNPassword() {
        return mstrAPNPassword;
    }

    /**
     * Asks directly for the AP list, the same query the scan SET reply sends on success.
     */
    public void ScanWIFI()
    {
        String	strCmdInfo = "";
        strCmdInfo += String.format("#SIC,,GET,NETWORK.WIFI.CLIENT.APLIST\r\n");

        mpTopDevice.SendCommand(strCmdInfo);
    }

    /**
     * Sends seven '|' fields: "OFF", an empty field, a fixed mask, a fixed gateway, the SSID at
     * index 4, the password and "ON". The SSID is cached at once, before the device confirms it.
     */
    public void ConnectWifi(String strSSID, String strPassWord)
    {
        String	strCmdInfo = "";

        strCmdInfo += String.format("#SIC,,SET,NETWORK.WIFI.CLIENT.WORKPARA,%s|%s|%s|%s|%s|%s|%s\r\n", "OFF", "", "255.255.255.0", "0.0.0.0",  strSSID, strPassWord, "ON");
        mStrWifiName = strSSID;

        mpTopDevice.SendCommand(strCmdInfo);
    }

    /**
     * Returns the live list that each APLIST reply clears and refills.
     */
    public ArrayList<WifiApPara> getVectorApPara()
    {
        return mWifiApParaList;
    }

    public String GetWifiName() {
        return mStrWifiName;
    }

    /**
     * "" means the last UNTRACK or DISABLE reply succeeded, or no reply has arrived yet.
     * mstrSatTrackGps is package-private while the rest are private.
     */
    String	mstrSatTrackGps = "";
    private String	mstrSatTrackGalileo = "";
    private String	mstrSatTrackGlonass = "";
    private String	mstrSatTrackBds = "";
    private String	mstrSatTrackSbas = "";
    private String	mstrSatTrackQzss = "";		//日本卫星

    private String	mstrSatEnableGps = "";
    private String	mstrSatEnableGalileo = "";
    private String	mstrSatEnableGlonass = "";
    private String	mstrSatEnableBds = "";
    private String	mstrSatEnableSbas = "";
    private String	mstrSatEnableQzss = "";

    /**
     * An empty list sends UNTRACK with "ALL", for example
     * "#SIC,,SET,GNSS.SATELLITE.UNTRACK.GPS,ALL". Any other string sends TRACK with that string.
     * The other five track setters follow the same rule.
     */
    public void SetSatelliteTrackGps(String strTrack) {
        String	strCmdInfo = "";
        String	strOption = "";
        // strTrack must not be null, since length() is called on it.
        if(strTrack.length() == 0) {
            strOption = "UN";
            strTrack = "ALL";
        }
        strCmdInfo += String.format("#SIC,,SET,GNSS.SATELLITE.%sTRACK.GPS,%s\r\n", strOption, strTrack);

        mpTopDevice.SendCommand(strCmdInfo);
    }

    public String GetSatelliteTrackGps() {
        return mstrSatTrackGps;
    }

    public void SetSatelliteTrackGlonass(String strTrack) {
        String	strCmdInfo = "";
        String	strOption = "";
        if(strTrack.length() == 0) {
            strOption = "UN";
            strTrack = "ALL";
        }
        strCmdInfo += String.format("#SIC,,SET,GNSS.SATELLITE.%sTRACK.GLONASS,%s\r\n", strOption, strTrack);

        mpTopDevice.SendCommand(strCmdInfo);
    }

    public String GetSatelliteTrackGlonass() {
        return mstrSatTrackGlonass;
    }

    public void SetSatelliteTrackGalileo(String strTrack) {
        String	strCmdInfo = "";
        String	strOption = "";
        if(strTrack.length() == 0) {
            strOption = "UN";
            strTrack = "ALL";
        }
        strCmdInfo += String.format("#SIC,,SET,GNSS.SATELLITE.%sTRACK.GALILEO,%s\r\n", strOption, strTrack);

        mpTopDevice.SendCommand(strCmdInfo);
    }

    public String GetSatelliteTrackGalileo() {
        return mstrSatTrackGalileo;
    }

    public void SetSatelliteTrackBds(String strTrack) {
        String	strCmdInfo = "";
        String	strOption = "";
        if(strTrack.length() == 0) {
            strOption = "UN";
            strTrack = "ALL";
        }
        strCmdInfo += String.format("#SIC,,SET,GNSS.SATELLITE.%sTRACK.BDS,%s\r\n", strOption, strTrack);

        mpTopDevice.SendCommand(strCmdInfo);
    }

    public String GetSatelliteTrackBds() {
        return mstrSatTrackBds;
    }

    public void SetSatelliteTrackSbas(String strTrack) {
        String	strCmdInfo = "";
        String strOption = "";
        if(strTrack.length() == 0) {
            strOption = "UN";
            strTrack = "ALL";
        }
        strCmdInfo += String.format("#SIC,,SET,GNSS.SATELLITE.%sTRACK.SBAS,%s\r\n", strOption, strTrack);

        mpTopDevice.SendCommand(strCmdInfo);
    }

    public String GetSatelliteTrackSbas() {
        return mstrSatTrackSbas;
    }

    public void SetSatelliteTrackQzss(String strTrack) {
        String	strCmdInfo = "";
        String strOption = "";
        if(strTrack.length() == 0) {
            strOption = "UN";
            strTrack = "ALL";
        }
        strCmdInfo += String.format("#SIC,,SET,GNSS.SATELLITE.%sTRACK.QZSS,%s\r\n", strOption, strTrack);

        mpTopDevice.SendCommand(strCmdInfo);
    }

    public String GetSatelliteTrackQzss() {
        return mstrSatTrackQzss;
    }


    /**
     * An empty string sends DISABLE with "ALL", and any other string sends ENABLE with it. The
     * other five enable setters follow the same rule.
     */
    public void SetSatelliteEnableGps(String strEnable) {
        String	strCmdInfo = "";
        String	strOption = "ENABLE";
        if(strEnable.length() == 0) {
            strOption = "DISABLE";
            strEnable = "ALL";
        }
        strCmdInfo += String.format("#SIC,,SET,GNSS.SATELLITE.%s.GPS,%s\r\n", strOption, strEnable);

        mpTopDevice.SendCommand(strCmdInfo);
    }

    public String GetSatelliteEnableGps() {
        return mstrSatEnableGps;
    }

    public void SetSatelliteEnableGlonass(String strEnable) {
        String	strCmdInfo = "";
        String	strOption = "ENABLE";
        if(strEnable.length() == 0) {
            strOption = "DISABLE";
            strEnable = "ALL";
        }
        strCmdInfo += String.format("#SIC,,SET,GNSS.SATELLITE.%s.GLONASS,%s\r\n",strOption, strEnable);

        mpTopDevice.SendCommand(strCmdInfo);
    }

    public String GetSatelliteEnableGlonass() {
        return mstrSatEnableGlonass;
    }

    public void SetSatelliteEnableGalileo(String strEnable) {
        String	strCmdInfo = "";
        String	strOption = "ENABLE";
        if(strEnable.length() == 0) {
            strOption = "DISABLE";
            strEnable = "ALL";
        }
        strCmdInfo += String.format("#SIC,,SET,GNSS.SATELLITE.%s.GALILEO,%s\r\n",strOption, strEnable);

        mpTopDevice.SendCommand(strCmdInfo);
    }

    public String GetSatelliteEnableGalileo() {
        return mstrSatEnableGalileo;
    }

    public void SetSatelliteEnableBds(String strEnable) {
        String	strCmdInfo = "";
        String	strOption = "ENABLE";
        if(strEnable.length() == 0) {
            strOption = "DISABLE";
            strEnable = "ALL";
        }
        strCmdInfo += String.format("#SIC,,SET,GNSS.SATELLITE.%s.BDS,%s\r\n",strOption, strEnable);

        mpTopDevice.SendCommand(strCmdInfo);
    }

    public String GetSatelliteEnableBds() {
        return mstrSatEnableBds;
    }


    public void SetSatelliteEnableSbas(String strEnable) {
        String	strCmdInfo = "";
        String	strOption = "ENABLE";
        if(strEnable.length() == 0) {
            strOption = "DISABLE";
            strEnable = "ALL";
        }
        strCmdInfo += String.format("#SIC,,SET,GNSS.SATELLITE.%s.SBAS,%s\r\n",strOption, strEnable);

        mpTopDevice.SendCommand(strCmdInfo);
    }

    public String GetSatelliteEnableSbas() {
        return mstrSatEnableSbas;
    }

    public void SetSatelliteEnableQzss(String strEnable) {
        String	strCmdInfo = "";
        String	strOption = "ENABLE";
        if(strEnable.length() == 0) {
            strOption = "DISABLE";
            strEnable = "ALL";
        }
        strCmdInfo += String.format("#SIC,,SET,GNSS.SATELLITE.%s.QZSS,%s\r\n",strOption, strEnable);

        mpTopDevice.SendCommand(strCmdInfo);
    }

    public String GetSatelliteEnableQzss() {
        return mstrSatEnableQzss;
    }

    private boolean mbVoiceEnable = false;

    /**
     * Sends ON or OFF. The reply's exact "ON" test decides the cached flag.
     */
    public void SetVoiceEnable(boolean bEnable) {
        String	strCmdInfo = "";
        if(bEnable) {
            strCmdInfo += String.format("#SIC,,SET,DEVICE.VOICE_ENABLE,ON\r\n");
        }
        else {
            strCmdInfo += String.format("#SIC,,SET,DEVICE.VOICE_ENABLE,OFF\r\n");
        }

        mpTopDevice.SendCommand(strCmdInfo);
    }

    public boolean GetVoiceEnable() {
        return mbVoiceEnable;
    }


    private String	mstrCurLanguage = "";
    private ArrayList<String>  mAvailableLanguage = new ArrayList<String>();

    /**
     * The language is sent as given. The SET reply caches and notifies it.
     */
    public void SetCurLanguage(String strLanguage) {
        String	strCmdInfo = "";
        strCmdInfo += String.format("#SIC,,SET,DEVICE.CUR_LANGUAGE,%s\r\n", strLanguage);

        mpTopDevice.SendCommand(strCmdInfo);
    }

    public ArrayList<String> GetAvailableleLanguage() {
        return mAvailableLanguage;
    }

    public String GetCurLanguage() {
        return mstrCurLanguage;
    }

    /**
     * Items are '|'-separated, and each gets its own SET line and its own send. For example,
     * "OEM|UHF" sends two commands. An empty string sends nothing, and only OEM, UHF,
     * CELLULAR_NET, WIFI and BLUETOOTH have reply handlers.
     */
    public void SelfCheck(String strItemList) {
        if(strItemList.length() == 0) {
            return;
        }
        String[] strCheckItemList = strItemList.split("\\|");
        String	strCmdInfo = "";
        for(int i = 0; i < strCheckItemList.length; i++) {
            strCmdInfo = String.format("#SIC,,SET,SELF_CHECK.%s.START\r\n", strCheckItemList[i]);

            mpTopDevice.SendCommand(strCmdInfo);
        }
    }

    public void RTKRegister(String strCode) {
        String	strCmdInfo = "";
        // Spaces are removed before sending, so "AB CD" goes out as "ABCD". A failed reply is
        // reported at once, and success is reported after the expiry-date query.
        String	strTmpCode = strCode.replace(" ", "");
        strCmdInfo += String.format("#SIC,,SET,DEVICE.REGI,%s\r\n", strTmpCode);

        mpTopDevice.SendCommand(strCmdInfo);
    }

    /**
     * Only the OK or failure status is reported back through AboutMachineNotify.
     */
    public void RTKDiskFormat() {
        String	strCmdInfo = "";
        strCmdInfo += String.format("#SIC,,SET,DISK.FORMAT\r\n");

        mpTopDevice.SendCommand(strCmdInfo);
    }

    /**
     * Only the OK or failure status is reported back through AboutMachineNotify.
     */
    public void RTKRecover() {
        String	strCmdInfo = "";
        strCmdInfo += String.format("#SIC,,SET,DEVICE.RECOVER\r\n");

        mpTopDevice.SendCommand(strCmdInfo);
    }

    //开始水准气泡校正
    public void startLevelBubbleAdjust() {
        // The reply goes to the listener as SENSOR.ACC, and progress arrives later in $PSIC,AAT
        // field 13.
        String strCmdInfo = "";
        strCmdInfo += String.format("#SIC,,SET,SENSOR.ACC\r\n");

        mpTopDevice.SendCommand(strCmdInfo);
    }

    //开始罗盘校正
    public void startMagneticAdjust() {
        // The reply goes to the listener as SENSOR.MAG, and progress arrives in $PSIC,AAT field
        // 14.
        String strCmdInfo = "";
        strCmdInfo += String.format("#SIC,,SET,SENSOR.MAG\r\n");

        mpTopDevice.SendCommand(strCmdInfo);
    }

    //中止传感器校正
    public void cancelSensorAdjust() {
        // No reply branch handles SENSOR.EXITCAL, so the only visible effect is in later AAT
        // progress.
        String strCmdInfo = "";
        strCmdInfo += String.format("#SIC,,SET,SENSOR.EXITCAL\r\n");

        mpTopDevice.SendCommand(strCmdInfo);
    }

    /**
     * Both replies reach callers only through the listener: POWER_FREE with type 0 and
     * POWER_BATTERY2 with type 1.
     */
    public void GetDevicePowerOff() {
        String strCmdInfo = "";

        strCmdInfo += String.format("#SIC,,GET,DEVICE.POWER_FREE\r\n");//查询如果断电后的工作时间
        strCmdInfo += String.format("#SIC,,GET,DEVICE.POWER_BATTERY2\r\n");//查询内电电量

        mpTopDevice.SendCommand(strCmdInfo);
    }

    /**
     * Stored after division by 10000 from the device's integer readings.
     */
    private double mdAntennaInfoL = 0.0;
    private double mdAntennaInfoH = 0.0;
    private double mdAntennaInfoHL1 = 0.0;
    private double mdAntennaInfoHL2 = 0.0;

    public double getRTKAntennaInfoL() {
        return mdAntennaInfoL;
    }

    public double getRTKAntennaInfoH() {
        return mdAntennaInfoH;
    }

    public double getRTKAntennaInfoHL1() {
        return mdAntennaInfoHL1;
    }

    public double getRTKAntennaInfoHL2() {
        return mdAntennaInfoHL2;
    }

    /**
     * True only after a successful SET DEVICE.SIC_VERSION reply that echoed exactly "SIC_2.0".
     */
    public boolean IsSicVersion20() {
        return (mstrSicVersion.compareTo("SIC_2.0") == 0);
    }

    /**
     * Roll, pitch and heading return the last AAT values, or 0.0 after a reset or a blank field.
     */
    public double GetRollAngle() {
        return mdRollAngle;
    }

    public double GetPitchAngle() {
        return mdPitchAngle;
    }

    public double GetHeadingAngle() {
        return mdHeadingAngle;
    }

    /**
     * Filled by the POINT_NAME SET and GET replies. It is empty until one arrives.
     */
    public String getStaticCollectPointName() {
        return mstrPointName;
    }
}
