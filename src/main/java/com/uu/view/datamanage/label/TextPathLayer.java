/*
 * Lays text out along a polyline: each PathLabel centres its glyph run on the halfway point of its
 * path, spaces glyph anchors a fixed step apart along the path, and builds a rotated box around
 * each anchor. createLabel builds labels from element records (coordinates plus three-byte UTF-8
 * glyph text) and anchors them at the path midpoint. drawLabels runs layoutGlyphs on every label
 * and packs anchors and corner offsets into two float buffers, then leaves drawing to the parent
 * layer. That rebuild happens only when rotation or level has moved enough since the last one,
 * tracked in lastRotation and lastScale. midpoint must run before the layout walk because it sets
 * startIndex, where the backward walk begins.
 */
package com.uu.view.datamanage.label;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.FloatMath;
import android.util.Log;

import com.uu.common.geometry.GEOHelper;
import com.uu.common.log.SimpleLog;
import com.uu.common.util.BufferHelper;
import com.uu.common.util.tuple.Tuple;
import com.uu.common.util.tuple.TwoTuple;
import com.uu.view.DrawParams;
import com.uu.view.datamanage.LevelManage;
import com.uu.view.datamanage.TileKey;
import com.uu.view.model.StyleManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * A layer storing text labels that should be drawn along paths.
 */
public class TextPathLayer extends TextLayer {

    /**
     * Level from LevelManage, not the raw scale, used in the last buffer rebuild. It starts at -1,
     * so the first drawLabels call rebuilds unless the level is within 0.2 of -1.
     */
    private float lastScale = -1;
    /**
     * Rotation used in the last rebuild, compared with the current rotation against a 0.1
     * threshold.
     */
    private float lastRotation = 0;

    /**
     * Label whose glyphs follow the polyline in xs/ys. Layout results are recomputed on each call
     * and not stored, apart from startIndex.
     */
    public static class PathLabel extends Label {

        /**
         * Index of the path segment that holds the midpoint. midpoint writes it and layoutGlyphs
         * starts its backward walk at that vertex; it stays 0 until midpoint finds a segment.
         */
        private int startIndex = 0;

        /**
         * Returns one screen-space axis-aligned rectangle per glyph by converting the four corners
         * of each glyph box to screen points and bounding them. The list is empty when the path is
         * too short for the whole run.
         */
        @Override
        public final List<RectF> computeRects(DrawParams drawParams,
                TileKey southWestMercator) {
            double scale = drawParams.scale;
            List<RectF> rectF = new ArrayList<RectF>();
            // Uses the current rotation and scale, so the rectangles match the boxes drawLabels
            // builds for the same view.
            TwoTuple<PointF[], PointF[]> tuple = layoutGlyphs(drawParams.rotation, southWestMercator, scale);
            if(tuple.first != null){
                PointF[] pfs = tuple.first;
                // The corner array holds four points per glyph, so length / 4 is the glyph count.
                for (int i = 0; i < pfs.length / 4; ++ i) {
                    List<PointF> pf = new ArrayList<>();
                    pf.add(southWestMercator.toScreenPoint(drawParams, pfs[i * 4]));
                    pf.add(southWestMercator.toScreenPoint(drawParams, pfs[i * 4 + 1]));
                    pf.add(southWestMercator.toScreenPoint(drawParams, pfs[i * 4 + 2]));
                    pf.add(southWestMercator.toScreenPoint(drawParams, pfs[i * 4 + 3]));
                    rectF.add(GEOHelper.boundingRect(pf));
                }
            }
            return rectF;
        }

