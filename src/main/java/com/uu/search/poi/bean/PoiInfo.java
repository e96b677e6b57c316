package com.uu.search.poi.bean;

import java.util.List;

/**
 * 一个地点。经纬度单位为 1/2560 秒，距离为离检索中心的米数
 */
public class PoiInfo {
    private String name;
    private String address;
    private int type;
    private int latitude;
    private int longitude;
    private int distance;
    private List<String> phoneNumbers;
    private ParkInfo parkInfo;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getType() {
        return type;
    }

    public int getLatitude() {
        return latitude;
    }

    public int getLongitude() {
        return longitude;
    }

    public int getDistance() {
        return distance;
    }

    public List<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    // 停车场信息，其他地点为 null
    public ParkInfo getParkInfo() {
        return parkInfo;
    }

    public boolean isParkingLot() {
        return parkInfo != null;
    }
}
