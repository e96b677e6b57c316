package com.uu.view.animation;

import com.uu.view.MapController;
import com.uu.view.animation.handler.UniformSpeedHandler;

/**
 * A change of the map over time: the handler turns the time since the start into progress from
 * 0 to 1, which the animation applies through the map's controller.
 */
public abstract class Animation {

    private final UniformSpeedHandler handler;
    protected final MapController controller;

    protected Animation(UniformSpeedHandler handler, MapController controller) {
        this.handler = handler;
        this.controller = controller;
    }

    /**
     * Applies the progress at the time since the start; false once it is complete.
     */
    public boolean step(long elapsed) {
        float progress = handler.progress(elapsed);
        apply(progress);
        return progress < 1;
    }

    protected abstract void apply(float progress);
}