        /**
         * Returns (corner points, anchor points). The first holds four corners per glyph from
         * buildQuads; the second holds one anchor per glyph in final drawing order. Both are null
         * when the path, measured out from its midpoint, cannot fit the whole run. Anchors are
         * spaced along the path itself, so on a bend the straight distance between neighbours is
         * shorter than width.
         */
        public final TwoTuple<PointF[],PointF[]> layoutGlyphs(float rotation, TileKey southWestMercator, double scale) {
            // Glyph size in path units, from the style size, the current scale and the tile's
            // pixel size. width below adds a 10% gap, so a fontSize of 20 gives anchors 22 apart.
            float fontSize = (float)(StyleManager.toMillimetres(style.scale) * scale / 10 / southWestMercator.pixelSize());
            // Also writes startIndex, which the backward loop needs.
            PointF anchorPoint = midpoint(xs, ys);
            float width = fontSize * 1.1f;
            float len = 0;
            float lenTemp;
            PointF point1 = new PointF();
            PointF point2 = new PointF();
            PointF[] pfs = null;
            Double[] angles = null;
            int index1 = 1;
            int index = 0;

            point2.x = anchorPoint.x;
            point2.y = anchorPoint.y;
            // 寻找第一个匹配的点
            for (int i = startIndex; i >= 0; --i) {
                point1.x = xs[i];
                point1.y = ys[i];
                len += distance(point1.x, point1.y, point2.x, point2.y);
                if (len >= glyphs.size() * width / 2) {
                    pfs = new PointF[glyphs.size()];
                    angles = new Double[glyphs.size()];
                    PointF pf = pointAlongSegment(
                            len - glyphs.size() * width / 2, point1.x, point1.y,
                            point2.x, point2.y, true);
                    pfs[0] = new PointF(pf.x, pf.y);
                    // Segment direction, replaced later by the chord toward the second glyph once
                    // that glyph is placed.
                    angles[0] = Math.atan2(point2.y - point1.y, point2.x
                            - point1.x);
                    // The forward walk resumes at the vertex after this one, and point1 becomes
                    // the first glyph so the next distance is measured from it.
                    index = i;
                    point1.x = pf.x;
                    point1.y = pf.y;
                    break;
                }
                // The vertex just reached becomes the near end of the next segment walked
                // backward.
                point2.x = point1.x;
                point2.y = point1.y;
            }
            if (pfs != null) {
                // Skips the vertex found above, which lies behind the first glyph.
                ++index;
                len = 0;
                // Walks forward, placing each next glyph exactly width of path length after the
                // previous one; len carries the leftover length across vertices. Example: width
                // 10, previous glyph 6 before a vertex, next segment 8 long: len becomes 6, then
                // 14. The glyph goes 4 back from the far vertex, which is 6 + 4 = 10 past the
                // previous glyph.
                for (int i = index; i < xs.length; ++i) {
                    point2.x = xs[i];
                    point2.y = ys[i];
                    // A long segment can hold several glyphs, so after placing one the loop
                    // restarts from it toward the same vertex with len reset.
                    while (true) {
                        lenTemp = distance(point1.x, point1.y, point2.x, point2.y);
                        len += lenTemp;
                        // Placing stops once index1 reaches the glyph count, even if segment
                        // length remains.
                        if (len > width && index1 < glyphs.size()) {
                            PointF pf = pointAlongSegment(len - width, point1.x,
                                    point1.y, point2.x, point2.y, false);
                            pfs[index1] = new PointF(pf.x, pf.y);
                            // Each glyph's angle is the chord from the previous anchor to this
                            // one.
                            angles[index1] = Math
                                    .atan2(pfs[index1].y - pfs[index1 - 1].y,
                                            pfs[index1].x - pfs[index1 - 1].x);
                            // The first glyph takes the chord toward the second, so the first two
                            // glyphs share an angle.
                            if (index1 == 1) {
                                angles[index1 - 1] = angles[index1];
                            }
                            ++index1;
                            point1.x = pf.x;
                            point1.y = pf.y;
                            len = 0;
                            continue;
                        }
                        break;
                    }
                    // The vertex becomes the new start, and len keeps the length walked since the
                    // last glyph.
                    point1.x = point2.x;
                    point1.y = point2.y;
                    if (index1 >= glyphs.size()) {
                        break;
                    }
                }
                // Reaching the path end before all glyphs are placed discards the partial layout,
                // so the label gets no boxes at all.
                if (index1 < glyphs.size()) {
                    pfs = null;
                }
            }
            TwoTuple<PointF[],Double[]> tuple = pfs != null ? Tuple.of(pfs, angles) : null;
            PointF[] pointFs = null;
            if (tuple != null && tuple.first.length > 0) {
                pfs = tuple.first;
                angles = tuple.second;
                // May reverse pfs and angles in place, so the anchors returned as the second value
                // follow the reversed order when that happens.
                double tempAngle = textStartAngle(pfs, angles, rotation);
                // Measures with a fresh Paint using style.scale as text size; both box sides are
                // divided by metersAt(scale) to bring them into path units.
                Paint p = new Paint(); 
                p.reset();
                p.setTextSize(style.scale);
                width = (float) (p.getTextSize() / southWestMercator.metersAt(scale));
                // Box height is the descent-to-ascent span of the paint's font metrics.
                float height = (float) ((p.getFontMetrics().descent - p
                        .getFontMetrics().ascent) / southWestMercator.metersAt(scale));
                pointFs = buildQuads(pfs, angles, width, height, tempAngle);
            }
            // After a failed layout both values are null.
            return new TwoTuple<>(pointFs, pfs);
        }

