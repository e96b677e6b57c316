package com.uu.uunavi.biz.mine.feedback;

import android.graphics.Bitmap;
import android.net.Uri;

import com.uu.common.CommonModule;
import com.uu.common.network.FileParam;
import com.uu.common.network.IContentStringRequest;
import com.uu.common.network.RequestContentResult;
import com.uu.common.network.RequestInfo;
import com.uu.common.network.SafeRequest;
import com.uu.common.util.CopyFile;
import com.uu.common.util.ExStorageFileConfig;
import com.uu.uunavi.biz.bo.FeedBackBo;
import com.uu.uunavi.biz.config.ServerConfig;
import com.uu.uunavi.biz.config.ServerRequest;
import com.uu.uunavi.domains.FeedBackType;
import com.uu.uunavi.util.BitmapProviderUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 意见反馈：本机（按安装的 uuid）与客服的对话。发出的文字、语音、图片、位置先存入本机记录，
 * 再在后台送到反馈服务器（语音与图片文件先上传）；对话从服务器按页（每页 16 条）取来存入本机。
 * 记录变化时通知界面的回调。
 */
public class FeedBackManager {

    /**
     * 记录变化（新记录、发送结果）的通知，在后台线程上调用
     */
    public interface FeedBackCallback {
        void onFeedbackChanged();
    }

    private static final FeedBackManager instance = new FeedBackManager();

    private static final int PAGE_SIZE = 16;

    // Sends and fetches run one at a time, in order.
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    private volatile FeedBackCallback callback;

    public static FeedBackManager getInstance() {
        return instance;
    }

    /**
     * 初始化：打开本机的反馈记录
     */
    public void init() {
        FeedbackDaoIF.database();
    }

