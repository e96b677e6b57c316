package com.uu.uunavi.ui.preferences;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.uu.uunavi.photoview.PhotoView;

import java.io.File;

/**
 * 看大图的一页：可缩放的图片，图片未到时居中显示提示文字
 */
public class FeedbakViewPagerItemLayout extends FrameLayout {

    private final ImageLoader imageLoader;
    private final DisplayImageOptions displayOptions;
    private final PhotoView photoView;
    private final TextView hintText;

    public FeedbakViewPagerItemLayout(Context context, ImageLoader imageLoader, DisplayImageOptions displayOptions) {
        super(context);
        this.imageLoader = imageLoader;
        this.displayOptions = displayOptions;
        photoView = new PhotoView(context);
        addView(photoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        hintText = new TextView(context);
        hintText.setTextColor(Color.WHITE);
        addView(hintText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * 显示本机的图片文件
     */
    public void showPicture(String path) {
        imageLoader.displayImage(Uri.fromFile(new File(path)).toString(), photoView, displayOptions);
    }

    public void setHintText(String text) {
        hintText.setText(text);
    }
}
