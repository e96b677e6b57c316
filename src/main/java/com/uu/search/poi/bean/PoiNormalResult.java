package com.uu.search.poi.bean;

import java.util.List;

/**
 * 一页地点，近者在前
 */
public class PoiNormalResult extends PoiSearchResult {
    private List<PoiInfo> pois;

    public List<PoiInfo> getPoiList() {
        return pois;
    }
}
