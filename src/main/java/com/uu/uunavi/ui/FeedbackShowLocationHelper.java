package com.uu.uunavi.ui;

import com.uu.uunavi.ui.helper.MapHelper;

/**
 * 反馈意见－查看位置的地图助手
 */
public class FeedbackShowLocationHelper extends MapHelper {

    public FeedbackShowLocationHelper(FeedbackShowLocationActivity activity) {
        super(activity);
    }
}
