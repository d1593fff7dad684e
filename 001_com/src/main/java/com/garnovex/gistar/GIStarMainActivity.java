/*
 * Runs the main map screen of a GNSS field-survey app. It shows the map and turns each receiver
 * fix into panel text, stakeout guidance, fence sounds and collected points. Taps, toolbar
 * buttons, popup menus and returning screens are routed to editors and managers held as
 * singletons. The shared value UIStatePar.mainStatus decides what a map tap, a toolbar button or
 * the back key does, and switchMainStatus changes it and rebuilds the toolbars, title, panel rows
 * and collect listener to match. Screens launched from here report back through onActivityResult
 * by request code, and other screens send commands through onNewIntent as integer action types.
 */
package com.garnovex.gistar;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garnovex.task.UpdateManager;
import com.garnovex.basiccommon.ActivityController;
import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.ProjectNames;
import com.garnovex.basiccommon.CollectStatusCallback;
import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basiccommon.ControlDataSourceGlobalUtil.collect_type;
import com.garnovex.basiccommon.DetailLineEditor;
import com.garnovex.basiccommon.ExifHelper;
import com.garnovex.basiccommon.FileUtil;
import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.basiccommon.MapHelper;
import com.garnovex.basiccommon.MapTouchHandler;
import com.garnovex.basiccommon.PointCoordDialogs;
import com.garnovex.basiccommon.SouthMapViewListener;
import com.garnovex.basiccommon.SurveyCollectManager;
import com.garnovex.basiccommon.UIStatePar;
import com.garnovex.basiccommon.UIStatePar.edit_surface_command;
import com.garnovex.basiccommon.UIStatePar.main_status;
import com.garnovex.config.Indexed;
import com.garnovex.config.ItemEvents.ItemListEvent;
import com.garnovex.config.stakeout.LocationEvent;
import com.garnovex.control.ActivationConfig;
import com.garnovex.control.GpsReceiver;
import com.garnovex.control.MapViewport;
import com.garnovex.control.ServiceClient;
import com.garnovex.coordtransform.CoordinateSystemParameter2;
import com.garnovex.coordtransform.CorrectParameter;
import com.garnovex.coordtransform.FourParamTransform;
import com.garnovex.coordtransform.HeightFitParam;
import com.garnovex.coordtransform.SevenParamTransform;
import com.garnovex.could.CloudService;
import com.garnovex.could.CloudSyncManager;
import com.garnovex.curvelib.StakeoutResult;
import com.garnovex.curvelib.eDataType;
import com.garnovex.curvelib.eStakeMode;
import com.garnovex.customwidget.ActionItem;
import com.garnovex.customwidget.ActionPopupWindow;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.DoubleEditDialogFragment;
import com.garnovex.customwidget.LevelView;
import com.garnovex.customwidget.SelectDialog;
import com.garnovex.customwidget.SingleEditDialogFragment;
import com.garnovex.draw.DrawObject;
import com.garnovex.draw.FenceOverlay;
import com.garnovex.draw.LayerManager;
import com.garnovex.draw.MeasureTool;
import com.garnovex.draw.ScreenPoint;
import com.garnovex.draw.SouthMapView;
import com.garnovex.draw.Vertex;
import com.garnovex.fileimport.MapCoordConverter;
import com.garnovex.fileimport.MediaScannerNotifier;
import com.garnovex.fileimport.SoundManager;
import com.garnovex.layer.LayerPageManagerActivity2;
import com.garnovex.project.FeatureEditor;
import com.garnovex.project.PointLayerManager;
import com.garnovex.project.ProgramManagerPageActivity;
import com.garnovex.project.ProgramNewPageActivity;
import com.garnovex.project.ProjectManager;
import com.garnovex.project.ProjectState;
import com.garnovex.register.RegistrationManager;
import com.garnovex.serial.SerialManager;
import com.garnovex.setting.SettingItemPageCollectConditionActivity2;
import com.garnovex.southcxxlib.dicsvg.SvgDocument;
import com.garnovex.stakeout.CurveStakeLayer;
import com.garnovex.stakeout.MarkerLayer;
import com.garnovex.stakeout.PointStakeLayer;
import com.garnovex.stakeout.RoadStakeLayer;
import com.garnovex.stakeout.StakeoutManager;
import com.garnovex.surface.DetailLineManagerActivity;
import com.garnovex.surface.ShapeInfoManagerPageActivity;
import com.garnovex.surface.SurfaceManagerPageActivity;
import com.garnovex.surface.SurfaceManagerPageItemInfoActivity;
import com.garnovex.surface.SurfaceSaveHandler;
import com.garnovex.surface.SurveyPointManagerPageActivity;
import com.garnovex.tools.CollectTypePopup;
import com.garnovex.tools.CoveragePopup;
import com.garnovex.tools.IndirectCollectDialog;
import com.garnovex.tools.LayoutPopWindow;
import com.garnovex.tools.NavigationPopup;
import com.garnovex.tools.StakeoutDialog;
import com.garnovex.tools.StatisticsAnalysisActivity;
import com.garnovex.tools.ToolsManagerPopWindow;
import com.garnovex.tools.ToolsPagePanelInfoShowActivity;
import com.garnovex.tools.ToolsPageStakeoutInfoActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.config.Configuration;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.util.GeoPoint;

/**
 * Implements the listener interfaces of its own buttons, list popups, popup dismissal and the
 * name, list and indirect-collect dialogs. Each of these widgets calls back into this one
 * instance, and the handler tells the sources apart by view id, adapter tag or request code.
 */
