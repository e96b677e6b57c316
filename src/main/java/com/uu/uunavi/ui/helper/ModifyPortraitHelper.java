package com.uu.uunavi.ui.helper;

import android.app.Activity;
import android.widget.Toast;

/**
 * 修剪头像界面的提示：短提示与等待对话框
 */
public class ModifyPortraitHelper extends BaseHelper {

    private final Activity activity;

    public ModifyPortraitHelper(Activity activity) {
        this.activity = activity;
    }

    public void showToast(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
}
