package com.uu.view.animation.element;

/**
 * An animation of the map's scale, as MapView.stopAnimation names it.
 */
public interface ScaleElement {
}
