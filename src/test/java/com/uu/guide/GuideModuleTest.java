package com.uu.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.media.AudioManager;

import com.uu.common.CommonModule;
import com.uu.common.geometry.GEOHelper;
import com.uu.common.geometry.bean.GeoPoint;
import com.uu.common.hardware.ProviderFactory;
import com.uu.common.hardware.audio.AudioProvider;
import com.uu.common.util.ExStorageFileConfig;
import com.uu.guide.bean.DriveRoute;
import com.uu.guide.bean.DriveRouteCalcInfo;
import com.uu.guide.bean.RestRouteGuideProxy;
import com.uu.guide.bean.RouteCalcPassPoint;
import com.uu.guide.bean.UFOInfo;
import com.uu.guide.business.eeye.EEyeGuideManager;
import com.uu.guide.business.overspeed.PromptSpeed;
import com.uu.guide.business.overspeed.SpeedLimitMonitor;
import com.uu.guide.business.route.DriveRouteStore;
import com.uu.guide.business.route.RouteGuideObserver;
import com.uu.guide.business.route.RouteSimulator;
import com.uu.guide.business.route.SimpleGuideProxy;
import com.uu.guide.state.FlagTracker;
import com.uu.rm.FreshRouteMatchModule;
import com.uu.rm.RouteMatchModule;
import com.uu.stub.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GuideModuleTest {

    private static final int MODE = 1;

    private final Application context = RuntimeEnvironment.getApplication();
    private final List<String> events = new CopyOnWriteArrayList<String>();
    private final List<String> spoken = new ArrayList<String>();
    private final RouteGuideObserver observer = new RouteGuideObserver() {
        public void onGuideChanged(SimpleGuideProxy proxy) {
        }

        public void onGuideRefresh() {
            events.add("refresh");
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
            events.add("rerouted " + success);
        }

        public void onBackgroundCalculated(boolean success) {
        }

        public void onRestRouteChanged(RestRouteGuideProxy restRoute) {
            events.add("rest " + restRoute.getDistance());
        }
    };
    private ArrayBlockingQueue<?> voiceQueue;
    private Object playingVoice;

    private interface Condition {
        boolean holds() throws Exception;
    }

    @Before
    public void startGuidance() throws Exception {
        ReplacementServer.start(0);
        CommonModule.getInstance().initialize(context, context.getFilesDir().getPath(), "navi", "1.0", "uuid");
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0);
        // the texts to speak stay queued in a voice that no thread plays
        AudioProvider voice = new AudioProvider();
        playingVoice = field(ProviderFactory.class, "audioProvider").get(ProviderFactory.getInstance());
        set(ProviderFactory.getInstance(), "audioProvider", voice);
        voiceQueue = (ArrayBlockingQueue<?>) field(AudioProvider.class, "taskQueue").get(voice);
        // the module registers with a road matching of this test's own, free of earlier tests' fixes
        FreshRouteMatchModule.reset();
        set(null, GuideModule.class, "instance");
        // and the cameras of its own drive, not those announced on earlier tests' drives
        set(null, EEyeGuideManager.class, "instance");
        RouteGuideBusiness.addRouteObserver(observer);
    }

    @After
    public void stopGuidance() throws Exception {
        RouteGuideBusiness.stopGuide();
        await(new Condition() {
            public boolean holds() {
                return !RouteGuideBusiness.isGuiding() && !RouteSimulator.getInstance().isRunning();
            }
        });
        // the simulation ends by stopping road matching, which must not be the next test's
        Thread simulation = (Thread) field(RouteSimulator.class, "simulatorThread").get(null);
        if (simulation != null) {
            simulation.join();
        }
        RouteGuideBusiness.removeRouteObserver(observer);
        set(ProviderFactory.getInstance(), "audioProvider", playingVoice);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void set(Object target, String name, Object value) throws Exception {
        field(target.getClass(), name).set(target, value);
    }

    private static void set(Object value, Class<?> type, String name) throws Exception {
        field(type, name).set(null, value);
    }

    private void await(Condition condition) throws Exception {
        for (int i = 0; i < 600 && !condition.holds(); i++) {
            Thread.sleep(50);
            drainVoice();
        }
        assertTrue(events + " " + spoken, condition.holds());
    }

    private void drainVoice() throws Exception {
        List<Object> tasks = new ArrayList<Object>();
        voiceQueue.drainTo(tasks);
        for (Object task : tasks) {
            Object text = field(task.getClass().getSuperclass() == Object.class ? task.getClass() : task.getClass().getSuperclass(), "text").get(task);
            if (text != null) {
                spoken.add((String) text);
            }
        }
    }

    private boolean said(String part) throws Exception {
        drainVoice();
        for (String text : spoken) {
            if (text.contains(part)) {
                return true;
            }
        }
        return false;
    }

    private static GeoPoint point(double lon, double lat) {
        return new GeoPoint((int) Math.round(lat * 9216000), (int) Math.round(lon * 9216000));
    }

    // From the west of Chang'an Avenue east to Nanheyan Street, then north up it.
    private static DriveRouteCalcInfo calcInfo() {
        DriveRouteCalcInfo info = new DriveRouteCalcInfo();
        info.setStart(point(116.3980, 39.9075));
        info.setEnd(point(116.4031, 39.9110));
        info.setViaPoints(Collections.singletonList(new RouteCalcPassPoint(point(116.4030, 39.9075), "南河沿路口")));
        info.setRouteMode(MODE);
        return info;
    }

    private DriveRoute calculate(DriveRouteCalcInfo info) throws Exception {
        RouteGuideBusiness.calcRoute(info);
        await(new Condition() {
            public boolean holds() {
                return events.contains("calculated true");
            }
        });
        return DriveRouteStore.getInstance().getRoute(MODE);
    }

    @Test
    public void aRouteThroughAPassPointIsCalculatedStoredAndTold() throws Exception {
        DriveRoute route = calculate(calcInfo());
        assertTrue(DriveRouteStore.getInstance().hasRoute(MODE));
        // start, the left turn at the pass point, the destination
        assertEquals(3, route.getGuidePoints().size());
        assertEquals(route.getShapePoints().size(), route.getLinks().get(route.getLinks().size() - 1).getShapeStart()
                + route.getLinks().get(route.getLinks().size() - 1).getShapeCount());
        assertTrue(nearRoute(route, point(116.4030, 39.9075)));
        int length = (int) (GEOHelper.distance(point(116.3980, 39.9075), point(116.4030, 39.9075))
                + GEOHelper.distance(point(116.4030, 39.9075), point(116.4031, 39.9110)));
        assertEquals(length, route.getAllRouteInfo().getTotalDistance(), 5);
        assertTrue(route.getAllRouteInfo().getTotalTime() > 0);
        assertEquals("南河沿大街北段", roadAfterTurn(route));
    }

    @Test
    public void aFailedWaitForFlagsDoesNotStopTheGuidance() throws Exception {
        // one wait for the flags fails, as when its thread is interrupted
        Thread.currentThread().interrupt();
        FlagTracker.awaitState();
        // the worker still runs the next calculation and tells it
        calculate(calcInfo());
        assertTrue(DriveRouteStore.getInstance().hasRoute(MODE));
    }

    private static boolean nearRoute(DriveRoute route, GeoPoint p) {
        for (GeoPoint shape : route.getShapePoints()) {
            if (GEOHelper.distance(shape, p) < 2) {
                return true;
            }
        }
        return false;
    }

    private static String roadAfterTurn(DriveRoute route) throws Exception {
        List<?> details = (List<?>) field(DriveRoute.class, "details").get(route);
        return details.isEmpty() ? null : ((com.uu.guide.bean.DriveRouteDetailInfo) details.get(details.size() - 1)).getRoadName();
    }

    @Test
    public void aCancelledCalculationIsDropped() throws Exception {
        DriveRouteStore.getInstance().clearAll();
        int id = RouteGuideBusiness.calcRoute(calcInfo());
        RouteGuideBusiness.cancelCalc(id);
        Thread.sleep(3000);
        assertFalse(DriveRouteStore.getInstance().hasRoute(MODE));
        assertFalse(events.contains("calculated true"));
    }

    // the remaining distances told, in order
    private List<Integer> restDistances() {
        List<Integer> rest = new ArrayList<Integer>();
        for (String event : events) {
            if (event.startsWith("rest ")) {
                rest.add(Integer.parseInt(event.substring(5)));
            }
        }
        return rest;
    }

    @Test
    public void aSimulatedDriveIsGuidedToArrival() throws Exception {
        calculate(calcInfo());
        assertTrue(RouteGuideBusiness.startGuide(MODE));
        assertTrue(RouteGuideBusiness.isGuiding());
        assertTrue(said("*13,开始导航"));
        RouteSimulator.getInstance().reset();
        RouteSimulator.getInstance().setSpeed(150);
        RouteSimulator.getInstance().start(MODE);
        await(new Condition() {
            public boolean holds() {
                return events.contains("arrived");
            }
        });
        assertTrue(spoken.toString(), said("左转"));
        assertTrue(said("*13,已到达目的地"));
        List<Integer> rest = restDistances();
        assertTrue(rest.toString(), rest.size() > 3 && rest.get(rest.size() - 1) < rest.get(1));
    }

    // Guidance along a route east on Chang'an Avenue from the longitude, driven at 150 km/h.
    private void simulateDriveEast(double startLon) throws Exception {
        DriveRouteCalcInfo info = calcInfo();
        info.setStart(point(startLon, 39.9075));
        info.setViaPoints(null);
        info.setEnd(point(116.4140, 39.9075));
        calculate(info);
        assertTrue(RouteGuideBusiness.startGuide(MODE));
        RouteSimulator.getInstance().reset();
        RouteSimulator.getInstance().setSpeed(150);
        RouteSimulator.getInstance().start(MODE);
    }

    @Test
    public void realFixesAfterASimulatedDriveAreMatchedAndGuided() throws Exception {
        startMatching();
        try {
            simulateDriveEast(116.3980);
            await(new Condition() {
                public boolean holds() {
                    return restDistances().size() > 3;
                }
            });
            RouteSimulator.getInstance().reset();
            ((Thread) field(RouteSimulator.class, "simulatorThread").get(null)).join();
            events.clear();
            delivered.drainPermits();
            // on along the route from the GPS: each fix matched, and guidance follows it
            for (double lon = 116.4060; lon < 116.4100; lon += 0.0002) {
                drive(lon, 39.9075, 12);
            }
            await(new Condition() {
                public boolean holds() {
                    List<Integer> rest = restDistances();
                    return !rest.isEmpty() && rest.get(rest.size() - 1) < 400;
                }
            });
        } finally {
            RouteMatchModule.getInstance().stop();
        }
    }

    @Test
    public void twoCamerasInARowAreEachAnnouncedAheadAndOneBehindIsNot() throws Exception {
        new File(ExStorageFileConfig.getCacheDir(), "eeye").delete();
        // east along Chang'an Avenue, with the e-eye server's cameras: a 60 km/h one 600 m on, a
        // red-light one 1.1 km further; a 60 km/h one behind the start, two facing west
        simulateDriveEast(116.3940);
        await(new Condition() {
            public boolean holds() throws Exception {
                return said("米有闯红灯照相");
            }
        });
        List<String> ahead = new ArrayList<String>();
        for (String text : spoken) {
            if (text.startsWith("*12,前方")) {
                ahead.add(text);
            }
        }
        assertEquals(ahead.toString(), 2, ahead.size());
        assertTrue(ahead.toString(), ahead.get(0).matches("\\*12,前方\\d+米有超速照相,限速60公里,您已超速"));
        assertTrue(ahead.toString(), ahead.get(1).matches("\\*12,前方\\d+米有闯红灯照相"));
    }

    // a GPS fix at 12 m/s, 5 m accurate
    public static Location fix(double lon, double lat, float bearing, long time) {
        Location location = new Location("gps");
        location.setLongitude(lon);
        location.setLatitude(lat);
        location.setSpeed(12);
        location.setBearing(bearing);
        location.setAccuracy(5);
        location.setTime(time);
        return location;
    }

    @Test
    public void leavingTheRouteReroutesFromWhereTheCarIs() throws Exception {
        DriveRouteCalcInfo info = calcInfo();
        info.setViaPoints(null);
        info.setEnd(point(116.4140, 39.9075));
        DriveRoute first = calculate(info);
        assertTrue(RouteGuideBusiness.startGuide(MODE));
        RouteMatchModule.getInstance().start();
        try {
            long time = 1000000L;
            // east along the route, then north up Nanheyan Street, off it
            for (int i = 0; i < 60 && !events.contains("rerouted true"); i++) {
                double lon = Math.min(116.3980 + i * 12 / 85000.0, 116.4030);
                double lat = 39.9075 + Math.max(0, i * 12 - 430) / 111000.0;
                RouteMatchModule.getInstance().onLocationChanged(fix(lon, lat, lat > 39.9075 ? 0 : 90, time += 1000));
                Thread.sleep(150);
            }
            assertTrue(events.toString(), events.contains("reroute") && events.contains("rerouted true"));
            // the fixes still being matched
            Thread.sleep(1000);
        } finally {
            RouteMatchModule.getInstance().stop();
        }
        DriveRoute second = DriveRouteStore.getInstance().getCurrentRoute();
        GeoPoint start = second.getShapePoints().get(0);
        assertTrue(GEOHelper.distance(start, point(116.4030, 39.9075)) > 50);
        assertEquals(point(116.4140, 39.9075).longitude, second.getShapePoints().get(second.getShapePoints().size() - 1).longitude);
    }

    @Test
    public void stoppingGuidanceTellsTheObservers() throws Exception {
        calculate(calcInfo());
        assertTrue(RouteGuideBusiness.startGuide(MODE));
        RouteGuideBusiness.stopGuide();
        await(new Condition() {
            public boolean holds() {
                return !RouteGuideBusiness.isGuiding() && events.contains("refresh");
            }
        });
        assertFalse(DriveRouteStore.getInstance().hasRoute(MODE));
    }

    // road matching handed the fixes to the module, as the app has it after its start
    private final Semaphore delivered = new Semaphore(0);
    private long fixTime = 1000000L;

    private void startMatching() {
        GuideModule.getInstance().init();
        RouteMatchModule.getInstance().addListener(new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                delivered.release();
            }
        });
        RouteMatchModule.getInstance().start();
    }

    private void drive(double lon, double lat, float speed) throws Exception {
        Location fix = fix(lon, lat, 90, fixTime += 1000);
        fix.setSpeed(speed);
        RouteMatchModule.getInstance().onLocationChanged(fix);
        assertTrue(delivered.tryAcquire(5, TimeUnit.SECONDS));
        drainVoice();
    }

    private int alerts() {
        int count = 0;
        for (String text : spoken) {
            if (text.equals("您已超过提醒速度限速40公里")) {
                count++;
            }
        }
        return count;
    }

    private static PromptSpeed limitsOf40() {
        PromptSpeed limits = new PromptSpeed();
        limits.expressRoadSpeed = limits.nationAndProvinceRoadSpeed = limits.cityRoadSpeed = limits.otherRoadSpeed = 40;
        return limits;
    }

    @Test
    public void overspeedIsSpokenOnceOnTheSixthFastFix() throws Exception {
        SpeedLimitMonitor monitor = GuideModule.getInstance().getSpeedLimitMonitor();
        monitor.setPromptSpeed(limitsOf40());
        monitor.setEnabled(true);
        startMatching();
        try {
            double lon = 116.3920;
            for (int i = 0; i < 5; i++) {
                drive(lon += 0.0002, 39.9075, 12);
            }
            assertEquals(0, alerts());
            drive(lon += 0.0002, 39.9075, 12);
            assertEquals(1, alerts());
            for (int i = 0; i < 6; i++) {
                drive(lon += 0.0002, 39.9075, 12);
            }
            assertEquals(1, alerts());
        } finally {
            monitor.setEnabled(false);
            RouteMatchModule.getInstance().stop();
        }
    }

    private void sample(SpeedLimitMonitor monitor, float speed, int times) throws Exception {
        UFOInfo info = new UFOInfo();
        info.setPoint(point(116.3920, 39.9075));
        info.setSpeed(speed);
        for (int i = 0; i < times; i++) {
            monitor.checkSpeed(info);
        }
        drainVoice();
    }

    @Test
    public void overspeedRepeatsOnlyAfterADipAndTheInterval() throws Exception {
        SpeedLimitMonitor monitor = new SpeedLimitMonitor();
        monitor.setPromptSpeed(limitsOf40());
        monitor.setEnabled(true);
        sample(monitor, 12, 6);
        assertEquals(1, alerts());
        // with the interval passed, no repeat without a dip
        set(monitor, "repeatIntervalMs", -1L);
        sample(monitor, 12, 12);
        assertEquals(1, alerts());
        // a dip, then six fast samples again
        sample(monitor, 5, 1);
        sample(monitor, 12, 5);
        assertEquals(1, alerts());
        sample(monitor, 12, 1);
        assertEquals(2, alerts());
        // a dip within half a minute of it does not repeat it
        set(monitor, "repeatIntervalMs", 30000L);
        sample(monitor, 5, 1);
        sample(monitor, 12, 12);
        assertEquals(2, alerts());
    }

    @Test
    public void drivingIntoAnotherDistrictAnnouncesIt() throws Exception {
        startMatching();
        try {
            // from Xicheng east into Dongcheng
            for (double lon = 116.3200; lon < 116.4300; lon += 0.01) {
                drive(lon, 39.9075, 16);
                Thread.sleep(300);
            }
            await(new Condition() {
                public boolean holds() throws Exception {
                    return said("*12,您已进入东城区");
                }
            });
        } finally {
            RouteMatchModule.getInstance().stop();
        }
    }

    @Test
    public void aCameraAheadIsAnnouncedAsItClosesOnAFreeDrive() throws Exception {
        new File(ExStorageFileConfig.getCacheDir(), "eeye").delete();
        startMatching();
        try {
            // east along Chang'an Avenue at 90 km/h, past the 60 km/h camera at 116.4000 and on
            for (double lon = 116.3930; lon < 116.4040; lon += 25 / 85000.0) {
                drive(lon, 39.9075, 25);
                Thread.sleep(100);
            }
        } finally {
            RouteMatchModule.getInstance().stop();
        }
        List<String> cameras = new ArrayList<String>();
        for (String text : spoken) {
            if (text.startsWith("*12,") || text.startsWith("*15")) {
                cameras.add(text);
            }
        }
        // at this speed the far phase comes first, so the middle one is left out; once behind, the
        // camera is dropped with its tone; the 60 km/h camera behind the start at 116.3850 is not
        // announced
        assertEquals(spoken.toString(), 3, cameras.size());
        assertTrue(cameras.get(0), cameras.get(0).matches("\\*12,前方\\d+米有超速照相,限速60公里,您已超速"));
        assertEquals("*12,即将通过超速照相", cameras.get(1));
        assertEquals("*15,", cameras.get(2));
        assertTrue(new File(ExStorageFileConfig.getCacheDir(), "eeye").length() > 0);
    }
}
