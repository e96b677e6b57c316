package com.uu.common.geometry;

/**
 * Offsets for drawing a polyline as a strip of triangles: each vertex is moved by the returned
 * vector to one side of the line and by its negation to the other.
 */
public class Triangularization {

    public enum PointPositionType {
        START, MID, END
    }

    /**
     * The offset of vertex index, at width from the line: the segment's normal at the first and
     * last vertex, the miter of the two neighbouring segments' normals between them.
     */
    public static float[] computeOffset(int index, float[] xs, float[] ys, int width, PointPositionType type) {
        if (type == PointPositionType.START) {
            return normal(xs, ys, index, index + 1, width);
        }
        if (type == PointPositionType.END) {
            return normal(xs, ys, index - 1, index, width);
        }
        float[] before = normal(xs, ys, index - 1, index, width);
        float[] after = normal(xs, ys, index, index + 1, width);
        float mx = before[0] + after[0];
        float my = before[1] + after[1];
        float len = (float) Math.hypot(mx, my);
        // a zero-length neighbour segment leaves the other one's normal
        float[] side = (before[0] == 0 && before[1] == 0) ? after : before;
        if (len == 0) {
            // the line turns back on itself
            return side;
        }
        // the miter reaches width from both segments
        float cos = (mx * side[0] + my * side[1]) / (len * width);
        float scale = width / Math.max(cos, 0.25f) / len;
        return new float[]{mx * scale, my * scale};
    }

    // Unit normal of the segment from vertex a to vertex b, times width; zero for a point.
    private static float[] normal(float[] xs, float[] ys, int a, int b, int width) {
        float dx = xs[b] - xs[a];
        float dy = ys[b] - ys[a];
        float len = (float) Math.hypot(dx, dy);
        if (len == 0) {
            return new float[]{0, 0};
        }
        return new float[]{-dy / len * width, dx / len * width};
    }
}
