package com.uu.uunavi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.guide.RouteGuideBusiness;
import com.uu.guide.bean.DriveRouteCalcInfo;
import com.uu.guide.bean.DriveRouteDetailInfo;
import com.uu.guide.bean.RestRouteGuideProxy;
import com.uu.guide.bean.RouteCalcPassPoint;
import com.uu.guide.business.route.DriveRouteStore;
import com.uu.guide.business.route.RouteGuideObserver;
import com.uu.guide.business.route.SimpleGuideProxy;
import com.uu.location.LocationModule;
import com.uu.stub.ReplacementServer;
import com.uu.uunavi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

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
        ReflectionHelpers.setStaticField(LocationModule.class, "instance", null);
        ReflectionHelpers.setStaticField(com.uu.uunavi.biz.location.LocationManager.class, "instance", null);
        ((NormandyApplication) app).initApp();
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

    // the button of the screen showing the text
    private static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static GeoPoint point(double lon, double lat) {
        return new GeoPoint((int) Math.round(lat * 9216000), (int) Math.round(lon * 9216000));
    }

    @Test
    public void theDriveRouteDetailPagesTheTurnsAndCentresTheMapOnEach() throws Exception {
        final boolean[] calculated = new boolean[1];
        RouteGuideObserver observer = new RouteGuideObserver() {
            public void c(SimpleGuideProxy proxy) {
            }

            public void c() {
            }

            public void a(boolean success) {
                calculated[0] |= success;
            }

            public void b(int index) {
            }

            public void d() {
            }

            public void e() {
            }

            public void a(boolean success, boolean background) {
            }

            public void b(boolean success) {
            }

            public void a(RestRouteGuideProxy restRoute) {
            }
        };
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
                return calculated[0];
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
}
