package com.uu.uunavi.ui;

import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLES20;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.uu.uunavi.R;
import com.uu.uunavi.biz.map.layer.MapLayerManager;
import com.uu.uunavi.ui.base.MapActivity;
import com.uu.uunavi.ui.widget.CommonMapView;
import com.uu.view.DrawParams;
import com.uu.view.GLView;
import com.uu.view.Overlay;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Waiting on a screen in a test while its workers reach the replacement server, finding its buttons,
 * switching a map layer in 图层 and counting the icons a map's overlay draws.
 */
final class ScreenWait {

    private ScreenWait() {
    }

    // Runs the main looper until the condition holds, five seconds at the most.
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    // the button of the screen showing the text
    static Button button(View view, String text) {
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

    // Robolectric's GL, counting the quads drawn
    @Implements(GLES20.class)
    public static class CountingGLES20 extends ShadowGLES20 {
        static int quads;

        @Implementation
        protected static void glDrawArrays(int mode, int first, int count) {
            quads++;
        }
    }

    // The icons the overlay draws in a frame of the screen's map; the test's config takes CountingGLES20.
    static int drawnIcons(MapActivity screen, Overlay overlay) {
        CommonMapView map = screen.getMapView();
        DrawParams params = new DrawParams();
        params.set(map.status.center, map.status.level, map.status.rotation, map.status.zoom, map.getWidth(), map.getHeight());
        CountingGLES20.quads = 0;
        overlay.draw(params);
        return CountingGLES20.quads;
    }

    // The screen map's history destinations, as MapLayerManager draws them.
    static Overlay historyLayer(MapActivity screen) {
        return ReflectionHelpers.<Map<GLView, Overlay>>getField(MapLayerManager.getInstance(), "historyOverlays")
                .get(screen.getMapView());
    }

    // Turns the layer's switch over in 图层, opened from the map's layers button.
    static void switchLayer(MapActivity screen, int box) {
        screen.getMapWidgets().findViewById(R.id.map_layers_btn).performClick();
        SettingMapActivity layers = Robolectric.buildActivity(SettingMapActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        layers.findViewById(box).performClick();
        layers.findViewById(R.id.common_title_back).performClick();
    }
}
