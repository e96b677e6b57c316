package com.uu.uunavi.ui.helper;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.Toast;

import com.uu.common.json.JsonHelper;
import com.uu.common.util.CopyFile;
import com.uu.common.util.ExStorageFileConfig;
import com.uu.common.util.ValueUtil;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.MediaPlayProvider;
import com.uu.uunavi.biz.bo.FeedBackBo;
import com.uu.uunavi.biz.mine.feedback.FeedBackManager;
import com.uu.uunavi.biz.mine.feedback.FeedbackDaoIF;
import com.uu.uunavi.biz.mine.feedback.FeedbackRecorder;
import com.uu.uunavi.ui.AddPhotoActivity;
import com.uu.uunavi.ui.FeedbackActivity;
import com.uu.uunavi.ui.FeedbackPictureRemarkActivity;
import com.uu.uunavi.ui.FeedbackPictureViewPagerActivity;
import com.uu.uunavi.ui.FeedbackShowLocationActivity;

import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 意见反馈界面的处理：对话列表（每次多显示 16 条）、发文字与语音、拍照或从相册选图、位置、
 * 客服电话、播放语音、查看图片与位置、复制删除与清空
 */
public class FeedbackHelper extends BaseHelper {

    /**
     * 界面接口：清空输入、录音进度
     */
    public interface FeedBackInterface {
        void clearInput();

        void onRecordingProgress(int level, int second);
    }

    private static final int PAGE_SIZE = 16;
    private static final int MAX_VOICE_SECONDS = 60;

    private final FeedbackActivity activity;

    // One list for the helper's whole life: the adapter holds it.
    private final List<FeedBackBo> feedbackList = new ArrayList<FeedBackBo>();
    // The record count when the list was last loaded, to keep the older rows not shown hidden.
    private int loadedTotal;

    private FeedBackInterface feedBackInterface;

    private final FeedbackRecorder recorder = new FeedbackRecorder();
    private boolean recording;
    private File recordingFile;

    private final MediaPlayProvider player = new MediaPlayProvider();
    private long playingId = -1;

    private String capturedPicturePath;

    // 输入方式：1 键盘，2 语音
    public int inputType = 1;
    // 松手时发送录音（手指上滑到按钮外时为 false）
    public boolean isSendRecording;
    // 正在发送文字，挡住连击
    public boolean isSending;
    // 录音快到上限、到上限时已震动过
    public boolean hasNearLimitVibrated;
    public boolean hasLimitVibrated;

