package com.uu.uunavi.biz.mine.feedback;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.uu.common.CommonModule;
import com.uu.common.dao.base.DatabaseHelper;
import com.uu.common.util.ExStorageFileConfig;
import com.uu.uunavi.biz.config.ServerConfig;
import com.uu.uunavi.biz.config.ServerRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

/**
 * 意见反馈：客服对本机（按安装的 uuid）反馈的回复，从反馈服务器取来存于本机
 * &lt;dataPath&gt;/feedback.db 的 feedback_reply 表（read 为 0 表示未读）
 */
public class FeedBackManager {

    private static final FeedBackManager instance = new FeedBackManager();

    private DatabaseHelper helper;

    public static FeedBackManager getInstance() {
        return instance;
    }

    // The open database, created with its table on first use; null when it can't be opened.
    private SQLiteDatabase database() {
        if (helper == null) {
            helper = new DatabaseHelper(ExStorageFileConfig.dataPath + File.separator + "feedback.db", new DatabaseHelper.IDatabaseListener() {
                @Override
                public void onDatabaseCreate(SQLiteDatabase db) {
                    db.execSQL("create table if not exists feedback_reply(id INTEGER primary key, content TEXT, time INTEGER,"
                            + " read INTEGER default 0)");
                }
            });
        }
        return helper.open(CommonModule.getInstance().getContext(), true) ? helper.getDatabase() : null;
    }

    /**
     * 取反馈回复：向反馈服务器取本机已有的回复之后的新回复，存为未读。在调用线程上同步执行。
     */
    public synchronized void c() {
        SQLiteDatabase db = database();
        if (db == null) {
            return;
        }
        long after = 0;
        Cursor cursor = db.rawQuery("select max(id) from feedback_reply", null);
        try {
            if (cursor.moveToFirst()) {
                after = cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        JSONObject answer = ServerRequest.getJson(ServerConfig.getFeedbackUrl() + "/feedback/replies?uuid="
                + Uri.encode(CommonModule.getInstance().getUuid()) + "&after=" + after);
        JSONArray replies = answer == null ? null : answer.optJSONArray("replies");
        for (int i = 0; replies != null && i < replies.length(); i++) {
            JSONObject reply = replies.optJSONObject(i);
            if (reply != null && reply.has("id")) {
                db.execSQL("insert or ignore into feedback_reply(id, content, time) values (?, ?, ?)",
                        new Object[]{reply.optLong("id"), reply.optString("content"), reply.optLong("time")});
            }
        }
    }
}
