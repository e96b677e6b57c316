/*
 * Opens and caches one SQLiteDatabase handle for a named file, or an in-memory database when the
 * name is null. open chooses a route from its flag. getReadableDatabase first tries
 * getWritableDatabase and then falls back to openReadOnly, and both routes retry once after
 * ensureParentDir. The opening flag blocks recursive opens. The file's version is compared with
 * the stored version, and the listener is called to create the schema.
 */
package com.uu.common.dao.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.uu.common.log.SimpleLog;

import java.io.File;

/**
 * DatabaseHelper: The SQLite database helper used to open the file
 */
public class DatabaseHelper {
    private boolean writeMode = false; // whether the database was opened in write mode

    /**
     * Set while an open is in progress and cleared in finally blocks; a nested open that sees it
     * throws IllegalStateException.
     */
    private boolean opening = false; // whether the database is being opened

    /**
     * Nothing assigns this field, so it stays -1: openWritable writes -1 into the file, and
     * openReadOnly rejects any file with a different version.
     */
    private int version = -1; // the current version used
    private SQLiteDatabase database = null;
    private String databaseName; // the filename of the Database
    private IDatabaseListener listener;

    /**
     * DatabaseHelper: 类的构造函数
     */
    public DatabaseHelper(String _databaseName, IDatabaseListener _listener) {
        databaseName = _databaseName;
        listener = _listener;
    }

    /**
     * Description: open the database with read or write mode
     *
     * @return a boolean:
     * true, the database has been open,
     * false, open failed
     */
    public final boolean open(Context context, boolean onlyReadable) {
        boolean openResult = true;
        if (onlyReadable) {
            // With the flag true, the writable route runs unless a handle is already held with
            // writeMode set. writeMode is set before the attempt and stays true even if opening
            // fails.
            if (this.database == null || !this.writeMode) { // 还未打开或者不是写模式
                if (this.database != null) {
                    // already opened, so close it
                    close();
                }
                // set open mode
                this.writeMode = true;

                // try to get writable database
                openResult = (this.getWritableDatabase(context) != null);
            }
        } else {
            // With the flag false, an existing handle of either mode is kept and reported as
            // success.
            if (this.database == null) {
                this.writeMode = false;
                openResult = (this.getReadableDatabase(context) != null);
            }
        }

        return openResult; // get result
    }

    /**
     * close the database
     */
    public final void close() {
        if (this.database != null && this.database.isOpen()) {
            this.database.close();
            this.database = null;
        }
    }

    /**
     * 获取SQLiteDatabase，如果没有打开，返回 null
     *
     * @return the handle of database;
     * null: cannot get the database
     */
    public final SQLiteDatabase getDatabase() {
        return this.database;
    }

    /**
     * 返回一个已打开的、可读写的数据库，如果没有打开，则先打开，打开失败，返回一个空引用
     */
    private SQLiteDatabase getReadableDatabase(Context context) {
        SQLiteDatabase database = null;

        if (this.database != null && this.database.isOpen()) {
            database = this.database;
        } else {
            if (opening) {
                throw new IllegalStateException("getReadableDatabase called recursively");
            }
            boolean bSuccess = true;
            try {
                database = getWritableDatabase(context);
                // getWritableDatabase catches its own failures and returns null, so this throw is
                // what moves control into the read-only fallback.
                if (database == null && databaseName != null) {
                    throw new SQLiteException("Can't open writable database: " + databaseName);
                }
            } catch (SQLiteException e) {

                if (databaseName == null) {
                    throw e;
                }

                try {
                    // opening is set so that a recursive call fails fast; on success the finally
                    // block still clears it as the return completes.
                    opening = true;
                    this.database = openReadOnly(context);
                    return this.database;
                } catch (Exception ex) {
                    bSuccess = false;
                }

                if (!bSuccess) {
                    // 建立文件系统父目录
                    ensureParentDir();
                    try {
                        this.database = openReadOnly(context);
                        database = this.database;
                    } catch (Exception ex3) {
                        SimpleLog.log("sunmap", Log.getStackTraceString(ex3));
                    }
                }
            } catch (StackOverflowError e) {

            } finally {
                // Runs on every exit, including the early return and a swallowed
                // StackOverflowError; after that error the method returns whatever database holds,
                // possibly null.
                opening = false;
            }
        }
        return database;
    }

