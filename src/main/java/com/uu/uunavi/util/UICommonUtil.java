package com.uu.uunavi.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 界面的通用处理
 */
public class UICommonUtil {

    // A mobile number in groups of 3, 4 and 4 digits: 138 0013 8000.
    public static String formatPhoneNumber(String number) {
        if (number == null || !number.matches("\\d{11}")) {
            return number;
        }
        return number.substring(0, 3) + " " + number.substring(3, 7) + " " + number.substring(7);
    }

    // A text of one line is centred, a longer one starts at the left.
    public static void adjustTextLayout(Context context, final TextView textView) {
        textView.post(new Runnable() {
            @Override
            public void run() {
                textView.setGravity(textView.getLineCount() > 1 ? Gravity.LEFT | Gravity.CENTER_VERTICAL : Gravity.CENTER);
            }
        });
    }

    public static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    // A dialog's text, 16sp on a narrow screen (under 360dp across) and 18sp on a wider one.
    public static void adaptTextSize(Context context, TextView textView) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, metrics.widthPixels / metrics.density < 360 ? 16 : 18);
    }

    /**
     * A dialog's list as high as its rows, but no higher than two thirds of the screen less the
     * dialog's title (pixels), beyond which it scrolls.
     */
    public static void adjustListViewHeight(Context context, ListView listView, int titleHeight) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int width = View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            row.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += row.getMeasuredHeight() + listView.getDividerHeight();
        }
        int most = context.getResources().getDisplayMetrics().heightPixels * 2 / 3 - titleHeight;
        listView.getLayoutParams().height = Math.max(0, Math.min(height, most));
        listView.requestLayout();
    }
}
