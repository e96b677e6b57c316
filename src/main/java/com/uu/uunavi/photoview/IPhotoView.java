package com.uu.uunavi.photoview;

import android.view.View;
import android.widget.ImageView;

/**
 * 可缩放图片控件的接口
 */
public interface IPhotoView {

    ImageView.ScaleType getScaleType();

    void setScaleType(ImageView.ScaleType scaleType);

    void setOnLongClickListener(View.OnLongClickListener listener);
}
