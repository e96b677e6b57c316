/*
 * Singleton holding one calculated route and one electronic-eye guide item for each route-mode
 * slot. modeToIndex maps modes 2, 3 and 4 to their own slots and every other mode to slot 0, and
 * occupiedIndexes records which slots have received a route. DriveRouteManager writes routes and
 * guide items here, and switchMode picks the slot that getCurrentRoute returns and broadcasts that
 * route's totals.
 */
package com.uu.guide.business.route;

import com.uu.guide.bean.DriveAllRouteInfo;
import com.uu.guide.bean.DriveRoute;
import com.uu.guide.bean.RestRouteGuideProxy;

import java.util.ArrayList;

public class DriveRouteStore {
    /**
     * Slot read by getCurrentRoute; only switchMode changes it.
     */
    private int currentIndex;
    private int currentMode = 1;
    /**
     * Indexed through modeToIndex, never by the raw mode.
     */
    private DriveRoute[] routes = new DriveRoute[4];
    private EEyeGuideState[] guideItemsByIndex = new EEyeGuideState[4];
    /**
     * Slots written by putRoute since the last clearAll; hasRoute reads this set, while getRoute
     * returns whatever the array holds.
     */
    private ArrayList<Integer> occupiedIndexes = new ArrayList();

    private static final DriveRouteStore instance;

    static {
        instance = new DriveRouteStore();
    }

    public static DriveRouteStore getInstance() {
        return instance;
    }

    private DriveRouteStore() {
        this.currentIndex = 0;
    }

    public final void switchMode(int mode) {
        // Modes outside 0 to 4 are ignored. The notifications run on a new thread, which sends
        // the guide item read from guideItemsByIndex[currentIndex] before the thread starts.
        if (mode >= 0 && mode < 5) {
            this.currentMode = mode;
            this.currentIndex = modeToIndex(mode);
            SimpleGuideProxy.setCurrentIndex(0);
            DriveRoute route = getCurrentRoute();
            if (route != null) {
                DriveAllRouteInfo allRoute = route.getAllRouteInfo();
                final RestRouteGuideProxy restRoute = new RestRouteGuideProxy();
                restRoute.setRestDistance(allRoute.getTotalDistance());
                restRoute.setRestTime(allRoute.getTotalTime());
                SimpleGuideProxy.setRestRoute(restRoute);
                final EEyeGuideState guideItem = guideItemsByIndex[currentIndex];
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        RouteGuideNotifier.getInstance().notifyRouteChanged(new SimpleGuideProxy(guideItem));
                        RouteGuideNotifier.getInstance().notifyRestRoute(restRoute);
                    }
                });
                thread.start();
            }
        }
    }

    public final boolean hasRoute(int mode) {
        // Example: modes 0 and 1 share slot 0, so a route put under either makes hasRoute true for
        // both.
        int idx = modeToIndex(mode);
        return occupiedIndexes.contains(idx);
    }

    public final void putRoute(DriveRoute route, int mode) {
        int idx = modeToIndex(mode);
        if (!occupiedIndexes.contains(idx)) {
            occupiedIndexes.add(Integer.valueOf(idx));
        }
        routes[idx] = route;
    }

    public final DriveRoute getRoute(int mode) {
        int idx = modeToIndex(mode);
        return routes[idx];
    }

    public final DriveRoute getCurrentRoute() {
        return routes[currentIndex];
    }

    /**
     * Calls clear on each stored route but leaves the objects in the array, so getRoute and
     * getCurrentRoute still return them while hasRoute reports false.
     */
    public final void clearAll() {
        DriveRoute[] routeArray = routes;
        int count = routeArray.length;

        int i;
        for (i = 0; i < count; ++i) {
            DriveRoute route = routeArray[i];
            if (route != null) {
                route.clear();
            }
        }

        for (i = 0; i < guideItemsByIndex.length; ++i) {
            guideItemsByIndex[i] = null;
        }

        occupiedIndexes.clear();
    }

    public final void putGuideItem(EEyeGuideState guideItem, int mode) {
        int idx = modeToIndex(mode);
        guideItemsByIndex[idx] = guideItem;
    }

    public final EEyeGuideState getGuideItem(int mode) {
        int idx = modeToIndex(mode);
        return guideItemsByIndex[idx];
    }

    /**
     * Example: 3 gives slot 2; 0, 1, 5 or -1 all give slot 0.
     */
    private static int modeToIndex(int mode) {
        byte index;
        switch (mode) {
            case 2:
                index = 1;
                break;
            case 3:
                index = 2;
                break;
            case 4:
                index = 3;
                break;
            default:
                index = 0;
        }
        return index;
    }
}
