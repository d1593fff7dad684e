/*
 * Holds app-wide static state and small helpers for the screens: Intent extra keys, request codes
 * for activity results, server endpoints, app identity and display limits. Text helpers remove
 * characters outside a regex whitelist, then drop characters from the end until the
 * default-charset byte length fits, and bindInputFilter applies them to an EditText as the user
 * types. Other helpers map symbol type codes to SymbolManager queries, set orientation, screen-on
 * and locale, copy a file, hash a file to hex MD5 and size a ListView to its rows. All fields are
 * mutable public statics, so getVersionName, getFullVersion and initAppChannel overwrite shared
 * values such as appVersionName, helperUrl and appChannelName.
 */
package com.garnovex.basiccommon;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garnovex.draw.LineStyle;
import com.garnovex.draw.SymbolManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 此类的属性用来设置一些全局的属性或方法的调用
 *
 */
public class ControlDataSourceGlobalUtil {
    /**
     * Both start null, and nothing in this class assigns them.
     */
    public static Class<?> mainUiClass;//主界面ui类
    public static Class<?> secondaryUiClass;//辅助界面ui类
    /**
     * Intent extra keys: sender and receiver must use the same string, so changing a value breaks
     * the hand-off between the two screens.
     */
    public static String mainUiDoSomethingTypeKey = "MainUIDoSomeThingType";//启动主界面时做的某些操作的类型
    public static String mainUiStakeOutFileNameKey = "MainUIStakeOutFileName";//主界面启动时调用放样 接收设计文件名称key
    public static String mainUiStakeoutTypeKey = "MainUIStakeoutType";//主界面启动时调用放样 接收放样类型key
    public static String mainUiStakeoutIndexKey = "MainUIStakeoutIndex";//主界面启动时调用放样 接收放样索引key
    public static String extraStakeoutMode = "StakeoutMode";//放样模式
    public static String extraStakeoutPoint = "StakeoutPoint";//放样点
    public static String projectThumbImagePathKey = "ProjectManagerThumbImagePath";//项目缩略图路径Key

    /**
     * Derived codes: requestCodeTwo is 1001, Three 1002, Four 1003, Six 1006 and Seven 1007. As
     * declared, no two request codes in this class share a value, which keeps onActivityResult
     * branches apart.
     */
    public static int requestCodeBase = 1000;
    public static int requestCodeTwo = requestCodeBase + 1;
    public static int requestCodeThree = requestCodeBase + 2;
    public static int requestCodeFour = requestCodeBase + 3;
    public static int requestCodeSix = requestCodeBase + 6;
    public static int requestCodeSeven = requestCodeBase + 7;
    public static int requestCodeFifteenHundred = 1500;//仪器设置页面主界面startActivityForResult调用
    public static int requestCodeSixteen01 = 1601;
    public static int requestCodeSixteen02 = 1602;
    public static int requestCodeSeventeenHundred = 1700;//工程之星坐标系统选择之增加 编辑页面 主界面startActivityForResult调用
    public static String coorSystemBackStatusKey = "SettingCoorSystemAddOrEditBackStatus";//坐标系统，增加或编辑页面 点击删除按钮的返回状态KEY
    public static int requestCodeEighteenHundred = 1800;//淮海工具查看界面界面 主界面startActivityForResult调用
    public static String trajectoryIndexKey = "SettingTrajectoryIndex";//轨迹索引KEY
    public static String trajectoryFileNameKey = "SettingTrajectoryFileName";//acc文件的文件名KEY
    public static int requestCodeSix30 = 630;//航带网格，航带线平移
    public static String createTrackNameKey = "CreateTrackName";//创建的航带网名称key
    public static int requestCodeSix31 = 631;//断面线编辑，放样横断面、纵断面放样，断面点别名编辑
    public static String createRemarkNameKey = "CreateRemarkName";//备注名
    public static int requestCodeSix40 = 640;//维卡新浪地图设置源文件类型

