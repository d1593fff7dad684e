/*
 * Builds a popup menu of up to three text rows whose labels and visible rows depend on the type
 * code passed in. Type 0 hides the first row and labels the other two, type 1 labels all three,
 * and type 2 keeps only the first row. Any other value leaves the layout's own texts and all rows
 * visible. The window then gets the same content-sized, outside-touch, focusable setup as the
 * other popups here.
 */
package com.garnovex.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garnovex.basicsouthgnssactivity.R;

public class OtherPopWindow extends PopupWindow{
	private View contentView;
	LayoutInflater inflater;
	public OtherPopWindow(Activity activity,int type) {
		super(activity);
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout must contain textviewOther_1 to 3 and layoutOther_1 to 3. A missing one fails
		// with a NullPointerException when it is used below.
		contentView = inflater.inflate(R.layout.custom_show_other_popwindow, null);
		TextView textViewOther_1 = (TextView)contentView.findViewById(R.id.textviewOther_1);
		TextView textViewOther_2 = (TextView)contentView.findViewById(R.id.textviewOther_2);
		TextView textViewOther_3 = (TextView)contentView.findViewById(R.id.textviewOther_3);
		// Hiding acts on the row layouts, not the TextViews. Case 0 still sets a label on the
		// first row after hiding it.
		switch(type)
		{
		case 0:
		{
			contentView.findViewById(R.id.layoutOther_1).setVisibility(View.GONE);
			textViewOther_1.setText(activity.getResources().getString(R.string.RoadStakeBarSetting));
			textViewOther_2.setText(activity.getResources().getString(R.string.layerImport));
			textViewOther_3.setText(activity.getResources().getString(R.string.menu_export));
		}break;
		case 1:
			textViewOther_1.setText(activity.getResources().getString(R.string.menu_new));
			textViewOther_2.setText(activity.getResources().getString(R.string.ProgramManagerOpen));
			textViewOther_3.setText(activity.getResources().getString(R.string.layerImport));
			break;
		case 2:
			textViewOther_1.setText(activity.getResources().getString(R.string.layerImport));
			contentView.findViewById(R.id.layoutOther_2).setVisibility(View.GONE);
			contentView.findViewById(R.id.layoutOther_3).setVisibility(View.GONE);
			break;
		default:
			break;
		}

		this.setContentView(contentView);
		// 弹出窗体的宽
		this.setWidth(LayoutParams.WRAP_CONTENT);
		// 弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 弹出窗体可点击
		this.setTouchable(true);
		// 弹出窗体可触摸
		this.setOutsideTouchable(true);
		// 弹出窗体可聚焦
		this.setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable(activity.getResources(),(Bitmap) null));

		this.update();

		contentView.setFocusableInTouchMode(true);            
		contentView.setFocusable(true);

		// 弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimFade);
	}
}
