/*
 * The host activity must implement OnBlueSearchListener. onAttach takes it as listener and
 * registers a receiver for found-device and discovery-finished broadcasts, and onDetach drops the
 * listener and unregisters. Search calls go straight to the default adapter.
 */
package com.garnovex.southgnssserver;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Headless fragment that runs Bluetooth discovery for its activity and reports each device found
 * and the end of the search; it is retained, so a search survives a rotation.
 */
public class BlueSearchFragment extends Fragment {

    public interface OnBlueSearchListener {
        void OnBlueSearchItem(BluetoothDevice device);

        void OnBlueSearchCompleted();
    }

    private OnBlueSearchListener mListener = null;
    private Context mContext = null;
    /**
     * Null on a device without Bluetooth, and every method checks for that.
     */
    private final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts that arrive while no activity is attached.
            if (mListener == null)
                return;
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null)
                    mListener.OnBlueSearchItem(device);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                mListener.OnBlueSearchCompleted();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, but onDetach and onAttach still run, so the
        // new activity becomes the listener.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement the interface fails here with a ClassCastException.
        mListener = (OnBlueSearchListener) activity;
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        mContext = activity.getApplicationContext();
        // Registering on the application context, which outlives the activity, lets onDetach
        // unregister on the same context.
        mContext.registerReceiver(mReceiver, filter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mContext.unregisterReceiver(mReceiver);
    }

    /** Starts a search; false without Bluetooth. */
    public boolean startSearchBlue() {
        if (mAdapter == null)
            return false;
        // A search already running is cancelled first, so each call starts discovery over.
        if (mAdapter.isDiscovering())
            mAdapter.cancelDiscovery();
        return mAdapter.startDiscovery();
    }

    public void stopSearchBlue() {
        if (mAdapter != null && mAdapter.isDiscovering())
            mAdapter.cancelDiscovery();
    }

    public boolean isDiscovering() {
        return mAdapter != null && mAdapter.isDiscovering();
    }
}
