/*
 * Lets the user build a list of matched control points, each pairing source and target X/Y/Z
 * values, then derives a seven-parameter transform from them and hands it back to the caller. A
 * TransformCalculator owns the point list and the result. It loads the points from
 * SevenParameter.ini in onCreate and writes them back to that file in finish and
 * onSaveInstanceState. The config directory is picked by the same environment check each time.
 * Adding and editing go through ToolCalculateSevenParameterCalculateAddActivity with request codes
 * 100 and 101, and any change to the list hides the result panel until the next calculation.
 */
package com.garnovex.toolcalculate;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basiccommon.GeoUtils;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.coordtransform.SevenParamTransform;
import com.garnovex.coordtransform.TransformCalculator;
import com.garnovex.coordtransform.TransformPointItem;
import com.garnovex.customwidget.CustomListviewAdapterCaculateActivity;
import com.garnovex.project.ProjectManager;

import java.util.ArrayList;
import java.util.Locale;

public class ToolCalculateSevenParameterCalculateActivity extends CustomListviewAdapterCaculateActivity implements View.OnClickListener{

	/**
	 * Filled only by saveTransformParam, in the order Dx, Dy, Dz, Rx, Ry, Rz, Scale, and sent to
	 * the caller as the serializable extra "TranParm".
	 */
	private ArrayList<Double> tranParamList;   
	/**
	 * Single store for the point rows, the computed result and the file persistence, shared by the
	 * list callbacks, the editor round trip and the save path.
	 */
	TransformCalculator calculator = new TransformCalculator();
    /**
     * Mirrors the result panel's visibility; it changes only in setResultPanelVisible or when
     * restored from "bCaculate".
     */
    private boolean calculated = false;

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        ParameterItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_tool_calculate_transform_parameter_item, null);
            holder = new ParameterItemHolder();
            holder.numberText = (TextView)convertView.findViewById(R.id.textViewNumber);
            holder.groundXText = (TextView)convertView.findViewById(R.id.textViewTransformParameterGroundX);
            holder.groundYText = (TextView)convertView.findViewById(R.id.textViewTransformParameterGroundY);
            holder.groundHText = (TextView)convertView.findViewById(R.id.textViewTransformParameterGroundH);
            holder.planeXText = (TextView)convertView.findViewById(R.id.textViewTransformParameterPlaneX);
            holder.planeYText = (TextView)convertView.findViewById(R.id.textViewTransformParameterPlaneY);
            holder.planeHText = (TextView)convertView.findViewById(R.id.textViewTransformParameterPlaneH);
            holder.hrmsText = (TextView)convertView.findViewById(R.id.textViewTransformParameterHRMS);
            convertView.setTag(holder);
        } else {
            holder = (ParameterItemHolder)convertView.getTag();
        }
        TransformPointItem item = new TransformPointItem();
        if(!calculator.fetchItem(position, item)) {
            return convertView;
        }
        String sourceXText = "X:" + String.format(Locale.ENGLISH, GeoUtils.format3Decimals, item.getSourceX());
        String sourceYText = "Y:" + String.format(Locale.ENGLISH, GeoUtils.format3Decimals, item.getSourceY());
        String targetXText = "X:" + String.format(Locale.ENGLISH, GeoUtils.format3Decimals, item.getTargetX());
        String targetYText = "Y:" + String.format(Locale.ENGLISH, GeoUtils.format3Decimals, item.getTargetY());
        String sourceZText = "Z:" + String.format(Locale.ENGLISH, GeoUtils.format3Decimals, item.getSourceZ());
        String targetZText = "Z:" + String.format(Locale.ENGLISH, GeoUtils.format3Decimals, item.getTargetZ());
        // INVISIBLE, unlike GONE, keeps the number's space in the row while edit mode 1 is active.
        if(editMode == 1)
            holder.numberText.setVisibility(View.INVISIBLE);
        else
        {
            holder.numberText.setText(String.valueOf(position + 1));
            holder.numberText.setVisibility(View.VISIBLE);
        }
        holder.groundXText.setText(sourceXText);
        holder.groundYText.setText(sourceYText);
        holder.groundHText.setText(sourceZText);
        holder.planeXText.setText(targetXText);
        holder.planeYText.setText(targetYText);
        holder.planeHText.setText(targetZText);
        // The hrmsText column is filled with the item's scale value, using the same three-decimal
        // pattern as the coordinates.
        holder.hrmsText.setText(String.format(Locale.ENGLISH, GeoUtils.format3Decimals, item.getScale()));
        return convertView;
    }

    @Override
    public int getItemCount() {
        // Row count for the base list comes straight from the calculator, with zero if it is null.
        return calculator == null ? 0 : calculator.getCount();
    }

    @Override
    public CheckBox findItemCheckBox(View convertView) {
        return (CheckBox)convertView.findViewById(R.id.checkTransformParameterTemplateIsSelected);
    }

    @Override
    public void deleteItem(int position) {
        // Removing a point makes any displayed result stale, so the panel is hidden and calculated
        // cleared first.
        setResultPanelVisible(false);
        calculator.removeAt(position);
    }

    @Override
    public void onItemPicked() {
        TransformPointItem item = new TransformPointItem();
        // selectedPosition comes from the base class; if no item exists there, no editor is
        // opened.
        if(!calculator.fetchItem(selectedPosition, item))
            return;
        openEditor(item);
    }

    @Override
    protected void onSave() {
        saveTransformParam();
    }

    @Override
    protected void onCalculate() { showCalculateResult(); }
	
    @Override
	public void finish() {
		// The points are written out on every finish, including the one triggered by
		// saveTransformParam, before the base finish runs.
		String path = ProjectManager.getInstance().getConfigPath();
		if (ControlDataSourceGlobalUtil.appEnvironmentId == 23)
			path = ProjectManager.getInstance().getProjectConfigPath();
		calculator.save(path + "/SevenParameter.ini");
         super.finish();
    }

    @Override
    protected void onAddClicked() {
        openAddActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result returns early, so the base onActivityResult is not reached in that case.
        if(data == null)
            return;
        // && binds tighter than ||, so this reads as (100 and OK) or (101 and OK). Coordinate keys
        // missing from the extras read back as 0.0.
        if(requestCode == 100 && resultCode == RESULT_OK || requestCode == 101 && resultCode == RESULT_OK) {
            TransformPointItem item = new TransformPointItem();
            Bundle extras = data.getExtras();
            if(extras == null)
                return;
            item.setName(extras.getString("ItemResultName"));
            item.setSourceX(extras.getDouble("ItemResultSourceX"));
            item.setSourceY(extras.getDouble("ItemResultSourceY"));
            item.setSourceZ(extras.getDouble("ItemResultSourceZ"));
            item.setTargetX(extras.getDouble("ItemResultTargetX"));
            item.setTargetY(extras.getDouble("ItemResultTargetY"));
            item.setTargetZ(extras.getDouble("ItemResultTargetZ"));
            setResultPanelVisible(false);
            // Code 101 comes from openEditor and replaces the row at selectedPosition; code 100
            // comes from openAddActivity and appends a new row.
            if(requestCode == 101)
                calculator.setItem(selectedPosition, item);
            if(requestCode == 100)
                calculator.addItem(item);
            super.refresh();
            setEditBarsVisible(false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout, the empty-list tip and the loaded points are all in place before
        // super.onCreate, which is called last.
        layoutRes = R.layout.layout_tool_calculate_seven_parameter;
        noDataTips = getString(R.string.SevenNoListTips);
        getActionBar().setTitle(R.string.ToolCalculateSeven);

        String path = ProjectManager.getInstance().getConfigPath();
		if (ControlDataSourceGlobalUtil.appEnvironmentId == 23)
			path = ProjectManager.getInstance().getProjectConfigPath();
		calculator.load(path + "/SevenParameter.ini");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only the flag is kept in the bundle; the points were reloaded from the file in onCreate,
        // so showCalculateResult can rebuild the panel text from the calculator.
        calculated = savedInstanceState.getBoolean("bCaculate");
        if(calculated)
            showCalculateResult();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the points here lets a recreated activity read them back in its onCreate.
        String path = ProjectManager.getInstance().getConfigPath();
		if (ControlDataSourceGlobalUtil.appEnvironmentId == 23)
			path = ProjectManager.getInstance().getProjectConfigPath();
		calculator.save(path + "/SevenParameter.ini");
        outState.putBoolean("bCaculate", calculated);
    }

    private void openAddActivity()
	 {
		 // Starts the editor with no extras under request code 100, which onActivityResult treats
		 // as an append.
		 Intent intent = new Intent(this, ToolCalculateSevenParameterCalculateAddActivity.class);
		 startActivityForResult(intent,100);
		 overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
	 }

     private void setResultPanelVisible(boolean visible){
        // The flag is updated even when the layout is absent, so the saved state still tracks the
        // request.
        calculated = visible;
        View resultLayout = findViewById(R.id.layoutTransformParamResult);
        if(resultLayout == null)
            return;
        resultLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
     }

     private void showCalculateResult(){
        // An empty list never reaches the calculator; the user gets a no-data toast.
        if(calculator.getCount() == 0) {
            showToast(getString(R.string.SurfaceManagerOperationDenyForNoData));
            return;
        }
        // The panel is shown only when the calculator reports a calculation and the result is
        // marked used; otherwise a failure toast appears.
        if(calculator.isCalculated()) {
            SevenParamTransform result = calculator.getResult();
            if (result.isUsed()) {
                setResultPanelVisible(true);
                TextView textView = (TextView) findViewById(R.id.textViewTranformParamResult);
                textView.setText("");
                textView.append(String.format("%s\r\n", getResources().getString(R.string.titleProgramUseSevenParam)));
                textView.append(String.format("%s:%.6f\r\n", getResources().getString(R.string.setting_coordinate_system_parm_X), result.getDx()));
                textView.append(String.format("%s:%.6f\r\n", getResources().getString(R.string.setting_coordinate_system_parm_Y), result.getDy()));
                textView.append(String.format("%s:%.6f\r\n", getResources().getString(R.string.setting_coordinate_system_parm_Z), result.getDz()));
                // Rotations are printed multiplied by 3600, so a stored 0.001 shows 3.60000000.
                textView.append(String.format("%s:%.8f\r\n", getResources().getString(R.string.setting_coordinate_system_parm_A), result.getRx() * 3600));
                textView.append(String.format("%s:%.8f\r\n", getResources().getString(R.string.setting_coordinate_system_parm_B), result.getRy() * 3600));
                textView.append(String.format("%s:%.8f\r\n", getResources().getString(R.string.setting_coordinate_system_parm_R), result.getRz() * 3600));
                // Scale is printed as a parts-per-million offset from one; a scale of 1.0000025
                // gives 1000000 × 0.0000025 = 2.50000000.
                textView.append(String.format("%s:%.8f\r\n", getResources().getString(R.string.setting_coordinate_system_parm7_Scale), 1000000 * (result.getScale() - 1.0)));
            } else
                showToast(getString(R.string.CustomCaculateFaile));
            if (adapter != null)
                adapter.notifyDataSetChanged();
            // The list height is recomputed from its children because the panel below it has just
            // changed visibility.
            ControlDataSourceGlobalUtil.setListViewHeightByChildren(listView);
            final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView_tramform_parameter_1);
            if (scrollView != null) {
                // Posting defers the scroll until after the pending layout pass, so
                // listView.getHeight reflects the new height and the view scrolls past the list.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, listView.getHeight());
                    }
                });
            }
        } else
            showToast(getString(R.string.CustomCaculateFaile));
     }

    private void openEditor(TransformPointItem item)
    {
        if(item == null)
            return;
        // Sends the point under the same keys onActivityResult reads back, so an edit returns
        // intact under request code 101.
        Intent intent = new Intent(this, ToolCalculateSevenParameterCalculateAddActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("ItemResultName", item.getName());
        bundle.putDouble("ItemResultSourceX", item.getSourceX());
        bundle.putDouble("ItemResultSourceY", item.getSourceY());
        bundle.putDouble("ItemResultSourceZ", item.getSourceZ());
        bundle.putDouble("ItemResultTargetX", item.getTargetX());
        bundle.putDouble("ItemResultTargetY", item.getTargetY());
        bundle.putDouble("ItemResultTargetZ", item.getTargetZ());
        intent.putExtras(bundle);
        startActivityForResult(intent,101);
        overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
    }

    private ArrayList<Double> getTranParamList()
	 {
		// Created lazily on first use and then reused; saveTransformParam clears it before
		// refilling.
		if(tranParamList == null)
			 tranParamList = new ArrayList<Double>();   
		 
		 return tranParamList;
	}  
	 
	private void saveTransformParam(){
		
		// Only result.isUsed() is checked here, not isCalculated(); an unusable result leaves the
		// activity open with a prompt to calculate first.
		SevenParamTransform result = calculator.getResult();		
		boolean bTranParmValid = result.isUsed();   
		//判断七参数是否可用  
		 if(bTranParmValid)
		 {
			 tranParamList = getTranParamList();
			 tranParamList.clear();
	        
			 tranParamList.add( result.getDx());
			 tranParamList.add(result.getDy());
			 tranParamList.add(result.getDz());
			 // Rotations and scale are stored unscaled, unlike the ×3600 and ppm forms shown in
			 // the result panel.
			 tranParamList.add(result.getRx());
			 tranParamList.add(result.getRy());
			 tranParamList.add(result.getRz());
			 tranParamList.add(result.getScale());
	        
			 Intent intent = new Intent();
	            Bundle bundle = new Bundle();
	            bundle.putBoolean("TranParmValid", bTranParmValid);
	            bundle.putSerializable("TranParm", tranParamList);  			
	            intent.putExtras(bundle);
		        		
				// setResult comes before finish so the caller receives the validity flag and the
				// seven values.
				setResult(RESULT_OK, intent);
				finish();
		}
		else
			showToast(getString(R.string.PleaseCaculateLaterSave));
	}

    /**
     * Caches one row's text views; the ground fields show source coordinates and the plane fields
     * show target coordinates.
     */
    public class ParameterItemHolder {
        TextView numberText;
        TextView groundXText;
        TextView groundYText;
        TextView groundHText;
        TextView planeXText;
        TextView planeYText;
        TextView planeHText;
        TextView hrmsText;
    }
}
