package com.uu.rm;

import com.uu.rm.cache.RouteLoader;
import com.uu.rm.routematch.ListenerEntry;
import com.uu.rm.routematch.MatchingModle;
import com.uu.rm.routematch.RoadMatcher;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * For tests: road matching afresh. The module and the matcher's shared state live as long as the
 * process: the module kept from an earlier test stops, and so do its listeners' matchers, which
 * would go on predicting positions for them (on a dead-end road for half an hour) into this
 * test; the matcher's last fix, mode and blocks are forgotten.
 */
public final class FreshRouteMatchModule {

    private FreshRouteMatchModule() {
    }

    public static void reset() throws Exception {
        Field instance = RouteMatchModule.class.getDeclaredField("instance");
        instance.setAccessible(true);
        RouteMatchModule kept = (RouteMatchModule) instance.get(null);
        if (kept != null) {
            kept.stop();
            Field matcher = RouteMatchModule.class.getDeclaredField("roadMatcher");
            matcher.setAccessible(true);
            for (ListenerEntry entry : new ArrayList<ListenerEntry>(((RoadMatcher) matcher.get(kept)).getListeners())) {
                kept.removeListener(entry.listener);
            }
        }
        instance.set(null, null);
        RoadMatcher.cache = null;
        RoadMatcher.lastLocation = null;
        RoadMatcher.currentMode = MatchingModle.walk;
        RouteLoader.cache.clear();
    }
}
