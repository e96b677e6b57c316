package com.uu.guide.bean;

import com.uu.common.geometry.bean.GeoPoint;

import java.util.ArrayList;

/**
 * 驾车路线：全程信息、link、形状点、诱导点与路线详情
 */
public class DriveRoute {

    private DriveAllRouteInfo allRouteInfo;
    private ArrayList<LinkInfo> links;
    private ArrayList<GeoPoint> shapePoints;
    private ArrayList<GuidePoint> guidePoints;
    private ArrayList<DriveRouteDetailInfo> details;
    // 1 a partial plan, 2 a whole one
    private byte calcType;
    // 1 when the start lies on the route
    private int startType;
    // the position on the route
    private GeoPoint goPoint;

    public DriveAllRouteInfo getAllRouteInfo() {
        return allRouteInfo;
    }

    public void setAllRouteInfo(DriveAllRouteInfo allRouteInfo) {
        this.allRouteInfo = allRouteInfo;
    }

    public ArrayList<LinkInfo> getLinks() {
        return links;
    }

    public void setLinks(ArrayList<LinkInfo> links) {
        this.links = links;
    }

    public ArrayList<GeoPoint> getShapePoints() {
        return shapePoints;
    }

    public void setShapePoints(ArrayList<GeoPoint> shapePoints) {
        this.shapePoints = shapePoints;
    }

    public ArrayList<GuidePoint> getGuidePoints() {
        return guidePoints;
    }

    public void setGuidePoints(ArrayList<GuidePoint> guidePoints) {
        this.guidePoints = guidePoints;
    }

    public ArrayList<DriveRouteDetailInfo> getDetails() {
        return details;
    }

    public void setDetails(ArrayList<DriveRouteDetailInfo> details) {
        this.details = details;
    }

    public void setCalcType(byte calcType) {
        this.calcType = calcType;
    }

    // the calculation type
    public int getCalcType() {
        return calcType;
    }

    public int getStartType() {
        return startType;
    }

    public void setGoPoint(GeoPoint goPoint) {
        this.goPoint = goPoint;
    }

    // Empties the route's lists; the route stays in its slot.
    public void clear() {
        for (ArrayList<?> list : new ArrayList<?>[]{links, shapePoints, guidePoints, details}) {
            if (list != null) {
                list.clear();
            }
        }
        goPoint = null;
    }
}
