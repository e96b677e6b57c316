/*
 * A named worker thread that blocks on DataPrefetch.RequestQueue.requests and hands each request
 * to the prefetcher's process method. requestStop drops any pending work and enqueues the shared
 * stopRequest sentinel, and the loop ends when it takes that object.
 */
package com.uu.rm.dataprefetch;

import android.location.Location;
import android.util.Log;

import com.uu.common.log.SimpleLog;
import com.uu.rm.branch.RouteSegment;

/**
 * Data Prefetch Thread
 */
public class PrefetchThread extends Thread implements Runnable {
    
    private static PrefetchRequest stopRequest = new PrefetchRequest();

    private DataPrefetch prefetcher = null;

    /**
     * class construction function
     */
    public PrefetchThread(DataPrefetch prefetcher) {

        super("RMDataPrefetchThread");
        this.prefetcher = prefetcher;

    }

    @Override
    public void start() {
        super.start();
    }

    /**
     * implement method of java.lang.Thread
     */
    @Override
    public void run() {

        while (true) {
            try {
                PrefetchRequest request = DataPrefetch.RequestQueue.requests.take();

                // The sentinel is matched by identity, so no other request can stop the thread.
                if (stopRequest == request) {
                    break;
                }

                prefetcher.process(request);
                
            } catch (Throwable t) {
                // Any failure is logged and the loop keeps taking requests.
                SimpleLog.log("rmcore", Log.getStackTraceString(t));
            }
        }

    }


    /**
     * request the prefetch thread stop
     */
    public static void requestStop() {
        // The queue is cleared first so that no pending requests are processed and the sentinel is
        // taken next.
        DataPrefetch.RequestQueue.requests.clear();
        DataPrefetch.RequestQueue.enqueue(stopRequest);
    }

    /**
     * Data prefetch request
     */
    public static class PrefetchRequest {
        public Location location;

        public RouteSegment segment;

        public byte kind;

        public boolean cancelled = false;

    }

   
}
