/*
 * A view that previews a TextSymbol by drawing a localized sample string at the center of its
 * bounds. The symbol is set from outside; with none set, only the base view is drawn.
 */
package com.garnovex.customwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.draw.TextSymbol;

public class CustomLayerFontView extends View {

	private TextSymbol symbolText;
	private Context context;
	public CustomLayerFontView(Context context) {
		super(context);
		this.context = context;

	}

	public CustomLayerFontView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

	}

	/**
	 * Only stores the symbol without requesting a redraw; the new symbol shows on the next onDraw.
	 */
	public void setSymbolText(TextSymbol symbolText) {
		this.symbolText = symbolText;
	}

	public TextSymbol getSymbolText() {
		return symbolText;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (symbolText != null)
		{
			symbolText.drawText(canvas,context.getResources().getString(R.string.layer_configuration_label_font_example),getWidth()/2,getHeight()/2,true);
		}
	}

}
