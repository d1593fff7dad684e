/*
 * Feeds the device's own GPS receiver through the TopDataIOInterface contract. Connect registers a
 * location listener and an NMEA listener with the system LocationManager, and each NMEA sentence
 * reaches the registered TopDataIOListener as bytes. Provider on/off changes go to the
 * ConnectListener. DisConnect removes both listeners, except when it is called from inside the
 * provider-disabled callback. SendData passes bytes to the GPS provider as an extra command.
 */
package com.garnovex.topdevice;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Build;
import android.os.Bundle;

import java.util.Arrays;

public class LocalTopIO extends TopDataIOInterface {

	ConnectListener mConnectListener = null;
	OnNmeaMessageListener mNmeaMessageListener;
	/**
	 * Reused by every SendData call, so each call overwrites the "buffer" entry left by the
	 * previous one.
	 */
	Bundle extras = new Bundle();
	TopDataIOListener mIOListener = null;
	LocationManager mLocationManager = null;
	// True while GPS turned off is reported: DisConnect then keeps the listeners, so
	// onProviderEnabled can report the link back.
	boolean mbProviderDisabled = false;

	/**
	 * Location fixes are ignored here; only provider enable and disable events are acted on.
	 */
	LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {

		}

		@Override
		public void onProviderDisabled(String provider) {
			if (mConnectListener != null) {
				mbProviderDisabled = true;
				mConnectListener.OnDisConnectCallBack();
				// The flag is cleared once the callback returns, so later DisConnect calls remove
				// the listeners again.
				mbProviderDisabled = false;
			}
		}

		@Override
		public void onProviderEnabled(String provider) {
			if (mConnectListener != null) {
				mConnectListener.OnConnectStatusCallBack(true);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	};

	@Override
	public TopDataIOFactory.DataLinkerType GetDataLinkerType() {
		return TopDataIOFactory.DataLinkerType.LOCAL;
	}

	@Override
	public void RegConnectListener(ConnectListener mConnectListener) {
		this.mConnectListener = mConnectListener;
	}

	@Override
	public void RegIOListener(TopDataIOListener mIOListener) {
		this.mIOListener = mIOListener;
	}

	@Override
	public void UnRegIOListener() {
		mIOListener = null;
	}

	LocalTopIO(Context context){
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public void Connect() {
		// When the GPS provider is off, nothing is registered and only a false status is reported.
		if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			// Zero minimum time and zero minimum distance ask for every fix. This overload
			// delivers on the calling thread's Looper, and it needs location permission.
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					0,
					0, mLocationListener);
			if (mConnectListener != null){
				mConnectListener.OnConnectStatusCallBack(true);
			}

			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				mLocationManager.addNmeaListener(mNmeaListener);
			}
			else {
				// A new listener object is made on each Connect and replaces the field, so
				// DisConnect removes only the latest one.
				mNmeaMessageListener = new OnNmeaMessageListener() {
					@Override
					public void onNmeaMessage(String message, long timestamp) {
						if (mIOListener != null) {
							byte[] value = message.getBytes();
							mIOListener.OnIOCallBack(value.length, value);
						}
					}
				};
				mLocationManager.addNmeaListener(mNmeaMessageListener);
			}
		}
		else {
			if (mConnectListener != null){
				mConnectListener.OnConnectStatusCallBack(false);
			}
		}
	}

	@Override
	public void DisConnect() {
		if (mbProviderDisabled) {
			return;
		}
		// The listener type must match the one Connect added for the same API level, or the
		// removal finds nothing.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			mLocationManager.removeNmeaListener(mNmeaListener);
		}
		else{
			if(mNmeaMessageListener != null) {
				mLocationManager.removeNmeaListener(mNmeaMessageListener);
			}
		}
		mLocationManager.removeUpdates(mLocationListener);
	}

	@Override
	public String[] GetAvailableDevices() {
		return null;
	}

	@Override
	public String GetSelectedDeviceName() {
		return null;
	}

	@Override
	public int GetSelectedDeviceItem() {
		return 0;
	}

	@Override
	public boolean SetSelectedDevice(String deviceName) {
		return false;
	}

	@Override
	public boolean SetSelectedDevice(int nSelectedItem) {
		return false;
	}

	/**
	 * Copies the first nLen bytes; Arrays.copyOf pads with zeros when nLen exceeds the buffer.
	 * Returns false in every case.
	 */
	@Override
	public boolean SendData(int nLen, byte[] pBuffer) {
		byte[] dataToSend = Arrays.copyOf(pBuffer, nLen);
		extras.putByteArray("buffer", dataToSend);
		mLocationManager.sendExtraCommand("gps", "ops_gpsctl", extras);
		return false;
	}

	/**
	 * Returns null for a null or empty array. Otherwise it gives two uppercase hex digits per
	 * byte, e.g. {0x0A, (byte)0xFF} gives "0AFF".
	 */
	static public String bytesToHexStrings(byte[] src) {
		String bytesToHexString = null;
		if (src != null && src.length > 0) {
			bytesToHexString = "";
			for (int i = 0; i < src.length; i++) {
				bytesToHexString += String.format("%02X", src[i]);
			}
		}
		return bytesToHexString;
	}

	/**
	 * Handles NMEA delivery below Android N, and is registered by Connect in that case.
	 */
	GpsStatus.NmeaListener mNmeaListener = new GpsStatus.NmeaListener() {
		public void onNmeaReceived(long timestamp, String message) {

			if (mIOListener != null){
				byte[] value = message.getBytes();
				mIOListener.OnIOCallBack(value.length, value);
			}
		}
	};
}
