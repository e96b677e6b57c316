package com.uu.uunavi.biz.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.uu.uunavi.ui.NormandyApplication;

import java.lang.ref.WeakReference;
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

    private final List<WeakReference<ScreenStateListener>> listeners = new CopyOnWriteArrayList<WeakReference<ScreenStateListener>>();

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
                for (WeakReference<ScreenStateListener> reference : listeners) {
                    ScreenStateListener listener = reference.get();
                    if (listener == null) {
                        listeners.remove(reference);
                    } else if (on) {
                        listener.onScreenOn();
                    } else {
                        listener.onScreenOff();
                    }
                }
            }
        }, filter);
    }

    // A listener is told once of each change, however often it is added, and only while something else holds it:
    // the screens add theirs and never remove them.
    public void addListener(ScreenStateListener listener) {
        for (WeakReference<ScreenStateListener> reference : listeners) {
            if (reference.get() == listener) {
                return;
            }
        }
        listeners.add(new WeakReference<ScreenStateListener>(listener));
    }
}
