/*
 * An inflated row that shows three integer counts and passes taps on the whole row to a listener
 * set from outside.
 */
package com.uu.uunavi.ui.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uu.uunavi.R;

public class ViolationInfomationItemLayout extends RelativeLayout {

    private TextView violationContent;
    private TextView deductContent;
    private TextView finesContent;

    public ViolationInfomationItemLayout(Context context) {
        super(context);
        init(context);
    }

    public ViolationInfomationItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The listener may be set at any time or never. A tap with no listener set does nothing.
     */
    public final void setListener(ViolationInfomationItemListener listener) {
        this.listener = listener;
    }
    // 点击条目回调的监听器，由外部设置
    private ViolationInfomationItemListener listener;
    public interface ViolationInfomationItemListener{
        void onViolationClick();
    }

    /**
     * Each count is written as plain decimal text, so 0 shows "0".
     */
    public final void setValues(int violation,int deduct,int fines)
    {
        violationContent.setText(Integer.toString(violation));
        deductContent.setText(Integer.toString(deduct));
        finesContent.setText(Integer.toString(fines));
    }

    /**
     * Inflates into this layout, with it as the attached root, before finding the three text
     * views. setValues therefore only works after a constructor has run this.
     */
    private void init(Context _context) {
        LayoutInflater.from(_context).inflate(R.layout.violation_infomation_layout,
                this, true);

        violationContent=  (TextView) this.findViewById(R.id.violation_violation_content);
        deductContent=  (TextView) this.findViewById(R.id.violation_deduct_content);
        finesContent=  (TextView) this.findViewById(R.id.violation_fines_content);

        // 为条目设置点击监听器
        this.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 触发外部回调的方法
                if (listener != null) {
                    listener.onViolationClick();
                }
            }
        });
    }
}
