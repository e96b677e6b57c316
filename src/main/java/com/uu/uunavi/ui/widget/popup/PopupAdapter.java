package com.uu.uunavi.ui.widget.popup;

import android.view.View;

/**
 * 地图下方弹出条的适配器：为每一项生成视图；弹出条翻到一项时由onItemSelected告知
 * （MapActivity.setPopupAdapter）
 */
public abstract class PopupAdapter<T> {

    private final PopupContent<T> content;

    public PopupAdapter(PopupContent<T> content) {
        this.content = content;
    }

    public abstract View createItemView(int position);

    // The bar turned to the item; subclasses show it on the map.
    public void onItemSelected(int position) {
    }

    public int getCount() {
        return content.getCount();
    }
}
