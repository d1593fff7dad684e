/*
 * Fetches the user's cloud devices from the server and lists each identify code with an online or
 * offline icon. The tapped code is returned to the caller as an OK result. Tapping the search row
 * clears the list and sends the device-list request through HttpManager with the stored login user
 * and token. The row stays disabled while the request is in flight. The Retrofit callback fills
 * mDeviceList, which SelectorItemAdapter reads directly. The options menu opens an IP and port
 * dialog, and its answer is saved with setCloudPara.
 */
package com.garnovex.southgnssserver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.SelectIpAndPortDialog;
import com.garnovex.net.HttpManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CloudServiceDeviceConnectActivity extends CustomActivity implements View.OnClickListener, SelectIpAndPortDialog.onIpAndPortListener{

	private ImageView mLoadingWifiImageView;
	private Animation animation;
	/**
	 * Filled only by the response callback; the adapter reads this field for both its count and
	 * its rows.
	 */
	private ArrayList<Device> mDeviceList;
	private ListView mListView;
	private SelectorItemAdapter mSearchAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIsShowParamSetTimeOutTip = false;
		
		setContentView(R.layout.layout_wifi_search_connect);
		getActionBar().setTitle(R.string.wifi_title);
		
		InitUI();
	}
	
	private void InitUI(){
		mDeviceList = new ArrayList<CloudServiceDeviceConnectActivity.Device>();
		mDeviceList.clear();
		
		mListView = (ListView)findViewById(R.id.listViewWifi);
		mSearchAdapter = new SelectorItemAdapter(CloudServiceDeviceConnectActivity.this);
		mListView.setAdapter(mSearchAdapter);

		// 加载动画
        animation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        
		mLoadingWifiImageView = (ImageView)findViewById(R.id.imageViewLoadingWifi);
		View view = findViewById(R.id.layoutSearchWifi);
		if( view != null ){
			view.setOnClickListener(this);
		}
	}
	
	private void onWifiAdd(){
		// The dialog reports the entered host and port through onIpAndPortListener.
		SelectIpAndPortDialog dialog = SelectIpAndPortDialog.newInstance("", 5);
		dialog.show(getSupportFragmentManager(), "IpDialog");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		case R.id.itemWifiAdd:
			onWifiAdd();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.wifi_menu, menu);
		// Returning true shows the wifi_menu items, including the add item handled in
		// onOptionsItemSelected.
		return true;
	}
	
	private void updateUI(boolean isSearching){
		View viewLayoutSearchWifi = findViewById(R.id.layoutSearchWifi);
		if( viewLayoutSearchWifi != null ){
			// Disabling the row while searching keeps a second tap from starting another request.
			viewLayoutSearchWifi.setEnabled(!isSearching);
		}
		
		if( mLoadingWifiImageView != null )
			mLoadingWifiImageView.setAnimation(isSearching?animation:null);
	}
	
	@Override
	public void onClick(View v) {
		if( v.getId() == R.id.layoutSearchWifi ){
			startSearchWifi();
			// The search row stays disabled until a response with HTTP 200 and status 0 has been
			// parsed completely, or the request fails.
			updateUI(true);
		}
	}
	
	private void startSearchWifi(){
		// The list is emptied here and the adapter is notified right away.
		mDeviceList.clear();
		mSearchAdapter.notifyDataSetChanged();
		// The user and token come from the stored login; "10" is passed as given.
		HttpManager.getInstance(this).doHttpRequest(HttpManager.getInstance(null).getServerAPI().getDeviceList(ProgramConfigWrapper.GetInstance(null).getLoginUser(), ProgramConfigWrapper.GetInstance(null).getToken(), "10"), new Callback<JsonObject>() {
			
			@Override public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
				// Responses with any other HTTP code are ignored.
				if (response.code() == 200){
					try {
						JsonObject jsonObject = response.body();
						// Status 0 marks success; any other status leaves the list empty. A
						// missing status or recordList throws inside the try and is only printed.
						if(jsonObject.get("status").getAsInt() == 0) {
							// Gson's toString gives the JSON text of the array, which org.json
							// then parses. For example, two records become two Device rows in
							// server order.
							String recordList = jsonObject.get("recordList").toString();
							// An empty string would not parse, so the callback returns before
							// building any rows.
							if (recordList.isEmpty()) {
								return;
							}
							JSONArray listDevice = new JSONArray(recordList);
							for (int i = 0; i < listDevice.length(); ++ i) {
								JSONObject record =  (JSONObject) listDevice.get(i);
								Device  device= new Device();
								device.devicenumber =  record.getString("identifyCode");
								// The int is widened to long; getView shows cloud_yes for 1 and
								// cloud_no for 0.
								device.statue =  record.getInt("onlineStatus");
								mDeviceList.add(device);
							}
							mSearchAdapter.notifyDataSetChanged();
							updateUI(false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override public void onFailure(Call<JsonObject> call, Throwable t) {
				updateUI(false);
			}
		});
	}

	@Override
	public void OnLoadingDialogTimeOut() {
	}

	@Override
	public void onIpAndPortListener(int index, String ip, int port) {
		// Saves the host and port in the program config; index is not used.
		ProgramConfigWrapper.GetInstance(this).setCloudPara(ip,port);
	}
	
	//适配器类
		private class SelectorItemAdapter extends BaseAdapter implements View.OnClickListener{
			private Context mContext;
			private LayoutInflater mLayoutInflater;
			
			public SelectorItemAdapter(Context context){
				mContext = context;
				mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			
			@Override
			public int getCount() {
				return mDeviceList.size();
			}
			
			@Override
			public Object getItem(int position) {
				// Returns the position, not the Device; onClick looks the device up by the row
				// tag.
				return position;
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView;
				if( view == null ){
					view = mLayoutInflater.inflate(R.layout.layout_blue_search_connect_item, null);
				}
				
				view.setOnClickListener(SelectorItemAdapter.this);
				// Recycled rows get the current position as their tag each time, so onClick reads
				// the right device.
				view.setTag(position);
				
				Device  device = mDeviceList.get(position);
				TextView blueName = (TextView)view.findViewById(R.id.textViewBlueName);
				if( blueName != null )
					blueName.setText(device.devicenumber);
				ImageView imageviewBlue = (ImageView)view.findViewById(R.id.imageViewBlue);
				// Values other than 1 or 0 set no icon, so a reused row keeps its previous
				// background.
				if( device.statue == 1 ){
					imageviewBlue.setBackgroundResource(R.drawable.cloud_yes);
				}
				else if(device.statue == 0){
					imageviewBlue.setBackgroundResource(R.drawable.cloud_no);
				}
				return view;
			}
			
			public void onClick(View v) {
				int index = (Integer) v.getTag();
				Device device = mDeviceList.get(index);
				Intent intent = new Intent();
				// Only the identify code goes back to the caller.
				intent.putExtra(ControlDataSourceGlobalUtil.main_select_wifi_item, device.devicenumber);
				CloudServiceDeviceConnectActivity.this.setResult(Activity.RESULT_OK, intent);
				
				CloudServiceDeviceConnectActivity.this.finish();
			}
		}
		 	 /**
		 	  * One list row: devicenumber holds identifyCode and statue holds onlineStatus, with
		 	  * defaults of an empty code and 0.
		 	  */
		 	 class Device {
			 String devicenumber = "";
			 long statue = 0;
		}
}