        // Builds the four corner points of each glyph's rotated box around its anchor point.
        private PointF[] buildQuads( PointF[] pfs, Double[] angles,
                float width, float height, double tempAngle) {
            // Four corners per glyph, stored at i*4 to i*4+3.
            PointF[] PointFs = new PointF[glyphs.size() * 4];
            // Half the box diagonal; every corner lies this far from the anchor. A 2 by 2 box
            // gives sqrt(8) / 2 ≈ 1.414.
            float len = FloatMath.sqrt(width * width + height * height);
            len /= 2;
            double angleValue;
            // Angle between the diagonal and the width side. Corners of a box turned by angleValue
            // lie at angleValue ± raw_angle and at those directions plus π. A 2 by 2 box gives
            // π/4.
            double raw_angle = Math.atan(height / width);
            for (int i = 0; i < glyphs.size(); ++i) {
                angleValue = angles[i];
                // Negative atan2 results are moved into [0, 2π] so the sector tests below apply.
                if (angleValue < 0) {
                    angleValue += 2 * Math.PI;
                }
                // Outside a text direction of [3π/4, 5π/4] the box gets an extra quarter turn,
                // wrapped back into [0, 2π].
                if (!(tempAngle >= 3 * Math.PI / 4 && tempAngle <= 5 * Math.PI / 4)) {
                    angleValue += Math.PI / 2;
                    if (angleValue > 2 * Math.PI) {
                        angleValue -= 2 * Math.PI;
                    }
                }

                // These local arrays shadow the label's path arrays xs/ys and stay zero if no
                // sector test matches.
                float[] xs = new float[4];
                float[] ys = new float[4];
                PointF point = pfs[i];
                // Boxes at least as tall as wide use different sector bounds than wider ones; each
                // branch writes the corners with cos/sin of angles shifted toward a small range.
                // Example: 2 by 2 box, angleValue 0, anchor (x, y): every cos and sin is about
                // 0.707, giving corners (x−1, y+1), (x+1, y+1), (x−1, y−1), (x+1, y−1).
                if (raw_angle >= Math.PI / 4) {
                    if (angleValue >= 0
                            && angleValue <= Math.PI / 2 - raw_angle) {
                        // In this sector, corner 0 points at angleValue − raw_angle + π, corner 1
                        // at angleValue + raw_angle, and corners 2 and 3 lie opposite corners 1
                        // and 0.
                        float cosA = FloatMath.cos((float) (raw_angle + angleValue));
                        float sinA = FloatMath.sin((float) (raw_angle + angleValue));
                        float cosB = FloatMath.cos((float) (raw_angle - angleValue));
                        float sinB = FloatMath.sin((float) (raw_angle - angleValue));
                        xs[0] = point.x - len * cosB;
                        ys[0] = point.y + len * sinB;

                        xs[1] = point.x + len * cosA;
                        ys[1] = point.y + len * sinA;

                        xs[2] = point.x + (-len) * cosA;
                        ys[2] = point.y + (-len) * sinA;

                        xs[3] = point.x + len * cosB;
                        ys[3] = point.y + (-len) * sinB;

                    } else if (angleValue > Math.PI / 2 - raw_angle
                            && angleValue <= raw_angle) {
                        float cosA = FloatMath.cos((float) (raw_angle + angleValue - Math.PI / 2));
                        float sinA = FloatMath.sin((float) (raw_angle + angleValue - Math.PI / 2));
                        float cosB = FloatMath.cos((float) (raw_angle - angleValue));
                        float sinB = FloatMath.sin((float) (raw_angle - angleValue));

                        xs[0] = point.x - len * cosB;
                        ys[0] = point.y + len * sinB;

                        xs[1] = point.x + (-len) * sinA;
                        ys[1] = point.y + len * cosA;

                        xs[2] = point.x + len * sinA;
                        ys[2] = point.y + (-len) * cosA;

                        xs[3] = point.x + len * cosB;
                        ys[3] = point.y + (-len) * sinB;

                    } else if (angleValue > raw_angle
                            && angleValue <= Math.PI - raw_angle) {
                        float cosA = FloatMath.cos((float) (Math.PI - raw_angle - angleValue));
                        float sinA = FloatMath.sin((float) (Math.PI - raw_angle - angleValue));

                        float cosB = FloatMath.cos((float) (angleValue - raw_angle));
                        float sinB = FloatMath.sin((float) (angleValue - raw_angle));

                        xs[0] = point.x - len * cosB;
                        ys[0] = point.y + (-len) * sinB;

                        xs[1] = point.x + (-len) * cosA;
                        ys[1] = point.y + len * sinA;

                        xs[2] = point.x + len * cosA;
                        ys[2] = point.y + (-len) * sinA;

                        xs[3] = point.x + len * cosB;
                        ys[3] = point.y + len * sinB;

                    } else if (angleValue > Math.PI - raw_angle
                            && angleValue <= Math.PI / 2 + raw_angle) {
                        float cosA = FloatMath.cos((float) (raw_angle + angleValue - Math.PI));
                        float sinA = FloatMath.sin((float) (raw_angle + angleValue - Math.PI));

                        float cosB = FloatMath.cos((float) (angleValue - raw_angle));
                        float sinB = FloatMath.sin((float) (angleValue - raw_angle));
                        xs[0] = point.x + (-len) * cosB;
                        ys[0] = point.y + (-len) * sinB;

                        xs[1] = point.x + (-len) * cosA;
                        ys[1] = point.y + (-len) * sinA;

                        xs[2] = point.x + len * cosA;
                        ys[2] = point.y + len * sinA;

                        xs[3] = point.x + len * cosB;
                        ys[3] = point.y + len * sinB;

                    } else if (angleValue > Math.PI / 2 + raw_angle
                            && angleValue <= 3 * Math.PI / 2 - raw_angle) {
                        float cosA = FloatMath.cos((float) (raw_angle + angleValue - Math.PI));
                        float sinA = FloatMath.sin((float) (raw_angle + angleValue - Math.PI));

                        float cosB = FloatMath.cos((float) (angleValue - raw_angle - Math.PI / 2));
                        float sinB = FloatMath.sin((float) (angleValue - raw_angle - Math.PI / 2));

                        xs[0] = point.x + len * sinB;
                        ys[0] = point.y + (-len) * cosB;

                        xs[1] = point.x + (-len) * cosA;
                        ys[1] = point.y + (-len) * sinA;
                        xs[2] = point.x + len * cosA;
                        ys[2] = point.y + len * sinA;
                        xs[3] = point.x + (-len) * sinB;
                        ys[3] = point.y + len * cosB;

                    } else if (angleValue > 3 * Math.PI / 2 - raw_angle
                            && angleValue <= Math.PI + raw_angle) {
                        float cosA = FloatMath.cos((float) (raw_angle + angleValue - 3 * Math.PI / 2));
                        float sinA = FloatMath.sin((float) (raw_angle + angleValue - 3 * Math.PI / 2));

                        float cosB = FloatMath.cos((float) (Math.PI - (angleValue - raw_angle)));
                        float sinB = FloatMath.sin((float) (Math.PI - (angleValue - raw_angle)));

                        xs[0] = point.x + len * cosB;
                        ys[0] = point.y + (-len) * sinB;

                        xs[1] = point.x + len * sinA;
                        ys[1] = point.y + (-len) * cosA;
                        xs[2] = point.x + (-len) * sinA;
                        ys[2] = point.y + len * cosA;
                        xs[3] = point.x + (-len) * cosB;
                        ys[3] = point.y + len * sinB;

                    } else if (angleValue > Math.PI + raw_angle
                            && angleValue <= 2 * Math.PI - raw_angle) {
                        // The arguments are reduced by full or half turns, yet the corners land at
                        // the same directions as in the first sector: corner 0 at angleValue −
                        // raw_angle + π and corner 1 at angleValue + raw_angle.
                        float cosA = FloatMath.cos((float) (2 * Math.PI - (raw_angle + angleValue)));
                        float sinA = FloatMath.sin((float) (2 * Math.PI - (raw_angle + angleValue)));
                        float cosB = FloatMath.cos((float) (angleValue - raw_angle - Math.PI));
                        float sinB = FloatMath.sin((float) (angleValue - raw_angle - Math.PI));
                        xs[0] = point.x + len * cosB;
                        ys[0] = point.y + len * sinB;
                        xs[1] = point.x + len * cosA;
                        ys[1] = point.y + (-len) * sinA;
                        xs[2] = point.x + (-len) * cosA;
                        ys[2] = point.y + len * sinA;
                        xs[3] = point.x + (-len) * cosB;
                        ys[3] = point.y + (-len) * sinB;

                    } else if (angleValue > 2 * Math.PI - raw_angle
                            && angleValue <= 3 * Math.PI / 2 + raw_angle) {
                        float cosA = FloatMath.cos((float) (raw_angle + angleValue - 2 * Math.PI));
                        float sinA = FloatMath.sin((float) (raw_angle + angleValue - 2 * Math.PI));
                        float cosB = FloatMath.cos((float) (3 * Math.PI / 2 - (angleValue - raw_angle)));
                        float sinB = FloatMath.sin((float) (3 * Math.PI / 2 - (angleValue - raw_angle)));

                        xs[0] = point.x + len * sinB;
                        ys[0] = point.y + len * cosB;
                        xs[1] = point.x + len * cosA;
                        ys[1] = point.y + len * sinA;
                        xs[2] = point.x + (-len) * cosA;
                        ys[2] = point.y + (-len) * sinA;
                        xs[3] = point.x + (-len) * sinB;
                        ys[3] = point.y + (-len) * cosB;
                    } else if (angleValue > 2 * Math.PI - raw_angle
                            && angleValue <= 2 * Math.PI) {
                        float cosA = FloatMath.cos((float) (raw_angle + angleValue - 2 * Math.PI));
                        float sinA = FloatMath.sin((float) (raw_angle + angleValue - 2 * Math.PI));
                        float cosB = FloatMath.cos((float) (angleValue - raw_angle - 3 * Math.PI / 2));
                        float sinB = FloatMath.sin((float) (angleValue - raw_angle - 3 * Math.PI / 2));

                        xs[0] = point.x + (-len) * sinB;
                        ys[0] = point.y + len * cosB;
                        xs[1] = point.x + len * cosA;
                        ys[1] = point.y + len * sinA;
                        xs[2] = point.x + (-len) * cosA;
                        ys[2] = point.y + (-len) * sinA;
                        xs[3] = point.x + len * sinB;
                        ys[3] = point.y + (-len) * cosB;
                    }
                } else {
                    // Example for a wider box: 4 by 2 gives raw_angle ≈ 0.4636 and half diagonal ≈
                    // 2.236. With angleValue 0, len*cos is 2 and len*sin is 1, so the corners are
                    // (x−2, y+1), (x+2, y+1), (x−2, y−1), (x+2, y−1).
                    if (angleValue >= 0 && angleValue <= raw_angle) {
                        float cosA = FloatMath.cos((float) (raw_angle + angleValue));
                        float sinA = FloatMath.sin((float) (raw_angle + angleValue));
                        float cosB = FloatMath.cos((float) (raw_angle - angleValue));
                        float sinB = FloatMath.sin((float) (raw_angle - angleValue));
                        xs[0] = point.x + (-len) * cosB;
                        ys[0] = point.y + len * sinB;

                        xs[1] = point.x + len * cosA;
                        ys[1] = point.y + len * sinA;

                        xs[2] = point.x + (-len) * cosA;
                        ys[2] = point.y + (-len) * sinA;

                        xs[3] = point.x + len * cosB;
                        ys[3] = point.y + (-len) * sinB;

                    } else if (angleValue > raw_angle
                            && angleValue <= Math.PI / 2 - raw_angle) {
                        float cosA = FloatMath.cos((float) (raw_angle + angleValue));
                        float sinA = FloatMath.sin((float) (raw_angle + angleValue));
                        float cosB = FloatMath.cos((float) (angleValue - raw_angle));
                        float sinB = FloatMath.sin((float) (angleValue - raw_angle));
                        xs[0] = point.x + (-len) * cosB;
                        ys[0] = point.y + (-len) * sinB;

                        xs[1] = point.x + len * cosA;
                        ys[1] = point.y + len * sinA;

                        xs[2] = point.x + (-len) * cosA;
                        ys[2] = point.y + (-len) * sinA;

                        xs[3] = point.x + len * cosB;
                        ys[3] = point.y + len * sinB;

                    } else if (angleValue > Math.PI / 2 - raw_angle
                            && angleValue <= Math.PI / 2 + raw_angle) {
                        float cosA = FloatMath.cos((float) (Math.PI - (raw_angle + angleValue)));
                        float sinA = FloatMath.sin((float) (Math.PI - (raw_angle + angleValue)));

                        float cosB = FloatMath.cos((float) (Math.PI / 2 - (angleValue - raw_angle)));
                        float sinB = FloatMath.sin((float) (Math.PI / 2 - (angleValue - raw_angle)));
                        xs[0] = point.x + (-len) * sinB;
                        ys[0] = point.y + (-len) * cosB;

                        xs[1] = point.x + (-len) * cosA;
                        ys[1] = point.y + len * sinA;

                        xs[2] = point.x + len * cosA;
                        ys[2] = point.y + (-len) * sinA;

                        xs[3] = point.x + len * sinB;
                        ys[3] = point.y + len * cosB;

                    } else if (angleValue > Math.PI / 2 + raw_angle
                            && angleValue <= Math.PI - raw_angle) {
                        float cosA = FloatMath.cos((float) (Math.PI - (raw_angle + angleValue)));
                        float sinA = FloatMath.sin((float) (Math.PI - (raw_angle + angleValue)));

                        float cosB = FloatMath.cos((float) (angleValue - raw_angle - Math.PI / 2));
                        float sinB = FloatMath.sin((float) (angleValue - raw_angle - Math.PI / 2));
                        xs[0] = point.x + len * sinB;
                        ys[0] = point.y + (-len) * cosB;

                        xs[1] = point.x + (-len) * cosA;
                        ys[1] = point.y + len * sinA;

                        xs[2] = point.x + len * cosA;
                        ys[2] = point.y + (-len) * sinA;

                        xs[3] = point.x + (-len) * sinB;
                        ys[3] = point.y + len * cosB;

                    } else if (angleValue > Math.PI - raw_angle
                            && angleValue <= Math.PI + raw_angle) {
                        float cosA = FloatMath.cos((float) (3 * Math.PI / 2 - (raw_angle + angleValue)));
                        float sinA = FloatMath.sin((float) (3 * Math.PI / 2 - (raw_angle + angleValue)));

                        float cosB = FloatMath.cos((float) (Math.PI - (angleValue - raw_angle)));
                        float sinB = FloatMath.sin((float) (Math.PI - (angleValue - raw_angle)));

                        xs[0] = point.x + len * cosB;
                        ys[0] = point.y + (-len) * sinB;

                        xs[1] = point.x + (-len) * sinA;
                        ys[1] = point.y + (-len) * cosA;

                        xs[2] = point.x + len * sinA;
                        ys[2] = point.y + len * cosA;

                        xs[3] = point.x + (-len) * cosB;
                        ys[3] = point.y + len * sinB;

                    } else if (angleValue > Math.PI + raw_angle
                            && angleValue <= 3 * Math.PI / 2 - raw_angle) {
                        float cosA = FloatMath.cos((float) (3 * Math.PI / 2 - (raw_angle + angleValue)));
                        float sinA = FloatMath.sin((float) (3 * Math.PI / 2 - (raw_angle + angleValue)));

                        float cosB = FloatMath.cos((float) (angleValue - raw_angle - Math.PI));
                        float sinB = FloatMath.sin((float) (angleValue - raw_angle - Math.PI));

                        xs[0] = point.x + len * cosB;
                        ys[0] = point.y + len * sinB;

                        xs[1] = point.x + (-len) * sinA;
                        ys[1] = point.y + (-len) * cosA;

                        xs[2] = point.x + len * sinA;
                        ys[2] = point.y + len * cosA;

                        xs[3] = point.x + (-len) * cosB;
                        ys[3] = point.y + (-len) * sinB;

                    } else if (angleValue > 3 * Math.PI / 2 - raw_angle
                            && angleValue <= 3 * Math.PI / 2 + raw_angle) {
                        float cosA = FloatMath.cos((float) (2 * Math.PI - (raw_angle + angleValue)));
                        float sinA = FloatMath.sin((float) (2 * Math.PI - (raw_angle + angleValue)));

                        float cosB = FloatMath.cos((float) (3 * Math.PI / 2 - (angleValue - raw_angle)));
                        float sinB = FloatMath.sin((float) (3 * Math.PI / 2 - (angleValue - raw_angle)));

                        xs[0] = point.x + len * sinB;
                        ys[0] = point.y + len * cosB;

                        xs[1] = point.x + len * cosA;
                        ys[1] = point.y + (-len) * sinA;

                        xs[2] = point.x + (-len) * cosA;
                        ys[2] = point.y + len * sinA;

                        xs[3] = point.x + (-len) * sinB;
                        ys[3] = point.y + (-len) * cosB;

                    } else if (angleValue > 3 * Math.PI / 2 + raw_angle
                            && angleValue <= 2 * Math.PI - raw_angle) {
                        // The shifted arguments still put corner 1 at angleValue + raw_angle and
                        // corner 0 at angleValue − raw_angle + π, as in the other sectors.
                        float cosA = FloatMath.cos((float) (2 * Math.PI - (raw_angle + angleValue)));
                        float sinA = FloatMath.sin((float) (2 * Math.PI - (raw_angle + angleValue)));

                        float cosB = FloatMath.cos((float) (angleValue - raw_angle - 3 * Math.PI / 2));
                        float sinB = FloatMath.sin((float) (angleValue - raw_angle - 3 * Math.PI / 2));
                        xs[0] = point.x + (-len) * sinB;
                        ys[0] = point.y + len * cosB;

                        xs[1] = point.x + len * cosA;
                        ys[1] = point.y + (-len) * sinA;

                        xs[2] = point.x + (-len) * cosA;
                        ys[2] = point.y + len * sinA;

                        xs[3] = point.x + len * sinB;
                        ys[3] = point.y + (-len) * cosB;

                    } else if (angleValue > 2 * Math.PI - raw_angle
                            && angleValue <= 2 * Math.PI) {
                        float cosA = FloatMath.cos((float) (raw_angle + angleValue - 2 * Math.PI));
                        float sinA = FloatMath.sin((float) (raw_angle + angleValue - 2 * Math.PI));
                        float cosB = FloatMath.cos((float) (2 * Math.PI - (angleValue - raw_angle)));
                        float sinB = FloatMath.sin((float) (2 * Math.PI - (angleValue - raw_angle)));
                        xs[0] = point.x + (-len) * cosB;
                        ys[0] = point.y + len * sinB;

                        xs[1] = point.x + len * cosA;
                        ys[1] = point.y + len * sinA;

                        xs[2] = point.x + (-len) * cosA;
                        ys[2] = point.y + (-len) * sinA;

                        xs[3] = point.x + len * cosB;
                        ys[3] = point.y + (-len) * sinB;
                    }
                }

                // Stored in the order the branch wrote them: corners 0 and 3 on one diagonal, 1
                // and 2 on the other.
                PointFs[i * 4] = new PointF(xs[0], ys[0]);
                PointFs[i * 4 + 1] = new PointF(xs[1], ys[1]);
                PointFs[i * 4 + 2] = new PointF(xs[2], ys[2]);
                PointFs[i * 4 + 3] = new PointF(xs[3], ys[3]);
            }
            return PointFs;
        }