    public static int requestCodeThirteen01 = 1301;
    public static String dataDictionaryItemNameKey = "DataDictionaryItemName";//数据字典在编辑，删除，添加页面KEY
    public static int requestCodeSeven00 = 700;//手簿项目选择
    public static String selectLayerIndexKey = "SelectLayerIndex";//选择数据层索引KEY

    public static String dataIsChangedKey = "DataIsChanged";//手簿项目文件变化（record层属性变化），从手簿回退的消息

    public static int requestCodeSeven10 = 710;//选择符号库符号
    public static String symbolTypeKey = "SymbolType";//符号类型KEY
    public static String symbolSelectIndexKey = "SymbolSelectIndex";//符号的当前选择索引KEY

    public static int requestCodeSeven20 = 720;//选择离线地图文件
    /**
     * -1 marks that no resource is chosen; initAppChannel sets themeResId, and nothing here sets
     * logoResId.
     */
    public static int themeResId = -1;
    public static int logoResId = -1;

    public static int requestCodeSeven30 = 730;
    public static String colorSelectIndexKey = "ColorSelectIndex";//颜色选择的当前选择索引KEY

    public static int requestCodeSeven50 = 750;
    public static String fontSizeSelectIndexKey = "FontSizeSelectIndex";//字体大小选择的当前选择索引KEY

    public static int requestCodeSeven51 = 751;
    public static int requestCodeTenThousand = 10000;
    public static String templateSelectIndexKey = "TemplateSelectIndex";//模板选择的当前选择索引KEY
    public static String templateListDataKey = "TemplateListData";//模板列表数据KEY
    public static String templateTitleKey = "TemplateTitle";//模板数据字典标头KEY

    public static int requestCodeTenThousandOne = 10001;//模板查看查看页面
    public static String templateSelectIndexEachPageKey = "TemplateSelectIndexArrayEachPage";//模板选择的每页当前选择索引数组KEY

    public static int requestCodeTenThousandTwo = 10002;//模板查看编辑页面
    public static String templateSelectIndexArrayKey = "TemplateSelectIndexArray";//模板选择的预设字典选择索引数组KEY

    public static int requestCodeTenThousandThree = 10003;//模板查看编辑日期页面
    public static String templateSelectDateArrayKey = "TemplateSelectDateArray";//模板选择的预设字典日期

    public static int requestCodeTenThousandFive = 10005;//模板查看编辑时间页面
    public static String templateSelectTimeArrayKey = "TemplateSelectTimeArray";//模板选择的预设字典时间

