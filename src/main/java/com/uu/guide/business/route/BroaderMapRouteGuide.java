/*
 * Guide item for a broader-map view of a stretch of route, holding the center point, bounds, link
 * geometry and roundabout points that DriveRouteManager fills from server data. Its lifecycle
 * hooks send one BroaderMapGuideProxy, built over this object, through RouteGuideNotifier: start
 * announces the view, onProgressChanged reports distance changes with a mode code, and stop sends
 * an update after the base class marks the item finished.
 */
package com.uu.guide.business.route;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.common.geometry.bean.GeoRect;
import com.uu.guide.bean.BroaderMapLinkInfo;
import com.uu.guide.bean.UFOInfo;
import com.uu.guide.util.BasicLibrary;

class BroaderMapRouteGuide extends RouteGuideBase {
    /**
     * Code copied from the server guide info; the value 2 switches onProgressChanged to report
     * codes 4 and 5.
     */
    private short mode;
    private GeoPoint startPoint;
    private GeoRect bounds;
    private BroaderMapLinkInfo[] links;
    private short roadType;
    private GeoPoint[] routePoints;
    private int remainingDistance;
    /**
     * A single proxy over this item, passed with every notification.
     */
    private BroaderMapGuideProxy guideProxy = new BroaderMapGuideProxy(this);

    public final void setMode(short mode) { this.mode = mode; }
    public final GeoPoint getStartPoint() { return startPoint; }
    public final void setStartPoint(GeoPoint startPoint) { this.startPoint = startPoint; }
    public final GeoRect getBounds() { return bounds; }
    public final void setBounds(GeoRect bounds) { this.bounds = bounds; }
    public final BroaderMapLinkInfo[] getLinks() { return links; }
    public final void setLinks(BroaderMapLinkInfo[] links) { this.links = links; }
    public final short getRoadType() { return roadType; }
    public final void setRoadType(short roadType) { this.roadType = roadType; }
    public final GeoPoint[] getRoutePoints() { return routePoints; }
    public final void setRoutePoints(GeoPoint[] routePoints) { this.routePoints = routePoints; }
    public final boolean isRerouting() { return mode == 2; }
    public final int getRemainingDistance() { return remainingDistance; }

    @Override
    public final void onProgressChanged(int progress) {
        short guideMode = mode;
        int distance = progress;
        if (isRerouting()) {
            if (progress < 0) {
                distance = progress - nearDistance;
                guideMode = 5;
            } else {
                guideMode = 4;
            }
        }
        if (BasicLibrary.isDistanceChanged(remainingDistance, distance)) {
            remainingDistance = distance;
            RouteGuideNotifier.getInstance().notifyBroaderMapIndex(guideProxy, guideMode);
        }
    }

    @Override
    public final void stop() {
        // The finished state is set before listeners get the update.
        super.stop();
        RouteGuideNotifier.getInstance().notifyBroaderMapUpdate(guideProxy);
    }

    @Override
    public final void start(UFOInfo info, int progress) {
        // The base class sets the active state before the starting distance is stored and the view
        // announced.
        super.start(info, progress);
        remainingDistance = progress;
        RouteGuideNotifier.getInstance().notifyBroaderMap(guideProxy);
    }

    @Override
    public final boolean isNearby(UFOInfo info, int progress) { return super.isNearby(info, progress); }
    @Override
    public final boolean isInRange(UFOInfo info, int progress) { return super.isInRange(info, progress); }
}
