/*
 * Shows a scrolling log of the data a receiver device sends, and lets the user send commands back
 * to it. InitData registers a ReceiverListener. Its callback turns each chunk into hex or plain
 * text and posts it through mHandler, which appends it to mSerialListItem for
 * SerialDataItemAdapter to draw. Taps on the toolbar views flip the hex/text and pause flags,
 * start or stop the debug file, clear the log, or send the typed text. The short-command menu
 * sends fixed commands whose set depends on the data link type and a parsed board type. The
 * mbShowHex and mbStart flags are read by the callback and kept across recreation in the
 * saved-instance bundle.
 */
package com.garnovex.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.TemplateInputDialog;
import com.garnovex.devicepar.DeviceParManage;
import com.garnovex.register.RegisterManage;
import com.garnovex.southgnssserver.R;
import com.garnovex.topdevice.FileManage;
import com.garnovex.topdevice.GnssCommandTrimble;
import com.garnovex.topdevice.ReceiverListener;
import com.garnovex.topdevice.TopDataIOFactory;
import com.garnovex.topdevice.TopDeviceManage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("NewApi")
public class SettingPageDebugActivity extends CustomActivity implements View.OnClickListener,
	TemplateInputDialog.OnInputConfirmedListener
{
	/**
	 * Message "what" value the handler uses for one received chunk; it is the only case the
	 * handler acts on.
	 */
	private static final int serial_data = 1;
	
	/**
	 * Menu item ids for the short-command submenu; onOptionsItemSelected switches on these same
	 * values, so each id must stay unique among the menu items.
	 */
	private final int unknow_command_1 = 200;
	private final int unknow_command_2 = 201;
	private final int unknow_command_3 = 202;
	
	private final int box_register = 203;

    private final int unknow_command_5 = 205;
	
	private final int unknow_command_6 = 206;
	private final int unknow_command_7 = 207;
	private final int unknow_command_8 = 208;
	private final int unknow_command_9 = 209;
	private final int unknow_command_10 = 210;

	private final int unknow_command_11 = 211;
	private final int unknow_command_12 = 212;
	private final int unknow_command_13 = 213;
	private final int unknow_command_14 = 214;
	private final int unknow_command_15 = 215;
	private final int unknow_command_16 = 216;
	private final int unknow_command_17 = 217;

	private final int unknow_command_18 = 218;
	private final int unknow_command_19 = 219;
	private final int unknow_command_20 = 220;
	private final int unknow_command_21 = 221;
	private final int unknow_command_22 = 222;
	private final int unknow_command_23 = 223;
	private final int unknow_command_24 = 224;
	private final int unknow_command_25 = 225;
	private final int unknow_command_26 = 226;

	
	/**
	 * Once the log holds more than this many lines, the next append clears it first (see
	 * PostDataToUI).
	 */
	private static final int list_max = 500;
	ListView mSerialDataListView;
	SerialDataItemAdapter mAdapter;
	LocationManager mLocationManager ;
	
	private ArrayList<String> mSerialListItem = new ArrayList<String>(); 
	/**
	 * Read by the receiver callback when each chunk arrives, so changing it affects only data
	 * received afterwards; lines already in the log keep their earlier format.
	 */
	private boolean mbShowHex = false;
	/**
	 * When false the callback drops incoming data instead of buffering it, so nothing received
	 * while paused shows up later.
	 */
	private boolean mbStart = true;
	
	/**
	 * Request code handed to the register-code dialog and matched in onInputConfirmed; it has the
	 * same value as list_max, but the two are unrelated.
	 */
	private final int unique_box_reigster = 500;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Cleared before super.onCreate runs.
		is_initEvent = false;
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting_debug);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.setting_rtk_serial_debug);
		
		// InitData runs before InitUI, so the listener can already post chunks while mAdapter is
		// still null; PostDataToUI checks for this.
		InitData();
		
		InitUI();
		
	}

	/**
	 * The two flags are stored under keys that onRestoreInstanceState reads back.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("IsShowHex", mbShowHex);
		outState.putBoolean("IsShowStart", mbStart);
	}

	/**
	 * InitUI has already drawn the labels from the field defaults, so the restored flags are
	 * pushed to the labels again here.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mbShowHex = savedInstanceState.getBoolean("IsShowHex");
		mbStart = savedInstanceState.getBoolean("IsShowStart");
		UpdateUIShowHex(mbShowHex);
		UpdateUIShowStart(mbStart);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	
	/**
	 * The listener is unregistered before the activity finishes, so the device manager stops
	 * calling back into this instance.
	 */
	@Override
	public void finish() {
		//停止数据监听
		TopDeviceManage.GetInstance(null,null).UnReceiverListener();
		
		super.finish();
		overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
	}
	
	/**
	 * Wraps the chunk in a Bundle under "serial_data" and hands it to mHandler, so the list is
	 * changed on the handler's thread, not in the receiver callback.
	 */
	private void PostMessageData(String strSerialData)
	{
		Message msg = new Message();  
		msg.what = serial_data;  
		Bundle bundle = new Bundle(); 
		bundle.putString("serial_data", strSerialData);
		msg.setData(bundle);  
		if(mHandler != null)
		{
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Appends one line. Trace: with 501 lines stored, size 501 > 500, so the list is cleared and
	 * holds only the new line. The lock is the same one the adapter and the clear button take.
	 */
	private void PostDataToUI(String strDataToUI)
	{
		if(mSerialListItem == null)
			return ;
		synchronized(mSerialListItem)
		{
			if(mSerialListItem.size()> list_max)
				mSerialListItem.clear();
			mSerialListItem.add(strDataToUI);
		}
		if(mAdapter != null)
		{
			mAdapter.notifyDataSetChanged();
		}
		
	}
	/**
	 * Created by a field initializer, so it is bound to the looper of the thread that builds the
	 * activity. Chunks posted from the callback are therefore applied there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what){ 	
			case serial_data:
				{
					Bundle bundle = msg.getData();
					String strSerialData = bundle.getString("serial_data");   
					PostDataToUI(strSerialData);
				}
				break;
			default:
				break;
			}
		}
	}; 
	
	/**
	 * The submenu is always added and shown with its icon, but it can be empty: this happens in
	 * M8T mode, or when the board type matches no case.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		SubMenu subMenu = menu.addSubMenu(getString(R.string.ShortCommand));

		// Local and serial links pick commands from the board type parsed from the machine ID.
		if( TopDataIOFactory.DataLinkerType.LOCAL == TopDeviceManage.GetInstance(null, null).GetSelectedDataLinker() 
				|| TopDataIOFactory.DataLinkerType.SERIALPORT == TopDeviceManage.GetInstance(null, null).GetSelectedDataLinker() ){
			if( TopDeviceManage.GetInstance(null, null).isM8TMode() ){
			}else {
				// Char case labels compare as their numeric codes. A parsed field of 78 selects
				// the 'N' case, and 23 and 34 ('"') both select the first group.
				int broadType = getBroadType() ;
				switch(broadType){
					case 23:
					case '"':{
						subMenu.add(0, unknow_command_1, 0,getString(R.string.UnknowCommand_1));
						subMenu.add(0, unknow_command_2, 0,getString(R.string.UnknowCommand_2));
						subMenu.add(0, unknow_command_3, 0,getString(R.string.UnknowCommand_3));
						break;}
					case 'N':{
						subMenu.add(0, unknow_command_5, 0,"M8 Init BD");
						subMenu.add(0, unknow_command_6, 0,"M8 only GPS");
						subMenu.add(0, unknow_command_7, 0,"M8 only GLONASS");
						subMenu.add(0, unknow_command_8, 0,"M8 only BD");
						subMenu.add(0, unknow_command_9, 0,"M8 GPS+GLONASS");
						subMenu.add(0, unknow_command_10, 0,"M8 GPS+BD");
						break;}
					case 'K':{
						subMenu.add(0, unknow_command_11, 0,"M8 GPS+GLONASS");
						subMenu.add(0, unknow_command_12, 0,"M8 GPS+BD");
						subMenu.add(0, unknow_command_13, 0,"RTCM3");
						break;}
					case 'L':{
						subMenu.add(0, unknow_command_18, 0,"GPS + BD");
						subMenu.add(0, unknow_command_19, 0,"GPS + GLONASS");
						subMenu.add(0, unknow_command_20, 0,"only GPS");
						subMenu.add(0, unknow_command_21, 0,"only BD");
						subMenu.add(0, unknow_command_22, 0,"GST");
						subMenu.add(0, unknow_command_23, 0,"Change Baud 57600");
						subMenu.add(0, unknow_command_24, 0,"ZDA");
						break;}
					case 'V':{
						subMenu.add(0, unknow_command_1, 0,getString(R.string.UnknowCommand_1));
						subMenu.add(0, unknow_command_2, 0,getString(R.string.UnknowCommand_2));
						subMenu.add(0, unknow_command_3, 0,getString(R.string.UnknowCommand_3));
						break;}
					default:
						break;
				}
			}
			
		}else if((TopDataIOFactory.DataLinkerType.LOCAL != TopDeviceManage.GetInstance(null, null).GetSelectedDataLinker())
				&& (!DeviceParManage.GetInstance().IsSicVersion20())){ 
			subMenu.add(0, box_register, 0,getString(R.string.BoxRegister));
			}else if( TopDataIOFactory.DataLinkerType.BLUETOOTH == TopDeviceManage.GetInstance(null, null).GetSelectedDataLinker() ){
				// For Bluetooth the board type comes from the current equipment name, not the
				// machine ID.
				int blueType = getBlueType();
				switch (blueType ) {
				case 23:{
						subMenu.add(0, unknow_command_1, 0,getString(R.string.UnknowCommand_1));
						subMenu.add(0, unknow_command_2, 0,getString(R.string.UnknowCommand_2));
						subMenu.add(0, unknow_command_3, 0,getString(R.string.UnknowCommand_3));
					break;
				}
				case 'N':{
						subMenu.add(0, unknow_command_5, 0,"M8 Init BD");
						subMenu.add(0, unknow_command_6, 0,"M8 only GPS");
						subMenu.add(0, unknow_command_7, 0,"M8 only GLONASS");
						subMenu.add(0, unknow_command_8, 0,"M8 only BD");
						subMenu.add(0, unknow_command_9, 0,"M8 GPS+GLONASS");
						subMenu.add(0, unknow_command_10, 0,"M8 GPS+BD");
					break;
				}
				case 'V':{
						subMenu.add(0, unknow_command_1, 0,getString(R.string.UnknowCommand_1));
						subMenu.add(0, unknow_command_2, 0,getString(R.string.UnknowCommand_2));
						subMenu.add(0, unknow_command_3, 0,getString(R.string.UnknowCommand_3));
					break;
				}
				default:
					break;
				}
			
			}
		// getItem of a SubMenu returns the item that opens it in the parent menu; that item gets
		// the icon and is always shown in the action bar.
		MenuItem menuItem = subMenu.getItem(); 
		menuItem.setIcon(R.drawable.mm_title_btn_menu_normal2);
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Every branch, including ids not listed, ends by returning true, so the selection is always
	 * reported as handled.
	 */
	public boolean onOptionsItemSelected(MenuItem item) { 
		switch (item.getItemId()) {
			case android.R.id.home:{
				finish(); 
				break;
			}
			case unknow_command_1:
			{
				// The first three ids send strings built by GnssCommandTrimble, not the fixed hex
				// text used below.
				String strCommand = GnssCommandTrimble.GetResetBoardCommand();
				TopDeviceManage.GetInstance(null,null).SendCommand(strCommand);
				break;
			}
			
			case unknow_command_2:
			{
				String strCommand = GnssCommandTrimble.GetInitializeCommand();
				TopDeviceManage.GetInstance(null,null).SendCommand(strCommand);
				break;
			}

			case unknow_command_3:
			{
				String strCommand = GnssCommandTrimble.GetUnLogAllCommand();
				TopDeviceManage.GetInstance(null,null).SendCommand(strCommand);
				break;
			}
			
			case box_register:
			{
				// The dialog reports back through onInputConfirmed with unique_box_reigster as the
				// item, which is how that callback knows to send a register command.
				TemplateInputDialog.newInstance(getString(R.string.PleaseInputRegisterCode), unique_box_reigster,InputType.TYPE_CLASS_TEXT, null).show(getFragmentManager(), "BoxRegisterDialog");
				break;
			}
		// From here on, most commands are fixed space-separated hex text passed to SendCommand
		// exactly as written.
		case unknow_command_5:{
			TopDeviceManage.GetInstance(null,null).SendCommand("B5 62 06 17 0C 00 00 41 00 02 00 00 00 00 00 00 00 00 6C 3E");
			break;
		}
		case unknow_command_6:{
			// Ids 6 to 10 each follow their command with saveM8N, which waits and then sends a
			// second fixed command.
			TopDeviceManage.GetInstance(null,null).SendCommand("B5 62 06 3E 1C 00 00 00 20 " +
					"03 00 08 10 00 01 00 01 01 " +
					"03 08 10 00 00 00 01 01 " +
					"06 08 10 00 00 00 01 01 " +
					"DB CA");
			saveM8N();
			break;
		}

		case unknow_command_7:{
			TopDeviceManage.GetInstance(null,null).SendCommand("B5 62 06 3E 1C 00 00 00 20 " +
					"03 00 08 10 00 00 00 01 01 " +
					"03 08 10 00 00 00 01 01 " +
					"06 08 10 00 01 00 01 01 " +
					"DB BA");
			saveM8N();
			break;
		}
		case unknow_command_8:{
			TopDeviceManage.GetInstance(null,null).SendCommand("B5 62 06 3E 1C 00 00 00 20 " +
					"03 00 08 10 00 00 00 01 01 " +
					"03 08 10 00 01 00 01 01 " +
					"06 08 10 00 00 00 01 01 " +
					"DB C2");
			saveM8N();
			break;
		}

		case unknow_command_9:{
			TopDeviceManage.GetInstance(null,null).SendCommand("B5 62 06 3E 1C 00 00 00 20 " +
					"03 00 08 10 00 01 00 01 01 " +
					"03 08 10 00 00 00 01 01 " +
					"06 08 10 00 01 00 01 01 " +
					"DC CE");
			saveM8N();
			break;
		}

		case unknow_command_10:{
			TopDeviceManage.GetInstance(null,null).SendCommand("B5 62 06 3E 1C 00 00 00 20 " +
					"03 00 08 10 00 01 00 01 01 " +
					"03 08 10 00 01 00 01 01 " +
					"06 08 10 00 00 00 01 01 " +
					"DC D6");
			saveM8N();
			break;
		}
		// Ids 11 to 13 follow their command with saveM8P instead of saveM8N.
		case unknow_command_11:{
			TopDeviceManage.GetInstance(null,null).SendCommand("B5 62 06 3E 24 00 00 00 1C 04 " +
					"00 08 10 00 01 00 01 01 " +
					"03 08 10 00 00 00 01 01 " +
					"05 00 03 00 01 00 01 01 " +
					"06 08 0E 00 01 00 01 01 " +
					"EA FC");
			saveM8P();
			break;

		}
		case unknow_command_12:{
			TopDeviceManage.GetInstance(null,null).SendCommand("B5 62 06 3E 24 00 00 00 1C 04 " +
					"00 08 10 00 01 00 01 01 " +
					"03 08 10 00 01 00 01 01 " +
					"05 00 03 00 01 00 01 01 " +
					"06 08 0E 00 00 00 01 01 " +
					"EA 0C");
			saveM8P();
			break;
		}
		case unknow_command_13:{
			TopDeviceManage.GetInstance(null,null).SendCommand("B5 62 06 00 14 00 01 00 00 00 D0 08 00 00 00 E1 00 00 23 00 03 00 00 00 00 00 FA A9");
			saveM8P();
			break;
		}
		// Ids 14 to 17 call switchSateliteSystem with a fixed argument and show its boolean result
		// as "success" or "false" in a toast.
		case unknow_command_14:{
			Toast.makeText(this,
					String.format("%s%s", "switch gps + glonass\n",
							TopDeviceManage.GetInstance(null, null).switchSateliteSystem(5) ? "success"
									: "false"), Toast.LENGTH_SHORT).show();
			break;
		}
		case unknow_command_15:{
			Toast.makeText(this,
					String.format("%s%s", "switch GPS + BeiDou\n",
							TopDeviceManage.GetInstance(null, null).switchSateliteSystem(33) ? "success"
									: "false"), Toast.LENGTH_SHORT).show();
			break;
		}
		case unknow_command_16:{
			Toast.makeText(this,
					String.format("%s%s", "switch GPS + BeiDou + Galileo\n",
							TopDeviceManage.GetInstance(null, null).switchSateliteSystem(41) ? "success"
									: "false"), Toast.LENGTH_SHORT).show();
			break;
		}
		case unknow_command_17:{
			Toast.makeText(this,
					String.format("%s%s", "switch GPS + BeiDou + Galileo + QZ\n",
							TopDeviceManage.GetInstance(null, null).switchSateliteSystem(57) ? "success"
									: "false"), Toast.LENGTH_SHORT).show();
			break;
		}



		// Ids 18 to 24 send a single fixed command each, with no follow-up save call.
		case unknow_command_18:{
			TopDeviceManage.GetInstance(null,null).SendCommand("23 3E 03 11 02 00 03 01 1A 76");
			break;
		}
		case unknow_command_19:{
			TopDeviceManage.GetInstance(null,null).SendCommand("23 3E 03 11 02 00 06 01 1D 7C");
			break;
		}
		case unknow_command_20:{
			TopDeviceManage.GetInstance(null,null).SendCommand("23 3E 03 11 02 00 02 01 19 74");
			break;
		}
		case unknow_command_21:{
			TopDeviceManage.GetInstance(null,null).SendCommand("23 3E 03 11 02 00 01 01 18 72");
			break;
		}
		case unknow_command_22:{
			TopDeviceManage.GetInstance(null,null).SendCommand("23 3E 03 51 04 00 0B 01 01 01 66 99");
			break;
		}
		case unknow_command_23:{
			TopDeviceManage.GetInstance(null,null).SendCommand("23 3E 03 21 06 00 01 05 00 00 00 01 31 97");
			break;
		}
		case unknow_command_24:{
			TopDeviceManage.GetInstance(null,null).SendCommand("23 3E 03 51 04 00 01 01 01 5C 71");
			break;
		}
	   }
		return true;
	}

	/**
	 * Sleeps 500 ms on the calling thread, which is the UI thread when reached from the menu, so
	 * the follow-up command goes out after the one sent just before. An interrupt is only printed
	 * and the command is still sent.
	 */
	private void saveM8P(){
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		TopDeviceManage.GetInstance(null,null).SendCommand("B5 62 06 09 0D 00 00 00 00 00 FF FF 00 00 00 00 00 00 03 1D AB");
	}
	/**
	 * Same wait-then-send order as saveM8P, but with its own fixed follow-up command.
	 */
	private void saveM8N(){
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		TopDeviceManage.GetInstance(null,null).SendCommand("B5 62 06 09 0C 00 00 00 00 00 FF FF 00 00 00 00 00 00 19 80");
	}
	
	/**
	 * This is the only call in this class that passes a context and location manager to
	 * TopDeviceManage.GetInstance; every other call passes nulls.
	 */
	private void InitData()
	{
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		//获取Location提供者名称
		String strprovider = TopDeviceManage.GetInstance(this, mLocationManager).GetLocationProviderName(); 
		
		// The listener is registered only when a provider name exists and that provider is
		// enabled. Otherwise the log stays empty, and finish still calls UnReceiverListener.
		if(strprovider != null)
		{
			boolean provider_enabled = mLocationManager.isProviderEnabled(strprovider);
			if(provider_enabled)
			{
				//注册serial数据监听
				TopDeviceManage.GetInstance(null,null).RegReceiverListener(
					new ReceiverListener() {
							@Override
							public void OnReceiverCallBack(int data_length, byte[] data_serial) {
								// Only data_length bytes are used, so any bytes past that in
								// data_serial are ignored.
								String strDataToUI = new String();
								if(!mbStart)
									return ;
								{
									if(mbShowHex)
									{
										strDataToUI = getHexString(data_serial, data_length);
									}else
									{
										// Text mode decodes the bytes with the platform default
										// charset.
										strDataToUI = new String(data_serial, 0,data_length);
									}
									PostMessageData(strDataToUI);
								}
							}
						}
					);
			}
		}
	}
	
	private void InitUI()
	{
		mSerialDataListView = (ListView)findViewById(R.id.listViewSerialData);
		// Always-scroll transcript mode keeps the newest appended line in view.
		mSerialDataListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		mAdapter = new SerialDataItemAdapter(this);
		mSerialDataListView.setAdapter(mAdapter);
		
		View viewIsHex = findViewById(R.id.layoutDebugIsShowHex);
		View viewIsStart = findViewById(R.id.layoutDebugIsStartOrStop);
		View viewIsSave = findViewById(R.id.layoutDebugIsSave);
		View viewIsClear = findViewById(R.id.layoutDebugClear);
		View viewIsSend = findViewById(R.id.buttonDebugSend);
		// Each toolbar view is optional in the layout; missing ones simply get no click handling.
		if(viewIsHex != null)
			viewIsHex.setOnClickListener(this);
		if(viewIsStart != null)
			viewIsStart.setOnClickListener(this);
		if(viewIsSave != null)
			viewIsSave.setOnClickListener(this);
		if(viewIsClear != null)
			viewIsClear.setOnClickListener(this);
		if(viewIsSend != null)
			viewIsSend.setOnClickListener(this);
		
		UpdateUIShowHex(mbShowHex);
		UpdateUIShowStart(mbStart);
		// The save label reflects FileManage's actual state rather than a field, so it stays
		// correct if a file was already open when this screen started.
		UpdateUISaveStart(FileManage.GetInstance().IsOpen());
	}
	
	private void UpdateUIShowHex(boolean bIsHex)
	{
		TextView textView = (TextView)findViewById(R.id.textViewDebugHex);
		String strHex = getString(bIsHex?R.string.setting_rtk_serial_debug_data_hex:R.string.setting_rtk_serial_debug_data_str);
		if(textView != null)
			textView.setText(strHex);
	}
	
	private void UpdateUIShowStart(boolean bIsStart)
	{
		ImageView imageView = (ImageView)findViewById(R.id.imageViewDebugStartOrStop);
		TextView textView = (TextView)findViewById(R.id.textViewDebugStartOrStop);
		if(imageView != null && textView != null)
		{
			imageView.setBackgroundResource(bIsStart?R.drawable.data_pause:R.drawable.data_start);
			textView.setText(bIsStart?R.string.setting_rtk_serial_debug_data_pause:R.string.setting_rtk_serial_debug_data_start);
		}
	}
	
	private void UpdateUISaveStart(boolean bIsStart)
	{
		ImageView imageView = (ImageView)findViewById(R.id.imageViewDebugSaveOrStop);
		TextView textView = (TextView)findViewById(R.id.textViewDebugSaveOrStop);
		
		if(imageView != null && textView != null)
		{
			imageView.setBackgroundResource(bIsStart?R.drawable.data_not_save:R.drawable.data_save);
			textView.setText(bIsStart?R.string.setting_rtk_serial_debug_data_no_save:R.string.setting_rtk_serial_debug_data_save);
		}
	}
	
	/**
	 * Formats each byte as two uppercase hex digits plus a space. Negative bytes print as their
	 * unsigned value, so {0x0A, -1} with length 2 gives "0A FF " with a trailing space.
	 */
	private String getHexString(byte[] bytes, int length)
	{
		String strHex = "";
		String strHexTemp;
		for (int i=0; i<length; i++)
		{
			strHexTemp = String.format("%02X ", bytes[i]);
			strHex += strHexTemp;
		}
		return strHex;
	}
	
	@Override
	public void onClick(View view) {

		// Toggling hex mode only redraws existing lines; they were converted on arrival and are
		// not converted again.
		if(view.getId() == R.id.layoutDebugIsShowHex)
		{
			mbShowHex = !mbShowHex;   
			UpdateUIShowHex(mbShowHex);
			if(mAdapter != null)
			{
				mAdapter.notifyDataSetChanged();;
			}
		}else if(view.getId() == R.id.layoutDebugIsStartOrStop)
		{
			mbStart = !mbStart;   
			UpdateUIShowStart(mbStart);
		}else if(view.getId() == R.id.layoutDebugIsSave)
		{
			// Toggles the debug file: an open file is closed; otherwise a new one is created and
			// its path is shown first.
			boolean bIsOpen = FileManage.GetInstance().IsOpen();
			if(bIsOpen)
			{
				FileManage.GetInstance().Close();
			}else
			{
				// The name is a fourteen-digit yyyyMMddHHmmss timestamp with ".txt" under the
				// "/debug" folder of FileManage's path, so two starts within the same second get
				// the same name.
				String strDebugDir = FileManage.GetInstance().getFilePathString() + "/debug";
				//默认为txt文件格式文档
				Date date = new Date(System.currentTimeMillis());   
				String strFileTemp = "/%s.txt";
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				strFileTemp = String.format(strFileTemp, sdf.format(date));
				strFileTemp = strDebugDir + strFileTemp;
				ShowTipsInfo(strFileTemp);
				FileManage.GetInstance().Create(strFileTemp);
			}
			// The label is refreshed from IsOpen after the call, so it shows whether Create or
			// Close really took effect.
			UpdateUISaveStart(FileManage.GetInstance().IsOpen());
		}else if(view.getId() == R.id.layoutDebugClear)
		{
			// Cleared under the same lock that PostDataToUI and getView use.
			synchronized(mSerialListItem)
			{
				mSerialListItem.clear();
			}
			if(mAdapter != null)
			{
				mAdapter.notifyDataSetChanged();
			}
		}else if(view.getId() == R.id.buttonDebugSend)
		{
			EditText editText = (EditText)findViewById(R.id.editTextDebug);
			
			if(editText != null)
			{
				String strEditSend = editText.getText().toString();
				// The typed text is sent as-is with CR LF appended; an empty field still sends a
				// bare line ending.
				TopDeviceManage.GetInstance(null,null).SendCommand(strEditSend + "\r\n");
			}
		}
	}

	/**
	 * Reads mSerialListItem from the enclosing activity directly, so it has no copy of its own to
	 * keep in sync.
	 */
	private class SerialDataItemAdapter extends BaseAdapter
	{

		public SerialDataItemAdapter(Context context)
		{
			mContext = context;
			mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return  mSerialListItem.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Reuses a recycled row view when the list supplies one, and inflates a new one only
			// when it does not.
			if(view == null)
			{
				view = mLayoutInflater.inflate(R.layout.layout_setting_debug_list_item, null);
			}

			TextView textViewInfo = (TextView)(view.findViewById(R.id.textViewInfo));

			if(textViewInfo != null)
			{
				String strLine = new String();
				synchronized(mSerialListItem)
				{
					// A position past the current end, for example just after a clear, shows an
					// empty line instead of throwing.
					if(position < mSerialListItem.size())
						strLine = mSerialListItem.get(position);
				}
				textViewInfo.setText(strLine);
			}
			return view;
		}
		
		private Context mContext;
		private LayoutInflater mLayoutInflater;
	}

	@Override
	public void onInputConfirmed(int item, String inputString) {
    	switch (item) {
		case unique_box_reigster:
			// 注册码格式：XXXX XXXX XXXX XXXX ，去除其中的空格
			if(null != inputString) {
				// Spaces are stripped, so "AB12 CD34" is sent as "#sic,,set,device.regi,AB12CD34"
				// followed by CR LF. Null input sends nothing.
				inputString = inputString.replace(" ", "");
				final String command = "#sic,,set,device.regi," + inputString + "\r\n";
				TopDeviceManage.GetInstance(null, null).SendCommand(command);
			}
			
			break;

		default:
			break;
		}

	}

	/**
	 * Returns -1 unless the machine ID is exactly 15 characters. Otherwise it parses the two
	 * characters at indexes 7 and 8 as an integer; "78" there gives 78, and non-digits give -1
	 * through the caught exception.
	 */
	private int getBroadType(){
		RegisterManage registerManage = RegisterManage.GetInstance(SettingPageDebugActivity.this);
		String machineID = registerManage.getMachineID();
		if(machineID.length() != 15){
			return -1;
		}
		int length;
		try {
			length = Integer.valueOf(machineID.substring(7, 9));
		} catch (Exception e) {
			length = -1;
		}
		return length;
	}

	/**
	 * Uses the same 15-character, indexes-7-to-8 rule as getBroadType, but only for equipment
	 * names containing the fixed marker string; any other name gives -1.
	 */
	private int getBlueType(){
		DeviceParManage deviceParManage = DeviceParManage.GetInstance();
		String equipmentName = deviceParManage.GetCurrentEquipment();
		if(equipmentName.contains("S600")){
			if(equipmentName.length() != 15){
				return -1;
			}
			int boardType;
			try {
				boardType = Integer.valueOf(equipmentName.substring(7, 9));
			} catch (Exception e) {
				boardType = -1;
			}
			return  boardType;
		}
		return -1;
	}
}
