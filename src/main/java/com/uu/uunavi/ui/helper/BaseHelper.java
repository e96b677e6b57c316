package com.uu.uunavi.ui.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * 界面助手的共用部分：一次只显示一个等待对话框，由界面线程显示和关闭；从任何线程给出的提示
 */
public class BaseHelper {

    private static ProgressDialog progressDialog;

    /**
     * Shows a spinning wait dialog over the screen, in place of any still shown.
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

    // A short message over the screen, from any thread.
    public static void showToast(final Activity activity, final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
