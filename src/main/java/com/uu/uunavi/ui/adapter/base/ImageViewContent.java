package com.uu.uunavi.ui.adapter.base;

import android.view.View;

/**
 * 列表行中的图标：布局中的图片，只设可见性
 */
public class ImageViewContent extends ViewContent {

    public ImageViewContent(int viewId) {
        super(viewId);
    }

    @Override
    protected void bindView(View view) {
    }
}
