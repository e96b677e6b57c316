package com.uu.rm;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.uu.common.CommonModule;
import com.uu.common.beans.LocationInt;
import com.uu.rm.behavior.BehaviorDetector;
import com.uu.rm.cache.DownloadManager;
import com.uu.rm.cache.MatchPrefetcher;
import com.uu.rm.cache.RouteLoader;
import com.uu.rm.config.VersionChecker;
import com.uu.rm.dataprefetch.DataPrefetch;
import com.uu.rm.geo.LocationDecrypter;
import com.uu.rm.routematch.MatchingModle;
import com.uu.rm.routematch.RoadMatcher;
import com.uu.view.MapDownload;

import java.util.List;

/**
 * 道路匹配模块：接收定位，匹配到道路后交给监听器。init 按依赖次序建立各部分：数据预取、
 * 运动状态检测、匹配器；start 开始下载匹配数据并检查数据版本。
 */
public class RouteMatchModule {

    private static RouteMatchModule instance;

    private final BehaviorDetector behaviorDetector;
    private final RoadMatcher roadMatcher;
    private final VersionChecker versionChecker;
    private volatile LocationInt currentLocation;
    // the starts not yet stopped
    private int starts;

    private RouteMatchModule(Context context) {
        // The matcher's block loader registers with DataPrefetch.instance, and the matcher reads
        // BehaviorDetector.instance for every fix.
        DataPrefetch.instance = new DataPrefetch();
        behaviorDetector = new BehaviorDetector(context);
        BehaviorDetector.instance = behaviorDetector;
        versionChecker = new VersionChecker(context);
        roadMatcher = new RoadMatcher(context, null);
    }

    public static synchronized void init() {
        if (instance == null) {
            instance = new RouteMatchModule(CommonModule.getInstance().getContext());
        }
    }

    public static RouteMatchModule getInstance() {
        init();
        return instance;
    }

    /**
     * Each start is ended by its own stop: matching stops with the stop of the last start still
     * open, so a simulated drive's start and stop leave the app's matching running.
     */
    public synchronized void start() {
        starts++;
        if (roadMatcher.matchingThread.stopped) {
            roadMatcher.reset();
        }
        DownloadManager.getInstance().start();
        versionChecker.startVersionCheck();
    }

    public synchronized void stop() {
        if (starts > 0 && --starts > 0) {
            return;
        }
        roadMatcher.stop();
        behaviorDetector.removeOneSecondListener();
    }

    /**
     * A GPS fix is matched to the roads; other fixes, such as network or simulated ones, go to the
     * listeners as they are.
     */
    public void onLocationChanged(Location location) {
        LocationInt fix = new LocationInt(location);
        if (LocationManager.GPS_PROVIDER.equals(location.getProvider()) && !fix.decrypted) {
            LocationDecrypter.decrypt(fix);
            location = fix.toLocation();
        }
        currentLocation = fix;
        behaviorDetector.processLocation(location);
        if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
            roadMatcher.locationQueue.offer(location);
        } else {
            roadMatcher.notifyLocation(location);
        }
    }

    // Fixes replayed from a log.
    public void updateLocation(Location location) {
        onLocationChanged(location);
    }

    public LocationInt getCurrentLocation() {
        return currentLocation;
    }

    public void addListener(LocationListener listener) {
        roadMatcher.addListener(listener);
        behaviorDetector.addListener(listener);
    }

    public void removeListener(LocationListener listener) {
        roadMatcher.removeListener(listener);
        behaviorDetector.removeListener(listener);
    }

    public void setMode(MatchingModle mode) {
        roadMatcher.setMode(mode);
    }

    /**
     * The planned route (x longitude, y latitude, in 1/2560 arc seconds): links on it are
     * preferred. null clears it.
     */
    public void setRoute(List<Point> route) {
        roadMatcher.setRoute(route);
    }

    // The map's tiles are fetched ahead of the vehicle with the match data.
    public static void setMapDownload(MapDownload mapDownload) {
        DataPrefetch.instance.register(mapDownload);
    }

    // The version of the match data, which names its download path.
    public String getDataPath() {
        return versionChecker.mmVersion;
    }

    // The blocks of the old version are dropped and loaded again in the new one.
    public void onDataVersionChanged() {
        MatchPrefetcher.store.clear();
        RouteLoader.cache.clear();
    }
}
