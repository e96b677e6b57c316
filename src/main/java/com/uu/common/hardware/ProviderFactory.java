package com.uu.common.hardware;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.uu.common.CommonModule;
import com.uu.common.hardware.audio.AudioProvider;
import com.uu.common.hardware.phone.ITelePhonyListener;

/**
 * 设备能力的入口：语音、音频、网络、屏幕、电话和系统状态。首次取得时启动语音线程，
 * 因此须在 CommonModule 初始化之后。
 */
public class ProviderFactory {

    private static ProviderFactory instance;

    private final AudioProvider audioProvider = new AudioProvider();
    private final VoiceProvider voiceProvider = new VoiceProvider();
    private final NetworkProvider networkProvider = new NetworkProvider();
    private final ScreenProvider screenProvider = new ScreenProvider();
    private final PhoneProvider phoneProvider = new PhoneProvider();
    private final StatusProvider statusProvider = new StatusProvider();

    private ProviderFactory() {
        audioProvider.startThread();
    }

    public static synchronized ProviderFactory getInstance() {
        if (instance == null) {
            instance = new ProviderFactory();
        }
        return instance;
    }

    public AudioProvider getAudioProvider() {
        return audioProvider;
    }

    public VoiceProvider getVoiceProvider() {
        return voiceProvider;
    }

    public NetworkProvider getNetworkProvider() {
        return networkProvider;
    }

    public ScreenProvider getScreenProvider() {
        return screenProvider;
    }

    public PhoneProvider getPhoneProvider() {
        return phoneProvider;
    }

    public StatusProvider getStatusProvider() {
        return statusProvider;
    }

    private static Object service(String name) {
        return CommonModule.getInstance().getContext().getSystemService(name);
    }

    /**
     * 语音播报：文本格式见 AudioProvider（"*13,文本"）
     */
    public class VoiceProvider {

        public void speak(String text) {
            audioProvider.submit(text);
        }

        // 取消尚未播报的文本
        public void cancel(String text) {
            audioProvider.removeTask(text);
        }

        public boolean isSpeaking() {
            return audioProvider.isSpeaking();
        }

        // false 停止语音播报，true 恢复
        public void setSpeaking(boolean speaking) {
            audioProvider.setSuspended(!speaking);
        }

        // +1 调高，-1 调低
        public void adjustVolume(int direction) {
            audioProvider.setVolume(direction);
        }
    }

    public static class NetworkProvider {

        // 2 已连接，0 未连接
        public int getNetworkState() {
            NetworkInfo info = activeNetwork();
            return info != null && info.isConnected() ? 2 : 0;
        }

        public boolean isWifi() {
            NetworkInfo info = activeNetwork();
            return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
        }

        public boolean isRoaming() {
            NetworkInfo info = activeNetwork();
            return info != null && info.isRoaming();
        }

        private static NetworkInfo activeNetwork() {
            return ((ConnectivityManager) service(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        }
    }

    public static class ScreenProvider {

        public boolean isScreenOn() {
            return ((PowerManager) service(Context.POWER_SERVICE)).isInteractive();
        }
    }

    public static class PhoneProvider {

        /**
         * Tells the listener of each call state change. Call it on a thread with a Looper.
         */
        public void addListener(final ITelePhonyListener listener) {
            ((TelephonyManager) service(Context.TELEPHONY_SERVICE)).listen(new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String phoneNumber) {
                    listener.onCallStateChanged(state);
                }
            }, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    public static class StatusProvider {

        // 媒体音量为 0 时为静音
        public boolean isMuted() {
            return SystemServiceFactory.getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
        }
    }
}
