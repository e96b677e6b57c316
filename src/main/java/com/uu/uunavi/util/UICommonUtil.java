package com.uu.uunavi.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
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

    // The height of the system status bar in pixels; 0 when the system names none.
    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    // A speed in km/h: 36 gives "36km/h".
    public static String formatSpeed(long speed) {
        return speed + "km/h";
    }

    // Opens the address in the app that shows it, a browser for a web page; nothing when none can.
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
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
