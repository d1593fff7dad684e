/*
 * Shows the device names known to the device manager in a list and lets the user pick one, which
 * is handed back to the calling activity as the result. Tapping the search row clears the list,
 * starts a network scan, and arms a 3-second timer from the base activity. Scan hits arrive
 * through onEventMainThread and are appended as they come. When the timer fires, the list is
 * rebuilt from the manager's full device set. mIsSearchingWifi blocks a second scan while one is
 * running, and a user-entered ip and port can be added to the manager by hand.
 */
package com.garnovex.southgnssserver;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.SelectIpAndPortDialog;
import com.garnovex.glue.NetConfigWifiEvent;
import com.garnovex.topdevice.TCPSocketTopIO;
import com.garnovex.topdevice.TopDeviceManage;

import java.util.Locale;

public class WifiSearchConnectActivity extends CustomActivity implements
        View.OnClickListener, SelectIpAndPortDialog.onIpAndPortListener,
        AdapterView.OnItemClickListener{
    private ListView mListView;
    private ImageView mLoadingWifiImageView;
    private ArrayAdapter<String> mAdapter;
    /**
     * True from a search tap until the timer timeout, and used to ignore repeated taps on the
     * search row.
     */
    private boolean mIsSearchingWifi;
    /**
     * Spinner animation, attached to the loading image only while a search runs.
     */
    private Animation animation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIsShowParamSetTimeOutTip = false;
        setContentView(R.layout.layout_wifi_search_connect);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.wifi_title);
        InitData();
        InitUI();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
        // Saves the search flag under this key, but on restore the running timer decides the value
        // instead.
        savedInstanceState.putBoolean("SearchIngWifi",mIsSearchingWifi);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
        mIsSearchingWifi = savedInstanceState.getBoolean("SearchIngWifi");
        // The timer state overrides the saved flag, so a search whose timer has already expired is
        // shown as finished.
        mIsSearchingWifi = getTimer().timerIsRunning();
        updateUI(mIsSearchingWifi);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Every branch falls through to the superclass call, so its result becomes the return
            // value.
            case android.R.id.home:
                WifiSearchConnectActivity.this.finish();
                break;
            case R.id.itemWifiAdd:
                onWifiAdd();
                break;
            case R.id.itemWifiSystemSetting:
                onSystemWifiSetting();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.wifi_menu, menu);
        return true;
    }

    private void InitData() {

    }

    private void InitUI() {
        mListView = (ListView)findViewById(R.id.listViewWifi);
        // The adapter starts empty, and updateAdapterList fills it before it is bound to the list
        // view.
        mAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1);

        updateAdapterList();

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        //set loading UI.
        animation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        mLoadingWifiImageView = (ImageView)findViewById(R.id.imageViewLoadingWifi);
        View layoutSearchWifi = findViewById(R.id.layoutSearchWifi);
        if (layoutSearchWifi != null)
            layoutSearchWifi.setOnClickListener(this);
    }

    private void updateAdapterList(){
        // Returns early if called before InitUI has created the adapter.
        if (mAdapter == null)
            return;
        mAdapter.clear();
        // Rebuilds the whole list from the manager's current device array, replacing any scan-only
        // entries.
        TopDeviceManage topDeviceManage = TopDeviceManage.GetInstance(null, null);
        String[] curDevices = topDeviceManage.GetAvailableDevices();
        for (int i = 0; i < curDevices.length; i++) {
            mAdapter.add(curDevices[i]);
        }

        mAdapter.notifyDataSetChanged();
    }

    private void onWifiAdd(){
        SelectIpAndPortDialog ipAndPortDialog = SelectIpAndPortDialog.newInstance("", 5);
        ipAndPortDialog.show(getSupportFragmentManager(), "IpDialog");
    }

    private void onSystemWifiSetting(){
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }

    private void updateUI(boolean searching){
        View layoutSearchWifi = findViewById(R.id.layoutSearchWifi);
        if (layoutSearchWifi != null){
            // The search row is disabled while searching, so it cannot be tapped again until the
            // timeout re-enables it.
            layoutSearchWifi.setEnabled(searching ? false : true);
        }

        if(mLoadingWifiImageView != null){
            mLoadingWifiImageView.setAnimation(searching ? animation : null);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layoutSearchWifi){
            // The flag check comes before any work, so a second tap during a search neither
            // restarts the scan nor re-arms the timer.
            if (mIsSearchingWifi)
                return;
            startSearchWifi();
            updateUI(true);
            // Three seconds after this call the base class invokes OnLoadingDialogTimeOut, which
            // ends the search.
            getTimer().setTimerOut(3000L);
            mIsSearchingWifi = true;
        }
    }

    private void startSearchWifi(){
        if (mAdapter == null)
            return;
        // Clears old entries before the scan starts, so the list shows only this scan's hits until
        // the timeout reloads everything.
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
        TCPSocketTopIO.StartFinding();
    }

    @Override
    public void OnLoadingDialogTimeOut(){
        updateUI(false);
        updateAdapterList();
        mIsSearchingWifi = false;
    }

    @Override
    public void onIpAndPortListener(int index, String ip, int port) {
        // Locale.ROOT keeps the port in plain ASCII digits, so an ip with port 9000 becomes
        // "ip:9000" whatever the device language is.
        String deviceName = String.format(Locale.ROOT, "%s:%d", ip, port);
        // A false return from the add call means the name was rejected, and the user gets the
        // invalid-format tip. Otherwise the list is rebuilt to show the new entry.
        if (!TCPSocketTopIO.AddNetworkDevice(deviceName)){
            ShowTipsInfo(R.string.IpOrPortFormateIsUnValid);
        }else{
            updateAdapterList();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter == null)
            return;

        String deviceName = mAdapter.getItem(position);
        Intent resultIntent = new Intent();
        // Returns both the chosen name and its list position under the shared keys, then closes
        // this screen.
        resultIntent.putExtra(ControlDataSourceGlobalUtil.main_select_wifi_item,deviceName);
        resultIntent.putExtra(ControlDataSourceGlobalUtil.main_select_wifi_item_index, position);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    public void onEventMainThread(NetConfigWifiEvent.DeviceScanDeviceEvent event){
        if (event == null)
            return;
        // Skips events whose status is false and adds only successful scan hits.
        if (event.getStatus() == false)
            return;
        if(mAdapter == null)
            return;
        mAdapter.add(event.getDevice());
        mAdapter.notifyDataSetChanged();
    }
}
