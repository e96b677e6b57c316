package com.uu.view;

import android.graphics.drawable.Drawable;

/**
 * An icon of an overlay at a point in tile units.
 */
public class OverlayItem {
    /** offset of the icon from its point, in pixels: m across, n down */
    public float m, n;
    /** selected */
    public boolean k;
    /** render mode */
    public int j;
    /** priority */
    public int i;
    /** angle, radians */
    public float l;

    private final Drawable icon;
    private final float x, y;

    public OverlayItem(Drawable icon, float x, float y) {
        this.icon = icon;
        this.x = x;
        this.y = y;
    }

    // the icon
    public Drawable c() {
        return icon;
    }

    // the point, across and up
    public float a() {
        return x;
    }

    public float b() {
        return y;
    }
}
