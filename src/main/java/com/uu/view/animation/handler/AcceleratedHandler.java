package com.uu.view.animation.handler;

/**
 * Progress that starts slowly and speeds up over the duration.
 */
public class AcceleratedHandler extends UniformSpeedHandler {

    public AcceleratedHandler(long duration) {
        super(duration);
    }

    @Override
    public float progress(long elapsed) {
        float progress = super.progress(elapsed);
        return progress * progress;
    }
}
