package com.uu.uunavi.biz.mine.setting;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 帮助信息监听的登记处：界面在创建时加入、销毁时移除，帮助信息或新版本状态变化时逐个通知
 */
public class HelpManager {

    private static final HelpManager instance = new HelpManager();

    // Copy-on-write, so a listener may be added or removed while the list is being notified.
    private final CopyOnWriteArrayList<HelpInfoListener> listeners = new CopyOnWriteArrayList<HelpInfoListener>();

    public static HelpManager getInstance() {
        return instance;
    }

    // A listener already added is not added twice.
    public void addListener(HelpInfoListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void removeListener(HelpInfoListener listener) {
        listeners.remove(listener);
    }

    /**
     * The listeners added so far, to notify; never null.
     */
    public Iterable<HelpInfoListener> getListeners() {
        return listeners;
    }
}
