/*
 * Builds one list row entirely in code, with no layout resource. The row is horizontal, with an
 * icon column on the left and a vertical text column on the right. The text column holds a title
 * above a horizontal row of user name and date. Every text view starts with fixed text, and the
 * fields only keep references to the child views.
 */
package com.garnovex.customwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnovex.basicsouthgnssactivity.R;

public class ProgramListItemWidget extends LinearLayout {

	private TextView titleView;
	private TextView dateView;
	private TextView userView;
	private ImageView iconView;
	
	public ProgramListItemWidget(Context context) {
		super(context);
		
		this.setOrientation(HORIZONTAL);
		
		// The icon is wrapped in its own vertical layout, so the wrapper, not the image, takes the
		// row's layout params.
		LinearLayout iconWidget = new LinearLayout(context);
		iconWidget.setOrientation(LinearLayout.VERTICAL);
		iconView = new ImageView(context);
		// The bitmap is decoded again for each row created.
		Bitmap iconBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.dataview);
		iconView.setImageBitmap(iconBitmap);
		// The image fills its wrapper, and the wrapper wraps its content, so the bitmap's own size
		// sets the icon column's width.
		iconWidget.addView(iconView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		this.addView(iconWidget, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		LinearLayout textWidget = new LinearLayout(context);
		textWidget.setOrientation(LinearLayout.VERTICAL);
		// 标题视图
		titleView = new TextView(context);
		titleView.setText("当前工程名称");
		textWidget.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// 用户视图
		LinearLayout userWidget = new LinearLayout(context);
		userWidget.setOrientation(LinearLayout.HORIZONTAL);
		userView = new TextView(context);
		userView.setText("【用户名】");
		dateView = new TextView(context);
		dateView.setText("2014-05-07");
		userWidget.addView(userView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// The date view matches the height of the user row it sits in.
		userWidget.addView(dateView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		textWidget.addView(userWidget, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// 创建文本群组
		this.addView(textWidget, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
}
