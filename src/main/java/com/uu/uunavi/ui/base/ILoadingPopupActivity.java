package com.uu.uunavi.ui.base;

/**
 * 弹出条可翻页的地图界面：翻过弹出条的最后一项或第一项时加载下一页或上一页
 */
public interface ILoadingPopupActivity {

    void loadNextPage();

    void loadPreviousPage();
}
