package com.uu.uunavi.biz.location;

/**
 * 速度变化的监听，新速度由 SpeedManager.getSpeed 取得；在界面线程上调用
 */
public interface SpeedChangeListener {

    void onSpeedChanged();
}