        // Returns the text direction; for some directions the glyph order and angles are reversed.
        private static float textStartAngle(PointF[] pfs, Double[] angles,
                float tempAngle) {
            int len = pfs.length;
            float angleValue;
            // A single glyph has no chord, so its own segment angle is used.
            if (len == 1) {
                angleValue = (float) (Math.PI + angles[0].floatValue());
            } else {
                // Angle of the chord from the first glyph to the last, plus π, before the rotation
                // argument is added. A run along +x gives atan2 0, so π.
                angleValue = (float) (Math.PI + (float) Math.atan2(pfs[len - 1].y
                        - pfs[0].y, pfs[len - 1].x - pfs[0].x));
            }
            angleValue += tempAngle;
            // Only one turn is subtracted, and a negative sum is not wrapped.
            if (angleValue > 2 * Math.PI) {
                angleValue -= 2 * Math.PI;
            }
            // For a direction in [0, π/4] or [5π/4, 2π], the run is swapped end for end by copying
            // coordinates between the existing PointF objects, and every angle turns by π.
            // Example: a run along +x with rotation 0 gives π and is kept; a run along −x gives π
            // + π = 2π and is flipped.
            if ((angleValue >= 0 && angleValue <= Math.PI / 4)
                    || (angleValue >= 5 * Math.PI / 4 && angleValue <= 2 * Math.PI)) {
                for (int i = 0; i < len / 2; i++) {
                    float tempx = pfs[i].x;
                    float tempy = pfs[i].y;

                    pfs[i].x = pfs[len - 1 - i].x;
                    pfs[i].y = pfs[len - 1 - i].y;

                    pfs[len - 1 - i].x = tempx;
                    pfs[len - 1 - i].y = tempy;

                    double tempAng = angles[i];
                    angles[i] = angles[len - 1 - i];
                    angles[len - 1 - i] = tempAng;
                }
                for (int i = 0; i < len; ++i) {
                    angles[i] += Math.PI;
                }
                // The returned direction follows the flip, so buildQuads sees the direction of the
                // reordered run.
                angleValue += Math.PI;
                if (angleValue > 2 * Math.PI) {
                    angleValue -= 2 * Math.PI;
                }
            }
            return angleValue;
        }

