package com.uu.uunavi.ui.base;

import com.uu.uunavi.ui.adapter.popup.NormalContentAdapter;

/**
 * 普通泡泡的地图界面：点击泡泡中的一项时由界面给出可做的操作
 */
public interface INormalPopupActivity {

    void onPopupItemClick(NormalContentAdapter adapter, Object item);
}
