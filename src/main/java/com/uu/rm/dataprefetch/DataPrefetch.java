package com.uu.rm.dataprefetch;

import android.graphics.Point;
import android.location.Location;

import com.uu.common.geometry.GEOHelper;
import com.uu.common.geometry.bean.GeoRect;
import com.uu.rm.cache.DownloadManager;

import java.io.InputStream;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Fetches map data ahead of the vehicle: for each matched fix its thread asks every registered
 * prefetcher for the tiles the vehicle reaches within a minute, at least a kilometre ahead. It is
 * the download callback of those tiles and hands them to the prefetchers.
 */
public class DataPrefetch implements DownloadManager.DownloadCallback {

    public static DataPrefetch instance;
    public static final RequestQueue prefetchQueue = new RequestQueue();

    public final List<ITestDataprefetch> testListeners = new CopyOnWriteArrayList<ITestDataprefetch>();
    private final List<IPrefetch> prefetchers = new CopyOnWriteArrayList<IPrefetch>();
    // Debug switches: while off nothing is fetched ahead; the prefetchers of a kind listed here
    // (their class) are skipped.
    public volatile boolean enabled = true;
    public final Set<Class<?>> disabledKinds = new CopyOnWriteArraySet<Class<?>>();

    public DataPrefetch() {
        new PrefetchThread(this).start();
    }

    public void register(IPrefetch prefetcher) {
        prefetchers.add(prefetcher);
    }

    void process(PrefetchThread.PrefetchRequest request) {
        if (!enabled) {
            return;
        }
        Location location = request.location;
        double ahead = Math.max(1000, location.getSpeed() * 60);
        double bearing = Math.toRadians(location.getBearing());
        int lon = (int) (location.getLongitude() * 3600 * 2560);
        int lat = (int) (location.getLatitude() * 3600 * 2560);
        // metres to 1/2560 arc seconds, as GEOHelper.destinationPoint does
        int aheadLon = lon + (int) (ahead * Math.sin(bearing) / GEOHelper.getDefaultCos() * 2560);
        int aheadLat = lat + (int) (ahead * Math.cos(bearing) / GEOHelper.getUnitSize() * 2560);
        for (GeoTile tile : GeoTile.tilesCovering(GEOHelper.normalizedRect(lon, lat, aheadLon, aheadLat))) {
            int west = (int) tile.getLongitude();
            int south = (int) tile.getLatitude();
            GeoRect bounds = new GeoRect(west, south + 24000, west + 36000, south);
            for (IPrefetch prefetcher : prefetchers) {
                if (!disabledKinds.contains(prefetcher.getClass())) {
                    prefetcher.prefetchTile(bounds);
                }
            }
        }
    }

    // Cancels the tiles the prefetchers of that kind have not fetched yet.
    public void flush(Class<?> kind) {
        for (IPrefetch prefetcher : prefetchers) {
            if (prefetcher.getClass() == kind) {
                prefetcher.flushPending(true);
            }
        }
    }

    @Override
    public int rank(GeoRect bounds, byte level) {
        int rank = -1;
        for (IPrefetch prefetcher : prefetchers) {
            if (prefetcher instanceof DownloadManager.DownloadCallback) {
                int own = ((DownloadManager.DownloadCallback) prefetcher).rank(bounds, level);
                rank = rank == -1 || (own != -1 && own < rank) ? own : rank;
            }
        }
        return rank;
    }

    @Override
    public Object parse(InputStream stream, String url) {
        for (IPrefetch prefetcher : prefetchers) {
            if (prefetcher instanceof DownloadManager.DownloadCallback) {
                ((DownloadManager.DownloadCallback) prefetcher).parse(stream, url);
            }
        }
        return null;
    }

    /**
     * The prefetch requests, taken by the prefetch thread.
     */
    public static class RequestQueue {
        public static final BlockingQueue<PrefetchThread.PrefetchRequest> requests =
                new LinkedBlockingQueue<PrefetchThread.PrefetchRequest>();

        public static void enqueue(PrefetchThread.PrefetchRequest request) {
            requests.offer(request);
        }

        public void add(PrefetchThread.PrefetchRequest request) {
            enqueue(request);
        }

        // A new route, or none, drops the tiles wanted for the old one.
        public void setRoute(List<Point> route) {
            if (instance != null) {
                for (IPrefetch prefetcher : instance.prefetchers) {
                    prefetcher.flushPending(true);
                }
            }
        }
    }
}
