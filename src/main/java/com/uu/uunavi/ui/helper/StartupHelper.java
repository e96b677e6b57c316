package com.uu.uunavi.ui.helper;

import com.uu.uunavi.ui.NormandyApplication;
import com.uu.uunavi.ui.StartupActivity;

/**
 * 启动流程：启动应用各模块，启动图至少显示一段时间，然后显示广告
 */
public class StartupHelper {

    // milliseconds the start logo shows at least
    private static final long LOGO_TIME = 2000;

    private final StartupActivity activity;
    private volatile long logoShownTime;

    public StartupHelper(StartupActivity activity) {
        this.activity = activity;
    }

    public void setLogoShownTime(long time) {
        logoShownTime = time;
    }

    /**
     * Starts the app's modules, then, off the UI thread, holds a shown logo for its time and
     * goes on to the ad.
     */
    public void startup() {
        ((NormandyApplication) activity.getApplication()).initApp();
        new Thread(new Runnable() {
            @Override
            public void run() {
                long wait = logoShownTime + LOGO_TIME - System.currentTimeMillis();
                if (logoShownTime > 0 && wait > 0) {
                    try {
                        Thread.sleep(wait);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                activity.showAdvertising();
            }
        }, "startup").start();
    }
}
