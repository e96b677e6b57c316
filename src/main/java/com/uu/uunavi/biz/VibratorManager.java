package com.uu.uunavi.biz;

import android.content.Context;
import android.os.Vibrator;

import com.uu.common.CommonModule;

/**
 * 震动提示
 */
public class VibratorManager {

    private static final VibratorManager instance = new VibratorManager();

    public static VibratorManager getInstance() {
        return instance;
    }

    /**
     * 震动指定的毫秒数；设备没有震动器时不做什么
     */
    public void vibrate(long milliseconds) {
        Vibrator vibrator = (Vibrator) CommonModule.getInstance().getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(milliseconds);
        }
    }
}
