package com.uu.uunavi.biz.route.history;

import com.uu.common.geometry.bean.GeoPoint;

/**
 * 路线历史中的一个目的地
 */
public class HistoryRecord {

    private final String name;
    private final String address;
    private final GeoPoint point;
    private final long time; // 最近一次去往的时间，毫秒

    public HistoryRecord(String name, String address, GeoPoint point, long time) {
        this.name = name;
        this.address = address;
        this.point = point;
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public long getTime() {
        return time;
    }
}
