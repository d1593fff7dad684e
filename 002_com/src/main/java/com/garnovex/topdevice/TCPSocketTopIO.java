/*
 * Provides a Wi-Fi link to devices over TCP, with device discovery over UDP. Discovery replies
 * from the UdpHelper listener, and addresses added by AddNetworkDevice, fill the static mDevices
 * map of name to address; the selection methods then pick one address from it, by index or by
 * name. Connect opens the socket on a background thread, starts ReadThread to push incoming bytes
 * to the IO listener, and reports the result to the connect listener. SendData writes
 * asynchronously, and DisConnect stops the reader and closes the socket.
 */
package com.garnovex.topdevice;

import app.util.TaskExecutor;
import com.garnovex.glue.NetConfigWifiNotify;
import com.garnovex.network.UdpHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TCPSocketTopIO extends TopDataIOInterface{
	/**
	 * Held by the connecting thread for the whole connect and by ReadThread for its whole read
	 * loop, so a new connection cannot be set up while an earlier reader is still running.
	 */
	private static final Object mLock = new Object();
	/**
	 * Static, so every instance and the static AddNetworkDevice and StartFinding share one list.
	 * Keys are device names and values are address strings, either "ip" or "ip:port". The
	 * index-based methods rely on this map's iteration order.
	 */
	static Map<String, String> mDevices = Collections.synchronizedMap(new HashMap<String, String>());

	/**
	 * Port used when the selected address carries no ":port" part.
	 */
	int mnPort = 65432;
	String mstrAddressIP = null;

	Socket msocketClient = null;
	private InputStream mInputStream = null;
	private OutputStream mOutputStream = null;
	ReadThread mReadThread = null;
	/**
	 * Volatile because DisConnect sets it on the caller's thread while the connect thread reads it
	 * after opening the socket.
	 */
	private volatile boolean mbDisConnectRequested = false;

	ReceiverListener mReceiverListener = new ReceiverListener() {

		@Override
		public void OnReceiverCallBack(int nLength, byte[] byValue) {
			// cut the reply at the last '*' (checksum marker)
			int nEnd = nLength;
			// If no '*' is present, nEnd ends at 0, the string is empty, split yields one field,
			// and the reply is ignored.
			while(nEnd> 0){
				nEnd--;
				if(byValue[nEnd] == '*')
					break;
			}
			String[] replyFields = new String(byValue,0,nEnd).split(",");
			if(replyFields.length >= 18 && replyFields[17].length() != 0){
				mDevices.put(replyFields[2], replyFields[17]);
				NetConfigWifiNotify.eventScanDevice(true, replyFields[2]);
			}
		}
	};
	UdpHelper mUdpHelper = new UdpHelper(mReceiverListener);

	/**
	 * Each instance starts a UDP listener on port 52158 on a new thread, and its replies go to
	 * mReceiverListener.
	 */
	TCPSocketTopIO() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				mUdpHelper.StartListen(52158);
			}
		}).start();
	}

	ConnectListener mConnectListener = null;
	TopDataIOListener mIOListener = null;

	@Override
	public TopDataIOFactory.DataLinkerType GetDataLinkerType() {
		return TopDataIOFactory.DataLinkerType.WIFI;
	}

	@Override
	public String[] GetAvailableDevices() {
		synchronized (mDevices) {
			String[] deviceNames = new String[mDevices.size()];

			Iterator<String> nameIterator = mDevices.keySet().iterator();
			int nIndex = 0;
			while (nameIterator.hasNext()) {
				String deviceName = nameIterator.next();
				deviceNames[nIndex++] = deviceName;
			}
			return deviceNames;
		}
	}

	@Override
	public boolean SetSelectedDevice(int nIndex) {
		// Walks the keys in the same order GetAvailableDevices uses, so an index from that array
		// picks the same device as long as the map has not changed in between. An out-of-range
		// index leaves the address null and returns false.
		mstrAddressIP = null;

		int nCurIndex = 0;

		synchronized (mDevices) {
			Iterator<String> nameIterator = mDevices.keySet().iterator();

			while (nameIterator.hasNext()) {
				String deviceName = nameIterator.next();
				if (nIndex == nCurIndex) {
					mstrAddressIP = mDevices.get(deviceName);
					break;
				}
				nCurIndex++;
			}
		}

		return mstrAddressIP != null ? true : false;
	}

	@Override
	public boolean SetSelectedDevice(String strName) {
		// Only when nothing has been found is the name tried as a manual "a.b.c.d:port" entry.
		// After that, the lookup succeeds only if the name is a key.
		if (mDevices.size() <= 0) {
			AddNetworkDevice(strName);
		}

		mstrAddressIP = mDevices.get(strName);

		return mstrAddressIP != null ? true : false;
	}

	@Override
	public int GetSelectedDeviceItem() {
		int nIndex = 0;

		synchronized (mDevices) {
			Iterator<String> nameIterator = mDevices.keySet().iterator();

			while (nameIterator.hasNext()) {
				String deviceName = nameIterator.next();
				// Matches by address, ignoring case, so the result is the index of the first name
				// whose address equals the selection. It is -1 when nothing is selected or the
				// address is no longer in the map.
				if (mstrAddressIP != null
						&& mstrAddressIP.compareToIgnoreCase(mDevices.get(deviceName)) == 0)
					return nIndex;
				nIndex++;
			}
		}

		return -1;
	}

	@Override
	public void RegConnectListener(ConnectListener listener) {
		mConnectListener = listener;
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
		// Cleared before the thread starts so that a DisConnect issued while connecting is seen at
		// the check after the streams open.
		mbDisConnectRequested = false;
		if (mstrAddressIP == null)
			return;

		new Thread(new Runnable() {

			@Override
			public void run() {

				synchronized (mLock) {
					//分析IP地址和Port
					String strIP = mstrAddressIP;

					int nPort = mnPort;

					if(strIP.indexOf(':') > 0){
						String[] splitAddresIP = mstrAddressIP.split(":");
						if (splitAddresIP.length != 2 ||splitAddresIP[1].length() < 1 ) {
							if (mConnectListener != null)
								mConnectListener.OnConnectStatusCallBack(false);

							return;
						}
						strIP = splitAddresIP[0];
						nPort = Integer.valueOf(splitAddresIP[1]);
					}

					try {
						msocketClient = new Socket();
						// The connect attempt gives up after 10 seconds. Any failure is reported
						// as a false status, and no read thread is started.
						msocketClient.connect(new InetSocketAddress(
								strIP, nPort), 10 * 1000);
						msocketClient.setSoTimeout(200);
					} catch (UnknownHostException e) {
						e.printStackTrace();
						if (mConnectListener != null)
							mConnectListener.OnConnectStatusCallBack(false);

						return;
					} catch (IOException e) {
						e.printStackTrace();
						if (mConnectListener != null)
							mConnectListener.OnConnectStatusCallBack(false);

						return;
					}

					try {
						mInputStream = msocketClient.getInputStream();
						mOutputStream = msocketClient.getOutputStream();

						// 打开线程
						mReadThread = new ReadThread();
						mReadThread.start();

					} catch (IOException e) {
						try {
							msocketClient.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						msocketClient = null;

						e.printStackTrace();

						if (mConnectListener != null)
							mConnectListener.OnConnectStatusCallBack(false);

						return;
					}

					// DisConnect was called while connecting; close what was just opened.
					if (mbDisConnectRequested) {
						DisConnect();
						return;
					}

					if (mConnectListener != null)
						mConnectListener.OnConnectStatusCallBack(true);
				}
			}
		}).start();
	}

	@Override
	public void DisConnect() {
		// The listener is dropped first so the read thread, which ends when the socket closes,
		// reports no disconnect for a close that was asked for.
		mConnectListener = null;
		mbDisConnectRequested = true;

		if (mReadThread != null) {
			mReadThread.interrupt();
			mReadThread = null;
		}

		try {
			if (msocketClient != null) {
				// Closing the socket makes a pending read throw, which ends ReadThread.
				msocketClient.close();
				if (mInputStream != null)
					mInputStream.close();

				if (mOutputStream != null)
					mOutputStream.close();

				msocketClient = null;
				mOutputStream = null;
				mInputStream = null;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean SendData(final int len, final byte[] data) {
		// The stream is captured now, so the queued write uses the connection that is current at
		// call time. A true result only means the write was queued; write errors are printed, not
		// returned.
		final OutputStream outputStream = mOutputStream;
		if (outputStream == null)
			return false;

		TaskExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				try {
					outputStream.write(data, 0, len);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		return true;
	}

	class ReadThread extends Thread {

		@Override
		public void run() {
			byte[] buffer = new byte[1024];
			int size;
			synchronized (mLock) {
				// read gives up after 200 ms (the socket's timeout) to look at the interrupt flag;
				// a receiver that closes the link makes it return -1.
				while (!isInterrupted()) {
					try {
						if (mInputStream == null)
							return;

						try {
							size = mInputStream.read(buffer);
						} catch (SocketTimeoutException e) {
							continue;
						}
						// A read of -1 or an IOException ends the loop and reports a disconnect.
						// The same buffer is reused for every read, so only the first size bytes
						// of the current callback are valid.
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
					} catch (IOException e) {
						if (mConnectListener != null)
							mConnectListener.OnDisConnectCallBack();
						return;
					}
				}
			}
		}
	}

	public static boolean AddNetworkDevice(String strName) {
		String[] strAddressIPSplit = strName.split(":");

		if (strAddressIPSplit.length != 2
				|| strAddressIPSplit[1].length() < 1)
			return false;

		int nPort = Integer.valueOf(strAddressIPSplit[1]);

		if (nPort > 65535)
			return false;

		String[] strIPSplit = strAddressIPSplit[0].split("\\.");

		if (strIPSplit.length != 4 || strIPSplit[0].length() < 1
				|| strIPSplit[1].length() < 1 || strIPSplit[2].length() < 1
				|| strIPSplit[3].length() < 1) {
			return false;
		}

		mDevices.put(strName, strName);

		return true;
	}

	/**
	 * Clears the list and sends the broadcast request to UDP port 52157 on a new thread, then
	 * sleeps 400 ms on the caller's thread and returns true. Answers are collected by the
	 * listeners each instance starts in its constructor.
	 */
	public static boolean StartFinding() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				mDevices.clear();
				UdpHelper.SendMessage(52157, "#SIC,,SET,NETWORK.BROADCAST\r\n");
			}
		}).start();

		try {
			Thread.sleep(400);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return true;
	}
}
