package com.uu.uunavi.biz.mine.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.uu.uunavi.R;
import com.uu.uunavi.ui.helper.AboutUUHelper;

/**
 * 评分：请用户到应用市场给本应用打分
 */
public class Appraisement {

    private final Activity activity;
    private final AboutUUHelper helper;

    public Appraisement(Activity activity, AboutUUHelper helper) {
        this.activity = activity;
        this.helper = helper;
    }

    public void show() {
        new AlertDialog.Builder(activity).setTitle(R.string.about_score).setMessage(R.string.about_rate_message)
                .setPositiveButton(R.string.about_rate_go, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        helper.openMarket();
                    }
                }).setNegativeButton(R.string.about_rate_later, null).show();
    }
}
