/*
 * Shared singleton that listens to the orientation and accelerometer sensors and caches their
 * latest readings in fields. The getters return whatever was last delivered, which is zero until
 * the first event arrives.
 */
package com.garnovex.diagnostics;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class OrientationSensor
{
    private SensorManager sensorManager = null;
    private static OrientationSensor instance;
    double azimuth;
    double accelX;
    double accelY;
    double accelZ;

    /**
     * Returns null when no instance exists yet and the context is null.
     */
    public static OrientationSensor getInstance(Context context)
    {
        if (instance == null && context != null)
        {
            instance = new OrientationSensor(context);
        }
        return instance;
    }

    /**
     * Orientation is registered at the fastest rate and the accelerometer at the normal rate.
     */
    public OrientationSensor(Context context)
    {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_FASTEST
        );
        sensorManager.registerListener(listener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL
        );
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor registers it.
     */
    SensorEventListener listener = new SensorEventListener()
    {
        @Override
        public void onSensorChanged(SensorEvent event)
        {
            float[] values = event.values;
            // Events are told apart by sensor type: orientation keeps only values[0], while the
            // accelerometer keeps all three axes.
            if (event.sensor.getType() == Sensor.TYPE_ORIENTATION)
            {
                azimuth = values[0];//方位
            }
            else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            {
                accelX = values[0];
                accelY = values[1];
                accelZ = values[2];

            }

        }


        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy)
        {
        }
    };

    public double getAzimuth()
    {
        return azimuth;
    }

    public double getAccelX()
    {
        return accelX;
    }

    public double getAccelY()
    {
        return accelY;
    }

    public double getAccelZ()
    {
        return accelZ;
    }
};
