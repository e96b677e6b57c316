package com.uu.uunavi.ui.base;

import com.uu.view.MapController;
import com.uu.view.MapView;
import com.uu.view.Overlay;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图界面的基类：界面的地图、其控制器与图层
 */
public abstract class MapActivity extends BaseActivity {

    public MapView mapView;
    private final List<Overlay> hiddenOverlays = new ArrayList<Overlay>();

    public MapView getMapView() {
        return mapView;
    }

    public MapController getMapController() {
        return mapView.getController();
    }

    // Hides the layers drawn over the map, or shows them again.
    public void setMapLayerVisible(boolean visible) {
        if (visible) {
            for (Overlay overlay : hiddenOverlays) {
                mapView.addOverlay(overlay);
            }
            hiddenOverlays.clear();
        } else {
            hiddenOverlays.addAll(mapView.getOverlays());
            for (Overlay overlay : hiddenOverlays) {
                mapView.getOverlays().remove(overlay);
            }
            mapView.refresh();
        }
    }
}
