package com.uu.uunavi.biz.bo;

import android.opengl.GLES20;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.common.geometry.bean.GeoRect;
import com.uu.view.DrawParams;
import com.uu.view.Overlay;
import com.uu.view.datamanage.LineGraphic;
import com.uu.view.datamanage.LineGraphicParams;
import com.uu.view.datamanage.LineRenderer;
import com.uu.view.datamanage.TileKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 足迹线图层：地图上画出的线（LineGraphic），各按它在当前比例的样式着色；线在各比例的
 * 瓦片层级上建一次，沿线带方向箭头。
 */
public class TrackLineOverlayBo extends Overlay {

    // line width, pixels at a line scale of 1
    private static final float WIDTH = 6;

    /** 线的颜色，ARGB */
    public int lineColor = 0xFF1E6FD9;

    private final String name;
    private final List<LineGraphic> graphics = new ArrayList<LineGraphic>();
    private final Map<LineGraphic, LineRenderer> renderers = new HashMap<LineGraphic, LineRenderer>();
    private boolean visible = true;

    public TrackLineOverlayBo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public synchronized void setVisible(boolean visible) {
        this.visible = visible;
    }

    // A line added shows the layer.
    public synchronized void addGraphic(LineGraphic graphic) {
        graphics.add(graphic);
        visible = true;
    }

    public synchronized void clear() {
        release();
        graphics.clear();
    }

    // The line's renderer at the frame's tile level, built on first use there.
    private LineRenderer rendererOf(LineGraphic graphic, DrawParams params) {
        LineRenderer renderer = renderers.get(graphic);
        byte level = params.currentLevel.level;
        if (renderer == null || renderer.source.level != level) {
            if (renderer != null) {
                renderer.release();
            }
            GeoPoint first = new GeoPoint(graphic.latitudes[0], graphic.longitudes[0]);
            renderer = new LineRenderer(TileKey.fromGeoPointAtLevel(level, first));
            GeoRect all = new GeoRect(Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2, Integer.MIN_VALUE / 2);
            renderer.buildSegments(graphic, 0, all);
            renderer.setGraphic(graphic);
            renderer.buildPath(255, params.unitScale, null);
            renderers.put(graphic, renderer);
        }
        return renderer;
    }

    @Override
    public synchronized void draw(DrawParams params) {
        if (!visible) {
            return;
        }
        for (LineGraphic graphic : graphics) {
            if (graphic.longitudes.length < 2) {
                continue;
            }
            LineRenderer renderer = rendererOf(graphic, params);
            LineGraphicParams style = renderer.findParams((int) params.zoom);
            int color = style == null ? lineColor : style.color;
            GLES20.glUniform4f(params.lineShader.colorHandle, ((color >> 16) & 0xFF) / 255f, ((color >> 8) & 0xFF) / 255f,
                    (color & 0xFF) / 255f, ((color >>> 24) & 0xFF) / 255f);
            renderer.draw(params, WIDTH);
            renderer.drawBuffers(params);
        }
    }

    @Override
    public synchronized void release() {
        for (LineRenderer renderer : renderers.values()) {
            renderer.release();
        }
        renderers.clear();
    }
}
