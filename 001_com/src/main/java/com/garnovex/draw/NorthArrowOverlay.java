/*
 * Paints map furniture over an osmdroid map: a north-arrow bitmap labelled N, a scale bar, and a
 * position marker pointing along the current bearing. draw calls the three painters in that order.
 * BasicConfig settings gate the arrow and the scale bar, while the marker needs only a valid fix.
 * The bitmap must be supplied through loadBitmap before the arrow appears. The scale bar and the
 * marker take their pixel scale and world-to-screen conversion from MapViewport.
 */
package com.garnovex.draw;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.control.ActivationConfig;
import com.garnovex.control.MapViewport;
import com.garnovex.fileimport.MapCoordConverter;
import com.garnovex.project.ProjectManager;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class NorthArrowOverlay extends Overlay {

	private Context context;
	private Bitmap northBitmap;

	static NorthArrowOverlay instance;

	/**
	 * 获取实例
	 */
	public static NorthArrowOverlay getInstance(Context context) {
		// The context from the first call is kept, and later contexts are ignored.
		if (instance == null) {
			instance = new NorthArrowOverlay(context);
		}
		return instance;
	}

	public NorthArrowOverlay(Context context) {

		super(context);
		this.context = context;
		this.northBitmap = null;
	}

	/**
	 * 绘制方向图标
	 *
	 * @param canvas
	 */
	private void drawNorthArrow(Canvas canvas) {

		// Nothing is drawn until loadBitmap has supplied an image.
		if(northBitmap == null)
			return;

		float x,y;
		x =  GeoUtils.dpToPx(context,10);
		y =   GeoUtils.dpToPx(context,66);
		// The arrow sits 66 dp from the top for environment ids 21 and 23, and 88 dp from the top
		// otherwise.
		if((21 != ControlDataSourceGlobalUtil.appEnvironmentId && 23 != ControlDataSourceGlobalUtil.appEnvironmentId)){
			y =   GeoUtils.dpToPx(context,88);
		}
		Paint paint = new Paint();
		paint.setStrokeWidth(2);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);

		float[] pointerPath = new float[] { 0, -30, -15, 15, 0, 0, 15, 15, 0, -30, 0, 0, };
		Path pointer = new Path();

		pointer.moveTo(pointerPath[0] + x, pointerPath[1] + y);
		for(int index = 2; index < pointerPath.length - 1; ++index){
			pointer.lineTo(pointerPath[index] + x, pointerPath[++index] + y);
		}

		canvas.drawBitmap(northBitmap, x, y, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(30f);
		Rect bounds  = new Rect();
		paint.getTextBounds("N", 0,1, bounds);
		// The N is centred under the bitmap, one text height below its bottom edge.
		canvas.drawText("N", x + northBitmap.getWidth() / 2 - bounds.width() / 2, y +northBitmap.getHeight() + bounds.height(), paint);


	}

	/**
	 * 绘制比例尺
	 *
	 * @param canvas
	 */
	private void drawScaleBar(Canvas canvas) {
		float start_x, start_y;
		// The bar starts 120 px from the left and 36 px above the bottom of the clip.
		Rect clip = canvas.getClipBounds();
		start_x = 120;
		start_y = clip.bottom - 36;

		float length = 0 ;
		float end_x;

		String message = "" ;

		Paint paint = new Paint();
		paint.setStrokeWidth(1);
		paint.setColor(Color.BLACK);
		paint.setTextSize(20);
		// toDistance(120) is kept only when the view scale is 10000 or more. Below that, the
		// length snaps to a 1-2-5 step; for example, a scale of 0.3 falls under 0.5 and gives 50,
		// shown as 50m.
		double scaleLength = MapViewport.getInstance().toDistance(120);
		double viewScale = MapViewport.getInstance().getScaleX();
		if (viewScale < 0.001) {
			scaleLength = 0.1;
		} else if (viewScale < 0.002) {
			scaleLength = 0.2;
		} else if (viewScale < 0.005) {
			scaleLength = 0.5;
		} else if (viewScale < 0.01) {
			scaleLength = 1;
		} else if (viewScale < 0.02) {
			scaleLength = 2;
		} else if (viewScale < 0.05) {
			scaleLength = 5;
		} else if (viewScale < 0.1) {
			scaleLength = 10;
		} else if (viewScale < 0.2) {
			scaleLength = 20;
		}else if (viewScale < 0.5) {
			scaleLength = 50;
		} else if (viewScale < 1) {
			scaleLength = 100;
		} else if (viewScale < 2) {
			scaleLength = 200;
		} else if (viewScale < 5) {
			scaleLength = 500;
		} else if (viewScale < 10) {
			scaleLength = 1000;
		} else if (viewScale < 20) {
			scaleLength = 2000;
		} else if (viewScale < 50) {
			scaleLength = 5000;
		} else if (viewScale < 100) {
			scaleLength = 10000;
		} else if (viewScale < 200) {
			scaleLength = 20000;
		} else if (viewScale < 500) {
			scaleLength = 50000;
		} else if (viewScale < 1000) {
			scaleLength = 100000;
		} else if (viewScale < 2000) {
			scaleLength = 200000;
		} else if (viewScale < 5000) {
			scaleLength = 500000;
		} else if (viewScale < 10000) {
			scaleLength = 1000000; // 一千公里
		}
		int length_unit = BasicConfig.getInstance(null).getUnitLength();
		// Unit settings below 10 label the bar in metres, with one decimal below 1 and km from
		// 1000 up. Other settings convert to the configured unit with four, two or zero decimals
		// depending on size.
		if(length_unit < 10){
			// The bar's pixel length follows from the rounded distance, so the bar's width changes
			// with zoom while its label stays a round number.
			length = MapViewport.getInstance().toPixels(scaleLength);
			if (scaleLength < 1) {
				message = String.format("%.1fm", scaleLength);
			} else if (scaleLength < 1000) {
				message = String.format("%.0fm", scaleLength);
			} else {
				message = String.format("%.0fkm", scaleLength / 1000);
			}
		}else{
			length = MapViewport.getInstance().toPixels(scaleLength);
			double realLength = 0;
			realLength	= GeoUtils.metersToDefaultUnit(scaleLength);
			if (realLength < 0.05) {
				message = String.format("%.4f%s", realLength, GeoUtils.getDistanceUnit());
			} else if (realLength < 1) {
				message = String.format("%.2f%s", realLength, GeoUtils.getDistanceUnit());
			} else  {
				message = String.format("%.0f%s", realLength, GeoUtils.getDistanceUnit());
			}
		}

		end_x = start_x + length;
		// A horizontal bar with 10 px ticks rising at both ends; the label is centred above it.
		canvas.drawLine(start_x, start_y, end_x, start_y, paint);
		canvas.drawLine(start_x, start_y, start_x, start_y - 10, paint);
		canvas.drawLine(end_x, start_y, end_x, start_y - 10, paint);

		canvas.drawText(message, (end_x + start_x - paint.measureText(message)) / 2, start_y - 12, paint);
	}

	private void drawLocationMarker(Canvas canvas) {
		ActivationConfig config = ActivationConfig.getInstance();

		// No marker is drawn without a valid fix.
		if(!config.isFixValid())
			return;
		float[] screenX = new float[1];
		float[] screenY = new float[1];

		DrawSettings baseDrawSettings = LayerManager.getInstance().getBaseLayer();
		// Google底图下需先将经纬度转换到地图坐标
		if(baseDrawSettings.defaultName.equals("GoogleVectorMap")
				|| baseDrawSettings.defaultName.equals("GoogleImageMap")) {
			// The converted map coordinates go through the project's geodeticToGrid with the fix
			// altitude. Other base maps use the projected X and Y as they are.
			double mapPoint[] = MapCoordConverter.getMapCoordinates(config.getLatitude(),config.getLongitude());
			double mapX = mapPoint[0];
			double mapY = mapPoint[1];
			double worldX[] = new double[1];
			double worldY[] = new double[1];
			double worldZ[] = new double[1];
			ProjectManager.getInstance().getCoordTransform().geodeticToGrid(mapX, mapY, config.getAltitude(), worldX, worldY, worldZ);
			MapViewport.getInstance().worldToScreenPoint(worldX[0], worldY[0], screenX, screenY);
		} else {
			MapViewport.getInstance().worldToScreenPoint(config.getProjectedX(), config.getProjectedY(), screenX, screenY);
		}

		Paint paint = new Paint();
		// The canvas is rotated by the bearing around the fix so the pointer tip, 30 px above the
		// fix, faces the heading. The rotation is undone after the path is drawn, so later drawing
		// is unaffected.
		canvas.rotate(config.getBearing(), screenX[0], screenY[0]);
		paint.setStrokeWidth(2);
		paint.setColor(Color.BLUE);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		int circleRadius = 15;
		// Coordinate pairs relative to the fix: tip (0,-30), left wing (-15,15), notch at the fix,
		// right wing (15,15), then back to the tip. The loop reads x at index and y at the
		// incremented index, so each pass consumes one pair.
		float[] pointerPath = new float[] {0, -30, -15, 15, 0, 0, 15, 15, 0, -30};
		Path pointer = new Path();
		pointer.moveTo(pointerPath[0] + screenX[0], pointerPath[1] + screenY[0]);
		for(int index = 2; index < pointerPath.length - 1; ++index){
			pointer.lineTo(pointerPath[index] + screenX[0], pointerPath[++index] + screenY[0]);
		}
		canvas.drawPath(pointer, paint);

		canvas.rotate(-config.getBearing(), screenX[0], screenY[0]);

		paint.setStrokeWidth(1);
		// Below a speed of 0.1, a translucent blue disc of radius 15 px with alpha 60 is added
		// over the pointer.
		if(config.getSpeed() < 0.1) {

			paint.setColor(Color.BLUE);
			paint.setStyle(Paint.Style.FILL);
			paint.setAlpha(60);
			canvas.drawCircle(screenX[0], screenY[0], circleRadius, paint);
		}
	}


	/**
	 * 载入位图
	 *
	 * @param resources
	 * @param resourceId
	 */
	public void loadBitmap(Resources resources, int resourceId) {
		// Only the first image is decoded; later calls keep it, even with another resource id.
		if(null == this.northBitmap) {
			this.northBitmap = BitmapFactory.decodeResource(resources, resourceId);
		}
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {

		// Nothing is drawn on the shadow pass.
		if(shadow)
			return;

		// Skipped when the clip is not as wide as the map view, so only full-width redraws paint
		// the furniture.
		if(mapView.getWidth() != canvas.getClipBounds().width())
			return;

		if(BasicConfig.getInstance(null).isShowPointer()) {
			// The arrow needs the pointer setting on and the user-level setting off.
			if(!BasicConfig.getInstance(null).isUserLevel() ){
				this.drawNorthArrow(canvas);
			}
		}
		if(BasicConfig.getInstance(null).isShowScale())
			this.drawScaleBar(canvas);

		this.drawLocationMarker(canvas);
	}

	@Override
	protected void finalize() {
		// Frees the bitmap's pixels unless they have already been recycled.
		if(null != this.northBitmap) {
			if(!this.northBitmap.isRecycled()){
				this.northBitmap.recycle();
			}
		}

		this.northBitmap = null;
	}
}
