package com.uu.uunavi.ui.vo;

import com.uu.rm.cache.MatchPrefetcher;
import com.uu.rm.dataprefetch.DataPrefetch;
import com.uu.view.MapDownload;

/**
 * 调试开关中的数据预取：总开关，以及路网匹配数据（MM）和地图数据（VIEW）各自的开关
 */
public class DoLogVo {

    public enum DataprefetchType {
        MM, VIEW
    }

    // The prefetcher class of the kind.
    private static Class<?> kind(DataprefetchType type) {
        return type == DataprefetchType.MM ? MatchPrefetcher.class : MapDownload.class;
    }

    public static void setDataPrefetchEnabled(boolean enabled) {
        DataPrefetch.instance.enabled = enabled;
    }

    public static void enableDataPrefetch(DataprefetchType type) {
        DataPrefetch.instance.disabledKinds.remove(kind(type));
    }

    public static void disableDataPrefetch(DataprefetchType type) {
        DataPrefetch.instance.disabledKinds.add(kind(type));
    }

    // Cancels the tiles of that kind not fetched yet.
    public static void clearDataPrefetch(DataprefetchType type) {
        DataPrefetch.instance.flush(kind(type));
    }
}
