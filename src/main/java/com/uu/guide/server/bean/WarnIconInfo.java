package com.uu.guide.server.bean;

import com.uu.common.geometry.bean.GeoPoint;

/**
 * 警示图标：显示的距离范围、类型与位置
 */
public class WarnIconInfo {

    // metres before the guide point where it shows
    private int maxDistance;
    // metres before the guide point where it goes
    private int nearDistance;
    private short type;
    private GeoPoint position;

    public int getMaxDistance() {
        return maxDistance;
    }

    public void setMaxDistance(int maxDistance) {
        this.maxDistance = maxDistance;
    }

    public int getNearDistance() {
        return nearDistance;
    }

    public void setNearDistance(int nearDistance) {
        this.nearDistance = nearDistance;
    }

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }

    public GeoPoint getPosition() {
        return position;
    }

    public void setPosition(GeoPoint position) {
        this.position = position;
    }
}
