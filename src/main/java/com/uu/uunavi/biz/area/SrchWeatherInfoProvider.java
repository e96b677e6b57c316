package com.uu.uunavi.biz.area;

import com.uu.uunavi.biz.bo.SearchWeatherBO;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 天气查询的省及其城市，由 AddrInfoProvider 载入
 */
public class SrchWeatherInfoProvider {

    /** 各省（直辖市），其城市为 children */
    public static List<SearchWeatherBO> provinces = new CopyOnWriteArrayList<SearchWeatherBO>();

    private SrchWeatherInfoProvider() {
    }
}
