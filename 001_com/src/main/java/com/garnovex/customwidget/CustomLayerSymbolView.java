/*
 * A preview swatch for a layer symbol: onDraw picks one of three shapes by symbolType and paints
 * it in the stored color. Both setters only store their value, so a change shows on the next draw.
 */
package com.garnovex.customwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CustomLayerSymbolView extends View {

	/**
	 * 0 draws a circle, 1 a line (the default), 2 a filled rounded rectangle; any other value
	 * draws nothing.
	 */
	private int symbolType = 1;
	/**
	 * ARGB color, opaque yellow by default.
	 */
	private int color = 0xFFFFFF00;

	public CustomLayerSymbolView(Context context) {
		super(context);
	}

	public CustomLayerSymbolView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	//绘制一个点的样式；
	private void drawCircleSymbol(Canvas canvas, Paint paint) {
		paint.setColor(color);	
		// Radius 8, centered 8 px from the right edge, so the circle touches that edge.
		canvas.drawCircle(canvas.getWidth() - 8, canvas.getHeight() / 2, 8, paint);
	}
	
	//绘制一个线的样式
	private void drawLineSymbol(Canvas canvas, Paint paint) {
		paint.setColor(color);	
		paint.setStrokeWidth(5.0f);
		canvas.drawLine(0, getHeight() / 2, getWidth() * 3 / 4, getHeight() / 2, paint);
	}

	//绘制一个面的样式
	private void drawRoundRectSymbol(Canvas canvas, Paint paint) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		paint.setAntiAlias(true);
		// Covers the middle half of the height and the left three quarters of the width, with 10
		// px corners.
		RectF rectF = new RectF(0, canvas.getHeight() / 4, getWidth() * 3 / 4, canvas.getHeight() * 3 / 4);
		float rx = 10;
		float ry = 10;
		canvas.drawRoundRect(rectF, rx, ry, paint);
	}

	public void setSymbolType(int symbolType) {
		this.symbolType = symbolType;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A fresh Paint on each draw keeps one shape's stroke width or fill style from carrying
		// over to the next.
		Paint paint = new Paint();
		switch (symbolType) {
		case 0:
			drawCircleSymbol(canvas, paint);
			break;
		case 1:
			drawLineSymbol(canvas, paint);
			break;
		case 2:
			drawRoundRectSymbol(canvas, paint);
			break;
		default:
			break;
		}
	}

	public void setColor(int colorNew) {
		color = colorNew;
	}

}
