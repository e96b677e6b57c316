package com.uu.guide.bean;

import com.uu.common.geometry.bean.GeoPoint;

/**
 * 路线详情的一项：诱导点的位置、转向与道路名
 */
public class DriveRouteDetailInfo {

    private GeoPoint position;
    private int turnType;
    private String roadName;

    public GeoPoint getPosition() {
        return position;
    }

    public void setPosition(GeoPoint position) {
        this.position = position;
    }

    public void setActionType(int turnType) {
        this.turnType = turnType;
    }

    public int getTurnType() {
        return turnType;
    }

    public String getRoadName() {
        return roadName;
    }

    public void setRoadName(String roadName) {
        this.roadName = roadName;
    }
}
