package com.uu.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.uu.common.geometry.GEOHelper;
import com.uu.common.geometry.bean.GeoPoint;
import com.uu.common.geometry.bean.GeoRect;
import com.uu.common.log.SimpleLog;
import com.uu.rm.dataprefetch.DataPrefetch;
import com.uu.rm.dataprefetch.ITestDataprefetch;
import com.uu.view.animation.ParallelGroup;
import com.uu.view.gesture.GestureDispatcher;

import java.util.List;

/**
 * The map the screens show: its controller, overlays, fitting to an area, and the gestures (drag,
 * pinch zoom, two-finger tap).
 */
public class MapView extends GLView {

    private static final double MIN_LEVEL = 0.5;
    private static final double MAX_LEVEL = 5000;

    public boolean dragEnabled = true;
    public boolean multiTapEnabled = true;

    private final MapController controller = createController();
    private final GestureDispatcher gestures = new GestureDispatcher();
    private final Handler animator = new Handler(Looper.getMainLooper());
    private ParallelGroup animation;
    private long animationStart;
    private final Runnable animationFrame = new Runnable() {
        @Override
        public void run() {
            if (animation != null && animation.step(SystemClock.uptimeMillis() - animationStart)) {
                animator.postDelayed(this, 16);
            } else {
                animation = null;
            }
        }
    };

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures.setMultiTouchListener(new MultiGestureListener(this));
        gestures.setGestureListener(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent from, MotionEvent to, float dx, float dy) {
                if (dragEnabled) {
                    controller.setCenter(params.screenToGeo(getWidth() / 2f + dx, getHeight() / 2f + dy));
                }
                return true;
            }
        });
    }

    // Tells each tile fetched ahead of the vehicle in the log, while the diagnose info is on.
    private static final ITestDataprefetch diagnoseListener = new ITestDataprefetch() {
        @Override
        public void onTileFetched(GeoRect bounds, boolean loaded, boolean prefetched) {
            SimpleLog.info("diagnose", "tile " + bounds.getLeft() + "," + bounds.getBottom() + " - " + bounds.getRight()
                    + "," + bounds.getTop() + (loaded ? " loaded" : " not loaded") + (prefetched ? ", prefetched" : ""));
        }
    };

    public static void setDiagnoseInfoEnabled(boolean enabled) {
        DataPrefetch.instance.testListeners.remove(diagnoseListener);
        if (enabled) {
            DataPrefetch.instance.testListeners.add(diagnoseListener);
        }
    }

    public static double getMinLevel() {
        return MIN_LEVEL;
    }

    public static double getMaxLevel() {
        return MAX_LEVEL;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return controller.isEnabled() && gestures.onTouchEvent(event);
    }

    public MapController getController() {
        return controller;
    }

    // The controller the map is built with; a map view of the app gives its own.
    protected MapController createController() {
        return new MapController(this);
    }

    public void addOverlay(Overlay overlay) {
        if (!overlays.contains(overlay)) {
            overlays.add(overlay);
        }
        refresh();
    }

    public void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        overlay.release();
        refresh();
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    /**
     * The level, whole metres per pixel, at which the area fills the view.
     */
    public int getFitLevel(GeoRect rect) {
        int midLat = rect.getBottom() / 2 + rect.getTop() / 2;
        int midLon = rect.getLeft() / 2 + rect.getRight() / 2;
        double across = GEOHelper.distance(rect.getLeft(), midLat, rect.getRight(), midLat) / Math.max(1, getWidth());
        double up = GEOHelper.distance(midLon, rect.getBottom(), midLon, rect.getTop()) / Math.max(1, getHeight());
        return (int) Math.ceil(Math.max(MIN_LEVEL, Math.min(MAX_LEVEL, Math.max(across, up))));
    }

    // Centres the area and zooms so that it fills the view.
    public void fitBound(GeoRect rect) {
        int level = getFitLevel(rect);
        status.center = new GeoPoint(rect.getBottom() / 2 + rect.getTop() / 2, rect.getLeft() / 2 + rect.getRight() / 2);
        controller.setLevel(level);
    }

    public void setZoomLevel(int level) {
        controller.setLevel(level);
    }

    public void setCenter(GeoPoint center) {
        controller.setCenter(center);
    }

    // Zooms out (positive) or in by delta metres per pixel, within the levels.
    public void offsetLevel(float delta) {
        controller.setLevel(Math.max(MIN_LEVEL, Math.min(MAX_LEVEL, status.level + delta)));
    }

    // Runs the animations on the main thread, a frame every 16 ms, in place of those running.
    public void startAnimation(ParallelGroup group) {
        animator.removeCallbacks(animationFrame);
        animation = group;
        animationStart = SystemClock.uptimeMillis();
        animator.post(animationFrame);
    }

    // Stops the running animations of the type.
    public void stopAnimation(Class<?> type) {
        ParallelGroup group = animation;
        if (group != null) {
            group.stop(type);
        }
    }
}
