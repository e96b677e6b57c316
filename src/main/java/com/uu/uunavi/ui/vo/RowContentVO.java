package com.uu.uunavi.ui.vo;

/**
 * 列表行中一个控件的内容
 */
public abstract class RowContentVO {
    /** 控件的 id */
    public int viewId;
    /** 0 文字，2 图片 */
    public int resourceType;
    /** 控件的可见性，View.VISIBLE 等 */
    public int visibility;
}
