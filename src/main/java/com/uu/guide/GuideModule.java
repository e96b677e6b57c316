package com.uu.guide;

import android.location.Location;
import android.location.LocationListener;

import com.uu.guide.bean.UFOInfo;
import com.uu.guide.business.area.AreaEnterNotifier;
import com.uu.guide.business.area.AreaInfo;
import com.uu.guide.business.area.AreaSearcher;
import com.uu.guide.business.eeye.EEyeGuideManager;
import com.uu.guide.business.overspeed.SpeedLimitMonitor;
import com.uu.guide.business.route.RouteGuideManager;
import com.uu.rm.RouteMatchModule;
import com.uu.search.addr.bean.AddrInfo;

/**
 * 导航模块：启动导航的工作线程并为其接收路网匹配后的定位点；每个定位点也用于超速提醒、进入区域的提示，
 * 以及电子眼的加载与播报（导航时由路线导航播报）；导航语音的设置
 */
public class GuideModule {

    private static GuideModule instance;

    private boolean initialized;
    private boolean ignoreTrafficLightEeye;
    private final SpeedLimitMonitor speedLimitMonitor = new SpeedLimitMonitor();
    private final AreaEnterNotifier areaNotifier = new AreaEnterNotifier(null);
    private final AreaSearcher areaSearcher = new AreaSearcher(null, new AreaSearcher.ResultListener() {
        @Override
        public void onResult(AddrInfo result) {
            areaNotifier.updateArea(new AreaInfo(result));
        }
    });

    public static synchronized GuideModule getInstance() {
        if (instance == null) {
            instance = new GuideModule();
        }
        return instance;
    }

    /**
     * Starts the guidance worker, once, and has road matching hand it and this module the matched
     * fixes; area changes are spoken from now on.
     */
    public synchronized void init() {
        if (!initialized) {
            RouteGuideManager.getInstance().start();
            RouteMatchModule.getInstance().addListener(RouteGuideManager.getInstance());
            RouteMatchModule.getInstance().addListener(new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    onFix(RouteGuideManager.getInstance().buildUfoInfo());
                }
            });
            areaSearcher.enable();
            areaNotifier.sendPending();
            initialized = true;
        }
    }

    // A matched fix, as the guidance worker has just taken it.
    private void onFix(UFOInfo info) {
        speedLimitMonitor.checkSpeed(info);
        areaSearcher.onLocationUpdate(info.getPoint());
        EEyeGuideManager.getInstance().updateLocation(info);
        if (RouteGuideBusiness.isGuiding()) {
            RouteGuideManager.getInstance().setEEyeInfos(EEyeGuideManager.getInstance().getEEyes());
        }
    }

    // The overspeed alerts, which the settings enable and set.
    public SpeedLimitMonitor getSpeedLimitMonitor() {
        return speedLimitMonitor;
    }

    // Red-light cameras are announced unless they are to be ignored.
    public boolean isVoiceEnabled() {
        return !ignoreTrafficLightEeye;
    }

    public void setIgnoreTrafficLightEeye(boolean ignore) {
        ignoreTrafficLightEeye = ignore;
    }
}
