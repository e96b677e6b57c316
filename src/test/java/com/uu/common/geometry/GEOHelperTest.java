package com.uu.common.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.common.geometry.bean.GeoRect;
import com.uu.common.util.tuple.TwoTuple;

import org.junit.Test;

public class GEOHelperTest {

    private static final int DEGREE = 3600 * 2560;

    private static int units(double degrees) {
        return (int) (degrees * DEGREE);
    }

    @Test
    public void distanceAndBearingOnKnownCoordinates() {
        // Beijing to Shanghai, haversine on the WGS84 equatorial radius
        GeoPoint beijing = new GeoPoint(units(39.9), units(116.4));
        GeoPoint shanghai = new GeoPoint(units(31.23), units(121.47));
        assertEquals(1068273, GEOHelper.distance(beijing, shanghai), 5);
        assertEquals(111319.5, GEOHelper.distance(0, 0, DEGREE, 0), 0.5);

        assertEquals(Math.PI / 2, GEOHelper.bearing(0, 0, DEGREE, 0), 1e-5);
        assertEquals(Math.PI, GEOHelper.bearing(0, 0, 0, -DEGREE), 1e-5);
        assertEquals(3 * Math.PI / 2, GEOHelper.bearing(0, 0, -DEGREE, 0), 1e-5);
        assertEquals(20, GEOHelper.normalizeLongitudeDiff(350, 10));
        assertEquals(-20, GEOHelper.normalizeLongitudeDiff(10, 350));
    }

    @Test
    public void closestPointOnSegmentClampsToTheEnds() {
        TwoTuple<PointF, Boolean> inside = GEOHelper.closestPointOnSegment(
                new PointF(0, 0), new PointF(10, 10), new PointF(0, 10));
        assertEquals(5, inside.first.x, 1e-4);
        assertEquals(5, inside.first.y, 1e-4);
        assertTrue(inside.second);

        TwoTuple<PointF, Boolean> beyond = GEOHelper.closestPointOnSegment(
                new PointF(0, 0), new PointF(10, 0), new PointF(15, 3));
        assertEquals(10, beyond.first.x, 0);
        assertEquals(0, beyond.first.y, 0);
        assertFalse(beyond.second);
    }

    @Test
    public void rectsAreOrderedAndWidened() {
        GeoRect swapped = GEOHelper.normalizedRect(100, 20, 10, 200);
        assertEquals(10, swapped.getLeft());
        assertEquals(100, swapped.getRight());
        assertEquals(20, swapped.getBottom());
        assertEquals(200, swapped.getTop());

        GeoRect point = GEOHelper.normalizedRect(5, 5, 5, 5);
        assertEquals(5 - 7200, point.getMinX());
        assertEquals(5 + 7200, point.getMaxY());

        GeoRect bounds = GEOHelper.boundsOf(new int[]{0, 50, 30}, new int[]{10, -5, 40}, 1, 2);
        assertEquals(29, bounds.getMinX());
        assertEquals(51, bounds.getMaxX());
        assertEquals(-6, bounds.getMinY());
        assertEquals(41, bounds.getMaxY());
        assertTrue(bounds.containsPoint(30, 40));
        assertFalse(bounds.containsPoint(0, 10));
    }

    @Test
    public void destinationPointMovesAlongTheSegment() {
        GeoPoint start = new GeoPoint(units(39), units(116));
        GeoPoint north = new GeoPoint(units(40), units(116));
        GeoPoint dest = GEOHelper.destinationPoint(start, north, 1000);
        // 1000 m north is 1000 / 30 arc seconds
        assertEquals(start.latitude + 1000 * 2560 / 30, dest.latitude, 1);
        assertEquals(start.longitude, dest.longitude);
    }
}
