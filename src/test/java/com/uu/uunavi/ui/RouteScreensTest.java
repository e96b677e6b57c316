package com.uu.uunavi.ui;

import static com.uu.uunavi.ui.ScreenWait.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.uu.common.geometry.GEOHelper;
import com.uu.common.geometry.bean.GeoPoint;
import com.uu.guide.GuideModule;
import com.uu.guide.GuideModuleTest;
import com.uu.guide.RouteGuideBusiness;
import com.uu.guide.bean.DriveRouteCalcInfo;
import com.uu.guide.bean.DriveRouteDetailInfo;
import com.uu.guide.bean.RestRouteGuideProxy;
import com.uu.guide.bean.RouteCalcPassPoint;
import com.uu.guide.business.route.DriveRouteStore;
import com.uu.guide.business.route.RouteGuideObserver;
import com.uu.guide.business.route.SimpleGuideProxy;
import com.uu.location.FreshLocationModule;
import com.uu.rm.FreshRouteMatchModule;
import com.uu.rm.RouteMatchModule;
import com.uu.stub.ReplacementServer;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.config.ServerConfig;
import com.uu.uunavi.biz.route.bo.BusAllRouteInfo;
import com.uu.uunavi.biz.route.bo.BusRouteDetailInfo;
import com.uu.uunavi.biz.route.bus.BusRouteManager;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The route screens as a user works them: the bus plans between two points from the replacement
 * server's bus planner, a plan on the map, its segments and a segment's map; the turns of a
 * driving route from route guidance.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteScreensTest {

    private Application app;

    @Before
    public void start() throws Exception {
        ReplacementServer.start(0);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FreshLocationModule.reset();
        ReflectionHelpers.setStaticField(com.uu.uunavi.biz.location.LocationManager.class, "instance", null);
        // road matching and guidance as the app starts them, free of earlier tests' fixes
        FreshRouteMatchModule.reset();
        ReflectionHelpers.setStaticField(GuideModule.class, "instance", null);
        ((NormandyApplication) app).initApp();
        BusRouteManager.clearRoute();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static GeoPoint point(double lon, double lat) {
        return new GeoPoint((int) Math.round(lat * 9216000), (int) Math.round(lon * 9216000));
    }

    // from the east of Tian'anmen to Dengshikou
    private static final GeoPoint FROM = point(116.3990, 39.9060), TO = point(116.4175, 39.9190);

    // The names of the plans the bus server answers for the points and sort, in its order.
    private static List<String> serverPlans(GeoPoint from, GeoPoint to, int sort) throws Exception {
        InputStream in = new URL(ServerConfig.getBusUrl() + "/bus/plans?start=" + from.latitude + "," + from.longitude
                + "&end=" + to.latitude + "," + to.longitude + "&sort=" + sort).openStream();
        JSONArray plans = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("plans");
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < plans.length(); i++) {
            names.add(plans.getJSONObject(i).getString("name"));
        }
        return names;
    }

    private static List<String> listed(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((BusAllRouteInfo) list.getItemAtPosition(i)).getName());
        }
        return names;
    }

    private String nextStarted() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * The plan list as the route entrance opens it: the points set, the sort last used; the plans
     * are fetched.
     */
    private RouteBusAllRouteListActivity planList(int sort) throws Exception {
        BusRouteManager.storeSortType(sort);
        BusRouteManager.setStartAndEnd(FROM, "天安门东", TO, "灯市口");
        final RouteBusAllRouteListActivity screen = Robolectric.buildActivity(RouteBusAllRouteListActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) screen.findViewById(R.id.bus_multy_route_listView)).getCount() > 0;
            }
        });
        return screen;
    }

    private static int underline(Activity screen, int id) {
        View line = screen.findViewById(id);
        return line.getBackground() instanceof ColorDrawable ? ((ColorDrawable) line.getBackground()).getColor() : 0;
    }

    @Test
    public void busPlansAreListedInTheOrderOfEachTabFetchedOnceAndNoPlanSaysSo() throws Exception {
        final RouteBusAllRouteListActivity screen = planList(BusRouteManager.SORT_WALK);
        final ListView list = (ListView) screen.findViewById(R.id.bus_multy_route_listView);
        assertEquals(serverPlans(FROM, TO, 2), listed(list));
        int theme = app.getResources().getColor(R.color.theme_color);
        assertEquals(theme, underline(screen, R.id.less_walk_line));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1. " + listed(list).get(0), text(list.getChildAt(0), R.id.bus_route_item_name));

        // fewer rides, then the shortest time: each fetched behind a wait, in its own order
        final List<String> fewerRides = serverPlans(FROM, TO, 1);
        screen.findViewById(R.id.less_travel_layout).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return listed(list).equals(fewerRides);
            }
        });
        assertEquals(theme, underline(screen, R.id.less_travel_line));
        assertEquals(0, underline(screen, R.id.less_walk_line));
        final List<String> quickest = serverPlans(FROM, TO, 3);
        screen.findViewById(R.id.less_time_layout).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return listed(list).equals(quickest);
            }
        });
        assertTrue(!fewerRides.get(0).equals(quickest.get(0)));
        // back to less walking: kept, shown at once
        screen.findViewById(R.id.less_walk_layout).performClick();
        assertEquals(serverPlans(FROM, TO, 2), listed(list));

        // a plan opens its segments; the title button its map
        shadowOf(list).performItemClick(1);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(RouteBusDetailListActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("selectedBusRouteIndex", -1));
        assertEquals(BusRouteManager.SORT_WALK, detail.getIntExtra("calcType", -1));
        screen.findViewById(R.id.common_title_right_btn).performClick();
        assertEquals(RouteBusAllRouteMapActivity.class.getName(), nextStarted());

        // other points: a tab's fetch cancelled (the answer held back till then) leaves the list
        // and tab as they were
        BusRouteManager.setStartAndEnd(TO, "灯市口", FROM, "天安门东");
        synchronized (BusRouteManager.class) {
            screen.findViewById(R.id.less_time_layout).performClick();
            ShadowDialog.getLatestDialog().cancel();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(serverPlans(FROM, TO, 2), listed(list));
        assertEquals(theme, underline(screen, R.id.less_walk_line));

        // between points no line serves, the list says there is no plan
        BusRouteManager.setStartAndEnd(point(121.4737, 31.2304), "人民广场", point(121.4998, 31.2397), "陆家嘴");
        final RouteBusAllRouteListActivity none = Robolectric.buildActivity(RouteBusAllRouteListActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.getString(R.string.bus_route_none).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(0, ((ListView) none.findViewById(R.id.bus_multy_route_listView)).getCount());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void aPlanIsShownOnTheMapAndThePopupBarSelectsAnother() throws Exception {
        RouteBusAllRouteListActivity list = planList(BusRouteManager.SORT_TIME);
        list.findViewById(R.id.common_title_right_btn).performClick();
        RouteBusAllRouteMapActivity map = Robolectric.buildActivity(RouteBusAllRouteMapActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BusAllRouteInfo[] plans = BusRouteManager.getCachedRoutes(BusRouteManager.SORT_TIME);
        assertEquals("1. " + plans[0].getName(), text(map, R.id.poput_title_textview));
        assertTrue(text(map, R.id.poput_info_textview).startsWith("约" + plans[0].getDuration() / 60 + "分钟"));
        assertEquals("公交路线（1/" + plans.length + "）", text(map, R.id.common_title_name));

        // the next plan: the bar, the title and the map follow
        button(map.getWindow().getDecorView(), app.getString(R.string.map_popup_next)).performClick();
        assertEquals("2. " + plans[1].getName(), text(map, R.id.poput_title_textview));
        assertEquals("公交路线（2/" + plans.length + "）", text(map, R.id.common_title_name));
        List<GeoPoint> points = new ArrayList<GeoPoint>();
        for (BusRouteDetailInfo detail : plans[1].getDetails()) {
            points.addAll(detail.getPoints());
        }
        com.uu.common.geometry.bean.GeoRect bound = BusRouteDetailInfo.boundOf(points);
        GeoPoint centre = map.getMapView().status.center;
        assertEquals(bound.getBottom() / 2 + bound.getTop() / 2, centre.latitude);
        assertEquals(bound.getLeft() / 2 + bound.getRight() / 2, centre.longitude);

        // its details
        map.findViewById(R.id.popup_normal_detail).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(RouteBusDetailListActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("selectedBusRouteIndex", -1));
    }

    // the segments of the quickest plan, as its row in the list opens them
    private RouteBusDetailListActivity segments() throws Exception {
        RouteBusAllRouteListActivity list = planList(BusRouteManager.SORT_TIME);
        shadowOf((ListView) list.findViewById(R.id.bus_multy_route_listView)).performItemClick(0);
        RouteBusDetailListActivity screen = Robolectric.buildActivity(RouteBusDetailListActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static View row(ExpandableListView list, long packed) {
        int flat = list.getFlatListPosition(packed);
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    @Test
    public void aPlansSegmentsExpandIntoStationsAndStepsAndEachOpensTheSegmentMap() throws Exception {
        RouteBusDetailListActivity screen = segments();
        BusAllRouteInfo plan = BusRouteManager.getCachedRoutes(BusRouteManager.SORT_TIME)[0];
        assertEquals(plan.getName(), text(screen, R.id.bus_route_name_textview));
        final ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.bus_route_detail_list);
        // start, walk, subway, subway, walk, end
        assertEquals(plan.getDetails().size(), list.getExpandableListAdapter().getGroupCount());
        int ride = -1, walk = -1;
        for (int i = 0; i < plan.getDetails().size(); i++) {
            BusRouteDetailInfo detail = plan.getDetails().get(i);
            assertEquals(detail.getName(), ((com.uu.uunavi.ui.vo.route.RouteBusDetailListVO.BusGroupData)
                    list.getExpandableListAdapter().getGroup(i)).getName());
            ride = ride == -1 && detail.getBusIndex() != -1 ? i : ride;
            walk = detail.getWalkIndex() != -1 ? i : walk;
        }
        assertTrue(ride > 0 && walk > 0);

        // the ride's expand button lists its stations
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(ride));
        list.getChildAt(flat - list.getFirstVisiblePosition()).findViewById(R.id.bus_detail_group_expand).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.isGroupExpanded(ride));
        List<String> stations = new ArrayList<String>();
        for (com.uu.uunavi.biz.route.bo.BusStation station : plan.getStationLists().get(plan.getDetails().get(ride).getBusIndex())) {
            stations.add(station.getName());
        }
        assertEquals(stations.size(), list.getExpandableListAdapter().getChildrenCount(ride));
        assertEquals(stations.get(1), list.getExpandableListAdapter().getChild(ride, 1));

        // a station, a segment and the whole plan each open the map
        row(list, ExpandableListView.getPackedPositionForChild(ride, 1));
        Intent station = shadowOf(app).getNextStartedActivity();
        assertEquals(RouteBusDetailMapActivity.class.getName(), station.getComponent().getClassName());
        assertEquals(ride, station.getIntExtra("busGroupIndex", -1));
        assertEquals(1, station.getIntExtra("childIndex", -1));
        row(list, ExpandableListView.getPackedPositionForGroup(walk));
        Intent segment = shadowOf(app).getNextStartedActivity();
        assertEquals(walk, segment.getIntExtra("busGroupIndex", -1));
        assertTrue(!segment.hasExtra("childIndex"));
        assertTrue(!list.isGroupExpanded(walk));
        screen.findViewById(R.id.common_title_right_btn).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("isDisplayCompleteBusRoute", false));
    }

    @Test
    public void theSegmentMapPromptsAStationShowsAWalkRecalculatesAndClearsTheRoute() throws Exception {
        RouteBusDetailListActivity segments = segments();
        BusAllRouteInfo plan = BusRouteManager.getCachedRoutes(BusRouteManager.SORT_TIME)[0];
        ExpandableListView list = (ExpandableListView) segments.findViewById(R.id.bus_route_detail_list);
        int ride = -1, walk = -1;
        for (int i = 0; i < plan.getDetails().size(); i++) {
            ride = ride == -1 && plan.getDetails().get(i).getBusIndex() != -1 ? i : ride;
            walk = plan.getDetails().get(i).getWalkIndex() != -1 ? i : walk;
        }

        // a station of the ride: the bar on the ride, the station prompted and the map on it
        list.expandGroup(ride);
        shadowOf(Looper.getMainLooper()).idle();
        row(list, ExpandableListView.getPackedPositionForChild(ride, 1));
        RouteBusDetailMapActivity map = Robolectric.buildActivity(RouteBusDetailMapActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BusRouteDetailInfo rideDetail = plan.getDetails().get(ride);
        com.uu.uunavi.biz.route.bo.BusStation station = plan.getStationLists().get(rideDetail.getBusIndex()).get(1);
        assertEquals(rideDetail.getName(), text(map, R.id.paopao_common_name));
        assertEquals(station.getName(), text(map, R.id.normal_popup_name));
        assertEquals(station.getGeoPoint().latitude, map.getMapView().status.center.latitude);
        assertEquals(station.getGeoPoint().longitude, map.getMapView().status.center.longitude);

        // the first step of the last walk: its popup
        list.expandGroup(walk);
        shadowOf(Looper.getMainLooper()).idle();
        row(list, ExpandableListView.getPackedPositionForChild(walk, 0));
        RouteBusDetailMapActivity walkMap = Robolectric.buildActivity(RouteBusDetailMapActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String step = plan.getWalkLists().get(plan.getDetails().get(walk).getWalkIndex()).get(0).getName();
        assertEquals(step, text(walkMap, R.id.bus_walk_popup_name));
        assertEquals(null, walkMap.findViewById(R.id.normal_popup_name));

        // the whole plan: recalculated, the new plans are listed
        segments.findViewById(R.id.common_title_right_btn).performClick();
        RouteBusDetailMapActivity whole = Robolectric.buildActivity(RouteBusDetailMapActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, whole.findViewById(R.id.route_bus_view_bottom).getVisibility());
        whole.findViewById(R.id.route_bus_view_calc_text).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.sureBtn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(app).peekNextStartedActivity();
                return next != null && RouteBusAllRouteListActivity.class.getName().equals(next.getComponent().getClassName());
            }
        });
        assertEquals(BusRouteManager.SORT_TIME, shadowOf(app).getNextStartedActivity().getIntExtra("calcType", -1));

        // cleared: the plans go and the screens go back to the main map
        whole.findViewById(R.id.clear_route_textview).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn).performClick();
        assertTrue(!BusRouteManager.hasStartAndEnd());
        assertEquals(null, BusRouteManager.getCachedRoutes(BusRouteManager.SORT_TIME));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.uu.uuavi.action.BACK_TO_MAIN", sent.get(sent.size() - 1).getAction());
    }

    // the events of guidance, as a screen hears them
    private static RouteGuideObserver heard(final List<String> events) {
        return new RouteGuideObserver() {
            public void onGuideChanged(SimpleGuideProxy proxy) {
            }

            public void onGuideRefresh() {
            }

            public void onRouteCalculated(boolean success) {
                events.add("calculated " + success);
            }

            public void onGuideIndexChanged(int index) {
            }

            public void onArrived() {
                events.add("arrived");
            }

            public void onRerouteStarted() {
                events.add("reroute");
            }

            public void onRerouted(boolean success, boolean background) {
            }

            public void onBackgroundCalculated(boolean success) {
            }

            public void onRestRouteChanged(RestRouteGuideProxy restRoute) {
                events.add("rest " + restRoute.getDistance());
            }
        };
    }

    @Test
    public void theDriveRouteDetailPagesTheTurnsAndCentresTheMapOnEach() throws Exception {
        final List<String> events = new CopyOnWriteArrayList<String>();
        RouteGuideObserver observer = heard(events);
        RouteGuideBusiness.addRouteObserver(observer);
        // east along Chang'an Avenue, then north up Nanheyan Street
        DriveRouteCalcInfo info = new DriveRouteCalcInfo();
        info.setStart(point(116.3980, 39.9075));
        info.setEnd(point(116.4031, 39.9110));
        info.setViaPoints(Collections.singletonList(new RouteCalcPassPoint(point(116.4030, 39.9075), "南河沿路口")));
        info.setRouteMode(1);
        RouteGuideBusiness.calcRoute(info);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains("calculated true");
            }
        });
        RouteGuideBusiness.removeRouteObserver(observer);
        List<DriveRouteDetailInfo> details = DriveRouteStore.getInstance().getCurrentRoute().getDetails();
        assertTrue(details.toString(), details.size() >= 2);

        ActivityController<RouteDriveDetailMapActivity> controller = Robolectric.buildActivity(RouteDriveDetailMapActivity.class).setup();
        RouteDriveDetailMapActivity screen = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.map), text(screen, R.id.common_title_name));
        // the bar shows the first turn; the next one is a tap on ›
        assertEquals(details.get(0).getRoadName(), text(screen, R.id.popup_route_detail_name));
        button(screen.getWindow().getDecorView(), app.getString(R.string.map_popup_next)).performClick();
        assertEquals(details.get(1).getRoadName(), text(screen, R.id.popup_route_detail_name));
        GeoPoint centre = screen.getMapView().status.center;
        assertEquals(details.get(1).getPosition().latitude, centre.latitude);
        assertEquals(details.get(1).getPosition().longitude, centre.longitude);
        // the screen stops hearing of routes; the route is dropped and no longer tracked, as
        // GuideModuleTest leaves guidance
        controller.pause();
        RouteGuideBusiness.stopGuide();
        final Object tracker = ReflectionHelpers.callStaticMethod(
                Class.forName("com.uu.guide.business.route.RouteTracker"), "getInstance");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !(Boolean) ReflectionHelpers.getField(tracker, "tracking");
            }
        });
    }

    @Test
    public void aRouteBetweenTwoPlacesFollowsTheRoadsListsItsTurnsAndIsDrivenWithoutRerouting() throws Exception {
        // from the bus stop east of Tian'anmen to a noodle house up Nanheyan Street, as a place's
        // detail hands them to the route entrance
        GeoPoint from = point(116.4010, 39.9080), to = point(116.4050, 39.9130);
        Intent places = new Intent(app, RouteEntranceActivity.class)
                .putExtra("startLat", from.latitude).putExtra("startLon", from.longitude).putExtra("startName", "天安门东(1路,52路)")
                .putExtra("endLat", to.latitude).putExtra("endLon", to.longitude).putExtra("endName", "老北京炸酱面");
        final RouteEntranceActivity entrance = Robolectric.buildActivity(RouteEntranceActivity.class, places).setup().get();
        entrance.findViewById(R.id.route_calc_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(entrance, R.id.route_result_text).startsWith("全程");
            }
        });
        // east along Chang'an Avenue from the point of the road nearest the start, left at the
        // junction up Nanheyan Street
        entrance.findViewById(R.id.route_detail_btn).performClick();
        RouteDriveDetailMapActivity detail = Robolectric.buildActivity(RouteDriveDetailMapActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("东长安街西段", text(detail, R.id.popup_route_detail_name));
        assertTrue(GEOHelper.distance(point(116.4010, 39.9075), DriveRouteStore.getInstance().getCurrentRoute().getShapePoints().get(0)) < 1);
        button(detail.getWindow().getDecorView(), app.getString(R.string.map_popup_next)).performClick();
        assertEquals("南河沿大街北段", text(detail, R.id.popup_route_detail_name));
        assertTrue(GEOHelper.distance(point(116.4030, 39.9075), detail.getMapView().status.center) < 1);

        // driven a few metres off the roads' centre lines, the car is guided to the end
        final List<String> events = new CopyOnWriteArrayList<String>();
        RouteGuideObserver observer = heard(events);
        RouteGuideBusiness.addRouteObserver(observer);
        assertTrue(RouteGuideBusiness.startGuide(1));
        long time = 1000000L;
        for (double lon = 116.4010; lon < 116.4030; lon += 12 / 85000.0) {
            RouteMatchModule.getInstance().onLocationChanged(GuideModuleTest.fix(lon, 39.90755, 90, time += 1000));
            Thread.sleep(150);
        }
        for (double lat = 39.9076; lat < 39.9130 && !events.contains("arrived"); lat += 12 / 111000.0) {
            RouteMatchModule.getInstance().onLocationChanged(GuideModuleTest.fix(116.40305, lat, 0, time += 1000));
            Thread.sleep(150);
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains("arrived");
            }
        });
        RouteGuideBusiness.stopGuide();
        RouteGuideBusiness.removeRouteObserver(observer);
        assertTrue(events.toString(), !events.contains("reroute"));
    }
}
