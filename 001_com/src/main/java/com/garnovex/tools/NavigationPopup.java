/*
 * Shows a popup with two navigation choices as clickable rows. The constructor inflates the
 * layout, wires both rows to this class's onClick and configures touch and focus. A click records
 * the chosen row as 0 or 1 and passes the clicked view to the listener set through
 * setClickListener. When no listener is set it shows a guidance toast instead, and in both cases
 * it then dismisses.
 */
package com.garnovex.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.garnovex.basicsouthgnssactivity.R;

public class NavigationPopup extends PopupWindow implements View.OnClickListener{

	private View contentView;
	LayoutInflater inflater = null;

	/**
	 * Stays -1 until a row is clicked or setSelectedType is called.
	 */
	private int selectedType = -1;
	private OnNavigationItemClickListener clickListener;

	public NavigationPopup(Activity activity)
	{
		super(activity);
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		contentView = inflater.inflate(R.layout.layout_tools_surface_select_navigation, null);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		initViews();
		setupPopup();
	}

	private void initViews()
	{
		contentView.findViewById(R.id.layoutNavigationTypeBaidu).setOnClickListener(this);
		contentView.findViewById(R.id.layoutNavigationTypeGaode).setOnClickListener(this);
	}

	private void setupPopup()
	{
		setTouchable(true);
		setOutsideTouchable(true);
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable(contentView.getContext().getResources(), (Bitmap)null));

		update();

		setAnimationStyle(R.style.Animations_PopUpMenu_Right);

		getContentView().setFocusableInTouchMode(true);
		getContentView().setFocusable(true);
		setAnimationStyle(R.style.AnimFade);
	}

	@Override
	public void onClick(View view) {
		// Ids other than the two rows leave selectedType unchanged but still reach the listener
		// and dismiss the popup.
		if(view.getId() == R.id.layoutNavigationTypeBaidu){
			selectedType = 0 ;
		}
		else if (view.getId() ==R.id.layoutNavigationTypeGaode){
			selectedType = 1 ;
		}

		// selectedType is set before the listener runs, so the listener can read it through
		// getSelectedType.
		if (clickListener != null) {
			clickListener.onItemClick(view);
		}
		else {
			Toast.makeText(view.getContext(), view.getContext().getResources().getString(R.string.guidingTips), Toast.LENGTH_SHORT)
					.show();
		}

		dismiss();
	}

	public int getSelectedType() {
		return selectedType;
	}

	public void setSelectedType(int index) {
		selectedType = index;
	}

	public void setClickListener(OnNavigationItemClickListener listener) {
		clickListener = listener;
	}

	public interface OnNavigationItemClickListener {
		public void onItemClick(View view);
	}
}
