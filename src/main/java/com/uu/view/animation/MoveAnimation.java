package com.uu.view.animation;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.view.MapController;
import com.uu.view.animation.handler.UniformSpeedHandler;

/**
 * Moves the map's centre from one point to another.
 */
public class MoveAnimation extends Animation {

    private final GeoPoint from;
    private final GeoPoint to;

    public MoveAnimation(GeoPoint from, GeoPoint to, UniformSpeedHandler handler, MapController controller) {
        super(handler, controller);
        this.from = new GeoPoint(from);
        this.to = new GeoPoint(to);
    }

    @Override
    protected void apply(float progress) {
        controller.setCenter(new GeoPoint((int) Math.round(from.latitude + (to.latitude - from.latitude) * (double) progress),
                (int) Math.round(from.longitude + (to.longitude - from.longitude) * (double) progress)));
    }
}
