package com.uu.common.hardware;

import android.content.Context;
import android.media.AudioManager;

import com.uu.common.CommonModule;

public class SystemServiceFactory {

    public static AudioManager getAudioManager() {
        return (AudioManager) CommonModule.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
    }
}
