/*
 * Base for route guide items, with a state of 0 for idle, 1 after start and 2 after stop, plus
 * distance thresholds that decide when an item applies. DriveRouteManager sets totalCount to the
 * cumulative route distance at the item's guide point and progress to that point's index.
 */
package com.uu.guide.business.route;

import com.uu.guide.bean.UFOInfo;

import java.io.Serializable;

public class RouteGuideBase implements Serializable {
    protected byte state = 0;
    protected int maxDistance = 0;
    protected int nearDistance = 0;
    protected int totalCount = 0;
    protected int progress;

    public final int getProgress() { return progress; }
    public final void setProgress(int progress) { this.progress = progress; }
    public final boolean isActive() { return state == 1; }
    public final boolean isFinished() { return state == 2; }
    public final void setMaxDistance(int maxDistance) { this.maxDistance = maxDistance; }
    public final void setNearDistance(int nearDistance) { this.nearDistance = nearDistance; }
    public final void setTotalCount(int totalCount) { this.totalCount = totalCount; }
    public final void reset() { state = 0; }
    public void onProgressChanged(int progress) {}
    public void start(UFOInfo ufoInfo, int remainingDistance) { state = 1; }
    public void stop() { state = 2; }

    public boolean isInRange(UFOInfo ufoInfo, int remainingDistance) {
        boolean inRange = false;
        // True only for a distance from 0 to maxDistance inclusive; with maxDistance 500, 300 and
        // 500 pass while -1 and 501 fail.
        if (remainingDistance <= maxDistance &&  maxDistance >= 0 && remainingDistance >= 0) {
            inRange = true;
        }
        return inRange;
    }

    public boolean isNearby(UFOInfo ufoInfo, int remainingDistance) {
        boolean nearby = false;
        // Unlike isInRange there is no lower bound, so negative distances count as nearby.
        if (remainingDistance <= nearDistance) {
            nearby = true;
        }
        return nearby;
    }

    /**
     * The parameter shadows the progress field; with totalCount 1200 and argument 800 the result
     * is 400.
     */
    public final int remainingFrom(int progress) { return totalCount - progress; }
}
