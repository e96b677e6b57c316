/*
 * Stores byte arrays under string keys, spread over SQLite files that the shard proxy chooses,
 * each file holding one table, sqlmap, of keys and blob values. Every public blob method goes
 * through openDatabase. It turns the key into a shard name, reuses or creates a DatabaseHelper for
 * that shard in a capped map, and opens it for reading or writing. saveBlob writes a row and can
 * also keep the bytes in a small memory cache; loadBlob answers from that cache before the
 * database, while hasBlob queries only the database. deleteShards closes every helper, empties the
 * cache and deletes the files the proxy lists.
 */
package com.uu.common.dao.tele;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.uu.common.CommonModule;
import com.uu.common.dao.base.DatabaseHelper;
import com.uu.common.log.SimpleLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public class SQLiteMap implements DataMap {

    /**
     * At most two shard helpers stay open; putting a third closes the oldest through
     * SQLiteDatabaseDestroyedEvent. The blob methods are synchronized, so no thread closes a
     * shard that another is reading.
     */
    protected final Map<String, DatabaseHelper > databases = Collections.synchronizedMap(new CappedMap<String, DatabaseHelper>(2,
                    new SQLiteDatabaseDestroyedEvent()));
    /**
     * Filled only by saveBlob with isCache set, never by loadBlob. Past 20 keys the least recently
     * put entry is dropped, with no further action.
     */
    private final Map<String, byte[]> blobCache = Collections.synchronizedMap(new CappedMap<String, byte[]>(20 , new NullDestroyedEvent<byte[]>()));

    public final MapShardProxy shardProxy;

    public SQLiteMap(MapShardProxy shardProxy) {
        this.shardProxy = shardProxy;
    }


    // Returns the database of the shard holding the key, or null if it can't be opened.
    private SQLiteDatabase openDatabase(String key, boolean writeMode) {



        // Exceptions from the proxy, for instance on a malformed key, leave this method. loadBlob
        // and hasBlob call it outside their try blocks, so such exceptions reach their callers.
        String shardName = this.shardProxy.getShardName(key);

        DatabaseHelper shard = null;

        if (databases.containsKey(shardName) ) {
            shard = databases.get(shardName);
        } else {
            shard = new DatabaseHelper(shardName, new DatabaseHelper.IDatabaseListener() {
                @Override
                public final void onDatabaseCreate(SQLiteDatabase db) {
                    // The key is the primary key; saveBlob replaces the row of a key already stored.
                    db.execSQL("create table if not exists sqlmap(key TEXT primary key,value BLOB);");
                }
            });
            // Only put reorders the capped map, not get. So with two shards already held, this put
            // evicts the shard created earliest, even if it was just used, and the destroyed event
            // closes its helper.
            databases.put(shardName, shard);
        }

        // Open is attempted on every call, whether the helper was cached or just created. A failed
        // open returns null; the caller's query then throws NullPointerException, which the
        // caller's catch logs.
        return shard.open(CommonModule.getInstance().getContext(), writeMode)? shard.getDatabase() : null;

    }

    /**
     * A cached key wins even when its cached value is null. A missing row, or any error while
     * querying, also gives null.
     */
    public final synchronized byte[] loadBlob(String key) {
        byte[] value = null;
        if (!blobCache.containsKey(key)) {
            SQLiteDatabase db = openDatabase(key, false);
            Cursor cursor = null;
            try {
                cursor = db.query("sqlmap", new String[]{"value"}, "key=?", new String[]{key}, null, null, null);
                if (cursor.moveToFirst()) {
                    value = cursor.getBlob(0);
                }
            } catch (Exception ex) {
                SimpleLog.error(SQLiteMap.class.getName(), ex.toString());
                value = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            value = blobCache.get(key);
        }
        return value;
    }

    /**
     * Returns false only for an exception other than a constraint violation, which is logged; a
     * constraint violation counts as success.
     */
    public final synchronized boolean saveBlob(String key, byte[] bytes, boolean isCache) {
        boolean succeed = true;
        try {
            // The cache is set before the write, so loadBlob returns these bytes even when the
            // write below fails.
            if (isCache) {
                this.blobCache.put(key, bytes);
            }
            SQLiteDatabase db = openDatabase(key, true);
            ContentValues stuffs = new ContentValues();
            stuffs.put("key", key);
            stuffs.put("value", bytes);
            // For a key already stored, the existing row is replaced with the new value.
            db.insertWithOnConflict("sqlmap", null, stuffs, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (SQLiteConstraintException ignored ) {
            succeed = true;
        } catch (Exception e) {
            SimpleLog.error(SQLiteMap.class.getName(), e.toString());
            succeed = false;
        }

        return succeed;

    }

    /**
     * Copying the entries to a list lets the loop remove from the live map without iterating over
     * it. Each remove goes through CappedMap, whose destroyed event already closes the helper;
     * close is then called once more on the returned helper. The first exception ends the loop and
     * returns false.
     */
    private boolean closeAll() {
        boolean succeed = true;
        try {
            Iterator<Map.Entry<String, DatabaseHelper>> itor = new ArrayList<Map.Entry<String, DatabaseHelper>>(
                    this.databases.entrySet()).iterator();
            while (itor.hasNext()) {
                this.databases.remove(itor.next().getKey()).close();
            }
        } catch (Exception e) {
            SimpleLog.warn(SQLiteMap.class.getName(), e.toString());
            succeed = false;
        }

        return succeed;
    }

    /**
     * The result of closeAll is ignored. Each path is rootPath followed directly by a name, so
     * rootPath must end with a separator. The first file that cannot be deleted returns false at
     * once, leaving later files and the second pair of clears untouched.
     */
    public final synchronized boolean deleteShards(String rootPath) {
        boolean succeed = true;
        try {
            closeAll();
            // Cleared before any deletion, so a run that stops early leaves no cached blobs from
            // deleted shards.
            blobCache.clear();
            for (String shardName : shardProxy.listShards()) {
                File shard = new File(rootPath + shardName);
                if (!shard.delete()) {
                    return false;
                }
            }

            databases.clear();
            blobCache.clear();
        } catch (Exception ex) {
            SimpleLog.error(SQLiteMap.class.getName(), ex.toString());
            succeed = false;
        }

        return succeed;

    }

    /**
     * Ignores blobCache, so bytes cached by a saveBlob whose write failed are reported absent.
     */
    public final synchronized boolean hasBlob(String key) {
        boolean exists = false;
        SQLiteDatabase db = openDatabase(key, false);
        Cursor cursor = null;
        try {
            cursor = db.query("sqlmap", new String[]{"value"}, "key=?", new String[]{key}, null, null, null);
            if (cursor != null) {
                // Only the row count matters here; the value column is fetched but never read.
                exists = cursor.getCount() > 0;
            }
        } catch (Exception ex) {
            SimpleLog.error(SQLiteMap.class.getName(), ex.toString());
            exists = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return exists;

    }
}
