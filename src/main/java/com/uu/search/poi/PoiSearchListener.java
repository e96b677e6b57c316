package com.uu.search.poi;

import com.uu.search.poi.bean.PoiSearchResult;

public interface PoiSearchListener {

    /**
     * @param requestId 0 when the search succeeded
     */
    void onSearchFinished(int requestId, PoiSearchResult result);
}
