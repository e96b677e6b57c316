package com.uu.uunavi.ui.helper;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.uu.uunavi.R;
import com.uu.uunavi.biz.MediaPlayProvider;
import com.uu.uunavi.biz.bo.FeedBackBo;
import com.uu.uunavi.biz.mine.feedback.FeedBackManager;
import com.uu.uunavi.biz.mine.feedback.FeedbackRecorder;
import com.uu.uunavi.ui.FeedbackPictureRemarkActivity;
import com.uu.uunavi.util.BitmapProviderUtil;

import java.io.File;

/**
 * 图片备注界面的处理：给要发的图片加一段语音（最长 30 秒）或一段文字（最多 100 字）备注，
 * 再发出或取消。删除备注要点两下：第一下换成“确认删除”图标，点别处则复原。
 */
public class FeedbackRemarkPictureHelper extends BaseHelper {

    private static final int MAX_VOICE_SECONDS = 30;

    // 界面所处的步骤：选备注、录音、编辑文字
    private static final int STEP_REMARK = 0;
    private static final int STEP_RECORDING = 1;
    private static final int STEP_TEXT = 2;

    private final FeedbackPictureRemarkActivity activity;

    private String picturePath;
    private Bitmap photo;
    private int step = STEP_REMARK;

    private final FeedbackRecorder recorder = new FeedbackRecorder();
    private File voiceFile;
    // 语音备注的毫秒数
    private long voiceLength;
    private final MediaPlayProvider player = new MediaPlayProvider();
    private boolean playing;

    // 确定了的文字备注
    private String remarkText;

    // 删除图标已点过一下
    private boolean textDeleteArmed;
    private boolean audioDeleteArmed;
    private boolean pictureTextDeleteArmed;

    public FeedbackRemarkPictureHelper(FeedbackPictureRemarkActivity activity) {
        this.activity = activity;
    }

    public void initData() {
        picturePath = activity.getIntent().getStringExtra("picturePath");
        player.setPlayCompletionCallBack(new MediaPlayProvider.PlayCompletionCallBack() {
            @Override
            public void onPlayCompletion(int id) {
                stopPlaying();
            }
        });
    }

    public void initDisplay() {
        activity.initAppIfNeeded();
        activity.resetRecordingTime();
    }

    /**
     * 图片按屏幕大小读入；读不出时为 null
     */
    public Bitmap loadPhotoBitmap(DisplayMetrics displayMetrics) {
        photo = picturePath == null ? null
                : BitmapProviderUtil.decodeBitmap(picturePath, displayMetrics.widthPixels, displayMetrics.heightPixels);
        return photo;
    }

    public void onPause() {
        if (step == STEP_RECORDING) {
            onBackClick();
        }
        stopPlaying();
    }

    public void onDestroy() {
        if (step == STEP_RECORDING) {
            recorder.stop();
        }
        player.release();
        // A voice remark not sent.
        if (voiceFile != null) {
            voiceFile.delete();
            voiceFile = null;
        }
    }

    public void release() {
        if (photo != null) {
            photo.recycle();
            photo = null;
        }
    }

    /**
     * 返回键：录音或编辑文字时回到上一步，否则离开
     */
    public boolean onBackKey() {
        if (step != STEP_REMARK) {
            onBackClick();
        } else {
            activity.finish();
        }
        return true;
    }

    // A touch elsewhere puts back the delete icons clicked once.
    public void onTouch() {
        if (textDeleteArmed || audioDeleteArmed || pictureTextDeleteArmed) {
            textDeleteArmed = false;
            audioDeleteArmed = false;
            pictureTextDeleteArmed = false;
            activity.setAddTextImageDelete();
            activity.setAudioImageDelete();
            activity.setPictureTextImageDelete();
        }
    }

    /**
     * 录音中点录音框：录音结束
     */
    public void onRecordingLayoutClick() {
        finishRecording();
    }

    /**
     * 加语音备注：开始录音
     */
    public void onAddAudioClick() {
        voiceFile = new File(FeedBackManager.getFeedbackDir(), "remark_" + System.currentTimeMillis() + ".wav");
        boolean started = recorder.start(voiceFile, MAX_VOICE_SECONDS, new FeedbackRecorder.RecordingListener() {
            @Override
            public void onRecordingProgress(int level, int second) {
                if (step == STEP_RECORDING && activity.hasRecordingTimeView()) {
                    activity.setRecordingTime(MAX_VOICE_SECONDS - second);
                }
            }

            @Override
            public void onRecordingLimit() {
                finishRecording();
            }
        });
        if (!started) {
            voiceFile = null;
            showToast(activity.getString(R.string.feedback_record_failed));
            return;
        }
        step = STEP_RECORDING;
        activity.resetRecordingTime();
        activity.showCapture();
    }

