/*
 * Runs the RTK settings screen. It shows or hides rows based on FunctionEnablePar feature flags
 * and on the work mode and data link read from DeviceParManage, and it routes row taps to
 * sub-pages or to SelectTemplateDialog pickers. Each picker opens with a numeric id (0 work mode,
 * 3 data link, 8 language, 15 network config), and onCustomDialogSingleSelectedListener branches
 * on that same id to apply the choice. Mode and link changes finish in the two onEventMainThread
 * handlers, which hide the loading dialog, redraw the affected rows, show a tip and send an
 * analytics event id.
 */
package com.garnovex.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.TemplateInputDialog;
import com.garnovex.customwidget.SelectTemplateDialog;
import com.garnovex.customwidget.UISwitch;
import com.garnovex.devicepar.DeviceParManage;
import com.garnovex.devicepar.FunctionEnablePar;
import com.garnovex.glue.RtkManagerEvent;
import com.garnovex.glue.RtkManagerNotify;
import com.garnovex.southgnssserver.ControlDataSourceGlobalUtil;
import com.garnovex.southgnssserver.ProgramConfigWrapper;
import com.garnovex.southgnssserver.R;
import com.garnovex.southgnssserver.StringManage;
import com.garnovex.topdevice.TopDataIOFactory;
import com.garnovex.topdevice.TopDeviceManage;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * The activity is its own click listener for every row and the callback for both dialog types, so
 * all user input arrives through onClick, onCustomDialogSingleSelectedListener or
 * onInputConfirmed.
 */
