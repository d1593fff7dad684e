package com.garnovex.customwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.garnovex.draw.LineStyle;

/**
 * Sample of a map symbol in the symbol and layer lists: the symbol drawn as a point in the middle
 * (type 0), a line across (type 1) or a square (type 2).
 */
public class CustomSymbolViewDelegate extends View {
    private LineStyle symbol;
    private int type;

    public CustomSymbolViewDelegate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSymbol(LineStyle symbol, int type) {
        this.symbol = symbol;
        this.type = type;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (symbol == null) return;
        float w = getWidth(), h = getHeight(), m = Math.min(w, h) / 4;
        float[] coords;
        if (type == 0) {
            coords = new float[]{w / 2, h / 2};
        } else if (type == 1) {
            coords = new float[]{m, h / 2, w / 3, m, 2 * w / 3, h - m, w - m, h / 2};
        } else {
            coords = new float[]{m, m, w - m, m, w - m, h - m, m, h - m, m, m};
        }
        symbol.draw(canvas, coords);
    }
}
