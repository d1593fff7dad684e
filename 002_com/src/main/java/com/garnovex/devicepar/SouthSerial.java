/*
 * Singleton that owns one static serial port, opens it on a fixed device string and passes each
 * received byte block to Process from the parent class. GetInstance builds the instance and
 * registers the data and connect listeners once. The connect listener sets the static connected
 * flag that getConnectStatue and closeSerialPort read. Satellite lists given to the
 * OnGpsSatellitesChange override are copied and posted to the Handler set through setmHandler.
 */
package com.garnovex.devicepar;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garnovex.topdevice.ConnectListener;
import com.garnovex.topdevice.SerialPortTopIO;
import com.garnovex.topdevice.TopDataIOListener;

import java.util.ArrayList;
import java.util.List;

public class SouthSerial extends CGPSParseTrimbleB{
	
	private static SerialPortTopIO mSerialPortTopIO = new SerialPortTopIO();//串口实例
	/**
	 * Set by the connect callback and cleared by closeSerialPort; openSerial does not set it.
	 */
	private static boolean mbConnectSucced = false;
	private static SouthSerial instance = null;
	private ConnectCallBackListener mlBackListener = null;
	
	private Handler mHandler = null;
 
	private List<Satellite> mSateItemsDataArray;
	
	/**
	 * initReg runs once, right after construction, so listeners are registered on the shared port
	 * only once.
	 */
	public static synchronized SouthSerial GetInstance()
	{
		if (instance == null)
		{
			synchronized (SouthSerial.class) {
				if (instance == null) {
					instance = new SouthSerial();
					instance.initReg();
				}
			}
		}
		return instance;
	}
	
	public void closeSerialPort() {
        // Disconnect is called only while flagged connected, but the flag is cleared either way.
        if (mSerialPortTopIO != null && mbConnectSucced) {
        	mSerialPortTopIO.DisConnect();
        }
        mbConnectSucced = false;
    }

	public  void setConnectCallBackListener(ConnectCallBackListener tempListener)
	{
		mlBackListener = tempListener;
	}
	public boolean getConnectStatue()
	{
		return mbConnectSucced;
	}
 
	public  boolean openSerial()
	{
		// The return value is always true; whether the connection succeeded is reported through
		// the connect listener registered in initReg.
		mSerialPortTopIO.SetSelectedDevice( "ttyMT0:57600");
		mSerialPortTopIO.Connect();
        return true;
	}

	public boolean SendData(int nLen,byte[] SendByte) {
		return mSerialPortTopIO.SendData( nLen, SendByte);
	}
	
	private void initReg()
	{
		mSerialPortTopIO.RegIOListener(new TopDataIOListener() {  //注册数据IO回调函数   

			@Override
            public void OnIOCallBack(int nLength, byte[] data) {
            	if(data !=null)
            	{
            		Log.i("Show",new String(data, 0, nLength));
            		// nLength is used here as the count of valid bytes in data.
            		Process(data,nLength);
            	} 
            }
        });
        
		mSerialPortTopIO.RegConnectListener(new ConnectListener() {//注册连接回调函数
			@Override
			public void OnConnectStatusCallBack(boolean canconnect) {
					// Every reported status is recorded, but mlBackListener is notified only on
					// success, so failures show only through getConnectStatue.
					mbConnectSucced = canconnect;  
					if(canconnect && mlBackListener!=null ) { 
						mlBackListener.OnConnectStatusCallBackListener(true);
					} 
			}
			@Override
			public void OnDisConnectCallBack() {
			}
		}); 
	}
	
	@Override
	protected void OnGpsPositionChange(double latitude, double longitude,
			double altitude) {
		
	}

	@Override
	protected void OnGpsStatusChange(long gpstime,int nWeekNumber,byte satsUsed,byte positionFlag1,byte positionFlag2) {
		 
		
	}

	@Override
	protected void OnGpsSatellitesChange(List<Satellite> SateItemsDataArray) {
		if(mSateItemsDataArray !=null)
		{
			// Empties the previous list; the Handler receives its own copy. The new list
			// is sent with what = 0.
			mSateItemsDataArray.clear();
		}
		mSateItemsDataArray = SateItemsDataArray;
		if(mHandler != null)
		{
			Message message = new Message();
			message.obj = new ArrayList<Satellite>(mSateItemsDataArray);
			message.what = 0;
			mHandler.sendMessage(message);
		}
		
	}
	
	/**
	 * With no Handler set, satellite updates are stored but not posted.
	 */
	public void setmHandler(Handler h)
    {
    	mHandler = h;
    }

	public interface ConnectCallBackListener{
		void OnConnectStatusCallBackListener(boolean mSucced);
	}

}
