package com.uu.view;

/**
 * Something a screen draws over the map.
 */
public abstract class Overlay {

    public abstract void draw(DrawParams params);

    // A tap at the screen point; true when the overlay took it.
    public boolean onTap(DrawParams params, float x, float y) {
        return false;
    }

    // Frees what the overlay holds for drawing.
    public void release() {
    }
}
