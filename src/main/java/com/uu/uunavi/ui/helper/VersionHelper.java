package com.uu.uunavi.ui.helper;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Toast;

import com.uu.common.CommonModule;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.config.ServerConfig;
import com.uu.uunavi.biz.mine.setting.HelpInfoListener;
import com.uu.uunavi.biz.mine.setting.HelpManager;
import com.uu.uunavi.biz.mine.update.SoftwareVersion;
import com.uu.uunavi.biz.mine.update.VersionManager;
import com.uu.uunavi.ui.DoLogActivity;
import com.uu.uunavi.ui.VersionInfoActivity;

/**
 * 版本信息界面：当前版本、检查新版本（在后台线程访问版本服务器）、网页地址、调试界面
 */
public class VersionHelper extends BaseHelper {

    private final VersionInfoActivity activity;

    public VersionHelper(VersionInfoActivity activity) {
        this.activity = activity;
    }

    public static boolean hasNewVersion() {
        return VersionManager.getInstance().hasNewVersion();
    }

    public String getVersionText() {
        return activity.getString(R.string.version_current, CommonModule.getInstance().getVersionName());
    }

    public String getPrivacyUrl() {
        return ServerConfig.getPrivacyUrl();
    }

    public String getAgreementUrl() {
        return ServerConfig.getAgreementUrl();
    }

    public String getCooperationUrl() {
        return ServerConfig.getCooperationUrl();
    }

    /**
     * Asks the version server for the newest version, then shows it or says this one is the
     * newest; a new version is also told to the help listeners (the new-version badges).
     */
    public void checkUpdate() {
        showProgressDialog(activity, activity.getString(R.string.pleawse_wait),
                activity.getString(R.string.version_checking), false, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final VersionManager manager = VersionManager.getInstance();
                manager.checkVersion();
                if (manager.hasNewVersion()) {
                    for (HelpInfoListener listener : HelpManager.getInstance().getListeners()) {
                        listener.onNewsStateChanged();
                    }
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        SoftwareVersion latest = manager.getLatestVersion();
                        if (latest == null) {
                            Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
                        } else if (manager.hasNewVersion()) {
                            new AlertDialog.Builder(activity)
                                    .setTitle(activity.getString(R.string.version_new, latest.getVersion()))
                                    .setMessage(latest.getDescription()).setPositiveButton(R.string.ok_label, null).show();
                        } else {
                            Toast.makeText(activity, R.string.version_latest, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }, "version_check").start();
    }

    /**
     * Opens the debug screen.
     */
    public void openDebugMode() {
        activity.startActivity(new Intent(activity, DoLogActivity.class));
    }
}
