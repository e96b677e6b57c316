package com.uu.uunavi.ui.vo;

/**
 * 列表行中的图片：网址或资源，selected 为控件的选中状态
 */
public class ImageRowContentVO extends RowContentVO {
    public int imageResId;
    public String imageUrl;
    public boolean selected;
}
