package com.uu.uunavi.biz.mine.feedback;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.uu.common.CommonModule;
import com.uu.common.dao.base.DatabaseHelper;
import com.uu.common.util.ExStorageFileConfig;
import com.uu.uunavi.biz.bo.FeedBackBo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 意见反馈记录的本机存储：&lt;dataPath&gt;/feedback.db 的 feedback_record 表，用户发出的和客服回复的
 * 都在里面，按时间排列。清空的记录只打上 cleared 标记，好让同步记得取到了哪里。
 */
public class FeedbackDaoIF {

    private static final String COLUMNS = "id, server_id, type, mine, content, voice_path, voice_url, voice_duration,"
            + " picture_path, picture_url, longitude, latitude, address, name, time, state";

    private static DatabaseHelper helper;
    private static String helperPath;

    // The open database in the data folder, created with its table on first use; null when it
    // can't be opened.
    static synchronized SQLiteDatabase database() {
        String path = ExStorageFileConfig.dataPath + File.separator + "feedback.db";
        if (helper == null || !path.equals(helperPath)) {
            if (helper != null) {
                helper.close();
            }
            helperPath = path;
            helper = new DatabaseHelper(path, new DatabaseHelper.IDatabaseListener() {
                @Override
                public void onDatabaseCreate(SQLiteDatabase db) {
                    db.execSQL("create table if not exists feedback_record(id INTEGER primary key autoincrement,"
                            + " server_id INTEGER unique, type INTEGER, mine INTEGER, content TEXT, voice_path TEXT,"
                            + " voice_url TEXT, voice_duration INTEGER, picture_path TEXT, picture_url TEXT,"
                            + " longitude INTEGER, latitude INTEGER, address TEXT, name TEXT, time INTEGER,"
                            + " state INTEGER, read INTEGER default 1, cleared INTEGER default 0)");
                }
            });
        }
        return helper.open(CommonModule.getInstance().getContext(), true) ? helper.getDatabase() : null;
    }

    /**
     * 最新的 count 条记录，按时间先后排列
     */
    public static List<FeedBackBo> queryRecords(int count) {
        List<FeedBackBo> records = query("cleared = 0 order by time desc, id desc limit ?", String.valueOf(count));
        Collections.reverse(records);
        return records;
    }

    /**
     * 全部图片记录，按时间先后排列
     */
    public static List<FeedBackBo> queryPictures() {
        return query("cleared = 0 and type in (?, ?, ?) order by time, id", String.valueOf(FeedBackBo.TYPE_PICTURE),
                String.valueOf(FeedBackBo.TYPE_PICTURE_TEXT), String.valueOf(FeedBackBo.TYPE_PICTURE_VOICE));
    }

    // 未读的回复数
    public static int getUnreadCount() {
        SQLiteDatabase db = database();
        if (db == null) {
            return 0;
        }
        Cursor cursor = db.rawQuery("select count(*) from feedback_record where cleared = 0 and read = 0", null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    // 未清空的记录数
    public static int getTotalCount() {
        SQLiteDatabase db = database();
        if (db == null) {
            return 0;
        }
        Cursor cursor = db.rawQuery("select count(*) from feedback_record where cleared = 0", null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    // 取到的服务器记录中最新的编号，没有时为 0
    static long getLastServerId() {
        SQLiteDatabase db = database();
        if (db == null) {
            return 0;
        }
        Cursor cursor = db.rawQuery("select max(server_id) from feedback_record", null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private static List<FeedBackBo> query(String where, String... args) {
        List<FeedBackBo> records = new ArrayList<FeedBackBo>();
        SQLiteDatabase db = database();
        if (db == null) {
            return records;
        }
        Cursor cursor = db.rawQuery("select " + COLUMNS + " from feedback_record where " + where, args);
        try {
            while (cursor.moveToNext()) {
                FeedBackBo record = new FeedBackBo();
                record.setId(cursor.getLong(0));
                record.setServerId(cursor.getLong(1));
                record.setType(cursor.getInt(2));
                record.setMine(cursor.getInt(3) != 0);
                record.setContent(cursor.getString(4));
                record.setVoicePath(cursor.getString(5));
                record.setVoiceUrl(cursor.getString(6));
                record.setVoiceDuration(cursor.getInt(7));
                record.setPicturePath(cursor.getString(8));
                record.setPictureUrl(cursor.getString(9));
                record.setLongitude(cursor.getInt(10));
                record.setLatitude(cursor.getInt(11));
                record.setAddress(cursor.getString(12));
                record.setLocationName(cursor.getString(13));
                record.setTime(cursor.getLong(14));
                record.setState(cursor.getInt(15));
                records.add(record);
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    private static ContentValues values(FeedBackBo record) {
        ContentValues values = new ContentValues();
        if (record.getServerId() > 0) {
            values.put("server_id", record.getServerId());
        }
        values.put("type", record.getType());
        values.put("mine", record.isMine() ? 1 : 0);
        values.put("content", record.getContent());
        values.put("voice_path", record.getVoicePath());
        values.put("voice_url", record.getVoiceUrl());
        values.put("voice_duration", record.getVoiceDuration());
        values.put("picture_path", record.getPicturePath());
        values.put("picture_url", record.getPictureUrl());
        values.put("longitude", record.getLongitude());
        values.put("latitude", record.getLatitude());
        values.put("address", record.getAddress());
        values.put("name", record.getLocationName());
        values.put("time", record.getTime());
        values.put("state", record.getState());
        return values;
    }

    /**
     * 存一条新记录并给它记录号；read 为 false 的是未读的回复。服务器编号已有的不再存，返回 false。
     */
    static boolean insert(FeedBackBo record, boolean read) {
        SQLiteDatabase db = database();
        if (db == null) {
            return false;
        }
        ContentValues values = values(record);
        values.put("read", read ? 1 : 0);
        long id = db.insertWithOnConflict("feedback_record", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        record.setId(id);
        return id > 0;
    }

    static void update(FeedBackBo record) {
        SQLiteDatabase db = database();
        if (db != null) {
            db.update("feedback_record", values(record), "id = ?", new String[]{String.valueOf(record.getId())});
        }
    }

    /**
     * 清空一条（id）或全部（id 为 -1）记录，并删去它们在 dir 下的语音与图片文件
     */
    static void clear(long id, File dir) {
        SQLiteDatabase db = database();
        if (db == null) {
            return;
        }
        String where = id == -1 ? "cleared = 0" : "cleared = 0 and id = ?";
        String[] args = id == -1 ? null : new String[]{String.valueOf(id)};
        Cursor cursor = db.rawQuery("select voice_path, picture_path from feedback_record where " + where, args);
        try {
            while (cursor.moveToNext()) {
                for (int i = 0; i < 2; i++) {
                    String path = cursor.getString(i);
                    if (path != null && path.startsWith(dir.getPath() + File.separator)) {
                        new File(path).delete();
                    }
                }
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("cleared", 1);
        db.update("feedback_record", values, where, args);
    }

    static void markAllRead() {
        SQLiteDatabase db = database();
        if (db != null) {
            db.execSQL("update feedback_record set read = 1 where read = 0");
        }
    }
}
