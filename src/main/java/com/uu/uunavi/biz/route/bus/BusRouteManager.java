package com.uu.uunavi.biz.route.bus;

import android.content.Context;

import com.uu.common.CommonModule;
import com.uu.common.geometry.bean.GeoPoint;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.config.ServerConfig;
import com.uu.uunavi.biz.config.ServerRequest;
import com.uu.uunavi.biz.mine.setting.UserSettingManager;
import com.uu.uunavi.biz.route.bo.BusAllRouteInfo;
import com.uu.uunavi.biz.route.bo.BusRouteDetailInfo;
import com.uu.uunavi.biz.route.bo.BusStation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 公交换乘：起终点，按排序方式（1 换乘少、2 步行少、3 时间短）向公交服务器算得的方案，每种排序
 * 一份缓存，换起终点或清除路线时清空；保存的排序方式。计算在后台线程上进行，结果告知监听者。
 */
public class BusRouteManager {

    public static final int SORT_TRAVEL = 1, SORT_WALK = 2, SORT_TIME = 3;

    private static final String SORT_KEY = "bus_sort_type";

    /**
     * Hears of each calculation that was not cancelled.
     */
    public interface BusRouteListener {
        // the plans of the sort type, empty when none was found; null when the server gave none
        void onBusRouteCalculated(int requestId, int sortType, BusAllRouteInfo[] routes);
    }

    private static GeoPoint startPoint;
    private static GeoPoint endPoint;
    private static String startName;
    private static String endName;
    private static final Map<Integer, BusAllRouteInfo[]> cache = new HashMap<Integer, BusAllRouteInfo[]>();
    private static final Set<Integer> cancelled = new HashSet<Integer>();
    private static final List<BusRouteListener> listeners = new CopyOnWriteArrayList<BusRouteListener>();
    private static int lastRequestId;

    /**
     * The start and end of the plans; other points than before drop the plans kept.
     */
    public static synchronized void setStartAndEnd(GeoPoint start, String startTitle, GeoPoint end, String endTitle) {
        if (startPoint == null || endPoint == null || !same(start, startPoint) || !same(end, endPoint)) {
            cache.clear();
        }
        startPoint = new GeoPoint(start);
        endPoint = new GeoPoint(end);
        startName = startTitle;
        endName = endTitle;
    }

    private static boolean same(GeoPoint a, GeoPoint b) {
        return a.latitude == b.latitude && a.longitude == b.longitude;
    }

    public static synchronized boolean hasStartAndEnd() {
        return startPoint != null && endPoint != null;
    }

    public static synchronized GeoPoint getStartPoint() {
        return startPoint;
    }

    public static synchronized GeoPoint getEndPoint() {
        return endPoint;
    }

    public static synchronized String getStartName() {
        return startName;
    }

    public static synchronized String getEndName() {
        return endName;
    }

    // the plans of the sort type calculated for these points, null when there are none yet
    public static synchronized BusAllRouteInfo[] getCachedRoutes(int sortType) {
        return cache.get(sortType);
    }

    // the sort type last used, less walking at first
    public static int getSortType() {
        int sortType = UserSettingManager.getIntSetting(SORT_KEY);
        return sortType == -1 ? SORT_WALK : sortType;
    }

    public static void storeSortType(int sortType) {
        UserSettingManager.saveIntSetting(SORT_KEY, sortType);
    }

    // Forgets the points and the plans.
    public static synchronized void clearRoute() {
        startPoint = null;
        endPoint = null;
        startName = null;
        endName = null;
        cache.clear();
    }

