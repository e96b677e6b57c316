package com.uu.uunavi.domains;

/**
 * 意见反馈的界面状态
 */
public class FeedBackType {

    /**
     * 意见反馈界面是否正在显示：显示时取到的客服回复即为已读
     */
    public static boolean feedbackPageShown;
}
