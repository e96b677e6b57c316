package com.uu.uunavi.ui.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表的一行：行布局与其中各控件的内容
 */
public class ListRowVO {
    public int layoutId;
    public List<RowContentVO> contents = new ArrayList<RowContentVO>();
}
