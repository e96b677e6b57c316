/*
 * Holds one decoded shape with its stream offset and raw counts, plus the comparators the block
 * reader uses to find shapes by offset and to order a closed shape's points.
 */
package com.uu.rm.mapdata.block;

import com.uu.rm.cache.PathSegments;

import java.util.Comparator;

public class ShapeRecord {
    public PathSegments shape;
    public int offset; // to seek file 形状点在文件中偏移量
    /**
     * Orders records by ascending offset; equal offsets compare as 0, which lets a probe record
     * match a shape.
     */
    public static Comparator<ShapeRecord> byOffset = new Comparator() {
        @Override
        public final int compare(Object o1, Object o2) {
            ShapeRecord a = (ShapeRecord) o1;
            ShapeRecord b = (ShapeRecord) o2;
            return a.offset < b.offset ? -1 : a.offset == b.offset ? 0 : 1;
        }
    };
    short heading;
    byte pointCount;
    byte pairCount;
    byte extraCount;

    /**
     * Groups one point's three values so that sorting moves them together; byKey compares primary,
     * then secondary, then tertiary.
     */
    static class SortKey {
        public short primary;
        public short secondary;
        public short tertiary;

        public static Comparator<SortKey> byKey = new Comparator() {
            @Override
            public final int compare(Object o1, Object o2) {
                SortKey a = (SortKey) o1;
                SortKey b = (SortKey) o2;
                return a.primary < b.primary ? -1 : a.primary > b.primary ? 1 : a.secondary < b.secondary ? -1 : a.secondary > b.secondary ? 1 : a.tertiary < b.tertiary ? -1
                        : a.tertiary > b.tertiary ? 1 : 0;
            }
        };

    }
}
