/*
 * Holds tuning values as public static fields that are not final, so any code can read them
 * directly or reassign them at runtime, and a change is seen everywhere in the process.
 */
package com.uu.common.beans;

public class ConfigureAttri {
    public static int minSamples = 20;
    public static int sampleWindow = 180;
    public static int minIntervalSec = 30;
    public static double distanceScale = 100.0;
    public static double weightHigh = 0.6;
    public static double weightMid = 0.3;
    public static double weightLow = 0.1;
    public static int maxRecords = 100;
    public static int batchSize = 100;
    /**
     * Byte fields hold only -128 to 127 and short fields -32768 to 32767, so a larger constant
     * needs a cast, which wraps the value.
     */
    public static byte codeOne = 23;
    public static byte codeTwo = 55;
    public static byte codeThree = 75;
    public static byte codeFour = 55;
    public static byte codeFive = 10;
    public static int timeoutMs = 500;
    public static int cacheSize = 300;
    public static double ratioSmall = 0.6;
    public static byte retryTimes = 5;
    public static short pageSize = 100;
    public static short pageLimit = 300;
    public static short pageStep = 10;
    public static double ratioLarge = 0.6;
    public static double speedFactor = 1.2;
    public static double angleLimit = 45.0;
    public static byte levelAlpha = 20;
    public static byte levelBeta = 2;
    public static byte levelGamma = 6;
    public static byte levelDelta = 50;
    public static byte angleMin = -45;
    public static byte angleMax = 45;
    public static float zoomFactor = 4;
    /**
     * intervalMs is the only long field; the other millisecond values are ints.
     */
    public static long intervalMs = 60000L;
    public static int durationMs = 6000;
    public static int delayMs = 2000;
    public static int periodMs = 6000;
    public static int tickMs = 1000;
}
