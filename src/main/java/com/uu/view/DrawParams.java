package com.uu.view;

import android.graphics.PointF;

import com.uu.common.geometry.GEOHelper;
import com.uu.common.geometry.bean.GeoPoint;
import com.uu.common.geometry.bean.GeoRect;
import com.uu.view.datamanage.LevelManage;

/**
 * What one frame is drawn with: where the map looks (centre, resolution, rotation, screen size)
 * and the locations of the shader programs' inputs.
 */
public class DrawParams {

    /** degrees, clockwise */
    public float rotation;
    /** metres per screen centimetre */
    public double scale;
    /** the map's zoom (MapView.status.zoom) */
    public double zoom;
    /** pixels to tile units of the current tile level */
    public double lineScale;
    /** metres per pixel */
    public double unitScale;
    /** whether dashed lines are rebuilt when the zoom changes */
    public boolean refreshOnZoom = true;
    public GeoRect viewBounds = new GeoRect();
    public LevelManage.Level currentLevel = LevelManage.getLevel((byte) 0);

    private GeoPoint center = new GeoPoint(0, 0);
    private int width;
    private int height;

    public final LineShader lineShader = new LineShader();
    public final TextureShader textureShader = new TextureShader();
    public final MarkerShader marker = new MarkerShader();
    public final PolygonShader polygon = new PolygonShader();
    public final PolylineShader polyline = new PolylineShader();

    public static class LineShader {
        public int widthHandle = -1, positionHandle = -1, offsetHandle = -1, colorHandle = -1, styleHandle = -1, normalHandle = -1;
    }

    public static class TextureShader {
        public int positionHandle = -1, offsetHandle = -1, texCoordHandle = -1, widthHandle = -1, scaleHandle = -1,
                normalHandle = -1, styleHandle = -1;
    }

    public static class MarkerShader {
        public int colorLoc = -1, capacityLoc = -1, opacityLoc = -1, offsetLoc = -1, vertexLoc = -1;
    }

    public static class PolygonShader {
        public int positionLoc = -1;
    }

    public static class PolylineShader {
        public int widthLoc = -1, colorLoc = -1, positionLoc = -1, normalLoc = -1;
    }

    /**
     * Sets the frame: the map centre, its level (metres per pixel), rotation and zoom, and the
     * screen size; works out the scales, the tile level and the visible bounds.
     */
    public final void set(GeoPoint center, double level, float rotation, double zoom, int width, int height) {
        this.center = new GeoPoint(center);
        this.unitScale = level;
        this.scale = LevelManage.fromLevel(level);
        this.rotation = rotation;
        this.zoom = zoom;
        this.width = width;
        this.height = height;
        this.currentLevel = LevelManage.getLevel(LevelManage.selectLevel(level));
        this.lineScale = level / (currentLevel.tileWidth / 2560.0 * GEOHelper.getUnitSize() / 255.0);
        GeoPoint[] corners = {screenToGeo(0, 0), screenToGeo(width, 0), screenToGeo(0, height), screenToGeo(width, height)};
        int left = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MAX_VALUE, top = Integer.MIN_VALUE;
        for (GeoPoint corner : corners) {
            left = Math.min(left, corner.longitude);
            right = Math.max(right, corner.longitude);
            bottom = Math.min(bottom, corner.latitude);
            top = Math.max(top, corner.latitude);
        }
        viewBounds = new GeoRect(left, top, right, bottom);
    }

    // metres of one unit east, and north
    private double metresX() {
        return GEOHelper.getCosLatitude(center.latitude) / 2560.0;
    }

    private static double metresY() {
        return GEOHelper.getUnitSize() / 2560.0;
    }

    public final void geoToScreen(GeoPoint point, PointF out) {
        double east = (point.longitude - center.longitude) * metresX();
        double north = (point.latitude - center.latitude) * metresY();
        double r = Math.toRadians(rotation);
        out.x = (float) (width / 2.0 + (east * Math.cos(r) - north * Math.sin(r)) / unitScale);
        out.y = (float) (height / 2.0 - (east * Math.sin(r) + north * Math.cos(r)) / unitScale);
    }

    public final GeoPoint screenToGeo(float x, float y) {
        double dx = (x - width / 2.0) * unitScale;
        double dy = (height / 2.0 - y) * unitScale;
        double r = Math.toRadians(rotation);
        double east = dx * Math.cos(r) + dy * Math.sin(r);
        double north = -dx * Math.sin(r) + dy * Math.cos(r);
        return new GeoPoint((int) (center.latitude + north / metresY()), (int) (center.longitude + east / metresX()));
    }
}
