/*
 * Edits one pair of matching plane coordinates, source X/Y and target X/Y, and hands them back to
 * the calling activity. The starting values come from the intent extras under the TemplateCoord
 * keys. Each side can be filled from the point picker (dialog 100 for the source, 200 for the
 * target) or from a manual-input screen (request 10 or 11). Both paths copy north into X and east
 * into Y and drop the height. The finish menu item returns the four texts under the same keys with
 * RESULT_OK, while the home item closes without setting a result.
 */
package com.garnovex.toolcalculate;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.PointSelectManager;
import com.garnovex.customwidget.SelectDialog;

import java.util.ArrayList;
import java.util.Locale;

public class ToolCalculateFourParameterAddActivity extends CustomActivity implements View.OnClickListener,
SelectDialog.ListDialogCallback {
	private EditText sourceXEdit;
	private EditText sourceYEdit;
	private EditText objectXEdit;
	private EditText objectYEdit;

	private PointSelectManager pickerHelper = null;
	
	/**
	 * Choice 0 copies the picked north and east values with Locale.ENGLISH, so the decimal
	 * separator is a point whatever the device locale. Choice 1 opens manual input, which comes
	 * back in onActivityResult.
	 */
	@Override
	public void onListItemSelected(int dialogId, int which, ArrayList<String> items ) {
		if (dialogId == 100) {
			if( which == 0) {
				double[] coordinates = pickerHelper.getSecondaryCoordinates();
				if( coordinates.length != 3 ) {
					return;
				}

				sourceXEdit.setText(String.format(Locale.ENGLISH, GeoUtils.format3Decimals, coordinates[0]));
				sourceYEdit.setText(String.format(Locale.ENGLISH, GeoUtils.format3Decimals, coordinates[1]));
				
				sourceXEdit.setSelection(sourceXEdit.getText().length());
			} else if( which == 1) {
				pickerHelper.startInputActivity(10);
				return;
			}
		} else if( dialogId == 200 ) {
			if( which == 0 ) {
				double[] coordinates = pickerHelper.getSecondaryCoordinates();
				if( coordinates.length != 3 ) {
					return;
				}

				objectXEdit.setText(String.format(Locale.ENGLISH, GeoUtils.format3Decimals, coordinates[0]));
				objectYEdit.setText(String.format(Locale.ENGLISH, GeoUtils.format3Decimals, coordinates[1]));
			} else if( which == 1) {
				pickerHelper.startInputActivity(11);
				return;
			}
		}
		return;
	}
	
    /**
     * The four field texts are returned as typed, without parsing. An empty field is sent back as
     * an empty string.
     */
    private void returnResult() {
    	String sourceXValue = sourceXEdit.getText().toString() == null? "0": sourceXEdit.getText().toString();
    	String sourceYValue = sourceYEdit.getText().toString() == null? "0": sourceYEdit.getText().toString();
    	String objectXValue = objectXEdit.getText().toString() == null? "0": objectXEdit.getText().toString();
    	String objectYValue = objectYEdit.getText().toString() == null? "0": objectYEdit.getText().toString();
    	
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("TemplateCoordSrcX", sourceXValue);
		bundle.putString("TemplateCoordSrcY", sourceYValue);
		bundle.putString("TemplateCoordObjX", objectXValue);
		bundle.putString("TemplateCoordObjY", objectYValue);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
    }
    
    /*
	 * Function:UI Init
	 */
	protected void initViews() {
		pickerHelper = PointSelectManager.getInstance(this);
		
		// The caller must supply extras with all four keys, because isEmpty is called on each
		// value. Without extras the method stops before binding the fields and the click handlers.
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			return;
		}
		
		sourceXEdit = (EditText) findViewById(R.id.editTextCoordinateSrcX);
		sourceYEdit = (EditText) findViewById(R.id.editTextCoordinateSrcY);
		objectXEdit = (EditText) findViewById(R.id.editTextCoordinateObjX);
		objectYEdit = (EditText) findViewById(R.id.editTextCoordinateObjY);
		
		String sourceX = bundle.getString("TemplateCoordSrcX");
		String sourceY = bundle.getString("TemplateCoordSrcY");
		String objectX = bundle.getString("TemplateCoordObjX");
		String objectY = bundle.getString("TemplateCoordObjY");
		
		objectXEdit.setText(objectX.isEmpty()?"":objectX);
		objectYEdit.setText(objectY.isEmpty()?"":objectY);

		sourceXEdit.setText(sourceX.isEmpty()?"":sourceX);
		sourceYEdit.setText(sourceY.isEmpty()?"":sourceY);
		
		// Places the cursor at the end of the source X text.
		sourceXEdit.setSelection(sourceXEdit.getText().length());
		
        findViewById(R.id.layoutSourse).setOnClickListener(new View.OnClickListener() {
	        public void onClick(View view) {
	        	pickerHelper.showBasicSelectDialog(-1, 100);
    		}
        });
        
        findViewById(R.id.layoutObject).setOnClickListener(new View.OnClickListener() {
	        public void onClick(View view) {
	        	pickerHelper.showBasicSelectDialog(-1, 200);
    		}
        });
	}

	@Override
	public void finish() {
		super.finish();
		// Applies the slide animation on every close, including after returnResult and the home
		// button.
		this.overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
	} // End of finish

	/**
	 * Request 10 fills the source and request 11 fills the target, taking ItemNorth as X and
	 * ItemEast as Y. resultCode is not checked.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null) {
			return;
		}

		Bundle bundle = data.getExtras();

		if (requestCode == 10) {
			sourceXEdit.setText(bundle.getString("ItemNorth"));
			sourceYEdit.setText(bundle.getString("ItemEast"));
			
			sourceXEdit.setSelection(sourceXEdit.getText().length());
		} else if (requestCode == 11) {
			objectXEdit.setText(bundle.getString("ItemNorth"));
			objectYEdit.setText(bundle.getString("ItemEast"));
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onClick(View v) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tool_calculate_four_parameter_add);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.TitleSettingStakeoutNewPoint);

		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Installs the factory only if none is set yet. It restyles menu item text views and
		// returns null for all other names, so normal inflation handles them. An inflation error
		// is printed and also falls back to null.
		if (getLayoutInflater().getFactory() == null) {
			getLayoutInflater().setFactory(
				new LayoutInflater.Factory() {
					public View onCreateView(String name, Context context, AttributeSet attr) {
						if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")
							|| name.equalsIgnoreCase("com.android.internal.view.menu.ActionMenuItemView")) {
							LayoutInflater inf = getLayoutInflater();
							try {
								final View view = inf.createView(name, null, attr);
								if (view instanceof TextView) {
									((TextView) view).setTextColor(getResources().getColor(R.color.action_bar_menu_text_color));
									((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.menu_text_size));
									((TextView) view).setTypeface(Typeface.DEFAULT);
								}
								return view;
								
							} catch (InflateException e) {
								e.printStackTrace();
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}
						}
						return null;
					}
				}
			);
		}

		// The menu provides the finish item that onOptionsItemSelected maps to returnResult.
		getMenuInflater().inflate(R.menu.tool_calculate_transform_parameter_title_menu_finish, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (android.R.id.home == id) {
			finish();
		} else if (R.id.transformParameterItemFinish == id) {
			returnResult();
		}

		return super.onOptionsItemSelected(item);
	}
}
