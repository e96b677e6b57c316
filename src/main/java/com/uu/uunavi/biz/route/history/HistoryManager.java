package com.uu.uunavi.biz.route.history;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.uu.common.CommonModule;
import com.uu.common.dao.base.DatabaseHelper;
import com.uu.common.geometry.bean.GeoPoint;
import com.uu.common.util.ExStorageFileConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 路线历史：去过的目的地，只存在本机 &lt;dataPath&gt;/history.db 的 route_history 表中
 */
public class HistoryManager {

    private static final int MAX_RECORDS = 50;

    private static final HistoryManager instance = new HistoryManager();

    private DatabaseHelper helper;

    // The history as last loaded, newest first.
    private final List<HistoryRecord> records = new ArrayList<HistoryRecord>();

    public static HistoryManager getInstance() {
        return instance;
    }

    // The open database, created with its table on first use; null when it can't be opened.
    private SQLiteDatabase database() {
        if (helper == null) {
            helper = new DatabaseHelper(ExStorageFileConfig.dataPath + File.separator + "history.db", new DatabaseHelper.IDatabaseListener() {
                @Override
                public void onDatabaseCreate(SQLiteDatabase db) {
                    db.execSQL("create table if not exists route_history(id INTEGER primary key autoincrement, name TEXT,"
                            + " address TEXT, latitude INTEGER, longitude INTEGER, time INTEGER)");
                }
            });
        }
        return helper.open(CommonModule.getInstance().getContext(), true) ? helper.getDatabase() : null;
    }

    /**
     * 读取路线历史：最近的 50 个目的地，新的在前
     */
    public synchronized void loadRecords() {
        records.clear();
        SQLiteDatabase db = database();
        if (db == null) {
            return;
        }
        Cursor cursor = db.rawQuery("select name, address, latitude, longitude, time from route_history order by time desc limit ?",
                new String[]{String.valueOf(MAX_RECORDS)});
        try {
            while (cursor.moveToNext()) {
                records.add(new HistoryRecord(cursor.getString(0), cursor.getString(1),
                        new GeoPoint(cursor.getInt(2), cursor.getInt(3)), cursor.getLong(4)));
            }
        } finally {
            cursor.close();
        }
    }

    // The history as last loaded, newest first.
    public synchronized List<HistoryRecord> getRecords() {
        return new ArrayList<HistoryRecord>(records);
    }

    // Keeps the destination as the newest, once, and the newest 50; false when it can't.
    public synchronized boolean add(HistoryRecord record) {
        SQLiteDatabase db = database();
        if (db == null) {
            return false;
        }
        String latitude = String.valueOf(record.getPoint().latitude);
        String longitude = String.valueOf(record.getPoint().longitude);
        db.delete("route_history", "name = ? and latitude = ? and longitude = ?", new String[]{record.getName(), latitude, longitude});
        ContentValues values = new ContentValues();
        values.put("name", record.getName());
        values.put("address", record.getAddress());
        values.put("latitude", record.getPoint().latitude);
        values.put("longitude", record.getPoint().longitude);
        values.put("time", record.getTime());
        db.insert("route_history", null, values);
        db.delete("route_history", "id not in (select id from route_history order by time desc limit ?)",
                new String[]{String.valueOf(MAX_RECORDS)});
        loadRecords();
        return true;
    }

    // Deletes a destination from the history; false when it can't.
    public synchronized boolean delete(HistoryRecord record) {
        SQLiteDatabase db = database();
        if (db == null) {
            return false;
        }
        db.delete("route_history", "name = ? and time = ?", new String[]{record.getName(), String.valueOf(record.getTime())});
        records.remove(record);
        return true;
    }

    // Empties the history; false when it can't.
    public synchronized boolean clear() {
        SQLiteDatabase db = database();
        if (db == null) {
            return false;
        }
        db.delete("route_history", null, null);
        records.clear();
        return true;
    }
}
