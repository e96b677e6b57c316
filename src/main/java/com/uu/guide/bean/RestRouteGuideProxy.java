package com.uu.guide.bean;

/**
 * 剩余路线：距离（米）与时间（秒）
 */
public class RestRouteGuideProxy {

    private int distance;
    private int time;

    public void reset() {
        distance = 0;
        time = 0;
    }

    public int getDistance() {
        return distance;
    }

    public void setRestDistance(int distance) {
        this.distance = distance;
    }

    public void setRestTime(int time) {
        this.time = time;
    }
}
