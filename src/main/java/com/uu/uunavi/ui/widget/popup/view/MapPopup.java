package com.uu.uunavi.ui.widget.popup.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.uu.uunavi.R;

/**
 * 地图下方的泡泡：一块面板，具体的泡泡放入内容；由MapActivity.showPopup(MapPopup)显示，
 * closePopup关闭
 */
public class MapPopup extends FrameLayout {

    public MapPopup(Context context) {
        super(context);
        setBackgroundColor(getResources().getColor(R.color.panel_color));
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
    }
}
