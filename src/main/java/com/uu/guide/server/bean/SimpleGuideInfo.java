package com.uu.guide.server.bean;

/**
 * 简导航信息：指令码（230-254：快速路出入口、电子眼类型与限速）、起止距离与文本
 */
public class SimpleGuideInfo {

    private short code;
    // metres before the guide point where it starts
    private int maxDistance;
    // metres before the guide point where it ends
    private int nearDistance;
    private String text;

    public short getCode() {
        return code;
    }

    public void setCode(short code) {
        this.code = code;
    }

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

    public void setText(String text) {
        this.text = text;
    }

    // km/h of a speed camera code: 234 gives 5, 235-246 give (code - 234) x 10; otherwise 0
    public int getSpeedLimit() {
        if (code == 234) {
            return 5;
        }
        if (code >= 235 && code <= 246) {
            return (code - 234) * 10;
        }
        return 0;
    }
}
