/*
 * Holds the process-wide map state in static fields: screen metrics, the tile cache, the style
 * renderer and the download and point-of-interest managers. The constructor sets up the download
 * side, and init sets up screen density and the StyleManager. DataBlockParser reads renderer, so
 * init must run before any block is parsed. clearCache and clearAll act on the shared cache under
 * its lock.
 */
package com.uu.view.datamanage;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.uu.common.geometry.bean.GeoRect;
import com.uu.rm.RouteMatchModule;
import com.uu.view.EEyeManager;
import com.uu.view.GLView;
import com.uu.view.GasStationManager;
import com.uu.view.MapDownload;
import com.uu.view.ViewModule;
import com.uu.view.error.MapViewException;
import com.uu.view.model.StyleManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DataManager {
    /**
     * Views whose screen bounds isInView tests against.
     */
    public static List<GLView> views = new ArrayList<GLView>();
    
    public static int loadCount = 0;

    /**
     * 屏幕的dpi
     */
    public static int dpi = 240;
    /**
     * 屏幕缩放比例
     */
    public static float density = 1.0f;
    
    /**
     * 手机屏幕宽度
     */
    public static int screenWidth=0;
    /**
     * 手机屏幕高度
     */
    public static int screenHeight=0;
    
    public static MapDownload mapDownload;
    public static EEyeManager eEyeManager;
    public static GasStationManager gasStationManager;

    /**
     * Shared tile cache trimmed by clearCache and emptied by clearAll.
     */
    public static DataCache cache = new DataCache();

    public static Lock lock = new ReentrantLock();

    /**
     * Created in init; stays null until then.
     */
    public static StyleManager renderer = null;    

    public static boolean visible = true;
    public static boolean dirty = true;
    public static boolean enabled = true;
    public static boolean loaded = true;

    /**
     * 是否已初始化
     */
    private static boolean initialized = false;

    ArrayBlockingQueue<Double> frameTimes = new ArrayBlockingQueue<Double>(100,
            true);

    /**
     * 等级映射表。
     */
    private Map<Short, Short> levelMap = new HashMap<Short, Short>();

    /**
     * Throws MapViewException for a null or empty path. The managers it creates are stored in
     * static fields, so building a second instance replaces them for all callers.
     */
    public DataManager(String rootPath) {
        super();
        
        if (TextUtils.isEmpty(rootPath)) {
            throw new MapViewException("the path is null or empty");
        }
        
        mapDownload=new MapDownload(rootPath);
        
        // 下载管理类传递给路由匹配
        RouteMatchModule.init();
        RouteMatchModule.setMapDownload(mapDownload);
        
        if (ViewModule.getInstance().isEEyeEnabled()) {
            eEyeManager=new EEyeManager(rootPath);
        }
        
        if (ViewModule.getInstance().isGasStationEnabled()) {
            gasStationManager=new GasStationManager(rootPath);
        }
    }

    /**
     * 初始化。
     * @param context -- 上下文。
     * @param dm -- 显示器度量信息。
     */
    public static void init(Context context, DisplayMetrics dm) {
        // Only the first call has any effect; later calls with other metrics are ignored.
        if (initialized) {
            return;
        }
        initialized = true;

        /**
         * 用于计算用户屏幕信息
         */
        if (dm.densityDpi == 320) {
            // At 320 dpi a 720×1280 screen in either orientation keeps the current density, 1.0 by
            // default. Other 320 dpi screens use their longer side over 1280, so 1080×1920 gives
            // 1.5.
            boolean optimized = ((dm.widthPixels == 720 && dm.heightPixels == 1280) || (dm.widthPixels == 1280 && dm.heightPixels == 720));
            if (!optimized) {
                float max = dm.heightPixels > dm.widthPixels ? dm.heightPixels : dm.widthPixels;
                DataManager.density = max / 1280.0f;
            }

        } else {
            // Any other dpi is scaled against 320; for example 480 gives 1.5 and 240 gives 0.75.
            DataManager.density = dm.densityDpi / 320.0f;
        }   
        
        screenWidth=dm.widthPixels;
        screenHeight=dm.heightPixels;
        
        dpi = dm.densityDpi;
        
        renderer = new StyleManager(context);
    }

    public static int getLevel() {
        return LevelManage.getLevel();
    }
    
    public static int getMaxLevel(){
        return LevelManage.getMaxLevel();
    }

    /**
     * Returns true if the tile's bounds overlap the screen bounds of at least one view; touching
     * edges count as overlapping because the tests are strict. With no views it returns false.
     */
    public static boolean isInView(TileKey key) {
        GeoRect bounds = key.getBounds();
        boolean result = false;

        for (GLView view : views) {
            boolean outScreen = bounds.getMinX() > view.status.screenBounds.getMaxX()
                    || bounds.getMaxX() < view.status.screenBounds.getMinX()
                    || bounds.getMinY() > view.status.screenBounds.getMaxY()
                    || bounds.getMaxY() < view.status.screenBounds.getMinY();
            if (!outScreen) {
                result = true;
                break;
            }
            result = false;
        }

        return result;
    }

    public static void clearCache() {
        cache.lock.lock();
        try {
            // Drops cells from the tail, the least recently used ones, until at most maxSize
            // remain. It recycles every layer of each dropped cell and sets dirty so a redraw can
            // follow.
            while (cache.entries.size() > cache.maxSize) {
                TileCell entry = cache.entries.removeLast();

                cache.lock.lock();
                try {
                    if (entry.items != null) {
                        int len = entry.items.size();
                        for (int i = 0; i < len; i++) {
                            entry.items.get(i).recycle();
                        }
                    }
                } finally {
                    cache.lock.unlock();
                }
                dirty = true;
            }
        } finally {
            cache.lock.unlock();
        }
    }

    public static void clearAll() {
        //清空cache
        cache.lock.lock();
        try {
            // Cells are removed without recycling their layers, and mapDownload must already be
            // set by the constructor.
            while (!cache.entries.isEmpty()) {
                cache.entries.removeLast();
            }
        } finally {
            cache.lock.unlock();
        }
        
        mapDownload.clear();
    }
}
