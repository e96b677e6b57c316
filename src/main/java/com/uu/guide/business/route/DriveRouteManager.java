/*
 * Queues route-calculation requests and runs them one at a time, turning each server plan into a
 * DriveRoute and driving the notifications and reroute retries that follow. enqueue stamps a
 * request with an id and status 1 and raises FlagTracker flag 1. startCalculation marks the queue
 * head status 2 without removing it and runs a DrivingRouteTask on a new thread, whose callback
 * stores the route in DriveRouteStore, records the outcome and raises flag 0x200. checkRouteState
 * acts on that outcome through applyCalcResult and removes the head once the request is finished;
 * status 3 marks a cancelled request whose results are discarded.
 */
package com.uu.guide.business.route;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.common.geometry.bean.GeoRect;
import com.uu.common.hardware.ProviderFactory;
import com.uu.common.log.SimpleLog;
import com.uu.guide.bean.BroaderMapLinkInfo;
import com.uu.guide.bean.DriveAllRouteInfo;
import com.uu.guide.bean.DriveRoute;
import com.uu.guide.bean.DriveRouteCalcInfo;
import com.uu.guide.bean.DriveRouteDetailInfo;
import com.uu.guide.bean.GuidePoint;
import com.uu.guide.bean.LinkInfo;
import com.uu.guide.bean.RestRouteGuideProxy;
import com.uu.guide.bean.RoadInfo;
import com.uu.guide.bean.UFOInfo;
import com.uu.guide.server.DrivingRouteCallback;
import com.uu.guide.server.DrivingRouteTask;
import com.uu.guide.server.bean.BroadenMapGuideInfo;
import com.uu.guide.server.bean.BroadenMapLink;
import com.uu.guide.server.bean.BroadenMapRoundAbout;
import com.uu.guide.server.bean.DrivingRouteAllRouteInfo;
import com.uu.guide.server.bean.DrivingRouteHighScalePos;
import com.uu.guide.server.bean.DrivingRoutePlan;
import com.uu.guide.server.bean.GuidePointInfo;
import com.uu.guide.server.bean.RouteCalcInfo;
import com.uu.guide.server.bean.RouteCalcReqInfo;
import com.uu.guide.server.bean.SimpleGuideInfo;
import com.uu.guide.server.bean.VoiceGuideInfo;
import com.uu.guide.server.bean.WarnIconInfo;
import com.uu.guide.state.FlagTracker;
import com.uu.guide.util.BasicLibrary;

import java.util.ArrayList;

public class DriveRouteManager {
    /**
     * recalc value from the last callback; when true, checkRouteState treats the result as partial
     * and keeps the request at the queue head.
     */
    boolean lastCalcFlag = false;
    /**
     * 0 means the last calculation succeeded; 1 is announced as a plain failure, and other codes
     * also speak a failure prompt.
     */
    int lastErrorCode = 0;
    /**
     * Failed reroute attempts; applyCalcResult gives up once this exceeds 2.
     */
    private int rerouteRetries = 0;
    /**
     * True from startCalculation until a result is applied, which blocks another start.
     */
    private boolean calculating;
    /**
     * Set by requestReplan, or by a failed background result while guidance runs; makes the next
     * applied result count as a reroute.
     */
    private boolean replanRequested;
    /**
     * Set after a partial result; the head request stays queued and calculating stays true until a
     * later check finalizes it.
     */
    private boolean deferredReplan;
    /**
     * Head request being calculated or last calculated; startCalculation replaces it.
     */
    DriveRouteCalcInfo currentCalc = new DriveRouteCalcInfo();
    /**
     * Requests in arrival order, guarded by their own monitor; the head is the one running.
     */
    private ArrayList<DriveRouteCalcInfo> pendingCalcs = new ArrayList<>();
    /**
     * Last id handed out; ids run from 1 to 0xFFFF and then wrap to 1.
     */
    private int requestSeq = 0;

    private static final DriveRouteManager instance = new DriveRouteManager();

    public static DriveRouteManager getInstance() {
        return instance;
    }

    private DriveRouteManager() {
        this.calculating = false;
        this.deferredReplan = false;
        this.replanRequested = false;
    }

    public final boolean isCalculating() {
        return calculating;
    }

