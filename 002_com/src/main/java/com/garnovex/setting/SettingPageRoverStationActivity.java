/*
 * Shows the rover-station settings screen and sends changes to the receiver through
 * DeviceParManage. Tapping a row opens either a selection dialog for the differential format or a
 * numeric input dialog for the mask angle. The dialog callback shows a loading dialog and sends
 * the request. The matching onEventMainThread reply handler then hides the loading dialog, updates
 * the row text on success and shows a success or failure tip. The acclivitous-equalize switch is
 * saved in ProgramConfigWrapper and also decides whether the level-bubble and magnetic adjustment
 * rows are visible.
 */
package com.garnovex.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.TemplateInputDialog;
import com.garnovex.customwidget.SelectTemplateDialog;
import com.garnovex.customwidget.UISwitch;
import com.garnovex.devicepar.DeviceParManage;
import com.garnovex.glue.BaseStationEvent;
import com.garnovex.southgnssserver.ProgramConfigWrapper;
import com.garnovex.southgnssserver.R;

import java.util.ArrayList;

public class SettingPageRoverStationActivity extends CustomActivity implements View.OnClickListener,
                                                                                TemplateInputDialog.OnInputConfirmedListener,
                                                                                SelectTemplateDialog.onCustomDialogSelectedListener {
	/**
	 * Rows shown only while acclivitous equalize is on; they are assigned in InitUI before
	 * updateAcclivitousEqualize first reads them.
	 */
	private View layoutLevelBubbleAdjust;
	private View layoutMagneticAdjust;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting_rover_station);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.setting_rtk_rover_station_title);
		
		InitUI();
		InitData();		
	}

	@Override
	public void finish() {
		super.finish();

		// Called after super.finish so the slide-out animation replaces the default transition;
		// the Up arrow path below also ends here.
		overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The Up arrow closes the screen, and the item is still passed to super afterwards.
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	private void UpdateUI(){
		// The differential format row is filled and then hidden with GONE, so on screen only the
		// mask angle row shows a value.
		setControlTxt(R.id.textViewRoverStationDifferenceFormateContent, DeviceParManage.GetInstance().GetRoverDiffFormat());
		findViewById(R.id.layoutRoverStationDifferenceFormate).setVisibility(View.GONE);
		setControlTxt(R.id.textViewRoverStationClosingAngleContent, String.valueOf(DeviceParManage.GetInstance().GetMaskAngle()));
	}
	
	private void InitUI(){
		View view = findViewById(R.id.layoutRoverStationDifferenceFormate);
		if(view != null) {
			view.setOnClickListener(this);
		}
		view = findViewById(R.id.layoutRoverStationClosingAngle);
		if(view != null) {
			view.setOnClickListener(this);
		}
		//是否打开坡度均衡
		UISwitch uis = (UISwitch)findViewById(R.id.uISwitchIsAcclivitousEqualize);
		if(null != uis){
			// The switch starts from the saved config; each change saves the new state, sends it
			// to the device with IntDeviceAAT and shows or hides the adjustment rows.
			uis.setChecked(ProgramConfigWrapper.GetInstance(null).IsUseAcclivitousEqualize());
			uis.setOnChangedListener(new UISwitch.OnChangedListener() {
				
				@Override
				public void onChanged(boolean checkState) {
					ProgramConfigWrapper.GetInstance(null).SetIsUseAcclivitousEqualize(checkState);
					DeviceParManage.GetInstance().IntDeviceAAT(checkState);
					updateAcclivitousEqualize(checkState);
				}
			});
		}

		//气泡调整
        layoutLevelBubbleAdjust  = findViewById(R.id.layoutLevelBubbleAdjust);
		layoutLevelBubbleAdjust.setOnClickListener(this);
        layoutMagneticAdjust = findViewById(R.id.layoutMagneticAdjust);
        layoutMagneticAdjust.setOnClickListener(this);
        // Applied here only after both row fields are set, because updateAcclivitousEqualize
        // dereferences them.
        updateAcclivitousEqualize(ProgramConfigWrapper.GetInstance(null).IsUseAcclivitousEqualize());

		UpdateUI();
	}

    /**
     * When on, both adjustment rows are shown and the switch row gets the lined background; when
     * off, they are hidden with GONE and the plain white background is used.
     */
    private void updateAcclivitousEqualize(boolean acclivitousEqualize){
        if (acclivitousEqualize){
            layoutLevelBubbleAdjust.setVisibility(View.VISIBLE);
            layoutMagneticAdjust.setVisibility(View.VISIBLE);
            this.findViewById(R.id.layoutSettingAcclivitousEqualize).setBackgroundResource(R.drawable.ic_new_white_shape_line);
        }else {
            layoutLevelBubbleAdjust.setVisibility(View.GONE);
            layoutMagneticAdjust.setVisibility(View.GONE);
            this.findViewById(R.id.layoutSettingAcclivitousEqualize).setBackgroundResource(R.drawable.new_white_background);
        }
    }
	
	/**
	 * The index is checked against a freshly fetched list, so an out-of-range pick (for example 3
	 * when the list holds 3 types) returns with no request and no loading dialog; otherwise the
	 * type at that index is sent and the loading dialog waits for DeviceRoverDiffFormatEvent.
	 */
	private void SetBaseStationDifferenceFormate(int index, String strFormat){
		ArrayList<String> list = DeviceParManage.GetInstance().GetAvailableleDiffType();
		if(index < 0 || index >= list.size()) {
			return;
		}
		ShowLoadingDialog(-1, -1);
		DeviceParManage.GetInstance().SetRoverDiffFormat(list.get(index));
	}
	
	private void SetBaseStationClosingAngle(int nNum){
		// The angle is sent unchanged, and the loading dialog stays open until
		// DeviceMaskAngleEvent arrives.
		ShowLoadingDialog(-1, -1);
		DeviceParManage.GetInstance().SetMaskAngle(nNum);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.layoutRoverStationDifferenceFormate) {
			ArrayList<String> list = DeviceParManage.GetInstance().GetAvailableleDiffType();
			// Preselects the device's current format (indexOf gives -1 if it is not in the list);
			// request code 0 is the one onCustomDialogSingleSelectedListener checks.
			SelectTemplateDialog singleDialog = SelectTemplateDialog.newInstance(
							getString(R.string.setting_rtk_base_station_difference_formate),
							list,
							list.indexOf(DeviceParManage.GetInstance().GetRoverDiffFormat()),
							0);
			singleDialog.show(getSupportFragmentManager(), "SingleDialg");			
		}else if (id == R.id.layoutRoverStationClosingAngle){
			// Request code 4 is the one onInputConfirmed checks.
			TemplateInputDialog inputDialog = TemplateInputDialog.newInstance(
					getString(R.string.setting_rtk_static_collect_closing_angle),
					4, 2, null);
			inputDialog.show(getFragmentManager(), "InputDialog");
		}else if(id == R.id.layoutLevelBubbleAdjust){
            // Each adjustment row opens its own activity with the same slide animation pair that
            // finish uses.
            Intent intent = new Intent(this, SettingItemPageLevelBubbleAdjustActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_n100_0,R.anim.push_left_0_100);

        }else if (id == R.id.layoutMagneticAdjust){
            Intent intent = new Intent(this, SettingItemPageMagneticAdjustActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_n100_0,R.anim.push_left_0_100);

        }
	}

	@Override
	public void onCustomDialogSingleSelectedListener(int requestCode, int which,
			ArrayList<String> list) {
		if(requestCode == 0){
			// which indexes the dialog's list; SetBaseStationDifferenceFormate checks it again
			// against the current list.
			SetBaseStationDifferenceFormate(which, list.get(which));			
		}
	}

	@Override
	public void onInputConfirmed(int requestCode, String data) {
		if(requestCode == 4) {
			int nNum = 0;
			try {
				// Text such as "12.5" or "" throws here and returns with nothing sent; "-5" parses
				// and is sent as -5.
				nNum = Integer.parseInt(data);
			} catch (NumberFormatException e) {
				return;
			}

			SetBaseStationClosingAngle(nNum);
		}
	}

	/**
	 * Reply to SetRoverDiffFormat: closes the loading dialog, updates the row text only on
	 * success, then shows the success or failure tip.
	 */
	public void onEventMainThread(BaseStationEvent.DeviceRoverDiffFormatEvent event) {
		if (null == event)
			return;

		HideLoadingDialog();

		if (event.getStatus())
			setControlTxt(R.id.textViewRoverStationDifferenceFormateContent, event.getDiffFormat());

		ShowTipsInfo(event.getStatus() ? R.string.ParamSetSuccess : R.string.ParamSetFail);
	}
	
	/**
	 * Same pattern for the mask angle reply; the row shows the angle the event reports, not the
	 * value the user typed.
	 */
	public void onEventMainThread(BaseStationEvent.DeviceMaskAngleEvent event) {
		if (null == event)
			return;
		
		HideLoadingDialog();
		
		if (event.getStatus())
			setControlTxt(R.id.textViewRoverStationClosingAngleContent, String.valueOf(event.getMaskAngle()));
		
		ShowTipsInfo(event.getStatus() ? R.string.ParamSetSuccess : R.string.ParamSetFail);
	}


	private void InitData(){
		
	}
}
