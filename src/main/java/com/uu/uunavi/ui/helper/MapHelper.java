package com.uu.uunavi.ui.helper;

import android.view.View;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.common.geometry.bean.GeoRect;
import com.uu.uunavi.ui.base.MapActivity;

/**
 * 地图界面助手的基类：助手属于一个地图界面（MapActivity.createMapHelper或getMapHelper给出），
 * 可用BaseHelper的等待对话框
 */
public abstract class MapHelper extends BaseHelper {

    protected final MapActivity mapActivity;

    protected MapHelper(MapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    // A tap on the map selected a position on a screen that selects one.
    public void onPositionSelected(GeoPoint position) {
    }

    /**
     * Fits the map to the bound, once the map has its size.
     */
    public void fitBound(final GeoRect bound) {
        if (mapActivity.getMapView().getWidth() > 0) {
            mapActivity.getMapView().fitBound(bound);
            return;
        }
        mapActivity.getMapView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);
                mapActivity.getMapView().fitBound(bound);
            }
        });
    }
}
