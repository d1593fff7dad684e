/*
 * Shows a popup menu of six collection-mode rows, each an icon plus a label, and keeps one row
 * highlighted. The constructor inflates the layout, initViews fills three parallel lists whose
 * positions 0 to 5 follow the row order every switch in the class uses, and setupPopup configures
 * touch and focus. setCollectType maps an enum value to a row index and highlights it through
 * selectIndex. selectIndex puts the old row's unselected drawable and label color back, applies
 * the selected ones to the new row, and dismisses the popup. onClick maps a row id to the same
 * index and calls selectIndex.
 */
package com.garnovex.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basicsouthgnssactivity.R;

import java.util.ArrayList;

public class CollectTypePopup extends PopupWindow implements View.OnClickListener{
	/**
	 * Rows, icons and labels share positions across the three lists, so index 2 means the smooth
	 * row, its icon and its label in all of them.
	 */
	private ArrayList<View> layouts;
	private ArrayList<ImageView> icons;
	private ArrayList<TextView> labels;
	/**
	 * Holds the last mode passed to setCollectType; it stays collect_type_none until then, and
	 * clicks never change it.
	 */
	private ControlDataSourceGlobalUtil.collect_type collectType =
			ControlDataSourceGlobalUtil.collect_type.collect_type_none;
	/**
	 * Index of the highlighted row, or -1 when no row is highlighted; selectIndex compares against
	 * it to skip reselecting, and setItemUnselected ignores -1.
	 */
	private int selectedIndex = -1;
	private View contentView;
	LayoutInflater inflater = null;
	
	public CollectTypePopup(Activity activity)
	{
		super(activity);
		inflater = (LayoutInflater) activity.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		
		contentView = inflater.inflate(R.layout.layout_tools_surface_select_collect, null);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		
		initViews();
		setupPopup();
	}
	
	private void initViews()
	{
		layouts = new ArrayList<>();
		icons = new ArrayList<>();
		labels = new ArrayList<>();
		
		if (layouts == null) return;
		if (icons == null) return;
		if (labels == null) return;
		
		// The order of these adds fixes the index mapping used by setItemSelected,
		// setItemUnselected, setCollectType, onClick and setItemVisible, so reordering them would
		// highlight the wrong row.
		layouts.add(contentView.findViewById(R.id.layoutCollectTypeScreen));
		layouts.add(contentView.findViewById(R.id.layoutCollectTypeImme));
		layouts.add(contentView.findViewById(R.id.layoutCollectTypeSmooth));
		layouts.add(contentView.findViewById(R.id.layoutCollectTypeAuto));
		layouts.add(contentView.findViewById(R.id.layoutCollectTypeControl));
		layouts.add(contentView.findViewById(R.id.layoutCollectTypeIndirect));
		
		icons.add((ImageView)contentView.findViewById(R.id.ImageViewCollectTypeScreen));
		icons.add((ImageView)contentView.findViewById(R.id.ImageViewCollectTypeImme));
		icons.add((ImageView)contentView.findViewById(R.id.ImageViewCollectTypeSmooth));
		icons.add((ImageView)contentView.findViewById(R.id.ImageViewCollectTypeAuto));
		icons.add((ImageView)contentView.findViewById(R.id.ImageViewCollectTypeControl));
		icons.add((ImageView)contentView.findViewById(R.id.ImageViewCollectTypeIndirect));
		
		labels.add((TextView) contentView.findViewById(R.id.TextViewCollectTypeScreen));
		labels.add((TextView) contentView.findViewById(R.id.TextViewCollectTypeImme));
		labels.add((TextView) contentView.findViewById(R.id.TextViewCollectTypeSmooth));
		labels.add((TextView) contentView.findViewById(R.id.TextViewCollectTypeAuto));
		labels.add((TextView) contentView.findViewById(R.id.TextViewCollectTypeControl));
		labels.add((TextView) contentView.findViewById(R.id.TextViewCollectTypeIndirect));
	}
	
