package com.uu.common.geometry.bean;

/**
 * 地理矩形，y 轴向北：min 为左下角（最小经度、最小纬度），max 为右上角
 */
public class GeoRect {
    private GeoPoint min;
    private GeoPoint max;

    public GeoRect() {
        this(new GeoPoint(0, 0), new GeoPoint(0, 0));
    }

    // top 为较大的纬度
    public GeoRect(int left, int top, int right, int bottom) {
        this(new GeoPoint(bottom, left), new GeoPoint(top, right));
    }

    public GeoRect(GeoPoint min, GeoPoint max) {
        this.min = min;
        this.max = max;
    }

    public GeoRect(GeoRect rect) {
        this(new GeoPoint(rect.min), new GeoPoint(rect.max));
    }

    public int getLeft() {
        return min.longitude;
    }

    public int getTop() {
        return max.latitude;
    }

    public int getRight() {
        return max.longitude;
    }

    public int getBottom() {
        return min.latitude;
    }

    public int getMinX() {
        return min.longitude;
    }

    public int getMinY() {
        return min.latitude;
    }

    public int getMaxX() {
        return max.longitude;
    }

    public int getMaxY() {
        return max.latitude;
    }

    public GeoPoint getMin() {
        return min;
    }

    public GeoPoint getMax() {
        return max;
    }

    public GeoPoint getLeftBottom() {
        return min;
    }

    public GeoPoint getRightTop() {
        return max;
    }

    public GeoPoint getTopLeft() {
        return min;
    }

    public GeoPoint getBottomRight() {
        return max;
    }

    public void setTopLeft(GeoPoint point) {
        min = point;
    }

    public void setBottomRight(GeoPoint point) {
        max = point;
    }

    public boolean contains(GeoRect rect) {
        return rect.getMinX() >= getMinX() && rect.getMaxX() <= getMaxX()
                && rect.getMinY() >= getMinY() && rect.getMaxY() <= getMaxY();
    }

    public boolean containsPoint(int x, int y) {
        return x >= getMinX() && x <= getMaxX() && y >= getMinY() && y <= getMaxY();
    }

    public boolean intersects(int left, int top, int right, int bottom) {
        return left <= getMaxX() && right >= getMinX() && bottom <= getMaxY() && top >= getMinY();
    }

    public static boolean intersects(GeoRect a, GeoRect b) {
        return a.intersects(b.getLeft(), b.getTop(), b.getRight(), b.getBottom());
    }
}