        /**
         * Returns the point halfway along the total polyline length and stores the index of the
         * segment holding it in startIndex. Example: (0,0), (4,0), (4,6) have segments 4 and 6, so
         * half is 5. Segment 0 ends at 4, so the point is 1 into segment 1, at (4,1), and
         * startIndex becomes 1. With one vertex the result is (0,0) and startIndex is left
         * unchanged.
         */
        private PointF midpoint(float[] _xs, float[] _ys) {
            float len = 0;
            float walked = 0;
            PointF pf = new PointF();
            float[] len_segs = new float[_xs.length - 1];
            for (int i = 0; i < _xs.length - 1; i++) {
                float segment_len = distance(_xs[i], _ys[i], _xs[i + 1], _ys[i + 1]);
                len_segs[i] = segment_len;
                len += segment_len;
            }
            len /= 2;
            for (int j = 0; j < len_segs.length; j++) {
                float len_seg = len_segs[j];
                // With >=, a midpoint exactly on a vertex is placed at the end of the earlier
                // segment.
                if (walked + len_seg >= len) {
                    float distance = len - walked;
                    // Interpolates along the segment's direction angle rather than by coordinate
                    // ratio.
                    float angle = (float) Math.atan2(_ys[j + 1] - _ys[j],
                            _xs[j + 1] - _xs[j]);
                    pf.x = _xs[j] + distance * FloatMath.cos(angle);
                    pf.y = _ys[j] + distance * FloatMath.sin(angle);
                    startIndex = j;
                    break;
                } else {
                    walked += len_seg;
                }
            }
            return pf;
        }

