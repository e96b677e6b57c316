package com.uu.guide.business.overspeed;

/**
 * 超速提醒的观察者
 */
public interface OSGuideObserver {

    void onOverspeed();

    void onSpeedRestored();
}
