package com.uu.uunavi.ui.adapter.popup;

import com.uu.common.geometry.bean.GeoPoint;

/**
 * 普通泡泡的内容：泡泡显示的一项（T，如公交站、收藏点、选中的位置）的名称、地址、位置和样式
 */
public abstract class NormalContentAdapter<T> {

    public abstract String getName(Object item);

    public abstract String getAddress(Object item);

    public abstract GeoPoint getGeoPoint(Object item);

    // 0: no icon
    public int getIconType(Object item) {
        return 0;
    }

    // the drawable of the item, 0 for none
    public int getIconId(Object item) {
        return 0;
    }

    public boolean hasNaviButton() {
        return true;
    }

    public boolean hasDetailButton() {
        return true;
    }

    // whether the name and address are HTML
    public boolean isHtml() {
        return false;
    }

    public int getPopupType() {
        return 0;
    }
}
