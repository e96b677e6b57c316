package com.uu.uunavi.ui.base;

import com.uu.uunavi.ui.adapter.popup.NormalContentAdapter;

/**
 * 在地图上选点的界面：确认选择时收到所选的位置（MapActivity.confirmSelection）
 */
public interface ISelectPositionPopupActivity {

    void onPositionSelected(NormalContentAdapter adapter, Object item);
}
