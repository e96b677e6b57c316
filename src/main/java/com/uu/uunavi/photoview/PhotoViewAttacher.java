package com.uu.uunavi.photoview;

import android.widget.ImageView;

/**
 * 给图片控件加上双指缩放、双击缩放与拖动：PhotoView 库的 PhotoViewAttacher
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }
}
