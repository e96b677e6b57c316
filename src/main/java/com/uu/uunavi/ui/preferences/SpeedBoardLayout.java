/*
 * Shows a speed reading as whole-number text in an inflated board layout.
 */
package com.uu.uunavi.ui.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.uu.uunavi.R;

public class SpeedBoardLayout extends FrameLayout {

    private TextView speedText;

    public SpeedBoardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.fragment_speed_board, this, true);
        speedText = (TextView) findViewById(R.id.speed_content_text);
    }

    /**
     * Multiplies by 3.6 in integer arithmetic: 10 gives 36000/1000 = 36, and 1 gives 3. Zero and
     * negative values show "0".
     */
    public final void setSpeed(int speed) {
        speedText.setText(speed > 0 ? String.valueOf(speed * 3600 / 1000) : "0");
    }
}