    public final DriveRouteCalcInfo getCurrentCalc() {
        return currentCalc;
    }

    /**
     * Returns at once while a calculation runs or the queue is empty. The head stays queued so
     * isCalcDone and cancelCalc can still find it; checkRouteState or applyCalcResult removes it
     * later.
     */
    public final void startCalculation() {
        synchronized (pendingCalcs) {
            if (!calculating && pendingCalcs.size() > 0) {
                calculating = true;
                currentCalc = pendingCalcs.get(0);
                currentCalc.setStatus(2);
            } else {
                return;
            }
        }

        DrivingRouteCallback callback = new DrivingRouteCallback() {
            @Override
            public final void onRoutePlanResult(DrivingRoutePlan result, boolean recalc, int errorCode) {
                // Results are dropped when the request was cancelled or is no longer queued; the
                // outcome fields and flag are still set, so the later check can clear state.
                if (errorCode == 0 && !isCalcDone(currentCalc.getId())) {
                    int guideMode = currentCalc.getRouteMode();
                    DriveRoute route = new DriveRoute();
                    DrivingRouteAllRouteInfo routeInfo = result.getAllRouteInfo();
                    DriveAllRouteInfo allRoute = new DriveAllRouteInfo();
                    GeoPoint start = routeInfo.getBounds().getTopLeft();
                    GeoPoint end = routeInfo.getBounds().getBottomRight();
                    allRoute.setTopLeft(new GeoPoint(start));
                    allRoute.setBottomRight(new GeoPoint(end));
                    allRoute.setTime(routeInfo.getRouteTime());
                    allRoute.setDistance(routeInfo.getLength());
                    allRoute.setRouteType(routeInfo.getRouteType());
                    allRoute.setRouteLabel(currentCalc.getRouteLabel());
                    allRoute.setRouteName(routeInfo.getRouteName());
                    allRoute.setTrafficInfo(routeInfo.getTrafficInfo());
                    allRoute.setTollFee(routeInfo.getTollFee());
                    // Only the first high-scale position's points are copied, and only when it has
                    // any.
                    DrivingRouteHighScalePos[] highScalePos = routeInfo.getHighScalePositions();
                    if (highScalePos != null && highScalePos.length > 0) {
                        GeoPoint[] hsPoints = highScalePos[0].getPoints();
                        if (hsPoints.length > 0) {
                            ArrayList<GeoPoint> pointsList = new ArrayList((int) hsPoints.length);
                            for (int i = 0; i < hsPoints.length; ++i) {
                                pointsList.add(new GeoPoint(hsPoints[i]));
                            }
                            allRoute.setHighScalePoints(pointsList);
                        }
                    }
                    allRoute.initialize();
                    route.setAllRouteInfo(allRoute);
                    fillRouteData(route, result);
                    // A partial plan is tagged 1, a whole one 2.
                    if (recalc) {
                        route.setCalcType((byte) 1);
                    } else {
                        route.setCalcType((byte) 2);
                    }

                    // Ties the request to the stored route; the route goes into the slot for the
                    // request's mode and replaces what was there.
                    currentCalc.setRouteId(route.getAllRouteInfo().getRouteId());
                    DriveRouteStore.getInstance().putRoute(route, guideMode);
                }
                // Set on the worker thread and read later by checkRouteState.
                lastCalcFlag = recalc;
                lastErrorCode = errorCode;
                SimpleLog.log("routelog", errorCode + "~~~~~~~~~~");
                FlagTracker.addFlags(0x200);
            }
        };

        GeoPoint start = new GeoPoint(currentCalc.getStart());
        GeoPoint end = new GeoPoint(currentCalc.getEndPoint());
        RouteCalcInfo routeCalcInfo = new RouteCalcInfo(start, end);
        routeCalcInfo.setRouteMode(currentCalc.getRouteMode());
        routeCalcInfo.setPreference(currentCalc.getPreference());
        RouteCalcReqInfo reqInfo = new RouteCalcReqInfo(routeCalcInfo);
        reqInfo.setRequestType(currentCalc.getRequestType());
        reqInfo.setReroute(currentCalc.isReroute());
        reqInfo.setStartHeading(currentCalc.getStartHeading());
        routeCalcInfo.setPassPoints(currentCalc.getViaPoints());
        routeCalcInfo.setAvoidAreas(currentCalc.getAvoidAreas());
        // The task runs on a new thread, so this method returns before any result arrives.
        Thread thread = new Thread(new DrivingRouteTask(reqInfo, callback));
        thread.start();
    }

