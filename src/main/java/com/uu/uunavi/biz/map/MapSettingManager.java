package com.uu.uunavi.biz.map;

import com.uu.common.CommonModule;
import com.uu.view.model.StyleManager;

/**
 * 地图设置：白天、夜间场景
 */
public class MapSettingManager {

    private static MapSettingManager instance;

    public static synchronized MapSettingManager getInstance() {
        if (instance == null) {
            instance = new MapSettingManager();
        }
        return instance;
    }

    /**
     * Loaded styles are recoloured for the mode at once; styles still to load take the mode when
     * they load (the style loader holds the StyleManager lock while it loads).
     */
    public void setDayMode(boolean dayMode) {
        synchronized (StyleManager.class) {
            if (StyleManager.isLoaded()) {
                StyleManager.applyStyles(CommonModule.getInstance().getContext(), dayMode);
            } else {
                StyleManager.setDayMode(dayMode);
            }
        }
    }
}
