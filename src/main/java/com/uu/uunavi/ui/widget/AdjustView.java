package com.uu.uunavi.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.uu.uunavi.R;

/**
 * 左右调节的选择器：中间显示选中的一项，点左侧选前一项，点右侧选后一项。各项取自布局的 android:entries。
 */
public class AdjustView extends View {

    private CharSequence[] items;
    private int selectedIndex;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AdjustView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        items = array.getTextArray(0);
        array.recycle();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        invalidate();
    }

    public String getSelectedText() {
        return items[selectedIndex].toString();
    }

    // A tap on the left third selects the item before, on the right third the item after.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (event.getX() < getWidth() / 3f && selectedIndex > 0) {
                setSelectedIndex(selectedIndex - 1);
            } else if (event.getX() > getWidth() * 2 / 3f && selectedIndex < items.length - 1) {
                setSelectedIndex(selectedIndex + 1);
            }
        }
        return true;
    }

    // An arrow is drawn in the theme colour where there is an item to move to, grey at either end.
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float middle = getHeight() / 2f;
        float size = getHeight() / 4f;
        Path left = new Path();
        left.moveTo(size, middle);
        left.lineTo(2 * size, middle - size);
        left.lineTo(2 * size, middle + size);
        left.close();
        paint.setColor(getResources().getColor(selectedIndex > 0 ? R.color.theme_color : R.color.grey_text_color));
        canvas.drawPath(left, paint);
        Path right = new Path();
        right.moveTo(getWidth() - size, middle);
        right.lineTo(getWidth() - 2 * size, middle - size);
        right.lineTo(getWidth() - 2 * size, middle + size);
        right.close();
        paint.setColor(getResources().getColor(selectedIndex < items.length - 1 ? R.color.theme_color : R.color.grey_text_color));
        canvas.drawPath(right, paint);
        paint.setColor(getResources().getColor(R.color.BlackColor));
        canvas.drawText(getSelectedText(), getWidth() / 2f, middle - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
