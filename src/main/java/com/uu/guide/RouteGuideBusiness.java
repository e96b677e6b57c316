package com.uu.guide;

import com.uu.guide.bean.DriveRouteCalcInfo;
import com.uu.guide.business.route.DriveRouteManager;
import com.uu.guide.business.route.RouteGuideManager;
import com.uu.guide.business.route.RouteGuideNotifier;
import com.uu.guide.business.route.RouteGuideObserver;
import com.uu.guide.business.route.RouteSimulator;
import com.uu.guide.state.FlagTracker;

/**
 * 路线导航的入口：路线计算、开始与结束导航，及其观察者
 */
public class RouteGuideBusiness {

    public static void addRouteObserver(RouteGuideObserver observer) {
        RouteGuideNotifier.getInstance().addObserver(observer);
    }

    public static void removeRouteObserver(RouteGuideObserver observer) {
        RouteGuideNotifier.getInstance().removeObserver(observer);
    }

    public static boolean isGuiding() {
        return RouteGuideManager.getInstance().isRunning();
    }

    /**
     * Queues a route calculation; the observers hear of its end. Returns its id.
     */
    public static int calcRoute(DriveRouteCalcInfo calcInfo) {
        GuideModule.getInstance().init();
        return DriveRouteManager.getInstance().enqueue(calcInfo);
    }

    // A cancelled calculation's result is dropped.
    public static void cancelCalc(int id) {
        DriveRouteManager.getInstance().cancelCalc(id);
    }

    /**
     * Starts guiding along the calculated route of the mode; false when there is none.
     */
    public static boolean startGuide(int mode) {
        GuideModule.getInstance().init();
        return RouteGuideManager.getInstance().startRoute(mode);
    }

    /**
     * Ends guidance, and a simulation along the route; the worker stops the route and tells the
     * observers.
     */
    public static void stopGuide() {
        RouteSimulator.getInstance().reset();
        FlagTracker.addFlags(0x1000);
    }
}
