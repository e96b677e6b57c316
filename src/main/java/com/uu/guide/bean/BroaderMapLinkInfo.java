package com.uu.guide.bean;

import com.uu.common.geometry.bean.GeoPoint;

/**
 * 路口放大图中的一条道路
 */
public class BroaderMapLinkInfo {

    private GeoPoint[] points;

    public void setPoints(GeoPoint[] points) {
        this.points = points;
    }
}
