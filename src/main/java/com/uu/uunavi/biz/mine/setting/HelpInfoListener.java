package com.uu.uunavi.biz.mine.setting;

/**
 * 帮助信息与新消息（新版本）状态的监听，经 HelpManager 注册。回调可在任意线程上到达。
 */
public interface HelpInfoListener {

    // 帮助信息（微信、QQ、微博、客服热线）已更新
    void onHelpInfoChanged();

    // 新消息提示的状态变了：有新版本可升级时各界面显示提示点
    void onNewsStateChanged();
}
