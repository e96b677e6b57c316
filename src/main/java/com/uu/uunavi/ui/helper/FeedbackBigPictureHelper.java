package com.uu.uunavi.ui.helper;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.uu.common.util.CopyFile;
import com.uu.common.util.ExStorageFileConfig;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.bo.FeedBackBo;
import com.uu.uunavi.biz.config.ServerRequest;
import com.uu.uunavi.biz.mine.feedback.FeedbackDaoIF;
import com.uu.uunavi.ui.FeedbackPictureViewPagerActivity;
import com.uu.uunavi.ui.UIThreadPool;
import com.uu.uunavi.ui.preferences.FeedbakViewPagerItemLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 看大图界面的处理：对话里的全部图片，本机没有的从服务器取来；图片的文字或语音备注；
 * 把当前图片存到相册
 */
public class FeedbackBigPictureHelper extends BaseHelper {

    private final FeedbackPictureViewPagerActivity activity;

    private final List<FeedBackBo> feedbackList = new ArrayList<FeedBackBo>();

    public FeedbackBigPictureHelper(FeedbackPictureViewPagerActivity activity) {
        this.activity = activity;
    }

    /**
     * 读入对话里的图片，从记录号为 id 的那张开始看
     */
    public void loadFeedback(String id) {
        feedbackList.clear();
        feedbackList.addAll(FeedbackDaoIF.queryPictures());
        for (int i = 0; i < feedbackList.size(); i++) {
            if (String.valueOf(feedbackList.get(i).getId()).equals(id)) {
                activity.currentPosition = i;
            }
        }
        activity.totalPictures = feedbackList.size();
    }

    public List<FeedBackBo> getFeedbackList() {
        return feedbackList;
    }

    // 本机的图片文件；还没有时为 null
    public String getPicturePath(int position) {
        String path = feedbackList.get(position).getPicturePath();
        return path != null && new File(path).isFile() ? path : null;
    }

    /**
     * 从服务器取图片存入缓存目录，取到后显示在这一页
     */
    public void loadPicture(int position, final FeedbakViewPagerItemLayout itemLayout) {
        final FeedBackBo record = feedbackList.get(position);
        UIThreadPool.getInstance().execute(new UIThreadPool.ThreadPoolRunable() {
            @Override
            public void run() {
                final File file = new File(ExStorageFileConfig.getCacheDir(), "feedback_" + record.getServerId() + ".jpg");
                final boolean loaded = file.isFile() || (record.getPictureUrl() != null
                        && ServerRequest.download(record.getPictureUrl(), file));
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded) {
                            record.setPicturePath(file.getPath());
                            itemLayout.showPicture(file.getPath());
                            itemLayout.setHintText("");
                        } else {
                            itemLayout.setHintText(activity.getString(R.string.feedback_picture_failed));
                        }
                    }
                });
            }
        });
    }

    public void bindText(FeedBackBo feedback) {
        activity.setDescription(feedback.getContent());
    }

    // The voice remark: the local file, else its url on the server.
    public void bindVoice(FeedBackBo feedback) {
        String path = feedback.getVoicePath();
        if (path == null || !new File(path).isFile()) {
            path = feedback.getVoiceUrl();
        }
        activity.setVoicePath(path);
        activity.setVoiceDuration(feedback.getVoiceDuration());
        activity.setAudioFailed(path == null);
    }

    /**
     * 当前图片存入相册（Pictures/UUNavi）
     */
    public void savePicture() {
        if (feedbackList.isEmpty()) {
            return;
        }
        String path = getPicturePath(activity.currentPosition);
        if (path == null) {
            Toast.makeText(activity, R.string.feedback_picture_not_loaded, Toast.LENGTH_SHORT).show();
            return;
        }
        File target = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + File.separator
                + "UUNavi" + File.separator + "feedback_" + feedbackList.get(activity.currentPosition).getId() + ".jpg");
        boolean saved;
        try {
            saved = CopyFile.copyToFile(new FileInputStream(path), target);
        } catch (IOException e) {
            saved = false;
        }
        if (saved) {
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
        }
        Toast.makeText(activity, saved ? activity.getString(R.string.feedback_picture_saved, target.getPath())
                : activity.getString(R.string.feedback_picture_save_failed), Toast.LENGTH_SHORT).show();
    }

    public void release() {
        feedbackList.clear();
    }
}
