package com.uu.uunavi.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.uu.account.AccountModule;
import com.uu.common.CommonModule;
import com.uu.guide.GuideModule;
import com.uu.uunavi.biz.hardware.SensorHelper;
import com.uu.uunavi.biz.location.LocationManager;
import com.uu.uunavi.biz.mine.eeye.CollectionEeyeManager;
import com.uu.uunavi.biz.mine.setting.UserSettingManager;
import com.uu.uunavi.biz.screen.ScreenObserver;
import com.uu.uunavi.ui.receiver.NetReceiver;
import com.uu.view.ViewModule;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 应用：渠道、上下文、前后台状态与界面栈；initApp 启动各模块
 */
public class NormandyApplication extends Application {

    public static String channel = "uu";
    public static Context context;
    public static Boolean inBackground = Boolean.FALSE;

    private final List<Activity> activities = new ArrayList<Activity>();
    private boolean initialized;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        CommonModule.getInstance().initialize(this, root().getPath(), getString(getApplicationInfo().labelRes), version(), uuid());
        // the folder the screens save their files in (the cropped portrait, the head photo)
        new File(root(), "config").mkdirs();
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.getString("UMENG_CHANNEL") != null) {
                channel = info.metaData.getString("UMENG_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public final void pushActivity(Activity activity) {
        synchronized (activities) {
            activities.add(activity);
        }
    }

    public final void removeActivity(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
        }
    }

    // The open screens, oldest first.
    public final List<Activity> getActivities() {
        synchronized (activities) {
            return new ArrayList<Activity>(activities);
        }
    }

    /**
     * Starts the modules, once: the image loader, the map engine, guidance with the user's own e-eyes, locating, the screen
     * observer and the network receiver; a refused login opens KickedOutActivity.
     */
    public final synchronized void initApp() {
        if (initialized) {
            return;
        }
        initialized = true;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        ViewModule.getInstance().init(this, root().getPath() + File.separator + "map");
        GuideModule.getInstance().init();
        CollectionEeyeManager.getInstance().load();
        LocationManager.getInstance().startLocating();
        UserSettingManager.applySavedSettings();
        SensorHelper.start();
        ScreenObserver.getInstance();
        registerReceiver(new NetReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        AccountModule.getInstance().setAuthFailureListener(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(NormandyApplication.this, KickedOutActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }

    // the app's files, on the external storage where there is one
    private File root() {
        return getExternalFilesDir(null) != null ? getExternalFilesDir(null) : getFilesDir();
    }

    private String version() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "1.0";
        }
    }

    // This install's id, made on the first start.
    private String uuid() {
        SharedPreferences preferences = getSharedPreferences("app", MODE_PRIVATE);
        String uuid = preferences.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
