package com.uu.uunavi.biz.guide;

import com.uu.guide.GuideModule;
import com.uu.guide.business.overspeed.SpeedLimitMonitor;

/**
 * 导航业务：超速提醒等导航设置的入口
 */
public class GuideManager {

    private static GuideManager instance;

    public static synchronized GuideManager getInstance() {
        if (instance == null) {
            instance = new GuideManager();
        }
        return instance;
    }

    public SpeedLimitMonitor getOverSpeedManager() {
        return GuideModule.getInstance().getSpeedLimitMonitor();
    }
}
