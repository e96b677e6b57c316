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

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 密码登录：登录请求在后台线程执行；登录过的号码保存在本地，最近的在前
 */
public class LoginHelper {

    // numbers kept in the history at most
    private static final int HISTORY_SIZE = 5;

    public interface LoginInterface {
        void onLoginFinished();
    }

    private final LoginActivity activity;
    private LoginInterface loginInterface;
    // the history the screen shows; the screen may edit it
    private final List<String> historyNumbers = loadHistory();

    public LoginHelper(LoginActivity activity) {
        this.activity = activity;
    }

    public void setLoginInterface(LoginInterface loginInterface) {
        this.loginInterface = loginInterface;
    }

    private static SharedPreferences preferences() {
        return NormandyApplication.context.getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    private static List<String> loadHistory() {
        List<String> numbers = new ArrayList<String>();
        try {
            JSONArray array = new JSONArray(preferences().getString("history", "[]"));
            for (int i = 0; i < array.length(); i++) {
                numbers.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return numbers;
    }

    // Puts the number first in the stored history.
    private static void saveToHistory(String number) {
        List<String> numbers = loadHistory();
        numbers.remove(number);
        numbers.add(0, number);
        JSONArray array = new JSONArray(numbers.subList(0, Math.min(numbers.size(), HISTORY_SIZE)));
        preferences().edit().putString("history", array.toString()).apply();
    }

    /**
     * The history list the screen shows, the newest number first. It is this helper's own copy:
     * the screen may edit it, and getHistoryNumber/getHistoryCount answer from it.
     */
    public List<String> getHistoryNumbers() {
        return historyNumbers;
    }

    public String getHistoryNumber(int position) {
        return historyNumbers.get(position);
    }

    public int getHistoryCount() {
        return historyNumbers.size();
    }

    // The number of the last login, or null.
    public String getLastLoginNumber() {
        List<String> numbers = loadHistory();
        return numbers.isEmpty() ? null : numbers.get(0);
    }

    /**
     * Takes Chinese characters out of a typed password.
     */
    public static void filterPassword(Editable password) {
        for (int i = password.length() - 1; i >= 0; i--) {
            if (String.valueOf(password.charAt(i)).matches("[\u4e00-\u9fa5]")) {
                password.delete(i, i + 1);
            }
        }
    }

    private void showToast(final String text) {
        BaseHelper.showToast(activity, text);
    }

    /**
     * Signs in with a UU number or mobile and its password. On success the number goes first in
     * the history, the login type is saved and the screen is told; a refusal shows the account
     * server's message.
     */
    public void login(final String number, final String password) {
        if (number.length() == 0 || password.length() == 0) {
            showToast(activity.getString(R.string.login_input_empty));
            return;
        }
        final ProgressDialog dialog = ProgressDialog.show(activity, null, activity.getString(R.string.pleawse_wait), true, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AccountResultCode code = AccountModule.getInstance().login(number, password);
                if (code.isSuccess()) {
                    saveToHistory(number);
                    UserSettingManager.saveIntSetting("login_type", AccountModule.LOGIN_TYPE_PASSWORD);
                    showToast(activity.getString(R.string.login_success));
                } else {
                    showToast(code.getMessage() != null ? code.getMessage() : activity.getString(R.string.login_failed));
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (code.isSuccess()) {
                            loginInterface.onLoginFinished();
                        }
                    }
                });
            }
        }, "login").start();
    }
}
