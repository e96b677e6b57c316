package com.uu.uunavi.ui.helper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.common.geometry.bean.GeoRect;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.map.overlay.RouteLineOverlay;
import com.uu.uunavi.biz.route.bo.BusAllRouteInfo;
import com.uu.uunavi.biz.route.bo.BusRouteDetailInfo;
import com.uu.uunavi.biz.route.bo.BusStation;
import com.uu.uunavi.biz.route.bus.BusRouteManager;
import com.uu.uunavi.ui.RouteBusAllRouteMapActivity;
import com.uu.view.Overlay;
import com.uu.view.SimpleIconOverlay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 换乘方案地图：一种排序方式（calcType）的全部方案，选中的那个画在地图上（公交、地铁、步行各用
 * 一种圆点，站和起终点用图标），标题给出它是第几个
 */
public class RouteBusAllRouteMapHelper extends MapHelper {

    private final RouteBusAllRouteMapActivity activity;
    private final List<BusAllRouteInfo> busRouteList = new ArrayList<BusAllRouteInfo>();
    private final Map<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private int calcType;
    private String[] startAndEndName;
    private int selectedIndex;

    public RouteBusAllRouteMapHelper(RouteBusAllRouteMapActivity activity) {
        super(activity);
        this.activity = activity;
    }

    // The sort type, names and plan the screen was opened with.
    public void setup() {
        Intent intent = activity.getIntent();
        calcType = intent.getIntExtra("calcType", BusRouteManager.getSortType());
        selectedIndex = intent.getIntExtra("selectedBusRouteIndex", 0);
        startAndEndName = intent.getStringArrayExtra("startAndEndName");
        if (startAndEndName == null) {
            startAndEndName = new String[]{BusRouteManager.getStartName(), BusRouteManager.getEndName()};
        }
    }

    // the icons the plans are drawn with
    public void bindData() {
        for (int id : new int[]{R.drawable.bus_route_dot_bus, R.drawable.bus_route_dot_subway, R.drawable.bus_route_dot_walk,
                R.drawable.bus_route_station, R.drawable.detail_calc_start, R.drawable.detail_calc_dest}) {
            bitmaps.put(id, BitmapFactory.decodeResource(activity.getResources(), id));
        }
    }

    // The plans are picked in the popup bar; the map only shows them, without the location button.
    public void bindListeners() {
        activity.setLocationButtonVisible(false);
    }

    public void loadRoutes() {
        busRouteList.clear();
        BusAllRouteInfo[] routes = BusRouteManager.getCachedRoutes(calcType);
        if (routes != null) {
            busRouteList.addAll(Arrays.asList(routes));
        }
        if (selectedIndex < 0 || selectedIndex >= busRouteList.size()) {
            selectedIndex = 0;
        }
    }

    // A north-up map showing the selected plan.
    public void initMap() {
        activity.getMapSettings().set2DMode(true);
        activity.setFollowMode(false);
        drawRoute();
    }

    // The title tells which of the plans is shown.
    public void updateInfo() {
        ((TextView) activity.findViewById(R.id.common_title_name)).setText(busRouteList.isEmpty()
                ? activity.getString(R.string.bus_route_title)
                : activity.getString(R.string.bus_route_map_title, activity.getString(R.string.bus_route_title),
                selectedIndex + 1, busRouteList.size()));
    }

    public List<BusAllRouteInfo> getBusRouteList() {
        return busRouteList;
    }

    public void selectRoute(int index) {
        selectedIndex = index;
    }

    // The selected plan is drawn in place of the one before and the map fitted to it.
    public void refreshMap() {
        drawRoute();
        GeoRect bound = getRouteBound();
        if (bound != null) {
            fitBound(bound);
        }
    }

    public int getSelectedRouteIndex() {
        return selectedIndex;
    }

    public int getCalcType() {
        return calcType;
    }

    public String[] getStartAndEndName() {
        return startAndEndName;
    }

    // the bound of the selected plan, null without plans
    public GeoRect getRouteBound() {
        if (busRouteList.isEmpty()) {
            return null;
        }
        List<GeoPoint> points = new ArrayList<GeoPoint>();
        for (BusRouteDetailInfo detail : busRouteList.get(selectedIndex).getDetails()) {
            points.addAll(detail.getPoints());
        }
        return BusRouteDetailInfo.boundOf(points);
    }

    private void drawRoute() {
        release();
        if (busRouteList.isEmpty()) {
            return;
        }
        RouteLineOverlay bus = new RouteLineOverlay(bitmaps.get(R.drawable.bus_route_dot_bus));
        RouteLineOverlay subway = new RouteLineOverlay(bitmaps.get(R.drawable.bus_route_dot_subway));
        RouteLineOverlay walk = new RouteLineOverlay(bitmaps.get(R.drawable.bus_route_dot_walk));
        SimpleIconOverlay stations = new SimpleIconOverlay(bitmaps.get(R.drawable.bus_route_station));
        SimpleIconOverlay start = new SimpleIconOverlay(bitmaps.get(R.drawable.detail_calc_start));
        SimpleIconOverlay end = new SimpleIconOverlay(bitmaps.get(R.drawable.detail_calc_dest));
        stations.setLevel(1);
        start.setLevel(2);
        end.setLevel(2);
        BusAllRouteInfo route = busRouteList.get(selectedIndex);
        for (BusRouteDetailInfo detail : route.getDetails()) {
            switch (detail.getType()) {
                case BusRouteDetailInfo.TYPE_START:
                    start.addIcon(detail.getPoints().get(0), 0);
                    break;
                case BusRouteDetailInfo.TYPE_END:
                    end.addIcon(detail.getPoints().get(0), 0);
                    break;
                case BusRouteDetailInfo.TYPE_WALK:
                    walk.addLine(detail.getPoints());
                    break;
                default:
                    (detail.getType() == BusRouteDetailInfo.TYPE_SUBWAY ? subway : bus).addLine(detail.getPoints());
                    for (BusStation station : route.getStationLists().get(detail.getBusIndex())) {
                        stations.addIcon(station.getGeoPoint(), 0);
                    }
            }
        }
        overlays.addAll(Arrays.asList(walk, bus, subway, stations, start, end));
        for (Overlay overlay : overlays) {
            activity.getMapView().addOverlay(overlay);
        }
    }

    // The plan's drawing leaves the map.
    public void release() {
        for (Overlay overlay : overlays) {
            activity.getMapView().removeOverlay(overlay);
        }
        overlays.clear();
    }

    public void recycle() {
        for (Bitmap bitmap : bitmaps.values()) {
            bitmap.recycle();
        }
        bitmaps.clear();
    }
}