public class GIStarMainActivity extends CustomActivity implements View.OnClickListener, View.OnLongClickListener,
        AdapterView.OnItemClickListener, PopupWindow.OnDismissListener,
        SingleEditDialogFragment.OnSingleInputListener, DoubleEditDialogFragment.OnDoubleInputListener,
        SelectDialog.ListDialogCallback, IndirectCollectDialog.OnConfirmListener {
    /**
     * Six panel rows. On each fix, onLocationChanged fills row i from entry i of visibleIndexes
     * and blanks any row that has no entry. Until the first fix arrives, or after the gps provider
     * is lost, the rows show "?".
     */
    private TextView infoText1;
    private TextView infoText2;
    private TextView infoText3;
    private TextView infoText4;
    private TextView infoText5;
    private TextView infoText6;

    /**
     * In portrait switchMainStatus shows at most one of these three bars for the current status.
     * In landscape it hides all three, and onCreateOptionsMenu's action-bar menus stand in for
     * them.
     */
    private View mainToolBar;
    private View surfaceToolBar;
    private View roadStakeToolBar;
    private ToolsManagerPopWindow toolsMenu;
    Animation pushUpIn;
    Animation pushUpOut;
    /**
     * Set to the name typed when a track starts (request code 3). Each photo taken during that
     * track uses it as the start of its file name.
     */
    private String photoBaseName;

    private GpsReceiver gpsReceiver;
    private LevelView levelView;
    private SensorManager sensorManager;
    private Sensor accelSensor;
    private Sensor magneticSensor;
    /**
     * Created lazily in onResume while the level view is enabled, and unregistered again in
     * onPause and onStop, so sensor events only arrive while the screen is active.
     */
    private SensorListener sensorListener;
    /**
     * Singleton overlay added to the map in initMapView and again after every map-source reload.
     * On each fix it decides which fence sound plays.
     */
    private FenceOverlay fenceOverlay;

    private final int stakeoutModeCount = 3;
    public final int toolbarItemCount = 4;
    private MapHelper roadStakeoutController = null;
    private SurveyCollectManager collectController = null;
    private View navigationControl;
    /**
     * Latest accelerometer and magnetometer readings, and the rotation matrix and orientation
     * angles that SensorListener recomputes from both readings on every sensor event.
     */
    private float[] accelValues = new float[3];
    private float[] magneticValues = new float[3];
    private float[] rotationMatrix = new float[9];
    private float[] orientation = new float[3];
    /**
     * initHeadingOffset sets this to 30 for machine ids starting with SEH and to 0 otherwise.
     * SensorListener adds it to the pitch angle before that angle reaches the level view.
     */
    private int headingOffset = 0;  // 手机型号相关的航向角偏差
    /**
     * Name of the layer or extra list entry last picked in the surface list. Search-mode taps pass
     * it to LayerManager.hitTest together with UIStatePar.surfaceIndex.
     */
    String currentSurfaceName = "";

    /* 服务连接 */
    private ServiceClient gpsConnection = null;

    /* 图片相关 */
    private String photoPath = "";
    /**
     * Position read at the moment the photo button is pressed. When the camera returns with
     * request code 200, these values are written into the photo's EXIF data.
     */
    private double photoLatitude = 0;
    private double photoLongitude = 0;
    /**
     * Counts photos in the current track. A new track resets it to 0, and it is incremented before
     * each file name is built, so the first photo of a track is numbered 1.
     */
    private int photoIndex = 0;

    /* 缩放平移后的视图范围 */
    private IGeoPoint mapCenter = null;
    /**
     * The touch handler's reset captures this center and zoom. onResume, onSaveInstanceState and
     * the layer-manager result pass them to centerMap to restore the view.
     */
    private double zoomLevel = 15;

    // 绘制线状地物的控制
    private DetailLineEditor.EditListener detailLineListener = new DetailLineEditor.EditListener() {

        // The line editor keeps the data itself. Each saved line, saved point or deleted line only
        // needs the map redrawn to show the change.
        @Override
        public void onLineSaved() {
            mapView.invalidate();
        }

        @Override
        public void onPointSaved() {
            mapView.invalidate();
        }

        @Override
        public void onLineDeleted() {
            mapView.invalidate();
        }

    };

    /* 地图的平移、缩放等操作的响应 */
    SouthMapViewListener mapViewListener = null;

    /* 绘制线、面状地物的操作的菜单 */
    private ActionPopupWindow surfaceEditMenu = null;

    /* 地图视图 */
    private SouthMapView mapView = null;

    /* 界面上地图视图的偏移 */
    private int mapScreenOffset[] = null;

    /* 线划图层选择菜单 */
    private CoveragePopup surfaceListMenu = null;

    /* 采集方式的菜单 */
    private CollectTypePopup collectTypeMenu = null;

    /* 线划图工具展开的更多菜单 */
    private LayoutPopWindow toolsMoreMenu = null;

    /* 线划图展开的更多菜单 */
    private LayoutPopWindow surfaceToolsMenu = null;

    /* 放样导航 */
    private NavigationPopup navigationMenu = null;

    // GPS定位信息
    LocationListener locationListener = new LocationListener() {
        // State kept across fixes. sampleCount counts the first 60 fixes for the periodic position
        // save. gpsReady records whether a status-111 message with extras has arrived since the
        // provider was last enabled.
        int sampleCount = 0;
        boolean firstFix = true;
        boolean gpsReady = false;

        @Override
        public void onLocationChanged(Location location) {
            // A null fix is ignored before any shared state is touched.
            if (null == location)
                return;
            // The fix is copied into ActivationConfig first, because everything below reads
            // latitude, longitude, projected coordinates and RMS values from there.
            ActivationConfig.getInstance().updateFromLocation(location);

            // Only the first 60 fixes are counted. Once past 3, a fix whose time in whole seconds
            // leaves remainder 4 when divided by 30 saves the position; for example, 1234 s
            // qualifies since 1234 = 41·30 + 4. While a registration reply is pending, the count
            // is set back to 3 and the registration is resent, so the retry repeats at each such
            // fix until the reply comes.
            if (sampleCount < 60) {
                sampleCount++;

                if (sampleCount > 3 && location.getTime() / 1000L % 30L == 4L) {
                    BasicConfig.getInstance(null).saveLastPosition(location.getLatitude(), location.getLongitude());
                    if (RegistrationManager.getInstance(null).isResponsePending()) {
                        sampleCount = 3;
                        roadStakeoutController.sendRegisterInfo();
                    }
                }
            }

            // 检查日期
            roadStakeoutController.checkRegisterExpiry(location.getTime());

            // 注册处理
            roadStakeoutController.checkLocationLimit(location);

            // Held as a local because the rest of this method reads it many times.
            ActivationConfig gpsInfo = ActivationConfig.getInstance();

            // 跟随
            if (UIStatePar.autoCollect) {
                // In follow mode the map tracks the fix. With the base layer hidden, the fix is
                // converted to map coordinates and the center moves only when the point lies
                // outside the view. Otherwise the viewport center is set straight to the projected
                // coordinates.
                if (LayerManager.getInstance().isBaseLayerHidden()) {
                    double[] mapCoord = MapCoordConverter.getMapCoordinates(gpsInfo.getLatitude(), gpsInfo.getLongitude());
                    double mapX = mapCoord[0];
                    double mapY = mapCoord[1];
                    mapViewListener.moveMapCenterIfOutside(mapView, mapX, mapY, false);
                } else {
                    MapViewport.getInstance().setCenter(gpsInfo.getProjectedX(), gpsInfo.getProjectedY(), false);
                }
            }

            // The solution state is forced to 1 before the status call below. That call can then
            // overwrite it from the fix's extras.
            if (!gpsReady) {
                gpsInfo.setFixStatus(1);
            }

            // The fix's extras are run through onStatusChanged as status 111 before the panel and
            // the collect controller read the state, so a fix carrying receiver extras shows its
            // own solution state, satellites, antenna and RTCM values.
            onStatusChanged("gps", 111, location.getExtras());

            // 放样
            StakeoutResult pStakeResult = null;
            // 0 means no stakeout, and 1, 2 and 3 mean point, line and curve stakeout; getInfoText
            // uses this to choose which values to format. Road stakeout falls to the default
            // branch and leaves the result null.
            int nStakeType = 0;

            switch (UIStatePar.mainStatus) {
                case main_PointStakeout: {
                    pStakeResult = StakeoutManager.getInstance().calculate(gpsInfo.getProjectedX(), gpsInfo.getProjectedY(), gpsInfo.getProjectedZ());
                    nStakeType = 1;
                    break;
                }
                case main_LineStakeout: {
                    pStakeResult = StakeoutManager.getInstance().calculate(gpsInfo.getProjectedX(), gpsInfo.getProjectedY(), gpsInfo.getProjectedZ());
                    nStakeType = 2;
                    break;
                }
                case main_CurveStakeout: {
                    pStakeResult = StakeoutManager.getInstance().calculate(gpsInfo.getProjectedX(), gpsInfo.getProjectedY(), gpsInfo.getProjectedZ());
                    nStakeType = 3;
                    break;
                }
                default:
                    break;
            }

            // Rows map one-to-one onto visibleIndexes. With indexes "0,10,11", rows 1 to 3 show
            // items 0, 10 and 11, and rows 4 to 6 are cleared. Outside stakeout pStakeResult stays
            // null, and getInfoText receives it unchanged.
            if (visibleIndexes.size() > 0) {
                int nIndex = visibleIndexes.get(0);
                infoText1.setText(roadStakeoutController.getInfoText(nStakeType, nIndex, pStakeResult));
            } else {
                infoText1.setText("");
            }

            if (visibleIndexes.size() > 1) {
                int nIndex = visibleIndexes.get(1);
                infoText2.setText(roadStakeoutController.getInfoText(nStakeType, nIndex, pStakeResult));
            } else {
                infoText2.setText("");
            }

            if (visibleIndexes.size() > 2) {
                int nIndex = visibleIndexes.get(2);
                infoText3.setText(roadStakeoutController.getInfoText(nStakeType, nIndex, pStakeResult));
            } else {
                infoText3.setText("");
            }

            if (visibleIndexes.size() > 3) {
                int nIndex = visibleIndexes.get(3);
                infoText4.setText(roadStakeoutController.getInfoText(nStakeType, nIndex, pStakeResult));
            } else {
                infoText4.setText("");
            }

            if (visibleIndexes.size() > 4) {
                int nIndex = visibleIndexes.get(4);
                infoText5.setText(roadStakeoutController.getInfoText(nStakeType, nIndex, pStakeResult));
            } else {
                infoText5.setText("");
            }

            if (visibleIndexes.size() > 5) {
                int nIndex = visibleIndexes.get(5);
                infoText6.setText(roadStakeoutController.getInfoText(nStakeType, nIndex, pStakeResult));
            } else {
                infoText6.setText("");
            }

            // Guidance goes on the event bus only for a result whose distance is under 1e9.
            // Azimuth is padded to three whole digits, so 5.3 becomes "005.30". Distance, offsets
            // and RMS values get two decimals, so 7.1 becomes "7.10".
            if (pStakeResult != null && pStakeResult.getDistance() < 1.0e9) {
                DecimalFormat nsDf = new DecimalFormat("000.00");
                DecimalFormat fdDf = new DecimalFormat("0.00");

                EventBus.getDefault().post(new LocationEvent(nsDf.format(pStakeResult.getAzimuth()),
                        fdDf.format(pStakeResult.getDistance()), fdDf.format(pStakeResult.getDx()),
                        fdDf.format(pStakeResult.getDy()), fdDf.format(gpsInfo.getHRMS()),
                        fdDf.format(gpsInfo.getVRMS())));
            }

            // 刷新视图
            if (mapView != null)
                mapView.invalidate();

            // The fix goes to the collect controller after the redraw.
            collectController.onLocationChanged(location);

            // 电子围栏
            if (BasicConfig.getInstance(null).isShowFence()) {
                // While the fence is shown, each fix plays one sound. Slot one plays inside the
                // fence; slot zero plays outside it or when there is no overlay (slots are loaded
                // in onCreate).
                if (fenceOverlay != null && fenceOverlay.isInsideFence(gpsInfo)) {
                    SoundManager.getInstance().playSlotOne();
                } else {
                    SoundManager.getInstance().playSlotZero();
                }
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Only the gps provider counts, compared without regard to case. Losing it resets the
            // shared receiver state, marks every panel row with "?" and shows a toast. Both
            // coordinate-type branches write the same placeholder.
            if (0 == provider.compareToIgnoreCase("gps")) {
                ActivationConfig.resetInstance();

                //更新界面状态
                if (null != infoText1)
                    infoText1.setText("?");

                if (null != infoText3)
                    infoText3.setText("?");

                if (null != infoText2)
                    infoText2.setText("?");

                if (BasicConfig.getInstance(null).getShowCoordType() == 0) {
                    // 经纬度
                    if (null != infoText4)
                        infoText4.setText("?");

                    if (null != infoText5)
                        infoText5.setText("?");

                    if (null != infoText6)
                        infoText6.setText("?");
                } else {
                    // 用户坐标
                    if (null != infoText4)
                        infoText4.setText("?");

                    if (null != infoText5)
                        infoText5.setText("?");

                    if (null != infoText6)
                        infoText6.setText("?");
                }
                showToast(getResources().getString(R.string.ConnnectIsOff));
            }
            Log.e("ERROR GPS", "onProviderDisabled");
        }

        @Override
        public void onProviderEnabled(String provider) {
            // After the provider comes back, state 1 is forced again on each fix until a new
            // status-111 message with extras arrives.
            gpsReady = false;
            Log.e("ERROR GPS", "onProviderEnabled");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Only status 111 with non-null extras is handled. gpsReady turns true before the
            // solution state is checked, and a missing or negative state returns at once, leaving
            // satellites, antenna and RTCM values from the previous fix untouched.
            if (null != extras) {
                if (status == 111) {
                    gpsReady = true;
                    int solutionState = extras.getInt("GARNOVEXSolutionState", -1);
                    if (solutionState < 0) {
                        return;
                    }

                    ActivationConfig.getInstance().setFixStatus(solutionState);

                    // 卫星信息
                    int satInView = extras.getInt("GARNOVEXSatInView", 0);
                    int satLock = extras.getInt("GARNOVEXSatLock", 0);
                    String otherInfo = extras.getString("GARNOVEXOtherInfo", "");
                    ActivationConfig.getInstance().setOtherInfo(otherInfo);
                    ActivationConfig.getInstance().setSatelliteCounts(satLock, satInView);

                    // Antenna Info
                    String antennaInfo = extras.getString("GARNOVEXAntennaInfo", "");
                    ActivationConfig.getInstance().setCorrectionData(antennaInfo);

                    // RTCM Info
                    int nRTCMReturn = extras.getInt("SOUTHGNSRTCMReturn", 2);
                    boolean bRTCMHaveProject = extras.getBoolean("SOUTHGNSSRTCMHaveProj", false);
                    ActivationConfig.getInstance().setSolveMode(nRTCMReturn);
                    ActivationConfig.getInstance().setUseFixedPosition(bRTCMHaveProject);

                    double dX = extras.getDouble("SOUTHGNSSRTCMResultXx", 0.0);
                    double dY = extras.getDouble("SOUTHGNSSRTCMResultYy", 0.0);
                    double dH = extras.getDouble("SOUTHGNSSRTCMResultZh", 0.0);
                    ActivationConfig.getInstance().setFixedPosition(dX, dY, dH);
                }
            }
        }
    };

    /*===========采集控制器===============================*/
    CollectStatusCallback collectCallback = new CollectStatusCallback() {
        // One toast is created on first use and then reused. A new message replaces the text of
        // the toast already showing rather than queuing another one.
        private Toast toast = null;

        @Override
        public void onAutoCollectRunning() {
            // The auto and control-point buttons share the same start and pause images. Each
            // callback looks its button up again and skips it when the current layout has none.
            ImageView btnAuto = (ImageView) findViewById(R.id.controlCollectTypeAuto);
            if (btnAuto != null)
                btnAuto.setImageResource(R.drawable.btn_map_collect_auto_pause);
        }

        @Override
        public void onAutoCollectStopped() {
            ImageView btnAuto = (ImageView) findViewById(R.id.controlCollectTypeAuto);
            if (btnAuto != null)
                btnAuto.setImageResource(R.drawable.btn_map_collect_auto_start);
        }

        @Override
        public void onSmoothCollectRunning() {
            ImageView smoothButton = (ImageView) findViewById(R.id.controlCollectTypeSmooth);
            if (smoothButton != null) {
                smoothButton.setImageResource(R.drawable.btn_map_collect_smooth_doing);
            }
        }

        @Override
        public void onSmoothCollectStopped() {
            ImageView smoothButton = (ImageView) findViewById(R.id.controlCollectTypeSmooth);
            if (smoothButton != null) {
                smoothButton.setImageResource(R.drawable.btn_map_collect_smooth_normal);
            }
        }

        @Override
        public void onControlCollectRunning() {
            ImageView btnControl = (ImageView) findViewById(R.id.controlCollectTypeControlPoint);
            if (btnControl != null)
                btnControl.setImageResource(R.drawable.btn_map_collect_auto_pause);
        }

        @Override
        public void onControlCollectStopped() {
            ImageView btnControl = (ImageView) findViewById(R.id.controlCollectTypeControlPoint);
            if (btnControl != null)
                btnControl.setImageResource(R.drawable.btn_map_collect_auto_start);
        }

        // Lets the collect manager ask for a redraw after it changes collected data.
        @Override
        public void onRefreshMap() {
            if (mapView != null)
                mapView.invalidate();
        }

        @Override
        public void onMessage(String text) {
            if (null != text && !text.isEmpty()) {
                if (null == toast) {
                    // The toast is built on MapHelper's context. Empty or null text and a null
                    // toast both drop the message without showing anything.
                    toast = Toast.makeText(roadStakeoutController.getContext(), "", Toast.LENGTH_SHORT);
                }
                if (null == toast)
                    return;

                toast.setText(text);
                toast.show();
            }
        }
    };

    /**
     * Panel item ids for rows 1 to 6, in row order. loadVisibleIndexes fills the list from the
     * comma-separated setting for the current mode, and switchMainStatus reloads it on each
     * switch.
     */
    private ArrayList<Integer> visibleIndexes = new ArrayList<>();

    /**
     * SensorListener posts message 1 here when tilt compensation uses receiver data. The level
     * view then shows the receiver's east and north offsets and the negated height offset instead
     * of the phone's angles.
     */
    Handler sensorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            levelView.updateBallPosition(
                    ActivationConfig.getInstance().offsetE,
                    ActivationConfig.getInstance().offsetN,
                    -ActivationConfig.getInstance().offsetH);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Projection names are registered before the layout or any project code can read them.
        ProjectNames.setNames(getResources().getStringArray(R.array.coordinate_projection_names));
        setContentView(R.layout.activity_gistar_main);
        getActionBar().setTitle(R.string.app_name);
        getActionBar().setDisplayShowHomeEnabled(true);

        // 绘制线状地物的控制
        DetailLineEditor.init(this, detailLineListener);

        MediaScannerNotifier.getInstance(this);

        // 电子围栏提示音: slot 0 plays for a fix outside the fence, slot 1 inside
        SoundManager.getInstance().loadSoundToSlotZero(this, R.raw.fence_outside);
        SoundManager.getInstance().loadSoundToSlotOne(this, R.raw.fence_inside);

        /* 服务连接 */
        gpsConnection = new ServiceClient();
        // The service binding is held for the life of the activity and released in onDestroy.
        gpsConnection.bind(this);
        BasicConfig.getInstance(this).setCustomEnabled(0);
        // Sets the base directory name, main-screen class and registration defaults before the
        // code below asks ProjectManager for any path.
        initAppConfig();
        // 数据初始化
        roadStakeoutController = MapHelper.getInstance(this);
        LayerManager.getInstance().setContext(this.getApplicationContext());
        roadStakeoutController.initLocalizedStrings();
        collectController = SurveyCollectManager.getInstance(this);
        collectController.setCallback(collectCallback);

        // With no project open, the dictionary and coordinate-system assets are copied, and then
        // the last project is reopened. If that fails, the new-project screen opens, and
        // onActivityResult creates a default project if the user comes back without one.
        if (!ProjectManager.getInstance().isProjectOpen()) {
            //拷贝字典库及坐标系
            FileUtil.copyAssets(getAssets(), "Dic", ProjectManager.getInstance().getDicPath());
            FileUtil.copyAssets(getAssets(), "CoordSys", ProjectManager.getInstance().getCoordSysPath());

            if (roadStakeoutController.openCurrentProject()) {
                refreshProject();
            } else {
                // 新建工程
                startActivityForResult(new Intent(this, ProgramNewPageActivity.class), ControlDataSourceGlobalUtil.requestCodeSixOneZero);
                overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
            }
        }

        // 地图初始化
        initMapView();

        // The map view and mapViewListener exist only after initMapView. LayerManager and
        // initViews both use them, so this order must hold.
        LayerManager.getInstance().setMapView(mapView);
        initViews();

        // 工具按钮初始化
        applyCollectType(UIStatePar.collectType);

        // 界面状态初始化
        switchMainStatus(UIStatePar.mainStatus);

        // The location listener is attached only after the views, collect type and status are set
        // up, because each fix writes into the panel rows and calls MapHelper and the collect
        // manager.
        gpsReceiver = GpsReceiver.getInstance(this);
        gpsReceiver.startGpsUpdates();
        gpsReceiver.addListener(locationListener);

        // 注册
        if (BasicConfig.getInstance(this).isFirstOnlineRegistration() || RegistrationManager.getInstance(this).getMachineId().contains("A91000000000000000")) {
            // Registration is sent on the first online registration, or when the machine id
            // contains the literal shown.
            roadStakeoutController.sendRegisterInfo();
        }

        initHeadingOffset();

        CloudService.getInstance(this).startSync();

        /* EventBus register */
        EventBus.getDefault().register(this);

        // User markers are loaded only for a ready cloud user. The fetched list arrives later as
        // an ItemListEvent, which onEventMainThread turns into markers.
        if (CloudSyncManager.getInstance(this).isUserReady()) {
            MarkerLayer.getInstance().loadPrimaryIcon(getResources(), R.drawable.login_user);
            MarkerLayer.getInstance().loadSecondaryIcon(getResources(), R.drawable.login_user_off);
            CloudService.getInstance(this).fetchUserList();
        }
    }

    /**
     * An empty machine id leaves the offset at its initial 0. Otherwise the first three characters
     * of the id choose between 30 and 0.
     */
    private void initHeadingOffset() {
        if (RegistrationManager.getInstance(null).getMachineId().isEmpty()) {
            return;
        }

        String strSubMachineId = RegistrationManager.getInstance(null).getMachineId().substring(0, 3);
        if (strSubMachineId.equals("SEH")) {
            headingOffset = 30;
        } else {
            headingOffset = 0;
        }
    }

    /**
     * Sets process-wide statics that other screens read: logo, base directory, main-screen class
     * and curve stakeout. If the registration date check fails, a fixed date, the config
     * directory, the product type and debug mode are set on the registration manager.
     */
    private void initAppConfig() {
        BasicConfig.getInstance(this);
        ControlDataSourceGlobalUtil.logoResId = R.drawable.app_logo;
        ProjectManager.BASE_DIR_NAME = "com_garnovex_gistar";
        ControlDataSourceGlobalUtil.mainUiClass = GIStarMainActivity.class;
        StakeoutManager.curveEnabled = true;

        ControlDataSourceGlobalUtil.initAppChannel(this, R.style.Theme_Originaltheme, 21);

        if (!RegistrationManager.getInstance(this).isDateValid()) {
            RegistrationManager.getInstance(null).updateDate(2018, 3, 30);

            RegistrationManager.getInstance(null).setConfigDir(ProjectManager.getInstance().getConfigPath());
            RegistrationManager.getInstance(null).setProductType(ControlDataSourceGlobalUtil.appEnvironmentId);
            RegistrationManager.getInstance(this).debugMode = true;
        }
    }

    /**
     * Called at the end of each status switch. The switch has no cases, so every status is treated
     * alike: a new SurfaceSaveHandler becomes the active controller and is handed to the collect
     * manager as its listener.
     */
    private void updateCollectListener() {
        switch (UIStatePar.mainStatus) {
            default:
        }
        ActivityController controller = ActivityController.setActiveInstance(new SurfaceSaveHandler(this));
        collectController.setListener(controller);
    }

    /**
     * Must run after initMapView, because it calls mapViewListener further down. Each lookup is
     * null-checked, so a layout without a given control just skips that listener.
     */
    private void initViews() {
        initSurfaceEditMenu();

        // 文本信息框
        infoText1 = (TextView) findViewById(R.id.textViewInfo1);
        infoText2 = (TextView) findViewById(R.id.textViewInfo2);
        infoText3 = (TextView) findViewById(R.id.textViewInfo3);
        infoText4 = (TextView) findViewById(R.id.textViewInfo4);
        infoText5 = (TextView) findViewById(R.id.textViewInfo5);
        infoText6 = (TextView) findViewById(R.id.textViewInfo6);

        // "?" marks rows that have no fix yet. The first fix overwrites them through
        // visibleIndexes.
        if (null != infoText1)
            infoText1.setText("?");

        if (null != infoText3)
            infoText3.setText("?");

        if (null != infoText2)
            infoText2.setText("?");

        if (null != infoText4)
            infoText4.setText("?");

        if (null != infoText5)
            infoText5.setText("?");

        if (null != infoText6)
            infoText6.setText("?");

        // 主界面主工具栏
        mainToolBar = findViewById(R.id.layoutMainUIToolBar);

        // 地块工具栏
        surfaceToolBar = findViewById(R.id.layoutMainSurfaceToolBar);

        // 放样导航工具栏
        roadStakeToolBar = findViewById(R.id.layoutRoadStakeToolBar);
        pushUpIn = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
        pushUpOut = AnimationUtils.loadAnimation(this, R.anim.push_up_out);

        // 主菜单按钮定义
        initToolsMenu();

        // 注册快速操作按钮的监听事件
        View controlSelectCoverage = findViewById(R.id.controlSelectCoverage);
        View controlSelectCollectType = findViewById(R.id.controlSelectCollectType);
        View controlCollectTypeImmediately = findViewById(R.id.controlCollectTypeImmediately);
        View controlCollectTypeSmooth = findViewById(R.id.controlCollectTypeSmooth);
        View controlCollectTypeAuto = findViewById(R.id.controlCollectTypeAuto);
        View controlCollectTypeCtrlPoint = findViewById(R.id.controlCollectTypeControlPoint);
        // The touch handler's setActive swaps the Yes and No center buttons. Both also take long
        // clicks, handled in onLongClick.
        View controlButtonMainUIMapCentralYes = findViewById(R.id.buttonMainUIMapCentralYes);
        View controlButtonMainUIMapCentralNo = findViewById(R.id.buttonMainUIMapCentralNo);
        View controlStakeoutDetailShow = findViewById(R.id.controlStakeoutDetailShow);
        View controlStakeoutInfo = findViewById(R.id.controlStakeoutInfo);
        View viewNavigationStakeInfo = findViewById(R.id.layoutMainStatues);

        if (null != controlSelectCoverage)
            controlSelectCoverage.setOnClickListener(this);
        if (null != controlSelectCollectType)
            controlSelectCollectType.setOnClickListener(this);
        if (null != controlCollectTypeImmediately)
            controlCollectTypeImmediately.setOnClickListener(this);
        if (null != controlCollectTypeSmooth)
            controlCollectTypeSmooth.setOnClickListener(this);
        if (null != controlCollectTypeAuto)
            controlCollectTypeAuto.setOnClickListener(this);
        if (null != controlCollectTypeCtrlPoint)
            controlCollectTypeCtrlPoint.setOnClickListener(this);
        if (null != controlButtonMainUIMapCentralYes)
            controlButtonMainUIMapCentralYes.setOnClickListener(this);
        if (null != controlButtonMainUIMapCentralNo)
            controlButtonMainUIMapCentralNo.setOnClickListener(this);
        if (null != controlStakeoutDetailShow)
            controlStakeoutDetailShow.setOnClickListener(this);
        if (null != controlStakeoutInfo)
            controlStakeoutInfo.setOnClickListener(this);
        if (null != viewNavigationStakeInfo)
            viewNavigationStakeInfo.setOnClickListener(this);

        if (null != controlButtonMainUIMapCentralYes)
            controlButtonMainUIMapCentralYes.setOnLongClickListener(this);
        if (null != controlButtonMainUIMapCentralNo)
            controlButtonMainUIMapCentralNo.setOnLongClickListener(this);

        View zoomInButton = findViewById(R.id.controlZoomIn);
        View zoomOutButton = findViewById(R.id.controlZoomOut);
        if (null != zoomInButton)
            zoomInButton.setOnClickListener(this);
        if (null != zoomOutButton)
            zoomOutButton.setOnClickListener(this);

        // 初始化地块选择菜单
        surfaceListMenu = new CoveragePopup(this, this);
        // The selection is restored from UIStatePar.surfaceIndex. showSurfaceListMenu checks
        // the range again before showing.
        surfaceListMenu.setSelectedPosition(UIStatePar.surfaceIndex);

        // 初始化采集方式的菜单
        collectTypeMenu = new CollectTypePopup(this);

        // 更多菜单
        toolsMoreMenu = new LayoutPopWindow(this, R.layout.layout_tools_main_ui_more);
        surfaceToolsMenu = new LayoutPopWindow(this, R.layout.layout_surface_toolbar_item_more);

        // 获取菜单关闭事件
        surfaceListMenu.setOnDismissListener(this);
        collectTypeMenu.setOnDismissListener(this);
        toolsMoreMenu.setOnDismissListener(this);
        surfaceToolsMenu.setOnDismissListener(this);

        // Visibility follows the level setting here. onResume sets it again and starts the
        // sensors.
        levelView = (LevelView) findViewById(R.id.LevelView);

        if (BasicConfig.getInstance(this).isUserLevel())
            levelView.setVisibility(View.VISIBLE);
        else
            levelView.setVisibility(View.GONE);

        // If follow mode was already on in the shared state, the map centers on the current
        // location as soon as the views are ready.
        if (UIStatePar.autoCollect)
            mapViewListener.centerOnCurrentLocation(mapView);
        else
            mapViewListener.endMapInteraction();

        View controlPhotoButton = findViewById(R.id.controlPhoto);
        if (controlPhotoButton != null)
            controlPhotoButton.setOnClickListener(this);

        View controlNavigationButton = findViewById(R.id.controlNavigation);
        if (controlNavigationButton != null)
            controlNavigationButton.setOnClickListener(this);

        // In point stakeout, each map tap reads the type chosen in this popup and then resets it
        // to -1.
        navigationMenu = new NavigationPopup(this);
        navigationMenu.setOnDismissListener(this);
    }

    /**
     * Builds the two pages of the tools popup. Main-page entries 0 to 7 match the positions
     * handled for list tag 1 in onItemClick, and tools-page entries match tag 2. The three-item
     * tools arrays are replaced before use by four items, or by six when isStubFeatureA is set;
     * the extra two are line drawing at position 4 and line management at position 5.
     */
    private void initToolsMenu() {
        /* 线划工具栏 */
        {
            toolsMenu = new ToolsManagerPopWindow(this, this);

            int iconIdMain[] = {R.drawable.tools_page_0_0, R.drawable.tools_page_0_1, R.drawable.tools_page_0_2, R.drawable.tools_page_0_3, R.drawable.tools_page_0_5, R.drawable.tools_page_1_3, R.drawable.tools_page_0_6, R.drawable.tools_page_0_7};
            int iconIdTools[] = {R.drawable.tools_page_1_0, R.drawable.tools_page_0_4, R.drawable.tools_page_1_5};

            String strMainStatus[] = new String[8];
            String strTools[] = new String[3];

            strMainStatus[0] = getResources().getString(R.string.ToolsTileCommonNewSurface);
            strMainStatus[1] = getResources().getString(R.string.ToolsTileCommonEditPoint);
            strMainStatus[2] = getResources().getString(R.string.ToolsTileCommonSearchSurface);
            strMainStatus[3] = getResources().getString(R.string.ToolsTileOtherFullMap);
            strMainStatus[4] = getResources().getString(R.string.ToolsTileCommonsurveypoint);
            strMainStatus[5] = getResources().getString(R.string.ToolsTileOtherPointManager);
            strMainStatus[6] = getResources().getString(R.string.ToolsTileCommonNavigationPoint);
            strMainStatus[7] = getResources().getString(R.string.ToolsTileCommonExit);
            strTools[0] = getResources().getString(R.string.ToolsTileCommonMeasure);
            strTools[1] = getResources().getString(R.string.ToolsTileCommonStartTrajectory);
            strTools[2] = getResources().getString(R.string.ToolsTileCommonNavigationLine);

            iconIdTools = new int[]{R.drawable.tools_page_1_0, R.drawable.tools_page_0_4, R.drawable.tools_page_1_5, R.drawable.tools_page_1_4};
            strTools = new String[]{getResources().getString(R.string.ToolsTileCommonMeasure), getResources().getString(R.string.ToolsTileCommonStartTrajectory), getResources().getString(R.string.ToolsTileCommonNavigationLine), getResources().getString(R.string.StatistAnalysisTitle)};
            if (BasicConfig.getInstance(this).isStubFeatureA()) {
                iconIdTools = new int[]{R.drawable.tools_page_1_0, R.drawable.tools_page_0_4, R.drawable.tools_page_1_5, R.drawable.tools_page_1_4, R.drawable.tools_page_0_0, R.drawable.tools_page_0_1};
                strTools = new String[]{getResources().getString(R.string.ToolsTileCommonMeasure), getResources().getString(R.string.ToolsTileCommonStartTrajectory), getResources().getString(R.string.ToolsTileCommonNavigationLine), getResources().getString(R.string.StatistAnalysisTitle), getResources().getString(R.string.ToolsTileCommonCollectLine), getResources().getString(R.string.ToolsTileCommonLineManger)};
            }
            toolsMenu.setIcons(iconIdMain, iconIdTools);
            toolsMenu.setItemNames(strMainStatus, strTools, null);
            toolsMenu.setOnDismissListener(this);
        }
    }

    /**
     * Builds the vertex edit popup with action ids 0 to 4: move, insert after, insert before,
     * delete and attributes. Child 4 stays hidden except when handleScreenTap has selected a
     * detail-line point. Children 1 and 2 are hidden for taps on an empty layer.
     */
    private void initSurfaceEditMenu() {
        surfaceEditMenu = new ActionPopupWindow(this, ActionPopupWindow.HORIZONTAL);

        ActionItem editMoveItem = new ActionItem(0, getString(R.string.SurfaceManagerEditMove), getResources().getDrawable(R.drawable.arrow_right));
        ActionItem editAddBackItem = new ActionItem(1, getString(R.string.SurfaceManagerEditAftInsert), getResources().getDrawable(R.drawable.arrow_right));
        ActionItem editAddFrontItem = new ActionItem(2, getString(R.string.SurfaceManagerEditPreInsert), getResources().getDrawable(R.drawable.arrow_right));
        ActionItem editDeleteItem = new ActionItem(3, getString(R.string.SurfaceManagerEditDelete), getResources().getDrawable(R.drawable.arrow_right));
        ActionItem editAttrItem = new ActionItem(4, getString(R.string.SurfaceManagerEditAttr), getResources().getDrawable(R.drawable.arrow_right));

        // The items have no listeners of their own. Every click goes through the popup's single
        // action listener below.
        editAttrItem.setClickListener(null);
        editMoveItem.setClickListener(null);
        editAddBackItem.setClickListener(null);
        editAddFrontItem.setClickListener(null);
        editDeleteItem.setClickListener(null);

        surfaceEditMenu.addActionItem(editMoveItem);
        surfaceEditMenu.addActionItem(editAddBackItem);
        surfaceEditMenu.addActionItem(editAddFrontItem);
        surfaceEditMenu.addActionItem(editDeleteItem);
        surfaceEditMenu.addActionItem(editAttrItem);

        surfaceEditMenu.getTrackContainer().getChildAt(4).setVisibility(View.GONE);
        surfaceEditMenu.setOnActionItemClickListener(new ActionPopupWindow.OnActionItemClickListener() {
            @Override
            public void onItemClick(ActionPopupWindow source, int pos, int actionId) {
                // Choosing move or an insert only stores the command for the next edit. Delete
                // acts at once, and attributes opens a dialog.
                switch (actionId) {
                    case 0:
                        UIStatePar.editSurfaceCommand = edit_surface_command.edit_surface_move;
                        break;
                    case 1:
                        UIStatePar.editSurfaceCommand = edit_surface_command.edit_surface_aft_insert;
                        break;
                    case 2:
                        UIStatePar.editSurfaceCommand = edit_surface_command.edit_surface_pre_insert;
                        break;
                    // Outside the detail-line modes, FeatureEditor clears its vertex. In line
                    // modes the line editor removes its selected point.
                    case 3:
                        UIStatePar.editSurfaceCommand = edit_surface_command.edit_surface_del;
                        if (UIStatePar.mainStatus != main_status.main_new_detail_line && UIStatePar.mainStatus != main_status.main_edit_detail_line) {
                            // 清除顶点
                            FeatureEditor.getInstance().clearVertex();
                        } else {
                            // 点线操作，删除当前点
                            DetailLineEditor.getInstance().removeSelectedPoint();
                        }

                        if (null != mapView)
                            mapView.invalidate();
                        // 删除后复位编辑命令
                    default:
                        // Delete falls through to here, so the command is none again after a
                        // delete. Any id not listed also resets the command.
                        UIStatePar.editSurfaceCommand = edit_surface_command.edit_surface_none;
                        break;
                    // Attributes exist only for detail-line points. In other modes this item
                    // closes the menu and does nothing else.
                    case 4:
                        if (UIStatePar.mainStatus == main_status.main_new_detail_line || UIStatePar.mainStatus == main_status.main_edit_detail_line) {
                            // 点线操作，设置属性
                            DetailLineEditor.getInstance().showEditPointAttrDialog(GIStarMainActivity.this);
                        }
                        break;
                }

                // The menu is dismissed after any item, which also runs the dismiss callback
                // below.
                surfaceEditMenu.dismiss();
            }
        });

        // Runs on every dismissal, including the one that follows a pick. Child 4 is hidden again.
        // It acts only when no command is pending, that is, when nothing was picked or after
        // delete or attributes. For an empty layer it makes items 1 and 2 visible again; otherwise
        // it calls FeatureEditor.undo.
        surfaceEditMenu.setDismissCallback(new ActionPopupWindow.DismissCallback() {
            @Override
            public void onDismissed() {
                surfaceEditMenu.getTrackContainer().getChildAt(4).setVisibility(View.GONE);
                if (UIStatePar.editSurfaceCommand == edit_surface_command.edit_surface_none) {
                    int layerIndex = FeatureEditor.getInstance().getCurrentLayer();
                    SvgDocument svgDocument = FeatureEditor.getInstance().getSvgDocument();
                    if (svgDocument.getRecordCount(layerIndex) == 0) {
                        FeatureEditor.getInstance().hasVertexSelected();
                        surfaceEditMenu.getTrackContainer().getChildAt(1).setVisibility(View.VISIBLE);
                        surfaceEditMenu.getTrackContainer().getChildAt(2).setVisibility(View.VISIBLE);
                        if (null == mapView)
                            return;
                    } else {
                        FeatureEditor.getInstance().undo();
                        if (null == mapView)
                            return;
                    }
                    mapView.invalidate();
                }
            }
        });
    }

    /**
     * Loads osmdroid's configuration from the default preferences before the view is used.
     * MapHelper then sets up the view, and a touch handler is installed that turns gestures into
     * viewport changes and taps.
     */
    private void initMapView() {
        Configuration.getInstance().load(this, PreferenceManager.getDefaultSharedPreferences(this));

        mapView = (SouthMapView) findViewById(R.id.SouthMapView);
        mapViewListener = new SouthMapViewListener();

        if (null != mapView)
            roadStakeoutController.initMapView(mapView, mapViewListener, this);

        // Scroll events pass through untouched. Zoom events let MapHelper update which overlays
        // are visible. Both return false, so the map still does its own handling.
        mapView.addMapListener(new MapListener() {
            @Override
            public boolean onScroll(ScrollEvent event) {
                return false;
            }

            @Override
            public boolean onZoom(final ZoomEvent event) {
                roadStakeoutController.updateOverlayVisibility(event);
                return false;
            }
        });

        /* 设置Touch的响应 */
        mapViewListener.setMapTouchCallback(new MapTouchHandler() {
            // Position of the last touch release. reset uses it to snap the saved map center.
            float lastTouchX;
            float lastTouchY;

            @Override
            public void reset() {
                mapViewListener.endMapInteraction();

                if (LayerManager.getInstance().isBaseLayerHidden())
                    mapCenter = mapView.getMapCenter();
                else {
                    Point snapPoint = new Point();
                    if (mapView.getOverlayManager().onSnapToItem((int) lastTouchX, (int) lastTouchY, snapPoint, mapView)) {
                        mapCenter = mapView.getProjection().fromPixels(snapPoint.x, snapPoint.y, (GeoPoint) null, false);
                    }
                }
                zoomLevel = mapView.getZoomLevelDouble();

                // 绘制游标和视图
                mapView.invalidate();
            }

            @Override
            public void onPress(float x, float y) {
                // A press zooms in by 1.35 around the pressed point, but only in the main status.
                // Presses in editing, measuring or stakeout modes are ignored here.
                if (UIStatePar.mainStatus != main_status.main_original) {
                    return;
                }
                onScale(x, y, 1.35f);
            }

            // Each scale or drag step changes MapViewport, ends the listener's interaction state
            // and redraws.
            @Override
            public void onScale(float focusX, float focusY, float scaleFactor) {
                MapViewport.getInstance().zoomAt(focusX, focusY, scaleFactor);
                mapViewListener.endMapInteraction();
                // 绘制游标和视图
                mapView.invalidate();
            }

            // Shows the Yes button while active and the No button otherwise. Neither changes
            // unless both buttons are found.
            @Override
            public void setActive(boolean active) {
                View view = findViewById(R.id.buttonMainUIMapCentralYes);
                View viewCenter = findViewById(R.id.buttonMainUIMapCentralNo);

                if (null != viewCenter && null != view) {
                    if (active) {
                        view.setVisibility(View.VISIBLE);
                        viewCenter.setVisibility(View.GONE);
                    } else {
                        view.setVisibility(View.GONE);
                        viewCenter.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onDrag(float x, float y) {
                MapViewport.getInstance().pan(x, y);
                mapViewListener.endMapInteraction();

                // 绘制游标和视图
                mapView.invalidate();
            }

            @Override
            public void onRelease(float x, float y) {
                // The release point is stored before the tap is handled, so reset can snap at it
                // later.
                lastTouchX = x;
                lastTouchY = y;

                // 响应屏幕触摸的消息
                handleScreenTap(x, y);
            }
        });

        // The fence overlay is added here once, and added again after map-source reloads in
        // onActivityResult and onSaveInstanceState. The touch listener is set last, after the
        // callback it calls is in place.
        fenceOverlay = FenceOverlay.getInstance();
        mapView.getOverlays().add(fenceOverlay);
        mapView.setOnTouchListener(mapViewListener);
    }

    /**
     * Puts the ZeroAlpha background back on the toolbar overlay after a popup closes.
     */
    private void resetToolbarAlpha() {
        View view = findViewById(R.id.layoutMainUIAlpha);
        if (null == view)
            return;
        view.setBackgroundResource(R.color.ZeroAlpha);
    }

    /**
     * True only while surveying points, where screen taps collect directly.
     */
    private boolean isSurveyStatus() {
        return UIStatePar.mainStatus == main_status.main_survey_surface;
    }

    /**
     * The four stakeout statuses. switchMainStatus keeps stakeout data when moving between them
     * and resets it when leaving them.
     */
    private boolean isStakeoutStatus(main_status status) {
        return main_status.main_RoadStakeout == status
                || main_status.main_CurveStakeout == status
                || main_status.main_PointStakeout == status
                || main_status.main_LineStakeout == status;
    }

    /**
     * Every collect action first needs MapHelper's registration check. Outside the detail-line
     * modes, one point is collected from the receiver. In line modes the receiver point is added
     * to the current line.
     */
    private void collectImmediately() {
        if (!roadStakeoutController.ensureRegistered()) {
            return;
        }

        if (UIStatePar.mainStatus != main_status.main_new_detail_line &&
                UIStatePar.mainStatus != main_status.main_edit_detail_line) {
            // 立即采集
            collectController.startCollect();
            return;
        }

        // 采集线上的点
        DetailLineEditor.getInstance().collectGpsPoint();
    }

    /**
     * The collection time comes from settings; the collect manager reports start and stop through
     * collectCallback.
     */
    private void collectSmooth() {
        if (!roadStakeoutController.ensureRegistered()) {
            return;
        }

        // 平滑采集
        collectController.startSmoothCollect(BasicConfig.getInstance(null).getSmoothCollectionTime());
    }

    /**
     * A running auto collection is stopped. Otherwise, if the collect manager allows it, survey
     * mode first asks for a point name and code as request 4, and onInputConfirmed starts the
     * collection. Other modes start at once.
     */
    private void toggleAutoCollect() {
        if (!roadStakeoutController.ensureRegistered()) {
            return;
        }
        if (collectController.isAutoCollecting())
            collectController.stopAutoCollect();
        else {
            // 自动采集
            if (!collectController.checkCanCollect())
                return;

            if (UIStatePar.mainStatus == main_status.main_survey_surface) {
                // 采点时先输入名称
                DoubleEditDialogFragment.newInstance(getString(R.string.CollectAutoStartName), 4, PointLayerManager.getInstance().getPendingPointCode(), PointLayerManager.getInstance().getPendingCode()).show(getFragmentManager(), "CollectAutoNameInputDialog");
                return;
            }
            collectController.startAutoCollect();
        }
    }

    /**
     * Toggles control-point collection. Starting passes the three counts M, N and L from settings.
     */
    private void toggleControlPointCollect() {
        if (!roadStakeoutController.ensureRegistered()) {
            return;
        }
        if (collectController.isControlPointCollecting())
            collectController.stopControlPointCollect();
        else {
            BasicConfig config = BasicConfig.getInstance(null);
            collectController.startControlPointCollect(config.getControlPointCollectionMCount(), config.getControlPointCollectionNCount(), config.getControlPointCollectionLCount());
        }
    }

    /**
     * Refuses while a feature is selected. The list holds the project's layers, and search mode
     * appends extra draw and other entries, so the stored index may point past the layers. Any
     * index outside the list falls back to 0.
     */
    private void showSurfaceListMenu() {
        if (FeatureEditor.getInstance().hasSelection()) {
            collectCallback.onMessage(getResources().getString(R.string.global_collect_not_change_entity));
            return;
        }

        // 地块选择菜单位置
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);

        int location[] = new int[2];
        View anchor = findViewById(R.id.controlSelectCoverage);
        if (null != anchor)
            anchor.getLocationOnScreen(location);

        surfaceListMenu.loadItems();
        if (UIStatePar.mainStatus == main_status.main_search_surface) {
            surfaceListMenu.appendDrawItems();
            surfaceListMenu.appendOtherItems();
        }
        if (UIStatePar.surfaceIndex < 0 || UIStatePar.surfaceIndex >= surfaceListMenu.getItemCount()) {
            UIStatePar.surfaceIndex = 0;
        }

        surfaceListMenu.setSelectedPosition(UIStatePar.surfaceIndex);
        surfaceListMenu.setAnimationStyle(R.style.Animations_PopDownMenu_Right);
        // The popup's right edge lines up with the anchor's right edge. For example, with a
        // 1080-pixel display, anchor left 900 and width 100, the offset from the right is 1080 −
        // 900 − 100 = 80. The popup's top sits 14 pixels above the anchor's bottom.
        surfaceListMenu.showAtLocation((View) findViewById(R.id.mapViewAndControl), Gravity.TOP | Gravity.RIGHT, point.x - location[0] - anchor.getWidth(), location[1] + anchor.getHeight() - 14);
    }

    private void showCollectTypeMenu() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);

        int location[] = new int[2];
        View anchor = findViewById(R.id.controlSelectCollectType);
        if (null != anchor)
            anchor.getLocationOnScreen(location);

        collectTypeMenu.setCollectType(UIStatePar.collectType);
        collectTypeMenu.setAnimationStyle(R.style.Animations_PopDownMenu_Right);
        // Item 3 is hidden while a polygon is being edited and in both detail-line modes, and
        // shown again otherwise.
        if ((UIStatePar.mainStatus == main_status.main_edit_surface && FeatureEditor.getInstance().isEditingPolygon())
                || UIStatePar.mainStatus == main_status.main_new_detail_line
                || UIStatePar.mainStatus == main_status.main_edit_detail_line) {
            collectTypeMenu.setItemVisible(3, false);
        } else {
            collectTypeMenu.setItemVisible(3, true);
        }

        collectTypeMenu.showAtLocation((View) findViewById(R.id.mapViewAndControl), Gravity.TOP | Gravity.RIGHT, point.x - location[0] - anchor.getWidth(), location[1] + anchor.getHeight() - 14);
    }

    /**
     * Hides items 2 to 5 and leaves items 0 and 1 for the detail-line modes. switchMainStatus
     * calls showAllItems to undo this for other modes.
     */
    private void hideCollectTypeItems() {
        if (collectTypeMenu != null) {
            collectTypeMenu.setItemVisible(2, false);
            collectTypeMenu.setItemVisible(3, false);
            collectTypeMenu.setItemVisible(4, false);
            collectTypeMenu.setItemVisible(5, false);
        }
    }

    /**
     * Opens a two-item list dialog with request code -1. onListItemSelected maps position 0 to a
     * new line and position 1 to editing a line.
     */
    private void showLineModeDialog() {
        ArrayList<String> items = new ArrayList<>();
        items.add("\u65b0\u5efa\u7ebf");
        items.add("\u7f16\u8f91\u7ebf");
        SelectDialog.newInstance("\u8bf7\u9009\u62e9\u65b0\u5efa\u7ebf\u6216\u7f16\u8f91\u7ebf", items, -1, -1)
                .show(getFragmentManager(), "SelectDialog");
    }

    private void startEditDetailLine() {
        switchMainStatus(main_status.main_edit_detail_line);
        enterDetailLineMode();
    }

    private void startNewDetailLine() {
        switchMainStatus(main_status.main_new_detail_line);
        enterDetailLineMode();
    }

    /**
     * Forces screen collection in the line modes. It shows item 0 as selected, clears the pending
     * type and updates the buttons, all after switchMainStatus has run.
     */
    private void enterDetailLineMode() {
        if (collectTypeMenu != null) {
            hideCollectTypeItems();
            collectTypeMenu.selectIndex(0);
        }
        UIStatePar.collectType = collect_type.collect_type_screen;
        UIStatePar.pendingCollectType = collect_type.collect_type_none;
        applyCollectType(UIStatePar.collectType);
    }

    /**
     * With exactly one selected feature whose mode is not 0, that feature becomes the element
     * under edit. Several selections are cleared instead. The first time this is ever used, the
     * layer list opens and the flag is stored so it does not open again.
     */
    private void startEditSurface() {
        if (FeatureEditor.getInstance().getSelectionCount() == 1) {
            ScreenPoint selection = FeatureEditor.getInstance().getSelection(0);
            if (FeatureEditor.getInstance().getFeature(selection.pixelX, selection.pixelY).getMode() != 0) {
                FeatureEditor.getInstance().selectElement(selection.pixelX, selection.pixelY);
            }
            mapView.invalidate();
        } else if (FeatureEditor.getInstance().getSelectionCount() > 0) {
            FeatureEditor.getInstance().clearSelection();
            mapView.invalidate();
        }

        switchMainStatus(main_status.main_edit_surface);

        // 第一次时选择图层
        if (BasicConfig.getInstance(this).isUserFirstEditSurface()) {
            showSurfaceListMenu();
            BasicConfig.getInstance(this).setUserFirstEditSurface(false);
        }
    }

    /* 由最后三个点（前两边成直角）推算第四个点并采集 */
    private boolean collectRightAnglePoint() {
        DrawObject feature = FeatureEditor.getInstance().getFeature(FeatureEditor.getInstance().getCurrentLayer(), FeatureEditor.getInstance().getCurrentFeature());
        // Only a feature with exactly three vertices and mode 2 qualifies. Anything else returns
        // false, and the caller shows an error.
        if (feature != null && feature.getVertexCount() == 3 && feature.getMode() == 2) {
            Vertex p1 = feature.getVertex(feature.getVertexCount() - 3);
            Vertex p2 = feature.getVertex(feature.getVertexCount() - 2);
            Vertex p3 = feature.getVertex(feature.getVertexCount() - 1);
            double dir1 = Math.atan2(p2.y - p1.y, p2.x - p1.x);
            double dir2 = Math.atan2(p3.y - p2.y, p3.x - p2.x);
            // The turn from the first edge to the second, in degrees, brought into 0 to 360. It
            // must be within 0.1 of 90 or of 270, a left or right right-angle turn.
            double angle = (dir2 - dir1) * 180.0 / Math.PI;
            if (angle < 0.0) {
                angle += 360.0;
            }
            if (Math.abs(angle - 90.0) > 0.1 && Math.abs(angle - 270.0) > 0.1) {
                return false;
            }
            double length = Math.sqrt((p2.y - p1.y) * (p2.y - p1.y) + (p2.x - p1.x) * (p2.x - p1.x));
            // Turning the second edge's direction by the same angle again gives the closing edge's
            // direction, and its length copies the first edge. Example: for (0,0), (10,0), (10,5)
            // the turn is 90, dir is 180°, and the fourth point is (0,5). With (10,−5) as the
            // third point, the turn is 270 and the result is (0,−5).
            double dir = angle * Math.PI / 180.0 + dir2;
            double dX = p3.x + Math.cos(dir) * length;
            double dY = p3.y + length * Math.sin(dir);
            // The computed point goes to the collect manager like a received point, with height 0.
            collectController.handlePoint(GeoUtils.createPointNow(dX, dY, 0.0));
            return true;
        }
        return false;
    }

    /* 响应地图上的点击 */
    private void handleScreenTap(float x, float y) {
        // The map's screen position is read on the first tap and then reused to turn view-relative
        // y values into screen y for popups.
        if (mapScreenOffset == null) {
            mapScreenOffset = new int[2];
            mapView.getLocationOnScreen(mapScreenOffset);
        }
        // In point stakeout every tap goes to navigation with the popup's chosen type, which is
        // cleared after one use.
        if (UIStatePar.mainStatus == main_status.main_PointStakeout) {
            collectController.onCurveTouch(navigationMenu.getSelectedType(), x, y, mapView);
            navigationMenu.setSelectedType(-1);
            return;
        }
        // While surveying with screen collection, the tap itself becomes a collected point.
        if (isSurveyStatus() && UIStatePar.collectType == collect_type.collect_type_screen) {
            collectController.onMapTouch(x, y);
            return;
        }

        // Java binds && before ||, so this block takes every case except the two detail-line modes
        // with screen collection. Those skip to the line handling at the end of the method.
        if (UIStatePar.mainStatus != main_status.main_new_detail_line && UIStatePar.mainStatus != main_status.main_edit_detail_line
                || UIStatePar.collectType != collect_type.collect_type_screen) {
            if (UIStatePar.mainStatus != main_status.main_edit_surface
                    && UIStatePar.mainStatus != main_status.main_new_surface) {
                if (UIStatePar.mainStatus == main_status.main_search_surface) {
                    // The hit rectangle runs from the tap to one pixel beyond it on each axis.
                    PointF p1 = new PointF(x, y);
                    PointF p2 = new PointF(x + 1.0F, y + 1.0F);
                    // Dispatch only when hitTest succeeds, in this order: selected shapes, a
                    // single feature, several features, selected records.
                    if (LayerManager.getInstance().hitTest(currentSurfaceName, UIStatePar.surfaceIndex, p1, p2)) {
                        if (LayerManager.getInstance().getShapeHitCount() > 0) {
                            startActivity(new Intent(this, ShapeInfoManagerPageActivity.class));
                            overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
                        } else if (FeatureEditor.getInstance().getSelectionCount() == 1) {
                            // Selections reuse ScreenPoint, with pixelX as the layer index and
                            // pixelY as the feature index, as the extras below show.
                            ScreenPoint selection = FeatureEditor.getInstance().getSelection(0);
                            Intent intent = new Intent(this, SurfaceManagerPageItemInfoActivity.class);
                            intent.putExtra("SurfaceFeatureCurrentEntityIndex", selection.pixelX);
                            intent.putExtra("SurfaceFeatureCurrentSelectIndex", selection.pixelY);
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
                        } else if (FeatureEditor.getInstance().getSelectionCount() > 1) {
                            openSurfaceManager(1);
                        } else if (LayerManager.getInstance().getPointHitCount() > 0) {
                            startActivity(new Intent(this, ShapeInfoManagerPageActivity.class));
                            overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
                        }
                        mapView.invalidate();
                    }
                    return;
                }
                if (UIStatePar.mainStatus == main_status.main_measurement) {
                    // Snap mode 1 takes the hit vertex from the features, then from the point
                    // layer. The tap is ignored if neither hits. Other
                    // modes add the raw screen position.
                    if (BasicConfig.getInstance(this).getSnapMode() == 1) {
                        Vertex vertex = FeatureEditor.getInstance().findVertexIn(new PointF(x, y), new PointF(x, y));
                        if (vertex == null) {
                            vertex = PointLayerManager.getInstance().findEntityInRect(new PointF(x, y), new PointF(x, y));
                            if (vertex == null) {
                                return;
                            }
                        }
                        MeasureTool.getInstance().addVertex(vertex);
                    } else {
                        MeasureTool.getInstance().addPoint(x, y);
                    }
                    mapView.invalidate();
                    return;
                }
                // Taps build stakeout data from the tapped features only when no data is loaded.
                // With data loaded, only point stakeout with snap mode 1 reacts, by selecting the
                // nearest point in the curve stake layer.
                if (isStakeoutStatus(UIStatePar.mainStatus)) {
                    PointF p1 = new PointF(x, y);
                    PointF p2 = new PointF(x + 1.0F, y + 1.0F);
                    if (eDataType.SCD_STAKEOUT_DATA_TYPE_NULL == StakeoutManager.getInstance().getDataType()) {
                        // 没有放样数据时，从选中的图元生成放样数据
                        FeatureEditor.getInstance().selectInRect(-1, p1, p2);
                        if (FeatureEditor.getInstance().getSelectionCount() > 0) {
                            int vertexIndex = 0;
                            int i = 0;
                            // Point features (mode 0) add their vertex under the feature's name in
                            // point stakeout, and the loop goes on. The first feature of any other
                            // mode ends the loop: point stakeout adds each of its vertices as P1,
                            // P2 and so on, and line stakeout adds it as a named line. Line
                            // stakeout skips point features.
                            while (i < FeatureEditor.getInstance().getSelectionCount()) {
                                ScreenPoint selection = FeatureEditor.getInstance().getSelection(i);
                                DrawObject feature = FeatureEditor.getInstance().getLayer(selection.pixelX).getShape(selection.pixelY);
                                if (feature.getMode() == 0) {
                                    Vertex vertex = feature.getVertex(0);
                                    if (main_status.main_PointStakeout == UIStatePar.mainStatus) {
                                        StakeoutManager.getInstance().addPoint(feature.getName(), vertex.x, vertex.y, 0.0);
                                    }
                                    i++;
                                    continue;
                                }
                                if (main_status.main_PointStakeout == UIStatePar.mainStatus) {
                                    while (vertexIndex < feature.getVertexCount()) {
                                        Vertex vertex = feature.getVertex(vertexIndex);
                                        vertexIndex++;
                                        StakeoutManager.getInstance().addPoint("P" + vertexIndex, vertex.x, vertex.y, 0.0);
                                    }
                                } else if (main_status.main_LineStakeout == UIStatePar.mainStatus) {
                                    StakeoutManager.getInstance().addLine(feature.getName(), feature.toCoordinateArray());
                                }
                                break;
                            }
                            FeatureEditor.getInstance().clearSelection();
                            return;
                        }
                    } else if (UIStatePar.mainStatus == main_status.main_PointStakeout && BasicConfig.getInstance(this).getSnapMode() == 1) {
                        int hitIndex = PointLayerManager.getInstance().findNearestPoint(p1, mapView);
                        if (hitIndex >= 0) {
                            CurveStakeLayer.getInstance().setSelectedIndex(hitIndex);
                        }
                    }
                }
            } else {
                // In surface modes, a tap near a vertex of the current element selects that vertex
                // and opens the vertex menu at the tap. Otherwise the tap adds a point or picks an
                // element.
                PointF p1 = new PointF(x, y);
                PointF p2 = new PointF(x + 1.0F, 1.0F + y);
                if (FeatureEditor.getInstance().selectNearestVertex(p1, p2)) {
                    if (mapView != null) {
                        mapView.invalidate();
                    }
                    // mapScreenOffset[1] shifts the view-relative y to a screen y for the popup.
                    surfaceEditMenu.showAtPoint(findViewById(R.id.mapViewAndControl), p1.x, p1.y + mapScreenOffset[1]);
                    mapView.invalidate();
                } else {
                    // In new-surface mode only screen collection adds a point. The coordinate
                    // dialog appears only for a selected layer with the setting on.
                    if (UIStatePar.mainStatus == main_status.main_new_surface) {
                        // In new-surface mode, only screen collection adds a point.
                        if (UIStatePar.collectType != collect_type.collect_type_screen) {
                            return;
                        }
                        collectController.onMapTouch(x, y);
                        if (UIStatePar.surfaceIndex >= 0 && BasicConfig.getInstance(this).isUseSurfaceCoordTip()) {
                            PointCoordDialogs.show(this, x, y);
                        }
                        return;
                    }
                    // In edit mode, a miss on the current layer adds a screen point only when an
                    // element is already selected and screen collection is on.
                    if (!FeatureEditor.getInstance().selectInRect(UIStatePar.surfaceIndex, p1, p2)) {
                        if (FeatureEditor.getInstance().hasSelection()
                                && UIStatePar.collectType == collect_type.collect_type_screen) {
                            collectController.onMapTouch(x, y);
                        }
                        return;
                    }
                    ScreenPoint selection = FeatureEditor.getInstance().getSelection(0);
                    // Picking a different element from the one being collected stops the
                    // collection and clears pointIndex. The warning shows if no vertex of the old
                    // element is selected.
                    if (UIStatePar.collectStatus == UIStatePar.collect_status.collect_running
                            && (selection.pixelX != UIStatePar.surfaceIndex || selection.pixelY != UIStatePar.pointIndex)) {
                        UIStatePar.collectStatus = UIStatePar.collect_status.collect_none;
                        UIStatePar.pointIndex = -1;
                        if (!FeatureEditor.getInstance().hasVertexSelected()) {
                            collectCallback.onMessage(getString(R.string.Polylin_Polygon_not_end_entity));
                        }
                    }
                    // The hit becomes the edited element, and the temporary selection is dropped.
                    FeatureEditor.getInstance().selectElement(selection.pixelX, selection.pixelY);
                    FeatureEditor.getInstance().clearSelection();
                    // For an empty layer the insert items 1 and 2 are hidden and the vertex menu
                    // opens, so only move and delete stay visible. Otherwise the two items are
                    // made visible again and no menu opens.
                    if (FeatureEditor.getInstance().getSvgDocument().getRecordCount(selection.pixelX) == 0) {
                        surfaceEditMenu.getTrackContainer().getChildCount();
                        surfaceEditMenu.getTrackContainer().getChildAt(1).setVisibility(View.GONE);
                        surfaceEditMenu.getTrackContainer().getChildAt(2).setVisibility(View.GONE);
                        surfaceEditMenu.showAtPoint(findViewById(R.id.mapViewAndControl), p1.x, p1.y + mapScreenOffset[1]);
                    } else {
                        surfaceEditMenu.getTrackContainer().getChildAt(1).setVisibility(View.VISIBLE);
                        surfaceEditMenu.getTrackContainer().getChildAt(2).setVisibility(View.VISIBLE);
                    }
                    if (mapView == null) {
                        return;
                    }
                    mapView.invalidate();
                }
            }
            return;
        }

        // 线状地物的屏幕采集
        if (DetailLineEditor.getInstance().selectPointAt(x, y)) {
            // A tap on an existing line point selects it and opens the vertex menu with the
            // attribute item shown.
            PointF point = DetailLineEditor.getInstance().getLastPoint();
            surfaceEditMenu.getTrackContainer().getChildAt(4).setVisibility(View.VISIBLE);
            surfaceEditMenu.showAtPoint(findViewById(R.id.mapViewAndControl), point.x, point.y + mapScreenOffset[1]);
        } else if (UIStatePar.mainStatus == main_status.main_new_detail_line || !DetailLineEditor.getInstance().selectLineAt(x, y) && DetailLineEditor.getInstance().hasPoints()) {
            DetailLineEditor.getInstance().addPoint(x, y);
        }
        mapView.invalidate();
    }

    private void openProjectManager() {
        // The snapshot is saved on a worker thread and then announced with Indexed(1) on the event
        // bus. The project screen starts at once and does not wait for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 进入新界面时 保存快照
                mapView.saveSnapshot();
                EventBus.getDefault().post(new Indexed(1));
            }
        }).start();
        // 工程管理
        Intent programIntent = new Intent(this, ProgramManagerPageActivity.class);
        startActivityForResult(programIntent, ControlDataSourceGlobalUtil.requestCodeSixOneOne);
        overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
    }

    private void openLayerManager() {
        // 图层管理
        Intent layerIntent = new Intent(this, LayerPageManagerActivity2.class);
        // Its result code, requestCodeSixOneTwo, makes onActivityResult reload the map source,
        // re-center the map and add the fence overlay again.
        startActivityForResult(layerIntent, ControlDataSourceGlobalUtil.requestCodeSixOneTwo);
        overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
    }

    private void showToolsMenu() {
        ImageView imageViewMainUIToolBarTools = (ImageView) findViewById(R.id.imageViewMainUIToolBarTools);
        if (imageViewMainUIToolBarTools != null)
            imageViewMainUIToolBarTools.setImageResource(R.drawable.item_2_64x64_press);

        // updateItem(1, 1, ...) receives the current track-recording state before the menu shows.
        toolsMenu.updateItem(1, 1, collectController.isTrackRecording());

        if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.layout_tools_manager, null);
            popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            View anchorView = findViewById(R.id.imageViewMainUIToolBarTools);
            TypedValue typedValue = new TypedValue();

            // 获取工具栏的高度
            int actionBarHeight = 0;
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
            }

            // Centers the popup vertically, shifted up by half the anchor's height and by the
            // action bar. Example: 1920 / 2 − 800 / 2 − 100 / 2 − 168 = 342 for a 1920-pixel
            // screen, an 800-pixel popup, a 100-pixel anchor and a 168-pixel action bar.
            int yPos = getResources().getDisplayMetrics().heightPixels / 2 - popupView.getMeasuredHeight() / 2 - anchorView.getMeasuredHeight() / 2 - actionBarHeight;

            toolsMenu.showAtLocation(anchorView, Gravity.CENTER_HORIZONTAL, 0, yPos);
        } else {
            // 横屏
            int location[] = new int[2];

            mapView.getLocationOnScreen(location);
            TypedArray a = obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});

            toolsMenu.setAnimationStyle(R.style.Animations_PopUpMenu_Reflect);
            // In landscape the popup hangs from the top right of the map area, moved by the
            // action-bar size and aligned with the map's top edge.
            toolsMenu.showAtLocation((View) findViewById(R.id.mapViewAndControl), Gravity.TOP | Gravity.RIGHT, -(int) a.getDimension(0, 0), location[1]);
        }
    }

    /**
     * Its result, requestCodeSix40, makes onActivityResult reapply zoom buttons, screen
     * orientation and keep-screen-on.
     */
    private void openSettings() {
        // 设置
        Intent intent = new Intent(this, GIStarSettingsManagerActivity.class);
        startActivityForResult(intent, ControlDataSourceGlobalUtil.requestCodeSix40);
        overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
    }

    /**
     * Needs a selection and no running smooth, auto or control-point collection. Confirming resets
     * collect state and deletes the current element; cancelling does nothing.
     */
    private void confirmDeleteSurface() {
        if (!FeatureEditor.getInstance().hasSelection())
            return;

        if (collectController.isSmoothCollecting() || collectController.isAutoCollecting() || collectController.isControlPointCollecting())
            return;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setTitle(getResources().getString(R.string.ProgramItemDialogTip));
        dialogBuilder.setMessage(getResources().getString(R.string.titleProgramSurfaceFeatureDelete));
        dialogBuilder.setPositiveButton(getResources().getString(R.string.ProgramItemDialogTipSure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 删除当前元素
                UIStatePar.collectStatus = UIStatePar.collect_status.collect_none;
                UIStatePar.pointIndex = -1;
                FeatureEditor.getInstance().deleteCurrent();

                mapView.invalidate();
            }
        });

        dialogBuilder.setNegativeButton(getResources().getString(R.string.ProgramItemDialogTipCancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        dialogBuilder.show();
    }

    /**
     * Leaves the current mode. Running collections stop first. Then each mode is wound down in its
     * own way, either directly or after a finish-or-discard dialog, before the status returns to
     * main.
     */
    private void backToMainStatus() {
        // 停止自动采集
        collectController.stopAutoCollect();

        FeatureEditor.getInstance().clearSelection();

        // 停止平滑采集
        collectController.stopSmoothCollect();

        // 停止控制点采集
        collectController.stopControlPointCollect();

        // Surface modes with a selection need a decision. A new feature with no vertices is
        // dropped without asking. Anything else asks whether to finish the element.
        if ((UIStatePar.mainStatus == main_status.main_new_surface || UIStatePar.mainStatus == main_status.main_edit_surface) && FeatureEditor.getInstance().hasSelection()) {
            // 新建地块返回时 没有顶点则删除元素
            if (UIStatePar.mainStatus == main_status.main_new_surface
                    && FeatureEditor.getInstance().getLayer(UIStatePar.surfaceIndex).getShape(UIStatePar.pointIndex).getVertexCount() <= 0) {
                FeatureEditor.getInstance().deleteCurrent();

                // 恢复默认值
                UIStatePar.collectStatus = UIStatePar.collect_status.collect_none;
                UIStatePar.pointIndex = -1;

                // 刷新视图
                mapView.invalidate();

                // 回到主界面
                switchMainStatus(main_status.main_original);

                return;
            }

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

            dialogBuilder.setTitle(getResources().getString(R.string.ProgramItemDialogTip));
            dialogBuilder.setMessage(getResources().getString(R.string.end_entity_back));
            dialogBuilder.setPositiveButton(getResources().getString(R.string.ProgramItemDialogTipSure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // In edit mode the indexes are read again from the editor, so the vertex check
                    // below looks at the element actually being edited.
                    if (UIStatePar.mainStatus == main_status.main_edit_surface) {
                        UIStatePar.surfaceIndex = FeatureEditor.getInstance().getCurrentLayer();
                        UIStatePar.pointIndex = FeatureEditor.getInstance().getCurrentFeature();

                        if (FeatureEditor.getInstance().getLayer(UIStatePar.surfaceIndex).getShape(UIStatePar.pointIndex).getVertexCount() <= 0) {
                            // 删除当前元素
                            FeatureEditor.getInstance().deleteCurrent();

                            // 恢复默认值
                            UIStatePar.collectStatus = UIStatePar.collect_status.collect_none;
                            UIStatePar.pointIndex = -1;

                            // 刷新视图
                            mapView.invalidate();

                            // 回到主界面
                            switchMainStatus(main_status.main_original);
                            return;
                        }
                    }

                    // Without a selected vertex the element is not finished. A message shows, and
                    // the status stays as it is.
                    if (!FeatureEditor.getInstance().hasVertexSelected()) {
                        collectCallback.onMessage(getString(R.string.Polylin_Polygon_not_end_entity));
                        return;
                    }

                    collectController.startSurfaceSave();

                    // 恢复默认值
                    UIStatePar.collectStatus = UIStatePar.collect_status.collect_none;
                    UIStatePar.pointIndex = -1;

                    // 刷新视图
                    mapView.invalidate();

                    // 回到主界面
                    switchMainStatus(main_status.main_original);
                }
            });

            dialogBuilder.setNegativeButton(getResources().getString(R.string.ProgramItemDialogTipCancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel discards a new element or ends editing, then resets collect state.
                    // The status does not change, so the user stays in the mode.
                    if (UIStatePar.mainStatus == main_status.main_new_surface || UIStatePar.mainStatus == main_status.main_edit_surface) {
                        if (UIStatePar.mainStatus == main_status.main_new_surface)
                            FeatureEditor.getInstance().deleteCurrent();
                        else
                            FeatureEditor.getInstance().finishEditing();

                        // 恢复默认值
                        UIStatePar.collectStatus = UIStatePar.collect_status.collect_none;
                        UIStatePar.pointIndex = -1;

                        // 刷新视图
                        mapView.invalidate();
                    }
                }
            });

            dialogBuilder.show();
            return;
        }

        if (UIStatePar.mainStatus == main_status.main_new_detail_line ||
                UIStatePar.mainStatus == main_status.main_edit_detail_line) {
            // A line mode with no points goes straight back. Otherwise, confirm saves the line
            // only if it has two or more points, and cancel throws away the edit and returns to
            // main.
            if (!DetailLineEditor.getInstance().hasPoints()) {
                switchMainStatus(main_status.main_original);
                return;
            }

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

            dialogBuilder.setTitle(getResources().getString(R.string.ProgramItemDialogTip));
            dialogBuilder.setMessage(getResources().getString(R.string.end_entity_back));
            dialogBuilder.setPositiveButton(getResources().getString(R.string.ProgramItemDialogTipSure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (UIStatePar.mainStatus == main_status.main_new_detail_line ||
                            UIStatePar.mainStatus == main_status.main_edit_detail_line) {
                        // With fewer than two points, the toast shows and the dialog's action ends
                        // without leaving the mode.
                        if (!DetailLineEditor.getInstance().getCurrentLine().hasTwoOrMorePoints()) {
                            // 提示线没有绘制结束
                            Toast.makeText(GIStarMainActivity.this, getString(R.string.Polylin_Polygon_not_end_entity), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        DetailLineEditor.getInstance().saveLine();
                    }
                    // 恢复默认值
                    UIStatePar.collectStatus = UIStatePar.collect_status.collect_none;

                    // 刷新视图
                    mapView.invalidate();

                    // 回到主界面
                    switchMainStatus(main_status.main_original);
                }
            });

            dialogBuilder.setNegativeButton(getResources().getString(R.string.ProgramItemDialogTipCancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (UIStatePar.mainStatus == main_status.main_new_detail_line ||
                            UIStatePar.mainStatus == main_status.main_edit_detail_line) {
                        // 恢复默认值
                        UIStatePar.collectStatus = UIStatePar.collect_status.collect_none;

                        DetailLineEditor.getInstance().cancelEdit();

                        // 刷新视图
                        mapView.invalidate();

                        // 回到主界面
                        switchMainStatus(main_status.main_original);
                    }
                }
            });

            dialogBuilder.show();
            return;
        }

        // Leaving point stakeout after a curve has started removes one from the curve layer's
        // count and reloads the default point file.
        if (UIStatePar.mainStatus == main_status.main_PointStakeout && collectController.curveStarted) {
            collectController.curveStarted = false;
            CurveStakeLayer.getInstance().setCount(CurveStakeLayer.getInstance().getCount() - 1);
            CurveStakeLayer.getInstance().load(StakeoutManager.getInstance().getDefaultPointPath());
        }

        if (null != mapView)
            mapView.invalidate();
        switchMainStatus(main_status.main_original);
    }

    /**
     * Placed the same way as the landscape tools popup: top right of the map area, moved by the
     * action-bar size.
     */
    private void showToolsMoreMenu() {
        if (null == toolsMoreMenu)
            return;

        int location[] = new int[2];
        mapView.getLocationOnScreen(location);
        TypedArray a = obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});

        toolsMoreMenu.setAnimationStyle(R.style.Animations_PopUpMenu_Reflect);
        toolsMoreMenu.showAtLocation((View) findViewById(R.id.mapViewAndControl), Gravity.TOP | Gravity.RIGHT, -(int) a.getDimension(0, 0), location[1]);
    }

    /**
     * Opened from the action bar, the menu hangs from the top right. Opened from the bottom
     * toolbar, it is anchored at the bottom right with a y offset 40 pixels less than the map's
     * top.
     */
    private void showSurfaceMoreMenu(boolean fromActionBar) {
        if (null == surfaceToolsMenu)
            return;

        int location[] = new int[2];
        mapView.getLocationOnScreen(location);
        TypedArray a = obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});

        surfaceToolsMenu.setAnimationStyle(R.style.Animations_PopUpMenu_Reflect);
        if (fromActionBar) {
            surfaceToolsMenu.showAtLocation((View) findViewById(R.id.mapViewAndControl), Gravity.TOP | Gravity.RIGHT, -(int) a.getDimension(0, 0), location[1]);
        } else {
            surfaceToolsMenu.showAtLocation((View) findViewById(R.id.mapViewAndControl), Gravity.BOTTOM | Gravity.RIGHT, -(int) a.getDimension(0, 0), location[1] - 40);
        }
    }

    /**
     * Clears any selection and switches status. The first time this is used, the layer list opens
     * so a layer can be chosen.
     */
    private void startNewSurface() {
        if (FeatureEditor.getInstance().getSelectionCount() > 0) {
            FeatureEditor.getInstance().clearSelection();
            mapView.invalidate();
        }

        switchMainStatus(main_status.main_new_surface);

        // 第一次时选择图层
        if (BasicConfig.getInstance(this).isUserFirstNewSurface()) {
            showSurfaceListMenu();

            BasicConfig.getInstance(this).setUserFirstNewSurface(false);
        }
    }

    /**
     * Handles the bottom toolbars. Cases that return skip the redraw; undo and redo use break to
     * reach it. Undo and redo are ignored while auto collection runs. In the detail-line modes,
     * each surface button goes to the line editor instead.
     */
    public void OnToolBarClickItem(View view) {
        if (null == view)
            return;

        int id = view.getId();
        switch (id) {
            case R.id.layoutMainSurfaceToolBarAttri:
                if (UIStatePar.mainStatus == main_status.main_new_detail_line ||
                        UIStatePar.mainStatus == main_status.main_edit_detail_line) {
                    DetailLineEditor.getInstance().showEditLineAttrDialog(this);
                    return;
                }

                collectController.startSurfaceManagerPage();
                return;
            case R.id.layoutMainSurfaceToolBarCancel:
                if (collectController.isAutoCollecting())
                    return;

                if (UIStatePar.mainStatus == main_status.main_new_detail_line ||
                        UIStatePar.mainStatus == main_status.main_edit_detail_line) {
                    DetailLineEditor.getInstance().undo();
                    break;
                }
                FeatureEditor.getInstance().undo();
                break;
            case R.id.layoutMainSurfaceToolBarComplete:
                if (UIStatePar.mainStatus == main_status.main_new_detail_line ||
                        UIStatePar.mainStatus == main_status.main_edit_detail_line) {
                    DetailLineEditor.getInstance().showSaveLineDialog(this);
                    return;
                }
                // 采集完成
                collectController.startSurfaceSave();
                return;
            case R.id.layoutMainSurfaceToolBarDelete:
                if (UIStatePar.mainStatus == main_status.main_new_detail_line ||
                        UIStatePar.mainStatus == main_status.main_edit_detail_line) {
                    DetailLineEditor.getInstance().confirmDeleteLine(this);
                    return;
                }

                confirmDeleteSurface();
                return;
            case R.id.layoutMainSurfaceToolBarMore:
                // 展开更多菜单
                showSurfaceMoreMenu(false);
                return;
            case R.id.layoutMainSurfaceToolBarRecover:
                if (collectController.isAutoCollecting())
                    return;

                if (UIStatePar.mainStatus == main_status.main_new_detail_line ||
                        UIStatePar.mainStatus == main_status.main_edit_detail_line) {
                    DetailLineEditor.getInstance().redo();
                    break;
                }

                FeatureEditor.getInstance().redo();
                break;
            case R.id.layoutMainUIToolBarLayer:
                // 图层管理
                openLayerManager();
                return;
            case R.id.layoutMainUIToolBarProject:
                // 工程管理
                openProjectManager();
                return;
            case R.id.layoutMainUIToolBarSetting:
                // 设置
                openSettings();
                return;
            case R.id.layoutMainUIToolBarSurface:
                // 线划图
                openSurfaceManager(0);
                return;
            case R.id.layoutMainUIToolBarTools:
                showToolsMenu();
                return;
            case R.id.layoutRoadStakeToolBar_1:
                roadStakeoutController.openStakeoutList();
                return;
            case R.id.layoutRoadStakeToolBar_2:
                roadStakeoutController.nextStakeoutTarget();
                return;
            case R.id.layoutRoadStakeToolBar_3:
                roadStakeoutController.previousStakeoutTarget();
                return;
            case R.id.layoutRoadStakeToolBar_4:
                roadStakeoutController.refreshStakeout();
                return;
            case R.id.layoutRoadStakeToolBar_5:
                roadStakeoutController.openStakeoutSettings();
                return;
            default:
                return;
        }

        mapView.invalidate();
    }

    /**
     * Both more-menus share this handler and are dismissed afterwards. The exception is a refused
     * indirect collection, which returns early after its toast.
     */
    public void OnToolsMoreWindowClickItem(View view) {
        if (null == view)
            return;

        int id = view.getId();
        switch (id) {
            case R.id.layoutBarMoreItem1: {
                // 间接采集：由距离和角度推算点
                DrawObject feature = FeatureEditor.getInstance().getFeature(FeatureEditor.getInstance().getCurrentLayer(), FeatureEditor.getInstance().getCurrentFeature());
                // Indirect collection needs at least two vertices on the current element, the same
                // rule onConfirm checks. The dialog opens with distance 0 and angle 90.
                if (null != feature && feature.getVertexCount() >= 2) {
                    IndirectCollectDialog.newInstance(getString(R.string.tool_indirect_collect_form_distance), "0", "90", 1, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL).show(getFragmentManager(), "IndirectCollectDialog");
                    break;
                }
                showToast(getString(R.string.tool_indirect_collect_error));
                return;
            }
            case R.id.layoutBarMoreItem2: {
                // 直角推算第四点
                if (collectRightAnglePoint()) {
                    collectController.startSurfaceSave();
                } else {
                    showToast(getString(R.string.tool_indirect_collect_error));
                }
            }
            break;
            case R.id.layoutToolMoreItemLayer:
                openLayerManager();
                break;
            case R.id.layoutToolMoreItemProject:
                openProjectManager();
                break;
            case R.id.layoutToolMoreItemSetting:
                openSettings();
                break;
            case R.id.layoutToolMoreItemSurface:
                // 打开地块管理列表
                openSurfaceManager(0);
                break;
            default:
                break;
        }

        if (null != toolsMoreMenu)
            toolsMoreMenu.dismiss();

        if (null != surfaceToolsMenu)
            surfaceToolsMenu.dismiss();
    }

    /**
     * Stores the picked type as pending and closes the menu. If the choice equals the current
     * type, nothing more happens. An id not in the list leaves the pending type at none.
     */
    public void OnToolsSelectCollectTypeClieckItem(View view) {
        if (null == view)
            return;

        int id = view.getId();
        collect_type nNewCollectType;
        // 重置标志
        UIStatePar.pendingCollectType = collect_type.collect_type_none;

        if (id == R.id.layoutCollectTypeScreen) {
            nNewCollectType = collect_type.collect_type_screen;
            UIStatePar.pendingCollectType = nNewCollectType;
        } else if (id == R.id.layoutCollectTypeImme) {
            nNewCollectType = collect_type.collect_type_immediately;
            UIStatePar.pendingCollectType = nNewCollectType;
        } else if (id == R.id.layoutCollectTypeSmooth) {
            nNewCollectType = collect_type.collect_type_smooth;
            UIStatePar.pendingCollectType = nNewCollectType;
        } else if (id == R.id.layoutCollectTypeAuto) {
            nNewCollectType = collect_type.collect_type_auto;
            UIStatePar.pendingCollectType = nNewCollectType;
        } else if (id == R.id.layoutCollectTypeControl) {
            nNewCollectType = collect_type.collect_type_control;
            UIStatePar.pendingCollectType = nNewCollectType;
        } else if (id == R.id.layoutCollectTypeIndirect) {
            nNewCollectType = collect_type.collect_type_indirect;
            UIStatePar.pendingCollectType = nNewCollectType;
        }

        if (collectTypeMenu != null) {
            collectTypeMenu.dismiss();
        }

        if (UIStatePar.pendingCollectType == UIStatePar.collectType)
            return;

        // Leaving a running smooth, auto or control-point collection of the current type needs
        // confirmation. Confirming stops it and applies the pending type; cancelling keeps the
        // current type.
        if (UIStatePar.collectType == collect_type.collect_type_smooth && collectController.isSmoothCollecting()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.global_tip)
                    .setMessage(R.string.global_collect_smooth_running_change)
                    .setPositiveButton(R.string.global_changed, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 停止平滑采集
                            collectController.stopSmoothCollect();
                            UIStatePar.collectType = UIStatePar.pendingCollectType;
                            UIStatePar.pendingCollectType = collect_type.collect_type_none;

                            applyCollectType(UIStatePar.collectType);
                        }
                    })
                    .setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create()
                    .show();
        } else if (UIStatePar.collectType == collect_type.collect_type_auto && collectController.isAutoCollecting()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.global_tip)
                    .setMessage(R.string.global_collect_auto_running_change)
                    .setPositiveButton(R.string.global_changed, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 停止自动采集
                            collectController.stopAutoCollect();
                            UIStatePar.collectType = UIStatePar.pendingCollectType;
                            UIStatePar.pendingCollectType = collect_type.collect_type_none;

                            applyCollectType(UIStatePar.collectType);
                        }
                    })
                    .setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create()
                    .show();
        } else if (UIStatePar.collectType == collect_type.collect_type_control && collectController.isControlPointCollecting()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.global_tip)
                    .setMessage(R.string.global_collect_control_point_running_change)
                    .setPositiveButton(R.string.global_sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            collectController.stopControlPointCollect();
                            UIStatePar.collectType = UIStatePar.pendingCollectType;
                            UIStatePar.pendingCollectType = collect_type.collect_type_none;

                            applyCollectType(UIStatePar.collectType);
                        }
                    })
                    .setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create()
                    .show();
        } else {
            UIStatePar.collectType = UIStatePar.pendingCollectType;
            UIStatePar.pendingCollectType = collect_type.collect_type_none;

            applyCollectType(UIStatePar.collectType);
        }
    }

    /* =================== 回调函数 =========================== */

    @Override
    public void onInputConfirmed(int requestCode, String name) {
        // Request 3 is the track-name dialog from the tools page. An empty name is ignored.
        // Otherwise any running track stops, a new one starts, photo numbering restarts under the
        // track name, and the photo button takes the place of navigation.
        if (3 == requestCode) {
            if (null == name || name.length() == 0)
                return;

            // 停止前一个轨迹的记录
            if (collectController.isTrackRecording())
                collectController.stopLocationLogging();

            collectController.startLocationLogging(name);

            photoBaseName = name;
            photoIndex = 0;

            View controlPhotoButton = findViewById(R.id.controlPhoto);
            View controlNavigationButton = findViewById(R.id.controlNavigation);

            if (null != controlPhotoButton)
                controlPhotoButton.setVisibility(View.VISIBLE);
            if (null != controlNavigationButton)
                controlNavigationButton.setVisibility(View.GONE);
        }
    }

    /**
     * Request 4 is the name-and-code dialog opened by toggleAutoCollect in survey mode. With a
     * non-empty name, both values become the pending point's name and code before auto collection
     * starts.
     */
    @Override
    public void onInputConfirmed(int requestCode, String name, String code) {
        if (4 == requestCode) {
            if (null == name || name.length() == 0)
                return;

            PointLayerManager.getInstance().setPendingName(name);
            PointLayerManager.getInstance().setPendingCode(code);
            collectController.startAutoCollect();
        }
    }

    /**
     * Only request -1, the line-mode dialog, is handled. Position 0 starts a new line and position
     * 1 edits one.
     */
    @Override
    public void onListItemSelected(int requestCode, int position, ArrayList<String> selectionList) {
        if (requestCode != -1)
            return;

        switch (position) {
            case 0:
                startNewDetailLine();
                break;
            case 1:
                startEditDetailLine();
                break;
            default:
                break;
        }
    }

    /**
     * Places a point relative to the current element's last edge. A missing element, fewer than
     * two vertices or a number that cannot be parsed returns without collecting anything.
     */
    @Override
    public void onConfirm(int requestCode, String distance, String angle) {
        DrawObject drawObject = FeatureEditor.getInstance().getFeature(FeatureEditor.getInstance().getCurrentLayer(), FeatureEditor.getInstance().getCurrentFeature());
        if (null == drawObject || drawObject.getVertexCount() < 2)
            return;

        double slideDist;
        double slideAngle;

        try {
            slideDist = Double.valueOf(distance);
            slideAngle = Double.valueOf(angle);
        } catch (Exception ex) {
            // 格式错误
            return;
        }

        Vertex p1 = drawObject.getVertex(drawObject.getVertexCount() - 2);
        Vertex p2 = drawObject.getVertex(drawObject.getVertexCount() - 1);

        // The angle in degrees is added to the direction of the last edge, and the point is placed
        // that far from the last vertex. Example: last edge (0,0) to (10,0), distance 5 and angle
        // 90 give (10,5).
        double nDir = Math.atan2((p2.y - p1.y), (p2.x - p1.x));
        double dX = p2.x + slideDist * Math.cos(slideAngle * Math.PI / 180 + nDir);
        double dY = p2.y + slideDist * Math.sin(slideAngle * Math.PI / 180 + nDir);

        collectController.handlePoint(GeoUtils.createPointNow(dX, dY, 0.0));
    }

    /**
     * Titles the screen "app name - project". The current layer becomes 0 when the dictionary has
     * layers and -1 otherwise, and ProjectState reopens the project.
     */
    public void refreshProject() {
        getActionBar().setTitle(getResources().getString(R.string.app_name) + " - " + ProjectManager.getInstance().getCurrentProjectName());

        // 当前的数据字典
        SvgDocument svgDoc = FeatureEditor.getInstance().getSvgDocument();

        UIStatePar.surfaceIndex = -1;
        if (svgDoc.getEntityCount() > 0)
            UIStatePar.surfaceIndex = 0;

        ProjectState.getInstance().reopenProject();

        if (null != mapView)
            mapView.invalidate();
    }

    /**
     * With no project open, any returning screen creates a default project with fixed dictionary
     * and coordinate-system names, stores them as last used and returns without handling the
     * result. A non-zero result from createProject leaves everything as it was. Otherwise the
     * camera result is handled first, then a null data intent ends the method, then the request
     * code picks a handler.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!ProjectManager.getInstance().isProjectOpen()) {
            // 如果没有工程，则新建默认工程
            String currentProject = "default";
            int ret = ProjectManager.getInstance().createProject(currentProject,
                    "DefaultTemplet2_en.gdd",
                    "beijing54_114.sys",
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())),
                    "Admin",
                    "");

            if (ret != 0) {
                return;
            }

            BasicConfig.getInstance(this).setLastProjectName(currentProject);
            BasicConfig.getInstance(this).setLastDicName("DefaultTemplet2_en.gdd");
            BasicConfig.getInstance(this).setLastCoordSystemName("beijing54_114.sys");
            refreshProject();
            return;
        }

        // Code 200 is the camera, and the photo file must exist. The coordinates captured at
        // shutter time are stored as strings under the EXIF latitude-ref and longitude-ref keys,
        // and then the photo info is read back.
        if (resultCode == RESULT_OK && requestCode == 200) {
            // 现场拍照
            File file = new File(photoPath);
            if (!file.exists())
                return;

            // 存储位置信息
            ContentValues cvExif = new ContentValues();
            cvExif.put(ExifInterface.TAG_GPS_LATITUDE_REF, String.valueOf(photoLatitude));
            cvExif.put(ExifInterface.TAG_GPS_LONGITUDE_REF, String.valueOf(photoLongitude));
            ExifHelper.saveExifGps(getApplicationContext(), photoPath, cvExif);

            ExifHelper.readPhotoInfo(photoPath);
        }

        // The camera result can arrive with no data intent, so this check comes after it.
        if (null == data)
            return;

        if (requestCode == ControlDataSourceGlobalUtil.requestCodeSixOneTwo) {
            // 设置底图数据
            if (null != mapView) {
                // After the layer manager closes, the data connection follows whether the base
                // layer is hidden. The source reloads, the saved center and zoom are restored, and
                // the fence overlay is added again.
                mapView.setUseDataConnection(LayerManager.getInstance().isBaseLayerHidden());
                mapView.setMultiTouchControls(true);

                roadStakeoutController.updateMapSource(mapView, this);
                roadStakeoutController.centerMap(mapView, mapCenter, zoomLevel);

                mapView.getOverlayManager().add(fenceOverlay);
            }
        } else if (requestCode == ControlDataSourceGlobalUtil.requestCodeSixZeroOne) {
            collectController.onSurfaceResult(data);
        }

        // 设置应用
        else if (ControlDataSourceGlobalUtil.requestCodeSix40 == requestCode) {
            if (BasicConfig.getInstance(null).isShowMapFile()) {
                int nVisibility = BasicConfig.getInstance(this).isShowZoom() ? View.VISIBLE : View.GONE;

                View zoomInButton = findViewById(R.id.controlZoomIn);
                View zoomOutButton = findViewById(R.id.controlZoomOut);
                if (null != zoomInButton)
                    zoomInButton.setVisibility(nVisibility);
                if (null != zoomOutButton)
                    zoomOutButton.setVisibility(nVisibility);

                mapView.invalidate();
            }

            ControlDataSourceGlobalUtil.setScreenOrientation(this, BasicConfig.getInstance(this).getScreenRotateStatus());
            ControlDataSourceGlobalUtil.setKeepScreenOn(this, BasicConfig.getInstance(this).isKeepScreenOn());
        } else if (requestCode == ControlDataSourceGlobalUtil.requestCodeSixZeroTwo) {
            // The surface manager can ask to jump to a feature. The layer and record indexes then
            // move the map to it.
            if (data.getExtras().getBoolean(ControlDataSourceGlobalUtil.surfaceItemInfoBackHomeKey)) {
                int layerIndex = data.getExtras().getInt(ControlDataSourceGlobalUtil.surfaceItemInfoBackHomeEntityIndexKey);
                int featureIndex = data.getExtras().getInt(ControlDataSourceGlobalUtil.surfaceItemInfoBackHomeRecordIndexKey);

                mapViewListener.moveToProjectPoint(mapView, layerIndex, featureIndex);
            }
        } else if (ControlDataSourceGlobalUtil.requestCodeBase == requestCode) {
            Bundle bData = data.getExtras();
            // A valid result adds a point from north, east and height, in that order, as a
            // collected point.
            boolean shouldCollectPoint = bData.getBoolean("ResultEffectivity");

            if (shouldCollectPoint) {
                // 记录基本点
                double dNorth = bData.getDouble("ResultNoth");
                double dEast = bData.getDouble("ResultEath");
                double dHeight = bData.getDouble("ResultHight");

                collectController.handlePoint(GeoUtils.createPointNow(dNorth, dEast, dHeight));
            }
        } else if (ControlDataSourceGlobalUtil.requestCodeTwo == requestCode) {
            Bundle bData = data.getExtras();
            if (null == bData)
                return;

            // Stakeout settings per mode: 1 point, 2 line, 3 road/curve display. Prompt bound and
            // auto zoom apply whatever the mode.
            int nType = bData.getInt("StakeoutMode");

            switch (nType) {
                case 1: {
                    // 点放样参数设置
                    CurveStakeLayer.getInstance().setShowAll(bData.getBoolean("DisplayAllPoint"));

                    BasicConfig.getInstance(null).setStakeLastPoint(bData.getBoolean("AutoStakeLastPoint"));
                    break;
                }
                case 2: {
                    // 线放样参数设置
                    PointStakeLayer.getInstance().setShowAll(bData.getBoolean("DisplayAllLine"));

                    BasicConfig.getInstance(null).setStakeLastLine(bData.getBoolean("AutoStakeLastLine"));

                    PointStakeLayer.getInstance().setMileageInterval(bData.getDouble("MileageInterval", 0.0));
                    break;
                }
                case 3: {
                    RoadStakeLayer.getInstance().setShowOutline(bData.getBoolean("DisplayCurve"));
                    RoadStakeLayer.getInstance().setShowLabels(bData.getBoolean("DisplayAllPoint"));
                    break;
                }
                default:
                    break;
            }

            BasicConfig.getInstance(null).setStakePromptBound((float) bData.getDouble("StakePromptBound"));

            // 自动缩放状态
            BasicConfig.getInstance(null).setStakeUseAutoZoom(bData.getBoolean("StakeUseAutoZoom"));
        } else if (requestCode == ControlDataSourceGlobalUtil.requestCodeSix) {
            // Each parameter set is copied only when its flag is on, and its used flag follows
            // that flag. The lists hold 7, 4 and 8 values. Any save here marks the correction
            // invalid. An exception, such as a missing list, stops before the file is saved; a
            // failed transform refresh is ignored.
            try {
                Bundle bData = data.getExtras();
                CoordinateSystemParameter2 pCoordinateSystem = ProjectState.getInstance().getCoordinateSystemParameter();
                SevenParamTransform sevenParam = pCoordinateSystem.getSevenParameter();

                // 设置七参数
                boolean bUseSevenParam = bData.getBoolean("temParm");

                if (bUseSevenParam) {
                    ArrayList<Double> sevenParamValues = (ArrayList<Double>) bData.getSerializable("SevenParam");

                    sevenParam.setParam0(sevenParamValues.get(0).doubleValue());
                    sevenParam.setParam1(sevenParamValues.get(1).doubleValue());
                    sevenParam.setParam2(sevenParamValues.get(2).doubleValue());
                    sevenParam.setParam3(sevenParamValues.get(3).doubleValue());
                    sevenParam.setParam4(sevenParamValues.get(4).doubleValue());
                    sevenParam.setParam5(sevenParamValues.get(5).doubleValue());
                    sevenParam.setParam6(sevenParamValues.get(6).doubleValue());
                }

                sevenParam.setUsed(bUseSevenParam);

                pCoordinateSystem.setSevenParameter(sevenParam);

                // 四参数
                FourParamTransform fourParam = pCoordinateSystem.getFourParameter();

                boolean bUseFourParam = bData.getBoolean("temParm4");
                if (bUseFourParam) {
                    ArrayList<Double> fourParamValues = (ArrayList<Double>) bData.getSerializable("FourParam");

                    fourParam.setParam0(fourParamValues.get(0).doubleValue());
                    fourParam.setParam1(fourParamValues.get(1).doubleValue());
                    fourParam.setParam2(fourParamValues.get(2).doubleValue());
                    fourParam.setParam3(fourParamValues.get(3).doubleValue());
                }

                fourParam.setUsed(bUseFourParam);
                pCoordinateSystem.setFourParameter(fourParam);

                // 设置校正参数
                CorrectParameter correctParameter = pCoordinateSystem.getCorrectParameter();
                correctParameter.setValid(false);

                pCoordinateSystem.setCorrectParameter(correctParameter);

                // 设置高程拟合
                HeightFitParam heightFitParam = pCoordinateSystem.getHeightFitParameter();
                boolean bUseHeightFit = bData.getBoolean("temFitParm");
                if (bUseHeightFit) {
                    ArrayList<Double> heightFitValues = (ArrayList<Double>) bData.getSerializable("HeightFittingParam");
                    heightFitParam.setParam0(heightFitValues.get(0).doubleValue());
                    heightFitParam.setParam1(heightFitValues.get(1).doubleValue());
                    heightFitParam.setParam2(heightFitValues.get(2).doubleValue());
                    heightFitParam.setParam3(heightFitValues.get(3).doubleValue());
                    heightFitParam.setParam4(heightFitValues.get(4).doubleValue());
                    heightFitParam.setParam5(heightFitValues.get(5).doubleValue());
                    heightFitParam.setParam6(heightFitValues.get(6).doubleValue());
                    heightFitParam.setParam7(heightFitValues.get(7).doubleValue());
                }
                heightFitParam.setUsed(bUseHeightFit);
                pCoordinateSystem.setHeightFitParameter(heightFitParam);

                ProjectState.getInstance().setCoordinateParameter(pCoordinateSystem);
                ProjectState.getInstance().saveFile(ProjectState.getInstance().getFilePath());
            } catch (Exception ex) {
                return;
            }

            try {
                ProjectManager.getInstance().refreshCoordTransform();
            } catch (Exception ex) {
                // 忽略
            }

        } else if (requestCode == ControlDataSourceGlobalUtil.requestCodeSeven) {
            // Strings X, Y and H become the correction's N, E and H offsets, and the correction is
            // marked valid. A parse failure stops before the file is saved.
            try {
                CoordinateSystemParameter2 pCoordinateSystem = ProjectState.getInstance().getCoordinateSystemParameter();
                String valueX = data.getStringExtra("CorrectParamCalculateResultX");
                String valueY = data.getStringExtra("CorrectParamCalculateResultY");
                String valueH = data.getStringExtra("CorrectParamCalculateResultH");

                double dx = Double.valueOf(valueX);
                double dy = Double.valueOf(valueY);
                double dh = Double.valueOf(valueH);

                CorrectParameter correctParameter = pCoordinateSystem.getCorrectParameter();
                correctParameter.setValid(true);
                correctParameter.setDbN(dx);
                correctParameter.setDbE(dy);
                correctParameter.setDbH(dh);

                pCoordinateSystem.setCorrectParameter(correctParameter);

                ProjectState.getInstance().setCoordinateParameter(pCoordinateSystem);
                ProjectState.getInstance().saveFile(ProjectState.getInstance().getFilePath());
            } catch (Exception ex) {
                // 转换失败
                return;
            }

            try {
                ProjectManager.getInstance().refreshCoordTransform();
            } catch (Exception ex) {
                // 忽略
            }
        } else if (requestCode == 2008) {
            // 设置面板的显示内容
            Bundle extras = data.getExtras();
            if (null == extras)
                return;

            // Request 2008 comes back from the panel screen opened by the status area. Its sign
            // picks which stored row list is loaded.
            loadVisibleIndexes(extras.getInt("ToolsPagePanelSign"));
        }
    }

    /**
     * Handles the map-screen buttons. Cases that return skip the final redraw, so only the zoom
     * buttons reach it.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        Intent intent;

        switch (id) {
            case R.id.layoutMainStatues: {
                // The panel screen gets 0, 1 or 2 for the general panel, point stakeout or line
                // stakeout, plus a title built from the panel name and the mode. It reports back
                // as request 2008.
                Intent panelIntent = new Intent();
                panelIntent.setClass(this, ToolsPagePanelInfoShowActivity.class);
                Bundle bInputBundle = new Bundle();

                String strTitle = getString(R.string.ToolsPanelTitle);
                int nParamIndex = 0;
                if (main_status.main_PointStakeout == UIStatePar.mainStatus) {
                    strTitle += " " + getString(R.string.ToolsTileCommonNavigationPoint);
                    nParamIndex = 1;
                } else if (main_status.main_LineStakeout == UIStatePar.mainStatus) {
                    strTitle += " " + getString(R.string.ToolsTileCommonNavigationLine);
                    nParamIndex = 2;
                } else {
                    strTitle += " " + getString(R.string.ToolsPanelTitleGeneral);
                }

                bInputBundle.putInt("ToolsPagePanelDialog", nParamIndex);
                bInputBundle.putString("ToolsPagePanelTitle", strTitle);
                panelIntent.putExtras(bInputBundle);

                startActivityForResult(panelIntent, 2008);
                return;
            }
            // No centers the map on the current location; Yes ends the listener's interaction
            // state.
            case R.id.buttonMainUIMapCentralNo:
                // 居中
                mapViewListener.centerOnCurrentLocation(mapView);
                return;
            case R.id.buttonMainUIMapCentralYes:
                mapViewListener.endMapInteraction();
                return;
            case R.id.controlCollectTypeAuto:
                // 自动采集
                toggleAutoCollect();
                return;
            case R.id.controlCollectTypeControlPoint:
                // 控制点
                toggleControlPointCollect();
                return;
            case R.id.controlCollectTypeImmediately:
                // 立即采集
                collectImmediately();
                return;
            case R.id.controlCollectTypeSmooth:
                // 平滑采集
                collectSmooth();
                return;
            case R.id.controlNavigation: {
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Point point = new Point();
                wm.getDefaultDisplay().getSize(point);

                int location[] = new int[2];
                View anchor = findViewById(R.id.controlNavigation);
                if (null != anchor)
                    anchor.getLocationOnScreen(location);

                navigationMenu.setAnimationStyle(R.style.Animations_PopDownMenu_Right);
                // The popup's right edge sits at the anchor's left edge, since the offset from the
                // right is the display width minus the anchor's left. Its top sits one anchor
                // height above the anchor's top.
                navigationMenu.showAtLocation((View) findViewById(R.id.mapViewAndControl), Gravity.TOP | Gravity.RIGHT, point.x - location[0], location[1] - anchor.getHeight());
                return;
            }
            case R.id.controlPhoto: {
                // The index is incremented and the position captured before the file name is
                // built, so the name and the EXIF data later refer to this shot.
                photoIndex++;
                photoLatitude = ActivationConfig.getInstance().getLatitude();
                photoLongitude = ActivationConfig.getInstance().getLongitude();

                intent = new Intent();
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                String photoDir = ProjectManager.getInstance().getImagePath();
                File tempFiles = new File(photoDir);
                if (!tempFiles.exists())
                    tempFiles.mkdir();
                // Name format: track name, "-", photo index, "_", MMdd_HHmmss of the current time,
                // ".jpg"; for example "T1-3_MMdd_HHmmss.jpg" with the time fields filled in.
                photoPath = photoDir + "/" + this.photoBaseName + "-" + this.photoIndex + "_" + DateFormat.format("MMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";

                // 如果已经存在同名文件，移除该文件
                tempFiles = new File(photoPath);
                if (tempFiles.exists())
                    tempFiles.delete();

                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFiles));
                startActivityForResult(intent, 200);
                return;
            }
            case R.id.controlSelectCollectType:
                // 采集方式
                showCollectTypeMenu();
                return;
            case R.id.controlSelectCoverage:
                // Outside the line modes this button opens the surface list. In line modes it
                // opens the line-layer manager instead.
                if (UIStatePar.mainStatus != main_status.main_new_detail_line && UIStatePar.mainStatus != main_status.main_edit_detail_line) {
                    // 地块选择
                    showSurfaceListMenu();
                    return;
                }
                // 线层选择
                DetailLineManagerActivity.start(this);
                return;
            case R.id.controlStakeoutDetailShow:
                // 放样详情
                new StakeoutDialog().show(getFragmentManager(), "StakeoutDialog");
                return;
            case R.id.controlStakeoutInfo: {
                // 显示放样信息
                intent = new Intent(this, ToolsPageStakeoutInfoActivity.class);
                String strFilePath = ProjectManager.getInstance().getStakeoutPath() + "/" + StakeoutManager.getInstance().getFileName();
                intent.putExtra("StakeoutFilePath", strFilePath);
                intent.putExtra("StakeoutCoordinateList", StakeoutManager.getInstance().getFileLabel());
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
                return;
            }
            case R.id.controlZoomIn:
                // With the base layer shown, the viewport zooms by 4/3, or by 3/4 for zoom out,
                // about (-1, -1). The map controller also zooms only when online maps are enabled.
                // With the base layer hidden, only the controller zooms.
                if (!LayerManager.getInstance().isBaseLayerHidden()) {
                    MapViewport.getInstance().zoomAt(-1.0F, -1.0F, 4.0 / 3.0);
                    if (!BasicConfig.getInstance(getApplicationContext()).isOnlineMapEnabled())
                        break;
                }
                this.mapView.getController().zoomIn();
                break;
            case R.id.controlZoomOut:
                if (!LayerManager.getInstance().isBaseLayerHidden()) {
                    MapViewport.getInstance().zoomAt(-1.0F, -1.0F, 3.0 / 4.0);
                    if (!BasicConfig.getInstance(getApplicationContext()).isOnlineMapEnabled())
                        break;
                }
                this.mapView.getController().zoomOut();
                break;
            default:
                return;
        }

        mapView.invalidate();
    }

    /**
     * Portrait always uses the GPS menu, since the toolbars are on screen. Landscape picks a menu
     * that matches the status. switchMainStatus calls invalidateOptionsMenu, so this runs again
     * after each switch.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
            getMenuInflater().inflate(R.menu.template_title_menu_gps, menu);
            return true;
        }

        if (main_status.main_new_surface == UIStatePar.mainStatus
                || main_status.main_edit_surface == UIStatePar.mainStatus
                || main_status.main_new_detail_line == UIStatePar.mainStatus
                || main_status.main_edit_detail_line == UIStatePar.mainStatus) {
            getMenuInflater().inflate(R.menu.tool_bar_new_surface, menu);
        } else if (main_status.main_RoadStakeout == UIStatePar.mainStatus
                || main_status.main_CurveStakeout == UIStatePar.mainStatus) {
            getMenuInflater().inflate(R.menu.tool_bar_road_stake, menu);
        } else if (main_status.main_PointStakeout == UIStatePar.mainStatus) {
            getMenuInflater().inflate(R.menu.tool_bar_point_stake, menu);
        } else if (main_status.main_LineStakeout == UIStatePar.mainStatus) {
            getMenuInflater().inflate(R.menu.tool_bar_line_stake, menu);
        } else {
            getMenuInflater().inflate(R.menu.main_ui, menu);
        }
        return true;
    }

    /**
     * Dismisses and drops every popup, then releases MapHelper, detaches the location listener,
     * unregisters from the event bus, removes pending sensor message 1 (the only one sent),
     * unbinds the service and releases the collect manager before the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        Log.e("EVENT", "onDestroy");

        // 关闭地块编辑菜单
        if (null != surfaceEditMenu)
            surfaceEditMenu.dismiss();
        surfaceEditMenu = null;

        // 关闭常用菜单
        if (null != toolsMenu)
            toolsMenu.dismiss();
        toolsMenu = null;

        // 关闭地块选择菜单
        if (null != surfaceListMenu)
            surfaceListMenu.dismiss();
        surfaceListMenu = null;

        if (null != collectTypeMenu)
            collectTypeMenu.dismiss();
        collectTypeMenu = null;

        // 关闭更多菜单
        if (null != toolsMoreMenu)
            toolsMoreMenu.dismiss();
        toolsMoreMenu = null;

        if (null != surfaceToolsMenu)
            surfaceToolsMenu.dismiss();
        surfaceToolsMenu = null;

        if (null != navigationMenu)
            navigationMenu.dismiss();
        navigationMenu = null;

        roadStakeoutController.release(this);

        GpsReceiver.getInstance(this).removeListener(locationListener);

        // EventBus unregister
        EventBus.getDefault().unregister(this);

        // sensor handler clear
        sensorHandler.removeMessages(1);

        // 取消服务的绑定
        gpsConnection.unbind();

        collectController.release();

        super.onDestroy();
    }

    /**
     * Shared dismiss handler for every popup. It clears the toolbar overlay and puts back the
     * unpressed tools icon that showToolsMenu replaced.
     */
    @Override
    public void onDismiss() {
        resetToolbarAlpha();

        ImageView imageViewMainUIToolBarTools = (ImageView) findViewById(R.id.imageViewMainUIToolBarTools);
        if (imageViewMainUIToolBarTools != null)
            imageViewMainUIToolBarTools.setImageResource(R.drawable.item_2_64x64);
    }

    /**
     * EventBus delivers ItemListEvent to this method on the main thread after the registration in
     * onCreate. It refreshes the user markers from the cloud user list.
     */
    public void onEventMainThread(ItemListEvent event) {
        /* Refresh the UserList Marker */
        if (event == null)
            return;

        MarkerLayer.getInstance().setPoints(CloudService.getInstance(this).getUserList());
    }

    /**
     * The adapter's tag tells which list was tapped: 1 the main tools page, 2 the second tools
     * page, 3 the surface list. Tags 1 and 2 close the tools menu at the end unless a failed
     * registration check returns first. Tag 3 closes the surface list, and other tags do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (((Integer) parent.getTag()).intValue() == 1) {
            if (position == 0) {
                // New Surface
                startNewSurface();
            } else if (1 == position) {
                // Edit Surface
                startEditSurface();
            } else if (2 == position) {
                // Search Surface
                switchMainStatus(main_status.main_search_surface);
            } else if (3 == position) {
                // 全图显示
                if (null != mapView) {
                    mapView.zoomToProjectBounds();
                }
                mapViewListener.endMapInteraction();
                Log.e("data", "ZoomAll" + System.currentTimeMillis());
            } else if (4 == position) {
                // 测量采集
                if (!roadStakeoutController.ensureRegistered()) {
                    return;
                }

                switchMainStatus(main_status.main_survey_surface);
            } else if (5 == position) {
                // 测量点管理
                Intent intent = new Intent(this, SurveyPointManagerPageActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
            } else if (6 == position) {
                // 点放样
                if (!roadStakeoutController.ensureRegistered()) {
                    return;
                }

                switchMainStatus(main_status.main_PointStakeout);

                // The default point data loads after the switch into point stakeout, which does
                // not reset stakeout data.
                StakeoutManager.getInstance().loadDefaultPoint();
            } else if (7 == position) {
                // 退出软件
                roadStakeoutController.showExitDialog(mapView);
            }
        } else if (2 == ((Integer) parent.getTag()).intValue()) {
            if (position == 0) {
                // 测量
                switchMainStatus(main_status.main_measurement);
            } else if (1 == position) {
                // 开始轨迹
                View controlPhotoButton = findViewById(R.id.controlPhoto);
                View controlNavigationButton = findViewById(R.id.controlNavigation);
                if (!roadStakeoutController.ensureRegistered()) {
                    return;
                }

                // Without a running track, this asks for a track name as request 3. With one
                // running, it stops logging and hides the photo and navigation buttons.
                if (!collectController.isTrackRecording()) {
                    SingleEditDialogFragment.newInstance(getString(R.string.ToolsTileCommonStartTrajectoryName), 3, "").show(getFragmentManager(), "TrackInputDialog");
                } else {
                    collectController.stopLocationLogging();
                    if (null != controlPhotoButton)
                        controlPhotoButton.setVisibility(View.GONE);
                    if (null != controlNavigationButton)
                        controlNavigationButton.setVisibility(View.GONE);
                }
            } else if (2 == position) {
                if (!roadStakeoutController.ensureRegistered()) {
                    return;
                }

                switchMainStatus(main_status.main_LineStakeout);

                StakeoutManager.getInstance().loadDefaultLine();
            } else if (3 == position) {
                // 统计分析
                Intent intent = new Intent(this, StatisticsAnalysisActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
            } else if (4 == position) {
                // 绘制线
                showLineModeDialog();
            } else if (5 == position) {
                // 打开线层管理
                DetailLineManagerActivity.start(this);
            }
        } else {
            if (3 == ((Integer) parent.getTag()).intValue()) {
                // A running collection is marked stopped before the layer changes. Positions
                // within the layer count take the layer name; higher positions take the name of
                // the menu's appended entry. The title is updated only in new, edit and search
                // modes.
                if (UIStatePar.collectStatus == UIStatePar.collect_status.collect_running)
                    UIStatePar.collectStatus = UIStatePar.collect_status.collect_none;

                // 切换地块
                UIStatePar.surfaceIndex = position;
                currentSurfaceName = "";

                int nLayerCount = FeatureEditor.getInstance().getSvgDocument().getEntityCount();
                if (nLayerCount != 0 && UIStatePar.surfaceIndex < nLayerCount && UIStatePar.surfaceIndex >= 0) {
                    currentSurfaceName = FeatureEditor.getInstance().getSvgDocument().getLayerName(UIStatePar.surfaceIndex);
                } else if (UIStatePar.surfaceIndex >= nLayerCount && UIStatePar.surfaceIndex < surfaceListMenu.getItemCount()) {
                    currentSurfaceName = surfaceListMenu.getItemName(UIStatePar.surfaceIndex);
                }

                if (UIStatePar.mainStatus == main_status.main_new_surface) {
                    getActionBar().setTitle(getResources().getString(R.string.ToolsTileCommonNewSurface) + getResources().getString(R.string.global_spilt_char6) + currentSurfaceName);
                } else if (UIStatePar.mainStatus == main_status.main_edit_surface) {
                    getActionBar().setTitle(getResources().getString(R.string.ToolsTileCommonEditPoint) + getResources().getString(R.string.global_spilt_char6) + currentSurfaceName);
                } else if (UIStatePar.mainStatus == main_status.main_search_surface) {
                    getActionBar().setTitle(getResources().getString(R.string.ToolsTileCommonSearchSurface) + getResources().getString(R.string.global_spilt_char6) + currentSurfaceName);
                }

                surfaceListMenu.dismiss();
            }
            return;
        }

        toolsMenu.dismiss();
    }

    /**
     * Consumes every key by returning true. Only the first back press is handled: in the main
     * status it offers to exit, anywhere else it winds the mode down through backToMainStatus.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (UIStatePar.mainStatus == main_status.main_original) {
                // 主界面  退出软件
                roadStakeoutController.showExitDialog(mapView);
            } else {
                // 其余的界面回退到主界面
                backToMainStatus();
            }
        }

        return true;
    }

    /**
     * Both center buttons open the external map through MapHelper on a long press. Returning false
     * leaves the view's normal click handling in place.
     */
    @Override
    public boolean onLongClick(View view) {
        int id = view.getId();

        switch (id) {
            case R.id.buttonMainUIMapCentralNo:
            case R.id.buttonMainUIMapCentralYes:
                roadStakeoutController.openBaiduMap();
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Commands from other screens, keyed by mainUiDoSomethingTypeKey. Missing extras or type 0 do
     * nothing.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (null == intent.getExtras())
            return;

        final int doSomethingType = intent.getExtras().getInt(ControlDataSourceGlobalUtil.mainUiDoSomethingTypeKey);
        if (doSomethingType == 0)
            return;

        // 放样文件
        if (doSomethingType == 100) {
            String stakeOutFileName = intent.getExtras().getString(ControlDataSourceGlobalUtil.mainUiStakeOutFileNameKey);

            if (null == stakeOutFileName || stakeOutFileName.length() == 0)
                return;

            // A loaded file's data type picks the stakeout status. Any other type returns without
            // switching.
            if (!StakeoutManager.getInstance().loadFile(stakeOutFileName)) {
                // 文件格式错误
                showToast(getString(R.string.StakeFileOpenFailed));
            } else {
                main_status nNewStatus;
                switch (StakeoutManager.getInstance().getDataType()) {
                    case SCD_STAKEOUT_DATA_TYPE_POINT:
                        nNewStatus = main_status.main_PointStakeout;
                        break;
                    case SCD_STAKEOUT_DATA_TYPE_LINE:
                        nNewStatus = main_status.main_LineStakeout;
                        break;
                    case SCD_STAKEOUT_DATA_TYPE_CURVE:
                        nNewStatus = main_status.main_CurveStakeout;
                        break;
                    default:
                        return;
                }

                // 切换状态
                switchMainStatus(nNewStatus);
            }
        }

        // 刷新主界面
        else if (doSomethingType == 101) {
            recreate();
        }

        // 打开工程
        else if (doSomethingType == 102) {
            // Opening a project refreshes the title and layer index, closes the serial link, turns
            // the fence off and scans the project folder for media.
            refreshProject();

            SerialManager.getInstance().close(this);
            BasicConfig.getInstance(this).setShowFence(false);

            MediaScannerNotifier.scanDirectory(new File(ProjectManager.getInstance().getCurrentProjectPath()));
        }

        // 关闭工程
        else if (doSomethingType == 103) {
            refreshProject();
            SerialManager.getInstance().close(this);
            BasicConfig.getInstance(this).setShowFence(false);
        }

        // 放样点
        else if (doSomethingType == 106) {
            Bundle bData = intent.getExtras();
            bData.getInt(ControlDataSourceGlobalUtil.mainUiStakeoutTypeKey, 0);
            // The type value is read and not used. The index, or -1 when absent, selects the entry
            // after the default data loads.
            int nOnePathIndex = bData.getInt(ControlDataSourceGlobalUtil.mainUiStakeoutIndexKey, -1);

            StakeoutManager.getInstance().loadDefaultPoint();
            CurveStakeLayer.getInstance().setSelectedIndex(nOnePathIndex);
        }

        // 放样线
        else if (doSomethingType == 107) {
            Bundle bData = intent.getExtras();
            bData.getInt(ControlDataSourceGlobalUtil.mainUiStakeoutTypeKey, 0);
            int nOnePathIndex = bData.getInt(ControlDataSourceGlobalUtil.mainUiStakeoutIndexKey, -1);

            StakeoutManager.getInstance().loadDefaultLine();
            PointStakeLayer.getInstance().setSelectedIndex(nOnePathIndex);
        }

        // 放样道路: mode 1 stakes the curve list's point, mode 0 the road by chainage and offset
        else if (doSomethingType == 108) {
            // Mode 1 stakes a point of the curve list by index; any other mode selects road
            // stakeout with index -1.
            Bundle bData = intent.getExtras();
            if (bData.getInt(ControlDataSourceGlobalUtil.extraStakeoutMode, 0) == 1)
                RoadStakeLayer.getInstance().select(eStakeMode.SCD_STAKE_OUT_TYPE_POINT, bData.getInt(ControlDataSourceGlobalUtil.extraStakeoutPoint, -1));
            else
                RoadStakeLayer.getInstance().select(eStakeMode.SCD_STAKE_OUT_TYPE_ROAD, -1);
        } else if (doSomethingType == 110) {
            // 保存视图并关闭工程
            BasicConfig.getInstance(null).saveMapView(MapViewport.getInstance().getOffsetY(), MapViewport.getInstance().getOffsetX(), MapViewport.getInstance().getScaleX());
            // After the viewport is stored as offset Y, offset X and scale X, in that order, the
            // snapshot is saved and only then is the project closed.
            mapView.saveSnapshot();
            ProjectManager.getInstance().closeProject();
        }
    }

    /**
     * Mirrors the bottom toolbars for the landscape action bar; only undo and redo break out to
     * the redraw. The home button leaves the mode like the back key. Every item returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        switch (item.getItemId()) {
            case android.R.id.home:
                backToMainStatus();
                return true;
            case R.id.itemGps:
                gpsReceiver.showInfo(RegistrationManager.getInstance(null).getProductType(), RegistrationManager.getInstance(null).getAuthCode());
                return true;
            case R.id.itemMore:
                showToolsMoreMenu();
                return true;
            case R.id.itemSetting:
                openSettings();
                return true;
            case R.id.itemTools:
                showToolsMenu();
                return true;
            case R.id.itemNewSurfaceAttribute:
                if (UIStatePar.mainStatus == main_status.main_new_detail_line ||
                        UIStatePar.mainStatus == main_status.main_edit_detail_line) {
                    DetailLineEditor.getInstance().showEditLineAttrDialog(this);
                    return true;
                }
                collectController.startSurfaceManagerPage();
                return true;
            case R.id.itemNewSurfaceCancel:
                if (collectController.isAutoCollecting())
                    return true;

                if (UIStatePar.mainStatus == main_status.main_new_detail_line ||
                        UIStatePar.mainStatus == main_status.main_edit_detail_line) {
                    DetailLineEditor.getInstance().undo();
                    break;
                }
                FeatureEditor.getInstance().undo();
                break;
            case R.id.itemNewSurfaceComplete:
                if (UIStatePar.mainStatus == main_status.main_new_detail_line ||
                        UIStatePar.mainStatus == main_status.main_edit_detail_line) {
                    DetailLineEditor.getInstance().showSaveLineDialog(this);
                    return true;
                }
                collectController.startSurfaceSave();
                return true;
            case R.id.itemNewSurfaceDelete:
                if (UIStatePar.mainStatus == main_status.main_new_detail_line ||
                        UIStatePar.mainStatus == main_status.main_edit_detail_line) {
                    DetailLineEditor.getInstance().confirmDeleteLine(this);
                    return true;
                }

                confirmDeleteSurface();
                return true;
            case R.id.itemNewSurfaceMore:
                showSurfaceMoreMenu(true);
                return true;
            case R.id.itemNewSurfaceRecover:
                if (collectController.isAutoCollecting())
                    return true;
                if (UIStatePar.mainStatus == main_status.main_new_detail_line ||
                        UIStatePar.mainStatus == main_status.main_edit_detail_line) {
                    DetailLineEditor.getInstance().redo();
                    break;
                }
                FeatureEditor.getInstance().redo();
                break;
            case R.id.itemRoadStake_1:
                roadStakeoutController.openStakeoutList();
                return true;
            case R.id.itemRoadStake_2:
                roadStakeoutController.nextStakeoutTarget();
                return true;
            case R.id.itemRoadStake_3:
                roadStakeoutController.previousStakeoutTarget();
                return true;
            case R.id.itemRoadStake_4:
                roadStakeoutController.refreshStakeout();
                return true;
            case R.id.itemRoadStake_5:
                roadStakeoutController.openStakeoutSettings();
                return true;
            default:
                return true;
        }

        // 绘制游标和视图
        mapView.invalidate();
        return true;
    }

    /**
     * Stops sensor updates while the screen is not in the foreground; onResume registers them
     * again.
     */
    @Override
    protected void onPause() {
        if (null != sensorManager)
            sensorManager.unregisterListener(sensorListener);

        super.onPause();
    }

    /**
     * UIStatePar fields are static, so after recreation their values are applied again to the new
     * views.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        applyCollectType(UIStatePar.collectType);
        switchMainStatus(UIStatePar.mainStatus);
    }

    /**
     * Reattaches a running update check to this activity and restarts GPS updates. While the level
     * view is enabled, it registers both sensors at game rate. Finally it restores the saved map
     * center and zoom.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (UpdateManager.GetInstance().isRunningCheckVersionInfo() || UpdateManager.GetInstance().isRunningDownUpdateFile())
            UpdateManager.GetInstance().SetContext(this);

        gpsReceiver.startGpsUpdates();

        if (BasicConfig.getInstance(this).isUserLevel()) {
            if (null == sensorManager || null == sensorListener) {
                sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                sensorListener = new SensorListener();
            }
            levelView.setVisibility(View.VISIBLE);
            accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            sensorManager.registerListener(sensorListener, accelSensor, SensorManager.SENSOR_DELAY_GAME);
            sensorManager.registerListener(sensorListener, magneticSensor, SensorManager.SENSOR_DELAY_GAME);
        } else {
            if (null != levelView)
                levelView.setVisibility(View.GONE);
        }

        if (mapView != null && mapViewListener != null) {
            roadStakeoutController.centerMap(mapView, mapCenter, zoomLevel);
        }
    }

    /**
     * Detaches the update manager from this activity, then reloads the map source, re-centers the
     * map and adds the fence overlay again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        UpdateManager.GetInstance().SetContext(null);
        UpdateManager.GetInstance().setBackCheckNewestVersionInfo(true);

        roadStakeoutController.updateMapSource(mapView, this);
        roadStakeoutController.centerMap(mapView, mapCenter, zoomLevel);
        mapView.getOverlayManager().add(fenceOverlay);
    }

    @Override
    protected void onStop() {
        if (null != sensorManager)
            sensorManager.unregisterListener(sensorListener);

        super.onStop();
    }

    public void onToolsSelectCollectTypeSetting(View view) {
        Intent intent = new Intent(this, SettingItemPageCollectConditionActivity2.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
    }

    /**
     * Consumes any touch that no child view handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * The first time focus arrives with no checks done yet, this attaches the update manager and
     * starts a version check unless a check or download is already running.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && UpdateManager.GetInstance().getCheckNums() == 0) {
            UpdateManager.GetInstance().SetContext(this);
            UpdateManager.GetInstance().setBackCheckNewestVersionInfo(true);
            if (!UpdateManager.GetInstance().isRunningCheckVersionInfo() && !UpdateManager.GetInstance().isRunningDownUpdateFile())
                UpdateManager.GetInstance().checkUpdateInfo();
        }
    }

    // 传感器监听
    private class SensorListener implements SensorEventListener {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        /**
         * Keeps the latest reading of each sensor and recomputes the orientation from both
         * readings on each event.
         */
        @Override
        public void onSensorChanged(SensorEvent event) {
            switch (event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    accelValues = event.values.clone();
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    magneticValues = event.values.clone();
                    break;
                default:
                    break;
            }
            // Android's getOrientation writes azimuth, pitch and roll in that order. Here nRoll
            // receives azimuth, nPitch receives pitch plus headingOffset, and nYaw receives roll.
            SensorManager.getRotationMatrix(rotationMatrix, null, accelValues, magneticValues);
            SensorManager.getOrientation(rotationMatrix, orientation);

            int nRoll = (int) Math.toDegrees(orientation[0]);
            int nPitch = (int) Math.toDegrees(orientation[1]) + headingOffset;
            int nYaw = (int) Math.toDegrees(orientation[2]);
            // With tilt compensation on and connection mode 1, the level shows receiver offsets
            // through the handler. Otherwise it shows these phone angles.
            if (BasicConfig.getInstance(getApplicationContext()).isUseAcclivitousEqualize() &&
                    gpsConnection.getMode() == 1) {
                sensorHandler.sendEmptyMessage(1);
            } else {
                levelView.updateBallPosition(nRoll, nPitch, nYaw);
            }
        }
    }

    /**
     * Source 0 comes from the toolbars and 1 from a search hit with several selections. The
     * current layer index is passed along, and the result may move the map to a feature.
     */
    private void openSurfaceManager(int nSource) {
        Intent intent = new Intent(GIStarMainActivity.this, SurfaceManagerPageActivity.class);
        intent.putExtra(ControlDataSourceGlobalUtil.surfaceSourceDataTypeKey, nSource);
        intent.putExtra(ControlDataSourceGlobalUtil.surfaceDefaultEntityTypeKey, UIStatePar.surfaceIndex);
        startActivityForResult(intent, ControlDataSourceGlobalUtil.requestCodeSixZeroTwo);
        overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
    }

    /* 读取面板上显示的信息项 */
    private void loadVisibleIndexes(int panelSign) {
        // Sets which panel item ids the six rows show for one panel sign.
        String strIndexes = "";
        // Signs 0 to 4 are the general panel and point, line, curve and road stakeout. Signs 0, 3
        // and 4 store a default list when theirs is empty. Signs 1 and 2 have no default: an empty
        // string splits into one empty item, which is skipped, so every row stays blank.
        switch (panelSign) {
            case 0:
                strIndexes = BasicConfig.getInstance(null).getMianBaseStatusIndex();
                if (strIndexes.isEmpty()) {
                    strIndexes = "0,1,2,3,4,5";
                    BasicConfig.getInstance(null).setMianBaseStatusIndex("0,1,2,3,4,5");
                }
                break;
            case 1:
                strIndexes = BasicConfig.getInstance(null).getPointStakeoutIndex();
                break;
            case 2:
                strIndexes = BasicConfig.getInstance(null).getLineStakeoutIndex();
                break;
            case 3:
                strIndexes = BasicConfig.getInstance(null).getCurveStakeoutIndex();
                if (strIndexes.isEmpty()) {
                    strIndexes = "0,10,11,12,13,14";
                    BasicConfig.getInstance(null).setCurveStakeoutIndex("0,10,11,12,13,14");
                }
                break;
            case 4:
                strIndexes = BasicConfig.getInstance(null).getRoadStakeoutIndex();
                if (strIndexes.isEmpty()) {
                    strIndexes = "0,10,11,12,13,14";
                    BasicConfig.getInstance(null).setRoadStakeoutIndex("0,10,11,12,13,14");
                }
                break;
            default:
                break;
        }
        visibleIndexes.clear();
        // Example: "0,10,11,12,13,14" gives the ids 0, 10, 11, 12, 13, 14 for rows 1 to 6.
        String[] items = strIndexes.split(",");
        for (int i = 0; i < items.length; i++) {
            if (!items[i].isEmpty()) {
                visibleIndexes.add(Integer.valueOf(Integer.parseInt(items[i])));
            }
        }
    }

    /* 切换主界面状态，更新工具栏和标题 */
    private void switchMainStatus(main_status newStatus) {
        // Changes the screen mode and makes everything tied to it follow: toolbars, buttons,
        // title, collect buttons, panel rows and the collect listener.
        boolean isPortrait = getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT;
        // Hits and measure points are cleared on every switch, so results from one mode do not
        // carry into the next.
        LayerManager.getInstance().clearHits();
        if (MeasureTool.getInstance().clearPoints()) {
            mapView.invalidate();
        }
        // A selection carries over only into edit and search.
        if (main_status.main_edit_surface != newStatus && main_status.main_search_surface != newStatus
                && FeatureEditor.getInstance().getSelectionCount() > 0) {
            FeatureEditor.getInstance().clearSelection();
            mapView.invalidate();
        }
        // Stakeout data is reset when switching to any non-stakeout status, so moving between
        // stakeout statuses keeps it.
        if (!isStakeoutStatus(newStatus)) {
            StakeoutManager.getInstance().reset();
            mapView.invalidate();
        }

        int nZoomVisibility = BasicConfig.getInstance(this).isShowZoom() ? View.VISIBLE : View.GONE;

        View zoomInButton = findViewById(R.id.controlZoomIn);
        View zoomOutButton = findViewById(R.id.controlZoomOut);
        View selectCoverageButton = findViewById(R.id.controlSelectCoverage);
        View selectCollectTypeButton = findViewById(R.id.controlSelectCollectType);
        View stakeoutDetailButton = findViewById(R.id.controlStakeoutDetailShow);
        View photoButton = findViewById(R.id.controlPhoto);
        navigationControl = findViewById(R.id.controlNavigation);
        View stakeoutInfoButton = findViewById(R.id.controlStakeoutInfo);
        if (null != zoomInButton)
            zoomInButton.setVisibility(nZoomVisibility);
        if (null != zoomOutButton)
            zoomOutButton.setVisibility(nZoomVisibility);

        // Stored before the layout code, because the collect-menu check below and
        // updateCollectListener read UIStatePar.mainStatus.
        UIStatePar.mainStatus = newStatus;

        // Portrait: surface and line modes show the surface bar, stakeout modes the stake bar, and
        // other modes the main bar. In stakeout, stake-bar item 4 and the next and previous labels
        // change for point, line and road or curve.
        if (isPortrait) {
            if (main_status.main_new_surface == newStatus || main_status.main_edit_surface == newStatus) {
                if (null != mainToolBar)
                    mainToolBar.setVisibility(View.GONE);
                if (null != surfaceToolBar)
                    surfaceToolBar.setVisibility(View.VISIBLE);
                if (null != roadStakeToolBar)
                    roadStakeToolBar.setVisibility(View.GONE);
                if (null != photoButton)
                    photoButton.setVisibility(View.GONE);
                if (null != navigationControl)
                    navigationControl.setVisibility(View.GONE);
            } else if (main_status.main_new_detail_line == newStatus || main_status.main_edit_detail_line == newStatus) {
                if (null != mainToolBar)
                    mainToolBar.setVisibility(View.GONE);
                if (null != surfaceToolBar)
                    surfaceToolBar.setVisibility(View.VISIBLE);
                if (null != roadStakeToolBar)
                    roadStakeToolBar.setVisibility(View.GONE);
                if (null != photoButton)
                    photoButton.setVisibility(View.GONE);
                if (null != navigationControl)
                    navigationControl.setVisibility(View.GONE);
                if (null != selectCoverageButton)
                    selectCoverageButton.setVisibility(View.GONE);
            } else if (isStakeoutStatus(newStatus)) {
                if (null != mainToolBar)
                    mainToolBar.setVisibility(View.GONE);
                if (null != surfaceToolBar)
                    surfaceToolBar.setVisibility(View.GONE);
                if (null != roadStakeToolBar) {
                    roadStakeToolBar.setVisibility(View.VISIBLE);
                    View stakeItem4 = roadStakeToolBar.findViewById(R.id.layoutRoadStakeToolBar_4);
                    if (null != stakeItem4) {
                        ImageView stakeIcon4 = (ImageView) stakeItem4.findViewById(R.id.ImageViewStakeToolBar_4);
                        TextView stakeText4 = (TextView) findViewById(R.id.textviewStakeToolBar_4);
                        TextView stakeText2 = (TextView) findViewById(R.id.textviewStakeToolBar_2);
                        TextView stakeText3 = (TextView) findViewById(R.id.textviewStakeToolBar_3);
                        if (main_status.main_PointStakeout == newStatus) {
                            stakeIcon4.setImageResource(R.drawable.stake_latestp);
                            stakeText4.setText(getString(R.string.PointStakeBarLatest));
                            stakeText2.setText(getString(R.string.RoadStakeBarNext));
                            stakeText3.setText(getString(R.string.RoadStakeBarPre));
                        } else if (main_status.main_LineStakeout == newStatus) {
                            stakeIcon4.setImageResource(R.drawable.stake_latestl);
                            stakeText4.setText(getString(R.string.LineStakeBarLatest));
                            stakeText2.setText(getString(R.string.LineStakeBarNext));
                            stakeText3.setText(getString(R.string.LineStakeBarPre));
                        } else {
                            stakeIcon4.setImageResource(R.drawable.stake_addpoint);
                            stakeText4.setText(getString(R.string.RoadStakeBarAddPoint));
                            stakeText2.setText(getString(R.string.RoadStakeBarNext));
                            stakeText3.setText(getString(R.string.RoadStakeBarPre));
                        }
                    }
                }
                if (null != photoButton)
                    photoButton.setVisibility(View.GONE);
                if (null != navigationControl)
                    navigationControl.setVisibility(View.GONE);
                if (main_status.main_PointStakeout == newStatus) {
                    if (null != photoButton)
                        photoButton.setVisibility(View.GONE);
                    if (null != navigationControl)
                        navigationControl.setVisibility(View.VISIBLE);
                }
            } else {
                if (null != mainToolBar)
                    mainToolBar.setVisibility(View.VISIBLE);
                if (null != surfaceToolBar)
                    surfaceToolBar.setVisibility(View.GONE);
                if (null != roadStakeToolBar)
                    roadStakeToolBar.setVisibility(View.GONE);
                if (collectController.isTrackRecording()) {
                    if (null != photoButton)
                        photoButton.setVisibility(View.VISIBLE);
                    if (null != navigationControl)
                        navigationControl.setVisibility(View.GONE);
                } else {
                    if (null != photoButton)
                        photoButton.setVisibility(View.GONE);
                    if (null != navigationControl)
                        navigationControl.setVisibility(View.GONE);
                }
            }
        } else {
            // Landscape hides all three bars; the action-bar menu chosen in onCreateOptionsMenu
            // stands in for them.
            if (null != mainToolBar)
                mainToolBar.setVisibility(View.GONE);
            if (null != surfaceToolBar)
                surfaceToolBar.setVisibility(View.GONE);
            if (null != roadStakeToolBar)
                roadStakeToolBar.setVisibility(View.GONE);
        }

        // Rebuilds the action-bar menu for the new status.
        invalidateOptionsMenu();

        // Line modes keep only collect-menu items 0 and 1; every other mode shows all items again.
        if (UIStatePar.mainStatus != main_status.main_new_detail_line
                && UIStatePar.mainStatus != main_status.main_edit_detail_line) {
            if (collectTypeMenu != null) {
                collectTypeMenu.showAllItems();
            }
        } else {
            hideCollectTypeItems();
        }

        // Each branch sets the side buttons and the title, turns on the home-as-up arrow outside
        // the main status, and reapplies the collect buttons.
        if (main_status.main_new_surface == newStatus) {
            if (null != selectCoverageButton)
                selectCoverageButton.setVisibility(View.VISIBLE);
            if (null != selectCollectTypeButton)
                selectCollectTypeButton.setVisibility(View.VISIBLE);
            if (null != stakeoutDetailButton)
                stakeoutDetailButton.setVisibility(View.GONE);
            if (null != stakeoutInfoButton)
                stakeoutInfoButton.setVisibility(View.GONE);
            if (null != photoButton)
                photoButton.setVisibility(View.GONE);
            if (null != navigationControl)
                navigationControl.setVisibility(View.GONE);

            int nLayerCount = FeatureEditor.getInstance().getSvgDocument().getEntityCount();
            // New and edit modes pull an index past the layers back to 0. Search keeps it, because
            // the search list may have extra entries.
            if (UIStatePar.surfaceIndex >= nLayerCount) {
                UIStatePar.surfaceIndex = 0;
            }
            String strLayerName = "";
            if (nLayerCount != 0 && UIStatePar.surfaceIndex < nLayerCount && UIStatePar.surfaceIndex >= 0) {
                strLayerName = FeatureEditor.getInstance().getSvgDocument().getLayerName(UIStatePar.surfaceIndex);
            }
            getActionBar().setTitle(getResources().getString(R.string.ToolsTileCommonNewSurface) + getResources().getString(R.string.global_spilt_char6) + strLayerName);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowHomeEnabled(false);
            applyCollectType(UIStatePar.collectType);
        } else if (main_status.main_new_detail_line == newStatus || main_status.main_edit_detail_line == newStatus) {
            if (null != selectCoverageButton)
                selectCoverageButton.setVisibility(View.GONE);
            if (null != selectCollectTypeButton)
                selectCollectTypeButton.setVisibility(View.VISIBLE);
            if (null != stakeoutDetailButton)
                stakeoutDetailButton.setVisibility(View.GONE);
            if (null != stakeoutInfoButton)
                stakeoutInfoButton.setVisibility(View.GONE);
            if (null != photoButton)
                photoButton.setVisibility(View.GONE);
            if (null != navigationControl)
                navigationControl.setVisibility(View.GONE);

            if (main_status.main_new_detail_line == newStatus) {
                getActionBar().setTitle(getResources().getString(R.string.ToolsTileCommonCollectLine));
            } else {
                getActionBar().setTitle("\u7f16\u8f91\u7ebf");
            }
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowHomeEnabled(false);
            applyCollectType(UIStatePar.collectType);
        } else if (main_status.main_edit_surface == newStatus) {
            if (null != selectCoverageButton)
                selectCoverageButton.setVisibility(View.VISIBLE);
            if (null != selectCollectTypeButton)
                selectCollectTypeButton.setVisibility(View.VISIBLE);
            if (null != stakeoutDetailButton)
                stakeoutDetailButton.setVisibility(View.GONE);
            if (null != stakeoutInfoButton)
                stakeoutInfoButton.setVisibility(View.GONE);
            if (null != photoButton)
                photoButton.setVisibility(View.GONE);
            if (null != navigationControl)
                navigationControl.setVisibility(View.GONE);

            int nLayerCount = FeatureEditor.getInstance().getSvgDocument().getEntityCount();
            if (UIStatePar.surfaceIndex >= nLayerCount) {
                UIStatePar.surfaceIndex = 0;
            }
            String strLayerName = "";
            if (nLayerCount != 0 && UIStatePar.surfaceIndex < nLayerCount && UIStatePar.surfaceIndex >= 0) {
                strLayerName = FeatureEditor.getInstance().getSvgDocument().getLayerName(UIStatePar.surfaceIndex);
            }
            getActionBar().setTitle(getResources().getString(R.string.ToolsTileCommonEditPoint) + getResources().getString(R.string.global_spilt_char6) + strLayerName);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowHomeEnabled(false);
            applyCollectType(UIStatePar.collectType);
        } else if (main_status.main_survey_surface == newStatus) {
            if (null != selectCoverageButton)
                selectCoverageButton.setVisibility(View.GONE);
            if (null != selectCollectTypeButton)
                selectCollectTypeButton.setVisibility(View.VISIBLE);
            if (null != stakeoutDetailButton)
                stakeoutDetailButton.setVisibility(View.GONE);
            if (null != stakeoutInfoButton)
                stakeoutInfoButton.setVisibility(View.GONE);
            if (null != photoButton)
                photoButton.setVisibility(View.GONE);
            if (null != navigationControl)
                navigationControl.setVisibility(View.GONE);

            getActionBar().setTitle(getResources().getString(R.string.ToolsTileCommonsurveypoint));
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowHomeEnabled(false);
            applyCollectType(UIStatePar.collectType);
        } else if (main_status.main_search_surface == newStatus) {
            if (null != selectCoverageButton)
                selectCoverageButton.setVisibility(View.VISIBLE);
            if (null != selectCollectTypeButton)
                selectCollectTypeButton.setVisibility(View.GONE);
            if (null != stakeoutDetailButton)
                stakeoutDetailButton.setVisibility(View.GONE);
            if (null != stakeoutInfoButton)
                stakeoutInfoButton.setVisibility(View.GONE);
            if (null != photoButton)
                photoButton.setVisibility(View.GONE);
            if (null != navigationControl)
                navigationControl.setVisibility(View.GONE);

            int nLayerCount = FeatureEditor.getInstance().getSvgDocument().getEntityCount();
            String strLayerName = nLayerCount != 0 && UIStatePar.surfaceIndex < nLayerCount && UIStatePar.surfaceIndex >= 0
                    ? FeatureEditor.getInstance().getSvgDocument().getLayerName(UIStatePar.surfaceIndex) : "";
            // Search titles use the appended entry's name for indexes beyond the layers, and the
            // layer name otherwise.
            String strTitleName = UIStatePar.surfaceIndex >= nLayerCount && UIStatePar.surfaceIndex < surfaceListMenu.getItemCount()
                    ? surfaceListMenu.getItemName(UIStatePar.surfaceIndex) : strLayerName;
            getActionBar().setTitle(getResources().getString(R.string.ToolsTileCommonSearchSurface) + getResources().getString(R.string.global_spilt_char6) + strTitleName);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowHomeEnabled(false);
            applyCollectType(collect_type.collect_type_none);
        } else if (isStakeoutStatus(newStatus)) {
            if (null != selectCoverageButton)
                selectCoverageButton.setVisibility(View.GONE);
            if (null != selectCollectTypeButton)
                selectCollectTypeButton.setVisibility(View.VISIBLE);
            if (null != stakeoutDetailButton)
                stakeoutDetailButton.setVisibility(View.VISIBLE);
            if (null != stakeoutInfoButton)
                stakeoutInfoButton.setVisibility(View.GONE);
            if (null != photoButton)
                photoButton.setVisibility(View.GONE);
            if (null != navigationControl)
                navigationControl.setVisibility(View.GONE);
            if (main_status.main_PointStakeout == newStatus) {
                if (null != photoButton)
                    photoButton.setVisibility(View.GONE);
                if (null != navigationControl)
                    navigationControl.setVisibility(View.VISIBLE);
            }

            // Only point and line stakeout get a title; road and curve stakeout show an empty one.
            String strTitle = "";
            switch (newStatus) {
                case main_PointStakeout:
                    strTitle = getResources().getString(R.string.ToolsTileCommonNavigationPoint);
                    break;
                case main_LineStakeout:
                    strTitle = getResources().getString(R.string.ToolsTileCommonNavigationLine);
                    break;
                default:
                    break;
            }
            getActionBar().setTitle(strTitle);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowHomeEnabled(false);
            applyCollectType(UIStatePar.collectType);
        } else {
            if (null != selectCoverageButton)
                selectCoverageButton.setVisibility(View.GONE);
            if (null != selectCollectTypeButton)
                selectCollectTypeButton.setVisibility(View.GONE);
            if (null != stakeoutDetailButton)
                stakeoutDetailButton.setVisibility(View.GONE);
            if (null != stakeoutInfoButton)
                stakeoutInfoButton.setVisibility(View.GONE);

            if (main_status.main_measurement == newStatus) {
                getActionBar().setTitle(getResources().getString(R.string.ToolsTileCommonMeasure));
                getActionBar().setDisplayHomeAsUpEnabled(true);
                getActionBar().setDisplayShowHomeEnabled(false);
            } else {
                getActionBar().setTitle(String.format("%s%s%s",
                        getResources().getString(R.string.app_name),
                        getResources().getString(R.string.global_spilt_char6),
                        ProjectManager.getInstance().getCurrentProjectName()));
                getActionBar().setDisplayHomeAsUpEnabled(false);
                getActionBar().setDisplayShowHomeEnabled(true);
            }
            // The main and measure modes hide the collect buttons. Photo appears only while a
            // track is recording.
            applyCollectType(collect_type.collect_type_none);
            if (collectController.isTrackRecording()) {
                if (null != photoButton)
                    photoButton.setVisibility(View.VISIBLE);
                if (null != navigationControl)
                    navigationControl.setVisibility(View.GONE);
            } else {
                if (null != photoButton)
                    photoButton.setVisibility(View.GONE);
                if (null != navigationControl)
                    navigationControl.setVisibility(View.GONE);
            }
        }

        // Each stakeout mode has its own row list; every other status uses the general one.
        if (main_status.main_PointStakeout == newStatus) {
            loadVisibleIndexes(1);
        } else if (main_status.main_LineStakeout == newStatus) {
            loadVisibleIndexes(2);
        } else if (main_status.main_CurveStakeout == newStatus) {
            loadVisibleIndexes(3);
        } else if (main_status.main_RoadStakeout == newStatus) {
            loadVisibleIndexes(4);
        } else {
            loadVisibleIndexes(0);
        }
        updateCollectListener();
    }

    /* 重新设置采集类型，并切换按钮 */
    private void applyCollectType(collect_type nCollectType) {
        // 采集方式按钮集合
        View btnImme = findViewById(R.id.controlCollectTypeImmediately);
        // Shows the one collect button that matches the given type. None and screen hide all four,
        // and indirect shows the immediate button. For smooth, auto and control, the button image
        // is synced with whether that collection is running.
        View btnSmooth = findViewById(R.id.controlCollectTypeSmooth);
        View btnAuto = findViewById(R.id.controlCollectTypeAuto);
        View btnControl = findViewById(R.id.controlCollectTypeControlPoint);

        if (nCollectType == collect_type.collect_type_none) {
            if (null != btnImme)
                btnImme.setVisibility(View.GONE);
            if (null != btnSmooth)
                btnSmooth.setVisibility(View.GONE);
            if (null != btnAuto)
                btnAuto.setVisibility(View.GONE);
            if (null != btnControl)
                btnControl.setVisibility(View.GONE);
        } else if (nCollectType == collect_type.collect_type_screen) {
            if (null != btnImme)
                btnImme.setVisibility(View.GONE);
            if (null != btnSmooth)
                btnSmooth.setVisibility(View.GONE);
            if (null != btnAuto)
                btnAuto.setVisibility(View.GONE);
            if (null != btnControl)
                btnControl.setVisibility(View.GONE);
        } else if (nCollectType == collect_type.collect_type_immediately) {
            if (null != btnImme)
                btnImme.setVisibility(View.VISIBLE);
            if (null != btnSmooth)
                btnSmooth.setVisibility(View.GONE);
            if (null != btnAuto)
                btnAuto.setVisibility(View.GONE);
            if (null != btnControl)
                btnControl.setVisibility(View.GONE);
        } else if (nCollectType == collect_type.collect_type_smooth) {
            if (null != btnImme)
                btnImme.setVisibility(View.GONE);
            if (null != btnSmooth)
                btnSmooth.setVisibility(View.VISIBLE);
            if (null != btnAuto)
                btnAuto.setVisibility(View.GONE);
            if (null != btnControl)
                btnControl.setVisibility(View.GONE);

            if (collectController.isSmoothCollecting()) {
                collectCallback.onSmoothCollectRunning();
            } else {
                collectCallback.onSmoothCollectStopped();
            }

        } else if (nCollectType == collect_type.collect_type_auto) {
            if (null != btnImme)
                btnImme.setVisibility(View.GONE);
            if (null != btnSmooth)
                btnSmooth.setVisibility(View.GONE);
            if (null != btnAuto)
                btnAuto.setVisibility(View.VISIBLE);
            if (null != btnControl)
                btnControl.setVisibility(View.GONE);

            if (collectController.isAutoCollecting())
                collectCallback.onAutoCollectRunning();
            else
                collectCallback.onAutoCollectStopped();

        } else if (nCollectType == collect_type.collect_type_control) {
            if (null != btnImme)
                btnImme.setVisibility(View.GONE);
            if (null != btnSmooth)
                btnSmooth.setVisibility(View.GONE);
            if (null != btnAuto)
                btnAuto.setVisibility(View.GONE);
            if (null != btnControl)
                btnControl.setVisibility(View.VISIBLE);

            if (collectController.isControlPointCollecting())
                collectCallback.onControlCollectRunning();
            else
                collectCallback.onControlCollectStopped();
        } else if (nCollectType == collect_type.collect_type_indirect) {
            if (null != btnImme)
                btnImme.setVisibility(View.VISIBLE);
            if (null != btnSmooth)
                btnSmooth.setVisibility(View.GONE);
            if (null != btnAuto)
                btnAuto.setVisibility(View.GONE);
            if (null != btnControl)
                btnControl.setVisibility(View.GONE);
        }

        ImageView imageView = (ImageView) findViewById(R.id.imageViewMainUICollectType);
        TextView textView = (TextView) findViewById(R.id.textViewMainUICollectType);

        if (imageView == null) {
            return;
        }

        // The header icon and text follow UIStatePar.collectType, not the argument. When search or
        // the main status passes none, the buttons hide but the header still names the stored
        // type.
        if (UIStatePar.collectType == collect_type.collect_type_screen) {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.collect_screen));
            textView.setText(getResources().getString(R.string.ToolsTileSelectCollectTypeScreen));
        } else if (UIStatePar.collectType == collect_type.collect_type_immediately) {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.collect_immediately));
            textView.setText(getResources().getString(R.string.ToolsTileSelectCollectTypeImmediately));
        } else if (UIStatePar.collectType == collect_type.collect_type_smooth) {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.collect_smooth));
            textView.setText(getResources().getString(R.string.ToolsTileSelectCollectTypeSmooth));
        } else if (UIStatePar.collectType == collect_type.collect_type_auto) {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.collect_auto));
            textView.setText(getResources().getString(R.string.ToolsTileSelectCollectTypeAuto));
        } else if (UIStatePar.collectType == collect_type.collect_type_control) {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.collect_control));
            textView.setText(getResources().getString(R.string.ToolsTileSelectCollectTypeControlPoint));
        } else if (UIStatePar.collectType == collect_type.collect_type_indirect) {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.indirect_survey));
            textView.setText(getResources().getString(R.string.setting_item_collect_indirect));
        }
    }
}