public class SettingPageRtkManager extends CustomActivity implements
        View.OnClickListener,
		SelectTemplateDialog.onCustomDialogSelectedListener,
        TemplateInputDialog.OnInputConfirmedListener {
    /**
     * Set at the end of InitUI and null before then. The data-link and net-config click branches
     * read its displayed text to work out the current selection.
     */
    private TextView mtextViewSettingRtkDataLinkContent;
	/**
	 * Kept as a field so its change listener can set the checked state back after asking
	 * SettingBlueDataDispatcherServer to open or close.
	 */
	private UISwitch switchBlueServer;
	/**
	 * Assigned in UpdateUIVisible and then used by the AddToAuto switch listener, which runs
	 * later.
	 */
	private SharedPreferences mPreferences = null;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// InitUI and every UpdateUI method look views up in this layout, so it must be set first.
		setContentView(R.layout.layout_setting_rtk_manager);

		getActionBar().setTitle(R.string.setting_rtk_title);
		// InitUI wires the listeners and then fills the rows from the stored configuration and the
		// device state.
		InitUI();
	}

	@Override
	public void finish() {
		// The caller always gets RESULT_OK with an empty intent. The language branch calls
		// super.finish directly so that its own result intent is not overwritten here.
		Intent dataIntent = new Intent();
		setResult(RESULT_OK, dataIntent);
		super.finish();
	}

	/**
	 * Applies the saved switch states and the feature-flag visibility. Each null check returns
	 * early and skips every later section, so a missing layoutSettingRtkNet row also leaves the
	 * satellite and about-machine rows untouched.
	 */
	private void UpdateUIVisible() {
        UISwitch uis = (UISwitch) findViewById(R.id.switchIsStartBluetoothConnect);
        boolean isCheck = ProgramConfigWrapper.GetInstance(null).IsBluetoothAutoConnect();
        if (uis != null) {
            uis.setChecked(isCheck);
            uis.setOnChangedListener(new UISwitch.OnChangedListener() {
                @Override
                public void onChanged(boolean on_off) {
                    // Each toggle writes the new state straight to ProgramConfigWrapper; nothing
                    // is saved when the page closes.
                    ProgramConfigWrapper.GetInstance(null).SetBluetoothAutoConnect(on_off);
                }
            });
        }

        uis = (UISwitch) findViewById(R.id.switchIsStart);
        // Reads a private preferences file named "southgnssserver". AddToAuto defaults to false
        // when the key is absent.
        mPreferences = getSharedPreferences("southgnssserver",
                MODE_PRIVATE);
        boolean isAddToAuto = mPreferences.getBoolean("AddToAuto", false);
        if (uis != null) {
            uis.setChecked(isAddToAuto);
            uis.setOnChangedListener(new UISwitch.OnChangedListener() {
                @Override
                public void onChanged(boolean on_off) {
                    SharedPreferences.Editor editor = mPreferences.edit();
                    editor.putBoolean("AddToAuto", on_off);
                    // commit writes synchronously, so the value is stored before the listener
                    // returns.
                    editor.commit();
                }
            });
        }

        View layoutSettingRtkWork = findViewById(R.id.layoutSettingRtkWork);
        if (layoutSettingRtkWork == null)
            return;
		layoutSettingRtkWork.setVisibility(FunctionEnablePar.bWorkModeEnable
				? View.VISIBLE
				: View.GONE);

		View layoutSettingRtkStaticCollect = findViewById(R.id.layoutSettingRtkStaticCollect);
		if (layoutSettingRtkStaticCollect == null)
			return;
		layoutSettingRtkStaticCollect.setVisibility(FunctionEnablePar.bStaticEnable
				? View.VISIBLE
				: View.GONE);

		View layoutSettingRtkNet = findViewById(R.id.layoutSettingRtkNet);
		if (layoutSettingRtkNet == null)
			return;
		layoutSettingRtkNet.setVisibility(FunctionEnablePar.bDatalinkEnable
				? View.VISIBLE
				: View.GONE);

		View layoutSatelliteControl = findViewById(R.id.layoutSatelliteControl);
		View layoutSatelliteMonitor = findViewById(R.id.layoutSatelliteMonitor);
		if (layoutSatelliteControl == null || layoutSatelliteMonitor == null)
			return;
		final int iVisibleSateControl = FunctionEnablePar.bSateEnable ? View.VISIBLE : View.GONE;
		final int iVisibleSatelliteMonitor = FunctionEnablePar.bSateTrackEnable ? View.VISIBLE : View.GONE;
		layoutSatelliteControl.setVisibility(iVisibleSateControl);
		layoutSatelliteMonitor.setVisibility(iVisibleSatelliteMonitor);
		// Only the visible row gets the bottom-line background. For example, bSateEnable true and
		// bSateTrackEnable false shows only the control row with a line. With both flags false,
		// the whole layoutSatellite group is hidden.
		if (FunctionEnablePar.bSateEnable && !FunctionEnablePar.bSateTrackEnable) {
			layoutSatelliteControl.setBackgroundResource(R.drawable.new_white_background_line);
		} else if (!FunctionEnablePar.bSateEnable && FunctionEnablePar.bSateTrackEnable) {
			layoutSatelliteMonitor.setBackgroundResource(R.drawable.new_white_background_line);
		} else if (!FunctionEnablePar.bSateEnable && !FunctionEnablePar.bSateTrackEnable) {
			View layoutSatellite = findViewById(R.id.layoutSatellite);
			layoutSatellite.setVisibility(View.GONE);
        }

		View layoutAboutMachine = findViewById(R.id.layoutAboutMachine);
		View layoutAboutMachineStatus = findViewById(R.id.layoutAboutMachineStatus);
		if (layoutAboutMachine == null || layoutAboutMachineStatus == null)
			return;
		// One flag drives both about-machine rows, so they always share the same visibility.
		final int iVisibleAboutMachine = FunctionEnablePar.bDeviceInfoEnable ? View.VISIBLE : View.GONE;
		layoutAboutMachine.setVisibility(iVisibleAboutMachine);
		layoutAboutMachineStatus.setVisibility(iVisibleAboutMachine);
	}

	/**
	 * Maps the mode name to an index with a case-insensitive match, then shows the rows that mode
	 * needs. An empty or null name leaves the UI unchanged.
	 */
	private void UpdateUIWorkMode(final String strCurSysMode) {
		if (strCurSysMode == null || strCurSysMode.length() == 0)
			return;
		final String strStaticMode = "STATIC";
		final String strBaseMode = "BASE";
		final String strRoverMode = "ROVER";

		int iIndex = -1;

		// For example, "rover" gives 2. Any name other than STATIC, BASE or ROVER gives -1, which
		// changes no visibility but still updates the label at the end.
		if (strCurSysMode.compareToIgnoreCase(strStaticMode) == 0)
			iIndex = 0;
		else if (strCurSysMode.compareToIgnoreCase(strBaseMode) == 0)
			iIndex = 1;
		else if (strCurSysMode.compareToIgnoreCase(strRoverMode) == 0)
			iIndex = 2;
		else
			iIndex = -1;

		View layoutSettingRtkWorkMode = findViewById(R.id.layoutSettingRtkWorkMode);
		View layoutSettingRtkBaseStation = findViewById(R.id.layoutSettingRtkBaseStation);
		View layoutSettingRtkRoverStation = findViewById(R.id.layoutSettingRtkRoverStation);
		View layoutSettingRtkNet = findViewById(R.id.layoutSettingRtkNet);
		View layoutSettingRtkNetSetting = findViewById(R.id.layoutSettingRtkNetSetting);
		if (layoutSettingRtkWorkMode == null || layoutSettingRtkBaseStation == null
				|| layoutSettingRtkRoverStation == null || layoutSettingRtkNet == null
				|| layoutSettingRtkNetSetting == null)
			return;
		// STATIC hides the base, rover and both network rows and drops the bottom line, so the
		// work-mode row sits alone.
		if (iIndex == 0) {
			layoutSettingRtkWorkMode.setBackgroundResource(R.drawable.new_white_background);
			layoutSettingRtkBaseStation.setVisibility(View.GONE);
			layoutSettingRtkRoverStation.setVisibility(View.GONE);
			layoutSettingRtkNet.setVisibility(View.GONE);
			layoutSettingRtkNetSetting.setVisibility(View.GONE);


		} else if (iIndex == 1) {
			// BASE and ROVER both show the network rows and differ only in which station row is
			// visible.
			layoutSettingRtkWorkMode.setBackgroundResource(R.drawable.new_white_background_line);
			layoutSettingRtkBaseStation.setVisibility(View.VISIBLE);
			layoutSettingRtkRoverStation.setVisibility(View.GONE);
			layoutSettingRtkNet.setVisibility(View.VISIBLE);
			layoutSettingRtkNetSetting.setVisibility(View.VISIBLE);
		} else if (iIndex == 2) {
			layoutSettingRtkWorkMode.setBackgroundResource(R.drawable.new_white_background_line);
			layoutSettingRtkBaseStation.setVisibility(View.GONE);
			layoutSettingRtkRoverStation.setVisibility(View.VISIBLE);
			layoutSettingRtkNet.setVisibility(View.VISIBLE);
			layoutSettingRtkNetSetting.setVisibility(View.VISIBLE);

		}

		// The label shows the localized form of the raw mode name from StringManage.
		setControlTxt(R.id.textViewSettingSelectWorkModeContent,
				StringManage.GetInstance(null).GetLocalLanguage(strCurSysMode));
	}

	/**
	 * Sets the data-link rows for the raw link name. The name is matched exactly and
	 * case-sensitively, so "wifi" in lower case falls into the default branch.
	 */
	private void UpdateUIDataLink(final String strCurDataLink) {
		View layoutSettingRtkDataLink = findViewById(R.id.layoutSettingRtkDataLink);
		View layoutSettingRtkNetConfig = findViewById(R.id.layoutSettingRtkNetConfig);
		View layoutSettingRtkNetSetting = findViewById(R.id.layoutSettingRtkNetSetting);
		if (layoutSettingRtkDataLink == null || layoutSettingRtkNetConfig == null)
			return;

		layoutSettingRtkDataLink.setVisibility(View.VISIBLE);

		switch (strCurDataLink) {
			case "UHF":
				layoutSettingRtkDataLink.setBackgroundResource(R.drawable.new_white_background_line);
				layoutSettingRtkNetConfig.setVisibility(View.VISIBLE);
                // UHF shows the net-config row but hides the network-setting row.
                layoutSettingRtkNetSetting.setVisibility(View.GONE);
				break;
			case "BLUETOOTH":
				layoutSettingRtkDataLink.setBackgroundResource(R.drawable.new_white_background_line);
				layoutSettingRtkNetConfig.setVisibility(View.VISIBLE);
				// BLUETOOTH hides the sub-rows for network type and network setting inside the
				// config block but keeps the outer network-setting row.
				findViewById(R.id.layoutSettingNetConfigSetting).setVisibility(View.GONE);
				findViewById(R.id.layoutSettingNetConfig).setBackgroundResource(R.drawable.new_white_background);
				findViewById(R.id.layoutSettingNetConfig).setVisibility(View.GONE);
				layoutSettingRtkNetSetting.setVisibility(View.VISIBLE);
				break;
			case "CELLULAR_NET":
			case "WIFI":
				// CELLULAR_NET and WIFI share this branch and show both config sub-rows.
				layoutSettingRtkDataLink.setBackgroundResource(R.drawable.new_white_background_line);
				layoutSettingRtkNetConfig.setVisibility(View.VISIBLE);
				findViewById(R.id.layoutSettingNetConfigSetting).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutSettingNetConfig).setBackgroundResource(R.drawable.new_white_background_line);
				layoutSettingRtkNetSetting.setVisibility(View.VISIBLE);
				break;
			default:
				// Any other name, such as NO_DATALINK, drops the bottom line, hides the config
				// block and clears the network-config label.
				layoutSettingRtkDataLink.setBackgroundResource(R.drawable.new_white_background);
				layoutSettingRtkNetConfig.setVisibility(View.GONE);
                setControlTxt(R.id.textViewSettingNetConfig, "");
                layoutSettingRtkNetSetting.setVisibility(View.GONE);
				break;
		}
		// Runs after every branch, so layoutSettingNetConfig ends up hidden even where a branch
		// made it visible or restyled it.
		setNetConfigDialogItemVisible(false);
		setControlTxt(R.id.textViewSettingRtkDataLinkContent,
				StringManage.GetInstance(null).GetLocalLanguage(strCurDataLink));
	}

	/**
	 * Registers this activity on each clickable row. It then sets up the Bluetooth server switch
	 * and the language label, and finally runs the three UpdateUI methods in order.
	 */
	private void InitUI() {
		View layoutSettingRtkWorkMode = findViewById(R.id.layoutSettingRtkWorkMode);
		if (layoutSettingRtkWorkMode != null) {
			layoutSettingRtkWorkMode.setOnClickListener(this);
		}

		View layoutSettingRtkBaseStation = findViewById(R.id.layoutSettingRtkBaseStation);
		if (layoutSettingRtkBaseStation != null) {
			layoutSettingRtkBaseStation.setOnClickListener(this);
		}

		View layoutSettingRtkStaticCollect = findViewById(R.id.layoutSettingRtkStaticCollect);
		if (layoutSettingRtkStaticCollect != null) {
			layoutSettingRtkStaticCollect.setOnClickListener(this);
		}

		View layoutSettingRtkRoverStation = findViewById(R.id.layoutSettingRtkRoverStation);
		if (layoutSettingRtkRoverStation != null) {
			layoutSettingRtkRoverStation.setOnClickListener(this);
		}

		View layoutSatelliteControl = findViewById(R.id.layoutSatelliteControl);
		if (layoutSatelliteControl != null) {
			layoutSatelliteControl.setOnClickListener(this);
		}

		View layoutSatelliteMonitor = findViewById(R.id.layoutSatelliteMonitor);
		if (layoutSatelliteMonitor != null) {
			layoutSatelliteMonitor.setOnClickListener(this);
		}

		View layoutSettingRtkDataLink = findViewById(R.id.layoutSettingRtkDataLink);
		if (layoutSettingRtkDataLink != null) {
			layoutSettingRtkDataLink.setOnClickListener(this);
		}

		View layoutSettingRtkNetConfig = findViewById(R.id.layoutSettingRtkNetConfig);
		if (layoutSettingRtkNetConfig != null) {
			layoutSettingRtkNetConfig.setOnClickListener(this);
		}

		View layoutAboutMachine = findViewById(R.id.layoutAboutMachine);
		if (layoutAboutMachine != null) {
			layoutAboutMachine.setOnClickListener(this);
        }

		View layoutAboutMachineStatus = findViewById(R.id.layoutAboutMachineStatus);
		if (layoutAboutMachineStatus != null) {
			layoutAboutMachineStatus.setOnClickListener(this);
		}

		View layoutUser = findViewById(R.id.LinearLayoutUser);
		if (layoutUser != null) {
			layoutUser.setOnClickListener(this);
		}
		switchBlueServer = (UISwitch) this.findViewById(R.id.switchBlueServer);
		// The starting state comes from whether the dispatcher server is currently open, not from
		// a saved preference.
		switchBlueServer.setChecked(SettingBlueDataDispatcherServer.getInstance(this)
				.isOpen());
		switchBlueServer.setAllowDragging(false);
		switchBlueServer
				.setOnChangedListener(new UISwitch.OnChangedListener() {

					@Override
					public void onChanged(boolean on_off) {
						// The dispatcher server can only be switched while the selected data
						// linker is not BLUETOOTH. In that case the switch follows the result of
						// operateServer, so a failed request flips it back to the previous state.
						if (TopDeviceManage.GetInstance(null, null).GetSelectedDataLinker() != TopDataIOFactory.DataLinkerType.BLUETOOTH) {
							if (SettingBlueDataDispatcherServer.getInstance(
									SettingPageRtkManager.this)
									.operateServer(on_off))
								switchBlueServer.setChecked(on_off);
							else
								switchBlueServer.setChecked(!on_off);
						} else {
							// When the link is BLUETOOTH, a tip is shown and the switch is forced
							// off whatever the user chose.
							ShowTipsInfo(R.string.bluetooth_server_unsupport_open);
							switchBlueServer.setChecked(false);
						}
					}

				});
		LinearLayout linearLayoutLanguageMode = (LinearLayout) findViewById(R.id.layoutShowScreenLanguageMode);
		if (linearLayoutLanguageMode != null) {
			linearLayoutLanguageMode.setOnClickListener(this);
		}

		TextView  textViewLanguageModeContent = (TextView)findViewById(R.id.textViewLanguageModeContent);

		// The stored language mode is an index into language_select_value.
		String[] language_select_values = getResources().getStringArray(
				R.array.language_select_value);

		int	languageMode = ProgramConfigWrapper.GetInstance(this).getLanguageMode();
		// Bounds check: with three entries, mode 1 shows the second entry, while -1 or 3 leaves
		// the label as laid out.
		if (languageMode >= 0 && languageMode < language_select_values.length)
		{
			textViewLanguageModeContent.setText(language_select_values[languageMode]);
		}

		UpdateUIVisible();

		// Work mode runs before data link, so the data-link method has the last say on the
		// network-setting row that both methods set.
		UpdateUIWorkMode(DeviceParManage.GetInstance().GetCurSysMode());
		UpdateUIDataLink(DeviceParManage.GetInstance().GetCurDataLink());

		// These two config sub-rows get listeners here, after the UpdateUI calls; the net-config
		// row itself is hidden by UpdateUIDataLink.
		findViewById(R.id.layoutSettingNetConfig).setOnClickListener(this);
		findViewById(R.id.layoutSettingNetConfigSetting).setOnClickListener(this);
		mtextViewSettingRtkDataLinkContent = (TextView) findViewById(R.id.textViewSettingRtkDataLinkContent);
	}

	/**
	 * Sub-page rows start an activity with a left-push transition. Picker rows open a
	 * SelectTemplateDialog whose last argument identifies the picker in the selection callback.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layoutSatelliteControl) {
			Intent intent = new Intent(this, SettingPageSatelliteControlActivity.class);
			this.startActivity(intent);
			this.overridePendingTransition(R.anim.push_left_100_0,
					R.anim.push_left_0_n100);
		} else if (v.getId() == R.id.layoutSatelliteMonitor) {
			Intent intent = new Intent(this, SettingPageSatelliteMonitorActivity.class);
			this.startActivity(intent);
			this.overridePendingTransition(R.anim.push_left_100_0,
					R.anim.push_left_0_n100);
		} else if (v.getId() == R.id.layoutSettingRtkWorkMode) {
			// The list holds raw mode names, and the dialog shows their localized forms in the
			// same order.
			ArrayList<String> msgList = DeviceParManage.GetInstance().GetAvailableSysMode();

			ArrayList<String> showMsgList = new ArrayList<String>();
			int iSelectIndex = -1;
			String strCurSysMode = DeviceParManage.GetInstance().GetCurSysMode();
			for (int i = 0; i < msgList.size(); ++i) {
				Log.i("Show", msgList.get(i));
				// Exact, case-sensitive match against the current mode. If nothing matches, the
				// index stays -1.
				if (msgList.get(i).compareTo(strCurSysMode) == 0)
					iSelectIndex = i;
				showMsgList.add(StringManage.GetInstance(null).GetLocalLanguage(msgList.get(i)));
			}

			// Picker id 0 is handled as a work-mode choice in
			// onCustomDialogSingleSelectedListener.
			SelectTemplateDialog boxViewDlg = SelectTemplateDialog.newInstance(
					getString(R.string.setting_rtk_title), showMsgList,
					iSelectIndex, 0);
			boxViewDlg.show(getSupportFragmentManager(), "SingleDialg");
		} else if (v.getId() == R.id.layoutSettingRtkStaticCollect) {
			Intent intent = new Intent(this, SettingPageStaticCollectActivity.class);
			this.startActivity(intent);
			this.overridePendingTransition(R.anim.push_left_100_0,
					R.anim.push_left_0_n100);
		} else if (v.getId() == R.id.layoutSettingRtkBaseStation) {
			Intent intent = new Intent(this, SettingPageBaseStationActivity.class);
			this.startActivity(intent);
			this.overridePendingTransition(R.anim.push_left_100_0,
					R.anim.push_left_0_n100);
		} else if (v.getId() == R.id.layoutSettingRtkRoverStation) {
			Intent intent = new Intent(this, SettingPageRoverStationActivity.class);
			this.startActivity(intent);
			this.overridePendingTransition(R.anim.push_left_100_0,
					R.anim.push_left_0_n100);
		} else if (v.getId() == R.id.layoutSettingRtkDataLink) {
			final ArrayList<String> knowDatalink = DeviceParManage.GetInstance().GetAvailableDataLink();
			ArrayList<String> showMsgList = new ArrayList<String>();

			for (int i = 0; i < knowDatalink.size(); ++i) {
				showMsgList.add(StringManage.GetInstance(null).GetLocalLanguage(knowDatalink.get(i)));
			}
			// The dialog shows the list returned by removeDuplicateWithOrder, and the preselect
			// index is looked up in that same list, so the index matches what the user sees.
			ArrayList<String> showMsgTextList = StringManage.removeDuplicateWithOrder(showMsgList);
			int iSelectIndex = -1;
			String strCurDataLink = "";
			if (mtextViewSettingRtkDataLinkContent != null)
				strCurDataLink = mtextViewSettingRtkDataLinkContent.getText().toString().trim();
			// Matches the label currently displayed against the localized names, ignoring case.
			// The last match wins and no match leaves -1.
			for (int i = 0; i <showMsgTextList.size(); ++i) {
				if(strCurDataLink.equalsIgnoreCase(showMsgTextList.get(i)))
					iSelectIndex = i;
			}
			SelectTemplateDialog boxViewDlg = SelectTemplateDialog.newInstance(
					getString(R.string.setting_rtk_title), showMsgTextList, iSelectIndex, 3);
			boxViewDlg.show(getSupportFragmentManager(), "SingleDialg");

		} else if (v.getId() == R.id.layoutSettingRtkNetConfig) {

			String strCurDataLink = DeviceParManage.GetInstance().GetCurDataLink();
			if(mtextViewSettingRtkDataLinkContent != null)
			{
				String strCurDataLinktext = mtextViewSettingRtkDataLinkContent.getText().toString().trim();
				// When the label shows the generic network-type text while the device link is
				// still UHF, no network has been chosen yet, so only a tip is shown.
				if(strCurDataLinktext.equalsIgnoreCase(getString(R.string.setting_rtk_network_type)) && strCurDataLink.compareTo("UHF") == 0)
				{
					ShowTipsInfo(getString(R.string.please_select_network_config));
					return;
				}
			}

			// Routes by raw link name: UHF, CELLULAR_NET and WIFI each open their own config page,
			// BLUETOOTH and EXT share one page, and any other name shows the tip.
			if(strCurDataLink.compareTo("UHF") == 0)
			{
					Intent intent = new Intent(this,SettingPageRtkManagerNetConfigINRS.class);
					startActivity(intent);
					this.overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
			}
			else if (strCurDataLink.compareTo("CELLULAR_NET") == 0) {
				Intent intent = new Intent(this,SettingPageRtkManagerNetConfigApn.class);
				startActivity(intent);
				this.overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
			}else if (strCurDataLink.compareTo("WIFI") == 0) {

				Intent intent = new Intent(this,SettingPageRtkManagerNetConfigWifi.class);
				startActivity(intent);
				this.overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
			}else if (strCurDataLink.compareTo("BLUETOOTH") == 0
					|| strCurDataLink.compareTo("EXT") == 0) {

				Intent intent = new Intent(this,SettingPageRtkManagerNetConfigBluetooth.class);
				startActivity(intent);
				this.overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
			} else
				ShowTipsInfo(getString(R.string.please_select_network_config));
		} else if (v.getId() == R.id.layoutAboutMachine) {
			Intent intent = new Intent(this,
					SettingPageRtkAboutMachine.class);
			this.startActivity(intent);
			this.overridePendingTransition(R.anim.push_left_100_0,
					R.anim.push_left_0_n100);
		} else if (v.getId() == R.id.layoutAboutMachineStatus) {
			Intent intent = new Intent(this,
					SettingPageRtkAboutMachineStatus.class);
			this.startActivity(intent);
			this.overridePendingTransition(R.anim.push_left_100_0,
					R.anim.push_left_0_n100);
		} else if(v.getId() == R.id.layoutShowScreenLanguageMode){
            // The picker items are the entries of language_select_value, and the stored mode index
            // is passed as the preselected item.
            String[] language_select_names = getResources().getStringArray(
                    R.array.language_select_value);
            ArrayList<String> itemsList = new ArrayList<String>();
            for (int i = 0; i < language_select_names.length; i++) {
                itemsList.add(language_select_names[i]);
            }
			int value = ProgramConfigWrapper.GetInstance(this).getLanguageMode();
			SelectTemplateDialog boxViewDlg = SelectTemplateDialog.newInstance(
					getResources().getString(R.string.titleProgramShowLanguageType),
                    itemsList,value, 8);
            boxViewDlg.show(getSupportFragmentManager(), "dialog");
		} else if(v.getId() == R.id.LinearLayoutUser) {
			Intent intent = new Intent(this,
					SettingUserPageManageActivity.class);
			this.startActivity(intent);
			this.overridePendingTransition(R.anim.push_left_100_0,
					R.anim.push_left_0_n100);


		}else if(R.id.layoutSettingNetConfig == v.getId()) {
			// Only BLUETOOTH, WIFI and CELLULAR_NET are offered. For example, available [UHF,
			// WIFI, CELLULAR_NET] with current WIFI gives [localized WIFI, localized CELLULAR_NET]
			// and preselect index 0.
			ArrayList<String> msgList = DeviceParManage.GetInstance().GetAvailableDataLink();
			ArrayList<String> showMsgList = new ArrayList<String>();
			int iSelectIndex = -1;
			String strCurDataLink = DeviceParManage.GetInstance().GetCurDataLink();
			for (int i = 0; i < msgList.size(); ++i) {
				if(msgList.get(i).compareTo("BLUETOOTH")==0||msgList.get(i).compareTo("WIFI")==0||
						msgList.get(i).compareTo("CELLULAR_NET")==0){
					showMsgList.add(StringManage.GetInstance(null).GetLocalLanguage(msgList.get(i)));
				}

			}
			// Compares localized strings, so the current link must be localized the same way as
			// the list items to be preselected.
			for(int i=0;i<showMsgList.size();i++){
				if(showMsgList.get(i).compareTo(StringManage.GetInstance(null).GetLocalLanguage(strCurDataLink)) ==0)
					iSelectIndex = i;
			}

			SelectTemplateDialog boxViewDlg = SelectTemplateDialog.newInstance(
					getString(R.string.network_config), showMsgList,
					iSelectIndex, 15);
			boxViewDlg.show(getSupportFragmentManager(), "SingleDialg");
		}else if(R.id.layoutSettingNetConfigSetting == v.getId()){
			Intent intent = new Intent(this,
					SettingPageRtkManagerNetConfigSetting.class);
			// The raw link name becomes a local index: 0 starts nothing, 1 and 2 open the setting
			// page with the "netwoorkType" extra, and any other link stays -1 and does nothing.
			int iSelectIndex = -1;
			String strCurDataLink = DeviceParManage.GetInstance().GetCurDataLink();
			switch (strCurDataLink) {
				case "BLUETOOTH":
					iSelectIndex = 0;
					break;
				case "WIFI":
					iSelectIndex = 1;
					break;
				case "CELLULAR_NET":
					iSelectIndex = 2;
					break;
			}
			switch (iSelectIndex) {
				case 0:
					break;
				case 1:
					intent.putExtra("netwoorkType", "WIFI");
					this.startActivity(intent);
					this.overridePendingTransition(R.anim.push_left_100_0,
							R.anim.push_left_0_n100);
					break;
				case 2:
					intent.putExtra("netwoorkType", "CELLULAR_NET");
					this.startActivity(intent);
					this.overridePendingTransition(R.anim.push_left_100_0,
							R.anim.push_left_0_n100);
					break;

			}
		}
	}

	/**
	 * Dispatches on the picker id given in onClick. selectMsg is indexed by selectIndex without a
	 * range check here.
	 */
	@Override
	public void onCustomDialogSingleSelectedListener(int whichDialog,
			int selectIndex, ArrayList<String> selectMsg) {
		if (whichDialog == 0) {
            // No device call is made when the chosen entry already equals the current mode,
            // ignoring case.
            if (DeviceParManage.GetInstance().GetCurSysMode().compareToIgnoreCase(selectMsg.get(selectIndex)) == 0)
				return;

			// The loading dialog stays until DeviceSysModeChangedEvent arrives and its handler
			// calls HideLoadingDialog.
			ShowLoadingDialog(-1, 5000L);
			// GetPrimalString turns the displayed text back into the raw name that DeviceParManage
			// expects.
			SetSettingDataWorkMode(selectIndex, StringManage.GetInstance(null).GetPrimalString(selectMsg.get(selectIndex)));
		}else if (whichDialog == 3) {
			if (DeviceParManage.GetInstance().GetCurDataLink().compareToIgnoreCase(selectMsg.get(selectIndex)) == 0)
				return;
			SetSettingDataLink(StringManage.GetInstance(null).GetPrimalString(selectMsg.get(selectIndex)));

		}else if(whichDialog == 8)
		{
			// Picking the language already in use returns without closing the page.
			int mode = ProgramConfigWrapper.GetInstance(this).getLanguageMode();
			if(mode == selectIndex)
				return;

			ProgramConfigWrapper.GetInstance(this).setLanguageMode(selectIndex);

			TextView  textViewLanguageModeContent = (TextView)findViewById(R.id.textViewLanguageModeContent);

			if(textViewLanguageModeContent!=null)
				textViewLanguageModeContent.setText(selectMsg.get(selectIndex));

			// The result carries main_language_changed=true. Calling super.finish skips this
			// class's finish, which would otherwise replace this intent with an empty one.
			Intent dataIntent = new Intent();
			dataIntent.putExtra(ControlDataSourceGlobalUtil.main_language_changed, true);
			setResult(RESULT_OK, dataIntent);
			super.finish();
			return;
		}else if(whichDialog == 15)
		{
			if (DeviceParManage.GetInstance().GetCurDataLink().compareToIgnoreCase(selectMsg.get(selectIndex)) == 0)
				return;
			// Same path as picker 3. The network-config label then shows the chosen text whether
			// or not the change succeeds.
			SetSettingDataLink(StringManage.GetInstance(null).GetPrimalString(selectMsg.get(selectIndex)));
			setControlTxt(R.id.textViewSettingNetConfig, selectMsg.get(selectIndex));
		}
	}

	@Override
	public void onInputConfirmed(int whichDialog,
											String inputMsg) {
		// The entered text is only echoed as a toast; nothing is saved.
		Toast.makeText(this, inputMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Toggles only layoutSettingNetConfig. UpdateUIDataLink calls it with false after every link
	 * update.
	 */
	public void setNetConfigDialogItemVisible(boolean bVisible) {
		int iVisible = bVisible ? View.VISIBLE : View.GONE;
		findViewById(R.id.layoutSettingNetConfig).setVisibility(iVisible);
	}
	private void SetSettingDataWorkMode(int selectIndex, final String strSysMode) {
		// Only hands the raw mode to DeviceParManage; the UI waits for DeviceSysModeChangedEvent.
		DeviceParManage.GetInstance().SetCurSysMode(strSysMode);
	}
	private void SetSettingDataLink(final String strDataLink) {
		// The generic network-type label is not a real link. Choosing it only shows the network
		// rows and its label, and the device link is left unchanged.
		if(strDataLink.compareTo(getString(R.string.setting_rtk_network_type)) == 0)
		{
			setControlTxt(R.id.textViewSettingRtkDataLinkContent, getString(R.string.setting_rtk_network_type));
            findViewById(R.id.layoutSettingRtkDataLink).setBackgroundResource(R.drawable.new_white_background_line);
            findViewById(R.id.layoutSettingRtkNetConfig).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutSettingRtkNetSetting).setVisibility(View.VISIBLE);
		}else {
			// A false return from SetCurDataLink shows the loading dialog, which the
			// DeviceDataLinkChangedEvent handler hides. A true return sends a success result
			// through RtkManagerNotify right away.
			if (!DeviceParManage.GetInstance().SetCurDataLink(strDataLink)) {
				ShowLoadingDialog(-1, 5000L);
			} else
				RtkManagerNotify.eventDataLinkChangedResult(true, strDataLink);
		}
	}
	/**
	 * Handles the work-mode result, hiding the loading dialog for both success and failure.
	 */
	public void onEventMainThread(RtkManagerEvent.DeviceSysModeChangedEvent event) {
		if (event == null)
			return;

		HideLoadingDialog();
		if(event.getIsSuccess())
		{
			UpdateUIWorkMode(event.getName());
			// STATIC skips the data-link refresh, so the network rows that UpdateUIWorkMode just
			// hid are not shown again by UpdateUIDataLink.
			if(event.getName().compareToIgnoreCase("STATIC")!=0)
			{
				UpdateUIDataLink(DeviceParManage.GetInstance().GetCurDataLink());
			}
		}
		// A tip is shown for both outcomes. Only a success redraws the rows.
		ShowTipsInfo(getString(event.getIsSuccess() ? R.string.rtk_work_mode_changed_success
				: R.string.rtk_work_mode_changed_failed));


		String strEventName = event.getName();//站类型

		if(strEventName.isEmpty())
			return;
		String strID = null;
		// Maps the mode name to an analytics event id, ignoring case. Other names leave strID
		// null, and no event is sent.
		if(strEventName.equalsIgnoreCase("STATIC"))
			strID = "station_static";//静态
		else if(strEventName.equalsIgnoreCase("ROVER"))
			strID = "station_move";//流动
		else if(strEventName.equalsIgnoreCase("BASE"))
			strID = "station_base";//基准

		if(strID != null && !strID.isEmpty())
			MobclickAgent.onEvent(this, strID);


	}

	/**
	 * Handles the data-link result; on success the rows are redrawn from the name in the event.
	 */
	public void onEventMainThread(RtkManagerEvent.DeviceDataLinkChangedEvent event) {
		HideLoadingDialog();
        if(event.getIsSuccess())
        {
            UpdateUIDataLink(event.getName());

        }
		// The tip uses event.getIsSuccess() for the text, so a failure still gets a message even
		// though no rows change.
		ShowTipsInfo(getString(event.getIsSuccess()  ? R.string.rtk_data_link_changed_success
				: R.string.rtk_data_link_changed_failed));

		String strEventName = event.getName();//数据链
		if(strEventName.isEmpty())
			return;
		String strID = null;

		// Seven raw link names map to analytics ids, matched ignoring case. Any other name leaves
		// strID null, and no event is sent.
		if(strEventName.equalsIgnoreCase("CELLULAR_NET"))
			strID = "data_chain_mobile_network";//蜂窝网络
		else if(strEventName.equalsIgnoreCase("UHF"))
			strID = "data_chain_mobile_inlay_radio";//内板电台
		else if(strEventName.equalsIgnoreCase("EXT"))
			strID = "data_chain_mobile_external_radio";//外接电台
		else if(strEventName.equalsIgnoreCase("BLUETOOTH"))
			strID = "data_chain_mobile_bluetooth";//蓝牙
		else if(strEventName.equalsIgnoreCase("DUAL"))
			strID = "data_chain_mobile_dual";//双路数据
		else if(strEventName.equalsIgnoreCase("WIFI"))
			strID = "data_chain_wifi";//wifi
		else if(strEventName.equalsIgnoreCase("NO_DATALINK"))
			strID = "data_chain_no_datalink";//无

		if(strID != null && !strID.isEmpty())
			MobclickAgent.onEvent(this, strID);
	}
}
