package com.uu.uunavi.ui.helper;

import com.uu.common.geometry.bean.GeoPoint;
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
}
