package com.uu.view;

import android.app.Activity;
import android.content.Context;

import com.uu.view.datamanage.DataManager;
import com.uu.view.datamanage.LevelManage;
import com.uu.view.datamanage.ParseManager;
import com.uu.view.datamanage.TileDownloader;
import com.uu.view.offline.OfflineManager2;

/**
 * 地图模块：解析与下载线程、数据管理、图层开关，以及地图主界面
 */
public class ViewModule {

    private static ViewModule instance;

    private final ParseManager parseManager = new ParseManager();
    private final TileDownloader tileDownloader = new TileDownloader();
    private OfflineManager2 offlineManager;
    private Activity mainActivity;
    private boolean eEyeEnabled = true;
    private boolean gasStationEnabled = true;
    private boolean alternateIconMode;
    private boolean alternateThemeMode;

    public static synchronized ViewModule getInstance() {
        if (instance == null) {
            instance = new ViewModule();
        }
        return instance;
    }

    /**
     * Starts the map: styles for the screen (loaded in the background), the offline packages and
     * the tile managers that keep their tiles under rootPath, and the parse and download threads.
     */
    public void init(Context context, String rootPath) {
        offlineManager = new OfflineManager2(rootPath + "/offline");
        DataManager.init(context, context.getResources().getDisplayMetrics());
        new DataManager(rootPath);
        parseManager.start();
        tileDownloader.start();
    }

    public ParseManager getParseManager() {
        return parseManager;
    }

    public TileDownloader getTileDownloader() {
        return tileDownloader;
    }

    // The offline packages, whose tiles the map reads when they are not stored.
    public OfflineManager2 getOfflineManager() {
        return offlineManager;
    }

    // The map's main screen, null until it registers.
    public Activity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(Activity activity) {
        mainActivity = activity;
    }

    public boolean isEEyeEnabled() {
        return eEyeEnabled;
    }

    public boolean isGasStationEnabled() {
        return gasStationEnabled;
    }

    // The map asks for and draws the e-eye and gas station tiles only while they are enabled.
    public void setEEyeEnabled(boolean enabled) {
        eEyeEnabled = enabled;
    }

    public void setGasStationEnabled(boolean enabled) {
        gasStationEnabled = enabled;
    }

    public boolean isAlternateIconMode() {
        return alternateIconMode;
    }

    public boolean isAlternateThemeMode() {
        return alternateThemeMode;
    }

    // metres per pixel to metres per centimetre
    public static int levelToScale(int level) {
        return (int) LevelManage.fromLevel(level);
    }

    public static double scaleToZoom(int scale) {
        return GLView.zoomOf(LevelManage.toLevel(scale));
    }
}
