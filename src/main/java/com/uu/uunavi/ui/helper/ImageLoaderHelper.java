package com.uu.uunavi.ui.helper;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 网上的图片：由图片加载器按同一组选项载入图片控件
 */
public class ImageLoaderHelper {

    private final ImageLoader imageLoader;
    private final DisplayImageOptions options;

    public ImageLoaderHelper(ImageLoader imageLoader, DisplayImageOptions options) {
        this.imageLoader = imageLoader;
        this.options = options;
    }

    public void displayImage(ImageView imageView, String url, ImageLoadingListener listener) {
        imageLoader.displayImage(url, imageView, options, listener);
    }
}
