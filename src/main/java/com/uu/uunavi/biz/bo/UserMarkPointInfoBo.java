package com.uu.uunavi.biz.bo;

import com.uu.common.geometry.bean.GeoPoint;

/**
 * 标记点（收藏的地点）。坐标单位为 1/2560 秒；状态 0 已同步，1 新加，2 已改，8 已删（待同步到云端）。
 */
public class UserMarkPointInfoBo {

    private String id;
    private String name;
    private String address;
    private String phone;
    private String description;
    private GeoPoint point = new GeoPoint(0, 0);
    private int type;
    private int status;
    private long time; // 收藏或最近一次修改的时间，毫秒

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    // the user's note on the point
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public void setPoint(GeoPoint point) {
        this.point = point;
    }

    // the kind of place it was collected from, 0 for none
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public void setTime(long time) {
        this.time = time;
    }
}