    public static int requestCodeTenThousandSix = 10006;//模板查看编辑地址页面
    public static int maxFileCount = 9;//属性照片/视频字段最多文件数
    /**
     * Default only: getVersionName and getFullVersion replace it with the installed package's
     * versionName, or with 1.00.000000 when the package cannot be found.
     */
    public static String appVersionName = "1.02.000000"; //版本信息
    /**
     * Endpoints are kept as plain strings; of these, only helperUrl is rewritten at run time, by
     * initAppChannel.
     */
    public static String appUpdateInfoUrl = "http://203.0.113.10:2011/p4/index.php?s=/home/addons/execute/_addons/AppUpdateControl/_controller/AppUpdateControl/_action/getNeedUpdateInfo";//app更新信息的url地址
    public static String appDownloadUrl = "http://203.0.113.10:2011/p4/index.php?s=/home/addons/execute/_addons/AppUpdateControl/_controller/AppUpdateControl/_action/downFile";//app更新下载的url地址
    public static String feedbackSubmitUrl = "http://203.0.113.10:2011/p4/index.php?s=/home/addons/execute/_addons/AppUpdateControl/_controller/AppUpdateControl/_action/submitFeedBackInfo";//提交反馈信息的url地址
    public static String interactionHistoryUrl = "http://203.0.113.10:2011/p4/index.php?s=/home/addons/execute/_addons/AppUpdateControl/_controller/AppUpdateControl/_action/getAccountInteractionHistoryList";//获取历史信息列表url地址
    public static String dumpInfoSubmitUrl = "http://203.0.113.10:2011/p4/index.php?s=/home/addons/execute/_addons/AppUpdateControl/_controller/AppUpdateControl/_action/submitDumpInfo";//提交dump,log信息
    public static String helperUrl = "http://203.0.113.10:2011/p4/index.php?s=/home/Addons/execute/_addons/AppUpdateControl/_controller/AppUpdateControl/_action/showHelper/app_name/android_gistar";
    public static String contactListUrl = "http://203.0.113.20:2000/index.php?s=/home/Addons/execute/_addons/AppUpdateControl/_controller/AppUpdateControl/_action/getContactList";
    /**
     * initAppChannel overwrites this default; an unmatched environment index sets appChannelName
     * and helperUrl to empty strings, not back to these values.
     */
    public static String appChannelName = "android_gistar"; //应用程序渠道标识
    public static String appEnvironmentName = "ANDROID_GISTAR"; //应用程序环境(接入软件)
    public static int appEnvironmentId = 0;
    public static int displayDigitsLimit = 20; //坐标，设计文件等显示的位数限制
    public static int timeoutMillis = 3000;//http请求网络超时
    public static int decimalPlacesLimit = 5; // 小数点后限制位数
    public static int requestCodeSixZeroOne = 601;//手簿项目文件清单
    public static String surfaceSaveEntityIndexKey = "SurfaceSaveEntityIndex";//搜索匹配实体索引KEY
    public static String surfaceSaveRecordIndexKey = "SurfaceSaveRecordIndex";//搜索匹配点记录索引KEY
    public static String surfaceSaveOrAttributeKey = "SurfaceSaveOrAttribute";//判断查看创建是要返回数据存储界面，还是返回属性信息界面
    public static String surfaceSaveDataIsSureKey = "SurfaceSaveDataIsSure";//判断创建是否点击了确定创建按钮
    public static String surfaceSourceDataTypeKey = "SurfaceSourceDataType";//采集获取的原始测量数据
    public static String surfaceDefaultEntityTypeKey = "SurfaceDefaultEntityType";//设置默认实体类型
    public static int requestCodeSixZeroTwo = 602;//搜索匹配查看创建界面
    public static String currentProjectChangedStatusKey = "CurrentProjectChangedStatus";//当前项目是否被修改
    public static String createNewProjectStatusKey = "CreateNewProjectStatus";//是否创建了新的项目
    public static String surfaceItemInfoBackHomeKey = "SurfaceItemInfoBackHome";//实体增压编辑属性项目权限查看创建字段返回到首界面的状态KEY
    public static String surfaceItemInfoBackHomeEntityIndexKey = "SurfaceItemInfoBackHomeEntityIndex";//实体增压编辑属性项目权限查看创建字段返回到首界面的图层索引KEY
    public static String surfaceItemInfoBackHomeRecordIndexKey = "SurfaceItemInfoBackHomeRecordIndex";//实体增压编辑属性项目权限查看创建字段返回到首界面的点索引KEY
    public enum collect_type {
        collect_type_none,         ///< 无采集指令
        collect_type_screen,		///< 屏幕位置采集，此时采集点平面坐标为屏幕位置，只有y轴负半轴的高程信息有效。
        collect_type_immediately,	///< 直接采集，此时直接将当前点作为采集点
        collect_type_smooth,		///< 平滑采集，此时通过取周期内一段有效点进行高程和固定检测的结果作为采集点
        collect_type_control,      ///< 控制点采集，采集时会确保当前流动站点平面位置与选择的控制点距离小于一定范围
        collect_type_auto,			///< 自动采集，仅适用于碎部点采集过程，采集时会按照预设方式自动采集而不打断
        collect_type_indirect,///<间接采集，间接通过坐标点的平移而不直接采集的点
        collect_type_end
    }         ///<采集方式

