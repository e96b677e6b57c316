package com.uu.uunavi.ui.helper;

import android.widget.Toast;

import com.uu.account.AccountModule;
import com.uu.uunavi.R;
import com.uu.uunavi.ui.ModifyPasswordActivity;

/**
 * 设置或修改密码：检查输入，再在后台线程提交到账号服务器，成功后关闭界面
 */
public class ModifyPasswordHelper extends BaseHelper {

    private final ModifyPasswordActivity activity;

    public ModifyPasswordHelper(ModifyPasswordActivity activity) {
        this.activity = activity;
    }

    private void showToast(int textId) {
        Toast.makeText(activity, activity.getResources().getString(textId), Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the new password; in change mode with the current one, else (no password yet)
     * without, whatever the hidden current field holds.
     */
    public void submitPassword(final boolean changeMode, String current) {
        final String newPassword = activity.getNewPassword();
        final String oldPassword = changeMode ? current : null;
        if (changeMode && current.length() == 0) {
            showToast(R.string.account_current_password_empty);
            return;
        }
        if (newPassword.length() == 0) {
            showToast(R.string.account_new_password_empty);
            return;
        }
        if (!newPassword.equals(activity.getConfirmPassword())) {
            showToast(R.string.account_password_mismatch);
            return;
        }
        showProgressDialog(activity, activity.getResources().getString(R.string.pleawse_wait),
                activity.getResources().getString(R.string.account_password_submitting), false, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean saved = AccountModule.getInstance().changePassword(oldPassword, newPassword);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (!saved) {
                            showToast(R.string.account_password_failed);
                            return;
                        }
                        showToast(changeMode ? R.string.account_password_modified : R.string.account_password_set);
                        activity.finish();
                    }
                });
            }
        }, "password").start();
    }
}
