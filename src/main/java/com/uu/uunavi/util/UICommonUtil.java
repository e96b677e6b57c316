package com.uu.uunavi.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ScrollView;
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

    // Scrolls the scroll view to y once the view in it has been laid out again.
    public static void scrollToPosition(final ScrollView scrollView, View view, final int y) {
        view.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, y);
            }
        });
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
}
