/*
 * Lets the user pick a Bluetooth device and returns the chosen name and address to the caller as
 * an OK result. The list shows paired devices first, then devices found by a BlueSearchFragment
 * that has no view. The fragment is looked up by tag, so a recreated activity reuses the one
 * already attached. It reports back through OnBlueSearchItem and OnBlueSearchCompleted. The search
 * and stop buttons drive the fragment, and a Handler polls it once a second to reset the buttons
 * and loading indicator when discovery ends. SelectorItemAdapter reads the activity's list field
 * directly, so each change to that list must be followed by notifyDataSetChanged.
 */
package com.garnovex.southgnssserver;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovex.customwidget.CustomActivity;

import java.util.ArrayList;

public class BlueSearchConnectActivity extends CustomActivity implements View.OnClickListener, BlueSearchFragment.OnBlueSearchListener{
	private ImageView mLoadingImageView;
	/**
	 * Paired devices fill the first mnBlueCount positions and discovered devices follow them. The
	 * adapter reads this field rather than a copy, so a list swapped in by restore is shown on the
	 * next notify.
	 */
	private ArrayList<BluetoothDevice> mSearchBlueList;
	private SelectorItemAdapter mSearchBlueAdapter;
	private ListView mSearchBlueEqui;
	private TextView mLoadingTextView = null;
	private BlueSearchFragment mBlueSearchFragment;
	private Animation animation;
	/**
	 * Number of paired devices at the head of the list; getView uses it to choose between the
	 * paired and unpaired icon.
	 */
	private int mnBlueCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_blue_search_connect);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.blue_title);
		
		InitData();
		
		InitUI();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// BluetoothDevice is Parcelable, so the whole list can be put in the bundle and survives
		// recreation.
		outState.putParcelableArrayList("SearchBlueList", mSearchBlueList);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Replaces the list that InitData built in onCreate with the saved one; the adapter sees
		// it because it reads this field.
		mSearchBlueList = savedInstanceState.getParcelableArrayList("SearchBlueList");
		mSearchBlueAdapter.notifyDataSetChanged();
		
		if( mBlueSearchFragment != null ){
			// Discovery may still be running in the reused fragment, so the buttons follow its
			// current state rather than the idle default.
			UpdateUIIsSearchIng( mBlueSearchFragment.isDiscovering() );
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		default:
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	private void InitData(){
		// Check to see if we have a frag
        mBlueSearchFragment = (BlueSearchFragment)getSupportFragmentManager().findFragmentByTag("BlueSearchFrag");

        // If not, instantiate and add it to the activity
		if (mBlueSearchFragment == null) {
        	// Added with a tag and no container, so the findFragmentByTag lookup above finds this
        	// same instance after recreation.
        	mBlueSearchFragment = new BlueSearchFragment();
        	getSupportFragmentManager().beginTransaction().add(mBlueSearchFragment, "BlueSearchFrag").commit();
        }
		
		// The list and adapter must exist before getBluetoothDevice, which appends to the list and
		// notifies the adapter.
		mSearchBlueList = new ArrayList<BluetoothDevice>();
		
		mSearchBlueEqui = (ListView) this.findViewById(R.id.listViewBlueSearchEqui);
		mSearchBlueAdapter = new SelectorItemAdapter(BlueSearchConnectActivity.this);
		mSearchBlueEqui.setAdapter(mSearchBlueAdapter);
		
		getBluetoothDevice();
	}
	
	private void getBluetoothDevice() {
		BluetoothAdapter btAdapt = BluetoothAdapter.getDefaultAdapter();
		// With no Bluetooth adapter the list stays empty and mnBlueCount keeps its earlier value.
		if( btAdapt == null ) return;
		// When Bluetooth is off, the system is asked to turn it on; the code does not wait for the
		// answer, and getBondedDevices runs right away.
		if (!btAdapt.isEnabled()) {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			enableIntent.putExtra(
					BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
			startActivity(enableIntent);
		}

		// Example: with three paired devices they land at positions 0 to 2 and mnBlueCount becomes
		// 3, so only those rows get the blue_yes icon.
		mnBlueCount = 0;
		for (BluetoothDevice device : btAdapt.getBondedDevices()) {
			mSearchBlueList.add(device);
			mnBlueCount++;
		}

		mSearchBlueAdapter.notifyDataSetChanged();
	}
	
	private void InitUI(){
		Button btnSearch = (Button) this.findViewById(R.id.buttonBlueSearch);
		Button btnStopSearch = (Button)this.findViewById(R.id.buttonBlueStopSearch);
		if( btnSearch != null ) btnSearch.setOnClickListener(BlueSearchConnectActivity.this);
		if( btnStopSearch != null ) btnStopSearch.setOnClickListener(BlueSearchConnectActivity.this);
		
		mLoadingImageView = (ImageView)this.findViewById(R.id.imageViewLoading);
		mLoadingTextView = (TextView)this.findViewById(R.id.textViewLoadingTips);
        // 加载动画
        animation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);

		// The fragment is never null here because InitData runs before InitUI in onCreate.
		UpdateUIIsSearchIng(mBlueSearchFragment.isDiscovering());
	}
	
	private void UpdateUIIsSearchIng(final boolean running) {
		Button btnSearch = (Button) this.findViewById(R.id.buttonBlueSearch);
		Button btnStopSearch = (Button) this
				.findViewById(R.id.buttonBlueStopSearch);
		if (btnSearch == null || btnStopSearch == null)
			return;

		// Exactly one of the two buttons is visible: Search when idle, Stop while running.
		btnSearch.setVisibility(running ? View.INVISIBLE : View.VISIBLE);
		btnStopSearch.setVisibility(running ? View.VISIBLE : View.INVISIBLE);

		if (mLoadingImageView == null || mLoadingTextView == null)
			return;

		mLoadingImageView.setVisibility(running ? View.VISIBLE : View.GONE);
		mLoadingTextView.setVisibility(running ? View.VISIBLE : View.GONE);

		// Runs on a new thread; passing null detaches the loading animation once searching stops.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				// 开始动画
				mLoadingImageView.setAnimation(running ? animation : null);
			}
		});
		thread.start();
	}
	
	@Override
	public void onClick(View v) {
		if( v.getId() == R.id.buttonBlueSearch ){
			// Clearing and re-reading the paired devices keeps them at the head of the list and
			// resets mnBlueCount before new discoveries are appended.
			mSearchBlueList.clear();
			getBluetoothDevice();
			mSearchBlueAdapter.notifyDataSetChanged();

			if (mBlueSearchFragment != null)
				mBlueSearchFragment.startSearchBlue();
			UpdateUIIsSearchIng(true);
			// Starts the poll in handler; each message posts itself again until discovery has
			// ended.
			handler.sendEmptyMessageDelayed(1, 1000);
		}else if( v.getId() == R.id.buttonBlueStopSearch ){
			if( mBlueSearchFragment != null )
				mBlueSearchFragment.stopSearchBlue();
			UpdateUIIsSearchIng(false);
			
			// Drops any queued poll so it cannot run after the user has stopped the search.
			handler.removeMessages(1);
		} 
	}
	
	@Override
	public void OnBlueSearchItem(BluetoothDevice device) {
		// Devices with neither address nor name are ignored, and contains drops duplicates by
		// BluetoothDevice equality, which compares addresses.
		if (device.getAddress().isEmpty() && device.getName().isEmpty())
			return;

		if (!mSearchBlueList.contains(device)) {
			mSearchBlueList.add(device);
			mSearchBlueAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void OnBlueSearchCompleted() {
		// Called by the fragment when discovery finishes; only the UI is reset here, and the
		// handler's poll stops itself on its next tick.
		UpdateUIIsSearchIng(false);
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
			return mSearchBlueList.size();
		}
		
		@Override
		public Object getItem(int position) {
			// Returns the position rather than the device; onClick finds the device through the
			// view tag instead.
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
			
			// Rows are recycled, so the click listener and position tag are set again on every
			// call for onClick to use.
			view.setOnClickListener(SelectorItemAdapter.this);
			view.setTag(position);
			
			BluetoothDevice device = mSearchBlueList.get(position);
			TextView blueName = (TextView)view.findViewById(R.id.textViewBlueName);
			// Falls back to the address when the name is null or empty.
			if( blueName != null )
				blueName.setText((device.getName() != null && device.getName().length() != 0) ? device.getName() : device.getAddress());
			
			ImageView imageviewBlue = (ImageView)view.findViewById(R.id.imageViewBlue);
			if( position < mnBlueCount ){
				imageviewBlue.setBackgroundResource(R.drawable.blue_yes);
			}
			else{
				imageviewBlue.setBackgroundResource(R.drawable.blue_no);
			}
			
			return view;
		}
		
		public void onClick(View v) {
			// The tag holds the row position set in getView; the name and address go back to the
			// caller under the shared keys, then this screen closes.
			int index = (Integer) v.getTag();
			BluetoothDevice device = mSearchBlueList.get(index);
			Intent intent = new Intent();
			intent.putExtra(ControlDataSourceGlobalUtil.main_select_blue_item_name, device.getName());
			intent.putExtra(ControlDataSourceGlobalUtil.main_select_blue_item_address, device.getAddress());
			BlueSearchConnectActivity.this.setResult(Activity.RESULT_OK, intent);
			
			BlueSearchConnectActivity.this.finish();
		}
	}
	
	/**
	 * Handles message 1. While the fragment is still discovering, the message is posted again
	 * after 1000 ms. Once discovery stops, the search is stopped, the UI is reset and any queued
	 * poll is removed.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if( !mBlueSearchFragment.isDiscovering() ){
				mBlueSearchFragment.stopSearchBlue();
				UpdateUIIsSearchIng(false);
				removeMessages(1);
			}
			else{
				handler.sendEmptyMessageDelayed(1, 1000);
			}
		}
		
	};
}
