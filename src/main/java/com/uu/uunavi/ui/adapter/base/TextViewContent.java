package com.uu.uunavi.ui.adapter.base;

import android.view.View;
import android.widget.TextView;

/**
 * 列表行中的文字；没有文字的只设可见性与点击
 */
public class TextViewContent extends ViewContent {

    private final String text;

    public TextViewContent(int viewId) {
        this(viewId, null);
    }

    public TextViewContent(int viewId, String text) {
        super(viewId);
        this.text = text;
    }

    @Override
    protected void bindView(View view) {
        if (text != null) {
            ((TextView) view).setText(text);
        }
    }
}
