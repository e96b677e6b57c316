package com.uu.uunavi.ui.adapter.base;

/**
 * 列表行中控件的点击：收到设置点击时给的参数
 */
public interface ContentOnClickListener {

    void onContentClick(Object... args);
}
