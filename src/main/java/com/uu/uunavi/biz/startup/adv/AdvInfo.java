package com.uu.uunavi.biz.startup.adv;

/**
 * 启动广告：标识、显示时长及投放期，与广告服务器回答的字段对应
 */
public class AdvInfo {

    private String id;
    private long showTime; // 显示时长，毫秒
    private long beginTime; // 投放期，毫秒时间
    private long endTime;
    private String imageUrl;

    public String getId() {
        return id;
    }

    public long getShowTime() {
        return showTime;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
