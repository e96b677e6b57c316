package com.uu.uunavi.ui.helper;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.uunavi.ui.FeedbackChooseLocationActivity;

/**
 * 反馈意见－选择位置的地图助手：地图上点了一个点，底部的提示便收起
 */
public class FeedbackChooseLocationHelper extends MapHelper {

    private final FeedbackChooseLocationActivity activity;

    public FeedbackChooseLocationHelper(FeedbackChooseLocationActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onPositionSelected(GeoPoint position) {
        activity.setBottomTipVisible(false);
    }
}
