package com.uu.guide.business.route;

/**
 * 快速路与高速路出入口的观察者
 */
public interface ExpresswayGuideObserver extends RouteGuideObserver {

    // an entrance ahead
    void onExpresswayEntranceAhead(SimpleGuideProxy proxy);

    // on the expressway
    void onExpresswayEntered();

    // an exit ahead
    void onExpresswayExitAhead(SimpleGuideProxy proxy);

    // off the expressway
    void onExpresswayLeft();
}
