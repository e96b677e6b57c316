package com.uu.uunavi.biz.mine.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.uu.account.AccountModule;
import com.uu.account.beans.AccountBindPhoneResult;
import com.uu.common.util.CopyFile;
import com.uu.common.util.ExStorageFileConfig;
import com.uu.uunavi.ui.BindPhoneActivity;

import java.io.File;

/**
 * 绑定手机提示：已登录的账号没有绑定手机时，提示一次去绑定。已提示过的账号记在
 * &lt;rootPath&gt;/config/bind_phone_prompted 中，每行一个。
 */
public class BindPhoneManager {

    private static final BindPhoneManager instance = new BindPhoneManager();

    public static BindPhoneManager getInstance() {
        return instance;
    }

    private static File promptedFile() {
        return new File(ExStorageFileConfig.rootPath + File.separator + "config", "bind_phone_prompted");
    }

    // Whether the account was prompted before.
    private static boolean prompted(String uid) {
        String text = CopyFile.readText(promptedFile().getPath());
        if (text != null) {
            for (String line : text.split("\n")) {
                if (line.equals(uid)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void markPrompted(String uid) {
        String text = CopyFile.readText(promptedFile().getPath());
        CopyFile.writeText(promptedFile().getPath(), (text == null ? "" : text) + uid + "\n");
    }

    /**
     * 已登录（在线）的账号还没提示过时，向账号服务器查绑定的手机，没有绑定则在该界面上弹出提示，
     * 可去绑定手机界面。查询在调用线程上同步执行，须在后台线程调用；提示在界面线程上显示。
     */
    public synchronized void promptBindPhone(final Activity activity) {
        AccountModule account = AccountModule.getInstance();
        final String uid = account.getUid();
        if (uid == null || account.getLoginState() != AccountModule.LOGIN_STATE_ONLINE || prompted(uid)) {
            return;
        }
        AccountBindPhoneResult result = AccountModule.getBindPhoneResult();
        if (!result.isSuccess() || result.hasBindPhone() || activity.isFinishing()) {
            return;
        }
        markPrompted(uid);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(activity)
                        .setTitle("绑定手机")
                        .setMessage("您的账号还没有绑定手机。绑定后可以用手机号登录，忘记密码时也可用它找回。")
                        .setPositiveButton("去绑定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.startActivity(new Intent(activity, BindPhoneActivity.class));
                            }
                        })
                        .setNegativeButton("以后再说", null)
                        .show();
            }
        });
    }
}
