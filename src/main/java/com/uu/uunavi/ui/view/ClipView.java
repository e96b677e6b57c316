/*
 * Draws the crop overlay. Translucent black bands cover everything outside a centred square, and a
 * white 2 px outline marks its edges. When both views share a size, the square matches the region
 * ClipImageView crops.
 */
package com.uu.uunavi.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ClipView extends View {

    private Paint paint = new Paint();

    public ClipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipView(Context context) {
        this(context, null);
    }

    public ClipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int mGap = 50;
        int mWidth = getWidth();
        int mHeight = getHeight();
        // The window is the square ClipImageView crops: the width less 50 px per side. For
        // example, a 1080 px width gives 980 x 980.
        int mClipHeight = mWidth - 2 * mGap;
        int mRecHeight = mClipHeight;

        paint.setColor(0xaa000000); // 整个屏幕的背影色
        // Top and bottom bands span the full width. For a 1920 px tall view with a 980 px window,
        // the top band ends at y 470 and the bottom band starts at 1450.
        canvas.drawRect(0, 0, mWidth, (mHeight - mRecHeight) / 2, paint);
        canvas.drawRect(0, (mHeight - mRecHeight) / 2 + mRecHeight, mWidth, mHeight,
                paint);
        // The side strips span only the window's height, so the translucent colour does not
        // overlap the top and bottom bands and darken the corners.
        canvas.drawRect(0, (mHeight - mRecHeight) / 2, mGap, (mHeight - mRecHeight) / 2
                + mRecHeight, paint);
        canvas.drawRect(mWidth - mGap, (mHeight - mRecHeight) / 2, mWidth, (mHeight - mRecHeight)
                / 2 + mRecHeight, paint);

        paint.setColor(0xffffffff); // 白色边框
        paint.setStrokeWidth(2.0F);
        // Each line traces one edge of the window: top, bottom, left, right.
        canvas.drawLine(mGap, (mHeight - mRecHeight) / 2, mWidth - mGap, (mHeight - mRecHeight) / 2,
                paint);
        canvas.drawLine(mGap, (mHeight - mRecHeight) / 2 + mRecHeight, mWidth - mGap,
                (mHeight - mRecHeight) / 2 + mRecHeight, paint);
        canvas.drawLine(mGap, (mHeight - mRecHeight) / 2, mGap, (mHeight - mRecHeight) / 2
                + mRecHeight, paint);
        canvas.drawLine(mWidth - mGap, (mHeight - mRecHeight) / 2, mWidth - mGap,
                (mHeight - mRecHeight) / 2 + mRecHeight, paint);
    }
}
