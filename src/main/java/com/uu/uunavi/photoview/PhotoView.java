package com.uu.uunavi.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class PhotoView extends ImageView implements IPhotoView {

    private PhotoViewAttacher attacher;
    private ScaleType pendingScaleType;

	public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public PhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        super.setScaleType(ScaleType.MATRIX);
        setup();
    }

    private void setup() {

        if (attacher == null || attacher.getImageView() == null) {
            attacher = new PhotoViewAttacher(this);
        }

        if (null != pendingScaleType) {
            setScaleType(pendingScaleType);
            pendingScaleType = null;
        }

    }

    @Override
    public ScaleType getScaleType() {
        // The library's attacher checks that a view other than its own PhotoView reports the
        // MATRIX it draws by (also while the attacher is being made); the fitting type is kept by
        // the attacher.
        return super.getScaleType();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);

        // Update the attacher with the new Drawable..
        // This will allow us to show the new Drawable
        if (null != attacher) {
            attacher.update();
        }

    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);

        // Update the attacher with the new Drawable..
        // This will allow us to show the new Drawable
        if (null != attacher) {
            attacher.update();
        }

    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);

        // Update the attacher with the new Drawable..
        // This will allow us to show the new Drawable
        if (null != attacher) {
            attacher.update();
        }

    }



    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        attacher.setOnLongClickListener(l);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (null != attacher) {
            attacher.setScaleType(scaleType);
        } else {
            pendingScaleType = scaleType;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        attacher.cleanup();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        setup();
        super.onAttachedToWindow();
    }

}
