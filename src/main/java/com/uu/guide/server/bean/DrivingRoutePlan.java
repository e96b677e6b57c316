package com.uu.guide.server.bean;

import java.util.ArrayList;

/**
 * 驾车算路结果：路线全程信息与引导点
 */
public class DrivingRoutePlan {

    private DrivingRouteAllRouteInfo allRouteInfo;
    private ArrayList<GuidePointInfo> guidePoints;

    public DrivingRouteAllRouteInfo getAllRouteInfo() {
        return allRouteInfo;
    }

    public void setAllRouteInfo(DrivingRouteAllRouteInfo allRouteInfo) {
        this.allRouteInfo = allRouteInfo;
    }

    public ArrayList<GuidePointInfo> getGuidePoints() {
        return guidePoints;
    }

    public void setGuidePoints(ArrayList<GuidePointInfo> guidePoints) {
        this.guidePoints = guidePoints;
    }
}
