/*
 * Main screen of a GNSS receiver bridge. The user picks a data link (Bluetooth, Wi-Fi, serial
 * port, the phone's own GPS or a cloud service), picks a device on that link, and connects through
 * the shared TopDeviceManage object held in the static mDevice. Connection and status results come
 * back as MainUIEvent objects to the onEventMainThread handlers, which swap the connect and
 * disconnect buttons and fill the status text views. A one-second Handler timer retries Bluetooth
 * connects and logs in to NTRIP or TCP corrections, and NFC tag intents supply a Bluetooth name
 * and MAC that start a connect. The chosen link index and device name are stored in
 * ProgramConfigWrapper, so the next start can restore them and, in server mode, connect on its
 * own.
 */
package com.garnovex.southgnssserver;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnovex.customs.LoginRegisterManager;
import com.garnovex.customs.xPVTSolution;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.CustomAlertDialog2;
import com.garnovex.customwidget.SelectIpAndPortDialog;
import com.garnovex.customwidget.SelectTemplateDialog;
import com.garnovex.customwidget.SelectTemplateSerialDialog;
import com.garnovex.customwidget.SelectUserAndPassDialog;
import com.garnovex.db.SelfDbManager;
import com.garnovex.devicepar.DeviceParManage;
import com.garnovex.devicepar.FunctionEnablePar;
import com.garnovex.glue.MainUIEvent;
import com.garnovex.glue.MainUINotify;
import com.garnovex.network.CloudRtkClientManage;
import com.garnovex.network.CorsClientManage;
import com.garnovex.register.RegisterManage;
import com.garnovex.setting.SettingPagCoordinateStartDialog;
import com.garnovex.setting.SettingPageGnssInfoActivity;
import com.garnovex.setting.SettingPageRtkManager;
import com.garnovex.task.DeviceConnectProgressManager;
import com.garnovex.task.UpdateManager;
import com.garnovex.topdevice.ConnectListener.CommanderStatus;
import com.garnovex.topdevice.FileManage;
import com.garnovex.topdevice.TCPSocketTopIO;
import com.garnovex.topdevice.TopDataIOFactory;
import com.garnovex.topdevice.TopDeviceManage;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class GarnoVexServerActivity extends CustomActivity implements View.OnClickListener,SelectTemplateDialog.onCustomDialogSelectedListener,
		SelectIpAndPortDialog.onIpAndPortListener,SelectTemplateSerialDialog.onCustomDialogSerialSelectedListener,
		SettingPagCoordinateStartDialog.onCoordinateStartListener,
		SelectUserAndPassDialog.onUserAndPasswordListener{

	private ProgressDialog LoadingDialog;
	private TextView mTextViewConnectionType = null;
	private TextView mTextViewBlueSelect = null;
	private LinearLayout mLayoutDeviceList = null;
	private Button mBtnConnect = null;
    /**
     * True for a standalone server launch, which is the default when the extra is absent. It hides
     * the home-as-up arrow, allows auto-connect in InitUI and makes the first back press open the
     * exit dialog. onKeyDown clears it.
     */
    private boolean mbSouthServer = true;
	private NfcAdapter mAdapter;
	private PendingIntent mPendingIntent;
	private NdefMessage mNdefPushMessage;
	private DeviceConnectProgressManager mProgressDialog;
    /**
     * When the launcher passes true, the first successful equipment report sends the task to the
     * background, and the flag is then cleared so this happens only once.
     */
    private boolean mbAutoStart = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_main);

        mbAutoStart = getIntent().getBooleanExtra("SOUTHAUTOSTARTSERVER",false);
        mbSouthServer = getIntent().getBooleanExtra("SOUTHSERVER",true);

		// A value of -1 and a null code mean the caller sent no registration request; both are
		// checked before Register is called below.
		int nfunction = getIntent().getIntExtra("SOUTHGNSSREGISTERFUNCTION",-1);
		String registcode = getIntent().getStringExtra("SOUTHGNSSREGISTERCODE");
        if(mbSouthServer) {
            getActionBar().setDisplayHomeAsUpEnabled(false);
        }
        else{
            getActionBar().setDisplayHomeAsUpEnabled(true);// 将ActionBar的左上角图标转化为Action
        }
		getActionBar().setTitle(R.string.app_name);
		
		// Only one coordinate-system file is checked. If it is missing, the whole CoordSys asset
		// folder is copied into the coordinate directory, so later lookups find their files on
		// first run.
		File coordinateDbFile = new File(FileManage.GetInstance().GetCoordSysDataDirectory() + "/beijing54_114.sys");
			    
		if(coordinateDbFile.exists() == false){
			FileManage.GetInstance().copyAssetsFiletoDirectory(getAssets(), "CoordSys", FileManage.GetInstance().GetCoordSysDataDirectory());
		}
		
		SelfDbManager.getInstance(getApplicationContext());
		// The manager is created here with the application context and the location service. Later
		// code reaches the same object through mDevice or GetInstance(null,null), so this call has
		// to run before any of them.
		mDevice = TopDeviceManage.GetInstance(getApplicationContext(),(LocationManager)getSystemService(LOCATION_SERVICE));

		mProgressDialog = DeviceConnectProgressManager.GetInstance();

		StringManage.GetInstance(this).Clear();

		// The corrections client gets the stored host, port, user, password and mount point now,
		// before the timer can try its automatic login.
		CorsClientManage.GetInstance().setNetworkParameter(
				ProgramConfigWrapper.GetInstance(this).GetNTRIPParaIP(),
				ProgramConfigWrapper.GetInstance(this).GetNTRIPParaPort(),
				ProgramConfigWrapper.GetInstance(this).GetNTRIPParaUserName(),
				ProgramConfigWrapper.GetInstance(this).GetNTRIPParaPassword(),
				ProgramConfigWrapper.GetInstance(this).GetNTRIPParaMountPoint()
		);

			CloudRtkClientManage.getInstance(this);

		// When the register manager has not yet judged the registration state, it is seeded with
		// its limit, the file path from FileManage as its config path, and function code 22.
		if (RegisterManage.GetInstance(this).IsJudged() == false) {
			RegisterManage.GetInstance(null).SetLimitDate(2018, 7, 30);
			RegisterManage.GetInstance(null).setConfigPath(FileManage.GetInstance().getFilePathString());
			RegisterManage.GetInstance(null).setFunction(22);
		}

        // A registration code is applied directly only for a non-server launch that carries both a
        // function number and a non-empty code, and the config path is set to empty first.
        // Otherwise online registration starts when configuration allows it or when the machine ID
        // contains the fixed marker string.
        if(!mbSouthServer && nfunction != -1 && registcode != null && registcode.length() > 0){
			RegisterManage.GetInstance(null).setConfigPath("");
			RegisterManage.GetInstance(null).setFunction(nfunction);
			RegisterManage.GetInstance(null).Register(registcode);
		}
		else if (ProgramConfigWrapper.GetInstance(this).isAllowOnlineReg() || RegisterManage.GetInstance(this).getMachineID().contains("A91000000000000000"))
		{
			RegisterManage.GetInstance(this).showLog = true;
			mDevice.StartOnlineRegister();
		}

		// InitNFC reads mDevice's connection state, and InitUI may start a connect, so both must
		// run after the device manager is created above.
		InitNFC();
		InitUI();

		if (ProgramConfigWrapper.GetInstance(this).isAllowOnlineReg())
		{
			mDevice.StartOnlineRegister();
		}

		initReData();

		// Starts the one-second timer chain. Removing first keeps this runnable from sitting in
		// the static handler's queue twice.
		mHandler.removeCallbacks(onTimerRunnable);
		mHandler.post(onTimerRunnable);
	}

	@Override
	protected void onDestroy() {
		// The handler is static and the runnable reposts itself, so without this the chain would
		// keep running after the activity is destroyed.
		mHandler.removeCallbacks(onTimerRunnable);
		super.onDestroy();
	}

	private void InitNFC() {
		// This is null on devices without NFC. onResume, onPause and the prompt below all check
		// for that before use.
		mAdapter = NfcAdapter.getDefaultAdapter(this);

		// The SINGLE_TOP flag makes a discovered tag come back to this running activity through
		// onNewIntent instead of starting a new copy.
		mPendingIntent = PendingIntent.getActivity(
				this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

		mNdefPushMessage = new NdefMessage(new NdefRecord[]{StringManage.newTextRecord(
				"", Locale.ENGLISH, true)});

		// Asks the user to turn NFC on only when the hardware exists but is off, nothing is
		// connected, and the saved link index is 1, the same index getParserMAC selects for NFC
		// pairing.
		if(mAdapter != null && !mAdapter.isEnabled() && mDevice.GetConnectedStatus() == CommanderStatus.FAIL && ProgramConfigWrapper.GetInstance(this).getConnectionType() == 1){
		    ShowTipsInfo(getString(R.string.DeviceSystemNFCOpen));
        }
	}

	private void initReData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null)
			return;

		// A launch with the "passivity" extra set shows a one-button notice that the connection is
		// off. The button's listener is empty, so pressing it only dismisses the dialog.
		boolean isPassivity = bundle.getBoolean("passivity");

		if(isPassivity){
			CustomAlertDialog2.CustomAlertDialogBuilder builder = new CustomAlertDialog2.CustomAlertDialogBuilder(this);
			builder.setTitle(getString(R.string.DialogTip));
			builder.setMessage(getString(R.string.ConnnectIsOff));

			builder.setPositiveButton(getString(R.string.global_sure),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			// create the dialog
			builder.show();
		}
	}

	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
		// The update check runs only on the first focus gain, while the check count is still zero,
		// and is skipped if a check or a download is already running.
		if (hasFocus && UpdateManager.GetInstance().getCheckNums() == 0) {
			UpdateManager.GetInstance().SetContext(this);
			UpdateManager.GetInstance().setBackCheckNewestVersionInfo(true);

			if (false == UpdateManager.GetInstance().isRunningCheckVersionInfo() &&
					false == UpdateManager.GetInstance().isRunningDownUpdateFile()) {
				UpdateManager.GetInstance().checkUpdateInfo();
			}
		}
	}

    @Override
    protected void onResume() {
        super.onResume();

		// Update jobs still running from before get this activity again as their context; onPause
		// sets it to null.
		if (UpdateManager.GetInstance().isRunningCheckVersionInfo() || UpdateManager.GetInstance().isRunningDownUpdateFile()) {
			UpdateManager.GetInstance().SetContext(this);
		}
		
		if(mAdapter!=null)
		{
			// Foreground dispatch sends tags to this activity while it is in front. onPause
			// disables it again, as the platform requires before the activity leaves the
			// foreground.
			mAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
			mAdapter.enableForegroundNdefPush(this, mNdefPushMessage);
		}
		
		// The loading dialog may be shown only while the activity is resumed. onPause clears this
		// flag, and connectDevice checks it.
		mbShowLoading = true;
    }

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);

		String deviceName = ProgramConfigWrapper.GetInstance(null).getDevicesName();
		// Serial devices are stored as "name:baud". For a name without ':', only SerialName is
		// put, because reading the second part throws and the catch swallows the error; a baud
		// that does not parse is dropped the same way.
		String[] deviceNameSplit = deviceName.split(":");
		try {
			bundle.putString("SerialName",deviceNameSplit[0]);
			bundle.putInt("SerialBaund",Integer.valueOf(deviceNameSplit[1]));
		}catch (Exception ex){

		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	private void InitUI() {		
		View buttonConectionSelect = (View)findViewById(R.id.layoutConectionTypeSelect);
		
		if(buttonConectionSelect != null)
			buttonConectionSelect.setOnClickListener(this);
		
		mLayoutDeviceList = (LinearLayout)findViewById(R.id.linearLayoutEquipmenList);
		
		if(mLayoutDeviceList != null)
		{			
			mLayoutDeviceList.setOnClickListener(this);
		}
		
		mTextViewConnectionType = (TextView)findViewById(R.id.textViewConnetionType);	
		mTextViewBlueSelect = (TextView)findViewById(R.id.textViewBlueSelect);	
		mBtnConnect = (Button)findViewById(R.id.buttonConnect);
		if(mBtnConnect != null)
		{
			mBtnConnect.setOnClickListener(this);
			// Connect stays disabled until the selected link reports a connectable device, a few
			// lines below.
			mBtnConnect.setEnabled(false);
		}
		
		View buttonDisConnect = (View)findViewById(R.id.buttonDisConnect);
		
		View buttonSettting = (View)findViewById(R.id.buttonSetting);
		
		if(buttonDisConnect != null)
			buttonDisConnect.setOnClickListener(this);
		
		if(buttonSettting != null)
			buttonSettting.setOnClickListener(this);

		UpdateBasicInfo();
		
		int nSelectedConnectionType = ProgramConfigWrapper.GetInstance(GarnoVexServerActivity.this).getConnectionType();
		
		UpdateUIConnectionType(nSelectedConnectionType);

		String strName = ProgramConfigWrapper.GetInstance(GarnoVexServerActivity.this).getDevicesName();
		// Any saved name with ':' after its first character is registered with TCPSocketTopIO. The
		// serial "name:baud" form matches this test too.
		if(strName.indexOf(':')>0) {
			TCPSocketTopIO.AddNetworkDevice(strName);
		}

		mBtnConnect.setEnabled(mDevice.IsConnectAble());

		DeviceParManage.GetInstance();
		// Sets the buttons to the current connection state. When not connected, this also resets
		// the cached device parameters.
		EnableDeviceConnect(mDevice.GetConnectedStatus() == CommanderStatus.SUCCESS);

		// Auto-connect runs only in server mode on a connectable but unconnected device. The
		// phone-GPS link needs system GPS switched on. The serial link needs it switched off and
		// turns on the data-link flag before connecting.
		if(mbSouthServer && mDevice.IsConnectAble() && (mDevice.GetConnectedStatus() == CommanderStatus.FAIL) ) {
				if((TopDeviceManage.GetInstance(null,null).GetSelectedDataLinker()==TopDataIOFactory.DataLinkerType.LOCAL) &&
							TopDeviceManage.GetInstance(null,null).isGpsEnable()){
					connectDevice();
				}
				else if((TopDeviceManage.GetInstance(null,null).GetSelectedDataLinker()==TopDataIOFactory.DataLinkerType.SERIALPORT) &&
						!TopDeviceManage.GetInstance(null,null).isGpsEnable()){
					FunctionEnablePar.bDatalinkEnable = true;
					connectDevice();
				}
				else {
					// Other links wait for a manual or timed connect; the progress listener below is still registered.
				}
		}

		if(mProgressDialog != null){
			// The listener reports a flag, and only true closes the progress dialog. The close is
			// posted with runOnUiThread because it changes a dialog.
			mProgressDialog.setStatueListener(statue->{
				if(!statue){
					return;
				}
				runOnUiThread(()->{
					mProgressDialog.hideDialog();
				});
			});
		}
	}
	
	private void UpdateBasicInfo(){
		// Fills the status fields from the values cached in DeviceParManage. Solution and network
		// state start empty until their events arrive.
		setControlTxt(R.id.textViewCurrentEquipment, DeviceParManage.GetInstance().GetCurrentEquipment());
		setControlTxt(R.id.textViewWorkMode, StringManage.GetInstance(GarnoVexServerActivity.this).GetLocalLanguage(DeviceParManage.GetInstance().GetCurSysMode()));
		setControlTxt(R.id.textViewDataLink, StringManage.GetInstance(GarnoVexServerActivity.this).GetLocalLanguage(DeviceParManage.GetInstance().GetCurDataLink()));
		setControlTxt(R.id.textViewExpireDate, DeviceParManage.GetInstance().GetRTKExpireDate());
		setControlTxt(R.id.textViewSolutionState, "");
		setControlTxt(R.id.textViewNetWorkState, "");
	}
	
	/**
	 * nIndex indexes GetAvailableLikner. A negative value is clamped to 0. A null array or an
	 * index past the end returns false before anything changes; for example, with links
	 * [BLUETOOTH, WIFI], index 5 returns false. On success the index is selected on the device and
	 * saved in the config.
	 */
	private boolean UpdateUIConnectionType(int nIndex) {
		if(mTextViewConnectionType == null)
			return false;

		if(nIndex < 0)
			nIndex = 0;

        TopDataIOFactory.DataLinkerType[] typeDatalinker = mDevice.GetAvailableLikner();

        if(typeDatalinker == null)
            return false;

        if(nIndex >= typeDatalinker.length)
            return false;

        TopDataIOFactory.DataLinkerType selectType = typeDatalinker[nIndex];
		mDevice.SetSelectedDataLikner(nIndex);

		ProgramConfigWrapper.GetInstance(null).setConnectionType(nIndex);
		
		if(mLayoutDeviceList != null)
		{
			mLayoutDeviceList.setVisibility(View.VISIBLE);
		}
		
		// The device list is made visible before the link check, so only the phone-GPS branch
		// below has to hide it again.
		if(selectType == TopDataIOFactory.DataLinkerType.WIFI)
		{
			mTextViewConnectionType.setText(getResources().getString(R.string.main_page_connection_type_wifi));
		}
		else if(selectType == TopDataIOFactory.DataLinkerType.BLUETOOTH)
		{
			mTextViewConnectionType.setText(getResources().getString(R.string.main_page_connection_type_blue));
		}
		else if(selectType == TopDataIOFactory.DataLinkerType.SERIALPORT)
		{
			mTextViewConnectionType.setText(getResources().getString(R.string.main_page_connection_type_serial));
		}
		else if(selectType == TopDataIOFactory.DataLinkerType.LOCAL)
		{			
			mTextViewConnectionType.setText(getResources().getString(R.string.main_page_connection_type_local));
			
			if(mLayoutDeviceList != null)
			{
				mLayoutDeviceList.setVisibility(View.INVISIBLE);
			}
			return true;
		}
		else if(selectType == TopDataIOFactory.DataLinkerType.CLOUD)
		{
			// A cloud link shows the saved name as its label and clears the device selection, so
			// the name is not passed to SetSelectedDevice.
			mTextViewConnectionType.setText(getResources().getString(R.string.network_service));
			mTextViewBlueSelect.setText(ProgramConfigWrapper.GetInstance(null).getDevicesName());
			mDevice.SetSelectedDevice("");
			return true;
		}
		
		String strName = ProgramConfigWrapper.GetInstance(null).getDevicesName();
		if(mDevice.SetSelectedDevice(strName) == true){
			// Bluetooth names are stored as "name|MAC". When the name part is empty, as in
			// "|AA:BB:CC:DD:EE:FF", the MAC is shown instead. Names without '|' give a single
			// part, which is shown whole.
			String[] nameParts = strName.split("\\|");
			if(nameParts.length == 2 && nameParts[0].length()==0)
				mTextViewBlueSelect.setText(nameParts[1]);
			else
				mTextViewBlueSelect.setText(nameParts[0]);
		}
		else
		{
			mTextViewBlueSelect.setText("");
		}

		return true;
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.layoutConectionTypeSelect)
		{
			// The list is built in the order of the available links. The cloud entry appears only
			// when a login user is saved. The chosen position comes back to
			// onCustomDialogSingleSelectedListener with dialog type 1.
			TopDataIOFactory.DataLinkerType[] typeDatalinker = mDevice.GetAvailableLikner();
			ArrayList<String> linkerNames = new ArrayList<String>();


			if(typeDatalinker != null)
			{
				for(TopDataIOFactory.DataLinkerType type:typeDatalinker)
				{
					switch (type) {
						case BLUETOOTH: {
							String strBlue = getResources().getString(R.string.main_page_connection_type_blue);
							linkerNames.add(strBlue);
							break;
						}
						case SERIALPORT: {
							String strSerial = getResources().getString(R.string.main_page_connection_type_serial);
							linkerNames.add(strSerial);
							break;
						}
						case WIFI: {
							String strWifi = getResources().getString(R.string.main_page_connection_type_wifi);
							linkerNames.add(strWifi);
							break;
						}
						case LOCAL: {
							String strLocal = getResources().getString(R.string.main_page_connection_type_local);
							linkerNames.add(strLocal);
							break;
						}
						case CLOUD: {
							String loginUser = ProgramConfigWrapper.GetInstance(this).getLoginUser();
							if (!loginUser.isEmpty()) {
								linkerNames.add(getResources().getString(R.string.network_service));
							}
							break;
						}
					};
				}
			}

			SelectTemplateDialog dlgSelect = SelectTemplateDialog.newInstance("",linkerNames,mDevice.GetSelectedDataLinkerIndex(),1);
			
			dlgSelect.show(getSupportFragmentManager(), "dialog");
		}
		else if(view.getId() == R.id.linearLayoutEquipmenList)
		{			
			// Each link opens its own picker. The search activities answer in onActivityResult by
			// request code, and the serial dialog answers in onCustomDialogSerialSelectedListener.
			if(mDevice.GetSelectedDataLinker() == TopDataIOFactory.DataLinkerType.WIFI){
				Intent intentSearch = new Intent(this,WifiSearchConnectActivity.class);
				startActivityForResult(intentSearch,ControlDataSourceGlobalUtil.code_main_select_wifi_item);
				this.overridePendingTransition();
			}
			else if(mDevice.GetSelectedDataLinker() == TopDataIOFactory.DataLinkerType.BLUETOOTH){
				Intent intentSearch = new Intent(this,BlueSearchConnectActivity.class);
				startActivityForResult(intentSearch,ControlDataSourceGlobalUtil.code_main_select_blue_item);
				this.overridePendingTransition();
			}
			else if(mDevice.GetSelectedDataLinker() == TopDataIOFactory.DataLinkerType.SERIALPORT){
				String deviceName = ProgramConfigWrapper.GetInstance(null).getDevicesName();
				String[] deviceNameSplit = deviceName.split(":");
				// The defaults are used unless the saved name splits into exactly two ':' parts
				// with a numeric baud. For example, "ttyS1:115200" gives ttyS1 at 115200, while
				// "ttyS1" keeps ttyMT2 at 57600.
				String strDeviceName = "ttyMT2";
				int nDeviceBaud = 57600;
				try {
					if(deviceNameSplit.length == 2) {
						strDeviceName = deviceNameSplit[0];
						nDeviceBaud = Integer.valueOf(deviceNameSplit[1]);
					}
				}catch (Exception ex){

				}
				SelectTemplateSerialDialog dlgSelect = SelectTemplateSerialDialog.newInstance("",2,strDeviceName,nDeviceBaud);
				dlgSelect.show(getSupportFragmentManager(), "serialDialog");
			}
			else if(mDevice.GetSelectedDataLinker() == TopDataIOFactory.DataLinkerType.CLOUD){
				Intent intentSearch = new Intent(this, CloudServiceDeviceConnectActivity.class);
				startActivityForResult(intentSearch, ControlDataSourceGlobalUtil.code_main_select_cloud_item);
				this.overridePendingTransition();
			}
		}
		else if(view.getId() == R.id.buttonConnect){
			if(mDevice != null) {
				connectDevice();
			}
		}
		else if(view.getId() == R.id.buttonDisConnect){
			if(mDevice != null) {
				// Disconnecting the receiver also closes the cloud RTK client, so neither stays
				// open without the other.
				mDevice.Disconnect(true);
				CloudRtkClientManage.getInstance(this).close();
			}
		}
		else if(view.getId() == R.id.buttonSetting){
			if(mDevice != null)
			{
				Intent intent = new Intent(this, SettingPageRtkManager.class);
				// Request code 1001 is handled in onActivityResult, which refreshes the mode and
				// data-link text and restarts the screen after a language change.
				startActivityForResult(intent, 1001);
                overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
			}
		}
	}

	/**
	 * For links other than phone GPS: below Android 10, an enabled system GPS makes this open
	 * location settings and stop, and otherwise the data-link flag is set. Every link except
	 * serial shows a loading dialog while resumed, and if showing it throws, the flag is cleared
	 * so later tries skip it. For phone GPS, GPS must be on, and the dialog appears only in M8T
	 * mode.
	 */
	private void connectDevice() {
		if(TopDeviceManage.GetInstance(null,null).GetSelectedDataLinker()!=TopDataIOFactory.DataLinkerType.LOCAL){
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && TopDeviceManage.GetInstance(null,null).isGpsEnable()){
				MainUINotify.eventOpenGpsSetting();
				ShowTipsInfo(R.string.setting_close_gps);
				return;
			}else {
				FunctionEnablePar.bDatalinkEnable = true;
			}
			if(TopDeviceManage.GetInstance(null,null).GetSelectedDataLinker()!=TopDataIOFactory.DataLinkerType.SERIALPORT){
				if(mbShowLoading) {
                    try{
                        ShowLoadingDialog(-1, ControlDataSourceGlobalUtil.connect_device_wait_time);
                    }catch (Exception ex){
                        mbShowLoading = false;
                    }
				}
			}
		}else{
			if(!TopDeviceManage.GetInstance(null,null).isGpsEnable()){//true,表示开启gps
				MainUINotify.eventOpenGpsSetting();
				ShowTipsInfo(R.string.setting_open_gps);
				return;
			}

			if(TopDeviceManage.GetInstance(null,null).isM8TMode()){
				if(mbShowLoading) {
                    try{
                        ShowLoadingDialog(-1, ControlDataSourceGlobalUtil.connect_device_wait_time);
                    }catch (Exception ex){
                        mbShowLoading = false;
                    }
					}
				}
			}

			// Every path that did not return above ends here. Mock location is started before the
			// connect, whatever the link.
			TopDeviceManage.GetInstance(null,null).startMockLocation();
			mDevice.Connect();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The reduced menu is used while disconnected. EnableDeviceConnect calls
		// supportInvalidateOptionsMenu, so the menu is rebuilt whenever the connection state
		// changes.
		if(mDevice == null || CommanderStatus.FAIL == mDevice.GetConnectedStatus()) {
			getMenuInflater().inflate(R.menu.main_menu_no_connect,menu);
		}
		else{
			getMenuInflater().inflate(R.menu.main_menu, menu);
		}

		return true;
	}
	
    @Override
    protected void onPause() {
        super.onPause();

        // Detaches the update manager from this activity, blocks loading dialogs until onResume,
        // and gives up NFC foreground dispatch, which must stop before the activity leaves the
        // foreground.
        UpdateManager.GetInstance().SetContext(null);
        UpdateManager.GetInstance().setBackCheckNewestVersionInfo(true);
        mbShowLoading = false;
		
		if (mAdapter != null) {
			mAdapter.disableForegroundDispatch(this);
			mAdapter.disableForegroundNdefPush(this);
		}
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		if(id == android.R.id.home){
			finish();
		}else if(id == R.id.itemGpsInfo){
			// GNSS info opens only while connected. Otherwise the item is reported as not handled.
			if(CommanderStatus.SUCCESS != mDevice.GetConnectedStatus()){
				return false;
			}
			
			onGnssInfo();
		}

		return super.onOptionsItemSelected(item);
	}
	
	public void onGnssInfo(){
		Intent settingPageGnssIntent = new Intent(this, SettingPageGnssInfoActivity.class);
		settingPageGnssIntent.putExtra("IsNotificationUpdate", true);
		startActivity(settingPageGnssIntent);
		overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
	}
	
	/**
	 * True shows disconnect and hides connect; false does the reverse and resets the cached device
	 * parameters. Settings stays visible in both cases. While connected, the link selector and the
	 * device list are disabled and get the selected background.
	 */
	private void EnableDeviceConnect(boolean bEnable){
		Button buttonDisConnect = (Button)findViewById(R.id.buttonDisConnect);
		Button buttonSettting = (Button)findViewById(R.id.buttonSetting);
		Button buttonConnect = (Button)findViewById(R.id.buttonConnect);
		
		if(buttonDisConnect == null || buttonSettting == null || buttonConnect == null)
			return;

        if(!bEnable){
            buttonDisConnect.setVisibility(View.GONE);
            buttonSettting.setVisibility(View.VISIBLE);
			buttonConnect.setVisibility(View.VISIBLE);
			DeviceParManage.GetInstance().ResetDevicePar();
        }
        else{
			buttonDisConnect.setVisibility(View.VISIBLE);
			buttonSettting.setVisibility(View.VISIBLE);
			buttonConnect.setVisibility(View.GONE);
        }

		supportInvalidateOptionsMenu();

		int resId = bEnable?R.drawable.ic_new_white_nomal_shape_select:R.drawable.new_white_background;
		boolean enable = !bEnable;
		View buttonConectionSelect = (View)findViewById(R.id.layoutConectionTypeSelect);
		buttonConectionSelect.setEnabled(enable);
		buttonConectionSelect.setBackgroundResource(resId);

		// The list view is looked up again here, so this method sets the field even when InitUI
		// has not yet run.
		mLayoutDeviceList = (LinearLayout)findViewById(R.id.linearLayoutEquipmenList);
		mLayoutDeviceList.setEnabled(enable);
		mLayoutDeviceList.setBackgroundResource(resId);
	}

	/**
	 * Confirming stops mock location, removes the timer and ends the process. The other button
	 * only moves the task to the back and keeps the connection running.
	 */
	private void Exit(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.DialogTip));
		builder.setMessage(getResources().getString(R.string.DialogTipExit));
		
		builder.setPositiveButton(getResources().getString(R.string.DialogTipSure), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TopDeviceManage.GetInstance(null,null).stopMockLocation();


				if(mHandler != null)
					mHandler.removeCallbacks(onTimerRunnable);
				
				System.exit(0);
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.DialogTipHide), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				moveTaskToBack(true);
			}
		});
		builder.create().show();
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In server mode the first back press shows the exit dialog and consumes the key. The flag
        // is then cleared, so later back presses go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if(mbSouthServer){
                Exit();
                mbSouthServer = false;
                return true;
            }
            else{
                mbSouthServer = false;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public void onCustomDialogSingleSelectedListener(int dialogType,int position,ArrayList<String> strContentList){
	    // Dialog type 1 is the link picker. If the index is rejected, the connect button keeps its
	    // current state.
	    if(dialogType == 1)
        {
            if(!UpdateUIConnectionType(position))
                return;
        }
		mBtnConnect.setEnabled(mDevice.IsConnectAble());
	}

	@Override
	public void onCustomDialogSerialSelectedListener(int dialogType,String strName,int nBaund){
		// The result is stored as "name:baud", for example "ttyMT2:57600", the form that onClick
		// and onSaveInstanceState split on ':'.
		String strFullName = strName+":"+nBaund;
		mDevice.SetSelectedDevice(strFullName);
		ProgramConfigWrapper.GetInstance(null).setDevicesName(strFullName);;
		mTextViewBlueSelect.setText(strName+":"+nBaund);
		mBtnConnect.setEnabled(mDevice.IsConnectAble());
		mBtnConnect.setEnabled(true);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Canceled results and results without data are ignored for every request code.
		if (null != data && resultCode == RESULT_OK) {
            if(requestCode == 1001){
                setControlTxt(R.id.textViewWorkMode,StringManage.GetInstance(GarnoVexServerActivity.this).GetLocalLanguage(DeviceParManage.GetInstance().GetCurSysMode()));
                setControlTxt(R.id.textViewDataLink,StringManage.GetInstance(GarnoVexServerActivity.this).GetLocalLanguage(DeviceParManage.GetInstance().GetCurDataLink()));
                setControlTxt(R.id.textViewNetWorkState, "");
                boolean bLangChanged = data.getBooleanExtra(ControlDataSourceGlobalUtil.main_language_changed, false);
                // After a language change the screen restarts itself with request code 1001 and
                // finishes, so all strings reload in the new language.
                if(bLangChanged){
                    Intent mainIntent = new Intent(this, GarnoVexServerActivity.class);
                    startActivityForResult(mainIntent, 1001);
                    finish();
                }
            }
            else if(requestCode == ControlDataSourceGlobalUtil.code_main_select_wifi_item ){
                Bundle extras = data.getExtras();
                String strDevice = extras.getString(ControlDataSourceGlobalUtil.main_select_wifi_item);
                // An empty selection leaves the previous device and button state unchanged.
                if(strDevice.length() == 0)
                    return;
                mDevice.SetSelectedDevice(strDevice);
                ProgramConfigWrapper.GetInstance(null).setDevicesName(strDevice);
                mTextViewBlueSelect.setText(strDevice);
                mBtnConnect.setEnabled(true);
            }
            else if(requestCode == ControlDataSourceGlobalUtil.code_main_select_blue_item ){
                Bundle extras = data.getExtras();
                String strName = extras.getString(ControlDataSourceGlobalUtil.main_select_blue_item_name);
                String strAddress = extras.getString(ControlDataSourceGlobalUtil.main_select_blue_item_address);
                if(strName == null)
                    strName = "";
                // A null name becomes "", so the stored value is "|address" and the label falls
                // back to the address, matching the split in UpdateUIConnectionType.
                String strDevice = String.format("%s|%s", strName, strAddress);
                mDevice.SetSelectedDevice(strDevice);
                ProgramConfigWrapper.GetInstance(null).setDevicesName(strDevice);
                mTextViewBlueSelect.setText(strName.length() == 0 ? strAddress : strName);
                mBtnConnect.setEnabled(mDevice.IsConnectAble());
                mBtnConnect.setEnabled(true);
            }
            else if(requestCode == ControlDataSourceGlobalUtil.code_main_select_cloud_item ){
                Bundle extras = data.getExtras();
                // The cloud picker returns its device under the same key as the Wi-Fi picker.
                String strDevice = extras.getString(ControlDataSourceGlobalUtil.main_select_wifi_item);
				if(strDevice.length() == 0)
					return;
                mDevice.SetSelectedDevice(strDevice);
                ProgramConfigWrapper.GetInstance(null).setDevicesName(strDevice);
                mTextViewBlueSelect.setText(strDevice);
                mBtnConnect.setEnabled(true);
            }
		}
	}

	/**
	 * These are static, so they outlive the activity instance. The handler and device manager are
	 * shared by every instance, and a recreated screen sees the last loading flag.
	 */
	static Handler mHandler = new Handler();
	private static boolean mbShowLoading = true;
	private static TopDeviceManage mDevice = null;
	/**
	 * The runnable runs once a second and keeps two tick counters in its own fields. Every 15
	 * ticks it retries a Bluetooth connect if auto-connect is on and the device is disconnected.
	 * Every 10 ticks it starts the correction link if the device is connected, the data link is
	 * not SBAS, NO_DATALINK or UHF, NTRIP auto-connect is on and the client is offline.
	 */
	Runnable onTimerRunnable = new Runnable() {
		int nBluetoothConnectTimeCount = 0;
		int nAutoConnectCorsTimeCount = 0;
		@Override
		public void run(){
			nBluetoothConnectTimeCount++;
			
			if(nBluetoothConnectTimeCount == 15){
				nBluetoothConnectTimeCount = 0;
                if((mDevice.GetSelectedDataLinker() == TopDataIOFactory.DataLinkerType.BLUETOOTH)
                        && ProgramConfigWrapper.GetInstance(null).IsBluetoothAutoConnect()
				        && (TopDeviceManage.GetInstance(null,null).GetConnectedStatus() == CommanderStatus.FAIL)){
                        connectDevice();
						// Set after the retry, so this attempt keeps the current loading setting
						// and later attempts show the dialog again.
						mbShowLoading = true;
                }
			}

			nAutoConnectCorsTimeCount++;

			if(nAutoConnectCorsTimeCount == 10){
				nAutoConnectCorsTimeCount = 0;
				if( !DeviceParManage.GetInstance().GetCurDataLink().equalsIgnoreCase("SBAS") &&
						!DeviceParManage.GetInstance().GetCurDataLink().equalsIgnoreCase("NO_DATALINK") &&
						!DeviceParManage.GetInstance().GetCurDataLink().equalsIgnoreCase("UHF") &&
						ProgramConfigWrapper.GetInstance(null).IsNTRIPAutoConnect() &&
						(TopDeviceManage.GetInstance(null,null).GetConnectedStatus() == CommanderStatus.SUCCESS) &&
						 !CorsClientManage.GetInstance().IsConnected()) {
						// Connect type 0 selects an NTRIP login; any other value opens a plain TCP
						// connection.
						if(ProgramConfigWrapper.GetInstance(null).getTcpConnectType() == 0)
							CorsClientManage.GetInstance().onCorsLogin();
						else
							CorsClientManage.GetInstance().onTcpConnect();
				}
			}
			
			// Reposts itself each time, which keeps the chain alive until onDestroy or Exit
			// removes it.
			mHandler.postDelayed(onTimerRunnable, 1000);
		}  
	};

	public void onEventMainThread(MainUIEvent.DeviceConnectResultStatus deviceResultEvent) {
		// The loading dialog from connectDevice is closed first, whether the connect succeeded or
		// failed.
		HideLoadingDialog();

		if(deviceResultEvent.getIsConnectSuccess())
		{
			EnableDeviceConnect(true);
			sendMachineType();
			String strUserAction = null;

			if(mDevice.GetSelectedDataLinker() == TopDataIOFactory.DataLinkerType.WIFI){
				strUserAction = "connect_WiFi";
			}
			else if(mDevice.GetSelectedDataLinker() == TopDataIOFactory.DataLinkerType.BLUETOOTH){
				strUserAction = "connect_bluetooth";
			}
			else if(mDevice.GetSelectedDataLinker() == TopDataIOFactory.DataLinkerType.SERIALPORT){
				strUserAction = "connect_port";
			}
			else if(mDevice.GetSelectedDataLinker() == TopDataIOFactory.DataLinkerType.LOCAL){
				strUserAction = "connect_android_GPS";
			}

			// The cloud link gets no action name, so it sends no analytics event.
			if(strUserAction != null && !strUserAction.isEmpty())
				MobclickAgent.onEvent(this, strUserAction);

			if(mDevice.GetSelectedDataLinker() == TopDataIOFactory.DataLinkerType.BLUETOOTH){
				// After a Bluetooth connect, a separate progress dialog is shown with setTimes(6).
				// InitUI's status listener closes it when the manager reports true.
				mProgressDialog.setTimes(6);
				mProgressDialog.showDialog(this);
			}

		}
		else
		{
			ShowTipsInfo(getString(R.string.ConnectDeviceFailed));
			EnableDeviceConnect(false);
		}
	}
	
	public void onEventMainThread(MainUIEvent.DeviceDisConnectResultStatus deviceResultEvent) {
	    if(deviceResultEvent == null)
			return;

		// Resets the buttons and parameters, stops mock location, closes both correction clients
		// and blanks every status field, so no stale state stays on screen.
		EnableDeviceConnect(false);

		TopDeviceManage.GetInstance(null,null).stopMockLocation();

		if(CorsClientManage.GetInstance().IsConnected()){
			CorsClientManage.GetInstance().Close();
		}

		CloudRtkClientManage.getInstance(this).close();

		setControlTxt(R.id.textViewCurrentEquipment, "");
		setControlTxt(R.id.textViewWorkMode, "");
		setControlTxt(R.id.textViewDataLink, "");
		setControlTxt(R.id.textViewExpireDate, "");
		setControlTxt(R.id.textViewSolutionState, "");
		setControlTxt(R.id.textViewNetWorkState, "");
	}
	
	public void onEventMainThread(MainUIEvent.DeviceCurEquipmentEvent deviceEquipmentEvent) {
		if(deviceEquipmentEvent == null)
			return;
		
		// A failed report or a missing or empty equipment name makes this drop the connection,
		// because the rest of the screen depends on a named device.
		if(!deviceEquipmentEvent.getIsSuccess() || (null == deviceEquipmentEvent.getName()) || deviceEquipmentEvent.getName().isEmpty()){
			mDevice.Disconnect(true);
			EnableDeviceConnect(false);

		}
		else{
			setControlTxt(R.id.textViewCurrentEquipment, deviceEquipmentEvent.getName());
			LoginRegisterManager.GetInstance(GarnoVexServerActivity.this).SetDeviceName(deviceEquipmentEvent.getName());

            // The task goes to the background only once per auto-start launch, because the flag is
            // cleared right after.
            if(mbAutoStart){
                moveTaskToBack(true);
                }
            mbAutoStart = false;

		}
	}
	
	public void onEventMainThread(MainUIEvent.DeviceCurSysModeEvent deviceSysModeEvent) {
		if(deviceSysModeEvent == null)
			return;
		
		// A failed report leaves the previous mode text in place.
		if(!deviceSysModeEvent.getIsSuccess())
		{
			return;
		}	
		setControlTxt(R.id.textViewWorkMode, StringManage.GetInstance(null).GetLocalLanguage(deviceSysModeEvent.getName()));
	}
	
	public void onEventMainThread(MainUIEvent.DeviceCurDataLinkEvent deviceDataLinkEvent) {
		if(deviceDataLinkEvent == null)
			return;
		
		if(!deviceDataLinkEvent.getIsSuccess())
		{
			// A failed report leaves the previous data-link text in place.
			return;
		}		
		
		setControlTxt(R.id.textViewDataLink, StringManage.GetInstance(null).GetLocalLanguage(deviceDataLinkEvent.getName()));
	}
	
	public void onEventMainThread(MainUIEvent.RTKExpireDateEvent rtkExpireDateEvent) {
		if(rtkExpireDateEvent == null)
			return;
		setControlTxt(R.id.textViewExpireDate, rtkExpireDateEvent.getRTKExpireDate());
	}
	
	public void onEventMainThread(MainUIEvent.GnssSolutionStateEvent gnssSolutionStateEvent) {
		if(gnssSolutionStateEvent == null)
			return;
		// Raw solution states are shown through StringManage's local-language lookup.
		setControlTxt(R.id.textViewSolutionState, StringManage.GetInstance(null).GetLocalLanguage(gnssSolutionStateEvent.getState()));
	}
	
	public void onEventMainThread(MainUIEvent.NetWorkStateEvent netWorkStateEvent) {
		if(netWorkStateEvent == null)
			return;
		setControlTxt(R.id.textViewNetWorkState, StringManage.GetInstance(GarnoVexServerActivity.this).GetLocalLanguage(netWorkStateEvent.getState()));
	}
	
	public void onEventMainThread(MainUIEvent.TestProviderLocationExceptionEvent testProviderLocationExceptionEvent) {
		if(testProviderLocationExceptionEvent == null)
			return;
		
		Intent intent = new Intent("//");
		// When the mock location provider throws, this opens the system developer settings screen.
		ComponentName developmentSettings = new ComponentName("com.android.settings", "com.android.settings.DevelopmentSettings");
		intent.setComponent(developmentSettings);
		intent.setAction("android.intent.action.VIEW");
		startActivity(intent);
	}
	
	public void onEventMainThread(MainUIEvent.OpenGpsSettingEvent openGpsSettingEvent) {
		if(openGpsSettingEvent == null)
			return;

		// Sent by connectDevice through MainUINotify whenever system GPS is in the wrong state for
		// the chosen link.
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(intent);
	}
	
	public void onEventMainThread(MainUIEvent.RegisterPromptEvent registerPromptEvent) {
		if(registerPromptEvent == null)
			return;
		
		StringManage.RegisterPrompt(GarnoVexServerActivity.this, registerPromptEvent.getPrompt());
	}

	private void resolveIntent(Intent intent) {
		String action = intent.getAction();
		// Only the three NFC discovery actions are handled. Of the NDEF messages, only the first
		// message's records are passed on.
		if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
				|| NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
				|| NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {

			Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
			if (rawMsgs != null) {
				NdefMessage[] msgs = new NdefMessage[rawMsgs.length];
				for (int i = 0; i < rawMsgs.length; i++) {
					msgs[i] = (NdefMessage) rawMsgs[i];
				}
				NdefRecord[] records = msgs[0].getRecords();

				getRecords(records);
			}
		}
	}
	@Override
	public void onNewIntent(Intent intent) {
		setIntent(intent);
		resolveIntent(intent);
	}

	/**
	 * Without Bluetooth hardware nothing is done. If Bluetooth is off, enabling is requested, but
	 * the records are parsed at once without waiting for the answer.
	 */
	public void getRecords(NdefRecord[] records) {
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

		// Device does not support Bluetooth
		if (btAdapter == null) {
			return;
		}

		if (btAdapter.isEnabled() == false) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			enableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
			startActivity(enableIntent);
		}

		for (NdefRecord record : records) {
			byte[] payload = record.getPayload();
			getParserMAC(payload, payload.length);

		}
	}

	/**
	 * Payloads shorter than 36 bytes are rejected. Bytes 7 down to 2 are written as upper-case hex
	 * pairs separated by ':', so bytes 2..7 = 01 02 03 04 05 06 give "06:05:04:03:02:01". Every
	 * byte from 21 to the end of the array goes into a hex string for StringManage.decode.
	 */
	private boolean getParserMAC(byte[] msg, int size) {
		if (size < 36) {
			return false;
		}

		/** Get MAC info from message */
		StringBuilder macAddress = new StringBuilder();
		final char[] hexArray = new char[2];
		for (int i = 7; i > 1; i--) {
			int v = msg[i] & 0xFF;

			hexArray[0] = Character.toUpperCase(Character.forDigit(
					(v >>> 4) & 0x0F, 16));
			hexArray[1] = Character.toUpperCase(Character.forDigit(v & 0x0F, 16));

			macAddress.append(hexArray);
			if (i != 2) {
				macAddress.append(":");
			}
		}

		StringBuilder name = new StringBuilder();
		for (int i = 21; i < msg.length; i++) {
			int v = msg[i] & 0xFF;

			hexArray[0] = Character.toUpperCase(Character.forDigit(
					(v >>> 4) & 0x0F, 16));
			hexArray[1] = Character.toUpperCase(Character.forDigit(v & 0x0F, 16));
			name.append(hexArray);
		}

		String strName = StringManage.decode(name.toString());
		String strFullName = strName + "|" + macAddress.toString();

		// If the tag names the equipment already in use, nothing changes and no reconnect happens.
		if (DeviceParManage.GetInstance().GetCurrentEquipment()
				.compareToIgnoreCase(strName) == 0) {
			return false;
		}

		// Any open or pending connection is dropped before switching to the tag's device.
		if (TopDeviceManage.GetInstance(null, null).GetConnectedStatus() != CommanderStatus.FAIL) {
			mDevice.Disconnect(true);
		}

		// Selects available-link index 1. If that index does not exist, the tag is ignored. The
		// label below is then set to Bluetooth.
		if (UpdateUIConnectionType(1) == false)
			return false;

		mBtnConnect.setEnabled(mDevice.IsConnectAble());
		mTextViewBlueSelect.setText(StringManage.decode(name.toString()));
		mDevice.SetSelectedDevice(strFullName);
		ProgramConfigWrapper.GetInstance(null).setDevicesName(strFullName);
		mBtnConnect.setEnabled(mDevice.IsConnectAble());
		mBtnConnect.setEnabled(true);

		mTextViewConnectionType.setText(getString(R.string.main_page_connection_type_blue));

		// Connects right away with the "name|MAC" value just saved.
		connectDevice();

		return true;
	}

    /**
     * The first three characters of the equipment name choose an analytics event name. The S520
     * check uses the phone model and is reached only when no prefix matches. An empty equipment
     * name sends nothing.
     */
    private void sendMachineType(){
        String strUserAction = "";
		String curDevice = DeviceParManage.GetInstance().GetCurrentEquipment();
        if(!curDevice.isEmpty()){
            String equipmentPrefix = curDevice.substring(0, 3);
            if(equipmentPrefix.equalsIgnoreCase("S55")){
                strUserAction = "mobile_S550";
            }
            else if(equipmentPrefix.equalsIgnoreCase("S82")){
                strUserAction = "Galaxy1";
            }
            else if(equipmentPrefix.equalsIgnoreCase("S86")){
                strUserAction = "Galaxy6";
            }
            else if(equipmentPrefix.equalsIgnoreCase("SQH")){
                strUserAction = "mobile_X2";
            }
            else if(equipmentPrefix.equalsIgnoreCase("SPH")){
                strUserAction = "mobile_X3";
            }
            else if(equipmentPrefix.equalsIgnoreCase("SEH")){
                strUserAction = "mobile_X5";
            }
            else if (Build.MODEL.equalsIgnoreCase("S520")) {
                strUserAction = "mobile_S520";
            }

			if(!strUserAction.isEmpty())
                MobclickAgent.onEvent(this, strUserAction);

			return;
		}
    }

	@Override
	public void onCoordinateStartListener(int nDialogID,boolean bUseHoriPreviousPoint,double dStartHorizontalCoordinate,
                                          double dStartVerticalCoordinate,double dStartHeightCoordinate){}

	public void onEventMainThread(MainUIEvent.CertisfyPromptEvent event) {
		if(event == null)
			return;

		ShowTipsInfo(event.getPrompt());

		// After the prompt, a user and password dialog with id 10 opens. Its answer arrives in
		// onUserAndPasswordListener.
		SelectUserAndPassDialog dlgSelect = SelectUserAndPassDialog.newInstance("认证", 10);
		dlgSelect.show(getSupportFragmentManager(), "userDialog");
	}

	@Override
	public void onUserAndPasswordListener(int nID,String nUserName,int nPassword){
		// The password arrives as an int and is turned into its decimal string before certificate
		// is called.
		xPVTSolution.getInstance().getxPOSEntity().certificate(nUserName,String.valueOf(nPassword));
	}

	@Override
	public void onExternalCoordinatePointListener(int dialogId, boolean bConfirm){
	}

	@Override
	public void onIpAndPortListener(int dialogId, String strIP, int nPort){
	}
}
