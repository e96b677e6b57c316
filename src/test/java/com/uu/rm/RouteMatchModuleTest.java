package com.uu.rm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.uu.common.CommonModule;
import com.uu.rm.behavior.BehaviorDetector;
import com.uu.rm.cache.BlockIndex;
import com.uu.rm.cache.MatchPrefetcher;
import com.uu.rm.cache.RouteLoader;
import com.uu.rm.matching.LocationMatcher;
import com.uu.rm.routematch.ListenerEntry;
import com.uu.rm.routematch.RoadMatcher;
import com.uu.stub.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RouteMatchModuleTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final LinkedBlockingQueue<Location> delivered = new LinkedBlockingQueue<Location>();
    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            delivered.add(location);
        }
    };
    private RouteMatchModule module;
    private long time = 1000000L;

    @Before
    public void startModule() throws Exception {
        ReplacementServer.start(0);
        CommonModule.getInstance().initialize(context, context.getFilesDir().getPath(), "navi", "1.0", "uuid");
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FreshRouteMatchModule.reset();
        module = RouteMatchModule.getInstance();
        module.addListener(listener);
    }

    // A GPS fix a second after the last one.
    private Location fix(double lon, double lat, float speed, float bearing) {
        Location location = new Location("gps");
        location.setLongitude(lon);
        location.setLatitude(lat);
        location.setSpeed(speed);
        location.setBearing(bearing);
        location.setAccuracy(5);
        location.setTime(time += 1000);
        return location;
    }

    // Drives east along the road at 12 m/s, 5 m north of it, a fix every 100 ms.
    private void driveEast(int fixes) throws InterruptedException {
        module.start();
        for (int i = 0; i < fixes; i++) {
            module.onLocationChanged(fix(116.3910 + i * 12 / 85000.0, 39.90755, 12, 90));
            Thread.sleep(100);
        }
    }

    private Location nextOnRoad() throws InterruptedException {
        for (Location location; (location = delivered.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (location.getExtras() != null && location.getExtras().getBoolean("onRoad")) {
                return location;
            }
        }
        throw new AssertionError("no fix on the road");
    }

    @Test
    public void fixesAlongARoadAreMatchedOntoIt() throws Exception {
        driveEast(30);
        Location matched = nextOnRoad();
        Bundle extras = matched.getExtras();
        assertEquals(1, extras.getByte("fow"));
        assertEquals(4, extras.getByte("nrc"));
        assertTrue(extras.getByte("reliability") > 0);
        assertTrue(extras.getByte("matchdegree") >= 75);
        assertEquals("car", extras.getString("modle"));
        // projected onto the road, 5 m south of the fix
        assertEquals(39.9075, matched.getLatitude(), 0.00002);
    }

    @Test
    public void blocksAreDownloadedStoredAndReadAgain() throws Exception {
        BlockIndex block = BlockIndex.fromPosition((int) (116.3910 * 9216000), (int) (39.90755 * 9216000));
        assertNull(MatchPrefetcher.store.load(block));
        driveEast(30);
        nextOnRoad();
        assertTrue(MatchPrefetcher.store.load(block).links.size() > 0);
        // a new matcher finds the block in the store
        RouteLoader.cache.clear();
        RoadMatcher.cache.loadAround(new com.uu.common.beans.LocationInt(fix(116.3910, 39.90755, 12, 90)));
        assertTrue(RouteLoader.cache.containsValue(block));
    }

    @Test
    public void aChangedDataVersionClearsTheStoredBlocks() throws Exception {
        BlockIndex stale = new BlockIndex(12338, 7662);
        MatchPrefetcher.store.save(stale, new byte[0], true);
        assertEquals("1", module.getDataPath());
        module.start();
        for (int i = 0; i < 100 && !"2".equals(module.getDataPath()); i++) {
            Thread.sleep(50);
        }
        assertEquals("2", module.getDataPath());
        assertNull(MatchPrefetcher.store.load(stale));
    }

    @Test
    public void theRouteIsPreferredAndPositionsArePredictedBetweenFixes() throws Exception {
        java.util.List<android.graphics.Point> route = new java.util.ArrayList<android.graphics.Point>();
        route.add(new android.graphics.Point((int) (116.3900 * 9216000), (int) (39.9075 * 9216000)));
        route.add(new android.graphics.Point((int) (116.4150 * 9216000), (int) (39.9075 * 9216000)));
        module.setRoute(route);
        driveEast(40);
        // after the last fix, predicted positions carry on east along the road, then stop
        double lastLon = 0;
        int predicted = 0;
        boolean routePrepared = false;
        for (Location location; (location = delivered.poll(1500, TimeUnit.MILLISECONDS)) != null; ) {
            if (location.getExtras() != null && location.getExtras().containsKey("routeprepared")) {
                predicted++;
                routePrepared |= location.getExtras().getBoolean("routeprepared");
                assertEquals(39.9075, location.getLatitude(), 0.00002);
                assertTrue(location.getLongitude() > lastLon);
                lastLon = location.getLongitude();
            }
        }
        assertTrue(predicted > 0);
        assertTrue(routePrepared);
        module.setRoute(null);
        assertTrue(!com.uu.rm.rg.RgMatcher.onRoute);
    }

    @Test
    public void aResetLocationMatcherStopsItsOldWorker() throws Exception {
        ListenerEntry entry = new ListenerEntry();
        entry.listener = listener;
        LocationMatcher matcher = new LocationMatcher(entry);
        Thread old = matcher.thread;
        matcher.reset();
        old.join(2000);
        assertFalse(old.isAlive());
        matcher.requestStop();
    }

    @Test
    public void motionStatesFollowTheSpeeds() throws Exception {
        float[] walk = {1.5f, 1.5f, 1.5f, 1.5f, 1.5f, 1.5f, 1.5f};
        float[] drive = {6, 12, 12, 12, 12, 12};
        float[] speedUp = {14, 16, 18};
        float[] stop = {12, 6, 2, 0.3f, 0.2f, 0.2f, 0.2f, 0.2f};
        assertEquals(BehaviorDetector.MotionState.walk, feed(walk));
        assertEquals(BehaviorDetector.MotionState.carNormal, feed(drive));
        assertEquals(BehaviorDetector.MotionState.carSpeedUp, feed(speedUp));
        assertEquals(BehaviorDetector.MotionState.stopStatus, feed(stop));
    }

    private BehaviorDetector.MotionState feed(float[] speeds) {
        for (float speed : speeds) {
            module.onLocationChanged(fix(116.3910, 39.90755, speed, 90));
        }
        return BehaviorDetector.instance.getState();
    }
}
