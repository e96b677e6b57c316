package com.uu.uunavi.biz.mine.systemmsg;

/**
 * 一条系统消息：标题、HTML 内容、发布时间（毫秒）、是否已读
 */
public class SystemMessage {
    public long id;
    public String title;
    public String content;
    public long time;
    public boolean read;
}
