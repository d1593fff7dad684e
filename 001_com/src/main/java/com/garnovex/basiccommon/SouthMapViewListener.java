/*
 * Turns raw touch events on the map into tap, drag and pinch-scale calls on a MapTouchHandler, and
 * provides helpers that recenter or zoom a SouthMapView. onTouch keeps its gesture state in
 * touchMode plus the last pointer position, finger span and midpoint. Down events set these values
 * and later moves and ups read them, so events must arrive in order. The helpers switch the shared
 * UIStatePar.autoCollect flag on or off and pass it to the handler with setActive. onTouch always
 * returns false, so the view still handles each event itself.
 */
package com.garnovex.basiccommon;

import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.garnovex.control.ActivationConfig;
import com.garnovex.control.MapViewport;
import com.garnovex.draw.DrawObject;
import com.garnovex.draw.LayerManager;
import com.garnovex.draw.SouthMapView;
import com.garnovex.fileimport.MapCoordConverter;
import com.garnovex.project.FeatureEditor;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;

/**
 * 地图View监听器
 */
public class SouthMapViewListener implements View.OnTouchListener {

    /**
     * Time of a pending first tap, 0 when none. secondTapTime is only ever set to 0, so tap
     * pairing rests on firstTapTime alone.
     */
    private long firstTapTime = 0;
    private long secondTapTime = 0;

    /**
     * 当前的触摸模式
     */
    private TouchMode touchMode = TouchMode.Mode_None;
    private float lastTouchX;
    private float lastTouchY;

    /**
     * 两个手指之间的距离
     */
    private float initialSpan;

    /**
     * 两个手指的中点
     */
    private PointF lastMidPoint;

    /**
     * 地图触控回调对象
     */
    MapTouchHandler mapTouchCallback = null;

