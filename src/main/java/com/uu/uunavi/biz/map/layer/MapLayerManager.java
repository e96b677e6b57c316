package com.uu.uunavi.biz.map.layer;

import android.graphics.BitmapFactory;

import com.uu.uunavi.R;
import com.uu.uunavi.biz.mine.mark.CloudMarkPointService;
import com.uu.uunavi.biz.route.history.HistoryManager;
import com.uu.uunavi.biz.route.history.HistoryRecord;
import com.uu.view.DrawParams;
import com.uu.view.GLView;
import com.uu.view.MapView;
import com.uu.view.SimpleIconOverlay;
import com.uu.view.ViewModule;
import com.uu.view.datamanage.DataManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 地图图层的开关：电子眼和加油站图层由地图模块绘制，收藏点、历史目的地和轨迹图层的开关在此保存，
 * 由绘制它们的地图界面读取。开关立即重绘已打开的地图。界面可登记它的地图显示某图层
 * （addLayer）：收藏点和历史目的地图层由此画在这些地图上，开着时显示，数据变了由refreshLayer重画。
 */
public class MapLayerManager {

    private static MapLayerManager instance;

    // Mark points and history destinations show until they are switched off; the track is off.
    private final Set<LayerType> shown = EnumSet.of(LayerType.MARK_POINT, LayerType.HISTORY_DEST);

    // each map's mark points
    private final Map<GLView, MarkPointOverlay> markPointOverlays = new WeakHashMap<GLView, MarkPointOverlay>();
    // each map's history destinations
    private final Map<GLView, SimpleIconOverlay> historyOverlays = new WeakHashMap<GLView, SimpleIconOverlay>();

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

    /**
     * The open maps of the screen's class show the layer while it is switched on; a screen adds
     * it as its map is made. Of the layers added here the mark points and the history destinations are drawn.
     */
    public synchronized void addLayer(Class<?> screen, LayerType type) {
        for (GLView view : new ArrayList<GLView>(DataManager.views)) {
            if (!screen.isInstance(view.getContext()) || !(view instanceof MapView)) {
                continue;
            }
            // the overlay reads its map's switch without holding it: a map nobody else holds is let go
            final WeakReference<GLView> map = new WeakReference<GLView>(view);
            if (type == LayerType.MARK_POINT && !markPointOverlays.containsKey(view)) {
                MarkPointOverlay overlay = new MarkPointOverlay(view.getContext()) {
                    @Override
                    public void draw(DrawParams params) {
                        if (isLayerShown(LayerType.MARK_POINT) && map.get().layersVisible) {
                            super.draw(params);
                        }
                    }
                };
                overlay.setMarkPoints(CloudMarkPointService.getMarkPoints(), -1);
                markPointOverlays.put(view, overlay);
                ((MapView) view).addOverlay(overlay);
            } else if (type == LayerType.HISTORY_DEST && !historyOverlays.containsKey(view)) {
                SimpleIconOverlay overlay = new SimpleIconOverlay(BitmapFactory.decodeResource(view.getResources(),
                        R.drawable.map_history_dest)) {
                    @Override
                    public void draw(DrawParams params) {
                        if (isLayerShown(LayerType.HISTORY_DEST) && map.get().layersVisible) {
                            super.draw(params);
                        }
                    }
                };
                setHistory(overlay);
                historyOverlays.put(view, overlay);
                ((MapView) view).addOverlay(overlay);
            }
        }
    }

    // The route history's destinations as last loaded, one icon each.
    private static void setHistory(SimpleIconOverlay overlay) {
        overlay.clear();
        for (HistoryRecord record : HistoryManager.getInstance().getRecords()) {
            overlay.addIcon(record.getPoint(), 0);
        }
    }

    // The layer's data changed: the maps showing it draw it anew.
    public synchronized void refreshLayer(LayerType type) {
        if (type == LayerType.MARK_POINT) {
            for (Map.Entry<GLView, MarkPointOverlay> map : markPointOverlays.entrySet()) {
                map.getValue().setMarkPoints(CloudMarkPointService.getMarkPoints(), -1);
                map.getKey().refresh();
            }
        } else if (type == LayerType.HISTORY_DEST) {
            for (Map.Entry<GLView, SimpleIconOverlay> map : historyOverlays.entrySet()) {
                setHistory(map.getValue());
                map.getKey().refresh();
            }
        }
    }
}
