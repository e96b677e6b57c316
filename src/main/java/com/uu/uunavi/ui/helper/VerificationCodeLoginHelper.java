package com.uu.uunavi.ui.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;

import com.uu.account.AccountModule;
import com.uu.account.server.AccountResultCode;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.mine.setting.UserSettingManager;
import com.uu.uunavi.ui.LoginActivity;
import com.uu.uunavi.ui.NormandyApplication;
import com.uu.uunavi.ui.VerificationCodeLoginActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 短信验证码登录：请求验证码（按钮倒计时后可重发），再以验证码登录；登录过的手机号保存在本地
 */
public class VerificationCodeLoginHelper {

    // seconds before another code may be asked for
    private static final int COUNTDOWN = 60;

    private final VerificationCodeLoginActivity activity;
    // the serie of the code last sent
    private volatile String serie;
    private Timer timer;

    // Built before the screen's onCreate: touches no view here.
    public VerificationCodeLoginHelper(VerificationCodeLoginActivity activity) {
        this.activity = activity;
    }

    private static SharedPreferences preferences() {
        return NormandyApplication.context.getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    // The mobile of the last SMS login, or null.
    public static String getSavedPhone() {
        return preferences().getString("phone", null);
    }

    /**
     * Keeps only the digits of a typed code.
     */
    public static void onCodeChanged(Editable code) {
        for (int i = code.length() - 1; i >= 0; i--) {
            if (!Character.isDigit(code.charAt(i))) {
                code.delete(i, i + 1);
            }
        }
    }

    private void showToast(final String text) {
        BaseHelper.showToast(activity, text);
    }

    /**
     * Sends a login code by SMS to the mobile; while it counts down the button and the number are
     * locked.
     */
    public void requestCode(final String phone) {
        if (!phone.matches("1\\d{10}")) {
            showToast(activity.getString(R.string.phone_invalid));
            return;
        }
        activity.initAppIfNeeded();
        activity.disableInputs();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String sent = AccountModule.getInstance().requestLoginCaptcha(phone);
                if (sent == null) {
                    showToast(activity.getString(R.string.seccode_send_failed));
                    activity.resetGetCodeButton();
                    return;
                }
                serie = sent;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.clearCodeInput();
                    }
                });
                startCountdown();
            }
        }, "login code").start();
    }

    private synchronized void startCountdown() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer("login countdown", true);
        timer.schedule(new TimerTask() {
            private int left = COUNTDOWN;

            @Override
            public void run() {
                if (left > 0) {
                    activity.showCountdown(left--);
                } else {
                    cancel();
                    activity.resetGetCodeButton();
                }
            }
        }, 0, 1000);
    }

    /**
     * Signs in with the code sent to the mobile; on success the mobile and the login type are saved
     * and the login screens close.
     */
    public void login(final String phone, final String code) {
        if (serie == null) {
            showToast(activity.getString(R.string.seccode_first));
            return;
        }
        if (code.length() == 0) {
            showToast(activity.getString(R.string.seccode));
            return;
        }
        activity.initAppIfNeeded();
        final ProgressDialog dialog = ProgressDialog.show(activity, null, activity.getString(R.string.pleawse_wait), true, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AccountResultCode result = AccountModule.getInstance().loginByMobileCaptcha(phone, serie, code);
                if (result.isSuccess()) {
                    preferences().edit().putString("phone", phone).apply();
                    UserSettingManager.saveIntSetting("login_type", AccountModule.LOGIN_TYPE_CAPTCHA);
                    showToast(activity.getString(R.string.login_success));
                } else {
                    showToast(result.getMessage() != null ? result.getMessage() : activity.getString(R.string.login_failed));
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (result.isSuccess()) {
                            activity.sendExitBroadcasts(LoginActivity.class, VerificationCodeLoginActivity.class);
                        }
                    }
                });
            }
        }, "code login").start();
    }

    public synchronized void release() {
        if (timer != null) {
            timer.cancel();
        }
    }
}