        /**
         * Euclidean length, computed in float precision.
         */
        private static float distance(float x1, float y1, float x2, float y2) {
            float xd = x2 - x1;
            float yd = y2 - y1;
            return FloatMath.sqrt(xd * xd + yd * yd);
        }

        /**
         * Gives every glyph the path midpoint as its offset, and also refreshes startIndex through
         * midpoint. It must run after the glyphs are added, as createLabel does.
         */
        public final void setAnchor() {
            PointF anchor = midpoint(xs, ys);
            for (Glyph g : glyphs) {
                g.offsetX = anchor.x;
                g.offsetY = anchor.y;
            }
        }

        /**
         * @param distance
         *            : distance along the segment, measured from the start
         *            point when isSub is true and from the end point otherwise
         * @param x1
         *            : start point
         * @param y1
         * @param x2
         *            : end point
         * @param y2
         * @return point along the segment at the given distance
         */
        private static PointF pointAlongSegment(float distance, float x1,
                float y1, float x2, float y2, boolean isSub) {
            // Moves along the atan2 direction with cos/sin, and distance is not clamped, so a
            // value longer than the segment lands past the far end. Example: isSub false, distance
            // 3, segment (0,0) to (10,0) starts at (10,0) and gives (7,0).
            PointF pf = new PointF();
            if (isSub) {
                double angle = Math.atan2(y2 - y1, x2 - x1);
                pf.x = (float) (x1 + distance * Math.cos(angle));
                pf.y = (float) (y1 + distance * Math.sin(angle));
            } else {
                double angle = Math.atan2(y1 - y2, x1 - x2);
                pf.x = (float) (x2 + distance * Math.cos(angle));
                pf.y = (float) (y2 + distance * Math.sin(angle));
            }
            return pf;
        }

    }