    private void finishRecording() {
        if (step != STEP_RECORDING) {
            return;
        }
        step = STEP_REMARK;
        voiceLength = recorder.stop();
        if (voiceLength < 1000) {
            voiceFile.delete();
            voiceFile = null;
            showToast(activity.getString(R.string.feedback_record_too_short));
            activity.initAppIfNeeded();
            return;
        }
        activity.setAudioTime(voiceLength);
        activity.setAudioLayoutWidth(voiceLength);
        activity.showAudioAnimationIdle();
        activity.showAudioRemark();
    }

    /**
     * 加文字备注
     */
    public void onAddTextClick() {
        step = STEP_TEXT;
        activity.showTextRemark();
    }

    public void onEditTextClick() {
        if (textDeleteArmed) {
            textDeleteArmed = false;
            activity.setAddTextImageDelete();
        }
    }

    // 编辑框里的删除：第二下清空文字
    public void onAddTextImageClick() {
        if (!textDeleteArmed) {
            textDeleteArmed = true;
            activity.setAddTextImageConfirmDelete();
        } else {
            textDeleteArmed = false;
            activity.clearRemarkText();
            activity.setAddTextImageDelete();
        }
    }

    /**
     * 点语音备注：播放或停止
     */
    public void onAudioLayoutClick() {
        if (playing) {
            stopPlaying();
        } else if (voiceFile != null && player.playFile(voiceFile.getPath(), 1)) {
            playing = true;
            activity.startAudioAnimation();
        }
    }

    private void stopPlaying() {
        if (playing) {
            playing = false;
            player.stop();
            activity.showAudioAnimationIdle();
        }
    }

    // 语音备注的删除：第二下删去语音
    public void onAudioImageClick() {
        if (!audioDeleteArmed) {
            audioDeleteArmed = true;
            activity.setAudioImageConfirmDelete();
        } else {
            audioDeleteArmed = false;
            stopPlaying();
            voiceFile.delete();
            voiceFile = null;
            activity.setAudioImageDelete();
            activity.initAppIfNeeded();
        }
    }

    /**
     * 点文字备注：再编辑
     */
    public void onPictureTextLayoutClick() {
        step = STEP_TEXT;
        activity.copyPictureTextToEdit();
        activity.showTextRemark();
    }

    // 文字备注的删除：第二下删去文字
    public void onPictureTextImageClick() {
        if (!pictureTextDeleteArmed) {
            pictureTextDeleteArmed = true;
            activity.setPictureTextImageConfirmDelete();
        } else {
            pictureTextDeleteArmed = false;
            remarkText = null;
            activity.resetTextRemark();
            activity.setPictureTextImageDelete();
            activity.initAppIfNeeded();
        }
    }

    /**
     * 确定编辑的文字为备注，显示在图片上
     */
    public CharSequence confirmRemarkText() {
        step = STEP_REMARK;
        remarkText = activity.getRemarkText().trim();
        activity.showPictureTextRemark();
        return remarkText;
    }

    /**
     * 发出图片及其备注
     */
    public void onSendClick() {
        stopPlaying();
        FeedBackBo record = new FeedBackBo();
        record.setPicturePath(picturePath);
        if (voiceFile != null) {
            record.setType(FeedBackBo.TYPE_PICTURE_VOICE);
            record.setVoicePath(voiceFile.getPath());
            // Whole seconds, as the remark shows it.
            record.setVoiceDuration((int) Math.max(1, voiceLength / 1000));
            voiceFile = null;
        } else if (remarkText != null) {
            record.setType(FeedBackBo.TYPE_PICTURE_TEXT);
            record.setContent(remarkText);
        } else {
            record.setType(FeedBackBo.TYPE_PICTURE);
        }
        FeedBackManager.getInstance().send(record);
        activity.finish();
    }

    public void onCancelClick() {
        activity.finish();
    }

    /**
     * 录音时放弃录音，编辑文字时放弃编辑，回到选备注
     */
    public void onBackClick() {
        if (step == STEP_RECORDING) {
            recorder.stop();
            voiceFile.delete();
            voiceFile = null;
            activity.resetRecordingTime();
        }
        step = STEP_REMARK;
        activity.resetTextRemark();
        if (remarkText != null) {
            activity.showPictureTextRemark();
        } else {
            activity.initAppIfNeeded();
        }
    }

    public void showToast(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
}
