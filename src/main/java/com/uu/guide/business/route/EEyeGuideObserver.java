package com.uu.guide.business.route;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.guide.bean.EEyeInfo;

/**
 * 路线上电子眼的观察者
 */
public interface EEyeGuideObserver extends RouteGuideObserver {

    // the camera's position
    void a(GeoPoint location);

    // the camera's type and distance
    void a(int type, int distance);

    void a(EEyeInfo info);

    // the camera's range ended
    void a(int range);
}
