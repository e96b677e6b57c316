package com.uu.uunavi.biz;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 音频播放：一次播放一段（文件或 raw 资源），新的播放取代正在放的。每段带调用者给的 id，
 * 放完时以这个 id 回调。
 */
public class MediaPlayProvider {

    /**
     * 播放结束的回调，在创建本对象的线程（界面线程）上调用
     */
    public interface PlayCompletionCallBack {
        void onPlayCompletion(int id);
    }

    private MediaPlayer player;

    private PlayCompletionCallBack completionCallBack;

    public void setPlayCompletionCallBack(PlayCompletionCallBack callBack) {
        completionCallBack = callBack;
    }

    /**
     * 播放音频文件（本地路径或网址）；文件无法播放时返回 false
     */
    public boolean playFile(String path, int id) {
        release();
        MediaPlayer newPlayer = new MediaPlayer();
        try {
            newPlayer.setDataSource(path);
            newPlayer.prepare();
        } catch (IOException e) {
            newPlayer.release();
            return false;
        } catch (RuntimeException e) {
            newPlayer.release();
            return false;
        }
        start(newPlayer, id);
        return true;
    }

    /**
     * 播放 raw 资源里的提示音
     */
    public void playResource(Context context, int rawId, int id) {
        release();
        MediaPlayer newPlayer = MediaPlayer.create(context, rawId);
        if (newPlayer != null) {
            start(newPlayer, id);
        }
    }

    private void start(MediaPlayer newPlayer, final int id) {
        player = newPlayer;
        newPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (completionCallBack != null) {
                    completionCallBack.onPlayCompletion(id);
                }
            }
        });
        newPlayer.start();
    }

    public void stop() {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