    /**
     * Passes the tile key to TextLayer; no rotation or level is cached yet.
     */
    public TextPathLayer(TileKey parentTileKey) {
        super(parentTileKey);
    }

    /**
     * Builds a PathLabel from one element record: copies its flags and counts, copies the
     * coordinates into float arrays, decodes the glyph text from refs, and sets the anchor last.
     */
    @Override
    protected final Label createLabel(ElementRecord rec, ByteBlock refs) {
        PathLabel l = new PathLabel();
        l.type = rec.type;
        l.flagged = rec.visible;
        l.wrapped = rec.enabled;
        
        l.clipped = rec.locked;
        l.showAtLevel1 = rec.flagA;
        l.showAtLevel2 = rec.flagB;
        l.showAtLevel3 = rec.flagC;
        
        l.charCount = rec.count;
        l.layoutMode = rec.style;
        // Both arrays are filled up to the x length, so rec.ys must be at least as long as rec.xs.
        float[] xArr = new float[rec.xs.length];
        float[] yArr = new float[rec.ys.length];
        for(int j = 0; j < xArr.length; ++j){
            xArr[j] = rec.xs[j];
            // Only y values are multiplied by the constant; x values are copied unchanged.
            yArr[j] = rec.ys[j] * 0.846f;
        }
        l.xs = xArr;
        l.ys = yArr;
        // Each glyph takes three bytes of refs.data, starting at rec.offsets[0]; lengths[0] / 3
        // rounds down, so leftover bytes are dropped. Example: lengths[0] = 9 and offsets[0] = 30
        // give glyphs at 30, 33 and 36.
        for (int j = 0; j < rec.lengths[0] / 3; ++j) {
            Glyph glyph = new Glyph();
            glyph.glyphOffset = rec.offsets[0] + 3 * j;
            try {
                glyph.text = new String(refs.data, glyph.glyphOffset, 3, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                SimpleLog.log("labelrender", Log.getStackTraceString(e));
            }
            l.glyphs.add(glyph);
        }
        
        // 设置label的锚点。
        l.setAnchor();
        return l;
    }

    @Override
    public final void drawLabels(DrawParams drawParams) {
        // Buffers are rebuilt only when rotation has moved by at least 0.1, or level by at least
        // 0.2, since the last rebuild. Otherwise the parent draws with the buffers built earlier.
        boolean rotationRepeat = Math.abs(lastRotation - drawParams.rotation) >= 0.1;
        boolean scaleRepeat= Math.abs(lastScale - LevelManage.getLevel(drawParams.scale)) >= 0.2;
        if (rotationRepeat || scaleRepeat) {
            // Write position is reset before the buffers are rebuilt.
            writeIndex = 0;
            
            List<Label> labels = this.labels;
            // Both arrays are sized from the parent's vertexCount; each label adds glyphs.size() *
            // 8 floats to each.
            float[] offsets = new float[vertexCount * 3];
            float[] quads = new float[vertexCount * 3];
            int off = 0;
            int off0 = 0;
            this.scale = (float) drawParams.scale;
            double scale = drawParams.scale;
            float rotation = drawParams.rotation;
            
            for (Label label : labels) {
                // Two floats per corner, four corners per glyph. A label whose layout fails still
                // appends these zero-filled arrays, so the following labels start at the same
                // place either way.
                float[] _offsets = new float[label.glyphs.size() * 8];
                float[] _quads = new float[label.glyphs.size() * 8];
                int __off = 0;
                int __off0 = 0;
                
                // Lays out against this layer's source tile key with the current rotation and
                // scale.
                TwoTuple<PointF[], PointF[]> tuple = ((PathLabel)label).layoutGlyphs(rotation, this.source, scale);
                if (tuple.first != null) {
                    PointF[] pfs = tuple.first;
                    PointF[] anchorpfs = tuple.second;
                    for (int i = 0; i < pfs.length / 4; ++i) {
                        // Each corner vertex stores the glyph anchor in offsets and the corner
                        // minus the anchor in quads. Example: anchor (4,1) and corner (3,2) give
                        // offset (4,1) and quad (−1,1).
                        _offsets[__off++] = anchorpfs[i].x;
                        _offsets[__off++] = anchorpfs[i].y;
                        _quads[__off0++] = pfs[i * 4].x - anchorpfs[i].x;
                        _quads[__off0++] = pfs[i * 4].y - anchorpfs[i].y;
                        
                        _offsets[__off++] = anchorpfs[i].x;
                        _offsets[__off++] = anchorpfs[i].y;
                        _quads[__off0++] = pfs[i * 4 + 1].x - anchorpfs[i].x;
                        _quads[__off0++] = pfs[i * 4 + 1].y - anchorpfs[i].y;
                        
                        _offsets[__off++] = anchorpfs[i].x;
                        _offsets[__off++] = anchorpfs[i].y;
                        _quads[__off0++] = pfs[i * 4 + 2].x - anchorpfs[i].x;
                        _quads[__off0++] = pfs[i * 4 + 2].y - anchorpfs[i].y;
                        
                        _offsets[__off++] = anchorpfs[i].x;
                        _offsets[__off++] = anchorpfs[i].y;
                        _quads[__off0++] = pfs[i * 4 + 3].x - anchorpfs[i].x;
                        _quads[__off0++] = pfs[i * 4 + 3].y - anchorpfs[i].y;
                    } 
                }
                
                // Each returned value is kept as the write position for the next label.
                off = appendFloats(off, offsets, _offsets);
                off0 = appendFloats(off0, quads, _quads);
            }
            // Converts both arrays to FloatBuffers, passing the current buffer as the second
            // argument.
            this.offsets = BufferHelper.toFloatBuffer(offsets, this.offsets);
            this.quads = BufferHelper.toFloatBuffer(quads, this.quads);
            
            // The cached level and rotation change only on a rebuild, so small changes add up
            // until they pass the thresholds.
            lastScale = (float) LevelManage.getLevel(drawParams.scale);
            lastRotation = drawParams.rotation;
        }
        // Called on every drawLabels call, whether or not a rebuild happened.
        super.drawLabels(drawParams);
    }
}
