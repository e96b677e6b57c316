package com.uu.guide.business.route;

/**
 * 路口放大图的观察者
 */
public interface BroaderGuideObserver extends RouteGuideObserver {

    // a junction map to show
    void onBroaderMapStarted(BroaderMapGuideProxy proxy);

    // the position on it
    void onBroaderMapProgress(BroaderMapGuideProxy proxy, int index);

    // the map ended
    void onBroaderMapEnded(BroaderMapGuideProxy proxy);
}
