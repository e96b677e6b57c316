package com.uu.uunavi.biz.mine.update;

import android.net.Uri;

import com.uu.common.CommonModule;
import com.uu.common.json.JsonHelper;
import com.uu.common.json.JsonSerializer;
import com.uu.common.util.CopyFile;
import com.uu.common.util.ExStorageFileConfig;
import com.uu.uunavi.biz.config.ServerConfig;
import com.uu.uunavi.biz.config.ServerRequest;
import com.uu.uunavi.biz.mine.setting.HelpInfoListener;
import com.uu.uunavi.biz.mine.setting.HelpManager;
import com.uu.uunavi.biz.startup.startpage.LogoUpdater;
import com.uu.uunavi.ui.NormandyApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * 版本管理：向版本服务器查询最新的软件版本及帮助信息、启动图的版本，按版本更新帮助信息和启动图，
 * 并记录已启动过的软件版本（决定是否显示主题介绍）。
 * <p>
 * 状态存于 &lt;rootPath&gt;/config/version.json：最近一次查询的回答（software、help_version、
 * logo_version）及 started_version；帮助信息存于 &lt;rootPath&gt;/config/help_info.json。
 * 访问服务器的方法在调用线程上同步执行，须在后台线程调用。
 */
public class VersionManager {

    private static VersionManager instance;

    private JSONObject state = new JSONObject();

    // The saved state is read when the manager is first asked for.
    public static synchronized VersionManager getInstance() {
        if (instance == null) {
            instance = new VersionManager();
            instance.loadState();
        }
        return instance;
    }

    private static File configFile(String name) {
        return new File(ExStorageFileConfig.rootPath + File.separator + "config", name);
    }

    private static String installedVersion() {
        return CommonModule.getInstance().getVersionName();
    }

    /**
     * 读取保存的版本状态（没有或读不出时为空）
     */
    public synchronized void loadState() {
        String text = CopyFile.readText(configFile("version.json").getPath());
        JSONObject saved = text == null ? null : JsonHelper.parseObject(text);
        state = saved == null ? new JSONObject() : saved;
    }

    private synchronized void save() {
        CopyFile.writeText(configFile("version.json").getPath(), state.toString());
    }

    /**
     * 检查版本：向版本服务器查询本渠道最新的软件版本及帮助信息、启动图的版本，保存回答。
     * 查询失败时保留上次的结果。
     */
    public void checkVersion() {
        JSONObject answer = ServerRequest.getJson(ServerConfig.getVersionUrl() + "/version/check?version="
                + Uri.encode(installedVersion()) + "&channel=" + Uri.encode(NormandyApplication.channel));
        if (answer == null) {
            return;
        }
        synchronized (this) {
            try {
                state.put("software", answer.optJSONObject("software"));
                state.put("help_version", answer.optInt("help_version"));
                state.put("logo_version", answer.optInt("logo_version"));
                state.put("checked_time", System.currentTimeMillis());
            } catch (JSONException e) {
                return;
            }
        }
        save();
    }

    /**
     * 最近一次检查得到的最新软件版本；从未检查成功时为 null
     */
    public synchronized SoftwareVersion getLatestVersion() {
        JSONObject software = state.optJSONObject("software");
        return software == null ? null : JsonSerializer.fromJson(software, SoftwareVersion.class);
    }

    /**
     * 是否有比已安装版本新的软件版本（按最近一次检查的结果，不访问服务器）
     */
    public boolean hasNewVersion() {
        return SoftWareUpdateMangaer.isNewerThanInstalled(getLatestVersion());
    }

    /**
     * 更新帮助信息：服务器上的帮助信息版本比已保存的新时下载保存，并通知帮助信息监听
     */
    public void updateHelpInfo() {
        int version;
        synchronized (this) {
            version = state.optInt("help_version");
        }
        JSONObject saved = getHelpInfo();
        if (version <= 0 || (saved != null && saved.optInt("version") >= version)) {
            return;
        }
        downloadHelpInfo();
    }

    /**
     * 已保存的帮助信息；还没有或读不出时为 null
     */
    public JSONObject getHelpInfo() {
        String text = CopyFile.readText(configFile("help_info.json").getPath());
        return text == null ? null : JsonHelper.parseObject(text);
    }

    /**
     * 向帮助服务器取帮助信息保存，保存了就通知帮助信息监听。在调用线程上同步执行。
     */
    public void downloadHelpInfo() {
        JSONObject info = ServerRequest.getJson(ServerConfig.getHelpUrl() + "/help/info");
        if (info != null && CopyFile.writeText(configFile("help_info.json").getPath(), info.toString())) {
            for (HelpInfoListener listener : HelpManager.getInstance().getListeners()) {
                listener.onHelpInfoChanged();
            }
        }
    }

    /**
     * 更新启动图：换成服务器上当前版本的启动图（版本 0 表示没有，删去已下载的）。从未检查成功时不动。
     */
    public void updateLogo() {
        int version;
        synchronized (this) {
            if (!state.has("logo_version")) {
                return;
            }
            version = state.optInt("logo_version");
        }
        LogoUpdater.update(version);
    }

    /**
     * 记下已安装的版本已经启动过，此后该版本不再显示主题介绍
     */
    public void markVersionStarted() {
        synchronized (this) {
            try {
                state.put("started_version", installedVersion());
            } catch (JSONException e) {
                return;
            }
        }
        save();
    }

    /**
     * 是否显示主题介绍：已安装的版本还没有启动过（新安装或刚升级）时显示。只读本地状态。
     */
    public synchronized boolean shouldShowTheme() {
        return !installedVersion().equals(state.optString("started_version"));
    }
}
