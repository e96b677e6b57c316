package com.uu.guide.business.route;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.guide.bean.EEyeInfo;

/**
 * 路线上电子眼的观察者
 */
public interface EEyeGuideObserver extends RouteGuideObserver {

    // the camera's position
    void onEEyePoint(GeoPoint location);

    // the camera's type and distance
    void onEEyeDistance(int type, int distance);

    void onEEyeInfo(EEyeInfo info);

    // the camera's range ended
    void onEEyeRangeEnded(int range);
}
