package com.uu.uunavi.ui.helper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.map.layer.LayerType;
import com.uu.uunavi.biz.map.layer.MapLayerManager;
import com.uu.uunavi.biz.map.overlay.RouteLineOverlay;
import com.uu.uunavi.biz.route.bo.BusAllRouteInfo;
import com.uu.uunavi.biz.route.bo.BusRouteDetailInfo;
import com.uu.uunavi.biz.route.bo.BusStation;
import com.uu.uunavi.biz.route.bus.BusRouteManager;
import com.uu.uunavi.ui.RouteBusDetailMapActivity;
import com.uu.uunavi.ui.adapter.RouteBusDetailListAdapter;
import com.uu.uunavi.ui.adapter.popup.NormalContentAdapter;
import com.uu.uunavi.ui.base.MapActivity;
import com.uu.uunavi.ui.helper.popup.NormalPopupHelper;
import com.uu.uunavi.ui.vo.route.RouteBusDetailMapVO;
import com.uu.uunavi.util.DistanceUtil;
import com.uu.view.Overlay;
import com.uu.view.SimpleIconOverlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 换乘方案地图：打开时给的方案（排序方式calcType与序号），它的各段在弹出条上逐段翻看；地图上
 * 公交、地铁、步行各用一种圆点，站、各段起点、起终点用图标，选中的段、提示的站另行标出。重新算
 * 向公交服务器再算这种排序的方案。
 */
public class RouteBusDetailMapHelper extends MapHelper implements BusRouteManager.BusRouteListener {

    /**
     * The station prompt: a normal popup, its station marked on the map.
     */
    public class PromptPopupMapHelper extends NormalPopupHelper {

        public PromptPopupMapHelper(MapActivity mapActivity) {
            super(mapActivity);
        }

        public void showPrompt(String title, NormalContentAdapter adapter, Object item) {
            show(title, adapter, item);
            markPrompt(adapter.getGeoPoint(item));
        }
    }

    private final RouteBusDetailMapActivity activity;
    private final RouteBusDetailMapVO detailVO = new RouteBusDetailMapVO();
    private final Map<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();
    private BusAllRouteInfo route;
    private int calcType;
    private int previousCalcType;
    // the recalculation waited for, 0 for none
    private int requestId;

    private RouteLineOverlay routeLayer;
    private final Map<Integer, SimpleIconOverlay> routeTipLayers = new HashMap<Integer, SimpleIconOverlay>();
    private RouteLineOverlay busLineLayer;
    private RouteLineOverlay subwayLineLayer;
    private RouteLineOverlay walkLineLayer;
    private SimpleIconOverlay stationLayer;
    private SimpleIconOverlay startLayer;
    private SimpleIconOverlay endLayer;
    private SimpleIconOverlay promptLayer;

    public RouteBusDetailMapHelper(RouteBusDetailMapActivity activity) {
        super(activity);
        this.activity = activity;
    }

    public static boolean isBus(int type) {
        return type == BusRouteDetailInfo.TYPE_BUS;
    }

    public static boolean isSubway(int type) {
        return type == BusRouteDetailInfo.TYPE_SUBWAY;
    }

    public static boolean isWalk(int type) {
        return type == BusRouteDetailInfo.TYPE_WALK;
    }

    // There are a start and an end to plan between.
    public static boolean canRecalculate(int calcType) {
        return BusRouteManager.hasStartAndEnd() && calcType >= BusRouteManager.SORT_TRAVEL
                && calcType <= BusRouteManager.SORT_TIME;
    }

