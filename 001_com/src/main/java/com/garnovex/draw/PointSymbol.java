/*
 * Draws one marker for each x,y pair of a flat coordinate array. The style field picks the look,
 * from 0 to 5: dots, filled discs, filled offset shapes, two kinds of white-centred ring, or a
 * centred bitmap. The inherited paint is reset on every call, and strokeScale scales sizes and
 * offsets.
 */
package com.garnovex.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint.Style;
import android.graphics.Path;

public class PointSymbol extends LineStyle {
	/**
	 * Any value outside 0 to 5 draws nothing, though draw still returns true.
	 */
	public int style = 0; // 样式值 0 点 1 实心圆 2 偏移点多边形 3 圆圈 4 空心圆点 5 图标

	public int color = Color.RED;
	public int size = 5; // 符号尺寸
	public Bitmap icon = null; // 图标
	/**
	 * Read only by style 2. The offsets are multiplied by strokeScale, and with fewer than two
	 * pairs style 2 draws nothing.
	 */
	public float[] points = new float[0]; // 符号对应于o点的xy偏移点数组

	@Override
	public void setColor(int color) {
		this.color = color;
	}

	@Override
	public boolean draw(Canvas canvas, float[] coords) {
		paint.setColor(color);
		switch (style) {
		case 1: { // 实心园点
			paint.setStyle(Style.FILL);
			paint.setAntiAlias(true);

			for (int i = 0; i < coords.length; ++i) {
				float x = coords[i++];
				float y = coords[i];
				canvas.drawCircle(x, y, size * strokeScale, paint);
			}
			paint.setAntiAlias(false);
			break;
		}
		case 2: { // 多段折线，闭合时是多边形
			if (points.length < 4) {
				break;
			}
			paint.setStyle(Style.FILL);
			for (int i = 0; i < coords.length; i++) {
				Path path = new Path();
				path.moveTo(coords[i] + points[0] * strokeScale, coords[i + 1]
						+ points[1] * strokeScale);
				// With the manager's offsets {6,1,-6,1,0,-6,6,1} at (100,100) and scale 1, the
				// vertices are (106,101), (94,101), (100,94) and back to (106,101).
				for (int k = 2; k < points.length - 1; k += 2) {
					path.lineTo(coords[i] + points[k] * strokeScale,
							coords[i + 1] + points[k + 1] * strokeScale);
				}
				canvas.drawPath(path, paint);
				i++;
			}
			break;
		}
		case 3: { // 空心圆圈，白色打底，这种方式绘制边界光滑圆形
			// The white disc is painted first so that the ring drawn over it has a white centre.
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(size);
			paint.setStyle(Style.FILL);
			for (int i = 0; i < coords.length; ++i) {
				float x = coords[i++];
				float y = coords[i];
				canvas.drawCircle(x, y, size * strokeScale, paint);
			}

			paint.setColor(color);
			paint.setStyle(Style.STROKE);
			// The ring width is size + 2, and unlike the radius it is not multiplied by
			// strokeScale.
			paint.setStrokeWidth(size + 2);
			paint.setAntiAlias(true);
			for (int i = 0; i < coords.length; ++i) {
				float x = coords[i++];
				float y = coords[i];
				canvas.drawCircle(x, y, size * strokeScale, paint);
			}
			paint.setAntiAlias(false);
			break;
		}
		case 4: { // 空心圆点，白色打底
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(size);
			paint.setStyle(Style.FILL);
			for (int i = 0; i < coords.length; ++i) {
				float x = coords[i++];
				float y = coords[i];
				canvas.drawCircle(x, y, size * strokeScale, paint);
			}

			paint.setColor(color);
			paint.setStyle(Style.STROKE);
			paint.setStrokeWidth(2);
			paint.setAntiAlias(true);
			for (int i = 0; i < coords.length; ++i) {
				float x = coords[i++];
				float y = coords[i];
				canvas.drawCircle(x, y, size * strokeScale, paint);
			}
			paint.setAntiAlias(false);
			break;
		}

		case 5: {
			// Only the first pair is drawn, centred using integer halves of the icon size. For
			// example, a 40-wide icon at x 100 has its left edge at 80.
			if (icon != null) {
				canvas.drawBitmap(icon,
						coords[0] - icon.getWidth() / 2, coords[1] -
						icon.getHeight() / 2, paint);
				break;
			}
			// 无图标时按普通点绘制
		}
		case 0: { // 点
			paint.setStrokeWidth(size * strokeScale);
			canvas.drawPoints(coords, paint);
			break;
		}
		default:
			break;
		}
		return true;
	}
}
