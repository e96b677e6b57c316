package com.uu.uunavi.ui.vo.feedback;

import android.content.Context;

import com.uu.uunavi.util.UICommonUtil;

/**
 * 语音条的显示
 */
public class FeedbackVoiceVo {

    /**
     * 语音条的宽度（像素）随时长（秒）增长：1 秒 70dp，60 秒及以上 200dp
     */
    public static int calculateVoiceWidth(Context context, int seconds) {
        int clamped = Math.max(1, Math.min(60, seconds));
        return UICommonUtil.dipToPx(context, 70f + (clamped - 1) * 130f / 59f);
    }
}
