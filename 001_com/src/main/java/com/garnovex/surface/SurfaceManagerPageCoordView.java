/*
 * Draws one surveyed point, line or polygon from a flat array of x,y pairs, fitted to the view,
 * with measurement labels, a north arrow and a scale bar, and lets the user pan and pinch-zoom it.
 * setSurveyCoordData stores the array and type and clears the initialized flag. The next onDraw
 * then builds drawShape and the shapes list from the pairs, sizes the viewport from the canvas
 * clip and fits it to the shape's bounds. Later draws map the same array to the screen through the
 * viewport, so pan and zoom from onTouch change only the viewport and call invalidate.
 */
package com.garnovex.surface;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.control.MapViewport;
import com.garnovex.coordtransform.ProjectType;
import com.garnovex.draw.DrawLine;
import com.garnovex.draw.DrawObject;
import com.garnovex.draw.DrawPolygon;
import com.garnovex.draw.LineStyle;
import com.garnovex.draw.MeasureTool;
import com.garnovex.draw.PointShape2;
import com.garnovex.draw.SymbolManager;
import com.garnovex.draw.TextSymbol;
import com.garnovex.draw.Vertex;
import com.garnovex.project.ProjectManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SurfaceManagerPageCoordView extends View implements
        View.OnTouchListener {
	/**
	 * Cleared by setSurveyCoordData and set at the end of a successful first onDraw; while it is
	 * false, onDraw rebuilds drawShape and shapes and refits the viewport.
	 */
	private boolean initialized = false;

	/**
	 * The same Vertex objects added to drawShape, kept in order for the per-segment length
	 * calculation in onDraw.
	 */
	private List<Vertex> shapes = new ArrayList<Vertex>();

	/**
	 * Flat x,y pairs in world units; onDraw draws nothing while this is null or holds fewer than
	 * two values.
	 */
	private double[] surveyCoordData = null;
	DrawObject drawShape = null;

	private MapViewport viewport = new MapViewport();

	// 0 = point, 1 = line, 2 = polygon
	private int coordType = 0;

	/**
	 * 1 after a finger goes down and 2 once a two-finger move is seen; in mode 2, single-finger
	 * moves do not pan until the next ACTION_DOWN resets it.
	 */
	private int touchMode;
	private float lastTouchX;
	private float lastTouchY;
	/**
	 * Finger spans in pixels; previousSpan is the baseline that the current span is compared with
	 * to choose the zoom direction.
	 */
	private double previousSpan, currentSpan;

	/**
	 * Straight-line pixel distance between the first two pointers, so the event must carry at
	 * least two; the floats are widened before squaring. Pointers 30 px apart in x and 40 px in y
	 * give 50.
	 */
	private double spanDistance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return Math.sqrt((double) x * x + (double) y * y);
	}

	private void drawNorthArrow(Canvas canvas)
	{
		Paint paint=new Paint();
		paint.setStrokeWidth(2);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		final float[] northArrow={0,-30,
				-15,15,
				0,0,
				15,15,
				0,-30,
				0,0};

		Path	path=new Path();
		path.moveTo(northArrow[0]+50,northArrow[1]+50);
		// Starts at the second pair and steps by two, so each later x,y pair becomes a lineTo;
		// every point is shifted by 50 px to place the arrow near the top-left corner.
		for(int i=2;i<northArrow.length-1;i=i+2)
		{
			path.lineTo(northArrow[i]+50,northArrow[i+1]+50);
		}
		canvas.drawPath(path, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(30);
		// The N is centred on the arrow's x of 50 by subtracting half its measured width.
		canvas.drawText("N", 50-paint.measureText("N")/2, 90, paint);

	}
	
	private void drawScaleBar(Canvas canvas)
	{
		// Rect.width() is an int, so the division truncates before widening; a 1080 px clip gives
		// 180, which puts the bar from x 20 to x 200.
		float length6th = canvas.getClipBounds().width() / 6;
		float endX = length6th + 20;
		float startX = endX - length6th;
		float baseY = canvas.getClipBounds().bottom - 20;

		Paint paint = new Paint();
		paint.setStrokeWidth(1);
		paint.setColor(Color.BLACK);
		paint.setTextSize(20);
		
		// The bar's pixel length converted to a world distance; values below 1 get three decimals
		// instead of two, so short distances do not show as 0.00.
		double dLength = viewport.toDistance(length6th);
		String strScale = "";
		strScale = String.format(Locale.ENGLISH, "%.2f", dLength);
		if (dLength < 1)
			strScale = String.format(Locale.ENGLISH, "%.3f", dLength);
		
		canvas.drawLine(startX, baseY, endX, baseY, paint);
		canvas.drawLine(startX, baseY, startX, baseY - 10, paint);
		canvas.drawLine(endX, baseY, endX, baseY - 10, paint);

		canvas.drawText(strScale, endX - length6th / 2
				- paint.measureText(strScale) / 2, baseY - 12, paint);
	}
	
	public void refreshViewport() {
		double minX, maxX, minY, maxY;
		double minXArray[] = new double[1], maxXArray[] = new double[1], minYArray[] = new double[1], maxYArray[] = new double[1];

		// drawShape must already exist, and onDraw creates it before calling here; the bounds come
		// back through one-element arrays.
		drawShape.expandBounds(minXArray, maxXArray, minYArray, maxYArray, false);
		minX = minXArray[0];
		maxX = maxXArray[0];
		minY = minYArray[0];
		maxY = maxYArray[0];
		// A single point, or points lying along one axis, gives zero width or height and so no
		// rectangle to fit, so both axes are widened by 50 world units on each side. One point at
		// (100, 200) yields x 50 to 150 and y 150 to 250.
		if (minX >= maxX || minY >= maxY) {
			minX -= 50;
			minY -= 50;
			maxX += 50;
			maxY += 50;
		}
		viewport.setDefaultScale(0.75);
		viewport.zoomToRectDefault(minX, maxX, minY, maxY, false);

		invalidate();
	}

	public void pan(float dx, float dy) {
		viewport.pan(dx, dy);
		invalidate();
	}

	public void zoom(float cx, float cy, double scale) {
		viewport.zoomAt(cx, cy, scale);
		invalidate();
	}

	/**
	 * Each constructor registers the view as its own touch listener, so onTouch receives every
	 * gesture on it.
	 */
	public SurfaceManagerPageCoordView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.setOnTouchListener(this);
	}

	public SurfaceManagerPageCoordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnTouchListener(this);
	}

	public SurfaceManagerPageCoordView(Context context) {
		super(context);
		this.setOnTouchListener(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// If survey coord data is null or less than 2 data, return.
		if (surveyCoordData == null || surveyCoordData.length < 2)
			return;

		com.garnovex.track.MeasureTool measureToolEx = new com.garnovex.track.MeasureTool();
		LineStyle lineStyle = null, vertexStyle = null;
		// Styles are looked up on every draw; only the line and polygon cases also get a vertex
		// style, so their vertices are marked on top of the outline.
		switch (coordType) {
		case 0:
			lineStyle = SymbolManager.getInstance().getPointSymbol(1);
			lineStyle.strokeScale = 2;
			break;
		case 1:
			lineStyle = SymbolManager.getInstance().getPolylineSymbol(2);
			vertexStyle = SymbolManager.getInstance().getPointSymbol(1);
			vertexStyle.strokeScale = 2;
			break;
		case 2:
			lineStyle = SymbolManager.getInstance().getPolygonSymbol(7);
			vertexStyle = SymbolManager.getInstance().getPointSymbol(1);
			vertexStyle.strokeScale = 2;
			break;
		default:
			break;
		}

		// Init
		if (!initialized) {
			switch (coordType) {
			case 0:
				drawShape = new PointShape2(-1);
				break;
			case 1:
				drawShape = new DrawLine(-1);
				break;
			case 2:
				drawShape = new DrawPolygon(-1);
				break;
			// An unknown type returns before drawing and leaves initialized false, so the build is
			// tried again on each draw.
			default:
				return;
			}

			shapes.clear();
			// The body advances i a second time to read y, so each pass consumes one pair and an
			// odd trailing value is skipped; five values give two vertices.
			for (int i = 0; i < surveyCoordData.length - 1; ++i) {
				Vertex vertex = new Vertex();
				vertex.x = surveyCoordData[i++];
				vertex.y = surveyCoordData[i];
				drawShape.addVertex(vertex);
				shapes.add(vertex);
			}

			// The viewport takes its screen size from the clip only here, at build time;
			// refreshViewport then fits the shape at a default scale of 0.75.
			viewport.setBounds(canvas.getClipBounds());

			refreshViewport();

			initialized = true;
		}

		if (lineStyle != null) {
			// Converted again on every draw, so pan and zoom, which only change the viewport,
			// appear without rebuilding the shape.
			float[] vertices = viewport.worldToScreen(surveyCoordData);
			// Draw.
			lineStyle.draw(canvas, vertices);
			if (vertexStyle != null)
				vertexStyle.draw(canvas, vertices);
			
			drawShape.setSelected(true);
			
			// Measure.
			double[] length = new double[1], area = new double[1];
			// Fills the total length and area of drawShape through one-element arrays; segment
			// lengths come separately, from the shapes list.
			drawShape.fillCenter(length, area);
			double[] segmentLengths = measureToolEx.computeSegmentLengths(coordType,shapes);
			TextSymbol style = SymbolManager.getInstance().getTextSymbol(0);
			if (coordType == 1) {
				// Under the PT_NULL projection type the total length is multiplied by a fixed
				// factor before formatting, while the segment lengths are left as computed.
				if (ProjectManager.getInstance().getCoordTransform().getProjectType() == ProjectType.PT_NULL) {
					length[0] = length[0] * 103000;
				}
				// Two vertices make one segment, so only the total is shown, larger, at the view's
				// centre.
				if (shapes.size() == 2) {
					String strLength = "";
					strLength = getContext().getString(R.string.Length);
					strLength += MeasureTool.getInstance().formatLength(length[0]);
					style.setTextSize(24);
					style.drawText(canvas, strLength,
							canvas.getClipBounds().centerX(),
							canvas.getClipBounds().centerY(), true);
				} else {
					// segmentPoints holds four floats (x1,y1,x2,y2) per segment, and each label goes at
					// that segment's midpoint.
					float[] segmentPoints = measureToolEx.toCurvePoints(vertices);
					int segmentCount = segmentLengths.length;
					for (int i = 0; i < segmentCount; ++i) {
						String strLength = "";
						strLength = getContext().getString(R.string.Length);
						strLength += MeasureTool.getInstance().formatLength(segmentLengths[i]);
						style.setTextSize(16);
						style.drawText(canvas, strLength,
								(segmentPoints[4 * i + 0] + segmentPoints[4 * i + 2]) / 2.0f,
								(segmentPoints[4 * i + 1] + segmentPoints[4 * i + 3]) / 2.0f, true);
					}

					// 总长
					String strLength = getContext().getString(R.string.TotalLength);
					strLength += MeasureTool.getInstance().formatLength(length[0]);
					style.setTextSize(24);
					style.drawText(canvas, strLength,
							canvas.getClipBounds().centerX(),
							canvas.getClipBounds().bottom - 20, true);
				}
			} else if (coordType == 2) {
				// Under PT_NULL the area gets its own fixed factor alongside the length.
				if (ProjectManager.getInstance().getCoordTransform().getProjectType() == ProjectType.PT_NULL) {
					length[0] = length[0] * 103000;
					area[0] = area[0] * 2.019065408E09;
				}
				// 多边形
				float[] segmentPoints = measureToolEx.toClosedCurvePoints(vertices);
				int segmentCount = segmentLengths.length;
				for (int i = 0; i < segmentCount; ++i) {
					String strLength = "";
					strLength = getContext().getString(R.string.Length);
					strLength += MeasureTool.getInstance().formatLength(segmentLengths[i]);
					style.setTextSize(16);
					style.drawText(canvas, strLength,
							(segmentPoints[4 * i + 0] + segmentPoints[4 * i + 2]) / 2.0f,
							(segmentPoints[4 * i + 1] + segmentPoints[4 * i + 3]) / 2.0f, true);
				}

				// 总长
				String strLength = getContext().getString(R.string.TotalLength);
				strLength += MeasureTool.getInstance().formatLength(length[0]);
				// The total length sits 50 px above the bottom and the area 20 px above it, so the
				// two lines stack without overlapping.
				style.setTextSize(24);
				style.drawText(canvas, strLength,
						canvas.getClipBounds().centerX(),
						canvas.getClipBounds().bottom - 50, true);
				// 面积
				String strArea = getContext().getString(R.string.Area);
				strArea += MeasureTool.getInstance().formatArea(area[0]);
				style.setTextSize(24);
				style.drawText(canvas, strArea,
						canvas.getClipBounds().centerX(),
						canvas.getClipBounds().bottom - 20, true);
			}
		}
		
		// Drawn last so they stay on top, and in screen pixels, so they do not move with pan or
		// zoom.
		drawNorthArrow(canvas);
		drawScaleBar(canvas);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning true for every event consumes the whole gesture, so later move events keep
		// arriving here.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchX = event.getX();
			lastTouchY = event.getY();

			touchMode = 1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() == 2) {
				// On the first two-finger move the span becomes the baseline, so that comparison
				// sees no change.
				if (touchMode != 2)
					previousSpan = spanDistance(event);
				touchMode = 2;

				currentSpan = spanDistance(event);
				// A change of more than 5 px either way zooms by a factor of 1.1 or 0.9 about the
				// midpoint between the fingers; smaller changes leave the view alone.
				if (currentSpan - previousSpan > 5) {
					// 放大
					float cx = (event.getX(0) + event.getX(1)) / 2.0f;
					float cy = (event.getY(0) + event.getY(1)) / 2.0f;
					zoom(cx, cy, 1.1);
				} else if (previousSpan - currentSpan > 5) {
					// 缩小
					float cx = (event.getX(0) + event.getX(1)) / 2.0f;
					float cy = (event.getY(0) + event.getY(1)) / 2.0f;
					zoom(cx, cy, 0.9);
				}
			} else if (this.touchMode != 2) {
				// Single-finger drag pans the view.
				float touchX = event.getX();
				float touchY = event.getY();

				// Pans by the movement since the previous event, then stores the new position so
				// that no motion is applied twice.
				float dx = touchX - lastTouchX;
				float dy = touchY - lastTouchY;

				pan(dx, dy);

				lastTouchX = event.getX();
				lastTouchY = event.getY();
			}
			// Remember the span for the next move event.
			previousSpan = currentSpan;
			break;
		}

		return true;
	}

	/**
	 * Does not call invalidate, so the caller must trigger a redraw; that next onDraw rebuilds the
	 * shape and refits the viewport to the new data.
	 */
	public void setSurveyCoordData(double[] surveyCoordData, int coordType) {
		this.surveyCoordData = surveyCoordData;
		this.coordType = coordType;
		initialized = false;
	}
}
