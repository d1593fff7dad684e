/*
 * Reads and writes a serial device chosen by a "name:baud" string. SetSelectedDevice must come
 * before Connect. Connect opens the port and takes its streams, then starts a ReadThread that
 * polls for input and hands each chunk to the TopDataIOListener. Read failures end the thread and
 * are reported through OnDisConnectCallBack. SendData writes on the caller's thread, and
 * DisConnect stops the thread, closes both streams and closes the port.
 */
package com.garnovex.topdevice;

import android.serialport.SerialPort;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPortTopIO extends TopDataIOInterface {

	SerialPort serialPort = null;
	private InputStream mInputStream = null;
	private OutputStream mOutputStream = null;
	private String mstrComPath = "";
	/**
	 * Used when no baud rate has been set through SetSelectedDevice.
	 */
	private int mnBaudrate = 57600;
	ReadThread mReadThread = null;

	@Override
	public void RegConnectListener(ConnectListener mConnectListener) {
		this.mConnectListener = mConnectListener;
	}

	@Override
	public TopDataIOFactory.DataLinkerType GetDataLinkerType() {
		return TopDataIOFactory.DataLinkerType.SERIALPORT;
	}

	@Override
	public void RegIOListener(TopDataIOListener mIOListener) {
		this.mIOListener = mIOListener;
	}

	/**
	 * True from a successful open until DisConnect; it lets the port be closed only once per open.
	 */
	private boolean connectStatue = false;
	@Override
	public void UnRegIOListener() {
		mIOListener = null;
	}

	ConnectListener mConnectListener = null;
	TopDataIOListener mIOListener = null;

	@Override
	public boolean SendData(int nLen, byte[] data) {
		// Returns false when not connected or when the write throws.
		boolean bResult = false;
		if(mOutputStream == null){
			return bResult;
		}

		try {
			mOutputStream.write(data,0,nLen);
			bResult = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bResult;
	}

	@Override
	public void Connect() {

		try {
			serialPort = new SerialPort(mstrComPath, mnBaudrate, 0);
		} catch (IOException e) {
			serialPort = null;
			e.printStackTrace();
		}

		if(serialPort != null) {
			connectStatue = true;
			try {
				mInputStream = serialPort.getInputStream();
				mOutputStream = serialPort.getOutputStream();
			}
			catch (Exception e){
				if(mConnectListener != null){
					mConnectListener.OnConnectStatusCallBack(false);
				}
				return;
			}

			// The reader starts before success is reported, so data may reach the IO listener
			// before the ConnectListener hears true.
			mReadThread = new ReadThread();
			mReadThread.start();
			if(mConnectListener != null){
				mConnectListener.OnConnectStatusCallBack(true);
			}
		}
		else{
			if(mConnectListener != null){
				mConnectListener.OnConnectStatusCallBack(false);
			}
		}
	}

	@Override
	public String GetSelectedDeviceName() {
		// The path holds the "/dev/" prefix, e.g. "ttyS1:115200" set earlier reads back as
		// "/dev/ttyS1:115200".
		return String.format("%s:%d", mstrComPath,mnBaudrate);
	}

	@Override
	public void DisConnect() {
		if (mReadThread != null) {
			// An interrupt during the 200 ms sleep ends the thread at once; otherwise it ends at
			// the next loop check.
			mReadThread.interrupt();
			mReadThread = null;
		}

		try {
			if(mInputStream != null){
				mInputStream.close();
				mInputStream = null;
			}

			if(mOutputStream != null){
				mOutputStream.close();
				mOutputStream = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		if(serialPort != null && connectStatue){
			connectStatue = false;
			serialPort.close();
		}
	}

	@Override
	public String[] GetAvailableDevices() {
		return null;
	}

	@Override
	public int GetSelectedDeviceItem() {
		// No item indexes exist, so -1 is returned.
		return -1;
	}

	@Override
	public boolean SetSelectedDevice(String strDevices) {
		boolean bResult = false;
		// "ttyS1:115200" sets path "/dev/ttyS1" and baud 115200. The wrong number of parts or an
		// empty part returns false and leaves both fields unchanged. A non-numeric baud throws
		// NumberFormatException. A change takes effect on the next Connect.
		String[] strDetails = strDevices.split(":");
		if(strDetails.length == 2) {
			if(strDetails[0].length() > 0 && strDetails[1].length() > 0){
				mstrComPath = "/dev/" + strDetails[0];
				mnBaudrate = Integer.valueOf(strDetails[1]);
				bResult = true;
			}
		}
		return bResult;
	}

	@Override
	public boolean SetSelectedDevice(int nSelectedItem) {
		return false;
	}

	/**
	 * Polls available() every 200 ms rather than blocking in read, so it checks for an interrupt
	 * between polls.
	 */
	class ReadThread extends Thread {
		@Override
		public void run() {
			byte[] buffer = new byte[1024];
			while(!isInterrupted()) {
				int size;
				if (mInputStream == null) {
					return;
				}

				// 无数据时等待后重新检查
				try {
					if (mInputStream.available() <= 0) {
						Thread.sleep(200);
						continue;
					}
				} catch (InterruptedException e) {
					return;
				} catch (IOException e) {
					if (mConnectListener != null) {
						mConnectListener.OnDisConnectCallBack();
					}
					return;
				}

				try {
					size = mInputStream.read(buffer);
					// A result of -1 (end of stream) or 0 is treated as a lost link, reported, and
					// ends the thread.
					if (size > 0 && size <= buffer.length){
						if (mIOListener != null) {
							// The shared buffer itself is passed, with only the first size bytes
							// valid, and the next read overwrites it, so the listener must copy
							// what it keeps.
							mIOListener.OnIOCallBack(size, buffer);
						}
						Log.e("DATA",new String(buffer,0,size));
					}
					else{
						if (mConnectListener != null) {
							mConnectListener.OnDisConnectCallBack();
						}
						return;
					}
				} catch (IOException e) {
					if (mConnectListener != null) {
						mConnectListener.OnDisConnectCallBack();
					}
					return;
				}
			}
		}
	}

}
