package com.uu.uunavi.ui.helper;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.uu.uunavi.R;
import com.uu.uunavi.ui.AboutUUActivity;

/**
 * 关于优优界面：打开应用市场里本应用的页面去评分
 */
public class AboutUUHelper extends BaseHelper {

    private final AboutUUActivity activity;

    public AboutUUHelper(AboutUUActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens this app's page in a market app; tells the user when there is none.
     */
    public void openMarket() {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.about_no_market, Toast.LENGTH_SHORT).show();
        }
    }
}
