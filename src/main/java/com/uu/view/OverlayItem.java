package com.uu.view;

import android.graphics.drawable.Drawable;

/**
 * An icon of an overlay at a point in tile units.
 */
public class OverlayItem {
    /** offset of the icon from its point, in pixels: offsetX across, offsetY down */
    public float offsetX, offsetY;
    /** selected */
    public boolean selected;
    /** render mode */
    public int renderMode;
    /** priority */
    public int priority;
    /** angle, radians */
    public float angle;

    private final Drawable icon;
    private final float x, y;

    public OverlayItem(Drawable icon, float x, float y) {
        this.icon = icon;
        this.x = x;
        this.y = y;
    }

    // the icon
    public Drawable getIcon() {
        return icon;
    }

    // the point, across and up
    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
