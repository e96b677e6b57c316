package com.uu.uunavi.biz.map.layer;

import com.uu.view.GLView;
import com.uu.view.ViewModule;
import com.uu.view.datamanage.DataManager;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Set;

/**
 * 地图图层的开关：电子眼和加油站图层由地图模块绘制，收藏点、历史目的地和轨迹图层的开关在此保存，
 * 由绘制它们的地图界面读取。开关立即重绘已打开的地图。
 */
public class MapLayerManager {

    private static MapLayerManager instance;

    // Mark points and history destinations show until they are switched off; the track is off.
    private final Set<LayerType> shown = EnumSet.of(LayerType.MARK_POINT, LayerType.HISTORY_DEST);

    public static synchronized MapLayerManager getInstance() {
        if (instance == null) {
            instance = new MapLayerManager();
        }
        return instance;
    }

    public void showLayer(LayerType type) {
        setLayerShown(type, true);
    }

    public void hideLayer(LayerType type) {
        setLayerShown(type, false);
    }

    public void setLayerShown(LayerType type, boolean show) {
        if (type == LayerType.EEYE) {
            ViewModule.getInstance().setEEyeEnabled(show);
        } else if (type == LayerType.GASSTATTION) {
            ViewModule.getInstance().setGasStationEnabled(show);
        } else {
            synchronized (shown) {
                if (show) {
                    shown.add(type);
                } else {
                    shown.remove(type);
                }
            }
        }
        for (GLView view : new ArrayList<GLView>(DataManager.views)) {
            view.refresh();
        }
    }

    public boolean isLayerShown(LayerType type) {
        if (type == LayerType.EEYE) {
            return ViewModule.getInstance().isEEyeEnabled();
        } else if (type == LayerType.GASSTATTION) {
            return ViewModule.getInstance().isGasStationEnabled();
        }
        synchronized (shown) {
            return shown.contains(type);
        }
    }
}
