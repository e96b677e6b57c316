package com.uu.uunavi.ui.vo.route;

import com.uu.uunavi.biz.route.bo.BusRouteDetailInfo;
import com.uu.uunavi.biz.route.bo.BusStation;

import java.util.ArrayList;
import java.util.List;

/**
 * 换乘方案地图：方案（排序方式、序号、起终点名、标题、用时与距离、步行距离），打开时要看的那段
 * （routeIndex）及其中的站或步行的一步（markerIndex，-1为整段），或者全程（showAllRoute）；方案的
 * 各乘车段的站、各步行段的步，和全程的各站
 */
public class RouteBusDetailMapVO {

    private int calcType;
    private int selectedBusRouteIndex;
    private String startName;
    private String endName;
    private String title;
    private String timeAndDistance;
    private String walkDistance;
    private int routeIndex;
    private int markerIndex = -1;
    private boolean showAllRoute;
    private List<List<BusStation>> stationLists = new ArrayList<List<BusStation>>();
    private List<List<BusRouteDetailInfo>> walkLists = new ArrayList<List<BusRouteDetailInfo>>();
    private List<BusRouteDetailInfo> stopList = new ArrayList<BusRouteDetailInfo>();

    public int getCalcType() {
        return calcType;
    }

    public void setCalcType(int calcType) {
        this.calcType = calcType;
    }

    public int getSelectedBusRouteIndex() {
        return selectedBusRouteIndex;
    }

    public void setSelectedBusRouteIndex(int selectedBusRouteIndex) {
        this.selectedBusRouteIndex = selectedBusRouteIndex;
    }

    public String getStartName() {
        return startName;
    }

    public String getEndName() {
        return endName;
    }

    public void setStartAndEndName(String startName, String endName) {
        this.startName = startName;
        this.endName = endName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTimeAndDistance() {
        return timeAndDistance;
    }

    public void setTimeAndDistance(String timeAndDistance) {
        this.timeAndDistance = timeAndDistance;
    }

    public String getWalkDistance() {
        return walkDistance;
    }

    public void setWalkDistance(String walkDistance) {
        this.walkDistance = walkDistance;
    }

    public int getRouteIndex() {
        return routeIndex;
    }

    public void setRouteIndex(int routeIndex) {
        this.routeIndex = routeIndex;
    }

    public int getMarkerIndex() {
        return markerIndex;
    }

    public void setMarkerIndex(int markerIndex) {
        this.markerIndex = markerIndex;
    }

    public boolean isShowAllRoute() {
        return showAllRoute;
    }

    public void setShowAllRoute(boolean showAllRoute) {
        this.showAllRoute = showAllRoute;
    }

    public List<List<BusStation>> getStationLists() {
        return stationLists;
    }

    public void setStationLists(List<List<BusStation>> stationLists) {
        this.stationLists = stationLists;
    }

    public List<List<BusRouteDetailInfo>> getWalkLists() {
        return walkLists;
    }

    public void setWalkLists(List<List<BusRouteDetailInfo>> walkLists) {
        this.walkLists = walkLists;
    }

    public List<BusRouteDetailInfo> getStopList() {
        return stopList;
    }

    public void setStopList(List<BusRouteDetailInfo> stopList) {
        this.stopList = stopList;
    }
}
