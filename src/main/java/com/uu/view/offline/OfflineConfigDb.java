/*
 * Key-value store in a SQLite file named vpmisql.db under the given directory, holding one text
 * value per key in the offline_config table. Callers bracket reads and writes with open and close.
 * Opens are counted, so nested users share one connection, which is closed only when the last of
 * them closes. getValue and setValue do nothing unless the database is open: they return an empty
 * string and false.
 */
package com.uu.view.offline;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.uu.common.CommonModule;
import com.uu.common.dao.base.DatabaseHelper;

/**
 * 离线配置数据库
 *
 */
public class OfflineConfigDb {
    
	private String dbPath;

	private DatabaseHelper helper;

	private SQLiteDatabase database;

    /** 打开计数 */
	private int openCount = 0;

	public OfflineConfigDb(String path) {
		dbPath = path;
        // The table is created when the helper creates the database file; key is the primary key,
        // so each key has at most one row.
        helper = new DatabaseHelper(dbPath + "/vpmisql.db", new DatabaseHelper.IDatabaseListener() {
            
            @Override
            public final void onDatabaseCreate(SQLiteDatabase db) {
                db.execSQL("create table if not exists offline_config(key TEXT primary key,value TEXT);");
            }
            
        });
	}

    /**
     * 打开数据库
     * @param writable 是否可写
     */
	public final void open(boolean writable) {
        // Only the first open, while no connection is held, asks the helper to open the file with
        // the given mode; later opens reuse that connection whatever writable flag they pass.
        synchronized (this) {
    		if (database == null) {
    			if (helper.open(CommonModule.getInstance().getContext(), writable)) {
    				database = helper.getDatabase();
    			}
    		}
    		openCount++;
        }
	}

    /**
     * 关闭数据库
     */
	public final void close() {
	    synchronized (this) {
    		if (database != null) {
    			// Example: two opens then two closes leave the count at 1 after the first close,
    			// and the connection is released only on the second.
    			openCount--;
    			if (openCount == 0) {
    				helper.close();
    				database = null;
    			}
    		}
	    }
	}
	/**
	 * 获取配置信息
	 * @param key 键
	 * @return 值
	 */
	public final String getValue(String key) {
		// An unopened database, a missing key or a failed query all give an empty string, the same
		// as a stored empty value.
		if (database != null) {
			String sql = "select count(*) from offline_config where key = ?";
			int count = 0;
			Cursor cursor = database.rawQuery(sql, new String[] {key});
			if (cursor != null) {
				if (cursor.moveToFirst()) {
				    count = cursor.getInt(0);
				}
				cursor.close();
			}
			
			if (count > 0) {
				sql = "select value from offline_config where key = ?";
				cursor = database.rawQuery(sql, new String[] {key});
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						try {
							String value = cursor.getString(0);
							cursor.close();
							return value;
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					cursor.close();
				}
			}
		}
		return "";
	}

    /**
     * 设置配置
     * @param key 键
     * @param value 值
     * @return 设置成功
     */
	public final boolean setValue(String key, String value) {
	    boolean flag = false;
	    if (database != null) {
	        String sql = "select count(*) from offline_config where key = ?";
	        Cursor cursor = database.rawQuery(sql, new String[] {key});
	        int count = 0;
	        if (cursor != null) {
	            if (cursor.moveToFirst()) {
	                count = cursor.getInt(0);
	            }
	            cursor.close();
	        }
	        // Counting first chooses update for an existing key and insert for a new one; success
	        // means the update touched a row or the insert didn't return -1.
	        if (count > 0) {
	            ContentValues values = new ContentValues();
	            values.put("value", value);
	            int tag = database.update("offline_config", values, "key = ?", new String[] {key});
	            if (tag > 0) {
	                flag = true;
	            }
	        } else {
	            ContentValues values = new ContentValues();
	            values.put("key", key);
	            values.put("value", value);
	            long tag = database.insert("offline_config", null, values);
	            if (tag != -1) {
	                flag = true;
	            }
	        }
	    }
	    return flag;
	}
}