    /**
     * 以 CREATE_IF_NECESSARY 方式打开数据库，并校验版本号
     */
    private SQLiteDatabase openReadOnly(Context context) {
        final String path = context.getDatabasePath(this.databaseName).getPath();
        SQLiteDatabase database = SQLiteDatabase.openDatabase(path, null,
                SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        // A file whose stored version differs, including a new file at version 0, is rejected with
        // an SQLiteException.
        if (database.getVersion() != this.version) {
            throw new SQLiteException(
                    "Can't upgrade read-only database from version " +
                            database.getVersion() + " to " + this.version +
                            ": " + path);
        }
        // This route never changes the version, and it calls the listener on every successful
        // open, not only for a new file.
        if (this.listener != null) {
            this.listener.onDatabaseCreate(database);
        }
        return database;
    }

    /**
     * 打开一个可读写的数据库(遇到错误时，先建立父目录再重试一次)
     */
    private SQLiteDatabase getWritableDatabase(Context context) {
        boolean bOpen = true;
        SQLiteDatabase database = null;
        // An open writable handle is returned as is, a read-only one falls through to be replaced,
        // and a closed one is dropped.
        if (this.database != null) {
            if (!this.database.isOpen()) {
                this.database = null;
            } else if (!this.database.isReadOnly()) {
                return this.database;
            }
        }

        if (this.opening) {
            throw new IllegalStateException("getWritableDatabase called recursively");
        }

        try {
            this.opening = true;

            database = openWritable(context);

        } catch (Exception e) {
            // 建立文件系统父目录
            ensureParentDir();

            try {
                database = openWritable(context);
            } catch (Exception ex) {
                SimpleLog.log("sunmap", Log.getStackTraceString(ex));
                bOpen = false;
            }
        } finally {
            this.opening = false;
        }

        // On success, any handle still held is closed and replaced. On failure the field is
        // unchanged and null is returned.
        if (bOpen) {
            if (this.database != null) {
                try {
                    this.database.close();
                } catch (Exception ex) {
                    SimpleLog.log("sunmap", Log.getStackTraceString(ex));
                }
            }
            this.database = database;
        }

        return database;
    }

    /**
     * 打开或创建数据库，版本号不一致时在事务中更新
     */
    private SQLiteDatabase openWritable(Context context) {
        SQLiteDatabase database;
        // A null name gives an in-memory database; mode 0 keeps the file private to the app.
        if (this.databaseName == null) {
            database = SQLiteDatabase.create(null);
        } else {
            database = context.openOrCreateDatabase(this.databaseName, 0, null);
        }
        // Versions are synced only when a listener exists. Example: a new file reports version 0,
        // so onDatabaseCreate runs and the version becomes -1; later opens read -1 and skip this
        // block.
        if (this.listener != null) {
            int version = database.getVersion();
            if (version != this.version) {
                // The transaction makes schema creation and the version change commit together. If
                // the listener throws, endTransaction rolls both back and the exception reaches
                // the caller.
                database.beginTransaction();
                try {
                    if (version == 0) {
                        this.listener.onDatabaseCreate(database);
                    }
                    database.setVersion(this.version);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            }
        }
        return database;
    }

    /**
     * 判断父目录是否存在，若存在，则返回；否则，创建此目录
     */
    private boolean ensureParentDir() {
        if (this.databaseName == null) {
            return false;
        }
        // 取得文件路径类
        File file = new File(this.databaseName);
        // The name is taken as a path as given; a bare file name has no parent, so false is
        // returned and nothing is created.
        File parent = file.getParentFile();

        return parent != null && (parent.exists() || (parent.mkdirs()));
    }

    public interface IDatabaseListener {
        void onDatabaseCreate(SQLiteDatabase database);
    }
}
