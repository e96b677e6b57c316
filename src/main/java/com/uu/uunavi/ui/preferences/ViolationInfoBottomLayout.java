package com.uu.uunavi.ui.preferences;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uu.uunavi.R;

/**
 * 违章城市列表的脚：城市不到 MAX_CITIES 个时“添加城市”，满了时提示最多几个
 */
public class ViolationInfoBottomLayout extends LinearLayout {

    /** 一辆车最多查询的城市数 */
    public static final int MAX_CITIES = 5;

    /**
     * 点“添加城市”
     */
    public interface OnAddCityListener {
        void onAddCity();
    }

    private final TextView addCityText;
    private final TextView limitText;
    private OnAddCityListener listener;

    public ViolationInfoBottomLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.violation_info_bottom_layout, this, true);
        addCityText = (TextView) findViewById(R.id.violation_bottom_add_city);
        limitText = (TextView) findViewById(R.id.violation_bottom_limit);
        limitText.setText(context.getString(R.string.violation_city_limit, MAX_CITIES));
        addCityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddCity();
                }
            }
        });
    }

    /**
     * @param cityCount 已查询的城市数
     */
    public void setState(int cityCount) {
        addCityText.setVisibility(cityCount < MAX_CITIES ? View.VISIBLE : View.GONE);
        limitText.setVisibility(cityCount < MAX_CITIES ? View.GONE : View.VISIBLE);
    }

    public void setOnAddCityListener(OnAddCityListener listener) {
        this.listener = listener;
    }

    public void reset() {
        listener = null;
    }
}
