package com.uu.guide.business.route;

import com.uu.guide.bean.RestRouteGuideProxy;

/**
 * 路线导航的观察者
 */
public interface RouteGuideObserver {

    // the guide changed
    void onGuideChanged(SimpleGuideProxy proxy);

    // the guide is to be refreshed
    void onGuideRefresh();

    // a route calculation ended, successfully or not
    void onRouteCalculated(boolean success);

    // the guide point index changed
    void onGuideIndexChanged(int index);

    // arrived
    void onArrived();

    // a reroute started
    void onRerouteStarted();

    // after a reroute or on leaving the route: whether it succeeded, and whether it was a
    // background calculation
    void onRerouted(boolean success, boolean background);

    // the result of a background calculation
    void onBackgroundCalculated(boolean success);

    // the rest of the route
    void onRestRouteChanged(RestRouteGuideProxy restRoute);
}
