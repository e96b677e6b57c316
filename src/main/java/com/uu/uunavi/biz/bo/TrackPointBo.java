package com.uu.uunavi.biz.bo;

import com.uu.common.geometry.bean.GeoPoint;

/**
 * 足迹线上的一点：位置（1/2560 秒）与行驶方向（度，正北起顺时针）
 */
public class TrackPointBo {

    private final GeoPoint point;
    private final int direction;

    public TrackPointBo(GeoPoint point, int direction) {
        this.point = point;
        this.direction = direction;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public int getDirection() {
        return direction;
    }
}
