package com.uu.uunavi.biz.map.overlay;

import android.graphics.Bitmap;

import com.uu.common.geometry.GEOHelper;
import com.uu.common.geometry.bean.GeoPoint;
import com.uu.view.DrawParams;
import com.uu.view.Overlay;
import com.uu.view.SimpleIconOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图上的路线（驾车、公交、步行）：沿线每隔约16像素画一个圆点，比例尺变了重新布点
 */
public class RouteLineOverlay extends Overlay {

    private static final float DOT_SPACING = 16;
    private static final int MAX_DOTS = 2000;

    private final Bitmap dot;
    private final List<List<GeoPoint>> lines = new ArrayList<List<GeoPoint>>();
    private SimpleIconOverlay dots;
    // the metres per pixel the dots were laid out for
    private double laidOutFor;

    public RouteLineOverlay(Bitmap dot) {
        this.dot = dot;
    }

    public synchronized void addLine(List<GeoPoint> points) {
        lines.add(new ArrayList<GeoPoint>(points));
        release();
        dots = null;
    }

    public synchronized void clear() {
        lines.clear();
        release();
        dots = null;
    }

    @Override
    public synchronized void draw(DrawParams params) {
        if (dots == null || laidOutFor != params.unitScale) {
            release();
            dots = layOut(params.unitScale * DOT_SPACING);
            laidOutFor = params.unitScale;
        }
        dots.draw(params);
    }

    // A dot at the start of each line and then every spacing metres along it, at most MAX_DOTS.
    private SimpleIconOverlay layOut(double spacing) {
        double length = 0;
        for (List<GeoPoint> line : lines) {
            for (int i = 1; i < line.size(); i++) {
                length += GEOHelper.distance(line.get(i - 1), line.get(i));
            }
        }
        spacing = Math.max(spacing, length / MAX_DOTS);
        SimpleIconOverlay overlay = new SimpleIconOverlay(dot);
        for (List<GeoPoint> line : lines) {
            double toNext = 0;
            for (int i = 1; i < line.size(); i++) {
                GeoPoint from = line.get(i - 1), to = line.get(i);
                double leg = GEOHelper.distance(from, to);
                double at = toNext;
                for (; at < leg; at += spacing) {
                    double f = at / leg;
                    overlay.addIcon(new GeoPoint((int) (from.latitude + (to.latitude - from.latitude) * f),
                            (int) (from.longitude + (to.longitude - from.longitude) * f)), 0);
                }
                toNext = at - leg;
            }
        }
        return overlay;
    }

    @Override
    public synchronized void release() {
        if (dots != null) {
            dots.release();
        }
    }
}
