package com.uu.search.addr;

import com.uu.common.geometry.bean.GeoPoint;

/**
 * 地址检索的条件：一个点
 */
public class AddrRequire {
    private GeoPoint point;
    private String query;

    public void setPoint(GeoPoint point) {
        this.point = point;
    }

    // Builds the request from the point; call it after setPoint.
    public void prepare() {
        query = "/search/address?lat=" + point.latitude + "&lon=" + point.longitude;
    }

    public String getQuery() {
        return query;
    }
}
