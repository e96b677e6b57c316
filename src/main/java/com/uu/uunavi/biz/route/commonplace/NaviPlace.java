package com.uu.uunavi.biz.route.commonplace;

/**
 * 常用地点。坐标单位为 1/2560 秒；状态 0 已同步，1 新加，2 已改，8 已删（待同步到云端）。
 */
public class NaviPlace {

    private final String id;
    private final int type;
    private String name;
    private final String address;
    private final int latitude;
    private final int longitude;
    private int status;
    private final long time; // 最近一次修改的时间，毫秒

    public NaviPlace(String id, int type, String name, String address, int latitude, int longitude, int status, long time) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.status = status;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public int getLatitude() {
        return latitude;
    }

    public int getLongitude() {
        return longitude;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTime() {
        return time;
    }
}
