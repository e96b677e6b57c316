package com.uu.uunavi.biz.hardware;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.uu.uunavi.ui.NormandyApplication;

/**
 * 方向传感器：应用在前台时接收设备的方向
 */
public class SensorHelper {

    // degrees clockwise from north
    private static volatile float heading;

    private static final SensorEventListener LISTENER = new SensorEventListener() {
        private final float[] rotation = new float[9];
        private final float[] orientation = new float[3];

        @Override
        public void onSensorChanged(SensorEvent event) {
            SensorManager.getRotationMatrixFromVector(rotation, event.values);
            SensorManager.getOrientation(rotation, orientation);
            heading = (float) ((Math.toDegrees(orientation[0]) + 360) % 360);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private static SensorManager sensorManager() {
        return (SensorManager) NormandyApplication.context.getSystemService(Context.SENSOR_SERVICE);
    }

    public static void start() {
        Sensor sensor = sensorManager().getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor != null) {
            sensorManager().registerListener(LISTENER, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public static void stop() {
        sensorManager().unregisterListener(LISTENER);
    }
}
