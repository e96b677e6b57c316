package com.uu.uunavi.biz.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.uu.uunavi.ui.NormandyApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 屏幕开关的观察者
 */
public class ScreenObserver {

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();
    }

    private static ScreenObserver instance;

    private final List<ScreenStateListener> listeners = new CopyOnWriteArrayList<ScreenStateListener>();

    public static synchronized ScreenObserver getInstance() {
        if (instance == null) {
            instance = new ScreenObserver();
        }
        return instance;
    }

    private ScreenObserver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        NormandyApplication.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean on = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
                for (ScreenStateListener listener : listeners) {
                    if (on) {
                        listener.onScreenOn();
                    } else {
                        listener.onScreenOff();
                    }
                }
            }
        }, filter);
    }

    // A listener is told once of each change, however often it is added.
    public void addListener(ScreenStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
