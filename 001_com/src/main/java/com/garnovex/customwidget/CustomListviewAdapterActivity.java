/*
 * A base activity for a list screen with a browse mode and a multi-select delete mode. Subclasses
 * supply the item count, the row views, each row's check box and item removal. The class keeps one
 * ItemState per item in items, rebuilt by initItems, and the inner ItemAdapter binds those states
 * to the row check boxes. The edit view switches modes through setMode and setEditMode together,
 * and check box changes update the selected count, the count text and the select-all box. The
 * remove bar asks for confirmation in a dialog before removeSelected deletes items and rebuilds
 * the list through refreshView.
 */
package com.garnovex.customwidget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basicsouthgnssactivity.R;

import java.util.ArrayList;
import java.util.LinkedList;

public abstract class CustomListviewAdapterActivity extends CustomActivity 
	implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, CompoundButton.OnCheckedChangeListener
{
	/**
	 * Per-row selection state: visible shows the row check box, and checked marks the row for
	 * removal. Its index in items equals the adapter position.
	 */
	protected class ItemState
	{
		public boolean visible = false;
		public boolean checked = false;
	}
	
	/**
	 * An adapter whose count and row views come from the activity's abstract methods; it also
	 * listens to every row check box it binds.
	 */
	protected class ItemAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener
	{
		private Context context;    
	    private LayoutInflater inflater;
	    
	    public ItemAdapter(Context context)
	    {
	        this.context = context;
	        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }

		@Override
	    public int getCount()
	    {
	        return CustomListviewAdapterActivity.this.getItemCount();  
	    }

		/**
		 * The item is its own position and every id is 0, so rows are identified only by position.
		 */
		@Override
	    public Object getItem(int position)
	    {
	        return position;
	    }

		@Override
	    public long getItemId(int position)
	    {
	        return 0;
	    }
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = CustomListviewAdapterActivity.this.createItemView(position, convertView, parent, inflater);
			
			if (view != null)
			{
				CheckBox checkBox = CustomListviewAdapterActivity.this.getCheckBox(view);
				
				// Skipped while items is empty, for example before initItems has run. Otherwise
				// get(position) expects items to hold an entry for each adapter position.
				if(CustomListviewAdapterActivity.this.getItems().size() != 0)
				{
					ItemState itemState = CustomListviewAdapterActivity.this.getItems().get(position);
					
					if ((itemState != null) && (checkBox != null))
					{				
						// The tag carries the position to onCheckedChanged. The listener is
						// attached before setChecked, so on a recycled box whose state flips it
						// fires, writes the same value back and recounts.
						checkBox.setTag(position);
						checkBox.setOnCheckedChangeListener(this);
						checkBox.setVisibility(itemState.visible ? View.VISIBLE : View.GONE);
						checkBox.setChecked(itemState.checked);;	
					}				
				} 
			} 
			
	        return view;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// Recounts from all states rather than adjusting a running total, so the count stays
			// right however many boxes fire. With 5 items and 2 checked, hasSelection is true, the
			// title shows 2, and select-all is unchecked.
			int position =(Integer)buttonView.getTag();
			CustomListviewAdapterActivity.this.getItems().get(position).checked = isChecked;		
			int selectedCount =0 ;
			for(ItemState itemState : CustomListviewAdapterActivity.this.getItems()){
				if(itemState.checked)
                selectedCount++;
			}
			if (selectedCount>0)
			{
				CustomListviewAdapterActivity.this.hasSelection = true;

			}else{
				CustomListviewAdapterActivity.this.hasSelection = false;
			}
			CustomListviewAdapterActivity.this.supportInvalidateOptionsMenu();	
			numberText.setText(String.format(CustomListviewAdapterActivity.this.getResources().getString(R.string.LayerManagerMenuTitleFormate), selectedCount));
			// Stored before select-all is updated, because the activity's onCheckedChanged reads
			// selectedCount when that box changes.
			CustomListviewAdapterActivity.this.selectedCount  = selectedCount;

