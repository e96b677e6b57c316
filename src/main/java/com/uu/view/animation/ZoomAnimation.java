package com.uu.view.animation;

import com.uu.view.MapController;
import com.uu.view.MapView;
import com.uu.view.animation.element.ScaleElement;
import com.uu.view.animation.handler.UniformSpeedHandler;

/**
 * Zooms the map from one zoom to another; the level follows, within the map's levels.
 */
public class ZoomAnimation extends Animation implements ScaleElement {

    private final float from;
    private final float to;

    public ZoomAnimation(float from, float to, UniformSpeedHandler handler, MapController controller) {
        super(handler, controller);
        this.from = from;
        this.to = to;
    }

    @Override
    protected void apply(float progress) {
        // the inverse of GLView.zoomOf
        double level = 156543.03392 / Math.pow(2, from + (to - from) * progress);
        controller.setLevel(Math.max(MapView.getMinLevel(), Math.min(MapView.getMaxLevel(), level)));
    }
}
