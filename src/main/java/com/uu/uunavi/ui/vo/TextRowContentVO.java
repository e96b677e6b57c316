package com.uu.uunavi.ui.vo;

/**
 * 列表行中的文字
 */
public class TextRowContentVO extends RowContentVO {
    public String text;
    /** 文字中标出关键词 keyword */
    public boolean markKeyword;
    /** 关键词每一处都标出，否则只标第一处 */
    public boolean markAll;
    /** 要标出的关键词 */
    public String keyword;
}
