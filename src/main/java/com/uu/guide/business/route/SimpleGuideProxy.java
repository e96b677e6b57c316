package com.uu.guide.business.route;

import com.uu.guide.bean.RestRouteGuideProxy;

/**
 * 简易引导交给观察者的视图；其静态部分是导航的进度：当前诱导点、已行驶的距离与剩余路线
 */
public class SimpleGuideProxy {

    private static int currentIndex;
    // metres travelled along the route
    private static int linkDistance;
    private static RestRouteGuideProxy restRoute = new RestRouteGuideProxy();
    // the proxy last sent to the observers
    private static SimpleGuideProxy current;
    private static final Current CURRENT = new Current();

    private final EEyeGuideState state;

    SimpleGuideProxy(EEyeGuideState state) {
        this.state = state;
    }

    /**
     * The proxy last sent to the observers, through getProxy().
     */
    static final class Current {
        SimpleGuideProxy getProxy() {
            return current;
        }
    }

    static Current getCurrent() {
        return CURRENT;
    }

    static void sent(SimpleGuideProxy proxy) {
        current = proxy;
    }

    // Guidance starts over.
    static void reset() {
        currentIndex = 0;
        linkDistance = 0;
        restRoute = new RestRouteGuideProxy();
        current = null;
    }

    static int getCurrentIndex() {
        return currentIndex;
    }

    static void setCurrentIndex(int index) {
        currentIndex = index;
    }

    static void setLinkDistance(int distance) {
        linkDistance = distance;
    }

    // metres travelled along the route
    static int getLinkDistance() {
        return linkDistance;
    }

    static RestRouteGuideProxy getRestRoute() {
        return restRoute;
    }

    static void setRestRoute(RestRouteGuideProxy route) {
        restRoute = route;
    }
}
