package com.uu.uunavi.ui.vo;

/**
 * 列表行中的文字
 */
public class TextRowContentVO extends RowContentVO {
    public String text;
    /** 文字中标出关键词 q */
    public boolean o;
    /** 关键词每一处都标出，否则只标第一处 */
    public boolean p;
    /** 要标出的关键词 */
    public String q;
}
