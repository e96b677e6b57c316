package com.uu.uunavi.biz.mine;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.uu.common.CommonModule;
import com.uu.common.dao.base.DatabaseHelper;
import com.uu.common.util.ExStorageFileConfig;
import com.uu.uunavi.biz.bo.HistoryDataInfoBo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户的输入历史，按种类（2 为周边搜索的关键词）存于本机 &lt;dataPath&gt;/userdata.db 的 input_history 表；
 * 每种最多 20 条，新的在前，同一关键词只留最近一次
 */
public class UserDataManager {

    private static final int MAX_RECORDS = 20;

    private static DatabaseHelper helper;
    private static String helperPath;

    /**
     * 一种历史的全部：getCount() 为条数，getRecords() 为各条，新的在前
     */
    public static class HistoryData {
        private final HistoryDataInfoBo[] records;

        HistoryData(HistoryDataInfoBo[] records) {
            this.records = records;
        }

        public int getCount() {
            return records.length;
        }

        public HistoryDataInfoBo[] getRecords() {
            return records;
        }
    }

    // The open database of the data directory, created with its table on first use; null when it can't be opened.
    private static SQLiteDatabase database() {
        String path = ExStorageFileConfig.dataPath + File.separator + "userdata.db";
        if (helper == null || !path.equals(helperPath)) {
            helper = new DatabaseHelper(path, new DatabaseHelper.IDatabaseListener() {
                @Override
                public void onDatabaseCreate(SQLiteDatabase db) {
                    db.execSQL("create table if not exists input_history(type INTEGER, keyword TEXT, time INTEGER)");
                }
            });
            helperPath = path;
        }
        return helper.open(CommonModule.getInstance().getContext(), true) ? helper.getDatabase() : null;
    }

    // The history of the type, newest first; none when the database can't be opened.
    public static synchronized HistoryData getHistory(int type) {
        List<HistoryDataInfoBo> records = new ArrayList<HistoryDataInfoBo>();
        SQLiteDatabase db = database();
        if (db != null) {
            Cursor cursor = db.rawQuery("select keyword from input_history where type = ? order by time desc limit ?",
                    new String[]{String.valueOf(type), String.valueOf(MAX_RECORDS)});
            try {
                while (cursor.moveToNext()) {
                    records.add(new HistoryDataInfoBo(cursor.getString(0)));
                }
            } finally {
                cursor.close();
            }
        }
        return new HistoryData(records.toArray(new HistoryDataInfoBo[records.size()]));
    }

    // Puts the keyword first in the history of the type, dropping the oldest past the most kept.
    public static synchronized void addHistory(int type, String keyword) {
        SQLiteDatabase db = database();
        if (db == null) {
            return;
        }
        db.delete("input_history", "type = ? and keyword = ?", new String[]{String.valueOf(type), keyword});
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("keyword", keyword);
        values.put("time", System.currentTimeMillis());
        db.insert("input_history", null, values);
        db.execSQL("delete from input_history where type = ? and time not in (select time from input_history"
                + " where type = ? order by time desc limit ?)", new Object[]{type, type, MAX_RECORDS});
    }

    // Empties the history of the type.
    public static synchronized void clearHistory(int type) {
        SQLiteDatabase db = database();
        if (db != null) {
            db.delete("input_history", "type = ?", new String[]{String.valueOf(type)});
        }
    }
}
