package com.uu.guide.bean;

import com.uu.common.geometry.bean.GeoPoint;

/**
 * 剩余路线的范围，及其起始的link与link内的偏移
 */
public class RestGuideRouteRect {

    private GeoPoint min;
    private GeoPoint max;
    private int link;
    private int offset;

    // the corner of the smallest latitude and longitude
    public void setMin(GeoPoint min) {
        this.min = min;
    }

    // the corner of the largest latitude and longitude
    public void setMax(GeoPoint max) {
        this.max = max;
    }

    // the link it starts on
    public void setLink(int link) {
        this.link = link;
    }

    // the offset in that link
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLink() {
        return link;
    }

    public int getOffset() {
        return offset;
    }
}
