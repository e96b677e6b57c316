package com.uu.search.addr;

import com.uu.search.addr.bean.AddrInfo;

public interface AddrSearchListener {

    /**
     * @param code 0 when found
     */
    void onSearchResult(int code, AddrInfo result);
}
