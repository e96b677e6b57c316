package com.uu.guide.business.area;

import com.uu.search.addr.bean.AddrInfo;

/**
 * 所在区域：城市与区县
 */
public class AreaInfo {

    private final String cityName;
    private final String districtName;

    public AreaInfo(AddrInfo address) {
        cityName = address.getCity();
        districtName = address.getDistrict() == null ? "" : address.getDistrict();
    }

    public String getCityName() {
        return cityName;
    }

    public String getDistrictName() {
        return districtName;
    }
}
