package com.uu.uunavi.ui.widget.popup;

import java.util.List;

/**
 * 弹出条的各项
 */
public class PopupContent<T> {

    private final List<T> items;

    public PopupContent(List<T> items) {
        this.items = items;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    // 0 for no list
    public int getCount() {
        return items == null ? 0 : items.size();
    }
}
