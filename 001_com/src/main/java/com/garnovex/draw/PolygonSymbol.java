/*
 * Draws a polygon from a flat x,y array as an optional fill plus one stroked outline per line
 * group. Entry i of lineWidths, lineColors and dashed describes group i. draw fills in fillColor
 * at fillAlpha, while drawMasked instead clears the canvas inside the shape through a second paint
 * before stroking. With fewer than three vertices, both methods draw a segment or a dot and return
 * false.
 */
package com.garnovex.draw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class PolygonSymbol extends LineStyle {
	/**
	 * When lineCount is 0 or less, no outlines are drawn and the shape is filled at a fixed alpha
	 * of 200. Otherwise each per-group array below needs at least lineCount entries.
	 */
	public int lineCount = 1; // 线分组, 0 时只填充
	/**
	 * A group is dashed only when its entry equals 1, using dashes 4 units on and 5 off.
	 */
	public int[] dashed = { 0 }; // 虚线
	public int[] lineColors = { Color.GREEN }; // 线颜色
	public int[] lineWidths = { 1 }; // 线宽
	public int layerCount = 1; // 层数
	public int[] altDashed = { 0 }; // 虚线-反色
	public int[] altLineColors = { Color.GREEN }; // 线颜色-反色
	public int[] altLineWidths = { 1 }; // 线宽-反色
	public int fillColor = Color.BLUE;
	public int noFillColor = Color.WHITE;
	public int fillAlpha = 255; // 透明度取值0-255 255不透明
	public boolean closed = true;

	@Override
	public void setColor(int color) {
		this.fillColor = color;
	}

	@Override
	public boolean draw(Canvas canvas, float[] coords) {
		// Fewer than six floats means fewer than three vertices. Four or five floats draw one
		// segment; two or three draw one dot four times the line width. The paint style is not set
		// here, so it stays as the previous call left it.
		if (coords.length < 6) {
			if (coords.length >= 4) {
				paint.setColor(lineColors[0]);
				paint.setStrokeWidth(lineWidths[0] * strokeScale);
				canvas.drawLines(coords, paint);
			} else if (coords.length >= 2) {
				paint.setColor(lineColors[0]);
				paint.setStrokeWidth(lineWidths[0] * 4 * strokeScale);
				canvas.drawPoints(coords, paint);
			}
			return false;
		}
		if (lineCount <= 0) {
			Path path;
			path = new Path();
			path.moveTo(coords[0], coords[1]);
			for (int i = 2; i < coords.length;) {
				path.lineTo(coords[i++], coords[i++]);
			}

			paint.setColor(fillColor);
			paint.setAlpha(200); // 设置alpha

			paint.setStyle(Style.FILL);
			canvas.drawPath(path, paint);

			paint.setAlpha(255); // 恢复alpha
		}

		for (int i = 0; i < lineCount; i++) {
			Path path = new Path();
			path.moveTo(coords[0], coords[1]);
			for (int k = 2; k < coords.length;) {
				path.lineTo(coords[k++], coords[k++]);
			}
			// 白色表示不填充
			if (i == 0 && fillColor != Color.WHITE) {
				// Only group 0 is filled, and only when fillColor is not exactly opaque white.
				// fillAlpha replaces the colour's own alpha, so a colour without an alpha byte
				// still fills opaque at the default 255.
				paint.setColor(fillColor);
				paint.setAlpha(fillAlpha); // 设置alpha

				paint.setStyle(Style.FILL);
				canvas.drawPath(path, paint);
				paint.setAlpha(255); // 恢复alpha
			}

			// The closing segment is added after the fill, so it only affects the stroke; a fill
			// path is closed implicitly anyway.
			if (closed) {
				path.lineTo(coords[0], coords[1]);
			}

			// Reading index i of lineWidths, lineColors or dashed throws if that array is shorter
			// than lineCount.
			paint.setStrokeWidth(lineWidths[i] * strokeScale);
			paint.setColor(lineColors[i]);
			paint.setStyle(Style.STROKE);
			if (dashed[i] == 1) {
				PathEffect effects = new DashPathEffect(new float[] { 4, 5 }, 1);
				// The previous path effect is saved and restored so that later strokes on this
				// paint are not dashed.
				PathEffect eff = paint.getPathEffect();
				paint.setPathEffect(effects);
				canvas.drawPath(path, paint);
				paint.setPathEffect(eff);
			} else {
				canvas.drawPath(path, paint);
			}
		}
		return true;
	}


	/**
	 * Kept separate from paint so that the DST_IN transfer mode never reaches the outline strokes.
	 */
	protected Paint maskPaint = new Paint();

	/**
	 * Follows the same steps as draw, except for the fill. Each group draws the shape with alpha 0
	 * under DST_IN, which multiplies the existing pixels by that zero alpha and leaves the
	 * interior transparent. This clearing is skipped when fillColor is exactly opaque white.
	 */
	public boolean drawMasked(Canvas canvas, float[] coords) {

		if (coords.length < 6) {
			if (coords.length >= 4) {
				paint.setColor(lineColors[0]);
				paint.setStrokeWidth(lineWidths[0] * strokeScale);
				canvas.drawLines(coords, paint);
			} else if (coords.length >= 2) {
				paint.setColor(lineColors[0]);
				paint.setStrokeWidth(lineWidths[0] * 4 * strokeScale);
				canvas.drawPoints(coords, paint);
			}
			return false;
		}

		if (lineCount <= 0) {
			Path path;
			path = new Path();
			path.moveTo(coords[0], coords[1]);
			for (int i = 2; i < coords.length;) {
				path.lineTo(coords[i++], coords[i++]);
			}

			this.paint.setColor(fillColor);
			this.paint.setAlpha(200); // 设置alpha

			this.paint.setStyle(Style.FILL);
			canvas.drawPath(path, paint);

			this.paint.setAlpha(255); // 恢复alpha
		}

		for (int i = 0; i < lineCount; i++) {
			Path path = new Path();
			path.moveTo(coords[0], coords[1]);
			for (int k = 2; k < coords.length;) {
				path.lineTo(coords[k++], coords[k++]);
			}
			// 白色表示不填充
			if (fillColor != Color.WHITE) {
				maskPaint.setColor(fillColor);
				maskPaint.setAlpha(0); // 设置alpha

				maskPaint.setStrokeWidth(30);
				maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

				maskPaint.setStyle(Style.FILL);
				canvas.drawPath(path, maskPaint);
			}

			if (closed) {
				path.lineTo(coords[0], coords[1]);
			}

			paint.setStrokeWidth(lineWidths[i] * strokeScale);
			paint.setColor(lineColors[i]);
			paint.setStyle(Style.STROKE);
			if (dashed[i] == 1) {
				PathEffect effects = new DashPathEffect(new float[] { 4, 5 }, 1);
				PathEffect eff = paint.getPathEffect();
				paint.setPathEffect(effects);
				canvas.drawPath(path, paint);
				paint.setPathEffect(eff);
			} else {
				canvas.drawPath(path, paint);
			}
			// The transfer mode is cleared after each group, and the next pass sets a new one.
			maskPaint.setXfermode(null);
		}
		return true;
	}
}
