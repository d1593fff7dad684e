/*
 * Runs a device on serial port ttyMT1 through an Xpos entity from the solnetor core library.
 * Connect runs on an RxJava IO thread: it powers the device through GPIO control, builds and
 * starts the entity with this object as its NMEA, event and CORS data listener, then reports the
 * result to the ConnectListener on the main thread. NMEA lines from the entity go to the
 * TopDataIOListener. Entity events update the connection status and the CORS network state shown
 * by MainUINotify. DisConnect powers the device off, stops the entity and drops it, so the next
 * Connect builds a new one.
 */
package com.garnovex.topdevice;

import android.content.Context;
import android.util.Log;

import com.solnetor.core.cors.Xpos;
import com.solnetor.core.enums.XposEvent;
import com.solnetor.core.listener.CorsDataListener;
import com.solnetor.core.listener.OriginalDataListener;
import com.solnetor.core.listener.XposListener;
import com.garnovex.customs.DeviceControl;
import com.garnovex.customs.xPVTSolution;
import com.garnovex.glue.MainUINotify;
import com.garnovex.network.CorsClientManage;
import com.garnovex.register.RegisterManage;

import java.io.IOException;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class M8TSerialPortTopIOCOPY extends TopDataIOInterface implements OriginalDataListener, XposListener, CorsDataListener {
    TopDataIOListener mIOListener = null;
    ConnectListener mConnectListener = null;
    /**
     * Set by initXpvt on the IO thread and set to null by DisConnect. SendData and DisConnect only
     * act while it is non-null.
     */
    private Xpos xPOSEntity;
    private boolean isConnect = false;

    private Context context;

    /**
     * A new DeviceControl is built on every power-on and power-off call.
     */
    private DeviceControl deviceControl = null;

    /**
     * The GPIO path used for machine IDs that do not start with "SN82"; path8_1 is used for those
     * that do.
     */
    private String path = "/sys/class/misc/mtgpio/pin";
    private String path8_1 = "/sys/devices/platform/10005000.pinctrl/mt_gpio";

    public M8TSerialPortTopIOCOPY(Context context) {
        this.context = context;
    }

    /**
     * Passed unchanged to setSerialPort when the entity is built.
     */
    private String SERIAL_PATH = "ttyMT1";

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

    @Override
    public boolean SendData(int nLen, byte[] data) {
        if(null != xPOSEntity){
            // A true return only means the entity existed to take the bytes, not that they were
            // written.
            xPOSEntity.sendSerialPortData(data, nLen);
            return true;
        }
        // Returns false when there is no xPOSEntity to hand the data to.
        return false;
    }

    @Override
    public TopDataIOFactory.DataLinkerType GetDataLinkerType() {
        return TopDataIOFactory.DataLinkerType.LOCAL;
    }

    @Override
    public String[] GetAvailableDevices() {
        // Returns an empty array, where the other selection getters return null or 0.
        return new String[0];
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
    public boolean SetSelectedDevice(String strDevices) {
        return false;
    }

    @Override
    public boolean SetSelectedDevice(int nSelectedItem) {
        return false;
    }

    private void initXpvt() {
        // Registers this object for raw data, events and CORS data, then publishes the entity to
        // the xPVTSolution singleton so other code uses the same instance.
        xPOSEntity = Xpos.createEntity(context)
                .setSerialPort(SERIAL_PATH)
                .setOriginalDataListener(this)
                .setListener(this)
                .setCorsDataListener(this);
        xPOSEntity.setDebug(true);
        xPVTSolution.getInstance().setxPOSEntity(xPOSEntity);
    }

    private void powerOnDevice() {
        /**
         * 上电
         */
        try {
            // The machine ID is uppercased first, so an ID such as "sn82..." also picks path8_1
            // and PowerOnDevice76.
            if (RegisterManage.GetInstance(context).getMachineID().toUpperCase().startsWith("SN82")) {
                deviceControl = new DeviceControl(path8_1);
                deviceControl.PowerOnDevice76();
            } else {
                deviceControl = new DeviceControl(path);
                deviceControl.PowerOnDevice();
            }
            // After the pins are set, the control is closed, and a 300 ms pause follows before
            // initXpvt opens the serial port.
            deviceControl.DeviceClose();
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            // An IOException is only logged, so the connect sequence still goes on to initXpvt and
            // start.
            Log.e("deviceControl", e.toString());
        }
    }

    private void powerOffDevice() {
        /**
         * 下电
         */
        try {
            // The SN82 branch calls PowerOffDevice76 twice, 50 ms apart, and does not call
            // DeviceClose. The other branch calls PowerOffDevice, then DeviceClose after the
            // pause.
            if (RegisterManage.GetInstance(context).getMachineID().toUpperCase().startsWith("SN82")) {
                deviceControl = new DeviceControl(path8_1);
                deviceControl.PowerOffDevice76();
            } else {
                deviceControl = new DeviceControl(path);
                deviceControl.PowerOffDevice();
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (RegisterManage.GetInstance(context).getMachineID().toUpperCase().startsWith("SN82")) {
                deviceControl.PowerOffDevice76();
            } else {
                deviceControl.DeviceClose();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private Observable<Boolean> createConnectObservable() {
        // The body runs once per subscription on the scheduler chosen by subscribeOn. It emits
        // only true; any exception thrown by initXpvt or start goes to onError instead.
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // 在子线程中进行硬件操作和初始化
                try {
                    powerOnDevice();    // 上电操作
                    initXpvt(); // 初始化XPVT实体
                    xPOSEntity.start();
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    @Override
    public void Connect() {
        // Returns at once; the status arrives later through the ConnectListener on the main
        // thread. A second Connect repeats the power-on and replaces xPOSEntity.
        createConnectObservable()
                .subscribeOn(Schedulers.io()) // 在IO线程执行后台任务
                .observeOn(AndroidSchedulers.mainThread()) // 在主线程处理结果
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 处理错误
                        if (mConnectListener != null) {
                            // If start threw, xPOSEntity is already set, so a later DisConnect
                            // still powers the device off and stops the entity.
                            mConnectListener.OnConnectStatusCallBack(false);
                        }
                    }

                    @Override
                    public void onNext(Boolean success) {
                        // 处理成功结果
                        if (success) {
                            // isConnect is set only here.
                            isConnect = true;
                            if (mConnectListener != null) {
                                mConnectListener.OnConnectStatusCallBack(true);
                            }
                        } else {
                            if (mConnectListener != null) {
                                mConnectListener.OnConnectStatusCallBack(false);
                            }
                        }
                    }
                });
    }

    /**
     * Turns space-separated hex text into bytes. Input shorter than 10 bytes, or without spaces at
     * indexes 2, 5 and 8, is treated as raw data and returned unchanged. Null input gives null.
     */
    private byte[] hexCommandtoByte(byte[] command) {
        if (command == null) {
            return null;
        }
        /**
         * 例如 00 01 02 0a 0d 0d0a
         */
        int nLen = command.length;
        byte[] data = null;
        /**
         * 长度小于10，一定是数据包
         */
        if (nLen < 10 || command[2] != 0x20
                || command[5] != 0x20
                || command[8] != 0x20) {
            return command;
        }

        // Drops trailing LF, CR and space bytes, e.g. "01 02 0A 0D\r\n" (13 bytes) trims to "01 02
        // 0A 0D" (11 bytes).
        do {
            if (command[nLen - 1] == 0x0a) {
                nLen--;
                continue;
            }
            if (command[nLen - 1] == 0x0d) {
                nLen--;
                continue;
            }
            if (command[nLen - 1] == 0x20) {
                nLen--;
                continue;
            }
            break;
        } while (nLen >= 8);

        // Fewer than 8 bytes left after trimming means there are too few tokens, so null is
        // returned.
        if (nLen < 8) {
            return null;
        }

        boolean bresult = false;
        try {
            do {
                // The bytes are decoded with the default charset and split on single spaces, so
                // "01 02 0A 0D" yields the bytes 0x01, 0x02, 0x0A, 0x0D.
                String commandText = new String(command, 0, nLen);
                String[] hexTokens = commandText.split(" ");

                int tokenCount = hexTokens.length;
                data = new byte[tokenCount];
                int i;
                for (i = 0; i < tokenCount; i++) {
                    // A one-digit token such as "A" becomes "0A". A token over two characters
                    // fails the whole command. So does an empty token from a double space, because
                    // parseInt rejects it.
                    if (hexTokens[i].length() == 1) {
                        hexTokens[i] = "0" + hexTokens[i];
                    }
                    if (hexTokens[i].length() > 2) {
                        bresult = false;
                        break;
                    }
                    try {
                        int result = Integer.parseInt(hexTokens[i], 16);
                        data[i] = (byte) result;
                        bresult = true;
                    } catch (Exception e) {
                        bresult = false;
                        break;
                    }

                }
            } while (false);
        } catch (Exception e) {
            bresult = false;
        }

        // Bytes come back only if every token parsed; otherwise null.
        return bresult ? data : null;
    }

    @Override
    public void DisConnect() {
        // Acts whenever an entity exists, even after an error event. Power is cut before the entity is stopped.
        if (xPOSEntity != null) {
            powerOffDevice();
            xPOSEntity.stop();
            // Clearing the field turns a second DisConnect into a no-op.
            xPOSEntity = null;
            isConnect = false;
        }

    }


    @Override
    public void onEvent(XposEvent type, String msg) {
        // Start failure and the three serial port errors report false and clear isConnect, but
        // leave the entity running until DisConnect. The TCP events update the CORS flag in
        // CorsClientManage and push a fixed status string to the UI. Other events are ignored.
        switch (type) {
            case XPOS_START_FAILURE:
                if (mConnectListener != null) {
                    mConnectListener.OnConnectStatusCallBack(false);
                }
                isConnect = false;
                break;
            case TCP_DISCONNECT:
                CorsClientManage.GetInstance().setM8TCorsConnect(false);
                MainUINotify.eventNetWorkState("\u5DF2\u65AD\u5F00");
                break;
            case TCP_CONNECT_SUCCESS:
                CorsClientManage.GetInstance().setM8TCorsConnect(true);
                MainUINotify.eventNetWorkState("\u5DF2\u8FDE\u63A5");
                break;
            case TCP_CONNECT_FAILURE:
                CorsClientManage.GetInstance().setM8TCorsConnect(false);
                MainUINotify.eventNetWorkState("\u8FDE\u63A5\u5931\u8D25");
                break;
            case SERIAL_PORT_DISCONNECT:
                if (mConnectListener != null) {
                    mConnectListener.OnConnectStatusCallBack(false);
                }
                isConnect = false;
                break;
            case SERIAL_PORT_OPEN_ERROR:
                if (mConnectListener != null) {
                    mConnectListener.OnConnectStatusCallBack(false);
                }
                isConnect = false;
                break;
            case SERIAL_PORT_BAUDRATE_ERROR:
                if (mConnectListener != null) {
                    mConnectListener.OnConnectStatusCallBack(false);
                }
                isConnect = false;
                break;
            default:
                break;
        }
    }



    /**
     * 串口监听
     * @param msg
     */
    @Override
    public void onNmeaMessage(String msg) {
        // Lines starting with "#" are dropped. The rest go to the listener as default-charset
        // bytes with their byte length.
        if (msg.startsWith("#")) {
            return;
        }
        if (mIOListener == null) {
            return;
        }
        byte[] value = msg.getBytes();
        mIOListener.OnIOCallBack(value.length, value);
    }

    @Override
    public void onOriginalMessage(byte[] bytes, int value) {
    }

    /**
     * 网络监听
     * @param bytes
     * @param value
     */
    @Override
    public void onCorsDataListener(byte[] bytes, int value) {
        // Only the count is shown, e.g. value 128 shows "RXD-128"; the bytes themselves are
        // ignored.
        MainUINotify.eventNetWorkState(String.format("RXD-%d", value));
    }
}
