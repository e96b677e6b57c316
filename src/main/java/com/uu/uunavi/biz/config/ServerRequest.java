package com.uu.uunavi.biz.config;

import com.uu.common.json.JsonHelper;
import com.uu.common.network.connect.ConnectionException;
import com.uu.common.network.connect.ConnectionRequestBuilder;
import com.uu.common.network.connect.ConnectionResult;
import com.uu.common.util.CopyFile;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;

/**
 * 内容服务器的 GET 请求，在调用线程上同步执行
 */
public class ServerRequest {

    /**
     * The reply, its body read whole; null when the server could not be reached (or the url is
     * null because the config could not be read).
     */
    public static ConnectionResult get(String url) {
        if (url == null) {
            return null;
        }
        try {
            ConnectionResult result = new ConnectionRequestBuilder().setUrl(url).useGet().build().execute();
            result.getBytes();
            return result;
        } catch (ConnectionException e) {
            e.printStackTrace();
            return null;
        }
    }

    // The JSON object of a 2xx reply; null for any other reply or none.
    public static JSONObject getJson(String url) {
        ConnectionResult result = get(url);
        try {
            return result != null && result.isSuccess() ? JsonHelper.parseObject(result.getContent()) : null;
        } catch (ConnectionException e) {
            return null;
        }
    }

    /**
     * Saves the body of a 2xx reply as the target, through a temporary file beside it, so the
     * target is either whole or untouched. Returns whether it was saved.
     */
    public static boolean download(String url, File target) {
        ConnectionResult result = get(url);
        try {
            if (result == null || !result.isSuccess() || !result.hasData()) {
                return false;
            }
            File temp = new File(target.getPath() + ".tmp");
            if (!CopyFile.copyToFile(new ByteArrayInputStream(result.getBytes()), temp)) {
                return false;
            }
            target.delete();
            return temp.renameTo(target);
        } catch (ConnectionException e) {
            return false;
        }
    }
}
