package com.uu.uunavi.biz.mine.systemmsg;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.uu.common.CommonModule;
import com.uu.common.dao.base.DatabaseHelper;
import com.uu.common.util.ExStorageFileConfig;
import com.uu.uunavi.biz.config.ServerConfig;
import com.uu.uunavi.biz.config.ServerRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

/**
 * 系统消息（推送消息）：从消息服务器下载，存于本机 &lt;dataPath&gt;/sysmsg.db 的 system_message 表
 * （content 为 HTML，read 为 0 表示未读）。访问服务器的方法在调用线程上同步执行。
 */
public class SystemMessageManager {

    private static final SystemMessageManager instance = new SystemMessageManager();

    private DatabaseHelper helper;

    public static SystemMessageManager a() {
        return instance;
    }

    // The open database, created with its table on first use; null when it can't be opened.
    private SQLiteDatabase database() {
        if (helper == null) {
            helper = new DatabaseHelper(ExStorageFileConfig.dataPath + File.separator + "sysmsg.db", new DatabaseHelper.IDatabaseListener() {
                @Override
                public void onDatabaseCreate(SQLiteDatabase db) {
                    db.execSQL("create table if not exists system_message(id INTEGER primary key, title TEXT, content TEXT,"
                            + " time INTEGER, read INTEGER default 0)");
                }
            });
        }
        return helper.open(CommonModule.getInstance().getContext(), true) ? helper.getDatabase() : null;
    }

    // The newest message id kept here; 0 when there is none.
    private static long newestId(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("select max(id) from system_message", null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * 服务器上比本机已有的更新的消息条数；问不到时为 0
     */
    public synchronized int c() {
        SQLiteDatabase db = database();
        if (db == null) {
            return 0;
        }
        JSONObject answer = ServerRequest.getJson(ServerConfig.getMessageUrl() + "/messages/count?after=" + newestId(db));
        return answer == null ? 0 : answer.optInt("count");
    }

    /**
     * 下载消息推送信息：取服务器上比本机已有的更新的消息，存为未读
     */
    public synchronized void g() {
        SQLiteDatabase db = database();
        if (db == null) {
            return;
        }
        JSONObject answer = ServerRequest.getJson(ServerConfig.getMessageUrl() + "/messages?after=" + newestId(db));
        JSONArray messages = answer == null ? null : answer.optJSONArray("messages");
        for (int i = 0; messages != null && i < messages.length(); i++) {
            JSONObject message = messages.optJSONObject(i);
            if (message != null && message.has("id")) {
                db.execSQL("insert or ignore into system_message(id, title, content, time) values (?, ?, ?, ?)",
                        new Object[]{message.optLong("id"), message.optString("title"), message.optString("content"),
                                message.optLong("time")});
            }
        }
    }
}
