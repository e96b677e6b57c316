package com.uu.guide.business.route;

/**
 * 路口放大图引导交给观察者的视图
 */
public class BroaderMapGuideProxy {

    private final BroaderMapRouteGuide guide;

    BroaderMapGuideProxy(BroaderMapRouteGuide guide) {
        this.guide = guide;
    }
}
