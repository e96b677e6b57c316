package com.uu.uunavi.ui.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * 修剪头像界面的提示：短提示与等待对话框
 */
public class ModifyPortraitHelper {

    // the one wait dialog shown, null when none
    private static ProgressDialog progressDialog;

    private final Activity activity;

    public ModifyPortraitHelper(Activity activity) {
        this.activity = activity;
    }

    public void showToast(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a wait dialog on the activity, in place of one still shown. Call on the UI thread.
     */
    public static void showProgressDialog(Activity activity, String title, String message, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        dismissProgressDialog();
        progressDialog = ProgressDialog.show(activity, title, message, true, cancelable, cancelListener);
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