    /**
     * A null request is not queued and returns -1. Example: after id 0xFFFE the next is 0xFFFF,
     * and the one after that is 1.
     */
    public final int enqueue(DriveRouteCalcInfo calcInfo) {
        int seq = -1;
        synchronized (pendingCalcs) {
            if (calcInfo != null) {
                if (requestSeq > 0xFFFE) {
                    requestSeq = 1;
                    seq = requestSeq;
                } else {
                    seq = requestSeq + 1;
                    requestSeq = seq;
                }
                calcInfo.setId(seq);
                calcInfo.setStatus(1);
                pendingCalcs.add(calcInfo);
                FlagTracker.addFlags(1);
            }
            return seq;
        }
    }

    /**
     * Only sets the flag; the next applied result is then handled as a reroute.
     */
    public final void requestReplan() {
        replanRequested = true;
    }

    /**
     * Handles three cases: a partial result marks the request deferred and applies it without
     * dequeuing; a later check with the partial flag cleared finalizes a deferred request as a
     * background calculation; anything else is applied normally.
     */
    public final void checkRouteState() {
        if (lastCalcFlag) {
            deferredReplan = true;
            applyCalcResult();
        } else if (deferredReplan) {
            deferredReplan = false;
            calculating = false;
            // Notifications are skipped for a cancelled request, but it is still removed below.
            if (currentCalc.getStatus() != 3) {
                if (lastErrorCode == 0) {
                    // On success while guidance runs, route tasks are marked dirty before the
                    // background success is announced.
                    if(RouteGuideManager.getInstance().isRunning()){
                        RouteTaskManager.getInstance().markDirty();
                    }
                    RouteGuideNotifier.getInstance().notifyBackgroundCalculated(true);
                }else {
                    // On failure while guidance runs, a reroute from the current position is
                    // queued below; otherwise the failure is announced and logged.
                    if (RouteGuideManager.getInstance().isRunning()) {
                        replanRequested = true;
                    } else {
                        RouteGuideNotifier.getInstance().notifyBackgroundCalculated(false);
                        SimpleLog.log("routelog","[RG]long distance download fail~~~~~~~~~~~~");
                    }
                }
            }
            removeFirstCalc();
            if (!replanRequested) {
                synchronized (pendingCalcs) {
                    if (pendingCalcs.size() > 0) {
                        FlagTracker.addFlags(1);
                    }
                }
            } else {
                // Starting the count at 3 means one failure of this reroute already exceeds the
                // limit in applyCalcResult: 3 becomes 4, which is over 2.
                rerouteRetries = 3;
                enqueueFromLocation(currentCalc.getRouteMode());
            }
        } else {
            applyCalcResult();
        }
    }

    /**
     * Builds a reroute request from the current position to the current request's end point,
     * keeping its preference, via points and avoid areas.
     */
    public final void enqueueFromLocation(int guideMode) {
        DriveRouteCalcInfo calcInfo = new DriveRouteCalcInfo();

        synchronized (currentCalc) {
            UFOInfo ufoInfo = RouteGuideManager.getInstance().buildUfoInfo();
            calcInfo.setStart(ufoInfo.getPoint());
            calcInfo.setEnd(new GeoPoint(currentCalc.getEndPoint()));
            calcInfo.setPreference(currentCalc.getPreference());
            calcInfo.setRouteMode(guideMode);
            calcInfo.setReroute(true);
            calcInfo.prepare();
            calcInfo.setViaPoints(currentCalc.getViaPoints());
            calcInfo.setAvoidAreas(currentCalc.getAvoidAreas());
            // Example: bearing 0 gives angle 270 and heading 90 * 65535 / 360 = 16383; bearing 90
            // gives angle 0 and heading 65535. Any direction status other than 1 sends -1.
            if (ufoInfo.getDirectionStatus() == 1) {
                // heading rescaled from degrees to 0..0xFFFF
                int angle = (ufoInfo.getBearing() - 90 + 360) % 360;
                calcInfo.setStartHeading((360 - angle) * 0xFFFF / 360);
            } else {
                calcInfo.setStartHeading(-1);
            }
        }
        enqueue(calcInfo);
    }

