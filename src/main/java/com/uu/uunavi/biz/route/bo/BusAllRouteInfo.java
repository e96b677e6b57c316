package com.uu.uunavi.biz.route.bo;

import java.util.List;

/**
 * 一个公交换乘方案：名称（所乘线路）、用时、全程与步行距离；各段（起点、步行、乘车……终点），
 * 每个乘车段经过的站，每个步行段的各步
 */
public class BusAllRouteInfo {

    private final String name;
    private final int duration;
    private final int distance;
    private final int walkDistance;
    private final List<BusRouteDetailInfo> details;
    private final List<List<BusStation>> stationLists;
    private final List<List<BusRouteDetailInfo>> walkLists;

    public BusAllRouteInfo(String name, int duration, int distance, int walkDistance, List<BusRouteDetailInfo> details,
            List<List<BusStation>> stationLists, List<List<BusRouteDetailInfo>> walkLists) {
        this.name = name;
        this.duration = duration;
        this.distance = distance;
        this.walkDistance = walkDistance;
        this.details = details;
        this.stationLists = stationLists;
        this.walkLists = walkLists;
    }

    public String getName() {
        return name;
    }

    // seconds
    public int getDuration() {
        return duration;
    }

    // metres
    public int getDistance() {
        return distance;
    }

    public int getWalkDistance() {
        return walkDistance;
    }

    public List<BusRouteDetailInfo> getDetails() {
        return details;
    }

    public List<List<BusStation>> getStationLists() {
        return stationLists;
    }

    public List<List<BusRouteDetailInfo>> getWalkLists() {
        return walkLists;
    }
}
