package com.uu.common.hardware.sensor;

/**
 * 传感器读数所对应的屏幕方向
 */
public class SensorProvider {

    private static int orientation; // Configuration.ORIENTATION_*

    public static void setOrientation(int screenOrientation) {
        orientation = screenOrientation;
    }
}
