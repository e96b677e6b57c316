package com.uu.guide.business.route;

/**
 * 快速路与高速路出入口的观察者
 */
public interface ExpresswayGuideObserver extends RouteGuideObserver {

    // an entrance ahead
    void a(SimpleGuideProxy proxy);

    // on the expressway
    void a();

    // an exit ahead
    void b(SimpleGuideProxy proxy);

    // off the expressway
    void b();
}
