package com.uu.rm.dataprefetch;

import com.uu.common.geometry.bean.GeoRect;

/**
 * Told of each tile fetched, for diagnostics.
 */
public interface ITestDataprefetch {

    void onTileFetched(GeoRect bounds, boolean loaded, boolean prefetched);
}
