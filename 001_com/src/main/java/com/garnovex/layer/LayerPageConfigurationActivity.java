/*
 * Edits one layer's display settings held by LayerManager: its symbol, label on/off, label field,
 * label color, label font size and visible scale range. onCreate calls loadIntentData to read the
 * layer index and build the field-name and font-size lists, then calls initViews, which reads
 * those lists and the layer's DrawSettings to fill each row. Row taps open picker activities or
 * template-select dialogs, each with its own request code. onActivityResult writes the chosen
 * index back into the same DrawSettings object and refreshes the row. finish reports to the caller
 * whether the symbol was changed.
 */
package com.garnovex.layer;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnovex.areajoin.SvgLayerManager;
import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.PointCoordDialogs;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.CustomLayerFontView;
import com.garnovex.customwidget.CustomLayerSymbolView;
import com.garnovex.customwidget.CustomSymbolViewDelegate;
import com.garnovex.customwidget.RangeSeekBar;
import com.garnovex.customwidget.UISwitch;
import com.garnovex.draw.SymbolManager;
import com.garnovex.draw.TextSymbol;
import com.garnovex.draw.DrawSettings;
import com.garnovex.draw.LayerManager;
import com.garnovex.draw.ShapefileLayer;
import com.garnovex.project.ProjectManager;
import com.garnovex.project.PointLayerManager;
import com.garnovex.project.FeatureEditor;
import com.garnovex.southcxxlib.dicsvg.FieldList;
import com.garnovex.southcxxlib.dicsvg.SvgDocument;
import com.garnovex.southshapelib.ShapeFile;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class LayerPageConfigurationActivity extends CustomActivity implements OnClickListener
{
	/**
	 * Preview of the layer's current symbol; it is redrawn when the symbol picker returns a valid
	 * index.
	 */
	private CustomSymbolViewDelegate symbolViewDelegate;
	
	private LinearLayout symbolLayout;
	private LinearLayout labelLayout;
	private LinearLayout coordinateSystemLayout;
	private LinearLayout minScaleLayout;
	private LinearLayout maxScaleLayout;
	
	private UISwitch labelSwitch;
	private ImageView showDetailImage;
	private LinearLayout labelDetailToggleLayout;
	private LinearLayout labelDetailLayout;
	private TextView fieldText;
	private TextView fontSizeText;
	/**
	 * Swatch showing the label color; initViews sets it to symbol type 2.
	 */
	private CustomLayerSymbolView colorView;
	
	private CustomLayerFontView fontView;
	/**
	 * Attribute names of the layer's data source, kept in source order so that config.tag works as
	 * an index into this list; the field picker dialog also receives it.
	 */
	private ArrayList<String> fieldNames = new ArrayList<String>();
	/**
	 * Holds three labels, small, mid and big, so a font size step of 1 to 3 maps to index step -
	 * 1.
	 */
	private ArrayList<String> fontSizeNames = new ArrayList<String>();
	/**
	 * Stays -1 until loadIntentData reads it; every LayerManager.getLayer call in this class uses
	 * it.
	 */
	private int layerIndex = -1;
	/**
	 * Set to true only after a valid symbol selection; label, color, font and scale edits leave it
	 * unchanged.
	 */
	private boolean changed = false;
	
	/**
	 * Reads the layer index, then fills fieldNames in a way that depends on the layer's
	 * selectedIndex source type. The early returns for a missing intent, extras or layer also skip
	 * the font size labels, so both lists stay empty in those cases.
	 */
	private void loadIntentData() {
		Intent it = getIntent();
		if (it == null)
			return;
		
		Bundle bData = it.getExtras();
		if (bData == null)
			return;
		
		// Bundle.getInt returns 0 when the key is absent, so a missing extra selects layer 0.
		layerIndex = bData.getInt(ControlDataSourceGlobalUtil.selectLayerIndexKey);
		
		// Collect the field names offered by the layer's data source
		fieldNames.clear();
		DrawSettings config = LayerManager.getInstance().getLayer(layerIndex);
		if(config == null){
			return;
		}
		if(config.selectedIndex == 0){
			// Source type 0 takes its field list from the project's dictionary file, using the
			// layer's position found by its default name.
			FieldList fields = ProjectManager.getInstance().getDicSvgFile().getFieldList(FeatureEditor.getInstance().indexOfLayer(config.defaultName));
			if(fields!= null){
				long nCount = fields.getCount();
				for(long i = 0; i < nCount; i ++){
					fieldNames.add(fields.getAttribute(i).getName());
				}
			}
		}
		else if(config.selectedIndex == 6){
			// Source type 6 takes the point layer's dictionary table as its field list.
			FieldList fields = PointLayerManager.getInstance().getDicTable();
			if(fields!= null){
				long nCount = fields.getCount();
				for(long i = 0; i < nCount; i ++){
					fieldNames.add(fields.getAttribute(i).getName());
				}
			}
		}
		else if(config.selectedIndex == 2){
			// Source type 2 reads the shapefile's field names as raw bytes and decodes them as
			// GB2312.
			ShapefileLayer shapeLayer = LayerManager.getInstance().findShapeLayer(config.defaultName);
			if (shapeLayer != null)
            {
				ShapeFile attributes = shapeLayer.getAttributes();
				if (attributes != null)
                {
					String fieldName = null;
					long nCount = attributes.getFieldCount();
					for(int i = 0; i < nCount; i ++){
						try {
							fieldName = new String(attributes.getFieldBytes(i), "gb2312");
						}catch (UnsupportedEncodingException e){
							// If the charset is unsupported, the 1-based position stands in for
							// the name, so field index 2 becomes "3" and the list keeps one entry
							// per field.
							fieldName = ""+(i+1);
						}
						fieldNames.add(fieldName);
					}
				}
			}
		}
		else if(config.selectedIndex == 5){
			SvgDocument document = null;
			// Source type 5 uses the document of a matching loaded layer if there is one,
			// otherwise the secondary document with the same name.
			SvgLayerManager svgManager = LayerManager.getInstance().findEshpLayer(config.defaultName);
			if(svgManager != null){
				document = svgManager.getDocument();
			}else{
				document = LayerManager.getInstance().getSecondaryDocument(config.defaultName);
			}
			if(document != null){
				// Fields are listed only for source types above 0; for type 4 the field list of
				// layer 1 is read instead of layer 0.
				if(document.getSourceType() > 0){
					// This local variable hides the layerIndex field inside this block only.
					int layerIndex = 0;
					if(document.getSourceType() == 4){
						layerIndex = 1;
					}
					for(int i = 0; i < document.getFieldCount(layerIndex); i ++){
						fieldNames.add(document.getFieldTitle(layerIndex, i));
					}
				}
			}
		}
		
		// Added in the order small, mid, big so that positions 0 to 2 match font size steps 1 to
		// 3.
		fontSizeNames.add(getResources().getString(R.string.layer_configuration_label_font_size_small));
		fontSizeNames.add(getResources().getString(R.string.layer_configuration_label_font_size_mid));
		fontSizeNames.add(getResources().getString(R.string.layer_configuration_label_font_size_big));
	}
	
	/**
	 * Looks up every row, attaches click handlers and shows the current DrawSettings values. It
	 * must run after loadIntentData, because it reads layerIndex, fieldNames and fontSizeNames.
	 */
	private void initViews(){
		
		symbolViewDelegate = (CustomSymbolViewDelegate)findViewById(R.id.customSymbolViewDelegate);
		if(symbolViewDelegate != null){
			DrawSettings config = LayerManager.getInstance().getLayer(layerIndex);
			// The symbol item is chosen from the selectedFile symbol type by the mode index.
			symbolViewDelegate.setSymbol(ControlDataSourceGlobalUtil.getItemByType(config.selectedFile, config.mode), config.selectedFile);
		}
		
		symbolLayout = (LinearLayout)findViewById(R.id.LayoutLayerConfigurationSymbol);
		if(symbolLayout != null){
			symbolLayout.setOnClickListener(this);
		}
		
		coordinateSystemLayout = (LinearLayout)findViewById(R.id.layoutLayerConfigurationCoordinateSystem);
		if(coordinateSystemLayout != null){
			coordinateSystemLayout.setOnClickListener(this);
		}
		
		minScaleLayout = (LinearLayout)findViewById(R.id.layoutLayerConfigurationMinScale);
		if(minScaleLayout != null){
			minScaleLayout.setOnClickListener(this);
		}
		
		maxScaleLayout = (LinearLayout)findViewById(R.id.layoutLayerConfigurationMaxScale);
		if(maxScaleLayout != null){
			maxScaleLayout.setOnClickListener(this);
		}
		
		final DrawSettings config = LayerManager.getInstance().getLayer(layerIndex);
		
		showDetailImage = (ImageView)findViewById(R.id.imageViewShowDetail);
		labelDetailLayout = (LinearLayout)findViewById(R.id.layoutSetLabelDetail);
	
		labelDetailToggleLayout = (LinearLayout)findViewById(R.id.layoutIsShowLabelDetail);
		if(labelDetailToggleLayout != null){
			
			// Expands or collapses the label detail panel; the arrow icon and the row background
			// change to match the new state.
			labelDetailToggleLayout.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					if(labelDetailLayout != null){
						if(labelDetailLayout.getVisibility() == View.VISIBLE){
							labelDetailLayout.setVisibility(View.GONE);
							if(showDetailImage != null){
								showDetailImage.setImageResource(R.drawable.arrow_up);
							}
							labelDetailToggleLayout.setBackgroundResource(R.drawable.new_white_background);
						}
						else{
							labelDetailLayout.setVisibility(View.VISIBLE);
							if(showDetailImage != null){
								showDetailImage.setImageResource(R.drawable.arrow_down);
							}
							labelDetailToggleLayout.setBackgroundResource(R.drawable.new_white_background_line);
						}
					}
				}
			});
		}
		
		
		labelLayout = (LinearLayout)findViewById(R.id.layoutLayerConfigurationLabel);
		if(labelLayout != null){
			// Tapping the whole row flips the switch and runs the switch's change listener.
			labelLayout.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					if(labelSwitch != null){
						labelSwitch.setChecked(!labelSwitch.isChecked(), true);
					}
				}
			});
			
		}
		
		labelSwitch = (UISwitch)findViewById(R.id.switchIsLabel);
		if(labelSwitch != null){
			// When switched off, this hides both the detail toggle row and the detail panel. When
			// switched on, it shows only the toggle row, and the panel stays collapsed until that
			// row is tapped. In both cases the state is stored in the layer's enabled flag.
			labelSwitch.setOnChangedListener(new UISwitch.OnChangedListener(){

				@Override
				public void onChanged(boolean checkState) {
					if(!checkState){
						if(showDetailImage != null){
							showDetailImage.setImageResource(R.drawable.arrow_up);
						}
						
						if(labelDetailToggleLayout != null){
							labelDetailToggleLayout.setVisibility(View.GONE);
						}
						
						if(labelDetailLayout != null){
							labelDetailLayout.setVisibility(View.GONE);
						}
						if(labelLayout != null){
							labelLayout.setBackgroundResource(R.drawable.ic_new_white_nomal_shape);
						}
					}
					else{
						if(labelLayout != null){
							labelLayout.setBackgroundResource(R.drawable.ic_new_white_shape_line);
						}
						
						if(labelDetailToggleLayout != null){
							labelDetailToggleLayout.setVisibility(View.VISIBLE);
						}
						
						if(labelDetailToggleLayout != null){
							labelDetailToggleLayout.setBackgroundResource(R.drawable.new_white_background);
						}
					}
					LayerManager.getInstance().getLayer(layerIndex).enabled = checkState;
				}
			});
			
			// The listener is registered first; the initial state comes from the layer's enabled
			// flag.
			labelSwitch.setChecked(config.enabled);
		}
		
		LinearLayout fieldLayout = (LinearLayout)findViewById(R.id.layoutLabelField);
		if(fieldLayout != null){
			fieldLayout.setOnClickListener(this);
		}
		if(fieldLayout != null){
			fieldText = (TextView)fieldLayout.findViewById(R.id.textViewField);
			// The saved field name is shown only when tag falls within the list; otherwise the
			// text keeps its layout default.
			if(fieldNames != null && fieldNames.size() > config.tag){
				fieldText.setText(fieldNames.get(config.tag));
			}
		}
		
		LinearLayout colorLayout = (LinearLayout)findViewById(R.id.layoutLabelColor);
		if( colorLayout != null){
			colorLayout.setOnClickListener(this);
			colorView = (CustomLayerSymbolView)colorLayout.findViewById(R.id.customLayerViewColor);
			// config.offset indexes the text symbol table, and that entry's color becomes the
			// label color.
			colorView.setColor(SymbolManager.getInstance().getTextSymbol(config.offset).color);
			colorView.setSymbolType(2);
		}
		
		LinearLayout fontSizeLayout = (LinearLayout)findViewById(R.id.layoutLabelFontSize);
		if(fontSizeLayout != null){
			fontSizeLayout.setOnClickListener(this);
		}
		if(fontSizeLayout != null){
			fontSizeText = (TextView)fontSizeLayout.findViewById(R.id.textViewFontSize);
			// Maps steps 1 to 3 to indices 0 to 2, and any other value shows the middle label. For
			// example, step 0 gives index -1, which becomes 1, "mid".
			int index = config.step - 1;
			if(index < 0 || index >= 3){
				index = 1;
			}
			fontSizeText.setText(fontSizeNames.get(index));
		}
		
		fontView = (CustomLayerFontView)findViewById(R.id.customLayerFontView);
		if(fontView != null){
			// A fresh TextSymbol is given to the sample view, and updateFontSample then fills in
			// its color, size and text.
			TextSymbol textSymbol = new TextSymbol();
			fontView.setSymbolText(textSymbol);
			updateFontSample();
		}
		
		@SuppressWarnings("unchecked")
		RangeSeekBar seekBar = new RangeSeekBar<Integer>(9, 29, LayerPageConfigurationActivity.this);
		seekBar.setSelectedMinValue((int)config.minScale);
		seekBar.setSelectedMaxValue((int)config.maxScale);
		seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>(){

			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
				DrawSettings config = LayerManager.getInstance().getLayer(layerIndex);
				config.minScale = minValue;
				config.maxScale = maxValue;
			}
			
		});
		
		// The bar is built in code and added to this container rather than declared in the layout.
		ViewGroup rangeSeekGroup = (ViewGroup)findViewById(R.id.llrangeBar);
		rangeSeekGroup.addView(seekBar);
		
	}
	
	/**
	 * Copies the current label color and size level into the sample symbol and redraws it; it
	 * returns without change if the layer or the sample symbol is missing.
	 */
	private void updateFontSample(){
		final DrawSettings config = LayerManager.getInstance().getLayer(layerIndex);
		TextSymbol textSymbol = fontView.getSymbolText();
		if(config == null || textSymbol == null){
			return;
		}
		textSymbol.color = SymbolManager.getInstance().getTextSymbol(config.offset).color;
		textSymbol.textSizeLevel = config.step;
		textSymbol.text = getResources().getString(R.string.layer_configuration_label_font_example);
		fontView.invalidate();
	}
	
	@Override
	public void finish(){
		// The result is always RESULT_OK, with the changed flag as an extra; the transition is set
		// after super.finish so the exit animation applies.
		Intent it = new Intent();
		it.putExtra(ControlDataSourceGlobalUtil.dataIsChangedKey, this.changed);
		setResult(RESULT_OK, it);
		super.finish();
		overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with no data is ignored.
		if(data == null){
			return;
		}
		if(requestCode == ControlDataSourceGlobalUtil.requestCodeSeven10){
			Bundle bData = data.getExtras();
			int symbolIndex = bData.getInt(ControlDataSourceGlobalUtil.symbolSelectIndexKey);
			
			DrawSettings config = LayerManager.getInstance().getLayer(layerIndex);
			// Only an index within the symbol count for this symbol type is accepted; it marks the
			// layer manager dirty and sets changed.
			if(symbolIndex >= 0 && config != null && symbolIndex < ControlDataSourceGlobalUtil.getCountByType(config.selectedFile)){
				config.mode = symbolIndex;
				if(symbolViewDelegate != null){
					symbolViewDelegate.setSymbol(ControlDataSourceGlobalUtil.getItemByType(config.selectedFile, config.mode), config.selectedFile);
					symbolViewDelegate.invalidate();
				}
				LayerManager.getInstance().markDirty();
				changed = true;
			}
		}
		else if(requestCode == ControlDataSourceGlobalUtil.requestCodeSeven51){
			Bundle bData = data.getExtras();
			int selectIndex = bData.getInt(ControlDataSourceGlobalUtil.templateSelectIndexKey);
			DrawSettings config = LayerManager.getInstance().getLayer(layerIndex);
			// The chosen field position is stored in tag, and the row shows that name.
			config.tag = selectIndex;
			fieldText.setText(fieldNames.get(config.tag));
		}
		else if(requestCode == ControlDataSourceGlobalUtil.requestCodeSeven30){
			Bundle bData = data.getExtras();
			int colorIndex = bData.getInt(ControlDataSourceGlobalUtil.colorSelectIndexKey);
			DrawSettings config = LayerManager.getInstance().getLayer(layerIndex);
			// The chosen color index goes into offset, so the swatch and the font sample both
			// change.
			config.offset = colorIndex;
			colorView.setColor(SymbolManager.getInstance().getTextSymbol(config.offset).color);
			colorView.invalidate();
			updateFontSample();
		}
		else if(requestCode == ControlDataSourceGlobalUtil.requestCodeSeven50){
			Bundle bData = data.getExtras();
			int selectIndex = bData.getInt(ControlDataSourceGlobalUtil.templateSelectIndexKey);
			DrawSettings config = LayerManager.getInstance().getLayer(layerIndex);
			// The dialog returns a 0-based position and step is stored 1-based. For example,
			// picking position 2 gives step 3, which shows "big".
			config.step = selectIndex + 1;
			int index = config.step - 1;
			if(index < 0 || index >= 3){
				index = 1;
			}
			fontSizeText.setText(fontSizeNames.get(index));
			updateFontSample();
		}
	}
	
	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.LayoutLayerConfigurationSymbol){
			DrawSettings config = LayerManager.getInstance().getLayer(layerIndex);
			Intent it = new Intent(this, LayerConfigurationSymbolSelectActivity.class);
			// Passes the symbol type and the current mode so the picker can mark the current
			// symbol; its answer returns under requestCodeSeven10.
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			it.putExtra(ControlDataSourceGlobalUtil.symbolTypeKey, config.selectedFile);
			it.putExtra(ControlDataSourceGlobalUtil.symbolSelectIndexKey, config.mode);
			
			startActivityForResult(it, ControlDataSourceGlobalUtil.requestCodeSeven10);
		}
		else if(view.getId() == R.id.layoutLabelField){
			DrawSettings config = LayerManager.getInstance().getLayer(layerIndex);
			int requestCode = ControlDataSourceGlobalUtil.requestCodeSeven51;
			int selectIndex = config.tag;
			String titleText = getResources().getString(R.string.layer_configuration_label_field);
			// The dialog's choice comes back through onActivityResult under requestCodeSeven51.
			PointCoordDialogs.startTemplateSelect(this, requestCode, selectIndex, titleText, fieldNames);
		}
		else if(view.getId() == R.id.layoutLabelColor){
			DrawSettings config = LayerManager.getInstance().getLayer(layerIndex);
			Intent it = new Intent(this, LayerConfigurationColorSelectActivity.class);
			it.putExtra(ControlDataSourceGlobalUtil.colorSelectIndexKey, config.offset);
			startActivityForResult(it, ControlDataSourceGlobalUtil.requestCodeSeven30);
			// The forward transition is set after startActivityForResult so it applies to opening
			// the color picker.
			overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
		}
		else if(view.getId() == R.id.layoutLabelFontSize){
			DrawSettings config = LayerManager.getInstance().getLayer(layerIndex);
			int requestCode = ControlDataSourceGlobalUtil.requestCodeSeven50;
			// The current step minus one is passed as the selected position, matching the order of
			// fontSizeNames.
			int selectIndex = config.step - 1;
			String titleText = getResources().getString(R.string.layer_configuration_label_font_size);
			PointCoordDialogs.startTemplateSelect(this, requestCode, selectIndex, titleText, fontSizeNames);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	    
        setContentView(R.layout.layout_layer_manager_configuration_page);
        
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.titleProgramLayerConfiguration);
        // Looks up the platform action bar title view by resource name to color it white; the view
        // may not exist, hence the null check.
        int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        TextView titleView = (TextView) findViewById(titleId);
        if (titleView != null)
        {
            titleView.setTextColor(Color.WHITE);
        }
        
        // Applies the orientation setting stored in BasicConfig.
        ControlDataSourceGlobalUtil.setScreenOrientation(this, BasicConfig.getInstance(this).getScreenRotateStatus());
        
		// loadIntentData must come first, because initViews reads the layer index and the lists it
		// fills.
		loadIntentData();
        initViews();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Returns true without adding any items.
		return true;
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	// The home arrow goes through finish, so the changed flag is returned the same way as with
    	// any other exit through finish.
    	if (item.getItemId() == android.R.id.home){
    		finish();
    	}

        return super.onOptionsItemSelected(item);
    }
}
