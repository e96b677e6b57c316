package com.uu.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.view.datamanage.TileKey;
import com.uu.view.datamanage.label.OverlayLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * One icon drawn at many points, each turned by its own angle (the arrows of a track).
 */
public class SimpleIconOverlay extends Overlay {

    private final BitmapDrawable icon;
    private final List<GeoPoint> points = new ArrayList<GeoPoint>();
    private final List<Float> angles = new ArrayList<Float>();
    private int level;
    private OverlayLayer layer;

    public SimpleIconOverlay(Bitmap icon) {
        this.icon = new BitmapDrawable(icon);
    }

    // the drawing order among overlays
    public synchronized void setLevel(int level) {
        this.level = level;
        release();
    }

    public synchronized void addIcon(GeoPoint point, float radians) {
        points.add(point);
        angles.add(radians);
        release();
    }

    // No icons left.
    public synchronized void clear() {
        release();
        layer = null;
        points.clear();
        angles.clear();
    }

    @Override
    public synchronized void draw(DrawParams params) {
        if (layer == null || layer.source.level != params.currentLevel.level) {
            TileKey tile = TileKey.fromGeoPointAtLevel(params.currentLevel.level, points.isEmpty() ? new GeoPoint(0, 0) : points.get(0));
            List<OverlayItem> items = new ArrayList<OverlayItem>();
            for (int i = 0; i < points.size(); i++) {
                android.graphics.PointF at = tile.toTilePoint(points.get(i));
                OverlayItem item = new OverlayItem(icon, at.x, at.y);
                item.angle = angles.get(i);
                item.priority = level;
                items.add(item);
            }
            release();
            layer = new OverlayLayer(tile);
            layer.setItems(items, true);
        }
        layer.drawLabels(params);
    }

    @Override
    public synchronized void release() {
        if (layer != null) {
            layer.release();
            layer = null;
        }
    }
}
