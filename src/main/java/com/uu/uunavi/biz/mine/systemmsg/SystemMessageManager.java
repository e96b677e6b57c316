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
import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息（推送消息）：从消息服务器下载，存于本机 &lt;dataPath&gt;/sysmsg.db 的 system_message 表
 * （content 为 HTML，read 为 0 表示未读，deleted 为 1 表示用户已删除）。访问服务器的方法在调用线程上
 * 同步执行；等待服务器时不占用本机的表。
 */
public class SystemMessageManager {

    private static final SystemMessageManager instance = new SystemMessageManager();

    private DatabaseHelper helper;

    public static SystemMessageManager getInstance() {
        return instance;
    }

    // The open database, created with its table on first use; null when it can't be opened.
    private SQLiteDatabase database() {
        if (helper == null) {
            helper = new DatabaseHelper(ExStorageFileConfig.dataPath + File.separator + "sysmsg.db", new DatabaseHelper.IDatabaseListener() {
                @Override
                public void onDatabaseCreate(SQLiteDatabase db) {
                    db.execSQL("create table if not exists system_message(id INTEGER primary key, title TEXT, content TEXT,"
                            + " time INTEGER, read INTEGER default 0, deleted INTEGER default 0)");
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
    public synchronized int getNewMessageCount() {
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
    public void downloadMessages() {
        long newest;
        synchronized (this) {
            SQLiteDatabase db = database();
            if (db == null) {
                return;
            }
            newest = newestId(db);
        }
        JSONObject answer = ServerRequest.getJson(ServerConfig.getMessageUrl() + "/messages?after=" + newest);
        JSONArray messages = answer == null ? null : answer.optJSONArray("messages");
        insert(messages);
    }

    private synchronized void insert(JSONArray messages) {
        SQLiteDatabase db = database();
        for (int i = 0; db != null && messages != null && i < messages.length(); i++) {
            JSONObject message = messages.optJSONObject(i);
            if (message != null && message.has("id")) {
                db.execSQL("insert or ignore into system_message(id, title, content, time) values (?, ?, ?, ?)",
                        new Object[]{message.optLong("id"), message.optString("title"), message.optString("content"),
                                message.optLong("time")});
            }
        }
    }

    /**
     * 本机的消息，新的在前；删除了的不在其中
     */
    public synchronized List<SystemMessage> getMessages() {
        List<SystemMessage> messages = new ArrayList<SystemMessage>();
        SQLiteDatabase db = database();
        if (db == null) {
            return messages;
        }
        Cursor cursor = db.rawQuery("select id, title, content, time, read from system_message where deleted = ?"
                + " order by time desc, id desc", new String[]{"0"});
        try {
            while (cursor.moveToNext()) {
                SystemMessage message = new SystemMessage();
                message.id = cursor.getLong(0);
                message.title = cursor.getString(1);
                message.content = cursor.getString(2);
                message.time = cursor.getLong(3);
                message.read = cursor.getInt(4) != 0;
                messages.add(message);
            }
        } finally {
            cursor.close();
        }
        return messages;
    }

    public synchronized void setRead(long id) {
        SQLiteDatabase db = database();
        if (db != null) {
            db.execSQL("update system_message set read = 1 where id = ?", new Object[]{id});
        }
    }

    // A deleted message keeps its row, so it is not downloaded again.
    public synchronized void deleteMessage(long id) {
        SQLiteDatabase db = database();
        if (db != null) {
            db.execSQL("update system_message set deleted = 1 where id = ?", new Object[]{id});
        }
    }

    public synchronized void clearMessages() {
        SQLiteDatabase db = database();
        if (db != null) {
            db.execSQL("update system_message set deleted = 1 where deleted = ?", new Object[]{0});
        }
    }
}
