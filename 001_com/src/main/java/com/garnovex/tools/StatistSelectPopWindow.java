/*
 * Shows a full-width, single-choice list popup whose entries and highlighted row come from a
 * SelectListener. The constructor builds the window and attaches SelectorAdapter before any items
 * exist. The adapter reads items and selectedIndex directly on every call, so the rows show
 * whatever setListener stored. Tapping a row reports its position and the whole item list to the
 * listener, then dismisses the popup.
 */
package com.garnovex.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garnovex.basicsouthgnssactivity.R;

import java.util.ArrayList;

public class StatistSelectPopWindow extends PopupWindow{
	private View contentView;
	private LayoutInflater inflater;
	private ArrayList<String> items;
	/**
	 * The position drawn with the light grey background. It starts at 0 until setListener reads it
	 * from the listener.
	 */
	private int selectedIndex;
	private SelectListener listener;
	SelectorAdapter adapter;
	
	public StatistSelectPopWindow(Activity activity) {
		super(activity);
		this.selectedIndex = 0;
		initView(activity);
		initList();
	}
	
	private void initView(Context context)
	{
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.layout_statist_analysis_seclect, null);
		this.setContentView(contentView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setTouchable(true); 
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		this.setBackgroundDrawable(new BitmapDrawable(context.getResources(),(Bitmap) null));
		this.update();	 
		contentView.setFocusableInTouchMode(true);            
		contentView.setFocusable(true); 
	}
	
	protected void initList()
	{
		ListView listView = (ListView)contentView.findViewById(R.id.listViewStaticAnnlyist);
		adapter = new SelectorAdapter(contentView.getContext());
		if (listView != null){
			listView.setAdapter(adapter);
		}
	}
	
	public class SelectorAdapter extends BaseAdapter implements View.OnClickListener {

        private Context context;
        private LayoutInflater inflater;

        public SelectorAdapter(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater) this.context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            // A null items list, seen before setListener runs or when getItems returns null,
            // yields an empty list.
            return (items == null) ? 0 : items.size();
        }

        /**
         * Returns the position itself, not the string. Callers get the text through the list
         * passed to onItemSelected.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout node = (LinearLayout) convertView;
            
            if (node == null) {
                node = (LinearLayout) inflater.inflate(R.layout.layout_selector_item5, null);
            }
            node.setOnClickListener(this);
            // The tag carries the position into onClick. It is reset on every bind because rows
            // are recycled through convertView.
            node.setTag(Integer.valueOf(position));

            TextView textView = (TextView) node.findViewById(R.id.textViewMainTitle);
            LinearLayout layout = (LinearLayout) node.findViewById(R.id.layoutSeclect);

            if (textView != null){
            	textView.setText(items.get(position));
            }
            // 选中项为浅灰色，其余为透明
            layout.setBackgroundColor((selectedIndex == position) ? 0xFFE5E5E5 : 0x00FFFFFF);
            return node;
        }

        public void onClick(View view) {
            // The popup is dismissed after every tap, whether or not a listener is set.
            Integer index = (Integer)view.getTag();

            if (index != -1) {
                if (listener != null) {
                    listener.onItemSelected(index, items);
                }
            }
            StatistSelectPopWindow.this.dismiss();
        }
    }
	
	public interface SelectListener {
        public ArrayList<String> getItems();
        public int getSelectedIndex();
        public void onItemSelected(int position, ArrayList<String> items);
    }
	
	/**
	 * Replaces the item list and selected index with the listener's. With a null listener the list
	 * becomes empty and the previous selected index is kept.
	 */
	public void setListener(SelectListener listener)
	{
		  this.listener = listener;
		  items = new ArrayList<String>();
		  
		  if (this.listener != null) {
		      items = this.listener.getItems();
		      selectedIndex = listener.getSelectedIndex();
		  }
	}
}
