package com.uu.uunavi.ui.helper;

import android.app.ProgressDialog;

import com.uu.account.AccountModule;
import com.uu.uunavi.R;
import com.uu.uunavi.ui.RegisterActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 手机号注册：短信验证码（按钮倒计时后可重发），再以验证码注册；请求在后台线程执行
 */
public class RegisterHelper {

    // seconds before another code may be asked for
    private static final int COUNTDOWN = 60;

    private final RegisterActivity activity;
    // the serie of the code last sent
    private volatile String serie;
    private Timer timer;

    public RegisterHelper(RegisterActivity activity) {
        this.activity = activity;
    }

    public void showToast(final String text) {
        BaseHelper.showToast(activity, text);
    }

    /**
     * Sends a code by SMS to the mobile; while it counts down the button and the number are locked.
     */
    public void requestSecCode(final String phone) {
        if (!phone.matches("1\\d{10}")) {
            showToast(activity.getString(R.string.phone_invalid));
            return;
        }
        activity.hideKeyboard2();
        activity.disableInputs();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String sent = AccountModule.getInstance().requestRegisterCaptcha(phone);
                if (sent == null) {
                    showToast(activity.getString(R.string.seccode_send_failed));
                    activity.enableInputs();
                    return;
                }
                serie = sent;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.initAppIfNeeded();
                    }
                });
                startCountdown();
            }
        }, "register code").start();
    }

    private synchronized void startCountdown() {
        final Timer t = new Timer("register countdown", true);
        timer = t;
        timer.schedule(new TimerTask() {
            private int left = COUNTDOWN;

            @Override
            public void run() {
                if (left > 0) {
                    activity.showCountdown(left--);
                } else {
                    t.cancel();
                    activity.enableInputs();
                }
            }
        }, 0, 1000);
    }

    /**
     * Registers the mobile with the code sent to it, then opens the password login with it.
     */
    public void register(final String phone, final String code) {
        if (serie == null) {
            showToast(activity.getString(R.string.seccode_first));
            return;
        }
        activity.hideKeyboard2();
        final ProgressDialog dialog = ProgressDialog.show(activity, null, activity.getString(R.string.pleawse_wait), true, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String uucode = AccountModule.getInstance().registerByMobile(phone, serie, code);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (uucode == null) {
                            showToast(activity.getString(R.string.register_failed));
                            return;
                        }
                        showToast(activity.getString(R.string.register_success, uucode));
                        // the sign-in screens close, and a new login screen opens with the mobile
                        activity.returnToLogin();
                        activity.goToLoginWithPhone();
                    }
                });
            }
        }, "register").start();
    }

    public synchronized void release() {
        if (timer != null) {
            timer.cancel();
        }
    }
}
