package com.uu.guide;

import com.uu.guide.business.route.RouteGuideManager;
import com.uu.rm.RouteMatchModule;

/**
 * 导航模块：启动导航的工作线程并为其接收路网匹配后的定位点，以及导航语音的设置
 */
public class GuideModule {

    private static GuideModule instance;

    private boolean initialized;
    private boolean ignoreTrafficLightEeye;

    public static synchronized GuideModule getInstance() {
        if (instance == null) {
            instance = new GuideModule();
        }
        return instance;
    }

    /**
     * Starts the guidance worker, once, and has road matching hand it the matched fixes.
     */
    public synchronized void init() {
        if (!initialized) {
            RouteGuideManager.getInstance().start();
            RouteMatchModule.getInstance().addListener(RouteGuideManager.getInstance());
            initialized = true;
        }
    }

    // Red-light cameras are announced unless they are to be ignored.
    public boolean isVoiceEnabled() {
        return !ignoreTrafficLightEeye;
    }

    public void setIgnoreTrafficLightEeye(boolean ignore) {
        ignoreTrafficLightEeye = ignore;
    }
}