    /**
     * 手指间的距离
     */
    private float getFingerSpan(MotionEvent event) {
        // One pointer gives 0, which ACTION_MOVE treats as the signal to skip scaling; pointers at
        // (0,0) and (30,40) give 50.
        if (event.getPointerCount() == 1) {
            return 0.0f;
        }

        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 两指中点
     */
    private PointF getFingerMidPoint(MotionEvent event) {
        // Reads pointers 0 and 1, so it needs two pointers; it is called only on the second
        // pointer's down event.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);

        return new PointF(x / 2.0f, y / 2.0f);
    }

    /**
     * 地图交互完成时的响应
     */
    public void endMapInteraction() {
        //地图交互结束时，关闭自动采集状态
        UIStatePar.autoCollect = false;
        if ( null != mapTouchCallback ) {
            mapTouchCallback.setActive(UIStatePar.autoCollect);
        }
    }

    public void setMapTouchCallback(MapTouchHandler touchCallback) {
        mapTouchCallback = touchCallback;
    }

    /**
     * Auto collect is switched on and reported to the handler before the fix check, so the flag
     * stays on even when there is no valid fix and the map does not move.
     */
    public void centerOnCurrentLocation(SouthMapView map) {
        //开启自动采集状态
        UIStatePar.autoCollect = true;
        if ( null != mapTouchCallback ) {
            mapTouchCallback.setActive(UIStatePar.autoCollect);
        }

        //获取当前位置，只有在激活的情况下才有位置结果
        ActivationConfig activationConfig = ActivationConfig.getInstance();
        if (!activationConfig.isFixValid()) {
            return;
        }

        //将当前位置移动到地图中心
        double []coord= MapCoordConverter.getMapCoordinates(activationConfig.getLatitude(),activationConfig.getLongitude());
        // coord[0] is passed as the latitude and coord[1] as the longitude. Forcing the check
        // always recenters the map and raises the zoom to at least 15, and the viewport is then
        // also centered on the projected coordinates.
        moveMapCenterIfOutside(map, coord[0], coord[1], true);

        MapViewport.getInstance().setCenter(activationConfig.getProjectedX(), activationConfig.getProjectedY(), true);
    }

    /**
     * 移动到工程点位置
     *
     * @param map              MapView对象
     * @param featureId      工程编号
     * @param pointId    点id
     */
    public void moveToProjectPoint(SouthMapView map, int featureId, int pointId) {
        if (map == null) return;

        DrawObject feature = FeatureEditor.getInstance().getFeature(featureId, pointId);              //得到点对象集合
        if (feature != null) {
            // One-element arrays act as out-parameters filled by expandBounds; auto collect is
            // then switched off before the view zooms to the feature's box.
            double[] pdLeft = new double[1], pdTop = new double[1], pdRight = new double[1], pdBottom = new double[1];         //定义外包左上角和右下角的坐标数组变量
            feature.expandBounds(pdLeft, pdTop, pdRight, pdBottom, false);

            //地图交互结束时，关闭自动采集状态
            endMapInteraction();
            //移动到此地图范围
            map.zoomToBounds(pdLeft[0], pdTop[0], pdRight[0], pdBottom[0]);
            //刷新地图
            map.invalidate();
        }
    }

    /**
     * 判断某点是否在当前视野的某个区域内，如果不在则移动地图
     *
     * @param map         MapView对象
     * @param dMapY       某点的纬度
     * @param dMapX       某点的经度
     * @param bForceCheck 是否强制处理
     * @return 是否移动过地图
     */
    public boolean moveMapCenterIfOutside(SouthMapView map, double dMapY, double dMapX, boolean bForceCheck) {
        if (map == null) return false;

        boolean bMapMoved = false;                                            //定义返回值
        //判断点位置是否不在视图中，如不在则将中心移动到点位
        if (!bForceCheck) {
            double dTopMapY, dLeftMapX, dBottomMapY, dRightMapX, dMarginView;
            IGeoPoint northEastPos = map.getProjection().getNorthEast();
            IGeoPoint southWestPos = map.getProjection().getSouthWest();
            // The visible area is shrunk by one twentieth of its span on each side. With a
            // latitude span of 0.02 the margin is 0.001, so a point within 0.001 of the top or
            // bottom edge also triggers recentering.
            dMarginView = (northEastPos.getLatitude() - southWestPos.getLatitude()) / 20;
            dTopMapY = southWestPos.getLatitude() + dMarginView;
            dBottomMapY = northEastPos.getLatitude() - dMarginView;

            dMarginView = (northEastPos.getLongitude() - southWestPos.getLongitude()) / 20;
            dLeftMapX = southWestPos.getLongitude() + dMarginView;
            dRightMapX = northEastPos.getLongitude() - dMarginView;
            if (dLeftMapX > dMapX || dRightMapX < dMapX || dTopMapY > dMapY || dBottomMapY < dMapY) {
                map.getController().setCenter(new GeoPoint(dMapY, dMapX));
                bMapMoved = true;
            }
        } else {
            map.getController().setCenter(new GeoPoint(dMapY, dMapX));
            bMapMoved = true;
        }

        //如果移动过地图，判断当前视图是否小于比例尺的指定范围
        if (bMapMoved) {
            // The zoom is raised only after a move, and a zoom already at 15 or closer is kept.
            if (map.getZoomLevel() < 15) {
                map.getController().setZoom(15);
            }
        }

        return bMapMoved;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.e("data", "ACTION_DOWN" + System.currentTimeMillis());
                //确保图层管理器使用缓存
                LayerManager.useCache = true;

                //双击后拖动判断逻辑，双击后接着滑动的话，双击失效
                boolean firstTap;
                // A down within 300 ms of a pending first tap counts as a double tap: onPress
                // fires and the pending tap is cleared. A down at t=0 records the tap; a down at
                // t=250 fires onPress, while one at t=400 starts a new pending tap instead.
                if(firstTapTime == 0 && secondTapTime == 0){
                    firstTap = true;
                }else{
                    firstTap = false;
                }
                if(firstTapTime != 0){
                    long currentTapTime = System.currentTimeMillis();
                    long interval = currentTapTime - firstTapTime;
                    if(interval > 300){
                        firstTap = true;
                        secondTapTime = 0;
                    }
                }
                if(firstTap){
                    firstTapTime = System.currentTimeMillis();
                }else{
                    //触发点击单击地图方法
                    if ( null != mapTouchCallback ) {
                        mapTouchCallback.onPress(event.getX(),event.getY());
                    }
                    secondTapTime = 0;
                    firstTapTime = 0;
                }


                touchMode = TouchMode.Mode_Down;
                lastTouchX = event.getX();
                lastTouchY = event.getY();

                break;
            // getAction() keeps the pointer index, so this case matches only the pointer at index
            // 1 going down. The span and midpoint stored here become the reference for scaling.
            case MotionEvent.ACTION_POINTER_2_DOWN:
                Log.e("data", "ACTION_POINTER_2_DOWN" + System.currentTimeMillis());
                //多点触控
                touchMode = TouchMode.Mode_Mul_Down;
                initialSpan = getFingerSpan(event);
                lastMidPoint = getFingerMidPoint(event);

                break;

            case MotionEvent.ACTION_MOVE:
                Log.e("data", "ACTION_MOVE" + System.currentTimeMillis());

                if ( touchMode == TouchMode.Mode_Zoom || touchMode == TouchMode.Mode_Mul_Down) {
                    // 缩放地图.
                    float span = getFingerSpan(event);

                    if (span == 0)
                        break;

                    //缩放比例
                    float scaleFactor = getFingerSpan(event) / initialSpan ;

                    //触发地图缩放方法
                    if ( null != mapTouchCallback ) {
                        mapTouchCallback.onScale(lastMidPoint.x,lastMidPoint.y,scaleFactor);
                    }

                    initialSpan = span;
                    touchMode = TouchMode.Mode_Zoom;
                } else {
                    //触发地图滚动方法
                    if ( touchMode != TouchMode.Mode_Drag && touchMode != TouchMode.Mode_Down)
                        break;

                    float distX = event.getX() - lastTouchX;
                    float distY = event.getY() - lastTouchY;

                    lastTouchX = event.getX();
                    lastTouchY = event.getY();


                    if ( null != mapTouchCallback ) {
                        mapTouchCallback.onDrag(distX,distY);
                    }

                    touchMode = TouchMode.Mode_Drag;
                }
                break;
            // Only the pointer at index 0 going up matches here. Lifting index 1 falls to default
            // and leaves touchMode unchanged, so the remaining finger's moves give span 0 and do
            // not drag.
            case MotionEvent.ACTION_POINTER_1_UP:
            case MotionEvent.ACTION_UP:
                Log.e("data", "ACTION_UP" + System.currentTimeMillis());
                //恢复图层管理器，采用普通画画模式
                LayerManager.useCache = false;
                //触发点击单击地图方法
                System.out.print(touchMode.ordinal());
                touchMode.ordinal();
                // A release counts as a click when the finger never moved, or when it comes within
                // 200 ms of a recorded first tap. After a double tap firstTapTime is 0, so only
                // the unmoved case applies; every other release calls reset.
                if ( touchMode == TouchMode.Mode_Down || System.currentTimeMillis() - firstTapTime < 200) {
                    if ( null != mapTouchCallback ) {
                        mapTouchCallback.onRelease (event.getX(),event.getY());
                    }
                }else if ( null != mapTouchCallback ) {
                    mapTouchCallback.reset();
                }

                touchMode = TouchMode.Mode_None;

                break;

            default:
                break;
        }

        return false;
    }

    /**
     * Mode_Down becomes Mode_Drag and Mode_Mul_Down becomes Mode_Zoom on the first move, and each
     * handled up resets the mode to Mode_None.
     */
    private enum TouchMode {
        Mode_None,
        Mode_Down,
        Mode_Mul_Down,         //支持多点触控
        Mode_Drag,
        Mode_Zoom,
    }
}
