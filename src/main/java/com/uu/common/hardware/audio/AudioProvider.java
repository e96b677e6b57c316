/*
 * Speaks comma-separated text through a native TTS engine and an AudioTrack, on one background
 * worker thread fed by a bounded task queue. Callers add text with submit and language changes
 * with switchLanguage; both go through enqueueTask, and the loop started by startThread takes the
 * tasks one at a time. Before looping, the worker checks the voice file and the prompt-sound files
 * on external storage and recopies them from assets when any looks too small. A switch task
 * restarts the engine with a voice file and re-applies the stored increase level. A text task is
 * synthesized part by part, optionally after a cached prompt sound, and written to the track in
 * one block; requestStop ends the loop only when the worker next wakes.
 */
package com.uu.common.hardware.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.SparseArray;

import com.uu.common.CommonModule;
import com.uu.common.hardware.SystemServiceFactory;
import com.uu.common.log.SimpleLog;
import com.uu.common.util.Closer;
import com.uu.common.util.DeleteFileUtil;
import com.uu.common.util.DenotationUtil;
import com.uu.common.util.ExStorageFileConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.util.ByteArrayBuffer;

/**
 * 音频输出类，基于 TTS 合成并通过 AudioTrack 播放。
 */
public class AudioProvider {

    /**
     * A first part starting with this character names a prompt sound by the two digits after it,
     * e.g. "*12".
     */
    private final byte markerByte = '*'; // "*"
    /**
     * Only these three ids are loaded from the TTS directory, and their files are size-checked
     * when the thread starts.
     */
    private final byte firstSoundId = 12, secondSoundId = 13, thirdSoundId = 15;
    /**
     * Keyed by sound id, filled by the worker on first use and never emptied.
     */
    private SparseArray<byte[]> audioCache = new SparseArray<>(3); // 缓存已读取的提示音数据

    private static class VoiceTask {
        String text;
        VoiceTask(String text) {
            this.text = text;
        }
    }

    /**
     * Carries the voice file for one language; its text is null, so removeTask never matches it.
     */
    private static class SwitchVoiceTask extends VoiceTask {
        AudioLanguage language;
        String filePath;
        SwitchVoiceTask(AudioLanguage language, String filePath) {
            super(null);
            this.language = language;
            this.filePath = filePath;
        }
    }

    /**
     * Holds at most 10 tasks; once it is full, further offers are dropped without notice.
     */
    private ArrayBlockingQueue<VoiceTask> taskQueue = new ArrayBlockingQueue<VoiceTask>(10);
    private boolean sT;
    /**
     * Set when the worker takes a text task and cleared in the loop's finally only once the queue
     * is empty, so it stays true across back-to-back texts.
     */
    private boolean speaking;
    private Thread thread = null;
    private volatile boolean stopRequested = false;
    private int channelCount;
    private ReentrantLock lock = new ReentrantLock();
    private AudioManager audioManager;
    private int bytesPerSample;
    private final int sampleRate = 16000;
    private AudioTrack track;
    /**
     * Kept so the same level is applied again after each engine restart on a language switch.
     */
    private int increaseLevel;
    private AudioLanguage language;
    public enum AudioLanguage {

        /*添加静态语言包*/
        AUDIO_PTH(ExStorageFileConfig.getPthVoicePath()),
        AUDIO_YY(ExStorageFileConfig.getYyVoicePath());

        /**
         * Created once per constant, so the worker can tell the current language by comparing
         * references with language.switchTask.
         */
        VoiceTask switchTask;

        AudioLanguage(String filePath) {
            this.switchTask = new SwitchVoiceTask(this, filePath);
        }

    }

    /**
     * Only sets a flag; the worker sees it after the current task ends or when its day-long poll
     * times out.
     */
    public final void requestStop() {
        this.stopRequested = true;
    }

