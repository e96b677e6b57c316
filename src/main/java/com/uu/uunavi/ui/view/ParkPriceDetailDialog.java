package com.uu.uunavi.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uu.uunavi.R;

import java.util.List;

/**
 * 停车场的价格明细：每段收费一行，下面是收费说明；点对话框外关闭
 */
public class ParkPriceDetailDialog extends Dialog {

    public ParkPriceDetailDialog(Context context, List<String> priceDetails, String describe) {
        super(context, R.style.Dialog);
        setContentView(R.layout.park_price_detail_dialog);
        setCanceledOnTouchOutside(true);
        LinearLayout lines = (LinearLayout) findViewById(R.id.park_price_detail_lines);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (String detail : priceDetails) {
            TextView line = (TextView) inflater.inflate(R.layout.park_price_detail_item, lines, false);
            line.setText(detail);
            lines.addView(line);
        }
        TextView describeText = (TextView) findViewById(R.id.park_price_detail_describe);
        if (TextUtils.isEmpty(describe)) {
            describeText.setVisibility(View.GONE);
        } else {
            describeText.setText(describe);
        }
    }
}
