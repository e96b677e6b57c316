package com.uu.view;

/**
 * Something a screen draws over the map.
 */
public abstract class Overlay {

    public abstract void draw(DrawParams params);

    // Frees what the overlay holds for drawing.
    public void release() {
    }
}
