package com.uu.uunavi.biz.map;

import com.uu.common.geometry.bean.GeoPoint;

/**
 * 地图显示元素的代理：给出任一元素（搜索结果、收藏点……）在地图上的位置
 */
public interface MapDisplayElementProxy {

    GeoPoint getGeoPoint(Object element);
}
