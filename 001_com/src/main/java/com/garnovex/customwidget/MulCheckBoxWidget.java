/*
 * A LinearLayout subclass whose only constructor is protected and passes a null context.
 */
package com.garnovex.customwidget;

import android.widget.LinearLayout;

public class MulCheckBoxWidget extends LinearLayout {
	protected MulCheckBoxWidget() {
		super(null);
	}

}