    public static int requestCodeSixOneZero = 610;//断面线编辑-添加/编辑对断面点信息,比如里程，编码
    public static int requestCodeSixOneOne = 611;//断面线编辑-添加/编辑断面别名，比如：CK1
    public static int requestCodeSixOneTwo = 612;//断面线编辑-添加/编辑断面名称，比如：K0+000.000

    public static int requestCodeSixTwenty = 620;

    /**
     * Type codes 0, 1 and 2 select point, polyline and polygon symbols; any other type gives 0.
     * getItemByType uses the same codes, so valid indexes for a type run from 0 to this count
     * minus 1.
     */
    public static int getCountByType(int type) {
        int nCount = 0;
        if (type == 0) {
            nCount = SymbolManager.getInstance().getPointCount();
        } else if (type == 1) {
            nCount = SymbolManager.getInstance().getPolylineCount();
        } else if (type == 2) {
            nCount = SymbolManager.getInstance().getPolygonCount();
        }

        return nCount;
    }

    /**
     * Uses the same type codes as getCountByType and returns null for an unknown type; the index
     * is passed on to SymbolManager unchecked.
     */
    public static LineStyle getItemByType(int type, int index) {
        if (type == 0) {
            return SymbolManager.getInstance().getPointSymbol(index);
        } else if (type == 1) {
            return SymbolManager.getInstance().getPolylineSymbol(index);
        } else if (type == 2) {
            return SymbolManager.getInstance().getPolygonSymbol(index);
        } else {
            return null;
        }
    }

    /**
     * With a null context the cached appVersionName is returned unchanged; otherwise the installed
     * versionName is stored in the shared field before it is returned, so later readers of the
     * field see it too.
     */
    public static String getVersionName(Context context) {
        if (context != null) {
            PackageManager manager = context.getPackageManager();
            try {
                appVersionName = manager.getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                appVersionName = "1.00.000000";
            }
        }
        return appVersionName;
    }

    /**
     * Keeps digits, '+', '-', '.' and the degree, minute and second marks, so "N 30°15′20″"
     * becomes "30°15′20″"; unlike the sanitize methods, no length cap is applied.
     */
    public static String stripNonNumeric(String sInput) {
        String sPattern = "[^0-9+\\-.°′″]";
        Pattern pPattern = Pattern.compile(sPattern);

        Matcher mMatcher = pPattern.matcher(sInput);
        return mMatcher.replaceAll("").trim();
    }

    /**
     * Keeps ASCII letters, digits, CJK ideographs U+4E00–U+9FA5, ASCII punctuation and the angle
     * marks, then shortens the result until its default-charset byte count is at most nMaxBytes.
     */
    public static String sanitizeTextToBytes(String sInput, int nMaxBytes) {
        String sPattern = "[^a-zA-Z0-9\\u4E00-\\u9FA5!\"#$%&'()*+,\\-./:;<=>?@\\[\\]^_`{|}~°′″]";
        Pattern pPattern = Pattern.compile(sPattern);

        Matcher mMatcher = pPattern.matcher(sInput);
        String sOutput = mMatcher.replaceAll("").trim();

        int nBytes = sOutput.getBytes().length; //获得字符串字节数

        // i starts at nMaxBytes and drops by one each pass, and the string is cut to i characters
        // only once it is longer than i, then re-measured. With a limit of 50 and 20 CJK
        // characters of 3 bytes each (60 bytes), i falls to 19 before the first cut, then the text
        // is cut to 19, 18, 17 and 16 characters, stopping at 48 bytes.
        int i = nMaxBytes;
        while (nBytes > nMaxBytes) {
            i--;
            if (sOutput.length() > i) {
                sOutput = sOutput.substring(0, i);
            } else {
                continue;
            }
            nBytes = sOutput.getBytes().length; //获得字符串字节数
        }

        return sOutput;
    }

