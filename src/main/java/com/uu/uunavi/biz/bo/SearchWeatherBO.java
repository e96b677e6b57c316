package com.uu.uunavi.biz.bo;

import uu.com.area.AreaComponent;

/**
 * 天气查询的省市：行政区划及是否可查天气
 */
public class SearchWeatherBO extends AreaComponent {
    /** 是否可查天气 */
    public boolean weatherQueryable;
}