			if (selectedCount == CustomListviewAdapterActivity.this.getItemCount()){
				selectAllCheckBox.setChecked(true);
			}else if(selectedCount <CustomListviewAdapterActivity.this.getItemCount()){
				selectAllCheckBox.setChecked(false);
			}

		}
		
	}
	
	 /**
	  * Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
	  */
	 protected int dpToPx(Context context, float dp) {

	        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);

	    }
	
	public abstract View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater);
	public abstract CheckBox getCheckBox(View view);
	/**
	 * 0 is browse mode and 1 is multi-select; within this class only setMode changes it.
	 */
	protected int mode = 0;
	/**
	 * Acts only on a change, and both modes clear every checked flag. Mode 0 hides the row boxes
	 * and labels the edit view for multi-select; mode 1 shows them and resets the count text to 0.
	 * Other values leave mode unchanged but still refresh the list.
	 */
	protected void setMode(int newMode)
	{	
		if (mode != newMode)
		{
			if (newMode == 0)
			{
				mode = 0;
				
				invalidateOptionsMenu();
				
				for (ItemState state : getItems())
				{
					state.checked = false;
					state.visible = false;
				}		
				
				editButton.setText(getString(R.string.SurveyMangerMoreSelect));
			} else if (1 == newMode){
				mode = 1;
				
				invalidateOptionsMenu();
				
				for (ItemState state : getItems())
				{
					state.checked = false;
					state.visible = true;
				}			
				
				numberText.setText(String.format(getResources().getString(R.string.LayerManagerMenuTitleFormate), 0));	
				editButton.setText(getString(R.string.global_cancel));
			
			}
			adapter.notifyDataSetChanged();
		}		
	}
	
	/**
	 * True while at least one item is checked. The check box handlers set it and then invalidate
	 * the options menu.
	 */
	protected boolean hasSelection = false;
	/**
	 * Set to the tapped position in browse mode just before onItemSelected is called; -1 until
	 * then.
	 */
	protected int clickedPosition = -1;

	protected String noDataTip = "";
	/**
	 * Format string for the removal prompt, filled with the number of selected items.
	 */
	protected String removeTipFormat = "";

	public abstract void onItemSelected();
	private void onCancelClicked() {
	    }

	/**
	 * Only the positive button removes anything: it runs removeSelected, which reads the checked
	 * states at that moment.
	 */
	protected void showConfirmDialog(String title, String bodyMsg, String strSure, String strCancel) {
		CustomAlertDialog2.CustomAlertDialogBuilder customAlertDialogBuilder = new CustomAlertDialog2.CustomAlertDialogBuilder(this);
		customAlertDialogBuilder.setTitle(title);
		customAlertDialogBuilder.setMessage(bodyMsg);
		customAlertDialogBuilder.setPositiveButton(strSure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				removeSelected();
			}
		});
		customAlertDialogBuilder.setNegativeButton(strCancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				onCancelClicked();
			}
		});
		customAlertDialogBuilder.show();
	}
	
	protected ItemAdapter adapter;
	protected ListView listView;
	protected TextView numberText;
	protected View removeBar;
	protected View newFileBar;
	protected CheckBox selectAllCheckBox;
	protected TextView editButton;
	
	/**
	 * Only switches visibility and bar colors; mode and item states are changed by setMode, and
	 * the callers here pair the two. The layout must contain layoutPath, barSurface and
	 * layoutlistview, because those lookups are used without a null check.
	 */
	protected void setEditMode(boolean editMode)
	{
	
	
		if (editMode)
		{
			removeBar.setVisibility(View.VISIBLE);
			newFileBar.setVisibility(View.GONE);
			findViewById(R.id.layoutPath).setVisibility(View.GONE);
			selectAllCheckBox.setVisibility(View.VISIBLE);
			numberText.setVisibility(View.VISIBLE);
			findViewById(R.id.barSurface).setBackgroundColor(getResources().getColor(R.color.ui_gray_background_color));

			onEditModeEntered();
		}
		else
		{
			removeBar.setVisibility(View.GONE);
			newFileBar.setVisibility(View.VISIBLE);
			findViewById(R.id.layoutPath).setVisibility(View.VISIBLE);
			selectAllCheckBox.setVisibility(View.GONE);
			numberText.setVisibility(View.GONE);
			findViewById(R.id.barSurface).setBackgroundColor(getResources().getColor(R.color.white_alpha));

			// With no items, the list and the edit view are hidden but keep their space
			// (INVISIBLE).
			if (getItemCount() == 0) {
				findViewById(R.id.layoutlistview).setVisibility(View.INVISIBLE);
				editButton.setVisibility(View.INVISIBLE);
			} else {
				findViewById(R.id.layoutlistview).setVisibility(View.VISIBLE);
				editButton.setVisibility(View.VISIBLE);
			}
			onEditModeExited();
		}
	}

	@Override
	protected String[] splitToArray(String value)
	{
		if (value == null) {
			return null;
		}
		String[] subStr = value.split(",");
		for (int nIndex = 0; nIndex < subStr.length; nIndex++) {
			if (subStr[nIndex].equals("null")) {
				subStr[nIndex] = "";
			}
		}
		return subStr;
	}
	protected void onEditModeEntered()
	{
		
	}
	
	protected void onEditModeExited()
	{
		
	}
	
	/**
	 * Needs setContentView to have run, as onCreate ensures, because every view here is looked up
	 * by id. The adapter is created before refreshView, which notifies it.
	 */
	protected void initViews()
	{
		listView = (ListView) findViewById(R.id.listViewtrajectorymanager);
	
	
		adapter  = new ItemAdapter(getApplicationContext());
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		numberText = (TextView) findViewById(R.id.textViewNumber);
	
		removeBar = findViewById(R.id.barRemove);
		newFileBar = findViewById(R.id.barNewFile);
		removeBar.setOnClickListener(this);
		newFileBar.setOnClickListener(this);
	
		selectAllCheckBox = (CheckBox) findViewById(R.id.checkBoxAll);
		selectAllCheckBox.setOnCheckedChangeListener(this);
		
		editButton = (TextView) findViewById(R.id.textViewEdit);
		editButton.setOnClickListener(this);
	
		refreshView();		
		setEditMode(false);	
	}

	/**
	 * Rebuilds the item states from getItemCount, which drops any selection, and leaves edit mode.
	 * removeSelected calls it after items are deleted.
	 */
	protected void refreshView() {
		updateNoDataTip();

		initItems();
		setEditMode(false);

    	ControlDataSourceGlobalUtil.setListViewHeightByChildren(listView);
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The tip layout is optional; when present, it shows noDataTip only while there are no items.
	 */
	protected void updateNoDataTip() {
		View layoutDataTips = findViewById(R.id.layoutDataTips);
		if (layoutDataTips != null) {
			if (getItemCount() == 0) {
				layoutDataTips.setVisibility(View.VISIBLE);
				TextView textViewNoDataTips = (TextView) layoutDataTips.findViewById(R.id.textViewNoDataTips);
				textViewNoDataTips.setText(noDataTip);
			} else {
				layoutDataTips.setVisibility(View.GONE);
			}
		}
	}

    /**
     * While selecting, finish leaves multi-select mode instead of closing, so the home item below
     * first cancels the selection.
     */
    public void finish() {
    	if (mode != 0)
        {
        	setMode(0);
        	setEditMode(false);
        }
        else
        {
        	super.finish();
        }
    }
    
    /**
     * Read once in onCreate. A layout assigned before then is inflated instead and must provide
     * the view ids looked up in initViews.
     */
    protected int layoutId = R.layout.layout_setting_trajectory_manager;
    
    public abstract void removeItem(int position);
    public abstract int getItemCount();
    
    
	private int selectedCount = 0;
    
    /**
     * Parallel to the subclass's data: entry i is the state of row i. getItems creates the list on
     * first use.
     */
    protected LinkedList<ItemState> items;
    protected LinkedList<ItemState> getItems()
    {
    	if (items == null)
    	{
    		items = new LinkedList<ItemState>();
    	}
    	
    	return items;
    }
    
    /**
     * Creates one new, hidden, unchecked state per item and discards the old states.
     */
    protected void initItems()
    {
    	int itemCount = getItemCount();
    	
    	getItems().clear();
    	
	    for (int i = 0; i < itemCount; i++)
	    {   
	    	ItemState state = new ItemState();
	    	getItems().add(state);
	    }   
	    
    }

    /**
     * Always shows the dialog and returns true; with nothing selected, confirming does nothing
     * because removeSelected returns early.
     */
    protected boolean onRemoveClicked()
    {
		ArrayList<Integer> indexArray = getSelectedPositions();
		String bodyMsg = String.format(removeTipFormat, indexArray.size());
		String strTitle = getResources().getString(R.string.SettingItemCoordinateSystemDialogTip);
		String strSure  = getResources().getString(R.string.SettingItemCoordinateSystemDialogTipSure);
		String strCancel = getResources().getString(R.string.SettingItemCoordinateSystemDialogTipCancel);
		showConfirmDialog(strTitle, bodyMsg, strSure, strCancel);
		return  true;
    }

	protected void removeSelected() {
		ArrayList<Integer> indexArray = getSelectedPositions();
		if (indexArray.size() == 0) {
			return;
		}
		// Removes from the highest position down, so earlier removals do not shift the positions
		// still to go. With [1, 3] selected, 3 goes first, then 1.
		for (int i = indexArray.size() - 1; i >= 0; i--) {
			removeItem(indexArray.get(i));
		}
		// Afterwards leaves multi-select and rebuilds the states from the new item count.
		setMode(0);
		refreshView();
		setEditMode(false);
	}

    /**
     * Positions of the checked states, in ascending order.
     */
    protected ArrayList<Integer> getSelectedPositions()
    {   
    	ArrayList<Integer> indexArray = new ArrayList<Integer>();
    	
	    for (int i = 0; i < getItems().size(); i++)
	    {
	    	if (getItems().get(i).checked)
	    	{
	    		indexArray.add(new Integer(i));
	    	}
	    }
	    
	    return indexArray;
    }
    
    public void onNewFileClicked()
    {
    	
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);		

        // Reapplies the stored language and keep-screen-on settings after a configuration change.
        ControlDataSourceGlobalUtil.setLanguage(this, BasicConfig.getInstance(this).getLanguageMode());
        ControlDataSourceGlobalUtil.setKeepScreenOn(this, BasicConfig.getInstance(this).isKeepScreenOn());
	}
    
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Consumes the long press without doing anything, so no item click follows it.
		return true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{  
	    if (mode != 0)
		{
	    	// In multi-select, a row tap toggles its state. Setting the row box fires
	    	// ItemAdapter.onCheckedChanged, which updates the count; when the row has no box, only
	    	// the state flips.
	    	CheckBox checkBox = getCheckBox(view);
	    	
	    	ItemState state  = getItems().get(position);
	    	if (state == null)
	    	{
	    		return;
	    	}
	    	
	    	state.checked = !state.checked;
	    	
	    	if (checkBox != null)
	    	{
	    		checkBox.setChecked(state.checked);
	    	}
		}
		else
		{
	    	// In browse mode, the tapped position is stored before the subclass hook runs.
	    	clickedPosition = position;
	    	onItemSelected();
		}
	    
	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Installs the factory only once, since a LayoutInflater accepts a single factory. The
		// factory restyles the platform's menu item views with the app's color, pixel text size
		// and default typeface. For any other view name, or if creation fails, it returns null so
		// normal inflation goes on.
		if (getLayoutInflater().getFactory() == null)
	    {
			getLayoutInflater().setFactory( new LayoutInflater.Factory() 
			{
				@Override
				public View onCreateView(String name, Context context, AttributeSet attrs) 
				{					
					if (name.equalsIgnoreCase( "com.android.internal.view.menu.IconMenuItemView" ) ||
							name.equalsIgnoreCase( "com.android.internal.view.menu.ActionMenuItemView" ))
					{
			            LayoutInflater li = getLayoutInflater();
			            try 
			            {
			                final View view = li.createView(name, null, attrs);
			                if (view instanceof TextView) 
			                {
			                	((TextView)view).setTextColor(CustomListviewAdapterActivity.this.getResources().getColor(R.color.action_bar_menu_text_color));
			                	((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, CustomListviewAdapterActivity.this.getResources().getDimensionPixelSize(R.dimen.menu_text_size));
			                	((TextView)view).setTypeface(Typeface.DEFAULT);
			                }
			                return view;
			            }
			            catch ( InflateException e ) { e.printStackTrace(); }
			            catch ( ClassNotFoundException e ) { e.printStackTrace();  }
			            return null;
					}
					
					return null;
				}	        	
	        });
	    }
		
		// Returns true so the menu is shown; this method adds no items itself.
		return true;
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    // Every item is reported as handled, but only home acts, through finish.
	    if (android.R.id.home == item.getItemId())
	    {
	        finish();
	    }

	    return true;
	}
    
    @Override
	protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final Resources resources = getResources();
        // The strings are loaded before initViews, because refreshView shows noDataTip right away.
        noDataTip = resources.getString(R.string.NowOperationDenyForNoData);
		removeTipFormat = resources.getString(R.string.CustomRemoveTipContent);
        setContentView(layoutId);
    
        initViews();
    }

	@Override
	public void onClick(View v) {
		int id  = v.getId();
		if (id == R.id.barRemove)//移除按钮
		{
        	onRemoveClicked();
		}else if (id == R.id.barNewFile)
		{
			onNewFileClicked();
		}else if (id == R.id.textViewEdit)//编辑
		{
			// The edit view toggles between modes, switching the item states and the layout
			// together.
			if (mode == 0)//编辑
            {
                setMode(1);
                setEditMode(true);
            }
            else if (mode == 1)//取消
            {
                setMode(0);
                setEditMode(false);
			}
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.checkBoxAll)//全选
		{
			// Select-all checked: mark every state, update the count, the flag and the menu, and
			// rebind the rows so their boxes match.
			if (isChecked)//全选
			{
				for(ItemState itemState : getItems()){
					itemState.checked = true;

				}
				selectedCount = getItems().size();
				hasSelection = selectedCount > 0;
				supportInvalidateOptionsMenu();
				numberText.setText(String.format(getResources().getString(R.string.LayerManagerMenuTitleFormate), selectedCount));

				if(adapter != null){
					adapter.notifyDataSetChanged();
				}

			}else if (!isChecked){//全部取消
				// Unchecking clears all states only when every item was selected (the user cleared
				// the box) or none were. When ItemAdapter unchecks this box after a single row is
				// cleared, the other selections are kept. This branch does not update
				// selectedCount or the count text itself; rebinding rows whose box changes calls
				// ItemAdapter.onCheckedChanged, which recounts.
				if (selectedCount == getItemCount()){
					for(ItemState itemState : getItems()){
						itemState.checked = false;

					}

					if(adapter != null){
						adapter.notifyDataSetChanged();
					}
				}else if (selectedCount == 0 ){
					for(ItemState itemState : getItems()){
						itemState.checked = false;

					}

					if(adapter != null){
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

}