    public final void resetRetries() {
        rerouteRetries = 0;
    }

    /**
     * Turns the plan's guide points into parallel lists: one GuidePoint and one LinkInfo per guide
     * point with shape points, a flat list of every shape point, and detail entries for named
     * roads. Guide points without shape points are skipped and advance neither the indexes nor the
     * running totals.
     */
    final void fillRouteData(DriveRoute route, DrivingRoutePlan plan) {
        ArrayList<LinkInfo> linkInfos = new ArrayList();
        ArrayList<GeoPoint> allRoutePoints = new ArrayList();
        ArrayList<GuidePoint> guideItemList = new ArrayList();
        ArrayList<DriveRouteDetailInfo> detailsList = new ArrayList();
        int cumulativeTime = 0;
        int cumulativeDistance = 0;

        for (GuidePointInfo item : plan.getGuidePoints()) {
            GeoPoint[] points = item.getShapePoints();
            if (points != null && points.length > 0) {
                int pointCount = points.length;
                GeoPoint firstPoint = points[0];
                GeoPoint lastPoint = points[pointCount - 1];
                firstPoint = new GeoPoint(firstPoint);
                lastPoint = new GeoPoint(lastPoint);
                int linkDistance = item.getDistance();
                int linkTime = item.getTime();
                // Totals include this segment, so they measure to the segment's end.
                cumulativeTime += linkTime;
                cumulativeDistance += linkDistance;
                GuidePoint guidePoint = new GuidePoint();
                guidePoint.setTime(linkTime);
                guidePoint.setDistance(linkDistance);
                // guideItemList and linkInfos each grow once per kept guide point, so a guide
                // point's index and link index are equal.
                guidePoint.setIndex(guideItemList.size());
                guidePoint.setLinkIndex(linkInfos.size());
                guidePoint.setPosition(new GeoPoint(lastPoint));
                guidePoint.setTotalTime(cumulativeTime);
                guidePoint.setTotalDistance(cumulativeDistance);
                guidePoint.setActionType(item.getActionType());
                int totalDistance = route.getAllRouteInfo().getTotalDistance();
                // Example: total 5000 with segments of 1200 then 800 gives remaining distances of
                // 3800 and then 3000.
                guidePoint.setRemainDistance(totalDistance - cumulativeDistance);
                ArrayList<Integer> linkPointIndexList = new ArrayList<>();
                if (item.getLinkPointOffsets() != null) {
                    for (short idx : item.getLinkPointOffsets()) {

                        linkPointIndexList.add(idx + guidePoint.getIndex());
                    }
                }
                guidePoint.setLinkPointIndexes(linkPointIndexList);

                // Each item gets totalCount equal to the distance to this segment's end and
                // progress equal to this guide point's index.
                buildGuideItems(item, cumulativeDistance, guidePoint, guideItemList.size());

                LinkInfo linkInfo = new LinkInfo();
                linkInfo.setIndex(linkInfos.size());
                linkInfo.setStartPoint(new GeoPoint(firstPoint));
                // Start of this link's points in allRoutePoints; a first link of 4 points covers 0
                // to 3, and the next starts at 4.
                linkInfo.setPointOffset(allRoutePoints.size());
                linkInfo.setPointCount(pointCount);
                linkInfo.setDistance(linkDistance);
                linkInfo.setRoadType(item.getRoadType());
                linkInfo.setTotalTime(cumulativeTime);
                linkInfo.setTotalDistance(cumulativeDistance);
                linkInfos.add(linkInfo);
                for (GeoPoint pt : points) {
                    pt = new GeoPoint(pt);
                    allRoutePoints.add(new GeoPoint(pt));
                }

                String roadName = item.getRoadName();
                // Null or blank road names add no detail entry, so detailsList can be shorter than
                // guideItemList.
                if (roadName != null && !"".equals(roadName.trim())) {
                    DriveRouteDetailInfo detailInfo = new DriveRouteDetailInfo();
                    detailInfo.setPosition(new GeoPoint(lastPoint));
                    detailInfo.setActionType(item.getActionType());
                    detailInfo.setRoadName(item.getRoadName());
                    detailsList.add(detailInfo);
                }
                if (item.hasRoadInfo()) {
                    RoadInfo roadInfo = new RoadInfo();
                    roadInfo.clear();
                    roadInfo.setType(item.getRoadInfoType());
                    roadInfo.setName(item.getRoadInfoName());
                    guidePoint.setRoadInfo(roadInfo);
                }
                guideItemList.add(guidePoint);
            }
        }

        route.setDetails(detailsList);
        route.setGuidePoints(guideItemList);
        route.setLinks(linkInfos);
        route.setShapePoints(allRoutePoints);

    }