	/**
	 * Out-of-range indices return before any change, so the label color is only set after one of
	 * the six drawable cases has matched.
	 */
	private void setItemSelected(int index)
	{
		if (index < 0) return;
		if (index >= layouts.size()) return;
		if (index >= labels.size()) return;
		
		switch (index) {
		case 0:
			icons.get(index).setImageDrawable(contentView.getContext().getResources()
					.getDrawable(R.drawable.collect_screen));
			break;
		case 1:
			icons.get(index).setImageDrawable(contentView.getContext().getResources()
					.getDrawable(R.drawable.collect_immediately));
			break;
		case 2:
			icons.get(index).setImageDrawable(contentView.getContext().getResources()
					.getDrawable(R.drawable.collect_smooth));
			break;
		case 3:
			icons.get(index).setImageDrawable(contentView.getContext().getResources()
					.getDrawable(R.drawable.collect_auto));
			break;
		case 4:
			icons.get(index).setImageDrawable(contentView.getContext().getResources()
					.getDrawable(R.drawable.collect_control));
			break;
		case 5:
			icons.get(index).setImageDrawable(contentView.getContext().getResources()
					.getDrawable(R.drawable.indirect_survey));
			break;
		default:
			return;
		}
		labels.get(index).setTextColor(contentView.getContext().getResources().getColor(R.color.ui_special_mark_color));
	}
	
	/**
	 * Mirror of setItemSelected that uses the no_select drawables and the normal text color; it is
	 * called with the previous selectedIndex, so the starting value -1 returns at the first check.
	 */
	private void setItemUnselected(int index)
	{
		if (index < 0) return;
		if (index >= layouts.size()) return;
		if (index >= labels.size()) return;
		
		switch (index) {
		case 0:
			icons.get(index).setImageDrawable(contentView.getContext().getResources().getDrawable(R.drawable.collect_screen_no_select));
			break;
		case 1:
			icons.get(index).setImageDrawable(contentView.getContext().getResources().getDrawable(R.drawable.collect_immediately_no_select));
			break;
		case 2:
			icons.get(index).setImageDrawable(contentView.getContext().getResources().getDrawable(R.drawable.collect_smooth_no_select));
			break;
		case 3:
			icons.get(index).setImageDrawable(contentView.getContext().getResources().getDrawable(R.drawable.collect_auto_no_select));
			break;
		case 4:
			icons.get(index).setImageDrawable(contentView.getContext().getResources().getDrawable(R.drawable.collect_control_no_select));
			break;
		case 5:
			icons.get(index).setImageDrawable(contentView.getContext().getResources().getDrawable(R.drawable.indirect_survey_no_select));
			break;
		default:
			return;
		}
		labels.get(index).setTextColor(contentView.getContext().getResources().getColor(R.color.ui_collect_type_select_normal_text_color));
	}
	
	/**
	 * Values other than the six listed are still stored in collectType but leave the highlight and
	 * selectedIndex unchanged.
	 */
	public void setCollectType(ControlDataSourceGlobalUtil.collect_type emCollectType)
	{
		collectType = emCollectType;
		if(collectType == ControlDataSourceGlobalUtil.collect_type.collect_type_screen){
			selectIndex(0);
			// selectIndex has already stored 0 unless it returned early because row 0 was already
			// highlighted, so either way the value ends as 0.
			selectedIndex = 0 ;
		}
		else if(collectType == ControlDataSourceGlobalUtil.collect_type.collect_type_immediately){
			selectIndex(1);
			selectedIndex = 1 ;
		}
		else if (collectType == ControlDataSourceGlobalUtil.collect_type.collect_type_smooth){
			selectIndex(2);
			selectedIndex = 2 ;
		}
		else if (collectType == ControlDataSourceGlobalUtil.collect_type.collect_type_auto){
			selectIndex(3);
			selectedIndex = 3 ;
		}
		else if (collectType == ControlDataSourceGlobalUtil.collect_type.collect_type_control){
			selectIndex(4);
			selectedIndex = 4 ;
		}
		else if (collectType == ControlDataSourceGlobalUtil.collect_type.collect_type_indirect){
			selectIndex(5);
			selectedIndex = 5 ;
		}
		

	}
	
