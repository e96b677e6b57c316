package com.uu.uunavi.biz.mine.setting;

import com.uu.common.json.JsonSerializer;
import com.uu.uunavi.biz.mine.update.VersionManager;
import com.uu.uunavi.ui.vo.HelpVo;

import org.json.JSONObject;

/**
 * 帮助信息：VersionManager 下载保存的那份；还没有时在后台向帮助服务器取来，保存后经 HelpManager
 * 通知帮助信息监听（onHelpInfoChanged）
 */
public class HelpInfoManager {

    private static final HelpInfoManager instance = new HelpInfoManager();

    // true while a fetch runs, so one runs at a time
    private boolean loading;

    public static HelpInfoManager getInstance() {
        return instance;
    }

    /**
     * The saved help info; null while there is none yet, in which case it is fetched in the
     * background.
     */
    public HelpVo getHelpInfo() {
        JSONObject saved = VersionManager.getInstance().getHelpInfo();
        if (saved == null) {
            load();
            return null;
        }
        return JsonSerializer.fromJson(saved, HelpVo.class);
    }

    private synchronized void load() {
        if (loading) {
            return;
        }
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                VersionManager.getInstance().downloadHelpInfo();
                synchronized (HelpInfoManager.this) {
                    loading = false;
                }
            }
        }, "help_info").start();
    }
}
