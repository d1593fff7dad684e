/*
 * Shows a popup list of layer names for the user to pick from, with a tick beside one remembered
 * position. initView inflates the layout, passes the caller's item click listener straight to the
 * ListView, and attaches an inner adapter whose string list is the only store of names. loadItems
 * clears that list and fills it from the feature editor's SVG document. appendDrawItems and
 * appendOtherItems then add shape and KMZ layer names from LayerManager, so calling loadItems
 * first keeps the three groups in that order. Callers map a clicked position back to a name with
 * getItemName.
 */
package com.garnovex.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.draw.LayerManager;
import com.garnovex.project.FeatureEditor;
import com.garnovex.project.ProjectManager;

import java.util.LinkedList;
import java.util.List;

public class CoveragePopup extends PopupWindow {
	LayoutInflater inflater = null;
	private View contentView;
	private CoverageAdapter adapter = null;
	/**
	 * getView shows the tick image only on the row at this position; -1 means no row shows it.
	 */
	private int selectedPosition = -1;
	
	public CoveragePopup(Activity activity, AdapterView.OnItemClickListener itemClickListener) {
		super(activity);
		
        initView(activity, itemClickListener); 
	}

	private void initView(Context context, AdapterView.OnItemClickListener itemClickListener)
	{
		inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.layout_tools_surface_select_coverage, null);
		setContentView(contentView);
		
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		
		ListView listViewItems = (ListView) contentView.findViewById(R.id.listViewCoverageItems);
		if (listViewItems != null) {
			listViewItems.setTag(3);
			// Clicks are not handled here; the caller's listener receives them and can read the
			// name through getItemName.
			listViewItems.setOnItemClickListener(itemClickListener);
			adapter = new CoverageAdapter(context);
			listViewItems.setAdapter(adapter);
		}
		
		setTouchable(true);
		setOutsideTouchable(true);
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap)null));
		
		update();
		
		setAnimationStyle(R.style.Animations_PopUpMenu_Right);

        getContentView().setFocusableInTouchMode(true);
        getContentView().setFocusable(true);
        setAnimationStyle(R.style.AnimFade);
	}
	
	/**
	 * Clearing first means repeated calls replace the list instead of duplicating it; each index
	 * below the document's entity count adds one layer name.
	 */
	public void loadItems() {
		adapter.getItems().clear();

		int nCoors = FeatureEditor.getInstance().getSvgDocument().getEntityCount();
		for (int i = 0; i < nCoors; ++i) {
			adapter.getItems().add(FeatureEditor.getInstance().getSvgDocument().getLayerName(i));
		}
	}
	
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}
	
	/**
	 * position must lie between 0 and getItemCount() - 1, or LinkedList.get throws
	 * IndexOutOfBoundsException.
	 */
	public String getItemName(int position) {
		return adapter.getItems().get(position);
	}
	
	public void appendDrawItems() {
		List<String> layerNames = LayerManager.getInstance().collectShapeLayerNames();
		
		for (int i = 0; i < layerNames.size(); ++i) {
			adapter.getItems().add(layerNames.get(i));
		}
	}
	
	public void appendOtherItems() {
		List<String> layerNames = LayerManager.getInstance().collectKmzLayerNames();
		
		for (int i = 0; i < layerNames.size(); ++i) {
			adapter.getItems().add(layerNames.get(i));
		}
	}

	public int getItemCount() {
		return adapter.getItems().size();
	}
	
	private class CoverageAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private LinkedList<String> items;
		private Context context;
		
		public CoverageAdapter(Context context) {
	        this.context = context;
	        this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		}
		
		/**
		 * Creates the list lazily, so every caller going through this method sees a non-null list.
		 */
		public LinkedList<String> getItems() {			
			if (items == null) {
				items = new LinkedList<String>();
			}
		
			return items;
		}
		
		@Override
		public int getCount() {
			return getItems().size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the name; names are read through getItemName.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			// Recycled rows are reused, so the title and the tick visibility are both set on every
			// call to keep a previous row's state from showing.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_selector_item2, null);
			}

			TextView textViewMainTitle = (TextView) convertView.findViewById(R.id.textViewMainTitle);
			textViewMainTitle.setText(items.get(position));

			ImageView imageViewIsShowSelect = (ImageView) convertView.findViewById(R.id.imageViewIsShowSelect);
			imageViewIsShowSelect.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);

			return convertView;
		}
	}
}