    /**
     * The plan, and the part of it, the screen was opened for.
     */
    public void initData() {
        for (int id : new int[]{R.drawable.bus_route_dot_bus, R.drawable.bus_route_dot_subway, R.drawable.bus_route_dot_walk,
                R.drawable.bus_route_dot_focus, R.drawable.bus_route_station, R.drawable.bus_route_focus,
                R.drawable.detail_calc_start, R.drawable.detail_calc_dest, R.drawable.detail_calc_bus,
                R.drawable.detail_calc_subway, R.drawable.detail_calc_walk}) {
            bitmaps.put(id, BitmapFactory.decodeResource(activity.getResources(), id));
        }
        Intent intent = activity.getIntent();
        calcType = intent.getIntExtra("calcType", BusRouteManager.getSortType());
        previousCalcType = calcType;
        int index = intent.getIntExtra("selectedBusRouteIndex", 0);
        String[] names = intent.getStringArrayExtra("startAndEndName");
        if (names == null) {
            names = new String[]{BusRouteManager.getStartName(), BusRouteManager.getEndName()};
        }
        BusAllRouteInfo[] routes = BusRouteManager.getCachedRoutes(calcType);
        route = routes != null && index >= 0 && index < routes.length ? routes[index] : null;
        detailVO.setCalcType(calcType);
        detailVO.setSelectedBusRouteIndex(index);
        detailVO.setStartAndEndName(names[0], names[1]);
        detailVO.setRouteIndex(intent.getIntExtra("busGroupIndex", 0));
        detailVO.setMarkerIndex(intent.getIntExtra("childIndex", -1));
        detailVO.setShowAllRoute(intent.getBooleanExtra("isDisplayCompleteBusRoute", false));
        if (route == null) {
            detailVO.setTitle(activity.getString(R.string.bus_route_title));
            return;
        }
        detailVO.setTitle(route.getName());
        detailVO.setTimeAndDistance(activity.getString(R.string.bus_route_time_dist, route.getDuration() / 60,
                DistanceUtil.formatDistance(route.getDistance())));
        detailVO.setWalkDistance(activity.getString(R.string.bus_route_walk_dist,
                DistanceUtil.formatWalkDistance(route.getWalkDistance())));
        detailVO.setStationLists(route.getStationLists());
        detailVO.setWalkLists(route.getWalkLists());
        List<BusRouteDetailInfo> stops = new ArrayList<BusRouteDetailInfo>();
        for (BusRouteDetailInfo detail : route.getDetails()) {
            if (detail.getBusIndex() != -1) {
                for (BusStation station : route.getStationLists().get(detail.getBusIndex())) {
                    stops.add(new BusRouteDetailInfo(station.getName(), detail.getType(),
                            Collections.singletonList(station.getGeoPoint()), 0, 0));
                }
            }
        }
        detailVO.setStopList(stops);
    }

    // A north-up map that stays on the plan.
    public void initMapView() {
        activity.getMapSettings().set2DMode(true);
        activity.setFollowMode(false);
    }

    public RouteBusDetailMapVO getDetailVO() {
        return detailVO;
    }

    // the plan's segments, start and end included
    public List<BusRouteDetailInfo> getRouteList() {
        return route == null ? new ArrayList<BusRouteDetailInfo>() : route.getDetails();
    }

    public int getCalcType() {
        return calcType;
    }

    public int getPreviousCalcType() {
        return previousCalcType;
    }

    /* ************************************** 图层 ************************************** */

    private Bitmap bitmap(int id) {
        return bitmaps.get(id);
    }

    private void add(Overlay overlay) {
        if (overlay != null) {
            activity.getMapView().addOverlay(overlay);
        }
    }

    private void remove(Overlay overlay) {
        if (overlay != null) {
            activity.getMapView().removeOverlay(overlay);
        }
    }

    // the segment selected
    public void addRouteLayer() {
        routeLayer = new RouteLineOverlay(bitmap(R.drawable.bus_route_dot_focus));
        add(routeLayer);
    }

    // the kind of each segment where it begins
    public void addRouteTipLayer() {
        for (int type : new int[]{BusRouteDetailInfo.TYPE_BUS, BusRouteDetailInfo.TYPE_SUBWAY, BusRouteDetailInfo.TYPE_WALK}) {
            SimpleIconOverlay layer = new SimpleIconOverlay(bitmap(RouteBusDetailListAdapter.getIconResId(type)));
            layer.setLevel(2);
            routeTipLayers.put(type, layer);
            add(layer);
        }
    }

    public void addBusLineLayer() {
        busLineLayer = new RouteLineOverlay(bitmap(R.drawable.bus_route_dot_bus));
        subwayLineLayer = new RouteLineOverlay(bitmap(R.drawable.bus_route_dot_subway));
        add(busLineLayer);
        add(subwayLineLayer);
    }

    public void addWalkLineLayer() {
        walkLineLayer = new RouteLineOverlay(bitmap(R.drawable.bus_route_dot_walk));
        add(walkLineLayer);
    }

    public void addStationLayer() {
        stationLayer = new SimpleIconOverlay(bitmap(R.drawable.bus_route_station));
        stationLayer.setLevel(1);
        add(stationLayer);
    }

    public void addStartEndLayer() {
        startLayer = new SimpleIconOverlay(bitmap(R.drawable.detail_calc_start));
        endLayer = new SimpleIconOverlay(bitmap(R.drawable.detail_calc_dest));
        startLayer.setLevel(3);
        endLayer.setLevel(3);
        add(startLayer);
        add(endLayer);
    }

    // the station prompted
    public void addPromptLayer() {
        promptLayer = new SimpleIconOverlay(bitmap(R.drawable.bus_route_focus));
        promptLayer.setLevel(4);
        add(promptLayer);
    }

