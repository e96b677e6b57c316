package com.uu.uunavi.ui.helper;

import android.widget.Toast;

import com.uu.account.AccountModule;
import com.uu.account.beans.AccountBindPhone;
import com.uu.uunavi.R;
import com.uu.uunavi.ui.BindPhoneActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 绑定或更换手机：向账号服务器要短信验证码（60 秒后可再要），再用手机号和验证码绑定。
 * 服务器请求在后台线程上，界面的变化经由 BindPhoneActivity 的回调。
 */
public class BindPhoneHelper extends BaseHelper {

    // seconds before another code can be asked for
    private static final int COUNTDOWN = 60;

    private final BindPhoneActivity activity;
    // the serie of the last code sent, and the mobile it was sent to
    private volatile String serie;
    private volatile String codeMobile;
    private Timer countdownTimer;

    public BindPhoneHelper(BindPhoneActivity activity) {
        this.activity = activity;
    }

    private void showToast(int textId) {
        Toast.makeText(activity, activity.getResources().getString(textId), Toast.LENGTH_SHORT).show();
    }

    /**
     * The code field waits for a code to be sent.
     */
    public void init() {
        activity.disableIdentifyCodeInput();
    }

    public void requestIdentifyCode(final String phoneNumber) {
        if (!phoneNumber.matches("1\\d{10}")) {
            showToast(R.string.account_phone_invalid);
            return;
        }
        // changing the bound phone to itself
        if (!activity.isNewBinding && phoneNumber.equals(activity.getIntent().getStringExtra("phoneNum"))) {
            showToast(R.string.account_phone_same);
            activity.clearPhoneNumber();
            return;
        }
        activity.hideSoftInput();
        activity.disableGetCodeButton();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String sent = AccountModule.getInstance().requestBindPhoneCaptcha(phoneNumber);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (sent == null) {
                            showToast(R.string.account_code_failed);
                            activity.clearIdentifyCode();
                            activity.disableIdentifyCodeInput();
                            activity.enableGetCodeButton();
                            return;
                        }
                        serie = sent;
                        codeMobile = phoneNumber;
                        showToast(R.string.account_code_sent);
                        activity.lockPhoneNumber(phoneNumber);
                        startCountdown();
                    }
                });
            }
        }, "bind-phone-code").start();
    }

    // Counts down on the button, then lets a code be asked for again.
    private void startCountdown() {
        stopCountdown();
        countdownTimer = new Timer("bind-phone-countdown", true);
        countdownTimer.schedule(new TimerTask() {
            private int seconds = COUNTDOWN;

            @Override
            public void run() {
                if (seconds > 0) {
                    activity.updateCountdown(seconds--);
                } else {
                    cancel();
                    activity.enableGetCodeButton();
                }
            }
        }, 0, 1000);
    }

    private void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    public void bindPhone(final String phoneNumber, final String identifyCode) {
        final String codeSerie = serie;
        if (codeSerie == null || !phoneNumber.equals(codeMobile)) {
            showToast(R.string.account_code_first);
            return;
        }
        if (identifyCode.length() == 0) {
            showToast(R.string.account_code_empty);
            return;
        }
        activity.hideSoftInput();
        showProgressDialog(activity, activity.getResources().getString(R.string.pleawse_wait),
                activity.getResources().getString(R.string.account_binding_wait), false, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AccountBindPhone bound = AccountModule.getInstance().bindPhone(phoneNumber, codeSerie, identifyCode);
                final boolean success = bound != null && phoneNumber.equals(bound.getMobile());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (!success) {
                            // the number stays with its code; a new code can be typed
                            showToast(R.string.account_bind_failed);
                            activity.initAppIfNeeded();
                            return;
                        }
                        stopCountdown();
                        showToast(activity.isNewBinding ? R.string.account_phone_bound : R.string.account_phone_changed);
                        activity.finish();
                    }
                });
            }
        }, "bind-phone").start();
    }
}
