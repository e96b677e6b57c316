package com.uu.uunavi.biz.mine.update;

import android.net.Uri;

import com.uu.common.CommonModule;
import com.uu.common.json.JsonHelper;
import com.uu.common.util.CopyFile;
import com.uu.common.util.ExStorageFileConfig;
import com.uu.uunavi.biz.config.ServerConfig;
import com.uu.uunavi.biz.config.ServerRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * 产品设置：已安装版本的更新日志。
 * <p>
 * 更新日志存于 &lt;rootPath&gt;/config/update_log.json：{"version", "log": [条目...],
 * "prompt": 是否待提示}，由显示它的界面清除 prompt。
 */
public class ProductSettingManager {

    // Holds nothing: the checks are static.
    public ProductSettingManager() {
    }

    /**
     * 更新日志提示检测：已安装的版本还没有取过更新日志时，向版本服务器取来保存，有内容即待提示
     * （服务器对没有日志的版本回答空日志）。取不到时留待下次启动。在调用线程上同步执行。
     */
    public static void checkUpdateLog() {
        String version = CommonModule.getInstance().getVersionName();
        String path = ExStorageFileConfig.rootPath + File.separator + "config" + File.separator + "update_log.json";
        String text = CopyFile.readText(path);
        JSONObject saved = text == null ? null : JsonHelper.parseObject(text);
        if (saved != null && version.equals(saved.optString("version"))) {
            return;
        }
        JSONObject answer = ServerRequest.getJson(ServerConfig.getVersionUrl() + "/product/update_log?version=" + Uri.encode(version));
        JSONArray log = answer == null ? null : answer.optJSONArray("log");
        if (log == null) {
            return;
        }
        try {
            CopyFile.writeText(path, new JSONObject().put("version", version).put("log", log).put("prompt", log.length() > 0).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
