package com.uu.rm.behavior;

/**
 * Limits and speeds read by BehaviorDetector; a state switches once its candidate score reaches
 * scoreThreshold.
 */
public class Thresholds {
    byte maxHistorySize = 100;
    /**
     * Compared with Location.getSpeed(), so this is in metres per second.
     */
    byte gpsRestartSpeed = 6;  // 低于此速度时启动1秒一个位置监听器

    float accelCheckMinSpeed = 6.111111f;  // 检测稳速状态需要达到的最低速度

    // 停车状态下，判断分值的速度阈值
    float stopSpeedHigh = 0.8f;
    float stopSpeedLow = 0.5f;

    // 一般驾车状态
    float slowSpeedMax = 5.0f;  // 达到此速度则不判断为走路

    // 走路状态
    float minWalkSpeed = 0.5f;
    float walkMaxSpeed = 0.8f;

    // 走路状态 + 低速行驶状态
    float carSpeedLow = 2f;  // 判断分值的速度阈值1
    float carSpeedMid = 3.0f;  // 判断分值的速度阈值2
    float carSpeedHigh = 6.111111f;  // 判断分值的速度阈值3
    float minAccelSpeed = 2f;  // 判断准备加速状态，需要达到的最低速度
    float walkCarSpeed = 3.0f;  // 判断分值的速度阈值4
    float mediumSpeed = 5.0f;  // 判断分值的速度阈值5

    float accelUpperLimit = 0.8f;  // 加速时加速度阈值
    float accelLowerLimit = -0.8f;  // 减速时加速度阈值

    int scoreThreshold = 75;
}
