/*
 * Lets the user pick the display unit for lengths or areas, and stores the choice as a two-digit
 * code: group × 10 + row. The group is metric (0), British (1) or markets (2). onCreate reads the
 * "UnitType" extra and calls setupViews, which decodes the saved code and replays a click on the
 * matching group tab. The activity's onClick swaps in that group's names and redraws the list.
 * Tapping a row or its checkbox in UnitListAdapter writes the new code to BasicConfig, returns the
 * unit name under "StringUnit" with RESULT_OK, and finishes.
 */
package com.garnovex.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basicsouthgnssactivity.R;

public class SettingItemPageShowUnitSettingActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * 0 selects the length setting and 1 the area setting. Any other value loads no names, so the
	 * list shows no rows.
	 */
	private int unitType = 0;
	private String[] unitNames = null;
	/**
	 * Row of the chosen unit within unitGroup's list; -1 means no row is checked.
	 */
	private int selectedIndex = -1;
	/**
	 * Lets the first onClick, the one setupViews replays, keep the restored selectedIndex; every
	 * later tab click clears it.
	 */
	private boolean firstClick = true;
	
    private UnitListAdapter unitAdapter;
    private TextView metricView;
    private TextView britishView;
    private TextView marketsView;
    
    private int unitGroup = 0;
	
	private void setupViews() {
        ListView unitListView = (ListView) findViewById(R.id.listViewUnit);
        
        unitAdapter = new UnitListAdapter(SettingItemPageShowUnitSettingActivity.this);
        
        unitListView.setAdapter(unitAdapter);
        
        metricView = (TextView) findViewById(R.id.textViewMetric);
        metricView.setOnClickListener(this);
        
        britishView = (TextView) findViewById(R.id.textViewBritich);
        britishView.setOnClickListener(this);
        
        marketsView = (TextView) findViewById(R.id.textViewMarkets);
        marketsView.setOnClickListener(this);
        
        // Decoding example: a saved 12 gives group 1 (British) and row 2, and a saved 21 gives
        // group 2 and row 21 % 20 = 1. A group of 3 or more matches no branch, so the metric tab
        // opens with nothing checked.
        int savedUnit = 0;
        if (unitType == 0) { // 距离单位
			savedUnit = BasicConfig.getInstance(null).getUnitLength();
			int savedGroup = savedUnit / 10;
			if (savedGroup == 0) {
				unitGroup = 0;
				selectedIndex = savedUnit;
			} else if (savedGroup == 1) {
				unitGroup = 1;
				selectedIndex = savedUnit % 10;
			} else if (savedGroup == 2) {
				unitGroup = 2;
				selectedIndex = savedUnit % 20;
			}
        } else if (unitType == 1) {
			savedUnit = BasicConfig.getInstance(null).getUnitArea();
			int savedGroup = savedUnit / 10;
			if (savedGroup == 0) {
				unitGroup = 0;
				selectedIndex = savedUnit;
			} else if (savedGroup == 1) {
				unitGroup = 1;
				selectedIndex = savedUnit % 10;
			} else if (savedGroup == 2) {
				unitGroup = 2;
				selectedIndex = savedUnit % 20;
			}
		}
        
        View clickView = null;
        switch (unitGroup) {
		case 0:
			clickView = metricView;
			break;
		case 1:
			clickView = britishView;
			break;
		case 2:
			clickView = marketsView;
			break;
		default:
			return;
		}
        
        // Fills unitNames for the decoded group and colours its tab; without this the list stays
        // empty.
        onClick(clickView);
	}
	
	/**
	 * Shows the current group's unit names with one checkbox each, and turns a pick into a saved
	 * code plus an activity result.
	 */
	class UnitListAdapter extends BaseAdapter implements View.OnClickListener,
			CompoundButton.OnCheckedChangeListener {
		private Context context;
		private LayoutInflater inflater;

		public UnitListAdapter(Context context) {
			super();

			this.context = context;
			this.inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return unitNames == null ? 0 : unitNames.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.layout_selector_item3,
						null);
			}

			TextView textViewMain = (TextView) convertView
					.findViewById(R.id.textViewMainTitle);
			CheckBox isSelectCheckBox = (CheckBox) convertView
					.findViewById(R.id.checkTemplateIsSelected);
			
			// 放置标签
			convertView.setTag(position);
			convertView.setOnClickListener(this);

			// unitNames is the array the activity's onClick last loaded, so row positions match
			// selectedIndex.
			String nameString = unitNames[position];

			textViewMain.setText(nameString);

			// 选择标记
			isSelectCheckBox.setTag(position);
			// The listener is detached before setChecked, so a recycled row being re-checked does
			// not fire onCheckedChanged as if the user had tapped it.
			isSelectCheckBox.setOnCheckedChangeListener(null);
			isSelectCheckBox.setChecked(selectedIndex == position);
			isSelectCheckBox.setOnCheckedChangeListener(this);

			return convertView;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			CheckBox checkBox = (CheckBox) buttonView;
			if (checkBox == null)
				return;

			int position = (Integer) checkBox.getTag();

			// 有选择发生
			if (isChecked && position != selectedIndex) {
				selectedIndex = position;
				
				if (unitType == 0) {
					BasicConfig.getInstance(null).setUnitLength(unitGroup * 10 + selectedIndex);
				} else if (unitType == 1) {
					BasicConfig.getInstance(null).setUnitArea(unitGroup * 10 + selectedIndex);
				}
				
				Intent returnIntent = new Intent();
	        	returnIntent.putExtra("StringUnit", unitNames[position]);
	        	// 设置回传数据与代码
	        	setResult(Activity.RESULT_OK,
	        			returnIntent);
	    		finish();
			} 
			
			// Resyncs the box with selectedIndex, so unchecking the already-selected row ticks it
			// again.
			if (checkBox != null) {
				checkBox.setChecked(selectedIndex == position);
			}

			notifyDataSetChanged();
		}

		/**
		 * Row tap, reached through the listener set in getView: same save-and-return path as a
		 * checkbox tap, but it also applies when the tapped row is already selected.
		 */
		@Override
		public void onClick(View view) {
			
			int position = (Integer) view.getTag();
			
			CheckBox checkBox = (CheckBox) view
		            .findViewById(R.id.checkTemplateIsSelected);
		    if (checkBox != null) {
		    	checkBox
		    	.setChecked(true);
		    }
		    
		    selectedIndex = position;
			unitAdapter.notifyDataSetChanged();
			
			if (unitType == 0) {
				BasicConfig.getInstance(null).setUnitLength(unitGroup * 10 + selectedIndex);
			} else if (unitType == 1) {
				BasicConfig.getInstance(null).setUnitArea(unitGroup * 10 + selectedIndex);
			}
        	
        	Intent returnIntent = new Intent();
        	returnIntent.putExtra("StringUnit", unitNames[position]);
        	// 设置回传数据与代码
        	setResult(Activity.RESULT_OK,
        			returnIntent);
    		finish();

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting_show_unit_setting_dialog);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			// A missing extra leaves unitType at 0, the length setting.
			unitType = bundle.getInt("UnitType");
		}
		
		TextView titleTextView = (TextView) findViewById(R.id.textViewUnitTitle);
		if (unitType == 0) {
			titleTextView.setText(getString(R.string.SystemSettingShowUnitLength));
		} else if (unitType == 1) {
			titleTextView.setText(getString(R.string.SystemSettingShowUnitArea));
		}

		setupViews();
	}

	/**
	 * Switches the unit group: highlights the tapped tab, loads that group's names for the current
	 * unitType and sets unitGroup. Any view other than the three tabs is ignored.
	 */
	@Override
	public void onClick(View v) {
        // After the first call, selectedIndex is reset so that no row of the newly shown group
        // appears checked.
        if (!firstClick) {
        	selectedIndex = -1;
        }
		
		firstClick = false;
        if (v.getId() == R.id.textViewMetric) {
        	metricView.setTextColor(getResources().getColor(R.color.title_bar_bk_color));
    		britishView.setTextColor(getResources().getColor(R.color.ui_signal_perference_right_tips_text_color));
    		marketsView.setTextColor(getResources().getColor(R.color.ui_signal_perference_right_tips_text_color));
    		if (unitType == 0) {
    			unitNames = getResources().getStringArray(
    					R.array.SystemSettingShowUnitLengthMetric);
    		} else if (unitType == 1) {
    			unitNames = getResources().getStringArray(
    					R.array.SystemSettingShowUnitAreaMetric);
    		}
    		unitGroup = 0;
		} else if (v.getId() == R.id.textViewBritich) {
			metricView.setTextColor(getResources().getColor(R.color.ui_signal_perference_right_tips_text_color));
    		britishView.setTextColor(getResources().getColor(R.color.title_bar_bk_color));
    		marketsView.setTextColor(getResources().getColor(R.color.ui_signal_perference_right_tips_text_color));
    		if (unitType == 0) {
    			unitNames = getResources().getStringArray(
    					R.array.SystemSettingShowUnitLengthBritich);
    		} else if (unitType == 1) {
    			unitNames = getResources().getStringArray(
    					R.array.SystemSettingShowUnitAreaBritich);
    		}
    		unitGroup = 1;
		} else if (v.getId() == R.id.textViewMarkets) {
			metricView.setTextColor(getResources().getColor(R.color.ui_signal_perference_right_tips_text_color));
    		britishView.setTextColor(getResources().getColor(R.color.ui_signal_perference_right_tips_text_color));
    		marketsView.setTextColor(getResources().getColor(R.color.title_bar_bk_color));
    		if (unitType == 0) {
    			unitNames = getResources().getStringArray(
    					R.array.SystemSettingShowUnitLengthMarkets);
    		} else if (unitType == 1) {
    			// Area in the markets group has a single entry, built from one string instead of
    			// an array.
    			unitNames = new String[1];
    			unitNames[0] = getResources().getString(R.string.SystemSettingShowUnitMarketsAcre);
    		}
    		unitGroup = 2;
		} else {
			return;
		}
        // Redraws the list; the rows read unitNames and selectedIndex directly.
        unitAdapter.notifyDataSetChanged();
		
	}

}
