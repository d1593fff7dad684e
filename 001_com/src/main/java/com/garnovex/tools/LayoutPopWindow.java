/*
 * Wraps a layout resource, chosen by id, in a popup window sized to its content, closable by
 * touching outside it and focusable so its views can take input.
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

import com.garnovex.basicsouthgnssactivity.R;

public class LayoutPopWindow extends PopupWindow{
	private View contentView;
	LayoutInflater inflater;
	public LayoutPopWindow(Activity context,int layoutId)
	{
		super(context);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(layoutId, null);
		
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
		setBackgroundDrawable(new BitmapDrawable(context.getResources(),(Bitmap) null));

		// 刷新状态
		this.update();
		
		// Replaced by the AnimFade style set at the end of the constructor, since only the last
		// setAnimationStyle call takes effect.
		this.setAnimationStyle(R.style.Animations_PopUpMenu_Right);
		contentView.setFocusableInTouchMode(true);            
		contentView.setFocusable(true);
		
		// 弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimFade);
	}
}