    /**
     * 反馈记录变化时重新读列表
     */
    public final FeedBackManager.FeedBackCallback managerCallback = new FeedBackManager.FeedBackCallback() {
        @Override
        public void onFeedbackChanged() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reload();
                }
            });
        }
    };

    public FeedbackHelper(FeedbackActivity activity) {
        this.activity = activity;
        setFeedbackList(FeedbackDaoIF.queryRecords(PAGE_SIZE));
        player.setPlayCompletionCallBack(new MediaPlayProvider.PlayCompletionCallBack() {
            @Override
            public void onPlayCompletion(int id) {
                stopPlaying();
            }
        });
    }

    public List<FeedBackBo> getFeedbackList() {
        return feedbackList;
    }

    public void setFeedbackList(List<FeedBackBo> list) {
        feedbackList.clear();
        feedbackList.addAll(list);
        for (FeedBackBo record : feedbackList) {
            record.setPlaying(record.getId() == playingId);
        }
        loadedTotal = getTotalCount();
    }

    // 列表显示的条数
    public int getShowCount() {
        return feedbackList.size();
    }

    // 全部记录数
    public static int getTotalCount() {
        return FeedbackDaoIF.getTotalCount();
    }

    // Reads the list again with the new records added and the older ones not shown still hidden.
    private void reload() {
        int total = getTotalCount();
        int added = total - loadedTotal;
        setFeedbackList(FeedbackDaoIF.queryRecords(Math.max(getShowCount() + added, PAGE_SIZE)));
        activity.updateList(added > 0);
    }

    public void setFeedBackInterface(FeedBackInterface feedBackInterface) {
        this.feedBackInterface = feedBackInterface;
    }

    // The record of a list position (the header is position 0); null for the header.
    private FeedBackBo recordAt(int position) {
        int index = position - 1;
        return index >= 0 && index < feedbackList.size() ? feedbackList.get(index) : null;
    }

    /**
     * 点一条记录：发送失败的重发；语音播放或停止；图片看大图；位置在地图上看
     */
    public void onItemClick(int position) {
        FeedBackBo record = recordAt(position);
        if (record == null) {
            return;
        }
        if (record.getState() == FeedBackBo.STATE_FAILED) {
            FeedBackManager.getInstance().resend(record);
        } else if (record.getType() == FeedBackBo.TYPE_VOICE) {
            if (record.isPlaying()) {
                stopPlaying();
            } else {
                play(record);
            }
        } else if (record.hasPicture()) {
            Intent intent = new Intent(activity, FeedbackPictureViewPagerActivity.class);
            intent.putExtra("id", String.valueOf(record.getId()));
            activity.startActivity(intent);
        } else if (record.getType() == FeedBackBo.TYPE_LOCATION) {
            // The show screen reads these names, the coordinates as longs.
            Intent intent = new Intent(activity, FeedbackShowLocationActivity.class);
            intent.putExtra("LocationLon", (long) record.getLongitude());
            intent.putExtra("LocationLat", (long) record.getLatitude());
            intent.putExtra("LocationAddress", record.getAddress());
            intent.putExtra("locationName", record.getLocationName());
            activity.startActivity(intent);
        }
    }

    private void play(FeedBackBo record) {
        String path = record.getVoicePath();
        if (path == null || !new File(path).isFile()) {
            path = record.getVoiceUrl();
        }
        if (path != null && player.playFile(path, 1)) {
            playingId = record.getId();
            setFeedbackList(new ArrayList<FeedBackBo>(feedbackList));
            activity.updateList(false);
        } else {
            showToast(R.string.feedback_voice_unplayable);
        }
    }

    private void stopPlaying() {
        if (playingId != -1) {
            player.stop();
            playingId = -1;
            setFeedbackList(new ArrayList<FeedBackBo>(feedbackList));
            activity.updateList(false);
        }
    }

    /**
     * 长按一条记录：文字可复制，每条都可删除
     */
    public void onItemLongClick(AdapterView<?> parent, int position) {
        final FeedBackBo record = recordAt(position);
        if (record == null) {
            return;
        }
        final boolean text = record.getType() == FeedBackBo.TYPE_TEXT;
        String[] items = text ? new String[]{activity.getString(R.string.feedback_copy), activity.getString(R.string.feedback_delete)}
                : new String[]{activity.getString(R.string.feedback_delete)};
        new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (text && which == 0) {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(record.getContent());
                } else {
                    if (record.getId() == playingId) {
                        stopPlaying();
                    }
                    FeedBackManager.getInstance().delete(record);
                    setFeedbackList(FeedbackDaoIF.queryRecords(Math.max(getShowCount() - 1, PAGE_SIZE)));
                    activity.updateList(false);
                }
            }
        }).show();
    }

    /**
     * 清空对话，先问一下
     */
    public void clearAll() {
        new AlertDialog.Builder(activity).setMessage(R.string.feedback_clear_confirm)
                .setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopPlaying();
                        FeedBackManager.getInstance().clear();
                        setFeedbackList(new ArrayList<FeedBackBo>());
                        activity.clearList();
                    }
                }).setNegativeButton(R.string.cancel_label, null).show();
    }

    /**
     * 打开更多功能时停下正在放的语音
     */
    public void onMoreFunctionClick() {
        stopPlaying();
    }

    /**
     * 拨打客服电话（帮助信息里的第一个号码）
     */
    public void makeCall() {
        String text = CopyFile.readText(ExStorageFileConfig.rootPath + File.separator + "config" + File.separator + "help_info.json");
        JSONObject help = text == null ? null : JsonHelper.parseObject(text);
        String numbers = help == null ? null : help.optString("hotline_number", null);
        if (!ValueUtil.isNotEmpty(numbers)) {
            showToast(R.string.feedback_no_hotline);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + numbers.split(";")[0].replace("-", "")));
        activity.startActivityForResult(intent, 1004);
    }

    /**
     * 拍照或从相册选一张图
     */
    public void openAlbum() {
        new AlertDialog.Builder(activity).setItems(R.array.feedback_picture_sources, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    openCamera();
                } else {
                    activity.startActivityForResult(new Intent(activity, AddPhotoActivity.class), 1002);
                }
            }
        }).show();
    }

    // The camera writes through a media store entry for a new file in DCIM/Camera.
    private void openCamera() {
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + File.separator + "Camera");
        dir.mkdirs();
        capturedPicturePath = new File(dir, new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.SIMPLIFIED_CHINESE)
                .format(new Date()) + ".jpg").getPath();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, capturedPicturePath);
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            showToast(R.string.feedback_camera_failed);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, 1001);
    }

    public void handleCameraResult() {
        if (capturedPicturePath != null && new File(capturedPicturePath).isFile()) {
            openPictureRemark(capturedPicturePath);
        }
    }

    public String getCapturedPicturePath() {
        return capturedPicturePath;
    }

    public void setCapturedPicturePath(String path) {
        capturedPicturePath = path;
    }

    public void handleAlbumResult(Intent data) {
        String path = data == null ? null : data.getStringExtra("picturePath");
        if (ValueUtil.isNotEmpty(path)) {
            openPictureRemark(path);
        }
    }

    // The picture is sent from the remark screen.
    private void openPictureRemark(String path) {
        Intent intent = new Intent(activity, FeedbackPictureRemarkActivity.class);
        intent.putExtra("picturePath", path);
        activity.startActivity(intent);
    }

    /**
     * 发出选位置界面带回的位置：locationLon、locationLat 为 int（GeoPoint 的经纬度），
     * 另有 locationAddress、locationName
     */
    public void handleLocationResult(Intent data) {
        FeedBackBo record = new FeedBackBo();
        record.setType(FeedBackBo.TYPE_LOCATION);
        record.setLongitude(data.getIntExtra("locationLon", 0));
        record.setLatitude(data.getIntExtra("locationLat", 0));
        record.setAddress(data.getStringExtra("locationAddress"));
        record.setLocationName(data.getStringExtra("locationName"));
        FeedBackManager.getInstance().send(record);
    }

    // 拨号界面不带回结果，回来后无事可做
    public void handleCallResult() {
    }

    public void sendText(String text) {
        FeedBackBo record = new FeedBackBo();
        record.setType(FeedBackBo.TYPE_TEXT);
        record.setContent(text);
        FeedBackManager.getInstance().send(record);
        if (feedBackInterface != null) {
            feedBackInterface.clearInput();
        }
        isSending = false;
    }

    /**
     * 按下“按住说话”：开始录音（最长 60 秒）
     */
    public void startRecording() {
        if (recording) {
            return;
        }
        stopPlaying();
        isSendRecording = true;
        hasNearLimitVibrated = false;
        hasLimitVibrated = false;
        recordingFile = new File(FeedBackManager.getFeedbackDir(), "voice_" + System.currentTimeMillis() + ".wav");
        recording = recorder.start(recordingFile, MAX_VOICE_SECONDS, new FeedbackRecorder.RecordingListener() {
            @Override
            public void onRecordingProgress(int level, int second) {
                if (recording && feedBackInterface != null) {
                    feedBackInterface.onRecordingProgress(level, second);
                }
            }

            @Override
            public void onRecordingLimit() {
                stopRecording();
            }
        });
        if (recording) {
            activity.showRecordingUi();
        } else {
            showToast(R.string.feedback_record_failed);
        }
    }

    /**
     * 松开（或录满）：上滑过的取消，不足 1 秒的提示太短，否则发出
     */
    public void stopRecording() {
        if (!recording) {
            return;
        }
        recording = false;
        long length = recorder.stop();
        if (!isSendRecording) {
            activity.cancelRecording();
        } else if (length < 1000) {
            recordingFile.delete();
            recordingFile = null;
            activity.showShortTimeHint();
        } else {
            activity.sendVoice(length);
        }
    }

    public void cancelRecording() {
        if (recording) {
            recording = false;
            recorder.stop();
        }
        if (recordingFile != null) {
            recordingFile.delete();
            recordingFile = null;
        }
    }

    public void sendVoice(long length) {
        if (recordingFile == null) {
            return;
        }
        FeedBackBo record = new FeedBackBo();
        record.setType(FeedBackBo.TYPE_VOICE);
        record.setVoicePath(recordingFile.getPath());
        record.setVoiceDuration((int) Math.max(1, (length + 500) / 1000));
        recordingFile = null;
        FeedBackManager.getInstance().send(record);
    }

    public void showToast(int resId) {
        Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToastMessage(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public void onResume() {
        FeedBackManager.getInstance().markAllRead();
    }

    public void onPause() {
        if (recording) {
            activity.cancelRecording();
        }
        stopPlaying();
    }

    public void onDestroy() {
        cancelRecording();
        player.release();
        FeedBackManager.getInstance().removeCallback(managerCallback);
    }
}
