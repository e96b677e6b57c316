package com.uu.uunavi.ui.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.common.geometry.bean.GeoRect;
import com.uu.guide.RouteGuideBusiness;
import com.uu.guide.bean.DriveRoute;
import com.uu.guide.bean.DriveRouteDetailInfo;
import com.uu.guide.bean.RestRouteGuideProxy;
import com.uu.guide.business.route.DriveRouteStore;
import com.uu.guide.business.route.RouteGuideObserver;
import com.uu.guide.business.route.SimpleGuideProxy;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.map.overlay.RouteLineOverlay;
import com.uu.uunavi.ui.RouteDriveDetailMapActivity;
import com.uu.uunavi.ui.widget.popup.PopupContent;
import com.uu.view.Overlay;
import com.uu.view.SimpleIconOverlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 驾车路线详情地图：当前路线（画成一串圆点）、各转向点的图标、起终点、选中的转向点；弹出条逐个
 * 翻看路线详情（转向与道路名）。路线重新算过后换上新的路线。
 */
public class RouteDriveDetailMapHelper extends MapHelper implements RouteGuideObserver {

    // turn types of the route's guide points
    private static final int TURN_START = 0, TURN_STRAIGHT = 1, TURN_LEFT = 2, TURN_RIGHT = 3, TURN_U = 4, TURN_ARRIVAL = 5;

    /**
     * How the screen was asked to show the route: screen mode 21 is portrait.
     */
    public static class RouteState {
        private final int screenMode;

        RouteState(int screenMode) {
            this.screenMode = screenMode;
        }

        public int getScreenMode() {
            return screenMode;
        }
    }

    private final RouteDriveDetailMapActivity activity;
    private final RouteState routeState;
    private final List<DriveRouteDetailInfo> details = new ArrayList<DriveRouteDetailInfo>();
    private final PopupContent<DriveRouteDetailInfo> popupContent = new PopupContent<DriveRouteDetailInfo>(details);
    private final Map<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();
    private int popupPosition;
    private DriveRoute route;
    private RouteLineOverlay routeLayer;
    private final Map<Integer, SimpleIconOverlay> detailLayers = new HashMap<Integer, SimpleIconOverlay>();
    private SimpleIconOverlay startLayer;
    private SimpleIconOverlay endLayer;
    private SimpleIconOverlay focusLayer;
    private Handler handler;

    public RouteDriveDetailMapHelper(RouteDriveDetailMapActivity activity) {
        super(activity);
        this.activity = activity;
        this.routeState = new RouteState(activity.getIntent().getIntExtra("screenMode", 0));
    }

    public static int getTurnIconResId(int turnType) {
        switch (turnType) {
            case TURN_START:
                return R.drawable.route_turn_start;
            case TURN_LEFT:
                return R.drawable.route_turn_left;
            case TURN_RIGHT:
                return R.drawable.route_turn_right;
            case TURN_U:
                return R.drawable.route_turn_uturn;
            case TURN_ARRIVAL:
                return R.drawable.route_turn_arrival;
            default:
                return R.drawable.route_turn_straight;
        }
    }

    public RouteState getRouteState() {
        return routeState;
    }