    /**
     * Same byte truncation as sanitizeTextToBytes, but only letters, digits, underscore and CJK
     * ideographs survive, so "pt-01 A" becomes "pt01A".
     */
    public static String sanitizeIdentifierToBytes(String sInput, int nMaxBytes) {
        String sPattern = "[^a-zA-Z0-9_\\u4e00-\\u9fa5]";
        Pattern pPattern = Pattern.compile(sPattern);

        Matcher mMatcher = pPattern.matcher(sInput);
        String sOutput = mMatcher.replaceAll("").trim();
        int nBytes = sOutput.getBytes().length; //获得字符串字节数

        int i = nMaxBytes;
        while (nBytes > nMaxBytes) {
            i--;
            if (sOutput.length() > i) {
                sOutput = sOutput.substring(0, i);
            } else {
                continue;
            }
            nBytes = sOutput.getBytes().length; //获得字符串字节数
        }

        return sOutput;
    }

    /**
     * Keeps only digits, '+', '-' and '.', all one byte each, then truncates as above. An
     * over-long input ends at nMaxBytes − 1 characters: with the limit of 15 used by
     * bindInputFilter, 20 digits become 14, while exactly 15 digits are kept whole.
     */
    public static String sanitizeNumberToBytes(String sInput, int nMaxBytes) {
        String sPattern = "[^0-9+\\-.]";
        Pattern pPattern = Pattern.compile(sPattern);

        Matcher mMatcher = pPattern.matcher(sInput);
        String sOutput = mMatcher.replaceAll("").trim();
        int nBytes = sOutput.getBytes().length; //获得字符串字节数

        int i = nMaxBytes;
        while (nBytes > nMaxBytes) {
            i--;
            if (sOutput.length() > i) {
                sOutput = sOutput.substring(0, i);
            } else {
                continue;
            }
            nBytes = sOutput.getBytes().length; //获得字符串字节数
        }

        return sOutput;
    }

    /**
     * Keeps whitespace, '*', ASCII letters, digits, underscore and CJK ideographs; the result is
     * returned without trimming or byte truncation.
     */
    public static String stripSpecialCharacters(String sInput, int nMaxBytes) {
        String sPattern = "[^\\s*a-zA-Z0-9_\\u4e00-\\u9fa5]";
        Pattern pPattern = Pattern.compile(sPattern);

        Matcher mMatcher = pPattern.matcher(sInput);
        return mMatcher.replaceAll("");
    }

