package com.uu.guide.bean;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.guide.business.route.RouteGuideBase;

import java.util.ArrayList;

/**
 * 诱导点：路线上的转向点及其引导任务
 */
public class GuidePoint {

    private int index;
    private GeoPoint point;
    // seconds and metres of its link
    private int time;
    private int distance;
    private int linkIndex;
    // seconds and metres from the start to here
    private int totalTime;
    private int totalDistance;
    private short actionType;
    private int remainDistance;
    private ArrayList<Integer> linkPointIndexes;
    private ArrayList<RouteGuideBase> guideItems;
    private RoadInfo roadInfo;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public void setPosition(GeoPoint point) {
        this.point = point;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setLinkIndex(int linkIndex) {
        this.linkIndex = linkIndex;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public void setTotalDistance(int totalDistance) {
        this.totalDistance = totalDistance;
    }

    // the distance from the start, in metres
    public int getTotalDistance() {
        return totalDistance;
    }

    public void setActionType(short actionType) {
        this.actionType = actionType;
    }

    public void setRemainDistance(int remainDistance) {
        this.remainDistance = remainDistance;
    }

    public void setLinkPointIndexes(ArrayList<Integer> linkPointIndexes) {
        this.linkPointIndexes = linkPointIndexes;
    }

    // the indexes of the guide points whose tasks start with this one's
    public ArrayList<Integer> getLinkPointIndexes() {
        return linkPointIndexes;
    }

    public void setGuideItems(ArrayList<RouteGuideBase> guideItems) {
        this.guideItems = guideItems;
    }

    // the guide tasks
    public ArrayList<RouteGuideBase> getGuideItems() {
        return guideItems;
    }

    public void setRoadInfo(RoadInfo roadInfo) {
        this.roadInfo = roadInfo;
    }
}
