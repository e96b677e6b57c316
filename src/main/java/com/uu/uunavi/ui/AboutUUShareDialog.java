package com.uu.uunavi.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.uu.uunavi.R;

/**
 * 推荐给好友：显示推荐语，由用户选的应用（短信、聊天等）发出去
 */
public class AboutUUShareDialog extends Dialog implements View.OnClickListener {

    private final Activity activity;

    public AboutUUShareDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        setTitle(R.string.about_recommend);
        setContentView(R.layout.about_share_dialog);
        findViewById(R.id.share_send).setOnClickListener(this);
        findViewById(R.id.share_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.share_send) {
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.about_share_text));
            activity.startActivity(Intent.createChooser(send, activity.getString(R.string.about_recommend)));
        }
    }
}
