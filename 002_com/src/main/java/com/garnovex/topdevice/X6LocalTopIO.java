/*
 * Drives a serial-port link. SetSelectedDevice turns a "name:baud" string into a /dev path and a
 * baud rate, and Connect opens the port on the caller's thread and starts ReadThread, which polls
 * the input stream and passes each chunk to the IO listener. SendData writes synchronously on the
 * caller's thread. DisConnect interrupts the reader, closes both streams and then the port; the
 * reader also stops once it sees mInputStream set to null. The link reports itself as SERIALPORT
 * and offers no device list, so selection works only by name.
 */
package com.garnovex.topdevice;

import android_serialport_api.SerialPortDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class X6LocalTopIO extends TopDataIOInterface {
	
	SerialPortDevice temPortDevice = null;
	/**
	 * Volatile because DisConnect clears it on another thread while ReadThread rereads it on each
	 * pass to decide whether to stop.
	 */
	private volatile InputStream mInputStream = null;
	private OutputStream mOutputStream = null;
	private String mstrComPath = "";
	private int mnBaudrate = 57600;
	ReadThread mReadThread = null;
	/**
	 * True only between a successful port connect and DisConnect, so the port is closed at most
	 * once.
	 */
	private boolean connectStatue = false;

	ConnectListener mConnectListener = null;
	TopDataIOListener mIOListener = null;
	@Override
	public void RegConnectListener(ConnectListener listener) {
		mConnectListener = listener;
	}

	@Override
	public TopDataIOFactory.DataLinkerType GetDataLinkerType() {
		return TopDataIOFactory.DataLinkerType.SERIALPORT;
	}

	@Override
	public String[] GetAvailableDevices() {
		return null;
	}

	@Override
	public boolean SetSelectedDevice(int nIndex) {
		return false;
	}

	@Override
	public boolean SetSelectedDevice(String strName) {
		// For example, "ttyS1:115200" gives /dev/ttyS1 at 115200 baud. Strings without exactly one
		// colon, or with an empty side, are refused and leave the previous settings in place.
		String[] splitAddresIP = strName.split(":");
		if (splitAddresIP.length != 2){
			return false;
		}
		if (splitAddresIP[0].length() <=0 || splitAddresIP[1].length() <=0) {
			return false;
		}
		mstrComPath = "/dev/" + splitAddresIP[0];

		mnBaudrate =  Integer.valueOf(splitAddresIP[1]) ;
		return true;
	}

	@Override
	public int GetSelectedDeviceItem() {
		return -1;
	}

	@Override
	public void RegIOListener(TopDataIOListener listener) {
		mIOListener = listener;
	}

	@Override
	public void UnRegIOListener() {
		mIOListener = null;
	}

	@Override
	public void Connect() {
		// Uses the last path and rate that were set, including the empty default path if none was
		// selected. The outcome is reported once to the connect listener.
		temPortDevice = new SerialPortDevice(mstrComPath, mnBaudrate, 0);
		connectStatue = temPortDevice.connect();
		if(connectStatue){
			try {
				mInputStream = temPortDevice.getInputStream();
				mOutputStream = temPortDevice.getOutputStream();

			} catch (Exception e) {

				if (mConnectListener != null)
					mConnectListener.OnConnectStatusCallBack(false);
				return;
			}
			mReadThread = new ReadThread();
			mReadThread.start();
			if (mConnectListener != null)
				mConnectListener.OnConnectStatusCallBack(true);
		}else{
			if (mConnectListener != null)
				mConnectListener.OnConnectStatusCallBack(false);
		}

	}

	@Override
	public String GetSelectedDeviceName() {
		// Unlike the input to SetSelectedDevice, this name includes the /dev/ prefix, for example
		// "/dev/ttyS1:115200".
		return String.format("%s:%d", mstrComPath, mnBaudrate);
	}

	@Override
	public void DisConnect() {

		if (mReadThread != null) {
			mReadThread.interrupt();
			mReadThread = null;
		}

		try {
			if (mInputStream != null) {
				mInputStream.close();
				mInputStream = null;
			}

			if (mOutputStream != null) {
				mOutputStream.close();
				mOutputStream = null;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
        if(temPortDevice!=null)
        {
			if(connectStatue){
				connectStatue = false;
				temPortDevice.close();
			}
        }
	}

	@Override
	public boolean SendData(int len, byte[] data) {
		// Returns false both when not connected and when the write fails.
		if (mOutputStream != null) {
			try {
				mOutputStream.write(data, 0, len);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		return  false;
	}

	class ReadThread extends Thread {

		@Override
		public void run() {
			byte[] buffer = new byte[1024];
			int size;
			while (!isInterrupted()) {
				try {
					// Copied to a local so that a DisConnect during the pass cannot turn it null
					// between the checks.
					InputStream in = mInputStream;
					if (in != null) {
						try {
							// Sleeps 200 ms when no bytes are waiting, so read is called only when
							// data is present. A sleep interrupted by DisConnect simply loops
							// again.
							if (in.available() <= 0) {
								Thread.sleep(200);
								continue;
							}
						} catch (InterruptedException e) {
							continue;
						}

						size = in.read(buffer);
						// A read of 0 or less, or an IOException, reports a disconnect and ends
						// the thread.
						if (size > 0) {
							if (size > buffer.length) {
								if (mConnectListener != null)
									mConnectListener
											.OnDisConnectCallBack();
								return;
							}

							if (mIOListener != null)
								mIOListener.OnIOCallBack(size, buffer);

						} else {
							if (mConnectListener != null)
								mConnectListener.OnDisConnectCallBack();
							return;
						}
					} else {
						break;
					}

				} catch (IOException e) {
					if (mConnectListener != null)
						mConnectListener.OnDisConnectCallBack();
					break;
				}
			}
		}
	}

}
