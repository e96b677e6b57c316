package com.uu.view.datamanage.label;

import android.graphics.PointF;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.view.datamanage.TileKey;

/**
 * The tile a frame is drawn from (its south-west tile): points are projected into its units, and
 * columnDelta and rowDelta give how far the tile being drawn lies from it.
 */
public class Projection {

    private static TileKey origin = new TileKey();
    public static int columnDelta;
    public static int rowDelta;

    public static void setOrigin(TileKey tile) {
        origin = tile;
        columnDelta = 0;
        rowDelta = 0;
    }

    public static PointF project(GeoPoint point) {
        return origin.toTilePoint(point);
    }
}
