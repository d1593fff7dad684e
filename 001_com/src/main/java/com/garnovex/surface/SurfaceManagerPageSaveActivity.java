/*
 * Hosts the attribute editor for one feature record, either to save it or to edit its attributes,
 * and reports back whether the user confirmed. onCreate reads the entity, record and mode from the
 * intent, then binds the editor control to that record and sets the title. The activity passes
 * date, time, multi-select and activity results, and instance state, straight to the control.
 * finish always returns the confirmation flag with both indexes.
 */
package com.garnovex.surface;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomSurfaceItemInfoAttributeControl;
import com.garnovex.customwidget.DatePickerDialogFragment;
import com.garnovex.customwidget.RangeChangeListener;
import com.garnovex.customwidget.SelectTimeDialogFragment;
import com.garnovex.customwidget.MultipleTemplateDialog;

import java.util.ArrayList;

public class SurfaceManagerPageSaveActivity extends FragmentActivity implements View.OnClickListener,
DatePickerDialogFragment.DateSelectListener,RangeChangeListener.Listener,SelectTimeDialogFragment.OnTimeSetListener,
MultipleTemplateDialog.OnMultipleSelectedListener{
	
	private int entityIndex = -1;
	private int recordIndex = -1;
	/**
	 * 0 selects the save title; any other value selects the attribute title.
	 */
	private int saveMode = -1;
	
	private CustomSurfaceItemInfoAttributeControl attributeControl;
	
	/**
	 * Set only after the control's saveValues succeeds; it stays false for Cancel and for the Up
	 * button.
	 */
	private boolean	saveConfirmed = false;
	
	private void readIntentExtras()
	{
		Bundle bundle = getIntent().getExtras();
		// Bundle.getInt returns 0 for a missing key, so absent extras become index 0 rather than
		// the -1 defaults.
		entityIndex = bundle.getInt(ControlDataSourceGlobalUtil.surfaceSaveEntityIndexKey);
		recordIndex = bundle.getInt(ControlDataSourceGlobalUtil.surfaceSaveRecordIndexKey);
		saveMode = bundle.getInt(ControlDataSourceGlobalUtil.surfaceSaveOrAttributeKey);
	}
	
	private void initViews()
	{
		// The control receives the activity along with the indexes, and the dialog callbacks below
		// route values back to it.
		attributeControl = (CustomSurfaceItemInfoAttributeControl)findViewById(R.id.customSurfaceItemInfoAttributeControlEditOrSave);
		if (attributeControl != null) {
			attributeControl.setEntifyIndexAndRecordIndex(entityIndex,
					recordIndex, this);
		}
		
	    Button saveButton = (Button) findViewById(R.id.buttonSurfaceSaveSure);
		Button cancelButton = (Button) findViewById(R.id.buttonSurfaceSaveCancel);
	    if (saveButton != null) {
	    	saveButton.setOnClickListener(this);
	    }
	    if (cancelButton != null) {
	    	cancelButton.setOnClickListener(this);
	    }
	    
	    TextView saveOrAttributeTitleTextView = (TextView) findViewById(R.id.textViewSurfaceSaveOrAttributeTitle);
	    if (saveOrAttributeTitleTextView != null ){
	    	String title;
	    	if (saveMode == 0){
	    		title = getResources().getString(R.string.SurfaceManagerSave);
	    	}else{
	    		title = getResources().getString(R.string.SurfaceManagerAttribute);
	    	}
	    	if (title!=null) {
				saveOrAttributeTitleTextView.setText(title);
			}
	    }
	}

	@Override
	public void onDateSet(int tag, int year, int month, int day) {
		if (attributeControl != null) {
			attributeControl.onDateSet(tag, year, month, day);
		}
	}
	
	@Override
	public void setAttributeValue(int position, String value) {
		if (attributeControl != null) {
			// The range listener's value is handed, with its position, to the control's
			// onValueDeleted.
			attributeControl.onValueDeleted(position, value);
		}
	}

	@Override
	public void onMultipleSelected(int position,
			ArrayList<Boolean> selectedFlags, ArrayList<String> selectedNames) {
		if (attributeControl != null) {
			attributeControl.onSelectionChanged(position, selectedFlags,
					selectedNames);
		}
	}
	
	@Override
	public void onTimeSet(int identifier, int hour, int minutes, int second) {
		if (attributeControl != null) {
			attributeControl.onTimeSet(identifier, hour, minutes, second);
		}
	}
	
	@Override
	public void finish() {
		Intent intent = new Intent(); 
		// The result is RESULT_OK even on cancel, so the caller reads the sure flag to decide
		// whether to keep the data.
		intent.putExtra(ControlDataSourceGlobalUtil.surfaceSaveDataIsSureKey, saveConfirmed);
		intent.putExtra(ControlDataSourceGlobalUtil.surfaceSaveEntityIndexKey, entityIndex);
		intent.putExtra(ControlDataSourceGlobalUtil.surfaceSaveRecordIndexKey, recordIndex);
		setResult(RESULT_OK, intent);
		
		super.finish();
		// Called after super.finish so that this closing animation replaces the default one.
		overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (attributeControl != null) {
			attributeControl.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonSurfaceSaveSure) {
			// A failed saveValues keeps the screen open so the user can correct the input.
			if (attributeControl == null || !attributeControl.saveValues())
				return;
			
			saveConfirmed = true;
		} else if (v.getId() == R.id.buttonSurfaceSaveCancel) {
			saveConfirmed = false;
		} else
			return;
		
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_surface_save);
		readIntentExtras();
		initViews();
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		// Respond to the action bar's Up/Home button
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (attributeControl != null) {
			attributeControl.restoreState(savedInstanceState);
		}
	}

	/**
	 * Saving and restoring are both passed to the control so that entered values survive the
	 * activity being recreated.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (attributeControl != null) {
			attributeControl.saveState(outState);
		}
	}
}
