package com.uu.view;

import com.uu.common.geometry.bean.GeoPoint;

/**
 * Moves and zooms a map.
 */
public class MapController {

    private final MapView mapView;
    private boolean enabled = true;

    public MapController(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * @param level metres per pixel, within MapView's levels
     * @throws IllegalArgumentException outside them
     */
    public void setLevel(double level) {
        if (level < MapView.getMinLevel() || level > MapView.getMaxLevel()) {
            throw new IllegalArgumentException("level " + level);
        }
        mapView.status.level = level;
        mapView.status.zoom = GLView.zoomOf(level);
        mapView.refresh();
    }

    public double getLevel() {
        return mapView.status.level;
    }

    // A two-finger tap zooms out one step, halving the scale.
    public void onMultiTap() {
        setLevel(Math.min(getLevel() * 2, MapView.getMaxLevel()));
    }

    public void setCenter(GeoPoint center) {
        mapView.status.center = new GeoPoint(center);
        mapView.refresh();
    }

    // A disabled map ignores touch.
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    // degrees clockwise from north up
    public void setRotation(float rotation) {
        mapView.status.rotation = rotation;
        mapView.refresh();
    }
}
