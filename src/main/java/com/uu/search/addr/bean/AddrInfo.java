package com.uu.search.addr.bean;

/**
 * 一点所在的城市和区县
 */
public class AddrInfo {
    private String city;
    private String district;

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
