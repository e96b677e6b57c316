package com.uu.common.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioTrack;

import com.uu.common.CommonModule;
import com.uu.common.hardware.audio.AudioProvider;
import com.uu.common.util.CopyFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ProviderFactoryTest {

    private final LinkedBlockingQueue<Integer> written = new LinkedBlockingQueue<Integer>();

    @Test
    public void theVoiceProviderSpeaksThroughTheAudioThread() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CommonModule.getInstance().initialize(context, context.getFilesDir().getPath(), "navi", "1.0", "uuid");
        // The voice pack as a first start leaves it: Robolectric lists assets under other names
        // than Android, so the app's own copy finds nothing there.
        File tts = new File(context.getFilesDir(), "tts");
        tts.mkdirs();
        CopyFile.copyToFile(new ByteArrayInputStream(new byte[1024 * 1024]), new File(tts, "pth.dat"));
        for (String prompt : new String[]{"12.wav", "13.wav", "15.wav"}) {
            CopyFile.copyToFile(context.getAssets().open("resource/tts/" + prompt), new File(tts, prompt));
        }
        ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
            @Override
            public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
                written.add(data.length);
            }
        });
        // a provider of this test's own, whose audio thread starts with the voice pack in place
        Field instance = ProviderFactory.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ProviderFactory.VoiceProvider voice = ProviderFactory.getInstance().getVoiceProvider();

        // prompt 13 (a 0.15 s beep with its header), two characters of speech, the trailing silence
        voice.speak("*13,前方");
        assertEquals(4844 + 2 * 6400 + 7168, (int) written.poll(10, TimeUnit.SECONDS));

        ProviderFactory.getInstance().getAudioProvider().switchLanguage(AudioProvider.AudioLanguage.AUDIO_YY);
        voice.speak("好");
        // a short clip is padded to a second's 16000 bytes
        assertEquals(16000, (int) written.poll(10, TimeUnit.SECONDS));

        voice.setSpeaking(false);
        voice.speak("静音");
        assertNull(written.poll(2, TimeUnit.SECONDS));
        assertEquals(1, ProviderFactory.getInstance().getAudioProvider().adjustIncrease(2));
    }
}