    /**
     * Collects the items for one guide point: electronic-eye states from simple guides, at most
     * one broader-map item, location guides from warn icons, and voice guides. All of them share
     * the cumulative distance and the guide point's index.
     */
    private void buildGuideItems(GuidePointInfo guidePointInfo, int cumulativeDistance, GuidePoint guidePoint, int index) {
        ArrayList<RouteGuideBase> guideList = new ArrayList<>();
        if (guidePointInfo.hasSimpleGuides()) {
            for (SimpleGuideInfo simpleGuideInfo : guidePointInfo.getSimpleGuides()) {
                EEyeGuideState eEyeGuideState = new EEyeGuideState();
                eEyeGuideState.setGuideType(simpleGuideInfo.getCode());
                eEyeGuideState.setSpeedLimit(simpleGuideInfo.getSpeedLimit());
                eEyeGuideState.setMaxDistance(simpleGuideInfo.getMaxDistance());
                eEyeGuideState.setNearDistance(simpleGuideInfo.getNearDistance());
                eEyeGuideState.setTotalCount(cumulativeDistance);
                eEyeGuideState.setProgress(index);
                guideList.add(eEyeGuideState);
                // Stores only the first qualifying electronic-eye item per mode. Camera types
                // 0xFD, 0xF7, 0xFE and 0xF8, and those that BasicLibrary.getEEyeType flags,
                // are skipped. clearAll empties these slots.
                if (DriveRouteStore.getInstance().getGuideItem(currentCalc.getRouteMode()) == null) {
                    boolean needPut = true;
                    if (eEyeGuideState.getGuideType() == 0xFD || eEyeGuideState.getGuideType() == 0xF7 || eEyeGuideState.getGuideType() == 0xFE || eEyeGuideState.getGuideType() == 0xF8
                            || BasicLibrary.getEEyeType(eEyeGuideState.getGuideType()) != 0) {
                        needPut = false;
                    }
                    if (needPut) {
                        DriveRouteStore.getInstance().putGuideItem(eEyeGuideState, currentCalc.getRouteMode());
                    }
                }
            }
        }
        if (guidePointInfo.hasBroadenMap()) {
            BroadenMapGuideInfo broadenMapGuideInfo = guidePointInfo.getBroadenMap();
            if (broadenMapGuideInfo != null) {
                BroaderMapRouteGuide broadMapItem = new BroaderMapRouteGuide();
                broadMapItem.setMode(broadenMapGuideInfo.getCode());
                broadMapItem.setMaxDistance(broadenMapGuideInfo.getMaxDistance());
                broadMapItem.setNearDistance(broadenMapGuideInfo.getNearDistance());
                broadMapItem.setTotalCount(cumulativeDistance);
                GeoPoint startPoint = broadenMapGuideInfo.getCenter();
                broadMapItem.setStartPoint(new GeoPoint(startPoint));
                GeoPoint topLeft = broadenMapGuideInfo.getBounds().getTopLeft();
                GeoPoint bottomRight = broadenMapGuideInfo.getBounds().getBottomRight();
                GeoRect rect = new GeoRect();
                rect.setTopLeft(new GeoPoint(topLeft));
                rect.setBottomRight(new GeoPoint(bottomRight));
                broadMapItem.setBounds(rect);
                BroadenMapLink[] broadenMapLinks = broadenMapGuideInfo.getLinks();
                // One link info per server link, each with its points rebuilt into a new array.
                BroaderMapLinkInfo[] broaderMapLinks = new BroaderMapLinkInfo[broadenMapLinks.length];

                for (int i = 0; i < broadenMapLinks.length; i++) {
                    GeoPoint[] linkPoints = broadenMapLinks[i].getPoints();
                    GeoPoint[] availableLinkPoints = new GeoPoint[linkPoints.length];
                    for (int j = 0; j < availableLinkPoints.length; j++) {
                        availableLinkPoints[j] = new GeoPoint(linkPoints[j]);
                    }
                    broaderMapLinks[i] = new BroaderMapLinkInfo();
                    broaderMapLinks[i].setPoints(availableLinkPoints);
                    broadMapItem.setLinks(broaderMapLinks);
                }
                BroadenMapRoundAbout roundAbout = broadenMapGuideInfo.getRoundAbout();
                // Roundabout points and road type are set only when the roundabout and its points
                // exist; otherwise they keep their defaults.
                if (roundAbout != null) {
                    GeoPoint[] roundAboutPoints = roundAbout.getPoints();
                    if (roundAboutPoints != null) {
                        GeoPoint[] availableRoundAboutPoints = new GeoPoint[roundAboutPoints.length];
                        for (int i = 0; i < roundAboutPoints.length; i++) {
                            availableRoundAboutPoints[i] = new GeoPoint(roundAboutPoints[i]);
                        }
                        broadMapItem.setRoutePoints(availableRoundAboutPoints);
                        broadMapItem.setRoadType(broadenMapGuideInfo.getRoundAbout().getRoadType());
                    }
                }
                broadMapItem.setProgress(index);
                guideList.add(broadMapItem);
            }
        }
        if (guidePointInfo.hasWarnIcons()) {
            for (WarnIconInfo warnIconInfo : guidePointInfo.getWarnIcons()) {
                LocationGuide locationGuideItem = new LocationGuide();
                locationGuideItem.setMaxDistance(warnIconInfo.getMaxDistance());
                locationGuideItem.setNearDistance(warnIconInfo.getNearDistance());
                locationGuideItem.setTotalCount(cumulativeDistance);
                // The warn icon's type is stored in the heading field.
                locationGuideItem.setHeading(warnIconInfo.getType());
                GeoPoint warnPosition = warnIconInfo.getPosition();
                locationGuideItem.setPosition(new GeoPoint(warnPosition));
                locationGuideItem.setProgress(index);
                guideList.add(locationGuideItem);
            }
        }
        // A null voice guide list is skipped even when hasVoiceGuides is true.
        if (guidePointInfo.hasVoiceGuides() && guidePointInfo.getVoiceGuides() != null) {
            for (VoiceGuideInfo voiceGuideInfo : guidePointInfo.getVoiceGuides()) {
                VoiceGuide voiceGuideItem = new VoiceGuide();
                voiceGuideItem.setGuideType(voiceGuideInfo.getGuideType());
                voiceGuideItem.setVoiceText(voiceGuideInfo.getVoiceText());
                voiceGuideItem.setBrakeFactor(voiceGuideInfo.getBrakeFactor());
                voiceGuideItem.setSpeedLimit(voiceGuideInfo.getSpeedLimit());
                voiceGuideItem.setMaxDistance(voiceGuideInfo.getMaxDistance());
                voiceGuideItem.setNearDistance(voiceGuideInfo.getNearDistance());
                voiceGuideItem.setDistanceOffset(voiceGuideInfo.getDistanceOffset());
                voiceGuideItem.setTotalCount(cumulativeDistance);
                voiceGuideItem.setProgress(index);

                guideList.add(voiceGuideItem);
            }
        }
        guidePoint.setGuideItems(guideList);
    }