	/**
	 * Example: with row 1 highlighted, selectIndex(3) restores row 1's no_select icon and normal
	 * color, highlights row 3, records 3 and dismisses; a second selectIndex(3) returns before any
	 * change and does not dismiss.
	 */
	public void selectIndex(int index)
	{
		if (index < 0) return;
		if (index >= layouts.size()) return;
		if(selectedIndex == index) return;
		
		// The unselect step must run before selectedIndex is overwritten, because it reads the old
		// value.
		setItemUnselected(selectedIndex);
		setItemSelected(index);
		selectedIndex = index;
		
        // Dismissing here means a click and setCollectType both close the popup whenever the
        // highlight actually changes.
        dismiss();
	}

	private void setupPopup()
	{
		setTouchable(true);
		setOutsideTouchable(true);
		setFocusable(true);
		// The popup gets a background, here a drawable wrapping no bitmap, which older platform
		// versions need before outside touches and the back key can dismiss it.
		setBackgroundDrawable(new BitmapDrawable(contentView.getContext().getResources(), (Bitmap)null));
		
		update();
		
		setAnimationStyle(R.style.Animations_PopUpMenu_Right);

        getContentView().setFocusableInTouchMode(true);
        getContentView().setFocusable(true);
        // This replaces the style set a few lines above, so the popup animates with AnimFade.
        setAnimationStyle(R.style.AnimFade);
	}
	
	@Override
	public void onClick(View view) {
		// -1 stands for an unrecognised view id; that case returns without touching the selection.
		int index = -1;
		
		if(view.getId() == R.id.layoutCollectTypeScreen){
			index = 0;
		}
		else if (view.getId() ==R.id.layoutCollectTypeImme){
			index = 1;
		}
		else if (view.getId() ==R.id.layoutCollectTypeSmooth){
			index = 2;
		}
		else if (view.getId() ==R.id.layoutCollectTypeAuto){
			index = 3;
		}
		else if (view.getId() ==R.id.layoutCollectTypeControl){
			index = 4;
		}
		else if (view.getId() ==R.id.layoutCollectTypeIndirect){
			index = 5;
		}
		else{
			return;
		}
		
		selectIndex(index);
	}

	/**
	 * Makes all six rows visible again, for instance after setItemVisible hid some; a row whose id
	 * is missing from the layout is skipped.
	 */
	public void showAllItems() {
		View views[] = { 
				contentView.findViewById(R.id.layoutCollectTypeScreen),
				contentView.findViewById(R.id.layoutCollectTypeImme),
				contentView.findViewById(R.id.layoutCollectTypeSmooth),
				contentView.findViewById(R.id.layoutCollectTypeAuto),
				contentView.findViewById(R.id.layoutCollectTypeControl),
				contentView.findViewById(R.id.layoutCollectTypeIndirect) };

		for (int i = 0; i < views.length; ++i) {
			if (views[i] != null) {
				views[i].setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * type uses the same 0 to 5 row order as the lists; any other value does nothing, and GONE
	 * rather than INVISIBLE removes the row from the layout so the popup shrinks.
	 */
	public void setItemVisible(int type, boolean visabled)
	{
		View view = null;
		
		switch (type)
		{
			case 0:
				view = contentView.findViewById(R.id.layoutCollectTypeScreen);
				break;
			case 1:
				view = contentView.findViewById(R.id.layoutCollectTypeImme);
				break;
			case 2:
				view = contentView.findViewById(R.id.layoutCollectTypeSmooth);
				break;
			case 3:
				view = contentView.findViewById(R.id.layoutCollectTypeAuto);
				break;
			case 4:
				view = contentView.findViewById(R.id.layoutCollectTypeControl);
				break;
			case 5:
				view = contentView.findViewById(R.id.layoutCollectTypeIndirect);
				break;
			default:
				break;
		}
		
		if (view == null)
			return;
		
		view.setVisibility(visabled ? View.VISIBLE : View.GONE);
	}
}
