package com.uu.guide.server.bean;

/**
 * 位图放大图：大小与图片名
 */
public class BitmapBroadenMap {

    // metres
    private int width;
    private int height;
    private String imageName;

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
}
