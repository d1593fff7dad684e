/*
 * Shows a two-page tool menu popup: a ViewPager of two icon grids, one for common tools and one
 * for others, under two tab labels with a cursor image that slides beneath the active tab. Callers
 * must call setIcons before setItemNames, because setItemNames builds both grids at once from the
 * stored text and icon arrays. The click listener given to the constructor is handed to both
 * grids. onPreDraw sets the cursor's start position once the root has a width, and onPageSelected
 * recolours the tabs and moves the cursor by one tab width.
 */
package com.garnovex.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garnovex.basicsouthgnssactivity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ToolsManagerPopWindow extends PopupWindow implements ViewPager.OnPageChangeListener,View.OnClickListener,
																 ViewTreeObserver.OnPreDrawListener,AdapterView.OnItemClickListener{
	private View rootView;
	LayoutInflater inflater;
	
	private ViewPager pager;
    private LinkedList<View> pageViews;
    
    ImageView cursor;//动画图片 
    /**
     * Left margin of the cursor inside the first tab. A value of 0 also means bindCursor has not
     * run yet; see onPreDraw.
     */
    private int offset = 0;        //动画图片偏移量
    private int bmpW = 0;          //动画图片宽度
    private int[] commonImages = null;//图标资源ID
    private int[] otherImages = null;//图标资源ID
    
    private LinkedList<String> commonItemText;
    private LinkedList<String> otherItemText;
    
    /**
     * Backing lists of the two SimpleAdapters. updateItem edits their maps in place.
     */
    private ArrayList<HashMap<String, Object>> commonItemData;
    private ArrayList<HashMap<String, Object>> otherItemData;
    
    AdapterView.OnItemClickListener itemClickListener = null;
	
	public ToolsManagerPopWindow(Activity context,AdapterView.OnItemClickListener listener)
	{
		super(context);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.layout_tools_manager, null);
		this.setContentView(rootView);
		View toolsManagerRoot = rootView.findViewById(R.id.layourToolsManagerRoot);
		ViewTreeObserver viewTreeObserver = toolsManagerRoot.getViewTreeObserver();
		// Layout widths are not known yet, so the pre-draw listener positions the cursor once they
		// are.
		viewTreeObserver.addOnPreDrawListener(this);

		// 弹出窗体的宽
		this.setWidth(LayoutParams.WRAP_CONTENT);
		// 弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		
		itemClickListener = listener;
		// 弹出窗体可点击
		this.setTouchable(true);
		// 弹出窗体可触摸
		this.setOutsideTouchable(true);
		// 弹出窗体可聚焦
		this.setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable(context.getResources(),(Bitmap) null));

		// 刷新状态
		this.update();
		
		this.setAnimationStyle(R.style.Animations_PopUpMenu_Center);
		rootView.setFocusableInTouchMode(true);            
		rootView.setFocusable(true);
		
		// 弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
	}
	
	/**
	 * Each text entry is paired with the icon at the same index, so images needs at least
	 * text.size() entries or the loop throws ArrayIndexOutOfBoundsException. A null images array
	 * fails on the first entry. Rebuilding also replaces commonItemData, which updateItem relies
	 * on.
	 */
	private SimpleAdapter createCommonAdapter(Context c, LinkedList<String> text, int[] images){
        commonItemData = new ArrayList<HashMap<String, Object>>();

        for(int i=0; i<text.size(); i++){
                HashMap<String, Object> map = new HashMap<String, Object>();

                map.put("itemImage", images[i]);
                map.put("itemText", text.get(i));

                commonItemData.add(map);
        }

        SimpleAdapter adapter = new SimpleAdapter(
                        c,
                        commonItemData,
                        R.layout.layout_tools_item,
                        new String[] {"itemImage", "itemText"},
                        new int[] {R.id.item_image, R.id.item_text}
        );

        return adapter;
	}
	
	private void bindCursor()
	{
		cursor = (ImageView)rootView.findViewById(R.id.cursor);
		// Width of the cursor bitmap in pixels; the bitmap is decoded here only to measure it.
		bmpW = BitmapFactory.decodeResource(rootView.getResources(), R.drawable.vwpage_ani).getWidth();//获取图片宽度

        // Centres the cursor within the left half of the root, using integer division. Example: a
        // root 720 px wide and a 60 px bitmap give (360 - 60) / 2 = 150.
        offset = (rootView.findViewById(R.id.layourToolsManagerRoot).getWidth() /2  - bmpW) / 2;	
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        cursor.setImageMatrix(matrix);//设置动画初始位置
	}
	
	private void updateTabColors(int index)
	{
		 TextView txtCommonItem = (TextView) rootView.findViewById(R.id.textCommon);
		 TextView txtOtherItem = (TextView) rootView.findViewById(R.id.textOther);
		 switch(index)
	        {
	        case 0:
	        	if (txtCommonItem != null)
	        		txtCommonItem.setTextColor(rootView.getContext().getResources().getColor(R.color.ui_special_mark_color));
	        	if (txtOtherItem != null)
	        		txtOtherItem.setTextColor(rootView.getContext().getResources().getColor(R.color.white));
	        	break;
	        case 1:
	        	if (txtCommonItem != null)
	        		txtCommonItem.setTextColor(rootView.getContext().getResources().getColor(R.color.white));
	        	if (txtOtherItem != null)
	        		txtOtherItem.setTextColor(rootView.getContext().getResources().getColor(R.color.ui_special_mark_color));
	        	break;
	        }
	}
	
	/*
	 * which=0、常用；which=1其它
	 */
	public void updateItem(int which, int index, boolean startLog)
	{
		 // which selects the grid, 0 for common and 1 for other. An out-of-range index or any
		 // other which leaves mapitem null, and the method returns without change. startLog true
		 // switches the entry to the stop image and text, and false switches it to the start ones.
		 // Only the map object held in the adapter's data list is changed.
		 HashMap<String, Object> mapitem = null;
		if (which == 0)
		{
			if (commonItemData == null || commonItemData.size() <= index)
			{
				
			}
			else
			{
				mapitem = commonItemData.get(index);
			}

		}
		else
		{
			if (which == 1)
			{
				if (otherItemData == null || otherItemData.size() <= index)
				{
					
				}
				else
				{
					mapitem = otherItemData.get(index);
				}
			}
		}
		
		if (mapitem == null) return;
		
		if (startLog)
		{
			mapitem.put("itemImage", R.drawable.tools_page_0_4_no);
			mapitem.put("itemText", rootView.getContext().getString(R.string.ToolsTileCommonStopTrajectory));
		}
		else
		{
			mapitem.put("itemImage", R.drawable.tools_page_0_4);
			mapitem.put("itemText", rootView.getContext().getString(R.string.ToolsTileCommonStartTrajectory));
		}
	}
	
	/**
	 * Only stores the arrays. They are read when setItemNames builds the grids, so this call must
	 * come first.
	 */
	public void setIcons(int[] common, int[] other)
	{
		commonImages = common;
		otherImages = other;
	}
	
	/**
	 * Tab labels come from names only when it has at least two entries; otherwise the layout's
	 * texts stay.
	 */
	private void setupPages(AdapterView.OnItemClickListener listener ,String[] names){
		TextView txtCommonItem = (TextView)rootView.findViewById(R.id.textCommon);
		TextView txtOtherItem = (TextView)rootView.findViewById(R.id.textOther);
		
		if (names !=null && names.length>=2)
		{
			txtCommonItem.setText(names[0]);
			txtOtherItem.setText(names[1]);
		}
		
		if (txtCommonItem != null)
			txtCommonItem.setOnClickListener(this);
          
		if (txtOtherItem != null)
      	 txtOtherItem.setOnClickListener(this);
     	
        pager = (ViewPager)rootView.findViewById(R.id.vPager);
            
        View v1 = inflater.inflate(R.layout.layout_tools_page, null);
        View v2 = inflater.inflate(R.layout.layout_tools_page, null);
        
        GridView g1 = (GridView)v1.findViewById(R.id.gridViewToolsmenu);
        GridView g2 = (GridView)v2.findViewById(R.id.gridViewToolsmenu);

        // These calls fill commonItemData and otherItemData, so updateItem finds nothing until
        // setItemNames has run.
        SimpleAdapter sa1 = createCommonAdapter(pager.getContext(),commonItemText, commonImages);
        SimpleAdapter sa2 = createOtherAdapter(pager.getContext(),otherItemText, otherImages);

        g1.setAdapter(sa1);
        g2.setAdapter(sa2);

        // The tags 1 and 2 mark the grids, because both report to the same listener, which can
        // read the tag from the parent view.
        g1.setTag(1);
        g2.setTag(2);

        g1.setOnItemClickListener(listener);
        g2.setOnItemClickListener(listener);

        //将要分页显示的View装入数组中
        pageViews = new LinkedList<View>();
        pageViews.add(v1);
        pageViews.add(v2);

        //数据集添加到ViewPager
        pager.setAdapter(
                new ToolsPageAdapter(pageViews));
        pager.setCurrentItem(0);
        pager.setOnPageChangeListener(this);
        
        updateTabColors(0);
	}
	
	private SimpleAdapter createOtherAdapter(Context c, LinkedList<String> text, int[] images){
        otherItemData = new ArrayList<HashMap<String, Object>>();

        for(int i=0; i<text.size(); i++){
                HashMap<String, Object> map = new HashMap<String, Object>();

                map.put("itemImage", images[i]);
                map.put("itemText", text.get(i));

                otherItemData.add(map);
        }

        SimpleAdapter adapter = new SimpleAdapter(
                        c,
                        otherItemData,
                        R.layout.layout_tools_item,
                        new String[] {"itemImage", "itemText"},
                        new int[] {R.id.item_image, R.id.item_text}
        );

        return adapter;
	}
    
	/**
	 * Copies the arrays into lists and immediately builds both pages with the constructor's
	 * listener. Calling it again rebuilds the pages and adapters from scratch.
	 */
	public void setItemNames(String[] common,String[] other,String[] typeNames)
	{
		commonItemText = new LinkedList<String>();
		otherItemText = new LinkedList<String>();
		for (int i = 0;i< common.length;i++)
		{
			commonItemText.add(common[i]);
		}
		
		for (int i = 0;i< other.length;i++)
		{
			otherItemText.add(other[i]);
		}
		
		setupPages(itemClickListener,typeNames);
	}
	
    /**
     * Serves a fixed list of pre-built page views. Pages are added and removed but never
     * recreated, and each view is its own page key, which is why isViewFromObject tests identity.
     */
    public class ToolsPageAdapter extends PagerAdapter {
    	public List<View> pages; 
    	public ToolsPageAdapter(List<View> pages)
    	{
    		this.pages = pages;
    	}
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pages.get(position));
		}

		public void finishUpdate(View container) {
			
		}

		public int getCount() {
			return pages.size();
		}

		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pages.get(position), 0);
			return pages.get(position);
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}

		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View container) {
			
		}
    	
    }

	public void onPageScrollStateChanged(int state) {
		
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	//图页滑动监听
	public void onPageSelected(int position) {
		updateTabColors(position);
	       
		Animation animation = null;
		// The cursor travels one tab width, which is its own width plus a margin on each side.
		// With offset 150 and bmpW 60 this is 360, half of a 720 px root.
		int tabWidth = offset * 2 + bmpW;//动画图偏移量
		// Only positions 0 and 1 exist. Any other position leaves animation null and the cursor
		// unmoved.
		switch (position) {
			case 0: 
                // Both animations are measured from the base position set by the matrix.
                // setFillAfter keeps the cursor at tabWidth while page 1 is shown, and returning
                // to page 0 animates it from there back to the base.
                animation = new TranslateAnimation(tabWidth, 0, 0, 0);
                break;
            case 1://动画图片移动
            	animation = new TranslateAnimation(0, tabWidth, 0, 0);
            	break;
		}
		if (animation != null)
		{
			animation.setFillAfter(true);//动画终止时停留在最后一帧
	        animation.setDuration(300);//动画持续时间
	        cursor.startAnimation(animation);//是动画图片开始动画
		}
	}
	
	public void onClick(View v) { 
        int index;
        // Tapping a tab label changes the pager's page. onPageSelected then does the recolouring
        // and the cursor move.
        if (v.getId() == R.id.textCommon) {
            index = 0;
        } else if (v.getId() == R.id.textOther) {
            index = 1;
        } else {
            return;
        }
        pager.setCurrentItem(index);
	}

	public boolean onPreDraw() {
		// Calls bindCursor again on each pre-draw while offset is still 0. Returning true never
		// cancels the drawing pass.
		if (offset == 0)
        {
        	bindCursor();
        }
		
		return true;
	}

	/**
	 * Empty: grid clicks go to the listener given to the constructor, not to this window.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
}
