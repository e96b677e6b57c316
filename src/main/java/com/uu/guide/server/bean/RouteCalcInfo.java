package com.uu.guide.server.bean;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.guide.bean.RouteCalcParkPoint;
import com.uu.guide.bean.RouteCalcPassPoint;

import java.util.List;

/**
 * 算路参数：起终点、途经点、终点停车场、路线优选条件
 */
public class RouteCalcInfo {

    private GeoPoint startPoint;
    private GeoPoint endPoint;
    // null: the request omits the end name
    private String endName;
    private int routeMode;
    // sent as the request's condition
    private int preference;
    private List<RouteCalcPassPoint> passPoints;
    // when set, the request's end is these points in place of endPoint
    private List<RouteCalcParkPoint> parkPoints;
    private List avoidAreas;

    public RouteCalcInfo(GeoPoint startPoint, GeoPoint endPoint) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    public GeoPoint getStartPoint() {
        return startPoint;
    }

    public GeoPoint getEndPoint() {
        return endPoint;
    }

    public String getEndName() {
        return endName;
    }

    public void setRouteMode(int routeMode) {
        this.routeMode = routeMode;
    }

    public int getPreference() {
        return preference;
    }

    public void setPreference(int preference) {
        this.preference = preference;
    }

    public List<RouteCalcPassPoint> getPassPoints() {
        return passPoints;
    }

    public void setPassPoints(List<RouteCalcPassPoint> passPoints) {
        this.passPoints = passPoints;
    }

    public List<RouteCalcParkPoint> getParkPoints() {
        return parkPoints;
    }

    public void setAvoidAreas(List avoidAreas) {
        this.avoidAreas = avoidAreas;
    }
}
