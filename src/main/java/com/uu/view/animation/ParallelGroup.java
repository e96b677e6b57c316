package com.uu.view.animation;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Animations that run together.
 */
public class ParallelGroup {

    private final List<Animation> animations = new CopyOnWriteArrayList<Animation>();

    public void add(Animation animation) {
        animations.add(animation);
    }

    /**
     * Steps each animation; false once all are complete.
     */
    public boolean step(long elapsed) {
        for (Animation animation : animations) {
            if (!animation.step(elapsed)) {
                animations.remove(animation);
            }
        }
        return !animations.isEmpty();
    }

    // Stops the animations of the type.
    public void stop(Class<?> type) {
        for (Animation animation : animations) {
            if (type.isInstance(animation)) {
                animations.remove(animation);
            }
        }
    }
}