    public static void addListener(BusRouteListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(BusRouteListener listener) {
        listeners.remove(listener);
    }

    /**
     * Asks the bus server for the plans between the start and the end in the sort type's order, on
     * a thread of its own, and keeps them; returns the request's id.
     */
    public static int calculate(final int sortType) {
        final int requestId;
        final GeoPoint start, end;
        final String startTitle, endTitle;
        synchronized (BusRouteManager.class) {
            requestId = ++lastRequestId;
            start = startPoint;
            end = endPoint;
            startTitle = startName;
            endTitle = endName;
        }
        new Thread("BusRoute") {
            @Override
            public void run() {
                JSONObject reply = ServerRequest.getJson(ServerConfig.getBusUrl() + "/bus/plans?start=" + start.latitude + ","
                        + start.longitude + "&end=" + end.latitude + "," + end.longitude + "&sort=" + sortType);
                BusAllRouteInfo[] routes = null;
                try {
                    routes = reply == null ? null : parse(reply.getJSONArray("plans"), start, startTitle, end, endTitle);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                synchronized (BusRouteManager.class) {
                    if (cancelled.remove(requestId)) {
                        return;
                    }
                    if (routes != null && startPoint != null && same(start, startPoint) && same(end, endPoint)) {
                        cache.put(sortType, routes);
                    }
                }
                for (BusRouteListener listener : listeners) {
                    listener.onBusRouteCalculated(requestId, sortType, routes);
                }
            }
        }.start();
        return requestId;
    }

    // The calculation's plans are dropped and nobody hears of them.
    public static synchronized void cancel(int requestId) {
        if (requestId > 0) {
            cancelled.add(requestId);
        }
    }

    private static BusAllRouteInfo[] parse(JSONArray plans, GeoPoint start, String startTitle, GeoPoint end, String endTitle)
            throws JSONException {
        Context context = CommonModule.getInstance().getContext();
        BusAllRouteInfo[] routes = new BusAllRouteInfo[plans.length()];
        for (int i = 0; i < plans.length(); i++) {
            JSONObject plan = plans.getJSONObject(i);
            List<BusRouteDetailInfo> details = new ArrayList<BusRouteDetailInfo>();
            List<List<BusStation>> stationLists = new ArrayList<List<BusStation>>();
            List<List<BusRouteDetailInfo>> walkLists = new ArrayList<List<BusRouteDetailInfo>>();
            details.add(new BusRouteDetailInfo(context.getString(R.string.bus_route_start, startTitle),
                    BusRouteDetailInfo.TYPE_START, points(start), 0, 0));
            JSONArray segments = plan.getJSONArray("segments");
            for (int j = 0; j < segments.length(); j++) {
                JSONObject segment = segments.getJSONObject(j);
                int distance = segment.getInt("distance");
                int duration = segment.getInt("duration");
                BusRouteDetailInfo detail;
                if ("walk".equals(segment.getString("type"))) {
                    List<BusRouteDetailInfo> steps = new ArrayList<BusRouteDetailInfo>();
                    List<GeoPoint> walkPoints = new ArrayList<GeoPoint>();
                    JSONArray stepList = segment.getJSONArray("steps");
                    for (int k = 0; k < stepList.length(); k++) {
                        JSONObject step = stepList.getJSONObject(k);
                        List<GeoPoint> stepPoints = new ArrayList<GeoPoint>();
                        JSONArray pointList = step.getJSONArray("points");
                        for (int m = 0; m < pointList.length(); m++) {
                            stepPoints.add(new GeoPoint(pointList.getJSONArray(m).getInt(0), pointList.getJSONArray(m).getInt(1)));
                        }
                        walkPoints.addAll(walkPoints.isEmpty() ? stepPoints : stepPoints.subList(1, stepPoints.size()));
                        steps.add(new BusRouteDetailInfo(context.getString(R.string.bus_route_walk_step,
                                step.getString("direction"), step.getInt("distance")), BusRouteDetailInfo.TYPE_WALK,
                                stepPoints, step.getInt("distance"), 0));
                    }
                    detail = new BusRouteDetailInfo(context.getString(R.string.bus_route_walk, distance,
                            segment.getString("to")), BusRouteDetailInfo.TYPE_WALK, walkPoints, distance, duration);
                    detail.setWalkIndex(walkLists.size());
                    walkLists.add(steps);
                } else {
                    List<BusStation> stations = new ArrayList<BusStation>();
                    List<GeoPoint> ridePoints = new ArrayList<GeoPoint>();
                    JSONArray stationList = segment.getJSONArray("stations");
                    for (int k = 0; k < stationList.length(); k++) {
                        JSONObject station = stationList.getJSONObject(k);
                        GeoPoint point = new GeoPoint(station.getInt("lat"), station.getInt("lon"));
                        stations.add(new BusStation(station.getString("name"), point));
                        ridePoints.add(point);
                    }
                    detail = new BusRouteDetailInfo(context.getString(R.string.bus_route_ride, segment.getString("line"),
                            stations.get(0).getName(), stations.size() - 1, stations.get(stations.size() - 1).getName()),
                            "subway".equals(segment.getString("type")) ? BusRouteDetailInfo.TYPE_SUBWAY : BusRouteDetailInfo.TYPE_BUS,
                            ridePoints, distance, duration);
                    detail.setBusIndex(stationLists.size());
                    stationLists.add(stations);
                }
                details.add(detail);
            }
            details.add(new BusRouteDetailInfo(context.getString(R.string.bus_route_end, endTitle),
                    BusRouteDetailInfo.TYPE_END, points(end), 0, 0));
            routes[i] = new BusAllRouteInfo(plan.getString("name"), plan.getInt("duration"), plan.getInt("distance"),
                    plan.getInt("walk_distance"), details, stationLists, walkLists);
        }
        return routes;
    }

    private static List<GeoPoint> points(GeoPoint point) {
        List<GeoPoint> points = new ArrayList<GeoPoint>();
        points.add(new GeoPoint(point));
        return points;
    }
}
