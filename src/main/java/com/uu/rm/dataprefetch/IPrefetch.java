package com.uu.rm.dataprefetch;

import com.uu.common.geometry.bean.GeoRect;

/**
 * A kind of data fetched ahead of the vehicle, tile by tile.
 */
public interface IPrefetch {

    void prefetchTile(GeoRect bounds);

    // Cancels the tiles not yet fetched.
    void flushPending(boolean isInterrupted);
}
