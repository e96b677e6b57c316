package com.uu.guide.server.bean;

/**
 * 算路请求：算路参数，以及请求类型、是否偏航重算与偏航角度
 */
public class RouteCalcReqInfo {

    private RouteCalcInfo routeParams;
    private int requestType;
    private boolean reroute;
    // 0..0xFFFF, -1 none; sent as ufo_dir on a reroute
    private int startHeading;

    public RouteCalcReqInfo(RouteCalcInfo routeParams) {
        this.routeParams = routeParams;
    }

    public RouteCalcInfo getRouteParams() {
        return routeParams;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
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

    // the end name is left out of the request when there is none
    public boolean isEndNameOmitted() {
        return routeParams.getEndName() == null;
    }
}
