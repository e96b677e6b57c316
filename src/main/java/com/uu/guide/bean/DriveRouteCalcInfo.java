package com.uu.guide.bean;

import com.uu.common.geometry.bean.GeoPoint;

import java.util.List;

/**
 * 驾车路线计算请求：起终点、途经点、偏好与路线模式，以及在队列中的编号与状态
 */
public class DriveRouteCalcInfo {

    private int id;
    // 1 queued, 2 running, 3 cancelled
    private int status;
    private GeoPoint start;
    private GeoPoint end;
    private int preference;
    private int routeMode;
    private boolean reroute;
    // 0..0xFFFF, -1 none
    private int startHeading = -1;
    private int requestType;
    private List<RouteCalcPassPoint> viaPoints;
    private List avoidAreas;
    private String routeLabel;
    private int routeId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public GeoPoint getStart() {
        return start;
    }

    public void setStart(GeoPoint start) {
        this.start = start;
    }

    public GeoPoint getEndPoint() {
        return end;
    }

    public void setEnd(GeoPoint end) {
        this.end = end;
    }

    public int getPreference() {
        return preference;
    }

    public void setPreference(int preference) {
        this.preference = preference;
    }

    public int getRouteMode() {
        return routeMode;
    }

    public void setRouteMode(int routeMode) {
        this.routeMode = routeMode;
    }

    public boolean isReroute() {
        return reroute;
    }

    public void setReroute(boolean reroute) {
        this.reroute = reroute;
    }

    public int getStartHeading() {
        return startHeading;
    }

    public void setStartHeading(int startHeading) {
        this.startHeading = startHeading;
    }

    public int getRequestType() {
        return requestType;
    }

    public List<RouteCalcPassPoint> getViaPoints() {
        return viaPoints;
    }

    public void setViaPoints(List<RouteCalcPassPoint> viaPoints) {
        this.viaPoints = viaPoints;
    }

    public List getAvoidAreas() {
        return avoidAreas;
    }

    public void setAvoidAreas(List avoidAreas) {
        this.avoidAreas = avoidAreas;
    }

    public String getRouteLabel() {
        return routeLabel;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    // A request made afresh: not yet queued.
    public void prepare() {
        id = 0;
        status = 0;
    }
}
