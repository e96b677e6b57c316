package com.uu.search;

import com.uu.common.json.JsonHelper;
import com.uu.common.json.JsonSerializer;
import com.uu.common.network.connect.ConnectionException;
import com.uu.common.network.connect.ConnectionRequestBuilder;
import com.uu.common.network.connect.ConnectionResult;
import com.uu.common.util.ServerAddress;
import com.uu.search.addr.AddrRequire;
import com.uu.search.addr.AddrSearchListener;
import com.uu.search.addr.bean.AddrInfo;
import com.uu.search.poi.CategoryRadiusAreaRequire;
import com.uu.search.poi.PoiSearchListener;
import com.uu.search.poi.bean.PoiNormalResult;

/**
 * 检索：一点周围某类地点，及一点的地址。在调用线程上同步执行，结束时通知监听器：0 与结果，
 * 失败时 -1 与 null；已取消的检索不通知。
 */
public class SearchModule {

    private static final SearchModule instance = new SearchModule();

    private static String serverUrl;

    public static SearchModule getInstance() {
        return instance;
    }

    private static synchronized String serverUrl() {
        if (serverUrl == null) {
            serverUrl = ServerAddress.fromAsset("search.properties", "search_url", "https://%s%s.search.example");
        }
        return serverUrl;
    }

    // The JSON object the server answers for the query, or null.
    private static Object fetch(String query, Class<?> type) {
        try {
            ConnectionResult result = new ConnectionRequestBuilder().setUrl(serverUrl() + query).useGet().build().execute();
            if (result.isSuccess()) {
                return JsonSerializer.fromJson(JsonHelper.parseObject(result.getContent()), type);
            }
        } catch (ConnectionException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void search(CategoryRadiusAreaRequire require, PoiSearchListener listener) {
        PoiNormalResult result = (PoiNormalResult) fetch(require.getQuery(), PoiNormalResult.class);
        if (!require.isCancelled()) {
            listener.onSearchFinished(result == null ? -1 : 0, result);
        }
    }

    public static void searchAddress(AddrRequire require, AddrSearchListener listener) {
        AddrInfo result = (AddrInfo) fetch(require.getQuery(), AddrInfo.class);
        listener.onSearchResult(result == null ? -1 : 0, result);
    }
}
