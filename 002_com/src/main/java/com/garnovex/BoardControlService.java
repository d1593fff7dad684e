package com.garnovex;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.IBinder;

import com.garnovex.topdevice.TopDataIOFactory.DataLinkerType;
import com.garnovex.topdevice.TopDeviceManage;

import java.util.Arrays;

/**
 * The board-control binder (action COM.GARNOVEX.GPSBOARDCONTROL) through which the survey part
 * reaches the receiver link: mask angle, total-station and sensor replies, commands, link type.
 */
public class BoardControlService extends Service {

    private TopDeviceManage device() {
        return TopDeviceManage.GetInstance(getApplicationContext(),
                (LocationManager) getSystemService(Context.LOCATION_SERVICE));
    }

    private final IBoardControlManager.Stub mBinder = new IBoardControlManager.Stub() {
        @Override
        public boolean setMaskAngle(int angle) {
            return device().setMaskAngle(angle);
        }

        @Override
        public int getMaskAngle() {
            return device().getMaskAngle();
        }

        @Override
        public double[] getGarnoVexServerCoord() {
            return device().getGarnoVexServerCoord();
        }

        @Override
        public String getGarnoVexServerDataString() {
            return device().getGarnoVexServerDataString();
        }

        /**
         * A hex-text frame goes to a total station, whose reply gives the coordinates (parse type
         * 200); the sensor SMC switch is answered by a "$PSIC,SMC" line (201).
         */
        @Override
        public boolean sendCommandToGarnoVexServer(String command) {
            TopDeviceManage device = device();
            byte[] commandBytes = command.getBytes();
            if (command.toLowerCase().contains("sensor.smc"))
                device.setPraseDataType(201);
            else if (device.HexCommandtoByte(commandBytes) != commandBytes)
                device.setPraseDataType(200);
            return device.SendCommand(command);
        }

        /** The selected link's DataLinkerType ordinal (1 Bluetooth), -1 with none. */
        @Override
        public int getDataLinkerType() {
            DataLinkerType type = device().GetSelectedDataLinker();
            return type == null ? -1 : type.ordinal();
        }

        @Override
        public void connectBluetoothDevice(String address, int UARTPortNmber) {
            TopDeviceManage device = device();
            device.SetSelectedDataLikner(Arrays.asList(device.GetAvailableLikner()).indexOf(DataLinkerType.BLUETOOTH));
            if (device.SetSelectedDevice(address))
                device.Connect();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
