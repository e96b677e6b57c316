/*
 * Downloads the JSON metadata for one version with a single GET request and returns the body text,
 * or null when the request fails or throws. The server comes from the uu.server system property or
 * a built-in default.
 */
package com.uu.view.offline;

import com.uu.common.network.connect.ConnectionException;
import com.uu.common.network.connect.ConnectionRequestBuilder;
import com.uu.common.network.connect.ConnectionResult;

/**
 * 下载离线元数据
 */
class MetaDataFetcher {
    
    /**
     * 获取元数据
     */
    public static String fetchMetaData(String version) {
        String meta_data = null;
        try {
            ConnectionRequestBuilder builder = new ConnectionRequestBuilder();
            // For version "v2" the URL ends in "/v2/meta_data.json".
            String url = System.getProperty("uu.server", "https://offline-data.example") + "/" + version + "/meta_data.json";
            ConnectionResult result = builder.setUrl(url).useGet().build().execute();
            if (result.isSuccess()) {
                meta_data = result.getContent();
            }
        } catch (ConnectionException e) {
            e.printStackTrace();
        }
        return meta_data;
    }
    
}