    public void removeRouteLayers() {
        remove(routeLayer);
        for (Overlay layer : routeTipLayers.values()) {
            remove(layer);
        }
        routeTipLayers.clear();
    }

    public void removeStartEndLayer() {
        remove(startLayer);
        remove(endLayer);
    }

    public void removeBusLineLayer() {
        remove(busLineLayer);
        remove(subwayLineLayer);
    }

    public void removeWalkLineLayer() {
        remove(walkLineLayer);
    }

    public void removeStationLayer() {
        remove(stationLayer);
    }

    // The prompt leaves the map, and the icons the layers were drawn with are freed.
    public void removePromptLayer() {
        remove(promptLayer);
        for (Bitmap bitmap : bitmaps.values()) {
            bitmap.recycle();
        }
        bitmaps.clear();
    }

    /**
     * Draws the plan; the whole plan is shown when the screen was opened for it.
     */
    public void showRoute() {
        if (route == null) {
            return;
        }
        for (BusRouteDetailInfo detail : route.getDetails()) {
            GeoPoint first = detail.getPoints().get(0);
            switch (detail.getType()) {
                case BusRouteDetailInfo.TYPE_START:
                    startLayer.addIcon(first, 0);
                    break;
                case BusRouteDetailInfo.TYPE_END:
                    endLayer.addIcon(first, 0);
                    break;
                case BusRouteDetailInfo.TYPE_WALK:
                    walkLineLayer.addLine(detail.getPoints());
                    routeTipLayers.get(detail.getType()).addIcon(first, 0);
                    break;
                default:
                    (isSubway(detail.getType()) ? subwayLineLayer : busLineLayer).addLine(detail.getPoints());
                    routeTipLayers.get(detail.getType()).addIcon(first, 0);
                    for (BusStation station : route.getStationLists().get(detail.getBusIndex())) {
                        stationLayer.addIcon(station.getGeoPoint(), 0);
                    }
            }
        }
        if (detailVO.isShowAllRoute()) {
            List<GeoPoint> points = new ArrayList<GeoPoint>();
            for (BusRouteDetailInfo detail : route.getDetails()) {
                points.addAll(detail.getPoints());
            }
            fitBound(BusRouteDetailInfo.boundOf(points));
        }
        activity.refreshMapView();
    }

    // The segment the popup bar shows is marked; the prompt goes.
    public void selectRouteItem(int position) {
        routeLayer.clear();
        routeLayer.addLine(getRouteList().get(position).getPoints());
        markPrompt(null);
    }

    // The map centres on the station, marked.
    public void focusStation(BusStation station) {
        activity.getMapView().setCenter(station.getGeoPoint());
        markPrompt(station.getGeoPoint());
    }

    // The map shows the step of the walk, marked.
    public void focusWalk(BusRouteDetailInfo walk) {
        routeLayer.clear();
        routeLayer.addLine(walk.getPoints());
        markPrompt(null);
        fitBound(walk.getBound());
    }

    private void markPrompt(GeoPoint point) {
        remove(promptLayer);
        addPromptLayer();
        if (point != null) {
            promptLayer.addIcon(point, 0);
        }
        activity.refreshMapView();
    }

    /* *********************************** 重新算与刷新 *********************************** */

    // While shown, the screen hears of its recalculation.
    public void resume() {
        BusRouteManager.addListener(this);
    }

    public void pause() {
        BusRouteManager.removeListener(this);
    }

    // Back from another screen: the mark points may have changed.
    public void refresh() {
        MapLayerManager.getInstance().refreshLayer(LayerType.MARK_POINT);
        activity.refreshMapView();
    }

    // Asks the bus server for the plans of the sort type again.
    public void recalculate(int type) {
        previousCalcType = calcType;
        calcType = type;
        requestId = BusRouteManager.calculate(type);
    }

    // The recalculation is dropped and the sort type before it comes back.
    public void cancelRecalculate(int type) {
        BusRouteManager.cancel(requestId);
        requestId = 0;
        calcType = type;
    }

    @Override
    public void onBusRouteCalculated(final int id, int sortType, final BusAllRouteInfo[] routes) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (id != requestId) {
                    return;
                }
                requestId = 0;
                dismissProgressDialog();
                if (routes == null) {
                    calcType = previousCalcType;
                    Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
                } else if (routes.length == 0) {
                    calcType = previousCalcType;
                    Toast.makeText(activity, R.string.bus_route_none, Toast.LENGTH_SHORT).show();
                } else {
                    // the new plans, in the list
                    activity.openAllRouteList();
                }
            }
        });
    }
}
