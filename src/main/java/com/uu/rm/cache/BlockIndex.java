/*
 * Maps integer positions onto a grid of fixed-size blocks and converts between absolute positions
 * and block-local coordinates. fromPosition picks the block for a position, and originX/originY
 * give that block's lower corner. toPointF and toPoint scale offsets from that corner to and from
 * a local 0–255 by 0–215.73 frame. Instances also carry the cache state (timestamp, matched data)
 * that RouteLoader fills in.
 */
package com.uu.rm.cache;

import android.graphics.Point;
import android.graphics.PointF;

import com.uu.common.geometry.bean.GeoRect;
import com.uu.rm.RouteMatchModule;

import java.util.Comparator;

public class BlockIndex {

    public int xIndex;
    public int yIndex;
    public long timestamp;
    public MatchedBlock matched;
    public int state;

    public BlockIndex(int xIndex, int yIndex) {
        this.xIndex = xIndex;
        this.yIndex = yIndex;
    }

    /**
     * Cache key in the form "0.x.y", so block (2, 3) gives "0.2.3".
     */
    public final String key() {
        return "0." + xIndex + "." + yIndex;
    }

    public final String getUrl() {
        return RouteMatchModule.getInstance().getDataPath() + "/0/" + xIndex + "/" + yIndex;
    }

    // blocks are 72000 x 48000 units, x counted from 184320000
    public static BlockIndex fromPosition(int x, int y) {
        // Example: x = 184464000, y = 96000 gives xIndex = 144000 / 72000 = 2 and yIndex = 96000 /
        // 48000 = 2.
        int xIndex = (x - 184320000) / 72000;
        int yIndex = y / 48000;
        return new BlockIndex(xIndex, yIndex);
    }

    public final PointF toPointF(int x, int y) {
        PointF point = new PointF();
        // Inverse of toPoint up to truncation: an x offset of 36000 from the origin becomes 127.5.
        point.x = (float) ((x - originX()) * 255.0 / 72000.0);
        point.y = (float) ((y - originY()) * 215.73001098632812 / 48000.0);
        return point;
    }

    public final Point toPoint(double x, double y){
        Point point = new Point();
        point.x = (int)(72000.0 * x / 255.0 + originX());
        point.y = (int)(48000.0 * y / 215.73001098632812 + originY());
        return point;
    }

    public final double originX() {
        return 72000 * xIndex + 184320000;
    }

    public final double originY() {
        return 48000 * yIndex;
    }

    @Override
    public boolean equals(Object o) {
        // Two blocks are equal when both indexes match; timestamp, state and matched data are
        // ignored, so value lookups find a block built from fresh indexes.
        BlockIndex target = (BlockIndex) o;
        if(target == null)
            return false;
        return xIndex == target.xIndex && yIndex == target.yIndex;
    }

    public static Comparator<BlockIndex> ORDER = new Comparator<BlockIndex>() {
        @Override
        public final int compare(BlockIndex arg1, BlockIndex arg2) {
            // Orders by xIndex, then by yIndex, both ascending.
            return arg1.xIndex > arg2.xIndex ? 1 : (arg1.xIndex < arg2.xIndex ?
                    -1 : (arg1.yIndex > arg2.yIndex ? 1 : (arg1.yIndex < arg2.yIndex ? -1 : 0)));
        }
    };

    public final GeoRect getBounds(){
        // Covers x from originX to originX + 72000 and y from originY to originY + 48000, with the
        // larger y passed before the right x.
        return new GeoRect((int)this.originX(), (int)this.originY() + 48000,
                (int)this.originX() + 72000, (int)this.originY());
    }
}