    /**
     * For a cancelled or dequeued request it only clears the three flags. Otherwise failures are
     * announced or retried and successes announced; a successful reroute also switches the store
     * to the request's mode. While deferredReplan is set, calculating stays true and the head is
     * kept.
     */
    private void applyCalcResult() {
        if (!isCalcDone(currentCalc.getId())) {
            if (!deferredReplan) {
                calculating = false;
            }
            if (lastErrorCode != 0) {
                if (!replanRequested) {
                    // Code 1 fails without speech; any other code also speaks a failure prompt.
                    if (lastErrorCode == 1) {
                        RouteGuideNotifier.getInstance().notifyRouteCalculated(false);
                    }else {
                        ProviderFactory.getInstance().getVoiceProvider().speak("系统未找到合适的路线");
                        RouteGuideNotifier.getInstance().notifyRouteCalculated(false);
                    }
                    replanRequested = false;
                    rerouteRetries = 0;
                } else {
                    // Example: the first and second failures raise the count to 1 and 2 and each
                    // queue another attempt from the current position; the third raises it to 3
                    // and gives up.
                    ++rerouteRetries;
                    if (rerouteRetries > 2) {
                        ProviderFactory.getInstance().getVoiceProvider().speak("路线重新规划失败");
                        RouteGuideNotifier.getInstance().notifyRerouted(false, deferredReplan);
                        replanRequested = false;
                        rerouteRetries = 0;
                    } else {
                        RouteGuideManager.getInstance().resetState();
                        enqueueFromLocation(currentCalc.getRouteMode());
                    }
                }
            } else {
                if (!replanRequested) {
                    RouteGuideNotifier.getInstance().notifyRouteCalculated(true);
                }
                else {
                    RouteGuideManager.getInstance().clearRerouting();
                    DriveRoute route = DriveRouteStore.getInstance().getCurrentRoute();
                    if (route == null) {
                        // With no current route this returns before tracking starts, the flags are
                        // reset and the head is removed.
                        return;
                    }
                    DriveAllRouteInfo allRoute = route.getAllRouteInfo();
                    // Order: select the new mode's slot, reload tracking, refresh tasks, then
                    // notify listeners.
                    DriveRouteStore.getInstance().switchMode(currentCalc.getRouteMode());
                    RouteTracker.getInstance().loadRoute();
                    RouteTaskManager.getInstance().refreshRoute();
                    RouteGuideNotifier.getInstance().notifyRerouted(true, deferredReplan);
                    RestRouteGuideProxy restRouteGuideProxy = new RestRouteGuideProxy();
                    restRouteGuideProxy.setRestDistance(allRoute.getTotalDistance());
                    restRouteGuideProxy.setRestTime(allRoute.getTotalTime());
                    RouteGuideNotifier.getInstance().notifyRestRoute(restRouteGuideProxy);
                }
                // Tracking starts after any successful result, whether a first calculation or a
                // reroute.
                RouteTracker.getInstance().startTracking();
                replanRequested = false;
                rerouteRetries = 0;
            }
        } else {
            calculating = false;
            replanRequested = false;
            deferredReplan = false;
        }
        // Flag 1 is raised again when requests remain after the head is removed.
        if (!deferredReplan) {
            removeFirstCalc();
            synchronized (pendingCalcs) {
                if (pendingCalcs.size() > 0) {
                    FlagTracker.addFlags(1);
                }
            }
        }
    }

