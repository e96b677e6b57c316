package com.uu.uunavi.ui.vo;

/**
 * 列表行中的文字
 */
public class TextRowContentVO extends RowContentVO {
    public String text;
    /** 控件的可见性，View.VISIBLE 等 */
    public int visibility;
}
