/*
 * Draws a string in one colour at a chosen size level, shifted down by a third of the size and
 * optionally centred on x.
 */
package com.garnovex.draw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class TextSymbol {
	protected Paint paint = new Paint();
	public String text = "";
	public int color = Color.BLACK;
	public int textSizeLevel = 1; // 文字大小分级，0 时使用自定义字号

	/**
	 * Sets level 0 so that drawText keeps this size and offsets by a third of it; for example,
	 * size 30 gives an offset of 10.
	 */
	public void setTextSize(int textSize) {
		paint.setTextSize(textSize);
		textSizeLevel = 0;
	}

	/**
	 * Draws the text argument, not the field. Level 2 uses size 36 with offset 12, level 3 uses 48
	 * with offset 16, and any other nonzero level uses 24 with offset 8.
	 */
	public boolean drawText(Canvas canvas, String text, float x, float y, boolean align) {
		if (text.length() <= 0) {
			return false;
		}

		paint.setColor(color);

		float offset = 0;
		if (textSizeLevel != 0) {
			switch (textSizeLevel) {
			case 2: // 大
				paint.setTextSize(36);
				offset = 12;
				break;
			case 3:
				paint.setTextSize(48);
				offset = 16;
				break;
			default: // 小
				paint.setTextSize(24);
				offset = 8;
				break;
			}
		} else {
			offset = paint.getTextSize() / 3;
		}

		y += offset;
		if (align) {
			x -= paint.measureText(text) / 2;
		}
		canvas.drawText(text, x, y, paint);
		return true;
	}

	/**
	 * For example, 0x00123456 minus 0x1000000 wraps to 0xFF123456.
	 */
	public void setColor(int color) {
		// 不带透明度的 RGB 值转为不透明颜色
		this.color = color - 0x1000000;
	}
}
