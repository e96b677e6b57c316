package com.uu.view.datamanage.label;

/**
 * 图层元素接口
 */
public interface LayerItem {
}