    private Bitmap bitmap(int resId) {
        Bitmap bitmap = bitmaps.get(resId);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(activity.getResources(), resId);
            bitmaps.put(resId, bitmap);
        }
        return bitmap;
    }

    // A north-up map that stays where the route is shown.
    public void initMapView() {
        activity.getMapSettings().set2DMode(true);
        activity.setFollowMode(false);
        activity.getMapController().collapseLogo(true);
    }

    public void initRouteLayer() {
        routeLayer = new RouteLineOverlay(bitmap(R.drawable.drive_route_dot));
        activity.getMapView().addOverlay(routeLayer);
    }

    // one layer of turn icons a turn type
    public void initDetailLayer() {
        for (int turn = TURN_START; turn <= TURN_ARRIVAL; turn++) {
            SimpleIconOverlay layer = new SimpleIconOverlay(bitmap(getTurnIconResId(turn)));
            layer.setLevel(1);
            detailLayers.put(turn, layer);
        }
    }

    // The car is shown while it is guided along the route.
    public void initLocationLayer() {
        activity.setLocationEnabled(RouteGuideBusiness.isGuiding());
    }

    // the mark on the detail the popup bar shows
    public void initPopupLayer() {
        focusLayer = new SimpleIconOverlay(bitmap(R.drawable.bus_route_focus));
        focusLayer.setLevel(2);
    }

    /**
     * Draws the current route and its turns, and fits the map to it.
     */
    public void showRoute() {
        route = DriveRouteStore.getInstance().getCurrentRoute();
        routeLayer.clear();
        for (SimpleIconOverlay layer : detailLayers.values()) {
            activity.getMapView().removeOverlay(layer);
        }
        initDetailLayer();
        if (route == null || route.getShapePoints() == null || route.getShapePoints().isEmpty()) {
            return;
        }
        routeLayer.addLine(route.getShapePoints());
        if (route.getDetails() != null) {
            for (DriveRouteDetailInfo detail : route.getDetails()) {
                SimpleIconOverlay layer = detailLayers.get(detail.getTurnType());
                (layer != null ? layer : detailLayers.get(TURN_STRAIGHT)).addIcon(detail.getPosition(), 0);
            }
        }
        for (SimpleIconOverlay layer : detailLayers.values()) {
            activity.getMapView().addOverlay(layer);
        }
        refreshRoute();
    }

    // The popup bar's items: the route's details.
    public void initNaviPoints() {
        details.clear();
        if (route != null && route.getDetails() != null) {
            details.addAll(route.getDetails());
        }
        popupPosition = 0;
    }

    // Route changes are heard on a thread of the guide and shown on the screen's.
    public void initListeners() {
        handler = new Handler(Looper.getMainLooper());
    }

    public PopupContent<DriveRouteDetailInfo> getPopupContent() {
        return popupContent;
    }

    public int getPopupPosition() {
        return popupPosition;
    }

    // The detail shown by the popup bar is marked.
    public void selectDetail(int index) {
        popupPosition = index;
        activity.getMapView().removeOverlay(focusLayer);
        initPopupLayer();
        focusLayer.addIcon(details.get(index).getPosition(), 0);
        activity.getMapView().addOverlay(focusLayer);
    }

    public void createStartEndLayer() {
        if (startLayer != null) {
            activity.getMapView().removeOverlay(startLayer);
            activity.getMapView().removeOverlay(endLayer);
        }
        startLayer = new SimpleIconOverlay(bitmap(R.drawable.detail_calc_start));
        endLayer = new SimpleIconOverlay(bitmap(R.drawable.detail_calc_dest));
        if (route != null && route.getShapePoints() != null && !route.getShapePoints().isEmpty()) {
            List<GeoPoint> shape = route.getShapePoints();
            startLayer.addIcon(shape.get(0), 0);
            endLayer.addIcon(shape.get(shape.size() - 1), 0);
        }
        activity.getMapView().addOverlay(startLayer);
        activity.getMapView().addOverlay(endLayer);
    }

    // Fits the map to the route, once the map has its size.
    public void refreshRoute() {
        if (route == null || route.getShapePoints() == null || route.getShapePoints().isEmpty()) {
            return;
        }
        int left = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MAX_VALUE, top = Integer.MIN_VALUE;
        for (GeoPoint point : route.getShapePoints()) {
            left = Math.min(left, point.longitude);
            right = Math.max(right, point.longitude);
            bottom = Math.min(bottom, point.latitude);
            top = Math.max(top, point.latitude);
        }
        activity.getMapView().fitBound(new GeoRect(left, top, right, bottom));
    }

    public void resetDetailData() {
        details.clear();
        popupPosition = 0;
    }

    public void removeNaviPoints() {
        activity.getMapView().removeOverlay(focusLayer);
    }

    public void removeLayers() {
        activity.getMapView().removeOverlay(routeLayer);
        for (Overlay layer : detailLayers.values()) {
            activity.getMapView().removeOverlay(layer);
        }
        activity.getMapView().removeOverlay(startLayer);
        activity.getMapView().removeOverlay(endLayer);
    }

    public void releaseResources() {
        for (Bitmap bitmap : bitmaps.values()) {
            bitmap.recycle();
        }
        bitmaps.clear();
    }

    // A new route: it is drawn and its details replace the old ones.
    private void routeChanged() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showRoute();
                createStartEndLayer();
                initNaviPoints();
            }
        });
    }

    @Override
    public void onGuideChanged(SimpleGuideProxy proxy) {
    }

    @Override
    public void onGuideRefresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                activity.refreshMapView();
            }
        });
    }

    @Override
    public void onRouteCalculated(boolean success) {
        if (success) {
            routeChanged();
        }
    }

    @Override
    public void onGuideIndexChanged(int index) {
    }

    @Override
    public void onArrived() {
    }

    @Override
    public void onRerouteStarted() {
    }

    @Override
    public void onRerouted(boolean success, boolean background) {
        if (success) {
            routeChanged();
        }
    }

    @Override
    public void onBackgroundCalculated(boolean success) {
    }

    @Override
    public void onRestRouteChanged(RestRouteGuideProxy restRoute) {
    }
}
