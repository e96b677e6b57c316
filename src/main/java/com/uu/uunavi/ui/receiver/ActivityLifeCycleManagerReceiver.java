package com.uu.uunavi.ui.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 界面生命周期接收器：收到退出应用、关闭本界面或返回首页的广播时关闭其界面
 */
public class ActivityLifeCycleManagerReceiver extends BroadcastReceiver {

    private final Activity activity;

    public ActivityLifeCycleManagerReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
