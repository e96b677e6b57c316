package com.uu.guide.business.eeye;

import com.uu.guide.bean.EEyeInfo;

/**
 * 非导航状态下电子眼播报的观察者
 */
public interface EEyeNRGuideObserver {

    void onEEyeAnnounced(EEyeInfo info);

    void onEEyePassed();

    void onEEyeCleared();

    // metres to the camera
    void onDistanceChanged(int distance);
}
