package com.uu.uunavi.biz.mine.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.uu.uunavi.ui.NormandyApplication;

/**
 * 用户设置，存于应用的偏好设置中
 */
public class UserSettingManager {

    private static SharedPreferences preferences() {
        return NormandyApplication.context.getSharedPreferences("user_setting", Context.MODE_PRIVATE);
    }

    // -1 when the setting was never saved
    public static int getIntSetting(String key) {
        return preferences().getInt(key, -1);
    }

    public static void saveIntSetting(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    // null when the setting was never saved
    public static String getStringSetting(String key) {
        return preferences().getString(key, null);
    }

    public static void saveStringSetting(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }
}
