package com.uu.location;

import com.uu.location.cell.CellWifiLocator;
import com.uu.location.controller.LocationController;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * For tests: the location module afresh. The module kept from an earlier test stops locating
 * first, and a network scan of it still under way ends, so that it starts no provider of the new
 * module (its locator starts the backup provider of whichever module is current); the accuracy
 * a backup fix must meet is as at the first start.
 */
public final class FreshLocationModule {

    private FreshLocationModule() {
    }

    public static void reset() throws Exception {
        Field instance = LocationModule.class.getDeclaredField("instance");
        instance.setAccessible(true);
        LocationModule kept = (LocationModule) instance.get(null);
        if (kept != null) {
            kept.stopNetwork();
            kept.stop();
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement frame : thread.getValue()) {
                    if (frame.getClassName().equals(CellWifiLocator.class.getName())) {
                        thread.getKey().join(10000);
                        break;
                    }
                }
            }
        }
        instance.set(null, null);
        LocationController.accuracyThreshold = 2000;
        LocationController.accuracyFailCount = 0;
    }
}
