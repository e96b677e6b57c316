package com.uu.uunavi.biz.mine.feedback;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 意见反馈的录音：麦克风的 8kHz 16 位单声道声音存为 WAV 文件。录下的时长按录到的声音算。
 * 每录到一段（0.1 秒）在界面线程报告音量（0-7 级）与已录秒数；录满时长上限时自行停下并报告。
 */
public class FeedbackRecorder {

    public interface RecordingListener {
        void onRecordingProgress(int level, int second);

        // 录满了时长上限，录音已停
        void onRecordingLimit();
    }

    private static final int SAMPLE_RATE = 8000;
    private static final int BYTES_PER_SECOND = SAMPLE_RATE * 2;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private volatile boolean recording;
    private Thread thread;
    // Bytes of sound written.
    private volatile long length;

    /**
     * 开始录到文件里；麦克风打不开时返回 false
     */
    public boolean start(File file, int maxSeconds, final RecordingListener listener) {
        final AudioRecord record;
        final RandomAccessFile out;
        AudioRecord created = null;
        RandomAccessFile opened = null;
        try {
            created = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
                            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), BYTES_PER_SECOND / 5));
            if (created.getState() != AudioRecord.STATE_INITIALIZED) {
                created.release();
                return false;
            }
            file.getParentFile().mkdirs();
            opened = new RandomAccessFile(file, "rw");
            opened.setLength(0);
            opened.write(new byte[44]);
            created.startRecording();
            record = created;
            out = opened;
        } catch (Exception e) {
            e.printStackTrace();
            if (created != null) {
                created.release();
            }
            if (opened != null) {
                try {
                    opened.close();
                } catch (IOException ignored) {
                }
            }
            return false;
        }
        final long limit = (long) maxSeconds * BYTES_PER_SECOND;
        length = 0;
        recording = true;
        thread = new Thread("FeedbackRecorder") {
            @Override
            public void run() {
                byte[] buffer = new byte[BYTES_PER_SECOND / 10];
                try {
                    while (recording && length < limit) {
                        int read = record.read(buffer, 0, (int) Math.min(buffer.length, limit - length));
                        if (read <= 0) {
                            break;
                        }
                        out.write(buffer, 0, read);
                        length += read;
                        final int level = level(buffer, read);
                        final int second = (int) (length / BYTES_PER_SECOND);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onRecordingProgress(level, second);
                            }
                        });
                    }
                    writeHeader(out, length);
                } catch (IOException e) {
                    e.printStackTrace();
                    length = 0;
                } finally {
                    record.stop();
                    record.release();
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (recording) {
                    // Stopped by the limit (or the microphone, or a write failure), not by stop().
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRecordingLimit();
                        }
                    });
                }
            }
        };
        thread.start();
        return true;
    }

    /**
     * 停止录音，等文件写完；返回录下的毫秒数
     */
    public long stop() {
        recording = false;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            thread = null;
        }
        return length * 1000 / BYTES_PER_SECOND;
    }

    // The loudest sample of the piece in 8 steps, 0 to 7.
    private static int level(byte[] buffer, int count) {
        int peak = 0;
        for (int i = 0; i + 1 < count; i += 2) {
            peak = Math.max(peak, Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8))));
        }
        return Math.min(7, peak / 4096);
    }

    // The 44-byte RIFF/WAVE header of 16-bit mono PCM at SAMPLE_RATE.
    private static void writeHeader(RandomAccessFile out, long dataLength) throws IOException {
        out.seek(0);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes((int) (36 + dataLength)));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        out.writeInt(Integer.reverseBytes(BYTES_PER_SECOND));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes((int) dataLength));
    }
}