    /**
     * 初始化
     */
    public AudioProvider() {
        try {
            // A load failure is only printed, and construction goes on to set up the track.
            System.loadLibrary("sdk_tts");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        sT = false;
        speaking = false;
        audioManager = SystemServiceFactory.getAudioManager();
        initAudioTrack();
    }

    /**
     * 调节音量
     */
    public final void setVolume(int direction) {
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * The level is stored before the native call, so a later language switch re-applies it even if
     * this call throws.
     */
    public final int adjustIncrease(int level) {
        this.increaseLevel = level;
        return TTSAdjustIncrease(level);
    }

    /**
     * 静音
     */
    public final void setSuspended(boolean suspended) {
        // While true, the worker still takes text tasks off the queue but skips them, so text
        // submitted meanwhile is dropped, not delayed.
        this.sT = suspended;
    }

    /**
     * 从队列中移除尚未播报的文本任务
     */
    public final boolean removeTask(String task) {
        // Removes only the first queued text equal to the argument; returns false when none
        // matches, including a task the worker has already taken.
        try {
            this.lock.lock();
            for (VoiceTask queued : taskQueue) {
                if (queued.text != null && queued.text.equals(task)) {
                    return taskQueue.remove(queued);
                }
            }
            return false;
        } finally {
            this.lock.unlock();
        }
    }

    public final void submit(String text) {
        enqueueTask(new VoiceTask(text));
    }

    private void enqueueTask(VoiceTask task) {
        try {
            lock.lock();
            // offer never blocks the caller, and its result is ignored, so a task beyond the tenth
            // is lost.
            taskQueue.offer(task);
        } finally {
            lock.unlock();
        }
    }

    public final boolean isSpeaking() {
        return speaking;
    }

    /**
     * Returns -2 without creating a track when getMinBufferSize reports one of its error codes,
     * else 0.
     */
    private int initAudioTrack() {
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, 2, 2);
        int result = -2;
        if ((-2 == minBufferSize) || (-1 == minBufferSize)) {
            return result;
        }
        try {
            // The buffer is at least sampleRate bytes: a minimum of 3840 becomes 16000, while
            // 20000 stays 20000.
            int bufferSize = minBufferSize >= sampleRate ? minBufferSize : sampleRate;
            track = new AudioTrack(3, sampleRate, 2, 2, bufferSize, 1);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        this.channelCount = 2;
        this.bytesPerSample = 1;
        result = 0;
        return result;
    }

    private int pendingCount() {
        try {
            lock.lock();
            return this.taskQueue.size();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Must be called before queued text is spoken; it resets the stop flag and the current
     * language, then queues the default-language switch.
     */
    public final void startThread() {
        stopRequested = false;
        language = null;
        // Queued ahead of any text, and of a language asked for while the thread starts, so the
        // engine is started by the first task the loop takes.
        switchLanguage(AudioLanguage.AUDIO_PTH);
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                {
                    // These four files are opened only to measure their sizes; if one fails to
                    // open, its length and every later one stay 0.
                    File file = new File(ExStorageFileConfig.getPthVoicePath());
                    File file12 = new File(ExStorageFileConfig.getTtsDirPath() + File.separator + firstSoundId + ".wav");
                    File file13 = new File(ExStorageFileConfig.getTtsDirPath() + File.separator + secondSoundId + ".wav");
                    File file15 = new File(ExStorageFileConfig.getTtsDirPath() + File.separator + thirdSoundId + ".wav");

                    InputStream inputStreams[] = new InputStream[]{null, null, null, null};
                    int availbaleLength1 = 0, availbaleLength12 = 0, availbaleLength13 = 0, availbaleLength15 = 0;
                    try {
                        inputStreams[0] = new FileInputStream(file);
                        availbaleLength1 = inputStreams[0].available();
                        inputStreams[1] = new FileInputStream(file12);
                        availbaleLength12 = inputStreams[1].available();
                        inputStreams[2] = new FileInputStream(file13);
                        availbaleLength13 = inputStreams[2].available();
                        inputStreams[3] = new FileInputStream(file15);
                        availbaleLength15 = inputStreams[3].available();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        Closer.closeQuietly(inputStreams);
                    }
                    // Deletes and recopies the whole TTS directory when the voice file is under 1
                    // MiB or any prompt sound is under 1 KiB, which includes missing files, since
                    // their lengths stay 0.
                    if (!file.exists() || (file.exists() && availbaleLength1 < 1024 * 1024)
                            || availbaleLength12 < 1024 || availbaleLength15 < 1024 || availbaleLength13 < 1024) {
                        DeleteFileUtil.deleteFile(new File(ExStorageFileConfig.getTtsDirPath()));
                        copyAssets();
                    }
                }
                while (!stopRequested) {
                    try {
                        // Times out after a day, so the loop rechecks stopRequested even when no
                        // tasks arrive.
                        VoiceTask voicetask = taskQueue.poll(86400, TimeUnit.SECONDS);
                        if (voicetask == null) {
                            continue;
                        }
                        if (language == null && !(voicetask instanceof SwitchVoiceTask)) {
                            // Text ahead of any switch goes back to the queue, and the default
                            // language is started first.
                            taskQueue.offer(voicetask);
                            voicetask = AudioLanguage.AUDIO_PTH.switchTask;
                        }
                        if (voicetask instanceof SwitchVoiceTask) {
                            boolean switchFlage = language == null;
                            if (!switchFlage) {
                                // A different language's task stops the running engine first; the
                                // current language's own task is skipped without a restart.
                                switchFlage = language.switchTask != voicetask;
                                if (switchFlage) {
                                    TTSStop();
                                }
                            }
                            if (switchFlage) {
                                // Set first, so that text is taken from the queue even when the
                                // engine fails to start.
                                language = ((SwitchVoiceTask) voicetask).language;
                                // 切换语言
                                TTSStart(((SwitchVoiceTask) voicetask).filePath);
                                try {
                                    adjustIncrease(increaseLevel);
                                } catch (Exception ignored) {ignored.printStackTrace();}
                            }
                            continue;
                        }
                        if (language == null) {/*switch thread coming*/
                            taskQueue.offer(voicetask);
                            continue;
                        }
                        String text = voicetask.text; // 语音文本
                        speaking = true;
                        if (sT) {
                            continue;
                        }
                        // Example: "*12,Hello,World" gives three parts; the first selects prompt
                        // sound 12 and the other two are synthesized in order.
                        String[] parts = text.split(",");
                        if ((parts == null || parts.length <= 0)) {
                            continue; // 无可以语言
                        }
                        int i = parts.length;
                        ByteArrayBuffer buffer = new ByteArrayBuffer(256 * 1024);
                        int r, n = 0;
                        if (parts[0].length() > 0 && markerByte == parts[0].charAt(0)) {
                            byte[] facBytes = null;
                            // Reads the two characters after the marker, so "*1" or "*1x" throws
                            // here; the throwable is caught below and that task is dropped.
                            Integer facId = Integer.valueOf(parts[0].substring(1, 3));
                            facBytes = audioCache.get(facId);
                            // The cache only ever holds these three ids, so any other id adds no
                            // sound, yet its part is still skipped.
                            if (facBytes == null && (facId == firstSoundId || facId == secondSoundId || facId == thirdSoundId)) {
                                facBytes = readSoundFile(facId);
                                if (facBytes != null) audioCache.put(facId, facBytes);
                            }
                            if (facBytes != null) buffer.append(facBytes, 0, facBytes.length);
                            n = 1;
                        }
                        // n starts at 1 when the first part was a marker, so that part never
                        // reaches the synthesizer.
                        while (n < i) {
                            byte[] synthBytes = TTSSynthText(parts[n]);
                            if (synthBytes != null) buffer.append(synthBytes, 0, synthBytes.length);
                            n++;
                        }

                        if (buffer.length() > 0) {
                            track.play();
                            // Silence is appended before writing, so every block handed to the
                            // track is longer than 7168 bytes.
                            byte[] silenceBytes = new byte[7168];
                            buffer.append(silenceBytes, 0, silenceBytes.length);
                            byte[] bytes = buffer.toByteArray();

                            int cellSize = channelCount * bytesPerSample;
                            // Rounds the length down to whole frames of channelCount *
                            // bytesPerSample bytes, e.g. 9001 bytes with 2-byte frames become
                            // 9000.
                            r = bytes.length / cellSize * cellSize;
                            if (r > 0) {
                                // Short clips are padded with zeros: 9000 bytes are copied into a
                                // 16000-byte array and all 16000 are written.
                                if (r <= sampleRate) {
                                    // 数据不足时补零到固定长度再写入
                                    byte[] final16kBytes = new byte[sampleRate];

                                    for (int r2 = 0; r2 < r; r2++) {
                                        final16kBytes[r2] = bytes[r2];
                                    }
                                    track.write(final16kBytes, 0, sampleRate);
                                } else {
                                    track.write(bytes, 0, r);
                                }
                            }
                            // Flushing and stopping after each text leaves an empty, stopped
                            // track, and play is called again for the next one.
                            track.flush();
                            track.stop();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    } finally {
                        // Runs after continue and after exceptions too, so speaking clears once
                        // the last queued task has been handled.
                        if (0 == pendingCount()) speaking = false;
                    }
                }
                } finally {
                    SimpleLog.log("uueeye", "Audio线程退出");
                    // Stops the engine whenever the thread leaves, including when the file check
                    // before the loop throws.
                    TTSStop();
                }
            }
        });
        thread.setName("myAudioThread");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Returns the whole file as bytes, or null when it is missing or reading fails.
     */
    private static byte[] readSoundFile(int id) {
        byte[] r = null;
        String soundFilePath = ExStorageFileConfig.getTtsDirPath() + DenotationUtil.pathSeparator + id + ".wav";
        File localFile = new File(soundFilePath);
        if (localFile.exists()) {
            r = new byte[(int) localFile.length()];
            InputStream is = null;
            try {
                is = new FileInputStream(localFile);
                // One read call is expected to fill the array sized from the file length.
                is.read(r);
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
                r = null;
            } catch (IOException ex) {
                ex.printStackTrace();
                r = null;
            } finally {
                Closer.closeQuietly(is);
            }
        }
        return r;
    }

    /**
     * Copies the assets under resource/tts/ into the TTS root directory, only when the asset root
     * lists an entry named resource; an IOException is just printed.
     */
    private static void copyAssets() {
        try {
            Context context = CommonModule.getInstance().getContext();
            String[] tmpFac = context.getAssets().list(DenotationUtil.assetRootDir);
            for (int i = 0; i < tmpFac.length; i++) {
                if (tmpFac[i].equals("resource")) {
                    CopyData.copyAssets(context, tmpFac[i] + "/tts/", ExStorageFileConfig.ttsRootDir);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*语言切换*/
    public final void switchLanguage(AudioLanguage destLanguage) {
        // The switch takes effect when the worker reaches it in the queue, after any text queued
        // earlier.
        enqueueTask(destLanguage.switchTask);
    }

    public static native byte[] TTSSynthText(String text);

    public static native int TTSStart(String filePath);

    public static native int TTSStop();

    public static native int TTSAdjustIncrease(int level);
}