    /**
     * True when no queued request has this id or the match has status 3, so false only for a live
     * queued request.
     */
    public final boolean isCalcDone(int calcId) {
        synchronized (pendingCalcs) {
            int size = pendingCalcs.size();
            int idx = 0;
            while (idx < size) {
                if (pendingCalcs.get(idx).getId() == calcId)
                    break;
                idx++;
            }
            if (idx >= size || pendingCalcs.get(idx).getStatus() == 3) {
                return true;
            }
            return false;
        }
    }

    /**
     * A waiting request with status 1 is removed at once; one already running is marked 3, so its
     * result is discarded and it is removed when processed. An unknown id does nothing.
     */
    public final void cancelCalc(int calcId) {
        synchronized (pendingCalcs) {
            int size = pendingCalcs.size();
            int idx = 0;
            while (idx < size) {
                DriveRouteCalcInfo calcInfo = pendingCalcs.get(idx);
                if (calcInfo.getId() == calcId) {
                    if (calcInfo.getStatus() == 1) {
                        pendingCalcs.remove(calcInfo);
                    } else {
                        calcInfo.setStatus(3);
                    }
                    break;
                } else {
                    idx++;
                }
            }
        }
    }

    /**
     * Removes only the head; an empty queue is left unchanged.
     */
    private void removeFirstCalc() {
        synchronized (pendingCalcs) {
            if (pendingCalcs.size() > 0) {
                pendingCalcs.remove(0);
            }
        }
    }
}
