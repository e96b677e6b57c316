package com.uu.guide.business.route;

import com.uu.guide.bean.RestRouteGuideProxy;

/**
 * 路线导航的观察者
 */
public interface RouteGuideObserver {

    // the guide changed
    void c(SimpleGuideProxy proxy);

    // the guide is to be refreshed
    void c();

    // a route calculation ended, successfully or not
    void a(boolean success);

    // the guide point index changed
    void b(int index);

    // arrived
    void d();

    // a reroute started
    void e();

    // after a reroute or on leaving the route: whether it succeeded, and whether it was a
    // background calculation
    void a(boolean success, boolean background);

    // the result of a background calculation
    void b(boolean success);

    // the rest of the route
    void a(RestRouteGuideProxy restRoute);
}
