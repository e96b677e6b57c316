package com.uu.uunavi.biz.route.bo;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.common.geometry.bean.GeoRect;

import java.util.List;

/**
 * 换乘方案的一段（起点、乘公交、乘地铁、步行、终点），或步行的一步：名称、类型、经过的点及其范围；
 * 乘车段在方案的站点列表中的序号（busIndex），步行段在步行列表中的序号（walkIndex），没有为-1
 */
public class BusRouteDetailInfo {

    public static final int TYPE_START = 0, TYPE_BUS = 1, TYPE_SUBWAY = 2, TYPE_WALK = 3, TYPE_END = 4;

    private final String name;
    private final int type;
    private final List<GeoPoint> points;
    private final int distance;
    private final int duration;
    private int busIndex = -1;
    private int walkIndex = -1;

    public BusRouteDetailInfo(String name, int type, List<GeoPoint> points, int distance, int duration) {
        this.name = name;
        this.type = type;
        this.points = points;
        this.distance = distance;
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public List<GeoPoint> getPoints() {
        return points;
    }

    // metres
    public int getDistance() {
        return distance;
    }

    // seconds
    public int getDuration() {
        return duration;
    }

    // the smallest rectangle holding the points
    public GeoRect getBound() {
        return boundOf(points);
    }

    public static GeoRect boundOf(List<GeoPoint> points) {
        int left = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MAX_VALUE, top = Integer.MIN_VALUE;
        for (GeoPoint point : points) {
            left = Math.min(left, point.longitude);
            right = Math.max(right, point.longitude);
            bottom = Math.min(bottom, point.latitude);
            top = Math.max(top, point.latitude);
        }
        return new GeoRect(left, top, right, bottom);
    }

    public int getBusIndex() {
        return busIndex;
    }

    public void setBusIndex(int busIndex) {
        this.busIndex = busIndex;
    }

    public int getWalkIndex() {
        return walkIndex;
    }

    public void setWalkIndex(int walkIndex) {
        this.walkIndex = walkIndex;
    }
}
