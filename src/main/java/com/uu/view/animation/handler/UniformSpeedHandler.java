package com.uu.view.animation.handler;

/**
 * Progress at an even speed over the duration.
 */
public class UniformSpeedHandler {

    private final long duration;

    public UniformSpeedHandler(long duration) {
        this.duration = duration;
    }

    /**
     * The progress, 0 to 1, at the time since the start in milliseconds.
     */
    public float progress(long elapsed) {
        return duration <= 0 ? 1 : Math.min(1, Math.max(0, elapsed / (float) duration));
    }
}