    /**
     * 在后台从服务器取对话的新记录，取完通知
     */
    public void load() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                fetchConversation();
                notifyChanged();
            }
        });
    }

    public void setCallback(FeedBackCallback callback) {
        this.callback = callback;
    }

    // 去掉回调，只在它仍是当前回调时
    public void removeCallback(FeedBackCallback callback) {
        if (this.callback == callback) {
            this.callback = null;
        }
    }

    private void notifyChanged() {
        FeedBackCallback current = callback;
        if (current != null) {
            current.onFeedbackChanged();
        }
    }

    // 语音与图片文件所在的目录，不存在时创建
    public static File getFeedbackDir() {
        File dir = new File(ExStorageFileConfig.rootPath, "feedback");
        dir.mkdirs();
        return dir;
    }

    /**
     * 取对话：向反馈服务器按页取本机已有记录之后的新记录，存入本机（意见反馈界面正在显示时算已读）。
     * 在调用线程上同步执行。
     */
    public synchronized void fetchConversation() {
        if (FeedbackDaoIF.database() == null) {
            return;
        }
        boolean more = true;
        while (more) {
            JSONObject answer = ServerRequest.getJson(ServerConfig.getFeedbackUrl() + "/feedback/messages?uuid="
                    + Uri.encode(CommonModule.getInstance().getUuid()) + "&after=" + FeedbackDaoIF.getLastServerId()
                    + "&count=" + PAGE_SIZE);
            JSONArray messages = answer == null ? null : answer.optJSONArray("messages");
            if (messages == null) {
                return;
            }
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.optJSONObject(i);
                if (message != null && message.optLong("id") > 0) {
                    FeedBackBo record = new FeedBackBo();
                    record.setMine(message.optBoolean("mine"));
                    readMessage(message, record);
                    FeedbackDaoIF.insert(record, record.isMine() || FeedBackType.feedbackPageShown);
                }
            }
            more = answer.optBoolean("more") && messages.length() > 0;
        }
    }

    private static void readMessage(JSONObject message, FeedBackBo record) {
        record.setServerId(message.optLong("id"));
        record.setType(message.optInt("type"));
        record.setContent(message.optString("content", null));
        record.setVoiceUrl(message.optString("voice_url", null));
        record.setVoiceDuration(message.optInt("duration"));
        record.setPictureUrl(message.optString("picture_url", null));
        record.setLongitude(message.optInt("longitude"));
        record.setLatitude(message.optInt("latitude"));
        record.setAddress(message.optString("address", null));
        record.setLocationName(message.optString("name", null));
        record.setTime(message.optLong("time"));
        record.setState(FeedBackBo.STATE_SENT);
    }

    /**
     * 发出一条记录：存入本机（发送中）并通知，再在后台上传、发送，结果存入本机后再通知
     */
    public void send(FeedBackBo record) {
        record.setMine(true);
        record.setTime(System.currentTimeMillis());
        record.setState(FeedBackBo.STATE_SENDING);
        FeedbackDaoIF.insert(record, true);
        notifyChanged();
        upload(record);
    }

    /**
     * 重发一条发送失败的记录
     */
    public void resend(FeedBackBo record) {
        record.setState(FeedBackBo.STATE_SENDING);
        FeedbackDaoIF.update(record);
        notifyChanged();
        upload(record);
    }

    private void upload(final FeedBackBo record) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                deliver(record);
                notifyChanged();
            }
        });
    }

    // Sends the record and keeps the outcome, one at a time with the fetches, so that a fetch never
    // stores a message being sent as a new record.
    private synchronized void deliver(FeedBackBo record) {
        record.setState(post(record) ? FeedBackBo.STATE_SENT : FeedBackBo.STATE_FAILED);
        FeedbackDaoIF.update(record);
    }

    // Uploads the record's files, then sends the message; whether the server took it.
    private boolean post(FeedBackBo record) {
        try {
            if (record.hasPicture() && record.getPictureUrl() == null) {
                File picture = scaledPicture(record.getPicturePath());
                if (picture == null) {
                    return false;
                }
                record.setPicturePath(picture.getPath());
                record.setPictureUrl(uploadFile(picture, "image/jpeg"));
            }
            if (record.hasVoice() && record.getVoiceUrl() == null) {
                record.setVoiceUrl(uploadFile(new File(record.getVoicePath()), "audio/wav"));
            }
            if ((record.hasPicture() && record.getPictureUrl() == null) || (record.hasVoice() && record.getVoiceUrl() == null)) {
                return false;
            }
            JSONObject message = new JSONObject().put("uuid", CommonModule.getInstance().getUuid()).put("type", record.getType())
                    .putOpt("content", record.getContent()).putOpt("voice_url", record.getVoiceUrl())
                    .putOpt("picture_url", record.getPictureUrl());
            if (record.hasVoice()) {
                message.put("duration", record.getVoiceDuration());
            }
            if (record.getType() == FeedBackBo.TYPE_LOCATION) {
                message.put("longitude", record.getLongitude()).put("latitude", record.getLatitude())
                        .putOpt("address", record.getAddress()).putOpt("name", record.getLocationName());
            }
            RequestContentResult<JSONObject> result = new RequestContentResult<JSONObject>();
            new SafeRequest().executeContentRequest(new MessageRequest(message), result);
            if (result.getContent() == null) {
                return false;
            }
            readMessage(result.getContent(), record);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // The picture as a JPEG at most 1280 pixels across, in the feedback folder; null when it can't be read.
    private static File scaledPicture(String path) {
        Bitmap bitmap = path == null ? null : BitmapProviderUtil.decodeBitmap(path, 1280, 1280);
        if (bitmap == null) {
            return null;
        }
        File file = new File(getFeedbackDir(), "picture_" + System.currentTimeMillis() + ".jpg");
        boolean saved = CopyFile.copyToFile(new ByteArrayInputStream(BitmapProviderUtil.compressToBytes(bitmap)), file);
        bitmap.recycle();
        return saved ? file : null;
    }

    // The url the server keeps the file at; null when it wasn't taken.
    private static String uploadFile(File file, String contentType) {
        if (!file.isFile()) {
            return null;
        }
        RequestContentResult<String> result = new RequestContentResult<String>();
        new SafeRequest().executeContentRequest(new FileRequest(file, contentType), result);
        return result.getContent();
    }

    /**
     * 清空对话（本机记录，连同其语音与图片文件）
     */
    public void clear() {
        FeedbackDaoIF.clear(-1, getFeedbackDir());
    }

    /**
     * 删去一条记录
     */
    public void delete(FeedBackBo record) {
        FeedbackDaoIF.clear(record.getId(), getFeedbackDir());
    }

    // 回复都已看过
    public void markAllRead() {
        FeedbackDaoIF.markAllRead();
    }

    // POST /feedback/files, multipart "file" -> 201 {"url"}.
    private static class FileRequest extends IContentStringRequest<String> {

        private final File file;
        private final String contentType;

        FileRequest(File file, String contentType) {
            this.file = file;
            this.contentType = contentType;
        }

        @Override
        public RequestInfo getRequestInfo() throws Exception {
            RequestInfo request = new RequestInfo();
            request.setUrl(ServerConfig.getFeedbackUrl() + "/feedback/files");
            request.setMethod(2);
            request.setFileParam(new FileParam("file", file, file.getName(), contentType));
            return request;
        }

        @Override
        public String parseResponse(int code, String content) throws Exception {
            return code == 201 ? new JSONObject(content).getString("url") : null;
        }
    }

    // POST /feedback/messages {uuid, type, ...} -> 201, the message as the server keeps it.
    private static class MessageRequest extends IContentStringRequest<JSONObject> {

        private final JSONObject message;

        MessageRequest(JSONObject message) {
            this.message = message;
        }

        @Override
        public RequestInfo getRequestInfo() throws Exception {
            RequestInfo request = new RequestInfo();
            request.setUrl(ServerConfig.getFeedbackUrl() + "/feedback/messages");
            request.setMethod(2);
            request.setJsonContent(message);
            return request;
        }

        @Override
        public JSONObject parseResponse(int code, String content) throws Exception {
            return code == 201 ? new JSONObject(content) : null;
        }
    }
}