    /**
     * Each byte becomes two uppercase hex digits, high nibble first. Masking with 0xF0 and 0x0F
     * removes the sign extension of negative bytes, so byte -85 (0xAB) yields "AB"; an empty array
     * gives an empty string.
     */
    public static String bytesToHex(byte[] btData) {
        char[] hexChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

        StringBuilder sb = new StringBuilder(2 * btData.length);
        for (int i = 0; i < btData.length; ++i) {
            sb.append(hexChars[(btData[i] & 0xF0) >>> 4]);
            sb.append(hexChars[btData[i] & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Index 0 follows the sensor, 1 forces landscape and 2 portrait. Any other index leaves 0,
     * which is the value of SCREEN_ORIENTATION_LANDSCAPE, so it also requests landscape.
     */
    public static void setScreenOrientation(Activity activity, int screenOrientationIndex) {
        int activityInfo = 0;
        if (screenOrientationIndex == 0) {
            activityInfo = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        } else if (screenOrientationIndex == 1) {
            activityInfo = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if (screenOrientationIndex == 2) {
            activityInfo = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        activity.setRequestedOrientation(activityInfo);
    }

    /**
     * The flag is set on this activity's window, so it applies only while that window is showing.
     */
    public static void setKeepScreenOn(Activity activity, boolean openScreenAlwaysOn) {
        if (openScreenAlwaysOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Indexes 1–9 pick a fixed locale; 0 and any other value use the device default. The locale is
     * written into the Configuration held by this Context's Resources and applied with
     * updateConfiguration.
     */
    public static void setLanguage(Context context, int languageIndex) {
        if (context == null) {
            return;
        }
        Resources resources = context.getResources();//获得res资源对象
        Configuration config = resources.getConfiguration();//获得设置对象
        DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。
        switch (languageIndex) {
            case 0:
                config.locale = Locale.getDefault();
                break;
            case 1:
                config.locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 2:
                config.locale = Locale.ENGLISH;
                break;
            case 3:
                config.locale = localeRussian;
                break;
            case 4:
                config.locale = localeSpanish;
                break;
            case 5:
                config.locale = localeKorean;
                break;
            case 6:
                config.locale = localeHungarian;
                break;
            case 7:
                config.locale = localePortuguese;
                break;
            case 8:
                config.locale = localeTurkish;
                break;
            case 9:
                config.locale = localeBulgarian;
                break;
            default:
                config.locale = Locale.getDefault();
                break;
        }

        resources.updateConfiguration(config, dm);
    }

    /**
     * Locale lowercases the language and uppercases the country, so new Locale("RU", "ru", "") is
     * ru_RU and the Korean entry is ko_KR.
     */
    private final static Locale localeRussian = new Locale("RU", "ru", "");
    private final static Locale localeSpanish = new Locale("ES", "es", "");
    private final static Locale localeKorean = new Locale("KO", "kr", "");
    private final static Locale localeHungarian = new Locale("HU", "hu", "");
    private final static Locale localePortuguese = new Locale("PT", "pt", "");
    private final static Locale localeTurkish = new Locale("TR", "tr", "");
    private final static Locale localeBulgarian = new Locale("BG", "bg", "");

    /**
     * 初始话应用程序的渠道标示
     */
    public static void initAppChannel(Context context, int themeResId , int appEnvironmentIndex) {
        // Version, theme and environment index are stored first; then environments 21, 23, 25 and
        // 26 each get their own channel name and help URL, and any other index leaves both as
        // empty strings.
        String helperUrlRet = "";
        String appChannelNameRet = "";

        appVersionName = ControlDataSourceGlobalUtil.getVersionName(context);
        // The themeResId parameter shadows the field, so the assignment must be qualified with the
        // class name.
        ControlDataSourceGlobalUtil.themeResId = themeResId ;
        appEnvironmentId = appEnvironmentIndex;
        switch (appEnvironmentIndex) {
            case 21:
                appChannelNameRet = "android_gistar";
                helperUrlRet = "http://203.0.113.10:2011/p4/index.php?s=/home/Addons/execute/_addons/AppUpdateControl/_controller/AppUpdateControl/_action/showHelper/app_name/android_gistar";
                break;
            case 23:
                appChannelNameRet = "android_egstar";
                helperUrlRet = "http://203.0.113.10:2011/p4/index.php?s=/home/Addons/execute/_addons/AppUpdateControl/_controller/AppUpdateControl/_action/showHelper/app_name/android_egstar";
                break;
            case 25:
                appChannelNameRet = "android_railstar";
                helperUrlRet = "http://203.0.113.10:2011/p4/index.php?s=/home/Addons/execute/_addons/AppUpdateControl/_controller/AppUpdateControl/_action/showHelper/app_name/android_railstar";
                break;
            case 26:
                appChannelNameRet = "android_epstar";
                helperUrlRet = "http://203.0.113.10:2011/p4/index.php?s=/home/Addons/execute/_addons/AppUpdateControl/_controller/AppUpdateControl/_action/showHelper/app_name/android_epstar";
                break;
            default:
                break;
        }
        helperUrl = helperUrlRet;
        appChannelName = appChannelNameRet;
    }

    /**
     * 绑定文本输入限制的文本变化监听事件
     *
     * @param limitType     1:字母汉字+数字 2:数字 3:数字及度分秒符号
     */
    public static void bindInputFilter(final EditText editText, final int limitType) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Type 1 sanitizes and caps at 50 bytes, type 2 at 15 bytes, and type 3 only
                // strips. With any other limitType ret stays empty, so any non-empty text is
                // cleared.
                String ret = "";
                if (limitType == 1) {
                    ret = ControlDataSourceGlobalUtil.sanitizeTextToBytes(s.toString(), 50);
                } else if (limitType == 2) {
                    ret = ControlDataSourceGlobalUtil.sanitizeNumberToBytes(s.toString(), 15);
                } else if (limitType == 3) {
                    ret = ControlDataSourceGlobalUtil.stripNonNumeric(s.toString());
                }

                // setText fires this listener again; the second pass yields the same string, so
                // the recursion stops after one extra call. The cursor is then placed at the end
                // of the new text.
                if (ret.compareTo(s.toString()) != 0) {
                    editText.setText(ret);
                    editText.setSelection(ret.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,  int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 根据所有子项重新计算ListView的高度
     */
    public static void setListViewHeightByChildren(ListView listView) {
        // Each row is measured with measure(0, 0), UNSPECIFIED in both directions, so it reports
        // its natural height; 3 rows of 40 px with a 2 px divider give 120 + 2 × 2 = 124.
        if (listView != null) {
            // 获取ListView对应的Adapter
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter == null) {
                return;
            }
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            // listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个ListView完整显示需要的高度
        }

    }

    /**
     * 当oldPath文件存在时，拷贝文件到newPath
     * <p/>
     * oldPath--待拷贝文件的路径
     * newPath--目的文件路径
     */
    public static void copyFile(String oldPath, String newPath) {
        // Does nothing when oldPath is missing, and an existing newPath is overwritten. Data moves
        // in 1444-byte chunks, with the running total printed to standard output. Any exception is
        // printed and swallowed, so the caller gets no failure signal; the finally block closes
        // whichever streams were opened.
        InputStream in = null;
        FileOutputStream out = null;
        try {
            int bytesum = 0; // 已读取的总字节数
            int byteread = 0; // 读取的字节数
            File file = new File(oldPath);
            if (file.exists()) { // 文件存在时

                in = new FileInputStream(oldPath); // 读入原文件
                out = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];

                while ((byteread = in.read(buffer)) != -1) {
                    bytesum += byteread;
                    System.out.println(bytesum);
                    out.write(buffer, 0, byteread);
                }
                in.close();
                out.close();
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取完整的版本号(包括应用环境)
     *
     * @return 版本号.应用环境，如 1.02.000000.ANDROID_GISTAR
     */
    public static String getFullVersion(Context context) {
        // Refreshes the shared version from the package when a context is given, then appends
        // appEnvironmentName, which initAppChannel does not change.
        if (context != null) {
            appVersionName = ControlDataSourceGlobalUtil.getVersionName(context);
        }
        return appVersionName + "." + appEnvironmentName;
    }

    /**
     * 生成文件MD5
     */
    public static String getFileMd5(String filepath) {
        //创建一个缓冲区
        byte[] buffer = new byte[1024];
        //创建一个文件字节输入流对象
        InputStream in;
        // Streams the file through MD5 in 1024-byte reads and returns the 16-byte digest as 32
        // uppercase hex characters via bytesToHex. A missing file or any read error prints "error"
        // and returns null.
        try {
            in = new FileInputStream(filepath);
            //创建一个能够进行MD5散列加密的对象
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            //定义一个变量，记录从字节流中读取的字节数；
            int len;
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            //关闭字节输入流对象
            in.close();
            return bytesToHex(digest.digest());
        } catch (Exception e) {
            System.out.println("error");
            return null;
        }
    }

}
