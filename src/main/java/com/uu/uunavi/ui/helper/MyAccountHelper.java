package com.uu.uunavi.ui.helper;

import android.widget.Toast;

import com.uu.uunavi.ui.MyAccountActivity;

/**
 * 我的账号界面的提示
 */
public class MyAccountHelper extends BaseHelper {

    private final MyAccountActivity activity;

    public MyAccountHelper(MyAccountActivity activity) {
        this.activity = activity;
    }

    public void showToast(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
}
