package com.uu.uunavi.ui.vo;

/**
 * 帮助信息：微信、QQ、微博、客服热线（多个号码以 ";" 分隔）及其服务时间
 */
public class HelpVo {

    private String weixinInfo;
    private String qqInfo;
    private String weiboInfo;
    private String hotlineNumber;
    private String hotlineInterval;

    public String getWeixinInfo() {
        return weixinInfo;
    }

    public String getQqInfo() {
        return qqInfo;
    }

    public String getWeiboInfo() {
        return weiboInfo;
    }

    public String getHotlineNumber() {
        return hotlineNumber;
    }

    public String getHotlineInterval() {
        return hotlineInterval;
    }
}
