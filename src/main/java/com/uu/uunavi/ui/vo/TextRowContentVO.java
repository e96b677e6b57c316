package com.uu.uunavi.ui.vo;

/**
 * 列表行中的文字
 */
public class TextRowContentVO extends RowContentVO {
    public String text;
}
